/*
 * Builds the tick marks, labels and line geometry for a Y axis on the plot's left edge.
 * createLabelsTicks turns an integer value range into a list of tick labels, each with a position
 * fraction and a major flag, then sorts the list. apply reads that list to rebuild the axis line,
 * the tick segments and the major-tick text. It also swaps the old tick branch out of mainGroup
 * for a new one. getNode wraps the inherited node in a transform that scales, rotates and offsets
 * it so the axis runs downward at x = -0.5.
 */
package org.daltedor.javapeno.javapeno3d.axis;

import java.awt.FontMetrics;
import java.text.NumberFormat;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3b;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

public class YAxisBuilder extends AxisBuilder {

    public YAxisBuilder(String label) {
        setLabel(label);
    }

    /**
     * The rotation is applied first, so a point d along the local X axis maps to (-0.5, 0.5 -
     * d/scale, 0); the axis drawn from 0 to scale in apply therefore runs from y = 0.5 down to y =
     * -0.5.
     */
    public Node getNode() {
        Transform3D t3d = new Transform3D();
        t3d.set(1d / scale, new Vector3d(-0.5d, 0.5d, 0.0d));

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

        // Estimates how many labels fit in the pixel span from the widest expected label and the
        // current step.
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
            // _plotscale 1, maxlabelwidth is 72 and n = 2 + 400/82 = 6.
            n = 2 * _plotscale + width / (maxlabelwidth + 10 * _plotscale);

            if (((n - saven) <= 1) || ((saven - n) <= 1)) {
                break;
            }
        }

        Step = (int) (_roundUp((_tickMax - _tickMin) / n));
        // Capping at a quarter of the range keeps at least four steps across it.
        if (Step > (_tickMax - _tickMin) / 4) {
            Step = (int) (_tickMax - _tickMin) / 4;
        }

        numfracdigits = _numFracDigits(Step);

        // _tickMin -13 with Step 5 gives ceil(-2.6) = -2, so Start is -10.
        double Start = Step * ((int) Math.ceil(_tickMin / Step));

        _TmpStart = Start;

        StringBuilder results = new StringBuilder();
        if (results.length() > 0) {
            results.delete(0, results.length());
        }

        // The exponent is padded to two digits with its sign, for example "03" or "-04", and is
        // appended as "E03" to labels that have no exponent of their own.
        if ((_Exp < 10) && (_Exp >= 0)) {
            results.append("0" + _Exp);
        }
        else if ((_Exp > -10) && (_Exp < 0)) {
            results.append("-0" + -_Exp);
        }
        else {
            results.append(_Exp);
        }

        if (logScaling) {
            grid = _gridInit(Start, Step, true, null);
            _TmpStart = _gridRoundUp(grid, Start);
        }
        else {
            // In linear mode the step is halved until it is 5 or less, for example 40, 20, 10, 5.
            while (Step > 5)
            {
                Step /= 2;
            }
        }
        boolean needExponent = logScaling;

        double posStart;

        _tickMax = round(_tickMax);
        _tickMin = round(_tickMin);

        // Computed after rounding: 0 to 9 gives ten boxes and a half width of 0.05, so value 3
        // sits at 0.3 + 0.05 = 0.35, the centre of its box.
        double halfBoxWidth = 1.0 / (2 * ((_tickMax - _tickMin + 1) + 0));

        String ticklabel;

        int tickCounter = 0;

        // A range of 40 marks every fifth tick as major; ranges under 8 also fall back to 5.
        int majorTick = (int) ((_tickMax - _tickMin) / 8.0d);
        if (majorTick == 0) {
            majorTick = 5;
        }

        Step = (int) (Step / 5.0f);
        // Every int satisfies one side of this test, so the fine step is 1 from here on.
        if ((Step >= 0) || (Step < 1)) {
            Step = 1;
        }

        // A range that contains zero adds zero first as a major tick and then walks down and up
        // from it, so the major ticks count outward from zero.
        if ((_tickMin <= 0.0f) && (_tickMax >= 0.0f)) {
            posStart = 0.0f;

            ticklabel = _formatNum(posStart, numfracdigits);
            addTickLabel(ticklabel, (-_tickMin / (_tickMax - _tickMin + 1)) + halfBoxWidth, true);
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

                // This reduces to skipping only the first pass of a walk that starts at zero,
                // because zero was already added.
                if ((posStart == 0.0f) && ((tickCounter == 0) || (posStart != 0.0f))) {
                    // the zero tick has already been added
                }
                else {
                    if (tickCounter % majorTick == 0) {
                        double tmp = ((temp - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth;
                        addTickLabel(ticklabel, tmp, true);
                    }
                    else {
                        addTickLabel(ticklabel, ((temp - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth, false);
                    }
                }

                tickCounter++;

                // Walks down one fine step at a time until it passes below _tickMin; _gridStep is
                // also given the log flag and grid.
                temp = _gridStep(grid, temp, -Step, logScaling);
            }
        } else {
            // Without zero in range, only the upward walk runs, starting at _tickMin and counting
            // majors from there.
            posStart = _tickMin;
        }

        // tickCounter is reset so that the upward majors also count from the start point.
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
            }
            else {

                if (tickCounter % majorTick == 0) {
                    addTickLabel(ticklabel, ((temp - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth, true);
                }
                else {
                    addTickLabel(ticklabel, ((temp - _tickMin) / (_tickMax - _tickMin + 1)) + halfBoxWidth, false);
                }
            }
            tickCounter++;

            temp = _gridStep(grid, temp, Step, logScaling);
        }

        // Sorting is needed because the downward walk adds ticks in descending order before the
        // ascending ones.
        sortLabelTicks();
    }

    /**
     * Creates the shared _numberFormat on first use and formats rounded whole numbers, ignoring
     * numfracdigits; the abs step turns -0.0 into 0.0 so no "-0" label appears.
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

    /**
     * Needs createLabelsTicks to have filled ticklabels first, because the line array is sized
     * from it. The colour capabilities let the tick colour be read and changed after the scene is
     * live.
     */
    public void apply() {
        /**
         * Setup ticks
         */
        tickAppear = new Appearance();
        tickColor = new ColoringAttributes(new Color3f(textColor), ColoringAttributes.SHADE_GOURAUD);
        tickAppear.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
        tickAppear.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        tickColor.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        tickColor.setCapability(ColoringAttributes.ALLOW_COLOR_READ);
        tickAppear.setColoringAttributes(tickColor);

        // Two vertices per tick plus two for the axis line itself, which runs from 0 to scale
        // along local X.
        lines = new LineArray((2 * ticklabels.size()) + 2, GeometryArray.COORDINATES | GeometryArray.COLOR_3);
        lines.setCapability(LineArray.ALLOW_COLOR_WRITE);
        lines.setCapability(LineArray.ALLOW_COLOR_READ);
        int coordIdx = 0;
        lines.setColor(coordIdx, new Color3b(lineColor));
        lines.setCoordinate(coordIdx++, new Point3d(0.0, 0.0, 0.0));
        lines.setColor(coordIdx, new Color3b(lineColor));
        lines.setCoordinate(coordIdx++, new Point3d(scale, 0.0, 0.0));

        // The old tick branch is detached before being replaced; ALLOW_DETACH is set on the new
        // one so the next apply can remove it too.
        ticks.detach();
        axis = new Shape3D();
        axis.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);

        ticks = new BranchGroup();
        ticks.setCapability(BranchGroup.ALLOW_DETACH);
        ticks.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        ticks.setCapability(BranchGroup.ALLOW_CHILDREN_READ);

        for (int i = 0; i < ticklabels.size(); i++) {

            // The x position is read from the entry counted from the end of the list, while the
            // major flag and text below come from entry i.
            float x = (float) ticklabels.get(ticklabels.size() - i - 1).getPos() * (float) scale;
            // Major ticks reach down to -major and carry a centred text label at -tickOffSet;
            // minor ticks reach to -minor and have no text.
            if (ticklabels.get(i).isMajor()) {
                lines.setColor(coordIdx, new Color3b(lineColor));
                lines.setCoordinate(coordIdx++, new Point3d(x, 0.0, 0.0));
                lines.setColor(coordIdx, new Color3b(lineColor));
                lines.setCoordinate(coordIdx++, new Point3d(x, -major, 0.0));

                Point3f pos = new Point3f(x, (float) -tickOffSet, 0.0f);

                Text3D tickLabel = new Text3D(tickFont, ticklabels.get(i).getLabel(), pos);
                tickLabel.setAlignment(Text3D.ALIGN_CENTER);
                ticks.addChild(new Shape3D(tickLabel, tickAppear));
            }
            else {
                lines.setColor(coordIdx, new Color3b(lineColor));
                lines.setCoordinate(coordIdx++, new Point3d(x, 0.0, 0.0));
                lines.setColor(coordIdx, new Color3b(lineColor));
                lines.setCoordinate(coordIdx++, new Point3d(x, -minor, 0.0));
            }
        }

        ticks.addChild(axis);
        ticks.addChild(new Shape3D(label, tickAppear));
        mainGroup.addChild(ticks);

        // The label shape was created from this Text3D before its font and string are set, so it
        // shows the updated text. ALLOW_GEOMETRY_WRITE lets the axis take its new geometry after
        // it has been added to the scene.
        label.setFont3D(labelFont);
        label.setString(labelText);
        axis.setGeometry(lines);

    }

}
