/*
 * Generates tick labels for the main horizontal axis from an integer range using the same scheme
 * as the across-axis builder. Positions are normalized so each whole value gets a cell of width
 * 1/(range + 1). The steps here count both endpoints, range + 1, and the entries are left in the
 * order they are added. getNode scales the base node by 1/scale and shifts it by (-0.5, -0.5, 0),
 * centring a unit-length axis on the origin.
 */
package org.daltedor.javapeno.javapeno3d.axis;

import java.awt.FontMetrics;
import java.text.NumberFormat;

import javax.media.j3d.Node;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3d;

public class XAxisBuilder extends AxisBuilder {

	public XAxisBuilder(String label) {
		super();
		setLabel(label);
	}

	public Node getNode() {
		Transform3D t3d = new Transform3D();
		// A length of scale becomes 1, and the offset of -0.5 centres it.
		t3d.set(1.0 / scale, new Vector3d(-0.5, -0.5, 0.0));
		TransformGroup tg = new TransformGroup(t3d);
		tg.addChild(super.getNode());
		return tg;
	}

	public void createLabelsNTicks(int min, int max) {
		// Uses linear scaling.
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
		
		// Must come first: the rest of the method reads _tickMin, _tickMax and _Exp from it.
		_setRange(min, max);

		FontMetrics _fmetric = getFontMetrics(labelFont.getFont());
		charwidth = _fmetric.stringWidth("8");
		count = 0;
		Step = 0;
		width = _lr - _ul;

		if (ticklabels != null) {
			ticklabels.clear();
		}
		
		while (count++ <= 10) {
			// Counts values inclusively. For example, 0 to 9 holds 10 whole values, so n = 10
			// gives a raw step of 1.
			Step = (int) _roundUp((_tickMax - _tickMin + 1.0) / n);

			numfracdigits = _numFracDigits(Step);

			intdigits = _numIntDigits(_tickMax);
			inttemp = _numIntDigits(_tickMin);
			if (intdigits < inttemp)
				intdigits = inttemp;

			maxlabelwidth = charwidth
					* (numfracdigits + 6 * _plotscale + intdigits);

			saven = n;

			// n becomes the number of labels of the estimated width, plus 10 * _plotscale spacing
			// each, that fit within _lr - _ul, plus 2 * _plotscale.
			n = 2 * _plotscale + width
					/ (maxlabelwidth + 10 * _plotscale);

			if ((n - saven <= 1) || (saven - n <= 1)) {
				break;
			}
		}

		Step = (int) _roundUp((_tickMax - _tickMin + 1.0) / n);
		// Limits the step to a quarter of the inclusive count; a count of 101 caps it at 25.
		if (Step > (_tickMax - _tickMin + 1.0) / 4) {
			Step = (int) (_tickMax - _tickMin + 1.0) / 4;
		}

		numfracdigits = _numFracDigits(Step);

		Start = Step * (int) Math.ceil(_tickMin / Step);

		_TmpStart = Start;
		results = new StringBuilder();
		if (results.length() > 0)
			results.delete(0, results.length());

		// Produces a two-digit exponent text: 5 gives "05", and -7 gives "-07".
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
			// Linear steps above 5 are halved until they are 5 or less, and are then divided by 5
			// below, which leaves 1.
			while (Step > 5) {
				Step /= 2;
			}
		}

		needExponent = logScaling;

		_tickMax = round(_tickMax);
		_tickMin = round(_tickMin);

		// Half a cell, so values land at cell centres. For 0 to 4 the cell is 0.2, and value 2
		// maps to 2/5 + 0.1 = 0.5.
		tmpTick = 1.0 / (2.0 * ((_tickMax - _tickMin) + 1.0));
		count = 0;
		// A range of 16 makes every second tick major; ranges under 8 use 5.
		majorTick = (int) ((_tickMax - _tickMin) / 8.0);
		if (majorTick == 0) {
			majorTick = 5;
		}

		Step = (int) (Step / 5f);
		if (Step == 0) {
			Step = 1;
		}

		// Zero is added once as a major tick, and both walks then start from it.
		if ((_tickMin <= 0.0) && (_tickMax >= 0.0)) {
			posStart = 0.0;
			String ticklabel = _formatNum(0.0, numfracdigits);
			addTickLabel(ticklabel,
					(0.0 - _tickMin) / ((_tickMax - _tickMin) + 1.0) + tmpTick,
					true);
			for (double pos = posStart; pos >= _tickMin; pos = _gridStep(grid,
					pos, -Step, logScaling)) {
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

				// The value 0 seen at count 0 is skipped here because it was already added.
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
			// With no zero in range, the upward walk starts at the rounded minimum and keeps its
			// first value.
			posStart = _tickMin;
		}

		count = 0;
		// Steps upward through _gridStep until the value passes _tickMax.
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
	}

	/**
	 * A reversed range falls back to 0 to 1. _Min and _Max end as the given bounds. Only when the
	 * exponent lies outside -2 to 2 is the tick range rescaled by 10 to the minus _Exp; otherwise
	 * _Exp is reset to 0.
	 */
	private void _setRange(int min, int max) {
		double largest, s;
		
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
	 * Rounds and prints the value with no fraction digits, using the shared default-locale
	 * NumberFormat.
	 */
	protected String _formatNumInt(double num, int numfracdigits) {
		if (_numberFormat == null) {
			_numberFormat = NumberFormat.getInstance();
		}

		// Negative zero compares equal to 0.0 and is turned into positive zero here, so it never
		// prints as "-0".
		if (num == 0.0)
			num = Math.abs(num);

		_numberFormat.setMinimumFractionDigits(0);
		_numberFormat.setMaximumFractionDigits(0);
		num = round(num);
		return _numberFormat.format(num);
	}

}
