package org.daltedor.javapeno.javapeno3d.surface;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

import java.awt.Color;
import java.awt.Font;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;

import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.javapeno3d.AbstractPlotBuilder;
import org.daltedor.javapeno.javapeno3d.J3DDirty;
import org.daltedor.javapeno.javapeno3d.Plot3D;
import org.daltedor.javapeno.javapeno3d.data.J3DData;

/**
 * Surface plot of binned 3D data: one coloured surface through the bin centres inside the plot
 * box (x and y from -0.5 to 0.5, z from 0 to 1) with the axes along the box edges.
 * <BR>
 * The plotted data set is the secondary data while it is switched on, otherwise the data. Only
 * the user window of the data is drawn; empty (0) bins are part of the surface, while a quad
 * with a corner outside the data or the window is left out.
 */
public class SurfacePlot extends Plot3D {

    /** Builds the surface, the box and the axes, and holds the labels, fonts, colour and flags */
    private SurfaceBuilder builder;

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
        builder = new SurfaceBuilder();
        // Plot3D starts with the same scale as the builder.
        super.setScale(builder.getScale());
    }

    protected Node createPlot() {
        return builder.createRoot();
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
     * Sets the transparency of the surface, from 0 (opaque) to 1 (invisible); takes effect at once.
     */
    public void setTransLevel(float t) {
        builder.setTransLevel(t);
    }

    public boolean getLogZ() {
        return builder.getLogZ();
    }

    /**
     * Plots log10 of z (positive values only) at the next update.
     */
    public void setLogZ(boolean b) {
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
     * A quad is drawn when none of its corners is left out.
     */
    private static boolean drawn(double[][] heights, int i, int j) {
        // This reads bins i+1 and j+1, so i must be at most nx - 2 and j at most ny - 2.
        return heights[i][j] >= 0 && heights[i + 1][j] >= 0 && heights[i][j + 1] >= 0
                && heights[i + 1][j + 1] >= 0;
    }

    /**
     * Builds the surface of the window; the box, the axes and the window come from the base.
     */
    private class SurfaceBuilder extends AbstractPlotBuilder {

        SurfaceBuilder() {
            super(SurfacePlot.this);
        }

        protected BranchGroup buildData() {
            BranchGroup bg = new BranchGroup();
            bg.setCapability(BranchGroup.ALLOW_DETACH);
            if (active == null) {
                return bg;
            }
            int nx = xLast - xFirst + 1;
            int ny = yLast - yFirst + 1;
            // Quads join neighbouring bin centres, so a surface needs at least two bins in each
            // direction.
            if (nx <= 1 || ny <= 1) {
                return bg;
            }
            double[][] heights = new double[nx][ny];
            for (int i = 0; i < nx; i++) {
                for (int j = 0; j < ny; j++) {
                    // Unlike the lego plot, zero bins keep their height here and stay part of the
                    // surface.
                    heights[i][j] = height(active.zAt(xIndex(i), yIndex(j)));
                }
            }
            // The arrays below are sized exactly, so the quads are counted first with the same
            // test.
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
            // This corner order runs counter-clockwise seen from +z, so the front faces point up
            // and the generated normals follow.
            int[][] corners = { { 0, 0 }, { 1, 0 }, { 1, 1 }, { 0, 1 } };
            for (int i = 0; i < nx - 1; i++) {
                for (int j = 0; j < ny - 1; j++) {
                    if (!drawn(heights, i, j)) {
                        continue;
                    }
                    for (int k = 0; k < 4; k++) {
                        int ci = i + corners[k][0];
                        int cj = j + corners[k][1];
                        // Corners sit at bin centres, so the surface spans less than the box. For
                        // example, nx = 4 gives x from -0.375 to 0.375.
                        coords[v] = new Point3f((float) (-0.5 + (ci + 0.5) / nx),
                                (float) (-0.5 + (cj + 0.5) / ny), (float) heights[ci][cj]);
                        // A corner shared by up to four quads gets the same colour in each, so the
                        // colours blend smoothly.
                        colors[v++] = litColor(ci, cj);
                    }
                }
            }
            GeometryInfo gi = new GeometryInfo(GeometryInfo.QUAD_ARRAY);
            gi.setCoordinates(coords);
            gi.setColors(colors);
            // The geometry has only coordinates and colours, and lighting needs normals, so they
            // are generated from the quad faces.
            new NormalGenerator().generateNormals(gi);

            bg.addChild(new Shape3D(gi.getGeometryArray(), createDataAppearance()));
            return bg;
        }
    }

}
