package org.daltedor.io.datatypes.constant;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;

/**
 * A constant is any parameter that is not either X or Y but of the
 * form constx: <value> or consty: <value> This class keeps that value.
 * In a table the value appears in a single row labelled CONSTANT.
 * If there is error information, low and hi are listed as
 * 0.0, and 0.0.
 */
public class ConstantProfile extends Profile {

    private double constValue; //the constant value
    private Type type; //type of constant, cx or cy

    public enum Type {
        CONSTANT_X, CONSTANT_Y
    }

    /**
     * jp must be a JavapenoPanel, because the table and plot methods cast it to one.
     */
    public ConstantProfile(double constValue, Type type, JavapenoPanel jp) {
        xHeader = "CONSTANT";
        yHeader = "Y-VALUE";
        this.constValue = constValue;
        this.type = type;
        this.jp = jp;
    }

    @Override
    public Double[] getProfile() {
        return new Double[]{constValue};
    }

    @Override
    public CalcProfile getCalcProfile() {
        return new CalcProfile(getValue());
    }

    /**
     * There is only a single value so this is it.
     *
     * @return the constant value.
     */
    public double getValue() {
        return constValue;
    }

    @Override
    public double[] getBoundaries() {
        // A constant has no boundaries, so this is always an empty array.
        return new double[]{};
    }

    /**
     * Generate the data for a table for this file.
     */
    @Override
    public Object[][] getTableData() {
        double[] bounds = getBoundaries();
        Color color = getPositiveColor();
        Font f = ((JavapenoPanel) jp).getPlot().getTickFont();
        ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
        JpenoCell[] arrayHold;
        // The row width must match getTableHeaders: 4 cells with error bars, 2 without.
        if (jp.getErrorBars()) {
            arrayHold = new JpenoCell[4];
        } else {
            arrayHold = new JpenoCell[2];
        }
        color = getPositiveColor();
        String constX = Double.toString(constValue);
        String constY = "CONSTANT";
        // A negative constant on a log Y axis is shown in the negative color, matching the
        // negative dataset drawn in makeDataset.
        if (constValue < 0 && jp.getYLog()) {
            color = getNegativeColor();
        }
        //best to compress this expression
        if (type == Type.CONSTANT_X) {
            arrayHold[0] = new JpenoCell(constY, color, f);
            arrayHold[1] = new JpenoCell(constX, color, f);
        } else {
            arrayHold[0] = new JpenoCell(constY, color, f);
            arrayHold[1] = new JpenoCell(constX, color, f);

        }
        if (jp.getErrorBars()) {
            // A constant carries no error, so both error columns are fixed at 0.0.
            arrayHold[2] = new JpenoCell("0.0", color, f, 0.0);
            arrayHold[3] = new JpenoCell("0.0", color, f, 0.0);
        }
        retHold.add(arrayHold);
        Object[][] ret = new Object[retHold.size()][];
        for (int x = 0; x < retHold.size(); x++) {
            ret[x] = retHold.get(x);
        }
        return ret;
    }

    /**
     * Gets the headers to appear at the top of the table.
     *
     * @return array of header cells.
     */
    @Override
    public Object[] getTableHeaders() {
        Font levelfont = ((JavapenoPanel) jp).getPlot().getTickFont();
        // OR-ing in BOLD keeps any style the tick font already has, such as italic.
        levelfont = levelfont.deriveFont(levelfont.getStyle() | Font.BOLD);
        Object[] ret;
        if (jp.getErrorBars()) {
            ret = new JpenoCell[4];
        } else {
            ret = new JpenoCell[2];
        }
        ret[0] = new JpenoCell(xHeader, getPositiveColor(), levelfont);
        ret[1] = new JpenoCell(yHeader, getPositiveColor(), levelfont);

        if (jp.getErrorBars()) {
            ret[2] = new JpenoCell("Error Low", getPositiveColor(), levelfont);
            ret[3] = new JpenoCell("Error High", getPositiveColor(), levelfont);
        }
        return ret;
    }

    /**
     * Takes the gnuplot structure and transforms into the basic data arrays.
     */
    @Override
    public void makeDataset() {
        boolean isYLog = jp.getYLog();
        boolean isXLog = jp.getXLog();
        String info = null;
        switch (type) {
            case CONSTANT_X:
                info = "Constant X Value(";
                if (isXLog) {
                    // On a log axis the info text shows the natural log of the absolute value, so
                    // -100 shows 4.605...; a zero constant shows -Infinity.
                    setInfo(info + Math.log(Math.abs(constValue)) + ")");
                } else {
                    setInfo(info + constValue + ")");
                }
                break;
            case CONSTANT_Y:
            default:
                info = "Constant Y Value(";
                if (isYLog) {
                    setInfo(info + Math.log(Math.abs(constValue)) + ")");
                } else {
                    setInfo(info + constValue + ")");
                }
                break;
        }
        updateLegend();

        switch (type) {
            // CONSTANT_X always sets both flags, in line with getSomePositive and getSomeNegative.
            case CONSTANT_X:
                somePositive = true;
                someNegative = true;
                break;
            case CONSTANT_Y:
            default:
                // For CONSTANT_Y, zero falls in the positive branch here, while getSomePositive
                // returns false for zero.
                if (getValue() >= 0) {
                    somePositive = true;
                    someNegative = false;
                } else if (getValue() < 0) {
                    somePositive = false;
                    someNegative = true;
                }
        }
        ((JavapenoPanel) jp).getPlot().setHasTitle(true);
        boolean lastplottedn = false;
        boolean lastplottedp = false;
        double pgp = 0;
        int numprofiles = 0;

        // here all of the gnuplot calls are made
        double xMin = ((JavapenoPanel) jp).getPlot().getXMin();
        double xMax = ((JavapenoPanel) jp).getPlot().getXMax();
        double yMin = ((JavapenoPanel) jp).getPlot().getYMin();
        double yMax = ((JavapenoPanel) jp).getPlot().getYMax();
        jp.read("XRange: " + xMin + ", " + xMax);

        // Pass 1 sends the positive dataset and pass 2 the negative one. The negative dataset is
        // only sent on a log Y axis. The positive one is sent whenever the Y axis is linear, even
        // for a negative constant.
        for (int l = 1; l <= 2; l++) {
            if (l == 1 && (somePositive || !isYLog)) {
                if (isYLog || isXLog) {
                    jp.read("DataSet: " + legendtext + "??" + "Positive");
                } else {
                    jp.read("DataSet: " + legendtext + "");
                }
                // Colors are filled in pairs. Whichever of positive or negative is already set
                // gives the other through two brighter() or darker() steps. The chosen colors are
                // stored in the fields, so later calls reuse them.
                if (positiveColor == null) {
                    if (negativeColor == null) {
                        // The modulo keeps the index inside the palette; color index 7 with 5
                        // light colors picks entry 2.
                        positiveColor = jp.getLightColor(jp.getColorIndex() % jp.getColorManager().getLightColorsLength());
                        negativeColor = positiveColor.darker().darker();
                    } else {
                        positiveColor = negativeColor.brighter().brighter();
                    }
                }
                ((JavapenoPanel) jp).getPlot().setColorByDataset(((JavapenoPanel) jp).getPlot().getCurrentDataset(), positiveColor);
                if (positiveDashStyle >= 0) {
                    ((JavapenoPanel) jp).getPlot().setDashindexByDataset(((JavapenoPanel) jp).getPlot().getCurrentDataset(), positiveDashStyle);
                }
                // Each style setting falls back first to the other sign's value, then to the
                // plot's current setting. The result is stored so both datasets and later calls
                // agree.
                if (positiveLineWidth == null) {
                    if (negativeLineWidth == null) {
                        positiveLineWidth = Double.toString(((JavapenoPanel) jp).getPlot().getLineWidth());
                    } else {
                        positiveLineWidth = negativeLineWidth;
                    }
                }
                jp.read(("linewidth: " + positiveLineWidth));
                if (positiveLines == null) {
                    if (negativeLines == null) {
                        positiveLines = (((JavapenoPanel) jp).getPlot().getConnected()) ? "on" : "off";
                    } else {
                        positiveLines = negativeLines;
                    }
                }
                jp.read(("lines: " + positiveLines));
                if (positiveMarks == null) {
                    if (negativeMarks == null) {
                        positiveMarks = ((JavapenoPanel) jp).getPlot().getMarksStyle();
                    } else {
                        positiveMarks = negativeMarks;
                    }
                }
                jp.read(("marks: " + positiveMarks));
                if (positiveImpulses == null) {
                    if (negativeImpulses == null) {
                        positiveImpulses = (((JavapenoPanel) jp).getPlot().getImpulses()) ? "on" : "off";
                    } else {
                        positiveImpulses = negativeImpulses;
                    }
                }
                jp.read(("impulses: " + positiveImpulses));
                switch (type) {
                    case CONSTANT_X:
                        double xValue = getValue();
                        // Zero is sent unchanged on a log axis, since its log would be -Infinity.
                        if (isXLog && xValue != 0) {
                            xValue = Math.log(Math.abs(getValue()));
                        }
                        jp.read("constx: " + xValue);
                        break;
                    case CONSTANT_Y:
                    default:
                        double yValue = getValue();
                        if (isYLog && yValue != 0) {
                            yValue = Math.log(getValue());
                        }
                        jp.read("consty: " + yValue);
                }
            }//end positive section
            // This runs only on the second pass, after the positive section has had the chance to
            // fill the shared style fields.
            if (l == 2 && someNegative && isYLog) {
                jp.read("DataSet: " + legendtext + "??" + "Negative");
                if (negativeColor == null) {
                    if (positiveColor == null) {
                        negativeColor = jp.getDarkColor(jp.getColorIndex() % jp.getColorManager().getDarkColorsLength());
                        positiveColor = negativeColor.brighter().brighter();
                    } else {
                        negativeColor = positiveColor.darker().darker();
                    }
                }
                ((JavapenoPanel) jp).getPlot().setColorByDataset(((JavapenoPanel) jp).getPlot().getCurrentDataset(), negativeColor);
                if (negativeDashStyle >= 0) {
                    ((JavapenoPanel) jp).getPlot().setDashindexByDataset(((JavapenoPanel) jp).getPlot().getCurrentDataset(), negativeDashStyle);
                }
                if (negativeLineWidth == null) {
                    if (positiveLineWidth == null) {
                        negativeLineWidth = Double.toString(((JavapenoPanel) jp).getPlot().getLineWidth());
                    } else {
                        negativeLineWidth = positiveLineWidth;
                    }
                }
                jp.read(("linewidth: " + negativeLineWidth));
                if (negativeLines == null) {
                    if (positiveLines == null) {
                        negativeLines = (((JavapenoPanel) jp).getPlot().getConnected()) ? "on" : "off";
                    } else {
                        negativeLines = positiveLines;
                    }
                }
                jp.read(("lines: " + negativeLines));
                if (negativeMarks == null) {
                    if (positiveMarks == null) {
                        negativeMarks = ((JavapenoPanel) jp).getPlot().getMarksStyle();
                    } else {
                        negativeMarks = positiveMarks;
                    }
                }
                jp.read(("marks: " + negativeMarks));
                if (negativeImpulses == null) {
                    if (positiveImpulses == null) {
                        negativeImpulses = (((JavapenoPanel) jp).getPlot().getImpulses()) ? "on" : "off";
                    } else {
                        negativeImpulses = positiveImpulses;
                    }
                }
                jp.read(("impulses: " + negativeImpulses));
                switch (type) {
                    case CONSTANT_X:
                        double xValue = getValue();
                        // The negative pass takes the log of the absolute value, so -100 is placed
                        // at 4.605... in the negative dataset.
                        if (isXLog && xValue != 0) {
                            xValue = Math.log(Math.abs(xValue));
                        }
                        jp.read(("constx: " + xValue));
                        break;
                    case CONSTANT_Y:
                    default:
                        double yValue = getValue();
                        if (isYLog && yValue != 0) {
                            yValue = Math.log(Math.abs(yValue));
                        }
                        jp.read(("consty: " + yValue));
                        break;
                }
            }//end negative section
        }//end loop
    }

    @Override
    public void updateLegend() {
        legendtext = info;
    }

    /**
     * Multiply all of the data in this array by a value.
     *
     * @param mult the value to multiply by.
     */
    @Override
    public void multSum(double mult) {
        // Only the multiplier is recorded; constValue itself is left unchanged.
        multvalue = mult;
        updateLegend();
    }

    /**
     * This returns a JpenoCell to be entered into the table in the molecues, or headers.
     * @return the JpenoCell linked to this object.
     */
    @Override
    public JpenoCell getTableGroup() {
        updateLegend();
        Font levelfont = ((JavapenoPanel) jp).getPlot().getLabelFont();
        levelfont = levelfont.deriveFont(levelfont.getStyle() | Font.BOLD);
        JpenoCell ret = new JpenoCell(legendtext, getPositiveColor(), levelfont);
        return ret;
    }

    @Override
    public void reloadProfile() throws IOException, UnsupportedOperationException {

    }

    /**
     * In general these are derived from getProfile, but for this case the returns are dependent on the type of constant.
     * @return true if the value always returns true, otherwise value determines if the value returns false,
     * <p> the exception is CONSTANT_X Constant Type, where you need to always use the positive version,
     * because otherwise the value that is substituted in for the profile is 0 or less, which is illegal for a scale plot.
     * @see Profile#getSomeNegative()
     */
    @Override
    public boolean getSomeNegative() {
        // CONSTANT_X is always reported as having both signs. For CONSTANT_Y, the sign of
        // constValue decides.
        switch (type) {
            case CONSTANT_X:
                return true;
            case CONSTANT_Y:
            default:
                return constValue < 0;
        }
    }

    /**
     * In general these are derived from getProfile, but for this case the returns are dependent on the type of constant.
     * @return true if the value always returns true, otherwise value determines if the value returns false,
     * <p> the exception is CONSTANT_X Constant Type, where you need to always use the positive version,
     * because otherwise the value that is substituted in for the profile is 0 or less, which is illegal for a scale plot.
     * @see Profile#getSomePositive()
     */
    @Override
    public boolean getSomePositive() {
        switch (type) {
            case CONSTANT_X:
                return true;
            case CONSTANT_Y:
            default:
                // Zero counts as neither positive nor negative here, so a zero CONSTANT_Y returns
                // false from both methods.
                return constValue > 0;
        }
    }
}
