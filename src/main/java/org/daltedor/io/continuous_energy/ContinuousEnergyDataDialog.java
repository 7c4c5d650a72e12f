/*
 * Shows a non-modal dialog with one tab per loaded library resource, each split into a symbol list
 * and a temperature list. Picking a symbol fills the matching temperature list. Load Selection
 * turns the chosen temperatures, plus the zero-temperature file for that symbol, into "file:"
 * paths and hands them to FileHandler. Search lets the user pick the same kind of set from disk,
 * checked by validateFileSelection. Both buttons share the paths field and the loadingThreadCount
 * counter, which openFiles reads and decrements.
 */
package org.daltedor.io.continuous_energy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.daltedor.io.FileHandler;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoUtilities;

public class ContinuousEnergyDataDialog extends JDialog {

    JPanel mainPanel;
    JTabbedPane tabbedPane;
    JButton loadButton, cancelButton, otherSourceButton, searchButton;
    ContinuousEnergyLibrary libraryModel;
    ListSelectionListener leftPanelSelectionListener, rightPanelSelectionListener;
    String paths[] = null;
    JButton loadingIconButton;
    /**
     * Raised before each openFiles call and lowered in its finally block; the loading icon is
     * hidden when the count returns to zero.
     */
    int loadingThreadCount;
    JpenoOptionsStore jos;
    JpenoApplet ja;
    /**
     * Final dialog size. The constructor's last setPreferredSize and setSize calls use it,
     * replacing the tabbed pane's preferred size set just before.
     */
    Dimension size = new Dimension(350, 500);

    public ContinuousEnergyDataDialog(ContinuousEnergyLibrary libraryModel, JpenoApplet ja) {
        loadingThreadCount = 0;
        jos = JpenoOptionsStore.getJpenoOptionsStore();
        this.ja = ja;
        this.libraryModel = libraryModel;
        setModal(false);
        setTitle("Continuous Energy Data Dialog");
        cancelButton = new JButton("Close");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        searchButton = new JButton("Search");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                // Opens in the data folder under the configured directory, the same folder
                // RightPanel builds its paths from.
                chooser.setCurrentDirectory(new File(jos.getScaleDirectoryPath() + File.separator + "data"));
                int retVal = chooser.showOpenDialog(tabbedPane);
                // if the user selected a file
                if (retVal == JFileChooser.APPROVE_OPTION) {
                    File[] files = chooser.getSelectedFiles();
                    boolean valid = validateFileSelection(files);
                    if (valid) {
                        // Each file gets a "file:" prefix here, matching what getFileUrlPaths does
                        // for Load Selection.
                        paths = new String[files.length];
                        for (int i = 0; i < files.length; i++) {
                            paths[i] = "file:" + files[i].getPath();
                        }
                        // Unlike Load Selection, this path does not make the loading icon visible
                        // before opening.
                        loadingThreadCount++;
                        openFiles();
                    }
                }
            }
        });

        loadingIconButton = new JButton(new ImageIcon(getClass().getResource("/extras/loading-bar.gif")));
        loadingIconButton.setEnabled(false);
        loadingIconButton.setVisible(false);

        loadButton = new JButton("Load Selection");
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadButtonActionPerformed(e);
            }
        });
        // no action is attached to this button and it is not added to the dialog

        otherSourceButton = new JButton("Select other source");
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createRigidArea(new Dimension(20, 10)));
        buttonBox.add(cancelButton);
        buttonBox.add(searchButton);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(loadingIconButton);
        buttonBox.add(loadButton);
        buttonBox.add(Box.createRigidArea(new Dimension(20, 10)));

        // One listener instance serves every tab; it finds the right panel from the event source
        // instead of holding a reference.
        leftPanelSelectionListener = new SymbolListSelectionListener();

        tabbedPane = new JTabbedPane();
        // Tab i shows resource i, so tab order follows the order in which loadLibrary was called.
        for (int i = 0; i < libraryModel.getNumResources(); i++) {
            TabPanel tab = new TabPanel(i, libraryModel);
            tab.setSymbolSelectionListener(leftPanelSelectionListener);
            tabbedPane.add(tab);
            tabbedPane.setTitleAt(i, libraryModel.getResourceName(i));
        }
        // With no resources loaded there is no tab 0, and JTabbedPane throws
        // IndexOutOfBoundsException here.
        tabbedPane.setSelectedIndex(0);

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        mainPanel.add(buttonBox, BorderLayout.PAGE_END);

        add(mainPanel);
        setMinimumSize(tabbedPane.getPreferredSize());
        setPreferredSize(tabbedPane.getPreferredSize());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setPreferredSize(size);
        setSize(size);
    }

    /**
     * Accepts a set only if it has two or more files, at least one path ending in _0, at least one
     * other name containing a dot, and the same text before the first underscore in every name.
     * For example, abc_0 with abc_600.0 passes, abc_0 with abc_600 fails for lacking a dot, and
     * abc_0 with abd_600.0 fails the prefix check. Each failure shows an error box and returns
     * false.
     */
    public static boolean validateFileSelection(File[] files) {
        if (files.length < 2) {
            displayError("Must select zero K file and at least one temperature dependent file");
            return false;
        }

        boolean foundZero = false;
        boolean foundDep = false;
        for (int i = 0; i < files.length; i++) {
            if (files[i].toString().endsWith("_0")) {
                foundZero = true;
            } else {
                String filename = files[i].getName();
                if (filename.contains(".")) {
                    foundDep = true;
                }
            }
        }

        if (!(foundZero && foundDep)) {
            displayError("Must select zero k file and at least one temperature dependent file\n");
            return false;
        }

        // Checks every pair of names. A name with no underscore makes indexOf return -1, and
        // substring then throws.
        for (int i = 0; i < (files.length - 1); i++) {
            String filename1 = files[i].getName();
            filename1 = filename1.substring(0, filename1.indexOf("_"));
            for (int j = (i + 1); j < files.length; j++) {
                String filename2 = files[j].getName();
                filename2 = filename2.substring(0, filename2.indexOf("_"));
                if (!filename1.equals(filename2)) {
                    displayError("All files must be from the same isotope");
                    return false;
                }
            }
        }

        return true;
    }

    public static void displayError(String message) {
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Works on the visible tab only; an empty selection returns before any state changes.
     */
    public void loadButtonActionPerformed(ActionEvent e) {
        RightPanel rpanel = ((TabPanel) tabbedPane.getSelectedComponent()).getRightPanel();
        paths = rpanel.getSelectedPaths();
        if (paths.length == 0) {
            return;
        }
        // The array from getSelectedPaths is prefixed in place, so /dir/data/lib/f1_0 becomes
        // file:/dir/data/lib/f1_0.
        paths = getFileUrlPaths(paths);
        // Clearing after copying the paths means a second click loads nothing until the user
        // selects again.
        rpanel.clearSelectedPaths();
        rpanel.invalidate();
        loadingIconButton.setVisible(true);
        loadingThreadCount++;
        openFiles();
    }

    /**
     * run() is called directly, not on a new thread, so the files are read on the calling thread,
     * which for the buttons is the Swing event thread.
     */
    public void openFiles() {
        Runnable openFileRun = new Runnable() {

            public void run() {
                FileHandler fhandler = new FileHandler();
                fhandler.setApplet(ja);
                try {
                    // Reads the paths field when it runs, so it loads whatever the last button
                    // stored there.
                    fhandler.openKenovaCrossSectionDataFile(paths, true);
                } catch (IOException ie) {
                    JpenoUtilities.displayError(ie, "Error reading datafile\n");
                    ie.printStackTrace();
                    return;
                } finally {
                    loadingThreadCount--;
                    if (loadingThreadCount == 0) {
                        loadingIconButton.setVisible(false);
                    }
                }
            }
        };
        openFileRun.run();
    }

    public String[] getFilePaths() {
        return paths;
    }

    /**
     * Changes and returns the same array it was given; null gives null.
     */
    public String[] getFileUrlPaths(String[] pathlist) {
        if (pathlist == null) {
            return null;
        }
        for (int i = 0; i < pathlist.length; i++) {
            pathlist[i] = "file:" + pathlist[i];
        }
        return pathlist;
    }

    /**
     * One tab holds the symbol list on the left and the temperature list on the right, joined by a
     * horizontal split pane.
     */
    private class TabPanel extends JPanel {

        ContinuousEnergyLibrary libraryModel;
        Dimension size;
        JSplitPane splitPane;
        LeftPanel leftPanel;
        RightPanel rightPanel;
        Integer index;
        HashMap<String, String> selectedFiles;

        TabPanel(int tabIndex, ContinuousEnergyLibrary model) {
            super(new BorderLayout());
            libraryModel = model;
            index = tabIndex;
            size = new Dimension(400, 500);
            setPreferredSize(size);
            setMinimumSize(size);
            rightPanel = new RightPanel(index, libraryModel);
            leftPanel = new LeftPanel(index, libraryModel);
            // The left panel keeps this link so the shared listener can reach the right panel from
            // a list event.
            leftPanel.setAssociatedRightPanel(rightPanel);
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
            selectedFiles = new HashMap<String, String>();
            add(splitPane, BorderLayout.CENTER);
        }

        void selectSymbol(int index) {
            rightPanel.setSelectedSymbol(index);
        }

        void setSymbolSelectionListener(ListSelectionListener listener) {
            leftPanel.setListListener(listener);
        }

        public RightPanel getRightPanel() {
            return rightPanel;
        }
    }

    /**
     * A single-selection list of the resource's symbols, in the order they were read from the
     * file.
     */
    private class LeftPanel extends JPanel {

        ContinuousEnergyLibrary libraryModel;
        JList jlist;
        JScrollPane jscrollpane;
        Integer index;
        ListSelectionListener listener;
        RightPanel rightPanel;

        LeftPanel(Integer tabIndex, ContinuousEnergyLibrary model) {
            super(new BorderLayout());
            libraryModel = model;
            index = tabIndex;
            jlist = new JList(libraryModel.getResourceSymbols(index));
            jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            jscrollpane = new JScrollPane(jlist);
            add(jscrollpane, BorderLayout.CENTER);
            add(new JLabel("Symbols:"), BorderLayout.NORTH);
        }

        void setListListener(ListSelectionListener listener) {
            this.listener = listener;
            jlist.addListSelectionListener(listener);
        }

        void setAssociatedRightPanel(RightPanel panel) {
            this.rightPanel = panel;
        }

        RightPanel getRightPanel() {
            return rightPanel;
        }
    }

    /**
     * Shows the temperatures of the symbol chosen on the left and turns a multiple selection of
     * them into file paths.
     */
    private class RightPanel extends JPanel {

        ContinuousEnergyLibrary libraryModel;
        Integer index;
        JList jlist;
        JScrollPane jscrollpane;
        /**
         * Set by setSelectedSymbol. getSelectedPaths reads it only when some temperature is
         * selected, which needs that call to have filled the list first.
         */
        ContinuousEnergyLibraryItem selectedItem = null;

        RightPanel(Integer tabIndex, ContinuousEnergyLibrary model) {
            super(new BorderLayout());
            libraryModel = model;
            index = tabIndex;
            jlist = new JList();
            jlist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            jscrollpane = new JScrollPane(jlist);
            add(jscrollpane, BorderLayout.CENTER);
            add(new JLabel("Temperatures:"), BorderLayout.NORTH);
        }

        void setSelectedSymbol(int itemIndex) {
            // An itemIndex of -1, as when nothing is selected, makes Vector.get throw; the null
            // check only covers a null entry.
            ContinuousEnergyLibraryItem item = libraryModel.getResourceItem(index, itemIndex);
            if (item == null) {
                return;
            }
            selectedItem = item; // e.g. He-4
            jlist.removeAll();
            // A new JList replaces the old one inside the scroll pane, so the field refers to the
            // list now on screen; its first temperature is preselected.
            jlist = new JList(item.getTemperatures());
            jlist.setSelectedIndex(0);
            jscrollpane.setViewportView(jlist);
        }

        /**
         * Returns one more path than there are selected temperatures: the zero-temperature file
         * first, then one per selection. For example, file id f1 with 300 and 600 selected gives
         * .../f1_0, .../f1_300 and .../f1_600, each under the configured directory, then data,
         * then the resource directory.
         */
        public String[] getSelectedPaths() {
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            int[] selectedIndices = jlist.getSelectedIndices();
            if (selectedIndices.length == 0) {
                return new String[0];
            }
            String[] paths = new String[selectedIndices.length + 1];
            paths[0] = jos.getScaleDirectoryPath() + File.separator + "data" + File.separator +
                    libraryModel.getResourceDirectory(index) + File.separator + selectedItem.getFileId() + "_0";
            for (int i = 0; i < selectedIndices.length; i++) {
                paths[i + 1] = jos.getScaleDirectoryPath() + File.separator + "data" + File.separator +
                        libraryModel.getResourceDirectory(index) + File.separator + selectedItem.getFileId() + "_" +
                        selectedItem.getTemperature(selectedIndices[i]);
            }

            return paths;
        }

        public void clearSelectedPaths() {
            jlist.clearSelection();
        }
    }

    public class SymbolListSelectionListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // This only acts once the value has stopped adjusting, so every completed selection,
            // including keyboard moves, is handled.
            if (e.getValueIsAdjusting() == true) {
                return;
            }
            JList list = ((JList) e.getSource());
            // The list sits in a JViewport, inside a JScrollPane, inside the LeftPanel, hence the
            // three getParent calls; changing that nesting breaks the cast.
            RightPanel rp = ((LeftPanel) list.getParent().getParent().getParent()).getRightPanel();
            rp.setSelectedSymbol(list.getSelectedIndex());
        }
    }

    /**
     * Loads each bundled resource from a fixed directory, printing its relative path, then shows
     * the dialog with no applet. The first IOException stops the remaining loads, but the dialog
     * still opens.
     */
    public static void main(String[] args) {
        ContinuousEnergyLibrary library = new ContinuousEnergyLibrary();
        try {
            for (int i = 0; i < Constants.NUM_RESOURCES; i++) {
                System.out.println(Constants.getResourcePath(i));
                library.loadLibrary(new File("/Users/someuser/Desktop/Scale6.0/" + Constants.getResourcePath(i)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ContinuousEnergyDataDialog d = new ContinuousEnergyDataDialog(library, null);
        d.setVisible(true);
    }
}
