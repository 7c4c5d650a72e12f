/*
 * Loads one column of a SMORES plot file as a per-zone array of values, then turns it into plot
 * commands, table cells or a calculator profile. read skips the header and earlier blocks, slices
 * a fixed-width 14-character column, and records whether any values are positive or negative.
 * makeDataset sends text commands to the panel that draw each zone as a flat step between its two
 * boundaries. In Y-log mode it splits the data into a positive dataset and a negative dataset,
 * using absolute values. The table methods use the header texts and colors that makeDataset sets.
 */
package org.daltedor.io.datatypes.smores;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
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
 * Represents One profile or dataset in a Smores File
 */

public class SmoresProfile extends Profile
{

	/**
	 * Source of the file name, zone and material counts, zone boundaries and this profile's info
	 * text.
	 */
	private SmoresDataFile smoresdatafile;

	/**
	 * One value per zone, filled by read or passed to the second constructor.
	 */
	private Double[] profile;

	/**
	 * The profile array stays null until read or reloadProfile runs; jp is the panel that
	 * makeDataset and the table methods draw into.
	 */
	public SmoresProfile(SmoresDataFile sdf, int index, JavapenoPanel jpp) throws Exception
	{
		smoresdatafile = sdf;
		ProfileIndex = index;
		super.setDataFile(smoresdatafile);
		super.setProfileIndex(ProfileIndex);
		super.setInfo(sdf.getMatIt(index).getText());

		jp = jpp;

	}

	/**
	 * Takes already-parsed values and leaves jp untouched; read uses this to build its result.
	 */
	public SmoresProfile(SmoresDataFile sdf, int index, Double[] p)
	{
		smoresdatafile = sdf;
		ProfileIndex = index;
		profile = p;
		super.setDataFile(smoresdatafile);
		super.setProfileIndex(ProfileIndex);
		super.setInfo(sdf.getMatIt(index).getText());

	}

	public SmoresProfile read(InputStream in) throws Exception
	{
		filename = smoresdatafile.getFileName();
		numzones = smoresdatafile.getNumZones();
		nummats = smoresdatafile.getNumMats();




		// This method reads the file and returns a profile. The code
		// below is for reading the SMORES .plot file. 

		try
		{
			InputStreamReader isr = new InputStreamReader(in);

			BufferedReader br = new BufferedReader(isr);
			// The first six lines are the file header.
			for (int i = 1; i <= 6; i++)
			{
				br.readLine();
			}

			// Each block holds nummats profiles and spans numzones + 3 lines; for example, nummats
			// 3, numzones 10 and ProfileIndex 4 skip 1 * 13 lines.
			for (int i = 1; i <= (ProfileIndex / nummats) * (numzones + 3); i++)
			{
				br.readLine();
			}

			// Column 0 is skipped, so the same example reads column 4 % 3 + 1 = 2, characters 28
			// to 41.
			int columnnumber = (ProfileIndex % nummats) + 1;
			profile = new Double[numzones];

			for (int i = 0; i <= numzones - 1; i++)
			{
				String nextline = br.readLine();

				// Each line must be at least (columnnumber + 1) * 14 characters long, or substring
				// throws.
				profile[i] = Double.valueOf(nextline.substring(columnnumber * 14, (columnnumber + 1) * 14).trim()).doubleValue();

				// Zero sets neither flag.
				if (profile[i] > 0)
					somePositive = true;
				else if (profile[i] < 0)
					someNegative = true;

			}
		}

		catch (FileNotFoundException fnfe)
		{
			System.err.println("File not Found");
		}
		// this.profile is also updated, so callers such as reloadProfile can discard the returned
		// copy.
		return new SmoresProfile(smoresdatafile, ProfileIndex, profile);
	}

	public Double[] getProfile()
	{

		return profile;
	}

	public SmoresDataFile getSmoresDataFile()
	{
		return smoresdatafile;
	}

	public int getProfileIndex()
	{
		return ProfileIndex;
	}

	public String getLegend()
	{
		updateLegend();
		return legendtext;
	}
	public void updateLegend()
	{
		super.getLegend();
		
		// Drops the ".plot" extension and anything after it before the info text is appended.
		int cutoff = legendtext.indexOf(".plot");
		if (cutoff != -1)
			legendtext = legendtext.substring(0, cutoff);
		
		legendtext = legendtext + getInfo();
	} 


	public void makeDataset()
	{

		((JavapenoPanel) jp).getPlot().setHasTitle(true);

		((JavapenoPanel) jp).getPlot().setHasIntValues(true);
		updateLegend();

		SmoresDataFile sdf = smoresdatafile;
		// The y header set here and xHeader below are what getTableHeaders shows.
		if (sdf.getPlote())
			yHeader = "EVREF";
		else
			yHeader = "Volume Fraction";
		xHeader = "Position (cm)";

		boolean lastplottedn = true;

		boolean lastplottedp = true;
		somePositive = false;
		someNegative = false;

		int doneindexp = -1;
		int doneindexn = -1;
		int doneindex = -1;



		int numzones = sdf.getNumZones();
		Double[] Zones = sdf.getZones();

		// Rescans from scratch because the flags were just reset, and stops once both signs are
		// found.
		for (int ii = 0; ii <= profile.length - 1; ii++) // Also check for some
		// negative
		// values, for Log
		// plot
		{
			if (somePositive && someNegative)
				break;

			if (profile[ii].compareTo(new Double(0)) > 0)
				somePositive = true; // graph positive dataset
			if (profile[ii].compareTo(new Double(0)) < 0)
				someNegative = true; // graph negative dataset
		}

		boolean isYlog = jp.getYLog();

		// Zones holds numzones + 1 boundaries, so Zones[numzones] is the right edge of the last
		// zone.
		jp.read("XRange: " + Zones[0] + ", " + Zones[numzones]);

		// Pass 1 draws the whole profile, or only its positive part in log mode; pass 2 draws the
		// negative part and runs only in log mode.
		for (int l = 1; l <= 2; l++)
		{

			if (l == 1 && (somePositive || !isYlog))
			{

				if (isYlog)
					jp.read("DataSet: " + legendtext + "??Positive");

				else
					jp.read("DataSet: " + legendtext + "");

				// If neither color is set, a light color is picked from the panel's color index
				// and the negative color becomes two steps darker; otherwise the missing color is
				// derived from the one that exists.
				if(positiveColor == null){
					if(negativeColor == null){
						positiveColor = jp.getLightColor(jp.getColorIndex() % jp.getColorManager().getLightColorsLength());
						negativeColor = positiveColor.darker().darker();
					} else {
						positiveColor = negativeColor.brighter().brighter();
					}
				}
				((JavapenoPanel) jp).getPlot().setColorByDataset(((JavapenoPanel) jp).getPlot().getCurrentDataset(), positiveColor);

				if(positiveDashStyle >= 0){
					((JavapenoPanel) jp).getPlot().setDashindexByDataset(((JavapenoPanel) jp).getPlot().getCurrentDataset(), positiveDashStyle);
				}
				// Width, lines, marks and impulses each fall back to the negative dataset's value
				// and then to the plot's current setting, so both datasets stay alike unless set
				// apart.
				if(positiveLineWidth == null){
					if(negativeLineWidth == null){
						positiveLineWidth = Double.toString(((JavapenoPanel) jp).getPlot().getLineWidth());
					} else
						positiveLineWidth = negativeLineWidth;
				}
				jp.read("linewidth: " + positiveLineWidth);
				if(positiveLines == null){
					if(negativeLines == null)
						positiveLines = ((JavapenoPanel) jp).getPlot().getConnected() ? "on" : "off";
					else
						positiveLines = negativeLines;
				}
				jp.read("lines: " + positiveLines);
				if(positiveMarks == null){
					if(negativeMarks == null)

						positiveMarks = ((JavapenoPanel) jp).getPlot().getMarksStyle();
					else
						positiveMarks = negativeMarks;

				}
				jp.read("marks: " + positiveMarks);
				if(positiveImpulses == null){
					if(negativeImpulses == null)

						positiveImpulses = ((JavapenoPanel) jp).getPlot().getImpulses() ? "on" : "off";
					else 
						positiveImpulses = negativeImpulses;
				}

				jp.read("impulses: " + positiveImpulses);

				// Each zone g becomes a horizontal step from Zones[g] to Zones[g + 1] at its
				// value.
				for (int g = 0; g <= numzones - 1; g++)
				{

					double pg = profile[g];

					// A log axis cannot show negative numbers, so magnitudes are plotted and the
					// sign decides which dataset a zone belongs to.
					if (isYlog)
						pg = Math.abs(pg);

					// A zero cannot go on a log axis; clearing both flags makes the next zone
					// start a new segment.
					if (isYlog && Math.abs(pg) == 0)
					{
						lastplottedn = false;
						lastplottedp = false;
					}
					else if ((profile[g] >= 0 || !isYlog) && (lastplottedp || lastplottedn) && Math.abs(pg) >= 0)
					{ // Draw

						// A value of 3.0 in a zone bounded by 1.0 and 2.0 sends draw points (1.0,
						// 3.0) and (2.0, 3.0).
						jp.read("draw: " + Zones[g] + ", " + pg);
						jp.read("draw: " + Zones[g + 1] + ", " + pg);
						lastplottedp = true;
						lastplottedn = false;
					}
					// end positive data section
					else if ((profile[g] >= 0 || !isYlog) && !lastplottedp && Math.abs(pg) >= 0)
					{
						// Reached only after a zero reset both flags; the skip starts a new line
						// segment at the zone's left edge.
						jp.read("skip: " + Zones[g] + ", " + pg);
						jp.read("draw: " + Zones[g + 1] + ", " + pg);
						lastplottedp = true;
						lastplottedn = false;
					}

					else
					{
						// A zone of the wrong sign gives only a skip point at its right edge, so
						// this dataset does not connect across it.
						jp.read("skip: " + Zones[g + 1] + ", " + pg);
						lastplottedp = false;
						lastplottedn = true;

					}

				}

			}

			// The pen flags carry over from pass 1 and are not reset here.
			if (l == 2 && someNegative && isYlog)
			{
				jp.read("DataSet: " + legendtext + "??Negative");

				if(negativeColor == null){
					if(positiveColor == null){
						negativeColor = jp.getDarkColor(jp.getColorIndex() % jp.getColorManager().getDarkColorsLength());
						positiveColor = negativeColor.brighter().brighter();
					} else {
						negativeColor = positiveColor.darker().darker();
					}
				}

				((JavapenoPanel) jp).getPlot().setColorByDataset(((JavapenoPanel) jp).getPlot().getCurrentDataset(), negativeColor);

				if(negativeDashStyle >= 0){
					((JavapenoPanel) jp).getPlot().setDashindexByDataset(((JavapenoPanel) jp).getPlot().getCurrentDataset(), negativeDashStyle);
				}
				
				if(negativeLineWidth == null){
					if(positiveLineWidth == null){
						negativeLineWidth = Double.toString(((JavapenoPanel) jp).getPlot().getLineWidth());
					} else
						negativeLineWidth = positiveLineWidth;
				}
				jp.read("linewidth: " + negativeLineWidth);
				if(negativeLines == null){
					if(positiveLines == null)
						negativeLines = ((JavapenoPanel) jp).getPlot().getConnected() ? "on" : "off";
					else
						negativeLines = positiveLines;
				}
				jp.read("lines: " + negativeLines);
				if(negativeMarks == null){
					if(positiveMarks == null)

						negativeMarks  = ((JavapenoPanel) jp).getPlot().getMarksStyle();
					else
						negativeMarks = positiveMarks;

				}

				jp.read("marks: " + negativeMarks );
				if(negativeImpulses == null){
					if(positiveImpulses == null)

						negativeImpulses = ((JavapenoPanel) jp).getPlot().getImpulses() ? "on" : "off";
					else 
						negativeImpulses = positiveImpulses;
				}

				jp.read("impulses: " + negativeImpulses);

				for (int g = 0; g <= numzones - 1; g++)
				{

					// The same step logic as pass 1, with profile[g] <= 0 choosing the zones.
					double pg = profile[g];

					if (isYlog)
						pg = Math.abs(pg);

					if (isYlog && Math.abs(pg) == 0)
					{
						lastplottedn = false;
						lastplottedp = false;
					}
					else if (profile[g] <= 0 && (lastplottedp || lastplottedn) && Math.abs(pg) >= 0)
					{
						jp.read("6draw: " + Zones[g] + ", " + pg);
						jp.read("7draw: " + Zones[g + 1] + ", " + pg);
						lastplottedn = true;
						lastplottedp = false;
					} // end negative data section
					else if (profile[g] <= 0 && !lastplottedn && Math.abs(pg) >= 0)
					{
						jp.read("skip: " + Zones[g] + ", " + pg);
						jp.read("8draw: " + Zones[g + 1] + ", " + pg);
						lastplottedn = true;
						lastplottedp = false;
					}

					else
					{
						jp.read("skip: " + Zones[g + 1] + ", " + pg);
						lastplottedn = false;
						lastplottedp = true;
					}
				}

			}
		}

	}

	/** 
	 * Many profiles have horizontal boundaries between different values, 
	 * all boundaries do not have the same value, this returns an array of all the boundaries.
	 */
	public double[] getBoundaries()
	{
		// Uses the inherited datafile field rather than smoresdatafile.
		return ((SmoresDataFile)datafile).getZoneBounds();
	}

	/**
	 * Returns a table that represents this dataset, as organized as is handled in the 
	 * JTable class in java.
	 * @return The table representing this dataset. The inner arrays should be the rows of the table, 
	 * and should be filled with JpenoCell values. the values will be displayed in the column order in 
	 * which they are stored.
	 */
	public Object[][] getTableData()
	{
		// There is one row per zone, and bounds[x + 1] must exist for the last zone.
		double[] bounds = getBoundaries();
		Color color = getPositiveColor();
		Font font = ((JavapenoPanel) jp).getPlot().getTickFont();

		ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
		for(int x = 0; x < profile.length;x ++){
			double yVal = profile[x];
			JpenoCell[] ret;
			
			if(jp.getErrorBars()){
				ret = new JpenoCell[4];
			} else {
				ret = new JpenoCell[2];
			}
			// In log mode, negative values take the negative dataset's color to match the plot.
			color = getPositiveColor();
			// Ensure that normal/abnormal datasets get different colors
			if(jp.getYLog() && yVal < 0){
				color = getNegativeColor();
			}
			String yString = ""+yVal;	
			// For boundaries 0.0 and 1.5 with value 2.0, the row reads "0.0 to 1.5" and "2.0".
			String xString = bounds[x] + " to " + bounds[x + 1];

			ret[0] = new JpenoCell(xString,  color, font);
			ret[1] = new JpenoCell(yString, color,font, yVal);			

			// put in for good measure, there's nothing here yet
			if(jp.getErrorBars()){
				// The error columns are zero placeholders so rows match the four headers shown
				// when error bars are on.
				ret[2] = new JpenoCell("0.0", color, font, 0.0);
				ret[3] = new JpenoCell("0.0", color, font, 0.0);
			}
			retHold.add(ret);
		}


		//get the array and return it. 
		Object[][] ret = new Object[retHold.size()][];
		// Copies the row arrays into the Object[][] shape the table expects.
		for(int x = 0; x < retHold.size();x ++){
			ret[x] = retHold.get(x);
		}



		return ret;
	}

	/**
	 * Returns an array of cells that represents this dataset's headers, or data titles, shown over the table.
	 * @return the headers
	 */
	public Object[] getTableHeaders()
	{
		Object[] ret;

		// The header count must match the row width in getTableData.
		if(jp.getErrorBars()){
			ret = new Object[4];
		} else {
			ret = new Object[2];
		}

		Font font = ((JavapenoPanel) jp).getPlot().getTickFont();
		font = font.deriveFont(Font.BOLD|font.getStyle());
		// xHeader and yHeader get their values in makeDataset, so headers reflect its last run.
		ret[0] = new JpenoCell(xHeader, getPositiveColor(),font);
		ret[1] = new JpenoCell(yHeader, getPositiveColor(),font);
		if(jp.getErrorBars()){
			ret[2] = new JpenoCell("Error Low", getPositiveColor(),font);
			ret[3] = new JpenoCell("Error High", getPositiveColor(),font);
		}
		return ret;
	}
	
	public JpenoCell getTableGroup(){
		// Refreshes legendtext so the group label matches the plot's dataset name.
		updateLegend();
		
		Font font = ((JavapenoPanel) jp).getPlot().getLabelFont();
		font = font.deriveFont( Font.BOLD | font.getStyle());
		
		JpenoCell ret = new JpenoCell(legendtext ,getPositiveColor(), font);
		return ret;
	}
	
	public void multSum(double mult)
	{

	}
	
public void reloadProfile(){
    	
    	try
		{
			// Rereads this profile's column from the data file's URL and overwrites profile and
			// the sign flags.
			this.read(new URL(this.getDataFile().getFileURL()).openStream());
			super.setInfo(smoresdatafile.getMatIt(ProfileIndex).getText());
		}
		catch (Exception ie)
		{
			System.err.println("Unexpected Exception");
			ie.printStackTrace();
		}
    }
	public CalcProfile getCalcProfile(){
		Vector<PlotPoint> pts = new Vector<PlotPoint>();
		CalcProfile ret = null;
		
		boolean lastplottedn = true;
		boolean lastplottedp = true;
		// isYlog is never set to true here, so only pass 1 runs, and each zone takes the draw
		// branch.
		boolean isYlog = false;
		double pgp = 0.0;



		int numzones = smoresdatafile.getNumZones();
		Double[] Zones = smoresdatafile.getZones();

		// With zone boundaries [0, 1, 2] and values [5, 7], pass 1 collects points (0,5), (1,5),
		// (1,7) and (2,7).
		for (int l = 1; l <= 2; l++)
		{

			if (l == 1 && (somePositive || !isYlog))
			{




				for (int g = 0; g <= numzones - 1; g++)
				{

					double pg = profile[g];

					if ((profile[g] >= 0 || !isYlog) && (lastplottedp || lastplottedn) && Math.abs(pg) >= 0)
					{ // Draw

						
				
								pts.add(PlotPointFactory.createDrawPoint(Zones[g].doubleValue(), pg));
								pts.add(PlotPointFactory.createDrawPoint(Zones[g + 1].doubleValue(), pg));
								
				 		lastplottedp = true;
						lastplottedn = false;
					}
					// end positive data section
					else if ((profile[g] >= 0 || !isYlog) && !lastplottedp && Math.abs(pg) >= 0)
					{
						
						pts.add(PlotPointFactory.createSkipPoint(Zones[g].doubleValue(), pg));
						pts.add(PlotPointFactory.createDrawPoint(Zones[g + 1].doubleValue(), pg));
						lastplottedp = true;
						lastplottedn = false;
					}

					else
					{

						pts.add(PlotPointFactory.createSkipPoint(Zones[g + 1].doubleValue(), pg));
						lastplottedp = false;
						lastplottedn = true;

					}

				}

			}

			if (l == 2 && someNegative && isYlog)
			{
				

				for (int g = 0; g <= numzones - 1; g++)
				{

					double pg = profile[g];

					

					if (isYlog && Math.abs(pg) == 0)
					{
						lastplottedn = false;
						lastplottedp = false;
					}
					else if (profile[g] <= 0 && (lastplottedp || lastplottedn) && Math.abs(pg) >= 0)
					{
						pts.add(PlotPointFactory.createDrawPoint(Zones[g].doubleValue(), pg));
						pts.add(PlotPointFactory.createDrawPoint(Zones[g].doubleValue(), pg));
						lastplottedn = true;
						lastplottedp = false;
					} // end negative data section
					else if (profile[g] <= 0 && !lastplottedn && Math.abs(pg) >= 0)
					{
						pts.add(PlotPointFactory.createSkipPoint(Zones[g].doubleValue(), pg));
						pts.add(PlotPointFactory.createDrawPoint(Zones[g].doubleValue(), pg));
						lastplottedn = true;
						lastplottedp = false;
					}

					else
					{
						pts.add(PlotPointFactory.createSkipPoint(Zones[g + 1].doubleValue(), pg));
						lastplottedn = false;
						lastplottedp = true;
					}
				}

			}
		}
		PlotPoint[] ptArray = new PlotPoint[pts.size()];
		// reverse the order of the collected points
		for(int x = pts.size()-1; x >= 0; x --){
			ptArray[pts.size() - x - 1] = pts.get(x);
		}
		double[] sdArray = new double[0];
		// connected is the inherited field that tells whether the points are joined.
		ret = new CalcProfile(ptArray, connected);
		return ret;
	}

}
