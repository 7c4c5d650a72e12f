/*
 * Builds a one-matrix, 3-group covariance library with ScaleFileSupport and plots it through
 * Plot3DSupport with the standard deviation option on. It checks that the window splits, with the
 * 3D builder on top and a 2D panel below. Hide in the format editor then unsplits it, so the same
 * builder becomes the window's selected plot. A real screen capture then confirms that its canvas
 * still paints red bars.
 */
package org.daltedor.javapeno.gui.windows;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JSplitPane;

import org.daltedor.io.ScaleFileSupport;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.javapeno3d.Plot3DSupport;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SplitWindowTest {

    @TempDir
    File dir;

    /**
     * With the standard deviation shown, a COVERX matrix of a 3-group library splits its window
     * into the 3D plot above the 2D standard deviation plot; Hide in the format editor unsplits it.
     */
    @Test
    void coverxSplitsAndFormatEditorUnsplits() throws Exception {
        ProgramSupport.start();
        // The option must be set before plotting, because the split is chosen when the matrix is
        // plotted.
        JpenoOptionsStore.getJpenoOptionsStore().setPlotCoverxStdDev(true);
        // One full 3-group matrix
        int groups = 3;
        // bounds holds groups + 1 edges: the loop gives 1e7, about 5.62e6 and about 3.16e6, and
        // the last edge is set to 1e-5 after it.
        float[] bounds = new float[groups + 1];
        // band holds two entries per group, groups and then j + 1, which gives 3,1,3,2,3,3, plus
        // one final entry of 3.
        int[] band = new int[2 * groups + 1];
        float[] cov = new float[groups * groups];
        for (int j = 0; j < groups; j++) {
            bounds[j] = (float) Math.pow(10, 7 - j * 0.25);
            band[2 * j] = groups;
            band[2 * j + 1] = j + 1;
            // Only the diagonal is filled, with 0.01, 0.02 and 0.03 for j = 0, 1, 2; every
            // off-diagonal entry stays 0.
            cov[j * groups + j] = 0.01f * (1 + j % 5);
        }
        bounds[groups] = 1e-5f;
        band[2 * groups] = groups;
        File file = new ScaleFileSupport(true).record(ScaleFileSupport.text("COVERX TEST", 40))
                .record(groups, groups, 0, 1, 0, 1, 0).record(bounds)
                .record(92235, 18, 92235, 18, 1).record(band).record(cov).write(new File(dir, "cov.lib"));
        Plot3DBuilder p = Plot3DSupport.plot(file, 0);

        WindowManager wm = WindowManager.getWindowManager();
        // Plot3DSupport.plot has already waited for rendering, so the split window is in place
        // when this is checked.
        assertTrue(wm.getSelectedWindow() instanceof SplitWindow);
        JSplitPane split = ProgramSupport.find(wm.getSelectedWindow(), JSplitPane.class, null);
        assertSame(p, split.getTopComponent());
        assertTrue(split.getBottomComponent() instanceof JavapenoPanel);

        ProgramSupport.onEdt(() -> wm.showFormatEditor(0));
        ProgramSupport.onEdt(ProgramSupport.showing(AbstractButton.class, "Hide")::doClick);
        // After Hide the window is no longer a SplitWindow, yet the selected JPlot is still the
        // builder that was on top.
        assertFalse(wm.getSelectedWindow() instanceof SplitWindow);
        assertSame(p, wm.getSelectedJPlot());
        // The moved canvas draws its bars on the screen again
        Rectangle[] area = new Rectangle[1];
        // getLocationOnScreen throws unless the component is showing, so this polls for the moved
        // canvas first.
        ProgramSupport.waitFor("moved plot", () -> p.getPlot().isShowing());
        ProgramSupport.onEdt(() -> area[0] = new Rectangle(p.getPlot().getLocationOnScreen(), p.getPlot().getSize()));
        // The pause gives the moved canvas time to repaint before the screen is read.
        Thread.sleep(1000);
        // Robot copies the actual screen pixels, so this checks on-screen drawing, not an
        // off-screen image.
        assertTrue(ProgramSupport.count(new Robot().createScreenCapture(area[0]), Color.red) > 50);
    }
}
