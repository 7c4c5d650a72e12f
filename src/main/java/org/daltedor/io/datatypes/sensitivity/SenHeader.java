package org.daltedor.io.datatypes.sensitivity;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Header of a sensitivity file: title, group count, profile count, keff and an optional keff
 * standard deviation. For ICSBEP data it holds fixed defaults instead.
 */
public class SenHeader {
    public String title;
    public int groups;
    public int numprofiles;
    public double keff;

    public SenHeader(String title, int groups, int numprofiles, 
            double keff, double keffstddev, boolean hasuncert,
            boolean icsbep) {
        this.title = title;
        this.groups = groups;
        this.numprofiles = numprofiles;
        this.keff = keff;
        this.keffstddev = keffstddev;
        this.hasuncert = hasuncert;
        this.icsbep = icsbep;
    }
 
    public SenHeader() {
    }

    /**
     * Returns the String member variable 'title'.
     * @return a String representing the title of the sensitivity file
     */ 
    public String getTitle() {
        return title;
    }
    
    /**
     * Returns the number of energy groups, as read from header line 2.
     * @return an int equal to the energy groups
     */
    public int getGroups() {
        return groups;
    }
    /**
     * Manually sets the groups.
     */
    public void setGroups(int g) {
    	groups = g;
    }

    /**
     * Allows facile access to the number of profiles. 
     * @return an int equal to the number of profiles
     */
    public int getNumProfiles() {
        return numprofiles;
    }

    /**
     * Allows direct access to the value stored as keff
     * @return the value read from the file as keff
     */
    public double getKeff() { return keff; }
  
    /**
     * Allows direct access to the value stored as keffstddev
     * @return the value read from the file as the standard deviation on keff
     */
    public double getKeffStdDev() { return keffstddev; }
    
    /**
     * Returns the boolean value of the uncertainties.
     * @return true if contains uncertainties, false otherwise
     */
    public boolean getUncert() { return hasuncert;}
    
    public boolean getICSBEP() { return icsbep; }

    /**
     * Reads the header from the input stream.
     * @param br the input stream to read from
     * @return a SenHeader with all the data stored in its member variables,
     * or null if the header could not be read
     * @throws IOException if a problem occurs reading in the file
     */
    public SenHeader read(BufferedReader br) throws IOException {

    	String zoneOrInt = null;

    	try {
    		// Lines 2 to 4 carry their numbers in the first 10 columns: group count, profile
    		// count, then keff.
    		String title = br.readLine().trim();
    		zoneOrInt = br.readLine();
    		int groups = Integer.parseInt(zoneOrInt.substring(0, 10).trim());
    		int numprofiles = Integer.parseInt(br.readLine().substring(0,10).trim());
			String nextline = br.readLine();
			double keff = Double.valueOf(nextline.substring(0,10).trim());
			// The uncertainty flag is stored on this reader object, and the returned header
			// receives it.
			hasuncert = hasUncert(nextline);
			// The standard deviation is in columns 17 to 24. It is read only when column 11 holds
			// '+'; otherwise the field's current value is passed on.
			if (hasUncert(nextline)) {
				keffstddev = Double.valueOf(
						nextline.substring(17,25).trim());
			}
			return new SenHeader(title, groups, numprofiles, keff, keffstddev, hasuncert, false);
		}
		catch (Exception e) {  // makes sure it's an ICSBEP format
			String title = "ICSBEP";
			// ICSBEP headers always get 30 groups, one profile, keff 0 and the title "ICSBEP".
			int groups = 30;
			int numprofiles = 1;
			double keff = 0;
			String nextline = zoneOrInt;
	    	if (nextline != null && nextline.startsWith("ZONE", 12)) {
	    		icsbep = true;
	    		return new SenHeader(title, groups, numprofiles, keff, keffstddev, hasuncert, icsbep);
	    	}
    	}
        // Callers get null when the data matches neither layout.
        return null;
    }

    /**
     * Reports whether the sensitivity file contains uncertainties.
     */
    public boolean hasUncert(String line) {
        // The line needs at least 12 characters. A shorter line throws, which inside read() leads
        // to the ICSBEP check.
        if (line.charAt(11) == '+')
            return true; // it has uncertainties
        else return false; // no uncertainties
    }
    
	public void print() {
		System.out.println(title);
		System.out.println(groups + "  number of neutron groups");
		System.out.println(numprofiles + "  number of sensitivity profiles");
		System.out.println(keff + "  k-eff from the forward case");
	}

    private boolean hasuncert = false;
    private boolean icsbep = false;
    public double keffstddev;
}
