package org.daltedor.io.datatypes;

import java.io.IOException;
import java.util.Vector;

import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * The DataFile class is the abstract class inherited by each
 * different dataformat.
 */

public abstract class DataFile {
	protected String userSetTitle;
	protected String filetitle;
	protected boolean useFileName,lethargy,yLog,xLog,errorBars;
	private String type;
	/**
	 * Defaults to true, so a non-empty file title wins over the user set title unless turned off.
	 */
	protected boolean useFileTitle=true;
	protected String fileName;
	protected String fileURL;
	protected boolean hasUncert;
	protected String xLabel;
	protected String yLabel;
	/**
	 * Instantiates a new DataFile object
	 */
	public DataFile()
	{
		lethargy=false;yLog=false;xLog=false;errorBars=false;
	}

	/**
	 * Instantiates a new DataFile object with a user set type.
	 *
	 * @param t the user set type
	 */
	public DataFile(String t)
	{
		// Only this constructor sets type; the no-argument one leaves it null until setType is
		// called.
		type=t;
		lethargy=false;yLog=false;xLog=false;errorBars=false;
	}
	
	/**
	 * <pre>
	 * Returns whether or not the given datafile is lethargy
	 * </pre>
	 *
	 * @return whether or not lethargy
	 */
	public boolean isLethargy() {
		return lethargy;
	}

	/**
	 * <pre>
	 * returns if the logarithmic scale is being used on the xaxis
	 * true if it is being used
	 * false if it is not
	 * </pre>
	 *
	 * @return true, if is x log
	 */
	public boolean isXLog() {
		return xLog;
	}

	/**
	 * <pre>
	 * returns if the logarithmic scale is being used on the yaxis
	 * true if it is being used
	 * false if it is not
	 * </pre>
	 *
	 * @return true, if is y log
	 */
	public boolean isYLog() {
		return yLog;
	}

	/**
	 * Checks if is error bars.
	 *
	 * @return true, if is error bars
	 */
	public boolean isErrorBars() {
		return errorBars;
	}

	/**
	 * Sets the error bars.
	 *
	 * @param errorBars the new error bars
	 */
	public void setErrorBars(boolean errorBars) {
		this.errorBars = errorBars;
	}
	
	/**
	 * <pre>
	 * Sets the lethargy of the data.
	 *
	 * @param lethargy whether or not the datafile is lethargy
	 * </pre>
	 */
	public void setLethargy(boolean lethargy) {
		this.lethargy = lethargy;
	}
	
	
	/**
	 * <pre>
	 * Gets the name of the profile that should be used in
	 * Javapeno. If the useFileName/useFileTitle variables are
	 * set then getTitle() will return the appropriate title
	 * </pre> 
	 *
	 * @return the title
	 */
	public String getTitle()
	{
		// Title precedence is the file name first, then a non-empty file title when useFileTitle
		// is on, then the user set title; a null result becomes "".
		String t=null;
		if(useFileName)
		{
			
			// The "file:" prefix and everything before it is dropped, so a name like
			// "x/file:/data/a.out" shows as "/data/a.out". getFileName() must not be null here
			// when useFileName is set.
			if(this.getFileName().indexOf("file:")>=0)
			{
				int ind=this.getFileName().indexOf("file:");
				t=this.getFileName().substring(ind+5);
			}	
			else
				t=this.getFileName();
		}
		else if(useFileTitle&&filetitle!=null&&filetitle.length()>0)t=filetitle;
		else
		{
			t=userSetTitle;
		}
		if(t!=null)return t;
		else return "";
	}

	/**
	 * Gets the rxns.
	 *
	 * @return the rxns
	 */
	public abstract JpenoItem[] getRxns();
	
	/**
	 * Gets the rxns.
	 *
	 * @param filter filters the list by the JpenoRangeType.Type; null keeps all
	 * @return the rxns
	 */
	public JpenoItem[] getRxns(JpenoRangeType.Type filter)
	{
		// The array from getRxns() is used as is and must not be null; an empty array gives an
		// empty result.
		JpenoItem[] rxns = getRxns();
		Vector<JpenoItem> rxnsVect = new Vector<JpenoItem>();
		for(JpenoItem rxn:rxns)
		{
			// Types are compared by identity, which works because JpenoRangeType.Type values are
			// enum constants.
			if(filter==null||filter==rxn.getType())
				rxnsVect.add(rxn);
		}
		JpenoItem[] ret = new JpenoItem[rxnsVect.size()];
		ret=rxnsVect.toArray(ret);
		return ret;
	}
	/**
	 * <pre>
	 * returns the filename of the given datafile.
	 * </pre>
	 *
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * <pre> Sets the user set title that can be used for naming the
	 * datafile. The title that is set here will be used
	 * in the legend whenever it is used for a profile.
	 * </pre>
	 *
	 * @param t the user set name
	 */
	public void setUserSetTitle(String t)
	{
		userSetTitle=t;
	}
	
	/**
	 * Sets the type of the given datafile.
	 *
	 * @param t the new type
	 */
	public void setType(String t)
	{
		type=t;
	}
	
	/**
	 * Gets the type of the datafile.
	 *
	 * @return the type
	 */
	public String getType()
	{
		return type;
	}
	
	/**
	 * Sets the use file name boolean for the given datafile.
	 *
	 * @param tf false if the user wants the user set title to be used,
	 * 			 true if the filename should be used in the legend
	 */
	public void setUseFileName(boolean tf)
	{
		useFileName=tf;
	}
	
	/**
	 * Gets if the datafile should use the filename in the legend.
	 *
	 * @return true is the filename should be used in the legend, false otherwise
	 */
	public boolean getUseFileName()
	{
		return useFileName;
	}
	
	/**
	 * Sets the boolean of whether or not the datafile uses the filetitle
	 * if it is being used.
	 *
	 * @param tf true if the filetitle is being used
	 */
	public void setUseFileTitle(boolean tf)
	{
		useFileTitle=tf;
	}
	
	/**
	 * Gets if the given datafile is using the filetitle
	 * in the legend.
	 *
	 * @return true if the filetitle is being used in the legend
	 */
	public boolean getUseFileTitle()
	{
		return useFileTitle;
	}
	
	
	/**
	 * Gets the file URL of the datafile.
	 *
	 * @return the file url
	 */
	public String getFileURL() {
		return fileURL;
	}

	/**
	 * Sets the file title of the given datafile.
	 *
	 * @param t the new file title
	 */
	public void setFileTitle(String t)
	{
		filetitle=t;
	}
	
	/**
	 * Reload file.
	 *
	 * @throws IOException if the file cannot be read
	 */
	public abstract void reloadFile() throws IOException;

	
	/**
	 * Gets if the given datafile has uncertainties associated
	 * with its values.
	 *
	 * @return true if the file has uncertainties associated with it.
	 */
	public boolean getUncert()
	{
		return hasUncert;
	}
	
	/**
	 * Sets if the reaction of the given datafile has uncertainties
	 * associated with it.
	 *
	 * @param u true if the file has uncertainties
	 */
	public void setUncert(boolean u)
	{
		hasUncert=u;
	}
	
	/**
	 * Gets the specified profile of this datafile.
	 *
	 * @param index the index of the profile in the datafile
	 * @return the Profile object of that index
	 * @throws JavapenoException the javapeno exception
	 */
	public abstract Profile getProfile(int index) throws JavapenoException;


	/**
	 * Returns the xLabel of the datafile.
	 *
	 * @return the x label
	 */
	public String getXLabel() {
		return xLabel;
	}
	
	
	/**
	 * Returns the yLabel of the datafile.
	 *
	 * @return the y label
	 */
	public String getYLabel() {
		return yLabel;
	}


	/**
	 * Sets the xlabel of the given datafile.
	 *
	 * @param xLabel the xLabel to set
	 */
	public void setXLabel(String xLabel) {
		this.xLabel = xLabel;
	}


	/**
	 * Sets the ylabel of the given datafile.
	 *
	 * @param yLabel the yLabel to set
	 */
	public void setYLabel(String yLabel) {
		this.yLabel = yLabel;
	}
	
	/**
	 * The legend and list text for a data file is its resolved title, never null.
	 */
	public String toString()
	{
		return getTitle();
			
	}

	/**
	 * Sets y log axis 
	 *
	 * @param yLog the new y log
	 */
	public void setYLog(boolean yLog) {
		this.yLog = yLog;
	}

	/**
	 * Sets x log axis 
	 *
	 * @param xLog the new x log
	 */
	public void setXLog(boolean xLog) {
		this.xLog = xLog;
	}
	
}
