package ptolemy.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.OutputStream;
import java.text.AttributedCharacterIterator;

//////////////////////////////////////////////////////////////////////////
//// EPSGraphics
/**
 * Graphics that turns drawing calls into Encapsulated PostScript.
 *
 * Lines, rectangles, polygons, ovals and strings, what Plot draws, are
 * appended to a buffer as PostScript, with the Java coordinate (x, y)
 * placed at (x + 50, height + 50 - y) so that the drawing sits inside the
 * bounding box 50 50 width+50 height+50.  Colors are written as gray
 * levels; EPSColorGraphics writes them as RGB colors.  The other Graphics
 * calls, which Plot does not make, do nothing.
 *
 * Nothing is sent to the output stream until showpage() is called, which
 * writes the EPS header, the buffered drawing and the closing showpage.
 * dispose() does not write, so painting code that disposes the graphics
 * (or a copy from create()) cannot end the page early.
 *
 */
public class EPSGraphics extends Graphics {
    /**
     *  Constructs a new EPSGraphics with given width and height
     * (for bounding box).  The OutputStream is where the output is sent
     * by showpage().
     */
    public EPSGraphics (OutputStream out, int width, int height) {
	// Only fields are set here: EPSColorGraphics overrides setColor, setFont and fillRect with
	// methods that use its own buffer, which is still null while this constructor runs.
	_out = out;
	// width and height fix the bounding box 50 50 width+50 height+50. height also flips y in
	// _convert.
	_width = width;
	_height = height;
    }

    /**
     * Returns this graphics: every copy draws into the same page buffer.
     */
    @Override
    public Graphics create() {
	return this;
    }

    /**
     * Every coordinate is mapped exactly as passed, so a translate before drawing has no effect on
     * the output.
     */
    @Override
    public void translate(int x, int y) {
    }

    @Override
    public Color getColor() {
	return _currentColor;
    }

    /**
     * Sets the color as a gray level of the same brightness.
     */
    @Override
    public void setColor(Color c) {
	// Weighted brightness. For example, pure red (255, 0, 0) gives about 0.3 setgray.
	double gray = (0.30 * c.getRed() + 0.59 * c.getGreen() + 0.11 * c.getBlue()) / 255.0;
	_buffer.append("" + gray + " setgray\n");
	// getColor returns this Color, but only the gray level reaches the page.
	_currentColor = c;
    }

    /**
     * PostScript paints opaquely, which is paint mode already.
     */
    @Override
    public void setPaintMode() {
    }

    /**
     * PostScript has no XOR painting; drawing stays in paint mode.
     */
    @Override
    public void setXORMode(Color c1) {
    }

    @Override
    public Font getFont() {
	return _currentFont;
    }

    @Override
    public void setFont(Font font) {
	// The size is written in PostScript units. _convert maps one Java pixel to one unit, so sizes
	// match the screen.
	_buffer.append("(" + font.getPSName() + ") findfont "
		       + font.getSize() + " scalefont setfont\n");
	_currentFont = font;
    }

    /**
     * Returns the screen metrics of the font, which PostScript fonts of the
     * same size match closely enough for laying out text.
     */
    @Override
    public FontMetrics getFontMetrics(Font f) {
	// The 1x1 image's graphics is made on first use and then kept. Only its metrics are used, and
	// nothing is drawn on it.
	if (_metricsGraphics == null) {
	    _metricsGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
	}
	return _metricsGraphics.getFontMetrics(f);
    }

    @Override
    public Rectangle getClipBounds() {
	// null means no clip is set. Neither clipRect nor setClip changes anything, so everything
	// drawn reaches the page.
	return null;
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
    }

    @Override
    public Shape getClip() {
	return null;
    }

    @Override
    public void setClip(Shape clip) {
    }

    @Override
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
	Point start = _convert(x1, y1);
	Point end = _convert(x2, y2);
	// Each line is its own path, stroked at once, so consecutive lines never join into one shape.
	_buffer.append("newpath " + start.x + " " + start.y + " moveto\n");
	_buffer.append("" + end.x + " " + end.y + " lineto\n");
	_buffer.append("stroke\n");
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
	_rectPath(x, y, width, height);
	_buffer.append("stroke\n");
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
	_rectPath(x, y, width, height);
	_buffer.append("fill\n");
    }

    @Override
    public void clearRect(int x, int y, int width, int height) {
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height,
			      int arcWidth, int arcHeight) {
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height,
			      int arcWidth, int arcHeight) {
    }

    @Override
    public void drawOval(int x, int y, int width, int height) {
	// An empty box writes no path, so the stroke is skipped as well.
	if (_ovalPath(x, y, width, height)) {
	    _buffer.append("stroke\n");
	}
    }

    @Override
    public void fillOval(int x, int y, int width, int height) {
	if (_ovalPath(x, y, width, height)) {
	    _buffer.append("fill\n");
	}
    }

    @Override
    public void drawArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
    }

    @Override
    public void fillArc(int x, int y, int width, int height,
			int startAngle, int arcAngle) {
    }

    @Override
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    }

    @Override
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
	if (_polyPath(xPoints, yPoints, nPoints)) {
	    _buffer.append("closepath stroke\n");
	}
    }

    @Override
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
	if (_polyPath(xPoints, yPoints, nPoints)) {
	    _buffer.append("closepath fill\n");
	}
    }

    /**
     * Shows the string with its baseline starting at (x, y), in the font
     * last set.
     */
    @Override
    public void drawString(String str, int x, int y) {
	Point start = _convert(x, y);
	// moveto sets the start of the baseline. show uses the font last set by setFont, or failing
	// that the Helvetica that showpage sets.
	_buffer.append("" + start.x + " " + start.y + " moveto\n");
	_buffer.append("(" + _escape(str) + ") show\n");
    }

    @Override
    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    }

    // Images are not written to the PostScript; each call draws nothing and reports the image
    // as done.

    @Override
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
	return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height,
			     ImageObserver observer) {
	return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, Color bgcolor,
			     ImageObserver observer) {
	return true;
    }

    @Override
    public boolean drawImage(Image img, int x, int y, int width, int height,
			     Color bgcolor, ImageObserver observer) {
	return true;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
			     int sx1, int sy1, int sx2, int sy2,
			     ImageObserver observer) {
	return true;
    }

    @Override
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
			     int sx1, int sy1, int sx2, int sy2,
			     Color bgcolor, ImageObserver observer) {
	return true;
    }

    /**
     * Does nothing: the page is written by showpage(), and painting code
     * may dispose the graphics before the drawing is finished.
     */
    @Override
    public void dispose() {
    }

    /**
     * Writes the Encapsulated PostScript to the output stream: the header
     * with the bounding box, the drawing so far and the closing showpage.
     * The stream is flushed, not closed.
     */
    public void showpage() {
	StringBuffer page = new StringBuffer();
	page.append("%!PS-Adobe-3.0 EPSF-3.0\n");
	// Example: width 500 and height 300 give "%%BoundingBox: 50 50 550 350".
	page.append("%%BoundingBox: 50 50 " + (_width + 50) + " " + (_height + 50) + "\n");
	page.append("%%EndComments\n");
	// A font for strings drawn before any setFont.
	page.append("/Helvetica findfont 12 scalefont setfont\n");
	page.append("1 setlinewidth\n");
	// The buffer comes after the defaults so that its own setfont and setgray lines override them.
	page.append(_buffer);
	page.append("showpage\n");
	page.append("%%EOF\n");
	// The buffer is not cleared, so a second call writes the header and the whole drawing again.
	try {
	    // PostScript is 7-bit text; drawString replaced any other character.
	    _out.write(page.toString().getBytes("US-ASCII"));
	    _out.flush();
	} catch (IOException ex) {
	    // A failed write is only printed, and the caller gets no exception.
	    System.err.println("EPSGraphics: could not write the PostScript: " + ex);
	}
    }

    ///////////////////////////////////////////////////////////////////
    ////                         protected variables               ////

    /** The PostScript drawn so far, shared with EPSColorGraphics. */
    protected StringBuffer _buffer = new StringBuffer();

    /** The color last set; EPSColorGraphics sets it too. */
    protected Color _currentColor = Color.black;

    ///////////////////////////////////////////////////////////////////
    ////                         private methods                   ////

    // Page coordinates of a Java point; the same mapping as EPSColorGraphics, so that its fills
    // line up with the lines drawn here.
    private Point _convert(int x, int y) {
	// Example with height 100: Java (0, 0), the top left, maps to (50, 150), and (10, 100) maps to
	// (60, 50). y is flipped because PostScript y grows upward.
	return new Point(x + 50, _height + 50 - y);
    }

    // Appends a closed path around the rectangle, starting at its top left corner.
    private void _rectPath(int x, int y, int width, int height) {
	Point start = _convert(x, y);
	// Example: rectangle (0, 0, 10, 5) with height 100 starts at (50, 150), then goes to (50,
	// 145), (60, 145), (60, 150) and back. The first move goes down because the Java top edge is
	// the upper edge on the page.
	_buffer.append("newpath " + start.x + " " + start.y + " moveto\n");
	_buffer.append("0 " + -height + " rlineto\n");
	_buffer.append("" + width + " 0 rlineto\n");
	_buffer.append("0 " + height + " rlineto\n");
	_buffer.append("" + -width + " 0 rlineto\n");
	_buffer.append("closepath\n");
    }

    // Appends the path of the ellipse in the box. Returns false, appending nothing, when the box
    // is empty: the ellipse then has no area and scaling to it would be an error in PostScript.
    private boolean _ovalPath(int x, int y, int width, int height) {
	if (width <= 0 || height <= 0) {
	    return false;
	}
	// Example: box (0, 0, 20, 10) with height 100 gives centre (60, 145) and scale 10 5, which
	// stretches the unit circle into the ellipse.
	double cx = x + 50 + width / 2.0;
	double cy = _height + 50 - (y + height / 2.0);
	// "matrix currentmatrix" leaves a copy of the current transformation on the operand stack for
	// the setmatrix below.
	_buffer.append("newpath matrix currentmatrix\n");
	_buffer.append("" + cx + " " + cy + " translate "
		       + (width / 2.0) + " " + (height / 2.0) + " scale\n");
	_buffer.append("0 0 1 0 360 arc\n");
	// The saved matrix is restored before painting, so the line width is not scaled.
	_buffer.append("setmatrix\n");
	return true;
    }

    // Appends an open path through the points. Returns false when there are none.
    private boolean _polyPath(int[] xPoints, int[] yPoints, int nPoints) {
	// Only the first nPoints entries are read. Arrays shorter than nPoints throw
	// ArrayIndexOutOfBoundsException.
	if (nPoints < 1) {
	    return false;
	}
	Point p = _convert(xPoints[0], yPoints[0]);
	_buffer.append("newpath " + p.x + " " + p.y + " moveto\n");
	for (int i = 1; i < nPoints; i++) {
	    p = _convert(xPoints[i], yPoints[i]);
	    _buffer.append("" + p.x + " " + p.y + " lineto\n");
	}
	return true;
    }

    // Escapes the string for a PostScript string literal: backslash and parentheses get a
    // backslash. The standard fonts are not Latin-1 encoded, so any character outside printable
    // ASCII, which would show as another glyph, becomes '?'.
    private String _escape(String str) {
	StringBuilder result = new StringBuilder();
	for (int i = 0; i < str.length(); i++) {
	    char c = str.charAt(i);
	    // Example: "f(x)" becomes "f\(x\)" and "é" becomes "?". A tab or newline is outside
	    // 32..126 and also becomes "?".
	    if (c == '(' || c == ')' || c == '\\') {
		result.append('\\').append(c);
	    } else if (c >= 32 && c < 127) {
		result.append(c);
	    } else {
		result.append('?');
	    }
	}
	return result.toString();
    }

    ///////////////////////////////////////////////////////////////////
    ////                         private variables                 ////

    private OutputStream _out;
    private int _width;
    private int _height;
    private Font _currentFont = new Font("SansSerif", Font.PLAIN, 12);
    private Graphics2D _metricsGraphics;
}
