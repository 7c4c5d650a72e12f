package org.daltedor.javapeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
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

/**
 * Job 30: File &gt; Print... of a 2D and a 3D plot reaches the printer job's dialog (there is no
 * printer here), and a confirmed dialog prints the 2D plot on one page of the Page Setup format.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PrintTest {

    @Test
    void printMenuReachesThePrinterJobAndThePlotFillsOnePage(@TempDir File dir) throws Exception {
        DesktopSupport.start();
        DataFile df = DesktopSupport.open(DesktopSupport.write(dir, "print.plt",
                "DataSet: measured", "1, 1", "2, 4", "3, 2"));
        WindowManager wm = WindowManager.getWindowManager();
        JavapenoPanel[] jp = new JavapenoPanel[1];
        List<String> shown = new ArrayList<String>();
        List<Window> before = Arrays.asList(Window.getWindows());
        // Closes whatever the printer job shows: its print dialog, or its notice that no printer
        // exists.
        Timer user = new Timer(200, e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof Dialog && !before.contains(w)) {
                    JOptionPane pane = find(w, JOptionPane.class);
                    shown.add(((Dialog) w).getTitle() + ": " + (pane == null ? "" : pane.getMessage()));
                    w.dispose();
                }
            }
        });
        user.start();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    item(wm.getTitleBar().getJMenuBar(), "Default 2D Plot").doClick();
                    wm.addReaction(df, 0, false);
                    jp[0] = (JavapenoPanel) wm.getSelectedJPlot();
                    item(wm.getTitleBar().getJMenuBar(), "Print...").doClick();
                    item(wm.getTitleBar().getJMenuBar(), "Default 3D Plot").doClick();
                    item(wm.getTitleBar().getJMenuBar(), "Print...").doClick();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } finally {
            user.stop();
        }
        assertEquals(2, shown.size(), shown.toString());
        for (String s : shown) {
            assertTrue(s.startsWith("Print") || s.equals("Message: No print service found."), s);
        }

        // The same call with a printer job whose dialog is confirmed.
        RecordingJob job = new RecordingJob();
        SwingUtilities.invokeAndWait(() -> jp[0].print(job, jp[0].getWidth(), jp[0].getHeight()));
        PageFormat pf = JpenoOptionsStore.getJpenoOptionsStore().getPageFormat();
        assertSame(pf, job.format);
        assertEquals(Printable.PAGE_EXISTS, job.pages.get(0));
        assertEquals(Printable.NO_SUCH_PAGE, job.pages.get(1));
        // The plot is drawn inside the imageable area, scaled to fill its width or its height.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < job.page.getHeight(); y++) {
            for (int x = 0; x < job.page.getWidth(); x++) {
                if (job.page.getRGB(x, y) != Color.white.getRGB()) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        assertTrue(minX >= (int) pf.getImageableX() && minY >= (int) pf.getImageableY());
        assertTrue(maxX <= pf.getImageableX() + pf.getImageableWidth() + 1
                && maxY <= pf.getImageableY() + pf.getImageableHeight() + 1);
        assertTrue(maxX - minX > pf.getImageableWidth() * 0.9
                || maxY - minY > pf.getImageableHeight() * 0.9, minX + "," + minY + " " + maxX + "," + maxY);
    }

    /** A printer job whose dialog is confirmed and which prints onto an image. */
    static class RecordingJob extends PrinterJob {
        Printable printable;
        PageFormat format;
        BufferedImage page;
        List<Integer> pages = new ArrayList<Integer>();

        @Override
        public void setPrintable(Printable p) {
            setPrintable(p, defaultPage());
        }

        @Override
        public void setPrintable(Printable p, PageFormat f) {
            printable = p;
            format = f;
        }

        @Override
        public void setPageable(Pageable document) {
        }

        @Override
        public boolean printDialog() {
            return true;
        }

        @Override
        public PageFormat pageDialog(PageFormat page) {
            return page;
        }

        @Override
        public PageFormat defaultPage(PageFormat page) {
            return (PageFormat) page.clone();
        }

        @Override
        public PageFormat validatePage(PageFormat page) {
            return page;
        }

        @Override
        public void print() throws PrinterException {
            page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, page.getWidth(), page.getHeight());
            pages.add(printable.print(g, format, 0));
            pages.add(printable.print(g, format, 1));
        }

        @Override
        public void setCopies(int copies) {
        }

        @Override
        public int getCopies() {
            return 1;
        }

        @Override
        public String getUserName() {
            return "test";
        }

        @Override
        public void setJobName(String jobName) {
        }

        @Override
        public String getJobName() {
            return "test";
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }
    }

    private static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
