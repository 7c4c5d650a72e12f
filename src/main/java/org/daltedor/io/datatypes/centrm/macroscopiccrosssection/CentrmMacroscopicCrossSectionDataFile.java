/*
 * Parses a CENTRM macroscopic cross-section text file whose sections each open with a "zone ="
 * header line. read scans the whole stream once and builds the reaction list, one item per header,
 * and that list must exist before find is called. find rescans a fresh stream, moves to the chosen
 * header through skipToIndex, returns that section's y values and leaves its x values in bounds
 * for getBounds. zoneHeader and bounds are shared between these calls, so getBounds reflects only
 * the most recent find. getProfile hands out profiles that run their own find when constructed.
 */
package org.daltedor.io.datatypes.centrm.macroscopiccrosssection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * A CENTRM macroscopic cross-section I/O class.
 *
*/
public class CentrmMacroscopicCrossSectionDataFile extends DataFile{
   /**
    * One item per zone header found by read, in file order; an item's position here is the profile
    * index that find and getProfile accept.
    */
   private JpenoItem[] rxns;
   /**
    * Energy values of the section most recently parsed by find, parallel to the array find
    * returned; null until find runs.
    */
   private double[] bounds;
   /**
    * Header line of the section picked by the last skipToIndex call; find reads the point count
    * from it.
    */
   private String zoneHeader;

    public CentrmMacroscopicCrossSectionDataFile(String url){
        fileURL = url;
        // With no slash, lastIndexOf gives -1 and the substring is the whole URL, so fileName then
        // equals fileURL.
        int lindex = url.lastIndexOf('/');
        String fname = url.substring(lindex+1);
        fileName = fname;
        setYLabel("Macroscopic Cross-Section (1/cm)");
        setXLabel("Energy (eV)");
    }

    @Override
    public JpenoItem[] getRxns() { return rxns; }

    /**
     * Reads the given input stream, expecting the file to adhere to a
     * predefined format.
     *
    */
    public void read (java.io.InputStream in) throws java.io.IOException{
        ArrayList<JpenoItem> rxnList = new ArrayList<JpenoItem>();

        BufferedReader bufreader
          = new BufferedReader(new InputStreamReader(in));


        filetitle = "File Title";
        String line = bufreader.readLine();
        // Only the first line is checked against the exact "zone =" prefix; an empty stream is
        // rejected here too.
        if(line == null || !line.trim().startsWith("zone =")){
              throw new java.io.IOException("Invalid file configuration");
        }
        while(line != null){
            line = line.trim();
            if(line.startsWith("zone =")){
                // The reaction label is the trimmed text before the word "number", including the
                // "zone =" prefix itself.
                int index = line.indexOf("number");
                if(index == -1){
                    throw new java.io.IOException("Unexpected format.  Requires argument list after zone");
                }
                line = line.substring(0,index).trim();

                // The current list size becomes the item's index, so indices run 0, 1, 2 in header
                // order.
                rxnList.add(new JpenoItem(line.trim(), rxnList.size(), JpenoRangeType.Type.TYPE_2D));

            }
            line = bufreader.readLine();
        }
        rxns = new JpenoItem[rxnList.size()];
        rxns = rxnList.toArray(rxns);
    }

    public double[] find(java.io.InputStream in, int profileIndex) throws java.io.IOException, JavapenoException{
        // rxns must already have been filled by read; before that this check dereferences null.
        if(profileIndex < 0 || profileIndex >= rxns.length){
            throw new java.io.IOException("Invalid profile index: " + profileIndex);
        }

        String line;
        BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));

        // Afterwards the reader sits on the line that follows the chosen header.
        skipToIndex(bufReader, profileIndex);
        line = zoneHeader;
        if(line == null){
            throw new java.io.IOException("Invalid file configuration");
        }

        String[] args = line.split("\\s+");
        int pts = 0;
        try{
            // The point count is the header's last whitespace-separated token, so a header ending
            // in "120" sizes both arrays to 120; a non-numeric token becomes an IOException.
            pts = Integer.parseInt(args[args.length-1]);
        }catch(NumberFormatException nfe){
            throw new java.io.IOException(nfe.getMessage());
        }

        bounds = new double[pts];
        double[] data = new double[pts];
        // The line right after the header is consumed without parsing; only its presence is
        // checked.
        line = bufReader.readLine();
        if(line == null){
            throw new java.io.IOException("Invalid file configuration");
        }
        line = bufReader.readLine();

        int ptsRead = 0;
        // Stops once pts values are stored or the stream ends; on an early end the remaining
        // entries stay 0.0.
        while(line != null && ptsRead < pts){
            String[] dataPoint = line.trim().split("\\s+");
            // Each line must hold whole x/y pairs, so an odd token count is rejected before any of
            // its values are stored.
            if(dataPoint.length % 2 != 0){
                throw new java.io.IOException("Invalid file configuration, expecting x/y pairs.  Found " + dataPoint.length + " points");
            }
            try{
                // Pairs are taken left to right: tokens "1.0 2.5 3.0 4.5" store x 1.0 with y 2.5,
                // then x 3.0 with y 4.5, and advance ptsRead by two.
                for(int x=0;x+1<dataPoint.length;x+=2){
                    bounds[ptsRead] = Double.parseDouble(dataPoint[x]);
                    data[ptsRead] = Double.parseDouble(dataPoint[x+1]);
                    ptsRead++;
                }
            }catch(NumberFormatException nfe){
                throw new java.io.IOException(nfe.getMessage());
            }
            line = bufReader.readLine();
        }

        return data;
    }

    /**
     * Leaves the reader positioned just after the index-th line starting with "zone", keeping that
     * line in zoneHeader; the loop only reads ahead until that line is reached.
     */
    private void skipToIndex(BufferedReader bufReader, int index) throws IOException{
        String line = bufReader.readLine();
        // Starting at -1 means the first matching line makes count 0, so index 0 selects the first
        // header.
        int count = -1;
        while(line != null && count < index){
            line = line.trim();
            // Counts lines starting with "zone", a looser prefix than the "zone =" test used in
            // read.
            if(line.startsWith("zone")){
               count++;
            }
            // Once the target header is reached the next read is skipped, so the loop exits
            // holding that header line.
            if(count != index){
                line = bufReader.readLine();
            }
        }
        // Running out of lines before reaching the index leaves count below it.
        if(count != index){
            throw new java.io.IOException("Profile not found");
        }
        zoneHeader = line;
    }

    @Override
    public void reloadFile() throws java.io.IOException{
        // Rebuilds rxns from a fresh stream opened on the stored URL.
        read((new java.net.URL(fileURL)).openStream());
    }
    public double[] getBounds(){return bounds;}

    @Override
    public Profile getProfile(int index) throws JavapenoException{
        // Only negative indices are rejected here; an index past the end fails inside find, which
        // the profile constructor reports in a dialog.
        if (index < 0){
            throw new ArrayIndexOutOfBoundsException(index + "<0");
        }
        // The profile gets a null panel, and its constructor loads data at once through find and
        // getBounds.
        CentrmMacroscopicCrossSectionProfile profile = new CentrmMacroscopicCrossSectionProfile(this, index,null);
        return profile;
    }


}
