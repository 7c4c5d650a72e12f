/*
 * Loads one profile's per-group values and group boundaries from a spectral data file, and
 * presents them as plot commands, table rows and calculator points. The panel constructor and
 * reloadProfile both open the file's URL, call find for this ProfileIndex and then getBounds, and
 * scan the values into the somePositive/someNegative flags. makeDataset uses those flags to decide
 * which datasets to emit. It sends text commands through jp.read, drawing each group as a
 * histogram bar between two boundaries. The style fields are shared between the positive and
 * negative datasets so that both stay visually paired.
 */
package org.daltedor.io.datatypes.ICSBEPSpectral;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;

import ptolemy.plot.PlotPoint;

public class ICSBEPSpectralProfile extends Profile {

	/**
	 * Group boundaries; group g spans bounds[g+1] (low edge) to bounds[g] (high edge), so the
	 * plotting code expects them in descending order, e.g. {10, 4, 1} gives groups 10..4 and 4..1.
	 */
	private double[] bounds;
	/**
	 * One value per group for this profile; it is an empty array after a failed read in the panel
	 * constructor.
	 */
	private double[] data;

	/**
	 * Sets only the file and index; data and bounds stay unset until reloadProfile reads them.
	 */
	public ICSBEPSpectralProfile(DataFile df, int index) throws Exception{

		datafile=df;
		ProfileIndex=index;
	}

	/**
	 * Reads the data immediately; read errors are reported in dialogs instead of being thrown, so
	 * the object is still built.
	 */
	public ICSBEPSpectralProfile(ICSBEPSpectralDataFile sdf, int index, JavapenoPanel jpp){
		datafile=sdf;
		ProfileIndex=index;

		setJPlot(jpp);

		data=new double[0];
		try{

			// A fresh stream is opened from the file URL for each read, and find consumes it for
			// this profile index.
			InputStream in = new URL(sdf.getFileURL()).openStream();

			data=((ICSBEPSpectralDataFile)datafile).find(in, ProfileIndex);
			bounds=((ICSBEPSpectralDataFile)datafile).getBounds();

			in.close();
		}
		catch(IOException ie){
			// Choosing option index 1 ("Show Stack Trace") shows the full trace in a second
			// dialog.
			Object[] options = { "OK", "Show Stack Trace" };

			if(JOptionPane.showOptionDialog(null, "Error in creating Centrm Flux Tab1 Profile\n"+ie, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0])==1){
				StringWriter  stringWriter  = new StringWriter();
				PrintWriter   printWriter   = new PrintWriter( stringWriter );
				ie.printStackTrace( printWriter );
				StringBuffer  error  = stringWriter.getBuffer();  

				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);

			}

		}
		catch(JavapenoException je){
			Object[] options = { "OK", "Show Stack Trace" };

			if(JOptionPane.showOptionDialog(null, "Error in creating Flux Tab1 Profile\n"+je, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0])==1){
				StringWriter  stringWriter  = new StringWriter();
				PrintWriter   printWriter   = new PrintWriter( stringWriter );
				je.printStackTrace( printWriter );
				StringBuffer  error  = stringWriter.getBuffer();  

				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}

		// Zero values set neither flag; the scan stops early once both signs have been seen.
		for(int ii=0;ii<=data.length-1;ii++){
			if(somePositive&&someNegative)
				break;
			if(data[ii]>0)
				somePositive=true;
			if(data[ii]<0)
				someNegative=true;
		}


	}

	@Override
	public double[] getBoundaries(){
		return this.bounds;
	}

	@Override
	public Object[][] getTableData(){

		// One row per data value, with x taken from the boundary at the same index; the error
		// columns are filled with zeros when error bars are on.
		double bounds[] = getBoundaries();

	    Color color=getPositiveColor();
		Font font=((JavapenoPanel)jp).getPlot().getTickFont();

		ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();

		for(int x=0;x<data.length;x++){
			double yVal = data[x];

			JpenoCell[] ret;

			if(jp.getErrorBars())
				ret = new JpenoCell[4];
			else
				ret = new JpenoCell[2];

		    color=getPositiveColor();
		    // Only log plots split negative values into their own dataset, so only they get the
		    // negative colour in the table.
		    if(jp.getYLog()&&(yVal<0)){
		    	color=getNegativeColor();
		    }

		    String yString = ""+yVal;

		    double xVal = bounds[x];
		    String xString = Double.toString(xVal);

			ret[0] = new JpenoCell(xString,color, font, xVal);
		    ret[1] = new JpenoCell(yString,color, font, yVal);
		    if(jp.getErrorBars()){
		    	ret[2] = new JpenoCell("0.0",color, font, 0.0);
		    	ret[3] = new JpenoCell("0.0",color, font, 0.0);
		    }
		    retHold.add(ret);
		}

		// Copies the collected rows into the Object[][] shape the table expects.
		Object[][] ret = new Object[retHold.size()][];
		for(int x=0; x<retHold.size(); x++)
			ret[x] = retHold.get(x);

		return ret;
	}

	@Override
	public Object[] getTableHeaders(){
	    Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
	    // Headers use the bold variant of the plot's tick font.
	    font = font.deriveFont(font.getStyle()|Font.BOLD);

	    JpenoCell[] ret;
	    if(jp.getErrorBars())
	    	ret = new JpenoCell[4];
	    else
	    	ret = new JpenoCell[2];

	    ret[0] = new JpenoCell(xHeader,getPositiveColor(), font);
	    ret[1] = new JpenoCell(yHeader,getPositiveColor(), font);
	    if(jp.getErrorBars()){
	    	ret[2] = new JpenoCell("Error Low",getPositiveColor(), font);
	    	ret[3] = new JpenoCell("Error High",getPositiveColor(), font);
	    }
	    return ret;
	}

	@Override
	public void makeDataset(){

		setInfo(datafile.getRxns()[ProfileIndex].getText());

		double energyBounds[]=((ICSBEPSpectralDataFile)datafile).getBounds();

		updateLegend();
		((JavapenoPanel)jp).getPlot().setHasTitle(true);

		boolean lastplottedn=false;
		boolean lastplottedp=false;
		double pgp=0.0;


		int groups=energyBounds.length;
		xHeader = "ICSBEPSpectral Table X Axis";
		yHeader = "ICSBEPSpectral Table Y Axis";

		boolean isYlog = jp.getYLog();

		// If every value is zero, no dataset is emitted and only a message is shown.
		if(!somePositive&&!someNegative)
			JOptionPane.showMessageDialog(null, "All points on this plot are zero.", "Zero Plot", JOptionPane.INFORMATION_MESSAGE);
		else{

			int numprofiles=0;

			// The x range runs from the last (lowest) boundary to the first (highest).
			jp.read("XRange: "+energyBounds[groups-1]+", "+energyBounds[0]);
			// Pass 1 plots the positive dataset, pass 2 the negative one (log scale only)
			for(int l=1;l<=2;l++){

				// In linear scale all values go into one dataset in this pass; in log scale this
				// pass runs only if some values are positive.
				if((l==1)&&(somePositive||!isYlog)){

					if(isYlog){
						jp.read("DataSet: "+legendtext+"??Positive");
					}else
						jp.read("DataSet: "+legendtext+"");


					//Set the color
					if (positiveColor == null){
						// Whichever colour is already set, the other is derived from it by two
						// darker or brighter steps; if neither is set, a light colour is chosen
						// from the panel's colour index.
						if (negativeColor == null){
							positiveColor = jp.getLightColor((jp.getColorIndex()% jp.getColorManager().getLightColorsLength()));
							negativeColor = positiveColor.darker().darker();
						} else {
							positiveColor = negativeColor.brighter().brighter();
						}
					}
					((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveColor);

					//Set the DashStyle
					if (positiveDashStyle >= 0){
						((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveDashStyle);
					}
					//Set the linewidth
					if (positiveLineWidth == null){
						// Each style setting falls back to the other sign's setting and then to
						// the plot default, so both datasets share a style unless one is set
						// explicitly.
						if (negativeLineWidth == null){
							positiveLineWidth = Double.toString( ((JavapenoPanel)jp).getPlot().getLineWidth());
						} else {
							positiveLineWidth = negativeLineWidth;
						}
					}
					jp.read("linewidth: "+positiveLineWidth);

					//Set the lines
					if (positiveLines == null){
						if (negativeLines == null){
							positiveLines = ((JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
						} else {
							positiveLines = negativeLines;
						}
					}
					jp.read("lines: "+positiveLines);

					//Set the marks
					if (positiveMarks == null){
						if (negativeMarks == null){
							positiveMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
						} else {
							positiveMarks = negativeMarks;
						}
					}
					jp.read("marks: "+positiveMarks);


					//Set the impulses
					if (positiveImpulses == null){
						if (negativeImpulses == null){
							positiveImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
						} else {
							positiveImpulses = negativeImpulses;
						}
					}
					jp.read("impulses: "+positiveImpulses);



					for(int g=0;g<groups-1;g++){

						double pg=data[g];
						if(jp.getLethargy()){

							// This equals pg / ln(bounds[g]/bounds[g+1]), a per-unit-lethargy
							// value; e.g. bounds 10 and 1 with pg 4.6 give 4.6/2.303 ≈ 2.0.
							pg=-pg/(-Math.log(bounds[g])+Math.log(bounds[g+1]));
						}
						if(isYlog){
							pg=Math.abs(pg);
						}

						// In log scale, non-positive groups are skipped here; a skipped negative
						// sets lastplottedn so that the next positive bar starts a new edge, while
						// a zero clears both flags.
						if((!(data[g]>0.0)&&isYlog)||(isYlog&&!(Math.abs(pg)>0.0))){


							if(Math.abs(pg)==0.0){
								lastplottedn=false;
								lastplottedp=false;
							}else{
								lastplottedp=false;
								lastplottedn=true;
							}
						}else{

							// After a negative group, the code jumps to this boundary at the
							// previous value and then changes to the new one to draw the vertical
							// edge; after a gap, it only jumps; after a positive bar, the line
							// continues.
							if(lastplottedn){
								jp.read("jump:"+bounds[g]+", "+pgp);
								jp.read("change:"+bounds[g]+", "+pg);
							}else if(!lastplottedp)
								jp.read("jump:"+bounds[g]+", "+pg);

							// Linear mode uses the midpoint, e.g. bounds 10 and 4 give 3 + 4 = 7;
							// lethargy mode gives (a-b)/ln(a/b), e.g. 9/2.303 ≈ 3.91 for 10 and 1.
							double nextx = bounds[g] - bounds[g+1];
							if (jp.getLethargy()){
								nextx /= (Math.log(bounds[g]) - Math.log(bounds[g+1]));
							}else{
								nextx = (nextx/2)+bounds[g+1];

							}

							// The hist command gets the x position, the value, zero low and high
							// errors, then the low and high group edges.
							jp.read("hist: "+nextx+", "+pg+", 0.0, 0.0, "+bounds[g+1]+", "+bounds[g]);
							lastplottedp=true;
							lastplottedn=false;
						}
						pgp=pg;
					}

				}
				// Tracking resets between passes so the negative pass starts with a jump instead
				// of continuing the positive line.
				pgp=0.0;
				lastplottedn=false;
				lastplottedp=false;

				// Pass 2 runs only on a log scale when some values are negative, plotting their
				// magnitudes.
				if(l==2&&(someNegative&&isYlog)){
					jp.read("DataSet: "+legendtext+"??Negative");

					//Set the color
					if (negativeColor == null){
						if (positiveColor == null){
							negativeColor = jp.getDarkColor((jp.getColorIndex()% jp.getColorManager().getDarkColorsLength()));
							positiveColor = negativeColor.brighter().brighter();
						} else {
							negativeColor = positiveColor.darker().darker();
						}
					}
					((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeColor);

					//Set the DashStyle
					if (negativeDashStyle >= 0){
						((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeDashStyle);
					}

					//Set the linewidth
					if (negativeLineWidth == null){
						if (positiveLineWidth == null){
							negativeLineWidth = Double.toString( ((JavapenoPanel)jp).getPlot().getLineWidth());
						} else {
							negativeLineWidth = positiveLineWidth;
						}
					}
					jp.read("linewidth: "+negativeLineWidth);

					//Set the lines
					if (negativeLines == null){
						if (positiveLines == null){
							negativeLines = ((JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
						} else {
							negativeLines = positiveLines;
						}
					}
					jp.read("lines: "+negativeLines);

					//Set the marks
					if (negativeMarks == null){
						if (positiveMarks == null){
							negativeMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
						} else {
							negativeMarks = positiveMarks;
						}
					}
					jp.read("marks: "+negativeMarks);

					//Set the impulses
					if (negativeImpulses == null){
						if (positiveImpulses == null){
							negativeImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
						} else {
							negativeImpulses = positiveImpulses;
						}
					}
					jp.read("impulses: "+negativeImpulses);



					for(int g=0;g<groups-1;g++){
						double pg=data[g];
						if(jp.getLethargy()){
							pg=-pg/(-Math.log(bounds[g])+Math.log(bounds[g+1]));
						}
						if(isYlog)
							pg=Math.abs(pg);
						// Non-negative groups are not drawn in this pass; a positive group sets
						// lastplottedp so that the next negative bar draws an edge from it, and a
						// zero clears both flags.
						if(data[g]<0&&(!isYlog||Math.abs(pg)>0)){

							/*If the last point plotted was on the positive side*/
							if(lastplottedp){
								jp.read("jump:"+bounds[g]+", "+pgp);
								jp.read("change:"+bounds[g]+", "+pg);
							}
							/*else, if the last point plotted was not on the negative side*/
							else if(!lastplottedn){
								jp.read("jump:"+bounds[g]+", "+pg);
							}

							double nextx = bounds[g] - bounds[g+1];
							if (jp.getLethargy())
								nextx /= (Math.log(bounds[g]) - Math.log(bounds[g+1]));
							else
								nextx = (nextx/2)+bounds[g+1];

							jp.read("hist: "+nextx+", "+pg+", 0.0, 0.0, "+bounds[g+1]+", "+bounds[g]);
							lastplottedp=false;
							lastplottedn=true;
						}else
							if(Math.abs(pg)==0.0){
								lastplottedn=false;
								lastplottedp=false;
							}else{
								lastplottedn=false;
								lastplottedp=true;
							}
						pgp=pg;
					}
				}
			}


		}

	}

	@Override
	public String getLegend(){
		// The legend is rebuilt on each call so that it reflects the current info text.
		updateLegend();
		return legendtext;
	}

	/**
	 * Returns 0 when no data has been loaded; otherwise the plain sum of group values scaled by
	 * multvalue.
	 */
	public double getSum(){
		if(data==null)
			return 0.0;
		double sum=0.0;

		for(int x=0;x<data.length;x++)
			sum += data[x];

		return new Double(sum*multvalue);

	}

	@Override
	public void updateLegend(){
		ICSBEPSpectralDataFile sdf=(ICSBEPSpectralDataFile)datafile;

		// The return value is discarded; getInfo() is then appended to legendtext.
		super.getLegend();

		legendtext += getInfo();

	}

	@Override
	public JpenoCell getTableGroup(){
		// The table group header shows the refreshed legend in the bold label font.
		updateLegend();

		Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
		font = font.deriveFont(font.getStyle()|Font.BOLD);

		JpenoCell ret = new JpenoCell(legendtext,getPositiveColor(), font);
		return ret;
	}

	@Override
	public void multSum(double mult){
		//Nothing
	}

	@Override
	public void reloadProfile() throws IOException, UnsupportedOperationException{
		//Need to reload the data
		try{

			// Repeats the constructor's read, so a failure leaves the previous data in place and
			// shows a dialog instead of throwing.
			InputStream in = new URL(datafile.getFileURL()).openStream();

			data=((ICSBEPSpectralDataFile)datafile).find(in, ProfileIndex);
			bounds=((ICSBEPSpectralDataFile)datafile).getBounds();

			in.close();
		}
		catch(IOException ie){
			Object[] options = { "OK", "Show Stack Trace" };

			if(JOptionPane.showOptionDialog(null, "Error in creating Centrm Flux Tab1 Profile\n"+ie, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0])==1){
				StringWriter  stringWriter  = new StringWriter();
				PrintWriter   printWriter   = new PrintWriter( stringWriter );
				ie.printStackTrace( printWriter );
				StringBuffer  error  = stringWriter.getBuffer();  

				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);

			}

		}
		catch(JavapenoException je){
			Object[] options = { "OK", "Show Stack Trace" };

			if(JOptionPane.showOptionDialog(null, "Error in creating Flux Tab1 Profile\n"+je, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0])==1){
				StringWriter  stringWriter  = new StringWriter();
				PrintWriter   printWriter   = new PrintWriter( stringWriter );
				je.printStackTrace( printWriter );
				StringBuffer  error  = stringWriter.getBuffer();  

				JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
			}
		}

		// The flags are only raised here and never cleared.
		for(int ii=0;ii<=data.length-1;ii++){
			if(somePositive&&someNegative)
				break;
			if(data[ii]>0)
				somePositive=true;
			if(data[ii]<0)
				someNegative=true;
		}

	}

	@Override
	public Double[] getProfile(){
		// Boxes each value into a new array.
		Double[] ret = new Double[data.length];
		for(int x=0;x<data.length;x++)
			ret[x]=data[x];
		return ret;
	}

	@Override
	public org.daltedor.javapeno.calculator.CalcProfile getCalcProfile(){
		// Mirrors the positive pass of makeDataset, without lethargy scaling or absolute values
		// and always using the midpoint x; with no panel, isYlog stays false and every group
		// becomes a point.
		Vector<PlotPoint> pts = new Vector<PlotPoint>();
		org.daltedor.javapeno.calculator.CalcProfile ret = null;

		boolean lastplottedn=false;
		boolean lastplottedp=false;
		boolean isYlog = false;
		if (jp != null)
			isYlog = jp.getYLog();

		double pgp=0.0;

		double[] energyBounds = ((ICSBEPSpectralDataFile)datafile).getBounds();

		int groups=energyBounds.length;

		for(int g=0;g<groups-1;g++){
			double pg=data[g];
			if((!(data[g]>0.0)&&isYlog)||(isYlog&&!(Math.abs(pg)>0.0))){
				if(Math.abs(pg)==0.0){
					lastplottedn=false;
					lastplottedp=false;
				}else{
					lastplottedp=false;
					lastplottedn=true;
				}
			}else{

				if(lastplottedn){
					pts.add(PlotPointFactory.createJumpPoint(bounds[g], pgp));
					pts.add(PlotPointFactory.createChangePoint(bounds[g], pg));
				}else if(!lastplottedp)
					pts.add(PlotPointFactory.createJumpPoint(bounds[g],pg));

				double nextx = bounds[g] - bounds[g+1];
				nextx = (nextx/2)+bounds[g+1];

				pts.add(PlotPointFactory.createHistographPoint(nextx, pg, 0.0, 0.0, bounds[g+1], bounds[g]));
				lastplottedp=true;
				lastplottedn=false;
			}
			pgp=pg;
		}
		PlotPoint[] ptArray = new PlotPoint[pts.size()];
		pts.toArray(ptArray);
		double[] sdArray = new double[0];

		// The connected setting from the inherited field decides whether the calculator profile's
		// points are joined.
		ret = new CalcProfile(ptArray, this.connected);
		return ret;
	}

}
