/*
 * Answers point-by-x queries over a calculated profile. A constant profile yields a constant point
 * at any x. A point profile yields the best stored point at that x, an interpolation between two
 * bracketing neighbours, or a zero point. Each stored point returned is removed from a second list
 * of the same points, so repeated calls at one x step through the points stored there.
 */
package org.daltedor.javapeno.calculator;

import java.util.Vector;

import org.daltedor.javapeno.ptolemy.PlotPointFactory;
import org.daltedor.javapeno.ptolemy.PlotPointUtilities;

import ptolemy.plot.PlotPoint;

/**
 * This delegated CalcProfile allows for easy manipulation of the program in
 * regards to the CalcWindow (which constantly need the value of a function at
 * an x value.)
 *
 * @see CalcProfile
 */
public class CalcProfileDelegator {

    /**
     * Creates a new instance of CalcProfileDelegator
     */
    public CalcProfileDelegator(CalcProfile origProfile) {
        if (origProfile.isConstant()) {
            constant = true;
            constantValue = origProfile.getConstantValue();
        } else {
            constant = false;
            points = origProfile.getPoints();
            // ptsVect tracks which stored points have not yet been handed out, while points keeps
            // the full order needed to find neighbours.
            ptsVect = new Vector<PlotPoint>();
            for (PlotPoint point:points) {
                ptsVect.add(point);
            }

        }
        this.connected = origProfile.isConnected();
    }

    public PlotPoint getPointAt(double xValue) {
        //IF constant, return the plotpoint at that x value
        if (constant) {
            return PlotPointFactory.createConstantPoint(xValue, constantValue);
        }

        //IF not constant:
        // 1. We find the point at the x value
        // 2. If it doesn't exist
        //  3. We interpolate between the two nearest points in the set
        // 4. A found point is not returned again by later calls

        PlotPoint equal = null;
        PlotPoint high = null, low = null;
        boolean found = false;
        // The loop visits every point, and a match anywhere wins over any interpolation pair.
        for (int x = 0; x < this.points.length && !found; x++) {
            PlotPoint point = this.points[x];
            // A point matches when its x equals xValue, or, for a histogram point, when xValue
            // lies within its low and high bounds, and it is still in ptsVect. Among matches, the
            // one whose type isGreaterThan wins, and any pair found so far is dropped.
            if (point.getX() == xValue && ptsVect.contains(point)) {
                if (equal == null) {
                    equal = point;
                } else {
                    if (point.getType().isGreaterThan(equal.getType())) {
                        equal = point;
                    }
                }
                high = low = null;
            } else if (point.getType() == PlotPoint.Type.HISTOGRAM && point.getXLow() <= xValue && point.getXHigh() >= xValue && ptsVect.contains(point)) {
                if (equal == null) {
                    equal = point;
                } else {
                    if (point.getType().isGreaterThan(equal.getType())) {
                        equal = point;
                    }
                }
                high = low = null;
            } else if (equal == null && this.connected && x < this.points.length - 1 && point.getType() != PlotPoint.Type.HISTOGRAM && this.points[x + 1].getType() != PlotPoint.Type.HISTOGRAM) {
                if (point.getX() > xValue && this.points[x + 1].getX() < xValue) {
                    if (high == null) {
                        high = point;
                        low = this.points[x + 1];
                    } else {
                        double distHigh = Math.abs(high.getX() - xValue);
                        double distLow = Math.abs(low.getX() - xValue);
                        double newDistHigh = Math.abs(point.getX() - xValue);
                        double newDistLow = Math.abs(this.points[x + 1].getX() - xValue);
                        // The pair with the smallest summed distance is kept: around xValue 2, x 1
                        // and 4 (total 3) beat x 0 and 5 (total 5). On an equal sum, the new pair
                        // wins only if both of its points have greater types.
                        if (newDistLow + newDistHigh < distLow + distHigh) {
                            high = point;
                            low = this.points[x + 1];
                        } else if ((newDistLow + newDistHigh) == (distLow + distHigh)) {
                            if (point.getType().isGreaterThan(high.getType()) && this.points[x + 1].getType().isGreaterThan(low.getType())) {
                                high = point;
                                low = this.points[x + 1];
                            }
                        }
                    }
                } else if (point.getX() < xValue && this.points[x + 1].getX() > xValue) {
                    if (high == null) {
                        high = this.points[x + 1];
                        low = point;
                    } else {
                        double distHigh = Math.abs(high.getX() - xValue);
                        double distLow = Math.abs(low.getX() - xValue);
                        double newDistHigh = Math.abs(this.points[x + 1].getX() - xValue);
                        double newDistLow = Math.abs(point.getX() - xValue);
                        if (newDistLow + newDistHigh < distLow + distHigh) {
                            high = this.points[x + 1];
                            low = point;
                        } else if ((newDistLow + newDistHigh) == (distLow + distHigh)) {
                            if (point.getType().isGreaterThan(low.getType()) && this.points[x + 1].getType().isGreaterThan(high.getType())) {
                                high = this.points[x + 1];
                                low = point;
                            }
                        }
                    }
                }
            }
        }
        // A match leaves ptsVect before being returned, so with two stored points at x 2 one call
        // returns one point and the next call the other. With neither a match nor a pair, as
        // outside the data range or for an unconnected profile, a zero point is returned.
        if (equal != null) {
            this.ptsVect.remove(equal);
            return equal;
        } else if (low != null && high != null) {
            return PlotPointUtilities.interpolate(low, high, xValue);
        } else {
            return PlotPointFactory.createZeroPoint(xValue);
        }


    }

    private PlotPoint[] points;
    private double[] error;

    private double constantValue;
    private boolean constant;
    private boolean connected;

    private Vector<PlotPoint> ptsVect;
}
