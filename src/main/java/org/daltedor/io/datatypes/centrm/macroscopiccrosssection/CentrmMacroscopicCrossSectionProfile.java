/*
 * Holds one zone's cross-section values and energies and turns them into plot commands, table rows
 * and a calculator profile. The three-argument constructor and reloadProfile load data through the
 * data file's find and getBounds, report failures in dialogs, and set the somePositive and
 * someNegative flags that later decide which datasets makeDataset draws. makeDataset sends text
 * commands to the panel: on a log y axis, positive and negative values go to two datasets drawn in
 * two passes, while on a linear axis every value goes to one dataset. getCalcProfile repeats the
 * first pass's logic as plot point objects, and the table methods read data and bounds directly.
 */
package org.daltedor.io.datatypes.centrm.macroscopiccrosssection;

import java.awt.Color;
import java.awt.Font;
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
 * A CENTRM macroscopic cross-section Profile class.
 *
*/

public class CentrmMacroscopicCrossSectionProfile extends Profile{
   /**
    * Y values returned by find; an empty array when loading fails in the three-argument
    * constructor.
    */
   private double[] data;
   /**
    * Energy values from getBounds, one per entry of data; stays null if loading fails.
    */
   private double[] bounds;

    /**
     * Leaves the data file, index and data unset.
     */
    public CentrmMacroscopicCrossSectionProfile(){}

    /**
     * Sets only the file and index; data stays null until reloadProfile runs.
     */
    public CentrmMacroscopicCrossSectionProfile(DataFile df, int index)
           throws Exception {
        datafile = df;
        ProfileIndex = index;
    }

    public CentrmMacroscopicCrossSectionProfile(CentrmMacroscopicCrossSectionDataFile sdf, int index,
            JavapenoPanel jpp){
        datafile = sdf;
        ProfileIndex = index;
        this.setJPlot( jpp);
        // Set before loading so that a failed load leaves an empty array and the sign scan below
        // runs zero times.
        data = new double[0];
        try {
            java.io.InputStream in
              = new java.net.URL(sdf.getFileURL()).openStream();
            data
              = ((CentrmMacroscopicCrossSectionDataFile)datafile).find(in, ProfileIndex);
            // getBounds must follow find, because find is what replaces the file's shared bounds
            // array.
            bounds = ((CentrmMacroscopicCrossSectionDataFile)datafile).getBounds();
            in.close();
        }
        catch(java.io.IOException ie) {
            // On failure the user may pick the second option, answer 1, to see the full stack
            // trace in a second dialog.
            Object[] options = {"OK", "Show Stack Trace"};
            int answer;
            answer = JOptionPane.showOptionDialog(null,
              "Error in creating Centrm Flux Tab1 Profile\n" + ie,
              "Error Message",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE,
              null, options, options[0]);
            if(answer == 1){
                java.io.StringWriter stringWriter = new java.io.StringWriter();
                java.io.PrintWriter printWriter = new java.io.PrintWriter(stringWriter);
                ie.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null,
                  error.toString(),
                  "Stack Trace",
                  JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch(JavapenoException je){
            Object[] options = {"OK", "Show Stack Trace"};
            int answer;
            answer = JOptionPane.showOptionDialog(null, "Error in creating Flux Tab1 Profile\n" + je,  "Error Message",JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            if(answer == 1){
                java.io.StringWriter stringWriter = new java.io.StringWriter();
                java.io.PrintWriter printWriter = new java.io.PrintWriter(stringWriter);
                je.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }

        // Records whether any value is above or below zero, stopping early once both are known;
        // makeDataset draws nothing when neither is set.
        for(int ii =0; ii <= data.length-1; ii++){
            if(somePositive && someNegative) break;
            if(data[ii] > 0.) this.somePositive = true;
            if(data[ii] < 0.) this.someNegative = true;
        }
    }


    @Override
    public double[] getBoundaries(){
        return bounds;
    }


    /**
     * Returns the stored array itself, so changes made by the caller alter this profile.
     */
    public double[] getDoubleProfiles(){
        return data;
    }

    /**
     * The table rows, one per energy point.
     *
     * @return the table rows
     */
    @Override
    public Object[][] getTableData(){
        // Rows pair bounds[x] with data[x], so bounds must be at least as long as data; jp must be
        // a JavapenoPanel because its tick font is read.
        double[] bounds = this.getBoundaries();
        Color color = getPositiveColor();
        Font font = ((JavapenoPanel)jp).getPlot().getTickFont();

        ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
        for(int x=0;x<data.length;x++){
            double yVal = data[x];
            JpenoCell[] ret;
            if(jp.getErrorBars()){
                ret = new JpenoCell[4];
            }
            else{
                ret = new JpenoCell[2];
            }
            color = getPositiveColor();
            // Only a log y axis shows negative values in the negative color, matching makeDataset,
            // where negatives form their own dataset only on log plots.
            if(jp.getYLog() && yVal < 0){
                color = getNegativeColor();
            }
            String yString = yVal+"";
            double xVal = bounds[x];
            String xString = Double.toString(xVal);
            ret[0] = new JpenoCell(xString, color, font, xVal);
            ret[1] = new JpenoCell(yString, color, font, yVal);
            // The error columns are filled with 0.0, since nothing in this class stores error
            // values.
            if(jp.getErrorBars()){
                ret[2] = new JpenoCell("0.0", color, font, 0.0);
                ret[3] = new JpenoCell("0.0", color, font, 0.0);
            }
            retHold.add(ret);
        }
        Object[][] ret = new Object[retHold.size()][];
        for(int x=0;x<retHold.size();x++){
            ret[x] = retHold.get(x);
        }
        return ret;
    }

    /**
     * The headers of each column.
     *
     * @return the column headers
     */
    @Override
    public Object[] getTableHeaders(){
        // Headers use a bold form of the tick font and gain two columns when error bars are on,
        // matching the row width built in getTableData.
        Font font = ((JavapenoPanel)jp).getPlot().getTickFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD);

        JpenoCell[] ret;
        if(jp.getErrorBars()){
            ret = new JpenoCell[4];
        }
        else{
            ret = new JpenoCell[2];
        }
        // xHeader and yHeader are assigned in makeDataset, so headers built before it runs show
        // whatever those fields already held.
        ret[0] = new JpenoCell(xHeader, getPositiveColor(), font);
        ret[1] = new JpenoCell(yHeader, getPositiveColor(), font);
        if(jp.getErrorBars()){
            ret[2] = new JpenoCell("Error Low", getPositiveColor(), font);
            ret[3] = new JpenoCell("Error High", getPositiveColor(), font);
        }
        return ret;
    }
    
      @Override
    public void makeDataset(){
        // The info text comes from the reaction item at this profile's index, so read must have
        // filled the file's reactions first; updateLegend then appends it to the legend.
        setInfo(datafile.getRxns()[ProfileIndex].getText());
        double[] energyBounds = ((CentrmMacroscopicCrossSectionDataFile)datafile).getBounds();
        updateLegend();
        ((JavapenoPanel)jp).getPlot().setHasTitle(true);

        boolean lastplottedn=false, lastplottedp=false;
        double pg, pgp=0.0, nextx;

        int g;
        int groups = energyBounds.length;
        xHeader = "Centrm Flux Tab1 Table X Axis";
        yHeader = "Centrm Flux Tab1 Table Y Axis";
        boolean isYlog = jp.getYLog();
         // With no nonzero value the user gets a notice and nothing is sent to the panel.
         if ((!this.somePositive) && (!this.someNegative)) {
		JOptionPane.showMessageDialog(null,"All points on this plot are zero.", "Zero Plot", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

        int numprofiles=0;
        // The range is given as the last energy, then the first: energies from 1e7 down to 1e-5
        // produce "XRange: 1.0E-5, 1.0E7".
        jp.read("XRange: " + energyBounds[groups-1] + ", " + energyBounds[0]);
        
        // pass 1 draws the positive dataset, pass 2 the negative one (log plots only)
        for (int l=1; l<=2; l++) {
           	
           	// Pass 1 runs on a linear axis even without positive values, because there it draws
           	// every point, zeros and negatives included.
           	if (l==1 && (this.somePositive||(!isYlog))) {
                  if(isYlog){
                      jp.read("DataSet: " + legendtext +"??Positive");
                  }
                  else{
                      jp.read("DataSet: " + legendtext +"");
                  }
                  // When neither color is set both are chosen together, the negative one two steps
                  // darker; otherwise the missing one is derived from the color already set.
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
                  if(positiveDashStyle >= 0){
                      ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), positiveDashStyle);
                  }
                  // Line width, lines, marks and impulses each take the positive setting, else the
                  // negative one, else the plot's current value, and are sent to the panel before
                  // any point.
                  if(positiveLineWidth == null){
                      if(negativeLineWidth == null){
                          positiveLineWidth = Double.toString(((JavapenoPanel)jp).getPlot().getLineWidth());
                      }
                      else{
                          positiveLineWidth = negativeLineWidth;
                      }
                   }
                   jp.read("linewidth: " + positiveLineWidth);
                   if(positiveLines == null){
                        if(negativeLines == null){
                          positiveLines = ((JavapenoPanel)jp).getPlot().getConnected()?"on":"off";
                        }
                        else{
                          positiveLines = negativeLines;
                        }
                   }
                   jp.read("lines: " + positiveLines);
                   if(positiveMarks == null){
                        if(negativeMarks == null){
                          positiveMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
                        }
                        else{
                          positiveMarks = negativeMarks;
                        }
                   }
                   jp.read("marks: " + positiveMarks);
                   if(positiveImpulses == null){
                        if(negativeImpulses == null){
                          positiveImpulses = ((JavapenoPanel)jp).getPlot().getImpulses()?"on":"off";
                        }
                        else{
                          positiveImpulses = negativeImpulses;
                        }
                   }
                   jp.read("impulses: " + positiveImpulses);
                 for (g=0; g<groups; g++) {
                        pg = data[g];	   
                    if (isYlog)
                       pg = Math.abs(pg);
                    // Always true on a linear axis; on a log axis it keeps only values above zero.
                    if( (data[g] > 0 || !isYlog) && (!isYlog || Math.abs(pg) >0) ){
                        // After a skipped negative run the pen jumps to the previous magnitude at
                        // this x and changes to the current value, so the curve steps across; at
                        // the start or after a zero it only jumps. On a log axis with data 2, -3,
                        // 5: point 0 gives jump and draw at 2, point 1 is skipped with pgp 3,
                        // point 2 gives jump at 3, change to 5 and draw at 5.
                        if (lastplottedn) {
                                 jp.read("jump:" + energyBounds[g] + ", " + pgp);
                            jp.read("change:" + energyBounds[g] + ", " + pg);
                        }
                        else if(!lastplottedp){
                            jp.read("jump:" + energyBounds[g] + ", " + pg);
                        }
                        jp.read("draw: " + energyBounds[g] + ", " + pg + "\n");
                        lastplottedp=true;
                        lastplottedn=false;

                    } else{
                        // A zero clears both flags, so the next drawn point starts with a plain
                        // jump and the curve is broken there.
                        if (Math.abs(pg) ==0.) {
                            lastplottedn=false;
                            lastplottedp=false;
                        }
                        else {
                            lastplottedp=false;
                            lastplottedn=true;
                        }
                    }
                    pgp=pg;
                 }
            }
            // pgp and the lastplotted flags are cleared so pass 2 does not start from pass 1's
            // last state.
            pgp=0.0;
            lastplottedn=false;
            lastplottedp=false;
            // Pass 2 runs only on a log axis with negative values, drawing their magnitudes in a
            // separate dataset styled from the negative settings the same way pass 1 uses the
            // positive ones.
            if (l==2 && this.someNegative && isYlog) {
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
                  if(negativeDashStyle >= 0){
                      ((JavapenoPanel)jp).getPlot().setDashindexByDataset(((JavapenoPanel)jp).getPlot().getCurrentDataset(), negativeDashStyle);
                  }
                  if(negativeLineWidth == null){
                      if(positiveLineWidth == null){
                          negativeLineWidth = Double.toString(((JavapenoPanel)jp).getPlot().getLineWidth());
                      }
                      else{
                          negativeLineWidth = positiveLineWidth;
                      }
                   }
                   jp.read("linewidth: " + negativeLineWidth);
                   if(negativeLines == null){
                        if(positiveLines == null){
                          negativeLines = ((JavapenoPanel)jp).getPlot().getConnected()?"on":"off";
                        }
                        else{
                          negativeLines = positiveLines;
                        }
                   }
		   jp.read("lines: " + negativeLines);
                   if(negativeMarks == null){
                        if(positiveMarks == null){
                          negativeMarks = ((JavapenoPanel)jp).getPlot().getMarksStyle();
                        }
                        else{
                          negativeMarks = positiveMarks;
                        }
                   }
		   jp.read("marks: " + negativeMarks);
                   if(negativeImpulses == null){
                        if(positiveImpulses == null){
                          negativeImpulses = ((JavapenoPanel)jp).getPlot().getImpulses()?"on":"off";
                        }
                        else{
                          negativeImpulses = positiveImpulses;
                        }
                   }
		   jp.read("impulses: " + negativeImpulses);
                for (g=0; g<groups; g++) {
                    pg = data[g];
                    if (isYlog)
                       pg = Math.abs(pg);
                    // Mirrors pass 1 with the signs swapped: negative values are drawn as
                    // magnitudes, and a preceding positive run triggers the jump-and-change step.
                    if ( (data[g] < 0 && (!isYlog || Math.abs(pg)>0.)) ) {
                        if (lastplottedp) {
                             jp.read("jump:" + energyBounds[g] + ", " + pgp);
                            jp.read("change:" + energyBounds[g] + ", " + pg);
                        }
                        else if(!lastplottedn){
                            jp.read("jump:" + energyBounds[g] + ", " + pg);
                        }
                        // This reads energyBounds[g+1] only when a next point exists.
                        if (g+1 < groups)
                            nextx = (energyBounds[g]-energyBounds[g+1]);
                        jp.read("draw: " + energyBounds[g] + ", " + pg + "\n");
                        lastplottedp=false;
                        lastplottedn=true;

                     } else{
                          if (Math.abs(pg) ==0.) {
                                lastplottedn=false;
                                lastplottedp=false;
                          } else {
                                lastplottedn=false;
                                lastplottedp=true;
                          }
                    }
                        pgp=pg;
                    }
            }

        }
    }

    @Override
    public String getLegend(){
        updateLegend();
        return legendtext;
    }

      @Override
    public void updateLegend(){
        CentrmMacroscopicCrossSectionDataFile sdf = (CentrmMacroscopicCrossSectionDataFile)datafile;
        // The superclass's return value is ignored; legendtext is then extended with the info
        // text.
        super.getLegend();
        legendtext = legendtext + getInfo();

        if (jp.getLegendPosNegValues()){
        }

        if (jp.getLegendIntValues()){
        }
    }


    @Override
    public void multSum(double mult){
        // Only stores the multiplier and refreshes the legend; data is left unscaled here.
        this.multvalue = mult;
        updateLegend();
    }


    @Override
    public JpenoCell getTableGroup(){
        // The group cell shows the current legend in a bold form of the plot's label font.
        updateLegend();
        Font font = ((JavapenoPanel)jp).getPlot().getLabelFont();
        font = font.deriveFont(font.getStyle() | Font.BOLD);
        JpenoCell ret = new JpenoCell(legendtext, getPositiveColor(), font);
        return ret;
    }

    /**
     * Rereads the profile data from the data file.
     */
    @Override
    public void reloadProfile(){
        // Loads data and bounds the same way the three-argument constructor does; if find fails,
        // the previous arrays are kept.
        try {
            java.io.InputStream in
              = new java.net.URL(datafile.getFileURL()).openStream();
            data
              = ((CentrmMacroscopicCrossSectionDataFile)datafile).find(in, ProfileIndex);
            bounds = ((CentrmMacroscopicCrossSectionDataFile)datafile).getBounds();
            in.close();
        }
        catch(java.io.IOException ie) {
            Object[] options = {"OK", "Show Stack Trace"};
            int answer;
            answer = JOptionPane.showOptionDialog(null,
              "Error in creating Centrm Flux Tab1 Profile\n" + ie,
              "Error Message",
              JOptionPane.DEFAULT_OPTION,
              JOptionPane.ERROR_MESSAGE,
              null, options, options[0]);
            if(answer == 1){
                java.io.StringWriter stringWriter = new java.io.StringWriter();
                java.io.PrintWriter printWriter = new java.io.PrintWriter(stringWriter);
                ie.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null,
                  error.toString(),
                  "Stack Trace",
                  JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch(JavapenoException je){
            Object[] options = {"OK", "Show Stack Trace"};
            int answer;
            answer = JOptionPane.showOptionDialog(null, "Error in creating Flux Tab1 Profile\n" + je,  "Error Message",JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            if(answer == 1){
                java.io.StringWriter stringWriter = new java.io.StringWriter();
                java.io.PrintWriter printWriter = new java.io.PrintWriter(stringWriter);
                je.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }

        // The scan only sets the sign flags and never clears them, so a sign seen in an earlier
        // load stays recorded.
        for(int ii =0; ii <= data.length-1; ii++){
            if(somePositive && someNegative) break;
            if(data[ii] > 0.) this.somePositive = true;
            if(data[ii] < 0.) this.someNegative = true;
        }
    }


    @Override
    public Double[] getProfile() {
        // Boxes each value into a new Double array, so callers do not share the stored array.
        Double[] ret = new Double[data.length];
        for(int x=0;x<ret.length;x++){
            ret[x] = data[x];
        }
        return ret;
    }


    @Override
    public CalcProfile getCalcProfile() {

        Vector<PlotPoint> pts = new Vector<PlotPoint>();
        CalcProfile ret = null;


        boolean lastplottedn=false, lastplottedp=false;
        double pg, pgp=0.0;

        int g;
        boolean isYlog = jp.getYLog();

        double[] energyBounds = ((CentrmMacroscopicCrossSectionDataFile)datafile).getBounds();
        int groups = energyBounds.length;
         
        
        // Repeats pass 1 of makeDataset as point objects: on a log axis only positive values are
        // kept, with no negative pass, and on a linear axis every value is kept.
        for (g=0; g<groups; g++) {
                   pg = data[g];
                   
                if( (data[g] > 0 || !isYlog) && (!isYlog || Math.abs(pg) >0) ){
                    if (lastplottedn) {
                            pts.add(PlotPointFactory.createJumpPoint(energyBounds[g], pgp));
                        pts.add(PlotPointFactory.createChangePoint(energyBounds[g], pg));
                    }
                    else if(!lastplottedp){
                        pts.add(PlotPointFactory.createJumpPoint(energyBounds[g], pg));
                    }
                    // Each kept point ends as a draw point, preceded by a jump, or by a jump and a
                    // change, exactly as in makeDataset.
                    pts.add(PlotPointFactory.createDrawPoint(energyBounds[g], pg));
                    lastplottedp=true;
                    lastplottedn=false;

                 } else{
                    if (Math.abs(pg) ==0.) {
                        lastplottedn=false;
                        lastplottedp=false;
                    }
                    else {
                        lastplottedp=false;
                        lastplottedn=true;
                    }
                 }
                pgp=pg;
        }

        PlotPoint[] ptArray = new PlotPoint[pts.size()];
        pts.toArray(ptArray);
        double[] sdArray = new double[0];
        // Builds the result from the collected points and the inherited connected flag.
        ret = new CalcProfile(ptArray, connected);

        return ret;
    }

}
