/*
 * Reads a probability-table block: load first parses a header record, then scans ntab tables of
 * four records each, keeping for every record its byte offset from byteOffset, its MT number and
 * an energy label. getData and getBounds later return to the block, skip to a stored offset and
 * read one record's first or second list, so load must run before them. getMTIdentifier builds a
 * label from the same stored state.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.utilities.JpenoUtilities;

public class ProbabilityTableDataBlock extends DataBlock implements MTDataInterface
{
    String blocktitle;
    int iza;
    int mb;
    double elr;
    double eur;
    double temp;
    double sig0;
    int l1;
    int l2;
    int n1;
    int ntab;
    
    boolean debug = false;
    
    String[] energyBands;
    int[] mtlist;
    long[] mtOffset;
    
    /**
     * Records per table; scanTable reads exactly this many, and mtOffset and energyBands are sized
     * as ntab times this value.
     */
    int numUniqueMT = 4;
    
    /**
     * Number of records scanned so far; scanMTRecord uses it as the next free slot in mtOffset and
     * energyBands, and after load it equals ntab * 4, which getNumMT reports. load never resets
     * it.
     */
    int record = 0;
    
    int baseIndex; //Index of the first MT of a section of MTs, subtracted from incoming indices.
    
    public ProbabilityTableDataBlock(J3DInputStream j3is){
        super(j3is);
        blocktitle = "Probability Table";
        baseIndex = 0;
        if(debug) System.out.println("Probability-Table Block");
    }
    
    @Override
    public String getXLabel(){
        return "Cumulative Probability";
    }
    
    @Override
    public String getYLabel(){
        return "Cross-Section (barns)";
    }
    
    @Override
    public String getBlockTitle(){
        return blocktitle;
    }
    
    @Override
    public boolean getXLog(){
        return false;
    }
    
    @Override
    public boolean getYLog(){
        return false;
    }
    
    /**
     * Offsets are distances from byteOffset, so this lands on the record only if the stream was
     * first placed by positionAtMyBlock, as getData and getBounds do.
     */
    @Override
    public void positionAtMTRecord(J3DInputStream j3is, int index) throws IOException{
        j3is.ignoreBytes(mtOffset[index]);
    }
    
    @Override
    public void setBaseIndex(int index){
        baseIndex = index;
    }
    
    @Override
    public double[] getData(int index) throws IOException, java.lang.ArrayIndexOutOfBoundsException{
        // Incoming indices are counted across several blocks; with baseIndex 8, for example, index
        // 11 selects this block's local record 3.
        index -= baseIndex;
        positionAtMyBlock(myInput);
        positionAtMTRecord(myInput, index);
        return getMTRecordData(myInput);
    }
    
    @Override
    public double[] getBounds(int index) throws IOException{
        index -= baseIndex;
        positionAtMyBlock(myInput);
        positionAtMTRecord(myInput, index);
        return getMTRecordBounds(myInput);
    }
    
    @Override
    public int getNumMT(){
        return record;
    }
    
    @Override
    public String getMTIdentifier(int index) throws IOException, java.lang.ArrayIndexOutOfBoundsException{
        String ident = null;
        String nucSymbol = JpenoUtilities.getNuclearSymbol(iza);
        // The MT comes from slot index mod 4, so index 6 uses mtlist[2], while the SIG0 and energy
        // text comes from the full-length energyBands.
        String mtName = JpenoUtilities.getMTName(mtlist[index%numUniqueMT]);
        
        ident = String.format("prob_%s %s, T=%.1fK, SIG0=%s", nucSymbol, mtName, temp, energyBands[index]);
        return ident;
    }

    @Override
    public void load(J3DInputStream j3is) throws IOException
    {
        readHeader(j3is);
        
        // The arrays are sized from ntab, so readHeader must come first; the four-slot mtlist is
        // overwritten by every table and ends holding the MT numbers of the last one.
        mtlist = new int[numUniqueMT];
        mtOffset = new long[ntab*numUniqueMT];
        energyBands = new String[ntab*numUniqueMT];
        
        for(int i = 0; i < ntab; i++){
            scanTable(j3is);
        }
    }
    
    public void readHeader(J3DInputStream j3is) throws IOException
    {
        positionAtMyBlock(j3is);
        j3is.readHeader();
        iza = j3is.getInt();
        mb = j3is.getInt();
        // Read only to step past this field; the value is not kept.
        int null1 = j3is.getInt();
        elr = j3is.getDouble();
        eur = j3is.getDouble();
        temp = j3is.getDouble();
        sig0 = j3is.getDouble();
        l1 = j3is.getInt();
        l2 = j3is.getInt();
        n1 = j3is.getInt();
        ntab = j3is.getInt();

        if(debug) System.out.println(String.format("iza:%d,\tmb:%d,\telr:%f,\teur:%f,\ttemp:%f,\tsig0:%f,\tntab:%d",iza,mb,elr,eur,temp,sig0,ntab));
        j3is.readFooter();
    }
    
    public void scanTable(J3DInputStream j3is) throws IOException
    {
        scanMTRecord(j3is);
        scanMTRecord(j3is);
        scanMTRecord(j3is);
        scanMTRecord(j3is);
    }
    
    public double[] getMTRecordData(J3DInputStream j3is) throws IOException{
        // Expects the stream at the start of a record; the fixed fields are read only to reach the
        // list, and the stream is left just after the footer.
        j3is.readHeader();
        int mt = j3is.getInt();
        double el = j3is.getDouble();
        double eu = j3is.getDouble();
        int ltable = j3is.getInt();
        int lbnd = j3is.getInt();
        int nb = j3is.getInt();
        
        if(debug){
            String s = String.format("mt:%d,\tel:%f,\teu:%f,\tltable:%d,\tlbnd:%d,\tnb:%d",mt,el,eu,ltable,lbnd,nb);
            System.out.println(s);
        }
        // Takes nb values using the LIST_FIRST arrangement; getMTRecordBounds parses the same
        // fields but asks for LIST_SECOND.
        double[] data = j3is.getDoubleArray(nb, J3DInputStream.ArrayStructure.LIST_FIRST);
        j3is.readFooter();
        
        return data;
    }
    
    public double[] getMTRecordBounds(J3DInputStream j3is) throws IOException{
        j3is.readHeader();
        int mt = j3is.getInt();
        double el = j3is.getDouble();
        double eu = j3is.getDouble();
        int ltable = j3is.getInt();
        int lbnd = j3is.getInt();
        int nb = j3is.getInt();
        
        if(debug){
            String s = String.format("mt:%d,\tel:%f,\teu:%f,\tltable:%d,\tlbnd:%d,\tnb:%d",mt,el,eu,ltable,lbnd,nb);
            System.out.println(s);
        }
        double[] data = j3is.getDoubleArray(nb, J3DInputStream.ArrayStructure.LIST_SECOND);
        j3is.readFooter();
        
        return data;
    }
    
    public void scanMTRecord(J3DInputStream j3is) throws IOException{
        // Taken before readHeader so the offset points at the record's start, where
        // getMTRecordData and getMTRecordBounds expect to begin.
        mtOffset[record] = j3is.totalBytesRead() - byteOffset;
        
        j3is.readHeader();
        int mt = j3is.getInt();
        double el = j3is.getDouble();
        double eu = j3is.getDouble();
        // With sig0 100.0 and el == eu == 2.5 this gives "100.0, E=2.5"; with el 1.0 and eu 3.0 it
        // gives "100.0, E=1.0,3.0".
        energyBands[record] = sig0 + ", E=" + ((el==eu)?el +"" :  (el + "," + eu));
        mtlist[record%numUniqueMT] = mt;
        int ltable = j3is.getInt();
        int lbnd = j3is.getInt();
        int nb = j3is.getInt();
        
        // Skips the bytes between what has been read and the value getHeader reports, so the list
        // data is never parsed while scanning and readFooter can close the record.
        j3is.ignoreBytes(j3is.getHeader() - j3is.bytesRead());
        if(debug){
            System.out.println("Header:"+j3is.getHeader() + ", Bytes read: "+ j3is.bytesRead());
            String s = String.format("mt:%d,\tel:%f,\teu:%f,\tltable:%d,\tlbnd:%d,\tnb:%d",mt,el,eu,ltable,lbnd,nb);
            System.out.println(s);
        }

        j3is.readFooter();
        record++;
    }
    
}
