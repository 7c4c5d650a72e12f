/*
 * Holds one profile of values read from a flux-table data file and turns it into plot commands,
 * table rows and a calculator profile. The constructor that takes a panel, and reloadProfile, open
 * the file's URL, ask the data file to find the profile at the stored index, take the boundary
 * array from it, and record whether any positive and any negative value exists. makeDataset uses
 * those two flags to decide which data sets to send to the panel as text commands through its read
 * method. Each positive style field falls back to its negative counterpart and then to the plot
 * default, and the negative fields do the same, so whichever set is styled first fixes the other's
 * defaults. The table methods pair each value with the boundary at the same index.
 */
package org.daltedor.io.datatypes.centrm.fluxtab1;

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

/**
 * This class contains the centrm flux tab1 profiles.
 */
public class CentrmFluxTab1Profile extends Profile {
  /**
   * Profile values, one per group, indexed in step with bounds; makeDataset and getCalcProfile
   * index it by boundary position.
   */
  private double[] data;
  /**
   * Boundary values taken from the data file after find, one per group.
   */
  private double[] bounds;

  /**
   * Leaves data and bounds null and sets no panel, so reloadProfile and setJPlot must run before
   * the table or plot methods.
   */
  public CentrmFluxTab1Profile() {
  }

  /**
   * Stores only the file and index; nothing is read, so data stays null until reloadProfile runs.
   */
  public CentrmFluxTab1Profile(DataFile df, int index) throws Exception {
    this.datafile = df;
    this.ProfileIndex = index;
  }

  public CentrmFluxTab1Profile(CentrmFluxTab1DataFile sdf, int index, JavapenoPanel jp) {
    this.datafile = sdf;
    this.ProfileIndex = index;
    this.setJPlot(jp);
    // An empty array makes the sign scan below set no flags if reading fails, and makeDataset then
    // shows its all-zero message instead of plotting.
    this.data = new double[0];
    try {
      InputStream in = new URL(sdf.getFileURL()).openStream();
      // find runs before getBounds, the same order reloadProfile uses.
      this.data = ((CentrmFluxTab1DataFile) this.datafile).find(in, this.ProfileIndex);
      this.bounds = ((CentrmFluxTab1DataFile) this.datafile).getBounds();
      in.close();
    }
    catch (IOException ie) {
      // Option index 1 is "Show Stack Trace"; choosing it prints the trace into a string and shows
      // it in a second dialog, while OK or closing the dialog shows nothing more.
      Object[] options = { "OK", "Show Stack Trace" };
      if (JOptionPane.showOptionDialog(null, "Error in creating Centrm Flux Tab1 Profile\n" + ie,
          "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
          options[0]) == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ie.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace",
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
    catch (JavapenoException je) {
      // Same two-step dialog as above, for errors reported by the data file's own exception type.
      Object[] options = { "OK", "Show Stack Trace" };
      if (JOptionPane.showOptionDialog(null, "Error in creating Flux Tab1 Profile\n" + je,
          "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
          options[0]) == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        je.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace",
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
    // scan until both a positive and a negative value have been seen
    for (int ii = 0; ii <= this.data.length - 1; ii++) {
      // The check comes first, so the scan stops at the first index after both signs are found;
      // for {2, -1, 5} it sets positive at 0, negative at 1 and breaks at 2. Zeros set neither
      // flag.
      if (this.somePositive && this.someNegative) {
        break;
      }
      if (this.data[ii] > 0) {
        this.somePositive = true;
      }
      if (this.data[ii] < 0) {
        this.someNegative = true;
      }
    }
  }

  @Override
  public double[] getBoundaries() {
    return this.bounds;
  }

  /**
   * Returns the live array, so changes made by a caller change this profile.
   */
  public double[] getDoubleProfiles() {
    return this.data;
  }

  /**
   * Builds one row per data value, with x from the boundary at the same index, so bounds must be
   * at least as long as data. Rows have four cells when error bars are on, the last two fixed at
   * zero.
   */
  @Override
  public Object[][] getTableData() {
    double[] bounds = getBoundaries();
    Color color = getPositiveColor();
    Font font = ((JavapenoPanel) this.jp).getPlot().getTickFont();
    String yString;
    ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
    for (int x = 0; x < this.data.length; x++) {
      double yVal = this.data[x];
      JpenoCell[] ret;
      if (this.jp.getErrorBars()) {
        ret = new JpenoCell[4];
      }
      else {
        ret = new JpenoCell[2];
      }
      yString = "" + yVal;
      color = getPositiveColor();
      // On a log y axis negative values take the negative color, matching the separate negative
      // data set drawn by makeDataset.
      if (this.jp.getYLog() && (yVal < 0)) {
        color = getNegativeColor();
      }
      double xVal = bounds[x];
      String xString = Double.toString(xVal);
      ret[0] = new JpenoCell(xString, color, font, xVal);
      ret[1] = new JpenoCell(yString, color, font, yVal);
      if (this.jp.getErrorBars()) {
        ret[2] = new JpenoCell("0.0", color, font, 0.0);
        ret[3] = new JpenoCell("0.0", color, font, 0.0);
      }
      retHold.add(ret);
    }
    // Copies the collected rows into a ragged array, one cell array per row.
    Object[][] ret = new Object[retHold.size()][];
    for (int x = 0; x < retHold.size(); x++) {
      ret[x] = retHold.get(x);
    }
    return ret;
  }

  @Override
  public Object[] getTableHeaders() {
    Font font = ((JavapenoPanel) this.jp).getPlot().getTickFont();
    // OR-ing in BOLD keeps any italic style the tick font already has.
    font = font.deriveFont(Font.BOLD | font.getStyle());
    JpenoCell[] ret;
    if (this.jp.getErrorBars()) {
      ret = new JpenoCell[4];
    }
    else {
      ret = new JpenoCell[2];
    }
    ret[0] = new JpenoCell(this.xHeader, getPositiveColor(), font);
    ret[1] = new JpenoCell(this.yHeader, getPositiveColor(), font);
    // The two extra header cells keep the header width equal to the four-cell rows used with error
    // bars.
    if (this.jp.getErrorBars()) {
      ret[2] = new JpenoCell("0.0", getPositiveColor(), font, 0.0);
      ret[3] = new JpenoCell("0.0", getPositiveColor(), font, 0.0);
    }
    return ret;
  }

  @Override
  public void makeDataset() {
    setInfo(this.datafile.getRxns()[this.ProfileIndex].getText());
    double[] energyBounds = ((CentrmFluxTab1DataFile) this.datafile).getBounds();
    updateLegend();
    ((JavapenoPanel) this.jp).getPlot().setHasTitle(true);
    boolean lastplottedn = false;
    boolean lastplottedp = false;
    double pgp = 0;
    // The loops below index data by the same g, so data must have at least as many entries as
    // there are boundaries.
    int groups = energyBounds.length;
    this.xHeader = "Centrm Flux Tab1 Table X Axis";
    this.yHeader = "Centrm Flux Tab1 Table Y Axis";
    boolean isYlog = this.jp.getYLog();
    // Returns before any command is sent, but after the info, legend and title were already set.
    if (!this.somePositive && !this.someNegative) {
      JOptionPane.showMessageDialog(null, "All points on this plot are zero.", "Zero Plot",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    int numprofiles = 0;
    // The x range runs from the first boundary to the last.
    this.jp.read("XRange: " + energyBounds[0] + ", " + energyBounds[groups - 1]);
    // Pass 1 draws positive values, or every value on a linear axis; pass 2 draws negative
    // magnitudes and only runs on a log axis.
    for (int l = 1; l <= 2; l++) {
      // On a log axis with no positive values the positive data set is not created at all.
      if ((l == 1) && (this.somePositive || (!isYlog))) {
        if (isYlog) {
          this.jp.read("DataSet: " + this.legendtext + "??Positive");
        }
        else {
          this.jp.read("DataSet: " + this.legendtext + "");
        }
        // With no colors set, a light color is chosen by the panel's color index modulo the
        // light-color count and the negative color is two steps darker; with only the negative
        // color set, the positive one is two steps brighter.
        if (this.positiveColor == null) {
          if (this.negativeColor == null) {
            this.positiveColor = this.jp.getLightColor(this.jp.getColorIndex()
                % this.jp.getColorManager().getLightColorsLength());
            this.negativeColor = this.positiveColor.darker().darker();
          }
          else
            this.positiveColor = this.negativeColor.brighter().brighter();
        }
        ((JavapenoPanel) this.jp).getPlot().setColorByDataset(((JavapenoPanel) this.jp).getPlot().getCurrentDataset(),
            this.positiveColor);
        if (this.positiveDashStyle >= 0) {
          ((JavapenoPanel) this.jp).getPlot().setDashindexByDataset(
              ((JavapenoPanel) this.jp).getPlot().getCurrentDataset(), this.positiveDashStyle);
        }
        // Line width, lines, marks and impulses each take the negative setting if present,
        // otherwise the plot's current default, and the chosen value is stored for later calls.
        if (this.positiveLineWidth == null) {
          if (this.negativeLineWidth == null)
            this.positiveLineWidth = Double.toString(((JavapenoPanel) this.jp).getPlot().getLineWidth());
          else
            this.positiveLineWidth = this.negativeLineWidth;
        }
        this.jp.read("linewidth: " + this.positiveLineWidth);
        if (this.positiveLines == null) {
          if (this.negativeLines == null)
            this.positiveLines = ((JavapenoPanel) this.jp).getPlot().getConnected() ? "on" : "off";
          else
            this.positiveLines = this.negativeLines;
        }
        this.jp.read("lines: " + this.positiveLines);

        if (this.positiveMarks == null) {
          if (this.negativeMarks == null)
            this.positiveMarks = ((JavapenoPanel) this.jp).getPlot().getMarksStyle();
          else
            this.positiveMarks = this.negativeMarks;
        }
        this.jp.read("marks: " + this.positiveMarks);

        if (this.positiveImpulses == null) {
          if (this.negativeImpulses == null)
            this.positiveImpulses = ((JavapenoPanel) this.jp).getPlot().getImpulses() ? "on" : "off";
          else
            this.positiveImpulses = this.negativeImpulses;
        }
        this.jp.read("impulses: " + this.positiveImpulses);
        for (int g = 0; g < groups; g++) {
          double pg = this.data[g];
          if (isYlog) {
            pg = Math.abs(pg);
          }
          // Reduces to skipping a point exactly when the axis is log and the value is zero or
          // negative; on a linear axis every value, zeros included, is drawn.
          if (!(((this.data[g] > 0) || (!isYlog))) || (isYlog && !(Math.abs(pg) > 0))) {
            // A zero breaks the line, while a skipped negative value is remembered so the next
            // positive point can be joined from it.
            if (Math.abs(pg) == 0.0) {
              lastplottedn = false;
              lastplottedp = false;
            }
            else {
              lastplottedp = false;
              lastplottedn = true;
            }
          }
          else {
            // Coming from a negative point, the segment starts at the previous magnitude and
            // changes to the current one. On a log axis {3, -2, 4} gives jump and draw at 3,
            // nothing for -2, then jump at 2, change to 4, and draw 4.
            if (lastplottedn) {
              this.jp.read("jump:" + energyBounds[g] + ", " + pgp);
              this.jp.read("change:" + energyBounds[g] + ", " + pg);
            }
            else if (!lastplottedp) {
              this.jp.read("jump:" + energyBounds[g] + ", " + pg);
            }
            this.jp.read("draw: " + energyBounds[g] + ", " + pg + "\n");
            lastplottedp = true;
            lastplottedn = false;
          }
          // On a log axis pgp holds the absolute value, which is what the jump from the other sign
          // uses.
          pgp = pg;
        }
      }
      // The previous value and the lastplotted flags are reset so pass 2 does not start from
      // pass 1's last state.
      pgp = 0;
      lastplottedn = false;
      lastplottedp = false;
      // Only reached on a log axis, so pg is always the absolute value here.
      if ((l == 2) && this.someNegative && isYlog) {
        this.jp.read("DataSet: " + this.legendtext + "??" + "Negative");
        if (this.negativeColor == null) {
          if (this.positiveColor == null) {
            // Mirrors the positive color rule with the dark color list, making the positive color
            // two steps brighter when neither was set.
            this.negativeColor = this.jp.getDarkColor(this.jp.getColorIndex()
                % this.jp.getColorManager().getDarkColorsLength());
            this.positiveColor = this.negativeColor.brighter().brighter();
          }
          else
            this.negativeColor = this.positiveColor.darker().darker();
        }
        ((JavapenoPanel) this.jp).getPlot().setColorByDataset(((JavapenoPanel) this.jp).getPlot().getCurrentDataset(),
            this.negativeColor);
        if (this.negativeDashStyle >= 0) {
          ((JavapenoPanel) this.jp).getPlot().setDashindexByDataset(
              ((JavapenoPanel) this.jp).getPlot().getCurrentDataset(), this.negativeDashStyle);
        }
        if (this.negativeLineWidth == null) {
          if (this.positiveLineWidth == null)
            this.negativeLineWidth = Double.toString(((JavapenoPanel) this.jp).getPlot().getLineWidth());
          else
            this.negativeLineWidth = this.positiveLineWidth;
        }
        this.jp.read("linewidth: " + this.negativeLineWidth);
        if (this.negativeLines == null) {
          if (this.positiveLines == null)
            this.negativeLines = ((JavapenoPanel) this.jp).getPlot().getConnected() ? "on" : "off";
          else
            this.negativeLines = this.positiveLines;
        }
        this.jp.read("lines: " + this.negativeLines);

        if (this.negativeMarks == null) {
          if (this.positiveMarks == null)
            this.negativeMarks = ((JavapenoPanel) this.jp).getPlot().getMarksStyle();
          else
            this.negativeMarks = this.positiveMarks;
        }
        this.jp.read("marks: " + this.negativeMarks);

        if (this.negativeImpulses == null) {
          if (this.positiveImpulses == null)
            this.negativeImpulses = ((JavapenoPanel) this.jp).getPlot().getImpulses() ? "on" : "off";
          else
            this.negativeImpulses = this.positiveImpulses;
        }
        this.jp.read("impulses: " + this.negativeImpulses);
        for (int g = 0; g < groups; g++) {
          double pg = this.data[g];
          if (isYlog) {
            pg = Math.abs(pg);
          }
          // Since this pass only runs on a log axis, the test reduces to the value being negative.
          if ((this.data[g] < 0) && ((!isYlog) || (Math.abs(pg) > 0))) {
            // Coming from a positive point, the segment starts at the previous magnitude and
            // changes to this one, as pass 1 does the other way round.
            if (lastplottedp) {
              this.jp.read("jump:" + energyBounds[g] + ", " + pgp);
              this.jp.read("change:" + energyBounds[g] + ", " + pg);
            }
            else if (!lastplottedn) {
              this.jp.read("jump:" + energyBounds[g] + ", " + pg);
            }
            double nextx = (g + 1 < groups) ? energyBounds[g] - energyBounds[g + 1] : 0;
            this.jp.read("draw: " + energyBounds[g] + ", " + pg + "\n");
            lastplottedp = false;
            lastplottedn = true;
          }
          else {
            // A zero resets both flags so the next negative point starts with a plain jump.
            if (Math.abs(pg) == 0.0) {
              lastplottedn = false;
              lastplottedp = false;
            }
            else {
              lastplottedn = false;
              lastplottedp = true;
            }
          }
          pgp = pg;
        }
      }
    }
  }

  /**
   * @return String, the legend of the profile
   */
  @Override
  public String getLegend() {
    // Refreshes the text first so multiplier or info changes show.
    updateLegend();
    return this.legendtext;
  }

  @Override
  public void updateLegend() {
    CentrmFluxTab1DataFile sdf = (CentrmFluxTab1DataFile) this.datafile;
    // The superclass call runs first and getInfo text is then appended to legendtext.
    super.getLegend();
    this.legendtext += getInfo();
    if (this.jp.getLegendPosNegValues()) {
    }
    if (this.jp.getLegendIntValues()) {
    }
  }

  @Override
  public void multSum(double mult) {
    // Only the stored multiplier and legend change; the data values are not scaled here.
    this.multvalue = mult;
    updateLegend();
  }

  @Override
  public JpenoCell getTableGroup() {
    // Uses the legend, in bold label font, as the group header cell for this profile's rows.
    updateLegend();
    Font font = ((JavapenoPanel) this.jp).getPlot().getLabelFont();
    font = font.deriveFont(Font.BOLD | font.getStyle());
    JpenoCell ret = new JpenoCell(this.legendtext, getPositiveColor(), font);
    return ret;
  }

  @Override
  public void reloadProfile() {
    // Re-reads the profile and boundaries in the same order as the constructor, with the same
    // error dialogs.
    try {
      InputStream in = new URL(this.datafile.getFileURL()).openStream();
      this.data = ((CentrmFluxTab1DataFile) this.datafile).find(in, this.ProfileIndex);
      this.bounds = ((CentrmFluxTab1DataFile) this.datafile).getBounds();
      in.close();
    }
    catch (IOException ie) {
      Object[] options = { "OK", "Show Stack Trace" };
      if (JOptionPane.showOptionDialog(null, "Error in creating Centrm Flux Tab1 Profile\n" + ie,
          "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
          options[0]) == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ie.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace",
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
    catch (JavapenoException je) {
      Object[] options = { "OK", "Show Stack Trace" };
      if (JOptionPane.showOptionDialog(null, "Error in creating Flux Tab1 Profile\n" + je,
          "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options,
          options[0]) == 1) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        je.printStackTrace(printWriter);
        StringBuffer error = stringWriter.getBuffer();
        JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace",
            JOptionPane.INFORMATION_MESSAGE);
      }
    }
    // The sign flags are only ever set here, never cleared, so a sign seen in an earlier load
    // stays recorded.
    for (int ii = 0; ii <= this.data.length - 1; ii++) {
      if (this.somePositive && this.someNegative) {
        break;
      }
      if (this.data[ii] > 0) {
        this.somePositive = true;
      }
      if (this.data[ii] < 0) {
        this.someNegative = true;
      }
    }
  }

  /**
   * @return Double[], the current Double profile
   */
  @Override
  public Double[] getProfile() {
    // Boxes each value into a new array, so the result is a copy of data.
    Double[] dbl = new Double[this.data.length];
    for (int x = 0; x < this.data.length; x++) {
      dbl[x] = this.data[x];
    }
    return dbl;
  }

  /**
   * @return the CalcProfile form for this object
   */
  @Override
  public CalcProfile getCalcProfile() {
    Vector<PlotPoint> pts = new Vector<PlotPoint>();
    CalcProfile ret = null;
    boolean lastplottedp = false;
    boolean lastplottedn = false;
    boolean isYlog = false;
    double pgp = 0;
    double[] energyBounds = ((CentrmFluxTab1DataFile) this.datafile).getBounds();
    int groups = energyBounds.length;
    // Walks groups from the last boundary down to the first.
    for (int g = groups - 1; g >= 0; g--) {
      double pg = this.data[g];
      // With isYlog fixed to false this test is always false, so every value, zeros included, is
      // drawn: a jump at the last boundary, then a draw at each boundary down to the first.
      if ((!(((this.data[g] > 0) || (!isYlog))) || (isYlog && !(Math.abs(pg) > 0)))) {
        if (Math.abs(pg) == 0.0) {
          lastplottedn = false;
          lastplottedp = false;
        }
        else {
          lastplottedp = false;
          lastplottedn = true;
        }
      }
      else {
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
      pgp = pg;
    }
    PlotPoint[] ptArray = new PlotPoint[pts.size()];
    pts.toArray(ptArray);
    double[] sdArray = new double[0];
    // Lines are joined or not according to this profile's connected setting.
    ret = new CalcProfile(ptArray, this.connected);
    return ret;
  }
}
