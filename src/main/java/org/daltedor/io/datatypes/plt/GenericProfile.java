/*
 * Holds one data set of a plot-format text file and replays it into a plot panel as plot commands.
 * The readers find the "dataset:" block whose zero-based position equals the profile index. They
 * turn each data line into a PlotPoint in pointInfo, store that block's styling options and set
 * type from the kinds of line seen. For histogram-only data the points are put in descending x
 * order and flattened into the profile, profileSD and boundaries arrays, which also fill the
 * positive and negative sums behind the legend integrals. makeDataset, getTableData and
 * getCalcProfile all read pointInfo or those arrays, so parsing must run first; on a logarithmic y
 * axis makeDataset splits positive and negative values into two panel data sets.
 */
package org.daltedor.io.datatypes.plt;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.io.datatypes.constant.ConstantProfile;
import org.daltedor.javapeno.Constants;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.ConstantPlotPoint;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;
import org.daltedor.javapeno.utilities.JpenoUtilities;

import ptolemy.plot.PlotPoint;

/**
 * GenericProfile class.
 * 
 */
public class GenericProfile extends Profile
{
     
    /**
     * UNKNOWN until the first data line is parsed. A "hist:" line sets HIST and any point-style
     * line sets BARS. A line of the other kind after either one sets MIXED, and no parser ever
     * moves it back. makeDataset draws only HIST, BARS or MIXED, so an UNKNOWN profile produces no
     * output.
     */
    public enum GenType { BARS, HIST, MIXED, UNKNOWN };
    protected boolean errorCentered = true;
    protected GenType type = GenType.UNKNOWN;
    
    /**
     * Parsed points in file order, possibly reversed later by sortPointInfo. Each read*Line method
     * creates the list on first use, so it stays null until a data line is parsed or setPointInfo
     * is called. HIST drawing does not read it, but getCalcProfile and the BARS/MIXED path do.
     */
    protected ArrayList<PlotPoint> pointInfo;
    
    /**
     * The option strings from here to linewidth come from the data set's own "marks:", "lines:"
     * and similar lines, already lower-cased and trimmed. Null means makeDataset falls back to the
     * value the GenericDataFile supplies.
     */
    protected String marks;
    protected String lines;
    protected String impulses;
    protected String datasetColor;
    protected String errorBars;
    /**
     * Stays true until makeDataset first reaches the end of its HIST or BARS/MIXED branch. On
     * later calls the positive* and negative* settings saved on that first run are replayed
     * instead of being rebuilt from the option strings.
     */
    protected boolean setDatasetOptions = true;
    protected String linewidth;
    /**
     * Set true when a parsed line carries both error-bar ends, or when setProfileSD receives
     * non-empty data. getTableData overwrites it with the panel's error-bar flag before building
     * rows.
     */
    protected boolean hasErr = false;
    /**
     * Defaults to false, so reloadProfile throws UnsupportedOperationException unless
     * setReloadAllowed(true) has been called.
     */
    protected boolean reloadAllowed;
    /**
     * One value per histogram bin; bin g spans boundaries[g] (upper) down to boundaries[g+1]
     * (lower). Null until a constructor, setProfile, setDoubleProfile or
     * generateProfileBoundArrays sets it.
     */
    protected Double[] profile;
    /**
     * Per-bin standard deviations, indexed like profile. An empty array means no errors:
     * makeDataset then plots zero-width bars and updateLegend omits the ± figures.
     */
    protected Double[] profileSD = new Double[0];
    /**
     * Holds profile.length + 1 edges when built by generateProfileBoundArrays, in descending
     * order. The drawing loops visit indices 0 to length-2, so profile must have at least length-1
     * entries.
     */
    protected double[] boundaries = new double[0];
    /**
     * sumNeg and sumPos are plain sums of the finite negative and positive profile values. The SD
     * fields are root-sum-of-squares of the matching errors. All four are raw, and the getters
     * apply the multiplier and normalization.
     */
    protected double sumNeg = 0.0;
    protected double sumNegSD = 0.0;
    protected double sumPos = 0.0;
    protected double sumPosSD = 0.0;
    
    /**
     * Creates a new instance of GenericProfile
     */
    public GenericProfile(DataFile datafile, int index)
    {
        // Stores only the file and index. The panel is not assigned here, so setJavapenoPanel must
        // be called before read, makeDataset or any table method uses jp.
        this.datafile = datafile;
        ProfileIndex = index;
    }

    /**
     * Creates a new instance of GenericProfile
     */
    public GenericProfile(DataFile datafile, int index, Double[] profile)
    {
        this.datafile = datafile;
        ProfileIndex = index;
        this.profile = profile;
    }
    
    /** Creates a new instance of GenericProfile */
    public GenericProfile()
    {
    }
    
     /**
     * Creates a new instance of GenericProfile
     */
    public GenericProfile(DataFile datafile, JavapenoPanel jpp)
    {
        // Sets the field directly and also through the superclass setter, because this class
        // overrides setDataFile with a plain assignment; any work Profile.setDataFile does would
        // otherwise be skipped.
        this.datafile = datafile;
        this.jp = jpp;
        super.setDataFile(datafile);
    }    
    
    /** Creates a new instance of GenericProfile */
    public GenericProfile(GenericDataFile sdf, int index, JavapenoPanel jpp)
    {
        // The file, index and panel all go through setters so that Profile's own setDataFile and
        // setProfileIndex run as well. That makes this the constructor to use when the superclass
        // must see the same values.
        datafile = sdf;
        ProfileIndex = index;
        super.setDataFile(sdf);
        super.setProfileIndex(ProfileIndex);
        setJavapenoPanel(jpp);
    }
    
    /**
     * Copies the array's references into a fresh list, so growing or reordering pointInfo later
     * leaves the caller's array unchanged. A null array throws NullPointerException in the
     * for-each loop.
     */
    public void setPointInfo(PlotPoint[] points)
    {
        pointInfo = new ArrayList<PlotPoint>();
        
        for(PlotPoint point : points)
        {
            pointInfo.add(point);
        }
        
    }

    /**
     * Keeps the caller's raw list itself rather than a copy, so later parsing, sortPointInfo and
     * reloadProfile's clear act on that same list. Elements are assumed to be PlotPoint, and any
     * other type fails at the first get.
     */
    public void setPointInfo(ArrayList points)
    {

        
        pointInfo = points;
        
    }    
    
    /**
     * Reads the data from plot file. sequentially reading at first header and then data points.
     * @param in the input file
     * @param fds flag
     * @throws java.lang.Exception generic exception to accommodate all selectors
     */    
    public void read( InputStream in, boolean fds) throws Exception
    {         
        // datafile must already be set, since its file name is read before any input is examined.
        filename=datafile.getFileName();
        try
        {
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);                        

            // reading turns true at the header whose count equals ProfileIndex, and done ends the
            // loop. firstdataset starts from the caller's flag; while it is false, lines go to the
            // panel as global plot settings. With fds true no line reaches the panel.
            boolean done = false;
            boolean reading = false;
            boolean firstdataset = fds;
            int datasetfound=-1;
            String tlegend;
            
            System.err.println("Reading ProfileIndex=="+ProfileIndex);
            int datasetIndex = -1;
            // Primes the one-line lookahead kept in the inherited nextline field, so each pass
            // handles the line read on the previous pass.
            this.nextline = br.readLine();

            while(!done)
            {
                try
                {
                    // Lines are read until end of stream. A null line makes toLowerCase throw, and
                    // the catch below then ends the loop, so the later null check is not what
                    // stops it. The line read before the loop is examined first.
                    final String nextline = this.nextline;
                    this.nextline = br.readLine();
                    final String lcLine = nextline.toLowerCase();
                    
                    // A "dataset:" header. Its text after the 8-character prefix, trimmed, becomes
                    // info, and every header seen overwrites it. datasetfound counts headers from
                    // 0.
                    if(lcLine.startsWith("dataset:"))
                    {                
                        tlegend = nextline.substring(8).trim();
                        this.setInfo(tlegend);
                        firstdataset = true;
                        datasetfound++;

                        // Before the target is reached, a header either starts reading (its index
                        // matches) or is passed over. Once reading has started, the next header
                        // ends the loop. Lines inside data sets are not parsed here; point data
                        // come from readTypeDataBoundInfo.
                        if(!reading)
                        {
                            if(datasetfound==ProfileIndex)
                            {
                                reading = true;
                                somePositive= true;
                                continue;
                            }                            
                        }
                        else
                        {
                            done=true;
                            continue;
                        }
                        continue;
                    }

                    if(nextline == null)
                    {
                        done=true;
                        continue;
                    }
                    // Only lines before the first header get here. The panel's legend-title flag
                    // is cleared before each one is forwarded.
                    if(!firstdataset)
                    {
                        jp.setLegendTitle(false);
                        jp.read(nextline);
                        continue;
                    }               
                }
                catch(Exception e)
                {
                    done=true;
                }//end try
            }//end while
            
            // Closing the BufferedReader also closes the InputStreamReader and, through it, the
            // caller's stream, so the stream cannot be reused afterwards.
            isr.close();
            br.close();
        }
        catch(FileNotFoundException fnfe)
        {
            // Only a FileNotFoundException raised outside the loop reaches here. Any exception
            // inside the loop, including read errors, just ends the loop quietly.
            System.err.println("File not Found");
        }
    }//end read
    

    
   
    /**
     * Reads the data from plot file
     * @param sr StringReader
     * @throws java.lang.Exception generic exception to accommodate all selectors
     */        
    public void read(StringReader sr) throws Exception
    {  
        
        // Works like read(InputStream, boolean), except that the target is always the first header
        // (index 0), forwarding of leading lines is always on, and there is no lookahead. A null
        // line from end of input makes toLowerCase throw, and the inner catch then ends the loop.
        try
        {
            BufferedReader br = new BufferedReader(sr);                        
            
            boolean done = false;
            boolean reading = false;
            boolean foundFirstDataset = false;
            int datasetfound=-1;
            String tlegend;
                       
            while(!done)
            {
                try
                {
            		String nextline = br.readLine();
            		String lcLine = nextline.toLowerCase();
                    if(lcLine.startsWith("dataset:"))
                    {                
                        tlegend = nextline.substring(8).trim();
                        this.setInfo(tlegend);
                        foundFirstDataset = true;
                        datasetfound++;

                        if(!reading)
                        {
                            if(datasetfound==0)
                            {
                                reading = true;
                                somePositive= true;
                                continue;
                            }                            
                        }
                        else
                        {
                            done=true;
                            continue;
                        }
                        continue;
                    }                           
                    
                    if(nextline == null)
                    {
                        done=true;
                        continue;
                    }
                    if(!foundFirstDataset)
                    {
                        jp.setLegendTitle(false);
                        
                        jp.read(nextline);
                        continue;
                    }
                }
                catch(Exception e)
                {
                    done=true;
                }//end try
            }
            
            br.close();
        }
        catch(FileNotFoundException fnfe)
        {
            System.err.println("File not Found");
        }
    }//end read
    
    
    /**
     * Gets the values of current profile as Double[]
     * @return the current profile as Double[].
     */    
    public Double[] getProfile(){ return profile;} //end getProfile() 
    
    /**
     * Gets the data file of this profile.
     * @return the data file.
     */    
    public DataFile getDataFile(){ return datafile;}  
    
     /**
     * Gets the index of this profile in its data file.
     * @return the profile index.
     */    
    public int getProfileIndex(){ return ProfileIndex;} 
    
    /**
     * Sets the profile values and recomputes the positive and negative sums.
     * @param p the profile values
     */    
    public void setProfile(Double[] p)
    {
        // Keeps the caller's array itself and recomputes both sums. Zero, NaN and infinite entries
        // are left out, and a null element throws on unboxing. For example {2.0, -1.5, NaN, 3.0}
        // gives sumPos 5.0 and sumNeg -1.5. The SD sums are not touched.
        profile = p;
        sumPos = 0.0;
        sumNeg = 0.0;
        
        if(profile != null && profile.length > 0)
        {
            for(int x = 0; x < profile.length; x++)
            {
                if(profile[x] > 0.0)
                {
                    if(!p[x].isInfinite() && !p[x].isNaN())
                    {
                        sumPos += profile[x];
                    }
                    
                }
                else if(profile[x] < 0.0)
                {
                    if(!p[x].isInfinite() && !p[x].isNaN())
                    {
                        sumNeg += profile[x];
                    }                           
                    
                }
            }
        }
                
    } //end setProfile() 

    /**
     * sets the profile index
     * @param index 
     */
    public void setProfileIndex(int index)
    {
        ProfileIndex = index;
    }    
    
    /**
     * Sets the data file
     * @param df 
     */
    public void setDataFile(DataFile df)
    {
        datafile = df;  
    }     
    
    /**
     * Sets the info string
     * @param string
     */
    public void setInfo(String string)
    {
        info = string;
    }  
    
    /**
     * Returns the info string
     * @return info
     */    
    public  String getInfo()
    {
        return info;  
    }  
    
     public void setJavapenoPanel(JavapenoPanel jpp)
    {
        // Panel that receives every plot command this class emits and supplies the axis, lethargy
        // and legend flags.
        jp = jpp;
    }    
  
    
    /**
     * getLegend():
     * Updates and returns the legend text
     * @return legend string
     */    
    public String getLegend()
    {

        // updateLegend runs first so the returned text reflects the current info, multiplier and
        // panel flags.
        updateLegend();
        return(this.legendtext);
    }
    public boolean getSomePositive(){return somePositive;}
    public boolean getSomeNegative(){return someNegative;}
    /**
     * Calls the superclass getLegend and then appends info to legendtext. It then adds integral
     * figures when the panel asks for them, so the text depends on the current multiplier and
     * normalization at the time of the call.
     */
    public void updateLegend()
    {
        super.getLegend();
        this.legendtext += getInfo();
        if(jp != null && jp.getLegendPosNegValues())
        {
            // The positive integral is shown when a scaled sum is nonzero. With a positive
            // multiplier sumPos must be nonzero; with a negative one, sumNeg. The negative
            // integral below uses the mirror test.
            if((getSumPos() != 0.0 && this.multvalue > 0.0) || (getSumNeg() != 0.0  && this.multvalue < 0.0))
            {
                this.legendtext += "?? Integral of Positive Values = " + getSumPos();
                
                // The ± spread is added only when profileSD holds data. Point-style profiles with
                // error bars in pointInfo but no profileSD therefore show no spread.
                if(profileSD != null && profileSD.length > 0)
                {
                    this.legendtext += " \u00b1 " + getSumPosSD();
                    
                }                
            }
            if((getSumNeg() != 0.0 && this.multvalue > 0.0) || (getSumPos() != 0.0 && this.multvalue < 0.0))
            {
               this.legendtext += "?? Integral of Negative Values = " + getSumNeg();
                
                if(profileSD != null && profileSD.length > 0)
                {
                    this.legendtext += " \u00b1 " + getSumNegSD();
                    
                }                
            }                    
        }
        
        // The total integral is the sum of the scaled and normalized positive and negative parts.
        // It is appended only when nonzero, and its spread is their quadrature sum.
        if(jp != null && jp.getLegendIntValues())
        {
            if(getSum() != 0.0)
            {
                this.legendtext += "?? Integral Value = " + getSum();
            
                if(profileSD != null && profileSD.length > 0)
                {
                    this.legendtext += " \u00b1 " + getSumSD();

                }
            }
        }        
        
  
        
    } //end updateLegend()
    public void makeDataset()
    {


        // This cast needs datafile to be a GenericDataFile; any other type throws
        // ClassCastException, which the IOException catch below does not handle.
        GenericDataFile gdfile = (GenericDataFile)datafile;
        
        //get xHeader, yHeader
        try
        {            
            // Axis headers come from the file first and fall back to the panel's current labels
            // when missing. getTableHeaders reads these fields, so headers are only right after
            // this has run.
            xHeader = gdfile.getXLabel();
            yHeader = gdfile.getYLabel();
            if(xHeader == null)
            {
                xHeader = jp.getXLabel();
            }
            if(yHeader == null)
            {
                yHeader = jp.getYLabel();
            }
            
            // The histogram path draws from profile and boundaries. If either is empty nothing is
            // drawn, and setDatasetOptions stays true.
            if(type == GenType.HIST)
            {
                if(boundaries != null && boundaries.length > 0 && profile != null && profile.length > 0)
                {
                    // lastplottedp and lastplottedn record whether the previous bin was drawn in
                    // this pass or skipped with a nonzero value. They decide whether a bin needs a
                    // jump or change command before its hist command. pgp keeps the previous bin's
                    // value.
                    boolean lastplottedn=false, lastplottedp = false;


                    double pgp = 0, pg;
                    ((JavapenoPanel)jp).setHasTitle(datafile.getTitle() != null);
                    ((JavapenoPanel)jp).setHasPosNeg(somePositive || someNegative);
                    ((JavapenoPanel)jp).setHasIntValues(Math.abs(getSum()) > 0.0);
                    // The legend is refreshed before the DataSet commands below, because they
                    // embed legendtext.
                    updateLegend();
                    // Two passes. Pass 1 draws positive bins on a log y axis, or every bin on a
                    // linear one. Pass 2 runs only on a log axis when some value is negative, and
                    // draws those bins as a second, darker data set.
                    for(int l=1; l<=2; l++)
                    {
                        // Pass 1 is skipped only on a log axis with no positive values, where the
                        // positive data set would be empty.
                        if((l == 1 && (somePositive || !jp.getYLog())))
                        {
                            // On a log axis the positive and negative halves become separate panel
                            // data sets, so the positive half gets a distinct name suffix.
                            if(jp.getYLog())
                            {
                                jp.read("DataSet: "+legendtext+"??Positive"+"\n");
                            }
                            else
                            {
                                jp.read("DataSet: "+legendtext+"\n");   
                            }
                            // First run: each option comes from this data set's own string or else
                            // the file default. It is sent to the panel and saved in the positive*
                            // field so later calls can replay it.
                            if(setDatasetOptions)
                            {
                                
                                if(marks != null)
                                {
                                    jp.read("marks: "+marks);
                                    positiveMarks = marks;
                                }
                                else
                                {
                                    jp.read("marks: "+gdfile.getMarks());
                                    positiveMarks = gdfile.getMarks();
                                }
                                
                                if(lines != null)
                                {
                                    jp.read("lines: "+lines);
                                    positiveLines = lines;
                                }
                                else
                                {
                                    jp.read("lines: "+gdfile.getLines());
                                    positiveLines = gdfile.getLines();
                                }
                                
                                if(impulses != null)
                                {
                                    jp.read("impulses: "+impulses);
                                    positiveImpulses = impulses;
                                }
                                else
                                {
                                    jp.read("impulses: "+gdfile.getImpulses());
                                    positiveImpulses = gdfile.getImpulses();
                                }
                                // Integer.decode accepts decimal, "0x", "#" or leading-zero octal
                                // forms. Anything else throws NumberFormatException, which
                                // propagates out of makeDataset.
                                if (datasetColor != null)
                                {
                                    jp.read("datasetcolor: " + datasetColor);
                                    positiveColor = new Color(Integer.decode(datasetColor).intValue());
                                }
                                else
                                {
                                    // With no explicit colour, the pair is derived once. If
                                    // neither colour exists, positive comes from the panel's light
                                    // palette at the panel colour index modulo the palette size,
                                    // and negative is that colour made darker twice. If only
                                    // negative exists, positive is it made brighter twice.
                                    if (positiveColor == null)
                                    {
                                        if (negativeColor == null)
                                        {
                                            positiveColor =
                                                ((JavapenoPanel) jp).getLightColor(((JavapenoPanel) jp).getColorIndex()
                                                % jp.getColorManager().getLightColorsLength());
                                            negativeColor = positiveColor.darker().darker();
                                        }
                                        else
                                        {
                                            positiveColor = negativeColor.brighter().brighter();
                                        }
                                    }                                    
                                    ((JavapenoPanel)jp).getPlot().setColorByDataset(
                                        ((JavapenoPanel)jp).getPlot().getCurrentDataset(),positiveColor);
                                }
                                // A dash style of -1 or less leaves the panel's default dashes;
                                // larger values select a dash pattern for the current data set.
                                if (positiveDashStyle > -1)
                                {
                                    ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),positiveDashStyle);
                                }                                   
                                if(linewidth != null)
                                {
                                    jp.read("linewidth: "+linewidth);
                                    positiveLineWidth=linewidth;
                                }
                                else
                                {
                                    jp.read("linewidth: "+gdfile.getLinewidth());
                                    positiveLineWidth=gdfile.getLinewidth();
                                }
                                
                                if(errorBars != null)
                                {
                                    jp.read("errorbars: "+errorBars);
                                    positiveErrorBars=errorBars;
                                }
                                else
                                {
                                    jp.read("errorbars: "+gdfile.getErrorBars());
                                    positiveErrorBars=gdfile.getErrorBars();
                                }                                
                            }
                            else
                            {
                                // Replay run. Each saved positive setting is reused; if it is
                                // missing, the negative counterpart is copied, and only then the
                                // file default. The two halves of a log-axis profile stay alike.
                                if(positiveColor == null)
                                {
                                    if(negativeColor == null)
                                    {
                                        positiveColor =
                                            ((JavapenoPanel) jp).getLightColor(((JavapenoPanel) jp).getColorIndex()
                                                % jp.getColorManager().getLightColorsLength());
                                        negativeColor = positiveColor.darker().darker();
                                    }
                                    else
                                    {
                                        positiveColor = negativeColor.brighter().brighter();
                                    }
                                }
                                ((JavapenoPanel)jp).getPlot().setColorByDataset(
                                    ((JavapenoPanel)jp).getPlot().getCurrentDataset(),positiveColor);    

                                if(positiveLines == null)
                                {
                                    if(negativeLines == null)
                                    {
                                        positiveLines = gdfile.getLines();
                                    }
                                    else
                                    {
                                        positiveLines = negativeLines;
                                    }
                                }
                                jp.read("lines: "+positiveLines);
                                

                                if(positiveMarks == null)
                                {
                                    if(negativeMarks == null)
                                    {
                                        positiveMarks = gdfile.getMarks();
                                    }
                                    else
                                    {
                                        positiveMarks = negativeMarks;
                                    }                                
                                }
                                jp.read("marks: "+positiveMarks);
                                if (positiveDashStyle > -1)
                                {
                                    ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),positiveDashStyle);
                                }  
                                
                                if(positiveLineWidth == null)
                                {
                                    if(negativeLineWidth == null)
                                    {
                                        positiveLineWidth = gdfile.getLinewidth();
                                    }
                                    else
                                    {
                                        positiveLineWidth = negativeLineWidth;
                                    }
                                }
                                jp.read("linewidth: "+positiveLineWidth);
                                if(positiveErrorBars == null)
                                {
                                    if(negativeErrorBars == null)
                                    {
                                        positiveErrorBars = gdfile.getErrorBars();
                                    }
                                    else
                                    {
                                        positiveErrorBars = negativeErrorBars;
                                    }
                                }

                                jp.read("errorbars: "+positiveErrorBars);
                                if(positiveImpulses == null)
                                {
                                    if(negativeImpulses == null)
                                    {
                                        positiveImpulses = gdfile.getImpulses();;
                                    }
                                    else
                                    {
                                        positiveImpulses = negativeImpulses;
                                    }
                                }
                                jp.read("impulses: "+positiveImpulses);
                            }


                            // Bins are visited from index 0 to boundaries.length-2. Each bin needs
                            // an upper edge boundaries[g] and a lower edge boundaries[g+1], so
                            // profile must hold at least that many values.
                            for(int g=0; g<=boundaries.length-2; g++)
                            {
                                pg = profile[g];
                                // Lethargy mode divides the value by ln(upper/lower). For example
                                // value 4.6 with edges 10 and 1 gives 4.6/2.3026, about 2.0. The
                                // edges must be positive for the logarithm.
                                if(jp.getLethargy())
                                {
                                     pg = -pg/(-Math.log(boundaries[g]) + Math.log(boundaries[g+1]));
                                }                                
                                // On a log axis magnitudes are plotted. The sign test below still
                                // uses the raw profile value, so the sign decides the pass.
                                if(jp.getYLog())
                                {
                                    pg = Math.abs(pg);
                                }   

                                // Pass 1 draws a bin if the axis is linear, or if its raw value is
                                // positive on a log axis.
                                if((jp.getYLog() && profile[g] > 0.0)  || !jp.getYLog())
                                {

                                    // After a skipped nonzero bin, a jump to the previous value at
                                    // this bin's upper edge, followed by a change to the new
                                    // value, draws the vertical step. At the start, or after a
                                    // zero bin, a lone jump starts a new line. After a drawn bin
                                    // the line simply continues.
                                    if(lastplottedn)
                                    {
                                        jp.read("jump:"+boundaries[g]+", "+pgp+"\n");
                                        jp.read("change:"+boundaries[g]+", "+pg+"\n");
                                    }
                                    else if(!lastplottedp)
                                    {
                                        jp.read("jump:"+boundaries[g]+", "+pg+"\n");
                                    }


                                    // Bin x position. In linear mode it is the midpoint: edges 10
                                    // and 4 give 6/2 + 4 = 7. In lethargy mode it is the
                                    // logarithmic mean (upper-lower)/ln(upper/lower): edges 10 and
                                    // 1 give 9/2.3026, about 3.91.
                                    double nextx = (boundaries[g] - boundaries[g+1]);

                                    if(jp.getLethargy())
                                    {
                                        nextx = nextx/(Math.log(boundaries[g]) - Math.log(boundaries[g+1]));
                                    }
                                    else
                                    {
                                        nextx = nextx/2.0 + boundaries[g+1];
                                    }                                    

                                    // The error is that bin's SD, or 0 when there is none. In
                                    // lethargy mode it gets the same scaling as the value so the
                                    // bar stays in proportion.
                                    double pge = 0.0;
                                    if(profileSD != null && profileSD.length > 0)
                                    {
                                        pge = profileSD[g];
                                    }
                                    
                                    if(jp.getLethargy())
                                    {
                                        pge = -pge/(-Math.log(boundaries[g]) + Math.log(boundaries[g+1]));
                                    }    
                                    
                                    // On a log axis a lower error end at or below zero cannot be
                                    // drawn, so it is replaced by 1/200 of the magnitude. For
                                    // example value 2 with SD 3 gives a lower end of 0.01 instead
                                    // of -1.
                                    double errlow = pg - pge;
                                    
                                    if(jp.getYLog() && errlow < 0.0)
                                    {
                                        errlow = Math.abs(pg)/200.0;
                                    }      
                                    
                                    double errhigh = pg + pge;
                                    // hist command fields: x position, value, lower error end,
                                    // upper error end, then the bin's lower and upper edges.
                                    jp.read("hist: "+nextx+", "+pg+", "+ errlow+", "+ errhigh+", "+boundaries[g+1] + ", " + boundaries[g]+( "\n"));
                                    lastplottedp = true;
                                    lastplottedn = false;
                                }
                                else
                                {
                                    // A skipped zero bin clears both flags, so the next drawn bin
                                    // starts with a lone jump. A skipped nonzero bin sets
                                    // lastplottedn, so the next drawn bin gets a jump-and-change
                                    // step.
                                    if(Math.abs(pg) == 0)
                                    {
                                        lastplottedn = false;
                                        lastplottedp = false;
                                    }
                                    else
                                    {
                                        lastplottedp = false;
                                        lastplottedn = true;
                                    }
                                }
                                // pgp updates for skipped bins as well, so the jump before a step
                                // uses the value of the bin just before it.
                                pgp = pg;
                            }
                        }
                        // Both flags and pgp are reset between passes, so pass 2 starts fresh at
                        // its first bin.
                        pgp = 0.0d;
                        lastplottedn = false;
                        lastplottedp = false;


                        // Second pass, for negative bins on a log axis only. On a linear axis
                        // every bin was already drawn in pass 1.
                        if((l == 2 && someNegative && jp.getYLog()))
                        {
                            jp.read("DataSet: "+legendtext+"??Negative"+"\n");
                            // First run for the negative half. Options are chosen and saved as in
                            // pass 1, but the colour is set straight on the current panel data set
                            // instead of being sent as a datasetcolor line.
                            if(setDatasetOptions)
                            {
                                if(marks != null)
                                {
                                    jp.read("marks: "+marks);
                                    negativeMarks = marks;
                                }
                                else
                                {
                                    jp.read("marks: "+gdfile.getMarks());
                                    negativeMarks = gdfile.getMarks();
                                }                                

                                if(lines != null)
                                {
                                    jp.read("lines: "+ lines);
                                    negativeLines = lines;
                                }
                                else
                                {
                                    jp.read("lines: "+gdfile.getLines());
                                    negativeLines = gdfile.getLines();
                                } 
                                
                                if(impulses != null)
                                {
                                    jp.read("impulses: "+impulses);
                                    negativeImpulses = impulses;
                                }
                                else
                                {
                                    jp.read("impulses: "+gdfile.getImpulses());
                                    negativeImpulses = gdfile.getImpulses();;
                                }                                    
                                
                                // An explicit colour is made darker twice for the negative half,
                                // keeping it paired with the positive half drawn in that colour.
                                if (datasetColor != null)
                                {
                                    negativeColor = 
                                        new Color(Integer.decode(datasetColor).intValue()).darker().darker();
                                    ((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeColor);
                                }                                
                                else
                                {
                                    // Mirror of the positive pairing. Negative comes from the
                                    // panel's dark palette when neither colour exists, and the
                                    // positive colour is then derived by brightening it twice.
                                    if(negativeColor == null)
                                    {
                                        if(positiveColor == null)
                                        {
                                            negativeColor =
                                                ((JavapenoPanel) jp).getDarkColor(((JavapenoPanel) jp).getColorIndex()
                                                % jp.getColorManager().getDarkColorsLength());
                                            positiveColor = negativeColor.brighter().brighter();
                                        }
                                        else
                                        {
                                            negativeColor = positiveColor.darker().darker();
                                        }
                                    }
                                    ((JavapenoPanel)jp).getPlot().setColorByDataset(
                                        ((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeColor);   
                                }
                                if(linewidth != null)
                                {
                                    jp.read("linewidth: "+linewidth);
                                    negativeLineWidth=linewidth;
                                }
                                else
                                {
                                    jp.read("linewidth: "+gdfile.getLinewidth());
                                    negativeLineWidth=gdfile.getLinewidth();
                                }
                                
                                if(errorBars != null)
                                {
                                    jp.read("errorbars: "+errorBars);
                                    negativeErrorBars=errorBars;
                                }
                                else
                                {
                                    jp.read("errorbars: "+gdfile.getErrorBars());
                                    negativeErrorBars=gdfile.getErrorBars();
                                }                                   
                                if (negativeDashStyle > -1)
                                {
                                    ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeDashStyle);
                                }
                            }
                            else
                            {

                                // Replay run for the negative half. Each saved negative setting
                                // falls back to its positive counterpart and then to the file
                                // default.
                                if(negativeLines == null)
                                {
                                    if(positiveLines == null)
                                    {
                                        negativeLines = gdfile.getLines();
                                    }
                                    else
                                    {
                                        negativeLines = positiveLines;
                                    }            
                                }
                                jp.read("lines: "+ negativeLines);
                                
                                if(negativeMarks == null)
                                {
                                    if(positiveMarks == null)
                                    {
                                        negativeMarks = gdfile.getMarks();
                                    }
                                    else
                                    {
                                        negativeMarks = positiveMarks;
                                    }
                                }
                                jp.read("marks: "+ negativeMarks);
                                if(negativeColor == null)
                                {
                                    if(positiveColor == null)
                                    {
                                        negativeColor =
                                            ((JavapenoPanel) jp).getDarkColor(((JavapenoPanel) jp).getColorIndex()
                                                % jp.getColorManager().getDarkColorsLength());
                                        positiveColor = negativeColor.brighter().brighter();
                                    }
                                    else
                                    {
                                        negativeColor = positiveColor.darker().darker();
                                    }
                                }
                                ((JavapenoPanel)jp).getPlot().setColorByDataset(
                                    ((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeColor);  

                                if(negativeLineWidth == null)
                                {
                                    if(positiveLineWidth == null)
                                    {
                                        negativeLineWidth = gdfile.getLinewidth();
                                    }
                                    else
                                    {
                                        negativeLineWidth = positiveLineWidth;
                                    }
                                }
                                jp.read("linewidth: " + negativeLineWidth);

                                if(negativeErrorBars == null)
                                {
                                    if(positiveErrorBars == null)
                                    {
                                        negativeErrorBars = gdfile.getErrorBars();
                                    }
                                    else
                                    {
                                        negativeErrorBars = positiveErrorBars;
                                    }
                                }
                                jp.read("errorbars: "+ negativeErrorBars);

                                if(negativeImpulses == null)
                                {
                                    if(positiveImpulses == null)
                                    {
                                        negativeImpulses = gdfile.getImpulses();;
                                    }
                                    else
                                    {
                                        negativeImpulses = positiveImpulses;
                                    }
                                }
                                jp.read("impulses: "+negativeImpulses);    
                                if (negativeDashStyle > -1)
                                {
                                    ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeDashStyle);
                                }

                            }                                

                            // Same bin walk as pass 1. Here lethargy scaling is delegated to
                            // Constants.computeLethargy with the lower edge, upper edge and value.
                            for(int g=0; g<=boundaries.length-2; g++)
                            {
                                pg = profile[g];
                                if(jp.getLethargy())
                                {
                                     pg = Constants.computeLethargy(boundaries[g+1], boundaries[g], pg);
                                }                                 
                                if(jp.getYLog())
                                {
                                    pg = Math.abs(pg);
                                }     
                                // Only bins with a negative raw value and a nonzero magnitude are
                                // drawn, so zero bins never appear in the negative data set.
                                if((profile[g] < 0.0) && Math.abs(pg) > 0)
                                {
                                    // Step logic mirrors pass 1 with the roles swapped: a positive
                                    // bin skipped just before forces a jump-and-change.
                                    if(lastplottedp)
                                    {
                                        jp.read("jump:"+boundaries[g]+", "+pgp+"\n");
                                        jp.read("change:"+boundaries[g]+", "+pg+"\n");

                                    }
                                    else if(!lastplottedn)
                                    {
                                        jp.read("jump:"+boundaries[g]+", "+pg+"\n");
                                    }

                                    double nextx = (boundaries[g] - boundaries[g+1]);

                                    if(jp.getLethargy())
                                    {
                                        nextx = nextx/(Math.log(boundaries[g]) - Math.log(boundaries[g+1]));
                                    }
                                    else
                                    {
                                        nextx = nextx/2.0 + boundaries[g+1];
                                    }
                                    double pge = 0.0;
                                    if(profileSD != null && profileSD.length > 0)
                                    {
                                        pge = profileSD[g];
                                    }
                                    
                                    if(jp.getLethargy())
                                    {
                                        pge = Constants.computeLethargy(boundaries[g+1], boundaries[g], pge);
                                    }                                      
                                    
                                    double errlow = pg - pge;
                                    
                                    if(jp.getYLog() && errlow < 0.0)
                                    {
                                        errlow = Math.abs(pg)/200.0;
                                    }                                      
                                    
                                    double errhigh = pg + pge;
                                    jp.read("hist: "+nextx+", "+pg+", "+errlow+", "+errhigh+", "+boundaries[g+1] + ", " + boundaries[g]+"\n");
                                    lastplottedp = false;
                                    lastplottedn = true;
                                }
                                else
                                {
                                    if(Math.abs(pg) == 0)
                                    {
                                        lastplottedn = false;
                                        lastplottedp = false;
                                    }
                                    else
                                    {
                                        // Skipped bins with a nonzero value here are positive
                                        // ones, so they set lastplottedp to make the next negative
                                        // bin draw a step.
                                        lastplottedn = false;
                                        lastplottedp = true;
                                    }
                                }
                                pgp = pg;
                            }
                        }
                    }
                    
                    // Marks the first run as done, so later makeDataset calls reuse the saved
                    // positive* and negative* settings.
                    this.setDatasetOptions = false;
                }
            }
            else if((type == GenType.BARS || type == GenType.MIXED) && pointInfo != null && pointInfo.size() > 0)
            {
                // Point-based path for BARS and MIXED types; it draws from pointInfo and needs at
                // least one point.
                boolean lastplottedn=false, lastplottedp = false;

                double pgp = 0, pg;
                ((JavapenoPanel)jp).setHasTitle(datafile.getTitle() != null);
                ((JavapenoPanel)jp).setHasPosNeg(false);
                ((JavapenoPanel)jp).setHasIntValues(false);
                // Titles still depend on the file. Positive/negative integrals and the total are
                // switched off on the panel for point data, and the legend is then rebuilt with
                // those panel flags.
                updateLegend();
                // The same two-pass split as the histogram path, but over parsed points. Each
                // point's flags choose its command in jppReadPoint.
                for(int l=1; l<=2; l++)
                {
                    if((l == 1 && (somePositive || !jp.getYLog())))
                    {
                        if(jp.getYLog())
                        {
                            jp.read("DataSet: "+legendtext+"??Positive"+"\n");
                        }
                        else
                        {
                            jp.read("DataSet: "+legendtext+"\n");   
                        }
                        // First run: options come from this data set's strings or the file
                        // defaults and are saved in the positive* fields for replay.
                        if(setDatasetOptions)
                        {

                            if(marks != null)
                            {
                                jp.read("marks: "+marks);
                                positiveMarks = marks;
                            }
                            else
                            {
                                jp.read("marks: "+gdfile.getMarks());
                                positiveMarks = gdfile.getMarks();
                            }

                            if(lines != null)
                            {
                                jp.read("lines: "+lines);
                                positiveLines = lines;
                            }
                            else
                            {
                                jp.read("lines: "+gdfile.getLines());
                                positiveLines = gdfile.getLines();
                            }

                            if(impulses != null)
                            {
                                jp.read("impulses: "+impulses);
                                positiveImpulses = impulses;
                            }
                            else
                            {
                                jp.read("impulses: "+gdfile.getImpulses());
                                positiveImpulses = gdfile.getImpulses();
                            }

                            if(errorBars != null)
                            {
                                jp.read("errorbars: "+errorBars);
                                positiveErrorBars = errorBars;
                            }
                            else
                            {
                                jp.read("errorbars: "+gdfile.getErrorBars());
                                positiveErrorBars = gdfile.getErrorBars();
                            }

                            // The colour rules match the histogram path: an explicit colour is
                            // decoded and sent, otherwise a light and dark pair is derived from
                            // the panel palette.
                            if (datasetColor != null)
                            {
                                jp.read("datasetcolor: " + datasetColor);
                                positiveColor = new Color(Integer.decode(datasetColor).intValue());
                            }
                            else
                            {
                                if (positiveColor == null)
                                {
                                    if (negativeColor == null)
                                    {
                                        positiveColor =
                                            ((JavapenoPanel) jp).getLightColor(((JavapenoPanel) jp).getColorIndex()
                                            % jp.getColorManager().getLightColorsLength());
                                        negativeColor = positiveColor.darker().darker();
                                    }
                                    else
                                    {
                                        positiveColor = negativeColor.brighter().brighter();
                                    }
                                }                                    
                                ((JavapenoPanel)jp).getPlot().setColorByDataset(
                                    ((JavapenoPanel)jp).getPlot().getCurrentDataset(),positiveColor);
                            }
                            if (positiveDashStyle > -1)
                            {
                                ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),positiveDashStyle);
                            }                                   
                            if(linewidth != null)
                            {
                                jp.read("linewidth: "+linewidth);
                                positiveLineWidth=linewidth;
                            }
                            else
                            {
                                jp.read("linewidth: "+gdfile.getLinewidth());
                                positiveLineWidth=gdfile.getLinewidth();
                            }

                            if(errorBars != null)
                            {
                                jp.read("errorbars: "+errorBars);
                                positiveErrorBars=errorBars;
                            }
                            else
                            {
                                jp.read("errorbars: "+gdfile.getErrorBars());
                                positiveErrorBars=gdfile.getErrorBars();
                            }                                
                        }
                        else
                        {
                            // Replay run: colour first, then lines, marks, dash, width, error bars
                            // and impulses, each falling back to the negative setting and then a
                            // default.
                            if(positiveColor == null)
                            {
                                if(negativeColor == null)
                                {
                                    positiveColor =
                                        ((JavapenoPanel) jp).getLightColor(((JavapenoPanel) jp).getColorIndex()
                                            % jp.getColorManager().getLightColorsLength());
                                    negativeColor = positiveColor.darker().darker();
                                }
                                else
                                {
                                    positiveColor = negativeColor.brighter().brighter();
                                }
                            }
                            ((JavapenoPanel)jp).getPlot().setColorByDataset(
                                ((JavapenoPanel)jp).getPlot().getCurrentDataset(),positiveColor);    

                            if(positiveLines == null)
                            {
                                if(negativeLines == null)
                                {
                                    positiveLines = gdfile.getLines();
                                }
                                else
                                {
                                    positiveLines = negativeLines;
                                }
                            }
                            jp.read("lines: "+positiveLines);


                            if(positiveMarks == null)
                            {
                                if(negativeMarks == null)
                                {
                                    positiveMarks = gdfile.getMarks();
                                }
                                else
                                {
                                    positiveMarks = negativeMarks;
                                }                                
                            }
                            jp.read("marks: "+positiveMarks);
                            if (positiveDashStyle > -1)
                            {
                                ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),positiveDashStyle);
                            }  

                            if(positiveLineWidth == null)
                            {
                                if(negativeLineWidth == null)
                                {
                                    positiveLineWidth = gdfile.getLinewidth();
                                }
                                else
                                {
                                    positiveLineWidth = negativeLineWidth;
                                }
                            }
                            jp.read("linewidth: "+positiveLineWidth);
                            if(positiveErrorBars == null)
                            {
                                if(negativeErrorBars == null)
                                {
                                    positiveErrorBars = gdfile.getErrorBars();
                                }
                                else
                                {
                                    positiveErrorBars = negativeErrorBars;
                                }
                            }

                            jp.read("errorbars: "+positiveErrorBars);
                            if(positiveImpulses == null)
                            {
                                if(negativeImpulses == null)
                                {
                                    // The last impulses fallback here is the plot's current
                                    // impulses state, written as "on" or "off", not the file
                                    // default.
                                    positiveImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on":"off";
                                }
                                else
                                {
                                    positiveImpulses = negativeImpulses;
                                }
                            }
                            jp.read("impulses: "+positiveImpulses);
                        }


                        // Points are replayed in list order. Constant points emit constx or consty
                        // lines, and every other point goes through jppReadPoint.
                        for(int g=0; g<pointInfo.size(); g++)
                        {
                            // Constant lines are sent in both passes. On a log axis the coordinate
                            // is sent as its natural logarithm, using the magnitude for negatives
                            // and 0 for exactly zero; for example x = 100 sends 4.605.
                            if(pointInfo.get(g) instanceof ConstantPlotPoint)
                            {
                                ConstantPlotPoint cp = (ConstantPlotPoint)pointInfo.get(g);
                                
                                switch(cp.getConstantType())
                                {
                                    case CONSTANT_X:
                                        if(jp.getXLog())
                                        {
                                            if(cp.getX() < 0)
                                            {
                                                jp.read("constx: " + Math.log(Math.abs(cp.getX())));
                                            }
                                            else if(cp.getX() > 0)
                                            {
                                                jp.read("constx: " + Math.log(cp.getX()));
                                            }
                                            else
                                            {
                                                jp.read("constx: 0");
                                            }
                                        }
                                        else
                                        {
                                            jp.read("constx: " + cp.getX());
                                        }
                                        break;
                                    case CONSTANT_Y:
                                        if(jp.getYLog())
                                        {
                                            if(cp.getY() < 0)
                                            {
                                                jp.read("consty: " + Math.log(Math.abs(cp.getY())));
                                            }
                                            else if(cp.getY() > 0)
                                            {
                                                jp.read("consty: " + Math.log(cp.getY()));
                                            }
                                            else
                                            {
                                                jp.read("consty: 0");
                                            }
                                        }
                                        else
                                        {
                                            jp.read("consty: " + cp.getY());
                                        }
                                        break;
                                    
                                }
                            }
                            else
                            {
                                // On a log axis the magnitude is plotted, while the sign test
                                // below uses the point's raw y.
                                pg = pointInfo.get(g).getY();

                                if(jp.getYLog())
                                {
                                    pg = Math.abs(pg);
                                }   



                                // Pass 1 forwards a point when the axis is linear or its raw y is
                                // positive, passing the magnitude and the panel's lethargy flag.
                                if((jp.getYLog() && pointInfo.get(g).getY() > 0.0)  || !jp.getYLog())
                                {

                                    jppReadPoint(g, pg, jp.getLethargy());
                                }
                                else
                                {
                                    if(Math.abs(pg) == 0)
                                    {
                                        lastplottedn = false;
                                        lastplottedp = false;
                                    }
                                    else
                                    {
                                        lastplottedp = false;
                                        lastplottedn = true;
                                    }
                                }
                                pgp = pg;
                            }
                        }
                    }
                    // Per-pass state is reset before the negative pass, as in the histogram path.
                    pgp = 0.0d;
                    lastplottedn = false;
                    lastplottedp = false;


                    // Negative pass on a log axis only; it draws points with negative raw y using
                    // their magnitude.
                    if((l == 2 && someNegative && jp.getYLog()))
                    {
                        jp.read("DataSet: "+legendtext+"??Negative"+"\n");
                        // First-run options for the negative half are chosen and saved here; the
                        // colour is set directly on the current panel data set.
                        if(setDatasetOptions)
                        {
                            if(marks != null)
                            {
                                jp.read("marks: "+marks);
                                negativeMarks = marks;
                            }
                            else
                            {
                                jp.read("marks: "+gdfile.getMarks());
                                negativeMarks = gdfile.getMarks();
                            }                                

                            if(lines != null)
                            {
                                jp.read("lines: "+ lines);
                                negativeLines = lines;
                            }
                            else
                            {
                                jp.read("lines: "+gdfile.getLines());
                                negativeLines = gdfile.getLines();
                            } 

                            if(impulses != null)
                            {
                                jp.read("impulses: "+impulses);
                                negativeImpulses = impulses;
                            }
                            else
                            {
                                jp.read("impulses: "+gdfile.getImpulses());
                                negativeImpulses = gdfile.getImpulses();;
                            }                                    

                            if(errorBars != null)
                            {
                                jp.read("errorbars: "+errorBars);
                                negativeErrorBars = errorBars;
                            }
                            else
                            {
                                jp.read("errorbars: "+gdfile.getErrorBars());
                                negativeErrorBars = gdfile.getErrorBars();
                            }           

                            // An explicit colour becomes the negative colour after two darker
                            // steps. Without one, the negative colour comes from the dark palette
                            // or from the positive colour made darker twice.
                            if (datasetColor != null)
                            {
                                negativeColor = 
                                    new Color(Integer.decode(datasetColor).intValue()).darker().darker();
                                ((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeColor);
                            }                                
                            else
                            {
                                if(negativeColor == null)
                                {
                                    if(positiveColor == null)
                                    {
                                        negativeColor =
                                            ((JavapenoPanel) jp).getDarkColor(((JavapenoPanel) jp).getColorIndex()
                                            % jp.getColorManager().getDarkColorsLength());
                                        positiveColor = negativeColor.brighter().brighter();
                                    }
                                    else
                                    {
                                        negativeColor = positiveColor.darker().darker();
                                    }
                                }
                                ((JavapenoPanel)jp).getPlot().setColorByDataset(
                                    ((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeColor);   
                            }
                            if (negativeDashStyle > -1)
                            {
                                ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeDashStyle);
                            }
                            if(linewidth != null)
                            {
                                jp.read("linewidth: "+linewidth);
                                negativeLineWidth=linewidth;
                            }
                            else
                            {
                                jp.read("linewidth: "+gdfile.getLinewidth());
                                negativeLineWidth=gdfile.getLinewidth();
                            }

                            if(errorBars != null)
                            {
                                jp.read("errorbars: "+errorBars);
                                negativeErrorBars=errorBars;
                            }
                            else
                            {
                                jp.read("errorbars: "+gdfile.getErrorBars());
                                negativeErrorBars=gdfile.getErrorBars();
                            }                                   
                        }
                        else
                        {

                            // Replay run for the negative half, using the same fallback order as
                            // the histogram path.
                            if(negativeLines == null)
                            {
                                if(positiveLines == null)
                                {
                                    negativeLines = gdfile.getLines();
                                }
                                else
                                {
                                    negativeLines = positiveLines;
                                }            
                            }
                            jp.read("lines: "+ negativeLines);

                            if(negativeMarks == null)
                            {
                                if(positiveMarks == null)
                                {
                                    negativeMarks = gdfile.getMarks();
                                }
                                else
                                {
                                    negativeMarks = positiveMarks;
                                }
                            }
                            jp.read("marks: "+ negativeMarks);
                            if(negativeColor == null)
                            {
                                if(positiveColor == null)
                                {
                                    negativeColor =
                                        ((JavapenoPanel) jp).getDarkColor(((JavapenoPanel) jp).getColorIndex()
                                            % jp.getColorManager().getDarkColorsLength());
                                    positiveColor = negativeColor.brighter().brighter();
                                }
                                else
                                {
                                    negativeColor = positiveColor.darker().darker();
                                }
                            }
                            ((JavapenoPanel)jp).getPlot().setColorByDataset(
                                ((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeColor);  

                            if(negativeLineWidth == null)
                            {
                                if(positiveLineWidth == null)
                                {
                                    negativeLineWidth = gdfile.getLinewidth();
                                }
                                else
                                {
                                    negativeLineWidth = positiveLineWidth;
                                }
                            }
                            jp.read("linewidth: " + negativeLineWidth);

                            if(negativeErrorBars == null)
                            {
                                if(positiveErrorBars == null)
                                {
                                    negativeErrorBars = gdfile.getErrorBars();
                                }
                                else
                                {
                                    negativeErrorBars = positiveErrorBars;
                                }
                            }
                            jp.read("errorbars: "+ negativeErrorBars);

                            if(negativeImpulses == null)
                            {
                                if(positiveImpulses == null)
                                {
                                    negativeImpulses = gdfile.getImpulses();;
                                }
                                else
                                {
                                    negativeImpulses = positiveImpulses;
                                }
                            }
                            jp.read("impulses: "+negativeImpulses);    

                        }                                
                        if (negativeDashStyle > -1)
                        {
                            ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(),negativeDashStyle);
                        }
                        // Constant points are re-emitted for the negative data set, with the same
                        // log handling as pass 1.
                        for(int g=0; g < pointInfo.size(); g++)
                        {
                            if(pointInfo.get(g) instanceof ConstantPlotPoint)
                            {
                                ConstantPlotPoint cp = (ConstantPlotPoint)pointInfo.get(g);
                                
                                switch(cp.getConstantType())
                                {
                                    case CONSTANT_X:
                                        if(jp.getXLog())
                                        {
                                            if(cp.getX() < 0)
                                            {
                                                jp.read("constx: " + Math.log(Math.abs(cp.getX())));
                                            }
                                            else if(cp.getX() > 0)
                                            {
                                                jp.read("constx: " + Math.log(cp.getX()));
                                            }
                                            else
                                            {
                                                jp.read("constx: 0");
                                            }
                                        }
                                        else
                                        {
                                            jp.read("constx: " + cp.getX());
                                        }
                                        break;
                                    case CONSTANT_Y:
                                        if(jp.getYLog())
                                        {
                                            if(cp.getY() < 0)
                                            {
                                                jp.read("consty: " + Math.log(Math.abs(cp.getY())));
                                            }
                                            else if(cp.getY() > 0)
                                            {
                                                jp.read("consty: " + Math.log(cp.getY()));
                                            }
                                            else
                                            {
                                                jp.read("consty: 0");
                                            }
                                        }
                                        else
                                        {
                                            jp.read("consty: " + cp.getY());
                                        }
                                        break;
                                }
                            }
                            else
                            {
                                pg = pointInfo.get(g).getY();

                                if(jp.getYLog())
                                {
                                    pg = Math.abs(pg);
                                }     

                                // Only points with a negative raw y and a nonzero magnitude are
                                // forwarded, so zero-valued points are left out of the negative
                                // set.
                                if((pointInfo.get(g).getY() < 0.0) && Math.abs(pg) > 0)
                                {   
                                    jppReadPoint(g, pg, jp.getLethargy());
                                    lastplottedp = false;
                                    lastplottedn = true;
                                }
                                else
                                {
                                    if(Math.abs(pg) == 0)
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
                                pgp = pg;
                            }
                        }
                    }

                    // As in the histogram path, later calls replay the saved settings.
                    this.setDatasetOptions = false;
                }
            }
        }
        catch(java.io.IOException ioe)
        {}
    }   

    
   

  
    /**
     * adds a multiplied values to 
     * legend 
     * @param mult the value use to multiply the values
     */
    public void multSum(double mult)
    {
       // The multiplier scales every getSum* result. For example sumPos 4 with multiplier 2.5 and
       // no normalization reports 10.0. The legend is rebuilt straight away to show it.
       multvalue = mult;
       updateLegend();
    }
    
    /**
     * getBoundaries():
     * Gets the profile boundaries
     * @return the profile boundaries
     */    
    public double[] getBoundaries()
    {
       return boundaries;
    }
    
    /**
     * setBoundaries():
     * Sets the profile boundaries
     * @param boundaries the profile boundaries as a double array
     */    
    public void setBoundaries(double[] boundaries)
    {
       // Keeps the caller's array and does not touch profile or the sums. The length must stay
       // profile.length + 1 for makeDataset and getTableData to index it safely.
       this.boundaries = boundaries;
       
    }
    
    /**
     * setDoubleProfile():
     * Sets the profile values and recomputes the positive and negative sums
     * @param doubleProfile the profile values as a double array
     */    
    public void setDoubleProfile(double[] doubleProfile)
    {
        // Both sums are reset before the loop, so they reflect only the new values. A null array
        // throws NullPointerException.
        sumPos=0;
        sumNeg=0;
        // Each value is boxed into a new array, so later changes to the caller's double[] do not
        // affect profile.
        profile = new Double[doubleProfile.length];
        
        for (int x = 0; x < profile.length; x++)
        {
            profile[x] = new Double(doubleProfile[x]);
            
            // Zero, NaN and infinite values add to neither sum. For example {-2, 0, 5, Infinity}
            // gives sumNeg -2 and sumPos 5.
            if(doubleProfile[x] < 0)
            {
                if(!Double.isInfinite(doubleProfile[x]) && !Double.isNaN(doubleProfile[x]))
                {
                    sumNeg += doubleProfile[x];                    
                }

            }
            else if(doubleProfile[x] > 0)
            {
                if(!Double.isInfinite(doubleProfile[x]) && !Double.isNaN(doubleProfile[x]))
                {
                    sumPos += doubleProfile[x];
                }
            }
        }
    }
        /**
     * Gets the error values of current profile as Double[]
     * @return the current profile error as Double[].
     */      
    public Double[] getProfileSD(){return profileSD;}
    
     /**
     * setProfileSD():
     * Resets the summed errors; the given values are not stored
     * @param profileSD the profile error as a double array
     */     
    public void setProfileSD(double[] profileSD)
    {
        this.sumNegSD=0;
        this.sumPosSD=0;
    }    
    
    /**
     * Sets the values of current profile error as Double[]
     * @param profileSD the current profile error as Double[].
     */  
    public void setProfileSD(Double[] profileSD)
    { 

       // Keeps the caller's array. Squares are added to the current sumPosSD and sumNegSD values,
       // which setProfileSD(double[]) sets to zero, so call that first when replacing errors.
       this.profileSD = profileSD;  
       
        
       if(profileSD != null && profileSD.length > 0 && profile != null && profile.length > 0)
       {
           // Walks profileSD's length and reads profile at the same index, so profile must be at
           // least as long. Bins whose value is zero add to neither sum.
           for(int x = 0; x < profileSD.length; x++)
           {
               if(profile[x] > 0)
               {
                   if(!profileSD[x].isNaN() && profileSD[x] != Double.POSITIVE_INFINITY)
                   {
                       sumPosSD += profileSD[x]*profileSD[x];
                   }  
               }
               else if(profile[x] < 0)
               {
                   if(!profileSD[x].isNaN() &&  profileSD[x] != Double.NEGATIVE_INFINITY)
                   {
                       sumNegSD += profileSD[x]*profileSD[x];
                   }

               }
           }  
           hasErr=true;
       }
       else
       {
           hasErr=false;
       }
       // Root of the summed squares. With profile {1, -1, 2}, SDs {3, 4, 4} and sums starting at
       // zero, sumPosSD becomes sqrt(9+16) = 5 and sumNegSD becomes 4.
       sumPosSD=Math.sqrt(sumPosSD);
       sumNegSD=Math.sqrt(sumNegSD);
    } //end setProfileSD()    

    /**
     * Scaled negative sum. When the raw total sumNeg + sumPos is nonzero, ONE divides by that
     * total and NEG_ONE by its negation; other types, or a zero total, just apply the multiplier.
     * For example sumPos 6, sumNeg -2, multiplier 1: ONE gives -0.5 and NEG_ONE gives 0.5.
     */
    public double getSumNeg() 
    {
       double sum = sumNeg+sumPos;
       if(sum != 0)
       {
           switch(normalizationType)
           {
               case NEG_ONE:
                   return (sumNeg*this.multvalue*(-1/sum));
               case ONE:
                   return(sumNeg*this.multvalue*(1/(sum)));
              
           }
       }
       
       return sumNeg*this.multvalue;
    }
    
    public double getSumNegSD()
    {
       // Uses the same normalization factor as getSumNeg, so the spread scales with the value it
       // belongs to.
       double sum = sumNeg+sumPos;
       if(sum != 0)
       {
           switch(normalizationType)
           {
               case NEG_ONE:
                   return (sumNegSD*this.multvalue*(-1/sum));
               case ONE:
                   return(sumNegSD*this.multvalue*(1/(sum)));
              
           }
       }
       
       return sumNegSD*this.multvalue;
    }
    

    public double getSumPos() 
    {
       // Mirror of getSumNeg. With sumPos 6, sumNeg -2 and multiplier 1, ONE gives 1.5 and NEG_ONE
       // gives -1.5.
       double sum = sumNeg+sumPos;
       if(sum != 0)
       {
           switch(normalizationType)
           {
               case NEG_ONE:
                   return (sumPos*this.multvalue*(-1/sum));
               case ONE:
                   return(sumPos*this.multvalue*(1/(sum)));
              
           }
       }
       
       return sumPos*this.multvalue;
       
    }
    

    public double getSumPosSD()
    {
       // Divides by the raw value total, not an error total, so the spread keeps its ratio to the
       // normalized positive sum.
       double sum = sumNeg+sumPos;
       if(sum != 0)
       {
           switch(normalizationType)
           {
               case NEG_ONE:
                   return (sumPosSD*this.multvalue*(-1/sum));
               case ONE:
                   return(sumPosSD*this.multvalue*(1/(sum)));
              
           }
       }
       
       return sumPosSD*this.multvalue;
    }
    
    /**
     * These setters overwrite the raw sums directly, with no recomputation from profile or
     * profileSD; a later setProfile or setDoubleProfile replaces them.
     */
    public void setSumNeg(double sneg){sumNeg = sneg;}
    public void setSumNegSD(double sneg){sumNegSD = sneg;}

    public void setSumPos(double spos){sumPos = spos;}
    public void setSumPosSD(double spos){sumPosSD = spos;}
    
    public double getSum()
    {
        // With ONE normalization and multiplier 1 the parts add to 1; for example 1.5 + (-0.5) =
        // 1.0.
        return(this.getSumPos() + this.getSumNeg());
    }
    public double getSumSD()
    {
         // Positive and negative spreads are combined in quadrature; for example 3 and 4 give 5.
         double sPos=this.getSumPosSD();
         double sNeg=this.getSumNegSD();
         return Math.sqrt(sPos*sPos + sNeg*sNeg);
    }    

    public void readTypeDataBoundInfo(StringReader sr) throws java.io.IOException
    {
        // Wraps the string in a BufferedReader and parses it for ProfileIndex. The reader is not
        // closed here.
        BufferedReader br = new BufferedReader(sr);        
        readTypeDataBoundInfo(br);
    }    
    public void readTypeDataBoundInfo() throws java.io.IOException
    {
        
        // getFileURL must return a valid URL string; a malformed one throws MalformedURLException,
        // which is an IOException.
        InputStream in = (new URL(getDataFile().getFileURL())).openStream();

        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);        
        
        readTypeDataBoundInfo(br);
        // Both readers are closed only after parsing returns normally.
        isr.close();
        br.close();
        
    }
    
    /**
     * Collects the display options of the first data set in the input without parsing its points.
     * The header text sets info, and the scan stops at the first data line or the next header.
     */
    public void readDataSetDefaults(BufferedReader br) throws java.io.IOException
    {
        String line, normalLine;
        line = br.readLine();
        
        while (line != null)
        {
            normalLine = line;
            line = line.toLowerCase();
            // Header text is taken from the original-case line, so info keeps its capitals while
            // option values below are lower-cased.
            if(line.startsWith("dataset:"))
            {

                setInfo(normalLine.substring(8).trim());
                line = br.readLine(); 
                while( line != null)
                {
                    if(line == null)
                    {
                        return;
                    }                    
                    
                    //parse lines
                    line = line.toLowerCase();
                    line = line.trim();
                    
                   
                    // Any data tag, another header, or a bare line without a colon ends the scan.
                    // Only options before the first data line are recorded.
                    if(line.startsWith("draw:"))
                    {

                        return;
                    }            

                    if(line.startsWith("move:"))
                    {

                        return;
                    }             
                    
                    else if(line.startsWith("skip:"))
                    {
                        return;
                    }                         

                    else if(line.startsWith("hist:"))
                    {

                        return;
                    } 

                    else if(line.startsWith("jump:"))
                    {
                        return;
                    }                         

                    else if(line.startsWith("change:"))
                    {
                        return;
                    }        

                    else if(line.startsWith("dataset:"))
                    {
                        return;
                    }                         
                    else if(line.indexOf(":") == -1 && line.length() > 0)
                    {
                        // A non-empty line with no colon is bare point data, so it also ends the
                        // scan.
                        return;
                    }                        
                    else if(line.startsWith("marks:"))
                    {
                        line = line.substring(6).trim();
                        marks = line;
                    }                         
                    
                    else if(line.startsWith("datasetcolor:"))
                    {
                        line = line.substring(13).trim();
                        datasetColor = line;
                    }                                             
                    else if(line.startsWith("impulses:"))
                    {
                        line = line.substring(9).trim();
                        impulses = line;
                    }                          
                    
                    else if(line.startsWith("lines:"))
                    {
                        // Besides storing the string, "lines: on" (in any case) marks the profile
                        // as connected.
                        line = line.substring(6).trim();
                        this.setConnected(line.equalsIgnoreCase("on"));
                        lines = line;
                    }                        
                    
                    else if(line.startsWith("linewidth:"))
                    {
                        linewidth = line.substring(10).trim();
                    }
                    else if(line.startsWith("errorbars:"))
                    {
                        errorBars = line.substring(10).trim();
                    }    
                    line = br.readLine();                                  
                }
            }
            line = br.readLine();
        }        
    }
    
   

    
    /**
     * Parses the first data set in the input, whatever ProfileIndex is. Unlike
     * readTypeDataBoundInfo, jump and change lines do not change type, and constx/consty lines are
     * not recognised. A second header returns straight away, before the sort and array build at
     * the end.
     */
    public void readMyTypeDataBoundInfo(BufferedReader br) throws java.io.IOException
    {
        int numDataset=-1;
        String line, normalLine;
        line = br.readLine();

        while (line != null)
        {
            normalLine = line;
            line = line.toLowerCase();
            line = line.trim();
            if(line.startsWith("dataset:"))
            {
                // numDataset counts headers, and info is set from each header's original-case
                // text.
                numDataset++;            
                setInfo(normalLine.substring(8).trim());
                line = br.readLine(); 
                while( line != null)
                {
                    if(line == null)
                    {
                        return;
                    }                    
                    
                    //parse lines
                    line = line.toLowerCase();
                    line = line.trim();
                    
                   
                    // draw, move and skip lines are point data. They set BARS on a fresh profile
                    // and turn HIST into MIXED.
                    if(line.startsWith("draw:"))
                    {
                        
                        if(type == GenType.UNKNOWN)
                        {
                            type = GenType.BARS;
                        }
                        else if(type == GenType.HIST)
                        {
                            type = GenType.MIXED;
                        }
                        
                        line = line.substring(5).trim();
                        readDrawLine(line);
                    }            

                    else if(line.startsWith("move:"))
                    {
                        if(type == GenType.UNKNOWN)
                        {
                            type = GenType.BARS;
                        }
                        else if(type == GenType.HIST)
                        {
                            type = GenType.MIXED;
                        }
                        
                        line = line.substring(5).trim();
                        readMoveLine(line);
                    }             
                    else if(line.startsWith("skip:"))
                    {
                        if(type == GenType.UNKNOWN)
                        {
                            type = GenType.BARS;
                        }
                        else if(type == GenType.HIST)
                        {
                            type = GenType.MIXED;
                        }
                        line = line.substring(5).trim();
                        readSkipLine(line);
                       

                    }                         
                    else if(line.startsWith("hist:"))
                    {
                        if(type == GenType.UNKNOWN)
                        {
                            type = GenType.HIST;
                        }
                        else if(type == GenType.BARS)
                        {
                            type = GenType.MIXED;
                        }
                        
                        line = line.substring(5).trim();
                        readHistLine(line);
                    }  
                    else if(line.startsWith("jump:"))
                    {

                        // jump and change add points but leave type unchanged in this method.
                        line = line.substring(5).trim();
                        readJumpLine(line);
                    }                         
                    else if(line.startsWith("change:"))
                    {

                        line = line.substring(7).trim();
                        readChangeLine(line);
                    }             
                    else if(line.startsWith("dataset:"))
                    {
                        return;
                    } 
                    
                    else if(line.indexOf(":") == -1 && line.length() > 0)
                    {
                        if(type == GenType.UNKNOWN)
                        {
                            type = GenType.BARS;
                        }
                        else if(type == GenType.HIST)
                        {
                            type = GenType.MIXED;
                        }                        
                        // A non-empty line without a colon is treated as a bare draw line of x and
                        // y values.
                        readDrawLine(line);
                    }                       
                    
                    //the following are used for dataset defaults
                    else if(line.startsWith("marks:"))
                    {
                        // The option lines below set the same fields readTypeDataBoundInfo and
                        // readDataSetDefaults fill.
                        line = line.substring(6).trim();
                        marks = line;
                    }                                             
                    else if(line.startsWith("datasetcolor:"))
                    {
                        line = line.substring(13).trim();
                        datasetColor = line;
                    }                                             
                    else if(line.startsWith("impulses:"))
                    {
                        line = line.substring(9).trim();
                        impulses = line;
                    }                          
                    
                    else if(line.startsWith("lines:"))
                    {
                        line = line.substring(6).trim();
                        lines = line;
                    }                        
                    
                    else if(line.startsWith("linewidth:"))
                    {
                        linewidth = line.substring(10).trim();
                    }
                    else if(line.startsWith("errorbars:"))
                    {
                        line = line.substring(10).trim();
                        errorBars = line;
                    }    
                    line = br.readLine();                                  
                }
            }
           
            line = br.readLine();                
            
        }
        
        // Reached only when input ends inside the first data set. A purely histogram data set is
        // put in descending x order and flattened into the profile, SD and boundary arrays.
        if(type == GenType.HIST)
        {
            sortPointInfo();
            generateProfileBoundArrays();
        }

        
    }
    /**
     * Main parser. It counts headers from 0 and parses only the block whose count equals
     * ProfileIndex, up to the next header or end of input, then keeps reading to the end. If no
     * header matched it throws IOException; a matched all-hist block also gets its arrays built.
     */
    public void readTypeDataBoundInfo(BufferedReader br) throws java.io.IOException
    {
        int numDataset=-1;
        
        String line, normalLine;
        line = br.readLine();
        // found is what separates an index past the last header from a matched data set with no
        // lines; only the first case throws.
        boolean found = false;

        while (line != null)
        {
            normalLine = line;
            line = line.toLowerCase();
            line = line.trim();
            if(line.startsWith("dataset:"))
            {
                numDataset++;
               
                // Only the matching header's block is parsed. Other blocks are read past line by
                // line without effect.
                if(numDataset==ProfileIndex)
                {
                    found = true;
                    // info is set from the matching header's original-case text, so the legend
                    // keeps its capitals.
                    setInfo(normalLine.substring(8).trim());
                    line = br.readLine(); 
                    while( line != null)
                    {
                        if(line == null)
                        {
                            return;
                        }                    
                    
                        //parse lines
                        line = line.toLowerCase();
                        line = line.trim();
                    
                   
                        // In this method every data tag except hist moves type toward BARS. That
                        // includes jump, change, constx and consty, so a hist block containing
                        // jumps becomes MIXED.
                        if(line.startsWith("draw:"))
                        {
                        
                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.BARS;
                            }
                            else if(type == GenType.HIST)
                            {
                                type = GenType.MIXED;
                            }
                        
                            line = line.substring(5).trim();
                            readDrawLine(line);
                        }            

                        else if(line.startsWith("move:"))
                        {
                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.BARS;
                            }
                            else if(type == GenType.HIST)
                            {
                                type = GenType.MIXED;
                            }
                        
                            line = line.substring(5).trim();
                            readMoveLine(line);
                        }             
                        else if(line.startsWith("skip:"))
                        {
                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.BARS;
                            }
                            else if(type == GenType.HIST)
                            {
                                type = GenType.MIXED;
                            }

                            line = line.substring(5).trim();
                            readSkipLine(line);
                       

                        }                         
                        else if(line.startsWith("hist:"))
                        {
                            // hist lines set HIST on a fresh profile and turn BARS into MIXED.
                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.HIST;
                            }
                            else if(type == GenType.BARS)
                            {
                                type = GenType.MIXED;
                            }
                        
                            line = line.substring(5).trim();
                            readHistLine(line);
                        }  
                        else if(line.startsWith("jump:"))
                        {

                            // jump lines add a point that is not connected and is marked never
                            // connected; jppReadPoint later emits it as "jump".
                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.BARS;
                            }
                            else if(type == GenType.HIST)
                            {
                                type = GenType.MIXED;
                            }
                            
                            line = line.substring(5).trim();
                            readJumpLine(line);
                        }                         
                        else if(line.startsWith("change:"))
                        {

                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.BARS;
                            }
                            else if(type == GenType.HIST)
                            {
                                type = GenType.MIXED;
                            }                            
                            
                            line = line.substring(7).trim();
                            readChangeLine(line);
                        }     
                        else if(line.startsWith("constx:"))
                        {

                            // constx and consty lines add ConstantPlotPoint entries, which
                            // makeDataset sends as constant-line commands.
                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.BARS;
                            }
                            else if(type == GenType.HIST)
                            {
                                type = GenType.MIXED;
                            }                            
                            
                            line = line.substring(7).trim();
                            readConstXLine(line);
                        }    
                        else if(line.startsWith("consty:"))
                        {

                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.BARS;
                            }
                            else if(type == GenType.HIST)
                            {
                                type = GenType.MIXED;
                            }                            
                            
                            line = line.substring(7).trim();
                            readConstYLine(line);
                        }                        
                        else if(line.startsWith("dataset:"))
                        {
                            // The next header ends the block. Sorting here and again after the
                            // loop is harmless, since once the list is reversed its first x is no
                            // longer smaller than its last.
                            sortPointInfo();
                            break;
                        } 
                    
                        else if(line.indexOf(":") == -1 && line.length() > 0)
                        {
                            if(type == GenType.UNKNOWN)
                            {
                                type = GenType.BARS;
                            }
                            else if(type == GenType.HIST)
                            {
                                type = GenType.MIXED;
                            }                        
                            // A bare "x y" or "x, y" line without a tag is read as a draw line.
                            readDrawLine(line);
                        }                       
                    
                        //the following are used for dataset defaults
                        else if(line.startsWith("marks:"))
                        {
                            line = line.substring(6).trim();
                            marks = line;
                        }                                             
                        else if(line.startsWith("datasetcolor:"))
                        {
                            line = line.substring(13).trim();
                            datasetColor = line;
                        }                                             
                        else if(line.startsWith("impulses:"))
                        {
                            line = line.substring(9).trim();
                            impulses = line;
                        }                          
                    
                        else if(line.startsWith("lines:"))
                        {
                            line = line.substring(6).trim();
                            lines = line;
                        }                        
                    
                        else if(line.startsWith("linewidth:"))
                        {
                            linewidth = line.substring(10).trim();
                        }
                        else if(line.startsWith("errorbars:"))
                        {
                            line = line.substring(10).trim();
                            errorBars = line;
                        }    
                        line = br.readLine();                                  
                    }
                    // Runs after the matching block ends, whether by a header or end of input.
                    // sortPointInfo needs at least one point, so an empty block makes it throw.
                    sortPointInfo();
                }
               
            }
           
            line = br.readLine();                
            
        }
        
        // Array building needs type HIST, i.e. only hist lines in the block. MIXED or BARS
        // profiles keep just pointInfo.
        if(found)
        {
            if(type == GenType.HIST)
            {
                sortPointInfo();
                generateProfileBoundArrays();
            }
        }
        else
        {
            // No header reached index ProfileIndex, for example index 3 in a file with two data
            // sets.
            throw new java.io.IOException("Could not find profile");
        }
        
    }
    /**
     * Appends one vertical constant line at the parsed x, creating pointInfo if needed.
     */
    protected void readConstXLine(String line) throws java.io.IOException
    {
        if(pointInfo == null)
        {
            pointInfo = new ArrayList<PlotPoint>();
        }
        
        ConstantPlotPoint temp = new ConstantPlotPoint(ConstantProfile.Type.CONSTANT_X);
        try
        {
            // parseDouble turns unparsable text into 0.0 rather than throwing, so a bad value
            // yields a constant line at 0.
            temp.setX(parseDouble(line));
            
            pointInfo.add(temp);

        }
        catch(java.lang.NumberFormatException nfe)
        {
            
            throw new java.io.IOException("Could not parse X Value: "+nfe.getMessage());
        }        
        return;
    } 
    /**
     * Appends one horizontal constant line at the parsed y, with the same parsing rules as
     * readConstXLine.
     */
    protected void readConstYLine(String line) throws java.io.IOException
    {
        if(pointInfo == null)
        {
            pointInfo = new ArrayList<PlotPoint>();
        }
        
        ConstantPlotPoint temp = new ConstantPlotPoint(ConstantProfile.Type.CONSTANT_Y);
        try
        {
            temp.setY(parseDouble(line));
            
            pointInfo.add(temp);
        }
        catch(java.lang.NumberFormatException nfe)
        {
            
            throw new java.io.IOException("Could not parse Y Value: "+nfe.getMessage());
        }        
        return;
    }    
   
    /**
     * Parses "x y [low high]" into a connected, unmarked point and updates the sign flags from y.
     * With three values the lower end is read but the point is stored without an error bar. For
     * example "1.5, 2, 1.8, 2.3" gives x 1.5, y 2 and error ends 1.8 to 2.3.
     */
    protected void readDrawLine(String line) throws java.io.IOException
    {
        //need some checking in here for x<=y
        StringTokenizer strTok;
        // A comma anywhere switches the separator to commas; otherwise single spaces split the
        // values. Double.parseDouble ignores the spaces left around comma-separated tokens.
        if(line.indexOf(',') >= 0)
        {
            strTok = new StringTokenizer(line, ",");  
        }
        else
        {
            strTok = new StringTokenizer(line, " ");  
        }
        double xVal, yVal, ebLow, ebHigh, dbl;
        boolean errorBar=false;
        
        // Empty text yields no tokens and ends in the final IOException; a lone x ends in the "Y
        // value is required" one.
        if(strTok.hasMoreElements())
        {
            if(pointInfo == null)
            {
                pointInfo = new ArrayList<PlotPoint>();
            }    
            
            PlotPoint temp = new PlotPoint();
            
            xVal=parseDouble(strTok.nextToken());
            yVal=0.0;
            ebLow=0.0;
            ebHigh=0.0;
            
            //take care of all the pieces of the draw tag
            if(strTok.hasMoreTokens())
            {
                
                try
                {
                    yVal=parseDouble(strTok.nextToken());
                }
                catch(NumberFormatException nfe)
                {
                    yVal=Double.NaN;
                }
                
                // These sign flags decide whether makeDataset's positive and negative passes run
                // on a log axis; zero sets neither.
                if(yVal > 0)
                {
                    somePositive=true;
                }
                else if(yVal < 0)
                {
                    someNegative = true;
                }
                
                if(strTok.hasMoreTokens())
                {
                    dbl = parseDouble(strTok.nextToken());
                    if(Double.isInfinite(dbl) && Double.isNaN(dbl))
                    {
                        
                    }
                    else
                    {
                        ebLow=dbl;

                        if(strTok.hasMoreTokens())
                        {
                            ebHigh=parseDouble(strTok.nextToken());
                            errorBar=true;
                            hasErr=true;
                        }
                    }
                }
            
                temp.setX(xVal);
                temp.setY(yVal);
                temp.setErrorBar(errorBar);
                // Without both ends the point's error fields are set to y itself, so table rows
                // and calculations see a zero-width bar.
                temp.setYLowEB(errorBar ? ebLow : yVal);
                temp.setYHighEB(errorBar ? ebHigh : yVal);
                temp.setConnected(true);
                temp.setNomark(true);
                
                pointInfo.add(temp);

                
            }
            else
            {
                //ERROR:  Need y value
                throw new java.io.IOException("Invalid PLT configuration.  Y value is required for draw tag");
            }
        }
        else
        {
            //ERROR:  need X and Y
            throw new java.io.IOException("Invalid PLT configuration.  X and Y values are required for draw tag");
        }
        
        
        return;
    } 
    
     /**
      * Parses "x y [low high]" into a marked, unconnected point, the start of a new line segment.
      * Error ends are stored even when only the lower one was given, with the upper left at 0, but
      * errorBar stays false.
      */
     protected void readMoveLine(String line) throws java.io.IOException
    {
        //need some checking in here for x<=y
        StringTokenizer strTok;
        if(line.indexOf(',') >= 0)
        {
            strTok = new StringTokenizer(line, ",");  
        }
        else
        {
            strTok = new StringTokenizer(line, " ");  
        }        
        double xVal, yVal, ebLow, ebHigh, dbl;
        boolean errorBar=false;
        
        if(strTok.hasMoreElements())
        {
            if(pointInfo == null)
            {
                pointInfo = new ArrayList<PlotPoint>();
            }    
            
            PlotPoint temp = new PlotPoint();
            
            xVal=parseDouble(strTok.nextToken());
            yVal=0.0;
            ebLow=0.0;
            ebHigh=0.0;
            
            //take care of all the pieces of the move tag
            if(strTok.hasMoreTokens())
            {

                yVal=parseDouble(strTok.nextToken());
                if(yVal > 0)
                {
                    somePositive=true;
                }
                else if(yVal < 0)
                {
                    someNegative = true;
                }
                
                if(strTok.hasMoreTokens())
                {

                    dbl = parseDouble(strTok.nextToken());
                    if(Double.isInfinite(dbl) && Double.isNaN(dbl))
                    {
                        
                    }
                    else
                    {
                        ebLow=dbl;

                        if(strTok.hasMoreTokens())
                        {
                            ebHigh=parseDouble(strTok.nextToken());
                            errorBar=true;
                            hasErr=true;
                        }
                    }
                }            
            
                temp.setX(xVal);
                temp.setY(yVal);

                // Unlike readDrawLine, error fields keep the parsed or zero values instead of y,
                // so they only matter when errorBar is true.
                temp.setYLowEB(ebLow);
                temp.setYHighEB(ebHigh);
                temp.setConnected(false);
                temp.setErrorBar(errorBar);
                temp.setNomark(false);
                pointInfo.add(temp);

                
            }
            else
            {
                //ERROR:  Need y value
                throw new java.io.IOException("Invalid PLT configuration.  Y value is required for move tag");
            }
        }
        else
        {
            //ERROR:  need X and Y
            throw new java.io.IOException("Invalid PLT configuration.  X and Y values are required for move tag");
        }
        
        
        return;
    }    
       /**
        * Parses "x y [low high]" into a point flagged as never connected. Its mark setting is left
        * as PlotPoint creates it, and jppReadPoint sends it as "skip" when it is not also marked
        * as no-mark.
        */
       protected void readSkipLine(String line) throws java.io.IOException
    {
        //need some checking in here for x<=y
        StringTokenizer strTok;
        if(line.indexOf(',') >= 0)
        {
            strTok = new StringTokenizer(line, ",");  
        }
        else
        {
            strTok = new StringTokenizer(line, " ");  
        }              
        double xVal, yVal, ebLow, ebHigh;
        Double dbl;
        boolean errorBar=false;
        
        if(strTok.hasMoreElements())
        {
            if(pointInfo == null)
            {
                pointInfo = new ArrayList<PlotPoint>();
            }    
            
            PlotPoint temp = new PlotPoint();
            
            xVal=parseDouble(strTok.nextToken());
            yVal=0.0;
            ebLow=0.0;
            ebHigh=0.0;
            
            //take care of all the pieces of the skip tag
            if(strTok.hasMoreTokens())
            {

                yVal=parseDouble(strTok.nextToken());
                if(yVal > 0)
                {
                    somePositive=true;
                }
                else if(yVal < 0)
                {
                    someNegative = true;
                }
                
                if(strTok.hasMoreTokens())
                {
                    dbl = parseDouble(strTok.nextToken());
                    if(Double.isInfinite(dbl) && Double.isNaN(dbl))
                    {
                        
                    }
                    else
                    {
                        ebLow=dbl;

                        if(strTok.hasMoreTokens())
                        {
    
                            ebHigh=parseDouble(strTok.nextToken());
                            errorBar=true;
                            hasErr=true;
                        }
                    }
                }
            
                temp.setX(xVal);
                temp.setY(yVal);

                temp.setYLowEB(ebLow);
                temp.setYHighEB(ebHigh);
                temp.setConnected(false);
                temp.setErrorBar(errorBar);
                // Never-connected points are kept out of line joins and, with the no-mark flag
                // also set, are read as jumps by pointIsNotJump and jppReadPoint.
                temp.setNeverconnected(true);
                
                pointInfo.add(temp);

                
            }
            else
            {
                //ERROR:  Need y value
                throw new java.io.IOException("Invalid PLT configuration.  Y value is required for skip tag");
            }
        }
        else
        {
            //ERROR:  need X and Y
            throw new java.io.IOException("Invalid PLT configuration.  X and Y values are required for skip tag");
        }
        
        
        return;
    }      
    /**
     * Parses a histogram bin "x y low high xMin xMax"; all six values are required and a shorter
     * line throws with a message naming the missing one. For example "5, 3, 2.5, 3.5, 1, 10" gives
     * a bin from 1 to 10 at x 5 with value 3 and error ends 2.5 to 3.5.
     */
    protected void readHistLine(String line) throws java.io.IOException
    {
        //need some checking in here for x<=y
        StringTokenizer strTok;
        if(line.indexOf(',') >= 0)
        {
            strTok = new StringTokenizer(line, ",");  
        }
        else
        {
            strTok = new StringTokenizer(line, " ");  
        }
        double xVal, yVal, ebLow, ebHigh, xMin, xMax;
        Double dbl;
        boolean errorBar=false;
        
        // Sign flags and hasErr are set here exactly as for other point lines, so a hist line
        // always counts as having error bars.
        if(strTok.hasMoreElements())
        {
            if(pointInfo == null)
            {
                pointInfo = new ArrayList<PlotPoint>();
            }    
            
            PlotPoint temp = new PlotPoint();
            
            xVal=parseDouble(strTok.nextToken());
            yVal=0.0;
            ebLow=0.0;
            ebHigh=0.0;
            xMin=0.0;
            xMax=0.0;
            //take care of all the pieces of the hist tag
            if(strTok.hasMoreTokens())
            {
                

                yVal=parseDouble(strTok.nextToken());
                if(yVal > 0)
                {
                    somePositive=true;
                }
                else if(yVal < 0)
                {
                    someNegative = true;
                }
                
                // The fourth token is trimmed explicitly before parsing; parseDouble would ignore
                // the surrounding spaces anyway.
                if(strTok.hasMoreTokens())
                {
                    String str = strTok.nextToken().trim();
                    dbl = parseDouble(str);
                    if(Double.isInfinite(dbl) && Double.isNaN(dbl))
                    {
                        
                    }
                    else
                    {
                        ebLow = dbl;
                    
                    
                        if(strTok.hasMoreTokens())
                        {
                            ebHigh=parseDouble(strTok.nextToken());
                            errorBar=true;
                            hasErr=true;
                            if(strTok.hasMoreTokens())
                            {
                                xMin=parseDouble(strTok.nextToken());
                                if(strTok.hasMoreTokens())
                                {
                                    xMax=parseDouble(strTok.nextToken());
                                }                            
                                else
                                {
                                //ERROR:  need xMax
                                throw new java.io.IOException("Invalid PLT configuration. xMax value required for hist tag");
                                }                            
                            }
                            else
                            {
                                //ERROR:  need xMin
                                throw new java.io.IOException("Invalid PLT configuration. xMin value required for hist tag");
                            }
                        }
                        else
                        {
                            //ERROR:  need high error bar
                            throw new java.io.IOException("Invalid PLT configuration. Y error bar high value required for hist tag");
                        }
                    }
                }
                else
                {
                    //ERROR:  need low error bar
                    throw new java.io.IOException("Invalid PLT configuration. Y error bar low value required for hist tag");
                }
               
            
                temp.setX(xVal);
                temp.setY(yVal);
                // Reversed edges are swapped with a warning. "5, 3, 2.5, 3.5, 10, 1" still yields
                // xLow 1 and xHigh 10, and generateProfileBoundArrays relies on xHigh being the
                // upper edge.
                if(xMin>xMax)
                {
                    System.err.println("Warning:  xMin is greater than xMax for " + line+"\n"+
                        "Switching values.  This may lead to unexpected results");
                    temp.setXHigh(xMin);
                    temp.setXLow(xMax);
                }
                else
                {
                    temp.setXHigh(xMax);
                    temp.setXLow(xMin);
                }
                temp.setYLowEB(ebLow);
                temp.setYHighEB(ebHigh);
                temp.setErrorBar(errorBar);                
                temp.setConnected(true);
               
                pointInfo.add(temp);

                
            }
            else
            {
                //ERROR:  Need y value
                throw new java.io.IOException("Invalid PLT configuration.  Y value is required for hist tag");
            }
        }
        else
        {
            //ERROR:  need X and Y
            throw new java.io.IOException("Invalid PLT configuration.  X and Y values are required for hist tag");
        }
        
        
        return;
    }  
    
        
    /**
    * readJumpLine is for plot format files ONLY
    * @param line PlotFile String
    */

    protected void readJumpLine(String line) throws java.io.IOException
    {
        // Parses "x y" into an unmarked, unconnected, never-connected point, which jppReadPoint
        // sends as a pen jump. Unlike the other point lines it does not change the sign flags.
        StringTokenizer strTok;
        if(line.indexOf(',') >= 0)
        {
            strTok = new StringTokenizer(line, ",");  
        }
        else
        {
            strTok = new StringTokenizer(line, " ");  
        }
        
        double xVal, yVal;
        
        if(strTok.hasMoreElements())
        {
            if(pointInfo == null)
            {
                pointInfo = new ArrayList<PlotPoint>();
            }    
            
            PlotPoint temp = new PlotPoint();
            
            xVal=parseDouble(strTok.nextToken());
            yVal=0.0;

            
            //take care of all the pieces of the jump tag
            if(strTok.hasMoreTokens())
            {    
                yVal=parseDouble(strTok.nextToken());
            
                temp.setX(xVal);
                temp.setY(yVal);

                // This exact flag trio is what pointIsNotJump tests for, so jump points are left
                // out of the table rows.
                temp.setNomark(true);
                temp.setConnected(false);
                temp.setNeverconnected(true);
                pointInfo.add(temp);

                
            }
            else
            {
                //ERROR:  Need y value
                throw new java.io.IOException("Invalid PLT configuration.  Y value is required for jump tag");
            }
        }
        else
        {
            //ERROR:  need X and Y
            throw new java.io.IOException("Invalid PLT configuration.  X and Y values are required for jump tag");
        }
        
        
        return;
    } 
    
        
     /**
    * readChangeLine is for plot format files ONLY
    * @param line PlotFile String
    */

    protected void readChangeLine(String line) throws java.io.IOException
    {
        // Parses "x y" into an unmarked, unconnected point, which jppReadPoint sends as a "change"
        // command. The sign flags are updated from y.
        StringTokenizer strTok;
        if(line.indexOf(',') >= 0)
        {
            strTok = new StringTokenizer(line, ",");  
        }
        else
        {
            strTok = new StringTokenizer(line, " ");  
        }
        double xVal, yVal;
        
        if(strTok.hasMoreElements())
        {
            if(pointInfo == null)
            {
                pointInfo = new ArrayList<PlotPoint>();
            }    
            
            PlotPoint temp = new PlotPoint();
            
            xVal=parseDouble(strTok.nextToken());
            yVal=0.0;

            
            //take care of all the pieces of the change tag
            if(strTok.hasMoreTokens())
            {    
                yVal=parseDouble(strTok.nextToken());

                if(yVal > 0)
                {
                    somePositive=true;
                }
                else if(yVal < 0)
                {
                    someNegative = true;
                }
                
                temp.setX(xVal);
                temp.setY(yVal);
                // No-mark set, connected clear and never-connected left as created: jppReadPoint
                // maps that combination to "change".
                temp.setNomark(true);
                temp.setConnected(false);
                
                pointInfo.add(temp);

                
            }
            else
            {
                //ERROR:  Need y value
                throw new java.io.IOException("Invalid PLT configuration.  Y value is required for change tag");
            }
        }
        else
        {
            //ERROR:  need X and Y
            throw new java.io.IOException("Invalid PLT configuration.  X and Y values are required for change tag");
        }
        
        
        return;
    } 

    /**
     * Puts pointInfo in descending x order by reversing it when the first x is below the last.
     * Only the two ends are compared, so xs 1, 3, 2, 5 become 5, 2, 3, 1, and the list must hold
     * at least one point.
     */
    protected void sortPointInfo()
    {
        PlotPoint pt1 = pointInfo.get(0);
        PlotPoint pt2 = pointInfo.get(pointInfo.size()-1);
        // The loop swaps mirror-image pairs up to the middle; with an odd count the centre element
        // stays put.
        if(pt1.getX() < pt2.getX())
        {
            //ascending x order: reverse the list into descending order
            for(int x = 0; x < pointInfo.size()/2; x++)
            {
                PlotPoint tmp = pointInfo.get(pointInfo.size() - 1 - x);
                pointInfo.set(pointInfo.size() - 1 - x, pointInfo.get(x));
                pointInfo.set(x, tmp);
            }
        }
    }
    /**
     * Creates the profile, error and boundary arrays from pointInfo
     *
     */
    protected void generateProfileBoundArrays()
    {
        
        //create profile
        double[] fp = new double[pointInfo.size()];
        // Each bin's deviation is half its error-bar span; for example ends 1.8 and 2.2 give 0.2.
        // The array replaces profileSD directly, so sumPosSD and sumNegSD are not recomputed here.
        profileSD = new Double[pointInfo.size()];
        
        // n bins need n + 1 edges. Each bin supplies its upper edge, and only the last bin's lower
        // edge is used, so bins must be contiguous and descending for the result to be right.
        boundaries = new double [pointInfo.size() + 1];        
        for(int x = 0; x < pointInfo.size(); x++)
        {
            fp[x] = pointInfo.get(x).getY();
            // The error fields are the ends of the error bar; the deviation is half its span.
            profileSD[x] = new Double((pointInfo.get(x).getYHighEB() - pointInfo.get(x).getYLowEB())/2);
            boundaries[x] = pointInfo.get(x).getXHigh();
        }
        // For example bins (10 to 5) and (5 to 1) give boundaries {10, 5, 1}.
        boundaries[pointInfo.size()] = pointInfo.get(pointInfo.size()-1).getXLow();
        
        // Runs last so profile and the positive/negative sums come from the finished value array.
        setDoubleProfile(fp);
    }
    /**
     * Bottom-up merge sort by descending upper x bound
    */
    protected void mergeSort( ArrayList<PlotPoint> array)
    {
        // Sorts by descending upper edge with a bottom-up merge sort. Each loop iteration merges
        // array into tempArray at one segment size, then back into array at double that size, so
        // the result always ends in array.
        ArrayList<PlotPoint> tempArray = new ArrayList<PlotPoint>(array.size());
        for( int segSize = 1; segSize < array.size( ); segSize += segSize)
        {
            mergePass( array, tempArray, segSize, array.size( ) );
              
            segSize += segSize;
            mergePass( tempArray, array, segSize, array.size( ));    
        }
    }    
    /**
     * One pass of the merge sort over segments of the given size
    */
    protected void mergePass( ArrayList<PlotPoint> initList, ArrayList<PlotPoint> resultList, int segSize, int n)
    {
        // Merges each adjacent pair of sorted segments of segSize from initList into resultList. A
        // leftover tail longer than one segment is merged as a short pair, and a shorter tail is
        // copied as it is.
        int i = 0;
          
        for( i=0; i <= n - 2 * segSize; i += 2 * segSize)
            merge( initList,resultList,i,i+segSize-1,i+2*segSize-1);
        if( i+segSize<n)
            merge( initList,resultList,i,i+segSize-1,n-1);
        else
            for(int j=i; j<=n-1; j++)
            {
                // resultList may start empty, and set on a missing index would throw, so the first
                // pass into it appends instead.
                if(j >= resultList.size())
                {
                    resultList.add(initList.get(j));
                }
                else
                {
                    resultList.set(j,initList.get(j));
                }
            }              
    }    
    
    /**
     * Merges two adjacent sorted segments of initList into mergedList
    */
    protected void merge(ArrayList<PlotPoint> initList, ArrayList<PlotPoint> mergedList, int left, int mid, int right)
    {
        // Standard two-way merge of initList[left..mid] and [mid+1..right] into the same positions
        // of mergedList. The strict > takes the right element on equal upper edges, so equal
        // points can change relative order.
        int i, j, k;
          
        i=left;
        j=mid+1;
        k=left;
          
        while(i<=mid&&j<=right)
            if(initList.get(i).getXHigh()>initList.get(j).getXHigh())
                if(k>=mergedList.size())
                {
                    mergedList.add(initList.get(i++));
                    k++;
                }
                else
                {
                    mergedList.set(k++,initList.get(i++));
                }
            else if(k>=mergedList.size())
                {
                    mergedList.add(initList.get(j++));
                    k++;
                }
                else
                {
                    mergedList.set(k++,initList.get(j++));
                }
       
        // Whichever segment still has elements is copied over as it is, since it is already
        // sorted.
        while(i<=mid)
            if(k>=mergedList.size())
            {
                mergedList.add(initList.get(i++));
                k++;
            }
            else
            {
                mergedList.set(k++,initList.get(i++));
            }
        while(j<=right)
            if(k>=mergedList.size())
            {
                mergedList.add(initList.get(j++));
                k++;
            }
            else
            {
                mergedList.set(k++,initList.get(j++));
            }
    }    

     /**
     * @param index the index of the point we are plotting in this iteration

     */       
    protected void jppReadPoint(int index, double yVal, boolean leth) throws java.io.IOException
    {
    
        // Chooses the command from the point's flags. Never-connected points become "jump" (no
        // mark) or "skip" (marked). Otherwise no-mark points become "change" or "draw", and the
        // rest become "move" or "hist", with connected picking the second of each pair.
        if(pointInfo.get(index).isNeverconnected())
        {
            if(pointInfo.get(index).isNomark())
            {
                
                // A point flagged both never-connected and connected fits no command, so only a
                // warning is printed.
                if(!pointInfo.get(index).isConnected())
                {
                    jp.read("jump: "+pointInfo.get(index).getX()+", "+yVal+"\n");
                }
                else
                {
                    System.err.println("Having connected and neverconnected both set does not make sense");
                }
                    
            }
            else
            {
                if(!pointInfo.get(index).isConnected())
                {
                    // The stored lower end sets a symmetric bar: errlow works back to the lower
                    // end and errhigh mirrors it above y. For example y 2 with lower end 1.5 gives
                    // 1.5 to 2.5.
                    double pge = yVal - pointInfo.get(index).getYLowEB();
                
                    double y = yVal;
                    // The log of y is used only for the finiteness test below. On a log axis a
                    // zero y gives negative infinity, and the point is dropped.
                    if(jp.getYLog())
                    {
                        y = Math.log(y);
                    }
                    double errlow = yVal-pge;
                    if(jp.getYLog() && errlow < 0.0)
                    {
                        errlow = Math.abs(yVal)/200.0;
                    }                     
                
                    double errhigh = yVal+pge;   

                    if(!Double.isInfinite(y) && !Double.isNaN(y))
                    {
                        if(pointInfo.get(index).isErrorBar())
                        {
                            jp.read("skip: "+pointInfo.get(index).getX()+", "+yVal+", "+errlow+", "+errhigh+"\n");
                        }
                        else
                        {
                            jp.read("skip: "+pointInfo.get(index).getX()+", "+yVal+"\n");
                        }
                    }
                }
                else
                {
                    System.err.println("Having connected and neverconnected both set does not make sense");
                }                    
                
            }
            
        }
        else if(pointInfo.get(index).isNomark())
        {

            
            // Unmarked points: unconnected ones become a "change" step, connected ones a "draw"
            // segment.
            if(!pointInfo.get(index).isConnected())
            {
                jp.read("change: "+pointInfo.get(index).getX()+", "+yVal+"\n");
            }
            else
            {

                double pge = yVal - pointInfo.get(index).getYLowEB();
            
                double y = yVal;
                if(jp.getYLog())
                {
                    y = Math.log(y);
                }
                double errlow = yVal-pge;
                if(jp.getYLog() && errlow < 0.0)
                {
                    errlow = Math.abs(yVal)/200.0;
                }                
                
                double errhigh = yVal+pge;   
                if(!Double.isInfinite(y) && !Double.isNaN(y))
                {    

                    if(pointInfo.get(index).isErrorBar())
                    {
                         jp.read("draw: "+pointInfo.get(index).getX()+", "+yVal+", "+errlow+", "+errhigh+"\n");
                    }
                    else
                    {
                         jp.read("draw: "+pointInfo.get(index).getX()+", "+yVal+"\n");
                    }  
                }
            }
        }
        else
        {
            // Remaining points: unconnected ones start a new segment with "move", and connected
            // ones are histogram bins.
            if(!pointInfo.get(index).isConnected())
            {
                double pge = yVal - pointInfo.get(index).getYLowEB();
            
                double y = yVal;
                if(jp.getYLog())
                {
                    y = Math.log(y);
                }
                double errlow = yVal-pge;
                if(jp.getYLog() && errlow < 0.0)
                {
                    errlow = Math.abs(yVal)/200.0;
                }                 
                double errhigh = yVal+pge;   
                if(!Double.isInfinite(y) && !Double.isNaN(y))
                {      

                    if(pointInfo.get(index).isErrorBar())
                    {
                        jp.read("move: "+pointInfo.get(index).getX()+", "+yVal+", "+errlow+", "+errhigh+"\n");
                    }
                    else
                    {
                        jp.read("move: "+pointInfo.get(index).getX()+", "+yVal);
                    }
                }
            }
            else
            {
                String out; 
                double xLow = pointInfo.get(index).getXLow();
                double xHigh = pointInfo.get(index).getXHigh();
                // Lethargy factor 1/ln(xHigh/xLow). For example edges 100 and 10 give 1/2.3026,
                // about 0.434, so y 5 becomes about 2.17.
                double lethAdj = 1/(Math.log(xHigh)-Math.log(xLow));
                 
                double pge = yVal - pointInfo.get(index).getYLowEB();
                
                double y = yVal;
                double x = pointInfo.get(index).getX();
                // In lethargy mode the value and error distance are scaled before the error ends
                // are worked out, keeping the bar in proportion.
                if(leth)
                {
                    if(lethAdj != 0.0)
                    {
                        pge = pge*lethAdj;
                        y = y*lethAdj; 
                        x = x*lethAdj;

                    }

                }                

                // On a log axis a lower error end at or below zero becomes 1/200 of the magnitude
                // so the bar can be drawn.
                double errlow = y-pge;
                if(jp.getYLog() && errlow < 0.0)
                {
                    errlow = Math.abs(y)/200.0;
                }                
                double errhigh = y+pge;  

                // The hist command keeps the point's stored x and edges, lower edge before upper;
                // only the y-related fields carry the lethargy scaling.
                out = "hist: "+pointInfo.get(index).getX()+", " + y + ", " + (errlow) +", "+ (errhigh) + ", " + (pointInfo.get(index).getXLow()) + ", " + (pointInfo.get(index).getXHigh());
                
                jp.read(out+"\n");
            }
        }
        
    }    

    public GenType getType()
    {
        return type;
    }

    public void setType(GenType type)
    {
        this.type = type;
    }

    public boolean isSetDatasetOptions()
    {
        return setDatasetOptions;
    }

    public void setSetDatasetOptions(boolean setDatasetOptions)
    {
        this.setDatasetOptions = setDatasetOptions;
    }
    
    /**
     * Builds one row of table cells per histogram bin, or per non-jump point for other types. Each
     * row holds an x cell and a y cell, plus two error cells when the panel shows error bars.
     * Values with a negative y on a log axis use the negative colour.
     */
    public Object[][] getTableData()
    {
        double yVal;
        JpenoCell[] ret;           
        Object[][] rows;
        Color color = getPositiveColor();
        Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
        ArrayList<JpenoCell[]> retHold;
        
        // The panel's error-bar setting decides the column count here and in getTableHeaders,
        // keeping rows and headers the same width.
        hasErr = jp.getErrorBars();
        
        // The HIST table reads profile and boundaries, so generateProfileBoundArrays or setProfile
        // plus setBoundaries must have run.
        if(type == GenType.HIST)
        {
            retHold = new ArrayList<JpenoCell[]>();
            // x labels read "upper to lower" from boundaries[x] and boundaries[x+1], so boundaries
            // needs profile.length + 1 entries. Values are shown raw, without lethargy scaling.
            for(int x=0; x<profile.length; x++)
            {
                yVal=profile[x];

                if(hasErr)
                {
                    ret = new JpenoCell[4];
                }
                else
                {
                    ret = new JpenoCell[2];
                }
                color = getPositiveColor();
                if(jp.getYLog() && yVal < 0)
                {
                    color = getNegativeColor();
                }
                String yString = ""+yVal;
                String xString = boundaries[x] + " to " + boundaries[x+1];
                
                ret[0] = new JpenoCell(xString, color, font);
                ret[1] = new JpenoCell(yString, color, font, yVal);
        
                if(hasErr)
                {
                    double errLow, errHigh;
                    
                    // HIST error cells hold the ends y - SD and y + SD, or 0.0 for both when no SD
                    // exists for the bin.
                    if(profileSD != null && x < profileSD.length)
                    {
                        double pge = profileSD[x];
                        if(jp.getLethargy())
                        {
                        }    
                    
                        errLow = yVal-pge;



                        errHigh = yVal+pge;     
                    }
                    else
                    {
                        errLow = 0.0;
                        errHigh = 0.0;
                    }
                    
                    
                    ret[2] = new JpenoCell(errLow+"", color, font, errLow);
                    ret[3] = new JpenoCell(errHigh+"", color, font, errHigh);                    
                }  
                
                retHold.add(ret);
            }   
            
            rows = new Object[retHold.size()][];
            
            for(int x=0; x < retHold.size(); x++)
            {
                 rows[x] = retHold.get(x);
            }
        }
        else
        {
            ((JavapenoPanel)jp).getPlot();
            // For point data the rows follow pointInfo's current order; the keys array is just the
            // identity mapping.
            retHold = new ArrayList<JpenoCell[]>();
            PlotPoint pt1 = pointInfo.get(0);
            PlotPoint pt2 = pointInfo.get(pointInfo.size()-1);
            int[] keys = new int[pointInfo.size()];
            for(int x=pointInfo.size() - 1; x >= 0; x--)
            {
                keys[x] = x;
                
                
            }
        
           
            for(int x=0; x<keys.length; x++)
            {
                int key=keys[x];
                // Jump points only move the pen, so they get no table row.
                if(pointIsNotJump(pointInfo.get(key)))
                {
                    yVal=pointInfo.get(key).getY();
                                 
                    if(hasErr)
                    {
                        ret = new JpenoCell[4];
                    }
                    else
                    {
                        ret = new JpenoCell[2];
                    }
                    color = getPositiveColor();
                    if(jp.getYLog() && yVal < 0)
                    {
                        color = getNegativeColor();
                    }
                    String yString = ""+yVal;
                    String xString = "" + Math.log(pointInfo.get(key).getX());
                     xString = ""+pointInfo.get(key).getX();
                    // Histogram points show their edges as "high to low" text without a numeric
                    // value; other points get their x as a number.
                    if (pointInfo.get(key).getType() ==  PlotPoint.Type.HISTOGRAM)
                    {
                     	xString = pointInfo.get(key).getXHigh() + " to " + pointInfo.get(key).getXLow();
                        ret[0] = new JpenoCell(xString, color, font);
                    }
                    else
                    {
                        ret[0] = new JpenoCell(xString, color, font, pointInfo.get(key).getX());
                    }
                    
                    ret[1] = new JpenoCell(yString, color, font, yVal);

                    if(hasErr)
                    {
                        if(pointInfo.get(key).isErrorBar())
                        {
                            // Point tables show error distances, not ends. For example y 2 with
                            // ends 1.5 and 2.6 shows 0.5 and 0.6, whereas the HIST table shows the
                            // ends themselves.
                            double errlow = yVal-pointInfo.get(key).getYLowEB();
                            double errhigh = pointInfo.get(key).getYHighEB()-yVal;
                            ret[2] = new JpenoCell(errlow+"", color, font, errlow);
                            ret[3] = new JpenoCell(errhigh+"", color, font, errhigh);
                            
                        }  
                        else
                        {
                            // Without error bars, both error cells repeat y itself.
                            ret[2] = new JpenoCell(yVal+"", color, font, yVal);
                            ret[3] = new JpenoCell(yVal+"", color, font, yVal);
                        }
                            
                    }                
                    
                    
                    retHold.add(ret);
                }
            }   
            rows = new JpenoCell[retHold.size()][];
            for(int x=0; x < retHold.size(); x++)
            {
                 rows[x] = retHold.get(x);
            }
        }
        return rows;
    }            
    /**
     * Returns false only for the flag trio readJumpLine sets and jppReadPoint sends as "jump".
     */
    protected boolean pointIsNotJump(PlotPoint point)
    {
        //if it is a jump then it will have never been connected, not move
        //and connected (, 1, 0), if it is anything else it is not a jump
        if(!point.isNeverconnected() || !point.isNomark() || point.isConnected())
        {
            return true;
        }
        return false;
    }
    
    /**
     * xHeader and yHeader are set by makeDataset, so headers are only right after it has run. The
     * font is the plot's tick font made bold.
     */
    public Object[] getTableHeaders()
    {
        JpenoCell[] ret;          
        Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD);
        // The two extra headers appear under the same panel flag getTableData uses for its two
        // extra cells.
        if(jp.getErrorBars())
        {
                ret = new JpenoCell[4];
                ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
                ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
                ret[2] = new JpenoCell("Error Low", getPositiveColor(), font);
                ret[3] = new JpenoCell("Error High", getPositiveColor(), font);                
        }
        else
        {
             ret = new JpenoCell[2];
             ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
             ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);             
        }        
        return ret;
    }               
    
   
    public JpenoCell getTableGroup()
    {

        // The group cell shows the freshly rebuilt legend in the positive colour and the bold
        // label font.
        updateLegend();
        Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD);
        JpenoCell ret = new JpenoCell(this.legendtext, getPositiveColor(), font);
        return ret;
    }   
    public void reloadProfile() throws java.io.IOException, UnsupportedOperationException
    {
        // Reloading clears points and re-parses from the file URL. type, the option strings and
        // the saved styling are kept, so an existing type can only stay the same or become MIXED.
        if(reloadAllowed)
        {
            if(pointInfo != null)
            {
                // The list is emptied in place, so a list passed to setPointInfo(ArrayList) is
                // emptied too.
                pointInfo.clear();
            }
            
             // A HIST re-parse rebuilds profile, profileSD and boundaries from the reloaded
             // points.
             readTypeDataBoundInfo();
        }
        else
        {
            throw new UnsupportedOperationException("Reload not allowed");
        }
        
    }

    public boolean isReloadAllowed()
    {
        return reloadAllowed;
    }

    public void setReloadAllowed(boolean reloadAllowed)
    {
        this.reloadAllowed = reloadAllowed;
    }
    
    /**
     * Builds the calculator's view from pointInfo when it has points, otherwise from profile and
     * boundaries, and otherwise returns a zero-valued CalcProfile.
     */
    public CalcProfile getCalcProfile()
    {
        CalcProfile ret = null;
        
        // Parsed points take priority, so a HIST profile that still has its points is passed on as
        // points, not as bins.
        if(pointInfo != null && pointInfo.size() > 0)
        {
            PlotPoint[] pts;
                
            double[] sd = new double[0];        
            
            pts = new PlotPoint[pointInfo.size()];
            // Compares the first two points to detect order; a single point is taken as it is.
            // Ascending lists are reversed into descending order along with their errors.
            if(pointInfo.size() == 1 || pointInfo.get(0).getX() > pointInfo.get(1).getX())
            {
                pointInfo.toArray(pts);
                if(profileSD != null && profileSD.length > 0)
                {
                    sd = JpenoUtilities.convertToDoubleArray(profileSD);
                }
            }
            else
            {
                for (int x=pts.length-1; x >= 0; x--)
                {
                    pts[pts.length-1-x] = pointInfo.get(x);
                }
                // In the reversed case profileSD is reversed with the points so each deviation
                // stays with its bin.
                sd = new double[profileSD.length];
                for (int x=sd.length-1; x >= 0; x--)
                {
                    sd[sd.length-1-x] = profileSD[x];
                }
            }
            // A bin's error is its standard deviation, as plotted, so the calculation gets
            // y - sd and y + sd.
            for (int x = 0; x < sd.length && x < pts.length; x++)
            {
                // Only histogram points are rebuilt, and only up to the shorter of the two arrays;
                // other points keep their own error ends.
                if(pts[x].getType() == PlotPoint.Type.HISTOGRAM)
                {
                    pts[x] = PlotPointFactory.createHistographPoint(pts[x].getX(), pts[x].getY(), pts[x].getY() - sd[x], pts[x].getY() + sd[x], pts[x].getXLow(), pts[x].getXHigh());
                }
            }
           
            // connected is the inherited flag that "lines:" options set in readDataSetDefaults.
            ret = new CalcProfile(pts, connected);       
           
        }
        else if(profile != null && profile.length > 0)
        {
        
            // Fallback for bins set through setProfile or setDoubleProfile without points. It
            // rebuilds jump, change and hist points as makeDataset's first pass does, but with no
            // lethargy scaling or magnitude conversion.
            double pgp, pg;
            boolean lastplottedn=false, lastplottedp = false;
            
            Vector<PlotPoint> pts = new Vector<PlotPoint>();
            Vector<Double> sds = new Vector<Double>();
            pgp = 0;
            pg = 0;
            
            for(int x=0; x<=boundaries.length-2; x++)
            {
                // On a log axis only bins with positive values are turned into points, and a
                // linear axis takes every bin.
                if((jp.getYLog() && profile[x] > 0.0)  || !jp.getYLog())
                {
                    pg = profile[x];
                    
                    if(lastplottedn)
                    {
                        pts.add(PlotPointFactory.createJumpPoint(boundaries[x], pgp));
                        sds.add(0.0);
                        pts.add(PlotPointFactory.createChangePoint(boundaries[x], pg));
                        sds.add(0.0);     
                    }
                    else if(!lastplottedp)
                    {
                        pts.add(PlotPointFactory.createJumpPoint(boundaries[x], pg));
                        sds.add(0.0);
                    }


                    // Midpoint of the bin; for example edges 10 and 4 give 7.
                    double nextx = (boundaries[x] - boundaries[x+1])/2.0 + boundaries[x+1];

                    double pge = 0.0;
                    if(profileSD != null && profileSD.length > 0)
                    {
                        pge = profileSD[x];
                    }                  

                    double errlow = pg - pge;
                    double errhigh = pg + pge;
                    sds.add(pge);
                    
                    pts.add(PlotPointFactory.createHistographPoint(nextx, pg, errlow, errhigh, boundaries[x+1], boundaries[x]));
                    lastplottedp = true;
                    lastplottedn = false;
                }
                else
                {
                    if(Math.abs(pg) == 0)
                    {
                        lastplottedn = false;
                        lastplottedp = false;
                    }
                }
                pgp = pg;
            }
            
            PlotPoint[] ptArray = new PlotPoint[pts.size()];
            pts.toArray(ptArray);
            double[] sdArray = new double[sds.size()];
            for(int x=0; x < sdArray.length; x++)
            {
                sdArray[x] = sds.get(x);
            }
            ret = new CalcProfile(ptArray, connected);
        }
        // With no points and no profile the calculator gets a constant-zero profile, so callers
        // never receive null.
        if(ret == null)
        {
            ret = new CalcProfile(0.0);
        }
        return ret;        
    }
    
    /**
     * Turns text into a number: "nan" in any case gives NaN, and other text goes to
     * Double.parseDouble, which ignores surrounding spaces. For example " 2.5 " gives 2.5 and
     * "abc" gives 0.0. Null input throws NullPointerException.
     */
    protected Double parseDouble(String dbl)
    {

        if(dbl.toUpperCase().equalsIgnoreCase("nan"))
        {
            return Double.NaN;
        }
        try
        {
            return Double.parseDouble(dbl);
        }
        catch(NumberFormatException nfe)
        {

        }
        // Malformed numbers quietly become 0.0, so callers never see a NumberFormatException from
        // here.
        return 0.0d;
    }
}
