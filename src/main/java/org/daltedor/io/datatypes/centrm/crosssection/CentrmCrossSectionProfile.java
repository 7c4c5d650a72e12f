/*
 * Loads one profile of values and energy bounds for a Centrm cross-section file, and turns it into
 * plot commands, table rows and a calculation profile. The constructor and reloadProfile open the
 * file URL and ask the datafile to find the profile by index. They also raise the somePositive and
 * someNegative flags that makeDataset reads. makeDataset sends text commands to the panel's read
 * method: an XRange, then a positive dataset and, on a log y axis with negative values, a negative
 * one, using jump, change and draw so skipped points break the line. getCalcProfile builds the
 * same point walk as PlotPoint objects.
 */
package org.daltedor.io.datatypes.centrm.crosssection;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;

import ptolemy.plot.PlotPoint;

public class CentrmCrossSectionProfile extends Profile {
	/**
	 * Holds one value per energy group, as returned by the datafile's find for ProfileIndex; the
	 * plotting loops index it up to the length of the bounds, so it must be at least that long.
	 */
	private double[] data;	
	/**
	 * Energy bounds taken from the datafile's getBounds after find; getTableData reads bounds[x]
	 * for each data index x.
	 */
	private double[] bounds;
	/**
	 * Creates an empty CentrmCrossSectionProfile.
	 *
	 */
	public CentrmCrossSectionProfile() {

	}

	/**
	 * Creates a new CentrmCrossSectionProfile with the given centrmdatafile and index.
	 * @param sdf The datafile that the profile will come from
	 * @param index the index of the profile from that datafile
	 */
	public CentrmCrossSectionProfile(DataFile sdf,int index) {
		// Only the datafile and index are stored here; data and bounds stay unset until
		// reloadProfile fills them.
		this.datafile = sdf;
		this.ProfileIndex = index;

	}

	/**
	 * Creates a new CentrmCrossSectionProfile with the given centrmdatafile and index and the given JavapenoPanel
	 * @param sdf The datafile that the profile will come from
	 * @param index the index of the profile from that datafile
	 * @param jpp The JavapenoPanel that the profile will be on
	 */
	public CentrmCrossSectionProfile(CentrmCrossSectionDataFile sdf,int index,JavapenoPanel jpp) {

		this.datafile = sdf;
		this.ProfileIndex = index;
		this.setJPlot(jpp);
		// Starts as an empty array so the sign scan below runs zero times if the read throws
		// before data is assigned.
		data = new double[0];
	    try {
		// A new stream is opened from the file URL for each construction; getBounds is called
		// after find, on the same datafile.
		J3DInputStream j3is = new J3DInputStream (new URL(sdf.getFileURL()).openStream());
		data = sdf.find(j3is,ProfileIndex);
		bounds = sdf.getBounds();
		j3is.close();
	    }
	    catch (IOException ie) {
		// Choosing the second option, Show Stack Trace, makes showOptionDialog return index 1,
		// which equals NO_OPTION, so the trace is printed into a string and shown in a second
		// dialog; construction then finishes with whatever data holds.
		Object[] options = { "OK", "Show Stack Trace" };
		int result = JOptionPane.showOptionDialog (null,
					"Error in creating Centrm Cross Section Profile\n" + ie, "Error Message",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
		if (result == JOptionPane.NO_OPTION) {
		    StringWriter stringWriter = new StringWriter();
		    PrintWriter printWriter = new PrintWriter(stringWriter);
		    ie.printStackTrace(printWriter);
		    StringBuffer error = stringWriter.getBuffer();
		    JOptionPane.showMessageDialog(null,error.toString(),"Stack Trace",JOptionPane.INFORMATION_MESSAGE);
		}
	    }
	    catch (JavapenoException je) {
		// Same two-step dialog as above, for errors raised by the datafile's find.
		Object[] options = { "OK", "Show Stack Trace" };
		int result = JOptionPane.showOptionDialog (null,
					"Error in creating Centrm Cross Section Profile\n" + je, "Error Message",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
		if (result == JOptionPane.NO_OPTION) {
		    StringWriter stringWriter = new StringWriter();
		    PrintWriter printWriter = new PrintWriter(stringWriter);
		    je.printStackTrace(printWriter);
		    StringBuffer error = stringWriter.getBuffer();
		    JOptionPane.showMessageDialog(null,error.toString(),"Stack Trace",JOptionPane.INFORMATION_MESSAGE);

		}
	    }
		// Sets the sign flags and stops as soon as both are true; for data 3, -1, 5 the loop sets
		// positive at index 0, negative at index 1 and breaks at index 2. The flags are only ever
		// raised here, never cleared.
		for (int ii = 0; ii <= data.length-1; ii++) {
			if (!(!somePositive||!someNegative)) break;
			if (data[ii] > 0) {
				somePositive = true;
			}
			if (data[ii] < 0) {
				someNegative = true;
			}
		}
	}
	
	@Override
	public double[] getBoundaries() {

		return bounds;
	}
	
	@Override
	public Object[][] getTableData() {
		double[] bounds = getBoundaries();
		
		Color color = getPositiveColor();
		// The cast requires jp to be a JavapenoPanel; the tick font is reused for every cell.
		Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
		ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
		
		for (int x = 0;x<data.length;x++) {
			double yVal = data[x];
			
			JpenoCell[] ret;
			
			// With error bars on, each row gets four cells and the two error cells always hold
			// 0.0.
			if (jp.getErrorBars()) {
				ret=new JpenoCell[4];
			}
			else {
				ret=new JpenoCell[2];
			}
			
			color = getPositiveColor();
			// The negative colour is used only on a log y axis, matching makeDataset, which splits
			// values into positive and negative datasets only in that mode.
			if (jp.getYLog()&&(yVal<0)) {
				color = getNegativeColor();
			}
			
			String yString = yVal + "";
			
			double xVal = bounds[x];
			
			String xString = Double.toString(xVal);
			ret[0] = new JpenoCell(xString,color,font,xVal);
			ret[1] = new JpenoCell(yString,color,font,yVal);
			if (jp.getErrorBars()) {
				ret[2] = new JpenoCell("0.0",color,font,0.0);
				ret[3] = new JpenoCell("0.0",color,font,0.0);
			}
			retHold.add(ret);
		}
		// Copies the collected rows into the two-dimensional array the table expects, one row per
		// data value.
		Object[][] ret = new Object[retHold.size()][];
		for (int x = 0; x < retHold.size(); x++) {
			ret[x] = retHold.get(x);
		}
		return ret;
	}
	@Override
	public Object[] getTableHeaders() {
		Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
		// OR-ing BOLD with the current style keeps any italic bit while adding bold.
		font = font.deriveFont(Font.BOLD | font.getStyle());

		JpenoCell[] ret;
		if (jp.getErrorBars()) {
			ret = new JpenoCell[4];
		}
		else {
			ret= new JpenoCell[2];
		}
		// xHeader and yHeader are the labels assigned in makeDataset.
		ret[0] = new JpenoCell(xHeader,getPositiveColor(),font);
		ret[1] = new JpenoCell(yHeader,getPositiveColor(),font);
		if (jp.getErrorBars()) {
			ret[2] = new JpenoCell("Error Low",getPositiveColor(),font);
			ret[3] = new JpenoCell("Error High",getPositiveColor(),font);
		}
		return ret;
	}
	
	@Override
	public void makeDataset() {
	
		// The info text is the reaction label at ProfileIndex and is appended to the legend by
		// updateLegend.
		setInfo(datafile.getRxns()[ProfileIndex].getText());

		double[] energyBounds = ((CentrmCrossSectionDataFile)this.datafile).getBounds();
		
		updateLegend();
		((JavapenoPanel)jp).getPlot().setHasTitle(true);

		boolean lastplottedn = false;
		boolean lastplottedp = false;
		double pgp = 0;
		double pg = 0;
		
		// Group count comes from the bounds, and data is indexed by the same g, so data must hold
		// at least as many values as there are bounds.
		int groups = energyBounds.length;
		
		xHeader = "Energy (ev)";
		yHeader = "Cross-Section (barns)";		
		
		boolean isYlog = jp.getYLog();

		// When no value is non-zero, a message is shown and no dataset is sent to the panel.
		if (!somePositive&&!someNegative) {
			JOptionPane.showMessageDialog(null,"All points on this plot are zero.","Zero Plot",JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int numprofiles = 0;

        // The x range runs from the first bound to the last.
        jp.read("XRange: " + energyBounds[0]+", "+energyBounds[groups-1]);
		for (int l = 1; l <= 2; l++) {
			// The positive pass runs when some value is positive or the axis is linear; on a
			// linear axis it carries every value, negatives included.
			if ((l==1)&&(somePositive||!isYlog)) {
				if(isYlog){
                  jp.read("DataSet: " + legendtext + "??Positive");
				}
				else {
					jp.read("DataSet: " + legendtext + "");
				}
                // With no colour set, a light palette colour is picked by colour index modulo
                // palette length and the negative colour is derived two steps darker; if only the
                // negative colour is set, the positive one is two steps brighter.
                if(positiveColor == null) {
                    if (negativeColor == null){
                         positiveColor = jp.getLightColor(jp.getColorIndex()%jp.getColorManager().getLightColorsLength());
                         negativeColor = positiveColor.darker().darker();
                 } else positiveColor = negativeColor.brighter().brighter();
            }
				
                ((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveColor);
                if (positiveDashStyle >=0 ) ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveDashStyle);
                // Line width, lines, marks and impulses each resolve the same way: the explicit
                // value, else the negative counterpart, else the plot default; the result is
                // stored in the field, so later calls reuse it.
                if(positiveLineWidth == null) {
                		if (negativeLineWidth == null) {
            				positiveLineWidth = Double.toString(((JavapenoPanel)jp).getPlot().getLineWidth());
            	} else positiveLineWidth = negativeLineWidth;
            } 
                jp.read("linewidth: " + positiveLineWidth);
            if(positiveLines == null) {
                if (negativeLines == null){
                    positiveLines = ((JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
            } else positiveLines = negativeLines;
        	} 
                jp.read("lines: " + positiveLines);
            if(positiveMarks == null) {
                if (negativeMarks == null){
                    positiveMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
            } else positiveMarks = negativeMarks;
        	} 
                jp.read("marks: " + positiveMarks);
            if(positiveImpulses == null) {
                if (negativeImpulses == null){
                    positiveImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
            } else positiveImpulses = negativeImpulses;
        	} 
                jp.read("impulses: " + positiveImpulses);
	        // lastplottedp and lastplottedn record whether the previous group was drawn in this
	        // dataset or skipped as a non-zero value of the other sign.
	        for (int g=0;g<groups;g++){	
	            pg = data[g];
	            if (jp.getLethargy()){
	                // Divides by the lethargy width ln(E[g+1]/E[g]); for example a value of 2 over
	                // bounds 1 and e gives 2. The last group has no upper bound, so it is not
	                // plotted in this mode.
	                if (g+1>=groups) break;
	                pg = (-1.0*pg)/(-1.0*Math.log(energyBounds[g]) + Math.log(energyBounds[g+1]));
	            }     
	            // On a log axis magnitudes are plotted.
	            if(isYlog)  {
	                pg=Math.abs(pg);
	            }
	            // On a log axis a group is skipped when its raw value is not positive or its
	            // magnitude is zero; a zero resets both flags, so the next drawn point starts a
	            // fresh segment.
	            if((!(data[g]>0)&&isYlog)||(isYlog&&(!(Math.abs(pg)>0)))) {
	                if (Math.abs(pg)==0) {
	                    lastplottedn = false;
	                    lastplottedp = false;

	                }
	                else {
	                    lastplottedp = false;
	                    lastplottedn = true;
	                }
	            }
	            else {
	                // Data 2, -3, 4 on a log axis: group 0 gives jump and draw at (E0, 2); group 1
	                // is skipped and sets lastplottedn; group 2 gives jump (E2, 3), change (E2,
	                // 4), draw (E2, 4), a vertical step at the bound.
	                if(lastplottedn) { 
	            		jp.read("jump:"+ energyBounds[g] +  ", " + pgp);
	            		jp.read("change:"+ energyBounds[g] +  ", " + pg);
	                }
	                else if(!lastplottedp) {
	            		jp.read("jump:"+ energyBounds[g] +  ", " + pg);
	                }
                    jp.read("draw: " + energyBounds[g] + ", " + pg + "\n");
	                lastplottedp = true;
	                lastplottedn = false;
	            }
	            // pgp keeps the last processed value even for skipped groups, which is where the
	            // step after a gap starts.
	            pgp=pg;
	        }
		}
    	// The previous value and the lastplotted flags are reset so the negative pass does not
    	// join from the last positive point.
    	pgp=0;
        pg = 0;  
        lastplottedn = false;
        lastplottedp = false;
		if (l==2&&someNegative&&isYlog) {
			jp.read("DataSet: " + legendtext + "??Negative");
            // With no colour set, a dark palette colour is chosen and the positive colour becomes
            // two steps brighter; otherwise the negative colour is two steps darker than the
            // positive one.
            if(negativeColor == null) {
                if (positiveColor == null){
                         negativeColor = jp.getDarkColor(jp.getColorIndex()%jp.getColorManager().getDarkColorsLength());
                         positiveColor = negativeColor.brighter().brighter();
                 } else {
                     negativeColor = positiveColor.darker().darker();
                 }
            }
            ((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeColor);
            if (negativeDashStyle >=0 ) ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeDashStyle);
            if(negativeLineWidth == null) {
                if (positiveLineWidth == null) negativeLineWidth = Double.toString(((JavapenoPanel)jp).getPlot().getLineWidth());
                else negativeLineWidth = positiveLineWidth;
            } 
                jp.read("linewidth: " + negativeLineWidth);
            if(negativeLines == null) {
                if (positiveLines == null) negativeLines = ((JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
                else negativeLines = positiveLines;
            } 
                jp.read("lines: " + negativeLines);
            if(negativeMarks == null) {
                if (positiveMarks == null) negativeMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
                else negativeMarks = positiveMarks;
            } 
                jp.read("marks: " + negativeMarks);
            if(negativeImpulses == null) {
                if (positiveImpulses == null) negativeImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
                else negativeImpulses = positiveImpulses;
            } 
            jp.read("impulses: " + negativeImpulses);
            // Mirrors the positive pass for negative values only, plotted as magnitudes; this pass
            // applies no lethargy division.
            for (int g =0;g < groups; g++)
            {
                pg = data[g];
                if (isYlog)
                {
                    pg=Math.abs(pg);
                }
                // A group is drawn only if its raw value is negative; a zero resets both flags,
                // and a positive value sets lastplottedp so the next negative point gets a jump
                // and change step.
                if(!((data[g]<0)&&(!isYlog||(Math.abs(pg)>0))))
                {
                    if (Math.abs(pg)==0)
                    {
                        lastplottedn = false;
                        lastplottedp = false;

                    }
                    else
                    {
                        lastplottedn = false;
                        lastplottedp = true;
                    }
                }
                else
                {
                    if(lastplottedp)
                    {
                		jp.read("jump:"+ energyBounds[g] +  ", " + pgp);
                		jp.read("change:"+ energyBounds[g] +  ", " + pg);
                    }
                    else if(!lastplottedn)
                    {
            			jp.read("jump:"+ energyBounds[g] +  ", " + pg);
                    }
                    jp.read("draw: " + energyBounds[g] + ", " + pg + "\n");
                    lastplottedp = false;
                    lastplottedn = true;
                }
                pgp=pg;
            }
		}
		}
        }
    
	
	
	@Override
	public String getLegend() {
		// The legend is rebuilt on every call, so changes to info or multvalue show up
		// immediately.
		updateLegend();
		return legendtext;
	}
	
	@Override
	public void updateLegend() {
		CentrmCrossSectionDataFile sdf = (CentrmCrossSectionDataFile)datafile;	
		// The return value of the superclass getLegend is ignored; the reaction info, set lazily
		// when missing, is then appended to legendtext.
		super.getLegend();
		if (getInfo()==null) {
			setInfo(datafile.getRxns()[this.ProfileIndex].getText());
		}
		legendtext += getInfo();
		if ((jp!=null)&&(jp.getLegendPosNegValues())) {
		}
		if ((jp!=null)&&(jp.getLegendIntValues())) {
		}
			
	}

	@Override
	public void multSum(double mult) {
		// Only the multiplier is stored and the legend refreshed; data itself is not scaled here.
		multvalue = mult;
		updateLegend();
		return;
	}

	@Override
	public JpenoCell getTableGroup() {
		updateLegend();
		Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
		font = font.deriveFont(Font.BOLD | font.getStyle());
		// The group cell uses the bold label font and the positive colour.
		JpenoCell ret = new JpenoCell(legendtext,this.getPositiveColor(),font);
		return ret;
	}

	/**
	 *	Returns the profile data as an array of doubles
	 */
	public double[] getDoubleProfiles(){
		// Returns the field's own array reference, so changes by the caller affect this profile.
		return data;
	}

	@Override
	public void reloadProfile() {
	    try {
		// Rereads data and bounds the same way as the three-argument constructor and shows the
		// same error dialogs on failure.
		J3DInputStream j3is = new J3DInputStream (new URL(this.datafile.getFileURL()).openStream());
		data = ((CentrmCrossSectionDataFile)datafile).find(j3is, ProfileIndex);
		bounds = ((CentrmCrossSectionDataFile)datafile).getBounds();
		j3is.close();
	    }
	    catch (IOException ie) {
	    Object[] options = { "OK", "Show Stack Trace" };
		int result = JOptionPane.showOptionDialog (null,
					"Error in creating Centrm Cross Section Profile\n" + ie, "Error Message",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
		if (result == JOptionPane.NO_OPTION) {
		    StringWriter stringWriter = new StringWriter();
		    PrintWriter printWriter = new PrintWriter(stringWriter);
		    ie.printStackTrace(printWriter);
		    StringBuffer error = stringWriter.getBuffer();
		    JOptionPane.showMessageDialog(null,error.toString(),"Stack Trace",JOptionPane.INFORMATION_MESSAGE);
		}
	    }
	    catch (JavapenoException je) {
		Object[] options = { "OK", "Show Stack Trace" };
		int result = JOptionPane.showOptionDialog (null,
					"Error in creating Centrm Cross Section Profile\n" + je, "Error Message",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
		if (result == JOptionPane.NO_OPTION) {
		    StringWriter stringWriter = new StringWriter();
		    PrintWriter printWriter = new PrintWriter(stringWriter);
		    je.printStackTrace(printWriter);
		    StringBuffer error = stringWriter.getBuffer();
		    JOptionPane.showMessageDialog(null,error.toString(),"Stack Trace",JOptionPane.INFORMATION_MESSAGE);

		}
	    }
		// Because the flags are only raised, any true value from an earlier load is kept.
		for (int ii = 0; ii <= data.length-1; ii++) {
			if (!(!somePositive||!someNegative)) break;
			if (data[ii] > 0) {
				somePositive = true;
			}
			if (data[ii] < 0) {
				someNegative = true;
			}
		}
	}

	@Override
	public Double[] getProfile() {

		// Boxes each value into a Double array of the same length as data.
		Double[] dbl = new Double[data.length];
			for (int x=0;x<data.length;x++) {
				dbl[x] = data[x];
			}
		return dbl;
	}
	
	
	/**
	 * Returns a flattened calculation profile <b>without</b> error bars
	 * from the data in this profile.
	 * @return A CalcProfile with f(g).
	 */
	@Override
	public CalcProfile getCalcProfile() {

        Vector<PlotPoint> pts = new Vector<PlotPoint>();
		CalcProfile ret = null;

		boolean lastplottedn = false;
		boolean lastplottedp = false;
		// Without a panel, isYlog stays false and every group is emitted as a point.
		boolean isYlog = false;

		if (jp!=null) isYlog = jp.getYLog();
		double pgp = 0;
		double[] energyBounds = ((CentrmCrossSectionDataFile)this.datafile).getBounds();
		
		int groups = energyBounds.length;
		for (int g = 0; g < groups; g++) {
			
			double pg = data[g];
			// Same skip and step rules as the positive pass of makeDataset, but without lethargy
			// division or absolute values; on a log axis only positive values pass, so the result
			// matches.
			if((!(data[g]>0)&&isYlog)||(isYlog&&!(Math.abs(pg)>0))) {
				if (Math.abs(pg)==0) {
					lastplottedn = false;
					lastplottedp = false;
					
				}
				else {
					lastplottedp = false;
					lastplottedn = true;
				}
			}
			else {
				if(lastplottedn) { 
					pts.add(PlotPointFactory.createJumpPoint(energyBounds[g],pgp) );				
					pts.add(PlotPointFactory.createChangePoint(energyBounds[g], pg));
				}
				else if(!lastplottedp) {
					pts.add(PlotPointFactory.createJumpPoint(energyBounds[g],pg));
				}
					pts.add(PlotPointFactory.createDrawPoint(energyBounds[g], pg));

				lastplottedp = true;
				lastplottedn = false;
			}
			pgp=pg;
		}
		
		PlotPoint[] ptArray = new PlotPoint[pts.size()];
		pts.toArray(ptArray);

		double[] sdArray = new double[0];
		// The point array and the inherited connected flag are all the CalcProfile receives.
		ret = new CalcProfile(ptArray,	connected);
		return ret;
	}

	
	
}
