/*
 * Exercises the 3D plot of the running program. Each test plots item 0 of a file through
 * Plot3DSupport, drives the canvas with synthetic mouse and key events on the event thread, and
 * reads the outcome back. The private helpers take a snapshot of the canvas's TransformGroup
 * transform and split it into rotation and translation, so view changes can be compared
 * numerically. Colours are counted in off-screen images from Plot3DSupport.image. Pauses and polls
 * cover the time between dispatching an event and the scene applying it.
 */
package org.daltedor.javapeno.javapeno3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractButton;
import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.daltedor.io.ScaleFileSupport;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.javapeno3d.surface.SurfacePlot;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Plot3DTest {

    @TempDir
    File dir;

    /**
     * Shift + popup trigger on a lego plot opens the 3D popup; its Format Options opens the
     * format editor, whose Plot Type switches the lego plot to a surface plot that exports.
     */
    @Test
    void popupFormatSwitchesToSurface() throws Exception {
        // GENERIC is a 3 by 4 block with five populated bins valued from 0.5 to 4.
        Plot3DBuilder p = Plot3DSupport.plot(ProgramSupport.write(dir, "sample.j3d", Plot3DSupport.GENERIC), 0);
        Plot3D lego = p.getPlot();
        // The popup is triggered with Shift held, the combination that opens the 3D popup.
        ProgramSupport.onEdt(() -> ProgramSupport.popup(lego, InputEvent.SHIFT_DOWN_MASK));
        ProgramSupport.onEdt(ProgramSupport.showing(AbstractButton.class, "Format Options")::doClick);
        ProgramSupport.onEdt(ProgramSupport.showing(AbstractButton.class, "Surface Plot")::doClick);

        // Switching the plot type swaps the canvas inside the same builder, so p now returns a
        // SurfacePlot while lego still refers to the old canvas.
        assertTrue(p.getPlot() instanceof SurfacePlot);
        assertEquals("Sink group", p.getYLabel());
        assertTrue(p.getPlot().getDirty() == lego.getDirty(), "the view state passes to the new plot");
        BufferedImage img = Plot3DSupport.image(p);
        // The thresholds are counts of pixels close to each colour: over 1000 blue for the many
        // empty bins, and over 20 red for the single peak of 4.0.
        assertTrue(ProgramSupport.count(img, new Color(0, 0, 220)) > 1000, "the empty bins are blue");
        assertTrue(ProgramSupport.count(img, new Color(220, 0, 0)) > 20, "the peak is red");
    }

    /**
     * A left drag turns the plot and marks the view dirty; the next rotation step starts from the
     * dragged view (not the angles from before the drag) and clears the mark.
     */
    @Test
    void rotationStepStartsFromTheDraggedView() throws Exception {
        Plot3DBuilder p = Plot3DSupport.plot(ProgramSupport.write(dir, "sample.j3d", Plot3DSupport.GENERIC), 0);
        Plot3D c = p.getPlot();
        Matrix3d before = rotation(c);
        // Each row holds an event id and one coordinate used for both x and y, so the drag runs
        // diagonally from (100,100) to (180,180) in steps of 40.
        int[][] drag = { { MouseEvent.MOUSE_PRESSED, 100 }, { MouseEvent.MOUSE_DRAGGED, 140 },
            { MouseEvent.MOUSE_DRAGGED, 180 }, { MouseEvent.MOUSE_RELEASED, 180 } };
        for (int[] e : drag) {
            // Only the release drops the button-down mask, as in a real drag.
            ProgramSupport.onEdt(() -> c.dispatchEvent(new MouseEvent(c, e[0], System.currentTimeMillis(),
                    e[0] == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, e[1], e[1], 1, false,
                    MouseEvent.BUTTON1)));
            // The pause gives the scene time to take each event before the next one is sent.
            Thread.sleep(300);
        }
        // The dirty mark can be set after the events are dispatched, so it is polled.
        ProgramSupport.waitFor("dirty view", () -> p.isMouseDirty());
        Matrix3d dragged = rotation(c);
        // A tolerance of 0.05 absorbs rounding, so the drag must change some rotation element by
        // more than that.
        assertTrue(!dragged.epsilonEquals(before, 0.05), "the drag turned the plot");

        // A step of zero about every axis isolates the starting point: any change from the dragged
        // view would come from restoring the pre-drag angles.
        ProgramSupport.onEdt(() -> c.rotateStep(0, 0, 0, p));
        assertTrue(!p.isMouseDirty());
        assertTrue(rotation(c).epsilonEquals(dragged, 0.05), "a zero step keeps the dragged view");
    }

    /**
     * Arrow keys move the plot by 0.1, Shift+arrow turns it by 10 degrees about its own place,
     * Home puts back the starting view.
     */
    @Test
    void keysMoveTurnAndReset() throws Exception {
        Plot3DBuilder p = Plot3DSupport.plot(ProgramSupport.write(dir, "sample.j3d", Plot3DSupport.GENERIC), 0);
        Plot3D c = p.getPlot();
        // The pause lets the view settle before the starting transform that Home must restore is
        // taken.
        Thread.sleep(1000);
        Transform3D start = transform(c);

        key(c, KeyEvent.VK_RIGHT, 0);
        ProgramSupport.waitFor("move", () -> translation(c).x != translation(start).x);
        // The right arrow adds exactly 0.1 to the x translation, within 1e-6.
        assertEquals(translation(start).x + 0.1, translation(c).x, 1e-6);

        Matrix3d moved = rotation(c);
        Vector3d place = translation(c);
        key(c, KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
        ProgramSupport.waitFor("turn", () -> !rotation(c).epsilonEquals(moved, 1e-6));
        // The expected rotation is rotY(-10 degrees) multiplied on the left of the moved rotation,
        // that is, a turn about the scene's Y axis applied on top of the current orientation.
        Matrix3d expected = new Matrix3d();
        expected.rotY(Math.toRadians(-10));
        expected.mul(moved);
        assertTrue(rotation(c).epsilonEquals(expected, 1e-6));
        // The translation stays put, so the turn happens in place and not about the origin.
        assertTrue(translation(c).epsilonEquals(place, 1e-6), "turned in place");

        key(c, KeyEvent.VK_HOME, 0);
        // Home must bring back the whole starting transform, translation and rotation alike.
        ProgramSupport.waitFor("home", () -> transform(c).epsilonEquals(start, 1e-6));
    }

    /**
     * A lego plot with more populated bins than the sparsifying threshold shows thin lines while
     * a mouse button is held, and its bars again when released.
     */
    @Test
    void heldMouseThinsABigLegoPlot() throws Exception {
        Plot3DBuilder p = Plot3DSupport.plot(ProgramSupport.write(dir, "sample.j3d", Plot3DSupport.GENERIC), 0);
        // A threshold of 2 lies below GENERIC's five populated bins, so this small plot counts as
        // big enough to thin.
        ProgramSupport.onEdt(() -> p.setThreshold(2));
        Plot3D c = p.getPlot();
        // The red count before any press is the reference for the bars.
        int bars = ProgramSupport.count(Plot3DSupport.image(p), Color.red);
        ProgramSupport.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 10, 10, 1, false, MouseEvent.BUTTON1)));
        // The half-second pauses give the scene time to redraw before each image is taken.
        Thread.sleep(500);
        int held = ProgramSupport.count(Plot3DSupport.image(p), Color.red);
        ProgramSupport.onEdt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1)));
        Thread.sleep(500);
        int released = ProgramSupport.count(Plot3DSupport.image(p), Color.red);
        // Bars must pass 500 red pixels so that the test that held falls below a tenth of them
        // means something.
        assertTrue(bars > 500 && held < bars / 10, "lines while held: " + held + " of " + bars);
        // After release the bars come back to within 20 pixels of the first count.
        assertEquals(bars, released, 20);
    }

    /** Every resize of the canvas by more than 20 pixels rescales the plot, by the smaller side. */
    @Test
    void resizeRescalesThePlot() throws Exception {
        Plot3DBuilder p = Plot3DSupport.plot(ProgramSupport.write(dir, "sample.j3d", Plot3DSupport.GENERIC), 0);
        Plot3D c = p.getPlot();
        int w = c.getWidth();
        int h = c.getHeight();
        double before = transform(c).getScale();
        // Growing both sides by 200 goes well past 20 pixels in each direction.
        ProgramSupport.onEdt(() -> c.setSize(w + 200, h + 200));
        ProgramSupport.waitFor("rescale", () -> transform(c).getScale() != before);
        // The scale grows in the ratio of the new smaller side to the old one; for a 400 by 300
        // canvas that is 500 / 300, about 1.667 times.
        assertEquals(before * (Math.min(w, h) + 200) / Math.min(w, h), transform(c).getScale(), 1e-6);
    }

    /**
     * With the correlation coefficient preference on, a COVERX matrix plots its correlation
     * coefficients: 0.002 / sqrt(0.01 * 0.04) = 0.1 off the diagonal.
     */
    @Test
    void coverxPlotsCorrelationWhenPreferred() throws Exception {
        ProgramSupport.start();
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        // The finally block turns the preference off again, so it cannot carry over into later
        // tests in the same program.
        jos.setPlotCoverxCoCo(true);
        try {
            // Two groups with bounds 2e7, 1e3 and 1e-5, band 2,1,2,2,2 and a row-major covariance
            // of 0.01, 0.002, 0.002, 0.04.
            File file = new ScaleFileSupport(true).record(ScaleFileSupport.text("COVERX TEST", 40))
                    .record(2, 2, 0, 1, 0, 1, 0).record(2e7f, 1e3f, 1e-5f).record(92235, 18, 92235, 18, 1)
                    .record(2, 1, 2, 2, 2).record(0.01f, 0.002f, 0.002f, 0.04f).write(new File(dir, "cov.lib"));
            Plot3DBuilder p = Plot3DSupport.plot(file, 0);

            assertEquals("Correlation Coefficient", p.getZLabel());
            // Index [0][1] is an off-diagonal cell of the secondary data, which holds the
            // coefficient, not the covariance.
            assertEquals(0.1, p.getPlot().getSecondaryData().getData()[0][1], 1e-6);
        } finally {
            jos.setPlotCoverxCoCo(false);
        }
    }

    /**
     * Sends a KEY_PRESSED event alone with no character, which is all the plot's key handling is
     * given here.
     */
    private static void key(Plot3D c, int code, int modifiers) throws Exception {
        ProgramSupport.onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * Copies the TransformGroup's current transform into a new Transform3D, so each call is a
     * separate snapshot that later changes do not alter.
     */
    private static Transform3D transform(Plot3D c) {
        Transform3D t = new Transform3D();
        c.getTransGroup().getTransform(t);
        return t;
    }

    /**
     * Transform3D.get(Matrix3d) gives the normalized rotation part, so changes in scale do not
     * show in these comparisons.
     */
    private static Matrix3d rotation(Plot3D c) {
        Matrix3d m = new Matrix3d();
        transform(c).get(m);
        return m;
    }

    /**
     * Transform3D.get(Vector3d) gives the translation part.
     */
    private static Vector3d translation(Transform3D t) {
        Vector3d v = new Vector3d();
        t.get(v);
        return v;
    }

    private static Vector3d translation(Plot3D c) {
        return translation(transform(c));
    }
}
