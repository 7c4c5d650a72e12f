package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;

/**
 * Reads the forward kinematics block. The block header is only present
 * for the temperature independent library types.
 */

public class ForwardKinematicsDataBlock extends DataBlock {
    /** The library type, temperature dependent or independent */
    KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType type;

    /** This equals max_temperatures */
    int num_temperatures;

    /** Debug flag for basic debugging output */
    boolean debug = false;

    /** The file header, to get basic library information to read block */
    KenoVaCrossSectionHeader fileHeader;

    /** Section Data Read in from current Section */
    int NSECT = 0;          // NUM sections for current mt
    double E_1 = 0.0;
    double E_NE = 0.0;
    int NR = 0;
    int NE = 0;

    /** conditional CDF set sizes within current Section */
    int[] NPU_lengths;

    /**
     * Nothing is read here. byteOffset stays at the stream position when the block is constructed,
     * which is where load() returns to.
     */
    public ForwardKinematicsDataBlock(J3DInputStream j3is, KenoVaCrossSectionHeader header,
            KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType type) {
        super(j3is);
        
        this.type = type;
        this.num_temperatures = header.getMaxTemps();
        this.fileHeader = header;

        if (debug) {
            System.out.println("Forward Kinematics Block");
        }
    }

    public void load(J3DInputStream j3is) throws IOException
    {

        // The header and temperature records are only present for the temperature independent
        // type, so they must be consumed before the data record.
        positionAtMyBlock(j3is);

        /* if temperature independent, read header */
        if(this.type == KenoVaCrossSectionDataFile.KenoVaCrossSectionDataFileType.TEMPERATURE_INDEPENDENT) {
            readHeader(j3is);
        }

        // read the data record
        readRecord(j3is);
    }

    public void readHeader(J3DInputStream j3is) throws IOException {
        int iza, mb, num_mtx, maxnr, max_angles, max_exite;
        j3is.readHeader();

        iza = j3is.getInt();
        mb = j3is.getInt();
        num_mtx = j3is.getInt();
        maxnr = j3is.getInt();
        max_angles = j3is.getInt();
        max_exite = j3is.getInt();
        
        if (debug) {
            System.out.println("FK header: " + j3is.getHeader() + "\n" + 
                    String.format("iza:%d,\tmb:%d,\tnum_mtx:%d,\tmaxnr:%d,\tmax_angles:%d,\tmax_exite:%d",
                    iza, mb, num_mtx, maxnr, max_angles, max_exite));
            System.out.println("Bytes read: " + j3is.bytesRead());
        }
        
        j3is.readFooter();
        
        // skip one record per temperature
        for(int i=0; i<=this.num_temperatures; i++) {
            // The loop runs num_temperatures + 1 times. Each pass skips one whole record by the
            // length in its header.
            j3is.readHeader();
            if(debug) System.out.println("Header: " + j3is.getHeader() + ",\tTemperature: " + i);
            j3is.ignoreBytes(j3is.getHeader());
            j3is.readFooter();
        }
    }

    /**
     * Reads an entire Data Record Block (all sections, marginal, and conditional cdfs)
     */
    public void readRecord(J3DInputStream j3is) throws IOException {
        // read header of 1 Data Record Block
        readRecordHeader(j3is);

        // for each section, run the following
        for(int i=0; i<NSECT; i++) {
            // read 1 section header
            readSectionHeader(j3is);
            
            NPU_lengths = null;
            // Sized by the NE just read from this section header. readMarginalCDFSection fills the
            // array and readConditionalCDFSections consumes it, so these calls must stay in this
            // order.
            NPU_lengths = new int[NE];

            readMarginalCDFSection(j3is);   // read in Marginal section
            readConditionalCDFSections(j3is);
        }

        // After the block is read, only the scalar fields of the last section remain.
        NPU_lengths = null;
    }

    public void readConditionalCDFSections(J3DInputStream j3is) throws IOException {
        if(debug)
            System.out.println("Reading Conditional CDF Sections...");
        for(int i=0; i<NE; i++) {
            // For each of the NE energies, skips as many whole records as that energy's npu. For
            // example, npu values 3 and 4 skip 7 records.
            for(int x=0; x<NPU_lengths[i]; x++) {
                j3is.readHeader();
                j3is.ignoreBytes(j3is.getHeader());
                j3is.readFooter();
            }
        }
    }

    public void readMarginalCDFSection(J3DInputStream j3is) throws IOException {
        double c2, e;
        int LMU, L2, nr, npu;
        // read marginal cdf records
        for(int x=0; x<NE; x++) {
            j3is.readHeader();
            e = j3is.getDouble();
            c2 = j3is.getDouble();
            LMU = j3is.getInt();
            L2 = j3is.getInt();
            nr = j3is.getInt();
            npu = j3is.getInt();
            
            // Kept only to know how many conditional records follow for this energy.
            NPU_lengths[x] = npu;

            if (debug) System.out.println(String.format("e:%f,\tc2:%f,\tLMU:%d,\tl2:%d,\tnr:%d,\tnpu:%d", e, c2, LMU, L2, nr, npu));
            // Skips the remainder of the record after the six fields read.
            j3is.ignoreBytes(j3is.getHeader() - j3is.bytesRead());
            j3is.readFooter();
        }
    }

    public void readRecordHeader(J3DInputStream j3is) throws IOException {
        int mt;
        double temp;
        j3is.readHeader();
        mt = j3is.getInt();
        temp = j3is.getDouble();
        // NSECT sets how many sections readRecord walks through.
        NSECT = j3is.getInt();

        if (debug) {
            System.out.println("Header: " + j3is.getHeader());
            System.out.println(String.format("mt:%d,\ttemp:%f,\tnsect:%d", mt, temp, NSECT));
            System.out.println("Bytes read: " + j3is.bytesRead());
        }

        j3is.readFooter();
    }

    public void readSectionHeader(J3DInputStream j3is) throws IOException {
        j3is.readHeader();
        E_1 = j3is.getDouble();
        E_NE = j3is.getDouble();
        NR = j3is.getInt();
        NE = j3is.getInt();

        if (debug) {
            System.out.println("Header: " + j3is.getHeader());
            System.out.println(String.format("e_1:%f,\te_ne:%f,\tnr:%d,\tne:%d", E_1, E_NE, NR, NE));
            System.out.println("Bytes read: " + j3is.bytesRead());
        }


        j3is.readFooter();
    }
}
