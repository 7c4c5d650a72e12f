/*
 * Turns one record of a cross-section data file into a plot, a table and a calculator profile.
 * reloadProfile pulls the record's values and group bounds from the data file and sets the sign
 * flags. makeDataset then sends them to the panel as text commands ("DataSet:", "jump:",
 * "change:", "draw:"). On a log Y axis that has negative values, the values are split into two
 * datasets: positives, and negatives drawn by magnitude. Each dataset has its own color, dash,
 * width, lines and marks, and an unset option of one sign is taken from the other. The constructor
 * loads the data at once, so makeDataset can run right after construction.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;

import ptolemy.plot.PlotPoint;

/**
 * Fills and reads the inherited Profile state (datafile, jp, legendtext, the sign flags and the
 * per-sign style options).
 */
public class KenoVaCrossSectionProfile extends Profile {

	/**
	 * One value per point, at the same index as bounds; it stays null until a read succeeds.
	 */
	private double[] data;
	/**
	 * The x coordinate of each point; makeDataset needs at least two entries, because it
	 * extrapolates past the last one.
	 */
	private double[] bounds;

	public KenoVaCrossSectionProfile(KenoVaCrossSectionDataFile sdf, int index, JavapenoPanel jp) {
		super();
		this.datafile = sdf;
		this.ProfileIndex = index;
		this.jp = jp;
		// The panel's axis modes come from the file for this record, but makeDataset later reads
		// the Y mode back from the panel.
		this.jp.setXLog(sdf.getXLog(index));
		this.jp.setYLog(sdf.getYLog(index));
		// With "none" the positive dataset shows no point marks; a null here would make
		// makeDataset fall back to the other sign's marks or the plot's marks style.
		this.positiveMarks = "none";
		try {
			this.reloadProfile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void makeDataset(){
		// Nothing to plot when the first read failed; reloadProfile has shown the error.
		if ((this.data == null) || (this.bounds == null)) {
			return;
		}
		// The reaction text becomes the info string, and updateLegend appends it to the legend
		// text used as the dataset name.
		setInfo(this.datafile.getRxns()[ProfileIndex].getText());
		this.updateLegend();
		((JavapenoPanel) jp).getPlot().setHasTitle(true);

		int l,g;
		boolean lastplottedn = false;
		boolean lastplottedp = false;
		double pg;
		double pgp = 0.0;
		int groups = bounds.length;
		xHeader = ((KenoVaCrossSectionDataFile)datafile).getXLabel(ProfileIndex);
		yHeader = ((KenoVaCrossSectionDataFile)datafile).getYLabel(ProfileIndex);
		boolean isXlog = ((KenoVaCrossSectionDataFile)datafile).getXLog(ProfileIndex);
		boolean isYlog = ((KenoVaCrossSectionDataFile)datafile).getYLog(ProfileIndex);
		// The file's Y mode is overwritten by the panel's current mode, so the panel's setting
		// decides the log handling below.
		isYlog = jp.getYLog();
		// Both flags are false when every value is zero or the data is empty; the user is told,
		// and nothing is plotted.
		if (!somePositive && !someNegative) {
			javax.swing.JOptionPane.showMessageDialog(null,
					"All points on this plot are zero.", "Zero Plot",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int numprofiles = 0;
		// Bounds may be stored descending, so they are swapped through pgp as a temporary to keep
		// the range ascending; bounds [2e7, ..., 1e-5] give XRange 1e-5, 2e7.
		double xmin = bounds[0], xmax = bounds[groups - 1];
		if (xmin > xmax) {
			pgp = xmin;
			xmin = xmax;
			xmax = pgp;
			pgp = 0.0;
		}
		jp.read("XRange: " + xmin + ", " + xmax);
		// Repeats the last step to get one bound past the end: bounds ending 4, 5 give 6. With
		// fewer than two bounds, the index groups - 2 is out of range and this throws.
		double lethargyEnd = bounds[groups - 1] * 2 - bounds[groups - 2];
		// Pass 1 draws the positive values, or every value on a linear axis; pass 2 runs only on a
		// log axis when negatives exist.
		for (l = 1; l <= 2; l++) {
			// On a linear Y axis this pass runs even with no positive values, so negatives and
			// zeros are drawn in the same single dataset.
			if ((l == 1) && (somePositive || !isYlog)) {
				// The "Positive" suffix is added only when a "Negative" dataset will follow in
				// pass 2.
				if (isYlog && someNegative) {
					jp.read("DataSet: " + legendtext + "??" + "Positive");
				} else {
					jp.read("DataSet: " + legendtext + "");
				}

				// Color Option
				if (positiveColor == null) {
					// When neither color is set, a light color is picked by the panel's cycling
					// index, and the negative color is derived from it, so both datasets of one
					// profile share a hue.
					if (negativeColor == null) {
						positiveColor = jp.getLightColor(jp.getColorIndex()
								% (jp.getColorManager().getLightColorsLength()));
						negativeColor = positiveColor.darker().darker();
					} else {
						positiveColor = negativeColor.brighter().brighter();
					}
				}
				((JavapenoPanel) jp).getPlot().setColorByDataset(
						((JavapenoPanel) jp).getPlot().getCurrentDataset(),
						positiveColor);
				// A negative dash style leaves the plot's default dash in place.
				if (positiveDashStyle >= 0) {
					((JavapenoPanel) jp).getPlot().setDashindexByDataset(
							((JavapenoPanel) jp).getPlot().getCurrentDataset(),
							positiveDashStyle);
				}

				// Line Width Option
				if (positiveLineWidth == null) {
					// Fallback order: this sign's own setting, then the other sign's setting, then
					// the plot default.
					if (negativeLineWidth == null) {
						positiveLineWidth = Double
								.toString(((JavapenoPanel) jp).getPlot()
										.getLineWidth());
					} else {
						positiveLineWidth = negativeLineWidth;
					}
				}
				jp.read("linewidth: " + positiveLineWidth);

				// Lines: Option
				if (positiveLines == null) {
					if (negativeLines == null) {
						positiveLines = ((JavapenoPanel) jp).getPlot()
								.getConnected() ? "on" : "off";
					} else {
						positiveLines = negativeLines;
					}
				}
				jp.read("lines: " + positiveLines);

				// Points: Option
				if (positiveMarks == null) {
					if (negativeMarks == null) {
						positiveMarks = ((JavapenoPanel) jp).getPlot()
								.getMarksStyle();
					} else {
						positiveMarks = negativeMarks;
					}
				}
				jp.read("marks: " + positiveMarks);

				for (g = 0; g < groups; g++) {
					pg = data[g];
					// Each value is converted with its group's two bounds, bounds[g + 1] and
					// bounds[g]; the last group has no next bound and uses lethargyEnd.
					if (jp.getLethargy()) {
						pg = org.daltedor.javapeno.Constants.computeLethargy(
								(g == (groups - 1)) ? lethargyEnd
										: bounds[g + 1], bounds[g], pg);
					}
					// On a log axis only magnitudes are plotted, so the tests below just need to
					// check that pg is nonzero.
					if (isYlog) {
						pg = Math.abs(pg);
					}
					// Drawn when the axis is linear (any value, zeros included), or when it is log
					// and the raw value is positive with a nonzero converted value.
					if (((data[g] > 0.0) || !isYlog)
							&& (!isYlog || (Math.abs(pg) > 0.0))) {
						// A skipped negative just before: jump to the previous magnitude pgp at
						// this x, then change to the current value. A gap or the start (neither
						// flag set): jump to the point alone, which starts a new segment. Log
						// example, data [3, -2, 5]: g0 gives jump(b0,3) and draw(b0,3); g1 sets
						// lastplottedn; g2 gives jump(b2,2), change(b2,5) and draw(b2,5).
						if (lastplottedn) {
							jp.read("jump:" + bounds[g] + ", " + pgp);
							jp.read("change:" + bounds[g] + ", " + pg);
						} else if (!lastplottedp) {
							jp.read("jump:" + bounds[g] + ", " + pg);
						}
						jp.read("draw: " + bounds[g] + ", " + pg + "\n");
						lastplottedp = true;
						lastplottedn = false;
					} else if (Math.abs(pg) == 0.0) {
						lastplottedn = false;
						lastplottedp = false;
					} else {
						lastplottedp = false;
						lastplottedn = true;
					}
					// Keeps the previous point's converted magnitude for the jump emitted at the
					// next sign change.
					pgp = pg;
				}
			}
			// pgp and the lastplotted flags are reset so the second pass does not carry the last
			// state of the first.
			pgp = 0.0;
			lastplottedn = false;
			lastplottedp = false;
			// The negative pass mirrors pass 1, with lastplottedp now meaning that the previous
			// point was positive and skipped here.
			if ((l == 2) && (someNegative) && isYlog) {
				jp.read("DataSet: " + legendtext + "??" + "Negative");

				// Color Option
				if (negativeColor == null) {
					if (positiveColor == null) {
						// When neither color is set, a dark color is picked by the same index, and
						// the positive color is derived by brightening it.
						negativeColor = jp.getDarkColor(jp.getColorIndex()
								% (jp.getColorManager().getDarkColorsLength()));
						positiveColor = negativeColor.brighter().brighter();
					} else {
						negativeColor = positiveColor.darker().darker();
					}
				}
				((JavapenoPanel) jp).getPlot().setColorByDataset(
						((JavapenoPanel) jp).getPlot().getCurrentDataset(),
						negativeColor);
				if (negativeDashStyle >= 0) {
					((JavapenoPanel) jp).getPlot().setDashindexByDataset(
							((JavapenoPanel) jp).getPlot().getCurrentDataset(),
							negativeDashStyle);
				}

				// Line Width Option
				if (negativeLineWidth == null) {
					if (positiveLineWidth == null) {
						negativeLineWidth = Double
								.toString(((JavapenoPanel) jp).getPlot()
										.getLineWidth());
					} else {
						negativeLineWidth = positiveLineWidth;
					}
				}
				jp.read("linewidth: " + negativeLineWidth);

				// Lines: Option
				if (negativeLines == null) {
					if (positiveLines == null) {
						negativeLines = ((JavapenoPanel) jp).getPlot()
								.getConnected() ? "on" : "off";
					} else {
						negativeLines = positiveLines;
					}
				}
				jp.read("lines: " + negativeLines);

				// Points: Option
				if (negativeMarks == null) {
					if (positiveMarks == null) {
						negativeMarks = ((JavapenoPanel) jp).getPlot()
								.getMarksStyle();
					} else {
						negativeMarks = positiveMarks;
					}
				}
				jp.read("marks: " + negativeMarks);

				for (g = 0; g < groups; g++) {
					pg = data[g];
					if (isYlog) {
						pg = Math.abs(pg);
					}
					// This pass emits jump and change points and draws the magnitudes of negative
					// values, so they are plotted as drawn segments.
					if ((data[g] < 0.0) && (!isYlog || (Math.abs(pg) > 0.0))) {
						// After a positive point, jump to its magnitude at this x and change to
						// the current magnitude, which joins the two datasets with a vertical
						// step.
						if (lastplottedp) {
							jp.read("jump:" + bounds[g] + ", " + pgp);
							jp.read("change:" + bounds[g] + ", " + pg);
						} else if (!lastplottedn) {
							jp.read("jump:" + bounds[g] + ", " + pg);
						}
						jp.read("draw: " + bounds[g] + ", " + pg + "\n");
						lastplottedp = false;
						lastplottedn = true;
					} else if (Math.abs(pg) == 0.0) {
						lastplottedn = false;
						lastplottedp = false;
					} else {
						lastplottedn = false;
						lastplottedp = true;
					}
					pgp = pg;
				}
			}
		}
	}

	/**
	 * Boxes each value into a new Double array; if data was never loaded, data.length throws a
	 * NullPointerException.
	 */
	public Double[] getProfile() {
		Double[] dbl = new Double[this.data.length];
		for (int x = 0; x < this.data.length; x++) {
			dbl[x] = this.data[x];
		}
		return dbl;
	}

	/**
	 * Returns the internal array itself, so changes by a caller alter this profile's bounds.
	 */
	public double[] getBoundaries() {
		return this.bounds;
	}

	/**
	 * Builds one row per point: the x bound and the value, plus two error cells fixed at 0.0 when
	 * error bars are on.
	 */
	public Object[][] getTableData() {
		Color color = this.getPositiveColor();
		Font font = ((JavapenoPanel) jp).getPlot().getTickFont();
		ArrayList<JpenoCell[]> retHold = new ArrayList<JpenoCell[]>();
		for (int x = 0; x < this.data.length; x++) {
			double yVal = this.data[x];

			JpenoCell[] ret;
			if (jp.getErrorBars()) {
				ret = new JpenoCell[4];
			} else {
				ret = new JpenoCell[2];
			}

			color = this.getPositiveColor();
			// Matches the plot: on a log axis, negative rows take the negative dataset's color.
			if (jp.getYLog()) {
				if (yVal < 0.0) {
					color = this.getNegativeColor();
				}
			}

			String yString = (yVal + "");
			double xVal = this.bounds[x];
			String xString = Double.toString(xVal);
			ret[0] = new JpenoCell(xString, color, font, xVal);
			ret[1] = new JpenoCell(yString, color, font, yVal);

			if (jp.getErrorBars()) {
				ret[2] = new JpenoCell("0.0", color, font, 0.0);
				ret[3] = new JpenoCell("0.0", color, font, 0.0);
			}

			retHold.add(ret);
		}
		Object[][] ret = new Object[retHold.size()][];
		for (int x = 0; x < retHold.size(); x++) {
			ret[x] = retHold.get(x);
		}
		return ret;
	}

	/**
	 * Bold tick-font headers; the cell count tests getErrorBars as getTableData does, so headers
	 * and rows have the same width.
	 */
	public Object[] getTableHeaders() {
		Font font = ((JavapenoPanel) jp).getPlot().getTickFont();
		font = font.deriveFont(font.getStyle() | Font.BOLD);

		JpenoCell[] ret;
		if (jp.getErrorBars()) {
			ret = new JpenoCell[4];
		} else {
			ret = new JpenoCell[2];
		}
		ret[0] = new JpenoCell(xHeader, this.getPositiveColor(), font);
		ret[1] = new JpenoCell(yHeader, this.getPositiveColor(), font);

		if (jp.getErrorBars()) {
			ret[2] = new JpenoCell("Error Low", this.getPositiveColor(), font);
			ret[3] = new JpenoCell("Error High", this.getPositiveColor(), font);
		}
		return ret;
	}

	/**
	 * The reaction text is used as info only when no info has been set; the info is then appended
	 * to legendtext after the inherited getLegend call.
	 */
	public void updateLegend() {

		KenoVaCrossSectionDataFile sdf = (KenoVaCrossSectionDataFile) datafile;
		super.getLegend();
		if (getInfo() == null) {
			setInfo(this.datafile.getRxns()[ProfileIndex].getText());
		}
		legendtext = legendtext + getInfo();
	}

	/**
	 * Stores the multiplier in the inherited field and refreshes the legend; the data values are
	 * not changed here.
	 */
	public void multSum(double mult) {
		this.multvalue = mult;
		updateLegend();
	}

	public org.daltedor.javapeno.gui.table.JpenoCell getTableGroup() {
		// Refreshes the legend first, so the group cell shows the current legend text in the bold
		// label font.
		updateLegend();
		Font font = ((JavapenoPanel) jp).getPlot().getLabelFont();
		font = font.deriveFont(font.getStyle() | Font.BOLD);
		org.daltedor.javapeno.gui.table.JpenoCell ret = new org.daltedor.javapeno.gui.table.JpenoCell(
				legendtext, this.getPositiveColor(), font);
		return ret;
	}

	/**
	 * On an IOException the user is shown a dialog and data keeps its previous value; if no data
	 * was ever loaded, the sign scan below is skipped and makeDataset plots nothing.
	 */
	public void reloadProfile() throws IOException,
			UnsupportedOperationException {
		try {
			this.data = ((KenoVaCrossSectionDataFile) this.datafile)
					.getData(this.ProfileIndex);
			this.bounds = ((KenoVaCrossSectionDataFile) this.datafile)
					.getBounds(this.ProfileIndex);
		} catch (IOException ie) {
			// showOptionDialog returns the index of the chosen option, so 1 means "Show Stack
			// Trace", which opens a second dialog with the trace text.
			Object[] options = { "OK", "Show Stack Trace" };
			int y = JOptionPane
					.showOptionDialog(null,
							"Error in creating Continuous Energy Keno Cross Section Profile\n"
									+ ie, "Error Message",
							JOptionPane.DEFAULT_OPTION,
							javax.swing.JOptionPane.ERROR_MESSAGE, null,
							options, options[0]);
			if (y == 1) {
				java.io.StringWriter stringWriter = new java.io.StringWriter();
				java.io.PrintWriter printWriter = new java.io.PrintWriter(
						stringWriter);
				ie.printStackTrace(printWriter);
				StringBuffer error = stringWriter.getBuffer();
				javax.swing.JOptionPane.showMessageDialog(null, error
						.toString(), "Stack Trace",
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
			}
		}

		// The scan stops early once both signs are seen. The flags are only ever set to true here,
		// never cleared, so a reload keeps any sign seen in earlier data.
		for (int ii = 0; (this.data != null) && (ii <= this.data.length - 1)
				&& !(somePositive && someNegative); ii++) {
			if (data[ii] > 0.0) {
				somePositive = true;
			}
			if (data[ii] < 0.0) {
				someNegative = true;
			}
		}
	}

	@Override
	public CalcProfile getCalcProfile() {
		java.util.Vector<PlotPoint> pts = new java.util.Vector<PlotPoint>();
		int l, g;
		CalcProfile ret = null;
		boolean lastplottedn = false;
		boolean lastplottedp = false;
		double pg;
		boolean isYlog = false;
		if (jp != null) {
			isYlog = jp.getYLog();
		}
		double pgp = 0.0;
		int groups = bounds.length;
		for (g = 0; g < groups; g++) {
			pg = data[g];
			if (((data[g] > 0.0) || !isYlog)
					&& (!isYlog || (Math.abs(pg) > 0.0))) {
				if (lastplottedn) {
					pts.add(PlotPointFactory.createJumpPoint(bounds[g], pgp));
					pts.add(PlotPointFactory.createChangePoint(bounds[g], pg));
				} else if (!lastplottedp) {
					pts.add(PlotPointFactory.createJumpPoint(bounds[g], pg));
				}
				pts.add(PlotPointFactory.createDrawPoint(bounds[g], pg));
				lastplottedp = true;
				lastplottedn = false;
			} else if (Math.abs(pg) == 0.0) {
				lastplottedn = false;
				lastplottedp = false;
			} else {
				lastplottedp = false;
				lastplottedn = true;
			}
			pgp = pg;
		}
		PlotPoint[] ptArray = new PlotPoint[pts.size()];
		pts.toArray(ptArray);
		// The inherited connected flag decides whether the calculator profile joins its points.
		ret = new CalcProfile(ptArray, connected);
		return ret;
	}
}
