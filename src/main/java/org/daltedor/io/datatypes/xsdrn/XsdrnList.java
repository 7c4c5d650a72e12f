package org.daltedor.io.datatypes.xsdrn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * Constructor takes a XsdrnHeader object and returns a XsdrnList object containing
 * data from corresponding '.acf' and '.btf' files.
 */

public class XsdrnList {

        private int zones,intervals,activities,totalgroups,energygroups,
                    gammagroups,intervalswitch;
        private URL acffile,btffile;
        private boolean intervals_in_file;
        private String[] btftype;
        private Double[] energysum;
        private String[] acf_list,btf_list;
        private JpenoItem[] xsdrn_list;
        boolean acfexists, btfexists;

/*
 * Constructor - takes XsdrnHeader object and returns XsdrnList object.
 */

        public XsdrnList(XsdrnHeader xh, URL acf, URL btf)
        	{
                zones = xh.getZones();
                intervals = xh.getIntervals();
                activities = xh.getActivities();
                totalgroups = xh.getTotalGroups();
                energygroups = xh.getEnergyGroups();
                gammagroups = xh.getGammaGroups();
                intervalswitch = xh.getIntervalSwitch();
                acffile = acf;
                btffile = btf;

                try
                    {
                        // The stream is opened only to check that the acf file can be reached;
                        // acfexists records the result. No data is read here.
                        InputStream acfin = acffile.openStream();

                        // An interval switch of 1 means the acf file contains per-interval
                        // activity blocks before the zone blocks. Any other value means they are
                        // absent.
                        if(intervalswitch == 1)
                            this.intervals_in_file = true;
                        else
                            this.intervals_in_file = false;
                        acfin.close(); //gracefully close
                        acfexists = true;
                    }
                catch(IOException ioe)
                    {
                        acfexists = false;
                    }
            }



        public XsdrnList(   int zo, int iv, int ac, int tg, int eg, int gg,
                            int is, URL acf, URL btf)
        {
                this.zones = zo;
                this.intervals = iv;
                this.activities = ac;
                this.totalgroups = tg;
                this.energygroups = eg;
                this.gammagroups = gg;
                this.intervalswitch = is;
                this.acffile = acf;
                this.btffile = btf;

                try
                    {
                        InputStream acfin = acffile.openStream();

                        if(intervalswitch == 1)
                            this.intervals_in_file = true;
                        else
                            this.intervals_in_file = false;
                        acfexists = true;
                        acfin.close(); //gracefully close
                    }
                catch(IOException ioe)
                    {
                        acfexists = false;
                    }
            }

        /**
         * Sets every field directly and opens no files; acfexists and btfexists are left false,
         * which print() uses to decide what to show.
         */
        public XsdrnList(   int zo, int iv, int ac, int tg, int eg, int gg,
                        int is, URL acf, URL btf, boolean iif, String[] type,
                        Double[] es, String[] acfl, String[] btfl, JpenoItem[] xl)
        {
            this.zones = zo;
            this.intervals = iv;
            this.activities = ac;
            this.totalgroups = tg;
            this.energygroups = eg;
            this.gammagroups = gg;
            this.intervalswitch = is;
            this.acffile = acf;
            this.btffile = btf;
            this.intervals_in_file = iif;
            this.btftype = type;
            this.energysum = es;
            this.acf_list = acfl;
            this.btf_list = btfl;
            this.xsdrn_list = xl;
        }
/*
 * read() - Input: no parameters needed.  Output: XsdrnList object.
 * Reads corresponding '.acf' and '.btf' files and writes to XsdrnList object.
 */
        public XsdrnList read() throws IOException
        {

            int index=0;

            // instantiate the btf file and determine if it exists
            InputStream btfin;

            try
            {
                // Opened here only to test that the file can be reached and to size the arrays; it
                // is reopened later to read.
                btfin = btffile.openStream();               
                // Sized 12*(zones+1) even when zones is 1 (24 slots); the read loop then fills
                // only the first 12, leaving the rest null.
                btftype = new String[12*(zones+1)];
                energysum = new Double[12*(zones+1)];
                if( gammagroups == 0 )
                {
                    if( zones==1 )
                    {
                        // One zone gives 12 neutron entries; more zones give 12 per zone plus 12
                        // more. Gamma doubles the size so gamma copies follow the neutron entries,
                        // e.g. zones=3 with gamma: 12*4*2 = 96.
                        btf_list = new String[12*zones];
                    }
                    else
                    {
                       btf_list = new String[12*(zones+1)];
                    }
                }
                else
                {
                    if( zones==1 )
                    {
                        btf_list = new String[12*zones*2];
                    }
                    else
                    {
                        btf_list = new String[12*(zones+1)*2];
                    }
                }
                btfexists = true;
                btfin.close();
            }
            catch( IOException ioe )
            {
                btfexists = false;
            }

            // instantiate the acf file and determine if it exists
            InputStream acfin;

            try
            {
                acfin = acffile.openStream();

                // Room for one entry per activity from the zone section, plus one per activity
                // from the interval section when intervals are in the file.
                if( intervals_in_file )
                    acf_list = new String[ activities*2 ];
                else
                    acf_list = new String[ activities ];
                acfexists = true;
                acfin.close(); //gracefully close
            }
            catch( IOException ioe )
            {
                acfexists = false;
            }

            // read through the acf file
            if( acfexists )
            {         
                try
                {
                    acfin = acffile.openStream();
                    InputStreamReader acfisr = new InputStreamReader(acfin);
                    BufferedReader acfbr = new BufferedReader(acfisr);

                    if( intervals_in_file )
                    {
                        for( int i=0; i<activities; i++ )
                        {
                            for( int row=0; row<intervals; row++ )
                            {
                                if( row==0 )//then it's the first row of the interval data
                                {
                                    // In interval mode each activity block is `intervals` lines;
                                    // only the first line is parsed and the rest skipped, so each
                                    // activity yields exactly one entry. A line shorter than 61
                                    // characters throws StringIndexOutOfBoundsException, which
                                    // this catch does not handle.
                                    String nextline = acfbr.readLine();
                                    // Fixed-column layout: name in 0-33, integer in 33-46, label
                                    // in 46-61, integer from 61 to end of line. The four fields
                                    // are joined with single spaces.
                                    String string1 = nextline.substring(0,33).trim();
                                    int int1 = Integer.parseInt( 
                                        nextline.substring(33,46).trim() );
                                    String string2 = nextline.substring(46,61).trim();
                                    int int2 = Integer.parseInt( 
                                        nextline.substring(61).trim() );
                                    acf_list[index] = string1 + ' ' + int1 + ' ' + string2 
                                        + ' ' + int2;
                                    index++;
                                }
                                // Runs on every row, including row 0, so each activity consumes
                                // intervals+1 lines: the parsed header plus `intervals` skipped
                                // lines.
                                acfbr.readLine(); //throw out these rows
                            }
                        }
                    }

                    // Zone data always follows (after interval data when present), so in interval
                    // mode acf_list gets activities entries from each section, filling
                    // activities*2 slots.
                    for ( int i=0; i<activities; i++ )
                    {
                        // Each zone block is zones+1 lines after its header line; the header is
                        // parsed and all zones+1 lines after it are skipped, giving zones+2 lines
                        // per activity.
                        for( int row=0; row<zones+1; row++ )
                        {
                            if( row==0 )//then it's the first row of the zone data
                            {
                                String nextline = acfbr.readLine();
                                // Zone headers use different columns from interval headers: 0-29,
                                // 29-42, 42-57 and 57 to end.
                                String string1 = nextline.substring(0,29).trim();
                                int int1 = Integer.parseInt( 
                                    nextline.substring(29,42).trim() );
                                String string2 = nextline.substring(42,57).trim();
                                int int2 = Integer.parseInt( 
                                    nextline.substring(57).trim() );
                                acf_list[index] = string1 + ' ' + int1 + ' ' + string2 
                                    + ' ' + int2;
                                index++;
                            }
                            acfbr.readLine(); //throw out these rows
                        }
                    }
                    acfin.close(); //gracefully close
                }
                catch( IOException ioe )
                {
                    // A read failure partway leaves earlier acf_list entries filled and later ones
                    // null, and the acf data is then left out of xsdrn_list.
                    acfexists = false;
                }
            }

            // read through the btf file
            if( btfexists )
            {        
                try
                {
                    btfin = btffile.openStream();
                    InputStreamReader btfisr = new InputStreamReader(btfin);
                    BufferedReader btfbr = new BufferedReader(btfisr);

                    index=0;
                    btfbr.readLine(); //read once to throw out header row
                    // Block count matches btf_list's neutron half: 12 for one zone, 12*(zones+1)
                    // otherwise. zones of 0 or less reads no blocks.
                    for( int i=0; (i<12 && zones==1) || (i<12*(zones+1) && zones>1); i++ )
                    {
                        // Each block is a header line plus totalgroups lines; the last of these
                        // holds the block's summed value.
                        for( int row=0; row<totalgroups+1; row++ )
                        {
                            // Columns: name 0-27, integer 27-33, type from 33 to end. Entries are
                            // prefixed with "neutron " so the gamma pass can strip it.
                            if( row==0 )//first row...assign btf file information to neutron 12-box array
                            {
                                String nextline = btfbr.readLine();
                                String string1 = nextline.substring(0,27).trim();
                                int int1 = Integer.parseInt(
                                    nextline.substring(27,33).trim());
                                btftype[index] = nextline.substring(33).trim();
                                btf_list[index] = "neutron " + string1 + " " + int1 
                                    + " " + btftype[index];
                                index++;
                            }
                            // With totalgroups of 0 the header row is also the last row, so a
                            // second line is read as the sum.
                            if( row==totalgroups )//last row...assign sum total to energysum array
                            {
                                // energysum is indexed by block number i, which equals index here
                                // since each block adds exactly one entry.
                                String nextline = btfbr.readLine();
                                energysum[i] = Double.valueOf(nextline.trim());
                            }
                            else
                                btfbr.readLine();
                        }
                    }
                    btfin.close(); //gracefully close

                    // fill in the gamma information if gamma groups exist
                    if(gammagroups!=0) 
                    {
                        for( int i=0; (i<12*(zones+1) && zones>1) || (i<12*zones && zones==1); i++ )
                        {
                            // substring(8) removes the 8-character "neutron " prefix, so each
                            // gamma entry mirrors neutron entry i with the same name, number and
                            // type.
                            btf_list[index] = "gamma " + btf_list[i].substring(8); //fill in gamma data
                            index++;
                        }
                    }
                }
                catch( IOException ioe )
                {
                    btfexists = false; 
                }
            }
            
            // fill in the combined xsdrn_list - if both acf and btf files exist
            if( acfexists && btfexists )
            {
                // Entries are numbered consecutively with acf entries first, then btf entries;
                // each item's index is its array position.
                xsdrn_list = new JpenoItem[acf_list.length + btf_list.length];

                for( int i=0; i<acf_list.length + btf_list.length; i++ )
                {
                    if( i < acf_list.length )
                        xsdrn_list[i] = new JpenoItem( acf_list[i], i, 
                            JpenoRangeType.Type.TYPE_2D );
                    else
                        xsdrn_list[i] = new JpenoItem( btf_list[i-acf_list.length], i, 
                            JpenoRangeType.Type.TYPE_2D );

                }
            }

            // fill the combined xsdrn_list if only acf file exists
            else if( acfexists )
            {
                xsdrn_list = new JpenoItem[acf_list.length];

                for( int i=0; i<acf_list.length; i++ )
                    xsdrn_list[i] = new JpenoItem( acf_list[i], i, 
                        JpenoRangeType.Type.TYPE_2D );
            }

            // fill the combined xsdrn_list if only btf file exists
            else if( btfexists )
            {
                xsdrn_list = new JpenoItem[btf_list.length];

                for( int i=0; i<btf_list.length; i++ )
                    xsdrn_list[i] = new JpenoItem( btf_list[i], i, 
                        JpenoRangeType.Type.TYPE_2D );
            }

        // Returns a new object built from this one's arrays, so this instance and the result share
        // the same arrays.
        return new XsdrnList(zones, intervals, activities, totalgroups, energygroups, gammagroups, intervalswitch, acffile, btffile, intervals_in_file, btftype, energysum, acf_list, btf_list, xsdrn_list);
        }



    /**
     * Return the length of acf list in xsdrnList
     * @return the length of acf list in xsdrnList
     */
    
    public int getACFLength()
    {
        // acf_list stays null until read() finds the acf file, so the NullPointerException is
        // caught and reported as length 0.
        try
        	       {
        		        return acf_list.length;
        	        }
        catch(Exception e)
        	        {
                        return 0;
        	        }
    }
    
    
    /**
     * Gets the number of zones
     * @return the number of zones
     */

        public int getZones()
        	{
                return this.zones;
        	}

    /**
     * Gets the number of intervals
     * @return the number of intervals
     */

        public int getIntervals()
        	{
                return this.intervals;
        	}

    /**
     * Gets the number of activities
     * @return the number of activities
     */

        public int getActivities()
        	{
                return this.activities;
        	}

    /**
     * Gets the total number of energy groups
     * @return the total number of energy groups
     */

        public int getTotalGroups()
        	{
                return this.totalgroups;
        	}

    /**
     * Gets the number of neutron energy groups
     * @return the number of neutron energy groups
     */

        public int getEnergyGroups()
        	{
                return this.energygroups;
        	}

    /**
     * Gets the number of gamma energy groups
     * @return the number of gamma energy groups
     */

        public int getGammaGroups()
        	{
                return this.gammagroups;
        	}

    /**
     * Returns the interval switch
     * @return the interval switch
     */

        public int getIntervalSwitch()
        	{
                return this.intervalswitch;
        	}

    /**
     * Returns the URL of the '.acf' file
     * @return the URL of the '.acf' file
     */

        public URL getACFFile()
        	{
                return this.acffile;
        	}

    /**
     * Returns the URL of the '.btf' file
     * @return the URL of the '.btf' file
     */

        public URL getBTFFile()
        	{
                return this.btffile;
        	}

    /**
     * Returns true if the interval switch is 1
     * @return true if the interval switch is 1
     */

        public boolean getIntervalBoolean()
        	{
                return this.intervals_in_file;
        	}

    /**
     * Returns the type string of a '.btf' entry
     * @return the type string of a '.btf' entry
     */

        public String getBTFType(int i)
        	{
                // Indexes 0 to 12*(zones+1)-1 are valid; slots not filled by read() return null.
                return this.btftype[i];
        	}

    /**
     * Returns the energy sum of a flux entry
     * @return the energy sum of a flux entry
     */

        public Double getEnergySums(int i)
        	{
                return this.energysum[i];
        	}

    /**
     * Returns the energy sums of all flux entries
     * @return the energy sums of all flux entries
     */

        public Double[] getEnergySums()
        	{
                return this.energysum;
        	}

    /**
     * Returns a list item of the '.acf' file
     * @return a list item of the '.acf' file
     */

        public String getACFList(int i)
        	{
                return this.acf_list[i];
        	}

    /**
     * Returns the list of '.acf' file items
     * @return the list of '.acf' file items
     */

        public String[] getACFList()
        	{
                return this.acf_list;
        	}

    /**
     * Returns a list item of the '.btf' file
     * @return a list item of the '.btf' file
     */

        public String getBTFList(int i)
        	{
                return this.btf_list[i];
        	}

    /**
     * Returns the list of '.btf' file items
     * @return the list of '.btf' file items
     */

        public String[] getBTFList()
        	{
                return this.btf_list;
        	}


    /**
     * Returns a JpenoItem based on the combined acf and btf lists
     * @return a JpenoItem based on the combined acf and btf lists
     */
        public JpenoItem getXsdrnList(int i)
        	{
                return this.xsdrn_list[i];
        	}


    /**
     * Returns all the JpenoItems constructing the combined acf and btf lists
     * @return all the JpenoItems constructing the combined acf and btf lists
     */

        public JpenoItem[] getXsdrnList()
        	{
                return this.xsdrn_list;
        	}

    /**
     * Useful print() method for debugging
     */

        public void print()
        	{
                System.out.println("*************************From XsdrnList*************************");
                System.out.println(zones + " is number of zones");
                System.out.println(intervals + " is number of intervals");
                System.out.println(activities + " is number of activities");
                System.out.println(totalgroups + " is number of total groups");
                System.out.println(energygroups + " is number of energy groups");
                System.out.println(gammagroups + " is number of gamma groups");
                System.out.println(intervalswitch + " is activity by interval on/off (1/0) switch");
                System.out.println(acffile.getPath() + " is the path of the '.acf' file");
                System.out.println(btffile.getPath() + " is the path of the '.btf' file");
                if(intervals_in_file){System.out.println("intervals_in_file is set to true");}
                else{System.out.println("intervals_in_file is set to false");}
                // acf_list or btf_list may be null when the matching file was never read;
                // xsdrn_list is printed unconditionally and is null if neither file was read.
                if(acfexists)
                for (int i = 0; i < acf_list.length; i++) 
                	{System.out.println(acf_list[i] + " is " + (i+1) + " of " + acf_list.length + " in the 'acf_list' array");
        		}
        		if(btfexists)
        		{
                    for (int i = 0; i < energysum.length; i++) 
                    	{System.out.println(energysum[i] + " is " + (i+1) + " of " + energysum.length  + " in the 'energysum' array");
    				}
                    for (int i = 0; i < btf_list.length; i++) 
                    	{System.out.println(btf_list[i] + " is " + (i+1) + " of " + btf_list.length  + " in the 'btf_list' array");
    				}
        		}	
                for (int i = 0; i < xsdrn_list.length; i++) 
                	{ System.out.println(xsdrn_list[i] + " is " + (i+1) + " of " + xsdrn_list.length +
                " in the 'xsdrn_list' array"); }
        	}
}
