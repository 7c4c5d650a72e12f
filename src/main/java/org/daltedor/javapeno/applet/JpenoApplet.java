package org.daltedor.javapeno.applet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.ampx.AmpxDataFile;
import org.daltedor.io.datatypes.coverx.CoverxDataFile;
import org.daltedor.io.datatypes.j3d.Generic3DDataFile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.gui.FontPicker;
import org.daltedor.javapeno.gui.FormatEditor;
import org.daltedor.javapeno.gui.PlotItem;
import org.daltedor.javapeno.gui.calculator.PlotopusCalculatorDialog;
import org.daltedor.javapeno.gui.table.TableCreator;
import org.daltedor.javapeno.gui.windows.JpenoWindowMenuItem;
import org.daltedor.javapeno.gui.windows.ReactionList;
import org.daltedor.javapeno.gui.windows.SplitWindow;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoRangeType;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * The applet-mode environment of Javapeno, the counterpart of the singleton WindowManager.
 * Instead of one JFrame per plot, every plot and table is a tab of the plot pane, and every
 * opened data file is a tab of the file pane (the reaction list), both inside the content pane
 * of this applet. This applet itself is never shown: javapeno_2 takes its content pane and
 * installs its own menu bar above it.
 */
public class JpenoApplet extends JApplet {

    /**
     * One tab per plot or table. Each tab holds a panel that plays the part of a window's content
     * pane; the tab title is the window title of its plot.
     */
    private JTabbedPane plotPane;

    /**
     * The reaction list; its tabbed pane is the file pane, one tab per opened data file.
     */
    private ReactionList rxnList;

    /**
     * The split tabs. Each maps the tab's panel to the SplitWindow that built and keeps its split
     * pane; the SplitWindow itself is never shown.
     */
    private IdentityHashMap<Component, SplitWindow> splitTabs = new IdentityHashMap<Component, SplitWindow>();

    /**
     * The FormatEditor Dialog, used to edit colors and borders
     */
    private FormatEditor fe;

    /**
     * The Font Picker
     */
    private FontPicker fp;

    /**
     * The Legend Editor Dialog
     */
    private JDialog editLegend;

    /**
     * The number of fixed items at the top of the Window menu that are kept when the menu is
     * rebuilt.
     */
    private int originalNumOfWinMenuItems;

    /**
     * The plot selected at the latest change of the selected tab
     */
    private JPlot selectedJPlot;

    /**
     * Clears the field of a managed dialog when it closes, so the next show call builds a new one.
     */
    private final WindowAdapter dialogCloser = new WindowAdapter() {
        // Both events are handled so that a dialog disposed without a close request is also
        // forgotten. Disposing fires windowClosed again, but by then the field is already cleared.
        @Override
        public void windowClosing(WindowEvent e) {
            forgetDialog(e.getWindow());
        }
        @Override
        public void windowClosed(WindowEvent e) {
            forgetDialog(e.getWindow());
        }
    };

    /**
     * The popup of the file pane
     */
    private final JPopupMenu filePopup = new JPopupMenu();

    /**
     * Shows the file pane popup on the platform's popup trigger
     */
    private class FilePopupListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // The popup trigger comes on press on some platforms and on release on others, so both
            // events are checked.
            if (e.isPopupTrigger()) {
                filePopup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        @Override
        public void mouseReleased(MouseEvent e) {
            mousePressed(e);
        }
    }

    /**
     * On a reaction list, a double click also plots the selected reactions, into a new tab with
     * Control.
     */
    private final MouseAdapter listMouseListener = new FilePopupListener() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                // Runs before plotSelected, which reads the list selection.
                ReactionList.selectControlClicked(e);
                plotSelected(e.isControlDown());
            }
        }
    };

    /**
     * Creates the applet; its content is built by createEnvironment.
     */
    public JpenoApplet() {
        super();
    }

    /**
     * Builds the content pane: the plot pane in the center and the file pane, 200 pixels wide like
     * the Reaction List window, on the right. The file pane stays hidden until a data file is
     * added to it.
     */
    public void createEnvironment() {
        plotPane = new JTabbedPane();
        rxnList = new ReactionList(false);
        // Under BorderLayout.EAST only the preferred width counts; the height follows the content
        // pane.
        rxnList.setPreferredSize(new Dimension(200, 0));
        // Until a host installs its menu bar, getMenuBar finds none and only the visibility
        // changes.
        setFilePaneVisible(false);
        // A tab change plays the part of a window gaining focus in the WindowManager.
        plotPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                plotSelectionChanged();
            }
        });
        // The reaction list's own popup works through the WindowManager, so the file pane gets
        // the calculator for this applet.
        JMenuItem calculator = new JMenuItem("Calculator...");
        calculator.setFont(JpenoOptionsStore.getJpenoOptionsStore().getMenuFont());
        calculator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PlotopusCalculatorDialog calc = new PlotopusCalculatorDialog(getAppletFrame(), false,
                        JpenoApplet.this, rxnList.getSelectedDataFileObject());
                calc.setLocationRelativeTo(rxnList);
                calc.setVisible(true);
            }
        });
        filePopup.add(calculator);
        getFilePane().addMouseListener(new FilePopupListener());
        // This applet is never shown, so its size is kept equal to that of its content pane, which
        // the host lays out. A split tab takes its minimum height from it.
        final Container contentPane = getContentPane();
        contentPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Keeps the applet's size equal to its content pane's. A split tab takes its
                // minimum height from this size.
                setSize(contentPane.getSize());
            }
        });
        contentPane.setLayout(new BorderLayout());
        contentPane.add(plotPane, BorderLayout.CENTER);
        contentPane.add(rxnList, BorderLayout.EAST);
    }

    /**
     * Sets the number of fixed items at the top of the Window menu.
     * @param originalNumOfWinMenuItems The number of items kept when the menu is rebuilt
     */
    public void setOriginalNumOfWinMenuItems(int originalNumOfWinMenuItems) {
        this.originalNumOfWinMenuItems = originalNumOfWinMenuItems;
    }

    /**
     * Accessor for the file pane
     * @return The tabbed pane holding one tab per opened data file
     */
    public JTabbedPane getFilePane() {
        return rxnList.getTabbedPane();
    }

    /**
     * Accessor for the plot pane
     * @return The tabbed pane holding one tab per plot or table
     */
    public JTabbedPane getPlotPane() {
        return plotPane;
    }

    /**
     * Returns the frame that encloses the content pane, the owner for dialogs.
     * @return The enclosing frame, or Swing's shared frame when there is none
     */
    public Frame getAppletFrame() {
        return JOptionPane.getFrameForComponent(getContentPane());
    }

    /**
     * Shows or hides the file pane.
     */
    public void toggleShowReactionList() {
        setFilePaneVisible(!getFilePane().isVisible());
    }

    /**
     * Shows or hides the file pane and sets the Window menu's Show/Hide Reaction List item to
     * match.
     */
    private void setFilePaneVisible(boolean visible) {
        getFilePane().setVisible(visible);
        rxnList.setVisible(visible);
        getContentPane().validate();
        // Stays null until a host with a menu bar shows the content pane; the loop then does
        // nothing.
        JMenuBar menuBar = getMenuBar();
        for (int x = 0; menuBar != null && x < menuBar.getMenuCount(); x++) {
            JMenu menu = menuBar.getMenu(x);
            if (menu.getText().compareToIgnoreCase("Window") == 0) {
                for (int y = 0; y < menu.getItemCount(); y++) {
                    JMenuItem item = menu.getItem(y);
                    // getItem returns null for separators, so these are passed over.
                    if (item != null && item.getText().indexOf("Reaction List") > -1) {
                        item.setText(visible ? "Hide Reaction List" : "Show Reaction List");
                    }
                }
            }
        }
    }

    /**
     * Returns the menu bar of the host that shows the content pane.
     * @return The host's menu bar, or null while there is none
     */
    private JMenuBar getMenuBar() {
        JRootPane root = SwingUtilities.getRootPane(getContentPane());
        return (root == null) ? null : root.getJMenuBar();
    }

    /**
     * Adds a reaction list (tab) for a data file to the file pane. It may be called from any
     * thread; the tab is added on the event thread before this returns.
     * @param df The datafile to make a tab from
     * @param showRxnList Whether or not to show the file pane right after adding the tab
     */
    public void addReactionList(final DataFile df, final boolean showRxnList) {
        Runnable r = new Runnable() {
            public void run() {
                rxnList.addTab(df, null);
                try {
                    JComponent[] lists = rxnList.getLists();
                    // The new file's list is taken to be the last one returned by getLists.
                    lists[lists.length - 1].addMouseListener(listMouseListener);
                } catch (JavapenoException je) {
                    JpenoUtilities.displayError(je, "Error in addReactionList");
                }
                // This can only show the pane. A pane already shown stays shown.
                if (!getFilePane().isVisible()) {
                    setFilePaneVisible(showRxnList);
                }
                handleMenuNeeds();
            }
        };
        // invokeAndWait throws when called on the event thread itself, so the runnable is run
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(r);
            } catch (InterruptedException e) {
                JpenoUtilities.displayError(e, "Error in addReactionList");
            } catch (InvocationTargetException e) {
                // Reports the exception thrown inside the runnable, not the wrapper around it.
                JpenoUtilities.displayError(e.getCause(), "Error in addReactionList");
            }
        }
    }

    /**
     * Plots the selected reactions of the selected data file into the selected plot. A new plot
     * tab is added first when asked, or when no plot is selected.
     * @param newTab Whether to add a new tab for the reactions
     */
    private void plotSelected(boolean newTab) {
        try {
            DataFile df = rxnList.getSelectedDataFile();
            Object[] items = rxnList.getSelectedObjects();
            // A null data file skips the loop, so nothing is plotted.
            for (int x = 0; df != null && x < items.length; x++) {
                int index = ((JpenoItem)items[x]).getIndex();
                // Only the first reaction opens a new tab on request. Later reactions go to that
                // same tab unless their type differs, in which case addReaction opens another.
                if ((newTab && x == 0) || getSelectedJPlot() == null) {
                    addDefaultWindow(df, index, false);
                }
                addReaction(df, index, false);
            }
        } catch (JavapenoException je) {
            JpenoUtilities.displayError(je, "Error plotting the selected reactions");
        }
    }

    /**
     * Returns the data files of the file pane, in tab order.
     * @return The open data files
     */
    public Vector<DataFile> getDataFiles() {
        return rxnList.getDataFiles();
    }

    /**
     * Returns the selected reaction of the selected file tab.
     * @return The selected index, or -1 if none
     */
    public int getSelectedRxnIndex() {
        // getList is null while no file tab exists.
        if (rxnList.getList() == null) {
            return -1;
        }
        return rxnList.getList().getSelectedIndex();
    }

    /**
     * Applies the Use Filenames option to every open data file.
     * @param useFileName Whether the file names replace the titles
     */
    public void applyUseFileNameToAll(boolean useFileName) {
        rxnList.applyUseFileNameToAll(useFileName);
        refreshAll();
    }

    /**
     * Resets the selected file tab's title from its data file and refreshes the legends of the
     * 2D plots.
     */
    public void refreshAll() {
        try {
            if (getFilePane().getSelectedIndex() >= 0) {
                getFilePane().setTitleAt(getFilePane().getSelectedIndex(), rxnList.getSelectedDataFile().getTitle());
            }
        } catch (JavapenoException e) {
            JpenoUtilities.displayError(e, "Error refreshing selected tabbed title");
        }
        for (JPlot jp : getJPlots()) {
            if (jp instanceof JavapenoPanel) {
                jp.refreshLegend();
            }
        }
    }

    /**
     * Adds an empty 2D plot tab and selects it.
     * @param leth Whether to show the plot in Lethargy mode
     */
    public void addDefaultJavapenoPanel(boolean leth) {
        JavapenoPanel jp = new JavapenoPanel(this);
        jp.setLethargy(leth);
        addJPlot(jp);
    }

    /**
     * Adds an empty 3D plot tab and selects it.
     * @param leth Whether to show the plot in Lethargy mode
     */
    public void addDefaultPlot3DBuilder(boolean leth) throws UnsatisfiedLinkError {
        Plot3DBuilder p3d = new Plot3DBuilder(this);
        p3d.setLethargy(leth);
        addJPlot(p3d);
    }

    /**
     * Adds a plot tab and selects it. The tab is titled with the plot title, or "Plot n" when that
     * is blank.
     * @param jp The JPlot for the new tab
     */
    public void addJPlot(JPlot jp) {
        String title = jp.getTitle();
        if (title == null || title.trim().length() == 0) {
            // Example: with 2 tabs open, a blank title becomes "Plot 3".
            title = "Plot " + (plotPane.getTabCount() + 1);
        }
        addTab(title, jp);
    }

    /**
     * Adds a table tab, titled after the selected tab, and selects it.
     * @param tc The table to be added
     */
    public void addTable(TableCreator tc) {
        addTab(plotPane.getTitleAt(plotPane.getSelectedIndex()) + " table", tc);
    }

    /**
     * Wraps the component in a panel that serves as the tab. splitTabs keys on this panel, and
     * getJPlotFromTab reads its first child.
     */
    private void addTab(String title, Component comp) {
        final JPanel tab = new JPanel(new BorderLayout());
        tab.add(comp, BorderLayout.CENTER);
        // Every resize of the tab resizes its plots, as the WindowManager does for its windows.
        tab.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                fixSize(tab);
            }
        });
        plotPane.addTab(title, tab);
        // Selecting the tab fires the change listener, so the dialogs and menus follow the new
        // plot.
        plotPane.setSelectedComponent(tab);
    }

    /**
     * Calls fixSize on the plots of one tab.
     */
    private void fixSize(Container tab) {
        // A split tab is refitted through its SplitWindow. A table tab has no JPlot, so nothing
        // happens for it.
        SplitWindow sw = splitTabs.get(tab);
        if (sw != null) {
            sw.fixSize();
        } else {
            JPlot jp = getJPlotFromTab(tab);
            if (jp != null) {
                jp.fixSize();
            }
        }
    }

    /**
     * Lays the content pane out to its host (which resizes this applet to match) and every plot
     * out to its tab.
     */
    public void fixSize() {
        JRootPane host = SwingUtilities.getRootPane(getContentPane());
        if (host != null) {
            // Validating the host resizes the content pane, and its resize listener brings this
            // applet's size in line.
            host.validate();
        }
        for (int x = 0; x < plotPane.getTabCount(); x++) {
            // Every tab is the panel that addTab made, so the cast holds.
            fixSize((Container)plotPane.getComponentAt(x));
        }
    }

    /**
     * Returns the JPlot held directly by a tab, as a window's content pane holds it.
     * @return The JPlot, or null for a table or a split tab
     */
    private JPlot getJPlotFromTab(Component tab) {
        // A tab holds one component: a plot, a table or a split pane.
        Component content = ((Container)tab).getComponent(0);
        return (content instanceof JPlot) ? (JPlot)content : null;
    }

    /**
     * Returns every JPlot of the plot pane, both halves of a split tab included.
     */
    private Vector<JPlot> getJPlots() {
        Vector<JPlot> ret = new Vector<JPlot>();
        for (int x = 0; x < plotPane.getTabCount(); x++) {
            Container tab = (Container)plotPane.getComponentAt(x);
            SplitWindow sw = splitTabs.get(tab);
            if (sw != null) {
                try {
                    // If the SplitWindow throws, neither half of that tab is returned.
                    ret.add(sw.getTopJPlot());
                    ret.add(sw.getBottomJPlot());
                } catch (JavapenoException e) {
                    JpenoUtilities.displayError(e, "Error in getJPlots");
                }
            } else if (tab.getComponent(0) instanceof JPlot) {
                ret.add((JPlot)tab.getComponent(0));
            }
        }
        return ret;
    }

    /**
     * Returns the currently selected JPlot: the plot of the selected tab, or the selected half of
     * a split tab.
     * @return The currently selected JPlot, or null for a table or when there is no tab
     * @throws JavapenoException
     */
    public JPlot getSelectedJPlot() throws JavapenoException {
        Component tab = plotPane.getSelectedComponent();
        if (tab == null) {
            return null;
        }
        SplitWindow sw = splitTabs.get(tab);
        if (sw != null) {
            return sw.getSelectedJPlot();
        }
        return getJPlotFromTab(tab);
    }

    /**
     * Returns the table of the selected tab.
     * @return The selected TableCreator, or null if the selected tab holds none
     */
    public TableCreator getSelectedTable() {
        Container tab = (Container)plotPane.getSelectedComponent();
        if (tab != null && tab.getComponent(0) instanceof TableCreator) {
            return (TableCreator)tab.getComponent(0);
        }
        return null;
    }

    /**
     * Returns the index of the tab that holds a plot.
     * @param jp The plot to look for
     * @return The tab index, or -1 if no tab holds the plot
     */
    public int getIndexOfPlot(JPlot jp) {
        for (int x = 0; x < plotPane.getTabCount(); x++) {
            // Descendants are searched, so a plot inside a split pane half maps to its tab.
            if (SwingUtilities.isDescendingFrom(jp, plotPane.getComponentAt(x))) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Returns every 3D plot, including the 3D half of split tabs.
     * @return The 3D plots, never null
     */
    public Plot3DBuilder[] getAll3DPlots() {
        Vector<Plot3DBuilder> p3dArray = new Vector<Plot3DBuilder>();
        for (JPlot jp : getJPlots()) {
            if (jp instanceof Plot3DBuilder) {
                p3dArray.add((Plot3DBuilder)jp);
            }
        }
        return p3dArray.toArray(new Plot3DBuilder[0]);
    }

    /**
     * Returns the plots held directly by a tab, each with its tab title. Tables and split tabs are
     * skipped, as the WindowManager skips them.
     * @return The available plots, never null
     */
    public Vector<PlotItem> getPlots() {
        Vector<PlotItem> ret = new Vector<PlotItem>();
        for (int x = 0; x < plotPane.getTabCount(); x++) {
            JPlot plot = getJPlotFromTab(plotPane.getComponentAt(x));
            if (plot != null) {
                ret.add(new PlotItem(plot, plotPane.getTitleAt(x)));
            }
        }
        return ret;
    }

    /**
     * Closes all plot and table tabs and disposes the dialogs.
     */
    public void closeAllPlots() {
        removeAllPlots();
        handleMenuNeeds();
    }

    /**
     * Removes every tab. The profile editors of the 2D plots are disposed and the 3D timers are
     * stopped, so the removed plots are released.
     */
    private void removeAllPlots() {
        // This must run before the tabs are removed, because getJPlots finds the plots through the
        // tabs.
        for (JPlot jp : getJPlots()) {
            if (jp instanceof JavapenoPanel) {
                ((JavapenoPanel)jp).disposeProfileEditor();
            } else if (jp instanceof Plot3DBuilder && ((Plot3DBuilder)jp).isTimerRunning()) {
                ((Plot3DBuilder)jp).timerStop();
            }
        }
        plotPane.removeAll();
        // The SplitWindows are disposed and the map is cleared, so no stale panel keys remain for
        // later tabs.
        for (SplitWindow sw : splitTabs.values()) {
            sw.dispose();
        }
        splitTabs.clear();
        disposeDialogs();
    }

    /**
     * Releases the plots and dialogs when the applet is destroyed.
     */
    @Override
    public void destroy() {
        removeAllPlots();
        super.destroy();
    }

    /**
     * Adds the profiles of all reactions of the selected data file to the selected plot, after
     * the 2D defaults of that file type.
     * @param specialMode Whether COVERX data is plotted as 2D
     */
    public void plotAllReactions(boolean specialMode) {
        try {
            JPlot jp = getSelectedJPlot();
            DataFile sdf = rxnList.getSelectedDataFile();
            if (jp instanceof JavapenoPanel) {
                // Defaults are chosen for profile 0 of the file.
                int[] temp = {0};
                apply2DDefaults(sdf, temp);
            }
            JpenoItem[] prof = sdf.getRxns();
            for (int x = 0; x < prof.length; x++) {
                addReaction(sdf, x, specialMode);
            }
            // A blank plot title falls back to the last reaction's text.
            String title = prof[prof.length - 1].getText();
            if (jp instanceof JavapenoPanel) {
                String plotTitle = jp.getTitle();
                if (plotTitle != null && plotTitle.trim().length() > 0) {
                    title = plotTitle;
                }
            }
            plotPane.setTitleAt(plotPane.getSelectedIndex(), title);
            if (jp instanceof JavapenoPanel) {
                ((JavapenoPanel)jp).getPlot().fillPlot();
            }
        } catch (JavapenoException e) {
            JpenoUtilities.displayError(e, "Error in plotAll reactions");
        }
    }

    /**
     * Does all logic needed to add a profile to the selected plot. A profile whose type differs
     * from the selected plot goes to a new default plot tab.
     * @param df The data file of the profile
     * @param index The index of the profile
     * @param specialMode Whether COVERX data is plotted as 2D
     */
    private void addReaction(DataFile df, int index, boolean specialMode) {
        // In special mode a COVERX profile is treated as 2D, whatever its own type.
        JpenoRangeType.Type type = df.getRxns()[index].getType();
        if (specialMode && df instanceof CoverxDataFile) {
            type = JpenoRangeType.Type.TYPE_2D;
        }
        try {
            JPlot jp = getSelectedJPlot();
            JpenoRangeType.Type jpType = jp.getType();
            // A split tab counts as 3D, and its top plot receives the profile.
            SplitWindow sw = splitTabs.get(plotPane.getSelectedComponent());
            if (sw != null) {
                jpType = JpenoRangeType.Type.TYPE_3D;
                // Selecting the top half makes getSelectedJPlot return the 3D plot afterwards.
                sw.setTopSelected(true);
                jp = sw.getTopJPlot();
            }
            if (type != jpType) {
                if (type == JpenoRangeType.Type.TYPE_2D) {
                    addDefaultJavapenoPanel(false);
                    int[] profIndices = {index};
                    apply2DDefaults(df, profIndices);
                } else {
                    addDefaultPlot3DBuilder(false);
                }
                // The new tab is now the selected one, so the plot is looked up again.
                jp = getSelectedJPlot();
            } else if (type == JpenoRangeType.Type.TYPE_3D && (df instanceof AmpxDataFile || df instanceof Generic3DDataFile)
                    && ((Plot3DBuilder)jp).getPlotType() == Plot3DBuilder.PlotType.COVERX) {
                // AMPX or generic 3D data replaces a COVERX matrix, so its split is undone first.
                unsplitCurWindow();
            }
            jp.addProfile(df, index);
            handleMenuNeeds();
        } catch (Exception e) {
            JpenoUtilities.displayError(e, "Error in addReaction");
        }
    }

    /**
     * Adds the default plot tab for a profile: 3D for COVERX (outside special mode), generic 3D
     * and 3D AMPX data, else 2D with the defaults of the file type.
     * @param df The data file of the profile
     * @param index The index of the profile
     * @param specialMode Whether COVERX data is plotted as 2D
     */
    private void addDefaultWindow(DataFile df, int index, boolean specialMode) {
        // AMPX profiles that are not 2D, COVERX outside special mode, and all generic 3D data get
        // a 3D tab.
        if ((df instanceof AmpxDataFile && df.getRxns()[index].getType() != JpenoRangeType.Type.TYPE_2D)
                || (df instanceof CoverxDataFile && !specialMode) || df instanceof Generic3DDataFile) {
            addDefaultPlot3DBuilder(false);
        } else {
            addDefaultJavapenoPanel(false);
            int[] tmp = {index};
            apply2DDefaults(df, tmp);
        }
    }

    /**
     * Applies the 2D defaults of the data file's type to the selected plot, through the
     * WindowManager's rules.
     * @param sdf The DataFile that is used to determine which 2D defaults to apply
     * @param profindices The indices of the profiles being plotted
     */
    private void apply2DDefaults(DataFile sdf, int[] profindices) {
        try {
            WindowManager.getWindowManager().apply2DDefaults(getSelectedJPlot(), sdf, profindices);
        } catch (JavapenoException je) {
            JpenoUtilities.displayError(je, "Error in apply2DDefaults");
        }
    }

    /**
     * Splits the selected 3D plot tab: the 3D plot on top and a 2D plot below.
     * @param jppPlot The 2D plot for the bottom
     * @param title The title of the split tab
     */
    public void splitCurWindow(JavapenoPanel jppPlot, String title) {
        try {
            JPlot jp = getSelectedJPlot();
            if (jp instanceof Plot3DBuilder) {
                JPanel tab = (JPanel)plotPane.getSelectedComponent();
                // A tab that is split already keeps its divider and gets a new bottom plot.
                SplitWindow oldSplit = splitTabs.remove(tab);
                int divLocation = 0;
                if (oldSplit != null) {
                    divLocation = oldSplit.getDividerLocation();
                    oldSplit.dispose();
                }
                SplitWindow sw = new SplitWindow(title, plotPane.getSelectedIndex());
                // Gives the never shown SplitWindow the tab's size, so its split pane is laid out
                // to fit before it moves.
                sw.setSize(tab.getSize());
                sw.initComponents(jppPlot, (Plot3DBuilder)jp, divLocation, this);
                // The split pane moves from the never shown SplitWindow into the tab.
                Component split = sw.getContentPane().getComponent(0);
                tab.removeAll();
                tab.add(split, BorderLayout.CENTER);
                splitTabs.put(tab, sw);
                // A click on either half selects it (SplitWindow's listener) and brings the
                // dialogs and menus in line; a resize of the 3D half refits its plot.
                MouseListener selectionListener = new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        plotSelectionChanged();
                    }
                };
                jp.addMouseListener(selectionListener);
                jppPlot.addMouseListener(selectionListener);
                jp.addComponentListener(new ComponentAdapter() {
                    @Override
                    public void componentResized(ComponentEvent e) {
                        ((JPlot)e.getComponent()).fixSize();
                    }
                });
                plotPane.setTitleAt(plotPane.getSelectedIndex(), title);
                tab.revalidate();
                sw.fixSize();
                handleMenuNeeds();
            }
        } catch (JavapenoException e) {
            JpenoUtilities.displayError(e, "Error splitCurWindow");
        }
    }

    /**
     * Puts the 3D plot of the selected split tab back as the tab's only plot.
     */
    public void unsplitCurWindow() {
        try {
            JPlot jp = getSelectedJPlot();
            JPanel tab = (JPanel)plotPane.getSelectedComponent();
            SplitWindow sw = splitTabs.get(tab);
            if (sw != null && jp instanceof Plot3DBuilder) {
                // The listeners added for the split do not follow the plot.
                MouseListener[] ml = jp.getMouseListeners();
                // Every mouse and component listener of the plot is removed here, not only the
                // ones that splitCurWindow added.
                for (int x = 0; x < ml.length; x++) {
                    jp.removeMouseListener(ml[x]);
                }
                ComponentListener[] cl = jp.getComponentListeners();
                for (int x = 0; x < cl.length; x++) {
                    jp.removeComponentListener(cl[x]);
                }
                tab.removeAll();
                tab.add(jp, BorderLayout.CENTER);
                // The map entry goes before the dispose, so getSelectedJPlot no longer asks the
                // disposed SplitWindow.
                splitTabs.remove(tab);
                sw.dispose();
                tab.revalidate();
                jp.fixSize();
                handleMenuNeeds();
            }
        } catch (JavapenoException e) {
            JpenoUtilities.displayError(e, "Error unsplitCurWindow");
        }
    }

    /**
     * Follows a change of the selected plot: the dialogs are shown or hidden for the new plot
     * type, refreshed with its data, and the menus are enabled to match it.
     */
    private void plotSelectionChanged() {
        // The previous plot is kept so hideRestoreDialogs can tell whether the selection crossed
        // between 2D and other plots.
        JPlot oldPlot = selectedJPlot;
        try {
            selectedJPlot = getSelectedJPlot();
        } catch (JavapenoException je) {
            selectedJPlot = null;
        }
        hideRestoreDialogs(oldPlot, selectedJPlot);
        updateDialogs();
        handleMenuNeeds();
    }

    /**
     * Hides the 2D dialogs when the selection leaves a 2D plot and shows them again when it
     * comes to one; the format editor is hidden when no plot is selected any more.
     */
    private void hideRestoreDialogs(JPlot oldPlot, JPlot newPlot) {
        // The 2D dialogs are toggled only when the selection crosses between a 2D plot and
        // anything else. Moving between two 2D plots leaves them shown, and updateDialogs
        // refreshes them.
        if (oldPlot instanceof JavapenoPanel && !(newPlot instanceof JavapenoPanel)) {
            ((JavapenoPanel)oldPlot).hideProfileEditor();
            if (editLegend != null) {
                editLegend.setVisible(false);
            }
        }
        if (newPlot instanceof JavapenoPanel && !(oldPlot instanceof JavapenoPanel)) {
            ((JavapenoPanel)newPlot).showProfileEditor();
            if (editLegend != null) {
                editLegend.setVisible(true);
            }
        }
        // The format editor is hidden only when the selection goes to no plot at all, such as a
        // table tab or no tab.
        if (oldPlot != null && newPlot == null && fe != null) {
            fe.setVisible(false);
        }
    }

    /**
     * Updates all the dialogs managed by this applet for the selected plot
     */
    private void updateDialogs() {
        if (fe != null) {
            fe.update(this);
        }
        if (fp != null) {
            fp.update();
        }
        if (editLegend != null && selectedJPlot != null) {
            if (selectedJPlot instanceof JavapenoPanel) {
                updateEditLegend();
                ((JavapenoPanel)selectedJPlot).updateProfileEditor();
            } else {
                editLegend.setVisible(false);
            }
        }
    }

    /**
     * Disposes all dialogs
     */
    private void disposeDialogs() {
        if (fe != null) {
            fe.dispose();
            fe = null;
        }
        if (fp != null) {
            fp.dispose();
            fp = null;
        }
        if (editLegend != null) {
            editLegend.dispose();
            editLegend = null;
        }
    }

    /**
     * Hides and disposes a managed dialog, then clears its field so the next show call builds a
     * new one.
     */
    private void forgetDialog(Window w) {
        w.setVisible(false);
        w.dispose();
        if (w == fe) {
            fe = null;
        } else if (w == fp) {
            fp = null;
        } else if (w == editLegend) {
            editLegend = null;
        }
    }

    /**
     * Shows the Font Picker for the selected plot.
     */
    public void showFontPicker() {
        // Nothing is shown while the plot pane has no tabs.
        if (plotPane.getSelectedIndex() >= 0) {
            if (fp == null) {
                try {
                    fp = new FontPicker(getAppletFrame(), false, this);
                    fp.addWindowListener(dialogCloser);
                    fp.setVisible(true);
                } catch (JavapenoException e) {
                    JpenoUtilities.displayError(e, "Error in showFontPicker");
                }
            } else {
                fp.setVisible(true);
                fp.toFront();
            }
        }
    }

    /**
     * Shows the FormatEditor dialog
     */
    public void showFormatEditor() {
        if (plotPane.getSelectedIndex() >= 0) {
            if (fe == null) {
                // createFormatEditor returns null after reporting a failure, hence the second
                // check.
                fe = createFormatEditor();
            }
            if (fe != null) {
                fe.setVisible(true);
                fe.toFront();
            }
        }
    }

    /**
     * Shows the FormatEditor at the specified tab.
     * @param index The tab to show
     */
    public void showFormatEditor(int index) {
        showFormatEditor();
        if (fe != null) {
            fe.setTab(index);
        }
    }

    /**
     * Builds a non-modal format editor for the plot selected now. Later selection changes reach it
     * through update(this) in updateDialogs.
     */
    private FormatEditor createFormatEditor() {
        try {
            FormatEditor tmp = new FormatEditor(getAppletFrame(), getSelectedJPlot(), 0, false, true, this);
            tmp.setLocationRelativeTo(getAppletFrame());
            tmp.addWindowListener(dialogCloser);
            return tmp;
        } catch (JavapenoException e) {
            JpenoUtilities.displayError(e, "Error in showFormatEditor");
        }
        return null;
    }

    /**
     * Passes new rotation angles of a 3D plot to the FormatEditor, if it exists.
     */
    public void updateRotationAngles(int xRot, int yRot, int zRot, JPlot jp) {
        if (fe != null) {
            fe.updateRotationAngles(xRot, yRot, zRot, jp);
        }
    }

    /**
     * Shows the Legend Editor Dialog for the selected 2D plot. It may be called from any thread.
     */
    public void showLegendEditor() {
        // Off the event thread, the call is posted and returns at once, without waiting for the
        // dialog as addReactionList waits.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showLegendEditor();
                }
            });
            return;
        }
        try {
            if (getSelectedJPlot() instanceof JavapenoPanel) {
                if (editLegend == null) {
                    editLegend = new JDialog(getAppletFrame(), "Set Legend Format", false);
                    editLegend.setResizable(false);
                    editLegend.addWindowListener(dialogCloser);
                    // The location is set only when the dialog is created, so a dialog shown again
                    // keeps its last place.
                    editLegend.setLocationRelativeTo(getAppletFrame());
                }
                updateEditLegend();
                editLegend.setVisible(true);
                editLegend.toFront();
            }
        } catch (JavapenoException je) {
            JpenoUtilities.displayError(je, "Error Processing Legend");
        }
    }

    /**
     * Rebuilds the Legend Editor for the selected 2D plot with the WindowManager's panel.
     */
    private void updateEditLegend() {
        try {
            editLegend.getContentPane().removeAll();
            editLegend.getContentPane().add(WindowManager.getWindowManager().generateEditLegend(getSelectedJPlot()));
            // Packs after the panel is replaced, so the dialog fits the new content.
            editLegend.pack();
            editLegend.repaint();
        } catch (JavapenoException je) {
            JpenoUtilities.displayError(je, "Error Processing Legend");
        }
    }

    /**
     * Enables the menus of the host's menu bar to match the tabs: Export and Print need a tab,
     * the Window menu lists the tabs, and the Format menu follows the selected plot. Nothing
     * happens while the content pane has no host with a menu bar.
     */
    public void handleMenuNeeds() {
        JMenuBar menuBar = getMenuBar();
        if (menuBar == null) {
            return;
        }
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        boolean enableFile = plotPane.getTabCount() > 0;
        JPlot jp = null;
        try {
            jp = getSelectedJPlot();
        } catch (JavapenoException e) {
            jp = null;
        }
        for (int x = 0; x < menuBar.getMenuCount(); x++) {
            JMenu menu = menuBar.getMenu(x);
            if (menu.getText().compareToIgnoreCase("File") == 0) {
                for (int y = 0; y < menu.getMenuComponentCount(); y++) {
                    // The instanceof check passes over separators.
                    if (menu.getMenuComponent(y) instanceof JMenuItem) {
                        JMenuItem item = (JMenuItem)menu.getMenuComponent(y);
                        if (item.getText().indexOf("Export") >= 0 || item.getText().indexOf("Print") >= 0) {
                            item.setEnabled(enableFile);
                        }
                    }
                }
            } else if (menu.getText().compareToIgnoreCase("Window") == 0) {
                // The fixed items are kept; one item per tab follows them.
                for (int y = menu.getMenuComponentCount() - 1; y >= originalNumOfWinMenuItems; y--) {
                    // Removing from the end keeps the lower indices valid. Example: with 3 fixed
                    // items and 5 components, indices 4 and 3 are removed.
                    menu.remove(y);
                }
                for (int y = 0; y < plotPane.getTabCount(); y++) {
                    String title = plotPane.getTitleAt(y);
                    JPlot tabPlot = getJPlotFromTab(plotPane.getComponentAt(y));
                    // A blank tab title falls back to the 2D plot's own title. Split and table
                    // tabs have no such plot, so they keep the blank title.
                    if ((title == null || title.trim().length() == 0) && tabPlot instanceof JavapenoPanel) {
                        title = tabPlot.getTitle();
                    }
                    // Each item stores its tab index. The list is rebuilt on every call, so the
                    // indices follow removed or added tabs.
                    JpenoWindowMenuItem temp = new JpenoWindowMenuItem(title, y);
                    temp.setFont(jos.getMenuFont());
                    temp.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            plotPane.setSelectedIndex(((JpenoWindowMenuItem)e.getSource()).getIndex());
                        }
                    });
                    menu.add(temp);
                }
            } else if (menu.getText().compareToIgnoreCase("Format") == 0) {
                // jp is null for a table tab, for no tab, or when the selected plot could not be
                // read, and the whole Format menu is then disabled.
                menu.setEnabled(jp != null);
                for (int y = 0; y < menu.getMenuComponentCount(); y++) {
                    if (menu.getMenuComponent(y) instanceof JMenuItem) {
                        JMenuItem item = (JMenuItem)menu.getMenuComponent(y);
                        if (item.getText().indexOf("Font") >= 0) {
                            item.setEnabled(jp instanceof JavapenoPanel || jp instanceof Plot3DBuilder);
                        } else if (item.getText().indexOf("Legend") >= 0) {
                            item.setEnabled(jp instanceof JavapenoPanel);
                        }
                    }
                }
            }
            // Revalidates after items are removed and added, so the menu lays out its new
            // contents.
            menu.revalidate();
        }
    }
}
