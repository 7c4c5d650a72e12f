/*
 * Builds a Java 3D z axis standing at x=0.5, y=0.5. createLabelsTicks fills the inherited
 * ticklabels list with labels at normalized positions, where 0 is _tickMin and 1 is _tickMax, and
 * marks every fifth one major. apply turns that list into line geometry for the axis and its
 * ticks, plus 3D text for major ticks, inside a fresh BranchGroup that it attaches to mainGroup.
 * getNode wraps whatever the superclass node is in a transform that turns the locally x-aligned
 * axis onto z and shrinks it to unit length. Call createLabelsTicks before apply so the tick list
 * is current.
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

public class ZAcrossAxisBuilder extends AxisBuilder {

    public ZAcrossAxisBuilder(final String label) {
        setLabel(label);
    }

    @Override
    public Node getNode() {
        // The composite is a uniform 1/scale scale plus a translation, multiplied on the right by
        // a -90° turn about y, so points are rotated first. Local +x becomes +z, so the axis line
        // drawn from 0 to scale along x ends up spanning z 0 to 1 at x=0.5, y=0.5.
        final Transform3D t3d = new Transform3D();
        t3d.set(1.0 / scale, new Vector3d(0.5, 0.5, 0));
        final Transform3D rot = new Transform3D();
        rot.rotY(-Math.PI / 2);
        t3d.mul(rot);
        final TransformGroup tg = new TransformGroup(t3d);
        tg.addChild(super.getNode());
        return tg;
    }

    /**
     * Linear-scaling shortcut; the same as passing false.
     */
    public void createLabelsNTicks(final double min, final double max) {
        this.createLabelsTicks(min, max, false);
    }

    public void createLabelsNTicks(final double min, final double max, final boolean logZscaling) {
        this.createLabelsTicks(min, max, logZscaling);
    }

    public void createLabelsTicks(final double min, final double max, final boolean logScaling) {
        int n = 10;
        int numfracdigits = 0;
        _setRange(min, max);

        // The width of one digit in the label font is the unit for estimating how wide the widest
        // tick label will be.
        FontMetrics _fmetric = this.getFontMetrics(labelFont.getFont());
        int charwidth = _fmetric.stringWidth("8");

        int count = 0;
        double Step = 0;
        int width = _lr - _ul;

        if (ticklabels != null) {
            ticklabels.clear();
        }
        // Runs at most 11 passes. Each pass derives a rounded step for the current tick count n
        // and estimates the widest label from its integer and fraction digits. It then recomputes
        // n as how many such labels fit in the pixel width _lr - _ul, and leaves once the break
        // test on the old and new n passes.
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
            // For example, a range of 10 with a rounded step of 5 drops to 2.5.
            Step = (_tickMax - _tickMin) / 4;
        }
        numfracdigits = this._numFracDigits(Step);
        // First multiple of Step at or above _tickMin; for example, _tickMin -2.3 with Step 1
        // gives -2.
        double Start = Step * Math.ceil(_tickMin / Step);
        _TmpStart = Start;

        final StringBuilder results = new StringBuilder();
        if (results.length() > 0) {
            results.delete(0, results.length());
        }
        // Builds the exponent suffix appended to labels that carry no E of their own: 3 gives
        // "03", -3 gives "-03", and 12 or -12 stay as they are.
        if (_Exp >= 0 && _Exp < 10) {
            results.append("0" + _Exp);
        } else if (_Exp < 0 && _Exp > -10) {
            results.append("-0" + -_Exp);
        } else {
            results.append(_Exp);
        }
        // Log scaling sets up the inherited grid from Start and Step and replaces _TmpStart with
        // the grid-rounded start.
        if (logScaling) {
            grid = this._gridInit(Start, Step, true, null);
            _TmpStart = this._gridRoundUp(grid, Start);
        }

        boolean needExponent = logScaling;
        _tickMax = round(_tickMax);
        _tickMin = round(_tickMin);

        int tickCounter = 0;
        final int majorTick = 5;
        // Ticks are laid every fifth of a step and the counter marks every fifth one major, so
        // major ticks keep the original spacing. A step that has become zero falls back to 1 so
        // the walks below are not given a zero increment.
        Step = Step / majorTick;
        if (Step == 0) {
            Step = 1;
        }

        // labeling negative tics
        double posStart;
        // When the range spans zero, 0 is labeled first as a major tick at
        // -_tickMin/(_tickMax-_tickMin), for example 0.2 for -2..8. Ticks are then walked downward
        // from 0 to _tickMin and upward from 0. Otherwise the upward walk starts at _tickMin
        // itself.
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

                // Skips the first pass at 0 because that label was already added above.
                if (posStart != 0 || (tickCounter != 0 && posStart == 0)) {
                    double posPas;
                    // For example, pos 3 on a -2..8 range gives 0.5; a zero-width range pins every
                    // tick at 0.5.
                    if (_tickMin == _tickMax) {
                        posPas = 0.5;
                    } else {
                        posPas = (pos - _tickMin) / (_tickMax - _tickMin);
                    }
                    // Counter values 0, 5, 10 and so on are major; the counter restarts at 0 for
                    // each walk.
                    if (tickCounter % majorTick == 0) {
                        addTickLabel(ticklabel, posPas, true);
                    } else {
                        addTickLabel(ticklabel, posPas, false);
                    }
                }
                tickCounter += 1;
                pos = _gridStep(grid, pos, -Step, logScaling);
            }
        } else {
            posStart = _tickMin;
        }
        String ticklabel;
        tickCounter = 0;
        double pos = posStart;
        // The upward walk includes _tickMax, and the same skip rule keeps 0 from being added twice
        // when the range spans zero.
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

        // Two vertices for the axis line plus two per tick, major or minor.
        lines = new LineArray(2 * ticklabels.size() + 2, LineArray.COORDINATES | LineArray.COLOR_3);
        lines.setCapability(2);
        lines.setCapability(3);

        int coordIdx = 0;
        lines.setColor(coordIdx, new Color3b(lineColor));
        lines.setCoordinate(coordIdx++, new Point3d(0, 0, 0));
        lines.setColor(coordIdx, new Color3b(lineColor));
        lines.setCoordinate(coordIdx++, new Point3d(scale, 0, 0));
        // Removes the old tick group from the scene before a new one replaces it, so repeated
        // apply calls do not stack tick sets.
        this.ticks.detach();
        this.axis = new Shape3D();
        this.axis.setCapability(13);
        this.ticks = new BranchGroup();
        this.ticks.setCapability(12);
        this.ticks.setCapability(13);
        this.ticks.setCapability(17);
        // A -90° turn about z maps a label point (-2*major, x) to (x, 2*major). This places each
        // major label beside its tick at twice the tick length and turns its text a quarter turn
        // clockwise.
        final Transform3D rotX = new Transform3D();
        rotX.rotZ(-Math.PI / 2);

        for (int i = 0; i < ticklabels.size(); i++) {
            // The normalized position times scale gives the tick's place along the local axis,
            // which getNode later shrinks back to unit length.
            float x = (float) (ticklabels.get(i).getPos() * (float) scale);
            // Major ticks run from the axis to y=major and get a text label; minor ticks run to
            // y=minor and get none.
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
        // The axis lines, the axis title and the labels share the new group, which is then
        // attached under mainGroup.
        ticks.addChild(axis);
        ticks.addChild(new Shape3D(label, tickAppear));
        mainGroup.addChild(ticks);
        // The title's font and text, and the line geometry, are set on objects already placed in
        // the group.
        label.setFont3D(labelFont);
        label.setString(labelText);
        axis.setGeometry(lines);
    }

}
