/*
 * Parses a whitespace-separated group table from a URL into energy bounds and reaction names, then
 * pulls single columns back out as profiles. The constructor only records the URL, file name and
 * plot settings. reloadFile opens the URL and calls read, which fills rxns and bounds. find must
 * come after read: it rescans a fresh stream with the same header checks, reads one reaction
 * column, and rejects it unless its row count equals bounds.length - 1.
 */
package org.daltedor.io.datatypes.ICSBEPSpectral;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

public class ICSBEPSpectralDataFile extends DataFile
{
    /**
     * One item per data column after the first two, in column order; null until read runs.
     */
    private JpenoItem[] rxns;
    /**
     * Group boundaries read from column 1 plus a trailing 1e-5, so it holds one more entry than
     * there are data rows; null until read runs.
     */
    private double[] bounds;
    public JpenoItem[] getRxns()
    {
    	return rxns;
    }

    public ICSBEPSpectralDataFile(String url)
    {
        super();
        fileURL = url;
        // With no '/', lastIndexOf gives -1 and the whole URL becomes the file name.
        int lindex = url.lastIndexOf('/');
        String fname = url.substring(lindex + 1);
        fileName = fname;
        filetitle="ICSBEP";
		setXLabel("Energy (eV)");
		setYLabel("Activity");
		setLethargy(true);
		setXLog(true);
		setYLog(false);
    }
    
    public void read(InputStream in) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        // Reads the first line and then two more, so the check below sees the third line; a file
        // shorter than three lines fails.
        String line = reader.readLine();
        int count = 0;
        while (line != null && count < 2)
        {
            line = reader.readLine();
            count++;
        }
        if (line == null)
            throw new IOException("Invalid configuration");
        line = line.trim();
        if (!line.equalsIgnoreCase("by-group balance"))
            throw new IOException("Invalid configuration");
        // The fourth line is skipped, the fifth holds the column titles, and the sixth is skipped
        // before the data starts.
        line = reader.readLine();
        if (line == null)
            throw new IOException("Invalid configuration");
        line = reader.readLine();
        if (line == null)
            throw new IOException("Invalid configuration");
        String[] titles = line.trim().split("\\s+");
        line = reader.readLine();
        if (line == null)
            throw new IOException("Invalid configuration");
        Vector<Double> boundaries = new Vector<Double>();
        line = reader.readLine();
        if (line == null)
            throw new IOException("Invalid configuration");
        // Rows end at end of stream, at a line starting with TOTAL, or at a blank line; every row
        // must split into as many fields as there are titles.
        while (line != null && !line.startsWith("TOTAL") && line.trim().length() != 0)
        {
            String[] data = line.trim().split("\\s+");
            if (data.length != titles.length)
                throw new IOException("Invalid configuration");
            try
            {
                // Column 1 is the boundary; a parse failure is rethrown as an IOException carrying
                // the parser's message.
                boundaries.add(new Double(Double.parseDouble(data[1])));
            }
            catch (NumberFormatException nfe)
            {
                throw new IOException(nfe.getMessage());
            }
            line = reader.readLine();
        }
        // Titles from index 2 on become reactions numbered from 0; for example, titles "g e a b"
        // give a at 0 and b at 1.
        rxns = new JpenoItem[titles.length - 2];
        for (int x = 2; x < titles.length; x++)
            rxns[x - 2] = new JpenoItem(titles[x],x-2,JpenoRangeType.Type.TYPE_2D);
        // The extra 1e-5 closes the last group, so n rows give n + 1 bounds.
        boundaries.add(new Double(1.e-5));
        bounds = new double[boundaries.size()];
        for (int x = 0; x < bounds.length; x++)
        {
            bounds[x] = boundaries.get(x).doubleValue();
        }
    }
    public double[] find(InputStream in, int profileIndex) throws IOException, JavapenoException
    {
        // Needs read to have run first, since both rxns and bounds are used here.
        if (profileIndex < 0 || profileIndex >= rxns.length)
            throw new IOException("Invalid profile index: " + profileIndex);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        int count = 0;
        while (line != null && count < 2)
        {
            line = reader.readLine();
            count++;
        }
        if (line == null)
            throw new IOException("Invalid configuration");
        line = line.trim();
        if (!line.equalsIgnoreCase("by-group balance"))
            throw new IOException("Invalid configuration");
        line = reader.readLine();
        if (line == null)
            throw new IOException("Invalid configuration");
        line = reader.readLine();
        if (line == null)
            throw new IOException("Invalid configuration");
        String[] titles = line.trim().split("\\s+");
        line = reader.readLine();
        if (line == null)
            throw new IOException("Invalid configuration");
        Vector<Double> boundaries = new Vector<Double>();
        line = reader.readLine();
        if (line == null)
            throw new IOException("Invalid configuration");
        Vector<Double> data = new Vector<Double>();
        while (line != null && !line.startsWith("TOTAL") && line.trim().length() != 0)
        {
            String[] stringData = line.trim().split("\\s+");
            if (stringData.length != titles.length)
                throw new IOException("Invalid configuration");
            try
            {
                // Profile k is taken from column k + 2, matching the numbering set up in read.
                data.add(new Double(Double.parseDouble(stringData[profileIndex + 2]))); 
            }
            catch (NumberFormatException nfe)
            {
                throw new IOException(nfe.getMessage());
            }
            line = reader.readLine();
        }
        // Any count other than the rows seen by read is rejected; for example, 10 rows in read
        // give 11 bounds, so 10 values are needed here.
        if (data.size() != bounds.length - 1)
            throw new IOException("Invlaid configuration: num points read==" + data.size() + ", should be: "+(bounds.length - 1));
        double[] dblData = new double[data.size()];
        for (int x = 0; x < dblData.length; x++)
            dblData[x] = data.get(x).doubleValue();
        return dblData;
    }
    public double[] getBounds()
    {
        return bounds;
    }
    
	public void reloadFile() throws IOException {
		// Replaces rxns and bounds with the results of a fresh read of the URL.
		read((new URL(fileURL)).openStream());
	}

	public Profile getProfile(int index) throws JavapenoException {
		// Only negative indexes are rejected here; no upper bound is checked.
		if (index<0) throw new ArrayIndexOutOfBoundsException(index+"<0");
		ICSBEPSpectralProfile profile=new ICSBEPSpectralProfile(this,index,null);
		return profile;
	}


}
