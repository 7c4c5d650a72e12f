package org.daltedor.io.datatypes.sensitivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Energy group boundaries read from a sensitivity file.
 * 
 * For ICSBEP files every line holds one boundary; otherwise a header line is skipped and
 * the boundaries follow, five per line.
 */

public class EnergyBounds {
	/**
	 * @uml.property  name="energy"
	 */
    private Double[] energy;
    /**
     * @uml.property  name="groups"
     */
    private int groups;
    /**
     * @uml.property  name="icsbep"
     */
    private boolean icsbep;

    public EnergyBounds(Double[] energy, int groups) {
        this.groups = groups;
        this.energy = energy;
    }

    public EnergyBounds() {
    }

    public EnergyBounds(int groups, boolean icsbep) {
        this.groups = groups;
        this.icsbep = icsbep;
    }

    /**
     * Get the energy value in the bin i.
     *
     * @param i bin number
     * @return the energy for bin i
     */
    public double getEnergy(int i) {
        return energy[i];
    }

    /**
     * Get all the bin boundaries
     *
     * @return the boundary dobule aray
     */ 
    public Double[] getBounds() {
        return energy;
    }

    /**
     * Read method.
     *
     * @param br buffered reader
     * @return a new EnergyBounds
     */
    public EnergyBounds read(BufferedReader br) throws IOException {
        String nextline;
        // The ICSBEP branch reads and keeps every line to the end of the stream, counting them.
        if (icsbep) {
            List<String> lines = new ArrayList<String>();
            groups = 0;
            nextline = br.readLine();
            while (nextline != null) {
                lines.add(nextline);
                groups++;
                nextline = br.readLine();
            }
            // One slot more than the line count; the extra last slot is the fixed lowest boundary
            // 1.0E-5, so the file lists only the upper boundaries.
            energy = new Double[groups + 1];
            energy[groups] = new Double(1.0E-5);
            for (int i = 0; i < groups; i++) {
                nextline = lines.get(i);
                // A blank or non-numeric line throws NumberFormatException, which is not wrapped
                // in an IOException.
                energy[i] = Double.valueOf(nextline);
            }
        } else {
            br.readLine();

            // groups bins need groups + 1 boundaries, so groups must already be set by the
            // constructor before this branch runs.
            energy = new Double[groups + 1];
            int groupnow = 0;
            // Ceiling of (groups + 1) / 5; for example 44 groups give 45 boundaries, 9 full lines,
            // while 45 groups give 46 boundaries, 9 lines plus 1.
            int numlines = (groups + 1) / 5;
            if ((groups + 1) % 5 > 0) {
                numlines++;
            }
            for (int x = 0; x < numlines; x++) {
                nextline = br.readLine();
                if (nextline == null) {
                    throw new IOException("Invalid file configuration");
                }
                nextline = nextline.trim();
                StringTokenizer strTok = new StringTokenizer(nextline, " ");
                while (strTok.hasMoreElements()) {
                    // More tokens than groups + 1 in total run past the array and throw
                    // ArrayIndexOutOfBoundsException.
                    energy[groupnow] = Double.valueOf(strTok.nextToken());
                    groupnow++;
                }

            }
        }
        // The result is a new object; this instance also keeps the parsed arrays and the updated
        // group count.
        return new EnergyBounds(energy, groups);
    }

    public void print() {
        System.out.println(groups);
        for (int i = 0; i < energy.length; i++) {
            System.out.println(energy[i]);
        }
    }
    
    public int getGroups() {
    	return groups;
    }
}
