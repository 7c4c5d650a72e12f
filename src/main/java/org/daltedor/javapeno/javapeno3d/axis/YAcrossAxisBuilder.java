/*
 * Builds the tick marks and labels for a Y axis placed across the plot, and wraps the inherited
 * axis node in a transform that lays it along negative Y. createLabelsTicks picks a step size from
 * the font's digit width and the pixel span. It then emits a zero tick, the ticks walking down
 * from zero and the ticks walking up, each placed at a fraction of the value range. Labels come
 * from _formatNumInt in linear mode or _formatLogNum in log mode, with the _Exp exponent appended
 * when set. apply hands the drawing to applyAcross.
 */
package org.daltedor.javapeno.javapeno3d.axis;

import java.awt.FontMetrics;
import java.text.NumberFormat;

import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

public class YAcrossAxisBuilder extends AxisBuilder {

    public YAcrossAxisBuilder(String label) {
        setLabel(label);
    }

    /**
     * The rotation is applied before the scale and translation, so a point d along the inherited
     * node's local X axis lands at (0.5, -0.5 - d/scale, 0); with d equal to scale the axis spans
     * one unit downward.
     */
    public Node getNode() {
        Transform3D t3d = new Transform3D();
        t3d.set(1d / scale, new Vector3d(0.5d, -0.5d, 0.0d));

        Transform3D rot = new Transform3D();
        rot.rotZ(-Math.PI / 2);

        t3d.mul(rot);

        TransformGroup tg = new TransformGroup(t3d);
        tg.addChild(super.getNode());
        return tg;
    }

    public void createLabelsNTicks(int min, int max) {
        createLabelsTicks(min, max, false);
    }

    /**
     * The casts truncate toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
     */
    public void createLabelsNTicks(double min, double max, boolean logYscaling) {
        createLabelsTicks((int) min, (int) max, logYscaling);
    }

    public void createLabelsTicks(int min, int max, boolean logScaling) {
        int n = 10, numfracdigits = 0;

        _setRange(min, max);

        FontMetrics _fmetric = getFontMetrics(labelFont.getFont());
        int charwidth = _fmetric.stringWidth("8");

        int count = 0;
        int Step = 0;
        int width = _lr - _ul;

        if (ticklabels != null) {
            ticklabels.clear();
        }

        while (count++ <= 10) {
            Step = (int) (_roundUp((_tickMax - _tickMin) / n));

            numfracdigits = _numFracDigits(Step);

            int intdigits = _numIntDigits(_tickMax);
            int inttemp = _numIntDigits(_tickMin);
            if (intdigits < inttemp) {
                intdigits = inttemp;
            }

            int maxlabelwidth = charwidth *
                    (numfracdigits + 6 * _plotscale + intdigits);

            int saven = n;
            // With width 400, an 8-pixel digit, no fraction digits, three integer digits and
            // _plotscale 1, maxlabelwidth is 8*(0+6+3)=72, so n = 2 + 400/82 = 6.
            n = 2 * _plotscale + width / (maxlabelwidth + 10 * _plotscale);

            if (((n - saven) <= 1) || ((saven - n) <= 1)) {
                break;
            }
        }

        Step = (int) (_roundUp((_tickMax - _tickMin) / n));
        // The cap keeps at least four steps across the range; a range of 100 limits Step to 25.
        if (Step > (_tickMax - _tickMin) / 4) {
            Step = (int) (_tickMax - _tickMin) / 4;
        }

        numfracdigits = _numFracDigits(Step);

        // Start is Step times the ceiling of _tickMin/Step; _tickMin -13 with Step 5 gives -10.
        double Start = Step * ((int) Math.ceil(_tickMin / Step));

        _TmpStart = Start;

        StringBuilder results = new StringBuilder();
        if (results.length() > 0) {
            results.delete(0, results.length());
        }

        // The exponent is padded to two digits with its sign: 3 gives "03", -4 gives "-04", 12
        // stays "12".
        if ((_Exp < 10) && (_Exp >= 0)) {
            results.append("0" + _Exp);
        } else if ((_Exp > -10) && (_Exp < 0)) {
            results.append("-0" + -_Exp);
        } else {
            results.append(_Exp);
        }

        if (logScaling) {
            grid = _gridInit(Start, Step, true, null);
            _TmpStart = _gridRoundUp(grid, Start);
        } else {
            // A linear step of 40 halves to 20, 10 and then 5.
            while (Step > 5)
            {
                Step /= 2;
            }
        }
        boolean needExponent = logScaling;

        double posStart;

        // The range is split into (_tickMax - _tickMin + 1) equal boxes and each tick sits at its
        // box centre; here this uses the unrounded bounds, so 0 to 9 gives ten boxes and a half
        // width of 0.05, placing value 3 at 0.35.
        double halfBoxWidth = 1.0 / (2 * ((_tickMax - _tickMin + 1) + 0));

        _tickMax = round(_tickMax);
        _tickMin = round(_tickMin);

        String ticklabel;

        int tickCounter = 0;
        // One tick in every majorTick counts as major; a range of 40 gives 5, and ranges under 8
        // fall back to 5.
        int majorTick = (int) ((_tickMax - _tickMin) / 8f);
        if (majorTick == 0) {
            majorTick = 5;
        }

        // In linear mode Step is at most 5 here, so this gives 0 or 1 and the check below makes
        // the fine step 1.
        Step = (int) ((float) Step / 5);

        if (Step == 0) {
            Step = 1;
        }

        // A range that contains zero is walked outward from zero in both directions, so zero is
        // always a grid point.
        if ((_tickMin <= 0.0f) && (_tickMax >= 0.0f)) {
            posStart = 0.0f;

            ticklabel = _formatNum(posStart, numfracdigits);
            // Zero always gets a major tick first, placed at its box centre like every other tick.
            addTickLabel(ticklabel, ((posStart - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth, true);
            double temp = posStart;
            // ticks from zero downwards
            while (temp >= _tickMin) {

                if (logScaling) {
                    ticklabel = _formatLogNum(temp, numfracdigits);

                    if (ticklabel.indexOf('E') != -1) {
                        needExponent = false;
                    }

                } else {
                    ticklabel = _formatNumInt(temp, numfracdigits);
                }

                if ((_Exp != 0) && (ticklabel.indexOf('E') == -1))
                {
                    ticklabel = ticklabel + "E" + results.toString();
                }

                // This test reduces to skipping the first pass when walking from zero, because
                // that zero tick was added above; when the walk starts at _tickMin nothing is
                // skipped.
                if ((posStart == 0.0f) && ((tickCounter == 0) || (posStart != 0.0f))) {
                    // the zero tick has already been added
                } else {
                    if (tickCounter % majorTick == 0) {
                        addTickLabel(ticklabel, ((temp - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth, true);
                    } else {
                        addTickLabel(ticklabel, ((temp - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth, false);
                    }
                }

                tickCounter++;

                // tickCounter counts from zero, so the major ticks fall at multiples of majorTick
                // steps below zero.
                temp = _gridStep(grid, temp, -Step, logScaling);
            }
        } else {
            // Without zero in range, only the upward walk runs, from _tickMin itself.
            posStart = _tickMin;
        }

        tickCounter = 0;
        double temp = posStart;
        while (temp <= _tickMax) {
            if (logScaling) {
                ticklabel = _formatLogNum(temp, numfracdigits);
                if (ticklabel.indexOf('E') != -1) {
                    needExponent = false;
                }

            } else {
                ticklabel = _formatNumInt(temp, numfracdigits);
            }

            if ((_Exp != 0) && (ticklabel.indexOf('E') == -1)) {
                ticklabel = ticklabel + "E" + results.toString();
            }

            if ((posStart == 0.0f) && ((tickCounter == 0) || (posStart != 0.0f))) {
                // the zero tick has already been added
            } else {

                if (tickCounter % majorTick == 0) {
                    addTickLabel(ticklabel, ((temp - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth, true);
                } else {
                    addTickLabel(ticklabel, ((temp - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth, false);
                }
            }
            tickCounter++;

            temp = _gridStep(grid, temp, Step, logScaling);
        }
    }

    /**
     * Lazily creates the shared _numberFormat and forces it to zero fraction digits whatever
     * numfracdigits is, so labels are rounded whole numbers with the default locale's grouping.
     * Turning -0.0 into 0.0 first avoids a "-0" label.
     */
    protected String _formatNumInt(double num, int numfracdigits) {
        if (_numberFormat == null) {
            _numberFormat = NumberFormat.getInstance();
        }

        if (num == 0) {
            num = Math.abs(num);
        }

        _numberFormat.setMinimumFractionDigits(0);
        _numberFormat.setMaximumFractionDigits(0);

        num = round(num);

        return (_numberFormat.format(num));
    }

    public void apply() {
        applyAcross();
    }

}
