/*
 * Parses the fixed sequence of header records that opens a cross-section file. read takes the
 * first record marker and uses it to decide byte order. readHeader then consumes seventeen records
 * in order: a first record with counts and a title, fifteen records each holding one value per
 * nuclide, and a last record holding one integer. The per-nuclide arrays are sized from the
 * nuclide count in the first record, so the records cannot be read out of order.
 */
package org.daltedor.io.datatypes.centrm.crosssection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;

public class CentrmCrossSectionHeader
{
    private int idtape, numNuclides, maxNumTemp, maxNumReactions, maxNumPoints, ix;
    private String title;
    /**
     * Each array below holds one entry per nuclide, indexed by the nuclide's position in the file.
     */
    private int [] zaArray;
    private int[] matIDArray;
    private int[] numTempArray;
    private double[] eMaxArray;
    private double[] eMinArray;
    private double[] eUnResolvedArray;
    private double[] eUpperResolvedArray;
    private double[] eLowerResolvedArray;
    private int[] numTotalPoints;
    private int[] numElasticPoints;
    private int[] startingRecNum;
    private int[] numResonances;
    private int[] potXSections;
    private int[] maxInelastic;
    private int[] thermId;
    private int record17;

    /**
     * Returns this so a caller can construct and read in one expression; the stream is left just
     * past record 17.
     */
    public CentrmCrossSectionHeader read(J3DInputStream j3is) throws IOException
    {
        j3is.readHeader();
        // Byte order is decided from the first record marker before any value in the record body
        // is read.
        endianTest(j3is, j3is.getHeader());
        readHeader(j3is);
        return this;
    }

    private void readHeader(J3DInputStream j3is) throws IOException
    {
        StringBuilder sb = new StringBuilder();
        char hld;

        // The first record starts with five integers; the 40 bytes after them are skipped unread
        // before the title.
        idtape = j3is.getInt();
        numNuclides = j3is.getInt();
        maxNumTemp = j3is.getInt();
        maxNumReactions = j3is.getInt();
        maxNumPoints = j3is.getInt();
        j3is.ignoreBytes(5*8);

        // The title is a fixed 72-byte field; bytes outside printable ASCII 32 to 126 are dropped
        // and the rest is trimmed.
        for (int x = 0; x<72; x++)
        {
            hld = (char)j3is.getByte();
            if ((byte)hld >= 32 && (byte)hld < 127)
                sb.append(hld);   
        }

        title = sb.toString().trim();

        if (title == null)
            title = "NO TITLE GIVEN";

        j3is.readFooter();
        //record: 2
        j3is.readHeader();
        // Relies on numNuclides from record 1; a zero count gives empty arrays, while each
        // record's header and footer are still read.
        zaArray = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            zaArray[x] = j3is.getInt();

        j3is.readFooter();

        //record: 3
        j3is.readHeader();

        matIDArray = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            matIDArray[x] = j3is.getInt();

        j3is.readFooter();

        //record 4
        j3is.readHeader();

        numTempArray = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            numTempArray[x] = j3is.getInt();

        j3is.readFooter();

        //record 5
        j3is.readHeader();

        eMaxArray = new double[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            eMaxArray[x] = j3is.getDouble();

        j3is.readFooter();

        //record 6
        j3is.readHeader();

        eMinArray = new double[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            eMinArray[x] = j3is.getDouble();

        j3is.readFooter();

        //record 7
        j3is.readHeader();

        eUnResolvedArray = new double[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            eUnResolvedArray[x] = j3is.getDouble();

        j3is.readFooter();

        //record 8
        j3is.readHeader();

        eUpperResolvedArray = new double[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            eUpperResolvedArray[x] = j3is.getDouble();

        j3is.readFooter();

        //record 9
        j3is.readHeader();

        eLowerResolvedArray = new double[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            eLowerResolvedArray[x] = j3is.getDouble();

        j3is.readFooter();

        //record 10
        j3is.readHeader();

        numTotalPoints = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            numTotalPoints[x] = j3is.getInt();

        j3is.readFooter();

        //record 11
        j3is.readHeader();

        numElasticPoints = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            numElasticPoints[x] = j3is.getInt();

        j3is.readFooter();

        //record 12
        j3is.readHeader();

        startingRecNum = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            startingRecNum[x] = j3is.getInt();

        j3is.readFooter();

        //record 13
        j3is.readHeader();

        numResonances = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            numResonances[x] = j3is.getInt();

        j3is.readFooter();

        //record 14
        j3is.readHeader();

        potXSections = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            potXSections[x] = j3is.getInt();

        j3is.readFooter();

        //record 15
        j3is.readHeader();

        maxInelastic = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            maxInelastic[x] = j3is.getInt();

        j3is.readFooter();

        //record 16
        j3is.readHeader();

        thermId = new int[getNumNuclides()];

        for (int x = 0; x < getNumNuclides(); x++)
            thermId[x] = j3is.getInt();

        j3is.readFooter();

        //record 17
        j3is.readHeader();

            // Record 17 carries a single integer rather than one value per nuclide.
            record17 = j3is.getInt();

        j3is.readFooter();




    }

    private void endianTest(J3DInputStream j3is, int test)
    {
        // A marker below zero or above 10000 is taken as byte-swapped: for example, a length of 96
        // read in the wrong order appears as 1610612736. The stream then switches to
        // little-endian, and the stored marker is replaced by its reversed bytes.
        if (test<0 || test> 10000)
        {
            j3is.setLittleEndian(true);
            j3is.setHeader(Integer.reverseBytes(test));
        }

    }

    public int getNumNuclides()
    {
        return numNuclides;
    }

    public String getTitle()
    {
        return title;
    }

}
