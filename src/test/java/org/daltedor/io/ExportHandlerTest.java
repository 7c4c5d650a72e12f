/*
 * Tests File > Export... of a 2D plot and of a table by driving the real menus. Before all tests,
 * a small .plt dataset is opened into a 2D plot, and its frame and panel are kept in static fields
 * that every test shares. Each export runs the menu click on the event thread. Meanwhile a Swing
 * timer answers each new dialog: it picks a filter and file in a file chooser, or presses OK in
 * the PNG options dialog. The table test points the shared frame at a table window for one export
 * and restores it afterwards.
 */
package org.daltedor.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.images.dialog.PngOptions;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * File &gt; Export... of a 2D plot and of a table, with the file chooser and the option dialog
 * answered the way a user would.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ExportHandlerTest
{
    private static JFrame frame;
    private static JavapenoPanel jp;

    @BeforeAll
    static void plot(@TempDir File dir) throws Exception
    {
        // The one dataset, "measured", holds the points (1,1), (2,4) and (3,2); the table test
        // later expects exactly these values.
        DataFile df = DesktopSupport.open(ProgramSupport.write(dir, "export.plt",
                "DataSet: measured", "1, 1", "2, 4", "3, 2"));
        WindowManager wm = WindowManager.getWindowManager();
        ProgramSupport.onEdt(() -> {
            // The menu item is clicked before addReaction, and the window and plot selected
            // afterwards become frame and jp for every test.
            ProgramSupport.item(ProgramSupport.menu("File"), "Default 2D Plot").doClick();
            wm.addReaction(df, 0, false);
            frame = wm.getSelectedWindow();
            jp = (JavapenoPanel) wm.getSelectedJPlot();
        });
    }

    /** Chooses File > Export... while a timer picks the filter and the file, then presses OK. */
    private static void export(String filterDescription, File file) throws Exception
    {
        // Windows open before the export, such as the plot frame, are recorded so the timer
        // answers only the dialogs that the export opens.
        List<Window> before = Arrays.asList(Window.getWindows());
        // The timer repeats every 200 ms on the event thread until it is stopped, so it also
        // answers a dialog that appears after an earlier one closes.
        Timer user = new Timer(200, e -> {
            for (Window w : Window.getWindows())
            {
                if (!w.isShowing() || before.contains(w))
                {continue;}
                JFileChooser chooser = ProgramSupport.find(w, JFileChooser.class, null);
                if (chooser != null)
                {
                    for (FileFilter ff : chooser.getChoosableFileFilters())
                    {
                        // A prefix match lets a short name such as "PNG" select a description that
                        // carries more text; if several filters match, the last one wins.
                        if (ff.getDescription().startsWith(filterDescription))
                        {chooser.setFileFilter(ff);}
                    }
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
                else if (w instanceof PngOptions)
                {ProgramSupport.find(w, AbstractButton.class, "OK").doClick();}
            }
        });
        user.start();
        try {
            SwingUtilities.invokeAndWait(() -> {
                WindowManager.getWindowManager().setSelectedWindow(frame);
                ProgramSupport.item(ProgramSupport.menu("File"), "Export...").doClick();
            });
        }
        finally {
            // Stopping in finally, even when the export throws, keeps the timer from answering
            // dialogs of later tests.
            user.stop();
        }
    }

    @Test
    void pngOfTheSelectedPlotHoldsThePlotsPixels(@TempDir File dir) throws Exception
    {
        export("PNG", new File(dir, "plot"));

        // The extension of the chosen filter is added; directory and filter are remembered.
        BufferedImage png = ImageIO.read(new File(dir, "plot.png"));
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        assertEquals(dir.getAbsolutePath(), jos.getExportDirectory());
        assertEquals(2, jos.getExportFilterIndex());

        int w = jp.getPlot().getWidth();
        int h = jp.getPlot().getHeight();
        assertEquals(w, png.getWidth());
        assertEquals(h, png.getHeight());
        // The live plot is painted into an image of the same size, so the exported PNG can be
        // compared pixel by pixel.
        BufferedImage screen = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> jp.getPlot().paint(screen.getGraphics()));
        // The top-left pixel is taken as background, and the drawn-pixel count keeps two matching
        // blank images from passing.
        int background = png.getRGB(0, 0);
        int drawn = 0;
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                assertEquals(screen.getRGB(x, y), png.getRGB(x, y), "pixel " + x + "," + y);
                if (png.getRGB(x, y) != background)
                {drawn++;}
            }
        }
        assertTrue(drawn > 1000, "axes, labels and the dataset are drawn: " + drawn);
    }

    @Test
    void epsOfTheSelectedPlotIsOnePostScriptPageWithTheLegend(@TempDir File dir) throws Exception
    {
        export("Encapsulated PostScript", new File(dir, "plot.EPS"));

        // An extension of the chosen format, in any case, is kept as it is.
        String eps = new String(Files.readAllBytes(new File(dir, "plot.EPS").toPath()),
                StandardCharsets.US_ASCII);
        // The bounding box starts at 50, 50, so a plot 400 by 300 would give "50 50 450 350".
        assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n%%BoundingBox: 50 50 "
                + (jp.getPlot().getWidth() + 50) + " " + (jp.getPlot().getHeight() + 50) + "\n"));
        assertTrue(eps.contains("(measured) show"), eps);
        assertTrue(eps.contains("setrgbcolor"), eps);
        assertTrue(eps.contains("lineto"), eps);
        assertTrue(eps.endsWith("showpage\n%%EOF\n"));
    }

    @Test
    void tableWithoutPlotIsWrittenAsTabSeparatedText(@TempDir File dir) throws Exception
    {
        // A one-element array lets the event-thread lambda hand back the table window that
        // createTable selects.
        JFrame[] table = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            WindowManager wm = WindowManager.getWindowManager();
            wm.setSelectedWindow(frame);
            jp.createTable();
            table[0] = wm.getSelectedWindow();
        });
        JFrame plot = frame;
        // export() selects frame before clicking, so frame is pointed at the table for this one
        // call; finally restores it for the other tests.
        frame = table[0];
        try {
            export("Text File", new File(dir, "table"));
        }
        finally {
            frame = plot;
            SwingUtilities.invokeAndWait(() -> table[0].dispose());
        }

        List<String> lines = Files.readAllLines(new File(dir, "table.txt").toPath());
        // The column headings, then one line per row of the table.
        assertEquals(4, lines.get(0).split("\t").length, lines.get(0));
        // The rows come in reverse order of the data, x 3, 2, 1, each followed by its y value
        // three times, which matches the four headings.
        assertEquals(Arrays.asList("3.0\t2.0\t2.0\t2.0", "2.0\t4.0\t4.0\t4.0", "1.0\t1.0\t1.0\t1.0"),
                lines.subList(1, lines.size()));
        assertEquals(1, JpenoOptionsStore.getJpenoOptionsStore().getTableExportFilterIndex());
    }
}
