package org.daltedor.javapeno.javapeno3d;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JList;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.windows.WindowManager;

/**
 * Test support for the 3D plots: opens a data file through FileHandler, plots one of its items
 * the way a double click in the reaction list does, and renders the plot off screen as File &gt;
 * Export does.
 */
public final class Plot3DSupport {

    private Plot3DSupport() {
    }

    /** A generic 3D file with one 3x4 block, values 0.5 (lowest) to 4 (highest). */
    public static final String[] GENERIC = { "ft: Sample generic 3D file", "dt: Block one",
        "xl: Source group", "yl: Sink group", "zl: Value", "xn: 1", "xx: 3", "yn: 1", "yx: 4",
        "1 1 0.5", "1 2 1.0", "2 3 2.5", "3 4 4.0", "2 1 1.5", "enddata" };

    /**
     * Opens the file through FileHandler and plots its item index in a new 3D window (Ctrl +
     * double click).
     */
    public static Plot3DBuilder plot(File f, int index) throws Exception {
        DesktopSupport.start();
        DataFile df = DesktopSupport.open(f);
        WindowManager wm = WindowManager.getWindowManager();
        ProgramSupport.onEdt(() -> {
            JList list = wm.getRxnList().getList();
            list.setSelectedIndex(index);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, 5, 5, 2, false, MouseEvent.BUTTON1));
        });
        Plot3DBuilder p = (Plot3DBuilder) wm.getSelectedJPlot();
        // The behaviors of the scene take events once it renders
        ProgramSupport.waitFor("rendering", () -> p.getPlot().getView().getFrameNumber() > 1);
        return p;
    }

    /** The off-screen image of the plot at its size. */
    public static BufferedImage image(Plot3DBuilder p) throws Exception {
        BufferedImage[] img = new BufferedImage[1];
        ProgramSupport.onEdt(() -> img[0] = p.getPlot().getImage(p.getPlot().getWidth(), p.getPlot().getHeight()));
        return img[0];
    }

    /** Number of pixels within 40 of the colour in each component. */
    public static int count(BufferedImage img, int r, int g, int b) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                if (Math.abs((rgb >> 16 & 255) - r) < 40 && Math.abs((rgb >> 8 & 255) - g) < 40
                        && Math.abs((rgb & 255) - b) < 40) {
                    n++;
                }
            }
        }
        return n;
    }
}
