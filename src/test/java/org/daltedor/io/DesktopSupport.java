package org.daltedor.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.windows.ReactionList;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;

/**
 * Test support: opens files in the running program through FileHandler like File &gt; Open
 * Dataset, and records the commands a profile sends to its 2D plot.
 */
public final class DesktopSupport
{
    private DesktopSupport()
    {}

    /**
     * Opens the file through {@link FileHandler#_open(java.net.URL)} and returns the data file of
     * the reaction list tab it added.
     */
    public static DataFile open(File f) throws Exception
    {
        return awaitNewTab(() -> new FileHandler()._open(f.toURI().toURL()));
    }

    /**
     * Starts the program, runs the action and waits until the data file tab it adds (the program
     * adds it on a thread of its own) is selected.
     */
    public static DataFile awaitNewTab(ProgramSupport.ThrowingRunnable action) throws Exception
    {
        ProgramSupport.start();
        ReactionList list = WindowManager.getWindowManager().getRxnList();
        // The tab count is taken before the action, so only a tab added after it is accepted.
        int before = list.getDataFiles().size();
        action.run();
        // An array lets the wait lambda hand the tab back.
        DataFile[] added = new DataFile[1];
        ProgramSupport.waitFor("a new reaction list tab", () -> {
            // ReactionList.addTab holds the list's lock while the tab is added but not yet selected.
            synchronized (list)
            {
                Vector<DataFile> files = list.getDataFiles();
                added[0] = files.size() > before ? files.lastElement() : null;
                // Returning only once the new tab is selected lets later calls on the selected tab
                // see this file.
                return added[0] != null && list.getSelectedDataFileObject() == added[0];
            }
        });
        return added[0];
    }

    /** The texts listed in the selected tab of the reaction list. */
    public static List<String> listed() throws Exception
    {
        ListModel model = WindowManager.getWindowManager().getRxnList().getList().getModel();
        List<String> ret = new ArrayList<String>();
        for (int x = 0; x < model.getSize(); x++)
        {ret.add(model.getElementAt(x).toString());}
        return ret;
    }

    /** A 2D plot panel that adds every command it reads to the list. */
    public static JavapenoPanel recordingPanel(List<String> commands)
    {
        return new JavapenoPanel(null)
        {
            @Override
            public void read(String line)
            {
                // Commands are trimmed so keyword prefixes match; super.read keeps the plot
                // drawing as usual.
                commands.add(line.trim());
                super.read(line);
            }
        };
    }

    /**
     * Selects reaction index in the reaction list tab just opened, adds it to a new 2D plot and
     * returns the numbers of the plot commands starting with the given keyword (e.g. "hist:"),
     * one array per command.
     */
    public static List<double[]> plotted(DataFile df, int index, String keyword) throws Exception
    {
        return plotted(df, index, keyword, false);
    }

    /** As {@link #plotted(DataFile, int, String)}, in a plot set to unit lethargy or not. */
    public static List<double[]> plotted(DataFile df, int index, String keyword, boolean lethargy)
            throws Exception
    {
        return plotted(df, index, keyword, lethargy, false);
    }

    /** As {@link #plotted(DataFile, int, String, boolean)}, on a log y axis or not. */
    public static List<double[]> plotted(DataFile df, int index, String keyword, boolean lethargy, boolean yLog)
            throws Exception
    {
        List<String> commands = new ArrayList<String>();
        JavapenoPanel panel = recordingPanel(commands);
        JList list = WindowManager.getWindowManager().getRxnList().getList();
        // The selection must be in place on the event thread before addProfile reads it.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
        // Axis and lethargy settings come before addProfile so the recorded commands reflect them.
        panel.setYLog(yLog);
        panel.setLethargy(lethargy);
        panel.addProfile(df, index);

        List<double[]> ret = new ArrayList<double[]>();
        for (String c : commands)
        {
            if (c.startsWith(keyword))
            {
                // "hist: 1, 2.5" with keyword "hist:" becomes {1.0, 2.5}.
                ret.add(Arrays.stream(c.substring(keyword.length()).split(","))
                        .mapToDouble(s -> Double.parseDouble(s.trim())).toArray());
            }
        }
        return ret;
    }
}
