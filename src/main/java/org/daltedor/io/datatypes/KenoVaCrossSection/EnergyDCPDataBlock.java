/*
 * Reads one energy-dependent collision-probability block from a KENO VA library stream and returns
 * each record's probability list on demand. The constructor reads the block header, including the
 * record count nread, and moves byteOffset past it. load() then scans every record for its MT
 * number, temperature and byte distance from byteOffset. getData() repositions at the block, skips
 * to the stored distance and parses that record, while getBounds() takes energies from the shared
 * UnionizedEnergyGridDataBlock.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.utilities.JpenoUtilities;

public class EnergyDCPDataBlock extends DataBlock implements MTDataInterface
{
    String blocktitle = "Energy Dependent Collision Probability";
    /**
     * nread comes from the block header, so getNumMT is valid right after construction, before
     * load().
     */
    int iza, mb, nread;
    double temp;
    int maxNP, maxNR;
    int[] mtlist; 
    long[] mtOffset;
    /**
     * Per-record temperatures collected by scanRecord; temp is the block-level value from the
     * header.
     */
    double[] templist;
    private boolean debug = false;
    int record = 0;    
    int baseIndex = 0;
    
    UnionizedEnergyGridDataBlock ueDataBlock;

    public String getXLabel() { return "Energy (eV)"; }

    public String getYLabel() { return "Collision Probability"; }

    public boolean getXLog() { return false; }
    public boolean getYLog() { return false; }
    
    @Override
    public String getBlockTitle() { return blocktitle; }

    public void positionAtMTRecord(J3DInputStream j3is, int index) throws IOException
    {
        j3is.ignoreBytes(mtOffset[index]);
    }
    
    public void setBaseIndex(int index) { baseIndex = index; }

    public double[] getData(int index) throws IOException
    {
        // Example: with baseIndex 2, index 2 selects mtOffset[0], the first record.
        index = (index - baseIndex); // get data must be passed a 0 based index

        positionAtMyBlock(myInput);
        positionAtMTRecord(myInput, index);
        return getMTRecordData(myInput);
    }

    public double[] getBounds(int index) throws IOException
    {
        // Ignores index: every record shares the grid looked up by nuclide and block temperature.
        return ueDataBlock.getECPList(iza, temp);
    }

    public int getNumMT() { return nread; }

    public String getMTIdentifier(int index) throws IOException
    {
        String ident = null;
        String nucSymbol = JpenoUtilities.getNuclearSymbol(iza);
        String mtName = JpenoUtilities.getMTName(mtlist[index]);
        ident = String.format("%s %s, T=%.1fK", nucSymbol, mtName, temp);

        return ident;
    }

    public EnergyDCPDataBlock(J3DInputStream j3is, UnionizedEnergyGridDataBlock ueBlock) throws IOException
    {
        super(j3is);

        if (debug)
        {
            System.out.println("Energy-dependent Collision Probability Block");
        }
        ueDataBlock = ueBlock;

        readHeader(j3is);
        // Set past the header so mtOffset values and positionAtMyBlock point at the first record.
        byteOffset = j3is.totalBytesRead();

        if (debug)
        {
            System.out.println("Total KBs read: " + j3is.totalKBRead());
        }

    }

    public void load(J3DInputStream j3is) throws IOException
    {
        positionAtMyBlock(j3is);

        // Resetting record and reallocating the arrays lets a second load() rescan without
        // overrunning them.
        record = 0;
        mtlist = new int[nread];
        mtOffset = new long[nread];
        templist = new double[nread];
        
        for(int x=0; x<nread; x++) {
            scanRecord(j3is);
        }
    }

    private void readHeader(J3DInputStream j3is) throws IOException
    {
        j3is.readHeader();
        if (debug)
        {
            System.out.println("Header: " + j3is.getHeader());
        }
        iza = j3is.getInt();
        mb = j3is.getInt();
        nread = j3is.getInt();
        temp = j3is.getDouble();
        maxNP = j3is.getInt();
        maxNR = j3is.getInt();

        if (debug)
        {
            System.out.println(String.format("iza:%d,\tmb:%d,\tnread:%d,\ttemp:%f,\tmaxNP:%d,\tmaxNR:%d",
                    iza, mb, nread, temp, maxNP, maxNR));

        }

        if (debug)
        {
            System.out.println("Bytes read: " + j3is.bytesRead());
        }
        j3is.readFooter();

    }

    private void scanRecord(J3DInputStream j3is) throws IOException 
    {
        int nr, np, l1, l2;
        double c1;
        // Captured before the record header so getData can begin parsing at that header.
        mtOffset[record] = j3is.totalBytesRead() - byteOffset;

        j3is.readHeader();
        if (debug)
        {
            System.out.println("Header: " + j3is.getHeader());
        }
        mtlist[record] = j3is.getInt();
        c1 = j3is.getDouble();
        templist[record] = j3is.getDouble();
        l1 = j3is.getInt();
        l2 = j3is.getInt();
        nr = j3is.getInt();
        np = j3is.getInt();

        if (debug)
        {
            System.out.println(String.format("mt:%d,\tc1:%f,\ttemp:%f,\tl1:%d,\tl2:%d,\tnr:%d,\tnp:%d",
                    mtlist[record], c1, templist[record], l1, l2, nr, np));
        }

        // Skips the remainder of the record, using the header value minus the bytes already
        // consumed.
        j3is.ignoreBytes(j3is.getHeader() - j3is.bytesRead());

        j3is.readFooter();
        // Incremented here rather than in load(), so each call fills the next slot.
        record++;
    }
    
    private double[] getMTRecordData(J3DInputStream j3is) throws IOException {
        int mt, nr, np, l1, l2;
        // The local temp shadows the field, so parsing a record leaves the block temperature used
        // by getBounds and getMTIdentifier unchanged.
        double c1, temp;
        double[] plist;

        j3is.readHeader();
        if (debug)
        {
            System.out.println("Header: " + j3is.getHeader());
        }
        mt = j3is.getInt();
        c1 = j3is.getDouble();
        temp = j3is.getDouble();
        l1 = j3is.getInt();
        l2 = j3is.getInt();
        nr = j3is.getInt();
        np = j3is.getInt();

        if (debug)
        {
            System.out.println(String.format("mt:%d,\tc1:%f,\ttemp:%f,\tl1:%d,\tl2:%d,\tnr:%d,\tnp:%d", 
                    mt, c1, temp, l1, l2, nr, np));
        }

        // skip the two interpolation arrays of nr entries each
        j3is.ignoreBytes(nr * 4);
        j3is.ignoreBytes(nr * 4);
        
        // Reads np consecutive doubles; no energies are interleaved with them.
        plist = j3is.getDoubleArray(np);
        if (debug) { System.out.println("Bytes read: " + j3is.bytesRead()); }
        j3is.readFooter();

        return plist;
    }
}
