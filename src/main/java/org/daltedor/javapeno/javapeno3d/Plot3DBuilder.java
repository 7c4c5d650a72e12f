/*
 * Hosts one 3D plot panel that shows a single loaded profile as either a lego or a surface
 * rendering, and forwards label, colour, range, rotation and scale calls to whichever renderer is
 * present. Loading a Coverx, AMPX or generic 3D data file clears the profile list, opens the
 * file's URL, and parses it through a matching profile object into J3DData. That data is handed to
 * the renderer, after which axis labels, size and any derived secondary data are set. Switching
 * renderer, changing scale or replacing the transform group builds a new renderer from the old
 * one's state. The lego and surf fields are the shared state; most getters try lego first, then
 * surf, then fall back to a fixed default. A shift-popup mouse listener opens a menu for format
 * editing, ranges, tables and configuration files, and a java.util.Timer can rotate the plot in
 * steps on the Swing thread.
 */
package org.daltedor.javapeno.javapeno3d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.media.j3d.TransformGroup;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4d;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.io.datatypes.ampx.Ampx3DProfile;
import org.daltedor.io.datatypes.ampx.AmpxDataFile;
import org.daltedor.io.datatypes.coverx.CoverxDataFile;
import org.daltedor.io.datatypes.coverx.CoverxProfile;
import org.daltedor.io.datatypes.j3d.Generic3DDataFile;
import org.daltedor.io.datatypes.j3d.Generic3DProfile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.FormatEditor;
import org.daltedor.javapeno.gui.JpenoOptionsDialog;
import org.daltedor.javapeno.gui.table.TableCreator;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.javapeno3d.lego.LegoPlot;
import org.daltedor.javapeno.javapeno3d.surface.SurfacePlot;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * Reads in 3D data (Coverx, AMPX or generic 3D), and plots it in 3D, either
 * using a Lego Plot or a Surface Plot.
 * <BR>
 * Provides methods to interface with different types of 3D Plots
 * 
 */
public class Plot3DBuilder extends JPlot {

   /**
    * Type of 3D Plots
    */
   public enum PlotType {
      /**
       * EMPTY holds from construction until a load succeeds; each add*Profile method sets its own
       * value only inside its try block, after the data has been read and labelled, so a failed
       * load leaves the previous value.
       */
      AMPX3D, COVERX, GENERIC3D, EMPTY
   }

   /**
    * The x and y flags are only stored and read back here; log scaling on z is held by the
    * renderer and goes through setZLog and getZLog.
    */
   private boolean xlog, ylog, zlog;
   private boolean isStandDev; // Is StdDev plot open. 
   /**
    * Correlation-coefficient preference read by addCoverxProfile. It is reloaded from the stored
    * options after each generic or AMPX load, set to true by plotCorrelationCoefficient once the
    * derived data exists, and set directly by setIsCoCo.
    */
   private boolean isCoCo;
   /**
    * Read by plotAmpxSpecial; when both are true, unit lethargy is used because it is tested first
    * and the energy branch is an else.
    */
   private boolean unitLethargy, unitEnergy;
   /**
    * AMPX secondary-data preferences. plotAmpxSpecial clears whichever one fails to derive, and
    * resetAmpxEnvVariables restores both from the stored options after Coverx and generic loads.
    */
   private boolean isP0Plotted, isP1Plotted;
   /**
    * Choose which axes the auto-rotate timer turns; an unchecked axis gets a step of 0 on every
    * tick.
    */
   private boolean xChecked, yChecked, zChecked;
   /**
    * Holds the last positive value given to setThreshold; getThreshold reads the lego renderer
    * instead and returns 300 when there is none.
    */
   private int threshold;
   /**
    * Per-tick rotation amounts handed to rotateStep by the auto-rotate task.
    */
   private int xStepSize, yStepSize, zStepSize;
   /**
    * duration is the timer period in milliseconds as passed to Timer.schedule; colorIndex is set
    * to 0 at construction and read by getColorIndex.
    */
   private int duration, opindex, colorIndex;
   /**
    * Profile index of the most recent load, passed on to the Coverx standard-deviation and
    * correlation derivations and to the AMPX P1 angle derivation.
    */
   private int index;
   private String title;
   private PlotType plotType;
   private final JpenoRangeType.Type type = JpenoRangeType.Type.TYPE_3D;
   /**
    * The constructor creates exactly one renderer. switchToSurface and switchToLego null the one
    * they replace, while getSurfacePlot and getLegoPlot only detach the other from this panel, so
    * both fields can then be non-null and lego wins in every getter.
    */
   private LegoPlot lego = null;
   private SurfacePlot surf = null;
   /**
    * Each add*Profile call clears this list and adds one profile, so it holds at most one after a
    * load. setXLabel, setYLabel and setZLabel write headers into element 0 and so need a profile
    * present.
    */
   private Vector<Profile> profileList; // Plotted profiles
   /**
    * Non-null from initTimer until timerStop; isTimerRunning reports exactly that.
    */
   private Timer autoRotate;
   /**
    * Null in the desktop application. Every dialog, format editor, table and popup action picks
    * between WindowManager and this applet based on it.
    */
   private JpenoApplet ja = null;
   private boolean lethargy, legendTitle;
   private boolean legendIntValues;
   private boolean legendPosNegValues;
   private boolean legendVolumeData;
   private final int OFF_SCREEN_SCALE = 3;
   /**
    * Rebuilt from scratch each time a shift-popup trigger is seen.
    */
   private JPopupMenu popupMenu;
   /**
    * Created lazily on first use and then shared by every renderer this panel makes, so
    * addMouseListeners can find it in a renderer's listener list and avoid adding it twice.
    */
   private MouseListener mouseListener;

   @Override
   public double getMultiplier(final int index) {
      // Vector.get throws ArrayIndexOutOfBoundsException for an index outside the list; after a
      // load only index 0 is valid.
      return profileList.get(index).getMultiplier();
   }

   public void setMultiplier(final double mult, final int index) {
      profileList.get(index).setMultiplier(mult);
   }

   @Override
   public void setXLog(final boolean bool) {
      xlog = bool;
   }

   @Override
   public boolean getXLog() {
      return xlog;
   }

   @Override
   public void setYLog(final boolean bool) {
      ylog = bool;
   }

   @Override
   public boolean getYLog() {
      return ylog;
   }

   /**
    * Applies the flag to whichever renderers exist; nothing is kept in this panel, and with no
    * renderer the call has no effect.
    */
   public void setZLog(final boolean bool) {
      if (lego != null) {
         lego.setLogZscaling(bool);
      }
      if (surf != null) {
         surf.setLogZ(bool);
      }
   }

   /**
    * Reads the flag back from the renderer; false when there is none.
    */
   public boolean getZLog() {
      if (lego != null) {
         return lego.getLogZscaling();
      } else if (surf != null) {
         return surf.getLogZ();
      } else {
         return false;
      }
   }

   @Override
   public void setLethargy(final boolean bool) {
      lethargy = bool;
   }

   @Override
   public boolean getLethargy() {
      return lethargy;
   }

   @Override
   public void setLegendTitle(final boolean bool) {
      legendTitle = bool;
   }

   @Override
   public boolean getLegendTitle() {
      return legendTitle;
   }

   @Override
   public void setLegendIntValues(final boolean bool) {
      legendIntValues = bool;
   }

   @Override
   public boolean getLegendIntValues() {
      return legendIntValues;
   }

   @Override
   public void setLegendPosNegValues(final boolean bool) {
      legendPosNegValues = bool;
   }

   @Override
   public boolean getLegendPosNegValues() {
      return legendPosNegValues;
   }

   @Override
   public void setLegendVolumeData(final boolean bool) {
      legendVolumeData = bool;
   }

   @Override
   public boolean getLegendVolumeData() {
      return legendVolumeData;
   }

   /**
    * Initial flags come from the options store singleton. The lego renderer is created when the
    * stored 3D plot type is "lego" in any letter case, and the surface renderer otherwise. The
    * renderer is not added to this panel here; the add*Profile methods and getSurfacePlot or
    * getLegoPlot add it.
    */
   public Plot3DBuilder(final JpenoApplet ja) {
      // Initial threshold value; getThreshold does not read this field.
      threshold = 500000;
      final JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

      this.ja = ja;
      // Outside an applet, each resize of this panel re-runs fixSize so the renderer follows the
      // new size.
      if (!jos.isApplet()) {
         addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
               fixSizeEvent(e);
            }
         });
      }
      profileList = new Vector<Profile>(5);
      opindex = 1;
      colorIndex = 0;
      isStandDev = jos.isPlotCoverxStdDev();
      isCoCo = jos.isPlotCoverxCoCo();
      isP0Plotted = jos.isPlotAmpxP0();
      isP1Plotted = jos.isPlotAmpxP1();
      unitLethargy = jos.isUnitLethargy3D();
      unitEnergy = jos.isUnitEnergy3D();
      plotType = PlotType.EMPTY;
      // The case-insensitive match means "Lego" or "LEGO" also picks the lego renderer; any other
      // stored value gives a surface plot.
      if (jos.getPlotType3d().toLowerCase().equals("lego")) {
         lego = new LegoPlot(ja);
      } else {
         surf = new SurfacePlot(ja);
      }
      title = "";
      xlog = false;
      ylog = false;
      zlog = false;
      xChecked = false;
      yChecked = false;
      zChecked = false;
      // getPlot returns the renderer just created, so the popup listener is attached before any
      // data arrives.
      addMouseListeners(getPlot());
      // A zero minimum and preferred size lets a parent layout or split pane shrink this panel
      // freely. The real size is pushed down by fixSize, with no layout of its own.
      setMinimumSize(new Dimension(0, 0));
      setPreferredSize(new Dimension(0, 0));
      setLayout(null);
   }

   @Override
   public boolean getErrorBars() {
      // Both error-bar accessors throw for 3D plots, so callers handling plots generically must
      // not call them here.
      throw new UnsupportedOperationException("3D Plots do not support errorbars");
   }

   @Override
   public void setErrorBars(final boolean errorBars) {
      throw new UnsupportedOperationException("3D Plots do not support errorbars");
   }

   /**
    * Runs the main constructor first, so the stored options are applied and then these log flags
    * override the defaults.
    */
   public Plot3DBuilder(final boolean xlg, final boolean ylg, final JpenoApplet ja) {
      this(ja);
      xlog = xlg;
      ylog = ylg;
   }

   /**
    * Same as the two-flag constructor, with the lethargy flag also set after the main constructor
    * has run.
    */
   public Plot3DBuilder(final boolean xlg, final boolean ylg, final boolean lthargy, final JpenoApplet ja) {
      this(ja);
      xlog = xlg;
      ylog = ylg;
      lethargy = lthargy;
   }

   /**
    * Makes a surface renderer with empty data if none exists, then shows it in this panel in place
    * of the lego one. The lego field is kept, so getPlot and the other getters still prefer lego
    * afterwards.
    */
   public SurfacePlot getSurfacePlot() throws IOException {
      if (surf == null) {
         surf = new SurfacePlot(ja);
         surf.setData(new J3DData());
      }

      // remove() on a component that is not a child does nothing, so this is harmless when lego is
      // already detached. It is skipped when lego is null.
      if (lego != null) {
         remove(lego);
      }
      // Container.add on a component that is already a child of this panel moves it rather than
      // adding a second copy.
      add(surf);
      revalidate();
      repaint();
      // A new renderer needs the popup listener; for an existing one the duplicate check makes
      // this call harmless.
      addMouseListeners(getPlot());
      return surf;
   }

   /**
    * Mirror of getSurfacePlot: creates a lego renderer with empty data if needed and shows it in
    * place of the surface one, without nulling surf.
    */
   public LegoPlot getLegoPlot() {
      if (lego == null) {
         lego = new LegoPlot(ja);
         lego.setData(new J3DData());
      }

      if (surf != null) {
         remove(surf);
      }
      add(lego);
      revalidate();
      repaint();
      addMouseListeners(getPlot());
      return lego;
   }

   public int getProfileCount() {
      return profileList.size();
   }

   @Override
   public int getColorIndex() {
      return colorIndex;
   }

   @Override
   public void addProfile(final DataFile df, final int index) {
      if (df instanceof CoverxDataFile) {
         addCoverxProfile((CoverxDataFile) df, index);
      }
      if (df instanceof AmpxDataFile) {
         addAmpxProfile((AmpxDataFile) df, index);
      }
      if (df instanceof Generic3DDataFile) {
         addGeneric3DProfile((Generic3DDataFile) df, index);
      }
   }

   @Override
   public void read(final String line) {
      //Do nothing
   }

   @Override
   public void read(final InputStream is) throws IOException {
      //Do nothing
   }

   @Override
   public int getProfileListSize() {
      return profileList.size();
   }

   @Override
   public void refreshLegend() {
      // do nothing
   }

   /**
    * Loads a generic 3D file: clears the list, switches off secondary data, parses the file from
    * its URL, gives the result to the renderer, then sets labels from the data file. Refreshing,
    * centring and resetting the Coverx and AMPX preferences run whether or not the read succeeded.
    */
   public void addGeneric3DProfile(final Generic3DDataFile cdf, final int ProfileIndex) {
      boolean alreadydone = false;

      //Clear plot
      profileList.clear();
      index = ProfileIndex;
      // Secondary data left over from an earlier profile is dropped and switched off before the
      // new data arrives.
      getPlot().clearSecondaryData();
      setUseSecondaryData(false);
      if (!alreadydone) {
         final String yLabel = "";
         final String xLabel = "";
         try {
            // The file is opened from its URL string; a malformed string raises
            // MalformedURLException, which is an IOException and lands in the catch below.
            InputStream in = new URL(cdf.getFileURL()).
                    openStream();
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);
            //***************************************************
            // Read input stream, send it to the profile to parse
            //***************************************************
            final Generic3DProfile sp = new Generic3DProfile(cdf, ProfileIndex, this);
            // The renderer is detached while its data is replaced and then added back to this
            // panel.
            if (lego != null) {
               remove(lego);
               lego.setData(sp.read(br, ProfileIndex));
               add(lego);
            } else if (surf != null) {
               remove(surf);
               surf.setData(sp.read(br, ProfileIndex));
               add(surf);
            } else {
               System.err.println("Both surf and lego were null");
            }

            // When the renderer reports it has not been initialised, initAnyway runs now that it
            // has data.
            if (notInit()) {
               initAnyway();
            }

            //***************************************************
            //   Put header info into plot
            //***************************************************
            profileList.add(sp);
            setXLabel(cdf.getXLabel());
            setYLabel(cdf.getYLabel());
            setZLabel(cdf.getZLabel());
            br.close();
            fixSize();
            plotType = PlotType.GENERIC3D;
         } catch (IOException ioe) {
            // On failure the list stays empty and plotType keeps its previous value.
            System.err.println("IOException");
            ioe.printStackTrace();
         }
      }
      // Both renderers are refreshed, whether or not the read above succeeded.
      if (lego != null) {
         lego.updatePlot();
      }
      if (surf != null) {
         surf.updatePlot();
      }
      revalidate();
      centerPlot();
      // Restores the Coverx and AMPX preferences from the stored options, so the next load of
      // either type starts from the saved defaults.
      resetCoverxEnvVariables();
      resetAmpxEnvVariables();
   }

   /**
    * Loads one AMPX reaction: parses it from the file's URL into J3DData, warns when that data is
    * empty, shows it, and fixes the axis labels. When secondary data was on before the load,
    * plotAmpxSpecial then rebuilds the derived view from the new data.
    */
   public void addAmpxProfile(final AmpxDataFile cdf, final int ProfileIndex) {
      boolean alreadydone = false;

      //Clear plot
      profileList.clear();
      index = ProfileIndex;
      // Captured before clearing, because the clear below would otherwise lose the information
      // plotAmpxSpecial needs.
      final boolean secTemp = getPlot().getPlotSecondaryData();
      getPlot().clearSecondaryData();
      setUseSecondaryData(false);
      //Actually add the profile
      if (!alreadydone) {
         final String yLabel = "";
         final String xLabel = "";
         try {
            //***************************************************
            // Read input stream, send it to the profile to parse
            //***************************************************
            J3DData data;
            final J3DInputStream j3is = new J3DInputStream(new URL(cdf.getFileURL()).
                    openStream());
            final Ampx3DProfile sp = new Ampx3DProfile(cdf, ProfileIndex, this);
            data = sp.read(j3is, ProfileIndex);
            // Empty data is reported in a dialog parented to the selected window or the applet
            // frame, but loading carries on and the empty data is still shown.
            if (data.isDataNull()) {
               if (ja == null) {
                  final WindowManager wm = WindowManager.getWindowManager();
                  JOptionPane.showMessageDialog(wm.getSelectedWindow(), "No data for " + cdf.getRxn(ProfileIndex), "Error in adding AMPX profile",
                          JOptionPane.ERROR_MESSAGE);
               } else {
                  JOptionPane.showMessageDialog(ja.getAppletFrame(), "No data for " + cdf.getRxn(ProfileIndex), "Error in adding AMPX profile",
                          JOptionPane.ERROR_MESSAGE);
               }
            }
            if (lego != null) {
               remove(lego);
               lego.setData(data);
               add(lego);
            } else if (surf != null) {
               remove(surf);
               surf.setData(data);
               add(surf);
            } else {
               System.err.println("Both surf and lego were null");
            }

            if (notInit()) {
               initAnyway();
            }

            //***************************************************
            //   Put header info into plot
            //***************************************************
            profileList.add(sp);
            // AMPX labels are fixed strings; the source group is on x and the sink group on y.
            setYLabel("Sink Group");
            setXLabel("Source Group");
            setZLabel("Cross Section (barns)");

            j3is.close();
            fixSize();
            plotType = PlotType.AMPX3D;
         } catch (IOException ioe) {
            // The option dialog returns the chosen index; 1 is "Show Stack Trace", which prints
            // the trace into a string and shows it in a second dialog. The same pattern recurs in
            // every error handler in this class.
            final Object[] options = {"OK", "Show Stack Trace"};
            final int n = JOptionPane.showOptionDialog(null, "Error in adding Ampx Profile\n" + ioe, "Error Message", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            if (n == 1) {
               final StringWriter stringWriter = new StringWriter();
               final PrintWriter printWriter = new PrintWriter(stringWriter);
               ioe.printStackTrace(printWriter);

               final StringBuffer error = stringWriter.getBuffer();
               JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
         } catch (JavapenoException je) {
            final Object[] options = {"OK", "Show Stack Trace"};
            final int n = JOptionPane.showOptionDialog(null, "Error in Adding Ampx Profile\n" + je, "Error Message", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            if (n == 1) {
               final StringWriter stringWriter = new StringWriter();
               final PrintWriter printWriter = new PrintWriter(stringWriter);
               je.printStackTrace(printWriter);

               final StringBuffer error = stringWriter.getBuffer();
               JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
         }
      }
      getPlot().getData();
      // Only when secondary data was on before this load are the per-unit, P0 or P1 views derived
      // again for the new profile.
      if (secTemp) {
         plotAmpxSpecial();
      }
      if (lego != null) {
         lego.updatePlot();
      }
      if (surf != null) {
         surf.updatePlot();
      }
      revalidate();
      centerPlot();
      // Only the Coverx preferences are reset here; the AMPX P0 and P1 flags keep their current
      // values into the next AMPX load.
      resetCoverxEnvVariables();
      fixSize();
   }

   /**
    * Loads one Coverx covariance matrix: parses it from the file's URL, builds the 3D dataset,
    * shows it, and labels the axes from the reaction text. Depending on the stored preferences, it
    * then adds a standard-deviation plot and a correlation-coefficient view.
    */
   public void addCoverxProfile(final CoverxDataFile cdf, final int ProfileIndex) {
      boolean alreadydone = false;

      //Clear plot
      profileList.clear();
      index = ProfileIndex;
      getPlot().clearSecondaryData();
      setUseSecondaryData(false);
      if (!alreadydone) {
         String yLabel = "";
         final String xLabel = "";
         try {
            //***************************************************
            // Read input stream, send it to the profile to parse
            //***************************************************
            final J3DInputStream j3is = new J3DInputStream(new URL(cdf.getFileURL()).openStream());
            final CoverxProfile sp = new CoverxProfile(cdf, ProfileIndex, this);
            sp.read(j3is, ProfileIndex);
            if (getLethargy()) {
               yLabel += " per Unit Lethargy";
            }
            // read parses the stream into the profile; makeDataset turns that into the 3D data
            // that getProfile3d hands to the renderer.
            sp.makeDataset();
            if (lego != null) {
               remove(lego);
               lego.setData(sp.getProfile3d());
               add(lego);
            } else if (surf != null) {
               remove(surf);
               surf.setData(sp.getProfile3d());
               add(surf);
            } else {
               System.err.println("Both surf and lego were null");
            }

            if (notInit()) {
               initAnyway();
            }

            // Reapplied after data is set and the renderer is initialised.
            setBackgroundColorAgain();
            //***************************************************
            //   Put header info into plot
            //***************************************************
            final String[] res = cdf.getCList().getRxn(ProfileIndex).getText().split("\\s");
            // Added before the label setters, which write headers into element 0.
            profileList.add(sp);
            setYLabel("Energy Group (" + res[2] + ")");
            setXLabel("Energy Group (" + res[0] + ")");
            setZLabel("Relative Covariance");
            j3is.close();
            plotType = PlotType.COVERX;
            // With the standard-deviation preference on, the profile produces its
            // standard-deviation plot with byEnergy false.
            if (isStandDev()) {
               plotStandardDeviation(false);
            }
            fixSize();
         } catch (IOException ioe) {
            System.err.println("IOException");
            ioe.printStackTrace();
         }
      }
      if (lego != null) {
         lego.updatePlot();
      }
      if (surf != null) {
         surf.updatePlot();
      }
      // The isCoCo field holds the correlation preference, set from the stored options or by
      // setIsCoCo, rather than the secondary data flag of the plot, which was cleared above.
      if (isCoCo) {
         plotCorrelationCoefficient();
      }
      revalidate();
      centerPlot();
      fixSize();
      resetAmpxEnvVariables();
   }

   @Override
   public String getXLabel() {
      if (lego != null) {
         return lego.getXAxisLabel();
      } else if (surf != null) {
         return surf.getXAxisLabel();
      } else {
         return "No plot open";
      }
   }

   @Override
   public String getYLabel() {
      if (lego != null) {
         return lego.getYAxisLabel();
      } else if (surf != null) {
         return surf.getYAxisLabel();
      } else {
         return "No Plot Open";
      }
   }

   public String getZLabel() {
      if (lego != null) {
         return lego.getZAxisLabel();
      } else if (surf != null) {
         return surf.getZAxisLabel();
      } else {
         return "No Plot Open";
      }
   }

   /**
    * Sets the label on each renderer and as the x header of the first profile; with an empty list,
    * Vector.get(0) throws after the renderers have already been updated.
    */
   @Override
   public void setXLabel(final String l) {
      if (lego != null) {
         lego.setXAxisLabel(l);
      }
      if (surf != null) {
         surf.setXAxisLabel(l);
      }
      profileList.get(0).setXHeader(l);
   }

   @Override
   public void setYLabel(final String l) {
      if (lego != null) {
         lego.setYAxisLabel(l);
      }
      if (surf != null) {
         surf.setYAxisLabel(l);
      }
      profileList.get(0).setYHeader(l);
   }

   /**
    * Same order as setXLabel, writing the z header of the first profile.
    */
   public void setZLabel(final String l) {
      if (lego != null) {
         lego.setZAxisLabel(l);
      }
      if (surf != null) {
         surf.setZAxisLabel(l);
      }
      profileList.get(0).setZHeader(l);
   }

   /**
    * Vector.remove shifts later elements down one place; an index out of range throws.
    */
   public void removeProfile(final int index) {
      profileList.remove(index);
   }

   /**
    * Sizes this panel to its container, then sizes the renderer slightly smaller. For example, in
    * a split pane 800x600 with the divider at 400 and this panel on top, the panel gets 800x400
    * and the renderer 800x396 (400*0.99). On the bottom side the panel gets 600-400 = 200 high and
    * the renderer 198. Under a 1000x700 JFrame the renderer gets 990x686 (0.99 width, 0.98
    * height).
    */
   @Override
   public void fixSize() {
      Container parent = getParent();

      if (parent != null) {
         final JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
         if (jos.isApplet()) {
            if (parent instanceof JSplitPane) {
               int height, width;
               height = 0;
               width = 0;

               // equals on a Component is identity, so this tests whether this panel is the split
               // pane's top component.
               if (this.equals(((JSplitPane) parent).getTopComponent())) {
                  height = ((JSplitPane) parent).getDividerLocation();
                  width = parent.getWidth();
               } else {
                  height = parent.getHeight() - ((JSplitPane) parent).
                     getDividerLocation();
                  width = parent.getWidth();
               }
               setSize(width, height);
               height = (int) ((double) getHeight() * 0.99);
               width = getWidth();
               if (lego != null) {
                  lego.setSize(width, height);
               }
               if (surf != null) {
                  surf.setSize(width, height);
               }
            } else {
               // In an applet outside a split pane, the panel fills its direct parent and the
               // renderer gets 99% of the width and 98% of the height.
               setSize(parent.getWidth(), parent.getHeight());
               int height = (int) ((double) getHeight() * 0.98);
               int width = (int) ((double) getWidth() * 0.99);
               getPlot().setSize(width, height);
               getPlot().setLocation(0, 0);
            }
         } else {
            // Climbs until a JFrame or split pane is reached; it needs one of them above this
            // panel, since a null parent inside the loop would throw.
            while (!(parent instanceof JFrame) && !(parent instanceof JSplitPane)) {
               parent = parent.getParent();
            }

            if (parent instanceof JFrame) {
               int height = parent.getHeight();
               int width = parent.getWidth();
               setSize(width, height);
               height = (int) ((double) getHeight() * 0.98);
               width = (int) ((double) getWidth() * 0.99);
               if (lego != null) {
                  lego.setSize(width, height);
               }
               if (surf != null) {
                  surf.setSize(width, height);
               }
            } else if (parent instanceof JSplitPane) {
               int height, width;
               height = 0;
               width = 0;

               if (this.equals(((JSplitPane) parent).getTopComponent())) {
                  height = ((JSplitPane) parent).getDividerLocation();
                  width = parent.getWidth();
               } else {
                  height = parent.getHeight() - ((JSplitPane) parent).
                     getDividerLocation();
                  width = parent.getWidth();
               }
               setSize(width, height);
               height = (int) ((double) getHeight() * 0.99);
               width = getWidth();
               if (lego != null) {
                  lego.setSize(width, height);
               }
               if (surf != null) {
                  surf.setSize(width, height);
               }
            }
         }
      }
      // Pins the renderer to the panel's top-left corner, since the null layout positions nothing
      // by itself.
      getPlot().setLocation(0, 0);
   }

   /**
    * The event is ignored; any resize simply re-runs fixSize.
    */
   public void fixSizeEvent(final ComponentEvent e) {
      fixSize();
   }

   /**
    * Builds a surface renderer around the lego's transform group and internal rotations, copies
    * data, secondary data, scale, size, fonts, labels, colours and projection, then nulls lego.
    * When a surface already exists, only the listener step runs. With no lego either, a bare
    * surface renderer is created but not added to this panel.
    */
   public void switchToSurface() {
      if (surf == null) {
         if (lego != null) {
            surf = new SurfacePlot(lego.getTransGroup(), lego.getInternalXRotation(), lego.getInternalYRotation(), lego.getInternalZRotation(), lego.
               getDirty(), ja);
            surf.setData(lego.getData());
            surf.setSecondaryData(lego.getSecondaryData());
            surf.setPlotSecondaryData(lego.getPlotSecondaryData());
            // The lego renderer is removed before the surface is added, so the two are never
            // children of this panel at the same time.
            remove(lego);
            surf.setScale(lego.getScale());
            surf.setSize(lego.getSize());
            add(surf);
            surf.setTickFont(lego.getTickFont());
            surf.setLabelFont(lego.getLabelFont());
            surf.setLocation(lego.getLocation());
            surf.setXAxisLabel(lego.getXAxisLabel());
            surf.setYAxisLabel(lego.getYAxisLabel());
            surf.setZAxisLabel(lego.getZAxisLabel());
            surf.setTextColor(lego.getTextColor());
            surf.setBackgroundColor(lego.getBackgroundColor());
            surf.setParallelProjection(lego.getParallelProjection());
            surf.setInternalXRotation(lego.getInternalXRotation());
            surf.setInternalYRotation(lego.getInternalYRotation());
            surf.setInternalZRotation(lego.getInternalZRotation());
            // Nulling lego routes every getter and setter to the new surface from here on.
            lego = null;
            surf.updatePlot();
         } else {
            surf = new SurfacePlot(ja);
         }
         fixSize();
         revalidate();
         repaint();
         getPlot().rotateStep(0, 0, 0, this);
      }
      // Runs even when nothing was switched; the duplicate check keeps the listener from being
      // added twice.
      addMouseListeners(getPlot());
   }

   /**
    * Mirror of switchToSurface in the other direction. Here fixSize, revalidate and repaint run
    * only when an existing surface was copied.
    */
   public void switchToLego() {
      if (lego == null) {
         if (surf != null) {
            lego = new LegoPlot(surf.getTransGroup(), surf.getInternalXRotation(), surf.getInternalYRotation(), surf.getInternalZRotation(), surf.
               getDirty(), ja);
            lego.setData(surf.getData());
            lego.setSecondaryData(surf.getSecondaryData());
            lego.setPlotSecondaryData(surf.getPlotSecondaryData());
            remove(surf);
            lego.setScale(surf.getScale());
            lego.setSize(surf.getSize());
            add(lego);
            lego.setLocation(surf.getLocation());
            lego.setLabelFont(surf.getLabelFont());
            lego.setTickFont(surf.getTickFont());
            lego.setXAxisLabel(surf.getXAxisLabel());
            lego.setYAxisLabel(surf.getYAxisLabel());
            lego.setZAxisLabel(surf.getZAxisLabel());
            lego.setTextColor(surf.getTextColor());
            lego.setBackgroundColor(surf.getBackgroundColor());
            lego.setParallelProjection(surf.getParallelProjection());
            lego.setInternalXRotation(surf.getInternalXRotation());
            lego.setInternalYRotation(surf.getInternalYRotation());
            lego.setInternalZRotation(surf.getInternalZRotation());
            surf = null;
            lego.updatePlot();
            fixSize();
            revalidate();
            repaint();
         } else {
            lego = new LegoPlot(ja);
         }
         getPlot().rotateStep(0, 0, 0, this);
      }
      addMouseListeners(getPlot());
   }

   @Override
   public void _editFormat(final int indata) {
      try {
         Component jjframe = this;
         while (!(jjframe instanceof JFrame)) {
            jjframe = jjframe.getParent();
         }
         if (jjframe instanceof JFrame) {
            final FormatEditor fe = new FormatEditor((JFrame) jjframe, this, indata, false, true, ja);
            fe.editFormat(this, indata);
            fe.setVisible(true);
         }
      } catch (Exception e) {
         final Object[] options = {"OK", "Show Stack Trace"};
         final int n = JOptionPane.showOptionDialog(null, "Error Formatting Plot \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION,
                 JOptionPane.ERROR_MESSAGE, null, options, options[0]);
         if (n == 1) {
            final StringWriter stringWriter = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);

            final StringBuffer error = stringWriter.getBuffer();
            JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
         }
      }
   }

   @Override
   public Color getForeground() {
      if (lego != null) {
         return lego.getTextColor();
      } else if (surf != null) {
         return surf.getTextColor();
      } else {
         return Color.BLACK;
      }
   }

   @Override
   public void setForeground(final Color c) {
      if (lego != null) {
         lego.setTextColor(c);
      }
      if (surf != null) {
         surf.setTextColor(c);
      }
   }

   @Override
   public Color getBackground() {
      if (lego != null) {
         return lego.getBackgroundColor();
      } else if (surf != null) {
         return surf.getBackgroundColor();
      } else {
         return Color.WHITE;
      }
   }

   @Override
   public void setBackground(final Color c) {
      if (lego != null) {
         lego.setBackgroundColor(c);
      }
      if (surf != null) {
         surf.setBackgroundColor(c);
      }
   }

   @Override
   public void setTitle(final String t) {
      title = t;
   }

   @Override
   public String getTitle() {
      return title;
   }

   /**
    * Returns 1 with no renderer.
    */
   public double getScale() {
      if (lego != null) {
         return lego.getScale();
      } else if (surf != null) {
         return surf.getScale();
      } else {
         return 1;
      }
   }

   /**
    * Ignores a non-positive scale. Otherwise it sets the scale, takes a PlotStore copy of the
    * renderer, and builds a new renderer of the same kind from that copy. The lego branch also
    * restores the sparsify threshold, which the surface branch does not.
    */
   public void setScale(final double s) {
      if (s > 0.0) {
         if (lego != null) {
            lego.setScale(s);
            remove(lego);
            // The copy is taken after setScale, so it already carries the new scale that is
            // restored below.
            final PlotStore ps = new PlotStore(lego, true);
            lego = null;
            lego = new LegoPlot(ps.getTransGroup(), ps.getInternalXAngle(), ps.getInternalYAngle(), ps.getInternalZAngle(), ps.getDirty(), ja);
            lego.setData(ps.getData());
            lego.setPlotSecondaryData(ps.getPlotSecData());
            lego.setSecondaryData(ps.getSecData());
            lego.setScale(ps.getScale());
            add(lego);
            lego.setLocation(ps.getLoc());
            lego.setSize(ps.getSize());
            lego.setXAxisLabel(ps.getXLabel());
            lego.setYAxisLabel(ps.getYLabel());
            lego.setZAxisLabel(ps.getZLabel());
            lego.setTextColor(ps.getTextColor());
            lego.setBackgroundColor(ps.getBackgroundColor());
            lego.setTransLevel(ps.getTransLevel());
            lego.setSparsifyThreshold(ps.getSparsifyingThreshold());
            lego.setParallelProjection(ps.getParallelProjection());
            lego.setOM(ps.getOM());
            lego.setInternalXRotation(ps.getInternalXAngle());
            lego.setInternalYRotation(ps.getInternalYAngle());
            lego.setInternalZRotation(ps.getInternalZAngle());
            lego.updatePlot();
            revalidate();
            repaint();
         }
         if (surf != null) {
            surf.setScale(s);
            final PlotStore ps = new PlotStore(surf, false);
            remove(surf);
            surf = null;
            surf = new SurfacePlot(ps.getTransGroup(), ps.getInternalXAngle(), ps.getInternalYAngle(), ps.getInternalZAngle(), ps.getDirty(), ja);
            surf.setData(ps.getData());
            surf.setSecondaryData(ps.getSecData());
            surf.setPlotSecondaryData(ps.getPlotSecData());
            surf.setScale(ps.getScale());
            add(surf);
            surf.setLocation(ps.getLoc());
            surf.setSize(ps.getSize());
            surf.setXAxisLabel(ps.getXLabel());
            surf.setYAxisLabel(ps.getYLabel());
            surf.setZAxisLabel(ps.getZLabel());
            surf.setTextColor(ps.getTextColor());
            surf.setBackgroundColor(ps.getBackgroundColor());
            surf.setTransLevel(ps.getTransLevel());
            surf.setParallelProjection(ps.getParallelProjection());
            surf.setOM(ps.getOM());
            surf.setInternalXRotation(ps.getInternalXAngle());
            surf.setInternalYRotation(ps.getInternalYAngle());
            surf.setInternalZRotation(ps.getInternalZAngle());
            surf.updatePlot();
            revalidate();
            repaint();
         }
      }
      // The rebuilt renderer is a new component and needs the popup listener.
      addMouseListeners(getPlot());
   }

   /**
    * Reads the lego renderer's sparsify threshold; surface plots report 300.
    */
   public int getThreshold() {
      if (lego != null) {
         return lego.getSparsifyThreshold();
      } else {
         return 300;
      }
   }

   /**
    * Non-positive values are ignored. A lego renderer is updated and redrawn at once, and the
    * value is also kept in threshold.
    */
   public void setThreshold(final int s) {
      if (s > 0) {
         if (lego != null) {
            lego.setSparsifyThreshold(s);
            lego.updatePlot();
         }
         threshold = s;
      }
   }

   public void setParallel(final boolean b) {
      if (lego != null) {
         lego.setParallelProjection(b);
      }
      if (surf != null) {
         surf.setParallelProjection(b);
      }
   }

   public boolean getParallel() {
      if (lego != null) {
         return lego.getParallelProjection();
      } else if (surf != null) {
         return surf.getParallelProjection();
      } else {
         return false;
      }
   }

   /**
    * True whenever a lego renderer exists, even if a surface renderer also exists.
    */
   public boolean isLego() {
      if (lego != null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Like the other test* methods, this acts only on lego when both renderers exist.
    */
   public void testZoom(final double val) {
      if (lego != null) {
         lego.Zoom(val);
      } else if (surf != null) {
         surf.Zoom(val);
      }
   }

   public void testRotate() {
      if (lego != null) {
         lego.changeMouseRotate();
      } else if (surf != null) {
         surf.changeMouseRotate();
      }
   }

   public void testTranslate() {
      if (lego != null) {
         lego.changeMouseTranslate();
      } else if (surf != null) {
         surf.changeMouseTranslate();
      }
   }

   /**
    * Returns 0 with no renderer.
    */
   public int getZoom() {
      if (lego != null) {
         return lego.getZoom();
      } else if (surf != null) {
         return surf.getZoom();
      } else {
         return 0;
      }
   }

   public double getTransLevel() {
      if (lego != null) {
         return lego.getTransLevel();
      } else if (surf != null) {
         return surf.getTransLevel();
      }
      return 0.0;
   }

   public void setTransLevel(final float t) {
      if (lego != null) {
         lego.setTransLevel(t);
      }
      if (surf != null) {
         surf.setTransLevel(t);
      }
   }

   /**
    * Unlike the test* methods, this rotates every renderer that exists.
    */
   public void rotateAll(final double xVal, final double yVal, final double zVal) {
      if (lego != null) {
         lego.rotate2(xVal, yVal, zVal);
      }
      if (surf != null) {
         surf.rotate2(xVal, yVal, zVal);
      }
   }

   /**
    * Builds a new renderer around tg from a PlotStore copy, as setScale does. It restores data,
    * secondary data, scale, location, size, labels, colours, transparency and internal angles, but
    * not projection, sparsify threshold or the OM matrix.
    */
   public void setTG(final TransformGroup tg) {
      if (lego != null) {
         final PlotStore ps = new PlotStore(lego, true);
         remove(lego);
         lego = null;
         lego = new LegoPlot(tg, ps.getInternalXAngle(), ps.getInternalYAngle(), ps.getInternalZAngle(), ps.getDirty(), ja);
         lego.setData(ps.getData());
         lego.setSecondaryData(ps.getSecData());
         lego.setPlotSecondaryData(ps.getPlotSecData());
         lego.setScale(ps.getScale());
         add(lego);
         lego.setLocation(ps.getLoc());
         lego.setSize(ps.getSize());
         lego.setXAxisLabel(ps.getXLabel());
         lego.setYAxisLabel(ps.getYLabel());
         lego.setZAxisLabel(ps.getZLabel());
         lego.setTextColor(ps.getTextColor());
         lego.setBackgroundColor(ps.getBackgroundColor());
         lego.setTransLevel(ps.getTransLevel());
         lego.setInternalXRotation(ps.getInternalXAngle());
         lego.setInternalYRotation(ps.getInternalYAngle());
         lego.setInternalZRotation(ps.getInternalZAngle());
         lego.updatePlot();
         revalidate();
         repaint();
      }
      if (surf != null) {
         final PlotStore ps = new PlotStore(surf, false);
         remove(surf);
         surf = null;
         surf = new SurfacePlot(tg, ps.getInternalXAngle(), ps.getInternalYAngle(), ps.getInternalZAngle(), ps.getDirty(), ja);
         surf.setData(ps.getData());
         surf.setSecondaryData(ps.getSecData());
         surf.setPlotSecondaryData(ps.getPlotSecData());
         surf.setScale(ps.getScale());
         add(surf);
         surf.setLocation(ps.getLoc());
         surf.setSize(ps.getSize());
         surf.setXAxisLabel(ps.getXLabel());
         surf.setYAxisLabel(ps.getYLabel());
         surf.setZAxisLabel(ps.getZLabel());
         surf.setTextColor(ps.getTextColor());
         surf.setBackgroundColor(ps.getBackgroundColor());
         surf.setInternalXRotation(ps.getInternalXAngle());
         surf.setInternalYRotation(ps.getInternalYAngle());
         surf.setInternalZRotation(ps.getInternalZAngle());
         surf.updatePlot();
         revalidate();
         repaint();
      }
      addMouseListeners(getPlot());
   }

   /**
    * With no renderer, a new empty TransformGroup is returned and not kept anywhere.
    */
   public TransformGroup getTG() {
      if (lego != null) {
         return lego.getTransGroup();
      } else {
         if (surf != null) {
            return surf.getTransGroup();
         } else {
            return new TransformGroup();
         }
      }
   }

   public void releaseTG() {
      if (lego != null) {
         lego.releaseTG();
      }
      if (surf != null) {
         surf.releaseTG();
      }
   }

   /**
    * Redraws every renderer that exists, then has Swing lay out and repaint this panel.
    */
   public void updatePlot() {
      if (lego != null) {
         lego.updatePlot();
      }
      if (surf != null) {
         surf.updatePlot();
      }
      revalidate();
      repaint();
   }

   /**
    * With no renderer, a new all-zero Matrix4d is returned.
    */
   public Matrix4d getOM() {
      if (lego != null) {
         return lego.getOrigMtx();
      } else if (surf != null) {
         return surf.getOrigMtx();
      } else {
         return new Matrix4d();
      }
   }

   /**
    * Reads the renderer's XMinU value; the other five range getters follow the same pattern and
    * all return 0 with no renderer.
    */
   public double getXMin() {
      if (lego != null) {
         return lego.getXMinU();
      } else if (surf != null) {
         return surf.getXMinU();
      } else {
         return 0D;
      }
   }

   public double getXMax() {
      if (lego != null) {
         return lego.getXMaxU();
      } else if (surf != null) {
         return surf.getXMaxU();
      } else {
         return 0D;
      }
   }

   public double getYMin() {
      if (lego != null) {
         return lego.getYMinU();
      } else if (surf != null) {
         return surf.getYMinU();
      } else {
         return 0D;
      }
   }

   public double getYMax() {
      if (lego != null) {
         return lego.getYMaxU();
      } else if (surf != null) {
         return surf.getYMaxU();
      } else {
         return 0D;
      }
   }

   public double getZMin() {
      if (lego != null) {
         return lego.getZMinU();
      } else if (surf != null) {
         return surf.getZMinU();
      } else {
         return 0D;
      }
   }

   public double getZMax() {
      if (lego != null) {
         return lego.getZMaxU();
      } else if (surf != null) {
         return surf.getZMaxU();
      } else {
         return 0D;
      }
   }

   /**
    * Each range setter stores the value and calls setUseU(true) on every renderer; resetRanges is
    * what turns it back off.
    */
   public void setXMin(final double f) {
      if (lego != null) {
         lego.setXMinU(f);
         lego.setUseU(true);
      }
      if (surf != null) {
         surf.setXMinU(f);
         surf.setUseU(true);
      }
   }

   public void setXMax(final double f) {
      if (lego != null) {
         lego.setXMaxU(f);
         lego.setUseU(true);
      }
      if (surf != null) {
         surf.setXMaxU(f);
         surf.setUseU(true);
      }
   }

   public void setYMin(final double f) {
      if (lego != null) {
         lego.setYMinU(f);
         lego.setUseU(true);
      }
      if (surf != null) {
         surf.setYMinU(f);
         surf.setUseU(true);
      }
   }

   public void setYMax(final double f) {
      if (lego != null) {
         lego.setYMaxU(f);
         lego.setUseU(true);
      }
      if (surf != null) {
         surf.setYMaxU(f);
         surf.setUseU(true);
      }
   }

   public void setZMin(final double f) {
      if (lego != null) {
         lego.setZMinU(f);
         lego.setUseU(true);
      }
      if (surf != null) {
         surf.setZMinU(f);
         surf.setUseU(true);
      }
   }

   public void setZMax(final double f) {
      if (lego != null) {
         lego.setZMaxU(f);
         lego.setUseU(true);
      }
      if (surf != null) {
         surf.setZMaxU(f);
         surf.setUseU(true);
      }
   }

   /**
    * Copies each data bound into its U counterpart and calls setUseU(false) on the data object
    * itself, whereas the range setters call setUseU on the renderer.
    */
   public void resetRanges() {
      if (lego != null) {
         lego.getData().setZMaxU(lego.getData().getZMax());
         lego.getData().setZMinU(lego.getData().getZMin());
         lego.getData().setYMaxU(lego.getData().getYMax());
         lego.getData().setYMinU(lego.getData().getYMin());
         lego.getData().setXMaxU(lego.getData().getXMax());
         lego.getData().setXMinU(lego.getData().getXMin());
         lego.getData().setUseU(false);
      }
      if (surf != null) {
         surf.getData().setZMaxU(surf.getData().getZMax());
         surf.getData().setZMinU(surf.getData().getZMin());
         surf.getData().setYMaxU(surf.getData().getYMax());
         surf.getData().setYMinU(surf.getData().getYMin());
         surf.getData().setXMaxU(surf.getData().getXMax());
         surf.getData().setXMinU(surf.getData().getXMin());
         surf.getData().setUseU(false);
      }
   }

   /**
    * Reads the renderer's rotation; the x, y and z getters all return 0 with no renderer.
    */
   public int getXRotation() {
      if (lego != null) {
         return lego.getXRotation();
      } else if (surf != null) {
         return surf.getXRotation();
      } else {
         return 0;
      }
   }

   public int getYRotation() {
      if (lego != null) {
         return lego.getYRotation();
      } else if (surf != null) {
         return surf.getYRotation();
      } else {
         return 0;
      }
   }

   public int getZRotation() {
      if (lego != null) {
         return lego.getZRotation();
      } else if (surf != null) {
         return surf.getZRotation();
      } else {
         return 0;
      }
   }

   public void resetInitialAngles() {
      if (lego != null) {
         lego.setInitialEuler();
      }
      if (surf != null) {
         surf.setInitialEuler();
      }
   }

   /**
    * Stores the rotation settings and creates the Timer; nothing rotates until timerStart. new
    * Timer() starts a non-daemon thread, which keeps running until timerStop cancels it.
    */
   public void initTimer(final int dur, final int xSize, final int ySize, final int zSize) {
      duration = dur;
      xStepSize = xSize;
      yStepSize = ySize;
      zStepSize = zSize;
      autoRotate = new Timer();
   }

   /**
    * Each tick posts the rotation to the Swing event thread with invokeLater, because
    * java.util.Timer runs its tasks on its own background thread.
    */
   public void timerStart() {
      final Runnable autoRotateEvent = new Runnable() {
         @Override
         public void run() {
            if (lego != null) {
               // Example: with xChecked true, xStepSize 5 and the other axes unchecked, each tick
               // calls rotateStep(5, 0, 0, this panel).
               lego.rotateStep(xChecked ? xStepSize : 0, yChecked ? yStepSize : 0, zChecked ? zStepSize : 0, getThis());
            }
            if (surf != null) {
               surf.rotateStep(xChecked ? xStepSize : 0, yChecked ? yStepSize : 0, zChecked ? zStepSize : 0, getThis());
            }
         }
      };
      final TimerTask task = new TimerTask() {
         @Override
         public void run() {
            SwingUtilities.invokeLater(autoRotateEvent);
         }
      };
      // Without initTimer, or after timerStop, autoRotate is null and nothing is scheduled.
      if (autoRotate != null) {
         // The first tick runs at once, then one every duration milliseconds. A duration of 0 or
         // less makes Timer.schedule throw IllegalArgumentException, and a second timerStart adds
         // another task to the same timer.
         autoRotate.schedule(task, 0, duration);
      }
   }

   /**
    * cancel discards every task scheduled on this timer; initTimer must run again before
    * timerStart can schedule anything.
    */
   public void timerStop() {
      if (autoRotate != null) {
         autoRotate.cancel();
         autoRotate = null;
      }
   }

   /**
    * Gives the anonymous Runnable in timerStart a reference to this panel to pass into rotateStep.
    */
   public Plot3DBuilder getThis() {
      return this;
   }

   public void setXStepSize(final int xs) {
      xStepSize = xs;
   }

   public int getXStepSize() {
      return xStepSize;
   }

   public void setYStepSize(final int ys) {
      yStepSize = ys;
   }

   public int getYStepSize() {
      return yStepSize;
   }

   public void setZStepSize(final int zs) {
      zStepSize = zs;
   }

   public int getZStepSize() {
      return zStepSize;
   }

   public void setDuration(final int dur) {
      duration = dur;
   }

   public int getDuration() {
      return duration;
   }

   /**
    * Forwarded to every renderer that exists.
    */
   public void updateInternalAngles(final int xVal, final int yVal, final int zVal) {
      if (lego != null) {
         lego.updateInternalAngles(xVal, yVal, zVal);
      }
      if (surf != null) {
         surf.updateInternalAngles(xVal, yVal, zVal);
      }
   }

   public boolean getXChecked() {
      return xChecked;
   }

   public boolean getYChecked() {
      return yChecked;
   }

   public boolean getZChecked() {
      return zChecked;
   }

   public void setXChecked(final boolean c) {
      xChecked = c;
   }

   public void setYChecked(final boolean c) {
      yChecked = c;
   }

   public void setZChecked(final boolean c) {
      zChecked = c;
   }

   /**
    * Reads the renderer's internal rotation; the x, y and z versions all return 0 with no
    * renderer.
    */
   public int getInternalXRotation() {
      if (lego != null) {
         return lego.getInternalXRotation();
      } else if (surf != null) {
         return surf.getInternalXRotation();
      } else {
         return 0;
      }
   }

   public int getInternalYRotation() {
      if (lego != null) {
         return lego.getInternalYRotation();
      } else if (surf != null) {
         return surf.getInternalYRotation();
      } else {
         return 0;
      }
   }

   public int getInternalZRotation() {
      if (lego != null) {
         return lego.getInternalZRotation();
      } else if (surf != null) {
         return surf.getInternalZRotation();
      } else {
         return 0;
      }
   }

   /**
    * Acts only when exactly one profile is loaded and it is a Coverx profile; otherwise it only
    * makes sure the listener is attached.
    */
   public void plotStandardDeviation(final boolean byEnergy) {
      if ((profileList.size() == 1) && (profileList.get(0) instanceof CoverxProfile)) {
         final CoverxProfile cp = (CoverxProfile) profileList.get(0);
         cp.plotStandardDeviation(index, ja, byEnergy);
      }
      addMouseListeners(getPlot());
   }

   /**
    * Same single-Coverx-profile condition as plotStandardDeviation, but failure is reported by
    * throwing an IOException.
    */
   public JavapenoPanel getStandardDeviation(final boolean byEnergy) throws IOException {
      if ((profileList.size() == 1) && (profileList.get(0) instanceof CoverxProfile)) {
         final CoverxProfile cp = (CoverxProfile) profileList.get(0);
         return cp.getStandardDeviation(index, ja, byEnergy);
      } else {
         throw new IOException("Current profile is not a CoverxProfile or more than one profile on the 3D Plot");
      }
   }

   /**
    * Derives correlation-coefficient data from the single Coverx profile and shows it as secondary
    * data, with the z label changed to match. An IOException is reported, secondary data is
    * switched off, and plotData redraws the primary data.
    */
   public void plotCorrelationCoefficient() {
      if ((profileList.size() == 1) && (profileList.get(0) instanceof CoverxProfile)) {
         final CoverxProfile cp = (CoverxProfile) profileList.get(0);
         try {
            final J3DData j3d = cp.generateCoCo(index);
            // Secondary display is switched on before the data is set on the renderers; isCoCo
            // becomes true only after generateCoCo has succeeded.
            setUseSecondaryData(true);
            isCoCo = true;
            if (lego != null) {
               lego.setSecondaryData(j3d);
               lego.setZAxisLabel("Correlation Coefficient");
               lego.updatePlot();
            }
            if (surf != null) {
               surf.setSecondaryData(j3d);
               surf.setZAxisLabel("Correlation Coefficient");
               surf.updatePlot();
            }
            addMouseListeners(getPlot());
         } catch (IOException ie) {
            final Object[] options = {"OK", "Show Stack Trace"};
            final int n = JOptionPane.showOptionDialog(null, "Error ploting Correlation Coefficient data.\nThe data will not be plotted" + ie, "Error Message",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
            if (n == 1) {
               final StringWriter stringWriter = new StringWriter();
               final PrintWriter printWriter = new PrintWriter(stringWriter);
               ie.printStackTrace(printWriter);

               final StringBuffer error = stringWriter.getBuffer();
               JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
            setUseSecondaryData(false);
            plotData();
         }
      }
   }

   /**
    * Renderers currently showing secondary data are left as they are. The others get the z label
    * for the loaded profile type and are redrawn, and a generic 3D profile keeps its current z
    * label. This needs a profile in the list whenever a renderer is not showing secondary data.
    */
   public void plotData() {
      if (lego != null && !lego.getPlotSecondaryData()) {
         if (profileList.get(0) instanceof CoverxProfile) {
            lego.setZAxisLabel("Relative Covariance");
         } else if (profileList.get(0) instanceof Ampx3DProfile) {
            lego.setZAxisLabel("Cross Section (barns)");
         }
         lego.updatePlot();
      }

      if (surf != null && !surf.getPlotSecondaryData()) {
         if (profileList.get(0) instanceof CoverxProfile) {
            surf.setZAxisLabel("Relative Covariance");
         } else if (profileList.get(0) instanceof Ampx3DProfile) {
            surf.setZAxisLabel("Cross Section (barns)");
         }
         surf.updatePlot();
      }
      addMouseListeners(getPlot());
   }

   /**
    * Sets the flag on every renderer that exists; the data itself is not regenerated.
    */
   public void setUseSecondaryData(final boolean b) {
      if (lego != null) {
         lego.setPlotSecondaryData(b);
      }
      if (surf != null) {
         surf.setPlotSecondaryData(b);
      }
      addMouseListeners(getPlot());
   }

   /**
    * Reads the flag through getPlot, which with no renderer is a fresh LegoPlot.
    */
   public boolean isUseSecondary() {
      return getPlot().getPlotSecondaryData();
   }

   /**
    * Reports whether the renderer is plotting secondary data, which is also true for the AMPX
    * derived views. It does not read the isCoCo field.
    */
   public boolean isCoCo() {
      if (lego != null) {
         return lego.getPlotSecondaryData();
      } else {
         if (surf != null) {
            return surf.getPlotSecondaryData();
         } else {
            return false;
         }
      }
   }

   public boolean isMouseDirty() {
      if (lego != null) {
         return lego.isDirty();
      } else {
         if (surf != null) {
            return surf.isDirty();
         } else {
            return false;
         }
      }
   }

   public void repopulateInternalAngles() {
      if (lego != null) {
         lego.repopulateInternalAngles();
      }
      if (surf != null) {
         surf.repopulateInternalAngles();
      }
   }

   /**
    * False with no renderer, so the load methods then skip initAnyway.
    */
   public boolean notInit() {
      if (lego != null) {
         return !lego.isInit();
      } else if (surf != null) {
         return !surf.isInit();
      } else {
         return false;
      }
   }

   public void initAnyway() {
      if (lego != null) {
         lego.initAnyway();
      }
      if (surf != null) {
         surf.initAnyway();
      }
   }

   public void setBackgroundColorAgain() {
      if (lego != null) {
         lego.setBackgroundColorAgain();
      }
      if (surf != null) {
         surf.setBackgroundColorAgain();
      }
   }

   /**
    * With no renderer, each call returns a new LegoPlot that is neither stored nor added to this
    * panel, so changes made through it are lost.
    */
   public Plot3D getPlot() {
      if (lego != null) {
         return lego;
      } else if (surf != null) {
         return surf;
      } else {
         return new LegoPlot(ja);
      }
   }

   public void centerPlot() {
      // no-op
   }

   public boolean isStandDev() {
      return isStandDev;
   }

   public void setStandDev(final boolean b) {
      isStandDev = b;
   }

   @Override
   public boolean isEmpty() {
      return profileList.size() == 0;
   }

   public boolean isTimerRunning() {
      return autoRotate != null;
   }

   @Override
   public JpenoRangeType.Type getType() {
      return type;
   }

   public PlotType getPlotType() {
      return plotType;
   }

   /**
    * Needs at least one profile: Vector.get(0) throws ArrayIndexOutOfBoundsException on an empty
    * list. isAmpx3D below has the same need.
    */
   public boolean isCoverx() {
      if (profileList.get(0) instanceof CoverxProfile) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isAmpx3D() {
      if (profileList.get(0) instanceof Ampx3DProfile) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Safe on an empty list; true only for an AMPX profile whose P order is P0.
    */
   public boolean isP0Probability() {
      if (profileList.size() > 0) {
         if (profileList.get(0) instanceof Ampx3DProfile) {
            if (((Ampx3DProfile) profileList.get(0)).getPOrder()
               == AmpxDataFile.POrder.P0) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Safe on an empty list; true only for an AMPX profile whose P order is P1.
    */
   public boolean isP1Angle() {
      if (profileList.size() > 0) {
         if (profileList.get(0) instanceof Ampx3DProfile) {
            if (((Ampx3DProfile) profileList.get(0)).getPOrder()
               == AmpxDataFile.POrder.P1) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Both report the preference flag, not whether derived data is currently on screen.
    */
   public boolean isP0Plotted() {
      return isP0Plotted;
   }

   public boolean isP1Plotted() {
      return isP1Plotted;
   }

   private void resetCoverxEnvVariables() {
      final JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
      isStandDev = jos.isPlotCoverxStdDev();
      isCoCo = jos.isPlotCoverxCoCo();
   }

   private void resetAmpxEnvVariables() {
      final JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
      isP0Plotted = jos.isPlotAmpxP0();
      isP1Plotted = jos.isPlotAmpxP1();
   }

   /**
    * Builds secondary data for an AMPX profile by chaining steps on the renderer's primary data:
    * first per unit lethargy or per unit energy, then P0 probability or P1 angle. The z label is
    * built alongside. For example, unit lethargy plus P0 gives "Probability per unit lethargy".
    * When no step applies, secondary display is turned off and the z label goes back to cross
    * section.
    */
   public void plotAmpxSpecial() {
      final StringBuilder zAxis = new StringBuilder();
      if (profileList.get(0) instanceof Ampx3DProfile) {
         boolean plotSecondary = false;
         J3DData data = getPlot().getData();
         final Ampx3DProfile prof = (Ampx3DProfile) profileList.get(0);
         // The per-unit step runs first, so any P0 or P1 step works on per-unit data.
         if (unitLethargy) {
            plotSecondary = true;
            data = prof.getPerUnitLethargy(data);
            zAxis.append("per unit lethargy");
         } else if (unitEnergy) {
            plotSecondary = true;
            data = prof.getPerUnitEnergy(data);
            zAxis.append("per unit energy");
         }
         // At most one of P0 and P1 is applied, and P0 is tried first; each also needs the
         // profile's P order to match.
         if (isP0Plotted() && isP0Probability()) {
            try {
               data = prof.getP0Probability(data);
               plotSecondary = true;
               // Prefixes the label. For example, with unit energy and P1 the label becomes "Avg.
               // Cosine of Scattering Angle (mu-bar) per unit energy".
               zAxis.insert(0, "Probability ");
            } catch (JavapenoException je) {
               final Object[] options = {"OK", "Show Stack Trace"};
               final int n = JOptionPane.showOptionDialog(null, "Error ploting P0 normalized probability data\nThe data will not be plotted" + je, "Error Message",
                       JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
               if (n == 1) {
                  final StringWriter stringWriter = new StringWriter();
                  final PrintWriter printWriter = new PrintWriter(stringWriter);
                  je.printStackTrace(printWriter);

                  final StringBuffer error = stringWriter.getBuffer();
                  JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
               }
               // A failed P0 step clears only its flag; data and plotSecondary keep any per-unit
               // result.
               isP0Plotted = false;
            }
         } else if (isP1Plotted() && isP1Angle()) {
            try {
               data = prof.getP1Angle(data, index);
               plotSecondary = true;
               zAxis.insert(0, "Avg. Cosine of Scattering Angle (mu-bar) ");
            } catch (IOException ioe) {
               final Object[] options = {"OK", "Show Stack Trace"};
               final int n = JOptionPane.showOptionDialog(null, "Error ploting P1 angular data \nThe data will not be plotted" + ioe, "Error Message",
                       JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
               if (n == 1) {
                  final StringWriter stringWriter = new StringWriter();
                  final PrintWriter printWriter = new PrintWriter(stringWriter);
                  ioe.printStackTrace(printWriter);

                  final StringBuffer error = stringWriter.getBuffer();
                  JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
               }
               // After showing the primary data here, setUseSecondaryData below still applies
               // plotSecondary, which is true if a per-unit step ran.
               isP1Plotted = false;
               getPlot().setPlotSecondaryData(false);
               plotData();
               if (ja == null) {
                  final WindowManager wm = WindowManager.getWindowManager();
                  wm.updateFormatEditor();
               }
            } catch (JavapenoException je) {
               final Object[] options = {"OK", "Show Stack Trace"};
               final int n = JOptionPane.showOptionDialog(null, "Error ploting P1 angular data \n" + je, "Error Message",
                       JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
               if (n == 1) {
                  final StringWriter stringWriter = new StringWriter();
                  final PrintWriter printWriter = new PrintWriter(stringWriter);
                  je.printStackTrace(printWriter);

                  final StringBuffer error = stringWriter.getBuffer();
                  JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
               }
               // This failure only clears the P1 flag; data and plotSecondary keep any per-unit
               // result.
               isP1Plotted = false;
            }
         }
         // plotSecondary decides the outcome: derived data with its built label, or primary data
         // labelled as cross section.
         setUseSecondaryData(plotSecondary);
         if (plotSecondary) {
            setZLabel(zAxis.toString());
            getPlot().setSecondaryData(data);
            updatePlot();
         } else {
            setZLabel("Cross Section (barns)");
            plotData();
         }
         // In the desktop application, the open format editor is refreshed to show the new state.
         if (ja == null) {
            final WindowManager wm = WindowManager.getWindowManager();
            wm.updateFormatEditor();
         }
      }
   }

   /**
    * Only sets the flag; plotAmpxSpecial must run for anything to change on screen. It needs a
    * loaded profile.
    */
   public void plotP0() {
      if (profileList.get(0) instanceof Ampx3DProfile) {
         isP0Plotted = true;
      }
   }

   /**
    * Redraws and, in the desktop application, refreshes the format editor; switchToRGB does the
    * same with grey scale off.
    */
   public void switchToGrayScale() {
      getPlot().setGrayScale(true);
      updatePlot();
      if (ja == null) {
         final WindowManager wm = WindowManager.getWindowManager();
         wm.updateFormatEditor();
      }
   }

   public void switchToRGB() {
      getPlot().setGrayScale(false);
      updatePlot();
      if (ja == null) {
         final WindowManager wm = WindowManager.getWindowManager();
         wm.updateFormatEditor();
      }
   }

   public void plotP1() {
      if (profileList.get(0) instanceof Ampx3DProfile) {
         isP1Plotted = true;
      }
   }

   /**
    * Sets the preference and switches secondary display immediately; no data is derived here.
    */
   public void setIsCoCo(final boolean b) {
      isCoCo = b;
      setUseSecondaryData(b);
   }

   public void setIsPlotP0(final boolean b) {
      isP0Plotted = b;
      setUseSecondaryData(b);
   }

   public void setIsPlotP1(final boolean b) {
      isP1Plotted = b;
      setUseSecondaryData(b);
   }

   /**
    * Prints the Plot
    */
   public void print() {
      // Runs fixSize first so the plot's bounds match its container, then delegates to the
      // renderer's own print.
      final PrinterJob printerjob = PrinterJob.getPrinterJob();
      fixSize();
      final double printscale = 1.0;
      final double plotwidth = getPlot().getBounds().width;
      final double plotheight = getPlot().getBounds().height;
      print(printerjob, plotwidth, plotheight);
   }

   /**
    * Private method to print the plot
    * @param pj
    * @param plotWidth
    * @param plotHeight
    */
   private void print(final PrinterJob pj, final double plotWidth, final double plotHeight) {
      getPlot().print();
   }

   /**
    * Sets the applet this is attached to.
    * 
    * @param ja JpenoApplet if this is used by an applet
    */
   public void setJpenoApplet(final JpenoApplet ja) {
      // The resize listener is chosen at construction from the options store, so setting the
      // applet later does not change it.
      this.ja = ja;
   }

   /**
    * Adds the mouse listeners.
    */
   private void addMouseListeners(final Plot3D plot) {
      // Creates the shared listener on first use, then scans the plot's current listeners, so
      // repeated calls add it to a renderer at most once.
      if (mouseListener == null) {
         mouseListener = new MouseListener() {
            @Override
            public void mousePressed(final MouseEvent e) {
               // The popup trigger is checked on both press and release, since Swing platforms
               // differ on which event carries it; the shift key must also be held.
               if (e.isPopupTrigger()) {
                  if (e.isShiftDown()) {
                     setupPopupMenu();
                     // Event coordinates are relative to the source and are used on its parent;
                     // they match because fixSize places the renderer at (0, 0).
                     popupMenu.show(((Component)e.getSource()).getParent(), e.getX(), e.getY());
                  }
               }
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
               if (e.isPopupTrigger()) {
                  if (e.isShiftDown()) {
                     setupPopupMenu();
                     popupMenu.show(((Component)e.getSource()).getParent(), e.getX(), e.getY());
                  }
               }
            }

            @Override
            public void mouseClicked(final MouseEvent e) {
            }

            @Override
            public void mouseEntered(final MouseEvent e) {
            }

            @Override
            public void mouseExited(final MouseEvent e) {
            }
         };
      }
      final MouseListener []mArray = plot.getMouseListeners();
      for (int x=0;x<mArray.length;x++) {
         if (mArray[x] == mouseListener) {
            return;
         }
      }
      plot.addMouseListener(mouseListener);
   }

   /**
    * Sets up the data popup menu for this frame
    */
   private void setupPopupMenu() {
      // A new menu is built each time; its actions open the format editor on tabs 0 to 3, fill the
      // plot, create a table, or update or apply the configuration file.
      popupMenu = new JPopupMenu();
      final JMenuItem options = new JMenuItem();
      final JMenuItem titles = new JMenuItem();
      final JMenuItem ranges = new JMenuItem();
      final JMenuItem rotation = new JMenuItem();
      final JMenuItem fillPlot = new JMenuItem();
      final JMenuItem createTable = new JMenuItem();
      final JMenuItem updateConf = new JMenuItem();
      final JMenuItem applyConf = new JMenuItem();

      final JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

      options.setText("Format Options");
      options.setFont(jos.getMenuFont());
      options.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            // Every action first hides the menu, then routes through WindowManager or the applet
            // depending on ja.
            popupMenu.setVisible(false);
            if (ja == null) {
               final WindowManager wm = WindowManager.getWindowManager();
               wm.showFormatEditor(0);
            } else {
               ja.showFormatEditor(0);
            }
         }
      });

      titles.setText("Set Titles");
      titles.setFont(jos.getMenuFont());
      titles.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            popupMenu.setVisible(false);
            if (ja == null) {
               final WindowManager wm = WindowManager.getWindowManager();
               wm.showFormatEditor(1);
            } else {
               ja.showFormatEditor(1);
            }
         }
      });

      ranges.setText("Set Ranges");
      ranges.setFont(jos.getMenuFont());
      ranges.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            popupMenu.setVisible(false);
            if (ja == null) {
               final WindowManager wm = WindowManager.getWindowManager();
               wm.showFormatEditor(2);
            } else {
               ja.showFormatEditor(2);
            }
         }
      });
      
      rotation.setText("Set Rotations");
      rotation.setFont(jos.getMenuFont());
      rotation.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            popupMenu.setVisible(false);
            if (ja == null) {
               final WindowManager wm = WindowManager.getWindowManager();
               wm.showFormatEditor(3);
            } else {
               ja.showFormatEditor(3);
            }
         } 
      });
      
      fillPlot.setText("Fill Plot");
      fillPlot.setFont(jos.getMenuFont());
      fillPlot.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            popupMenu.setVisible(false);
            // Copies the data bounds into the U bounds and redraws; unlike resetRanges, it leaves
            // the UseU setting unchanged.
            final J3DData data = getPlot().getData();
            data.setXMinU(data.getXMin());
            data.setYMinU(data.getYMin());
            data.setZMinU(data.getZMin());
            data.setXMaxU(data.getXMax());
            data.setYMaxU(data.getYMax());
            data.setZMaxU(data.getZMax());
            updatePlot();
         }
      });
      
      createTable.setText("Create Table");
      createTable.setFont(jos.getMenuFont());
      createTable.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            popupMenu.setVisible(false);
            
            // The table is built from the single loaded profile, so this action needs one in the
            // list.
            final TableCreator tc = new TableCreator(new Profile[] { profileList.get(0) }, ja);
            if (ja == null) {
               final WindowManager wm = WindowManager.getWindowManager();
               wm.addTable(tc);
            } else {
               ja.addTable(tc);
            }
         }
      });
      
      updateConf.setText("Update Configuration File");
      updateConf.setFont(jos.getMenuFont());
      updateConf.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            popupMenu.setVisible(false);
            updateConfigurationFile();
         }
      });

      applyConf.setText("Apply Configuration File to Plot");
      applyConf.setFont(jos.getMenuFont());
      applyConf.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(final ActionEvent e) {
            popupMenu.setVisible(false);
            applyConfigurationFile();
         }
      });
      popupMenu.add(options);
      popupMenu.add(titles);
      popupMenu.add(ranges);
      popupMenu.add(rotation);
      popupMenu.add(new JSeparator());
      popupMenu.add(fillPlot);
      popupMenu.add(createTable);
      popupMenu.add(updateConf);
      popupMenu.add(applyConf);

      // This static setting makes popups heavyweight so they draw over heavyweight AWT components.
      // JPopupMenu reads the default in its constructor, so it applies to menus built after this
      // call.
      JPopupMenu.setDefaultLightWeightPopupEnabled(false);
      popupMenu.pack();
   }

   /**
    * Applies the current configuration file to the plot
    */
   @Override
   public void applyConfigurationFile() {
      // The options store singleton applies the current configuration file to this panel.
      final JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
      jos.applyConfigurationFileToPlot(this);
   }

   /** 
    * Opens the Preferences dialog and updates this configuration file.
    */
   @Override
   public void updateConfigurationFile() {
      // The dialog is parented to the selected window or the applet frame and opens on tab 3.
      JpenoOptionsDialog jd;
      if (ja == null) {
         final WindowManager wm = WindowManager.getWindowManager();
         jd = new JpenoOptionsDialog(wm.getSelectedWindow(), true, this.ja, null, this);
      } else {
         jd = new JpenoOptionsDialog(ja.getAppletFrame(), true, this.ja, null, this);
      }
      jd.setSelectedTab(3);
      jd.setLocationRelativeTo(this);
      jd.setVisible(true);
   }

   /**
    * Gets if unit lethargy is plotted or not
    * @return if unit lethargy is plotted
    */
   public boolean isUnitLethargyPlotted() {
      return unitLethargy;
   }

   /**
    * Gets if unit energy is plotted or not
    * @return if unit energy is plotted or not
    */
   public boolean isUnitEnergyPlotted() {
      return unitEnergy;
   }

   /**
    * Sets if unit lethargy is to be plotted or not
    * @param plotUnitLeth to plot unit lethargy or not
    */
   public void setUnitLethargyPlotted(final boolean plotUnitLeth) {
      unitLethargy = plotUnitLeth;
   }

   /**
    * Sets if unit energy is to be plotted or not
    * @param plotUnitNRG to plot unit energy or not
    */
   public void setUnitEnergyPlotted(final boolean plotUnitNRG) {
      unitEnergy = plotUnitNRG;
   }

   /**
    * Gets the title of the plot
    * @return plot title, or an empty string if none is set
    */
   @Override
   public String toString() {
      // title starts as an empty string, so null appears only after setTitle(null).
      if (title == null) {
         return "";
      } else {
         return title;
      }
   }

   /**
    * Gets all the profiles plotted.  This will only have at most one 
    * profile in it!
    * @return Profiles plotted, at most one
    */
   @Override
   public Vector<Profile> getProfiles() {
      // Returns the field itself, so changes made by the caller change this plot's list.
      return profileList;
   }

   /**
    * In an applet, returns the title of this plot's tab, or an empty string when the applet does
    * not find it. Otherwise it returns the title of the nearest JFrame above, or an empty string
    * if there is none. The local title shadows the field, so the plot title is never returned
    * here.
    */
   @Override
   public String getParentTitle() {
      Container parent = this.getParent();
      String title = "";
      if (ja != null) {
         final int index = ja.getIndexOfPlot(this);
         if (index > -1) {
            return ja.getPlotPane().getTitleAt(index);
         }
      }
      if (ja == null) {
         while (parent != null) {
            if (parent instanceof JFrame) {
               return ((JFrame)parent).getTitle();
            }
            parent = parent.getParent();
         }
      }
      return title;
   }
}
