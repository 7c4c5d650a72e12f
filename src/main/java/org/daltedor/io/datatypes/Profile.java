package org.daltedor.io.datatypes;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

import ptolemy.plot.Plot;

/**
 * This is the abstract Profile class inherited by all
 * Profiles. Each dataformat has its own profile inheriting
 * from this class.
 */

public abstract class Profile {
	// TODO: need to clean this up to have this more generic
	protected boolean somePositive=false,someNegative=false;
	protected InputStream in;
	protected String filename;
	protected JPlot jp;
	protected String legendtext;
	protected int ProfileIndex,numzones,ProfileLineCount,nummats;
	protected double multiplier;
	/**
	 * Defaults to 1, while multiplier starts at 0 until setMultiplier is called; the two fields
	 * are separate.
	 */
	protected double multvalue = 1;
	protected Color positiveColor;
	protected Color negativeColor;
	protected String positiveErrorBars;
	protected String negativeErrorBars;
	protected String positiveMarks;
	protected String negativeMarks;
	protected String positiveLines;
	protected String negativeLines;
	protected String positiveLineWidth;
	protected String negativeLineWidth; 
	protected int positiveDashStyle=0,negativeDashStyle=0;
	protected String positiveImpulses=null,negativeImpulses=null;
	/**
	 * These two header strings are final and are returned as they are by getSdMin() and
	 * getSdMax().
	 */
	protected final String sdMin="Error Low";
	protected final String sdMax="Error High";
	protected String xHeader = "", yHeader="",zHeader="";
	protected boolean connected;
	protected DataFile datafile;

	protected String nextline;
	protected String info;
	/**
	 * Instantiates a new Profile object.
	 *
	 * @param df the df
	 * @param index the index
	 * @throws Exception the exception
	 */
	public Profile(DataFile df, int index) throws Exception
	{
		datafile=df;
		ProfileIndex=index;
		// Every constructor sets the same defaults, no normalization and line drawing taken from
		// the shared options store, so a new constructor should do the same.
		normalizationType = Plot.Normalization.NONE;
		connected = JpenoOptionsStore.getJpenoOptionsStore().isLines();
	}
	
	/**
	 * Instantiates a new Profile object.
	 *
	 * @param df the df
	 * @param index the index
	 * @param values the values
	 */
	public Profile(DataFile df, int index,Float[] values) {
		datafile=df;
		ProfileIndex=index;
		normalizationType = Plot.Normalization.NONE;
		connected = JpenoOptionsStore.getJpenoOptionsStore().isLines();
	}

	/**
	 * Instantiates a new Profile object.
	 */
	public Profile()
	{
		normalizationType = Plot.Normalization.NONE;
		connected = JpenoOptionsStore.getJpenoOptionsStore().isLines();
	}
	
	/**
	 * Gets the multiplier.
	 *
	 * @return the multiplier
	 */
	public double getMultiplier() {
		return multiplier;
	}
	
	
	/**
	 * Sets the multiplier.
	 *
	 * @param mul the new multiplier
	 */
	public void setMultiplier(double mul) {
		multiplier = mul;
	}
	
	/**
	 * This field is public, so callers may set it directly without going through
	 * setNormalizationType.
	 */
	public Plot.Normalization normalizationType;


	/**
	 * Gets the normalizationType.
	 *
	 * @return the normalizationType
	 */
	public Plot.Normalization getNormalizationType() {
		return normalizationType;
	}


	/**
	 * Sets the normalizationType.
	 *
	 * @param normalizationType the normalizationType to set
	 */
	public void setNormalizationType(Plot.Normalization normalizationType) {
		this.normalizationType = normalizationType;
	}


	/**
	 * Gets the profile contained inside the profile.
	 * This is a non-javapeno3d profile.
	 *
	 * @return the profile
	 */
	public abstract Double[] getProfile();
	
	
	/**
	 * Gets the 3d profile; empty by default.
	 *
	 * @return the profile3d
	 */
	public J3DData getProfile3d()
	{
                // The base class gives an empty 0 by 0 data set, so two-dimensional formats need
                // not override this.
                double[][] del = new double[0][0];
                return new J3DData(del);
	}
	
	/**
	 * Gets the datasource of the given profile.
	 *
	 * @return the datafile that it is located in
	 */
	public DataFile getDataFile()
	{
		return datafile;
	}
	
	/**
	 * Gets the profile index that it has within its datafile
	 *
	 * @return index number of profile's dataset within datafile
	 */
	public int getProfileIndex()
	{
		return ProfileIndex;
	}
	
	/**
	 * Sets the profile index.
	 *
	 * @param i the new profile index
	 */
	public void setProfileIndex(int i)
	{
		ProfileIndex=i;
	}
	
	
	/**
	 * Sets the datafile.
	 *
	 * @param df the new datafile
	 */
	public void setDataFile(DataFile df)
	{
		datafile=df;
	}
	
	/**
	 * Sets the info.
	 *
	 * @param i the new info
	 */
	public void setInfo(String i)
	{
		info=i;
	}
	
	/**
	 * Gets the info.
	 *
	 * @return the info
	 */
	public String getInfo()
	{
		return info;
	}
	
	/**
	 * returns the profile in the form of a CalcProfile so
	 * it can be used for calculations
	 *
	 * @return a CalcProfile containing the info for the given profile
	 */
	public abstract CalcProfile getCalcProfile();
	
	/**
	 * Gets the boundaries of the profile.
	 *
	 * @return the boundaries
	 */
	public abstract double[] getBoundaries();
	
	
	/**
	 * Sets the jplot component that the profile will be
	 * drawn into
	 *
	 * @param jpp the new j plot
	 */
	public void setJPlot(JPlot jpp) {
		jp=jpp;
	}
	
	/**
	 * Gets the legend of the profile.
	 *
	 * @return the legend
	 */
	public String getLegend()
	{
		// The legend holds the data file title plus a trailing space only when a plot is attached
		// and it asks for legend titles; otherwise it is empty. datafile must be set whenever that
		// holds.
		if(jp!=null&&jp.getLegendTitle())
				legendtext=datafile.getTitle()+" ";
		else legendtext="";
		return legendtext;
	}
	
	
	/**
	 * Sets whether some values are negative.
	 *
	 * @param somenegative the new some negative
	 */
	// TODO: get rid of this leftover from tnewt format
	public void setSomeNegative(boolean somenegative) {
		this.someNegative = somenegative;
	}
	
	/**
	 * Sets whether some values are positive.
	 *
	 * @param somepositive the new some positive
	 */
	// TODO: get rid of this leftover from tnewt format
	public void setSomePositive(boolean somepositive) {
		this.somePositive = somepositive;
	}
	
	/**
	 * Gets the negative color of the profile.
	 *
	 * @return the negative color
	 */
	public Color getNegativeColor()
	{
		return negativeColor;
	}
	
	
	/**
	 * Gets the positive color of the profile.
	 *
	 * @return the positive color
	 */
	public Color getPositiveColor()
	{
		return positiveColor;
	}
	
	/**
	 * Sets the negative color of the profile.
	 *
	 * @param negativeColor the new negative color
	 */
	
	public void setNegativeColor(Color negativeColor) {
		this.negativeColor = negativeColor;
	}
	
	
	/**
	 * Sets the positive color of the profile.
	 *
	 * @param positiveColor the new positive color
	 */
	public void setPositiveColor(Color positiveColor) {
		this.positiveColor = positiveColor;
	}
	
	
	// TODO: Get rid of these ugly Jplot booleans
	/**
	 * Gets the negative dash style.
	 *
	 * @return the negative dash style
	 */
	public int getNegativeDashStyle() {
		return negativeDashStyle;
	}


	/**
	 * Gets the negative line width.
	 *
	 * @return the negative line width
	 */
	public String getNegativeLineWidth() {
		return negativeLineWidth;
	}

	
	/**
	 * Gets the negative lines.
	 *
	 * @return the negative lines
	 */
	public String getNegativeLines() {
		return negativeLines;
	}


	/**
	 * Gets the negative marks.
	 *
	 * @return the negative marks
	 */
	public String getNegativeMarks() {
		return negativeMarks;
	}

	
	/**
	 * Gets the positive dash style.
	 *
	 * @return the positive dash style
	 */
	public int getPositiveDashStyle() {
		return positiveDashStyle;
	}


	/**
	 * Gets the positive line width.
	 *
	 * @return the positive line width
	 */
	public String getPositiveLineWidth() {
		return positiveLineWidth;
	}

	/**
	 * Gets the positive lines.
	 *
	 * @return the positive lines
	 */
	public String getPositiveLines() {
		return positiveLines;
	}


	/**
	 * Gets the positive marks.
	 *
	 * @return the positive marks
	 */
	public String getPositiveMarks() {
		return positiveMarks;
	}

	/**
	 * Sets the negative dash style.
	 *
	 * @param negativeDashStyle the new negative dash style
	 */
	public void setNegativeDashStyle(int negativeDashStyle) {
		this.negativeDashStyle = negativeDashStyle;
	}


	/**
	 * Sets the negative line width.
	 *
	 * @param negativeLineWidth the new negative line width
	 */
	public void setNegativeLineWidth(String negativeLineWidth) {
		this.negativeLineWidth = negativeLineWidth;
	}


	/**
	 * Sets the negative lines.
	 *
	 * @param negativeLines the new negative lines
	 */
	public void setNegativeLines(String negativeLines) {
		this.negativeLines = negativeLines;
	}


	/**
	 * Sets the negative marks.
	 *
	 * @param negativeMarks the new negative marks
	 */
	public void setNegativeMarks(String negativeMarks) {
		this.negativeMarks = negativeMarks;
	}


	/**
	 * Sets the positive dash style.
	 *
	 * @param positiveDashStyle the new positive dash style
	 */
	public void setPositiveDashStyle(int positiveDashStyle) {
		this.positiveDashStyle = positiveDashStyle;
	}


	/**
	 * Sets the positive line width.
	 *
	 * @param positiveLineWidth the new positive line width
	 */
	public void setPositiveLineWidth(String positiveLineWidth) {
		this.positiveLineWidth = positiveLineWidth;
	}


	/**
	 * Sets the negative error bars.
	 *
	 * @param negativeErrorBars the new negative error bars
	 */
	public void setNegativeErrorBars(String negativeErrorBars) {
		this.negativeErrorBars = negativeErrorBars;
	}


	/**
	 * Gets the positive error bars.
	 *
	 * @return the positive error bars
	 */
	public String getPositiveErrorBars() {
		return positiveErrorBars;
	}


	/**
	 * Sets the positive error bars.
	 *
	 * @param positiveErrorBars the new positive error bars
	 */
	public void setPositiveErrorBars(String positiveErrorBars) {
		this.positiveErrorBars = positiveErrorBars;
	}


	/**
	 * Sets the positive lines.
	 *
	 * @param positiveLines the new positive lines
	 */
	public void setPositiveLines(String positiveLines) {
		this.positiveLines = positiveLines;
	}


	/**
	 * Sets the positive marks.
	 *
	 * @param positiveMarks the new positive marks
	 */
	public void setPositiveMarks(String positiveMarks) {
		this.positiveMarks = positiveMarks;
	}


	/**
	 * Sets the positive impulses.
	 *
	 * @param positiveImpulses the new positive impulses
	 */
	public void setPositiveImpulses(String positiveImpulses)
	{
		this.positiveImpulses=positiveImpulses;
	}
	
	/**
	 * Sets the negative impulses.
	 *
	 * @param negativeImpulses the new negative impulses
	 */
	public void setNegativeImpulses(String negativeImpulses)
	{
		this.negativeImpulses=negativeImpulses;
	}
	
	/**
	 * Gets the positive impulses.
	 *
	 * @return the positive impulses
	 */
	public String getPositiveImpulses()
	{
		return positiveImpulses;
	}
	
	/**
	 * Gets the negative impulses.
	 *
	 * @return the negative impulses
	 */
	public String getNegativeImpulses()
	{
		return negativeImpulses;
	}
	
	
	/**
	 * Returns the text to be displayed in the x table header.
	 * 
	 * @return whatever it contains
	 */
	public String getXHeader() {
		return xHeader;
	}


	/**
	 * Returns the text to be displayed in the y table header.
	 * 
	 * @return whatever it contains
	 */
	public String getYHeader() {
		return yHeader;
	}
	
	/**
	 * Returns the text to be displayed in the z table header.
	 * 
	 * @return whatever it contains
	 */
	public String getZHeader() {
		return zHeader;
	}

	/**
	 * Returns the header text for the upper uncertainty ("Error High").
	 * 
	 * @return whatever it contains
	 */
	public String getSdMax() {
		return sdMax;
	}


	/**
	 * Returns the header text for the lower uncertainty ("Error Low").
	 * 
	 * @return whatever it contains
	 */
	public String getSdMin() {
		return sdMin;
	}


	/**
	 * Sets the x header header for this profile.
	 *
	 * @param xHeader the xHeader to set
	 */
	public void setXHeader(String xHeader) {
		this.xHeader = xHeader;
	}


	/**
	 * Sets the y header header for this profile.
	 *
	 * @param yHeader the yHeader to set
	 */
	public void setYHeader(String yHeader) {
		this.yHeader = yHeader;
	}

	/**
	 * Sets the z header header for this profile.
	 *
	 * @param zHeader the zHeader to set
	 */
	public void setZHeader(String zHeader) {
		this.zHeader = zHeader;
	}
	

	/**
	 * Resets all the jplot markup options set in the profile:
	 * colors, lines, marks and impulses become null and dash
	 * styles become 0.
	 */
	// TODO: get rid of this leftover from tnewt format and JplotMarkup 
	public void resetProfile()
	{
		// Colors, widths, lines, marks and impulses go back to null and dash styles to 0. Error
		// bar strings, headers, multipliers and the positive and negative flags are kept.
		positiveColor=null;
		positiveDashStyle=0;
		positiveLineWidth=null;
		positiveLines=null;
		positiveMarks=null;
		positiveImpulses=null;
		negativeColor=null;
		negativeDashStyle=0;
		negativeLineWidth=null;
		negativeLines=null;
		negativeMarks=null;
		negativeImpulses=null;
	}
	
	
	/**
	 * Gets the multiplier value of the profile. 1.0 by default.
	 *
	 * @return the mult value
	 */
	public double getMultValue()
	{
		return multvalue;
	}
	
	public String toString()
	{
		// toString() calls the subclass updateLegend() first so legendtext is current; it returns
		// legendtext, which may be null if updateLegend() never sets it.
		updateLegend();
		return legendtext;
	}


	/**
	 * Gets a 2d object array of data for the table.
	 *
	 * @return the table data
	 */
	public abstract Object[][] getTableData();


	/**
	 * Gets the table headers.
	 *
	 * @return the table headers
	 */
	public abstract Object[] getTableHeaders();
	
	/**
	 * Gets the positive status of the profile.
	 *
	 * @return true if there exist any positive values
	 */
	public boolean getSomePositive()
	{
		return somePositive;
	}
	
	
	/**
	 * Gets the negative status of the profile.
	 *
	 * @return true if there exist any negative values
	 */
	public boolean getSomeNegative()
	{
		return someNegative;
	}
	
	/**
	 * Makes the XY dataset if needed.
	 */
	public abstract void makeDataset();
	
	/**
	 * Update legend.
	 */
	public abstract void updateLegend();
	
	/**
	 * Mult sum.
	 *
	 * @param factor the factor
	 */
	public abstract void multSum(double factor);

	/**
	 * Returns the indexes and the profile details in JpenoCell
	 * @return the table group
	 */
	public abstract JpenoCell getTableGroup();

	/**
	 * Checks if is connected.
	 *
	 * @return true, if is connected
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Sets the connected.
	 *
	 * @param connected the new connected flag
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public abstract void reloadProfile() throws IOException, UnsupportedOperationException;

	
}
