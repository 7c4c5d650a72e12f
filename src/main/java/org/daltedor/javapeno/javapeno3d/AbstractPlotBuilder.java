package org.daltedor.javapeno.javapeno3d;

import java.awt.Color;
import java.awt.Font;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;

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
 * Builds the scene of a plot of binned 3D data in the plot box (x and y from -0.5 to 0.5, z from
 * 0 to 1): the data geometry made by the subclass, the box edges in the text colour and the six
 * axes along them. It holds the plot's labels, fonts, text colour, text scale, transparency and
 * log z flag, and the window of the data set drawn.
 * <BR>
 * The data set drawn is the secondary data of the plot while it is switched on, otherwise the
 * data. The data geometry and the axes sit in two detachable groups under one root, so either
 * can be rebuilt while the plot is live.
 */
public abstract class AbstractPlotBuilder {

    /** The plot built for */
    private final Plot3D plot;

    private String xLabel;

    private String yLabel;

    private String zLabel;

    private Color textColor;

    private Font labelFont;

    private Font tickFont;

    private double scale;

    private float transLevel;

    private boolean logZ;

    /** Group returned by createRoot; the two groups below are swapped in and out of it */
    private BranchGroup plotRoot;

    /** The data geometry */
    private BranchGroup dataGroup;

    /** The box and the axes */
    private BranchGroup axesGroup;

    // Window of the current build
    protected J3DData active;

    protected int xFirst, xLast, yFirst, yLast;

    protected double zLow, zHigh;

    /**
     * Starting state from the preferences; also gives the plot the transparency attributes of
     * its data geometry.
     */
    protected AbstractPlotBuilder(Plot3D p) {
        plot = p;
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        xLabel = "";
        yLabel = "";
        zLabel = "";
        textColor = jos.getTextColor3d();
        labelFont = jos.getLabelFont3D();
        tickFont = jos.getTickFont3D();
        scale = jos.getPlotScale3d();
        logZ = false;
        plot.ta = new TransparencyAttributes();
        plot.ta.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        plot.ta.setCapability(TransparencyAttributes.ALLOW_MODE_WRITE);
        setTransLevel(jos.getPlotTrans3d() / 100f);
    }

    /**
     * The data geometry of the current window in a detachable group.
     */
    protected abstract BranchGroup buildData();

    /**
     * The root group of the plot, holding the data geometry and the axes built from the current
     * state.
     */
    public BranchGroup createRoot() {
        plotRoot = new BranchGroup();
        plotRoot.setCapability(Group.ALLOW_CHILDREN_READ);
        plotRoot.setCapability(Group.ALLOW_CHILDREN_WRITE);
        plotRoot.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        computeWindow();
        dataGroup = buildData();
        axesGroup = buildAxes();
        plotRoot.addChild(dataGroup);
        plotRoot.addChild(axesGroup);
        return plotRoot;
    }

    /**
     * Rebuilds the data geometry and the axes from the current state. Does nothing before the
     * plot is initialised, since the first build happens then.
     */
    public void rebuild() {
        if (!plot.isInit()) {
            return;
        }
        computeWindow();
        BranchGroup data = buildData();
        BranchGroup axes = buildAxes();
        dataGroup.detach();
        axesGroup.detach();
        dataGroup = data;
        axesGroup = axes;
        plotRoot.addChild(dataGroup);
        plotRoot.addChild(axesGroup);
    }

    /**
     * Redraws the box and the axes only (labels, fonts, text colour).
     */
    private void rebuildAxes() {
        if (!plot.isInit()) {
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
        active = (plot.plotSecondaryData && plot.secData != null) ? plot.secData : plot.data;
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
        if (logZ) {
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

    /**
     * Index in the data of bin x of the window.
     */
    protected int xIndex(int bin) {
        return bin + xFirst - (int) active.getXMin();
    }

    /**
     * Index in the data of bin y of the window.
     */
    protected int yIndex(int bin) {
        return bin + yFirst - (int) active.getYMin();
    }

    /**
     * Height in the box of a value, or -1 when the value is not drawn.
     */
    protected double height(double z) {
        if (z == -1) {
            return -1;
        }
        if (logZ) {
            if (z <= 0) {
                return -1;
            }
            z = Math.log10(z);
        }
        double h = (z - zLow) / (zHigh - zLow);
        return Math.max(0, Math.min(1, h));
    }

    /**
     * Band colour of a bin of the window for the lit data geometry. The ambient light and one
     * directional light add up to twice the colour, so it is halved to keep the band colour.
     */
    protected Color3f litColor(int i, int j) {
        Color3f c = new Color3f(active.colorAt(xIndex(i), yIndex(j), plot.isGrayScale()).get());
        c.scale(0.5f);
        return c;
    }

    /**
     * Appearance of the data geometry: lit in its vertex colours, both faces drawn, with the
     * plot's transparency.
     */
    protected Appearance createDataAppearance() {
        Appearance app = new Appearance();
        Material mat = new Material();
        mat.setColorTarget(Material.AMBIENT_AND_DIFFUSE);
        mat.setSpecularColor(new Color3f(0f, 0f, 0f));
        app.setMaterial(mat);
        PolygonAttributes pa = new PolygonAttributes();
        pa.setCullFace(PolygonAttributes.CULL_NONE);
        pa.setBackFaceNormalFlip(true);
        app.setPolygonAttributes(pa);
        app.setTransparencyAttributes(plot.ta);
        return app;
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
        if (logZ) {
            logTicks(z);
        } else {
            z.createLabelsNTicks(zLow, zHigh);
        }
        finish(z, bg);
        ZAcrossAxisBuilder za = new ZAcrossAxisBuilder(zLabel);
        prepare(za);
        if (logZ) {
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
        rebuildAxes();
    }

    public void setYAxisLabel(String l) {
        yLabel = l;
        rebuildAxes();
    }

    public void setZAxisLabel(String l) {
        zLabel = l;
        rebuildAxes();
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color c) {
        textColor = c;
        rebuildAxes();
    }

    public float getTransLevel() {
        return transLevel;
    }

    /**
     * Sets the transparency of the data geometry, from 0 (opaque) to 1 (invisible); takes effect
     * at once.
     */
    public void setTransLevel(float t) {
        transLevel = t;
        plot.ta.setTransparencyMode(t > 0 ? TransparencyAttributes.BLENDED
                : TransparencyAttributes.NONE);
        plot.ta.setTransparency(t);
    }

    public boolean getLogZ() {
        return logZ;
    }

    /**
     * Plots log10 of z (positive values only) at the next rebuild.
     */
    public void setLogZ(boolean b) {
        logZ = b;
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public Font getTickFont() {
        return tickFont;
    }

    public void setLabelFont(Font f) {
        labelFont = f;
        rebuildAxes();
    }

    public void setTickFont(Font f) {
        tickFont = f;
        rebuildAxes();
    }

}
