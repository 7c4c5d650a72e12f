package org.daltedor.javapeno.calculator;

import java.util.Collections;
import java.util.Vector;

import ptolemy.plot.PlotPoint;

/**
 * CalcProfile is a simple object that the InterpreterPanel passes to the
 * calculator's delegator when a program has been successfully interpreted.
 */
public class CalcProfile {

    /**
     * Creates a new instance of CalcProfile - Use this for linear interpolated
     * profiles.
     */
    public CalcProfile(PlotPoint[] profile, boolean b) {
        // The array is stored as given, not copied.
        points = profile;
        constant = false;
        this.connected = b;
    }

    /**
     * Error is the upper error-bar offset of each point; a constant profile has none, so the array
     * is empty.
     */
    public double[] getError() {
        if (this.constant) {
            return new double[0];
        }
        double[] ret = new double[points.length];
        for (int x = 0; x < ret.length; x++) {
            ret[x] = this.points[x].getYHighEB() - this.points[x].getY();
        }
        return ret;
    }

    /**
     * Creates a new instance of CalcProfile - Use this for constant profiles.
     *
     */
    public CalcProfile(double c) {
        // A constant profile has no points, so points stays null.
        this.constantValue = c;
        this.constant = true;
        this.connected = true;
        System.err.println("Created const calc: " + c);
    }

    /**
     * Returns true if this calculated profile is a constant profile.
     *
     */
    public boolean isConstant() {
        return constant;
    }

    /**
     * Get the constant value, if it is a constant.
     *
     */
    public double getConstantValue() {
        return constantValue;
    }

    /**
     * Get the linear interpolated points.
     *
     * @return The array of plotpoints
     * @see ptolemy.plot.PlotPoint
     */
    public PlotPoint[] getPoints() {
        return points;
    }

    /**
     * Whether or not these calculated points can be connected
     *
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns the x bounds of the points in descending order; empty for a
     * constant profile.
     */
    public double[] getBounds() {
        // A histogram point contributes both edges; its low edge only when the previous point is
        // also a histogram, since that adjacent edge is taken as already added.
        Vector<Double> ret = new Vector<Double>();
        if (!isConstant()) {
            for (int x = 0; x < points.length; x++) {
                if (ret.size() == 0) {
                    if (points[x].getType() == PlotPoint.Type.HISTOGRAM) {
                        ret.add(points[x].getXHigh());
                        ret.add(points[x].getXLow());
                    } else {
                        ret.add(points[x].getX());
                    }
                } else {
                    if (points[x].getType() == PlotPoint.Type.HISTOGRAM) {
                        if (points[x - 1].getType() == PlotPoint.Type.HISTOGRAM) {
                            ret.add(points[x].getXLow());
                        } else {
                            ret.add(points[x].getXHigh());
                            ret.add(points[x].getXLow());
                        }
                    } else {
                        ret.add(points[x].getX());
                    }
                }
            }
        }
        // Sorted ascending, then copied backwards. For example 1, 3, 2 gives 3, 2, 1. Duplicates
        // are kept.
        Collections.sort(ret);
        double[] retArray = new double[ret.size()];
        for (int x = ret.size() - 1; x >= 0; x--) {
            retArray[ret.size() - x - 1] = ret.get(x);
        }
        return retArray;
    }

    public String getInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Is Constant==" + this.isConstant() + "\n");
        if (points != null) {
            sb.append("Number of points: " + this.points.length + "\n");
        }
        sb.append("Constant value==" + this.constantValue + "\n");
        return sb.toString();
    }

    private PlotPoint[] points;
    private double constantValue;
    private boolean constant;
    private boolean connected;

}
