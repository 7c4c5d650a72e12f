package org.daltedor.javapeno.javapeno3d.surface;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import java.awt.Color;
import java.awt.Font;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.Group;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.Node;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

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
 * Surface plot of binned 3D data: one coloured surface through the bin centres inside the plot
 * box (x and y from -0.5 to 0.5, z from 0 to 1) with the axes along the box edges.
 * <BR>
 * The plotted data set is the secondary data while it is switched on, otherwise the data. Only
 * the user window of the data is drawn; empty (0) bins are part of the surface, while a quad
 * with a corner outside the data or the window is left out.
 */
public class SurfacePlot extends Plot3D {

    private String xLabel;

    private String yLabel;

    private String zLabel;

    private Color textColor;

    private Font labelFont;

    private Font tickFont;

    private double scale;

    private float transLevel;

    private boolean logZ;

    /** Group returned by createPlot; the two groups below are swapped in and out of it */
    private BranchGroup plotRoot;

    /** The surface */
    private BranchGroup dataGroup;

    /** The box and the axes */
    private BranchGroup axesGroup;

    // Window of the current build
    private J3DData active;

    private int xFirst, xLast, yFirst, yLast;

    private double zLow, zHigh;

    public SurfacePlot(JpenoApplet ja) {
        super(ja);
        initState();
    }

    public SurfacePlot(TransformGroup t, int ixa, int iya, int iza, J3DDirty d, JpenoApplet ja) {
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
        logZ = false;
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
        dataGroup = buildSurface();
        axesGroup = buildAxes();
        plotRoot.addChild(dataGroup);
        plotRoot.addChild(axesGroup);
        return plotRoot;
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
        BranchGroup surface = buildSurface();
        BranchGroup axes = buildAxes();
        dataGroup.detach();
        axesGroup.detach();
        dataGroup = surface;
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

    private BranchGroup buildSurface() {
        BranchGroup bg = new BranchGroup();
        bg.setCapability(BranchGroup.ALLOW_DETACH);
        if (active == null) {
            return bg;
        }
        int nx = xLast - xFirst + 1;
        int ny = yLast - yFirst + 1;
        if (nx <= 1 || ny <= 1) {
            return bg;
        }
        double[][] heights = new double[nx][ny];
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                heights[i][j] = height(active.zAt(xIndex(i), yIndex(j)));
            }
        }
        int quads = 0;
        for (int i = 0; i < nx - 1; i++) {
            for (int j = 0; j < ny - 1; j++) {
                if (drawn(heights, i, j)) {
                    quads++;
                }
            }
        }
        if (quads == 0) {
            return bg;
        }

        Point3f[] coords = new Point3f[quads * 4];
        Color3f[] colors = new Color3f[quads * 4];
        int v = 0;
        int[][] corners = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
        for (int i = 0; i < nx - 1; i++) {
            for (int j = 0; j < ny - 1; j++) {
                if (!drawn(heights, i, j)) {
                    continue;
                }
                for (int k = 0; k < 4; k++) {
                    int ci = i + corners[k][0];
                    int cj = j + corners[k][1];
                    coords[v] = new Point3f((float) (-0.5 + (ci + 0.5) / nx),
                            (float) (-0.5 + (cj + 0.5) / ny), (float) heights[ci][cj]);
                    colors[v] = new Color3f(active.colorAt(xIndex(ci), yIndex(cj), isGrayScale()).get());
                    // The ambient light and one directional light add up to twice the colour,
                    // so it is halved to keep the band colour
                    colors[v++].scale(0.5f);
                }
            }
        }
        GeometryInfo gi = new GeometryInfo(GeometryInfo.QUAD_ARRAY);
        gi.setCoordinates(coords);
        gi.setColors(colors);
        new NormalGenerator().generateNormals(gi);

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
        bg.addChild(new Shape3D(gi.getGeometryArray(), app));
        return bg;
    }

    /**
     * A quad is drawn when none of its corners is left out.
     */
    private static boolean drawn(double[][] heights, int i, int j) {
        return heights[i][j] >= 0 && heights[i + 1][j] >= 0 && heights[i][j + 1] >= 0
                && heights[i + 1][j + 1] >= 0;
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
     * Sets the transparency of the surface, from 0 (opaque) to 1 (invisible); takes effect at once.
     */
    public void setTransLevel(float t) {
        transLevel = t;
        ta.setTransparencyMode(t > 0 ? TransparencyAttributes.BLENDED : TransparencyAttributes.NONE);
        ta.setTransparency(t);
    }

    public boolean getLogZ() {
        return logZ;
    }

    /**
     * Plots log10 of z (positive values only) at the next update.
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
        updateAxes();
    }

    public void setTickFont(Font f) {
        tickFont = f;
        updateAxes();
    }

}
