/*
 * Builds a Java 3D z axis standing at x=-0.5, y=-0.5. createLabelsTicks computes tick spacing from
 * the value range and the available pixel width. It then fills the inherited ticklabels list with
 * normalized positions and labels, every fifth tick major. apply converts that list into line
 * geometry and 3D text under a new BranchGroup hung on mainGroup. getNode rotates the locally
 * x-aligned axis onto z and scales it to unit length, so createLabelsTicks must run before apply
 * for the ticks to match the range.
 */
package org.daltedor.javapeno.javapeno3d.axis;

import java.awt.FontMetrics;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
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

public class ZAxisBuilder extends AxisBuilder {

    public ZAxisBuilder(final String label) {
        setLabel(label);
    }

    @Override
    public Node getNode() {
        // Rotation is applied first, then the 1/scale scale and the translation. Local +x maps to
        // +z, so the line from 0 to scale along x spans z 0 to 1 at x=-0.5, y=-0.5.
        final Transform3D t3d = new Transform3D();
        t3d.set(1.0 / scale, new Vector3d(-0.5, -0.5, 0));
        final Transform3D rot = new Transform3D();
        rot.rotY(-Math.PI / 2);
        t3d.mul(rot);
        final TransformGroup tg = new TransformGroup(t3d);
        tg.addChild(super.getNode());
        return tg;
    }

    /**
     * Delegates with log scaling off.
     */
    public void createLabelsNTicks(final double min, final double max) {
        this.createLabelsTicks(min, max, false);
    }

    public void createLabelsNTicks(final double min, final double max, final boolean logZscaling) {
        this.createLabelsTicks(min, max, logZscaling);
    }

    public void createLabelsTicks(final double min, final double max, final boolean logScaling) {
        int n = 10;
        int numfracdigits = 5;
        _setRange(min, max);

        // One digit's pixel width in the label font is used as the width unit when sizing labels.
        FontMetrics _fmetric = this.getFontMetrics(labelFont.getFont());
        int charwidth = _fmetric.stringWidth("8");

        int count = 0;
        double Step = 0;
        int width = _lr - _ul;

        if (ticklabels != null) {
            ticklabels.clear();
        }
        // At most 11 passes. Each pass rounds the step for the current count n, sizes the widest
        // label from the larger integer-digit count of the two range ends plus the fraction
        // digits, and refits n to the width _lr - _ul. The loop exits when the break test on the
        // previous and new n passes.
        while (count++ <= 10) {
            Step = _roundUp((_tickMax - _tickMin) / n);
            numfracdigits = _numFracDigits(Step);

            int intdigits = _numIntDigits(_tickMax);
            int inttemp = _numIntDigits(_tickMin);
            if (intdigits < inttemp) {
                intdigits = inttemp;
            }
            final int maxlabelwidth = charwidth * (numfracdigits + 6 * _plotscale + intdigits);

            final int saven = n;
            n = 2 * _plotscale + width / (maxlabelwidth + 10 * _plotscale);
            if ((n - saven) <= 1 || (saven - n) <= 1) {
                break;
            }
        }
        Step = _roundUp((_tickMax - _tickMin) / n);
        // ensure at least 4 labels!

        if (Step > (_tickMax - _tickMin) / 4) {
            // For example, a range of 8 with a rounded step of 5 is capped at 2.
            Step = (_tickMax - _tickMin) / 4;
        }
        numfracdigits = this._numFracDigits(Step);
        // Rounds _tickMin up to a multiple of Step; for example, _tickMin 0.7 with Step 0.5 gives
        // 1.0.
        double Start = Step * Math.ceil(_tickMin / Step);
        _TmpStart = Start;

        final StringBuilder results = new StringBuilder();
        if (results.length() > 0) {
            results.delete(0, results.length());
        }
        // Exponent text for the E suffix: 0 through 9 are zero-padded ("07"), -1 through -9 become
        // "-07" style, and other values are written as is.
        if (_Exp >= 0 && _Exp < 10) {
            results.append("0" + _Exp);
        } else if (_Exp < 0 && _Exp > -10) {
            results.append("-0" + -_Exp);
        } else {
            results.append(_Exp);
        }
        // Only log scaling initializes grid and rounds the start through it.
        if (logScaling) {
            grid = this._gridInit(Start, Step, true, null);
            _TmpStart = this._gridRoundUp(grid, Start);
        }

        boolean needExponent = logScaling;
        _tickMax = round(_tickMax);
        _tickMin = round(_tickMin);

        int tickCounter = 0;
        final int majorTick = 5;
        // Dividing by 5 yields minor spacing while each fifth tick stays major; for example, a
        // step of 2 gives minor ticks every 0.4, with majors on the multiples of 2. If the
        // division gives zero, 1 is used instead.
        Step = Step / majorTick;
        if (Step == 0) {
            Step = 1;
        }

        // labeling negative tics
        double posStart;
        // A range that contains zero gets a major 0 label at its normalized spot, for example 0.25
        // for -1..3. Ticks then fan out downward and upward from 0. A range without zero is walked
        // upward from _tickMin only.
        if (_tickMin <= 0 && _tickMax >= 0) {
            posStart = 0;

            String ticklabel = _formatNum(0, numfracdigits);
            addTickLabel(ticklabel, -_tickMin / (_tickMax - _tickMin), true);
            double pos = posStart;
            while (pos >= _tickMin) {
                if (logScaling) {
                    ticklabel = _formatLogNum(pos, numfracdigits);
                    if (ticklabel.indexOf('E') != -1) {
                        needExponent = false;
                    }
                } else {
                    ticklabel = _formatNum(pos, numfracdigits);
                }
                if (_Exp != 0 && ticklabel.indexOf('E') == -1) {
                    ticklabel += "E" + results.toString();
                }

                // Pass 0 of a walk from zero is skipped, since zero is already labeled.
                if (posStart != 0 || (tickCounter != 0 && posStart == 0)) {
                    double posPas;
                    // A zero-width range places every tick at the middle, 0.5; otherwise, for
                    // example, pos 1 on -1..3 gives 0.5.
                    if (_tickMin == _tickMax) {
                        posPas = 0.5;
                    } else {
                        posPas = (pos - _tickMin) / (_tickMax - _tickMin);
                    }
                    // Counter multiples of 5 are major; the count starts at 0 on each walk.
                    if (tickCounter % majorTick == 0) {
                        addTickLabel(ticklabel, posPas, true);
                    } else {
                        addTickLabel(ticklabel, posPas, false);
                    }
                }
                tickCounter += 1;
                pos = _gridStep(grid, pos, -Step, logScaling);
            }

            if (logScaling) {
                // With log scaling, the rounded range is written to standard error after the
                // downward walk.
                System.err.println("tickMin==" + _tickMin + ", tickMax==" + _tickMax);
                System.err.println("HEre I am123");
            }
        } else {
            posStart = _tickMin;
        }
        if (logScaling) {
            // Every log-scaled call also writes the rounded range to standard error before the
            // upward walk.
            System.err.println("tickMin==" + _tickMin + ", tickMax==" + _tickMax);
            System.err.println("HEre I am");
        }
        String ticklabel;
        tickCounter = 0;
        double pos = posStart;
        // Walks up through _tickMax inclusive, using the same rule that keeps zero from being
        // labeled twice.
        while (pos <= _tickMax) {
            if (logScaling) {
                ticklabel = _formatLogNum(pos, numfracdigits);
                if (ticklabel.indexOf('E') != -1) {
                    needExponent = false;
                }
            } else {
                ticklabel = this._formatNum(pos, numfracdigits);
            }

            if (_Exp != 0 && ticklabel.indexOf('E') == -1) {
                ticklabel += "E" + results.toString();
            }

            if (posStart != 0 || (tickCounter != 0 && posStart == 0)) {
                double posPas;
                if (_tickMin == _tickMax) {
                    posPas = 0.5;
                } else {
                    posPas = (pos - _tickMin) / (_tickMax - _tickMin);
                }
                if (tickCounter % majorTick == 0) {
                    addTickLabel(ticklabel, posPas, true);
                } else {
                    addTickLabel(ticklabel, posPas, false);
                }
            }
            tickCounter += 1;
            pos = _gridStep(grid, pos, Step, logScaling);
        }
    }

    @Override
    public void apply() {
        tickAppear = new Appearance();
        tickColor = new ColoringAttributes(new Color3f(textColor), 3);
        tickAppear.setCapability(8);
        tickAppear.setCapability(9);
        tickColor.setCapability(0);
        tickColor.setCapability(1);
        tickAppear.setColoringAttributes(tickColor);

        // The axis line takes two vertices and each tick two more.
        lines = new LineArray(2 * ticklabels.size() + 2, LineArray.COORDINATES | LineArray.COLOR_3);
        lines.setCapability(2);
        lines.setCapability(3);

        int coordIdx = 0;
        lines.setColor(coordIdx, new Color3b(lineColor));
        lines.setCoordinate(coordIdx++, new Point3d(0, 0, 0));
        lines.setColor(coordIdx, new Color3b(lineColor));
        lines.setCoordinate(coordIdx++, new Point3d(scale, 0, 0));
        // Removes the previous tick group from the scene so the rebuilt one replaces it rather
        // than adding to it.
        this.ticks.detach();
        this.axis = new Shape3D();
        this.axis.setCapability(13);
        this.ticks = new BranchGroup();
        this.ticks.setCapability(12);
        this.ticks.setCapability(13);
        this.ticks.setCapability(17);
        // Turning -90° about z sends a label anchored at (-2*major, x) to (x, 2*major), so each
        // major label sits past its tick at twice the tick length, rotated a quarter turn
        // clockwise.
        final Transform3D rotX = new Transform3D();
        rotX.rotZ(-Math.PI / 2);

        for (int i = 0; i < ticklabels.size(); i++) {
            // Scales the 0..1 position to the local axis length; getNode undoes the scale.
            float x = (float) ticklabels.get(i).getPos() * (float) scale;
            // Major ticks reach y=major and carry text; minor ticks reach only y=minor.
            if (ticklabels.get(i).isMajor()) {
                lines.setColor(coordIdx, new Color3b(lineColor));
                lines.setCoordinate(coordIdx++, new Point3d(x, 0, 0));

                lines.setColor(coordIdx, new Color3b(lineColor));
                lines.setCoordinate(coordIdx++, new Point3d(x, major, 0));

                final Point3f pos = new Point3f((float) (-2 * major), x, 0.0f);
                final Text3D tickLabel = new Text3D(tickFont, ticklabels.get(i).getLabel(), pos);
                tickLabel.setAlignment(2);
                final TransformGroup tg = new TransformGroup(rotX);
                tg.addChild(new Shape3D(tickLabel, tickAppear));
                ticks.addChild(tg);
            } else {
                lines.setColor(coordIdx, new Color3b(lineColor));
                lines.setCoordinate(coordIdx++, new Point3d(x, 0, 0));

                lines.setColor(coordIdx, new Color3b(lineColor));
                lines.setCoordinate(coordIdx++, new Point3d(x, minor, 0));
            }
        }
        // The line shape, the title text and the tick labels are grouped, then the group joins
        // mainGroup.
        ticks.addChild(axis);
        ticks.addChild(new Shape3D(label, tickAppear));
        mainGroup.addChild(ticks);
        // The title font, title string and line geometry are assigned after their shapes are
        // already in the group.
        label.setFont3D(labelFont);
        label.setString(labelText);
        axis.setGeometry(lines);
    }

}
