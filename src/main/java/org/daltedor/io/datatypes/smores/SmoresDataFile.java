/*
 * Loads a SMORES output file into a plottable data file. read parses the header with SmoresHeader,
 * picks the plote layout or the mass/k-eff layout of SmoresList, and returns a new SmoresDataFile
 * built from both. getProfile either reads material profiles back from the file at fileURL or, for
 * multi-iteration non-plote data, builds the mass and k-eff series from the list held here.
 * reloadFile re-runs read and copies its results onto this object.
 */
package org.daltedor.io.datatypes.smores;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoItem;

/**
 * DataType to read and store information from a plot/out .msi file.
 */
public class SmoresDataFile extends DataFile {
	private SmoresHeader sh;
	private SmoresList sl;
	private int numit;
	private int nummats;
	private int numzones;
	private JpenoItem[] matsits;
	
    /**
     * Records only the location and the axis settings. sh and sl stay null until read is called,
     * so getters that reach them throw on an object made this way.
     */
    public SmoresDataFile(String path) throws IOException {
    	int lindex = path.lastIndexOf('/');
        String fname = path.substring(lindex + 1);
        fileName = fname;
        fileURL = path;
        setYLabel("Volume Fraction");
        setXLabel("Position (cm)");
        setLethargy(false);
        setXLog(false);
        setYLog(false); 	
    }
	
    public SmoresDataFile(String path, SmoresHeader header, SmoresList list) 
	throws IOException {
		sh = header;
		sl = list;
		int lindex = path.lastIndexOf('/');
		String fname = path.substring(lindex + 1);
		fileName = fname;
		fileURL = path;
		// Must come after sh and sl are assigned, since getMatsIts consults both the header and
		// the list.
		matsits = getMatsIts();
		filetitle = sh.getTitle();
		numit = sh.getNumIterations();
	     		
		setYLabel("Volume Fraction");
		if (header.getPlote()) {setYLabel("EVREF");}
		setXLabel("Position (cm)");
		setLethargy(false);
		setXLog(false);
		setYLog(false);
	}
	
    public SmoresDataFile read(BufferedReader br) throws IOException
    {
    	SmoresHeader sh = new SmoresHeader().read(br);
		
    	// is it a plote file
    	if (fileURL.substring(fileURL.length() - 5).equals("plote")) {
    		sh.setPlote();
    	}
    	if (sh.getPlote()) {setYLabel("EVREF");}
    	
    	numit = sh.getNumIterations();
    	nummats = sh.getNumMats();
    	numzones = sh.getNumZones();
		
    	if (sh.getPlote()) {
    		sl = new SmoresList(numzones, nummats, numit).read(br);
    		// The list stops at the first block it cannot parse, so the header's iteration count
    		// is replaced by the count actually read. For example, a header saying 10 with a
    		// stream ending after 7 blocks leaves 7.
    		sh.setNumIterations(sl.getNumIts());
    	}
    	else {
    		sl = new SmoresList(numzones, nummats, numit).readd(br);
	    	sh.setNumIterations(sl.getNumIts());
    	}
		
    	// read has also overwritten sl and the counts on this object; the returned object is a
    	// separate one.
    	return new SmoresDataFile(fileURL, sh, sl);
    }
    
    public String[] getMaterials() {return sl.getMaterials();}
    public int[] getIterations() {return sl.getIterations();}
    public JpenoItem[] getMatsIts() {
    	// Plote files and single-iteration data get one item per iteration and material. Otherwise
    	// two trailing items for mass and k-eff are added, and getProfile relies on them being
    	// last.
    	if (sh.getPlote() || getNumIterations() <= 1) {return sl.getMatsIts();}
    	else {return sl.getMatsIts(2);}
    }
    @Override
    public JpenoItem[] getRxns() {return getMatsIts();}
    public JpenoItem getMatIt(int i) {return matsits[i];}
    public Double[] getZones() {return sl.getZones();}
    private double[] zoneBounds = new double[0];
    /**
     * Converted lazily. An empty array means not yet filled, and reloadFile resets it so the next
     * call rebuilds it from the new list.
     */
    public double[] getZoneBounds() {
        if (zoneBounds.length == 0) {
            Double[] array = sl.getZones();
            zoneBounds = new double[array.length];
            for (int x = 0; x < zoneBounds.length; x++) {
                zoneBounds[x] = array[x].doubleValue();
            }
        }
        return zoneBounds;
    }
    private double[] iterationBounds = new double[0];
    /**
     * Holds the iteration numbers as doubles, cached and reset the same way as the zone bounds.
     */
    public double[] getIterationBounds() {
        if (iterationBounds.length == 0) {
            iterationBounds = new double[sl.getIterations().length];
            for (int x = 0; x < iterationBounds.length; x++) {
                iterationBounds[x] = sl.getIteration(x);
            }
        }
        return iterationBounds;
    }
    
    /**
     * Used to reload from a server source.
     */
    @Override
    public void reloadFile() throws IOException {
        // Copying from the loaded object brings the header, items, title and count in line; the
        // cleared caches then recompute from the new list.
        BufferedReader br = new BufferedReader(new InputStreamReader(new URL(fileURL).openStream()));
        SmoresDataFile loaded = this.read(br);
        sh = loaded.sh;
        sl = loaded.sl;
        matsits = loaded.matsits;
        filetitle = loaded.filetitle;
        numit = loaded.numit;
        zoneBounds = new double[0];
        iterationBounds = new double[0];
    }
    
    public int getNumZones() {int zones = sh.getNumZones(); return zones;}
    public int getNumMats() {return sh.getNumMats();}
    public int getNumIterations() {return sh.getNumIterations();}
    public boolean getPlote() {return sh.getPlote();}
    public Double[] getKeff() {return sl.getKeff();}
    public Double[] getMass() {return sl.getMass();}

    /**
     * Returns the profile at the given index. For files that are not plote
     * files and have more than one iteration, the last two indices give the
     * mass and the k-eff by iteration.
     * @param index the number of the iteration/material profile of interest
     * @return a Profile 
     */
    @Override
    public Profile getProfile(int index) throws JavapenoException {
    	if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index + "<0");
        }
    	
    	// Plote files, files of one iteration and ordinary material items are read from the file.
    	// For other data, the last two indices are the mass and keff series.
    	if (getPlote() || getNumIterations() <= 1 || index < getMatsIts().length - 2) {
    		try {
    			SmoresProfile profile = new SmoresProfile(this, index, (JavapenoPanel)null);
    			// The path comes from fileURL's file part. Any failure is rethrown as a
    			// JavapenoException carrying only the message.
    			profile.read(new FileInputStream(new File(new URL(fileURL).getFile())));
    			return profile;
    		} catch (Exception e) {
    			throw new JavapenoException(e.getMessage());
    		}
    	}
    	else {
    		// Maps the two trailing indices to 1 and 2. With 3 iterations and 4 materials there
    		// are 14 items, so index 12 gives 12-14+3 = 1 (mass) and index 13 gives 2 (k-eff).
    		int doindex = index - getMatsIts().length + 3;
    		int numits = getNumIterations();
    		Double[] Iterations = new Double[numits];
    		for (int k = 0; k < numits; k++) {
    			// Iteration numbers become the x values of the series.
    			Iterations[k] = new Double(new Integer(getIterations()[k]).doubleValue());
    		}
    		Double[] Profile = new Double[numits];
    		String xHeader = "";
    		String yHeader = "";
    		//load keffs/masses
    		if (doindex == 1) {
    			Profile = getMass();
    		}
    		else if (doindex == 2) {
    			Profile = getKeff();
    		}
    		// Built from in-memory arrays rather than from the file.
    		SmoresProfilebyIteration profile = new SmoresProfilebyIteration(this, index, Profile, Iterations, null);
    		return profile;
    	}
    }
}
