package org.daltedor.io.datatypes.kmart;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;
import org.daltedor.javapeno.utilities.JpenoItem;

import ptolemy.plot.PlotPoint;

/**
 * One profile of a KMART data file. It holds the parsed group values and their deviations, and
 * plots them as a histogram in a Javapeno panel.
 */
public class KmartProfile extends Profile{
	/**
	 * The profile data.
	 */
	private Double[] profile;
	
	/**
	 * Second instance of kgroups from KmartDataFile for internal use.
	 */
	private int kgroups2; //number of energy groups

	/**
	 * Second instance of kreactions from KmartDataFile for internal use.
	 */
	private int kreactions2; //number of reactions in file

	/**
	 * The KmartDataFile associated with this Kmarts.
	 */
	private KmartDataFile kmartdatafile;
	
	/**
	 * The name of the file this profile is contained in
	 */
	private String kfilename;
	
	/**
	 * The index of this profile.
	 */
	private int profileIndex;

	/**
	 * Second instance of numProfiles from KmartDataFile for internal use.
	 */
	private int KNumProfiles; //number of profiles in file
	
	/**
	 * The name of the kmart reaction without the "KN" at the beginning.
	 */
	private String reactionTitle;
	
	/**
	 * The current line being read off of the KMART file.
	 */
	private String atline;
	
	/**
	 * The ID of the reaction type associated with this Kmart.
	 */
	private int krid;
	
	/**
	 * The ID of the nuclide associated with this Kmart.
	 */
	private int knid;

	/**
	 * Second instance of numfluxes from KMART header. Used for locating this profile in the file.
	 */
	private int numfluxes;
	
	/**
	 * if the kmart profile has uncertainties, this holds the standard deviation for each energy group.
	 */
	private Double[] profileSD;
	
	/**
	 * getKmarts is called during construction, so the data file must already hold an entry for
	 * this index.
	 */
	public KmartProfile(KmartDataFile kdf, int index) throws Exception{
		kmartdatafile=kdf;
		 
		profileIndex=index;

		super.setDataFile(kmartdatafile);
		super.setProfileIndex(profileIndex);
		super.setInfo(getKmarts().getText());
	}
	
	public KmartProfile(KmartDataFile kdf, int index, JavapenoPanel jpp) throws Exception{
		kmartdatafile=kdf;
		
		profileIndex = index;
		
		super.setDataFile(kmartdatafile);
		super.setProfileIndex(profileIndex);
		super.setInfo(getKmarts().getText());
		this.jp=jpp;
	}
	
	
	/**
	 * Builds a profile from arrays already parsed; nothing is read from a file.
	 */
	public KmartProfile(KmartDataFile kdf, int index, Double[] p, String krname){
		kmartdatafile=kdf;
		profileIndex=index;
		profile=p;
		reactionTitle=krname;
		
		super.setDataFile(kmartdatafile);
		super.setProfileIndex(profileIndex);
		super.setInfo(getKmarts().getText());
	}
	
	public KmartProfile(KmartDataFile kdf, int index, Double[] p, Double[] pkd, String krname){
		kmartdatafile=kdf;
		profileIndex=index;
		profile=p;
		profileSD=pkd;
		reactionTitle=krname;
		
		super.setDataFile(kmartdatafile);
		super.setProfileIndex(profileIndex);
		super.setInfo(getKmarts().getText());
	}	
	
	public KmartProfile read(InputStream in)throws Exception{
		// The counts are copied from the data file first because readBuffer uses them to find this
		// profile's lines.
		kfilename=kmartdatafile.getFileName();

		knid=kmartdatafile.getNuclideID(profileIndex);
		krid=kmartdatafile.getReactionID(profileIndex);
		kgroups2=kmartdatafile.getGroups();
		kreactions2=kmartdatafile.getReactions();
		KNumProfiles=kmartdatafile.getNumProfiles();
		numfluxes=kmartdatafile.getNumFluxes();
		
		InputStreamReader isr = new InputStreamReader(in);
		BufferedReader br = new BufferedReader(isr); 

		readBuffer(br);
		
		// The returned profile holds the parsed arrays and the counts read into this instance.
		KmartProfile ret = new KmartProfile(kmartdatafile, this.profileIndex, profile, profileSD, reactionTitle);
		ret.kfilename=kfilename;
		ret.knid=knid;
		ret.krid=krid;
		ret.kgroups2=kgroups2;
		ret.kreactions2=kreactions2;
		ret.KNumProfiles=KNumProfiles;
		ret.numfluxes=numfluxes;
		return ret; 
	}
	
	/**
	 * The reader must be at the first line of the file, since all skipping counts from there.
	 */
	public void readBuffer(BufferedReader br)
	{ 
	    // The pre-header has one line per group, one per reaction and five fixed lines. With 3
	    // groups and 2 reactions, 10 lines are skipped.
	    int numlines=kgroups2+kreactions2+5;
	    try{	    
	    	//read through 'preHeader'
		    for(int h=0; h<numlines; h++) br.readLine();
				
		    //skip to this profile's group values
			profile=new Double[kgroups2]; 
			profileSD=new Double[kgroups2];
			// Profiles before the flux block sit back to back with one line per group. After the
			// pre-header, profile 2 with 44 groups starts 88 lines in.
			if(ProfileIndex<(KNumProfiles-numfluxes)){
				for(int k=0; k<kgroups2*(ProfileIndex); k++) br.readLine();
			}
			else{
				// Flux profiles come after all the other profiles and after the comment and volume
				// blocks, which are skipped next.
				for(int k=0; k<kgroups2*((KNumProfiles)-numfluxes); k++) br.readLine();
				// With no comments the block is one line; otherwise it is the comments plus two
				// framing lines.
				if(kmartdatafile.getNumComments()==0) br.readLine();
				else{
					for(int k=0; k<kmartdatafile.getNumComments()+2; k++) br.readLine();
				}
				
				for(int k=0; k<kmartdatafile.getNumVolumes()+2; k++) br.readLine();
			}
			// Only kgroups2-1 lines are read, because the last bin is filled with zero below. A
			// line shorter than 63 characters makes substring throw, and a missing line gives null
			// and a NullPointerException; the IOException handler catches neither.
			for(int o=0; o<kgroups2-1; o++){
					atline=br.readLine();
					// A value that fails to parse throws NumberFormatException out of this method
					// and leaves the arrays partly filled.
					profile[o]=new Double(atline.substring(50, 63).trim());
					if(profile[o] > 0){
						somePositive = true;
					}else if(profile[o] < 0){
						someNegative = true;
					}
					try{
						// The second column is relative to the value and is stored as an absolute
						// deviation: value 2.0 with 0.05 gives 0.1. A short line or an unparsable
						// column gives 0.0 instead of failing.
						profileSD[o]=new Double(atline.substring(64, 76).trim());
						profileSD[o]=new Double(profileSD[o].doubleValue()*profile[o].doubleValue());
					}catch(Exception e){
						profileSD[o]=new Double(0.0);
					}
			}
			// getProfile and getProfileSD leave this entry out, so callers see kgroups2-1 values.
			profile[kgroups2-1]=new Double(0.0); //set last bin to zero
			profileSD[kgroups2-1]=new Double(0.0); //set last bin to zero
	    }catch(IOException io){
	    	System.err.println("---------IOException--------");
	    	io.printStackTrace();
	    }
	}
	
	/**
	 * Returns the value of each energy bin of this Kmart
	 * @return
	 */
	public Double[] getProfile(){
		Double[] ret = new Double[profile.length-1];
		for( int x=0; x<ret.length; x++){
			ret[x] = profile[x];
		}
		return ret;
	}
	
	/**
	 * returns the standard deviation of each energy bin value
	 * @return
	 */
	public Double[] getProfileSD(){
		Double[] array= new Double[profileSD.length-1];
		for(int x=0; x<array.length; x++){
			array[x]=profileSD[x];
		}
		return array;
	}
	
	/**
	 * Gets the KmartDataFile
	 * @return
	 */
	public KmartDataFile getKmartDataFile(){
		return kmartdatafile;
	}
	
	/**
	 * Gets the KMART reaction name.
	 * @return
	 */
	public String getKReactionName(){
		return reactionTitle;
	}
	
	/**
	 * Returns any unit or volume data
	 * @return
	 */
	public JpenoItem getKmarts(){
		return kmartdatafile.getKmarts(this.profileIndex);
	}
	
	public Double[] getBoundsHigh(){
		return kmartdatafile.getBoundsHigh();
	}
	
	public Double[] getBoundsLow(){
		return kmartdatafile.getBoundsLow();
	}
	
	public String getUnitComment(){
		return kmartdatafile.getUnitComment(profileIndex);
	}
	
	public String getTitle(){
		return kmartdatafile.getTitle();
	}
	
	public int getGroups(){
		return kmartdatafile.getGroups();
	}
	
	public int getUnitNumber(){
		return kmartdatafile.getUnitNumber(profileIndex);
	}
	
	public Double getTotalVolume(){
		return kmartdatafile.getKmartReactionList().getTotalVolume(profileIndex);
	}
	
	public int getTimesUsed(){
		return kmartdatafile.getKmartReactionList().getTimesUsed(profileIndex);
	}
	
	/**
	 * returns the sum of the profile including normalized and multiplied factors.
	 * @return
	 */
	public Double getNormalizedSum(){
		double sum = kmartdatafile.getKmartReactionList().getSum(profileIndex);
		
		// A zero sum is returned unnormalized to avoid dividing by zero.
		if(sum!=0){
			switch(normalizationType){
				case NEG_ONE:
					// NEG_ONE and ONE scale the sum to exactly -multvalue or multvalue. A sum of 4
					// with multvalue 2 gives -2.0 or 2.0.
					return new Double(sum*multvalue*-1.0/sum);
				case ONE:
					return new Double(sum*multvalue*1.0/sum);
				default:
					return new Double(sum*multvalue);
			}
		}else{
			return new Double(sum*multvalue);
		}
	}
	
	/**
	 * returns the standard deviation of the normalized sum of the profile including normalized and multiplied factors.
	 * @return
	 */
	public Double getNormalizedSumSD(){
		double sum = kmartdatafile.getKmartReactionList().getSum(profileIndex);
		double sumSD = kmartdatafile.getKmartReactionList().getSumSD(profileIndex);
		
		if(sum!=0){
			switch(normalizationType){
				case NEG_ONE:
					// The deviation is divided by the raw sum, so it becomes relative to the sum.
					// sumSD 0.4, sum 4 and multvalue 2 give -0.2 or 0.2.
					return new Double(sumSD*multvalue*-1.0/sum);
				case ONE:
					return new Double(sumSD*multvalue*1.0/sum);
				default:
					return new Double(sumSD*multvalue);
			}
		}else{
			return new Double(sumSD*multvalue);
		}
	}
	
	/**
	 * returns the sum of the profile including multiplied factors.
	 * @return
	 */
	public Double getSum(){
		double sum = kmartdatafile.getKmartReactionList().getSum(profileIndex);
		
		return new Double(sum*multvalue);
	}

	/**
	 * returns the sum of the profile standard deviations including multiplied factors.
	 * @return
	 */
	public Double getSumSD(){
		double sumSD = kmartdatafile.getKmartReactionList().getSumSD(profileIndex);
		
		return new Double(sumSD*multvalue);
	}

	public int getReactionID(){
		return kmartdatafile.getReactionID(profileIndex);
	}
	
	public String getLegend(){
		updateLegend();
		return legendtext;
	}
	
	public void updateLegend(){
		super.getLegend();
		
		legendtext+=getInfo();
		
		if(jp!=null){
			if(jp.getLegendIntValues()){
				legendtext+="?? Integral Value = "+getNormalizedSum();
				// The deviation is printed as a magnitude because NEG_ONE makes it negative.
				legendtext+= " \u00b1 "+ Math.abs(getNormalizedSumSD().doubleValue());
			}
			// Volume and unit data are shown only for profiles with a positive unit number.
			if(jp.getLegendVolumeData() && getUnitNumber()>0){ 
				legendtext+="??"+getTimesUsed()+" uses with total volume = "+getTotalVolume()+" cm^3";
			}
			if(((JavapenoPanel)jp).getLegendUnitComment() && getUnitNumber()>0){
				legendtext+="??"+getUnitComment();
			}		
		}
	}
	
	public void makeDataset(){
	
		// Reaction ID 1099 is labelled as flux; every other reaction is labelled as activity.
		if(getReactionID()==1099)
			yHeader="Neutron Flux";
		else
			yHeader="Activity";	
		
		xHeader="Energy (ev)";
	      ((JavapenoPanel)jp).getPlot().setHasTitle(true);
	      ((JavapenoPanel)jp).getPlot().setHasIntValues(true);
	      ((JavapenoPanel)jp).getPlot().setHasVol(true);
	      ((JavapenoPanel)jp).getPlot().setHasComment(true);
	      updateLegend();
	 
	      KmartDataFile sdf = kmartdatafile;
	      boolean lastplottedn=false;
	      boolean lastplottedp=false;
	      
	      double pge;         //profile error
	      double pgp=0;      //profile for previous group
	      somePositive=false;
	      someNegative=false;
	      // groups is one less than the group count, so the positive loop covers indices 0 to
	      // kgroups-2 and leaves out the zeroed last bin.
	      int groups=sdf.getGroups()-1;
	      double nextx;
	    Double[] LowBounds = getBoundsLow();
	    Double[] HighBounds = getBoundsHigh();
	    
	  	double errlow;
    	double errhigh;
    	int counter=0;
	    	// Rescans the whole array, including the zeroed last bin, and stops as soon as both
	    	// signs are found.
	    	for(int ii=0;(ii<=(profile.length-1)) && (!somePositive || !someNegative);ii++ ){
	    		if ( profile[ii].compareTo(new Double(0.0))>0 )
	    				somePositive=true;

	    		if ( profile[ii].compareTo(new Double(0.0))<0 )
    				someNegative=true;
	    	}
	    	boolean isYlog = ((JavapenoPanel)jp).getPlot().getYLog();
	  	// An all-zero profile adds no dataset to the plot; only the dialog appears.
	  	if (!somePositive && !someNegative )
	  	{
		    	JOptionPane.showMessageDialog(null,
	                    "All points on this plot are zero.",
	                    "Zero Plot",
	                    JOptionPane.INFORMATION_MESSAGE);
		    	return;
	  	}
	  	
	  	

			// Pass 1 plots positive values on a log axis, or every value on a linear axis. Pass 2
			// adds a separate dataset of negative magnitudes, and only on a log axis.
			for(int l=1;l<=2;l++){
				if ( (l==1) && (somePositive || !isYlog))
				{
					if(isYlog)
						jp.read("DataSet: "+legendtext+"??Positive");
					else
						jp.read("DataSet: "+legendtext+"");

					// When neither colour is set, the positive colour comes from the light palette
					// and the negative one is two steps darker. When one is set, the other is
					// derived from it so the pair stays matched. The chosen colours stay in the
					// fields and are reused on later calls.
					if(positiveColor==null){
						if(negativeColor==null){
							positiveColor=jp.getLightColor(jp.getColorIndex()%jp.getColorManager().getLightColorsLength());
							negativeColor=positiveColor.darker().darker();
						}
						else{ //positive color is null, but negative color is not
							positiveColor=negativeColor.brighter().brighter();
						}
					}
					
					((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveColor);
					if(positiveDashStyle>=0){
						((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveDashStyle);
					}
					
					// Each style setting falls back first to the other sign's setting, then to the
					// plot's current default. It is stored so both datasets share it.
					if(positiveLineWidth==null){
						if(negativeLineWidth == null ){
							positiveLineWidth = (new Double(((JavapenoPanel)jp).getPlot().getLineWidth())).toString();
						}else{
							positiveLineWidth = negativeLineWidth;
						}
					}
					jp.read("linewidth: "+positiveLineWidth);
					if(positiveLines==null){
						if(negativeLines == null){
							positiveLines = ((JavapenoPanel)jp).getPlot().getConnected()?"on":"off";
						}else{
							positiveLines = negativeLines;
						}
					}
					jp.read("lines: "+positiveLines);
					
					if(positiveMarks==null){
						if(negativeMarks == null){
							positiveMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
						}else{
							positiveMarks = negativeMarks;
						}
					}
					jp.read("marks: "+positiveMarks);
					
					if(positiveImpulses==null){
						if(negativeImpulses == null){
							positiveImpulses = ((JavapenoPanel)jp).getPlot().getImpulses()?"on":"off";
						}else{
							positiveImpulses = negativeImpulses;
						}
					}
					jp.read("impulses: "+positiveImpulses);
					
			    for(int g=0; g<=groups-1; g++)         //g index for energy groups
			    {  
			    	
					double pg = profile[g];         //profile for one group in one set of materials
			    	
			    	// Per-lethargy scaling divides by ln(high/low); bounds 1 and 10 divide the
			    	// value by about 2.303.
			    	if(jp.getLethargy()) pg /= (-Math.log(LowBounds[g])+Math.log(HighBounds[g])); //convert to lethargy where over energy.
					if (isYlog) { pg = Math.abs(pg); }
					// The sign test uses the raw profile value, since pg has already been made
					// absolute on a log axis.
					if((isYlog && profile[g]>0) || !isYlog)   //to make absolute value plot when logarithmic
					{
				    	// Coming out of a run of skipped bins, a jump at the previous value is
				    	// followed by a change point to this value. With nothing plotted yet, a
				    	// jump at this value opens a new segment. Consecutive plotted bins add no
				    	// jump, so the histogram stays connected.
				    	if(lastplottedn){ //if a negative point was just plotted before this positive point. 
				    		jp.read("jump:"+LowBounds[g]+", "+pgp); //draws a line over the non-plotted points
							counter +=2;
				    		jp.read("change:"+LowBounds[g]+", "+pg);
				    	}else{
							if (!lastplottedp)
							{
								jp.read("jump:"+LowBounds[g]+", "+pg);
								counter++;
							}
				    	}
						// Without lethargy, x is the arithmetic midpoint of the bin; with lethargy
						// it is (low-high)/ln(low/high), the logarithmic mean. Bounds 1 and 10
						// give 5.5 and about 3.91.
						nextx = LowBounds[g]-HighBounds[g];	

						if(jp.getLethargy()) nextx = nextx / (Math.log(LowBounds[g])-Math.log(HighBounds[g]));
						else{ nextx = (nextx/2) + HighBounds[g]; }

						pge = profileSD[g];
						if(jp.getLethargy()) pge /= (-Math.log(LowBounds[g])+Math.log(HighBounds[g]));
						
			        	errlow = pg - pge;
			        	if ( isYlog && (errlow < 0)) // keep the lower error bound positive on a log axis
			        	{
			        		// With pg 1.0 and a deviation of 1.5, the lower bound becomes 0.005
			        		// instead of -0.5.
			        		errlow = Math.abs(pg)/200;
			        	}
			        	errhigh = pg + pge;
			        	
						jp.read("hist: "+nextx+", "+pg+", "+errlow+", "+errhigh+", "+LowBounds[g]+", "+HighBounds[g]);
						counter++;
						lastplottedp=true;
						lastplottedn=false;
					}
					else if(Math.abs(pg) == 0){  // exact zero
						lastplottedn = false;
						lastplottedp = false;
					}else{
						lastplottedp = false;
						lastplottedn = true;
					}
					pgp=pg; //Set pgp to pg of just-finished bin so it can be used for upcoming bin.
			    }
			}
			// Cleared so the negative pass does not start a jump from the last positive value.
			pgp=0.0;
			lastplottedn=false;
			lastplottedp=false;
		   	if(l==2 && someNegative && isYlog){ 
				/** Separate dataset for the negative values alone. */
		   		jp.read("DataSet: "+legendtext+"??Negative");

				if(negativeColor==null){
					if(positiveColor==null){
						negativeColor=jp.getDarkColor(jp.getColorIndex()%jp.getColorManager().getDarkColorsLength());
						positiveColor=negativeColor.brighter().brighter();
					}
					else{ //negative color is null, but positive color is not
						negativeColor=positiveColor.darker().darker();
					}
				}
				((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeColor);
				
				if(negativeDashStyle>=0){
					((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeDashStyle);
				}
				if(negativeLineWidth==null){
					if(positiveLineWidth == null){
						negativeLineWidth = (new Double(((JavapenoPanel)jp).getPlot().getLineWidth())).toString();
					}else{
						negativeLineWidth = positiveLineWidth;
					}
				}
				jp.read("linewidth: "+negativeLineWidth);
				if(negativeLines==null){
					 if(positiveLines== null){
						 negativeLines = ((JavapenoPanel)jp).getPlot().getConnected()?"on":"off";
					 }else{
						 negativeLines = positiveLines;
					 }
				}
				jp.read("lines: "+negativeLines);
				
				if(negativeMarks==null){
					if(positiveMarks == null){
						negativeMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
					}else{
						negativeMarks = positiveMarks;
					}
				}
				jp.read("marks: "+negativeMarks);
				
				if(negativeImpulses==null){
					if(positiveImpulses == null){
						negativeImpulses = ((JavapenoPanel)jp).getPlot().getImpulses()?"on":"off";
					}else{
						negativeImpulses = positiveImpulses;
					}
				}
				jp.read("impulses: "+negativeImpulses);
				
			    for(int g=0; g<=groups-1; g++)         //g index for energy groups
			    {  
			    	double pg = profile[g];         //profile for one group in one set of materials
			    	
			    	if(jp.getLethargy()) pg /= (-Math.log(LowBounds[g])+Math.log(HighBounds[g])); //convert to lethargy where over energy.
					if (isYlog){ pg = Math.abs(pg); }
					// Only bins that are negative in the raw profile are plotted here. Positive
					// bins set lastplottedp, so the next negative bin joins with a jump and a
					// change point.
					if(profile[g]<0 && (Math.abs(pg) > 0)){
				    	if(lastplottedp){  //if a positive point was just plotted before this negative point. 
				    		jp.read("jump:"+LowBounds[g]+", "+pgp);
				    		jp.read("change:"+LowBounds[g]+", "+pg);
				    	}else{
				    		if(!lastplottedn){
				    			jp.read("jump:"+LowBounds[g]+", "+pg);
				    		}
				    	}
						
						nextx = LowBounds[g]-HighBounds[g];

						if(jp.getLethargy()) nextx = nextx / (Math.log(LowBounds[g])-Math.log(HighBounds[g]));
						else{ nextx = (nextx/2) + HighBounds[g]; }

						pge = profileSD[g];  
						if(jp.getLethargy()) pge /= (-Math.log(LowBounds[g])+Math.log(HighBounds[g]));
						
			        	errlow = pg - pge;
			        	if ( isYlog && (errlow < 0)) // keep the lower error bound positive on a log axis
			        	{
			        		errlow = Math.abs(pg)/200;
			        	}
			        	errhigh = pg + pge;
						
						jp.read("hist: "+nextx+", "+pg+", "+errlow+", "+errhigh+", "+LowBounds[g]+", "+HighBounds[g]);
						lastplottedp=false;
						lastplottedn=true;
					}
					else if(Math.abs(pg) == 0){  // exact zero
						lastplottedn = false;
						lastplottedp = false;
					}else{
						lastplottedn = false;
						lastplottedp = true;
					}
					pgp=pg; //Set pgp to pg of just-finished bin so it can be used for upcoming bin.
			    }
			}
		 }  //end loop l
	}	

	public double[] getBoundaries(){
		// Row x of the table reads bounds[x] and bounds[x+1], so this array needs one more entry
		// than getProfile returns.
		double[] tmp = ((KmartDataFile)datafile).getEnergyBounds();
		double[] ret = new double[tmp.length-1];
		
		for( int x=0; x<ret.length; x++){
			ret[x] = tmp[x];
		}
		
		// The final entry is the low bound of the last group shown.
		ret[ret.length-1] = getBoundsLow()[ret.length-2];
		
		return ret;
	}
	
	public double[] getErrorBars(){
		if(((KmartDataFile)datafile).getUncert()){			
			// An empty array marks the cache as unbuilt; once filled, it is returned on every
			// later call.
			if(errorBars.length==0){
				Double[] array = getProfileSD();
				errorBars=new double[array.length];
				for(int x=0; x<errorBars.length; x++){
					errorBars[x]=array[x];
				}
			}
			return errorBars;
		}
		// Without uncertainties the bars are zeros, one per boundary.
		return new double[getBoundaries().length];
	}
	
	public Object[][] getTableData(){
		Double[] profile = getProfile();
		double[] bounds = getBoundaries();
		Color color = getPositiveColor();
		Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
		
		ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
		
		for( int x=0; x<profile.length; x++){
			double yVal = profile[x];
			JpenoCell[] ret;
			color = getPositiveColor();
			// Negative rows get the negative colour only on a log axis, matching the plot's split
			// into two datasets.
			if ( jp.getYLog() && ( yVal < 0 ) )
				color = getNegativeColor();
			String yString = ""+yVal;

			String xString = bounds[x]+" to "+bounds[x+1];

			ret = new JpenoCell[4];
			ret[0] = new JpenoCell(xString, color, font);
			ret[1] = new JpenoCell(yString, color, font, yVal);

			// With error bars off, cells 2 and 3 stay null, matching the two headers from
			// getTableHeaders.
			if(jp.getErrorBars()){
				if(profileSD!=null && profileSD.length>x){
					double pge = profileSD[x];
					if(jp.getLethargy());
					// Table error bounds use the absolute deviation without lethargy scaling.
					double errLow = yVal-pge;
					double errHigh = yVal+pge;
					ret[2] = new JpenoCell(errLow+"", color, font, errLow);
					ret[3] = new JpenoCell(errHigh+"", color, font, errHigh);
				}else{
					ret[2] = new JpenoCell("0.0", color, font, 0.0);
					ret[3] = new JpenoCell("0.0", color, font, 0.0);
				}
			}
			retHold.add(ret);
		}
		
		Object[][] ret = new Object[retHold.size()][];
		for(int x=0; x<retHold.size(); x++){
			ret[x]=retHold.get(x);
		}
		
		return ret;
	}
	
	public Object[] getTableHeaders(){
		Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
		font = font.deriveFont(font.getStyle() | Font.BOLD);
		
		JpenoCell[] ret;
		if(jp.getErrorBars()){
			ret = new JpenoCell[4];
			ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
			ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
			ret[2] = new JpenoCell("Error Low", getPositiveColor(), font);
			ret[3] = new JpenoCell("Error High", getPositiveColor(), font);
		}else{
			ret = new JpenoCell[2];
			ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
			ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
		}
		return ret;
	}
	
	public JpenoCell getTableGroup(){
		updateLegend();
		
		Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
		font = font.deriveFont(font.getStyle() | Font.BOLD);
		
		JpenoCell ret = new JpenoCell(legendtext, getPositiveColor(), font);
		return ret;
	}
	
	public void multSum(double mult){
		multvalue=mult;
		updateLegend();
	}
	
	public void reloadProfile()
	{
		try{
			// readBuffer uses the counts stored by read(). If read() has not run on this instance,
			// kgroups2 is 0 and the last-bin assignment throws ArrayIndexOutOfBoundsException.
			// Only IOException is caught here.
			URL url = new URL(datafile.getFileURL());
			readBuffer(new BufferedReader(new InputStreamReader(url.openStream()))); 
			super.setInfo(getKmarts().getText());
		}catch(IOException ie){
			System.err.println("Unexpected IE exception");
			ie.printStackTrace();
		}
	}
	
	private double[] errorBars = new double[0];
	public CalcProfile getCalcProfile(){
		// Same walk as the positive pass of makeDataset, but without lethargy scaling or absolute
		// values. On a log axis, negative bins are left out entirely.
		Vector<PlotPoint> pts = new Vector<PlotPoint>();
		Vector<Double> sds = new Vector<Double>();

		CalcProfile ret=null;
	    
		boolean lastplottedn=false;
		boolean lastplottedp=false;
	      
		boolean isYlog=false;
		// Without a panel the profile is treated as linear.
		if(jp!=null){
			isYlog=jp.getYLog();
			}
		double pgp=0;      //profile for previous group
		
		((KmartDataFile)datafile).getEnergyBounds();
	      int groups=kmartdatafile.getGroups()-1;
	    Double[] LowBounds = getBoundsLow();
	    Double[] HighBounds = getBoundsHigh();
	    
	    double errlow;
	    double errhigh;

	    double pge;         //profile error
	    for(int g=0; g<=groups-1; g++)         //g index for energy groups
	    {  
			double pg = profile[g];         //profile for one group in one set of materials
	    	
			if((isYlog && profile[g]>0) || !isYlog)   //to make absolute value plot when logarithmic
			{
		    	if(lastplottedn){ //if a negative point was just plotted before this positive point. 
		    		pts.add(PlotPointFactory.createJumpPoint(LowBounds[g], pgp)); //draws a line over the non-plotted points
		    		pts.add(PlotPointFactory.createChangePoint(LowBounds[g], pg));
		    		// Jump and change points carry a zero deviation.
		    		sds.add(0.0);
		    	}else{
					if (!lastplottedp)
					{
			    		pts.add(PlotPointFactory.createJumpPoint(LowBounds[g], pg));
						sds.add(0.0);
					}
		    	}
		    	
		    	
				double nextx = LowBounds[g]-HighBounds[g];	

				nextx = (nextx/2) + HighBounds[g]; 

				pge = profileSD[g];
				
	        	errlow = pg - pge;
	        	errhigh = pg + pge;
	        	
	        	sds.add(pge);
				PlotPoint pt = PlotPointFactory.createHistographPoint(nextx, pg, errlow, errhigh, LowBounds[g], HighBounds[g]);
				pts.add( pt );

				lastplottedp=true;
				lastplottedn=false;
			}
			else if(Math.abs(pg) == 0){  // exact zero
				lastplottedn = false;
				lastplottedp = false;
			}else{
				lastplottedp = false;
				lastplottedn = true;
			}
			pgp=pg; //Set pgp to pg of just-finished bin so it can be used for upcoming bin.
	    }
	    

		PlotPoint[] ptArray = new PlotPoint[pts.size()];
		pts.toArray(ptArray);
		
		double[] sdArray = new double[sds.size()];
		for( int x=0; x<sdArray.length; x++ ){
			sdArray[x] = sds.get(x);
		}
		ret = new CalcProfile(ptArray, connected);
	    
		return ret;
	}
}
