package ptolemy.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.sun.media.jai.codec.ImageEncoder;

import org.daltedor.io.datatypes.constant.ConstantProfile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.ConstantDialog;
import org.daltedor.javapeno.gui.ProfileChooser;
import org.daltedor.javapeno.gui.ProfileEditor;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.ptolemy.ConstantPlotPoint;
import org.daltedor.javapeno.ptolemy.PlotPointFactory;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

//////////////////////////////////////////////////////////////////////////
//// Plot
/**
 * The 2D plotter under JavapenoPanel. It holds a list of datasets of PlotPoints, each with its own
 * legend, colour, dash style, line width, marks, lines, impulses, error bars, multiplier and
 * normalization, and draws them in a box with linear or log10 axes, ticks, grid, title, labels
 * and a legend.
 * <p>
 * Data arrive as text commands through read(String), one line at a time (see read). Coordinates
 * are kept in axis coordinates: on a log axis the stored values are the base 10 exponents
 * (PlotPoint.setXLog/setYLog convert a point when it arrives or when the axis changes), and the
 * ranges are exponents as well.
 * <p>
 * Dragging with the left button from upper left to lower right zooms into the box drawn; dragging
 * from lower right to upper left fills the plot again. The popup trigger opens the plot's popup
 * menu, which starts the actions of the JavapenoPanel that holds the plot.
 */
public class Plot extends JPanel implements Printable {

    /**
     * How the y values of a dataset are normalized: NONE leaves them, ONE multiplies them by
     * 1/value and NEG_ONE by -1/value, value being the number given to setNormalization.
     */
    public enum Normalization {
        NONE, ONE, NEG_ONE
    }

    /**
     * Creates an empty plot with the default format and its popup menu.
     */
    public Plot() {
        super();
        setOpaque(true);
        _setDefaults();
        _createPopup();
        _ZoomListener zoomListener = new _ZoomListener();
        // The zoom needs both registrations: presses and releases arrive through the mouse
        // listener, drags through the motion listener.
        addMouseListener(zoomListener);
        addMouseMotionListener(zoomListener);
    }

    ///////////////////////////////////////////////////////////////////
    ////                         public methods                    ////

    /**
     * Returns whether the legend is placed automatically away from the data ("Auto Move
     * Legend").
     */
    public boolean adjustLegend() {
        return _adjustLegend;
    }

    /**
     * Removes all datasets. The plot-wide format (title, labels, ranges, log axes, fonts, grids,
     * style defaults) is kept unless format is true, when it is reset to the defaults too.
     * Multipliers and normalizations are attached to dataset indices and survive a clear(false),
     * so that a replot that sends the same datasets again keeps them.
     */
    public void clear(boolean format) {
        _datasets.clear();
        // At -1, the next style command sets a plot default, and the next point starts a dataset
        // with an empty legend.
        _currentDataset = -1;
        if (format) {
            _multipliers.clear();
            _normalizations.clear();
            _normValues.clear();
            _setDefaults();
        }
        repaint();
    }

    /**
     * Removes one dataset with all its settings; later datasets move down one place.
     */
    public void clearDataset(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            _datasets.remove(dataset);
            // _newDataset grows the factor lists, so they are never shorter than the dataset list.
            // The three lists are shifted together so that they stay aligned by index.
            if (dataset < _multipliers.size()) {
                _multipliers.remove(dataset);
                _normalizations.remove(dataset);
                _normValues.remove(dataset);
            }
            // Example with current 2: removing 1 moves it to 1. Removing 2 keeps 2, which is now
            // the next dataset, unless 2 was the last one, in which case it becomes 1. Removing
            // the only dataset leaves -1.
            if (_currentDataset > dataset || _currentDataset >= _datasets.size()) {
                _currentDataset--;
            }
            repaint();
        }
    }

    /**
     * Draws the plot at the given size into an RGB image and hands it to the encoder.
     */
    public void encodePlot(ImageEncoder ie, int width, int height) {
        // TYPE_INT_RGB has no alpha, and _paintPlot fills the whole image with the background
        // first.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        _paintPlot(g, width, height);
        // The graphics is disposed before encoding because drawing is finished and the encoder
        // reads only the image.
        g.dispose();
        try {
            ie.encode(image);
        } catch (IOException ex) {
            // Encoding errors are printed, not thrown.
            System.err.println("Plot: could not encode the image: " + ex);
        }
    }

    /**
     * Writes the plot at the given size as Encapsulated PostScript to the stream.
     */
    public void export(OutputStream out, int width, int height, int pagewidth, int pageheight) {
        EPSColorGraphics g = new EPSColorGraphics(out, width, height, pagewidth, pageheight);
        // The same height goes to the EPS graphics and to _paintPlot. The turned y label in
        // _drawYLabel depends on the two being equal.
        _paintPlot(g, width, height);
        g.showpage();
    }

    /**
     * Fits both ranges to the data (error bars and histogram bin edges included, constant lines
     * left out) and repaints. With no drawable data the original ranges are restored.
     */
    public void fillPlot() {
        double[] ext = _dataExtent();
        if (ext == null) {
            _xlo = _originalXlo;
            _xhi = _originalXhi;
            _ylo = _originalYlo;
            _yhi = _originalYhi;
        } else {
            // _widen keeps a single value drawable: if every point has x = 5, the range becomes
            // 4.5 to 5.5.
            double[] x = _widen(ext[0], ext[1]);
            double[] y = _widen(ext[2], ext[3]);
            // A margin above and below keeps the extreme values off the frame.
            double pad = (y[1] - y[0]) * 0.05;
            _xlo = x[0];
            _xhi = x[1];
            // Example: y data from 0 to 10 becomes -0.5 to 10.5. x gets no margin, so the extreme
            // x values sit on the frame.
            _ylo = y[0] - pad;
            _yhi = y[1] + pad;
        }
        repaint();
    }

    public boolean getBars() {
        return _bars;
    }

    public boolean getColor() {
        return _color;
    }

    /**
     * Returns the colour of a dataset: the one set for it, or one of the default palette.
     */
    public Color getColorByDataset(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            return _datasets.get(dataset).color;
        }
        // Math.max keeps a negative index from producing a negative remainder: -1 % 10 is -1,
        // which would fail as an array index.
        return _defaultColor(Math.max(dataset, 0));
    }

    /**
     * Returns the plot default for lines between points.
     */
    public boolean getConnected() {
        return _connected;
    }

    public boolean getConnected(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            return _datasets.get(dataset).connected;
        }
        return _connected;
    }

    /**
     * Returns the index of the dataset made by the last "DataSet:" command, or -1.
     */
    public int getCurrentDataset() {
        return _currentDataset;
    }

    public boolean getDash() {
        return _dash;
    }

    /**
     * Returns the dash pattern index of a dataset, 0 to 10.
     */
    public int getDashindexByDataset(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            return _datasets.get(dataset).dashIndex;
        }
        // Pattern 0, solid, is returned for an index out of range.
        return 0;
    }

    public boolean getGrid() {
        return _grid;
    }

    public boolean getHasComment() {
        return _hasComment;
    }

    public boolean getHasIntValues() {
        return _hasIntValues;
    }

    public boolean getHasPosNeg() {
        return _hasPosNeg;
    }

    public boolean getHasTitle() {
        return _hasTitle;
    }

    public boolean getHasVol() {
        return _hasVol;
    }

    /**
     * Returns the plot default for impulses (stems to zero).
     */
    public boolean getImpulses() {
        return _impulses;
    }

    public boolean getImpulses(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            return _datasets.get(dataset).impulses;
        }
        return _impulses;
    }

    public Font getLabelFont() {
        return _labelFont;
    }

    /**
     * Returns the legend of a dataset as it was given, "??" separators included; "" if there is
     * none.
     */
    public String getLegend(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            return _datasets.get(dataset).legend;
        }
        return "";
    }

    public Font getLegendFont() {
        return _legendFont;
    }

    /**
     * Returns the plot default line width.
     */
    public float getLineWidth() {
        return _lineWidth;
    }

    public float getLineWidthByDataset(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            return _datasets.get(dataset).lineWidth;
        }
        return _lineWidth;
    }

    /**
     * Returns the name of the plot default marks style: none, points, dots or various.
     */
    public String getMarksStyle() {
        // _marks is set only from _marksCode results of 0 or more, or by _setDefaults, so it is
        // always a valid index here.
        return _MARKS_NAMES[_marks];
    }

    /**
     * Returns the marks style code of a dataset: 0 none, 1 points, 2 dots, 3 various.
     */
    public int getMarksStyle(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            return _datasets.get(dataset).marks;
        }
        return _marks;
    }

    /**
     * Returns the code of the plot default marks style: 0 none, 1 points, 2 dots, 3 various.
     */
    public int getMarksStyleInt() {
        return _marks;
    }

    public boolean getMoreGrid() {
        return _moreGrid;
    }

    /**
     * Returns the factor the y values of a dataset are multiplied by, 1.0 by default.
     */
    public double getMultiplier(int dataset) {
        if (dataset >= 0 && dataset < _multipliers.size()) {
            return _multipliers.get(dataset);
        }
        // An index past the list has never been given a factor and counts as neutral.
        return 1.0;
    }

    /**
     * Returns true if the dataset has points and none of them can be joined to the next one.
     */
    public boolean getNeverConnected(int dataset) {
        // An empty dataset reports false, because it has no point that could be never connected.
        if (dataset < 0 || dataset >= _datasets.size() || _datasets.get(dataset).points.isEmpty()) {
            return false;
        }
        for (PlotPoint p : _datasets.get(dataset).points) {
            if (!p.isNeverconnected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the normalization of a dataset, never null.
     */
    public Normalization getNormalization(int dataset) {
        if (dataset >= 0 && dataset < _normalizations.size()) {
            return _normalizations.get(dataset);
        }
        return Normalization.NONE;
    }

    /**
     * Returns the menu item that opens the calculator on the profiles of the panel holding this
     * plot. The panel adds it to the popup menu.
     */
    public JMenuItem getPerformOperationsItem() {
        return _performOperationsItem;
    }

    /**
     * Returns the plot default for error bars.
     */
    public boolean getPlotErrorBars() {
        return _errorBars;
    }

    public boolean getPlotErrorBars(int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            return _datasets.get(dataset).errorBars;
        }
        return _errorBars;
    }

    /**
     * Returns the popup menu shown on the plot.
     */
    public JPopupMenu getSelectionPopup() {
        return _popup;
    }

    public boolean getShowLegend() {
        return _showLegend;
    }

    public Font getTickFont() {
        return _tickFont;
    }

    public String getTitle() {
        return _title;
    }

    public Font getTitleFont() {
        return _titleFont;
    }

    public double getXBottom() {
        return _xlo;
    }

    public boolean getXGrid() {
        return _xGrid;
    }

    public String getXLabel() {
        return _xlabel;
    }

    public boolean getXLog() {
        return _xlog;
    }

    /**
     * Returns the largest x of the data in axis coordinates, or the range top with no data.
     */
    public double getXMax() {
        double[] ext = _dataExtent();
        return ext == null ? _xhi : ext[1];
    }

    /**
     * Returns the smallest x of the data in axis coordinates, or the range bottom with no data.
     */
    public double getXMin() {
        double[] ext = _dataExtent();
        return ext == null ? _xlo : ext[0];
    }

    /**
     * Returns {lower, upper} of the visible x range, in axis coordinates (exponents on a log
     * axis).
     */
    public double[] getXRange() {
        return new double[] {_xlo, _xhi};
    }

    public double getXTop() {
        return _xhi;
    }

    public double getYBottom() {
        return _ylo;
    }

    public boolean getYGrid() {
        return _yGrid;
    }

    public String getYLabel() {
        return _ylabel;
    }

    public boolean getYLog() {
        return _ylog;
    }

    /**
     * Returns the largest displayed y of the data in axis coordinates, or the range top with no
     * data.
     */
    public double getYMax() {
        double[] ext = _dataExtent();
        return ext == null ? _yhi : ext[3];
    }

    /**
     * Returns the smallest displayed y of the data in axis coordinates, or the range bottom with
     * no data.
     */
    public double getYMin() {
        double[] ext = _dataExtent();
        return ext == null ? _ylo : ext[2];
    }

    /**
     * Returns {lower, upper} of the visible y range, in axis coordinates (exponents on a log
     * axis).
     */
    public double[] getYRange() {
        return new double[] {_ylo, _yhi};
    }

    public double getYTop() {
        return _yhi;
    }

    public boolean isXRangeGiven() {
        return _xRangeGiven;
    }

    public boolean isYRangeGiven() {
        return _yRangeGiven;
    }

    /**
     * Prints the plot on one page: the page format comes from the options store, the plot of
     * width x height is scaled to fit the imageable area, and the print dialog is shown first.
     */
    public void print(PrinterJob pj, double width, double height) {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        PageFormat pf = jos.getPageFormat();
        double printheight = pf.getImageableHeight();
        double printwidth = pf.getImageableWidth();
        // The size is kept for print(Graphics, ...), which the printer job calls back later,
        // possibly more than once.
        _printWidth = width;
        _printHeight = height;
        // Fits by the limiting side: a plot taller than the page in proportion is scaled by
        // height, otherwise by width.
        if ((height / width) > (printheight / printwidth)) {
            _printScale = printheight / height;
        } else {
            // Example: a 600 x 400 plot on a 468 x 648 area. 400/600 is below 648/468, so this
            // branch scales by 468/600 = 0.78 and the plot spans the page width.
            _printScale = printwidth / width;
        }
        try {
            // Nothing is printed if the dialog is cancelled.
            if (pj.printDialog()) {
                pj.setPrintable(this, pf);
                pj.print();
            }
        } catch (PrinterException e) {
            System.err.println("printer exception: " + e.toString());
        }
    }

    /**
     * Draws the plot on the page; only page 0 exists.
     */
    @Override
    public int print(Graphics graphics, PageFormat format, int index) throws PrinterException {
        // Page 0 is the only page. NO_SUCH_PAGE tells the print system to stop asking.
        if (index > 0) {
            return Printable.NO_SUCH_PAGE;
        }
        Graphics2D g2 = (Graphics2D) graphics;
        // Translating before scaling keeps the imageable offset in page units while the plot
        // itself is scaled.
        g2.translate(format.getImageableX(), format.getImageableY());
        g2.scale(_printScale, _printScale);
        // The cast truncates the stored size, because _paintPlot lays out in whole pixels.
        _paintPlot(g2, (int) _printWidth, (int) _printHeight);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Reads plot commands from a stream, one per line.
     */
    public void read(InputStream in) throws IOException {
        read(new InputStreamReader(in));
    }

    /**
     * Reads plot commands from a reader, one per line.
     */
    public void read(Reader in) throws IOException {
        // Every line goes through read(String), so a bad line is reported and the rest are still
        // read. Only an I/O error ends the loop.
        BufferedReader br = new BufferedReader(in);
        String line = br.readLine();
        while (line != null) {
            read(line);
            line = br.readLine();
        }
    }

    /**
     * Reads one plot command. A command is "keyword: value"; keywords are case-insensitive and
     * the value is trimmed. A line without a keyword that holds numbers is a draw point. Numbers
     * are separated by commas or blanks.
     * <ul>
     * <li>DataSet: legend - starts a new dataset at the end of the list; "??" splits the legend
     * into lines.</li>
     * <li>draw:, move:, skip: x, y[, yLow, yHigh]; jump:, change: x, y; hist: x, y, yLow, yHigh,
     * xLow, xHigh - a point of the current dataset. yLow and yHigh are the ends of the error
     * bar.</li>
     * <li>constx:, consty: value - a vertical or horizontal line across the plot. On a log axis
     * the value is the natural logarithm of the position, as the constant profiles send it.</li>
     * <li>XRange:, YRange: min, max - the visible range in axis coordinates.</li>
     * <li>linewidth:, lines:, marks:, impulses:, errorbars:, datasetcolor: - the style of the
     * current dataset, or the plot default before the first dataset since the last clear.</li>
     * <li>bars:, movelegend:, grid:, xgrid:, ygrid:, moregrid:, color:, dash:, xlog:, ylog: - on
     * or off for the whole plot.</li>
     * <li>titletext:, xlabel:, ylabel: - title and axis labels.</li>
     * <li>xticks:, yticks: - tick labels, comma separated entries "label position".</li>
     * </ul>
     * Other lines are ignored; a line that cannot be read is reported on standard error.
     */
    public void read(String line) {
        if (line == null) {
            return;
        }
        // Null and blank lines are dropped before parsing.
        String command = line.trim();
        if (command.length() == 0) {
            return;
        }
        try {
            // Every RuntimeException is caught per line: a bad number, too few numbers
            // (ArrayIndexOutOfBoundsException), or a bad colour. One bad command therefore never
            // aborts a read.
            _parseCommand(command);
        } catch (RuntimeException ex) {
            System.err.println("Plot: could not read \"" + command + "\": " + ex);
        }
    }

    /**
     * Repaints the plot.
     */
    public void repaintPB() {
        repaint();
    }

    /**
     * Sets whether the legend is placed automatically where it hides the least data.
     */
    public void setAdjustLegend(boolean adjust) {
        _adjustLegend = adjust;
        repaint();
    }

    /**
     * Sets whether points are drawn as bars from zero.
     */
    public void setBars(boolean bars) {
        _bars = bars;
        repaint();
    }

    /**
     * Sets whether datasets are drawn in their own colours; off draws them all in the foreground
     * colour.
     */
    public void setColor(boolean color) {
        _color = color;
        repaint();
    }

    public void setColorByDataset(int dataset, Color color) {
        if (dataset >= 0 && dataset < _datasets.size() && color != null) {
            // A null colour is ignored, so a dataset always has a colour to draw with.
            _datasets.get(dataset).color = color;
            repaint();
        }
    }

    /**
     * Sets the default for lines between points, taken by new datasets.
     */
    public void setConnected(boolean connected) {
        setConnected(connected, false);
    }

    /**
     * Sets the default for lines between points; all also sets every existing dataset.
     */
    public void setConnected(boolean connected, boolean all) {
        _connected = connected;
        if (all) {
            for (_Dataset d : _datasets) {
                // With all false, only datasets made later take the new value.
                d.connected = connected;
            }
        }
        repaint();
    }

    public void setConnected(boolean connected, int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            _datasets.get(dataset).connected = connected;
            repaint();
        }
    }

    /**
     * Sets whether the dash patterns of the datasets are used; off draws solid lines.
     */
    public void setDash(boolean dash) {
        _dash = dash;
        repaint();
    }

    /**
     * Sets the dash pattern of a dataset. There are 11 patterns, so the index is taken modulo
     * 11; pattern 0 is solid.
     */
    public void setDashindexByDataset(int dataset, int style) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            // floorMod, unlike %, keeps a negative style in range. With 11 patterns, -1 becomes 10
            // and 12 becomes 1.
            _datasets.get(dataset).dashIndex = Math.floorMod(style, ProfileEditor.dashes.length);
            repaint();
        }
    }

    /**
     * Master switch of the grid lines.
     */
    public void setGrid(boolean grid) {
        _grid = grid;
        repaint();
    }

    public void setHasComment(boolean has) {
        _hasComment = has;
    }

    public void setHasIntValues(boolean has) {
        _hasIntValues = has;
    }

    public void setHasPosNeg(boolean has) {
        _hasPosNeg = has;
    }

    public void setHasTitle(boolean has) {
        _hasTitle = has;
    }

    public void setHasVol(boolean has) {
        _hasVol = has;
    }

    /**
     * Sets the default for impulses, taken by new datasets.
     */
    public void setImpulses(boolean impulses) {
        setImpulses(impulses, false);
    }

    /**
     * Sets the default for impulses; all also sets every existing dataset.
     */
    public void setImpulses(boolean impulses, boolean all) {
        _impulses = impulses;
        if (all) {
            for (_Dataset d : _datasets) {
                d.impulses = impulses;
            }
        }
        repaint();
    }

    public void setImpulses(boolean impulses, int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            _datasets.get(dataset).impulses = impulses;
            repaint();
        }
    }

    /**
     * Sets the font of the axis labels; style is a java.awt.Font style and size a whole number
     * as text.
     */
    public void setLabelFont(String name, int style, String size) {
        // A size that does not parse keeps the previous font, including its name and style.
        _labelFont = _makeFont(name, style, size, _labelFont);
        repaint();
    }

    public void setLegendFont(String name, int style, String size) {
        _legendFont = _makeFont(name, style, size, _legendFont);
        repaint();
    }

    /**
     * Sets the default line width, taken by new datasets.
     */
    public void setLineWidth(float width) {
        setLineWidth(width, false);
    }

    /**
     * Sets the default line width; all also sets every existing dataset.
     */
    public void setLineWidth(float width, boolean all) {
        _lineWidth = width;
        if (all) {
            for (_Dataset d : _datasets) {
                d.lineWidth = width;
            }
        }
        repaint();
    }

    public void setLineWidthByDataset(int dataset, float width) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            _datasets.get(dataset).lineWidth = width;
            repaint();
        }
    }

    /**
     * Sets the default marks style, taken by new datasets: none, points, dots or various.
     */
    public void setMarksStyle(String style) {
        setMarksStyle(style, false);
    }

    /**
     * Sets the default marks style; all also sets every existing dataset. An unknown name is
     * ignored.
     */
    public void setMarksStyle(String style, boolean all) {
        // The name is checked first, so an unknown name changes neither the default nor any
        // dataset.
        int code = _marksCode(style);
        if (code < 0) {
            return;
        }
        _marks = code;
        if (all) {
            for (_Dataset d : _datasets) {
                d.marks = code;
            }
        }
        repaint();
    }

    public void setMarksStyle(String style, int dataset) {
        int code = _marksCode(style);
        if (code >= 0 && dataset >= 0 && dataset < _datasets.size()) {
            _datasets.get(dataset).marks = code;
            repaint();
        }
    }

    /**
     * Sets the "more gridlines" switch: minor grid lines between the ticks.
     */
    public void setMoreGrid(boolean moreGrid) {
        _moreGrid = moreGrid;
        repaint();
    }

    /**
     * Sets the factor the y values and error bars of a dataset are multiplied by.
     */
    public void setMultiplier(double multiplier, int dataset) {
        if (dataset >= 0) {
            // An index beyond the current datasets is allowed. The lists grow with neutral
            // entries, and the factor takes effect once a dataset reaches that index.
            _growFactors(dataset);
            _multipliers.set(dataset, multiplier);
            repaint();
        }
    }

    /**
     * Sets the normalization of a dataset. The displayed y is multiplied by 1/value for ONE, by
     * -1/value for NEG_ONE and left for NONE, on top of the multiplier.
     */
    public void setNormalization(Normalization normalization, double value, int dataset) {
        if (dataset >= 0) {
            _growFactors(dataset);
            // null is stored as NONE, which keeps getNormalization non-null.
            _normalizations.set(dataset, normalization == null ? Normalization.NONE : normalization);
            // A value of 0 with ONE or NEG_ONE makes the factor infinite. The affected y values
            // become infinite or NaN, and both drawing and fillPlot skip them.
            _normValues.set(dataset, value);
            repaint();
        }
    }

    /**
     * Records the x range that the plot goes back to when there is no data to fill it with.
     */
    public void setOriginalX(double low, double high) {
        // The range is stored as given and converted by setXLog together with the current one, so
        // it must be in the axis coordinates currently in force.
        _originalXlo = low;
        _originalXhi = high;
    }

    /**
     * Records the y range that the plot goes back to when there is no data to fill it with.
     */
    public void setOriginalY(double low, double high) {
        _originalYlo = low;
        _originalYhi = high;
    }

    /**
     * Sets the default for error bars; all also sets every existing dataset.
     */
    public void setPlotErrorBars(boolean errorBars, boolean all) {
        _errorBars = errorBars;
        if (all) {
            for (_Dataset d : _datasets) {
                d.errorBars = errorBars;
            }
        }
        repaint();
    }

    public void setPlotErrorBars(boolean errorBars, int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            _datasets.get(dataset).errorBars = errorBars;
            repaint();
        }
    }

    public void setShowLegend(boolean show) {
        _showLegend = show;
        repaint();
    }

    public void setTickFont(String name, int style, String size) {
        _tickFont = _makeFont(name, style, size, _tickFont);
        repaint();
    }

    public void setTitle(String title) {
        _title = title;
        repaint();
    }

    public void setTitleFont(String name, int style, String size) {
        _titleFont = _makeFont(name, style, size, _titleFont);
        repaint();
    }

    public void setXGrid(boolean grid) {
        _xGrid = grid;
        repaint();
    }

    public void setXLabel(String label) {
        _xlabel = label;
        repaint();
    }

    /**
     * Switches the x axis between linear and log10. The stored points and the ranges are
     * converted to the new axis coordinates.
     */
    public void setXLog(boolean xlog) {
        // The early return matters: converting points and ranges a second time would take the log
        // of values that are already exponents.
        if (xlog == _xlog) {
            return;
        }
        _xlog = xlog;
        for (_Dataset d : _datasets) {
            for (PlotPoint p : d.points) {
                if (p.getType() != PlotPoint.Type.CONST) {
                    if (xlog) {
                        p.setXLog();
                    } else {
                        p.unsetXLog();
                    }
                }
            }
        }
        // Example: a linear range of 1 to 100 becomes 0 to 2, and going back from log, 0 to 2
        // becomes 1 to 100. A linear range with an end at or below 0 is kept as it is on the log
        // axis.
        double[] range = _convertRange(_xlo, _xhi, xlog);
        _xlo = range[0];
        _xhi = range[1];
        range = _convertRange(_originalXlo, _originalXhi, xlog);
        _originalXlo = range[0];
        _originalXhi = range[1];
        repaint();
    }

    public void setYGrid(boolean grid) {
        _yGrid = grid;
        repaint();
    }

    public void setYLabel(String label) {
        _ylabel = label;
        repaint();
    }

    /**
     * Switches the y axis between linear and log10. The stored points and the ranges are
     * converted to the new axis coordinates.
     */
    public void setYLog(boolean ylog) {
        if (ylog == _ylog) {
            return;
        }
        _ylog = ylog;
        for (_Dataset d : _datasets) {
            for (PlotPoint p : d.points) {
                if (p.getType() != PlotPoint.Type.CONST) {
                    if (ylog) {
                        p.setYLog();
                    } else {
                        p.unsetYLog();
                    }
                }
            }
        }
        double[] range = _convertRange(_ylo, _yhi, ylog);
        _ylo = range[0];
        _yhi = range[1];
        range = _convertRange(_originalYlo, _originalYhi, ylog);
        _originalYlo = range[0];
        _originalYhi = range[1];
        repaint();
    }

    /**
     * Sets the legend of a dataset.
     */
    public void _setLegendAt(String legend, int dataset) {
        if (dataset >= 0 && dataset < _datasets.size()) {
            // null becomes "" because _drawLegend tests the legend's length.
            _datasets.get(dataset).legend = legend == null ? "" : legend.trim();
            repaint();
        }
    }

    ///////////////////////////////////////////////////////////////////
    ////                         protected methods                 ////

    /**
     * Paints the plot at the component's current size, and the zoom box while one is dragged.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The returned box is kept for the zoom listener, which uses it to turn drag pixels back
        // into axis coordinates.
        _screenBox = _paintPlot(g, getWidth(), getHeight());
        if (_zoomStart != null && _zoomEnd != null) {
            g.setColor(getForeground());
            // The smaller corner and absolute sizes let the rectangle show for drags in either
            // direction.
            int x = Math.min(_zoomStart.x, _zoomEnd.x);
            int y = Math.min(_zoomStart.y, _zoomEnd.y);
            g.drawRect(x, y, Math.abs(_zoomEnd.x - _zoomStart.x), Math.abs(_zoomEnd.y - _zoomStart.y));
        }
    }

    ///////////////////////////////////////////////////////////////////
    ////                         private methods                   ////

    // Adds a point to the current dataset, converted to the axis coordinates. A point that comes
    // before any "DataSet:" starts a dataset with an empty legend.
    private void _addPoint(PlotPoint point) {
        // A point that arrives before any "DataSet:" opens a dataset with an empty legend, and the
        // legend then leaves that dataset out.
        if (_currentDataset < 0) {
            _newDataset("");
        }
        // Points arrive in data coordinates and are converted here when an axis is log. The
        // constx/consty case converts constant values itself, so they are skipped here.
        if (point.getType() != PlotPoint.Type.CONST) {
            if (_xlog) {
                point.setXLog();
            }
            if (_ylog) {
                point.setYLog();
            }
        }
        _datasets.get(_currentDataset).points.add(point);
        repaint();
    }

    // Builds the popup menu: each item starts an action of the JavapenoPanel that holds this plot.
    private void _createPopup() {
        _popup = new JPopupMenu();
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        // The menu font is read once here. The Edit Profile items read it again each time the
        // popup opens.
        Font menuFont = jos.getMenuFont();

        JMenuItem formatPlot = new JMenuItem("Format Plot...");
        formatPlot.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each action looks up the panel when it is chosen. Outside a JavapenoPanel, the
                // items do nothing.
                JavapenoPanel panel = _panel();
                if (panel != null) {
                    panel._editFormat(0);
                }
            }
        });
        JMenuItem formatLegend = new JMenuItem("Format Legend...");
        formatLegend.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JavapenoPanel panel = _panel();
                if (panel != null) {
                    panel._editLegend();
                }
            }
        });
        // Filled with one item per profile each time the popup opens.
        _editProfileMenu = new JMenu("Edit Profile");
        _createTableItem = new JMenuItem("Create Table");
        _createTableItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JavapenoPanel panel = _panel();
                if (panel != null) {
                    panel.createTable();
                }
            }
        });
        JMenuItem addConstant = new JMenuItem("Add Constant Line...");
        addConstant.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JavapenoPanel panel = _panel();
                if (panel != null) {
                    ConstantDialog dialog = new ConstantDialog(JOptionPane.getFrameForComponent(panel));
                    dialog.setVisible(true);
                    if (!dialog.isCanceled()) {
                        panel.addConstantProfile(dialog.getConstantValue(), dialog.getConstantType());
                    }
                    dialog.dispose();
                }
            }
        });
        JMenuItem fill = new JMenuItem("Fill Plot");
        fill.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fillPlot();
            }
        });
        _reloadItem = new JMenuItem("Reload Plot");
        _reloadItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JavapenoPanel panel = _panel();
                if (panel != null) {
                    panel.reloadPlot();
                }
            }
        });
        JMenuItem updateConf = new JMenuItem("Update Configuration File");
        updateConf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JavapenoPanel panel = _panel();
                if (panel != null) {
                    panel.updateConfigurationFile();
                }
            }
        });
        JMenuItem applyConf = new JMenuItem("Apply Configuration File to Plot");
        applyConf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JavapenoPanel panel = _panel();
                if (panel != null) {
                    panel.applyConfigurationFile();
                }
            }
        });
        // The panel appends this item behind a separator once profiles are plotted.
        _performOperationsItem = new JMenuItem("Perform Operations...");
        _performOperationsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _performOperations();
            }
        });

        // Every item gets the menu font, the submenu and the Perform Operations item included,
        // even though this method does not add that item to the popup.
        JMenuItem[] items = {formatPlot, formatLegend, _editProfileMenu, _createTableItem,
                addConstant, fill, _reloadItem, updateConf, applyConf, _performOperationsItem};
        for (JMenuItem item : items) {
            item.setFont(menuFont);
        }
        _popup.add(formatPlot);
        _popup.add(formatLegend);
        _popup.addSeparator();
        _popup.add(_editProfileMenu);
        _popup.add(_createTableItem);
        _popup.add(addConstant);
        _popup.addSeparator();
        _popup.add(fill);
        _popup.add(_reloadItem);
        _popup.addSeparator();
        _popup.add(updateConf);
        _popup.add(applyConf);

        _popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // The submenu is rebuilt on every opening so that it lists the panel's profiles as
                // they are at that moment.
                _updatePopup();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    // The smallest and largest displayed values of all non-constant data, {xmin, xmax, ymin,
    // ymax} in axis coordinates, or null when no value can be drawn. Histogram edges and drawn
    // error bars count.
    private double[] _dataExtent() {
        // Starting at +infinity and -infinity lets the first finite value set both ends. If
        // nothing is found, min stays above max.
        double[] ext = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
            Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        for (int i = 0; i < _datasets.size(); i++) {
            _Dataset d = _datasets.get(i);
            double factor = _factor(i);
            for (PlotPoint p : d.points) {
                if (p.getType() == PlotPoint.Type.CONST) {
                    continue;
                }
                // This is the displayed y, with multiplier and normalization applied, so that
                // fillPlot fits what is actually drawn.
                double y = _displayY(p.getY(), factor);
                if (!Double.isFinite(p.getX()) || !Double.isFinite(y)) {
                    continue;
                }
                _extend(ext, 0, p.getX());
                _extend(ext, 2, y);
                // Bin edges may be infinite. _extend skips those, so the point's own x still
                // counts.
                if (p.getType() == PlotPoint.Type.HISTOGRAM) {
                    _extend(ext, 0, p.getXLow());
                    _extend(ext, 0, p.getXHigh());
                }
                // Error bars count only when they are drawn, under the same three conditions as in
                // _drawDataset.
                if (d.errorBars && p.isErrorBar() && p.getYLowEB() != p.getYHighEB()) {
                    _extend(ext, 2, _displayY(p.getYLowEB(), factor));
                    _extend(ext, 2, _displayY(p.getYHighEB(), factor));
                }
            }
        }
        // x and y are extended together for each point, so they are empty together when no finite
        // point was found.
        if (ext[0] > ext[1] || ext[2] > ext[3]) {
            return null;
        }
        return ext;
    }

    // One of the default colours, for datasets that were given none.
    private Color _defaultColor(int index) {
        // The colours cycle through the 10 defaults: dataset 12 takes colour 2.
        return _COLORS[index % _COLORS.length];
    }

    // The y shown for a stored y: times the factor on a linear axis, shifted by the log of its
    // size on a log axis. A negative factor cannot be shown on a log axis, so its size is used;
    // values that cannot be shown become NaN or infinite and are not drawn.
    private double _displayY(double y, double factor) {
        // Example on a log axis with factor 100: a stored exponent of 3 shows at 5. A factor of
        // -100 also shows it at 5. A factor of 0 gives -infinity, which is not drawn.
        if (_ylog) {
            return y + Math.log10(Math.abs(factor));
        }
        // On a linear axis, a factor of 0 shows every y at 0.
        return y * factor;
    }

    // Draws the horizontal or vertical line of a constant point across the box.
    private void _drawConstant(Graphics g, _Box box, ConstantPlotPoint p, double factor) {
        // Factors apply only to y. A CONSTANT_X position is used as stored.
        if (p.getConstantType() == ConstantProfile.Type.CONSTANT_X) {
            double x = p.getX();
            if (Double.isFinite(x)) {
                // A position outside the x range is clipped to nothing by _segment.
                _segment(g, box, box.px(x), box.uly, box.px(x), box.lry);
            }
        } else {
            double y = _displayY(p.getY(), factor);
            if (Double.isFinite(y)) {
                _segment(g, box, box.ulx, box.py(y), box.lrx, box.py(y));
            }
        }
    }

    // Draws one dataset: lines, histogram steps and impulses with the dataset's stroke, then bars,
    // error bars and marks with a thin solid one.
    private void _drawDataset(Graphics g, _Box box, int index) {
        _Dataset d = _datasets.get(index);
        double factor = _factor(index);
        // With colour off, every dataset is drawn in the foreground colour.
        g.setColor(_color ? d.color : getForeground());
        // dashIndex is kept within the pattern array by setDashindexByDataset.
        _setStroke(g, d.lineWidth, _dash ? ProfileEditor.dashes[d.dashIndex] : null);

        // On a log axis 0 has no exponent, so impulses and bars drop to the bottom of the visible
        // range instead.
        double base = _ylog ? box.ylo : 0.0;
        PlotPoint prev = null;
        // penX and penY mark the end of the last drawn piece. NaN means there is none, so the next
        // point starts fresh.
        double penX = Double.NaN;
        double penY = Double.NaN;
        for (PlotPoint p : d.points) {
            PlotPoint.Type type = p.getType();
            if (type == PlotPoint.Type.CONST) {
                _drawConstant(g, box, (ConstantPlotPoint) p, factor);
                continue;
            }
            double x = p.getX();
            double y = _displayY(p.getY(), factor);
            boolean valid = Double.isFinite(x) && Double.isFinite(y);
            // Joined when lines are on, the point connects and the previous point allows it.
            boolean join = d.connected && prev != null && p.isConnected() && !prev.isNeverconnected()
                    && !Double.isNaN(penX) && !Double.isNaN(penY);
            if (type == PlotPoint.Type.HISTOGRAM) {
                double near = p.getXLow();
                double far = p.getXHigh();
                // The step starts at the bin edge nearest the pen, so bins run either way.
                if (!Double.isNaN(penX) && Math.abs(far - penX) < Math.abs(near - penX)) {
                    near = p.getXHigh();
                    far = p.getXLow();
                }
                // Example: the previous bin is 0..1 at y 2 and this bin is 1..2 at y 5. The pen is
                // at (1, 2), so the step goes nowhere horizontally, rises to 5, then runs along y
                // 5 to x = 2, where the pen stays.
                if (Double.isFinite(y) && !Double.isNaN(near) && !Double.isNaN(far)) {
                    if (join) {
                        _segment(g, box, box.px(penX), box.py(penY), box.px(near), box.py(penY));
                        _segment(g, box, box.px(near), box.py(penY), box.px(near), box.py(y));
                    }
                    // The bin top is drawn whenever lines are on, even for the first bin, which
                    // has nothing to join.
                    if (d.connected) {
                        _segment(g, box, box.px(near), box.py(y), box.px(far), box.py(y));
                    }
                    penX = far;
                    penY = y;
                } else {
                    // penY is kept, but penX being NaN is enough to break the next join.
                    penX = Double.NaN;
                }
            } else if (valid) {
                if (join) {
                    _segment(g, box, box.px(penX), box.py(penY), box.px(x), box.py(y));
                }
                penX = x;
                penY = y;
            } else {
                // An invalid point clears the pen, so the line breaks across it instead of
                // bridging it.
                penX = Double.NaN;
            }
            // Impulses use the point's own x, so a histogram point gets a stem at its x, not
            // across its bin.
            if (d.impulses && valid) {
                _segment(g, box, box.px(x), box.py(y), box.px(x), box.py(base));
            }
            prev = p;
        }

        // Bars, error bars and marks use a thin solid stroke so that dashes and wide lines do not
        // distort them.
        _setStroke(g, 1f, null);
        if (_bars) {
            _drawBars(g, box, d, factor, base);
        }
        for (PlotPoint p : d.points) {
            if (p.getType() == PlotPoint.Type.CONST) {
                continue;
            }
            double x = p.getX();
            double y = _displayY(p.getY(), factor);
            if (!Double.isFinite(x) || !Double.isFinite(y)) {
                continue;
            }
            // A bar with equal ends has no length and is skipped, as it is in _dataExtent.
            if (d.errorBars && p.isErrorBar() && p.getYLowEB() != p.getYHighEB()) {
                double low = box.py(_displayY(p.getYLowEB(), factor));
                double high = box.py(_displayY(p.getYHighEB(), factor));
                double px = box.px(x);
                _segment(g, box, px, low, px, high);
                // Each cap reaches _ERRORBAR_CAP pixels to either side, so it is 6 pixels wide in
                // total.
                _segment(g, box, px - _ERRORBAR_CAP, low, px + _ERRORBAR_CAP, low);
                _segment(g, box, px - _ERRORBAR_CAP, high, px + _ERRORBAR_CAP, high);
            }
            if (d.marks != 0 && _hasMark(p)) {
                int px = (int) Math.round(box.px(x));
                int py = (int) Math.round(box.py(y));
                // Marks are drawn directly rather than through _segment, so any mark outside the
                // box has to be dropped here.
                if (px >= box.ulx && px <= box.lrx && py >= box.uly && py <= box.lry) {
                    _drawMark(g, px, py, d.marks, index);
                }
            }
        }
    }

    // Draws the points of a dataset as filled bars from the base: a histogram point fills its bin,
    // any other point a bar centred on it, 0.8 of the closest spacing of the points wide.
    private void _drawBars(Graphics g, _Box box, _Dataset d, double factor, double base) {
        // gap is the smallest nonzero pixel distance between neighbouring points in list order.
        // Points at the same x do not count.
        double gap = Double.POSITIVE_INFINITY;
        double last = Double.NaN;
        for (PlotPoint p : d.points) {
            if (p.getType() != PlotPoint.Type.CONST && Double.isFinite(p.getX())) {
                double px = box.px(p.getX());
                if (!Double.isNaN(last) && Math.abs(px - last) > 0) {
                    gap = Math.min(gap, Math.abs(px - last));
                }
                last = px;
            }
        }
        // Example: points 10 pixels apart give half 4, which makes bars 8 pixels wide. half stays
        // between 1 and 20 pixels, and is 5 when there is at most one distinct x.
        double half = Double.isFinite(gap) ? Math.max(1.0, Math.min(gap * 0.4, 20.0)) : 5.0;
        for (PlotPoint p : d.points) {
            if (p.getType() == PlotPoint.Type.CONST) {
                continue;
            }
            double y = _displayY(p.getY(), factor);
            if (!Double.isFinite(p.getX()) || !Double.isFinite(y)) {
                continue;
            }
            double left = box.px(p.getX()) - half;
            double right = box.px(p.getX()) + half;
            // A histogram bar spans its bin whichever way round the edges were given.
            if (p.getType() == PlotPoint.Type.HISTOGRAM) {
                left = box.px(Math.min(p.getXLow(), p.getXHigh()));
                right = box.px(Math.max(p.getXLow(), p.getXHigh()));
            }
            double top = Math.min(box.py(y), box.py(base));
            double bottom = Math.max(box.py(y), box.py(base));
            // Bars are clamped because fillRect is not clipped to the box. Bars of infinite bins
            // end at the frame.
            left = _clamp(left, box.ulx, box.lrx);
            right = _clamp(right, box.ulx, box.lrx);
            top = _clamp(top, box.uly, box.lry);
            bottom = _clamp(bottom, box.uly, box.lry);
            int w = (int) Math.round(right - left);
            int h = (int) Math.round(bottom - top);
            // A bar lying wholly outside the box clamps to zero width or height and is not drawn.
            if (w > 0 && h > 0) {
                g.fillRect((int) Math.round(left), (int) Math.round(top), w, h);
            }
        }
    }

    // Draws the legend box: per dataset a line sample with its mark and the lines of its legend.
    private void _drawLegend(Graphics g, _Box box) {
        ArrayList<Integer> entries = new ArrayList<Integer>();
        ArrayList<String[]> texts = new ArrayList<String[]>();
        FontMetrics fm = g.getFontMetrics(_legendFont);
        int textWidth = 0;
        int lines = 0;
        for (int i = 0; i < _datasets.size(); i++) {
            String legend = _datasets.get(i).legend;
            // A dataset with an empty legend gets no entry but keeps its index, so mark shapes
            // still match the plot.
            if (legend.length() == 0) {
                continue;
            }
            // Example: "Run 1??fast" gives two lines, "Run 1" and "fast", and each line adds to
            // the height.
            String[] parts = legend.split("\\?\\?");
            for (int k = 0; k < parts.length; k++) {
                parts[k] = parts[k].trim();
                textWidth = Math.max(textWidth, fm.stringWidth(parts[k]));
            }
            entries.add(i);
            texts.add(parts);
            lines += parts.length;
        }
        if (entries.isEmpty()) {
            return;
        }
        int sample = 30;
        int pad = 4;
        int lineHeight = fm.getHeight();
        int width = pad + sample + pad + textWidth + pad;
        // Layout is pad, a 30-pixel sample, pad, the widest line, pad. Example: two entries, one
        // of them two lines, with lineHeight 15 give height 4 + 3 * 15 + 4 = 53.
        int height = pad + lines * lineHeight + pad;
        Point corner = _legendCorner(box, width, height);

        // The white backing hides the data under the legend.
        g.setColor(Color.white);
        g.fillRect(corner.x, corner.y, width, height);
        g.setColor(getForeground());
        g.drawRect(corner.x, corner.y, width, height);
        g.setFont(_legendFont);
        int y = corner.y + pad;
        for (int e = 0; e < entries.size(); e++) {
            int index = entries.get(e);
            _Dataset d = _datasets.get(index);
            int middle = y + lineHeight / 2;
            g.setColor(_color ? d.color : getForeground());
            // A line sample is drawn unless the dataset shows marks alone, so every entry shows
            // something.
            if (d.connected || d.impulses || d.marks == 0 || !_hasMarkedPoint(d)) {
                _setStroke(g, d.lineWidth, _dash ? ProfileEditor.dashes[d.dashIndex] : null);
                g.drawLine(corner.x + pad, middle, corner.x + pad + sample, middle);
                _setStroke(g, 1f, null);
            }
            if (d.marks != 0 && _hasMarkedPoint(d)) {
                // The mark is centred in the sample and uses the dataset's own index for style 3.
                _drawMark(g, corner.x + pad + sample / 2, middle, d.marks, index);
            }
            g.setColor(getForeground());
            for (String text : texts.get(e)) {
                g.drawString(text, corner.x + pad + sample + pad, y + fm.getAscent());
                y += lineHeight;
            }
        }
    }

    // Draws a mark of the given style centred on (x, y): 1 a small filled circle, 2 a one pixel
    // dot, 3 a shape chosen by the dataset index.
    private void _drawMark(Graphics g, int x, int y, int style, int dataset) {
        int r = _MARK_RADIUS;
        switch (style) {
        case 1:
            g.fillOval(x - r, y - r, 2 * r, 2 * r);
            break;
        case 2:
            // A 1x1 rectangle, because Graphics has no point primitive.
            g.fillRect(x, y, 1, 1);
            break;
        case 3:
            // Style 3 picks one of ten shapes by dataset index, so datasets 0 and 10 both get a
            // filled circle.
            switch (dataset % 10) {
            case 0:
                g.fillOval(x - r, y - r, 2 * r, 2 * r);
                break;
            case 1:
                g.drawLine(x - r, y - r, x + r, y + r);
                g.drawLine(x - r, y + r, x + r, y - r);
                break;
            case 2:
                g.drawRect(x - r, y - r, 2 * r, 2 * r);
                break;
            case 3:
                g.fillPolygon(new int[] {x - r, x, x + r}, new int[] {y + r, y - r, y + r}, 3);
                break;
            case 4:
                g.drawPolygon(new int[] {x, x + r, x, x - r}, new int[] {y - r, y, y + r, y}, 4);
                break;
            case 5:
                g.drawOval(x - r, y - r, 2 * r, 2 * r);
                break;
            case 6:
                g.drawLine(x - r, y, x + r, y);
                g.drawLine(x, y - r, x, y + r);
                break;
            case 7:
                g.fillRect(x - r, y - r, 2 * r, 2 * r);
                break;
            case 8:
                g.drawPolygon(new int[] {x - r, x, x + r}, new int[] {y - r, y + r, y - r}, 3);
                break;
            default:
                g.fillPolygon(new int[] {x, x + r, x, x - r}, new int[] {y - r, y, y + r, y}, 4);
                break;
            }
            break;
        default:
            break;
        }
    }

    // Draws a tick label: the text of a linear tick, or 10 with the exponent raised for a decade
    // of a log axis. x and y are the left end of the base line.
    private void _drawTickLabel(Graphics g, _Tick tick, int x, int y) {
        g.setFont(_tickFont);
        g.drawString(tick.label, x, y);
        if (tick.exponent != null) {
            FontMetrics fm = g.getFontMetrics(_tickFont);
            g.setFont(_superscriptFont());
            // The exponent is raised by half the ascent and placed right after "10". _tickWidth
            // adds the same widths so the label centres correctly.
            g.drawString(tick.exponent, x + fm.stringWidth(tick.label), y - fm.getAscent() / 2);
            g.setFont(_tickFont);
        }
    }

    // Draws the y label turned a quarter to the left, with its base line at x and centred on y.
    private void _drawYLabel(Graphics g, int x, int y, int height) {
        FontMetrics fm = g.getFontMetrics(_labelFont);
        int width = fm.stringWidth(_ylabel);
        g.setFont(_labelFont);
        if (g instanceof Graphics2D) {
            // The rotation is applied to a copy, so the caller's graphics keeps its transform.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.translate(x, y + width / 2);
            g2.rotate(-Math.PI / 2.0);
            g2.drawString(_ylabel, 0, 0);
            g2.dispose();
        } else if (g instanceof EPSColorGraphics) {
            // PostScript turns the whole page: after "90 rotate" the point (a, b) lands at (-b, a)
            // of the page, so the page start of the text is given in turned coordinates, using the
            // (x + 50, height + 50 - y) page mapping of the EPS graphics.
            EPSColorGraphics eps = (EPSColorGraphics) g;
            int startY = y + width / 2;
            eps.setToRotation(90.0);
            // Worked through with the page mapping (a + 50, height + 50 - b): the point (height -
            // startY, height + 100 + x), once turned, lands at (x + 50, height + 50 - startY),
            // which is where (x, startY) maps unturned.
            eps.drawString(_ylabel, height - startY, height + 100 + x);
            eps.setToRotation(-90.0);
        } else {
            // Any other graphics draws the label unturned.
            g.drawString(_ylabel, x, y);
        }
    }

    // Extends a {min, max} pair of ext, starting at index at, by a finite value.
    private void _extend(double[] ext, int at, double value) {
        if (Double.isFinite(value)) {
            ext[at] = Math.min(ext[at], value);
            ext[at + 1] = Math.max(ext[at + 1], value);
        }
    }

    // The factor on the y values of a dataset: its multiplier times its normalization.
    private double _factor(int dataset) {
        // Example: multiplier 2 with ONE and value 4 gives 0.5. NEG_ONE with value 4 gives -0.5.
        double factor = getMultiplier(dataset);
        switch (getNormalization(dataset)) {
        case ONE:
            // _normValues holds an entry whenever getNormalization returns ONE or NEG_ONE, because
            // the lists always grow together.
            factor *= 1.0 / _normValues.get(dataset);
            break;
        case NEG_ONE:
            factor *= -1.0 / _normValues.get(dataset);
            break;
        default:
            break;
        }
        return factor;
    }

    // True if some point of the dataset shows a mark.
    private boolean _hasMarkedPoint(_Dataset d) {
        for (PlotPoint p : d.points) {
            if (_hasMark(p) && p.getType() != PlotPoint.Type.CONST) {
                return true;
            }
        }
        return false;
    }

    // nomark is part of the point type: draw points carry it too, so only jump and change
    // points, which are also not connected, go without a mark.
    private static boolean _hasMark(PlotPoint p) {
        return p.isConnected() || !p.isNomark();
    }

    // Makes room for the multiplier and normalization of the given dataset index.
    private void _growFactors(int dataset) {
        // The three lists always grow together, so an index valid in one is valid in all.
        while (_multipliers.size() <= dataset) {
            _multipliers.add(1.0);
            _normalizations.add(Normalization.NONE);
            _normValues.add(1.0);
        }
    }

    // The upper left corner of the legend: the upper right corner of the box, or, when the legend
    // moves, the corner of the box where it covers the fewest points.
    private Point _legendCorner(_Box box, int width, int height) {
        int margin = 5;
        // Corners in order of preference: upper right, upper left, lower right, lower left.
        Point[] corners = {
            new Point(box.lrx - width - margin, box.uly + margin),
            new Point(box.ulx + margin, box.uly + margin),
            new Point(box.lrx - width - margin, box.lry - height - margin),
            new Point(box.ulx + margin, box.lry - height - margin)};
        if (!_adjustLegend) {
            // Without auto move, the legend always sits at the upper right.
            return corners[0];
        }
        int[] covered = new int[corners.length];
        for (int i = 0; i < _datasets.size(); i++) {
            double factor = _factor(i);
            for (PlotPoint p : _datasets.get(i).points) {
                double y = _displayY(p.getY(), factor);
                // Only points are counted, not the lines between them.
                if (p.getType() == PlotPoint.Type.CONST || !Double.isFinite(p.getX()) || !Double.isFinite(y)) {
                    continue;
                }
                double px = box.px(p.getX());
                double py = box.py(y);
                for (int c = 0; c < corners.length; c++) {
                    if (px >= corners[c].x && px <= corners[c].x + width
                            && py >= corners[c].y && py <= corners[c].y + height) {
                        covered[c]++;
                    }
                }
            }
        }
        int best = 0;
        for (int c = 1; c < corners.length; c++) {
            // Only a strictly smaller count replaces a corner, so ties go to the earlier one.
            if (covered[c] < covered[best]) {
                best = c;
            }
        }
        return corners[best];
    }

    // Ticks of a linear axis: multiples of 1, 2 or 5 times a power of ten, about count of them.
    private ArrayList<_Tick> _linearTicks(double low, double high, int count) {
        ArrayList<_Tick> ticks = new ArrayList<_Tick>();
        // Example: 0 to 7 with count 5. The rough step 1.4 becomes 2, giving major ticks at 0, 2,
        // 4, 6 labelled "0", "2", "4", "6", and minor ticks at 1, 3, 5, 7.
        double step = _niceStep((high - low) / Math.max(count, 1));
        // The 1e-9 allowance keeps range ends that are multiples of the step. 0.3 / 0.1 is
        // 2.9999999999999996 in doubles, so without it the tick at 0.3 would be lost.
        long first = (long) Math.ceil(low / step - 1e-9);
        long last = (long) Math.floor(high / step + 1e-9);
        // Decimal places follow the step: 0.2 gives 1, 0.05 gives 2, and steps of 1 or more give
        // 0.
        int digits = Math.max(0, -(int) Math.floor(Math.log10(step) + 1e-9));
        double magnitude = Math.max(Math.abs(low), Math.abs(high));
        // Large values or tiny steps switch the labels to %e.
        boolean scientific = magnitude >= 1e6 || step < 1e-4;
        // The caps end the loops if first and last are far apart. An infinite range width makes
        // _niceStep return 1, and the long casts then saturate.
        for (long k = first; k <= last && ticks.size() < 200; k++) {
            double value = k * step;
            _Tick tick = new _Tick();
            tick.value = value;
            // Zero gets its own label because log10(0) is -infinity and would break the %e places
            // below.
            if (k == 0) {
                tick.label = "0";
            } else if (scientific) {
                int exp = (int) Math.floor(Math.log10(Math.abs(value)));
                // Example: step 1e6 with value 3e6 gives 0 places, "3e+06". Step 5e5 with value
                // 1.5e6 gives 1 place, "1.5e+06".
                int places = Math.max(0, exp - (int) Math.floor(Math.log10(step) + 1e-9));
                tick.label = String.format(Locale.US, "%." + places + "e", value);
            } else {
                // Locale.US keeps the decimal point a dot whatever the default locale is.
                tick.label = String.format(Locale.US, "%." + digits + "f", value);
            }
            ticks.add(tick);
        }
        // Halfway between the ticks, for the minor grid lines.
        for (long k = first - 1; k <= last && ticks.size() < 400; k++) {
            // Starting one step early catches the half step below the first major tick. The minor
            // cap counts the major ticks as well.
            double value = (k + 0.5) * step;
            if (value >= low && value <= high) {
                _Tick tick = new _Tick();
                tick.value = value;
                tick.minor = true;
                ticks.add(tick);
            }
        }
        return ticks;
    }

    // Ticks of a log axis in exponents: the decades, every step-th one to give about count of
    // them, and 2..9 times each decade as minor ticks when every decade is shown. With fewer than
    // two decades in the range, the minor ticks get labels too.
    private ArrayList<_Tick> _logTicks(double low, double high, int count) {
        ArrayList<_Tick> ticks = new ArrayList<_Tick>();
        // step is the number of decades between labelled ticks, at least 1. Example: -2.5 to 3.2
        // with count 3 gives ceil(5.7 / 3) = 2.
        int step = Math.max(1, (int) Math.ceil((high - low) / Math.max(count, 1)));
        long first = (long) Math.ceil(low - 1e-9);
        long last = (long) Math.floor(high + 1e-9);
        int decades = 0;
        // The first multiple of step in the range.
        long start = Math.floorDiv(first + step - 1, step) * step;
        // Continuing the example: first is -2, and floorDiv(-1, 2) is -1, so start is -2 and ticks
        // fall at -2, 0 and 2. Plain division would give 0 and lose -2.
        for (long k = start; k <= last && ticks.size() < 400; k += step) {
            _Tick tick = new _Tick();
            tick.value = k;
            tick.label = "10";
            tick.exponent = Long.toString(k);
            ticks.add(tick);
            decades++;
        }
        // Minor ticks appear only when every decade is shown and the range is under 30 decades,
        // which keeps the loop below 31 * 8 ticks.
        if (step == 1 && high - low < 30) {
            // Example: 0.2 to 0.9 holds no decade, so the ticks at log10(2) to log10(7) carry the
            // labels "2" to "7".
            boolean labelled = decades < 2;
            // Starting at the decade below low gives a partial bottom decade its minor ticks.
            for (long k = (long) Math.floor(low); k <= last; k++) {
                for (int m = 2; m <= 9; m++) {
                    double value = k + Math.log10(m);
                    if (value >= low && value <= high) {
                        _Tick tick = new _Tick();
                        tick.value = value;
                        tick.minor = !labelled;
                        if (labelled) {
                            tick.label = _shortNumber(m * Math.pow(10, k));
                        }
                        ticks.add(tick);
                    }
                }
            }
        }
        return ticks;
    }

    // A font built from the font picker's values, or the old one when the size is not a number.
    private Font _makeFont(String name, int style, String size, Font old) {
        try {
            // The size is trimmed, so " 14" works.
            return new Font(name, style, Integer.parseInt(size.trim()));
        } catch (NumberFormatException ex) {
            return old;
        }
    }

    // The code of a marks style name, or -1 for an unknown name.
    private int _marksCode(String style) {
        if (style == null) {
            return -1;
        }
        // Names are matched after trimming and ignoring case, so " Points " is code 1.
        String name = style.trim().toLowerCase();
        for (int i = 0; i < _MARKS_NAMES.length; i++) {
            if (_MARKS_NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    // Appends a dataset with the plot defaults and makes it the current one.
    private void _newDataset(String legend) {
        _Dataset d = new _Dataset();
        d.legend = legend;
        // The colour follows position: the n-th dataset takes the n-th default colour, modulo 10.
        d.color = _defaultColor(_datasets.size());
        d.lineWidth = _lineWidth;
        d.marks = _marks;
        d.connected = _connected;
        d.impulses = _impulses;
        d.errorBars = _errorBars;
        _datasets.add(d);
        _currentDataset = _datasets.size() - 1;
        // The factor lists grow, but any factor already set for this index, as after clear(false),
        // is kept.
        _growFactors(_currentDataset);
        repaint();
    }

    // A step of 1, 2 or 5 times a power of ten, not smaller than the rough step.
    private double _niceStep(double rough) {
        // !(rough > 0) also catches NaN. An empty, reversed or non-finite range gets a step of 1.
        if (!(rough > 0) || !Double.isFinite(rough)) {
            return 1.0;
        }
        // Example: rough 37 gives power 10, fraction 3.7 and step 50. Rough 1.4 gives step 2.
        double power = Math.pow(10, Math.floor(Math.log10(rough)));
        double fraction = rough / power;
        if (fraction <= 1.0) {
            return power;
        } else if (fraction <= 2.0) {
            return 2.0 * power;
        } else if (fraction <= 5.0) {
            return 5.0 * power;
        }
        return 10.0 * power;
    }

    // Paints the whole plot at the given size and returns the box it used.
    private _Box _paintPlot(Graphics g, int width, int height) {
        if (g instanceof Graphics2D) {
            // Options > Fast Rendering draws without antialiasing.
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    JpenoOptionsStore.getJpenoOptionsStore().isFastRendering()
                    ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g.setColor(getBackground());
        // The whole area is filled, so images and pages need no clearing beforehand.
        g.fillRect(0, 0, width, height);

        FontMetrics titleFm = g.getFontMetrics(_titleFont);
        FontMetrics labelFm = g.getFontMetrics(_labelFont);
        FontMetrics tickFm = g.getFontMetrics(_tickFont);
        boolean hasTitle = _title != null && _title.trim().length() > 0;
        boolean hasXLabel = _xlabel != null && _xlabel.length() > 0;
        boolean hasYLabel = _ylabel != null && _ylabel.length() > 0;

        _Box box = new _Box();
        double[] xr = _paintRange(_xlo, _xhi);
        double[] yr = _paintRange(_ylo, _yhi);
        box.xlo = xr[0];
        box.xhi = xr[1];
        box.ylo = yr[0];
        box.yhi = yr[1];
        // The top margin leaves room for the title, or for half a tick label so that the top y
        // label is not cut off.
        box.uly = _PAD + (hasTitle ? titleFm.getHeight() + _PAD : tickFm.getHeight() / 2);
        // The bottom margin holds the x tick labels, 4 pixels, and the x label when there is one.
        box.lry = height - _PAD - tickFm.getHeight() - 4 - (hasXLabel ? labelFm.getHeight() + 2 : 0);
        // The box is at least 10 pixels so that the scales stay positive at tiny sizes.
        if (box.lry - box.uly < 10) {
            box.lry = box.uly + 10;
        }
        // The y ticks are chosen before ulx because ulx depends on the widest y label. There is
        // about one label per two text heights of box height.
        ArrayList<_Tick> yticks = _ticks(_yticks, _ylog, box.ylo, box.yhi,
                (box.lry - box.uly) / (2 * tickFm.getHeight()));
        int yTickWidth = 0;
        for (_Tick tick : yticks) {
            yTickWidth = Math.max(yTickWidth, _tickWidth(g, tick));
        }
        box.ulx = _PAD + (hasYLabel ? labelFm.getHeight() + _PAD : 0) + yTickWidth + 6;
        // A right margin two digits wide leaves room for the last x label to overhang.
        box.lrx = width - _PAD - 2 * tickFm.stringWidth("00");
        if (box.lrx - box.ulx < 10) {
            box.lrx = box.ulx + 10;
        }
        // _paintRange always gives hi above lo, so neither scale divides by zero.
        box.xscale = (box.lrx - box.ulx) / (box.xhi - box.xlo);
        box.yscale = (box.lry - box.uly) / (box.yhi - box.ylo);
        // The x tick count is the box width divided by the width of a long scientific label plus
        // 10 pixels, so that labels do not overlap.
        ArrayList<_Tick> xticks = _ticks(_xticks, _xlog, box.xlo, box.xhi,
                (box.lrx - box.ulx) / (tickFm.stringWidth("-0.000e-00") + 10));

        // The plotting area itself is white; the background colour is the border around it.
        g.setColor(Color.white);
        g.fillRect(box.ulx, box.uly, box.lrx - box.ulx, box.lry - box.uly);

        // Grid lines, ticks and tick labels.
        Color gridColor = Color.lightGray;
        for (_Tick tick : xticks) {
            int px = (int) Math.round(box.px(tick.value));
            // Custom ticks may lie outside the range, and those are skipped.
            if (px < box.ulx || px > box.lrx) {
                continue;
            }
            // A grid line needs both the master switch and the axis switch. Minor lines also need
            // moreGrid.
            if (_grid && _xGrid && (!tick.minor || _moreGrid)) {
                g.setColor(gridColor);
                g.drawLine(px, box.uly, px, box.lry);
            }
            g.setColor(getForeground());
            int size = tick.minor ? _TICK / 2 : _TICK;
            // Ticks point inward from both edges of the frame.
            g.drawLine(px, box.lry, px, box.lry - size);
            g.drawLine(px, box.uly, px, box.uly + size);
            if (tick.label != null) {
                _drawTickLabel(g, tick, px - _tickWidth(g, tick) / 2, box.lry + 3 + tickFm.getAscent());
            }
        }
        for (_Tick tick : yticks) {
            int py = (int) Math.round(box.py(tick.value));
            if (py < box.uly || py > box.lry) {
                continue;
            }
            if (_grid && _yGrid && (!tick.minor || _moreGrid)) {
                g.setColor(gridColor);
                g.drawLine(box.ulx, py, box.lrx, py);
            }
            g.setColor(getForeground());
            int size = tick.minor ? _TICK / 2 : _TICK;
            g.drawLine(box.ulx, py, box.ulx + size, py);
            g.drawLine(box.lrx, py, box.lrx - size, py);
            if (tick.label != null) {
                _drawTickLabel(g, tick, box.ulx - 4 - _tickWidth(g, tick),
                        py + tickFm.getAscent() / 2 - 1);
            }
        }

        // The data.
        for (int i = 0; i < _datasets.size(); i++) {
            // Datasets are drawn in index order, so later ones paint over earlier ones.
            _drawDataset(g, box, i);
        }
        _setStroke(g, 1f, null);

        // Frame, title, labels and legend.
        g.setColor(getForeground());
        // The frame is drawn after the data so that lines reaching the edge do not cover it.
        g.drawRect(box.ulx, box.uly, box.lrx - box.ulx, box.lry - box.uly);
        if (hasTitle) {
            g.setFont(_titleFont);
            g.drawString(_title, (box.ulx + box.lrx - titleFm.stringWidth(_title)) / 2,
                    _PAD + titleFm.getAscent());
        }
        if (hasXLabel) {
            g.setFont(_labelFont);
            g.drawString(_xlabel, (box.ulx + box.lrx - labelFm.stringWidth(_xlabel)) / 2,
                    height - _PAD - labelFm.getDescent());
        }
        if (hasYLabel) {
            // The y label's baseline is one ascent in from the left pad. height is passed for the
            // EPS turn.
            _drawYLabel(g, _PAD + labelFm.getAscent(), (box.uly + box.lry) / 2, height);
        }
        if (_showLegend) {
            // The legend comes last so that its white box covers the data.
            _drawLegend(g, box);
        }
        return box;
    }

    // The range to paint: low to high in order, widened when it is empty.
    private double[] _paintRange(double low, double high) {
        // A non-finite end, which Math.pow can give when a wide exponent range turns back to
        // linear, paints as 0 to 1 and leaves the stored range unchanged.
        if (!Double.isFinite(low) || !Double.isFinite(high)) {
            return new double[] {0.0, 1.0};
        }
        // A reversed range such as "YRange: 5, 1" paints as 1 to 5.
        return _widen(Math.min(low, high), Math.max(low, high));
    }

    // Parses and carries out one trimmed, non-empty command.
    private void _parseCommand(String command) {
        // Splitting at the first colon only lets a title or label contain more colons.
        int colon = command.indexOf(':');
        if (colon < 0) {
            // A line of bare numbers is a draw point.
            double[] v = _parseNumbers(command);
            // A line with one number or none is ignored. Three numbers make a point without error
            // bars, and the third is dropped.
            if (v.length >= 2) {
                _addPoint(v.length >= 4 ? PlotPointFactory.createDrawPoint(v[0], v[1], v[2], v[3])
                        : PlotPointFactory.createDrawPoint(v[0], v[1]));
            }
            return;
        }
        // Keyword case does not matter: "XRange" and "xrange" are the same command.
        String keyword = command.substring(0, colon).trim().toLowerCase();
        String value = command.substring(colon + 1).trim();
        double[] v;
        switch (keyword) {
        case "dataset":
            _newDataset(value);
            break;
        case "draw":
            v = _parseNumbers(value);
            // Fewer than two numbers throw ArrayIndexOutOfBoundsException, which read() reports.
            _addPoint(v.length >= 4 ? PlotPointFactory.createDrawPoint(v[0], v[1], v[2], v[3])
                    : PlotPointFactory.createDrawPoint(v[0], v[1]));
            break;
        case "move":
            v = _parseNumbers(value);
            _addPoint(v.length >= 4 ? PlotPointFactory.createMovePoint(v[0], v[1], v[2], v[3])
                    : PlotPointFactory.createMovePoint(v[0], v[1]));
            break;
        case "skip":
            v = _parseNumbers(value);
            _addPoint(v.length >= 4 ? PlotPointFactory.createSkipPoint(v[0], v[1], v[2], v[3])
                    : PlotPointFactory.createSkipPoint(v[0], v[1]));
            break;
        case "jump":
            v = _parseNumbers(value);
            _addPoint(PlotPointFactory.createJumpPoint(v[0], v[1]));
            break;
        case "change":
            v = _parseNumbers(value);
            _addPoint(PlotPointFactory.createChangePoint(v[0], v[1]));
            break;
        case "hist":
            v = _parseNumbers(value);
            // hist needs all six numbers, in the order x, y, yLow, yHigh, xLow, xHigh.
            _addPoint(PlotPointFactory.createHistographPoint(v[0], v[1], v[2], v[3], v[4], v[5]));
            break;
        case "constx":
        case "consty":
            v = _parseNumbers(value);
            boolean isX = keyword.equals("constx");
            ConstantPlotPoint constant = new ConstantPlotPoint(
                    isX ? ConstantProfile.Type.CONSTANT_X : ConstantProfile.Type.CONSTANT_Y);
            // On a log axis the value comes as a natural logarithm; the axis is in base 10.
            double position = v[0];
            if (isX ? _xlog : _ylog) {
                position *= PlotPoint._LOG10SCALE;
            }
            if (isX) {
                constant.setX(position);
            } else {
                constant.setY(position);
            }
            _addPoint(constant);
            break;
        case "xrange":
        case "yrange":
            v = _parseNumbers(value);
            // A non-finite end leaves the range unchanged. Order is not checked here because
            // _paintRange sorts it. The range set by setOriginalX/Y is not touched.
            if (Double.isFinite(v[0]) && Double.isFinite(v[1])) {
                if (keyword.equals("xrange")) {
                    _xlo = v[0];
                    _xhi = v[1];
                    _xRangeGiven = true;
                } else {
                    _ylo = v[0];
                    _yhi = v[1];
                    _yRangeGiven = true;
                }
                repaint();
            }
            break;
        case "linewidth":
            float width = Float.parseFloat(value);
            // Before the first dataset since a clear, style commands set the defaults that new
            // datasets copy.
            if (_currentDataset >= 0) {
                setLineWidthByDataset(_currentDataset, width);
            } else {
                setLineWidth(width);
            }
            break;
        case "lines":
            if (_currentDataset >= 0) {
                setConnected(_isOn(value), _currentDataset);
            } else {
                setConnected(_isOn(value));
            }
            break;
        case "marks":
            if (_currentDataset >= 0) {
                setMarksStyle(value, _currentDataset);
            } else {
                setMarksStyle(value);
            }
            break;
        case "impulses":
            if (_currentDataset >= 0) {
                setImpulses(_isOn(value), _currentDataset);
            } else {
                setImpulses(_isOn(value));
            }
            break;
        case "errorbars":
            if (_currentDataset >= 0) {
                setPlotErrorBars(_isOn(value), _currentDataset);
            } else {
                setPlotErrorBars(_isOn(value), false);
            }
            break;
        case "datasetcolor":
            if (_currentDataset >= 0) {
                // Integer.decode reads "0x00aa00", "#00aa00" or decimal, and a leading 0 means
                // octal. new Color(int) ignores bits above 24. Before any dataset exists, the
                // command does nothing.
                setColorByDataset(_currentDataset, new Color(Integer.decode(value)));
            }
            break;
        case "bars":
            setBars(_isOn(value));
            break;
        case "movelegend":
            setAdjustLegend(_isOn(value));
            break;
        case "grid":
            setGrid(_isOn(value));
            break;
        case "xgrid":
            setXGrid(_isOn(value));
            break;
        case "ygrid":
            setYGrid(_isOn(value));
            break;
        case "moregrid":
            setMoreGrid(_isOn(value));
            break;
        case "color":
            setColor(_isOn(value));
            break;
        case "dash":
            setDash(_isOn(value));
            break;
        case "xlog":
            setXLog(_isOn(value));
            break;
        case "ylog":
            setYLog(_isOn(value));
            break;
        case "titletext":
            setTitle(value);
            break;
        case "xlabel":
            setXLabel(value);
            break;
        case "ylabel":
            setYLabel(value);
            break;
        case "xticks":
            // Custom ticks replace the computed ones until the next xticks command or clear(true).
            // An empty list brings the computed ticks back.
            _xticks = _parseTicks(value);
            repaint();
            break;
        case "yticks":
            _yticks = _parseTicks(value);
            repaint();
            break;
        default:
            break;
        }
    }

    // The numbers of a value, separated by commas and/or blanks.
    private double[] _parseNumbers(String value) {
        String trimmed = value.trim();
        if (trimmed.length() == 0) {
            return new double[0];
        }
        // Example: "1, 2 3" gives 1, 2, 3. "1,,2" has an empty field and throws
        // NumberFormatException.
        String[] fields = trimmed.split("\\s*,\\s*|\\s+");
        double[] numbers = new double[fields.length];
        for (int i = 0; i < fields.length; i++) {
            numbers[i] = Double.parseDouble(fields[i]);
        }
        return numbers;
    }

    // Custom ticks from comma separated entries "label position"; an entry of one number is
    // labelled with that number. Entries that hold no position are left out.
    private ArrayList<_Tick> _parseTicks(String value) {
        ArrayList<_Tick> ticks = new ArrayList<_Tick>();
        for (String entry : value.split(",")) {
            String text = entry.trim();
            if (text.length() == 0) {
                continue;
            }
            // The position is taken after the last blank, so labels may contain blanks: "ten
            // thousand" 10000, in quotes, is labelled ten thousand at 10000. Commas always split
            // entries.
            int blank = text.lastIndexOf(' ');
            String label = blank < 0 ? text : text.substring(0, blank).trim();
            String position = blank < 0 ? text : text.substring(blank + 1);
            try {
                _Tick tick = new _Tick();
                tick.value = Double.parseDouble(position);
                // Quote characters are removed from labels.
                tick.label = label.replace("\"", "");
                ticks.add(tick);
            } catch (NumberFormatException ex) {
                // A bad entry is skipped and the others still apply.
                System.err.println("Plot: tick without a position: " + text);
            }
        }
        return ticks;
    }

    // The JavapenoPanel that holds this plot, or null.
    private JavapenoPanel _panel() {
        Container parent = getParent();
        // Only a direct parent counts. A plot nested deeper has no panel, and its menu actions do
        // nothing.
        if (parent instanceof JavapenoPanel) {
            return (JavapenoPanel) parent;
        }
        return null;
    }

    // Opens the profile chooser on the panel's profiles; it starts the calculator on the chosen
    // ones. The applet is the one that holds the plot, none in the desktop program.
    private void _performOperations() {
        JavapenoPanel panel = _panel();
        if (panel == null) {
            return;
        }
        Frame frame = JOptionPane.getFrameForComponent(panel);
        // ja is null when no JpenoApplet encloses the panel.
        JpenoApplet ja = (JpenoApplet) SwingUtilities.getAncestorOfClass(JpenoApplet.class, panel);
        try {
            ProfileChooser chooser = new ProfileChooser(frame, true, panel.getProfiles(), ja);
            chooser.setLocationRelativeTo(panel);
            chooser.setVisible(true);
        } catch (JavapenoException ex) {
            // Errors from the chooser are shown to the user, not thrown.
            JOptionPane.showMessageDialog(panel, ex.getMessage(), "Perform Operations",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // Sets every plot-wide setting to its default.
    private void _setDefaults() {
        // Only plot-wide state is reset here. Datasets and the factor lists are left to clear().
        _title = null;
        _xlabel = "";
        _ylabel = "";
        _xlo = 0.0;
        _xhi = 1.0;
        _ylo = 0.0;
        _yhi = 1.0;
        _originalXlo = 0.0;
        _originalXhi = 1.0;
        _originalYlo = 0.0;
        _originalYhi = 1.0;
        _xRangeGiven = false;
        _yRangeGiven = false;
        _xlog = false;
        _ylog = false;
        _xticks = null;
        _yticks = null;
        // These defaults are copied only by datasets made later. Existing datasets keep their own
        // settings.
        _connected = true;
        _marks = 0;
        _impulses = false;
        _bars = false;
        _adjustLegend = false;
        _grid = true;
        _xGrid = false;
        _yGrid = true;
        _moreGrid = true;
        _color = true;
        _lineWidth = 1f;
        _dash = false;
        _errorBars = true;
        _showLegend = true;
        _titleFont = new Font("Lucida Bright", Font.BOLD, 18);
        _labelFont = new Font("Lucida Bright", Font.BOLD, 18);
        _tickFont = new Font("Lucida Bright", Font.PLAIN, 12);
        _legendFont = new Font("Lucida Bright", Font.PLAIN, 12);
        setForeground(Color.black);
        setBackground(Color.white);
    }

    // Sets the line width and dash pattern when the graphics can stroke; others draw thin lines.
    private void _setStroke(Graphics g, float width, float[] dash) {
        if (g instanceof Graphics2D) {
            BasicStroke stroke;
            if (dash == null) {
                stroke = new BasicStroke(width);
            } else {
                // Each drawLine is its own shape, so with phase 0 the dash pattern restarts at the
                // start of every segment.
                stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f,
                        dash, 0.0f);
            }
            ((Graphics2D) g).setStroke(stroke);
        }
    }

    // Draws the part of the line (x1, y1)-(x2, y2), in pixels, that lies in the box. Points far
    // off (an infinite bin edge) are brought in first so that the arithmetic stays finite.
    private void _segment(Graphics g, _Box box, double x1, double y1, double x2, double y2) {
        if (Double.isNaN(x1) || Double.isNaN(y1) || Double.isNaN(x2) || Double.isNaN(y2)) {
            return;
        }
        // 1e7 pixels is far outside any box yet small enough to keep the differences below finite.
        // inf - inf would give NaN.
        double far = 1e7;
        x1 = _clamp(x1, -far, far);
        y1 = _clamp(y1, -far, far);
        x2 = _clamp(x2, -far, far);
        y2 = _clamp(y2, -far, far);
        // Liang-Barsky clipping against the box.
        double dx = x2 - x1;
        double dy = y2 - y1;
        // p and q are per edge (left, right, top, bottom). A point at parameter t is inside an
        // edge when p * t <= q.
        double[] p = {-dx, dx, -dy, dy};
        double[] q = {x1 - box.ulx, box.lrx - x1, y1 - box.uly, box.lry - y1};
        double t0 = 0.0;
        double t1 = 1.0;
        for (int i = 0; i < 4; i++) {
            // A line parallel to an edge and outside it has nothing to draw.
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return;
                }
            } else {
                double t = q[i] / p[i];
                // p < 0 means the line enters through this edge, which raises t0. p > 0 means it
                // leaves, which lowers t1.
                if (p[i] < 0) {
                    t0 = Math.max(t0, t);
                } else {
                    t1 = Math.min(t1, t);
                }
            }
        }
        // t0 > t1 means the line misses the box.
        if (t0 > t1) {
            return;
        }
        // Example: a box 0..100 on both axes and a line from (-50, 50) to (50, 50) give t0 = 0.5,
        // so the drawn part runs from (0, 50) to (50, 50).
        g.drawLine((int) Math.round(x1 + t0 * dx), (int) Math.round(y1 + t0 * dy),
                (int) Math.round(x1 + t1 * dx), (int) Math.round(y1 + t1 * dy));
    }

    // A number written short: 2000 as "2000", 0.002 as "0.002", 2e-7 as "2e-07".
    private String _shortNumber(double value) {
        double size = Math.abs(value);
        if (size >= 1e-3 && size < 1e6) {
            // Trailing zeros are stripped after %.6f: 0.002 gives "0.002000", then "0.002". 2000
            // gives "2000.000000", then "2000.", then "2000".
            String text = String.format(Locale.US, "%.6f", value);
            text = text.replaceAll("0+$", "");
            return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
        }
        return String.format(Locale.US, "%.0e", value);
    }

    // The font of the exponent of a decade label.
    private Font _superscriptFont() {
        // The superscript is three quarters of the tick size and never under 6 points, so 12 gives
        // 9.
        return _tickFont.deriveFont(Math.max(6f, _tickFont.getSize2D() * 0.75f));
    }

    // The ticks of an axis: the custom ones when given, otherwise ticks chosen for the range.
    private ArrayList<_Tick> _ticks(ArrayList<_Tick> custom, boolean log, double low, double high,
            int count) {
        if (custom != null && !custom.isEmpty()) {
            // Custom ticks are used exactly as given. On a log axis their positions are exponents.
            return custom;
        }
        // At least 2 ticks are asked for, even in a tiny box.
        count = Math.max(2, count);
        return log ? _logTicks(low, high, count) : _linearTicks(low, high, count);
    }

    // The width of a tick label in the tick font.
    private int _tickWidth(Graphics g, _Tick tick) {
        if (tick.label == null) {
            return 0;
        }
        int width = g.getFontMetrics(_tickFont).stringWidth(tick.label);
        if (tick.exponent != null) {
            width += g.getFontMetrics(_superscriptFont()).stringWidth(tick.exponent);
        }
        return width;
    }

    // Fills the "Edit Profile" submenu with the panel's profiles and enables the items that need
    // profiles.
    private void _updatePopup() {
        JavapenoPanel panel = _panel();
        _editProfileMenu.removeAll();
        // With no panel, the submenu is empty and the items that need profiles are disabled.
        int count = panel == null ? 0 : panel.getProfileListSize();
        Font menuFont = JpenoOptionsStore.getJpenoOptionsStore().getMenuFont();
        for (int i = 0; i < count; i++) {
            final int index = i;
            String name = panel.getProfileInfo(i);
            if (name == null) {
                name = "";
            }
            // Only the first legend line, the part before "??", names the menu item.
            int cut = name.indexOf("??");
            if (cut >= 0) {
                name = name.substring(0, cut);
            }
            JMenuItem item = new JMenuItem((i + 1) + ": " + name.trim());
            item.setFont(menuFont);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JavapenoPanel p = _panel();
                    // The index is checked again on click, because the profiles may have changed
                    // since the menu was built.
                    if (p != null && index < p.getProfileListSize()) {
                        p.editProfile(index);
                    }
                }
            });
            _editProfileMenu.add(item);
        }
        _editProfileMenu.setEnabled(count > 0);
        _createTableItem.setEnabled(count > 0);
        _reloadItem.setEnabled(count > 0);
        _performOperationsItem.setEnabled(count > 0);
    }

    // Widens an empty range {v, v} so that it can be drawn.
    private double[] _widen(double low, double high) {
        if (high > low) {
            return new double[] {low, high};
        }
        // Callers pass low <= high. Example: {5, 5} becomes {4.5, 5.5}, and {0, 0} becomes {-0.5,
        // 0.5}.
        double half = low == 0.0 ? 0.5 : Math.abs(low) * 0.1;
        return new double[] {low - half, high + half};
    }

    // Converts a range to or from exponents when an axis changes. A range with an end at or below
    // zero cannot become exponents and is kept.
    private static double[] _convertRange(double low, double high, boolean toLog) {
        if (toLog) {
            // Both ends must be positive to have exponents.
            if (low > 0.0 && high > 0.0) {
                return new double[] {Math.log10(low), Math.log10(high)};
            }
            return new double[] {low, high};
        }
        // Any pair converts back from exponents, but very large exponents give infinity, which
        // _paintRange then replaces.
        return new double[] {Math.pow(10.0, low), Math.pow(10.0, high)};
    }

    private static double _clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    private static boolean _isOn(String value) {
        String v = value.trim().toLowerCase();
        // Anything else, "1" and "off" included, counts as off.
        return v.equals("on") || v.equals("true") || v.equals("yes");
    }

    ///////////////////////////////////////////////////////////////////
    ////                         private variables                 ////

    // Colours of datasets that were given none.
    private static final Color[] _COLORS = {
        new Color(0xff0000), new Color(0x0000ff), new Color(0x00aa00), new Color(0x000000),
        new Color(0xffa500), new Color(0x53868b), new Color(0xff7f50), new Color(0x55bb2f),
        new Color(0x90422d), new Color(0xa0a0a0)};

    // The marks style names, by code.
    private static final String[] _MARKS_NAMES = {"none", "points", "dots", "various"};

    private static final int _ERRORBAR_CAP = 3;
    private static final int _MARK_RADIUS = 3;
    private static final int _PAD = 10;
    private static final int _TICK = 6;

    /**
     * _currentDataset is always -1 or a valid index into this list. clear and clearDataset keep it
     * so.
     */
    private final ArrayList<_Dataset> _datasets = new ArrayList<_Dataset>();
    // Multiplier and normalization by dataset index; they outlive clear(false).
    private final ArrayList<Double> _multipliers = new ArrayList<Double>();
    private final ArrayList<Normalization> _normalizations = new ArrayList<Normalization>();
    private final ArrayList<Double> _normValues = new ArrayList<Double>();
    private int _currentDataset = -1;

    private String _title;
    private String _xlabel;
    private String _ylabel;
    private double _xlo;
    private double _xhi;
    private double _ylo;
    private double _yhi;
    private double _originalXlo;
    private double _originalXhi;
    private double _originalYlo;
    private double _originalYhi;
    private boolean _xRangeGiven;
    private boolean _yRangeGiven;
    private boolean _xlog;
    private boolean _ylog;
    private ArrayList<_Tick> _xticks;
    private ArrayList<_Tick> _yticks;

    // Defaults of new datasets.
    private boolean _connected;
    private int _marks;
    private boolean _impulses;
    private boolean _errorBars;
    private float _lineWidth;

    private boolean _bars;
    private boolean _adjustLegend;
    private boolean _grid;
    private boolean _xGrid;
    private boolean _yGrid;
    private boolean _moreGrid;
    private boolean _color;
    private boolean _dash;
    private boolean _showLegend;
    private boolean _hasTitle;
    private boolean _hasIntValues;
    private boolean _hasPosNeg;
    private boolean _hasVol;
    private boolean _hasComment;

    private Font _titleFont;
    private Font _labelFont;
    private Font _tickFont;
    private Font _legendFont;

    private JPopupMenu _popup;
    private JMenu _editProfileMenu;
    private JMenuItem _createTableItem;
    private JMenuItem _reloadItem;
    private JMenuItem _performOperationsItem;

    // The box of the last screen paint, for zooming, and the corners of the zoom being dragged.
    private _Box _screenBox;
    private Point _zoomStart;
    private Point _zoomEnd;

    /**
     * These are set by print(PrinterJob, ...) before the job calls back print(Graphics, ...).
     */
    private double _printScale = 1.0;
    private double _printWidth;
    private double _printHeight;

    ///////////////////////////////////////////////////////////////////
    ////                         inner classes                     ////

    // The plotting box of one paint, in pixels, with its ranges in axis coordinates.
    private static class _Box {
        int ulx;
        int uly;
        int lrx;
        int lry;
        double xlo;
        double xhi;
        double ylo;
        double yhi;
        double xscale;
        double yscale;

        /**
         * py flips because pixel y grows downward. Example: uly 10, lry 110 and a y range of 0 to
         * 10 give yscale 10, so y = 2 lands at pixel 90.
         */
        double px(double x) {
            return ulx + (x - xlo) * xscale;
        }

        double py(double y) {
            return lry - (y - ylo) * yscale;
        }

        /**
         * ax and ay undo px and py for zooming. Pixels are whole, so the result is exact only to
         * the pixel.
         */
        double ax(int px) {
            return xlo + (px - ulx) / xscale;
        }

        double ay(int py) {
            return ylo + (lry - py) / yscale;
        }
    }

    // One dataset: its points and how they are drawn.
    private static class _Dataset {
        ArrayList<PlotPoint> points = new ArrayList<PlotPoint>();
        String legend = "";
        Color color;
        /**
         * dashIndex 0 is the solid pattern.
         */
        int dashIndex = 0;
        float lineWidth;
        int marks;
        boolean connected;
        boolean impulses;
        boolean errorBars;
    }

    // A tick: its place in axis coordinates and its label (null for none); a decade label of a
    // log axis is "10" with the exponent raised.
    private static class _Tick {
        double value;
        String label;
        String exponent;
        /**
         * Minor ticks are half length and get grid lines only when moreGrid is on.
         */
        boolean minor;
    }

    // Zooms on a drag from upper left to lower right, fills the plot on a drag the other way, and
    // shows the popup menu on the popup trigger. Plain clicks are left to the other listeners.
    private class _ZoomListener extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            // The trigger is checked on both press and release because platforms differ in which
            // of the two carries it.
            if (e.isPopupTrigger()) {
                _popup.show(Plot.this, e.getX(), e.getY());
                return;
            }
            if (SwingUtilities.isLeftMouseButton(e)) {
                _zoomStart = e.getPoint();
                // A new press drops the end of any earlier drag.
                _zoomEnd = null;
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (_zoomStart != null) {
                _zoomEnd = e.getPoint();
                repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                _popup.show(Plot.this, e.getX(), e.getY());
                return;
            }
            Point start = _zoomStart;
            Point end = _zoomEnd;
            _zoomStart = null;
            _zoomEnd = null;
            // A click without a drag, or a release before the first paint, changes nothing.
            if (start == null || end == null || _screenBox == null) {
                return;
            }
            int dx = end.x - start.x;
            int dy = end.y - start.y;
            // dx and dy must both pass _MIN_DRAG with the same sign: down-right zooms and up-left
            // fills. A drag mostly along one axis does neither.
            if (dx > _MIN_DRAG && dy > _MIN_DRAG) {
                _Box box = _screenBox;
                // Corners are clamped to the box, so a drag that leaves the box zooms to its edge.
                int left = (int) _clamp(start.x, box.ulx, box.lrx);
                int right = (int) _clamp(end.x, box.ulx, box.lrx);
                int top = (int) _clamp(start.y, box.uly, box.lry);
                int bottom = (int) _clamp(end.y, box.uly, box.lry);
                if (right > left && bottom > top) {
                    // bottom gives the new ylo and top the new yhi, because pixel y grows
                    // downward. The range is in axis coordinates, which are exponents on a log
                    // axis.
                    _xlo = box.ax(left);
                    _xhi = box.ax(right);
                    _ylo = box.ay(bottom);
                    _yhi = box.ay(top);
                }
            } else if (dx < -_MIN_DRAG && dy < -_MIN_DRAG) {
                fillPlot();
            }
            // The repaint runs in every case so that the drag rectangle is erased.
            repaint();
        }
    }

    // Smallest drag, in pixels, that zooms.
    private static final int _MIN_DRAG = 5;
}
