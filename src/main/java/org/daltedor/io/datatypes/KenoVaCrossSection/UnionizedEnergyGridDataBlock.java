/*
 * Indexes a unionized energy grid block that holds, for each temperature, a header record followed
 * by an E list and an ECP list of doubles. load walks the block once, keeping each header's iza,
 * temperature and list lengths plus the offsets of both lists. getEList and getECPList then find
 * the matching entry and read one list from its offset, so load must run first.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;

public class UnionizedEnergyGridDataBlock extends DataBlock
{
    int[] iza;
    double[] temp;
    int[] ne;
    int[] ne_cp;
    /**
     * Byte offsets, measured from byteOffset, of each set's E list and ECP list; filled by load.
     */
    long[] e;
    long[] e_cp;
    private boolean debug = false;
    int count = 0;
    
    public UnionizedEnergyGridDataBlock(J3DInputStream j3is, int num_temps, KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType type) throws IOException{
        super(j3is);
        if(debug) System.out.println("Unionized Energy Grid Block");
        // A temperature-dependent file holds one set per block, so the requested count is replaced
        // by 1 and every array gets one slot.
        if(type == KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType.TEMPERATURE_DEPENDENT){
            num_temps = 1;
        }
        iza = new int[num_temps];
        temp = new double[num_temps];
        ne = new int[num_temps];
        ne_cp = new int[num_temps];
        
        e = new long[num_temps];
        e_cp = new long[num_temps];
    }
    
    @Override
    public void load(J3DInputStream j3is) throws IOException{
        positionAtMyBlock(j3is);
        // Reset so a repeated load refills from slot 0; count tracks x and is the slot readHeader
        // writes.
        count = 0;
        //Loop over all numtemps
        for(int x = 0; x < iza.length; x++){
            readHeader(j3is);
            // Each offset is taken just before its list record, so the getters can skip straight
            // to it after positionAtMyBlock.
            e[count] = j3is.totalBytesRead() - byteOffset;
            j3is.skipRecord(); //Skip list
            e_cp[count] = j3is.totalBytesRead() - byteOffset;
            j3is.skipRecord(); //Skip list
            count++;
        }
    }
    
    private void readHeader(J3DInputStream j3is) throws IOException{
        j3is.readHeader();
        iza[count] = j3is.getInt();
        int mb = j3is.getInt();
        temp[count] = j3is.getDouble();
        ne[count] = j3is.getInt();
        ne_cp[count] = j3is.getInt();
        if(debug) System.out.println(String.format("%d\t%d\t%f\t%d\t%d",
                iza[count], mb, temp[count], ne[count], ne_cp[count]));
        j3is.readFooter();
    }
    
    private double[] readEList(J3DInputStream j3is, int index) throws IOException{
        j3is.readHeader();
        if(debug) System.out.println("Reading E list... ");
        // The length comes from ne as parsed by load.
        double[] data = j3is.getDoubleArray(ne[index]);
        j3is.readFooter();
        if(debug) System.out.println("Done Reading E list... ");
        return data;
    }
    
    private double[] readECPList(J3DInputStream j3is, int index) throws IOException{
        j3is.readHeader();
        if(debug) System.out.println("Reading ECP list... ");
        double[] data = j3is.getDoubleArray(ne_cp[index]);
        j3is.readFooter();
        if(debug) System.out.println("Done Reading ECP list... ");
        return data;
    }
    
    private int getIndex(int iza, double temp){
        for(int i = 0; i < this.iza.length; i++){
            // Exact match on both keys, including the double temperature, so 293.6 does not match
            // 293.59; the first match wins and -1 means absent.
            if(this.iza[i] == iza && this.temp[i] == temp){
                return i;
            }
        }
        return -1;
    }
    
    public double[] getECPList(int iza, double temperature) throws IOException{
        int index = getIndex(iza,temperature);
        
        // A missing set yields an empty array here, while getEList throws an IOException instead.
        if(index < 0){
            return new double[0];
        }
        
        positionAtMyBlock(myInput);
        myInput.ignoreBytes(e_cp[index]);
        return readECPList(myInput, index);
    }
    
    public double[] getEList(int iza, double temperature) throws IOException{
        int index = getIndex(iza,temperature);
        
        if(index < 0){
            throw new IOException("Desired data doesn't exist in file");
        }
        
        positionAtMyBlock(myInput);
        myInput.ignoreBytes(e[index]);
        return readEList(myInput, index);
    }
}
