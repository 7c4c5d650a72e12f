/*
 * Builds one curve of per-iteration values from a SMORES data file and serves it to a
 * JavapenoPanel as plot commands, table cells and a CalcProfile. The five-argument constructor or
 * reloadProfile fills the values and the iteration numbers. makeDataset, the table methods and
 * getCalcProfile then read those arrays. The somePositive/someNegative flags and the
 * positive/negative style fields are shared state: the sign scan sets the flags, and plotting
 * fills any style left null, which later passes and the table colors reuse. On a logarithmic y
 * axis, negative values go to a separate darker dataset that is plotted by magnitude.
 */
package org.daltedor.io.datatypes.smores;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Vector;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;

import ptolemy.plot.PlotPoint;

/**
 * profile and Iterations must be set, by the five-argument constructor or by reloadProfile, before
 * makeDataset, the table methods or getCalcProfile run; the other constructors leave both null.
 */
public class SmoresProfilebyIteration extends Profile{
	 private SmoresDataFile datafile;
	 private Double[] Iterations;
	 private Double[] profile;
	 
	 /**
	  * Records only the file and index; the values and iteration numbers stay unset until
	  * reloadProfile is called.
	  */
	 public SmoresProfilebyIteration(SmoresDataFile df, int index) throws Exception{
		 datafile = df;
		 ProfileIndex=index;
		 super.setInfo(df.getMatIt(index).getText());
	 }
	 /**
	  * Takes the values and iteration numbers as given and scans the values for sign; the flags
	  * are not cleared first, so any flag already true stays true.
	  */
	 public SmoresProfilebyIteration(SmoresDataFile df, int index, Double[] p, Double[] i, JavapenoPanel jpp){
		 datafile = df;
		 ProfileIndex=index;
		 profile=p;
		 for(int ii=0;ii<=profile.length-1; ii++){
		 	if(somePositive && someNegative){
		 		break;
		 	}
		 	// Double.compareTo ranks -0.0 below 0.0 and NaN above every number, so -0.0 counts as
		 	// negative and NaN as positive; the scan stops once both signs are seen.
		 	if(profile[ii].compareTo(new Double(0))>0){
				somePositive=true;
			}
			if(profile[ii].compareTo(new Double(0))<0){
				someNegative=true;
			}
		 }			
		 Iterations=i;
		 jp=jpp;
		 super.setInfo(df.getMatIt(index).getText());
		 super.setDataFile(datafile);
		 super.setProfileIndex(ProfileIndex);
	 }
	 public SmoresProfilebyIteration(){
	 }
		public String getLegend()
		{
			updateLegend();
			return legendtext;
		}

		public void updateLegend()
		{
			super.getLegend();
  	  // Cuts the text at the first ".plot", so "case.plot.txt" becomes "case" before the info text
  	  // is appended.
  	  int cutoff = legendtext.indexOf(".plot");
      if (cutoff != -1)
    	  legendtext = legendtext.substring(0, cutoff);
            
			legendtext = legendtext + getInfo();
		}

	 /**
	  * Sends the panel text commands: an x range, then up to two datasets with style lines and
	  * skip/draw points, the second only for negatives on a log axis.
	  */
	 public void makeDataset(){
		 ((JavapenoPanel)jp).setHasTitle(true);
		 ((JavapenoPanel)jp).setHasIntValues(true);
		 updateLegend();
    	boolean lastplottedn = true;		
			boolean lastplottedp = true;
			int doneindexp=-1;
			int doneindexn=-1;
			int doneindex=-1;
	    	//determine if positive/negative values exist.
			somePositive=false;
			someNegative=false;
			for(int ii=0;ii<=profile.length-1; ii++){
			 	if(somePositive && someNegative){
			 		break;
			 	}
			 	if(profile[ii].compareTo(new Double(0))>0){
					somePositive=true;
				}
				if(profile[ii].compareTo(new Double(0))<0){
					someNegative=true;
				}
			}			
			
	    	boolean isYlog = jp.getYLog();
	    	

			//set the x range to span the iterations
	    	jp.read("XRange: " +Iterations[0]+ ", "+Iterations[profile.length-1]);
			for(int l=1; l<=2; l++){ // l is 1 for positive values, and 2 for negative

			 	// On a linear axis this pass plots every value in one dataset; on a log axis it
			 	// runs only if some value is positive, and it plots only values >= 0.
			 	if(l==1 &&(somePositive || !isYlog)){
	 				if(isYlog){
						jp.read("DataSet: " + legendtext + "??Positive");
	 				}
	 				else{
	 					jp.read("DataSet: " + legendtext + "");
	 					((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), 
	 					jp.getLightColor(jp.getColorIndex() % jp.getColorManager().getLightColorsLength()));
	 				}
				// When neither color is set, the positive color comes from the panel's light
				// palette and the negative one is that color darkened twice; a preset negative
				// color gives a positive one brightened twice.
				if(positiveColor == null){
					if(negativeColor == null){
						positiveColor = jp.getLightColor(jp.getColorIndex() % jp.getColorManager().getLightColorsLength());
						negativeColor = positiveColor.darker().darker();
					}
					else{
						positiveColor = negativeColor.brighter().brighter();
					}
				}				
				((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveColor);

				if(positiveDashStyle >= 0) ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveDashStyle);
				// Each style left null copies the other sign's setting, or else the plot's current
				// one, so both datasets match unless they are set apart.
				if(positiveLineWidth == null){
					if(negativeLineWidth == null){
						positiveLineWidth = Double.toString(((JavapenoPanel)jp).getPlot().getLineWidth());
					}
					else positiveLineWidth = negativeLineWidth;
				}
				jp.read("linewidth: " + positiveLineWidth);
				if(positiveLines == null){
					if(negativeLines == null){
						positiveLines = ((JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
					}
					else positiveLines = negativeLines;
				}
				jp.read("lines: " + positiveLines);
				if(positiveMarks == null){
					if(negativeMarks == null){
						positiveMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
					}
					else
						positiveMarks = negativeMarks;
				}
				jp.read("marks: " + positiveMarks);
				if(positiveImpulses == null){
					if(negativeImpulses == null){
						positiveImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
					}
					else positiveImpulses = negativeImpulses;
				}
				jp.read("impulses: " + positiveImpulses);
				lastplottedp = false;
				lastplottedn = false;
			 		// Each run of points opens with a skip and continues with draws. On a log axis
			 		// [2, 0, 3, -4] gives skip 2, then the zero ends the run, then skip 3; -4 is
			 		// left for the negative pass.
			 		for(int g=0; g<=profile.length-1; g++){
			 			double pg = profile[g];
			 			if(isYlog){pg = Math.abs(pg);}
			 			if(isYlog && Math.abs(pg)==0){
			 				lastplottedn=false;
			 				lastplottedp=false;
			 			}
			 			else{
			 				if(profile[g]>=0 || !isYlog){
			 					if(lastplottedp || lastplottedn){
			 						// A >= 0 test on a magnitude fails only for NaN, so NaN emits
			 						// no point and leaves the run state as it was.
			 						if(Math.abs(pg)>=0){
			 							jp.read("draw: " + Iterations[g] + ", " + pg);
			 							lastplottedp = true;
			 							lastplottedn = false;
			 						}
			 					}
			 					else{
			 						if(Math.abs(pg)>=0){
				 						jp.read("skip: " + Iterations[g] + ", " + pg);
			 							lastplottedp = true;
			 							lastplottedn = false;
			 						}
			 					}
			 				}
			 			}
			 		}
			 	}

	 	// Runs only on a log axis when some value is negative. It keeps the run flags left by the
	 	// positive pass and plots magnitudes, so in the example above -4 is sent as skip 4.
	 	if(l==2&& someNegative && isYlog){
			jp.read("DataSet: " + legendtext + "??Negative");
			if(negativeColor == null){
				if(positiveColor == null){
					negativeColor = jp.getDarkColor(jp.getColorIndex() % jp.getColorManager().getDarkColorsLength());
					positiveColor = negativeColor.brighter().brighter();
				}
				else{
					negativeColor = positiveColor.darker().darker();
				}
			}
	 		((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeColor);
			if(negativeDashStyle >= 0) ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeDashStyle);
			if(negativeLineWidth == null){
				if(positiveLineWidth == null){
					negativeLineWidth = Double.toString(((JavapenoPanel)jp).getPlot().getLineWidth());
				}
				else negativeLineWidth = positiveLineWidth;
			}
			jp.read("linewidth: " + negativeLineWidth);
			if(negativeLines == null){
				if(positiveLines == null){
					negativeLines = ((JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
				}
				else negativeLines = positiveLines;
			}
			jp.read("lines: " + negativeLines);
			if(negativeMarks == null){
				if(positiveMarks == null){
					negativeMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
				}
				else negativeMarks = positiveMarks;
			}
			jp.read("marks: " + negativeMarks);
			if(negativeImpulses == null){
				if(positiveImpulses == null){
					negativeImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
				}
				else negativeImpulses = positiveImpulses;
			}
			jp.read("impulses: " + negativeImpulses);
						jp.read("Lines: off");
	 		for(int g=0; g<=profile.length -1; g++){
	 			double pg = profile[g];
	 			if(isYlog){pg = Math.abs(pg);}
	 			if(isYlog && Math.abs(pg)==0){
	 				lastplottedn=false;
	 				lastplottedp=false;
	 			}
	 			else{
	 				// Zeros never reach this test, because on a log axis the check above catches
	 				// them first.
	 				if(profile[g]<=0 ){
	 					if(((lastplottedp) || (lastplottedn)) ){
	 						if(Math.abs(pg)>=0){
	 							jp.read("draw: " + Iterations[g] + ", " + pg);
	 							lastplottedn = true;
	 							lastplottedp = false;
	 						}
	 					}
	 					else{
	 						if( !lastplottedn && Math.abs(pg)>=0){
				 				jp.read("skip: " + Iterations[g] + ", " + pg);
	 							lastplottedn=true;
	 							lastplottedp=false;
	 						}
	 					}
	 				}
	 			}
	 		}
	 	}
			}
					jp.read("Lines: off");
	 }


		public double[] getBoundaries()
		{
			// The data file supplies the row labels; they are not taken from the Iterations array.
			return datafile.getIterationBounds();
		}

		public Object[][] getTableData()
		{
			double[] bounds = getBoundaries();
			Color color = getPositiveColor();
			Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
			ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
			JpenoCell[] ret;
			// Builds one row per value: a label and a value, plus two zero error columns when the
			// panel shows error bars.
			for(int x = 0; x < profile.length; ++x)
			{
				double yVal = profile[x];
				if(jp.getErrorBars()) ret = new JpenoCell[4]; //make room for error bars
				else ret = new JpenoCell[2]; //only worry about point
				//make the color be based on whether it's positive or negative
				color = getPositiveColor();				
				// A negative value gets the negative color only on a log axis, which matches the
				// separate negative dataset.
				if(jp.getYLog() && yVal < 0)
					color = getNegativeColor();
				String yString;
				yString = "" + yVal;
				// bounds holds one iteration number per value, so row x is labelled by iteration x.
				String xString = "" + bounds[x];
				ret[0] = new JpenoCell(xString, color, font);
				ret[1] = new JpenoCell(yString, color, font, yVal);
				if(jp.getErrorBars())
				{
					ret[2] = new JpenoCell("0.0", color, font, 0d);
					ret[3] = new JpenoCell("0.0", color, font, 0d);
				}
				retHold.add(ret);
			}
			// Copies the row list into the two-dimensional array that the table expects.
			Object[][] ret2 = new Object[retHold.size()][];
			for(int x = 0; x < retHold.size(); ++x)
				ret2[x] = retHold.get(x);
			return ret2;
		}

		public Object[] getTableHeaders()
		{
			Object[] ret;
			if(jp.getErrorBars()) ret = new Object[4]; //make room for error bars
			else ret = new Object[2]; //only worry about point
			Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
			// Headers and the group cell use a bold version of the plot's font, so they stand
			// apart from the data cells.
			font = font.deriveFont(font.getStyle() | Font.BOLD);
			ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
			ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
			if(jp.getErrorBars())
			{
				ret[2] = new JpenoCell("Error Low", getPositiveColor(), font);
				ret[3] = new JpenoCell("Error High", getPositiveColor(), font);
			}
			return ret;
		}

		public JpenoCell getTableGroup()
		{
			updateLegend();
			Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
			font = font.deriveFont(font.getStyle() | Font.BOLD);
			JpenoCell ret = new JpenoCell(legendtext, getPositiveColor(), font);
			return ret;
		}

	
	public void multSum(double mult){
		
	}
	public void reloadProfile(){
		// figure out which iteration dependant value we need. 2 means keff, 1 means mass
		int doindex = ProfileIndex-(datafile.getMatsIts().length);
		doindex=doindex+3; 
		
		// Assemble the iteration numbers for the x axis.
		int numits= datafile.getNumIterations();
		Iterations= new Double[numits]; 
		for(int k=0; k<numits; k++){
			// The file's integer iteration numbers become Doubles, which serve as the x values for
			// plotting.
			Iterations[k]=new Double(new Integer(datafile.getIterations()[k]).doubleValue());
		}
		
		switch(doindex){
			case 1 : profile = datafile.getMass(); break;
			case 2 : profile = datafile.getKeff(); break;
			default :
					numits= datafile.getNumIterations();
					profile = new Double[numits];
					break;
		}		
    	//determine if positive/negative values exist.
		for(int ii=0;ii<=profile.length-1; ii++){
		 	if(somePositive && someNegative){
		 		break;
		 	}
		 	if(profile[ii].compareTo(new Double(0))>0){
				somePositive=true;
			}
			if(profile[ii].compareTo(new Double(0))<0){
				someNegative=true;
			}
		}			
		super.setInfo(datafile.getMatIt(ProfileIndex).getText());
		super.setDataFile(datafile);
		super.setProfileIndex(ProfileIndex);
	}
	public Double[] getProfile(){return profile;}
	
	/**
	 * Repeats the plotting passes with isYlog fixed to false, so every value becomes a point in
	 * index order and the second pass adds nothing.
	 */
	public CalcProfile getCalcProfile(){
		Vector<PlotPoint> pts = new Vector<PlotPoint>();

    	boolean lastplottedn = true;		
		boolean lastplottedp = true;
    	boolean isYlog = false;
		double pgp = 0;
		for(int l=1; l<=2; l++){ // l is 1 for positive values, and 2 for negative
		 	if(l==1 &&(somePositive || !isYlog)){
				lastplottedp = false;
				lastplottedn = false;
		 		for(int g=0; g<=profile.length-1; g++){
		 			double pg = profile[g];
		 			if(isYlog && Math.abs(pg)==0){
		 				lastplottedn=false;
		 				lastplottedp=false;
		 			}
		 			else{
		 				if(profile[g]>=0 || !isYlog){
		 					if(lastplottedp || lastplottedn){
		 						if(Math.abs(pg)>=0){
		 							pts.add(PlotPointFactory.createDrawPoint(Iterations[g], pg));
		 							lastplottedp = true;
		 							lastplottedn = false;
		 						}
		 					}
		 					else{
		 						if(Math.abs(pg)>=0){
		 							pts.add(PlotPointFactory.createSkipPoint(Iterations[g], pg));
		 							lastplottedp = true;
		 							lastplottedn = false;
		 						}
		 					}
		 				}
		 			}
		 		}
		 	}

		 	if(l==2&& someNegative && isYlog){
		 		for(int g=0; g<=profile.length -1; g++){
		 			double pg = profile[g];
		 			if(isYlog && Math.abs(pg)==0){
		 				lastplottedn=false;
		 				lastplottedp=false;
		 			}
		 			else{
		 				if(profile[g]<=0 ){
		 					if(((lastplottedp) || (lastplottedn)) ){
		 						if(Math.abs(pg)>=0){
		 							pts.add(PlotPointFactory.createDrawPoint(Iterations[g], pg));
		 							lastplottedn = true;
		 							lastplottedp = false;
		 						}
		 					}
		 					else{
		 						if( !lastplottedn && Math.abs(pg)>=0){
		 							pts.add(PlotPointFactory.createSkipPoint(Iterations[g], pg));
		 							lastplottedn=true;
		 							lastplottedp=false;
		 						}
		 					}
		 				}
		 			}
		 		}
		 	}
		}
		
		PlotPoint[] ptArray = new PlotPoint[pts.size()];
		// Fills the array in reverse: [1, 2, 3] collects skip 1, draw 2, draw 3 and returns draw
		// 3, draw 2, skip 1.
		for(int x = ptArray.length - 1; x >= 0; --x)
			ptArray[ptArray.length - 1 - x] = pts.get(x);
		double[] sdArray = new double[0];
		CalcProfile ret = null;
		ret = new CalcProfile(ptArray, connected);
	
		return ret;
	}
	
}
