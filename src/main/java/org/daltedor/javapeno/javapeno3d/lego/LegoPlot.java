package org.daltedor.javapeno.javapeno3d.lego;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Appearance;
import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Color3b;
import javax.vecmath.Color3f;

import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.javapeno3d.J3DDirty;
import org.daltedor.javapeno.javapeno3d.Plot3D;
import org.daltedor.javapeno.javapeno3d.axis.AxisBuilder;
import org.daltedor.javapeno.javapeno3d.axis.XAcrossAxisBuilder;
import org.daltedor.javapeno.javapeno3d.axis.XAxisBuilder;
import org.daltedor.javapeno.javapeno3d.axis.YAcrossAxisBuilder;
import org.daltedor.javapeno.javapeno3d.axis.YAxisBuilder;
import org.daltedor.javapeno.javapeno3d.axis.ZAcrossAxisBuilder;
import org.daltedor.javapeno.javapeno3d.axis.ZAxisBuilder;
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

    private String xLabel;

    private String yLabel;

    private String zLabel;

    private Color textColor;

    private Font labelFont;

    private Font tickFont;

    private double scale;

    private float transLevel;

    private int sparsifyThreshold;

    private boolean logZscaling;

    /** Group returned by createPlot; the two groups below are swapped in and out of it */
    private BranchGroup plotRoot;

    /** The bars */
    private BranchGroup dataGroup;

    /** The box and the axes */
    private BranchGroup axesGroup;

    /** Blocks (child 0) or thinned lines (child 1); null while the plot is not sparsified */
    private volatile Switch barSwitch;

    // Window of the current build
    private J3DData active;

    private int xFirst, xLast, yFirst, yLast;

    private double zLow, zHigh;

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
        xLabel = "";
        yLabel = "";
        zLabel = "";
        textColor = jos.getTextColor3d();
        labelFont = jos.getLabelFont3D();
        tickFont = jos.getTickFont3D();
        scale = jos.getPlotScale3d();
        super.setScale(scale);
        sparsifyThreshold = jos.getPlotSpars3d();
        logZscaling = false;
        ta = new TransparencyAttributes();
        ta.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        ta.setCapability(TransparencyAttributes.ALLOW_MODE_WRITE);
        setTransLevel(jos.getPlotTrans3d() / 100f);
    }

    protected Node createPlot() {
        plotRoot = new BranchGroup();
        plotRoot.setCapability(Group.ALLOW_CHILDREN_READ);
        plotRoot.setCapability(Group.ALLOW_CHILDREN_WRITE);
        plotRoot.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        computeWindow();
        dataGroup = buildBars();
        axesGroup = buildAxes();
        plotRoot.addChild(dataGroup);
        plotRoot.addChild(axesGroup);
        return plotRoot;
    }

    /**
     * Adds the behavior that thins the bars while a mouse button is held.
     */
    protected BranchGroup defineMouseBehaviour(Node scene) {
        BranchGroup bg = super.defineMouseBehaviour(scene);
        Behavior sparsify = new SparsifyBehavior();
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
        if (!isInit()) {
            return;
        }
        computeWindow();
        BranchGroup bars = buildBars();
        BranchGroup axes = buildAxes();
        dataGroup.detach();
        axesGroup.detach();
        dataGroup = bars;
        axesGroup = axes;
        plotRoot.addChild(dataGroup);
        plotRoot.addChild(axesGroup);
    }

    /**
     * Redraws the box and the axes only (labels, fonts, text colour).
     */
    private void updateAxes() {
        if (!isInit()) {
            return;
        }
        computeWindow();
        BranchGroup axes = buildAxes();
        axesGroup.detach();
        axesGroup = axes;
        plotRoot.addChild(axesGroup);
    }

    /**
     * Finds the data set drawn and its window: the integer bins of the X and Y user ranges and
     * the Z user range (as log10 exponents when log z scaling is on).
     */
    private void computeWindow() {
        active = (plotSecondaryData && secData != null) ? secData : data;
        if (active == null || active.isDataNull()) {
            active = null;
            xFirst = 0;
            xLast = 1;
            yFirst = 0;
            yLast = 1;
            zLow = 0;
            zHigh = 1;
            return;
        }
        xFirst = (int) active.getXMinU();
        xLast = (int) active.getXMaxU();
        yFirst = (int) active.getYMinU();
        yLast = (int) active.getYMaxU();
        zLow = active.getZMinU();
        zHigh = active.getZMaxU();
        if (logZscaling) {
            if (zLow <= 0) {
                // The smallest positive value in the window
                double smallest = Double.MAX_VALUE;
                for (int i = 0; i <= xLast - xFirst; i++) {
                    for (int j = 0; j <= yLast - yFirst; j++) {
                        double z = active.zAt(xIndex(i), yIndex(j));
                        if (z > 0 && z < smallest) {
                            smallest = z;
                        }
                    }
                }
                zLow = (smallest == Double.MAX_VALUE) ? 1 : smallest;
            }
            if (zHigh < zLow) {
                zHigh = zLow;
            }
            zLow = Math.log10(zLow);
            zHigh = Math.log10(zHigh);
        }
        if (zHigh == zLow) {
            // Flat data: the box runs up to the value, so the bars fill it
            zLow = zHigh - (zHigh != 0 ? Math.abs(zHigh) : 1);
        }
    }

    private int xIndex(int bin) {
        return bin + xFirst - (int) active.getXMin();
    }

    private int yIndex(int bin) {
        return bin + yFirst - (int) active.getYMin();
    }

    /**
     * Height in the box of a value, or -1 when the value is not drawn.
     */
    private double height(double z) {
        if (z == -1 || z == 0.0) {
            return -1;
        }
        if (logZscaling) {
            if (z <= 0) {
                return -1;
            }
            z = Math.log10(z);
        }
        double h = (z - zLow) / (zHigh - zLow);
        return Math.max(0, Math.min(1, h));
    }

    private BranchGroup buildBars() {
        BranchGroup bg = new BranchGroup();
        bg.setCapability(BranchGroup.ALLOW_DETACH);
        barSwitch = null;
        if (active == null) {
            return bg;
        }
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
        if (populated == 0) {
            return bg;
        }

        // Five quads of four vertices per bar
        float[] coords = new float[populated * 60];
        float[] normals = new float[populated * 60];
        float[] colors = new float[populated * 60];
        int v = 0;
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                float h = (float) heights[i][j];
                if (h < 0) {
                    continue;
                }
                float x0 = (float) (-0.5 + (double) i / nx);
                float x1 = (float) (-0.5 + (double) (i + 1) / nx);
                float y0 = (float) (-0.5 + (double) j / ny);
                float y1 = (float) (-0.5 + (double) (j + 1) / ny);
                Color3f c = new Color3f(active.colorAt(xIndex(i), yIndex(j), isGrayScale()).get());
                // The ambient light and one directional light add up to twice the colour, so
                // it is halved to keep the band colour
                c.scale(0.5f);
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

        Appearance app = new Appearance();
        Material mat = new Material();
        mat.setColorTarget(Material.AMBIENT_AND_DIFFUSE);
        mat.setSpecularColor(new Color3f(0f, 0f, 0f));
        app.setMaterial(mat);
        PolygonAttributes pa = new PolygonAttributes();
        pa.setCullFace(PolygonAttributes.CULL_NONE);
        pa.setBackFaceNormalFlip(true);
        app.setPolygonAttributes(pa);
        app.setTransparencyAttributes(ta);
        Shape3D blocks = new Shape3D(quads, app);

        if (populated <= sparsifyThreshold) {
            bg.addChild(blocks);
            return bg;
        }

        // Thinned view: one vertical line for every k-th bin in x and y, about threshold lines
        int k = (int) Math.ceil(Math.sqrt((double) populated / sparsifyThreshold));
        int lines = 0;
        for (int i = 0; i < nx; i += k) {
            for (int j = 0; j < ny; j += k) {
                if (heights[i][j] >= 0) {
                    lines++;
                }
            }
        }
        Switch sw = new Switch(0);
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
                    float x = (float) (-0.5 + (i + 0.5) / nx);
                    float y = (float) (-0.5 + (j + 0.5) / ny);
                    Color3b c = active.colorAt(xIndex(i), yIndex(j), isGrayScale());
                    wire.setCoordinate(n, new float[] { x, y, 0f });
                    wire.setColor(n++, c);
                    wire.setCoordinate(n, new float[] { x, y, (float) heights[i][j] });
                    wire.setColor(n++, c);
                }
            }
            sw.addChild(new Shape3D(wire));
        } else {
            sw.addChild(new BranchGroup());
        }
        bg.addChild(sw);
        barSwitch = sw;
        return bg;
    }

    /**
     * Writes one quad (four vertices sharing a normal and a colour) from vertex v on; returns
     * the next free vertex.
     */
    private static int quad(float[] coords, float[] normals, float[] colors, int v, Color3f c,
            float nx, float ny, float nz, float... p) {
        for (int k = 0; k < 4; k++) {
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
     * The box edges in the text colour and the six axes. New axis builders are made on every
     * build, since their text cannot be changed once live.
     */
    private BranchGroup buildAxes() {
        BranchGroup bg = new BranchGroup();
        bg.setCapability(BranchGroup.ALLOW_DETACH);

        float[][] corners = { { -0.5f, -0.5f }, { 0.5f, -0.5f }, { 0.5f, 0.5f }, { -0.5f, 0.5f } };
        LineArray box = new LineArray(24, GeometryArray.COORDINATES);
        int n = 0;
        for (int c = 0; c < 4; c++) {
            float[] a = corners[c];
            float[] b = corners[(c + 1) % 4];
            box.setCoordinate(n++, new float[] { a[0], a[1], 0f });
            box.setCoordinate(n++, new float[] { b[0], b[1], 0f });
            box.setCoordinate(n++, new float[] { a[0], a[1], 1f });
            box.setCoordinate(n++, new float[] { b[0], b[1], 1f });
            box.setCoordinate(n++, new float[] { a[0], a[1], 0f });
            box.setCoordinate(n++, new float[] { a[0], a[1], 1f });
        }
        Appearance boxApp = new Appearance();
        boxApp.setColoringAttributes(new ColoringAttributes(new Color3f(textColor),
                ColoringAttributes.FASTEST));
        bg.addChild(new Shape3D(box, boxApp));

        XAxisBuilder x = new XAxisBuilder(xLabel);
        prepare(x);
        x.createLabelsNTicks(xFirst, xLast);
        finish(x, bg);
        XAcrossAxisBuilder xa = new XAcrossAxisBuilder(xLabel);
        prepare(xa);
        xa.createLabelsNTicks(xFirst, xLast);
        finish(xa, bg);
        YAxisBuilder y = new YAxisBuilder(yLabel);
        prepare(y);
        y.createLabelsNTicks(yFirst, yLast);
        finish(y, bg);
        YAcrossAxisBuilder ya = new YAcrossAxisBuilder(yLabel);
        prepare(ya);
        ya.createLabelsNTicks(yFirst, yLast);
        finish(ya, bg);
        ZAxisBuilder z = new ZAxisBuilder(zLabel);
        prepare(z);
        if (logZscaling) {
            logTicks(z);
        } else {
            z.createLabelsNTicks(zLow, zHigh);
        }
        finish(z, bg);
        ZAcrossAxisBuilder za = new ZAcrossAxisBuilder(zLabel);
        prepare(za);
        if (logZscaling) {
            logTicks(za);
        } else {
            za.createLabelsNTicks(zLow, zHigh);
        }
        finish(za, bg);
        return bg;
    }

    /**
     * Ticks of a log z axis (zLow and zHigh are exponents): 1, 2, ... 9 times each power of ten
     * in the window, the powers of ten labelled. The window ends are labelled when no power of
     * ten falls inside. The builders' own log ticks are not used: their downward walk never
     * ends when the window starts at a power of ten.
     */
    private void logTicks(AxisBuilder a) {
        double span = zHigh - zLow;
        boolean decade = false;
        for (int e = (int) Math.floor(zLow); e <= zHigh; e++) {
            for (int k = 1; k < 10; k++) {
                double m = e + Math.log10(k);
                if (m >= zLow && m <= zHigh) {
                    a.addTickLabel("1.0E" + e, (m - zLow) / span, k == 1);
                    decade |= (k == 1);
                }
            }
        }
        if (!decade) {
            a.addTickLabel(String.format("%.2G", Math.pow(10, zLow)), 0, true);
            a.addTickLabel(String.format("%.2G", Math.pow(10, zHigh)), 1, true);
        }
    }

    /** setScale first, because it resets colour and fonts to the preferences */
    private void prepare(AxisBuilder a) {
        a.setScale(scale);
        a.setLabelFont(labelFont);
        a.setTickFont(tickFont);
    }

    private void finish(AxisBuilder a, Group g) {
        a.apply();
        a.setTextColor(textColor);
        g.addChild(a.getNode());
    }

    public double getScale() {
        return scale;
    }

    /**
     * Sets the text scale of the axes (model units per box); used at the next build.
     */
    public void setScale(double s) {
        scale = s;
        super.setScale(s);
    }

    public String getXAxisLabel() {
        return xLabel;
    }

    public String getYAxisLabel() {
        return yLabel;
    }

    public String getZAxisLabel() {
        return zLabel;
    }

    public void setXAxisLabel(String l) {
        xLabel = l;
        updateAxes();
    }

    public void setYAxisLabel(String l) {
        yLabel = l;
        updateAxes();
    }

    public void setZAxisLabel(String l) {
        zLabel = l;
        updateAxes();
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color c) {
        textColor = c;
        updateAxes();
    }

    public Color getForegroundColor() {
        return textColor;
    }

    public float getTransLevel() {
        return transLevel;
    }

    /**
     * Sets the transparency of the bars, from 0 (opaque) to 1 (invisible); takes effect at once.
     */
    public void setTransLevel(float t) {
        transLevel = t;
        ta.setTransparencyMode(t > 0 ? TransparencyAttributes.BLENDED : TransparencyAttributes.NONE);
        ta.setTransparency(t);
    }

    public int getSparsifyThreshold() {
        return sparsifyThreshold;
    }

    public void setSparsifyThreshold(int s) {
        sparsifyThreshold = s;
    }

    public boolean getLogZscaling() {
        return logZscaling;
    }

    /**
     * Plots log10 of z (positive values only) at the next update.
     */
    public void setLogZscaling(boolean b) {
        logZscaling = b;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public Font getTickFont() {
        return tickFont;
    }

    public void setLabelFont(Font f) {
        labelFont = f;
        updateAxes();
    }

    public void setTickFont(Font f) {
        tickFont = f;
        updateAxes();
    }

    /**
     * Shows the thinned lines while a mouse button is held on the canvas and the bars again
     * when it is released.
     */
    private class SparsifyBehavior extends Behavior {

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
                    Switch sw = barSwitch;
                    for (int i = 0; i < events.length && sw != null; i++) {
                        sw.setWhichChild(events[i].getID() == MouseEvent.MOUSE_PRESSED ? 1 : 0);
                    }
                }
            }
            wakeupOn(wakeup);
        }
    }

}
