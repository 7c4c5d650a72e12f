package org.daltedor.javapeno.ptolemy;

import ptolemy.plot.PlotPoint;

/**
 * Helper class to create specially configured PlotPoints for various drawing
 * tasks. There a some PlotPoint fields which don't get used for drawing (no
 * error bars, can't be connected) so this should help point users to
 * specialized points with the correct configuration.
 */
public class PlotPointFactory {

    /**
     * Only static factory and configure methods; not meant to be instantiated.
     */
    private PlotPointFactory() {
    }

    /**
     * Creates a point that evenly touches a zero x-axis.
     * 
     * @param x
     * @return
     */
    public static PlotPoint createZeroPoint(double x) {
        PlotPoint ret = new PlotPoint();
        ret.setY(0.0);
        ret.setX(x);
        // Low and high x both equal x, so the histograph segment has zero width and only the drop
        // to zero is drawn.
        ret.setXLow(x);
        ret.setXHigh(x);
        // The configure call comes after the values are set; it only sets the four flags and
        // leaves coordinates untouched.
        makeHistographPoint(ret);
        return ret;
    }

    /**
     * Creates a point evenly touching a given value.
     * 
     * @param x
     * @param y
     * @return
     */
    public static PlotPoint createConstantPoint(double x, double y) {
        PlotPoint ret = new PlotPoint();
        ret.setY(y);
        ret.setX(x);
        // Infinite x bounds let the horizontal segment span the whole axis, so the constant level
        // reaches both plot edges.
        ret.setXLow(Double.NEGATIVE_INFINITY);
        ret.setXHigh(Double.POSITIVE_INFINITY);
        // Both error bar ends equal y, so the error bar collapses onto the point and adds no
        // visible range.
        ret.setYLowEB(y);
        ret.setYHighEB(y);
        makeHistographPoint(ret);
        return ret;
    }

    /**
     * Configures a point to be connected and drawn with error bars but
     * without a mark.
     * 
     * @param point
     */
    public static void makeDrawPoint(PlotPoint point) {
        // Each make method sets all four flags, so it fully overrides any earlier configuration of
        // a reused point.
        point.setNeverconnected(false);
        point.setNomark(true);
        point.setConnected(true);
        point.setErrorBar(true);
    }

    public static PlotPoint createDrawPoint(double x, double y) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        // Both error bar ends at y keep the error bar empty even though makeDrawPoint turns error
        // bars on, and give the calculator no uncertainty.
        ret.setYLowEB(y);
        ret.setYHighEB(y);
        makeDrawPoint(ret);
        return ret;
    }

    /**
     * Creates a draw point with the given error bar values.
     * 
     * @param x
     * @param y
     * @param yEBLow
     * @param yEBHigh
     * @return
     */
    public static PlotPoint createDrawPoint(double x, double y, double yEBLow, double yEBHigh) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        ret.setYLowEB(yEBLow);
        ret.setYHighEB(yEBHigh);
        makeDrawPoint(ret);
        return ret;
    }

    /**
     * Configures a point so it isn't connected to the previous one, just
     * moves the drawing pen.
     * 
     * @param point
     */
    public static void makeMovePoint(PlotPoint point) {
        // Unlike a skip point, neverconnected stays false, so a following connected point may
        // still join to this one.
        point.setNeverconnected(false);
        point.setNomark(false);
        point.setConnected(false);
        point.setErrorBar(false);
    }

    public static PlotPoint createMovePoint(double x, double y) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        ret.setYLowEB(y);
        ret.setYHighEB(y);
        makeMovePoint(ret);
        return ret;
    }

    /**
     * Creates a move point with the given error bar values.
     * 
     * @param x
     * @param y
     * @param yEBLow
     * @param yEBHigh
     * @return
     */
    public static PlotPoint createMovePoint(double x, double y, double yEBLow, double yEBHigh) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        ret.setYLowEB(yEBLow);
        ret.setYHighEB(yEBHigh);
        makeMovePoint(ret);
        return ret;
    }

    /**
     * Neverconnected is true, so later connected points are not joined back to this one, unlike a
     * move point.
     */
    public static void makeSkipPoint(PlotPoint point) {
        point.setNeverconnected(true);
        point.setNomark(false);
        point.setConnected(false);
        point.setErrorBar(false);
    }

    /**
     * Creates a point that is never connected when drawing.
     * 
     * @param x
     * @param y
     * @return
     */
    public static PlotPoint createSkipPoint(double x, double y) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        ret.setYLowEB(y);
        ret.setYHighEB(y);
        makeSkipPoint(ret);
        return ret;
    }

    /**
     * Creates a skip point with the given error bar values.
     * 
     * @param x
     * @param y
     * @param yEBLow
     * @param yEBHigh
     * @return
     */
    public static PlotPoint createSkipPoint(double x, double y, double yEBLow, double yEBHigh) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        ret.setYLowEB(yEBLow);
        ret.setYHighEB(yEBHigh);
        makeSkipPoint(ret);
        return ret;
    }

    /**
     * The same flag set as a draw point except that the mark is shown.
     */
    public static void makeHistographPoint(PlotPoint point) {
        point.setNeverconnected(false);
        point.setNomark(false);
        point.setConnected(true);
        point.setErrorBar(true);
    }

    /**
     * Creates a point that behaves as a point with normal connections but has
     * many other arguments plus error bars. This can be used to make a newly
     * connected histograph point.
     * 
     * @param x
     * @param y
     * @param yEBLow
     * @param yEBHigh
     * @param xLow
     * @param xHigh
     * @return
     */

    public static PlotPoint createHistographPoint(double x, double y, double yEBLow, double yEBHigh, double xLow,
            double xHigh) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        // The x bounds give the width of the histograph segment; both ends must be set or the step
        // is drawn from the default values.
        ret.setXLow(xLow);
        ret.setXHigh(xHigh);
        ret.setYLowEB(yEBLow);
        ret.setYHighEB(yEBHigh);
        makeHistographPoint(ret);
        return ret;
    }

    /**
     * Configures a point that jumps instead of connecting (similar to a move
     * point) and is drawn without a mark.
     * 
     * @param point
     */
    public static void makeJumpPoint(PlotPoint point) {
        // A skip point with its mark hidden: it breaks the line and draws nothing at its position.
        point.setNeverconnected(true);
        point.setNomark(true);
        point.setConnected(false);
        point.setErrorBar(false);
    }

    public static PlotPoint createJumpPoint(double x, double y) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        ret.setYLowEB(y);
        ret.setYHighEB(y);
        makeJumpPoint(ret);
        return ret;
    }

    /**
     * Configures a point that should only be moved to (without drawing a
     * mark or a connection to the previous point).
     * 
     * @param point
     */
    public static void makeChangePoint(PlotPoint point) {
        // A move point with its mark hidden; neverconnected stays false, so later points can still
        // connect to it.
        point.setNeverconnected(false);
        point.setNomark(true);
        point.setConnected(false);
        point.setErrorBar(false);
    }

    public static PlotPoint createChangePoint(double x, double y) {
        PlotPoint ret = new PlotPoint();
        ret.setX(x);
        ret.setY(y);
        ret.setYLowEB(y);
        ret.setYHighEB(y);
        makeChangePoint(ret);
        return ret;
    }
}
