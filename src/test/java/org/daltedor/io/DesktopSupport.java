package org.daltedor.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.javapeno_2;
import org.daltedor.javapeno.gui.windows.ReactionList;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Test support: starts the program once per JVM as {@code javapeno_2.main} does (its
 * single-instance socket on a free port), opens files through FileHandler like File &gt; Open
 * Dataset, and records the commands a profile sends to its 2D plot.
 */
public final class DesktopSupport
{
    private DesktopSupport()
    {}

    /** Starts the program unless it runs already. */
    public static synchronized void start() throws Exception
    {
        WindowManager wm = WindowManager.getWindowManager();
        if (wm.getServerSocket() != null)
        {return;}

        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        File rc = new File(jos.getConfigurationFileLocation());
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(rc))
        {p.load(in);}
        try (ServerSocket s = new ServerSocket(0))
        {p.setProperty("socket", "" + s.getLocalPort());}
        try (OutputStream out = new FileOutputStream(rc))
        {p.store(out, null);}
        jos.loadConfigurations(rc);

        javapeno_2.main(new String[0]);
    }

    /** Writes the lines to dir/name. */
    public static File write(File dir, String name, String... lines) throws IOException
    {
        File f = new File(dir, name);
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    /**
     * Opens the file through {@link FileHandler#_open(java.net.URL)} and returns the data file of
     * the reaction list tab it added.
     */
    public static DataFile open(File f) throws Exception
    {
        return awaitNewTab(() -> new FileHandler()._open(f.toURI().toURL()));
    }

    /** Something that adds a reaction list tab. */
    public interface Action
    {
        void run() throws Exception;
    }

    /** Runs the action and waits until the data file tab it adds (on a thread) is selected. */
    public static DataFile awaitNewTab(Action action) throws Exception
    {
        ReactionList list = WindowManager.getWindowManager().getRxnList();
        int before = list.getDataFiles().size();
        action.run();
        for (int x = 0; x < 200 && (list.getDataFiles().size() == before
                || list.getSelectedDataFile() != list.getDataFiles().lastElement()); x++)
        {Thread.sleep(50);}
        return list.getDataFiles().lastElement();
    }

    /** The texts listed in the selected tab of the reaction list. */
    public static List<String> listed() throws Exception
    {
        JList list = WindowManager.getWindowManager().getRxnList().getList();
        ListModel model = list.getModel();
        List<String> ret = new ArrayList<String>();
        for (int x = 0; x < model.getSize(); x++)
        {ret.add(model.getElementAt(x).toString());}
        return ret;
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
        final List<String> commands = new ArrayList<String>();
        JavapenoPanel panel = new JavapenoPanel(null)
        {
            @Override
            public void read(String line)
            {
                commands.add(line.trim());
                super.read(line);
            }
        };
        JList list = WindowManager.getWindowManager().getRxnList().getList();
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(index));
        panel.setLethargy(lethargy);
        panel.addProfile(df, index);

        List<double[]> ret = new ArrayList<double[]>();
        for (String c : commands)
        {
            if (c.startsWith(keyword))
            {
                ret.add(Arrays.stream(c.substring(keyword.length()).split(","))
                        .mapToDouble(s -> Double.parseDouble(s.trim())).toArray());
            }
        }
        return ret;
    }
}
