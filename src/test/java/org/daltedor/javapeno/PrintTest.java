/*
 * Prints a 2D and a 3D plot through the File menu while a Swing timer records and closes each
 * dialog that opens. Each Print... click must give a print dialog or a "no print service" message.
 * It then has the 2D plot print itself onto a white image the size of the page format. It checks
 * that exactly one page exists and that the drawing stays inside the imageable area while filling
 * most of its width or height.
 */
package org.daltedor.javapeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ptolemy.plot.Plot;

/**
 * File &gt; Print... of a 2D and a 3D plot reaches the printer job's dialog (there is no
 * printer here); the 2D plot is drawn on one page of the Page Setup format.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PrintTest {

    @Test
    void printMenuReachesThePrinterJobAndThePlotFillsOnePage(@TempDir File dir) throws Exception {
        // The plot file has one data set of three points, added below as reaction 0.
        DataFile df = DesktopSupport.open(ProgramSupport.write(dir, "print.plt",
                "DataSet: measured", "1, 1", "2, 4", "3, 2"));
        WindowManager wm = WindowManager.getWindowManager();
        Plot[] plot = new Plot[1];
        List<String> shown = new ArrayList<String>();
        // Windows that exist beforehand are excluded, so the timer only records and closes dialogs
        // opened by the print steps.
        List<Window> before = Arrays.asList(Window.getWindows());
        // Closes whatever the printer job shows: its print dialog, or its notice that no printer
        // exists.
        Timer user = new Timer(200, e -> {
            // Every 200 ms the timer scans for new showing dialogs and records each one before
            // disposing it.
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && !before.contains(w)) {
                    JOptionPane pane = ProgramSupport.find(w, JOptionPane.class, null);
                    // The record is the title plus the option pane's message, or nothing after the
                    // colon when there is no pane. An example is "Message: No print service
                    // found."
                    shown.add(((Dialog) w).getTitle() + ": " + (pane == null ? "" : pane.getMessage()));
                    // Disposing the dialog lets the menu task go on to its next step.
                    w.dispose();
                }
            }
        });
        user.start();
        try {
            // All five menu steps run in one event-thread task: new 2D plot, add reaction, print,
            // new 3D plot, print.
            ProgramSupport.onEdt(() -> {
                ProgramSupport.item(ProgramSupport.menu("File"), "Default 2D Plot").doClick();
                wm.addReaction(df, 0, false);
                plot[0] = ((JavapenoPanel) wm.getSelectedJPlot()).getPlot();
                ProgramSupport.item(ProgramSupport.menu("File"), "Print...").doClick();
                ProgramSupport.item(ProgramSupport.menu("File"), "Default 3D Plot").doClick();
                ProgramSupport.item(ProgramSupport.menu("File"), "Print...").doClick();
            });
        } finally {
            // The timer is stopped in finally, so it cannot close dialogs after this test ends.
            user.stop();
        }
        // Each Print... click must produce exactly one dialog, and the recorded list is shown on
        // failure.
        assertEquals(2, shown.size(), shown.toString());
        for (String s : shown) {
            assertTrue(s.startsWith("Print") || s.equals("Message: No print service found."), s);
        }

        // What the printer job asks the plot to draw on the page.
        PageFormat pf = JpenoOptionsStore.getJpenoOptionsStore().getPageFormat();
        // The page size comes from the page format, truncated to whole pixels. For example, a
        // 612.0 by 792.0 format gives 612 by 792 pixels.
        BufferedImage page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        // The page starts all white, so any other pixel was drawn by the plot.
        g.setColor(Color.white);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        int[] pages = new int[2];
        // print runs on the event thread, and its checked exception is wrapped because the
        // Runnable cannot throw it.
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Page 0 must exist and page 1 must not, so the plot prints on exactly one page.
                pages[0] = plot[0].print(g, pf, 0);
                pages[1] = plot[0].print(g, pf, 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(Printable.PAGE_EXISTS, pages[0]);
        assertEquals(Printable.NO_SUCH_PAGE, pages[1]);
        // The plot is drawn inside the imageable area, scaled to fill its width or its height.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        // This finds the bounding box of the non-white pixels. An all-white page leaves minX at
        // Integer.MAX_VALUE and maxX at -1, so the last check fails.
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (page.getRGB(x, y) != Color.white.getRGB()) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // The lower bounds are truncated to int so they compare with pixel coordinates.
        assertTrue(minX >= (int) pf.getImageableX() && minY >= (int) pf.getImageableY());
        // One pixel of slack allows for rounding at the far edges of the imageable area.
        assertTrue(maxX <= pf.getImageableX() + pf.getImageableWidth() + 1
                && maxY <= pf.getImageableY() + pf.getImageableHeight() + 1);
        // At least one side must span over 90% of the imageable area. For an imageable width of
        // 468, the drawing must be more than 421.2 pixels wide.
        assertTrue(maxX - minX > pf.getImageableWidth() * 0.9
                || maxY - minY > pf.getImageableHeight() * 0.9, minX + "," + minY + " " + maxX + "," + maxY);
    }
}
