package org.daltedor.javapeno.gui.windows;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.ampx.AmpxDataFile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.gui.calculator.PlotopusCalculatorDialog;
import org.daltedor.javapeno.gui.list.FilteredJList;
import org.daltedor.javapeno.gui.tree.FilteredJpenoTree;
import org.daltedor.javapeno.gui.tree.JpenoTreeItem;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoRangeType;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * Tabbed list of reactions: one tab per open data file (or per plot, for the
 * calculator), each listing its items with a filter field above them.
 * The program's own reaction list (built with true) plots the chosen reactions
 * into the selected plot window through the WindowManager, and its popup offers
 * the calculator.  Lists built with false only list; their owner adds the listeners
 * it needs to getLists().  In applet mode the owner of the list does the plotting.
 */
@SuppressWarnings("serial")
public class ReactionList extends JPanel {

    private JTabbedPane tabbedPane;

    /**
     * Whether this is the program's reaction list, which plots and has the popup
     */
    private boolean mainList;

    private JPopupMenu popup;

    /**
     * Creates an empty reaction list.
     * @param mainList true for the program's reaction list, which plots the reactions
     * chosen and has the calculator popup; false for a plain list
     */
    public ReactionList(boolean mainList) {
        this.mainList = mainList;
        setLayout(new BorderLayout());
        tabbedPane = new JTabbedPane();
        // The tabs stay on one scrolling row however many files are open.
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        add(tabbedPane, BorderLayout.CENTER);
        if (mainList) {
            // Only the program's list has the popup; the tabbed pane gets the listener here, and
            // each list gets its own in fill.
            createPopup();
            tabbedPane.addMouseListener(new PopupListener());
        }
    }

    /**
     * Shows the calculator popup on the platform's popup trigger.
     */
    private class PopupListener extends MouseAdapter {
        /**
         * Both press and release are checked because platforms fire the popup trigger on one or
         * the other.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }
    }

    /**
     * Returns the tabbed pane holding one tab per data file or plot.
     * @return The tabbed pane
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /**
     * Adds and selects a tab listing the reactions of a data file.
     * @param df The data file
     * @param type Only reactions of this type are listed; null lists all of them
     */
    public synchronized void addTab(DataFile df, JpenoRangeType.Type type) {
        RxnTab tab = new RxnTab(df, type);
        // The list is built before the tab is added, so the tab shows its items at once.
        tab.fill();
        tabbedPane.addTab(df.getTitle(), tab);
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
    }

    /**
     * Adds and selects a tab listing the profiles of a plot.
     * @param jp The plot
     */
    public synchronized void addPlot(JPlot jp) {
        RxnTab tab = new RxnTab(jp, null);
        tab.fill();
        String title = jp.getParentTitle();
        // The title falls back from the parent title to the plot title to a numbered name; with
        // two tabs already open it becomes "Plot 3".
        if (title == null || title.trim().length() == 0) {
            title = jp.getTitle();
        }
        if (title == null || title.trim().length() == 0) {
            title = "Plot " + (tabbedPane.getTabCount() + 1);
        }
        tabbedPane.addTab(title, tab);
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
    }

    /**
     * Removes the tab at the given position.
     * @param index The tab position
     */
    @Override
    public void remove(int index) {
        tabbedPane.remove(index);
    }

    /**
     * Selects the tab of the given data file or plot, if there is one.
     * @param obj The data file or plot whose tab is selected
     */
    public void setSelectedTab(Object obj) {
        for (int x = 0; x < tabbedPane.getTabCount(); x++) {
            Object source = getTab(x).source;
            // Matches either the same object or an equal one; null finds only a tab whose source
            // is null.
            if (source == obj || (obj != null && obj.equals(source))) {
                tabbedPane.setSelectedIndex(x);
                return;
            }
        }
    }

    /**
     * Returns the data files of the tabs, in tab order.
     * @return The data files listed
     */
    public Vector<DataFile> getDataFiles() {
        Vector<DataFile> ret = new Vector<DataFile>();
        for (int x = 0; x < tabbedPane.getTabCount(); x++) {
            if (getTab(x).source instanceof DataFile) {
                ret.add((DataFile) getTab(x).source);
            }
        }
        return ret;
    }

    /**
     * Returns the data file or plot of the selected tab.
     * @return The selected tab's data file or plot, or null without a tab
     */
    public Object getSelectedDataFileObject() {
        int index = tabbedPane.getSelectedIndex();
        return index < 0 ? null : getTab(index).source;
    }

    /**
     * Returns the data file of the selected tab.
     * @return The selected data file, or null when the selected tab lists a plot
     * @throws JavapenoException if no tab is selected
     */
    public DataFile getSelectedDataFile() throws JavapenoException {
        int index = tabbedPane.getSelectedIndex();
        if (index < 0) {
            throw new JavapenoException("No data file is selected in the reaction list");
        }
        Object source = getTab(index).source;
        // A plot tab gives null here rather than an exception.
        return source instanceof DataFile ? (DataFile) source : null;
    }

    /**
     * Returns the list of the selected tab.
     * @return The selected tab's list, or null when there is none or it is a tree
     */
    public JList getList() {
        int index = tabbedPane.getSelectedIndex();
        // A tree tab gives null, as does having no tab.
        if (index < 0 || !(getTab(index).list instanceof JList)) {
            return null;
        }
        return (JList) getTab(index).list;
    }

    /**
     * Returns the list (a FilteredJList, or the tree of an AMPX library) of every tab.
     * @return The lists in tab order
     * @throws JavapenoException if a tab holds no list
     */
    public JComponent[] getLists() throws JavapenoException {
        JComponent[] ret = new JComponent[tabbedPane.getTabCount()];
        for (int x = 0; x < ret.length; x++) {
            ret[x] = getTab(x).list;
            // Every tab gets a list in fill, so a null here means fill has not run for that tab.
            if (ret[x] == null) {
                throw new JavapenoException("Reaction list tab " + x + " holds no list");
            }
        }
        return ret;
    }

    /**
     * Returns the original indices of the items selected in the selected tab
     * (tree rows for an AMPX tree).
     * @return The selected indices, empty when nothing is selected
     */
    public int[] getSelectedIndices() {
        int index = tabbedPane.getSelectedIndex();
        if (index < 0) {
            return new int[0];
        }
        JComponent list = getTab(index).list;
        if (list instanceof JList) {
            return ((JList) list).getSelectedIndices();
        }
        // Any list that is not a JList is a tree; getSelectionRows returns null when nothing is
        // selected.
        int[] rows = ((JTree) list).getSelectionRows();
        return rows == null ? new int[0] : rows;
    }

    /**
     * Returns the items selected in the selected tab: JpenoItems for a data file,
     * Profiles for a plot.  Only leaves count in an AMPX tree.
     * @return The selected items, empty when nothing is selected
     */
    public Object[] getSelectedObjects() {
        int index = tabbedPane.getSelectedIndex();
        if (index < 0) {
            return new Object[0];
        }
        JComponent list = getTab(index).list;
        if (list instanceof JList) {
            return ((JList) list).getSelectedValuesList().toArray();
        }
        Vector<Object> ret = new Vector<Object>();
        TreePath[] paths = ((JTree) list).getSelectionPaths();
        for (int x = 0; paths != null && x < paths.length; x++) {
            // Tree nodes are taken to be JpenoTreeItems.
            JpenoTreeItem node = (JpenoTreeItem) paths[x].getLastPathComponent();
            // Leaves with a negative index are left out.
            if (node.isLeaf() && node.getUserObject().getIndex() >= 0) {
                ret.add(node.getUserObject());
            }
        }
        return ret.toArray();
    }

    /**
     * Reads the selected data file again and lists its reactions anew.
     */
    public void reloadSelectedDataFile() {
        int index = tabbedPane.getSelectedIndex();
        if (index >= 0 && getTab(index).source instanceof DataFile) {
            DataFile df = (DataFile) getTab(index).source;
            try {
                df.reloadFile();
                // The list is rebuilt from the reloaded file, and the title is reset since it may
                // have changed.
                getTab(index).fill();
                tabbedPane.setTitleAt(index, df.getTitle());
            } catch (IOException ie) {
                // On a read error the tab keeps its old list.
                JpenoUtilities.displayError(ie, "Error reloading datafile " + df.getTitle());
            }
        }
    }

    /**
     * Sets whether every listed data file is titled by its file name, and
     * retitles the tabs (and, in the program's list, the plot legends).
     * @param useFileName true to use the file names
     */
    public void applyUseFileNameToAll(boolean useFileName) {
        for (DataFile df : getDataFiles()) {
            // Titles are set on every data file before any tab or legend is refreshed.
            df.setUseFileName(useFileName);
        }
        refreshTitles();
    }

    private RxnTab getTab(int index) {
        return (RxnTab) tabbedPane.getComponentAt(index);
    }

    /**
     * Resets every data file tab title from its file and refreshes the legends.
     */
    private void refreshTitles() {
        for (int x = 0; x < tabbedPane.getTabCount(); x++) {
            if (getTab(x).source instanceof DataFile) {
                tabbedPane.setTitleAt(x, ((DataFile) getTab(x).source).getTitle());
            }
        }
        // Only the program's list refreshes the plot windows.
        if (mainList) {
            WindowManager.getWindowManager().refreshAll();
        }
    }

    /**
     * Plots the selected reactions of the selected data file into the selected plot window.
     * A new window is opened first when asked, or when no plot is selected.
     * @param newWindow Whether to open a new window for the reactions
     */
    private void plotSelected(boolean newWindow) {
        WindowManager wm = WindowManager.getWindowManager();
        try {
            DataFile df = getSelectedDataFile();
            Object[] items = getSelectedObjects();
            // A plot tab gives a null data file, so nothing is plotted from it.
            for (int x = 0; df != null && x < items.length; x++) {
                int index = ((JpenoItem) items[x]).getIndex();
                // A new window is opened for the first item when asked, or whenever no plot is
                // selected; later items go into the window that is then selected.
                if ((newWindow && x == 0) || wm.getSelectedJPlot() == null) {
                    wm.addDefaultWindow(df, index, false);
                }
                wm.addReaction(df, index, false);
                // A new window is named like plotAllReactions does: the plot title, else the
                // reaction, so the Window menu can list it.
                JFrame frame = wm.getSelectedWindow();
                if (frame.getTitle() == null || frame.getTitle().trim().length() == 0) {
                    String title = wm.getSelectedJPlot() == null ? null : wm.getSelectedJPlot().getTitle();
                    frame.setTitle(title == null || title.trim().length() == 0 ? ((JpenoItem) items[x]).getText() : title);
                    wm.handleMenuNeeds();
                }
                // The window is shown after each reaction is added.
                frame.setVisible(true);
            }
        } catch (JavapenoException je) {
            je.displayMessage(null, "Error plotting the selected reactions");
        }
    }

    /**
     * Leaves the reaction under a Control + double click selected alone: each Control press
     * toggles the reaction, so the second press of the double click took it off again.
     * @param e The double click on a reaction list (a JList, or the tree of an AMPX library)
     */
    public static void selectControlClicked(MouseEvent e) {
        // The clicked item becomes the only selection in the list.
        if (e.isControlDown() && e.getComponent() instanceof JList) {
            JList list = (JList) e.getComponent();
            list.setSelectedIndex(list.locationToIndex(e.getPoint()));
        } else if (e.isControlDown()) {
            // Any component other than a JList is taken to be a JTree.
            JTree tree = (JTree) e.getComponent();
            tree.setSelectionPath(tree.getPathForLocation(e.getX(), e.getY()));
        }
    }

    private void createPopup() {
        popup = new JPopupMenu();
        addPopupItem("Calculator...", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PlotopusCalculatorDialog calc = new PlotopusCalculatorDialog(
                        JOptionPane.getFrameForComponent(ReactionList.this), false, null, getSelectedDataFileObject());
                calc.setLocationRelativeTo(ReactionList.this);
                calc.setVisible(true);
            }
        });
    }

    private void addPopupItem(String text, ActionListener al) {
        JMenuItem item = new JMenuItem(text);
        item.setFont(JpenoOptionsStore.getJpenoOptionsStore().getMenuFont());
        item.addActionListener(al);
        popup.add(item);
    }

    /**
     * Shows the popup on the platform's popup trigger.
     */
    private void showPopup(MouseEvent e) {
        // Nothing happens unless the event is the platform's popup trigger.
        if (e.isPopupTrigger()) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * One tab: the data file or plot, its list and the filter field above the list.
     */
    private class RxnTab extends JPanel {

        private Object source;
        private JpenoRangeType.Type type;
        private JComponent list;

        RxnTab(Object source, JpenoRangeType.Type type) {
            super(new BorderLayout());
            this.source = source;
            this.type = type;
        }

        /**
         * Builds the list from the source's current items.  An AMPX library lists
         * all its reactions in its own filtered tree.
         */
        void fill() {
            // The filter field and scroll pane are dropped so the rebuilt ones are not added
            // twice.
            removeAll();
            // The old list is kept to tell whether a new component was made.
            JComponent old = list;
            JTextField filterField;
            // An AMPX library uses its tree only when all reactions are listed; a list of one
            // reaction type is flat.
            if (source instanceof AmpxDataFile && type == null) {
                FilteredJpenoTree tree = ((AmpxDataFile) source).getRxnTree();
                filterField = tree.getFilterField();
                list = tree;
            } else {
                Object[] items;
                if (source instanceof DataFile) {
                    items = ((DataFile) source).getRxns(type);
                } else {
                    // Any source that is not a data file is taken to be a plot.
                    items = ((JPlot) source).getProfiles().toArray();
                }
                FilteredJList flist = new FilteredJList(items);
                filterField = flist.getFilterField();
                list = flist;
            }
            // An AMPX reload keeps its tree, which already has the listener.
            if (mainList && list != old) {
                // The listener also shows the popup, since it extends PopupListener.
                list.addMouseListener(new PopupListener() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                            // The clicked reaction is selected alone first; then Control opens a
                            // new window for it.
                            selectControlClicked(e);
                            plotSelected(e.isControlDown());
                        }
                    }
                });
            }
            add(filterField, BorderLayout.NORTH);
            add(new JScrollPane(list), BorderLayout.CENTER);
            // Components changed after the tab was shown, so the layout is redone.
            revalidate();
        }
    }
}
