/*
 * Reads a binary cross-section file through J3DInputStream into one flat list of reaction items
 * spanning all nuclides, and later pulls one reaction's values back out by its global index. read
 * stores the header and the point where each nuclide's reactions end. find uses those end points
 * to map an index to a nuclide, then re-reads the stream from its start to reach that nuclide's
 * data. read must run before find.
 */
package org.daltedor.io.datatypes.centrm.crosssection;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;

public class CentrmCrossSectionDataFile extends DataFile
{
    private CentrmCrossSectionHeader csh;
    private JpenoItem [] rxns;
    /**
     * Holds the energy points of the most recent find; it starts empty, so getBounds returns an
     * empty array rather than null before any find.
     */
    private double[] bounds = new double[0];
    private int[] nucRxnEndingIndex;

    public CentrmCrossSectionDataFile()
    {
        setXLabel("Energy (eV)");
        setYLabel("Cross-Section (barns)");
        setLethargy(false);
        setXLog(true);
        setYLog(false);
    }

    @Override
    public JpenoItem[] getRxns()
    {
        return rxns;
    }

    @Override
    public void reloadFile() throws IOException
    {
        read(new J3DInputStream(new URL(fileURL).openStream()));
    }

    public CentrmCrossSectionDataFile(String url)
    {
        this();
        fileURL = url;
        // With no '/' in the string, lastIndexOf gives -1, so the whole string becomes the file
        // name.
        int lindex = url.lastIndexOf('/');
        String fname = url.substring(lindex + 1);
        fileName =  fname;
        setLethargy(false);
        setXLog(true);
        setYLog(false);
    }

    public void read(J3DInputStream j3is) throws IOException
    {

        ArrayList<JpenoItem> rxnList = new ArrayList<>();

        csh = new CentrmCrossSectionHeader().read(j3is);

        filetitle = csh.getTitle();

        nucRxnEndingIndex = new int[csh.getNumNuclides()];

        for (int x = 0; x < csh.getNumNuclides(); x++)
        {
            new CentrmCrossSectionRecord().readNuclide(j3is, rxnList);
            // Stores the cumulative reaction count after this nuclide; for example, nuclides with
            // 3 and 2 reactions give {3, 5}.
            nucRxnEndingIndex[x] = rxnList.size();
        }

        rxns = new JpenoItem[rxnList.size()];

        rxns = rxnList.toArray(rxns);

    }

    public double[] find(J3DInputStream j3is, int profileIndex) throws IOException, JavapenoException
    {
        int desiredNuc=0;
        boolean found = false;
        // nucRxnEndingIndex holds the exclusive end of each nuclide's reactions
        for (int x=0; x<csh.getNumNuclides() && !found; x++)
        {
            if (nucRxnEndingIndex[x] > profileIndex)
            {
                desiredNuc = x;
                found = true;
            }
        }
            if (!found)
                throw new JavapenoException("Illegal profile index: "+profileIndex+", >="+rxns.length);

            // The stream must start at the file's beginning: the header is read again only to move
            // past it, and the earlier nuclides are then skipped whole.
            new CentrmCrossSectionHeader().read(j3is);
            skipToNuclide(j3is, desiredNuc);

            CentrmCrossSectionRecord record = new CentrmCrossSectionRecord();
            double [] ret;
            if (desiredNuc > 0)
            {
                // The local index is the global index minus the previous nuclide's end; with ends
                // {3, 5}, index 4 maps to nuclide 1, reaction 1.
                ret = record.getData(j3is, profileIndex - nucRxnEndingIndex[desiredNuc-1]);
                bounds = record.getEnergyPoints();
            }
            else
            {
                ret = record.getData(j3is, profileIndex);
                bounds = record.getEnergyPoints();
            }
            return ret;


    }

    private void skipToNuclide(J3DInputStream j3is, int nucNumber) throws IOException
    {
        for (int x=0; x < nucNumber; x++)
            new CentrmCrossSectionRecord().skip(j3is);
    }

    public double[] getBounds()
    {
        return bounds;
    }

    @Override
    public Profile getProfile(int index) throws JavapenoException
    {
        // Negative indexes are rejected before a profile is created.
        if (index < 0)
            throw new ArrayIndexOutOfBoundsException(index + "<0");

        CentrmCrossSectionProfile profile = new CentrmCrossSectionProfile(this, index, null);

        return profile;
        
    }

}
