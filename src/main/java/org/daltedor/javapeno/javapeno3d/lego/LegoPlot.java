package org.daltedor.javapeno.javapeno3d.lego;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Node;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Color3b;
import javax.vecmath.Color3f;

import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.javapeno3d.AbstractPlotBuilder;
import org.daltedor.javapeno.javapeno3d.J3DDirty;
import org.daltedor.javapeno.javapeno3d.Plot3D;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Lego plot of binned 3D data: one coloured bar per populated bin, standing in the plot box
 * (x and y from -0.5 to 0.5, z from 0 to 1) with the axes along the box edges.
 * <BR>
 * The plotted data set is the secondary data while it is switched on, otherwise the data. Only
 * the user window of the data is drawn; bins that are empty (0) or outside the window are left
 * out. When more bins are populated than the sparsifying threshold, the bars are replaced by one
 * line per few bins while a mouse button is held, so dragging stays fast.
 */
public class LegoPlot extends Plot3D {

    private int sparsifyThreshold;

    /** Builds the bars, the box and the axes, and holds the labels, fonts, colour and flags */
    private LegoBuilder builder;

    /** Blocks (child 0) or thinned lines (child 1); null while the plot is not sparsified */
    private volatile Switch barSwitch;

    public LegoPlot(JpenoApplet ja) {
        super(ja);
        initState();
    }

    public LegoPlot(TransformGroup t, int ixa, int iya, int iza, J3DDirty d, JpenoApplet ja) {
        super(t, ixa, iya, iza, d, ja);
        initState();
    }

    /**
     * Starting state from the preferences.
     */
    private void initState() {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        builder = new LegoBuilder();
        // Plot3D starts with the same scale as the builder.
        super.setScale(builder.getScale());
        // The threshold is read once here. Later changes go through setSparsifyThreshold and apply
        // from the next build.
        sparsifyThreshold = jos.getPlotSpars3d();
    }

    protected Node createPlot() {
        return builder.createRoot();
    }

    /**
     * Adds the behavior that thins the bars while a mouse button is held.
     */
    protected BranchGroup defineMouseBehaviour(Node scene) {
        BranchGroup bg = super.defineMouseBehaviour(scene);
        Behavior sparsify = new SparsifyBehavior();
        // Without scheduling bounds the behavior would never be triggered.
        sparsify.setSchedulingBounds(getDefaultBounds());
        bg.addChild(sparsify);
        return bg;
    }

    public void setData(J3DData d) {
        data = d;
    }

    /**
     * Redraws the plot from the current data, ranges, labels, fonts, colours and flags. Does
     * nothing before the plot is initialised, since the first build happens then.
     */
    public void updatePlot() {
        builder.rebuild();
    }

    public double getScale() {
        return builder.getScale();
    }

    /**
     * Sets the text scale of the axes (model units per box); used at the next build.
     */
    public void setScale(double s) {
        builder.setScale(s);
        super.setScale(s);
    }

    public String getXAxisLabel() {
        return builder.getXAxisLabel();
    }

    public String getYAxisLabel() {
        return builder.getYAxisLabel();
    }

    public String getZAxisLabel() {
        return builder.getZAxisLabel();
    }

    public void setXAxisLabel(String l) {
        builder.setXAxisLabel(l);
    }

    public void setYAxisLabel(String l) {
        builder.setYAxisLabel(l);
    }

    public void setZAxisLabel(String l) {
        builder.setZAxisLabel(l);
    }

    public Color getTextColor() {
        return builder.getTextColor();
    }

    public void setTextColor(Color c) {
        builder.setTextColor(c);
    }

    public Color getForegroundColor() {
        return builder.getTextColor();
    }

    public float getTransLevel() {
        return builder.getTransLevel();
    }

    /**
     * Sets the transparency of the bars, from 0 (opaque) to 1 (invisible); takes effect at once.
     */
    public void setTransLevel(float t) {
        builder.setTransLevel(t);
    }

    public int getSparsifyThreshold() {
        return sparsifyThreshold;
    }

    public void setSparsifyThreshold(int s) {
        sparsifyThreshold = s;
    }

    public boolean getLogZscaling() {
        return builder.getLogZ();
    }

    /**
     * Plots log10 of z (positive values only) at the next update.
     */
    public void setLogZscaling(boolean b) {
        builder.setLogZ(b);
    }

    public Font getLabelFont() {
        return builder.getLabelFont();
    }

    public Font getTickFont() {
        return builder.getTickFont();
    }

    public void setLabelFont(Font f) {
        builder.setLabelFont(f);
    }

    public void setTickFont(Font f) {
        builder.setTickFont(f);
    }

    /**
     * Writes one quad (four vertices sharing a normal and a colour) from vertex v on; returns
     * the next free vertex.
     */
    private static int quad(float[] coords, float[] normals, float[] colors, int v, Color3f c,
            float nx, float ny, float nz, float... p) {
        for (int k = 0; k < 4; k++) {
            // Each vertex takes three floats, so vertex v starts at v * 3; for example, v = 8
            // writes floats 24 to 35. The arrays need room for four more vertices.
            int o = (v + k) * 3;
            coords[o] = p[k * 3];
            coords[o + 1] = p[k * 3 + 1];
            coords[o + 2] = p[k * 3 + 2];
            normals[o] = nx;
            normals[o + 1] = ny;
            normals[o + 2] = nz;
            colors[o] = c.x;
            colors[o + 1] = c.y;
            colors[o + 2] = c.z;
        }
        return v + 4;
    }

    /**
     * Builds the bars of the window; the box, the axes and the window come from the base.
     */
    private class LegoBuilder extends AbstractPlotBuilder {

        LegoBuilder() {
            super(LegoPlot.this);
        }

        /**
         * Empty (0) bins are not drawn either.
         */
        protected double height(double z) {
            // A negative height is the marker buildData uses to skip a bin.
            if (z == 0.0) {
                return -1;
            }
            return super.height(z);
        }

        protected BranchGroup buildData() {
            BranchGroup bg = new BranchGroup();
            bg.setCapability(BranchGroup.ALLOW_DETACH);
            // This is cleared before any early return, so the sparsify behavior never flips a
            // switch from an earlier build.
            barSwitch = null;
            if (active == null) {
                return bg;
            }
            // The window bounds are inclusive; for example, xFirst = 3 and xLast = 7 give nx = 5.
            int nx = xLast - xFirst + 1;
            int ny = yLast - yFirst + 1;
            if (nx <= 0 || ny <= 0) {
                return bg;
            }
            double[][] heights = new double[nx][ny];
            int populated = 0;
            for (int i = 0; i < nx; i++) {
                for (int j = 0; j < ny; j++) {
                    heights[i][j] = height(active.zAt(xIndex(i), yIndex(j)));
                    if (heights[i][j] >= 0) {
                        populated++;
                    }
                }
            }
            // No bars means no geometry, since a QuadArray of zero vertices is not built.
            if (populated == 0) {
                return bg;
            }

            // Five quads of four vertices per bar
            float[] coords = new float[populated * 60];
            // 5 quads × 4 vertices × 3 floats gives 60 floats per bar. For example, 10 bars need
            // 600 floats and 200 vertices, which matches the populated * 20 below.
            float[] normals = new float[populated * 60];
            float[] colors = new float[populated * 60];
            int v = 0;
            for (int i = 0; i < nx; i++) {
                for (int j = 0; j < ny; j++) {
                    float h = (float) heights[i][j];
                    if (h < 0) {
                        continue;
                    }
                    // Bin i covers [-0.5 + i/nx, -0.5 + (i+1)/nx]. For example, nx = 4 and i = 1
                    // give -0.25 to 0. The double cast avoids integer division.
                    float x0 = (float) (-0.5 + (double) i / nx);
                    float x1 = (float) (-0.5 + (double) (i + 1) / nx);
                    float y0 = (float) (-0.5 + (double) j / ny);
                    float y1 = (float) (-0.5 + (double) (j + 1) / ny);
                    Color3f c = litColor(i, j);
                    // top, front, back, left, right; counter-clockwise seen from outside
                    v = quad(coords, normals, colors, v, c, 0, 0, 1,
                            x0, y0, h, x1, y0, h, x1, y1, h, x0, y1, h);
                    v = quad(coords, normals, colors, v, c, 0, -1, 0,
                            x0, y0, 0, x1, y0, 0, x1, y0, h, x0, y0, h);
                    v = quad(coords, normals, colors, v, c, 0, 1, 0,
                            x1, y1, 0, x0, y1, 0, x0, y1, h, x1, y1, h);
                    v = quad(coords, normals, colors, v, c, -1, 0, 0,
                            x0, y1, 0, x0, y0, 0, x0, y0, h, x0, y1, h);
                    v = quad(coords, normals, colors, v, c, 1, 0, 0,
                            x1, y0, 0, x1, y1, 0, x1, y1, h, x1, y0, h);
                }
            }
            QuadArray quads = new QuadArray(populated * 20, GeometryArray.COORDINATES
                    | GeometryArray.NORMALS | GeometryArray.COLOR_3);
            quads.setCoordinates(0, coords);
            quads.setNormals(0, normals);
            quads.setColors(0, colors);

            // The same blocks shape is either added directly or becomes child 0 of the switch.
            Shape3D blocks = new Shape3D(quads, createDataAppearance());

            // A count equal to the threshold still draws plain blocks.
            if (populated <= sparsifyThreshold) {
                bg.addChild(blocks);
                return bg;
            }

            // Thinned view: one vertical line for every k-th bin in x and y, about threshold lines
            int k = (int) Math.ceil(Math.sqrt((double) populated / sparsifyThreshold));
            // The LineArray size is fixed at construction, so the lines are counted first with the
            // same stepping as the fill loop below.
            int lines = 0;
            for (int i = 0; i < nx; i += k) {
                for (int j = 0; j < ny; j += k) {
                    if (heights[i][j] >= 0) {
                        lines++;
                    }
                }
            }
            Switch sw = new Switch(0);
            // Child 0 (the blocks) shows first. Switch write access is needed to change the child
            // while the graph is live.
            sw.setCapability(Switch.ALLOW_SWITCH_WRITE);
            sw.addChild(blocks);
            if (lines > 0) {
                LineArray wire = new LineArray(lines * 2, GeometryArray.COORDINATES
                        | GeometryArray.COLOR_3);
                int n = 0;
                for (int i = 0; i < nx; i += k) {
                    for (int j = 0; j < ny; j += k) {
                        if (heights[i][j] < 0) {
                            continue;
                        }
                        // The line stands at the bin centre; for example, nx = 4 and i = 1 give x
                        // = -0.125.
                        float x = (float) (-0.5 + (i + 0.5) / nx);
                        float y = (float) (-0.5 + (j + 0.5) / ny);
                        // The line colour comes straight from the data, not from litColor as for
                        // the bars.
                        Color3b c = active.colorAt(xIndex(i), yIndex(j), isGrayScale());
                        wire.setCoordinate(n, new float[] { x, y, 0f });
                        wire.setColor(n++, c);
                        wire.setCoordinate(n, new float[] { x, y, (float) heights[i][j] });
                        wire.setColor(n++, c);
                    }
                }
                sw.addChild(new Shape3D(wire));
            } else {
                // The empty group keeps the switch at two children, so index 1 always exists.
                sw.addChild(new BranchGroup());
            }
            bg.addChild(sw);
            // This is published only once the switch is complete, so the behavior never sees a
            // half-built one.
            barSwitch = sw;
            return bg;
        }
    }

    /**
     * Shows the thinned lines while a mouse button is held on the canvas and the bars again
     * when it is released.
     */
    private class SparsifyBehavior extends Behavior {

        /**
         * Only press and release wake it; dragging itself costs nothing here.
         */
        private WakeupOr wakeup = new WakeupOr(new WakeupCriterion[] {
                new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED),
                new WakeupOnAWTEvent(MouseEvent.MOUSE_RELEASED) });

        public void initialize() {
            wakeupOn(wakeup);
        }

        public void processStimulus(Enumeration criteria) {
            while (criteria.hasMoreElements()) {
                Object wc = criteria.nextElement();
                if (wc instanceof WakeupOnAWTEvent) {
                    AWTEvent[] events = ((WakeupOnAWTEvent) wc).getAWTEvent();
                    // Read once so a rebuild cannot swap the switch mid-loop. While it is null,
                    // the events are ignored.
                    Switch sw = barSwitch;
                    for (int i = 0; i < events.length && sw != null; i++) {
                        // Any button press shows the lines and any release shows the blocks. When
                        // several events arrive together, the last one wins.
                        sw.setWhichChild(events[i].getID() == MouseEvent.MOUSE_PRESSED ? 1 : 0);
                    }
                }
            }
            wakeupOn(wakeup);
        }
    }

}
