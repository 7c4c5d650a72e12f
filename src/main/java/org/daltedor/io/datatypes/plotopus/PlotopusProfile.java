/*
 * Loads one numbered profile of values and its boundary array from a Plotopus data file URL, then
 * turns them into plot commands, table rows and calculator points. The constructor and
 * reloadProfile open the file's URL, pass the stream to PlotopusDataFile.find with ProfileIndex,
 * fetch the bounds, and then set the inherited somePositive and someNegative flags; read failures
 * become Swing dialogs rather than exceptions. makeDataset and getCalcProfile loop over the
 * boundary count and index data, while getTableData loops over the data count and indexes bounds,
 * so the two arrays must be the same length. Legend text is rebuilt by updateLegend, which
 * getLegend, getTableGroup and multSum call first.
 */
package org.daltedor.io.datatypes.plotopus;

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

public class PlotopusProfile extends Profile {
  

  /**
   * Profile values returned by find; stays empty if the reading constructor's read fails, and
   * stays null after the two-argument constructor until reloadProfile runs.
   */
  private double[] data;
  

  /**
   * X positions from getBounds, one per data value; null until a read succeeds.
   */
  private double[] bounds;
  


  public PlotopusProfile() {}
  



  /**
   * Only records the file and index, so reloadProfile must run before any method that reads data
   * or bounds.
   */
  public PlotopusProfile(DataFile df, int index)
    throws Exception
  {
    datafile = df;
    ProfileIndex = index;
  }
  




  /**
   * Reads the profile at once and stores the panel before any plotting or table method needs it.
   */
  public PlotopusProfile(PlotopusDataFile sdf, int index, JavapenoPanel jp)
  {
    datafile = sdf;
    ProfileIndex = index;
    
    setJPlot(jp);
    
    // Starts empty so that a failed read leaves a zero-length profile and the sign scan below does
    // nothing.
    data = new double[0];
    
    try
    {
      InputStream in = new URL(sdf.getFileURL()).openStream();
      // find consumes the stream for this index; the bounds are fetched only after it has
      // returned.
      data = ((PlotopusDataFile)datafile).find(in, ProfileIndex);
      
      bounds = ((PlotopusDataFile)datafile).getBounds();
      in.close();
    }
    catch (IOException ie) {
      Object[] options = { "OK", "Show Stack Trace" };
      
      // -1 is the default option type and 0 the error icon; the returned index is the position of
      // the pressed button in options.
      int jj = JOptionPane.showOptionDialog(null, "Error in creating Plotopus Profile\n" + ie, "Error Message", -1, 
        0, null, options, options[0]);
      
      // Index 1 is "Show Stack Trace"; "OK" gives 0 and closing the dialog gives -1, so neither
      // shows the trace.
      if (jj == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ie.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        // The trace is printed into a string so it can be shown in a dialog; 1 is the information
        // icon.
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", 1);
        
      }
      
    }
    catch (JavapenoException je) {
      Object[] options = { "OK", "Show Stack Trace" };
      
      int jj = JOptionPane.showOptionDialog(null, "Error in creating Flux Tab1 Profile\n" + je, "Error Message", -1, 
        0, null, options, options[0]);
      
      if (jj == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        je.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", 1);
      }
      
    }
    


    // Record whether the profile holds any positive and/or negative values
    for (int ii = 0; (ii <= data.length - 1) && ((!somePositive) || (!someNegative)); ii++) {
      // The loop condition stops the scan once both flags are true; zeros set neither flag, and
      // nothing here clears a flag that is already set.
      if (data[ii] > 0.0) { somePositive = true;
      }
      if (data[ii] < 0.0) {
        someNegative = true;
      }
    }
  }
  
  /**
   * Returns the stored array itself, so changes by a caller are seen by every later method.
   */
  public double[] getBoundaries()
  {
    return bounds;
  }
  
  public double[] getDoubleProfiles() {
    return data;
  }
  






  /**
   * Builds one row per data value: x from bounds at the same index, y from data, plus two error
   * cells fixed at 0.0 when error bars are on.
   */
  public Object[][] getTableData()
  {
    double[] bounds = getBoundaries();
    
    Color color = getPositiveColor();
    Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
    ArrayList<JpenoCell[]> retHold = new ArrayList();
    for (int x = 0; x < data.length; x++) {
      double yVal = data[x];
      JpenoCell[] ret;
      if (jp.getErrorBars()) {
        ret = new JpenoCell[4];
      } else
        ret = new JpenoCell[2];
      color = getPositiveColor();
      // On a log y axis a negative value is drawn in a separate negative dataset, so its row takes
      // the negative colour to match.
      if ((jp.getYLog()) && (yVal < 0.0)) {
        color = getNegativeColor();
      }
      String yString = yVal + "";
      double xVal = bounds[x];
      String xString = Double.toString(xVal);
      ret[0] = new JpenoCell(xString, color, font, xVal);
      ret[1] = new JpenoCell(yString, color, font, yVal);
      if (jp.getErrorBars()) {
        ret[2] = new JpenoCell("0.0", color, font, 0.0D);
        ret[3] = new JpenoCell("0.0", color, font, 0.0D);
      }
      retHold.add(ret);
    }Object[][] ret = new Object[retHold.size()][];
    for (int x = 0; x < retHold.size(); x++)
      ret[x] = retHold.get(x);
    return ret;
  }
  



  public Object[] getTableHeaders()
  {
    Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
    
    // 0x1 is Font.BOLD, so headers use the tick font with bold added to its existing style.
    font = font.deriveFont(font.getStyle() | 0x1);
    JpenoCell[] ret; if (jp.getErrorBars()) {
      ret = new JpenoCell[4];
    } else
      ret = new JpenoCell[2];
    ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
    ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
    if (jp.getErrorBars()) {
      ret[2] = new JpenoCell("Error Low", getPositiveColor(), font);
      ret[3] = new JpenoCell("Error High", getPositiveColor(), font);
    }
    
    return ret;
  }
  






  /**
   * Sends the profile to the panel as text commands through jp.read, one dataset for positive
   * values and, on a log axis, a second for negative values.
   */
  public void makeDataset()
  {
    setInfo(datafile.getRxns()[ProfileIndex].getText());
    double[] energyBounds = ((PlotopusDataFile)datafile).getBounds();
    updateLegend();
    

    ((JavapenoPanel)jp).getPlot().setHasTitle(true);
    
    boolean lastplottedn = false;
    boolean lastplottedp = false;
    double pgp = 0.0;
    // groups is the boundary count, and both passes read data at every boundary index.
    int groups = energyBounds.length;
    




    xHeader = ((PlotopusDataFile)datafile).getXLabel();
    yHeader = ((PlotopusDataFile)datafile).getYLabel();
    
    boolean isYlog = jp.getYLog();
    

    // With every value zero the user is told and nothing is plotted; the legend and title flag set
    // above still take effect.
    if ((!somePositive) && (!someNegative)) {
      JOptionPane.showMessageDialog(null, "All points on this plot are zero.", "Zero Plot", 1);
      
      return;
    }
    
    int numprofiles = 0;
    // The x range runs from the first to the last boundary, so an empty boundary array fails here.
    jp.read("XRange: " + energyBounds[0] + ", " + energyBounds[(energyBounds.length - 1)]);
    




    // Pass 1 draws positive values, or every value on a linear axis; pass 2 runs only on a log
    // axis with some negative values.
    for (int l = 1; l <= 2; l++) {
      if ((l == 1) && ((somePositive) || (!isYlog))) {
        if (isYlog) {
          jp.read("DataSet: " + legendtext + "??" + "Positive");
        } else
          jp.read("DataSet: " + legendtext + "");
        // Missing styles fall back to the other sign's setting, else to the panel default; a
        // derived colour pair differs by two darker or brighter steps either way.
        if (positiveColor == null) {
          if (negativeColor == null) {
            positiveColor = jp.getLightColor(jp.getColorIndex() % jp.getColorManager().getLightColorsLength());
            negativeColor = positiveColor.darker().darker();
          } else {
            positiveColor = negativeColor.brighter().brighter();
          }
        }
        
        ((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveColor);
        
        if (positiveDashStyle >= 0)
          ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp)
            .getPlot().getCurrentDataset(), positiveDashStyle);
        if (positiveLineWidth == null) {
          if (negativeLineWidth == null) {
            positiveLineWidth = Double.toString(((JavapenoPanel)jp).getPlot().getLineWidth());
          } else
            positiveLineWidth = negativeLineWidth;
        }
        jp.read("linewidth: " + positiveLineWidth);
        if (positiveLines == null) {
          if (negativeLines == null) {
            positiveLines = ((JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
          } else {
            positiveLines = negativeLines;
          }
        }
        jp.read("lines: " + positiveLines);
        if (positiveMarks == null) {
          if (negativeMarks == null) {
            positiveMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
          } else {
            positiveMarks = negativeMarks;
          }
        }
        jp.read("marks: " + positiveMarks);
        if (positiveImpulses == null) {
          if (negativeImpulses == null) {
            positiveImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
          } else
            positiveImpulses = negativeImpulses;
        }
        jp.read("impulses: " + positiveImpulses);
        // lastplottedp and lastplottedn remember the sign of the previous point. For data {2, -3,
        // 4} on a log axis: g=0 sends jump and draw at 2; g=1 only marks a negative; g=2 sends
        // jump at the previous magnitude 3, change at 4, then draw at 4.
        for (int g = 0; g < groups; g++) {
          double pg = data[g];
          if (isYlog) {
            pg = Math.abs(pg);
          }
          // On a linear axis every value passes, zeros included; on a log axis only values above
          // zero pass.
          if (((data[g] > 0.0) || (!isYlog)) && ((!isYlog) || (Math.abs(pg) > 0.0)))
          {
            if (lastplottedn) {
              jp.read("jump:" + energyBounds[g] + ", " + pgp);
              jp.read("change:" + energyBounds[g] + ", " + pg);
            }
            else if (!lastplottedp) {
              jp.read("jump:" + energyBounds[g] + ", " + pg);
            }
            jp.read("draw: " + energyBounds[g] + ", " + pg + "\n");
            lastplottedp = true;
            lastplottedn = false;
          }
          else if (Math.abs(pg) == 0.0D) {
            lastplottedn = false;
            lastplottedp = false;
          }
          else {
            lastplottedp = false;
            lastplottedn = true;
          }
          
          pgp = pg;
        }
      }
      // Reset the previous magnitude and the last-plotted flags before the negative pass, so
      // pass 2 does not start with the state from the end of pass 1.
      pgp = 0.0;
      lastplottedn = false;
      lastplottedp = false;
      // Mirrors pass 1 with the signs swapped: negatives are plotted by magnitude, and a switch
      // after a positive run sends jump at the previous value, then change.
      if ((l == 2) && (someNegative) && (isYlog)) {
        jp.read("DataSet: " + legendtext + "??" + "Negative");
        if (negativeColor == null) {
          if (positiveColor == null) {
            negativeColor = jp.getDarkColor(jp.getColorIndex() % jp.getColorManager().getDarkColorsLength());
            positiveColor = negativeColor.brighter().brighter();
          } else {
            negativeColor = positiveColor.darker().darker();
          }
        }
        ((JavapenoPanel)jp).getPlot().setColorByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeColor);
        
        if (negativeDashStyle >= 0)
          ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp)
            .getPlot().getCurrentDataset(), negativeDashStyle);
        if (negativeLineWidth == null) {
          if (positiveLineWidth == null) {
            negativeLineWidth = Double.toString(((JavapenoPanel)jp).getPlot().getLineWidth());
          } else {
            negativeLineWidth = positiveLineWidth;
          }
        }
        jp.read("linewidth: " + negativeLineWidth);
        if (negativeLines == null) {
          if (positiveLines == null) {
            negativeLines = ((JavapenoPanel)jp).getPlot().getConnected() ? "on" : "off";
          } else {
            negativeLines = positiveLines;
          }
        }
        jp.read("lines: " + negativeLines);
        if (negativeMarks == null) {
          if (positiveMarks == null) {
            negativeMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
          } else {
            negativeMarks = positiveMarks;
          }
        }
        jp.read("marks: " + negativeMarks);
        if (negativeImpulses == null) {
          if (positiveImpulses == null) {
            negativeImpulses = ((JavapenoPanel)jp).getPlot().getImpulses() ? "on" : "off";
          }
          else {
            negativeImpulses = positiveImpulses;
          }
        }
        jp.read("impulses: " + negativeImpulses);
        for (int g = 0; g < groups; g++) {
          double pg = data[g];
          if (isYlog)
          {
            pg = Math.abs(pg);
          }
          // Skips zeros and non-negative values; a non-zero skipped value marks the last point as
          // positive so the next negative begins with jump and change.
          if ((!(data[g] < 0.0)) || ((isYlog) && (!(Math.abs(pg) > 0.0)))) {
            if (Math.abs(pg) == 0.0) {
              lastplottedn = false;
              lastplottedp = false; } else {
              lastplottedn = false;
              lastplottedp = true;
            }
          } else {
            if (lastplottedp) {
              jp.read("jump:" + energyBounds[g] + ", " + pgp);
              jp.read("change:" + energyBounds[g] + ", " + pg);
            }
            else if (!lastplottedn) {
              jp.read("jump:" + energyBounds[g] + ", " + pg);
            }
            // Reads bounds[g+1] only when it exists; at the last group nextx is 0.0.
            double nextx = (g + 1 < groups) ? energyBounds[g] - energyBounds[(g + 1)] : 0.0;
            
            jp.read("draw: " + energyBounds[g] + ", " + pg + "\n");
            lastplottedp = false;
            lastplottedn = true;
          }
          pgp = pg;
        }
      }
    }
  }
  


  /**
   * Only delegates, so the inherited behaviour of setInfo is kept.
   */
  public void setInfo(String info)
  {
    super.setInfo(info);
  }
  





  /**
   * Rebuilds the legend: fills the info from the reaction text at ProfileIndex when none is set,
   * then appends that info to legendtext.
   */
  public void updateLegend()
  {
    PlotopusDataFile sdf = (PlotopusDataFile)datafile;
    

    super.getLegend();
    if (getInfo() == null) {
      setInfo(datafile.getRxns()[ProfileIndex].getText());
    }
    legendtext += getInfo();
    
    if (jp != null) {
      boolean posNeg = jp.getLegendPosNegValues();
      if (posNeg) {}
    }
    

    if (jp != null) {
      boolean ints = jp.getLegendIntValues();
      if (ints) {}
    }
  }
  






  /**
   * Stores the multiplier in the inherited multvalue, then rebuilds the legend text.
   */
  public void multSum(double mult)
  {
    multvalue = mult;
    
    updateLegend();
  }
  



  /**
   * Builds the table group header: the refreshed legend text in the bold label font and the
   * positive colour.
   */
  public JpenoCell getTableGroup()
  {
    updateLegend();
    
    Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
    
    font = font.deriveFont(font.getStyle() | 0x1);
    JpenoCell ret = new JpenoCell(legendtext, getPositiveColor(), font);
    
    return ret;
  }
  
  /**
   * Repeats the constructor's read; I/O and library errors are shown in dialogs rather than
   * thrown, and a failure before an assignment leaves that field's earlier value.
   */
  public void reloadProfile() throws IOException, UnsupportedOperationException {
    try {
      InputStream in = new URL(datafile.getFileURL()).openStream();
      data = ((PlotopusDataFile)datafile).find(in, ProfileIndex);
      
      bounds = ((PlotopusDataFile)datafile).getBounds();
      in.close();
    }
    catch (IOException ie) {
      Object[] options = { "OK", "Show Stack Trace" };
      
      int jj = JOptionPane.showOptionDialog(null, "Error in creating Centrm Flux Tab1 Profile\n" + ie, "Error Message", -1, 
        0, null, options, options[0]);
      
      if (jj == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ie.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", 1);
        
      }
      
    }
    catch (JavapenoException je) {
      Object[] options = { "OK", "Show Stack Trace" };
      
      int jj = JOptionPane.showOptionDialog(null, "Error in creating Flux Tab1 Profile\n" + je, "Error Message", -1, 
        0, null, options, options[0]);
      
      if (jj == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        je.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", 1);
      }
      
    }
    


    // Record whether the profile holds any positive and/or negative values
    for (int ii = 0; (ii <= data.length - 1) && ((!somePositive) || (!someNegative)); ii++) {
      if (data[ii] > 0.0) { somePositive = true;
      }
      if (data[ii] < 0.0) {
        someNegative = true;
      }
    }
  }
  
  /**
   * Returns a boxed copy, so changes to the result do not reach data.
   */
  public Double[] getProfile() {
    Double[] dbl = new Double[data.length];
    for (int x = 0; x < dbl.length; x++)
      dbl[x] = Double.valueOf(data[x]);
    return dbl;
  }
  
  /**
   * Refreshes the legend first so the text matches the current info.
   */
  public String getLegend() {
    updateLegend();
    return legendtext;
  }
  
  /**
   * Collects the pass-1 points of makeDataset as PlotPoint objects instead of commands; with no
   * panel the axis is treated as linear, and on a log axis negative values are left out.
   */
  public CalcProfile getCalcProfile() {
    Vector<PlotPoint> pts = new Vector();
    CalcProfile ret = null;
    
    boolean lastplottedn = false;
    boolean lastplottedp = false;
    boolean isYlog; if (jp != null) {
      isYlog = jp.getYLog();
    } else
      isYlog = false;
    double pgp = 0.0;
    double[] energyBounds = ((PlotopusDataFile)datafile).getBounds();
    int groups = energyBounds.length;
    
    // Walks the groups from last to first, so points come out in decreasing boundary order; jump,
    // change and draw are chosen by the same flag rules as makeDataset.
    for (int g = groups - 1; g >= 0; g--) {
      double pg = data[g];
      if (isYlog) {
        pg = Math.abs(pg);
      }
      if (((data[g] > 0.0) || (!isYlog)) && ((!isYlog) || (Math.abs(pg) > 0.0))) {
        if (lastplottedn) {
          pts.add(PlotPointFactory.createJumpPoint(energyBounds[g], pgp));
          pts.add(PlotPointFactory.createChangePoint(energyBounds[g], pg));
        }
        else if (!lastplottedp) {
          pts.add(PlotPointFactory.createJumpPoint(energyBounds[g], pg));
        }
        pts.add(PlotPointFactory.createDrawPoint(energyBounds[g], pg));
        lastplottedp = true;
        lastplottedn = false;
      }
      else if (Math.abs(pg) == 0.0D) {
        lastplottedn = false;
        lastplottedp = false;
      }
      else {
        lastplottedp = false;
        lastplottedn = true;
      }
      
      pgp = pg;
    }
    

    PlotPoint[] ptArray = new PlotPoint[pts.size()];
    pts.toArray(ptArray);
    
    double[] sdArray = new double[0];
    // connected is the inherited flag that CalcProfile receives along with the points.
    ret = new CalcProfile(ptArray, connected);
    
    return ret;
  }
}
