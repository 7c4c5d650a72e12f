/*
 * Loads one two-dimensional profile (one value per energy group) from an AMPX data file and turns
 * it into plot input, table rows and a calculator profile. The constructor and reloadProfile read
 * the values through find2D at ProfileIndex and set the inherited somePositive/someNegative flags,
 * which later decide which passes makeDataset and getCalcProfile run. makeDataset sends text
 * commands (DataSet:, style settings, jump:, change:, hist:) through read, one histogram step per
 * group between adjacent energy bounds. On a log Y axis, negative values get a second dataset with
 * its own colour and style, drawn by magnitude. getTableData, getTableHeaders and getTableGroup
 * present the same values as coloured table cells.
 */
package org.daltedor.io.datatypes.ampx;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;

import ptolemy.plot.PlotPoint;

/**
 * Keeps the raw group values in data and reads bounds, reaction text and file URL from the
 * inherited datafile, which each method casts to AmpxDataFile.
 */
public class Ampx2DProfile extends Profile {
	  private double[] profileSD;
	  /**
	   * One value per energy group as returned by find2D; it is left empty when loading fails, so
	   * the sign scan and table loops see zero entries.
	   */
	  private double[] data;

	  public Ampx2DProfile()
	  {
	    // its a lazy constructor
	  }
	  /**
	   * Stores the file, the profile index and the panel first, because the load below needs
	   * datafile and ProfileIndex and later plotting needs the panel.
	   */
	  public Ampx2DProfile(AmpxDataFile sdf, int index, JavapenoPanel jpp)
	  {
	    datafile = sdf;
	    ProfileIndex = index;
	    this.setJPlot(jpp);
	    // Starts as an empty array so data is never null even if the read throws before assigning
	    // it.
	    data = new double[0];
	    try
	    {
	      // The stream is opened from the file's URL for each load and closed after find2D
	      // returns; it stays open if find2D throws.
	      J3DInputStream j3is = new J3DInputStream(new URL(datafile.getFileURL()).openStream());
	      data =  ((AmpxDataFile)datafile).find2D(j3is, ProfileIndex);
	      j3is.close();

	    } catch (IOException ie)
	    {
	      // Either exception shows an error dialog; choosing the second option (index 1) prints
	      // the stack trace into a string and shows it in a second dialog, and construction then
	      // continues with empty data.
	      Object[] options = {"OK", "Show Stack Trace"};
	      if (JOptionPane.showOptionDialog(null, "Error in creating Ampx 2D Profile\n" + ie,
	       "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
	       null, options, options[0]) == 1)  //Show Stack Trace button was pressed
	      {
	        StringWriter stringWriter = new StringWriter();
	        PrintWriter printWriter = new PrintWriter(stringWriter);
	        ie.printStackTrace(printWriter);
	        StringBuffer error1 = stringWriter.getBuffer();
	        JOptionPane.showMessageDialog(null, error1.toString(), "Stack Trace",
	          JOptionPane.INFORMATION_MESSAGE);
	      }
	    }catch (org.daltedor.javapeno.JavapenoException je)
	    {
	      Object[] options = {"OK", "Show Stack Trace"};
	      if (JOptionPane.showOptionDialog(null, "Error in creating Ampx 2D Profile\n" + je,
	         "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
	         null, options, options[0]) == 1)  //Show Stack Trace button was pressed
	      {
	        StringWriter stringWriter = new StringWriter();
	        PrintWriter printWriter = new PrintWriter(stringWriter);
	        je.printStackTrace(printWriter);
	        StringBuffer error1 = stringWriter.getBuffer();
	        JOptionPane.showMessageDialog(null, error1.toString(), "Stack Trace",
	          JOptionPane.INFORMATION_MESSAGE);
	      }
	    }
	    // The sign scan only ever sets the flags to true and stops once both are set; for data {0,
	    // 2, -1} it sets somePositive at index 1 and someNegative at index 2.
	    for (int ii=0;ii<=data.length - 1;ii++)
	    {
	      if(somePositive && someNegative)
	        { break; }
	      if(data[ii] > 0.0)
	        { somePositive = true; }
	      if(data[ii] < 0.0)
	        { someNegative = true; }
	    }
	  }

  /**
   * Rebuilds the legend on every call, so the returned text reflects the current info and
   * multiplier.
   */
  public String getLegend()
  {
    updateLegend();
    return legendtext;
  }

  /**
   * The superclass getLegend is called only for its effect on legendtext, its return value is
   * discarded, and getInfo is then appended to legendtext.
   */
  public void updateLegend()
  {
    AmpxDataFile sdf = (AmpxDataFile)datafile;
    super.getLegend();
    legendtext += getInfo();
    if(jp.getLegendPosNegValues())
    {
       // get the negative / positive information here
    }
    if(jp.getLegendIntValues())
    {
      // get the integral values here
    }

  }

  /**
   * returns the actual holding value of the ampx profile.
   */
  public double[] getDoubleProfiles()
  {
    return data;
  }

  /**
   * Bounds come from the data file rather than the profile, so all profiles of one file share
   * them; n bounds describe n-1 groups.
   */
  public double[] getBoundaries()
  {
    return ((AmpxDataFile)datafile).getEnergyBounds();
  }

  /**
   * Only the multiplier is stored and the legend refreshed; the values in data are not scaled
   * here.
   */
  public void multSum(double mult)
  {
    multvalue=mult;
    updateLegend();
  }

  /**
   * Sends the whole plot description for this profile; setInfo must run before updateLegend so the
   * reaction text appears in the legend and in the dataset names.
   */
  public void makeDataset()
  {

    setInfo( datafile.getRxns()[ProfileIndex].getText() );

    double[] energyBounds = ((AmpxDataFile)datafile).getEnergyBounds();

    updateLegend();
    ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().setHasTitle(true);
    boolean lastplottedn = false;
    boolean lastplottedp = false;
    double pgp=0.0;
    int g;
    // groups counts bounds, not groups, which is why the loops stop at groups - 2 and read
    // energyBounds[g+1].
    int groups = energyBounds.length;
    double pg;
    xHeader = "Energy (ev)";
    yHeader = "Cross-Section (barns)";

    boolean isYlog = jp.getYLog();

    // Are there any non-zero values in the entire dataset

    if (!somePositive && !someNegative)
    {
      // With no non-zero value at all, nothing is sent and the method returns after the message.
      JOptionPane.showMessageDialog(null,"All points on this plot are zero.","Zero Plot",
        JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    int numprofiles = 0;
    double nextx;

    // The last bound is given first and the first bound second, so with bounds listed from high to
    // low energy the range runs from low to high.
    jp.read("XRange: " + energyBounds[groups -1] + ", " + energyBounds[0]);

    // Pass 1 draws positive values (all values on a linear axis); pass 2 runs only on a log Y axis
    // with negative values and draws their magnitudes.
    for (int l = 1; l <= 2; l++)
    {
      // On a log axis with no positive value the first dataset is skipped, so pass 2 alone
      // produces the plot.
      if(l == 1 && (somePositive || !isYlog))
      {

        // The Positive suffix is added only when a Negative dataset will follow, keeping the two
        // legend entries distinct.
        if(isYlog && someNegative)
        {
          jp.read("DataSet: " + this.legendtext + "??Positive");
        }
        else
        {
          jp.read("DataSet: " + this.legendtext + "");
        }
        // Now plot stuff

        if(positiveColor == null)
        {
          // Unset colours are filled in pairs: a light colour picked by the colour index modulo
          // the light palette size for positive, then darkened twice for negative; if only the
          // negative colour is set, positive becomes it brightened twice.
          if(negativeColor == null)
          {
            positiveColor = jp.getLightColor(jp.getColorIndex() % jp.getColorManager().getLightColorsLength());
            negativeColor = positiveColor.darker().darker();
          }
          else
          {
            positiveColor = negativeColor.brighter().brighter();
          }
        }
        ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().setColorByDataset( ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveColor);
        if(positiveDashStyle>=0)
        {
          ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().setDashindexByDataset(((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveDashStyle);
        }
        // Line width, lines, marks and impulses follow one rule: keep the positive setting, else
        // copy the negative one, else take the plot's current setting, and the filled value stays
        // in the field for later calls.
        if(positiveLineWidth == null)
        {
          if(negativeLineWidth == null)
          {
            positiveLineWidth = Double.toString( ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getLineWidth());
          }
          else
          {
            positiveLineWidth = negativeLineWidth;
          }
        }
        jp.read("linewidth: " + positiveLineWidth);
        if(positiveLines == null)
        {
          if( negativeLines == null)
          {
            positiveLines = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
          }
          else
          {
            positiveLines = negativeLines;
          }
        }
        jp.read("lines: " + positiveLines);

        if(positiveMarks == null)
        {
          if(negativeMarks == null)
          {
            positiveMarks = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getMarksStyle();
          }
          else
          {
            positiveMarks = negativeMarks;
          }
        }
        jp.read("marks: " + positiveMarks);

        if(positiveImpulses == null)
        {
          if(negativeImpulses == null)
          {
            positiveImpulses = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
          }
          else
          {
            positiveImpulses = negativeImpulses;
          }
        }
        jp.read("impulses: " + positiveImpulses);

        // For groups = 4 the loop visits g = 0, 1, 2, each step spanning energyBounds[g+1] to
        // energyBounds[g].
        for ( g = 0; g <= groups - 2; g++ )
        {

          // lethargy calculation
          pg = data[g];

          if(jp.getLethargy())
          {
            // In lethargy mode the value is divided by ln(E[g]/E[g+1]); for bounds 100 and 10 the
            // divisor is about 2.303, so 4.6 becomes about 2.0.
            pg = -pg / (-Math.log(energyBounds[g]) + Math.log(energyBounds[g+1]));
          }

          if(isYlog)
          {
            // A log axis cannot show negative values, so magnitudes are used and the sign is
            // judged from data[g] instead.
            pg = Math.abs(pg);
          }

          // On a linear axis this test is true for every group, including zeros and negatives, so
          // the line is continuous; on a log axis only strictly positive groups pass.
          if(((data[g] > 0.0) || !isYlog) && (!isYlog || Math.abs(pg) > 0.0))
          {
            // After a negative group a jump to the previous value at this boundary and a change to
            // the new value bridge the gap; after a skipped or zero group a jump starts a new
            // segment; after a positive group the line just continues.
            if (lastplottedn)
            {
              //Plot a 0 point before this if preceding value was 0 or less
              jp.read("jump:"  + energyBounds[g] + ", " + pgp);
                jp.read("change:"  + energyBounds[g] + ", " + (pg));
              }
              else if (!lastplottedp)
              {
                jp.read("jump:"  + energyBounds[g] + ", " + (pg));
              }
              // The point's x is the bin centre, e.g. bounds 20 and 10 give 10 / 2 + 10 = 15; in
              // lethargy mode it is (E[g] - E[g+1]) / ln(E[g]/E[g+1]), about 39.1 for bounds 100
              // and 10.
              nextx = energyBounds[g] - energyBounds[g+1];
              if(jp.getLethargy())
              {
                nextx /=(Math.log(energyBounds[g]) - Math.log(energyBounds[g+1]));
              }
              else
              {
                nextx=(nextx / 2.0) + energyBounds[g+1];
              }
              // Each hist command carries the x point, the value, two zeros and the group's lower
              // and upper bound, so each group is drawn as a flat bar across its bin.
              jp.read("hist: "  + (nextx) + ", " + (pg) + ", " + 0.0 + ", " + 0.0 + ", " + energyBounds[g+1] + ", " + energyBounds[g]);
              lastplottedp = true;
              lastplottedn = false;
            }
            else
            {
              // A zero group only breaks the line, while a skipped negative group flags that the
              // next positive group must start with a jump and change from the stored previous
              // value.
              if(Math.abs(pg) == 0.0)
              {
                lastplottedn = false;
                lastplottedp = false;
              }
              else
              {
                lastplottedp = false;//Force 0 point to be plotted next time
                lastplottedn = true;
              }
            }

          pgp = pg;
        }
      }

      // Resets the previous value and both flags so pass 2 does not inherit pass 1's last state.
      pgp = 0.0;
      lastplottedn = false;
      lastplottedp = false;
      // Mirrors pass 1 for negative groups with Negative in the name and the dark palette, and the
      // roles of the two flags reversed.
      if(l == 2 && someNegative && isYlog)    // Only valid for Y-axis log plots
      {
        jp.read("DataSet: " + this.legendtext + "??Negative");

        // A negative colour comes from the dark palette by the colour index, or is the positive
        // colour darkened twice; if both were unset, positive is set to it brightened twice.
        if(negativeColor == null)
        {
          if( positiveColor == null)
          {
            negativeColor = jp.getDarkColor(jp.getColorIndex() % jp.getColorManager().getDarkColorsLength());
            positiveColor = negativeColor.brighter().brighter();
          }
          else
          {
            negativeColor = positiveColor.darker().darker();
          }
        }
        ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().setColorByDataset( ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeColor);
        if(negativeDashStyle >= 0)
        {
          ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().setDashindexByDataset(((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeDashStyle);
        }
        if(negativeLineWidth == null)
        {
          if(positiveLineWidth == null)
          {
            negativeLineWidth = Double.toString(((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getLineWidth());
          }
          else
          {
            negativeLineWidth = positiveLineWidth;
          }

        }
        jp.read("linewidth: " + negativeLineWidth);
        if(negativeLines == null)
        {
          if(positiveLines == null)
          {
            negativeLines = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
          }
          else
          {
            negativeLines = positiveLines;
          }

        }
        jp.read("lines: " + negativeLines);
        if(negativeMarks == null)
        {
          if(positiveMarks == null)
          {
            negativeMarks = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getMarksStyle();
          }
          else
          {
            negativeMarks = positiveMarks;
          }
        }
        jp.read("marks: " + negativeMarks);

        if(negativeImpulses == null)
        {
          if(positiveImpulses == null)
          {
            negativeImpulses = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
          }
          else
          {
            negativeImpulses = positiveImpulses;
          }
        }
        jp.read("impulses: " + negativeImpulses);

        for ( g = 0; g <= groups - 2; g++ )
        {
          pg = data[g];

          if(jp.getLethargy())
          {
            pg = -pg / (-Math.log(energyBounds[g]) + Math.log(energyBounds[g+1]));
          }

          if(isYlog)
          {
            pg = Math.abs(pg);
          }

          // data[g] < 0.0 selects negative groups, and the magnitude test skips any whose
          // lethargy-scaled magnitude is zero.
          if(data[g] < 0.0 && (!isYlog || Math.abs(pg) > 0.0))
          {
            if (lastplottedp)
            {
              //Plot a 0 point before this if preceding value was > than 0
              jp.read("jump:"  + energyBounds[g] + ", " + pgp);
              jp.read("change:"  + energyBounds[g] + ", " + pg);
            }
            else if (!lastplottedn)
            {
              jp.read("jump:"  + energyBounds[g] + ", " + pg);
            }
            nextx = energyBounds[g] - energyBounds[g+1];
            if(jp.getLethargy())
            {
              nextx /=(Math.log(energyBounds[g]) - Math.log(energyBounds[g+1]));
            }
            else
            {
              nextx=(nextx / 2.0) + energyBounds[g+1];
            }
            jp.read("hist: "  + (nextx) + ", " + (pg) + ", " + 0.0 + ", " + 0.0 + ", " + energyBounds[g+1] + ", " + energyBounds[g]);
            lastplottedp = false;
            lastplottedn = true;
          }
          else
          {
            if(Math.abs(pg) == 0.0)
            {
              lastplottedn = false;
              lastplottedp = false;
            }
            else
            {
              lastplottedn = false;
              lastplottedp = true;//Force 0 point to be plotted next time
            }
          }

          pgp = pg;
        }
      }
    }


  }

  /**
   * Builds one row per value in data, pairing the text "bounds[x] to bounds[x+1]" with the value,
   * so bounds must hold at least one more entry than data.
   */
  public Object[][] getTableData()
  {
    double[] bounds = getBoundaries();
    Color color = getPositiveColor();
    java.awt.Font font = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getTickFont();
    ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
    for(int x=0; x < data.length; x++)
    {
      double yVal = data[x];
      JpenoCell[] ret = new JpenoCell[2];
      String xString = "";
      color = getPositiveColor();
      if(jp.getLethargy())
      {
      }
      // Only a log Y axis colours negative rows with the negative colour, matching the separate
      // Negative dataset drawn in that mode.
      if(jp.getYLog() && yVal < 0)
      {
        color = getNegativeColor();
      }

      String yString = "" + yVal;

      xString = bounds[x] + " to " + bounds[x+1];

      ret[0] = new JpenoCell(xString, color, font);
      // The value cell is also given the raw double alongside its text.
      ret[1] = new JpenoCell(yString, color, font, yVal);
      retHold.add(ret);
    }
    // The collected rows are copied into a plain array of arrays, in group order.
    Object[][] ret = new Object[retHold.size()][];
    for(int x=0; x < retHold.size(); x++)
    {
      ret[x] = retHold.get(x);
    }
    return ret;
  }
  /**
   * Headers use the tick font made bold and the axis captions xHeader and yHeader, which
   * makeDataset sets.
   */
  public Object[] getTableHeaders()
  {
    Object[] ret = new Object[2];
    java.awt.Font font = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getTickFont();
    font = font.deriveFont(font.getStyle() | java.awt.Font.BOLD);
    ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
    ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
    return ret;
  }

  /**
   * Refreshes the legend so the group cell always shows the current legend text in the bold label
   * font.
   */
  public JpenoCell getTableGroup()
  {
    updateLegend();
    java.awt.Font font = ((org.daltedor.javapeno.javapeno2d.JavapenoPanel)jp).getPlot().getLabelFont();
    font = font.deriveFont(font.getStyle() | java.awt.Font.BOLD);
    JpenoCell ret = new JpenoCell(legendtext, getPositiveColor(), font);
    return ret;
  }

  /**
   * Reads the values again with the same stream and dialog handling as the constructor, replacing
   * data only if find2D returns.
   */
  public void reloadProfile()
  {
    try
    {
      J3DInputStream j3is = new J3DInputStream(new URL(datafile.getFileURL()).openStream());
      data =  ((AmpxDataFile)datafile).find2D(j3is, ProfileIndex);
      j3is.close();

    } catch (IOException ie)
    {
      Object[] options = {"OK", "Show Stack Trace"};
      if (JOptionPane.showOptionDialog(null, "Error in creating Ampx 2D Profile\n" + ie,
              "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
              null, options, options[0]) == 1)  //Show Stack Trace button was pressed
      {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ie.printStackTrace(printWriter);
        StringBuffer error1 = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error1.toString(), "Stack Trace",
          JOptionPane.INFORMATION_MESSAGE);
      }
    }catch (org.daltedor.javapeno.JavapenoException je)
    {
      Object[] options = {"OK", "Show Stack Trace"};
      if (JOptionPane.showOptionDialog(null, "Error in creating Ampx 2D Profile\n" + je,
              "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
              null, options, options[0]) == 1)  //Show Stack Trace button was pressed
      {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        je.printStackTrace(printWriter);
        StringBuffer error1 = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error1.toString(), "Stack Trace",
          JOptionPane.INFORMATION_MESSAGE);
      }
    }
    // The flags are only ever set here, never cleared, so a flag set by an earlier load stays set
    // after a reload.
    for (int ii=0;ii<=data.length -1;ii++)
    {
        if(somePositive && someNegative)
        { break; }
        if(data[ii] > 0.0)
        { somePositive = true; }
        if(data[ii] < 0.0)
        { someNegative = true; }
    }

  }


  /**
   * Boxes each value into a new Double array of the same length and order.
   */
  public Double[] getProfile()
  {
    Double[] dbl = new Double[data.length];
    for(int x = 0; x<data.length; x++)
    {
      dbl[x] = data[x];
    }
    return dbl;
  }
  /**
   * Builds histogram plot points for the calculator with the same jump, change and histogram logic
   * as makeDataset, but without lethargy scaling, dataset commands or style settings.
   */
  public CalcProfile getCalcProfile()
  {
    java.util.Vector<PlotPoint> pts = new java.util.Vector<PlotPoint>();

    CalcProfile ret = null;

    boolean lastplottedn = false;
    boolean lastplottedp = false;
    int g;
    double pg;
    boolean isYlog = false;
    // Without a panel the profile is treated as a linear plot, so pass 1 covers every group and
    // pass 2 never runs.
    if(jp != null)
      isYlog = jp.getYLog();

    double pgp = 0.0;

    double nextx;

    double[] energyBounds = ((AmpxDataFile)datafile).getEnergyBounds();

    int groups = energyBounds.length;

    for (int l = 1; l <= 2; l++)
    {
      if(l == 1 && (somePositive || !isYlog))
      {
        // Now plot stuff
        for ( g = 0; g <= groups - 2; g++ )
        {
          pg = data[g];
          if(isYlog)
          {
            pg = Math.abs(pg);
          }

          if(((data[g] > 0.0) || !isYlog) && (!isYlog || Math.abs(pg) > 0.0))
          {
            if (lastplottedn)
            {
              //Plot a 0 point before this if preceding value was 0 or less
                pts.add(PlotPointFactory.createJumpPoint(energyBounds[g], pgp));
                pts.add(PlotPointFactory.createChangePoint(energyBounds[g], (pg)));
              }
              else if (!lastplottedp)
              {
                pts.add(PlotPointFactory.createJumpPoint(energyBounds[g], (pg)));
              }

              // x is always the bin centre here, e.g. bounds 20 and 10 give 15, since lethargy is
              // not applied.
              nextx = energyBounds[g] - energyBounds[g+1];
              nextx=(nextx / 2.0) + energyBounds[g+1];
              pts.add(PlotPointFactory.createHistographPoint(nextx, (pg), 0.0, 0.0, energyBounds[g+1], energyBounds[g]));
              lastplottedp = true;
              lastplottedn = false;
            }
            else
            {
              if(Math.abs(pg) == 0.0)
              {
                lastplottedn = false;
                lastplottedp = false;
              }
              else
              {
                lastplottedp = false;//Force 0 point to be plotted next time
                lastplottedn = true;
              }
            }

          pgp = pg;
        }
      }

      // Only the previous value is reset between passes; lastplottedn and lastplottedp carry pass
      // 1's final state into pass 2.
      pgp = 0.0;
      if(l == 2 && someNegative && isYlog)    // Only valid for Y-axis log plots
      {

        for ( g = 0; g <= groups - 2; g++ )
        {
          pg = data[g];
          if(isYlog)
          {
            pg = Math.abs(pg);
          }

          // Negative groups become points for their magnitude, collected in the same list after
          // all points from pass 1.
          if(data[g] < 0.0 && (!isYlog || Math.abs(pg) > 0.0))
          {

            if (lastplottedp)
            {
                pts.add(PlotPointFactory.createJumpPoint(energyBounds[g], pgp));
                pts.add(PlotPointFactory.createChangePoint(energyBounds[g], (pg)));
            }
            else if (!lastplottedn)
            {
                pts.add(PlotPointFactory.createJumpPoint(energyBounds[g], (pg)));
            }
            nextx = energyBounds[g] - energyBounds[g+1];
            nextx=(nextx / 2.0) + energyBounds[g+1];
            pts.add(PlotPointFactory.createHistographPoint(nextx, (pg), 0.0, 0.0, energyBounds[g+1], energyBounds[g]));
            lastplottedp = false;
            lastplottedn = true;
          }
          else
          {
            if(Math.abs(pg) == 0.0)
            {
              lastplottedn = false;
              lastplottedp = false;
            }
            else
            {
              lastplottedn = false;
              lastplottedp = true;//Force 0 point to be plotted next time
            }
          }

          pgp = pg;
        }
      }
    }

    // All points from both passes are copied to an array in order and wrapped with the inherited
    // connected setting.
    PlotPoint[] ptArray = new PlotPoint[pts.size()];
    pts.toArray(ptArray);
    double[] sdArray = new double[0];
    ret = new CalcProfile(ptArray, connected);
    return ret;
  }

}
