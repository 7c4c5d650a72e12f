package org.daltedor.javapeno.javapeno3d;

import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JList;

import org.daltedor.io.DesktopSupport;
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
        DesktopSupport.open(f);
        WindowManager wm = WindowManager.getWindowManager();
        ProgramSupport.onEdt(() -> {
            JList list = wm.getRxnList().getList();
            list.setSelectedIndex(index);
            // Control with a double click opens a new 3D window rather than plotting into the
            // selected one.
            ProgramSupport.click(list, 2, InputEvent.CTRL_DOWN_MASK);
        });
        // The new window is selected, so its plot is the builder just made.
        Plot3DBuilder p = (Plot3DBuilder) wm.getSelectedJPlot();
        // The behaviors of the scene take events once it renders
        ProgramSupport.waitFor("rendering", () -> p.getPlot().getView().getFrameNumber() > 1);
        return p;
    }

    /** The off-screen image of the plot at its size. */
    public static BufferedImage image(Plot3DBuilder p) throws Exception {
        BufferedImage[] img = new BufferedImage[1];
        // The canvas is sized and imaged on the event thread.
        ProgramSupport.onEdt(() -> img[0] = p.getPlot().getImage(p.getPlot().getWidth(), p.getPlot().getHeight()));
        return img[0];
    }
}
