/*
 * Builds plots in two ways: bare Plot instances fed command strings through the plot helper, and
 * 2D windows of the running program made by windowWithProfile or opened by FileHandler. Results
 * are read back through the plot's getters and by painting into a BufferedImage and counting the
 * pixels close to a colour, so drawing checks need no screen. Event-thread work goes through
 * invokeAndWait or ProgramSupport.onEdt, and mouse and key input is dispatched as synthetic
 * events.
 */
package ptolemy.plot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.FileHandler;
import org.daltedor.io.datatypes.constant.ConstantProfile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.FontPicker;
import org.daltedor.javapeno.gui.FormatEditor;
import org.daltedor.javapeno.gui.ProfileDataEditor;
import org.daltedor.javapeno.gui.ProfileEditor;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 2D plot: its drawing, its popup menu and the format editor on it, then the rules of its
 * reader, axes, factors, zoom and rendering.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PlotTest {

    /** Paints the plot at its size. */
    private static BufferedImage paint(Plot plot) throws Exception {
        // The image takes the plot's current size, so the size must be set first; BufferedImage
        // throws on a width or height of zero.
        BufferedImage image = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics g = image.getGraphics();
            // Painting runs on the event thread, and invokeAndWait holds the caller until the
            // image is complete.
            plot.paint(g);
            // The Graphics made from the image is disposed here, since the image, not Swing, owns
            // it.
            g.dispose();
        });
        return image;
    }

    /** Paints the plot at its size and counts the pixels close to the colour. */
    private static int pixels(Plot plot, Color color) throws Exception {
        return ProgramSupport.count(paint(plot), color);
    }

    /** A plot of 400 x 300 pixels with the commands read. */
    private static Plot plot(String... commands) {
        Plot plot = new Plot();
        // A fixed 400 by 300 size gives paint a nonzero area and keeps pixel positions the same in
        // every test.
        plot.setSize(400, 300);
        for (String c : commands) {
            // Each string is read as one command line, in the order given.
            plot.read(c);
        }
        return plot;
    }

    /** A new 2D window of the running program, holding one constant profile. */
    private static JavapenoPanel windowWithProfile() throws Exception {
        ProgramSupport.start();
        WindowManager wm = WindowManager.getWindowManager();
        JavapenoPanel[] panel = new JavapenoPanel[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            wm.getSelectedWindow().setVisible(true);
            panel[0] = (JavapenoPanel) wm.getSelectedJPlot();
            // The constant 2.0 is the value that popupEditsProfile later finds in the data table.
            panel[0].addConstantProfile(2.0, ConstantProfile.Type.CONSTANT_Y);
        });
        return panel[0];
    }

    @TempDir
    File dir;

    /** A histogram with error bars on log axes through the panel, scaled by its factors. */
    @Test
    void drawsDatasetsThroughThePanel() throws Exception {
        JavapenoPanel panel = new JavapenoPanel(true, true, null);
        Plot plot = panel.getPlot();
        plot.setSize(500, 400);
        panel.read("DataSet: flux??Positive\n");
        // Red is set on the current dataset, so the pixel count below finds its bars.
        plot.setColorByDataset(plot.getCurrentDataset(), Color.red);
        panel.read("hist: 5, 100, 50, 200, 1, 10\n");
        // Over the two hist records the largest value is 200, which appears as the y max of
        // log10(200).
        panel.read("hist: 50, 10, 5, 20, 10, 100\n");
        plot.fillPlot();

        assertEquals("flux??Positive", plot.getLegend(0));
        assertArrayEquals(new double[] {0, 2}, plot.getXRange(), 1e-9);
        assertEquals(Math.log10(200), plot.getYMax(), 1e-9);
        int red = pixels(plot, Color.red);
        assertTrue(red > 100, "red pixels: " + red);

        // A multiplier of 10 on dataset 0 adds 1 to the log max: log10(200) becomes log10(2000).
        plot.setMultiplier(10.0, 0);
        assertEquals(Math.log10(2000), plot.getYMax(), 1e-9);
        // With colour off the dataset is not drawn in red, so the count drops to zero.
        plot.setColor(false);
        assertEquals(0, pixels(plot, Color.red));
    }

    /** A .plt dataset with marks and lines off, opened as File &gt; Open Plot, shows a mark at each point. */
    @Test
    void marksDrawnAtPlainPoints() throws Exception {
        File f = ProgramSupport.write(dir, "marks.plt", "Lines: off", "Marks: points", "DataSet: dots", "1, 1",
                "2, 3", "3, 2");
        // awaitNewTab returns once the opened plot has its tab, so the selected JPlot below is the
        // new one.
        DesktopSupport.awaitNewTab(() -> new FileHandler()._openplot(f.toURI().toURL()));
        Plot plot = ((JavapenoPanel) WindowManager.getWindowManager().getSelectedJPlot()).getPlot();
        ProgramSupport.onEdt(() -> {
            // Size, colour and legend are changed on the event thread, because this plot belongs
            // to a live window.
            plot.setSize(400, 300);
            plot.setColorByDataset(0, Color.red);
            plot.setShowLegend(false);
        });
        int red = pixels(plot, Color.red);
        // More than 45 red pixels means about 15 for each of the three points, so every point got
        // a mark.
        assertTrue(red > 3 * 15, "red pixels: " + red);
    }

    /**
     * The plot's popup menu opens the profile editor of the panel's profile, whose Edit Data
     * shows the profile's values in a table.
     */
    @Test
    void popupEditsProfile() throws Exception {
        JavapenoPanel panel = windowWithProfile();
        Plot plot = panel.getPlot();
        JMenuItem[] item = new JMenuItem[1];
        ProgramSupport.onEdt(() -> {
            plot.getSelectionPopup().show(plot, 20, 20);
            // getItem(0) takes the first entry of the Edit Profile submenu, for the one profile
            // the panel holds.
            item[0] = ProgramSupport.find(plot.getSelectionPopup(), JMenu.class, "Edit Profile").getItem(0);
        });
        assertNotNull(item[0], "edit profile item");
        ProgramSupport.onEdt(() -> {
            // The popup is hidden before the item is clicked, as a real menu selection would leave
            // it.
            plot.getSelectionPopup().setVisible(false);
            item[0].doClick();
        });

        ProfileEditor editor = panel.getProfileEditor();
        assertNotNull(editor);
        ProgramSupport.onEdt(() -> ProgramSupport.find(editor, JButton.class, "Edit Data").doClick());
        ProfileDataEditor data = ProgramSupport.showing(ProfileDataEditor.class, null);
        // Row 0, column 1 holds the profile's constant 2.0 from windowWithProfile.
        assertEquals("2.0", ProgramSupport.find(data, JTable.class, null).getValueAt(0, 1).toString());
        ProgramSupport.onEdt(() -> {
            // Both windows are disposed, so later calls to showing cannot find them.
            data.dispose();
            panel.disposeProfileEditor();
        });
    }

    /** Format &gt; Fonts...: a new title size keeps the title's font family. */
    @Test
    void fontSizeKeepsTheFamily() throws Exception {
        Plot plot = windowWithProfile().getPlot();
        // The family is recorded first, so the size change can be checked not to replace it.
        String family = plot.getTitleFont().getFamily();
        ProgramSupport.onEdt(() -> ProgramSupport.item(ProgramSupport.menu("Format"), "Fonts...").doClick());
        FontPicker picker = ProgramSupport.showing(FontPicker.class, null);
        ProgramSupport.onEdt(() -> {
            JTextField size = ProgramSupport.find(picker, JTextField.class, null);
            size.setText("20");
            size.dispatchEvent(new KeyEvent(size, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            picker.dispose();
        });
        assertEquals(20, plot.getTitleFont().getSize());
        assertEquals(family, plot.getTitleFont().getFamily());
    }

    /** Format &gt; Format Plot... changes the selected plot. */
    @Test
    void formatEditorChangesPlot() throws Exception {
        JavapenoPanel panel = windowWithProfile();
        Plot plot = panel.getPlot();
        ProgramSupport.onEdt(() -> ProgramSupport.item(ProgramSupport.menu("Format"), "Format Plot...").doClick());
        FormatEditor editor = ProgramSupport.showing(FormatEditor.class, null);
        // The X-Grid state is read before the click, since the check below expects it flipped
        // whatever it was.
        boolean xgrid = plot.getXGrid();
        ProgramSupport.onEdt(() -> {
            ((JCheckBox) ProgramSupport.after(editor, "X-Grid: ")).doClick();
            ((JCheckBox) ProgramSupport.after(editor, "Y Log: ")).doClick();
        });

        assertEquals(!xgrid, plot.getXGrid());
        assertTrue(plot.getYLog());
        // The legend keeps the suffix carried by the profile.
        assertTrue(plot.getLegend(0).endsWith("??Positive"), plot.getLegend(0));
        ProgramSupport.onEdt(editor::dispose);
    }

    /** Keywords of any case, values trimmed, styles per dataset or as defaults, bad lines skipped. */
    @Test
    void readsTheCommandLanguage() {
        // The strings are read in order: Lines: off and Marks: dots come before any dataset and
        // act as defaults, lines: on applies only to the dataset first, draw: oops is a bad line
        // and is skipped, and the blank-separated 3 4 is a point whose y gives the max of 4.
        Plot plot = plot("Lines: off", "Marks: dots", "DataSet: first\n", "lines: on", "jump:1.0, 2.0",
                "change: 2, 3", "draw: oops", "3 4", "XRange: 0.1,2.5", "DATASET: second", "skip: 1, 1");

        assertFalse(plot.getConnected());
        assertTrue(plot.getConnected(0));
        assertFalse(plot.getConnected(1));
        assertEquals(2, plot.getMarksStyle(1));
        assertEquals("first", plot.getLegend(0));
        assertArrayEquals(new double[] {0.1, 2.5}, plot.getXRange());
        assertEquals(4.0, plot.getYMax());
        assertTrue(plot.getNeverConnected(1));

        // Clearing dataset 0 moves second down to index 0 and makes it current.
        plot.clearDataset(0);
        assertEquals("second", plot.getLegend(0));
        assertEquals(0, plot.getCurrentDataset());
    }

    /** Points become exponents on a log axis and back; constant lines come as natural logs. */
    @Test
    void logAxesConvertPoints() {
        Plot plot = plot("DataSet: a", "100, 0.01", "1000, 1");
        plot.setXLog(true);
        plot.setYLog(true);
        // With log on, points are held as exponents: x 100 gives 2 and y 0.01 gives -2.
        assertEquals(2.0, plot.getXMin(), 1e-12);
        assertEquals(-2.0, plot.getYMin(), 1e-12);

        // ln(1e5), about 11.51, stands for the log10 exponent 5; fillPlot leaves the constant line
        // out of the range, so its top stays below 5.
        plot.read("consty: " + Math.log(1e5));
        plot.fillPlot();
        assertTrue(plot.getYRange()[1] < 5, "a constant line does not fill the plot");

        plot.setXLog(false);
        // Turning log off converts back: the x exponent 3 becomes 1000.
        assertEquals(1000.0, plot.getXMax(), 1e-9);
        plot.read("XRange: 1.0E-5, 1.0E7");
        assertArrayEquals(new double[] {1.0E-5, 1.0E7}, plot.getXRange());
    }

    /** ONE and NEG_ONE divide by the value, a zero value leaves nothing to draw, and a clear keeps them. */
    @Test
    void normalizationScalesDataset() throws Exception {
        Plot plot = plot("DataSet: a", "1, 2", "2, 6");
        // NEG_ONE divides by 4 and negates: y 2 gives -0.5 and y 6 gives -1.5.
        plot.setNormalization(Plot.Normalization.NEG_ONE, 4.0, 0);
        assertEquals(-0.5, plot.getYMax(), 1e-12);
        assertEquals(-1.5, plot.getYMin(), 1e-12);

        // clear(false) empties the data but keeps the normalization, so the new point 8 reads as
        // -2.
        plot.clear(false);
        plot.read("DataSet: again");
        plot.read("1, 8");
        assertEquals(Plot.Normalization.NEG_ONE, plot.getNormalization(0));
        assertEquals(-2.0, plot.getYMax(), 1e-12);

        // ONE with a value of 0 leaves no drawable points, which the zero red count shows.
        plot.setNormalization(Plot.Normalization.ONE, 0.0, 0);
        plot.setColorByDataset(0, Color.red);
        plot.setShowLegend(false);
        plot.fillPlot();
        assertEquals(0, pixels(plot, Color.red));
    }

    /** A drag down and right zooms into the box drawn; a drag up and left fills the plot again. */
    @Test
    void dragZoomsAndFills() throws Exception {
        Plot plot = plot("DataSet: a", "0, 0", "10, 10");
        plot.fillPlot();
        double[] full = plot.getXRange();
        pixels(plot, Color.red);

        // The box runs down and right over 100 by 100 pixels, a quarter of the 400-pixel width, so
        // the new x span comes out under 5.
        drag(plot, 150, 100, 250, 200);
        double[] zoomed = plot.getXRange();
        assertTrue(zoomed[0] > full[0] && zoomed[1] < full[1] && zoomed[1] - zoomed[0] < 5);

        // The same drag reversed, up and left, must restore the full x range exactly.
        drag(plot, 250, 200, 150, 100);
        assertArrayEquals(full, plot.getXRange(), 1e-9);
    }

    /** Options &gt; Fast Rendering paints without antialiasing, so with far fewer shades. */
    @Test
    void fastRenderingTurnsAntialiasingOff() throws Exception {
        Plot plot = plot("TitleText: shades", "DataSet: a", "0, 0", "10, 7", "20, 1");
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        // Antialiasing is turned on first, so the smooth count does not depend on the setting left
        // by earlier tests.
        jos.setFastRendering(false);
        // The number of distinct RGB values over all 400 by 300 pixels measures how many shades
        // were painted.
        long smooth = Arrays.stream(paint(plot).getRGB(0, 0, 400, 300, null, 0, 400)).distinct().count();
        jos.setFastRendering(true);
        long fast = Arrays.stream(paint(plot).getRGB(0, 0, 400, 300, null, 0, 400)).distinct().count();
        // Fast rendering must paint fewer than a third as many distinct colours.
        assertTrue(fast * 3 < smooth, "colours with fast rendering " + fast + ", without " + smooth);
    }

    private static void drag(Plot plot, int x1, int y1, int x2, int y2) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // All three events share one timestamp, taken once.
            long t = System.currentTimeMillis();
            // The press and the release carry a click count of 1 and the drag carries 0; only the
            // press and the drag report button 1 held.
            plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK,
                    x1, y1, 1, false, MouseEvent.BUTTON1));
            plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK,
                    x2, y2, 0, false, MouseEvent.BUTTON1));
            plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, t, 0, x2, y2, 1, false,
                    MouseEvent.BUTTON1));
        });
    }
}
