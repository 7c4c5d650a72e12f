/*
 * Hosts a ptolemy Plot inside a Swing panel and keeps the ordered list of data profiles drawn on
 * it, alongside a parallel list giving how many plot datasets each profile occupies. addProfile
 * picks a format-specific add method by the data file's class; those methods look for the same
 * file and profile index already plotted and offer to remove a repeat, or else build the profile,
 * let it make its datasets and, in most of them, store it with its line count. A profile's first
 * dataset position is the sum of the counts before it, and removal, editing, dash styles, legend
 * refresh and normalization all find datasets that way. Changes to the log axes or the lethargy
 * mode replot every profile, and one shared profile editor window is moved or closed as profiles
 * come and go.
 */
package org.daltedor.javapeno.javapeno2d;

import com.sun.media.jai.codec.ImageEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.ICSBEPSpectral.ICSBEPSpectralDataFile;
import org.daltedor.io.datatypes.ICSBEPSpectral.ICSBEPSpectralProfile;
import org.daltedor.io.datatypes.KenoVaCrossSection.KenoVaCrossSectionDataFile;
import org.daltedor.io.datatypes.KenoVaCrossSection.KenoVaCrossSectionProfile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.io.datatypes.ampx.Ampx2DProfile;
import org.daltedor.io.datatypes.ampx.AmpxDataFile;
import org.daltedor.io.datatypes.centrm.crosssection.CentrmCrossSectionDataFile;
import org.daltedor.io.datatypes.centrm.crosssection.CentrmCrossSectionProfile;
import org.daltedor.io.datatypes.centrm.fluxtab1.CentrmFluxTab1DataFile;
import org.daltedor.io.datatypes.centrm.fluxtab1.CentrmFluxTab1Profile;
import org.daltedor.io.datatypes.centrm.macroscopiccrosssection.CentrmMacroscopicCrossSectionDataFile;
import org.daltedor.io.datatypes.centrm.macroscopiccrosssection.CentrmMacroscopicCrossSectionProfile;
import org.daltedor.io.datatypes.constant.ConstantProfile;
import org.daltedor.io.datatypes.coverx.CoverxDataFile;
import org.daltedor.io.datatypes.coverx.CoverxProfile;
import org.daltedor.io.datatypes.kmart.KmartDataFile;
import org.daltedor.io.datatypes.kmart.KmartProfile;
import org.daltedor.io.datatypes.plotopus.PlotopusDataFile;
import org.daltedor.io.datatypes.plotopus.PlotopusProfile;
import org.daltedor.io.datatypes.plt.GenericDataFile;
import org.daltedor.io.datatypes.plt.GenericProfile;
import org.daltedor.io.datatypes.sensitivity.SenDataFile;
import org.daltedor.io.datatypes.sensitivity.SenProfile;
import org.daltedor.io.datatypes.smores.SmoresDataFile;
import org.daltedor.io.datatypes.smores.SmoresProfile;
import org.daltedor.io.datatypes.smores.SmoresProfilebyIteration;
import org.daltedor.io.datatypes.xsdrn.XsdrnDataFile;
import org.daltedor.io.datatypes.xsdrn.XsdrnProfile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.FormatEditor;
import org.daltedor.javapeno.gui.JpenoOptionsDialog;
import org.daltedor.javapeno.gui.ProfileEditor;
import org.daltedor.javapeno.gui.table.TableCreator;
import org.daltedor.javapeno.gui.windows.SecondaryWindow;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno_2;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoRangeType;

import ptolemy.gui.PanelDialog;
import ptolemy.gui.Query;
import ptolemy.gui.QueryListener;
import ptolemy.plot.Plot;
import ptolemy.plot.PlotPoint;

/**
 * Every constructor leaves plot non-null and creates both lists through one of the newPlot
 * variants, and nearly every method below dereferences them without a check, so any new
 * constructor has to do the same.
 */
public class JavapenoPanel extends JPlot {

    /**
     * Holds only the most recent format editor; _editFormat builds a new one on each call and
     * overwrites this field.
     */
    private FormatEditor fe;
    /**
     * The drawing surface that owns every dataset, label, log flag, range, multiplier and
     * per-dataset normalization; most getters and setters of the panel simply delegate to it.
     */
    protected Plot plot;
    /**
     * Profiles in plotting order. Entry k belongs with entry k of profileLineCount, and the
     * file-based add methods leave out a profile whose data gives zero lines, so those adds never
     * store an empty profile.
     */
    private Vector _profilelist;
    /**
     * One Integer per profile giving how many plot datasets it occupies. With a log y axis a
     * profile holding both signs takes 2 (a positive and a negative line), otherwise it takes at
     * most 1. The first dataset of profile k is the sum of the entries before k, so counts [1, 2,
     * 1] put profile 2 at dataset 3.
     */
    private Vector profileLineCount;
    /**
     * Legend content switches exposed through the JPlot getters and setters and changed here only
     * by those setters and by the check boxes in _editLegend.
     */
    private boolean legend_title = true;
    private boolean legend_int_values = true;
    private boolean legend_posneg_values = false;
    private boolean legend_unit_comment = false;
    private boolean legend_volume_data = false;
    /**
     * The single shared editor window, or null when none is open. removeProfile,
     * removeAllProfiles, assignDashStyles and the log and dash setters re-point it to another
     * profile or close it.
     */
    private ProfileEditor profileEditor;
    /**
     * Per-unit-lethargy mode. Change it through setLethargy so the y label suffix and the replot
     * follow; assigning the field directly would skip both.
     */
    private boolean lethargy = false;
    /**
     * Incremented at the end of every add method except the COVERX one, whether or not a profile
     * was stored, and reset by replotProfiles to the number of profiles it replots; read back
     * through getColorIndex.
     */
    private int colorindex = 0;
    /**
     * Profile position last opened in the editor, or -1 when the editor has been closed;
     * updateProfileEditor clamps it into the current list range before reopening.
     */
    private int currentEditProfileIndex = -1;
    /**
     * Last known screen position of the editor, kept so a re-created editor opens in the same
     * place; null means the next editor is placed relative to the enclosing window.
     */
    private Point profileEditorLocation = null;
    /**
     * Always the 2-D range type; getType returns it unchanged.
     */
    private final JpenoRangeType.Type type = JpenoRangeType.Type.TYPE_2D;
    /**
     * Applet host, or null when the panel lives in WindowManager windows; tables, the options
     * dialog, the editor and the parent title all branch on this.
     */
    private JpenoApplet ja;
    /**
     * Normalization mode handed to handleNormalization for newly stored profiles; the constructors
     * seed it from the options store's 2-D setting and setNormalization(mode) replaces it.
     */
    private Plot.Normalization normalization;

    @Override
    public boolean getLegendTitle() {
        return legend_title;
    }

    @Override
    public void setLegendTitle(boolean value) {
        legend_title = value;
    }

    @Override
    public boolean getLegendIntValues() {
        return legend_int_values;
    }

    @Override
    public void setLegendIntValues(boolean value) {
        legend_int_values = value;
    }

    @Override
    public boolean getLegendPosNegValues() {
        return legend_posneg_values;
    }

    @Override
    public void setLegendPosNegValues(boolean value) {
        legend_posneg_values = value;
    }

    public boolean getLegendUnitComment() {
        return legend_unit_comment;
    }

    public void setLegendUnitComment(boolean value) {
        legend_unit_comment = value;
    }

    @Override
    public boolean getLegendVolumeData() {
        return legend_volume_data;
    }

    @Override
    public void setLegendVolumeData(boolean value) {
        legend_volume_data = value;
    }

    /**
     * Returns null instead of throwing for an index outside the list, so index 3 on a two-profile
     * list yields null.
     */
    public Profile getProfileAt(int index) {
        if (index >= 0 && index < _profilelist.size()) {
            return (Profile) _profilelist.elementAt(index);
        }
        return null;
    }

    // Every constructor adds the plot with BorderLayout.CENTER, so the panel needs that layout.
    {
        setLayout(new BorderLayout());
    }

    /**
     * Creates a panel with a default plot.
     *
     * @param ja
     */
    public JavapenoPanel(JpenoApplet ja) {
        this.ja = ja;
        // Create the plot.
        plot = new Plot();
        // A freshly built panel still reports a size of 0 by 0 here, so the plot's real size
        // arrives later through fixSize when the panel is resized.
        plot.setPreferredSize(getSize());
        plot.setSize(getSize());


        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        this.normalization = jos.getNormalization2D();

        add(plot, BorderLayout.CENTER);
        // newPlot creates both lists, so it must run before anything adds a profile; the listeners
        // are attached last.
        newPlot();
        addListeners();
    }

    /**
     * Create a panel.
     */
    public JavapenoPanel(String type, JpenoApplet ja) {
        plot = new Plot();
        this.ja = ja;
        add(plot, BorderLayout.CENTER);
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        this.normalization = jos.getNormalization2D();
        plot.setPreferredSize(getSize());
        plot.setSize(getSize());
        // The same type keys as newPlot(String); any other string falls back to the default plot,
        // and a null type throws on the equals call.
        if (type.equals("SEN")) {
            newSENPlot();
        } else if (type.equals("KMART")) {
            newKMARTPlot();
        } else if (type.equals("XSDRN-Energy")) {
            newXSDRNPlotEnergy();
        } else if (type.equals("SMORES")) {
            newSMORESPlot();
        } else if (type.equals("XSDRN-Position")) {
            newXSDRNPlotPosition();

        } else if (type.equals("AMPX2D")) {
            newAmpxPlot();
        } else {
            newPlot();
        }
        addListeners();
    }

    /**
     * Create and populate a panel with a ptolemy Plot object.
     */
    public JavapenoPanel(boolean xlog, boolean ylog, JpenoApplet ja) {

        plot = new Plot();
        this.ja = ja;
        plot.setPreferredSize(getSize());
        plot.setSize(getSize());
        add(plot, BorderLayout.CENTER);
        // In this constructor the options store is read after newPlot; newPlot(xlog, ylog) does
        // not use the normalization field, so the order has no effect on the result.
        newPlot(xlog, ylog);
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        this.normalization = jos.getNormalization2D();
        addListeners();
    }

    /**
     * Create and populate a panel with a ptolemy Plot object.
     */
    public JavapenoPanel(boolean xlog, boolean ylog, boolean leth, JpenoApplet ja) {

        plot = new Plot();
        this.ja = ja;
        add(plot, BorderLayout.CENTER);
        plot.setPreferredSize(getSize());
        plot.setSize(getSize());
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        this.normalization = jos.getNormalization2D();
        // The lethargy flag is applied inside newPlot after the lists exist, because setLethargy
        // ends by replotting and walks both lists.
        newPlot(xlog, ylog, leth);
        addListeners();
    }

    /**
     * Adds needed listeners to this panel.
     */
    private void addListeners() {
        // Clicks on the plot are passed up to the plot's parent, this panel. Translating the event
        // by the plot's location converts it from plot coordinates to the parent's coordinates, so
        // a click at (10, 10) on a plot placed at (0, 0) arrives unchanged.
        plot.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Point origin = e.getComponent().getLocation();
                e.translatePoint(origin.x, origin.y);
                e.getComponent().getParent().dispatchEvent(e);
            }
        });
        // Keeps the plot sized to the panel whenever the panel itself is resized, because the plot
        // is not resized by the layout alone in every path here.
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                fixSize();
            }
        });
    }

    /**
     * Resets the panel for the default plot type without touching the log flags or the ranges.
     */
    public void newPlot() {
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");
        setVisible(true);

        // Only the two lists are replaced; datasets already drawn on the plot are not cleared by
        // this method.
        _profilelist = new Vector();
        profileLineCount = new Vector();

        // The current bounds become the recorded original X and Y ranges; each newPlot variant
        // ends with this same step, and setOriginalXY repeats it on demand.
        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());

        plot.setVisible(true);


    }

    /**
     * Dispatches on the same keys as the type constructor. Every branch replaces both lists, so
     * profiles tracked before the call are forgotten by the panel.
     */
    public void newPlot(String type) {
        if (type.equals("SEN")) {
            newSENPlot();
        } else if (type.equals("KMART")) {
            newKMARTPlot();
        } else if (type.equals("XSDRN-Energy")) {
            newXSDRNPlotEnergy();
        } else if (type.equals("SMORES")) {
            newSMORESPlot();
        } else if (type.equals("XSDRN-Position")) {
            newXSDRNPlotPosition();

        } else if (type.equals("AMPX2D")) {
            newAmpxPlot();
        } else {
            newPlot();
        }
        plot.setVisible(true);

    }

    /**
     * Diagnostic helper that prints whether fixed ranges were given to standard output and changes
     * nothing.
     */
    public void areRangesGiven() {
        System.out.println("Is X Range Given: " + plot.isXRangeGiven() + "\nIs Y Range Given: " + plot.isYRangeGiven());
    }

    /**
     * Sets both log flags, turns marks off and fixes both axes to the range 0 to 1 before the
     * originals are recorded.
     */
    private void newPlot(boolean xlog, boolean ylog) {
        setVisible(true);
        plot.setXLog(xlog);
        plot.setYLog(ylog);
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");

        plot.setMarksStyle("none");
        // Ranges are set by sending plot-file command lines through the plot's read method, the
        // same route read(String) exposes, here as "YRange: 0.0, 1.0".
        plot.read("YRange: 0.0, 1.0");
        plot.read("XRange: 0.0, 1.0");

        _profilelist = new Vector();
        profileLineCount = new Vector();

        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());
        plot.setVisible(true);

    }

    /**
     * Public variant of the previous method that also takes the lethargy flag; apart from that
     * step its settings are the same.
     */
    public void newPlot(boolean xlog, boolean ylog, boolean leth) {
        setVisible(true);
        plot.setXLog(xlog);
        plot.setYLog(ylog);
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");

        plot.setMarksStyle("none");
        plot.read("YRange: 0.0, 1.0");
        plot.read("XRange: 0.0, 1.0");

        _profilelist = new Vector();
        profileLineCount = new Vector();
        // setLethargy runs after the new lists exist because it replots, walking both lists; at
        // this point they are empty, so only the y label can change.
        setLethargy(leth);

        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());
        plot.setVisible(true);
    }

    /**
     * Create a plot for AMPX profiles.
     */
    private void newAmpxPlot() {
        // Log x and linear y, with the y range fixed to -5 to -1 and marks off.
        setVisible(true);
        plot.setXLog(true);
        plot.setYLog(false);
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");

        plot.setMarksStyle("none");
        // Only the y range is given, so the x range recorded as original is whatever the plot held
        // before this call.
        plot.read("YRange: -5.0, -1.0");

        _profilelist = new Vector();
        profileLineCount = new Vector();

        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());
    }

    /**
     * Create a plot for sensitivity profiles.
     */
    private void newSENPlot() {
        // Uses the same axis settings as the AMPX variant: log x, linear y, y range -5 to -1 and
        // no marks.
        setVisible(true);
        plot.setXLog(true);
        plot.setYLog(false);
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");

        plot.setMarksStyle("none");
        plot.read("YRange: -5.0, -1.0");

        _profilelist = new Vector();
        profileLineCount = new Vector();

        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());
    }

    /**
     * Create a plot for SMORES profiles. The default y range is 0.0 to 1.0.
     */
    private void newSMORESPlot() {
        // Only the x log flag is set here, so the y axis keeps whatever log setting it already
        // had; legend adjustment is switched on for this type.
        setVisible(true);
        plot.setXLog(false);
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");

        plot.setMarksStyle("none");
        plot.read("YRange: 0.0, 1.0");

        plot.setAdjustLegend(true);
        plot.setPlotErrorBars(false, true);

        _profilelist = new Vector();
        profileLineCount = new Vector();

        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());
    }

    /**
     * Create a plot for KMART profiles.
     */
    public void newKMARTPlot() {
        // Log x and linear y with no fixed range, so the originals recorded below are the plot's
        // current bounds.
        setVisible(true);
        plot.setXLog(true);
        plot.setYLog(false);
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");
        plot.setMarksStyle("none");

        _profilelist = new Vector();
        profileLineCount = new Vector();

        // Record the original axis ranges
        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());

        plot.setVisible(true);
    }

    /**
     * Both axes are logarithmic for energy plots, with the y range set to -5 to -1 and error bars
     * configured through setPlotErrorBars(false, true).
     */
    private void newXSDRNPlotEnergy() {
        setVisible(true);
        plot.setXLog(true);
        plot.setYLog(true);
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");

        plot.setMarksStyle("none");
        plot.read("YRange: -5.0, -1.0");

        plot.setPlotErrorBars(false, true);

        _profilelist = new Vector();
        profileLineCount = new Vector();

        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());
    }

    /**
     * Both axes are linear for position plots, with the y range 0 to 1, legend adjustment off and
     * lethargy turned off.
     */
    private void newXSDRNPlotPosition() {
        setVisible(true);
        plot.setXLog(false);
        plot.setYLog(false);
        plot.setYLabel("y-label");
        plot.setXLabel("x-label");

        plot.setMarksStyle("none");
        plot.read("YRange: 0.0, 1.0");
        plot.setAdjustLegend(false);
        // Position plots do not use per-unit-lethargy values, so the mode and its label suffix are
        // turned off here; setLethargy also replots the current list.
        setLethargy(false);

        plot.setPlotErrorBars(false, true);

        _profilelist = new Vector();
        profileLineCount = new Vector();

        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());
    }

    /**
     * Records the present axis bounds as the original X and Y ranges, the same closing step the
     * newPlot variants use; call it after changing ranges to make them the new originals.
     */
    public void setOriginalXY() {
        plot.setOriginalX(plot.getXBottom(), plot.getXTop());
        plot.setOriginalY(plot.getYBottom(), plot.getYTop());
    }

    /**
     * Add a profile to the plot. The datafile is the object that contains all
     * the file information. The index value specifies which of the possible
     * profiles in the file should be added to the plot.
     *
     * @param sdf
     * @param i
     */
    @Override
    public void addProfile(DataFile sdf, int i) throws Exception {
        // Chooses the add method by the runtime class of the data file, testing the classes in
        // this order; a file of any other class adds nothing but still has its dash styles
        // reassigned below.
        if (sdf instanceof SenDataFile) {
            addSenProfile((SenDataFile) sdf, i);
        } else if (sdf instanceof GenericDataFile) {
            addGenericProfile((GenericDataFile) sdf, i);
        } else if (sdf instanceof KmartDataFile) {
            addKmartProfile((KmartDataFile) sdf, i);
        } else if (sdf instanceof SmoresDataFile) {
            // SMORES data is routed by the selected reaction. The last two reaction entries are
            // per-iteration series (mass and k-eff) unless the file plots by energy or has one iteration.
            int seletedIndex = 0;
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            // In applet mode the selected reaction comes from the applet; otherwise it is read
            // from the reaction list held by the WindowManager.
            if (jos.isApplet()) {
                seletedIndex = ja.getSelectedRxnIndex();
            } else {
                WindowManager wm = WindowManager.getWindowManager();
                seletedIndex = wm.getRxnList().getList().getSelectedIndex();
            }

            // Plote files, files of one iteration and indices below length - 2 pick an ordinary
            // reaction. For example, with 7 entries, indices 0 to 4 go to addSmoresProfile and 5
            // to 6 go by iteration.
            if (((SmoresDataFile) sdf).getPlote() || ((SmoresDataFile) sdf).getNumIterations() <= 1 || seletedIndex < ((SmoresDataFile) sdf).getMatsIts().length - 2) {
                addSmoresProfile((SmoresDataFile) sdf, i);
            } else {
                addSmoresProfileByIteration((SmoresDataFile) sdf, i);
            }
        } else if (sdf instanceof XsdrnDataFile) {
            addXsdrnProfile((XsdrnDataFile) sdf, i);
        } else if (sdf instanceof AmpxDataFile) {
            addAmpx2DProfile((AmpxDataFile) sdf, i);
        } else if (sdf instanceof CoverxDataFile) {
            addCoverxSpecialProfile((CoverxDataFile) sdf, i);
        } else if (sdf instanceof CentrmCrossSectionDataFile) {
            addCentrmCrossSectionProfile((CentrmCrossSectionDataFile) sdf, i);
        } else if (sdf instanceof CentrmFluxTab1DataFile) {
            addCentrmFluxTab1Profile((CentrmFluxTab1DataFile) sdf, i);
        } else if (sdf instanceof PlotopusDataFile) {
            addPlotopusProfile((PlotopusDataFile) sdf, i);
        } else if (sdf instanceof ICSBEPSpectralDataFile) {
            addICSBEPSpectralProfile((ICSBEPSpectralDataFile) sdf, i);
        } else if (sdf instanceof CentrmMacroscopicCrossSectionDataFile) {
            addCentrmMacroscopicCrossSectionProfile((CentrmMacroscopicCrossSectionDataFile) sdf, i);
        } else if (sdf instanceof KenoVaCrossSectionDataFile) {
            addKenoVaCrossSectionProfile((KenoVaCrossSectionDataFile) sdf, i);
        }
        // Dash styles are recomputed after every add so each profile's lines get consecutive style
        // numbers. When no new profile was stored, for a repeat or a zero-line profile, the last
        // element is an earlier profile, and it is the one re-synced with the plot's connected
        // setting.
        assignDashStyles(false);
        if (_profilelist.size() > 0) {
            // keep the newly added profile consistent with the plot's connected setting
            ((Profile) _profilelist.lastElement()).setConnected(plot.getConnected());
        }
    }

    /*
     Sets whether lines are connected, optionally for all profiles.
     */
    public void setConnected(boolean connected, boolean setAll) {
        // With setAll false only the plot's setting changes and each stored profile keeps its own
        // connected flag; with true every profile is updated first.
        if (setAll) {
            for (int x = 0; x < _profilelist.size(); x++) {
                ((Profile) _profilelist.get(x)).setConnected(connected);
            }
        }
        getPlot().setConnected(connected, setAll);
    }

    public void addConstantProfile(double constValue, ConstantProfile.Type type) {
        // Builds a profile of a constant value without any duplicate check, so repeated calls with
        // the same value add separate profiles.
        ConstantProfile sp = new ConstantProfile(constValue, type, this);

        sp.makeDataset();
        int numprofiles = 0;
        if (plot.getYLog()) {
            if (sp.getSomePositive()) {
                ++numprofiles;
            }
            if (sp.getSomeNegative()) {
                ++numprofiles;
            }
        } else if (sp.getSomePositive() || sp.getSomeNegative()) {
            ++numprofiles;
        }
        // Unlike the file-based adds, a constant profile with no signed values still takes one
        // line and is always stored: on a log axis a value with both signs counts 2, and an
        // all-zero profile counts 1.
        if (numprofiles == 0) {
            ++numprofiles;
        }
        // Normalization is not applied to constant profiles, unlike the generic, SEN and KMART
        // adds.
        _profilelist.addElement(sp);
        profileLineCount.addElement(new Integer(numprofiles));
        plot.fillPlot();
        colorindex++;
    }

    public void addGenericProfile(StringReader sr, String fileURL, String fileTitle, int i, PlotPoint[] points, boolean someNegative, boolean somePositive, boolean isCalc, String xAxisLabel, String yAxisLabel, boolean setLeth, boolean setXLog, boolean setYLog, boolean setErrorBars) {
        int index;
        int clearindex;
        boolean alreadydone = false;
        BufferedReader br;
        GenericProfile sp;
        // A new data file object keyed only by the URL string; because of that, repeats are found
        // here by comparing URL strings rather than data-file equality.
        GenericDataFile sdf = new GenericDataFile(fileURL);
        sdf.setFileTitle(fileTitle);

        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }


        Profile sptest;
        int numprofiles;
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        boolean listenToSetLeth = false;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            // A stored profile matches when its data file URL compares equal to fileURL and its
            // profile index equals i. clearindex ends at the last match, and index ends equal to
            // the list size.
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().getFileURL().compareTo(fileURL) == 0 && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {
            try {
                // The reader wraps the caller's StringReader, which must be positioned at the
                // start of the text holding the dataset defaults.
                br = new BufferedReader(sr);

                // index equals the list size after the scan, which is the position this profile
                // takes if it is stored.
                sp = new GenericProfile(sdf, index, this);
                sp.readDataSetDefaults(br);
                sp.setReloadAllowed(false);
                sp.setProfileIndex(i);

                sp.setPointInfo(points);
                sp.setSomeNegative(someNegative);
                sp.setSomePositive(somePositive);

                // Rewinds the StringReader to its start (no mark is set here) so the caller can
                // read the same text again after this method returns.
                sr.reset();
                sp.setType(GenericProfile.GenType.MIXED);

                // Labels are taken only while both axes still carry their placeholder text; here
                // the test is containment, so a label that merely includes "x-label" also counts.
                // Caller labels are used when both are given, otherwise the data file's defaults.
                if (plot.getXLabel().indexOf("x-label") > -1 && plot.getYLabel().indexOf("y-label") > -1) {
                    if (xAxisLabel != null && yAxisLabel != null) {
                        this.setXLabel(xAxisLabel);
                        this.setYLabel(yAxisLabel);
                    } else {
                        sdf.applyDatafileDefaults(this);
                    }
                    // Marks this as the first real profile on a blank plot, so the caller's
                    // lethargy, log and error-bar flags are applied below only in that case.
                    listenToSetLeth = true;
                }



                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();
                numprofiles = 0;
                if (plot.getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }
                // Diagnostic print of the computed line count to standard error.
                System.err.println("numprofiles: " + numprofiles);

                // An all-zero profile yields no lines and is dropped, so neither normalization nor
                // the caller's axis flags are applied for it.
                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));

                    // Normalization is applied after the profile and its count are appended,
                    // because handleNormalization finds the profile's dataset positions from both
                    // lists.
                    handleNormalization(sp);
                    if (listenToSetLeth) {
                        // setLethargy always replots and the log setters replot when their value
                        // changes, so the stored profile is redrawn under the caller's settings.
                        setLethargy(setLeth);
                        setXLog(setXLog);
                        setYLog(setYLog);
                        setErrorBars(setErrorBars);

                    }
                }
                sr.close();
                br.close();



            } catch (IOException ioe) {
                // On an I/O failure the user chooses between OK and seeing the stack trace; the
                // second button has index 1, which equals JOptionPane.NO_OPTION.
                Object[] options = {"OK", "Show Stack Trace"};
                int selection = JOptionPane.showOptionDialog(
                        null,
                        "Error Adding Profile \n" + ioe,
                        "Error Message",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null,
                        options,
                        options[0]);
                // The full trace is printed into a StringWriter so it can be shown as the text of
                // a dialog.
                if (selection == JOptionPane.NO_OPTION) {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    ioe.printStackTrace(printWriter);
                    StringBuffer error = stringWriter.getBuffer();
                    JOptionPane.showMessageDialog(
                            null,
                            error.toString(),
                            "Stack Trace",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }


        } else {
            // With the do-not-remove option set, a repeated add is silently ignored, and the
            // method still falls through to fillPlot and the color increment.
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                // Only the legend text before any "??" names the profile in the question, so a
                // legend "Flux??positive" is shown as "Flux".
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    // Declining returns at once, so fillPlot and the color increment are skipped.
                    return;
                } else {
                    // Choosing Yes removes the plotted copy and adds nothing, so selecting an
                    // already plotted profile toggles it off.
                    removeProfile(clearindex);
                }
            }
        }
        // fillPlot runs after the lists have been updated, so the plot is filled from the final
        // profile list.
        plot.fillPlot();
        colorindex++;
    }

    /*
     Adds a generic profile from given boundaries and data, including
     histogram style profiles with standard deviations.
     */
    public void addGenericProfile(StringReader sr, String fileURL, String fileTitle, int i, double[] boundaries, double[] profileData, boolean someNegative, boolean somePositive, double[] profileSD, GenericProfile.GenType type, boolean isCalc) throws java.io.IOException {
        int index;
        int clearindex;
        boolean alreadydone = false;
        BufferedReader br;
        GenericProfile sp;
        // As in the points overload, the data file is keyed by URL string and repeats are found by
        // comparing URL strings.
        GenericDataFile sdf = new GenericDataFile(fileURL);
        Profile sptest;
        sdf.setFileTitle(fileTitle);

        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }


        int numprofiles;
        //check for repeat of profile
        System.err.println("GEN1, jpp has errorBars: " + getErrorBars());
        System.err.println("GEN1 plot errorBars==" + plot.getPlotErrorBars());
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();

            // Same match rule as the points overload: equal URL string and equal profile index,
            // with index ending at the list size.
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().getFileURL().compareTo(fileURL) == 0 && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {
            br = new BufferedReader(sr);
            // The data file parses the text first; I/O errors from that read propagate to the
            // caller instead of being shown in a dialog.
            sdf.read(br);

            sp = new GenericProfile(sdf, index, this);
            sp.setReloadAllowed(false);
            sp.setProfileIndex(i);
            // Rewinding lets the same text be read a second time by the profile through a new
            // BufferedReader.
            sr.reset();

            System.err.println("GEN2, jpp has errorBars: " + getErrorBars());
            System.err.println("GEN2 plot errorBars==" + plot.getPlotErrorBars());
            br = new BufferedReader(sr); //reset buffered reader within stringreader
            // HIST profiles take the caller's arrays for data, boundaries and standard deviations
            // directly, after reading only the dataset defaults from the text.
            if (type == GenericProfile.GenType.HIST) {

                sp.readDataSetDefaults(br);
                sp.setDoubleProfile(profileData);
                sp.setBoundaries(boundaries);
                sp.setSomeNegative(someNegative);
                sp.setSomePositive(somePositive);
                sp.setType(GenericProfile.GenType.HIST);
                sp.setProfileSD(profileSD);

                System.err.println("GEN3, jpp has errorBars: " + getErrorBars());
                System.err.println("GEN3 plot errorBars==" + plot.getPlotErrorBars());

            } else {
                // Other types parse boundaries and data from the text themselves; isCalc selects
                // the reader used for calculated profiles.
                if (isCalc) {
                    sp.readMyTypeDataBoundInfo(br);

                } else {
                    sp.readTypeDataBoundInfo(br);
                }

            }

            // Here the x label must equal "x-label" exactly, whereas the points overload accepts
            // any label containing it.
            if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                sdf.applyDatafileDefaults(this);

            }

            System.err.println("GEN4, jpp has errorBars: " + getErrorBars());
            System.err.println("GEN4 plot errorBars==" + plot.getPlotErrorBars());
            // Fill the temporary dataset this profile just made.  Then the number of lines that are
            // plotted can be determined and used to determine the number of elements in vector
            // profileLineCount.
            sp.makeDataset();
            numprofiles = 0;
            if (plot.getYLog()) {
                if (sp.getSomePositive()) {
                    ++numprofiles;
                }
                if (sp.getSomeNegative()) {
                    ++numprofiles;
                }
            } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                ++numprofiles;
            }
            // Normalization is applied only to a stored profile; this overload takes no lethargy,
            // log or error-bar flags.
            if (numprofiles > 0) {
                _profilelist.addElement(sp);
                profileLineCount.addElement(new Integer(numprofiles));

                handleNormalization(sp);
            }
            // Both readers are closed after use; the StringReader passed in can't be read again
            // once this method returns.
            sr.close();
            br.close();

        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;
        System.err.println("GEN END, jpp has errorBars: " + getErrorBars());
        System.err.println("GEN END plot errorBars==" + plot.getPlotErrorBars());

    }

    /**
     * Add a generic profile read from the given data file to the plot.
     */
    public void addGenericProfile(GenericDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;
        InputStream in;
        GenericProfile sp;
        Profile sptest;
        int numprofiles;
        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }



        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            // Repeats are found by data-file equality together with the profile index, not by URL
            // string.
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;

                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {
            try {
                in = new URL(sdf.getFileURL()).openStream();



                // The constructor receives the profile index i, unlike the string overloads which
                // pass the list position.
                sp = new GenericProfile(sdf, i, this);
                sp.setReloadAllowed(true);  //Allow this profile to reload if choice is made in ProfileList
                // The profile reads its types, data and boundaries itself, which is what lets
                // replotProfiles reload it later.
                sp.readTypeDataBoundInfo();

                // Data-file defaults fill the labels only while both axes still carry their
                // placeholders.
                if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                    sdf.applyDatafileDefaults(this);



                }

                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();
                numprofiles = 0;
                if (plot.getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }

                // Stored profiles get the panel's normalization mode at their dataset positions,
                // the same as the other generic adds.
                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));

                    handleNormalization(sp);
                }
                in.close();
            } catch (IOException ioe) {
                Object[] options = {"OK", "Show Stack Trace"};
                int selection = JOptionPane.showOptionDialog(
                        null,
                        "Error Adding Profile \n" + ioe,
                        "Error Message",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        null,
                        options,
                        options[0]);
                if (selection == JOptionPane.NO_OPTION) {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    ioe.printStackTrace(printWriter);
                    StringBuffer error = stringWriter.getBuffer();
                    JOptionPane.showMessageDialog(
                            null,
                            error.toString(),
                            "Stack Trace",
                            JOptionPane.INFORMATION_MESSAGE);
                }

            }

        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            // The repeat handling matches the other generic adds: ignored under do-not-remove,
            // otherwise a Yes/No question that removes on Yes.
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;

    }

    public void addKenoVaCrossSectionProfile(KenoVaCrossSectionDataFile data_file, int pindex) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;

        KenoVaCrossSectionProfile sp;
        Profile sptest;
        int numprofiles;
        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }

        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            // Repeats are found by data-file equality and profile index, as in most of the
            // file-based adds.
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(data_file) && sptest.getProfileIndex() == pindex) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {

            // No stream is opened here, so any read failure comes from the profile constructor and
            // propagates as an Exception.
            sp = new KenoVaCrossSectionProfile(data_file, pindex, this);

            // Labels come from the data file per profile index, and only while both axes still
            // show their placeholders.
            if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                plot.setYLabel(data_file.getYLabel(pindex));
                plot.setXLabel(data_file.getXLabel(pindex));

            }

            // Fill the temporary dataset this profile just made.  Then the number of lines that are
            // plotted can be determined and used to determine the number of elements in vector
            // profileLineCount.
            sp.makeDataset();
            numprofiles = 0;
            if (plot.getYLog()) {
                if (sp.getSomePositive()) {
                    ++numprofiles;
                }
                if (sp.getSomeNegative()) {
                    ++numprofiles;
                }
            } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                ++numprofiles;
            }

            // Profiles of this type are stored without a normalization step.
            if (numprofiles > 0) {
                _profilelist.addElement(sp);
                profileLineCount.addElement(new Integer(numprofiles));
            }
        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;

    }

    public void addCentrmCrossSectionProfile(CentrmCrossSectionDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;

        CentrmCrossSectionProfile sp;
        Profile sptest;
        int numprofiles;
        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }

        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            // Same repeat rule: equal data file and equal profile index mark the profile as
            // already plotted.
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {

            // The profile is built straight from the data file without a separate read or stream.
            sp = new CentrmCrossSectionProfile(sdf, i, this);

            // Labels here come from the data file as a whole rather than per profile index.
            if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                plot.setYLabel(sdf.getYLabel());
                plot.setXLabel(sdf.getXLabel());

            }

            // Fill the temporary dataset this profile just made.  Then the number of lines that are
            // plotted can be determined and used to determine the number of elements in vector
            // profileLineCount.
            sp.makeDataset();
            numprofiles = 0;
            if (plot.getYLog()) {
                if (sp.getSomePositive()) {
                    ++numprofiles;
                }
                if (sp.getSomeNegative()) {
                    ++numprofiles;
                }
            } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                ++numprofiles;
            }

            if (numprofiles > 0) {
                _profilelist.addElement(sp);
                profileLineCount.addElement(new Integer(numprofiles));
            }
        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;

    }

    /**
     * Add a profile to the plot. The datafile is the object that contains all
     * the file information. The index value specifies which of the possible
     * profiles in the file should be added to the plot.
     *
     * @param sdf
     * @param i
     */
    public void addCentrmFluxTab1Profile(CentrmFluxTab1DataFile sdf, int i) throws Exception {

        // The whole body sits inside the try, so an I/O failure anywhere, including while opening
        // the URL, skips fillPlot and the color increment and is only printed to standard error.
        try {
            int index;
            int clearindex;
            boolean alreadydone = false;
            InputStream in;
            CentrmFluxTab1Profile sp;
            Profile sptest;
            int numprofiles;

            // Added to enable popup dialog items to operate on the pop-up
            if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
                plot.getSelectionPopup().addSeparator();
                plot.getSelectionPopup().add(plot.getPerformOperationsItem());
            }

            //check for repeat of profile
            Enumeration pl = _profilelist.elements();
            Enumeration pi = profileLineCount.elements();
            index = 0;
            clearindex = -1;
            while (pl.hasMoreElements()) {
                sptest = (Profile) pl.nextElement();
                if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                    alreadydone = true;
                    clearindex = index;
                }
                index++;
            }

            if (!alreadydone) {


                in = new URL(sdf.getFileURL()).openStream();



                // The opened stream is not passed to the profile; it serves only to make an
                // unreachable file fail before the profile is built.
                sp = new CentrmFluxTab1Profile(sdf, i, this);


                if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                    plot.setYLabel(sdf.getYLabel());
                    plot.setXLabel(sdf.getXLabel());

                }

                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();
                numprofiles = 0;
                if (plot.getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }

                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));
                }

                // The stream is closed only on the path that reaches this line.
                in.close();
            } else {
                JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
                if (!jos.isDoNotRemove()) {
                    String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                    index = profString.indexOf("??");
                    if (index != -1) {
                        profString = profString.substring(0, index);
                    }
                    int jk = JOptionPane.showConfirmDialog(
                            null, "Selected profile " + profString + " is already plotted"
                            + "\nWould you like to remove it?", "Profile Dialog",
                            JOptionPane.YES_NO_OPTION);

                    if (jk != JOptionPane.YES_OPTION) {
                        return;
                    } else {
                        removeProfile(clearindex);
                    }
                }
            }
            plot.fillPlot();
            colorindex++;
        } catch (IOException ioe) {
            System.err.println("IOException");
            ioe.printStackTrace();
        }
    }

    /**
     * Add a profile to the plot. The datafile is the object that contains all
     * the file information. The index value specifies which of the possible
     * profiles in the file should be added to the plot.
     *
     * @param sdf
     * @param i
     */
    public void addPlotopusProfile(PlotopusDataFile sdf, int i) throws Exception {

        // As with the flux method, the try covers the whole body, so any IOException ends the add
        // with a printed trace and no fillPlot.
        try {
            int index;
            int clearindex;
            boolean alreadydone = false;
            InputStream in;
            PlotopusProfile sp;
            Profile sptest;
            int numprofiles;

            // Added to enable popup dialog items to operate on the pop-up
            if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
                plot.getSelectionPopup().addSeparator();
                plot.getSelectionPopup().add(plot.getPerformOperationsItem());
            }

            //check for repeat of profile
            Enumeration pl = _profilelist.elements();
            Enumeration pi = profileLineCount.elements();
            index = 0;
            clearindex = -1;
            while (pl.hasMoreElements()) {
                sptest = (Profile) pl.nextElement();
                if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                    alreadydone = true;
                    clearindex = index;
                }
                index++;
            }

            if (!alreadydone) {


                in = new URL(sdf.getFileURL()).openStream();



                // The profile reads its own data from the data file; the stream opened above is
                // only closed afterwards.
                sp = new PlotopusProfile(sdf, i, this);


                if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                    plot.setYLabel(sdf.getYLabel());
                    plot.setXLabel(sdf.getXLabel());

                }

                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();
                numprofiles = 0;
                if (plot.getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }
                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));
                }

                in.close();

            } else {
                JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
                if (!jos.isDoNotRemove()) {
                    String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                    index = profString.indexOf("??");
                    if (index != -1) {
                        profString = profString.substring(0, index);
                    }
                    int jk = JOptionPane.showConfirmDialog(
                            null, "Selected profile " + profString + " is already plotted"
                            + "\nWould you like to remove it?", "Profile Dialog",
                            JOptionPane.YES_NO_OPTION);

                    if (jk != JOptionPane.YES_OPTION) {
                        return;
                    } else {
                        removeProfile(clearindex);
                    }
                }
            }
            plot.fillPlot();
            colorindex++;
        } catch (IOException ioe) {
            System.err.println("IOException");
            ioe.printStackTrace();
        }
    }

    /**
     * Add a profile to the plot. The datafile is the object that contains all
     * the file information. The index value specifies which of the possible
     * profiles in the file should be added to the plot.
     *
     * @param sdf
     * @param i
     */
    public void addXsdrnProfile(XsdrnDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;
        InputStream in;
        XsdrnProfile xp;
        Profile sptest;
        int numprofiles;

        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }

        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        // Only this branch is inside the try, so the repeat handling below runs outside it.
        if (!alreadydone) {
            try {


                in = new URL(sdf.getFileURL()).openStream();



                xp = new XsdrnProfile(sdf, i, this);
                // Unlike most other adds, the profile reads the opened stream itself before labels
                // and counts are taken.
                xp.read(in);
                if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                    String ylabel = "";
                    // Energy plots take the y label from the profile and position plots get a
                    // fixed activity label; the lethargy suffix is appended in either case, e.g.
                    // "Activity per Unit Volume per Unit Lethargy".
                    if (xp.getPlotType().equals("energy")) {
                        plot.setXLabel("Energy (eV)");
                        ylabel = xp.getLabel();
                    } else {
                        plot.setXLabel("Position (cm)");
                        ylabel = "Activity per Unit Volume";
                    }
                    if (getLethargy()) {
                        ylabel += " per Unit Lethargy";
                    }
                    plot.setYLabel(ylabel);

                }
                boolean isYlog = plot.getYLog();
                // An all-zero profile is reported and the method returns before makeDataset, so
                // nothing is stored and both fillPlot and the color increment are skipped.
                if (!xp.getSomePositive() && !xp.getSomeNegative()) {
                    JOptionPane.showMessageDialog(
                            null,
                            "All points on this plot are zero.",
                            "Zero Plot",
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                xp.makeDataset();
                numprofiles = 0;
                if (plot.getYLog()) {
                    if (xp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (xp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (xp.getSomePositive() || xp.getSomeNegative()) {
                    ++numprofiles;
                }

                // On a linear axis a stored profile always has 1 line; on a log axis it has 1 or 2
                // depending on its signs.
                if (numprofiles > 0) {
                    _profilelist.addElement(xp);
                    profileLineCount.addElement(new Integer(numprofiles));
                }

                in.close();
            } catch (IOException ioe) {
                System.err.println("IOException");
                ioe.printStackTrace();
            }
        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;
    }

    // This is the special plotting method for coverx profiles
    public void addCoverxSpecialProfile(CoverxDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;
        CoverxProfile sp;
        Profile sptest;

        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }

        // Diagnostic prints of the error-bar state to standard error; they do not change it.
        System.err.println("At this point, jpp has errorBars: " + getErrorBars());
        System.err.println("Plot errorBars==" + plot.getPlotErrorBars());

        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            // Repeats are found the same way as elsewhere, by data-file equality and profile
            // index.
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }
        System.err.println("111, jpp has errorBars: " + getErrorBars());
        System.err.println("1111Plot errorBars==" + plot.getPlotErrorBars());

        if (!alreadydone) {
            try {

                JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

                // This method itself never appends the profile to the lists and ends without
                // fillPlot or the color increment.
                sp = new CoverxProfile(sdf, i, this);

                System.err.println("222, jpp has errorBars: " + getErrorBars());
                System.err.println("222Plot errorBars==" + plot.getPlotErrorBars());
                // makeDataset takes the profile index here, unlike the no-argument form used by
                // the other profile types.
                sp.makeDataset(i);

            } catch (IOException ioe) {
                System.err.println("IOException");
                ioe.printStackTrace();
            }
            System.err.println("333, jpp has errorBars: " + getErrorBars());
            System.err.println("3333Plot errorBars==" + plot.getPlotErrorBars());
        } else {

            {
                // The do-not-remove option is not consulted for this type, so a repeat always
                // leads to the removal question.
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        System.err.println("Bottom, jpp has errorBars: " + getErrorBars());
        System.err.println("Plot errorBars==" + plot.getPlotErrorBars());

    }

    /**
     * Add a profile to the plot. The datafile is the object that contains all
     * the file information. The index value specifies which of the possible
     * profiles in the file should be added to the plot.
     *
     * @param sdf
     * @param i
     */
    public void addICSBEPSpectralProfile(ICSBEPSpectralDataFile sdf, int i) throws Exception {

        // The try wraps the whole body, so an I/O failure ends the add with a printed trace and no
        // fillPlot.
        try {
            int index;
            int clearindex;
            boolean alreadydone = false;
            InputStream in;
            ICSBEPSpectralProfile sp;
            Profile sptest;
            int numprofiles;

            // Added to enable popup dialog items to operate on the pop-up
            if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
                plot.getSelectionPopup().addSeparator();
                plot.getSelectionPopup().add(plot.getPerformOperationsItem());
            }

            //check for repeat of profile
            Enumeration pl = _profilelist.elements();
            Enumeration pi = profileLineCount.elements();
            index = 0;
            clearindex = -1;
            while (pl.hasMoreElements()) {
                sptest = (Profile) pl.nextElement();
                if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                    alreadydone = true;
                    clearindex = index;
                }
                index++;
            }

            if (!alreadydone) {


                in = new URL(sdf.getFileURL()).openStream();



                sp = new ICSBEPSpectralProfile(sdf, i, this);


                if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                    // The reaction at index i names the plotted quantity: "FLUX" in any letter
                    // case labels the y axis "Neutron Flux" and any other reaction "Activity",
                    // with the lethargy suffix added when that mode is on.
                    String rxn = sdf.getRxns()[i].toString();
                    String ylabel;
                    if (rxn.equalsIgnoreCase("FLUX")) {
                        ylabel = "Neutron Flux";
                    } else {
                        ylabel = "Activity";
                    }
                    if (getLethargy()) {
                        ylabel += " per Unit Lethargy";

                    }
                    plot.setYLabel(ylabel);
                    plot.setXLabel(sdf.getXLabel());

                }

                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();
                numprofiles = 0;
                if (plot.getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }
                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));
                }

                in.close();
            } else {
                JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
                if (!jos.isDoNotRemove()) {
                    String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                    index = profString.indexOf("??");
                    if (index != -1) {
                        profString = profString.substring(0, index);
                    }
                    int jk = JOptionPane.showConfirmDialog(
                            null, "Selected profile " + profString + " is already plotted"
                            + "\nWould you like to remove it?", "Profile Dialog",
                            JOptionPane.YES_NO_OPTION);

                    if (jk != JOptionPane.YES_OPTION) {
                        return;
                    } else {
                        removeProfile(clearindex);
                    }
                }
            }
            plot.fillPlot();
            colorindex++;
        } catch (IOException ioe) {
            System.err.println("IOException");
            ioe.printStackTrace();
        }
    }

    /**
     * Add an AMPX2D profile to the plot.
     *
     * @param sdf
     * @param i
     */
    public void addAmpx2DProfile(AmpxDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;

        Ampx2DProfile sp;
        Profile sptest;
        int numprofiles;

        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }

        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {


            // Labels are set before the profile is built here, while both axes still show their
            // placeholders.
            if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                plot.setYLabel(sdf.getYLabel());
                plot.setXLabel(sdf.getXLabel());

                // setLethargy(true) appends the lethargy suffix to the label just set and replots
                // the profiles already present; the new profile is added after that.
                if (sdf.getRxn(i).endsWith("chi"))// Set lethargy plot if we have chi profile
                {
                    this.setLethargy(true);
                }
            }

            // The profile is built from the data file and index without a separate stream.
            sp = new Ampx2DProfile(sdf, i, this);

            // Fill the temporary dataset this profile just made.  Then the number of lines that are
            // plotted can be determined and used to determine the number of elements in vector
            // profileLineCount.
            sp.makeDataset();

            numprofiles = 0;
            if (plot.getYLog()) {
                if (sp.getSomePositive()) {
                    ++numprofiles;
                }
                if (sp.getSomeNegative()) {
                    ++numprofiles;
                }
            } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                ++numprofiles;
            }

            if (numprofiles > 0) {
                _profilelist.addElement(sp);
                profileLineCount.addElement(new Integer(numprofiles));
            }
        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;
    }

    /**
     * Add a profile to the plot. The datafile is the object that contains all
     * the file information. The index value specifies which of the possible
     * profiles in the file should be added to the plot.
     *
     * @param sdf
     * @param i
     */
    public void addCentrmMacroscopicCrossSectionProfile(CentrmMacroscopicCrossSectionDataFile sdf, int i) throws Exception {

        // The try covers the whole body, so any IOException ends the add with a printed trace and
        // no fillPlot.
        try {
            int index;
            int clearindex;
            boolean alreadydone = false;
            InputStream in;
            CentrmMacroscopicCrossSectionProfile sp;
            Profile sptest;
            int numprofiles;

            // Added to enable popup dialog items to operate on the pop-up
            if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
                plot.getSelectionPopup().addSeparator();
                plot.getSelectionPopup().add(plot.getPerformOperationsItem());
            }

            //check for repeat of profile
            Enumeration pl = _profilelist.elements();
            Enumeration pi = profileLineCount.elements();
            index = 0;
            clearindex = -1;
            while (pl.hasMoreElements()) {
                sptest = (Profile) pl.nextElement();
                if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                    alreadydone = true;
                    clearindex = index;
                }
                index++;
            }

            if (!alreadydone) {


                in = new URL(sdf.getFileURL()).openStream();



                // The profile takes its data from the data file; the stream is opened only as an
                // early check and closed later.
                sp = new CentrmMacroscopicCrossSectionProfile(sdf, i, this);


                if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                    plot.setYLabel(sdf.getYLabel());
                    plot.setXLabel(sdf.getXLabel());

                }

                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();
                numprofiles = 0;
                if (plot.getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }

                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));
                }

                in.close();
            } else {
                JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
                if (!jos.isDoNotRemove()) {
                    String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                    index = profString.indexOf("??");
                    if (index != -1) {
                        profString = profString.substring(0, index);
                    }
                    int jk = JOptionPane.showConfirmDialog(
                            null, "Selected profile " + profString + " is already plotted"
                            + "\nWould you like to remove it?", "Profile Dialog",
                            JOptionPane.YES_NO_OPTION);

                    if (jk != JOptionPane.YES_OPTION) {
                        return;
                    } else {
                        removeProfile(clearindex);
                    }
                }
            }
            plot.fillPlot();
            colorindex++;
        } catch (IOException ioe) {
            System.err.println("IOException");
            ioe.printStackTrace();
        }
    }

    /**
     * Add a profile to the plot. The datafile is the object that contains all
     * the file information. The index value specifies which of the possible
     * profiles in the file should be added to the plot.
     *
     * @param sdf
     * @param i
     */
    public void addSenProfile(SenDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;
        InputStream in;
        SenProfile sp;
        Profile sptest;
        int numprofiles;

        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }

        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {
            try {


                in = new URL(sdf.getFileURL()).openStream();

                // The label is set before the profile reads the stream, so it comes from the data
                // file alone plus the lethargy suffix.
                if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                    String ylabel = sdf.getYLabel();
                    if (getLethargy()) {
                        ylabel += " per Unit Lethargy";
                    }
                    plot.setYLabel(ylabel);
                    plot.setXLabel(sdf.getXLabel());

                }

                sp = new SenProfile(sdf, i, this);

                // The profile reads the opened stream itself; its sign flags are known only after
                // makeDataset below.
                sp.read(in);

                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();

                numprofiles = 0;
                if (plot.getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }

                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));
                    // SEN profiles are normalized right after being stored, using their sum as the
                    // normalization value.
                    handleNormalization(sp);
                }

                in.close();

            } catch (IOException ioe) {
                System.err.println("IOException");
                ioe.printStackTrace();
            }
        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;

    }

    /**
     * Add profiles for the selected rxns.
     *
     * @param sdf
     */
    public void addSmoresProfile(SmoresDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;
        InputStream in;
        Profile sptest;
        int numprofiles;
        SmoresProfile sp;

        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }


        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {
            try {


                in = new URL(sdf.getFileURL()).openStream();

                // Same label rule as SEN: data file y label, lethargy suffix when that mode is on,
                // set before the profile reads.
                if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                    String yLabel = sdf.getYLabel();
                    if (getLethargy()) {
                        yLabel += " per Unit Lethargy";
                    }
                    plot.setYLabel(yLabel);
                    plot.setXLabel(sdf.getXLabel());

                }

                sp = new SmoresProfile(sdf, i, this);

                // The profile reads from the opened stream before the zero check below.
                sp.read(in);
                boolean isYlog = plot.getYLog();
                // The zero-data warning fires only on a log y axis; on a linear axis an all-zero
                // profile falls through and is dropped by its zero line count.
                if (!sp.getSomePositive() && !sp.getSomeNegative() && isYlog) {
                    JOptionPane.showMessageDialog(
                            null,
                            "All points on this plot are zero.",
                            "Zero Plot",
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();
                numprofiles = 0;
                if (plot.getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }

                // Stored without normalization, unlike the SEN and KMART adds.
                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));
                }

                in.close();

            } catch (IOException ioe) {
                System.err.println("IOException");
                ioe.printStackTrace();
            }
        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;
    }

    public void addSmoresProfileByIteration(SmoresDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;
        Profile sptest;
        int numprofiles;
        SmoresProfilebyIteration sp;

        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }

        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;
        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            // Repeats are found by data-file equality and profile index, as for the energy-based
            // SMORES profiles.
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }

        if (!alreadydone) {
            {
                // Maps the reaction index onto the two per-iteration series: with 7 entries in
                // getMatsIts, i = 5 gives 1 (mass) and i = 6 gives 2 (k-eff). doindex is computed
                // from i, while addProfile routed here by the selected reaction index.
                int doindex = i - sdf.getMatsIts().length + 3;
                int numits = sdf.getNumIterations();
                // One x value per iteration, converted from the file's integer iteration numbers
                // to Doubles.
                Double[] Iterations = new Double[numits];
                for (int k = 0; k < numits; k++) {
                    Iterations[k] = new Double((new Integer(sdf.getIterations()[k]).doubleValue()));
                }

                Double[] Profiles1 = new Double[numits];
                String xHeader = "";
                String yHeader = "";
                // When both axes still show placeholders the headers copy the labels just set;
                // otherwise the plot keeps its labels and the profile receives the default
                // headers.
                if (doindex == 1) {
                    Profiles1 = sdf.getMass();
                    if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                        plot.setYLabel("Mass (g)");
                        plot.setXLabel("Iteration");
                        if (getLethargy()) {
                            plot.setYLabel("Mass (g)" + " per Unit Lethargy");
                        }
                        xHeader = plot.getXLabel();
                        yHeader = plot.getYLabel();
                    } else {
                        xHeader = "Iteration";
                        yHeader = "Mass (g)";
                        if (getLethargy()) {
                            yHeader += " per Unit Lethargy";
                        }
                    }
                    // Per-iteration series are drawn with varied marks and without dashes.
                    plot.setMarksStyle("various");
                    plot.setDash(false);

                } else if (doindex == 2) {
                    Profiles1 = sdf.getKeff();
                    if (plot.getXLabel().equals("x-label") && plot.getYLabel().indexOf("y-label") != -1) {
                        plot.setYLabel("K-eff");
                        plot.setXLabel("Iteration");
                        if (getLethargy()) {
                            plot.setYLabel("K-eff" + " per Unit Lethargy");
                        }
                        xHeader = plot.getXLabel();
                        yHeader = plot.getYLabel();
                    } else {
                        xHeader = "Iteration";
                        yHeader = "K-eff";
                        if (getLethargy()) {
                            yHeader += " per Unit Lethargy";
                        }
                    }
                    plot.setMarksStyle("various");
                    plot.setDash(false);
                } else {
                    // Any other index only prints a message and continues with an array of null
                    // entries and empty headers.
                    System.err.println("wrong index selected in JavapenoPanel");
                }

                // The series array and the iteration values are handed straight to the profile; no
                // stream is opened for this type.
                sp = new SmoresProfilebyIteration(sdf, i, Profiles1, Iterations, this);
                sp.setXHeader(xHeader);
                sp.setYHeader(yHeader);
                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.

                numprofiles = 0;
                boolean isYlog = plot.getYLog();
                {
                    sp.makeDataset();

                    numprofiles = 0;
                    if (plot.getYLog()) {
                        if (sp.getSomePositive()) {
                            ++numprofiles;
                        }
                        if (sp.getSomeNegative()) {
                            ++numprofiles;
                        }
                    } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                        ++numprofiles;
                    }

                    // A stored series takes 1 or 2 lines by the usual sign rule.
                    if (numprofiles > 0) {
                        _profilelist.addElement(sp);
                        profileLineCount.addElement(new Integer(numprofiles));
                    }

                }
            }

        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;
    }

    public void addKmartProfile(KmartDataFile sdf, int i) throws Exception {
        int index;
        int clearindex;
        boolean alreadydone = false;
        InputStream in;
        KmartProfile sp;
        Profile sptest;
        int numprofiles;
        // Added to enable popup dialog items to operate on the pop-up
        if (plot.getSelectionPopup().getComponentIndex(plot.getPerformOperationsItem()) == -1) {
            plot.getSelectionPopup().addSeparator();
            plot.getSelectionPopup().add(plot.getPerformOperationsItem());
        }

        // Diagnostic prints of the error-bar and marks state to standard error.
        System.err.println("TOP SHow ErrorBars: " + getErrorBars());
        System.err.println("TOP SHow MArks: " + getMarks());

        //check for repeat of profile
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        index = 0;
        clearindex = -1;

        while (pl.hasMoreElements()) {
            sptest = (Profile) pl.nextElement();
            if (sptest != null && sptest.getDataFile() != null && sptest.getDataFile().equals(sdf) && sptest.getProfileIndex() == i) {
                alreadydone = true;
                clearindex = index;
            }
            index++;
        }


        if (!alreadydone) {
            try {



                in = new URL(sdf.getFileURL()).openStream();



                // The profile reads the opened stream itself before the labels are decided.
                sp = new KmartProfile(sdf, i, this);
                sp.read(in);

                // The test goes through this panel's getters, which read the same plot labels as
                // the other add methods.
                if (getXLabel().equals("x-label") && getYLabel().indexOf("y-label") != -1) {
                    String ylabel = sdf.getYLabel();
                    // A reaction ID of 1099 replaces the data file's y label with "Neutron Flux";
                    // the lethargy suffix is appended afterwards.
                    if (sp.getReactionID() == 1099) //this is a flux plot
                    {
                        ylabel = "Neutron Flux";
                    }
                    if (getLethargy()) {
                        ylabel += " per Unit Lethargy";
                    }
                    plot.setYLabel(ylabel);
                    plot.setXLabel(sdf.getXLabel());
                }

                // Fill the temporary dataset this profile just made.  Then the number of lines that are
                // plotted can be determined and used to determine the number of elements in vector
                // profileLineCount.
                sp.makeDataset();
                numprofiles = 0;
                if (getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else if (sp.getSomePositive() || sp.getSomeNegative()) {
                    ++numprofiles;
                }

                if (numprofiles > 0) {
                    _profilelist.addElement(sp);
                    profileLineCount.addElement(new Integer(numprofiles));

                    // KMART profiles are normalized right after being stored, using their sum.
                    handleNormalization(sp);
                }

                in.close();
            } catch (IOException ioe) {
                System.err.println("IOException");
                ioe.printStackTrace();
            }
        } else {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (!jos.isDoNotRemove()) {
                String profString = ((Profile) _profilelist.get(clearindex)).getLegend();
                index = profString.indexOf("??");
                if (index != -1) {
                    profString = profString.substring(0, index);
                }
                int jk = JOptionPane.showConfirmDialog(
                        null, "Selected profile " + profString + " is already plotted"
                        + "\nWould you like to remove it?", "Profile Dialog",
                        JOptionPane.YES_NO_OPTION);

                if (jk != JOptionPane.YES_OPTION) {
                    return;
                } else {
                    removeProfile(clearindex);
                }
            }
        }
        plot.fillPlot();
        colorindex++;
        System.err.println("BOTTOM SHow ErrorBars: " + getErrorBars());
        System.err.println("BOTTOM SHow MArks: " + getMarks());
    }

    public void removeProfile(int clearindex) {
        // profileindex is the first dataset owned by the profile, the sum of earlier line counts:
        // counts [2, 1, 2] and clearindex 2 give 3.
        int profileindex = 0;
        for (int count = 0; count < clearindex; count++) {
            profileindex += ((Integer) profileLineCount.get(count)).intValue();

        }
        int clearcount = ((Integer) profileLineCount.get(clearindex)).intValue();
        // The same position is cleared once per owned line, so the profile's lines must sit at
        // consecutive positions starting at profileindex.
        for (int dindx = 1; dindx <= clearcount; dindx++) {
            plot.clearDataset(profileindex);
            repaint();
        }
        // Both lists shrink at the same position so they stay parallel.
        _profilelist.removeElementAt(clearindex);
        profileLineCount.removeElementAt(clearindex);
        // Dash styles are set per dataset position, so they are re-applied after the positions
        // have shifted when dashing is on.
        if (getPlot().getDash()) {
            updatePtolemyDashInfo();
            repaint();
        }
        // If the editor showed the removed position it moves to the last remaining profile and
        // keeps its screen position; with no profiles left it is closed and dropped.
        if (profileEditor != null && clearindex == profileEditor.getIndex()) {
            if (_profilelist.size() > 0) {
                profileEditorLocation = profileEditor.getLocation();
                editProfile(_profilelist.size() - 1);
            } else {
                profileEditorLocation = profileEditor.getLocation();
                profileEditor.setVisible(false);
                profileEditor.dispose();
                profileEditor = null;
            }
        }
    }

    public void removeProfile(Profile prof) {
        // index accumulates the dataset offset of each profile passed, so it reaches the first
        // dataset of the match.
        int index = 0;
        for (int x = 0; x < _profilelist.size(); x++) {

            Profile profile = (Profile) _profilelist.get(x);
            // Profiles are matched by identity rather than equals; a profile not in the list
            // leaves everything unchanged.
            if (profile == prof) {
                // As in removeProfile(int), the first owned position is cleared once per line of
                // the profile.
                for (int y = 0; y < ((Integer) (profileLineCount.get(x))).intValue(); y++) {
                    plot.clearDataset(index);
                }
                repaint();
                _profilelist.remove(prof);
                profileLineCount.remove(x);
                if (getPlot().getDash()) {
                    updatePtolemyDashInfo();
                    repaint();
                }
                if (profileEditor != null && x == profileEditor.getIndex()) {
                    if (_profilelist.size() > 0) {
                        profileEditorLocation = profileEditor.getLocation();
                        editProfile(_profilelist.size() - 1);
                    } else {
                        profileEditorLocation = profileEditor.getLocation();
                        profileEditor.setVisible(false);
                        profileEditor.dispose();
                        profileEditor = null;
                    }
                }
                // Returns after the first identical entry, so only one occurrence is removed.
                return;
            }
            index += ((Integer) profileLineCount.get(x)).intValue();
        }
    }

    public void updatePtolemyDashInfo() {
        // index walks dataset positions while x walks profiles: a two-line profile gives its
        // positive style to its first dataset and its negative style to the next one.
        int index = 0;
        for (int x = 0; x < _profilelist.size(); x++) {
            getPlot().setDashindexByDataset(index, ((Profile) _profilelist.get(x)).getPositiveDashStyle());
            index++;
            if (((Integer) profileLineCount.get(x)).intValue() == 2) {
                getPlot().setDashindexByDataset(index, ((Profile) _profilelist.get(x)).getNegativeDashStyle());
                index++;
            }
        }
    }

    /**
     * Refreshes an open editor afterwards so it shows the new dash state.
     */
    public void setDash(boolean dash) {
        getPlot().setDash(dash);
        updateProfileEditor();
    }

    @Override
    public void setErrorBars(boolean bars) {
        getPlot().setPlotErrorBars(bars, true);
    }

    public void removeAllProfiles() {
        // Clears the plot with clear(false), the same call replotProfiles uses, then empties both
        // lists together.
        plot.clear(false);
        _profilelist.clear();
        profileLineCount.clear();
        if (profileEditor != null) {
            // The editor's position is remembered before it is closed, so the next editor opens
            // where this one was.
            profileEditorLocation = profileEditor.getLocation();
            profileEditor.setVisible(false);
            profileEditor.dispose();
            profileEditor = null;
        }
        repaint();
    }

    /**
     * Redraws all profiles on the plot. When clearProfiles is set, each
     * profile is first reset and reloaded from its source; profiles that
     * cannot be reloaded because of an error are removed. The number of
     * plotted lines per profile depends on whether the y axis is logarithmic,
     * since positive and negative values are then drawn as separate lines.
     */
    public void replotProfiles(boolean clearProfiles) {
        Profile sp;
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        int elementcount = 0;
        // colorindex restarts and is counted again only for profiles that are replotted.
        colorindex = 0;
        int numprofiles = 0;
        // The plot is cleared first; each profile then makes its datasets again, so dataset
        // positions follow list order.
        plot.clear(false);
        Vector<Profile> toRemove = new Vector<Profile>();
        while (pl.hasMoreElements()) {

            sp = (Profile) pl.nextElement();
            boolean shouldPlot = true;
            if (clearProfiles) {
                // Generic profiles that may not reload only get a warning and are then replotted
                // from the data they already hold.
                if (sp instanceof GenericProfile && !((GenericProfile) sp).isReloadAllowed()) {
                    JOptionPane.showMessageDialog(this, "Could not reload: \n" + sp.getLegend() + "\n because it is a calculated or special profile.", "Warning on Reload", JOptionPane.WARNING_MESSAGE);
                } else {
                    // Other profiles are reset and reloaded from their source; generic ones are
                    // also told to set their dataset options again.
                    sp.resetProfile();
                    if (sp instanceof GenericProfile) {
                        ((GenericProfile) sp).setSetDatasetOptions(true);
                    }
                    try {

                        sp.reloadProfile();
                    } catch (IOException ie) {
                        JOptionPane.showMessageDialog(this, "An IOException occured when trying to reload:\n" + sp.getLegend() + "\nIt has been removed.", "Error on Reload", JOptionPane.WARNING_MESSAGE);
                        // A profile whose reload fails is collected for removal after the loop,
                        // since removing it while the Enumeration still walks the Vector would
                        // shift later elements under it.
                        toRemove.add(sp);
                        shouldPlot = false;

                    } catch (UnsupportedOperationException os) {
                        JOptionPane.showMessageDialog(this, "Could not reload: \n" + sp.getLegend() + "\n because it is a calculated or special profile.  It has been removed.", "Error on Reload", JOptionPane.WARNING_MESSAGE);
                        toRemove.add(sp);
                        shouldPlot = false;
                    }
                }
            }
            if (shouldPlot) {

                sp.makeDataset();

                numprofiles = 0;
                // The count is recomputed because a log change splits or merges lines: a profile
                // with both signs has 2 lines on a log axis and 1 on a linear axis.
                if (getYLog()) {
                    if (sp.getSomePositive()) {
                        ++numprofiles;
                    }
                    if (sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                } else {
                    if (sp.getSomePositive() || sp.getSomeNegative()) {
                        ++numprofiles;
                    }
                }
                // elementcount advances only for plotted profiles. A removed profile's slot is
                // then taken by the next profile's count, and the extra trailing counts are
                // trimmed after the loop.
                profileLineCount.setElementAt(new Integer(numprofiles), elementcount);
                elementcount++;
                colorindex++;
            }
        }
        for (Profile prof : toRemove) {
            _profilelist.remove(prof);
        }
        // setSize drops the trailing counts, leaving one count per profile that stayed in the
        // list.
        profileLineCount.setSize(elementcount);

        plot.fillPlot();
    }

    @Override
    public void refreshLegend() {
        Profile sp;
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        int count;
        // index walks dataset positions across all profiles, one legend per line.
        int index = 0;
        Integer pinext;
        String newlegend = "";
        String posneg = "";
        String oldlegend = "";
        {
            while (pl.hasMoreElements()) {
                sp = (Profile) pl.nextElement();
                pinext = (Integer) pi.nextElement();
                for (count = 1; count <= pinext.intValue(); count++) {
                    // For a null entry the index advances and no new legend text is built.
                    if (sp == null) {
                        ++index;
                    } else {
                        oldlegend = plot.getLegend(index);
                        posneg = "";
                        if (getYLog()) {
                            // On a log axis the last eight characters of the current legend are
                            // taken as the sign tag: "Flux??positive" yields "positive", which is
                            // reattached after "??" to the profile's new legend.
                            posneg = oldlegend.substring(oldlegend.length() - 8);
                        }
                        newlegend = sp.getLegend();

                    }
                    if (posneg.toLowerCase().equals("positive") || posneg.toLowerCase().equals("negative")) {
                        newlegend = newlegend + "??" + posneg;
                    }
                    // The legend at each dataset position is rewritten directly, in profile order.
                    plot._setLegendAt(newlegend, index);
                    index++;
                }
            }
        }
        repaint();
    }

    public String getInfo(int index) {
        Profile sp = (Profile) _profilelist.elementAt(index);
        String info = "";
        if (sp != null) {
            info = sp.getInfo();
        }
        // With legend titles on, the data file title and a space are put in front of the profile's
        // info text.
        if (legend_title) {
            if (sp.getDataFile() != null) {
                info = sp.getDataFile().getTitle() + " " + info;
            }
        }

        return info;
    }

    public String getProfileInfo(int index) {
        Profile sp = (Profile) _profilelist.elementAt(index);
        String info = "";
        if (sp != null) {
            info = sp.getInfo();
        } else {
            info = plot.getLegend(index);
        }
        return info;
    }

    /**
     * A null entry at the index is left unchanged.
     */
    public void setProfileInfo(String info, int index) {
        Profile sp = (Profile) _profilelist.elementAt(index);
        if (sp != null) {
            sp.setInfo(info);
        }
    }

    public void editProfile(int index) {
        // Remembered so updateProfileEditor can reopen the editor on the same profile after the
        // list changes.
        currentEditProfileIndex = index;
        Container parent;
        Profile p;
        DataFile datafile;


        int profileindex = 0;

        boolean posneg = false;
        // profileindex is the profile's first dataset position, found the same way as in
        // removeProfile.
        for (int count = 0; count < index; count++) {
            profileindex += ((Integer) profileLineCount.get(count)).intValue();
        }

        p = null;
        // A profile with two lines opens the editor in positive/negative mode so both lines can be
        // edited.
        if (((Integer) profileLineCount.get(index)).intValue() == 2) {
            posneg = true;
        }
        p = (Profile) _profilelist.get(index);

        datafile = null;
        if (p != null) {
            datafile = p.getDataFile();
        }


        boolean editorCreated = false;
        // The editor is created once and reused; its move listener keeps profileEditorLocation
        // current, and ja != null tells it whether it runs under the applet.
        if (profileEditor == null) {
            profileEditor = new ProfileEditor(null, ja != null, posneg, ja);
            profileEditor.addComponentListener(new ComponentAdapter() {

                @Override
                public void componentMoved(ComponentEvent e) {
                    profileEditorLocation = e.getComponent().getLocation();
                }
            });
            editorCreated = true;
        } else {
            // An existing editor is only switched to the sign mode of the newly selected profile.
            profileEditor.setPosNeg(posneg);
        }

        // Dispose the editor and reset its state when its window is closed.
        profileEditor.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing and closed both clear the editor state so the next editProfile builds a
                // fresh editor. A listener is added on every editProfile call, so several may run;
                // the null check makes the later ones do nothing.
                if (profileEditor != null) {
                    profileEditor.dispose();
                    profileEditor = null;
                    currentEditProfileIndex = -1;
                    profileEditorLocation = null;
                }
            }

            @Override
            public void windowClosed(WindowEvent e) {
                if (profileEditor != null) {
                    profileEditor.dispose();
                    profileEditor = null;
                    currentEditProfileIndex = -1;
                    profileEditorLocation = null;
                }
            }
        });
        if (profileEditor != null) {
            // Hands the editor this panel, the profile position, its first dataset position and
            // its data file, which may be null.
            profileEditor.setContent(this, index, profileindex, datafile);
            if (profileEditor != null) {
                profileEditor.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            }
            // A remembered location wins; otherwise the editor is placed against the nearest
            // enclosing application window or SecondaryWindow.
            if (profileEditorLocation != null) {
                profileEditor.setLocation(profileEditorLocation);
            } else {
                parent = getParent();
                // The climb expects one of these two ancestors above the panel.
                while (!((parent instanceof SecondaryWindow)
                        || parent instanceof javapeno_2)) {
                    parent = parent.getParent();
                }
                if (parent instanceof javapeno_2) {
                    profileEditor.setLocationRelativeTo(((javapeno_2) parent).getFrame());
                } else {
                    // Inside a SecondaryWindow the editor's top-left corner goes to the window's
                    // centre point, e.g. a 400 by 300 window at (100, 100) puts it at (300, 250).
                    profileEditor.setLocation(parent.getX() + parent.getWidth() / 2,
                            parent.getY() + parent.getHeight() / 2);
                }
            }
            // Only a newly built editor is shown here; an existing one keeps its current
            // visibility.
            if (editorCreated) {
                this.repaint();
                profileEditor.setVisible(true);
                editorCreated = false;
            }
        }
        this.repaint(); //need to repaint the jPanel to be sure newly selected profiles are visible.
    }

    public void bringProfileEditorToFront() {
        if (profileEditor != null) {
            profileEditor.toFront();
        }
    }

    /**
     * These flags decide which check boxes _editLegend offers.
     */
    public void setHasTitle(boolean boo) {
        plot.setHasTitle(boo);
    }

    public void setHasIntValues(boolean boo) {
        plot.setHasIntValues(boo);
    }

    public void setHasPosNeg(boolean boo) {
        plot.setHasPosNeg(boo);
    }

    public void setHasVol(boolean boo) {
        plot.setHasVol(boo);
    }

    public void setHasComment(boolean boo) {
        plot.setHasComment(boo);
    }

    /**
     * Create and edit the Ptolemy plot legend.
     */
    public void _editLegend() {
        try {
            JPanel panel = new JPanel(new BorderLayout());
            Query narrowQuery = new Query();
            panel.add(narrowQuery, BorderLayout.SOUTH);
            // The original values are kept because each box change applies at once through the
            // listener below, so Cancel has to restore them.
            boolean originalShowLegend = plot.getShowLegend();
            boolean originalLegendTitle = getLegendTitle();
            boolean originalLegendIntValues = getLegendIntValues();
            boolean originalPosNegValues = getLegendPosNegValues();
            boolean originalLegendVolumeData = getLegendVolumeData();
            boolean originalLegendUnitComment = getLegendUnitComment();
            // Only the show-legend box is always offered; each other box appears when its matching
            // plot flag is set.
            narrowQuery.addCheckBox("showlegend", "Show Legend", originalShowLegend);
            if (plot.getHasTitle()) {
                narrowQuery.addCheckBox("title", "Dataset Title", originalLegendTitle);
            }
            if (plot.getHasIntValues()) {
                narrowQuery.addCheckBox("intvalues", "Integral Values", originalLegendIntValues);
            }
            if (plot.getHasPosNeg()) {
                narrowQuery.addCheckBox("posnegvalues", "Positive and Negative Values", originalPosNegValues);
            }
            if (plot.getHasVol()) {
                narrowQuery.addCheckBox("volumedata", "Region Volume Data", originalLegendVolumeData);
            }
            if (plot.getHasComment()) {
                narrowQuery.addCheckBox("unitcomment", "Unit Comment", originalLegendUnitComment);
            }
            narrowQuery.addQueryListener(new QueryListener() {

                @Override
                public void changed(String name) {
                    if (name.equals("showlegend")) {
                        plot.setShowLegend(narrowQuery.booleanValue("showlegend"));
                    } else if (name.equals("title")) {
                        setLegendTitle(narrowQuery.booleanValue("title"));
                    } else if (name.equals("intvalues")) {
                        setLegendIntValues(narrowQuery.booleanValue("intvalues"));
                    } else if (name.equals("posnegvalues")) {
                        setLegendPosNegValues(narrowQuery.booleanValue("posnegvalues"));
                    } else if (name.equals("volumedata")) {
                        setLegendVolumeData(narrowQuery.booleanValue("volumedata"));
                    } else if (name.equals("unitcomment")) {
                        setLegendUnitComment(narrowQuery.booleanValue("unitcomment"));
                    }
                    refreshLegend();
                    JavapenoPanel.this.repaint();
                }
            });
            Component jjframe = this;
            // Climbs to the enclosing JFrame; without one the climb reaches null and the resulting
            // exception is reported by the catch below.
            while (!(jjframe instanceof JFrame)) {
                jjframe = jjframe.getParent();
            }
            PanelDialog dialog = null;
            if (jjframe instanceof JFrame) {
                String[] buttons = {"Apply", "Cancel"};
                dialog = new PanelDialog((JFrame) jjframe, "Set legend format", panel, buttons);
            }
            // Apply re-reads every box present; any other answer restores the saved values for the
            // boxes that were offered.
            if (dialog.buttonPressed().equals("Apply")) {
                plot.setShowLegend(narrowQuery.booleanValue("showlegend"));
                if (plot.getHasTitle()) {
                    setLegendTitle(narrowQuery.booleanValue("title"));
                }
                if (plot.getHasIntValues()) {
                    setLegendIntValues(narrowQuery.booleanValue("intvalues"));
                }
                if (plot.getHasPosNeg()) {
                    setLegendPosNegValues(narrowQuery.booleanValue("posnegvalues"));
                }
                if (plot.getHasVol()) {
                    setLegendVolumeData(narrowQuery.booleanValue("volumedata"));
                }
                if (plot.getHasComment()) {
                    setLegendUnitComment(narrowQuery.booleanValue("unitcomment"));
                }
            } else {
                plot.setShowLegend(originalShowLegend);
                if (plot.getHasTitle()) {
                    setLegendTitle(originalLegendTitle);
                }
                if (plot.getHasIntValues()) {
                    setLegendIntValues(originalLegendIntValues);
                }
                if (plot.getHasPosNeg()) {
                    setLegendPosNegValues(originalPosNegValues);
                }
                if (plot.getHasVol()) {
                    setLegendVolumeData(originalLegendVolumeData);
                }
                if (plot.getHasComment()) {
                    setLegendUnitComment(originalLegendUnitComment);
                }
            }

        } catch (Exception e) {
            // Any exception while building or running the dialog is reported with the option to
            // see its stack trace.
            Object[] options = {"OK", "Show Stack Trace"};
            int selection = JOptionPane.showOptionDialog(
                    null,
                    "Error Processing Legend \n" + e,
                    "Error Message",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    options[0]);
            if (selection == JOptionPane.NO_OPTION) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(
                        null,
                        error.toString(),
                        "Stack Trace",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return _profilelist.size() == 0;
    }

    /**
     * Create and edit the Ptolemy plot.
     */
    @Override
    public void _editFormat(int indata) {
        try {
            Component jjframe = this;
            while (!(jjframe instanceof JFrame)) {
                jjframe = jjframe.getParent();
            }
            if (jjframe instanceof JFrame) {
                // A new format editor is built for every call and kept in fe, replacing the
                // previous one.
                fe = new FormatEditor((JFrame) (jjframe), this, indata, false, true, ja);

                fe.editFormat(this, indata);
                fe.setVisible(true);
            }

        } catch (Exception e) {
            Object[] options = {"OK", "Show Stack Trace"};
            int selection = JOptionPane.showOptionDialog(
                    null,
                    "Error Formatting Plot \n" + e,
                    "Error Message",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    options,
                    options[0]);
            if (selection == JOptionPane.NO_OPTION) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(
                        null,
                        error.toString(),
                        "Stack Trace",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    @Override
    public int getProfileListSize() {
        return _profilelist.size();
    }

    public void repaintPB() {
        plot.repaintPB();
    }

    public void RemoveAll() {
        // Clears the plot with clear(true), unlike the clear(false) used elsewhere, and leaves
        // both profile lists untouched.
        plot.clear(true);
    }

    @Override
    public boolean getLethargy() {
        return lethargy;
    }

    public void changeXLog(boolean xl) {

        // Nothing happens when the flag already has the requested value; otherwise every profile
        // is replotted on the new axis.
        if (xl != getXLog()) {
            plot.setXLog(xl);
            replotProfiles(false);
        }
    }

    public void changeYLog(boolean yl) {
        if (yl != getYLog()) {
            // Dash styles are pushed using the current counts before the flip; the replot then
            // recomputes counts for the new axis, and the editor is refreshed even when nothing
            // changed.
            updatePtolemyDashInfo();
            plot.setYLog(yl);
            //don't reselect the current profile
            replotProfiles(false);
        }
        updateProfileEditor();
    }

    @Override
    public void setLethargy(boolean leth) {
        // The label is edited only when the mode actually changes, so the suffix is never appended
        // twice.
        if (leth != lethargy) {

            if (leth) {
                if (plot.getYLabel() != null) {
                    // Appends " per Unit Lethargy" once: "Flux" becomes "Flux per Unit Lethargy",
                    // and a label already holding the suffix is left alone.
                    int cutoff = plot.getYLabel().indexOf(" per Unit Lethargy");
                    if (cutoff == -1) {
                        plot.setYLabel(getYLabel() + " per Unit Lethargy");
                    }
                }
            } else {

                // Turning the mode off cuts the label at the suffix, so "Flux per Unit Lethargy"
                // becomes "Flux".
                if (getYLabel() != null) {
                    int cutoff = getYLabel().indexOf(" per Unit Lethargy");
                    if (cutoff != -1) {
                        plot.setYLabel(getYLabel().substring(0, cutoff));
                    }
                }
            }
        }
        // The flag is stored and every profile replotted even when the value did not change.
        lethargy = leth;
        replotProfiles(false);
    }

    public void changeLethargy(boolean leth) {
        // setLethargy already replots, so a change leads to two replots in a row.
        if (leth != lethargy) {
            setLethargy(leth);
            replotProfiles(false);
        }
    }

    public Point getProfileEditorLocation() {
        // Returns a new Point each time, or null when no editor is open.
        if (profileEditor == null) {
            return null;
        } else {
            return new Point(profileEditor.getX(), profileEditor.getY());
        }
    }

    public void setPtolemyMultiplier(double mult, int dataset) {
        // dataset is a plot dataset position, not a profile position.
        plot.setMultiplier(mult, dataset);
    }

    public void setProfileMultValue(double mult, int dataset) {
        // Here the index is a profile position, and getProfileAt returns null for a position
        // outside the list.
        this.getProfileAt(dataset).multSum(mult);
    }

    public int getColorIndex() {
        return colorindex;
    }

    public void export(OutputStream os, int width, int height, int pagewidth, int pageheight) {
        // Export, image encoding, reading and printing are passed straight to the plot.
        plot.export(os, width, height, pagewidth, pageheight);
    }

    public void encodePlot(ImageEncoder ie, int width, int height) {
        plot.encodePlot(ie, width, height);
    }

    public void read(InputStream is) throws IOException {
        plot.read(is);
    }

    public Plot getPlot() {
        return plot;
    }

    public void print() {
        // Prints through the default printer job at the panel's current width and height.
        PrinterJob pj = PrinterJob.getPrinterJob();
        plot.print(pj, getWidth(), getHeight());
    }

    public void print(PrinterJob pj, double width, double height) {
        plot.print(pj, width, height);
    }

    @Override
    public boolean getXLog() {
        return plot.getXLog();
    }

    public Plot.Normalization getNormalization(int index) {
        // Reads the per-dataset mode stored on the plot, which can differ from the panel-wide mode
        // returned by getNormalization().
        return plot.getNormalization(index);
    }

    @Override
    public boolean getYLog() {
        return plot.getYLog();
    }

    @Override
    public String getXLabel() {
        return plot.getXLabel();
    }

    @Override
    public String getYLabel() {
        return plot.getYLabel();
    }

    // passes plotter commands to the plot
    public void read(String line) {
        plot.read(line);
    }

    public void read(StringReader str) throws IOException {
        plot.read(str);
    }

    public double getMultiplier(int dataset) {
        return plot.getMultiplier(dataset);
    }

    @Override
    public void setYLog(boolean bool) {
        // Unlike changeYLog, dash styles are not pushed first and the editor is refreshed only
        // when the flag changed.
        if (bool != getYLog()) {
            plot.setYLog(bool);
            this.replotProfiles(false);
            if (profileEditor != null) {
                updateProfileEditor();
            }
        }
    }

    public void updateProfileEditor() {
        if (profileEditor != null && currentEditProfileIndex != -1) {
            // Steps down until the index fits the list: index 4 with 3 profiles ends at 2.
            while (currentEditProfileIndex > profileLineCount.size() - 1) {
                --currentEditProfileIndex;
            }
            //With the smaller profile line count after log change, this is necessary to make sure that the 
            //currentEditProfileIndex becomes a valid index for editProfile
            if (currentEditProfileIndex < 0) {
                // With no profiles left the editor is hidden and dropped, and the index reset to
                // -1.
                if (profileLineCount.size() == 0) {
                    profileEditor.setVisible(false);
                    profileEditor = null;
                    currentEditProfileIndex = -1;
                    return;
                } else {
                    currentEditProfileIndex = 0;
                }
            }

            editProfile(currentEditProfileIndex);
        }
    }

    @Override
    public void setXLog(boolean bool) {
        // Nothing happens when the flag is unchanged; otherwise every profile is replotted.
        if (bool != getXLog()) {
            plot.setXLog(bool);
            replotProfiles(false);
        }
    }

    @Override
    public void setYLabel(String l) {
        plot.setYLabel(l);
    }

    @Override
    public void setXLabel(String l) {
        plot.setXLabel(l);
    }

    public void fixSize() {
        // Acts only once the panel has a parent; the plot then takes the panel's size and is
        // pinned to its top-left corner.
        Component parent = getParent();
        if (parent != null) {
            plot.setSize(getSize());
            plot.setLocation(0, 0);
        }
    }

    @Override
    public void setBackground(Color c) {
        // The null check covers calls that arrive before plot is assigned, such as those made
        // during superclass construction.
        if (plot != null) {
            plot.setBackground(c);
        }
    }

    @Override
    public Color getBackground() {
        // Falls back to white when plot is not yet assigned, and to black for the foreground
        // below.
        if (plot != null) {
            return plot.getBackground();
        } else {
            return Color.WHITE;
        }
    }

    @Override
    public void setForeground(Color c) {
        plot.setForeground(c);
    }

    @Override
    public Color getForeground() {
        if (plot != null) {
            return plot.getForeground();
        } else {
            return Color.BLACK;
        }
    }

    @Override
    public void setTitle(String t) {
        plot.setTitle(t);
    }

    @Override
    public String getTitle() {
        return plot.getTitle();
    }

    @Override
    public void setSize(int width, int height) {
        // Both setSize overloads resize the plot through fixSize after the panel itself changes
        // size.
        super.setSize(width, height);
        fixSize();
    }

    @Override
    public void setSize(Dimension d) {
        super.setSize(d);
        fixSize();
    }

    public boolean getShowLegend() {
        return plot.getShowLegend();
    }

    /**
     * Hides the profile editor, if one is open.
     */
    public void hideProfileEditor() {
        if (profileEditor != null) {
            profileEditor.setVisible(false);
        }
    }

    public void disposeProfileEditor() {
        // Unlike hideProfileEditor, the editor is disposed and dropped, so the next editProfile
        // builds a new one.
        if (profileEditor != null) {
            profileEditor.setVisible(false);
            profileEditor.dispose();
            profileEditor = null;
        }
    }

    public void showProfileEditor() {
        if (profileEditor != null) {
            profileEditor.setVisible(true);
        }
    }

    public ProfileEditor getProfileEditor() {
        // Returns the live editor or null; callers should expect null whenever no editor is open.
        return profileEditor;
    }

    @Override
    public JpenoRangeType.Type getType() {
        // The value is fixed at 2-D for this panel.
        return type;
    }

    public Dimension getPreferredScrollableViewportSize() {
        // A large preferred view size lets the panel size larger instead of
        // squeezing its contents.
        return new Dimension(1000, 1000);
    }

    /**
     * Just converts an array of Doubles into an array of doubles
     *
     * @param array
     * @return
     */
    private double[] convertArray(Double[] array) {
        // A null array gives null; a null element inside the array throws when unboxed.
        if (array != null) {
            double[] ret = new double[array.length];
            for (int x = 0; x < array.length; x++) {
                ret[x] = array[x];
            }
            return ret;
        }
        return null;
    }

    /**
     * Just copies an array of doubles
     *
     * @param array
     * @return
     */
    private double[] convertArray(double[] array) {
        // A same-length copy; a null array throws.
        double[] ret = new double[array.length];
        for (int x = 0; x < array.length; x++) {
            ret[x] = array[x];
        }
        return ret;
    }

    /**
     * This method compares two array of doubles.
     *
     * @param masterSet
     * @param candidate
     * @return
     */
    private boolean compareBoundaries(double[] masterSet, double[] candidate) {
        // Values are compared with exact equality, so 1.0 and 1.0000001 differ, and a NaN never
        // matches itself.
        if (masterSet.length != candidate.length) {
            System.err.println("Failed on length comparison");
            return false;
        } else {
            for (int x = 0; x < masterSet.length; x++) {
                if (masterSet[x] != candidate[x]) {
                    System.err.println("Failed on value test.  masterSet[" + x + "]!=candidate[" + x + "] (" + masterSet[x] + "!=" + candidate[x] + ")");
                    return false;
                }
            }
        }
        return true;
    }

    /*
     This method takes two error bar arrays and combines them in quadrature:
     square each argument, sum the squares and take the square root.

     Put the result in the first array.
     */
    private double[] combineErrorBars(double[] array1, double[] array2) {
        // Mismatched lengths show an error dialog and return an empty array, leaving array1
        // unchanged.
        if (array1.length != array2.length) {
            Object[] options = {"OK"};
            JOptionPane.showOptionDialog(null, "Error Combining Error Bars \n Error bar arrays are not same size, returning empty array.", "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);

            return new double[0];
        } else {
            for (int x = 0; x < array1.length; x++) {
                // Each entry is replaced in place by the root of the summed squares, so 3 and 4
                // give 5, and the same array1 is returned.
                array1[x] = Math.sqrt((array1[x] * array1[x]) + (array2[x] * array2[x]));
            }
        }
        return array1;
    }

    /*
     dataSD contains the SD for a given set of data before it is added to
     another set (sum/difference) or multiplied (cross section x flux)
     */
    private double[] addToDataSD(double[] dataSD, Double[] profileSD, double multiplier) {
        // Adds the multiplier-scaled SD in quadrature, in place: dataSD 3, profileSD 2 and
        // multiplier 2 give sqrt(9 + 16) = 5. profileSD must be at least as long as dataSD.
        for (int x = 0; x < dataSD.length; x++) {
            dataSD[x] = Math.sqrt((dataSD[x] * dataSD[x]) + (multiplier * multiplier * (profileSD[x] * profileSD[x])));
        }
        return dataSD;
    }

    /**
     * A little utility method to test if the bounds are right.
     *
     * @param bounds
     */
    private void printBounds(double[] bounds) {
        System.err.println("The bounds are");
        for (int x = 0; x < bounds.length; x++) {
            // Five values per printed line, with the last value always ending a line; seven bounds
            // print as a line of 5 and a line of 2.
            if ((x + 1) % 5 != 0 && x != bounds.length - 1) {
                System.err.print(bounds[x] + ", ");
            } else {
                System.err.println(bounds[x]);
            }
        }
    }

    public void reloadPlot() {
        // Reloads every profile from its source, then rebuilds the legends because all datasets
        // were made again.
        replotProfiles(true);
        refreshLegend();
    }

    public void createTable() {
        // The array follows plot order; the table goes to the applet when one is set and to the
        // WindowManager otherwise.
        Profile[] profs = new Profile[_profilelist.size()];
        Enumeration en = _profilelist.elements();
        int index = 0;
        while (en.hasMoreElements()) {
            profs[index] = (Profile) en.nextElement();
            index++;
        }
        TableCreator tableCreator = new TableCreator(profs, ja);
        if (ja == null) {
            WindowManager wm = WindowManager.getWindowManager();
            wm.addTable(tableCreator);
        } else {
            ja.addTable(tableCreator);
        }
    }

    public void createTable(int index) {
        // Builds a table for the single profile at this position, routed the same way as the full
        // table.
        TableCreator tableCreator = new TableCreator(new Profile[]{(Profile) _profilelist.get(index)}, ja);
        if (ja == null) {
            WindowManager wm = WindowManager.getWindowManager();
            wm.addTable(tableCreator);
        } else {
            ja.addTable(tableCreator);
        }
    }

    @SuppressWarnings({"fallthrough", "static-access"})
    public boolean containsMixedOrBarProfile() {
        Enumeration profs = _profilelist.elements();
        while (profs.hasMoreElements()) {
            Profile prof = (Profile) profs.nextElement();
            if (prof instanceof GenericProfile) {
                // A generic profile of type MIXED or BARS makes the result true; other types and
                // non-generic profiles are passed over.
                switch (((GenericProfile) prof).getType()) {
                    case MIXED:
                        return true;
                    case BARS:
                        return true;
                }
            }
        }
        return false;
    }

    public void assignDashStyles(boolean reset) {
        // jppIndex numbers dash styles across profiles while ptlIndex walks plot dataset
        // positions.
        int jppIndex = 0;
        int ptlIndex = 0;
        int set = 0;
        for (int x = 0; x < _profilelist.size(); x++) {
            Profile sp = (Profile) _profilelist.get(x);
            // A profile with both signs takes two consecutive styles; one with a single sign uses
            // one style for both; an all-zero profile takes none. With profile A holding both
            // signs and B only positives, A gets 0 and 1 and B gets 2; with reset every style is
            // 0.
            if (sp.getSomeNegative() && sp.getSomePositive()) {
                //both positive and negative lines get their own dash style
                set = reset ? 0 : jppIndex;
                sp.setPositiveDashStyle(set);
                jppIndex++;
                set = reset ? 0 : jppIndex;
                sp.setNegativeDashStyle(set);
                jppIndex++;
            } else if (sp.getSomeNegative() || sp.getSomePositive()) {
                set = reset ? 0 : jppIndex;
                sp.setNegativeDashStyle(set);
                sp.setPositiveDashStyle(set);
                jppIndex++;
            }

            // Styles reach the plot by stored line count, so a two-signed profile on a linear axis
            // (count 1) applies only its positive style.
            getPlot().setDashindexByDataset(ptlIndex, ((Profile) _profilelist.get(x)).getPositiveDashStyle());
            ptlIndex++;
            if (((Integer) profileLineCount.get(x)).intValue() == 2) {
                getPlot().setDashindexByDataset(ptlIndex, ((Profile) _profilelist.get(x)).getNegativeDashStyle());

                ptlIndex++;
            }

        }

        // The open editor is refreshed so it shows the new styles.
        updateProfileEditor();
    }

    /**
     * This method returns the profile list for the plot panel
     *
     * @return
     */
    public Vector getProfiles() {
        // Returns the list itself, not a copy, so a caller that changes it has to keep
        // profileLineCount in step.
        return _profilelist;
    }

    public void updateConfigurationFile() {

        JpenoOptionsDialog jd;
        // Without an applet the dialog is owned by the selected window; with one it is owned by
        // the applet frame.
        if (ja == null) {
            WindowManager wm = WindowManager.getWindowManager();
            jd = new JpenoOptionsDialog(wm.getSelectedWindow(), true, ja, this, null);
        } else {
            jd = new JpenoOptionsDialog(ja.getAppletFrame(), true, ja, this, null);
        }
        jd.setLocationRelativeTo(this);
        // Opens the options dialog on the tab at index 1.
        jd.setSelectedTab(1);
        jd.setVisible(true);
    }

    private void printArray(Double[] d) {
        // Five values per printed line, then a blank line after the whole array.
        for (int x = 0; x < d.length; x++) {
            if ((x + 1) % 5 == 0) {
                System.err.println(d[x]);
            } else {
                System.err.print(d[x] + " ");
            }
        }
        System.err.println("\n");
    }

    public String getMarks() {
        // Each style getter below returns a fixed default while plot is null: marks "none", line
        // width 1.0 and false for the flags.
        if (plot != null) {
            return getPlot().getMarksStyle();
        }
        return "none";
    }

    public boolean getLines() {
        if (plot != null) {
            return getPlot().getConnected();
        }
        return false;
    }

    public boolean getImpulses() {
        if (plot != null) {
            return getPlot().getImpulses();
        }
        return false;
    }

    public boolean getBars() {
        if (plot != null) {
            return getPlot().getBars();
        }
        return false;
    }

    public boolean getMoveLegend() {
        if (plot != null) {
            return getPlot().adjustLegend();
        }
        return false;
    }

    public boolean getGrid() {
        if (plot != null) {
            return getPlot().getGrid();
        }
        return false;
    }

    public boolean getXGrid() {
        if (plot != null) {
            return getPlot().getXGrid();
        }
        return false;
    }

    public boolean getYGrid() {
        if (plot != null) {
            return getPlot().getYGrid();
        }
        return false;
    }

    public boolean getMoreGrid() {
        if (plot != null) {
            return getPlot().getMoreGrid();
        }
        return false;
    }

    public boolean getColor() {
        if (plot != null) {
            return getPlot().getColor();
        }
        return false;
    }

    public double getLineWidth() {
        if (plot != null) {
            return getPlot().getLineWidth();
        }
        return 1.0;
    }

    public boolean getDash() {
        if (plot != null) {
            return getPlot().getDash();
        }
        return false;
    }

    @Override
    public boolean getErrorBars() {
        if (plot != null) {
            return getPlot().getPlotErrorBars();
        }
        return false;
    }

    /**
     * Applies the jpeno configuration file to this plot.
     */
    @Override
    public void applyConfigurationFile() {
        // The options store applies its configuration file to this panel.
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        jos.applyConfigurationFileToPlot(this);
    }

    public void setNormalization(Plot.Normalization normalization, Double value, int index) {
        // Sets the mode and value for one plot dataset position only, leaving the panel-wide mode
        // unchanged.
        plot.setNormalization(normalization, value, index);
    }

    public Plot.Normalization getNormalization() {
        // The panel-wide mode used for newly stored profiles.
        return normalization;
    }

    public void setNormalization(Plot.Normalization normalization) {
        // Stores the new mode, then pushes it to every dataset position owned by a KMART, SEN or
        // generic profile; other profiles keep their datasets as they are, though the position
        // still advances past them.
        this.normalization = normalization;
        Profile sp;
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        int count;
        int index = 0;
        Integer pinext;
        while (pl.hasMoreElements()) {
            sp = (Profile) pl.nextElement();
            pinext = (Integer) pi.nextElement();
            // Each line of a two-line profile gets the same value at its own dataset position.
            for (count = 1; count <= pinext.intValue(); count++) {
                if (sp != null) {
                    if (sp instanceof KmartProfile) {
                        double value = ((KmartProfile) sp).getSum();
                        // A zero sum would be unusable as a normalization value, so it is swapped:
                        // a KMART sum of 0 in NEG_ONE mode is sent as -1 and in any other mode as
                        // 1, while a sum of 2.5 is sent unchanged.
                        if (value == 0) {
                            if (normalization == Plot.Normalization.NEG_ONE) {
                                value = -1;
                            } else {
                                value = 1;
                            }
                        }
                        plot.setNormalization(normalization, value, index);
                        sp.setNormalizationType(normalization);
                    } else if (sp instanceof SenProfile) {
                        double value = ((SenProfile) sp).getSum();
                        if (value == 0) {
                            if (normalization == Plot.Normalization.NEG_ONE) {
                                value = -1;
                            } else {
                                value = 1;
                            }
                        }
                        plot.setNormalization(normalization, value, index);
                        sp.setNormalizationType(normalization);
                    } else if (sp instanceof GenericProfile) {
                        Double value = ((GenericProfile) sp).getSum();
                        if (value == 0) {
                            if (normalization == Plot.Normalization.NEG_ONE) {
                                value = -1D;
                            } else {
                                value = 1D;
                            }
                        }
                        sp.setNormalizationType(normalization);
                        plot.setNormalization(normalization, value, index);
                    }
                }
                index++;
            }
        }
        // Only a repaint follows; the profiles are not replotted.
        repaint();
    }

    private void handleNormalization(Profile prof) {
        // Same position walk as setNormalization, but only the given profile's datasets are
        // touched, using the panel's current mode; it must be called after the profile and its
        // count are appended.
        Profile sp;
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        int count;
        int index = 0;
        Integer pinext;
        while (pl.hasMoreElements()) {
            sp = (Profile) pl.nextElement();
            pinext = (Integer) pi.nextElement();
            for (count = 1; count <= pinext.intValue(); count++) {
                if (sp != null && sp == prof) {
                    if (sp instanceof KmartProfile) {
                        plot.setNormalization(normalization, ((KmartProfile) sp).getSum(), index);
                    } else if (sp instanceof SenProfile) {
                        // KMART and SEN sums are passed unchanged, zero included; only generic
                        // profiles have a zero sum replaced by 1.
                        plot.setNormalization(normalization, ((SenProfile) sp).getSum(), index);
                    } else if (sp instanceof GenericProfile) {
                        Double value = ((GenericProfile) sp).getSum();
                        if (value == 0) {
                            value = 1D;
                        }
                        plot.setNormalization(normalization, value, index);
                    }
                }
                index++;
            }
        }
    }

    public boolean hasIntValues() {
        Profile sp;
        Enumeration pl = _profilelist.elements();
        Enumeration pi = profileLineCount.elements();
        int count;
        int index = 0;
        Integer pinext;
        while (pl.hasMoreElements()) {
            sp = (Profile) pl.nextElement();
            pinext = (Integer) pi.nextElement();
            // Returns true on the first KMART, SEN or generic profile with a non-zero sum; a
            // two-line profile is tested once per line with the same result.
            for (count = 1; count <= pinext.intValue(); count++) {
                if (sp != null) {
                    if (sp instanceof KmartProfile) {
                        if (((KmartProfile) sp).getSum() != 0) {
                            return true;
                        }
                    } else if (sp instanceof SenProfile) {
                        if (((SenProfile) sp).getSum() != 0) {
                            return true;
                        }
                    } else if (sp instanceof GenericProfile) {
                        Double value = ((GenericProfile) sp).getSum();
                        if (value != 0) {
                            return true;
                        }
                    }
                }
                index++;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Falls back to an empty string when the plot has no title.
        String ret = plot.getTitle();
        if (ret == null) {
            return "";
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JavapenoPanel other = (JavapenoPanel) obj;
        // Plots are compared by reference first and then with equals.
        if (this.plot != other.plot && (this.plot == null || !this.plot.equals(other.plot))) {
            return false;
        }
        // A panel whose profile list is null equals no other panel, not even itself.
        if (this._profilelist == null || other._profilelist == null) {
            return false;
        } else {
            if (this._profilelist.size() != other._profilelist.size()) {
                return false;
            } else {
                for (int x = 0; x < _profilelist.size(); x++) {
                    // Profiles are compared pairwise in list order.
                    if (!_profilelist.get(x).equals(other._profilelist.get(x))) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // With a null plot and no profiles the result is (97 × 5 + 0) × 97 = 47045.
        int hash = 5;
        hash = 97 * hash + (this.plot != null ? this.plot.hashCode() : 0);
        hash = 97 * hash;
        Enumeration profList = _profilelist.elements();
        // Profile hashes are summed, so their order does not change the hash; panels that are
        // equal have equal lists and so hash alike.
        while (profList.hasMoreElements()) {
            hash += profList.nextElement().hashCode();
        }
        return hash;
    }

    @Override
    public String getParentTitle() {
        String title = "";
        Container parent = this.getParent();
        // In applet mode the title is the tab title at this plot's index in the applet's pane.
        if (ja != null) {
            int index = ja.getIndexOfPlot(this);
            if (index > -1) {
                return ja.getPlotPane().getTitleAt(index);
            }
        }
        // Only without an applet does the search climb to the first JFrame; in applet mode with no
        // tab found the result is the empty string.
        if (ja == null) {
            while (parent != null) {
                if (parent instanceof JFrame) {
                    return ((JFrame) parent).getTitle();
                }
                parent = parent.getParent();
            }
        }
        return title;
    }
}
