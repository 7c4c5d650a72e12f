/*
 * Reads one continuous-energy cross-section block from a KENO VA library stream and returns
 * per-reaction data on demand. The constructor reads the block header (nuclide, temperature,
 * sizes) and moves byteOffset past it. load() then walks the records once, storing each record's
 * MT number and its byte distance from byteOffset. getData() and getBounds() later reposition the
 * stream at the block, skip that stored distance, and parse only the requested record; in
 * temperature-dependent libraries the energy grid comes from the shared
 * UnionizedEnergyGridDataBlock instead.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.utilities.JpenoUtilities;

public class CECrossSectionDataBlock extends DataBlock implements MTDataInterface
{
    String blocktitle = "Continuous Energy Cross Section";
    int iza, mb; 
    double temp;
    /**
     * maxNR and maxNP are read from the header but are only printed in debug output here.
     */
    int maxNR, maxNP, num_mtx;
    int[] mtlist;
    /**
     * Byte distance of each MT record from byteOffset, the first byte after the block header; e.g.
     * byteOffset 1000 and a record starting at total byte 1480 gives 480.
     */
    long[] mtOffset;
    /**
     * Counts records scanned by load(); it is also the write index for scanMTRecord and the value
     * getNumMT reports, so it is 0 before load().
     */
    int record = 0;
    private boolean debug = false;
    KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType type;
    /**
     * Number of MT records expected, supplied by the caller as num_records; sizes mtlist and
     * mtOffset.
     */
    int arraysize = 0;    
    /**
     * Subtracted from indices passed to getData and getBounds, so callers may number records from
     * a base other than 0.
     */
    int baseIndex = 0;
    
    /**
     * Shared grid source, used for the energy axis when the library is temperature dependent.
     */
    UnionizedEnergyGridDataBlock ueDataBlock; 

    @Override
    public String getXLabel() { return "Energy (eV)"; }

    @Override
    public String getYLabel() { return "Microscopic Cross-Section (barns)"; }

    @Override
    public String getBlockTitle() { return blocktitle; }

    public boolean getXLog() { return true; }
    public boolean getYLog() { return true; }
    
    /**
     * Skips forward from the current position, so the stream must already sit at byteOffset, as
     * positionAtMyBlock leaves it.
     */
    public void positionAtMTRecord(J3DInputStream j3is, int index) throws IOException
    {
        j3is.ignoreBytes(mtOffset[index]);
    }
    
    public void setBaseIndex(int index) { baseIndex = index; }

    public double[] getData(int index) throws IOException
    {
        // Example: with baseIndex 5, index 7 selects mtOffset[2], the third record.
        index = (index - baseIndex); // get data must be passed a 0 based index

        // positionAtMyBlock may open a new stream and replace myInput when the current one is
        // closed or already past the block, so the next lines read the field myInput again rather
        // than a cached copy.
        positionAtMyBlock(myInput);
        positionAtMTRecord(myInput, index);
        return getMTRecordData(myInput);
    }

    public double[] getBounds(int index) throws IOException
    {
        double[] data = null;

        if(type == KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType.TEMPERATURE_DEPENDENT)
        {
            // Temperature-dependent records hold no energies of their own, so the grid is looked
            // up by nuclide and block temperature, and index is not used.
            data = ueDataBlock.getEList(iza, temp);
        }
        else // independent constructed from independent energy grid
        {
            index = (index - baseIndex); // get data must be passed a 0 based index

            positionAtMyBlock(myInput);
            positionAtMTRecord(myInput, index);
            data = getMTRecordBounds(myInput);
        }

        return data;

    }

    public int getNumMT() { return record; }

    public String getMTIdentifier(int index) throws IOException
    {
        String ident = null;
        String nucSymbol = JpenoUtilities.getNuclearSymbol(iza);
        // mtlist is indexed directly here, without subtracting baseIndex, and it is filled only by
        // load().
        String mtName = JpenoUtilities.getMTName(mtlist[index]);
        ident = String.format("%s %s, T=%.1fK", nucSymbol, mtName, temp);
        return ident;
    }

    public CECrossSectionDataBlock(J3DInputStream j3is, UnionizedEnergyGridDataBlock ueBlock, int num_records, 
            KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType type)
            throws IOException
    {
        super(j3is);

        if (debug)
        {
            System.out.println("Continuous Energy Cross Section Block");
        }
        
        ueDataBlock = ueBlock;

        this.type = type;
        arraysize = num_records;

        // super() recorded the position before this header.
        readHeader(j3is);
        
        // Moves byteOffset past the header so record offsets and repositioning target the first MT
        // record.
        byteOffset = j3is.totalBytesRead();
    }

    public void load(J3DInputStream j3is) throws IOException
    {
        positionAtMyBlock(j3is);

        // Reallocated on each load(), with record reset, so a reload overwrites the arrays instead
        // of running past them.
        mtlist = new int[arraysize];    // mt records in CE xsec block
        mtOffset = new long[arraysize];
        record = 0;
        for (int x = 0; x < mtlist.length; x++)
        {
            scanMTRecord(j3is);
            record++;
        }
    }

    public void readHeader(J3DInputStream j3is) throws IOException
    {
        j3is.readHeader();
        if (debug)
        {
            System.out.println("Header: " + j3is.getHeader());
        }
        iza = j3is.getInt();
        mb = j3is.getInt();
        temp = j3is.getDouble();
        maxNR = j3is.getInt();
        maxNP = j3is.getInt();
        if (debug)
        {
            System.out.println(String.format("%d\t%d\t%f\t%d\t%d", iza, mb, temp, maxNR, maxNP));
        }
        if (debug)
        {
            System.out.println("Bytes read: " + j3is.bytesRead());

        }
        j3is.readFooter();
    }

    public void scanMTRecord(J3DInputStream j3is) throws IOException
    {
        // Taken before readHeader so the offset points at the record's header, where
        // getMTRecordData starts reading.
        mtOffset[record] = j3is.totalBytesRead() - byteOffset;  // get this mt's offset within the block

        j3is.readHeader();
        if (debug)
        {
            System.out.println("Header: " + j3is.getHeader());
        }
        int mt = j3is.getInt();
        mtlist[record] = mt;
        // Skips the rest of the record: the header value less the bytes bytesRead() reports as
        // already consumed.
        j3is.ignoreBytes(j3is.getHeader() - j3is.bytesRead());
        j3is.readFooter();
    }

    public double[] getMTRecordData(J3DInputStream j3is) throws IOException
    {
        int mt, nout, nr, np;
        double Q, tempmt, emin, emax;
        double[] mcsList;
        j3is.readHeader();
        if (debug)
        {
            System.out.println("Header: " + j3is.getHeader());
        }
        mt = j3is.getInt();
        Q = j3is.getDouble();
        tempmt = j3is.getDouble();
        emin = j3is.getDouble();
        emax = j3is.getDouble();
        nout = j3is.getInt();
        nr = j3is.getInt();
        np = j3is.getInt();
        if (debug)
        {
            System.out.println(String.format("%d\t%f\t%f\t%f\t%f\t%d\t%d\t%d", mt, Q, tempmt, emin, emax, nout, nr, np));
        }
        // The two skips drop the record's two interpolation arrays of nr 4-byte entries each,
        // reaching the value arrays.
        j3is.ignoreBytes(nr * 4);
        j3is.ignoreBytes(nr * 4);

        // depending on the static/independent state of this data block, the energy grid's are stored differently.
        // for independent, the energy grids are repeated for each MT record, and must be skipped over.  For dependent,
        // these are static arrays (e.g. read once for all MTs), and therefore do not need to be skipped over to read
        // the mcs(e) arrays
        if (type == KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType.TEMPERATURE_INDEPENDENT)
        {
            // Reads np values with ALTERNATING_SECOND; getMTRecordBounds reads the same record
            // with ALTERNATING_FIRST to get the matching energies.
            mcsList = j3is.getDoubleArray(np, J3DInputStream.ArrayStructure.ALTERNATING_SECOND);
        }
        else
        {
            // Dependent records store the np cross-section values consecutively.
            mcsList = j3is.getDoubleArray(np);
        }

        j3is.readFooter();

        return mcsList;

    }
    
    public double[] getMTRecordBounds(J3DInputStream j3is) throws IOException
    {
        int mt, nout, nr, np;
        double Q, tempmt, emin, emax;
        double[] elist = null;
        j3is.readHeader();
        if (debug)
        {
            System.out.println("Header: " + j3is.getHeader());
        }
        mt = j3is.getInt();
        Q = j3is.getDouble();
        tempmt = j3is.getDouble();
        emin = j3is.getDouble();
        emax = j3is.getDouble();
        nout = j3is.getInt();
        nr = j3is.getInt();
        np = j3is.getInt();
        if (debug)
        {
            System.out.println(String.format("%d\t%f\t%f\t%f\t%f\t%d\t%d\t%d", mt, Q, tempmt, emin, emax, nout, nr, np));
        }
        j3is.ignoreBytes(nr * 4);
        j3is.ignoreBytes(nr * 4);

        if (type == KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType.TEMPERATURE_INDEPENDENT)
        {
            // Other types leave elist null; getBounds does not call this method for the
            // temperature-dependent type.
            elist = j3is.getDoubleArray(np, J3DInputStream.ArrayStructure.ALTERNATING_FIRST);
        }

        j3is.readFooter();

        return elist;
    }
    
    public int[] getMTList() { return mtlist; }
    public double getTemperature() { return temp; }
    public int getMTListSize() { return mtlist.length; }
    public int getIZA() { return iza; }

}
