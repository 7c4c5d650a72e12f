/*
 * Parses the per-iteration blocks of a SMORES output stream and turns them into plot items. A list
 * is first made with zone, material and iteration counts. read (plote layout, keeping a reference
 * material per iteration) or readd (keeping total mass and k-eff per iteration) then parses the
 * blocks and returns a new list holding the filled arrays. getMatsIts numbers items as iteration
 * times material count plus material, which is the index the data file uses to select profiles.
 */
package org.daltedor.io.datatypes.smores;

import java.io.BufferedReader;
import java.io.IOException;

import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

public class SmoresList {
		
	public SmoresList(int zones, int mats, int iterations) {
		numzones = zones;
		nummats = mats;
		numits = iterations;
	}
	public SmoresList(String[] materials, int[] iterations, String[] refmat, int zones, int mats, int its, Double[] zonelocales, boolean plote) {
		Iterations = iterations;
		Materials = materials;
		numzones = zones;
		nummats = mats;
		numits = its;
		this.zones = zonelocales;
		ReferenceMat = refmat;
		this.plote = plote;
	}
	public SmoresList(String[] materials, int[] iterations, int zones, int mats, int its, Double[] zonelocales, Double[] keff, Double[] mass, boolean plote) {
		Iterations = iterations;
		Materials = materials;
		numzones = zones;
		nummats = mats;
		numits = its;
		this.zones = zonelocales;
		Keff = keff;
		Mass = mass;
		this.plote = plote;
	}
    public SmoresList read(BufferedReader br) throws IOException
    {
		// Arrays are sized from the constructor's counts, with one more zone boundary than zones.
		Materials = new String[nummats];
		Iterations = new int[numits];
		ReferenceMat = new String[numits];
		zones = new Double[numzones + 1];
		// Each block is a header line, a line of material names, then numzones+1 zone lines. Any
		// exception, including a null line at end of stream, sets numits to the block index, which
		// also ends the loop. numits then counts the blocks before the failing one, and array
		// entries past it stay unset.
		for (int ii = 0; ii <= numits - 1; ii++) {
			try {
				String nextline = br.readLine(); 
        		Iterations[ii] = Integer.parseInt(nextline.substring(21, 30).trim()); //iterations
	    		ReferenceMat[ii] = nextline.substring(65).trim(); //reference mats
				nextline = br.readLine(); 
												
				for (int j = 0; j < nummats; j++) {    //materials
          			// Names sit in 14-character columns after a 14-character lead: material 0
          			// spans characters 14 to 28, material 1 spans 28 to 42. Each block rewrites
          			// the same names.
          			int stringstart = (14 * (j + 1));            
	  				int stringend = (14 * (j + 2));	 				
					Materials[j] = nextline.substring(stringstart, stringend);
        		} 
				for (int j = 0; j < numzones + 1; j++) {    //zones
					nextline = br.readLine();
					// Zone positions come from the first 14 characters of each zone line, taken
					// from the first block only.
					if (ii == 0) {zones[j] = Double.valueOf(nextline.substring(0, 14).trim());}  //only do this once
	    		} 
				
				} catch (Exception e) {numits = ii;}
			
			}
		
		// The true flag makes getMatsIts append each iteration's reference material.
		return new SmoresList(Materials, Iterations, ReferenceMat, numzones, nummats, numits, zones, true);
    }
    public SmoresList readd(BufferedReader br) throws IOException
    {
		Materials = new String[nummats];
		Iterations = new int[numits];
		Keff = new Double[numits];
		Mass = new Double[numits];
		zones = new Double[numzones + 1];
		for (int ii = 0; ii <= numits - 1; ii++) {
			try {
				String nextline = br.readLine(); 
        		Iterations[ii] = Integer.parseInt(nextline.substring(21, 30).trim()); //iterations
				// Mass comes from characters 38 to 52, and k-eff from character 61 to the end of
				// the line.
				Mass[ii] = Double.valueOf(nextline.substring(38, 52).trim()); //total mass
				Keff[ii] = Double.valueOf(nextline.substring(61).trim());	  //kfactor
				nextline = br.readLine(); 
												
				for (int j = 0; j < nummats; j++) {    //materials
          			int stringstart = (14 * (j + 1));            
	  				int stringend = (14 * (j + 2));	 				
					Materials[j] = nextline.substring(stringstart, stringend);
        		} 
				for (int j = 0; j < numzones + 1; j++) {    //zones
					nextline = br.readLine();
					if (ii == 0) {zones[j] = Double.valueOf(nextline.substring(0, 14).trim());}  //only do this once
	    		} 
				
				} catch (Exception e) {numits = ii;}
			
			}
		
		// The false flag keeps reference-material text out of the items.
		return new SmoresList(Materials, Iterations, numzones, nummats, numits, zones, Keff, Mass, false);
    }	
	
	public void print() {	
		for (int ii = 1; ii <= numits; ii++) {
		}
		for (int ii = 1; ii <= nummats; ii++) {
		}
	}
	public String[] getMaterials() {return Materials;}
	public int[] getIterations() {return Iterations;}
	public Double[] getZones() {return zones;}
	public int getNumIts() {return numits;}
	public JpenoItem[] getMatsIts() {
		// Item k*nummats+i is material i of iteration k, so with 3 materials the third material of
		// iteration 1 is item 5. The id given to JpenoItem equals the array index.
		MatsIts = new JpenoItem[numits*nummats];
		for (int k = 0; k < numits; k++) {
			for (int i = 0; i < nummats; i++) {
				MatsIts[k*nummats + i] = new JpenoItem("Iteration " + Iterations[k] + " " +  Materials[i], k*nummats + i, JpenoRangeType.Type.TYPE_2D);
				// add the iteration's reference material name to the list if PLOTE
				if (plote) {
					MatsIts[k*nummats + i].setText(MatsIts[k*nummats + i].getText().trim() + " against " + ReferenceMat[k]);
				}
			}
		}
		return MatsIts;
	}
	public JpenoItem[] getMatsIts(int more) {
		// Only two extra slots are filled, right after the material items: mass, then k-eff. No
		// reference-material suffix is added in this variant.
		MatsIts = new JpenoItem[numits*nummats + more];
		for (int k = 0; k < numits; k++) {
			for (int i = 0; i < nummats; i++) {
				MatsIts[k*nummats + i] = new JpenoItem("Iteration " + Iterations[k] + " " +  Materials[i], k*nummats + i, JpenoRangeType.Type.TYPE_2D);
			}
		}
		MatsIts[numits*nummats] = new JpenoItem("Mass by Iteration", numits*nummats, JpenoRangeType.Type.TYPE_2D);
		MatsIts[numits*nummats + 1] = new JpenoItem("K-eff by Iteration", numits*nummats + 1, JpenoRangeType.Type.TYPE_2D);
		return MatsIts;
	}
	public int getIteration(int i) {return Iterations[i];}
	public String getMaterial(int i) {return Materials[i];}
	public Double[] getMass() {
		// Copies only the first numits values, so after a truncated read the array length matches
		// the iterations actually parsed.
		Double mass[] = new Double[numits];
		for (int i = 0; i < numits; i++) {mass[i] = Mass[i];} 
		return mass;
	}
	public Double[] getKeff() {
		Double keff[] = new Double[numits];
		for (int i = 0; i < numits; i++) {keff[i] = Keff[i];} 
		return keff;
	}
	
	private String[] Materials;
	private int[] Iterations;
	private Double[] Keff;
	private Double[] Mass;
	private int numzones;
	private int nummats;
	private int numits;
	private JpenoItem[] MatsIts;
	private Double[] zones;
	private String[] ReferenceMat;
	/**
	 * Starts true; the lists returned by read and readd set it explicitly.
	 */
	boolean plote = true;
}
