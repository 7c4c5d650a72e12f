package org.daltedor.io.datatypes.xsdrn;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;

import ptolemy.plot.PlotPoint;

/**
 * Profiles come from two files. The ACF file holds spatial (interval and zone) activity profiles
 * and the BTF file holds energy-group profiles. The profile index picks one section across both,
 * with the ACF sections numbered first when that file exists.
 */
public class XsdrnProfile extends Profile {
	
	private boolean intervals_in_file;
	private int ProfileIndex;
	private int newindex;
	private XsdrnDataFile xsdrndatafile;
	
	private Double[] bounds;
	private Double[] zonevolumes;
	private String plottype;
	private String energytype;
	private boolean acfexists;
	private Double[] profile; // profile dataset
	
	public XsdrnProfile(XsdrnDataFile xdf, int index, JavapenoPanel jpp){
		super();
		xsdrndatafile = xdf;
		ProfileIndex = index;
		super.setDataFile(xsdrndatafile);
		super.setProfileIndex(ProfileIndex);
		super.setInfo(xsdrndatafile.getXsdrnList(ProfileIndex).getText());
		jp = jpp;
		
	}
	
	public XsdrnProfile(XsdrnDataFile xdf, int index, JavapenoPanel jpp, int nindex, Double[] pro, String plot, String enrg, Double[] bds, Double[] zvs){
		super();
		xsdrndatafile = xdf;
		ProfileIndex = index;
		newindex = nindex;
		profile = pro;
		plottype = plot;
		energytype = enrg;
		bounds = bds;
		zonevolumes = zvs;
		super.setDataFile(xsdrndatafile);
		super.setProfileIndex(ProfileIndex);
		super.setInfo(xsdrndatafile.getXsdrnList(ProfileIndex).getText());
		jp = jpp;
		
	}
	
	//reads needed data from files and returns profile
	public XsdrnProfile read(InputStream in) throws Exception {
	       
	    
	    //get zones, intervals, and activities
	    int zones = xsdrndatafile.getZones();
	    int intervals = xsdrndatafile.getIntervals();
	    int activities = xsdrndatafile.getActivities();
	    int CA = 12;
	    int totalgroups = xsdrndatafile.getTotalGroups();
	    int energygroups = xsdrndatafile.getEnergyGroups();
	    int gammagroups = xsdrndatafile.getGammaGroups();
	    boolean intervals_in_file = xsdrndatafile.getIntervalBoolean();
	    URL acf = xsdrndatafile.getACFFile();
	    URL btf = xsdrndatafile.getBTFFile();
	    
	    //get zone volumes
	    zonevolumes = getZoneVolumes();
	       
	    //***************ACF STUFF HERE**************************************************************
	    try {
	    	InputStream acfin = xsdrndatafile.getACFFile().openStream();
	    	// The ACF file counts as present only if openStream succeeds. The BTF index offsets
	    	// below depend on this flag.
	    	acfexists = true; //no exception means acf file exists
	    	
	    		// ACF index layout: when intervals are in the file, indices 0..activities-1 are
	    		// interval profiles and activities..2*activities-1 are zone profiles. Otherwise
	    		// 0..activities-1 are zone profiles. Larger indices fall through to the BTF block
	    		// below.
	    		if ((intervals_in_file==true && ProfileIndex < activities*2) || (intervals_in_file==false && ProfileIndex < activities)) {
			    	//start stuff
			    	InputStreamReader acfisr = new InputStreamReader(acfin);
			        BufferedReader acfbr = new BufferedReader(acfisr);
			        
			        if (intervals_in_file==true) {
			        	if (ProfileIndex < activities){//spacial
				        	plottype = "interval";
				        	//make appropriately sized array of 1-Dvalues
				        	profile = new Double[intervals];
				        		
					        	//this will pass us over any interval only sections
					        	for(int i=0; i<ProfileIndex; i++){
					        		// Each interval section is one header line plus one line per
					        		// interval, so intervals+1 lines are skipped per earlier
					        		// activity.
					        		for(int row=0;row<intervals+1;row++){
					        			acfbr.readLine();
					        		}
					        	}
					        	
					        	for(int row=0;row<intervals;row++){
					        		// The first read skips the section header, so row 0 receives
					        		// the first data line.
					        		if(row==0){acfbr.readLine();}
					        		String nextline=acfbr.readLine();
					        		// The value is the first 15 characters of the line. Text after
					        		// column 15 is ignored.
					        		profile[row] = Double.valueOf((nextline.substring(0, 15)).trim());
					        	}
				        	
				        }else if(ProfileIndex >= activities){//spacial
				        	plottype = "zone";
				        	//make appropriately sized array of 1D values
				        	profile = new Double[zones];
				        		
					        	//this will pass us over any interval only sections and also interval by activity sections 
					        	for(int i=0; i<activities; i++){
					        		for(int row=0;row<intervals+1;row++){
					        			acfbr.readLine();
					        		}
					        	}
					        	// This gives the zone section number. For example, with
					        	// activities=5 and ProfileIndex=7, section 2 is read.
					        	newindex = ProfileIndex-activities;
					        	
					        	//this will pass us over any zone values of non-relevant activites
					        	for(int i=0; i<newindex; i++){
					        		// Each zone section takes zones+2 lines: the header lines plus
					        		// one line per zone.
					        		for(int row=0;row<zones+2;row++){
					        			acfbr.readLine();
					        		}
					        	}
	
					        	for(int row=0;row<zones;row++){
					        		if(row==0){acfbr.readLine();}
					        		String nextline = acfbr.readLine();
					        		// Zone totals are divided by the summed zone volume, giving
					        		// activity per unit volume. This is why zonevolumes is
					        		// computed before any reading.
					        		profile[row] = Double.valueOf(Double.parseDouble((nextline.substring(0, 15)).trim())/(double)zonevolumes[row]);//divided by zone volume
					        	}				        	
				        }
					       
			        }else if (intervals_in_file==false){//spacial
			        	plottype = "zone";
			        	//make appropriately sized array of 1D values
			        	profile = new Double[zones];
			        		
			        	//this will pass us over any zone values of non-relevant activities
			        	for(int i=0; i<ProfileIndex; i++){
			        		for(int row=0;row<zones+2;row++){
			        			acfbr.readLine();
			        		}
			        	}
			        		
			        	//read in values within for loop
			        	for(int row=0;row<zones;row++){
			        		if(row==0){acfbr.readLine();}
				        	String nextline = acfbr.readLine();
				        	profile[row] = Double.valueOf(Double.parseDouble((nextline.substring(0, 15)).trim())/(double)zonevolumes[row]); //divided by zone volume
			        	}
			        	   
			        }
				    //clean up
					
					acfin.close();
		    	}
		
	    }catch (IOException e) {
	    	acfexists = false; //exception occurs if no acf file is found
	    }
	    //***************END ACF************************************************************************
	    
	    
	    //***************BTF FILE HERE******************************************************************
	    boolean btfProfile = (acfexists == true && intervals_in_file==true && ProfileIndex >= activities*2) || 
	    			(acfexists == true && intervals_in_file==false && ProfileIndex >= activities) || 
	    				(acfexists == false);
	    try {
	    	InputStream btfin = xsdrndatafile.getBTFFile().openStream(); 
	    	if (btfProfile){
	    		
			    	//start stuff
			    	InputStreamReader btfisr = new InputStreamReader(btfin);
			        BufferedReader btfbr = new BufferedReader(btfisr);
			        
			        plottype="energy";
			        // Each activity has one BTF entry per zone plus one extra, except that a
			        // single zone gives one entry. For example, zones=3 gives 4 entries, so there
			        // are CA*4 = 48 neutron entries before the gamma entries.
			        int totalEntries = zones==1 ? zones : zones+1;
			        if(acfexists==true){
			        	if(intervals_in_file==true){
			        		// The first CA*totalEntries BTF indices are neutron profiles and the
			        		// rest are gamma. newindex is the offset within that group, after the
			        		// ACF indices are removed.
			        		if(ProfileIndex < activities*2 + CA*totalEntries){
			        			newindex = ProfileIndex - activities*2;
			        			energytype="neutron";
			        		} else{
			        			newindex = ProfileIndex - (activities*2+CA*totalEntries);
			        			energytype="gamma";
			        		}
			        	} else{
			        		if(ProfileIndex < activities + CA*totalEntries){
			        			newindex = ProfileIndex - (activities);
			        			energytype="neutron";
			        		} else{
			        			newindex = ProfileIndex - (activities + CA*totalEntries);
			        			energytype="gamma";
			        		}
			        	}
			        	}else{
			        		if(ProfileIndex < CA*totalEntries){
			        			newindex = ProfileIndex;
			        			energytype="neutron";
			        		} else{
			        			newindex = ProfileIndex - CA*totalEntries;
			        			energytype="gamma";
			        		}
			        	}
			        	
			        
			        //get to appropriate activity and parameter, and then subino,subigxxx
			    	btfbr.readLine();//extra blank line
			        for (int i=0; i<newindex; i++){
			        	// Each BTF entry takes totalgroups+2 lines, so whole entries are skipped
			        	// to reach entry newindex.
			        	for(int row=0;row<totalgroups+2;row++){
			        		btfbr.readLine();
			        	}
			        }
			        
			        if(energytype=="neutron"){
			        	//make appropriate size array of 1Dvalues
			        	profile = new Double[energygroups];
			        	btfbr.readLine();//this is to get to newcol of neutrons
			        	for(int row=0;row<energygroups;row++){
			        		String nextline = btfbr.readLine();
			        		profile[row] = Double.valueOf((nextline.substring(0, 15)).trim());
			        	}
			        	
			        } else {
			        	//make appropriate sized array of 1Dvalues
			        	profile = new Double[gammagroups];
			        	
			        	btfbr.readLine();//this is to get to newcol of gamma entries
			        	
			        	// In a gamma entry the neutron rows come first, so energygroups lines are
			        	// skipped before the gamma values.
			        	for(int row=0;row<energygroups;row++){
			    			btfbr.readLine();//this go past neutron column by reading blank lines
			        	}
			        	for(int row=0;row<gammagroups;row++){
			        		String nextline = btfbr.readLine();
			        		profile[row] = Double.valueOf((nextline.substring(0, 15)).trim());
			        	}
			        	
			        }	
				    //clean up
					btfin.close();
		    	}
	    	// The scan stops as soon as both a positive and a negative value have been seen.
	    	// makeDataset uses these flags to decide which log-scale datasets to draw.
	    	for (int ii = 0; ii<=profile.length-1 && (!somePositive || !someNegative); ii++){
	    		if (profile[ii].compareTo(0.0) > 0){
	    			somePositive = true;
	    		}
	    		if (profile[ii].compareTo(0.0) < 0){
	    			someNegative = true;
	    		}
	    	}
	    } catch (IOException io) {
	        io.printStackTrace();
	        if (btfProfile) {
	        	throw io;
	        }
	    }
	    
	    //***************END BTF FILE*****************************************************************
	    
	    return new XsdrnProfile(xsdrndatafile, ProfileIndex, (JavapenoPanel) jp,newindex,profile,plottype,energytype,getBounds(),zonevolumes);
	}
	
	/**
	 * The bounds array has one more entry than the profile, since entry g spans bounds[g] to
	 * bounds[g+1]. The plot type must already be set for this to pick the right source.
	 */
	public Double[] getBounds() {
		int zones = xsdrndatafile.getZones();
	    int intervals = xsdrndatafile.getIntervals();
		
		if(plottype == "interval" ){
		    bounds = xsdrndatafile.getIntervalBounds();//gets interval bounds array from acf
		}else if(plottype == "zone"){
			//make new zonebounds dataset
			bounds = new Double[zones+1];
			//need to get interval_by_zones
			Double[] interval_bounds = xsdrndatafile.getIntervalBounds();
			int[] zone_by_intervals = xsdrndatafile.getZoneByIntervals(); //gets array that assigns zones to intervals so total zones can be determined
			
			//now run comparison for loop for this, bounds[zones+1]
			int index = 0;
			// A boundary is recorded wherever consecutive intervals change zone, plus the first
			// and last interval bounds. For example, interval bounds [0,1,2,3] with zones [1,1,2]
			// give [0,2,3].
			for(int i = 0; i<intervals-1; i++){
				if(i==0){bounds[index] = interval_bounds[0]; index++;}
				if (zone_by_intervals[i] != zone_by_intervals[i+1]){
					bounds[index] = interval_bounds[i+1];index++;//this should put the correct interval bounds where its time to change zones
				}
				if(i==intervals-2){
					bounds[index] = interval_bounds[i+2];
				}
			}
			
		}else if(plottype=="energy"){
			if(energytype=="neutron"){
				bounds = xsdrndatafile.getEnergyBounds();
			} else {
				bounds = xsdrndatafile.getGammaBounds();
			}
		}
		
		return bounds;
	}
	
	/**
	 * Adjacent intervals with the same zone number are summed into one zone volume. For example,
	 * zones [1,1,2] with volumes [a,b,c] give [a+b, c]. Zones are assumed to be contiguous runs of
	 * intervals.
	 */
	public Double[] getZoneVolumes () {
		int zones = xsdrndatafile.getZones();
		int intervals = xsdrndatafile.getIntervals();
	    
		//make new zonevolumes dataset
		zonevolumes = new Double[zones];
			//need to get interval_by_zones
		Double[] interval_volumes = xsdrndatafile.getIntervalVolumes();
		int[] zone_by_intervals = xsdrndatafile.getZoneByIntervals(); //gets array that assigns zones to intervals so total zones can be determined
			
			
		//now run comparison for loop for this, zonevolumes[zones]
		int index = 0;
		// The loop body runs only when there are at least two intervals. The first iteration seeds
		// zone 0 with the first interval's volume.
		for(int i = 0; i<intervals-1; i++){
			if(i==0){zonevolumes[index] = interval_volumes[0];}
			if (zone_by_intervals[i] == zone_by_intervals[i+1]){
					zonevolumes[index] = new Double(zonevolumes[index]+interval_volumes[i+1]);//this should add volumes together for one zone.
			}else{ //add an index here

				index++;
				zonevolumes[index] = interval_volumes[i+1];
			}
				
		}
		return zonevolumes;
	}

	
	public XsdrnDataFile getXsdrnDataFile(){
		return xsdrndatafile;
	}
	
	@Override
	public int getProfileIndex(){
	    return ProfileIndex;
	}
	
	@Override
	public Double[] getProfile(){
		return profile;
	}
	
	public String getPlotType(){
		return plottype;
	}
	

	@Override
	public String getLegend(){
	    updateLegend();
	    return legendtext;
	}
	
	@Override
	public void updateLegend(){
		super.getLegend();
		legendtext+=getInfo();
	}

	    
	@Override
	public void makeDataset(){
		((JavapenoPanel)jp).setHasTitle(true);
		((JavapenoPanel)jp).setHasIntValues(true);
		((JavapenoPanel)jp).setHasVol(true);
		updateLegend();
		
		
	    if (getPlotType()=="energy"){
	    	xHeader = "Energy (ev)";
	    	yHeader = getLabel();
	    	
	    } else{
	    	xHeader = "Position (cm)";
	    	yHeader = "Activity per Unit Volume";
	    }
	    boolean lastplottedn = false;
	    boolean lastplottedp = false;
	    double pgp = 0;

		int doneindexp = -1;
		int doneindexn = -1;
		int doneindex = -1;
		
		boolean isYlog = jp.getYLog();
		
		// The x range runs from the last bound to the first, matching bounds that are stored in
		// descending order.
		jp.read("XRange: " + bounds[(profile.length)] + ", "
				+ bounds[0]);
		
		
		// Pass 1 draws positive values, or every value when the y axis is linear. Pass 2 runs only
		// on a log y axis and draws the magnitudes of negative values as a separate, darker
		// dataset.
		for (int l = 1; l <= 2; l++){//l = 1 for positive, l = 2 for negative
			if ((l == 1) && (somePositive || !isYlog))
			{
				//note positive
				if (isYlog) {
					jp.read("DataSet: " + legendtext + "??Positive");
				} else {
					jp.read("DataSet: " + legendtext + "");
				}
				//get colors
				if (positiveColor == null) {
					// When neither color is set, a light color is taken from the palette and the
					// other color is derived from it, so the positive and negative sets stay
					// visually paired.
					if (negativeColor == null) {
						positiveColor = jp.getLightColor(jp.getColorIndex()
								% jp.getColorManager().getLightColorsLength());
						negativeColor = positiveColor.darker().darker(); //allows darker negative colors to autmatically be made
					} else {
						positiveColor = negativeColor.brighter().brighter(); //allows lighter positive colors to automatically be made
					}
				}
				((JavapenoPanel) jp).getPlot().setColorByDataset(
						((JavapenoPanel) jp).getPlot().getCurrentDataset(),
						positiveColor);
		
				// set the desired line style per dataset
				if (positiveDashStyle >= 0) {
					((JavapenoPanel) jp).getPlot().setDashindexByDataset(
							((JavapenoPanel) jp).getPlot().getCurrentDataset(),
							positiveDashStyle);
				}
		
				// set the desired line width per dataset
				if (positiveLineWidth == null) {
					// A style not set for this sign is copied from the other sign, or else from
					// the plot default, so both datasets share the same settings.
					if (negativeLineWidth == null) {
						// set the positive line width to default.
						positiveLineWidth = Double
								.toString(((JavapenoPanel) jp).getPlot()
										.getLineWidth());
					} else {
						positiveLineWidth = negativeLineWidth;
					}
				}
				jp.read("linewidth: " + positiveLineWidth);
		
				// decide if we should draw lines.
				if (positiveLines == null) {
					if (negativeLines == null) {
						// set positive line usage to default
						positiveLines = ((JavapenoPanel) jp).getPlot()
								.getConnected() ? "on" : "off";
					} else {
						positiveLines = negativeLines;
					}
				}
				jp.read("lines: " + positiveLines);
		
				// decide what marks to use if any
				if (positiveMarks == null) {
					if (negativeMarks == null) {
						// set positive marks to default
						positiveMarks = ((JavapenoPanel) jp).getPlot()
								.getMarksStyle();
					} else {
						positiveMarks = negativeMarks;
					}	
				}
				jp.read("marks: " + positiveMarks);
		
				// decide which should be plotted as impulses
				if (positiveImpulses == null) {
					if (negativeImpulses == null) {
						// set which is impulsed to default.
						positiveImpulses = ((JavapenoPanel) jp).getPlot()
								.getImpulses() ? "on" : "off";
					} else {
						positiveImpulses = negativeImpulses;
					}
				}
				jp.read("impulses: " + positiveImpulses);
		
				for (int g = 0; g< profile.length ; g++) {
					double pg = (double)profile[g];
					if(jp.getLethargy()){
						// In lethargy mode the value is divided by the group's lethargy width
						// ln(upper/lower). For example, bounds 10 and 1 divide the value by about
						// 2.303.
						pg = pg/((Math.log(bounds[g]) - Math.log(bounds[g+1])));
					}
					if (isYlog) {
						pg = Math.abs(pg);
					}
					// On a log axis only strictly positive values are drawn here. A zero or
					// negative value breaks the line, so the next drawn bin starts with a jump.
					if (((profile[g] > 0) && isYlog) || (!isYlog)) {
						// we are positive-y 
							
						if (lastplottedn) {
							// we were negative before here so jump to 0
							jp.read("jump:" + bounds[g] + ", " + pgp);
							// Coming from a skipped negative run, the pen jumps at the bin edge at
							// the previous height and then changes to the new height.
							jp.read("change:" + bounds[g] + ", " + pg);
						} else {
							// no jump needed
							if(!lastplottedp){
								jp.read("jump:" + bounds[g] + ", " + pg);	
							}	
						}
						double nextx = bounds[g] - bounds[g+1];
						if(jp.getLethargy()){
							nextx = nextx/(Math.log(bounds[g]) - Math.log(bounds[g+1]));
						}else{
							// The histogram x is the bin midpoint. For example, bounds 10 and 4
							// give 7.
							nextx = (nextx/2)+ bounds[g+1];
						}
			
						// either log or lethargy
						jp.read("hist: " + nextx + ", " + pg + ", " + 0.0 + ", "
								+ 0.0 + ", " + bounds[g+1] + ", "
								+ bounds[g]);
						lastplottedp = true;
						lastplottedn = false;
					} else {
						if (Math.abs(pg) == 0.0) {
							// toss it out
							lastplottedn = false;
							lastplottedp = false;
						} else {
							// negative stuff
							lastplottedp = false;
							lastplottedn = true;
						}
					}
					pgp = pg;
				}
		
			}
			pgp = 0.0;
			lastplottedn = false;
			lastplottedp = false;
			if ((l == 2) && someNegative && isYlog) {
		
				jp.read("DataSet: " + legendtext + "??Negative");
				
				if (negativeColor == null) {
					if (positiveColor == null) {
						negativeColor = jp.getDarkColor(jp.getColorIndex()
								% jp.getColorManager().getDarkColorsLength());
						positiveColor = negativeColor.brighter().brighter();
					} else {
						negativeColor = positiveColor.darker().darker();
					}
				}
		
				
				((JavapenoPanel) jp).getPlot().setColorByDataset(
						((JavapenoPanel) jp).getPlot().getCurrentDataset(),
						negativeColor);
		
				// set the desired line style per dataset
				if (negativeDashStyle >= 0) {
					((JavapenoPanel) jp).getPlot().setDashindexByDataset(
							((JavapenoPanel) jp).getPlot().getCurrentDataset(),
							negativeDashStyle);
				}
		
				// set the desired line width per dataset
				if (negativeLineWidth == null) {
					if (positiveLineWidth == null) {
						// set the negative line width to default.
						negativeLineWidth = Double
								.toString(((JavapenoPanel) jp).getPlot()
										.getLineWidth());
					} else {
						negativeLineWidth = positiveLineWidth;
					}
				}
				jp.read("linewidth: " + negativeLineWidth);
		
				// decide if we should draw lines.
				if (negativeLines == null) {
					if (positiveLines == null) {
						// set negative line usage to default
						negativeLines = ((JavapenoPanel) jp).getPlot()
								.getConnected() ? "on" : "off";
					} else {
						negativeLines = positiveLines;
					}
				}
				jp.read("lines: " + negativeLines);
		
				// decide what marks to use if any
				if (negativeMarks == null) {
					if (positiveMarks == null) {
						// set negative marks to default
						negativeMarks = ((JavapenoPanel) jp).getPlot()
								.getMarksStyle();
					} else {
						negativeMarks = positiveMarks;
					}
				}
				jp.read("marks: " + negativeMarks);
		
				// decide which should be plotted as impulses
				if (negativeImpulses == null) {
					if (positiveImpulses == null) {
						// set which is impulsed to default.
						negativeImpulses = ((JavapenoPanel) jp).getPlot()
								.getImpulses() ? "on" : "off";
					} else {
						negativeImpulses = positiveImpulses;
					}
				}
				jp.read("impulses: " + negativeImpulses);
		
				for (int g = 0; g< profile.length ; g++) {
					double pg = (double)profile[g];
					if(jp.getLethargy()){
						// The lethargy width is negated here. Because the value is made absolute
						// on a log axis, the plotted magnitude matches pass 1.
						pg = pg/(-(Math.log(bounds[g]) - Math.log(bounds[g+1])));
					}
					if (isYlog) {
						pg = Math.abs(pg);
					}
					// Only nonzero negative values are drawn in this pass. Positive values break
					// the line in the same way negatives did in pass 1.
					if ((profile[g] < 0) && (Math.abs(pg) > 0.0)) {
						// we are plotting negative-y values
						if (lastplottedp) {
							// we were positive before here so jump to 0
							jp.read("jump:" + bounds[g] + ", " + pgp );
							jp.read("change:" + bounds[g] + ", " + pg);
						} else {
							// no jump needed
							if(!lastplottedn){
								jp.read("jump:" + bounds[g] + ", "+ pg);
								
							}		
						}
						double nextx = bounds[g] - bounds[g+1];
						if(jp.getLethargy()){
							nextx = nextx/(Math.log(bounds[g]) - Math.log(bounds[g+1]));
						}else{
							nextx = (nextx/2)+bounds[g+1];//moves value to actual center of bin
						}
						// either log or lethargy
						jp.read("hist: " + nextx + ", " + pg + ", " + 0.0 + ", "+ 0.0 + ", " + bounds[g+1] + ", " + bounds[g]);
						lastplottedp = false;
						lastplottedn = true;
					} else {
						if (Math.abs(pg) == 0.0) {
							// toss it out
							lastplottedn = false;
							lastplottedp = false;
						} else {
							// positive stuff
							lastplottedn = false;
							lastplottedp = true;
						}
					}
					pgp = pg;
				}
		
				
			}
		}
		
	}
	
	public String getLabel(){
		return xsdrndatafile.getBTFType(newindex);
	}
	
	public void print(){
		xsdrndatafile.print();
		System.out.println("*************************From XsdrnProfile*************************");
		System.out.println(plottype + " is the plot type");
		System.out.println(energytype + " is the energy type");
		System.out.println(ProfileIndex + " is the profile index");
		for(int i=0; i<profile.length; i++){
			System.out.println(profile[i] + " is " + (i+1) +" of " + profile.length + " in the 'profile' array");
		}
		for(int i=0; i<bounds.length; i++){
			System.out.println(bounds[i] + " is " + (i+1) +" of " + bounds.length + " in the 'bounds' array");
		}
		for(int i=0; i<zonevolumes.length; i++){
			System.out.println(zonevolumes[i] + " is " + (i+1) +" of " + zonevolumes.length + " in the 'zonevolumes' array");
		}
	}

	@Override
	public double[] getBoundaries() {
		// The array of boundaries is built once from bounds and then reused. It is not rebuilt if
		// bounds changes later.
		if(energyBounds.length == 0){
			energyBounds = new double[bounds.length];
			for(int x = 0; x < energyBounds.length; ++x){
				energyBounds[x] = bounds[x];
			}
		}
		return energyBounds;
	}
	@Override
	public Object[][] getTableData() {
		//x is energy groups
		//y is profile
		double[] bounds = getBoundaries();
		Color color = getPositiveColor();
		Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
		
		ArrayList<JpenoCell[]> retHold = new ArrayList<>();
		
		for(int x = 0; 
				x < profile.length; 
				++x){
			JpenoCell[] ret; 
			double yVal = profile[x];
			if(jp.getErrorBars()){
				ret = new JpenoCell[4];
			}
			else{
				ret = new JpenoCell[2];
			}
			
			color = getPositiveColor();
			// Negative values get the negative color only on a log axis, matching the split into
			// two datasets in makeDataset.
			if(jp.getYLog()){
				if(yVal < 0){
					color = getNegativeColor();
				}
			}
			String yString = (yVal)+"";
			// Row x covers bounds[x] to bounds[x+1], so bounds must have profile.length+1 entries.
			String xString = (bounds[x]) + " to " + (bounds[x+1]);
				
			ret[0] = new JpenoCell(xString, color, font);
			ret[1] = new JpenoCell(yString,color,font,yVal);
			
			if(jp.getErrorBars()){
				ret[2] = new JpenoCell("0.0",color,font,0.0);
				ret[3] = new JpenoCell("0.0",color,font,0.0);
				
			}
			retHold.add(ret);
		}
		Object[][] ret = new Object[retHold.size()][];
		for(int x = 0; x < retHold.size(); ++x){
			ret[x] = retHold.get(x);
		}
		return ret;
	}
	@Override
	public JpenoCell getTableGroup(){
		updateLegend();
		Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
		font = font.deriveFont(font.getStyle() | Font.BOLD);
		
		JpenoCell ret = new JpenoCell(legendtext,getPositiveColor(), font);
		
		return ret;
	}
	@Override
	public Object[] getTableHeaders() {
		Object[] ret;
		if(jp.getErrorBars()){
			ret = new Object[4];
		}
		else{
			ret = new Object[2];
		}
		Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
		font = font.deriveFont(font.getStyle() | Font.BOLD);
		
		ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
		ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);

		if(jp.getErrorBars()){
			ret[2] = new JpenoCell("Error Low", getPositiveColor(), font);
			ret[3] = new JpenoCell("Error High", getPositiveColor(), font);
		}
		return ret;
	}

	//required by Profile; does nothing here
	@Override
	public void multSum(double mult) {}
	
	@Override
	public void reloadProfile(){
		final String url = getDataFile().getFileURL();
		try{
			// Reading updates this instance's fields (profile, plottype, energytype, zonevolumes)
			// before the info text is refreshed.
			this.read(new URL(url).openStream());
			super.setInfo(xsdrndatafile.getXsdrnList(ProfileIndex).getText());
		}catch(java.lang.Exception ie){
			System.err.println("Unexpected exception");
			ie.printStackTrace();
		}
	}

	private double[] energyBounds = new double[0];

	@Override
	public CalcProfile getCalcProfile() {
		Vector<PlotPoint> pts = new Vector<PlotPoint>();
		CalcProfile ret = null;
		
		boolean lastplottedn = false;
	   	boolean lastplottedp = false;
	   	boolean isYlog = false;
	   	// Without a panel, a linear y axis is assumed, so every value becomes a point.
	   	if(jp != null){
	   		isYlog = jp.getYLog();
	   	}
		
		double pgp = 0;	
		for (int g = 0; g< profile.length ; g++) {
			double pg = (double)profile[g];
			if (((profile[g] > 0) && isYlog) || (!isYlog)) {
				// we are plotting positive-y values

				if (lastplottedn) {
					// we were negative before here so jump to 0
					pts.add(PlotPointFactory.createJumpPoint(bounds[g], pgp));
					pts.add(PlotPointFactory.createChangePoint(bounds[g], pg));
				} else {
					// no jump needed
					if(!lastplottedp){
						pts.add(PlotPointFactory.createJumpPoint(bounds[g], pg));
					}	
				}
				double nextx = bounds[g] - bounds[g+1];
				nextx = (nextx/2)+ bounds[g+1];
				pts.add(PlotPointFactory.createHistographPoint(nextx, pg, 0.0, 0.0, bounds[g+1], bounds[g]));
				lastplottedp = true;
				lastplottedn = false;
			} else {
				if (Math.abs(pg) == 0.0) {
					// toss it out
					lastplottedn = false;
					lastplottedp = false;
				} else {
					// negative stuff
					lastplottedp = false;
					lastplottedn = true;
				}
			}
			pgp = pg;
		}
		PlotPoint[] ptArray = new PlotPoint[pts.size()];
		// Interval profiles have their points reversed so that the point order runs the other way
		// from the raw bounds.
		if(this.getPlotType().startsWith("interval")){
			for(int x = pts.size()-1; x >=0; --x){
				ptArray[pts.size()-1-x] = pts.get(x);
			}
		}
		else{
			pts.toArray(ptArray);
		}
			double[] sdArray = new double[0];
				ret = new CalcProfile(ptArray, connected);
		return ret;
	}
}
