/*
 * Builds a horizontal axis for a Java 3D scene in two steps. createLabelsTicks turns an integer
 * range into TickLabel entries whose positions are normalized to the range. applyAcross then turns
 * those entries into one line array, holding the axis segment and one segment per tick, plus
 * centred 3D text for the major ticks. The range, its power-of-ten exponent and the tick list are
 * fields shared by the two steps, so ticks must be created before apply is called. getNode wraps
 * the base node in a transform that scales it by 1/scale and shifts it by (0.5, 0.5, 0).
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
import javax.vecmath.Vector3f;

public class XAcrossAxisBuilder extends AxisBuilder {

	public XAcrossAxisBuilder(String label) {
		super();
		setLabel(label);
	}

	public Node getNode() {
		Transform3D t3d = new Transform3D();
		// The axis is drawn from 0 to scale on x, so a uniform factor of 1/scale brings it to unit
		// length before the offset is applied.
		t3d.set(1.0 / scale, new Vector3d(0.5, 0.5, 0.0));
		TransformGroup tg = new TransformGroup(t3d);
		tg.addChild(super.getNode());
		return tg;
	}

	/**
	 * Uses linear scaling.
	 */
	public void createLabelsNTicks(int min, int max) {
		createLabelsTicks(min, max, false);
	}

	public void createLabelsNTicks(int min, int max, boolean logXscaling) {
		createLabelsTicks(min, max, logXscaling);
	}

	public void createLabelsTicks(int min, int max, boolean logScaling) {
		int n = 10, count, numfracdigits = 0;
		double Start, tmpTick, posStart;
		int Step = 0, intdigits, inttemp, maxlabelwidth, charwidth, width;
		int saven, majorTick;
		StringBuilder results;
		boolean needExponent;
		
		// Must run first: it sets _tickMin, _tickMax and _Exp, which every later step reads.
		_setRange(min, max);

		FontMetrics _fmetric = getFontMetrics(labelFont.getFont());
		// The width of one digit in the label font stands in for the width of any label character.
		charwidth = _fmetric.stringWidth("8");
		count = 0;
		Step = 0;
		width = _lr - _ul;

		if (ticklabels != null) {
			// Clears entries from an earlier call so ticks do not pile up across calls.
			ticklabels.clear();
		}
		
		while (count++ <= 10) {
			Step = (int) _roundUp((_tickMax - _tickMin) / n);

			numfracdigits = _numFracDigits(Step);

			intdigits = _numIntDigits(_tickMax);
			inttemp = _numIntDigits(_tickMin);
			if (intdigits < inttemp)
				intdigits = inttemp;

			// Sizes the widest label. For example, a digit 8 pixels wide, no fraction digits,
			// _plotscale 1 and 3 integer digits give 8 * (0 + 6 + 3) = 72.
			maxlabelwidth = charwidth
					* (numfracdigits + 6 * _plotscale + intdigits);

			saven = n;

			// Counts how many labels fit across width = _lr - _ul. Continuing the example, a width
			// of 820 gives n = 2 + 820 / (72 + 10) = 12.
			n = 2 * _plotscale + width
					/ (maxlabelwidth + 10 * _plotscale);

			if ((n - saven <= 1) || (saven - n <= 1)) {
				break;
			}
		}

		Step = (int) _roundUp((_tickMax - _tickMin) / n);
		// Caps the step at a quarter of the range, so a range of 100 never steps by more than 25.
		if (Step > (_tickMax - _tickMin) / 4) {
			Step = (int) (_tickMax - _tickMin) / 4;
		}

		numfracdigits = _numFracDigits(Step);

		// Start is the first multiple of Step at or above _tickMin.
		Start = Step * (int) Math.ceil(_tickMin / Step);

		_TmpStart = Start;
		results = new StringBuilder();
		if (results.length() > 0)
			results.delete(0, results.length());

		// Builds the exponent suffix with at least two digits: an _Exp of 3 gives "03", -4 gives
		// "-04" and 12 gives "12".
		if ((_Exp >= 0) && (_Exp < 10)) {
			results.append("0" + _Exp);
		} else if ((_Exp < 0) && (_Exp > -10)) {
			results.append("-0" + -_Exp);
		} else {
			results.append(_Exp);
		}

		if (logScaling == true) {
			grid = _gridInit(Start, Step, true, null);
			_TmpStart = _gridRoundUp(grid, Start);
		} else {
			// On a linear axis, halves the step until it is 5 or less. For example, 20 becomes 10
			// and then 5.
			while (Step > 5) {
				Step /= 2;
			}
		}

		needExponent = logScaling;

		// Linear labels are whole numbers, so the tick range is rounded before positions are
		// computed.
		_tickMax = round(_tickMax);
		_tickMin = round(_tickMin);

		// Each whole value owns a cell of width 1/(range + 1), and tmpTick is half a cell, so
		// ticks sit at cell centres. For _tickMin 0 and _tickMax 9, value 0 maps to 0.05 and value
		// 9 maps to 0.95.
		tmpTick = 1.0 / (2.0 * ((_tickMax - _tickMin) + 1.0));
		count = 0;
		// Every majorTick-th tick of a walk is major. A range of 40 gives 5, and a range under 8
		// gives 0, which falls back to 5.
		majorTick = (int) ((_tickMax - _tickMin) / 8.0);
		if (majorTick == 0) {
			majorTick = 5;
		}

		// A linear step of 5 or less becomes 0 or 1 here, and 0 is raised to 1.
		Step = (int) (Step / 5f);
		if (Step == 0) {
			Step = 1;
		}

		// When the range spans zero, a major "0" label is added first. The axis is then walked
		// downward to _tickMin and upward to _tickMax, both starting at 0.
		if ((_tickMin <= 0.0) && (_tickMax >= 0.0)) {
			posStart = 0.0;
			String ticklabel = _formatNum(0.0, numfracdigits);
			addTickLabel(ticklabel,
					(0.0 - _tickMin) / ((_tickMax - _tickMin) + 1.0) + tmpTick,
					true);
			// Walks downward from 0 by -Step through _gridStep until the value drops below
			// _tickMin.
			for (double pos = posStart; pos >= _tickMin; pos = _gridStep(grid,
					pos, -Step, logScaling)) {
				if (logScaling == true) {
					ticklabel = _formatLogNum(pos, numfracdigits);
					if (ticklabel.indexOf('E') != -1)
						needExponent = false;
				} else {
					ticklabel = _formatNumInt(pos, numfracdigits);
				}

				// Scaled labels get the exponent suffix unless they already carry an E; with _Exp
				// 3, "5" becomes "5E03".
				if ((_Exp != 0) && (ticklabel.indexOf('E') == -1)) {
					ticklabel = ticklabel + "E";
					ticklabel += results.toString();
				}

				// Skips the first value of the walk when that value is 0, because zero was already
				// added above. Counting still includes it, so zero sets the major rhythm.
				if ((posStart != 0.0)
						|| ((count != 0) && (posStart == 0.0))) {
					if ((count % majorTick) == 0) {
						addTickLabel(ticklabel, 
								(pos - _tickMin) / 
								((_tickMax - _tickMin) + 1.0) + tmpTick, true);
					} else {
						addTickLabel(ticklabel,
								(pos - _tickMin) / 
								((_tickMax - _tickMin) + 1.0) + tmpTick, false);
					}
				}
				count++;

			}
		} else {
			// If the range lies wholly on one side of zero, only the upward walk runs, starting at
			// _tickMin. Every value it visits is then added.
			posStart = _tickMin;
		}

		// The count restarts, so major ticks in the upward walk are counted from posStart.
		count = 0;
		for (double pos = posStart; pos <= _tickMax; pos = _gridStep(grid, pos,
				Step, logScaling)) {
			String ticklabel;
			if (logScaling == true) {
				ticklabel = _formatLogNum(pos, numfracdigits);
				if (ticklabel.indexOf('E') != -1)
					needExponent = false;
			} else {
				ticklabel = _formatNumInt(pos, numfracdigits);
			}

			if ((_Exp != 0) && (ticklabel.indexOf('E') == -1)) {
				ticklabel = ticklabel + "E";
				ticklabel += results.toString();
			}

			if ((posStart != 0.0) || ((count != 0) && (posStart == 0.0))) {
				if ((count % majorTick) == 0) {
					addTickLabel(ticklabel, 
							(pos - _tickMin) / 
							((_tickMax - _tickMin) + 1.0) + tmpTick, true);
				} else {
					addTickLabel(ticklabel,
							(pos - _tickMin) / 
							((_tickMax - _tickMin) + 1.0) + tmpTick, false);
				}
			}
			count++;
		}
		
		// Entries arrive as zero, then the downward values, then the upward ones, before being
		// handed to sortLabelTicks.
		sortLabelTicks();
	}

	/**
	 * Stores the range and picks a display exponent. When the exponent falls outside -2 to 2, the
	 * tick range is divided by 10 to that power so labels show mantissas. Otherwise _Exp is reset
	 * to 0 and the range is kept as given.
	 */
	private void _setRange(int min, int max) {
		double largest, s;
		
		// A reversed range is replaced by 0 to 1.
		if (min > max) {
			min = 0;
			max = 1;
		}

		_Min = min - (max - min) * 0.01f;
		_Max = max + (max - min) * 0.01f;
		_Min = min;
		_Max = max;

		largest = Math.max(Math.abs(_Min), Math.abs(_Max));
		_Exp = (int) Math.floor(Math.log(largest) * _LOG10SCALE);
		if ((_Exp > 2) || (_Exp < -2)) {
			s = 1.0 / Math.pow(10.0, _Exp);
			_tickMin = _Min * s;
			_tickMax = _Max * s;
		} else {
			_tickMin = _Min;
			_tickMax = _Max;
			_Exp = 0;
		}
	}

	/**
	 * Formats a tick value as a whole number in the default locale through a lazily created
	 * NumberFormat shared with the base class. Since fraction digits are forced to 0, a value of
	 * 1234 prints with locale grouping, such as "1,234" in a US locale.
	 */
	protected String _formatNumInt(double num, int numfracdigits) {
		if (_numberFormat == null) {
			_numberFormat = NumberFormat.getInstance();
		}

		// -0.0 also equals 0.0, so this turns negative zero into 0 and avoids a "-0" label.
		if (num == 0.0)
			num = Math.abs(num);

		_numberFormat.setMinimumFractionDigits(0);
		_numberFormat.setMaximumFractionDigits(0);
		num = round(num);
		return _numberFormat.format(num);
	}
		
	public void apply() {
		applyAcross();
	}

	/**
	 * Rebuilds the whole axis subgraph from ticklabels and attaches it to mainGroup.
	 */
	public void applyAcross() {
		int coordIdx;
		float x;

		// Colour read and write capabilities let the tick and text colour be changed after the
		// scene is live.
		tickAppear = new Appearance();
		tickColor = new ColoringAttributes(new Color3f(textColor),
				ColoringAttributes.SHADE_GOURAUD);
		tickAppear.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
		tickAppear.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_WRITE);
		tickColor.setCapability(ColoringAttributes.ALLOW_COLOR_READ);
		tickColor.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
		tickAppear.setColoringAttributes(tickColor);

		TransformGroup tg = new TransformGroup();
		tg.setCapability(TransformGroup.ALLOW_CHILDREN_WRITE);
		
		// Rotating by -pi about x and then by pi about y is a half-turn about z. It maps (x, y, z)
		// to (-x, -y, z), so tick segments drawn toward negative y end up on the positive y side.
		Transform3D tX = new Transform3D();
		tX.rotX(-Math.PI);
		Transform3D tY = new Transform3D();
		tY.rotY(Math.PI);
		tX.mul(tY);
		tg.setTransform(tX);

		// Holds two vertices for the axis segment plus two for each tick.
		lines = new LineArray(2 * ticklabels.size() + 2, GeometryArray.COORDINATES
				| GeometryArray.COLOR_3);
		lines.setCapability(GeometryArray.ALLOW_COLOR_READ);
		lines.setCapability(GeometryArray.ALLOW_COLOR_WRITE);

		coordIdx = 0;
		
		Vector3f normal = new Vector3f(0f, 0f, -1f);

		lines.setColor(coordIdx, new Color3b(lineColor));
		lines.setCoordinate(coordIdx++, new Point3d(0.0, 0.0, 0.0));

		lines.setColor(coordIdx, new Color3b(lineColor));
		lines.setCoordinate(coordIdx++, new Point3d(scale, 0.0, 0.0));

		// The old ticks branch leaves the live graph before being replaced. The new branch sets
		// ALLOW_DETACH so the next call can detach it in turn.
		ticks.detach();

		ticks = new BranchGroup();

		axis = new Shape3D();
		
		axis.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
		ticks.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		ticks.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		ticks.setCapability(BranchGroup.ALLOW_DETACH);
		ticks.addChild(tg);

		for (int i = ticklabels.size() - 1; i >= 0; i--) {
			// Scales the normalized position by scale to get x. The position is read from entry
			// size-i-1, while the flag and text come from entry i.
			x = (float) ticklabels.get(ticklabels.size()-i-1).getPos() * (float) scale;

			// Major ticks reach down to -major and get a text label; minor ticks reach only to
			// -minor and get no text.
			if (ticklabels.get(i).isMajor()) {
				lines.setColor(coordIdx, new Color3b(lineColor));
				lines.setCoordinate(coordIdx++, new Point3d(x, 0.0, 0.0));
				lines.setColor(coordIdx, new Color3b(lineColor));
				lines.setCoordinate(coordIdx++, new Point3d(x, -major, 0.0));

				// Labels sit tickOffSet below the axis, centred on their tick.
				Point3f pos = new Point3f(x, (float) -tickOffSet, 0f);
				Text3D tickLabel = new Text3D(tickFont, ticklabels.get(i)
						.getLabel(), pos);
				tickLabel.setAlignment(Text3D.ALIGN_CENTER);
				tg.addChild(new Shape3D(tickLabel, tickAppear));
				
			} else {
				lines.setColor(coordIdx, new Color3b(lineColor));
				lines.setCoordinate(coordIdx++, new Point3d(x, 0.0, 0.0));
				lines.setColor(coordIdx, new Color3b(lineColor));
				lines.setCoordinate(coordIdx++, new Point3d(x, -minor, 0.0));
			}
		}
		
		// The axis title and the tick geometry share tickAppear, so their colours change together.
		tg.addChild(new Shape3D(label, tickAppear));
		tg.addChild(axis);
		mainGroup.addChild(ticks);

		label.setFont3D(labelFont);
		label.setString(labelText);

		// Geometry is set last, after every vertex has been filled in.
		axis.setGeometry(lines);
	}
}
