package org.daltedor.io.datatypes.sensitivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;

/**
 * A sensitivity data file, holding the header, the energy bounds and the
 * reaction list read from a file.
 */
public class SenDataFile extends DataFile {
    /**
     * Header, bounds and reactions stay null after the path-only constructor, until a SenDataFile
     * built by read() is used.
     */
    private SenHeader sh;
    private EnergyBounds eb;
    private ReactionList rl;
    private int groups;
    private int np;
    private boolean icsbep;

    /**
     * Constructor to simply show the link to the file.
     * @param path a String representing the file location
     */
    public SenDataFile(String path) throws IOException {
        // lastIndexOf gives -1 when there is no '/', so substring(0) keeps the whole path. For
        // example, "a/b/c.sdf" gives "c.sdf".
        int lindex = path.lastIndexOf('/');
        String fname = path.substring(lindex + 1);
        fileName = fname;
        fileURL = path;
        setYLabel("Sensitivity");
        setXLabel("Energy (eV)");
        setLethargy(true);
        setXLog(true);
        setYLog(false);
    }

    /**
     * Constructor to initialize the class and it's member variables.
     * @param path a String containing the filename
     * @param header the SenHeader to be used with this file
     * @param energyBounds the EnergyBounds to be used with this file
     * @param uncert whether the sensitivity file holds uncertainties
     * @param useFileTitle whether to use the title in the file for graphs
     */
    public SenDataFile(String path, SenHeader header, EnergyBounds energyBounds,
                     boolean uncert, boolean useFileTitle, boolean useFileName)
    throws IOException {
        sh = header;
        eb = energyBounds;
        int lindex = path.lastIndexOf('/');
        String fname = path.substring(lindex + 1);
        fileName = fname;
        fileURL = path;
        hasUncert = uncert;
        errorBars = uncert;
        filetitle = sh.getTitle();

        this.useFileName = useFileName;
        this.useFileTitle = useFileTitle;

        setYLabel("Sensitivity");
        setXLabel("Energy (eV)");
        setLethargy(true);
        setXLog(true);
        setYLog(false);
    }

    /**
     * Constructor that sets up the class and all its member variables,
     * particularly setting the file name and everything else.
     * @param path the filename that is used as the location of the sensitivity data file
     * @param header represents the SenHeader object that is used to store header info for
     * the file
     * @param energyBounds represents the EnergyBounds object that is used to store info about
     * the energy groups
     * @param reactions the ReactionList to help manage reaction data
     * @param uncert boolean that represents whether this file holds uncertainties
     * @param useFileTitle whether to use the title in the file for graphs
     */
    public SenDataFile(String path, SenHeader header, EnergyBounds energyBounds,
                     ReactionList reactions, boolean uncert,
                     boolean useFileTitle, boolean useFileName, boolean isIcsbep)
    throws IOException {
        sh = header;
        eb = energyBounds;
        rl = reactions;
        int lindex = path.lastIndexOf('/');
        String fname = path.substring(lindex + 1);
        fileName = fname;
        fileURL = path;
        hasUncert = uncert;
        errorBars = uncert;
        filetitle = sh.getTitle();

        this.useFileName = useFileName;
        this.useFileTitle = useFileTitle;

        icsbep = isIcsbep;

        setYLabel("Sensitivity");
        setXLabel("Energy (eV)");
        setLethargy(true);
        setXLog(true);
        setYLog(false);
    }

    /**
     * Reads the header, the energy bounds and the reaction list, and returns
     * them as a new SenDataFile.
     * @param br the input stream to read from
     * @return a SenDataFile object
     * @throws IOException when there is a problem reading the file
     */
    public SenDataFile read(BufferedReader br) throws IOException {
        // This local shadows the sh field. The header reaches the returned object, not this one.
        SenHeader sh = new SenHeader().read(br);
        // Profile count, group count and the ICSBEP flag are stored on this instance as well as in
        // the header.
        np = sh.getNumProfiles();
        groups = sh.getGroups();
        icsbep = sh.getICSBEP();

        // open the energy file from the remote system
        BufferedReader ebr = br;
        if (icsbep) {
            // set up the URL from the fileURL
            int lindex = fileURL.lastIndexOf('/');
            if (lindex > 0) {
                try {
                    lindex = fileURL.lastIndexOf('/', (lindex-1));
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, "Error in finding proper level",
                        "Error in SenDataFile.read()", JOptionPane.WARNING_MESSAGE);
                }
                // open the energy file from the server
                URL efile = new URL(fileURL.substring(0, lindex+1) + "energies");
                InputStream efin = efile.openStream();
                InputStreamReader eisr = new InputStreamReader(efin);
                ebr = new BufferedReader(eisr);
            }
        }
        // When ebr is br, the bounds follow the header in the same stream. The header, the bounds
        // and the reaction list must be read in that order.
        EnergyBounds ebounds = new EnergyBounds(groups, icsbep).read(ebr);

        // The ICSBEP reaction list is read from fileURL itself, so both readers are closed first.
        if (icsbep) {
            // close the input stream readers, because we are done with them
            ebr.close();
            br.close();

            try {
                // If the URL is malformed, rl keeps its previous value.
                rl = new ReactionList(new URL(fileURL), groups).read();
            } catch (MalformedURLException me) {
                me.printStackTrace();
            }
            // This goes through the override, so error bars are cleared together with the
            // uncertainty.
            setUncert(false);
        } else {
            // This continues on br right after the bounds, so the header's profile count and
            // uncertainty flag drive the layout.
            rl = new ReactionList(np, groups, sh.getUncert()).read(br);
            hasUncert = sh.getUncert();
            rl.setHasuncert(hasUncert);
        }

        // A new object is returned. It carries this instance's title and file-name choices.
        return new SenDataFile(fileURL, sh, ebounds, rl, hasUncert, useFileTitle, useFileName,icsbep);
    }

    /**
     * Used to reload from a server source.
     */
    @Override
    public void reloadFile() throws IOException {
        // The header and energy bounds of the returned SenDataFile are copied onto this object.
        BufferedReader br = new BufferedReader(new InputStreamReader(new URL(fileURL).openStream()));
        SenDataFile reloaded = read(br);
        sh = reloaded.sh;
        eb = reloaded.eb;
        filetitle = sh.getTitle();
        bounds = new double[0];
    }

    /**
     * Returns the items naming the nuclide and reaction of every profile.
     * @return an array of items representing isotope and reaction type
     */
    public JpenoItem[] getNucIsoPair() {
        return rl.getNucIsoPair();
    }

    @Override
    public JpenoItem[] getRxns() {
        // Same items as getNucIsoPair(); for this file type the reactions are the nuclide/reaction
        // pairs.
        return rl.getNucIsoPair();
    }

    /**
     * Allows the ActionManager to get the list of all isotopes listed in the
     * SenDataFile.
     * @return a string array containing the isotopes
     */
    public String[] getIsotopes() {
        return rl.getIsotopes();
    }

    /**
     * Allows the ActionManager to get all the reaction names in the reaction list.
     * @return a string array containing reaction names
     */
    public String[] getReactionnames() {
        return rl.getReactionnames();
    }

    /**
     * Allows access to the Nuclide ID number.
     * @return an integer equal to the nuclide ID
     */
    public int getNuclideID(int i) { return rl.getNuclideID(i); }
    /**
     * Allows access to the Reaction ID number.
     * @return an integer equal to the reaction ID
     */
    public int getReactionID(int i) { return rl.getReactionID(i); }
    /**
     * Allows access to all nuclide ID numbers.
     * @return an integer array equal to all the nuclide IDs
     */
    public int[] getNuclideIDList() { return rl.getNuclideIDList(); }
    /**
     * Allows access to all reaction ID numbers.
     * @return an integer array equal to all the reaction IDs
     */
    public int[] getReactinIDList() { return rl.getReactionIDList(); }

    /**
     * Allows access to the nuclide tag
     * @param i the index of the nuclide of interest
     */
    public String getNuclide(int i) { return rl.getNuclide(i); }
    /**
     * Allows access to the reaction tag
     * @param i the index of the reaction of interest
     */
    public String getReactionname(int i) { return rl.getReactionname(i); }

    /**
     * Gets the unit ID of the file
     * @return the unit ID
     */
    public int getUnitID(int i) { return rl.getUnitID(i); }

    /**
     * Gets the number of groups.
     * @return an int
     */
    public int getGroups() {
        // The group count comes from the energy bounds, not from the groups field set by read().
        return eb.getGroups();
    }

    /**
     * Gets the number of profiles present
     * @return an int
     */
    public int getNumProfiles() {return sh.getNumProfiles();}

    /**
     * Gets the RegionID of the sensitivity file.
     * @return the regionID
     */
    public int getRegionID(int i) {return rl.getRegionID(i);}

    /**
     * Gets the keff of the file.
     * @return the double keff
     */
    public double getKeff() { return sh.getKeff(); }

    /**
     * Gets energy boundaries for the SenDataFile, and returns all of them as a
     * single array of Doubles.
     * @return a Double[] containing all the bounds
     */
    public Double[] getDoubleBounds() {
        return eb.getBounds();
    }

    /**
     * Retrieves, copies, and returns energy boundaries.
     * @return double[]
     */
    private double[] bounds = new double[0];
    /**
     * The bounds are converted once and cached. Every later call returns the same array, so
     * changes by a caller are seen by all. An empty bounds list is converted again on each call.
     */
    public double[] getEBounds() {
        if (bounds.length == 0) {
            Double[] array = getDoubleBounds();
            bounds = new double[array.length];
            for (int x = 0; x < bounds.length; x++) {
                bounds[x] = array[x].doubleValue();
            }
        }
        return bounds;
    }

    public boolean getISCBEP() { return icsbep; }

    /**
     * Allows the viewingController to obtain the standard deviation on the keff.
     * @return a double containing the standard deviation
     */
    public double getKeffStdDev() {return sh.getKeffStdDev();}

    /**
     * Gets the nucIsoPair
     */
    public JpenoItem getNucIsoPair(int k) {
        return rl.getNucIsoPair(k);
    }

    /**
     * Sets the error bars and the uncertainty together.
     */
    @Override
    public void setErrorBars(boolean errorBars) {
        // Both calls go to super. Calling this.setUncert here would bounce back into setErrorBars
        // without end. Error bars and uncertainty always hold the same value.
        super.setErrorBars(errorBars);
        super.setUncert(errorBars);
    }

    /**
     * Sets the uncertainty and the error bars together.
     */
    @Override
    public void setUncert(boolean u) {
        // Both calls go to super to avoid mutual recursion with setErrorBars.
        super.setUncert(u);
        super.setErrorBars(u);
    }

    /**
     * Allows access to the Double representing the sum of the sensitivities of the
     * reactionID.
     */
    public Double getSum(int i) { return rl.getSum(i); }

    /**
     * Allows access to the Double representing the absolute value of the sum of
     * the sensitivities of the reactionID.
     */
    public Double getAbsSum(int i) { return rl.getAbsSum(i); }

    /**
     * Allows access to the Double representing the osc.
     */
    public Double getOsc(int i) { return rl.getOsc(i); }

    /**
     * Allows facile access to the EnergyBounds, including the underlying
     * calculate function.
     */
    public EnergyBounds getEnergyBounds() { return eb; }

    /**
     * Allows access to the information received from the ReactionList
     */
    public String getInfo(int k) {
        // The title and pair name form the first line; the reaction list's details follow.
        String info = getTitle() + " " + getNucIsoPair(k)
            + "\n";
        info +=  rl.getInfo(k);

        return info;
    }
    
    /**
     * Fetch the SenReactionList associated with this class. Allows viewController to get
     * access to the junction energy and energy index.
     * @return the underlying SenReactionList
     */
    public ReactionList getSenReactionList() {
        return rl;
    }

    /**
     * Reads and returns the sensitivity profile at the given index.
     * @param index an int equal to the ID number
     */
    @Override
    public Profile getProfile(int index) throws JavapenoException {
    	// Only negative indices are rejected here. The upper bound is left to SenProfile.
    	if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index + "<0");
        }
    	try {
    		SenProfile profile = new SenProfile(this, index, null);
			// Only the path part of fileURL is opened, as a local file. The file is reread for
			// every profile request.
			profile.read(new FileInputStream(new File(new URL(fileURL).getFile())));
			return profile;
		} catch (Exception e) {
			// Any failure is rethrown with its message only; the original exception type is lost.
			throw new JavapenoException(e.getMessage());
		}
    }
}
