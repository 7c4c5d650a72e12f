package org.daltedor.io.datatypes.smores;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Class to store relevant header information for SmoresDataFile.&nbsp; Includes
 * a public method to read the header information from the BufferedReader object.
 *
 * This class provides properties for holding SMORES header data.
 */
public class SmoresHeader {

    /**
     * Constructs a SmoresHeader object and initializes member variables for 
     * the TITLE, the number of zones, numbers of materials, and numbers of iterations.
     * @param title a String containing the title
     * @param numberzones an int representing the number of zones
     * @param numbermats an int representing the number of materials
     * @param numberiterations an int representing the number of iterations 
     */

    public SmoresHeader(String title, int numberzones, int numbermats, int numberiterations) {

        this.title = title;
        this.numberzones = numberzones;
        this.numbermats = numbermats;
        this.numberiterations = numberiterations;
    }
    
    public SmoresHeader() {
    }

    /**
     * Returns the String member variable 'title'.
     * @return a String representing the title of the datafile
     */
    public String getTitle() {
        return title;
    }
    /**
     * Returns the number of zones.
     * @return an int equal to the number of zones
     */
    public int getNumZones() {
        return numberzones;
    }
    
    /**
     * Marks the header as belonging to a plote file, which counts one
     * material fewer.
     */
    public void setPlote() {
    	// Each call removes one more material, so this must be called only once per header.
    	numbermats--;
    	isPlote = true;
    }
    
    public boolean getPlote() {
    	return isPlote;
    }
    
    public int getNumMats() {
        return numbermats;
    }
    public int getNumIterations() {
    	return numberiterations;
    }
    /**
     * Set after the list is parsed, to the number of iteration blocks actually read.
     */
    public void setNumIterations(int i) {
    	numberiterations = i;
    }

    /**
     * Performs all the steps from file to extract the header
     */
    public SmoresHeader read(BufferedReader br) throws IOException {

    	// Four lines: the title, then the zone count after column 18 and the material and
    	// iteration counts after column 23. Columns are counted on the trimmed lines.
    	String title = br.readLine().trim();
    	String nextline = br.readLine().trim();
    	int numberzones = Integer.parseInt(nextline.substring(18).trim());
		nextline = br.readLine().trim();
		int numbermats = Integer.parseInt(nextline.substring(23).trim());
		nextline = br.readLine().trim();
		int numberiterations = Integer.parseInt(nextline.substring(23).trim());

        return new SmoresHeader(title, numberzones, numbermats, numberiterations);
    }

	public void print() {
		System.out.println(title);
		System.out.println(numberzones + "  number of zones");
		System.out.println(numbermats + "  number of materials");
		System.out.println(numberiterations + "  numberofiterations");
	}

    public String title;
    public int numberzones;
    public int numbermats;
    private int numberiterations;
    public boolean isPlote = false;
	
}
