/*
 * Emits color PostScript by appending drawing commands as text to a StringBuffer that it shares
 * with EPSGraphics. Black, white and light gray become setgray commands, and any other color
 * becomes setrgbcolor. Fonts are selected by PostScript name and point size. Rectangles are drawn
 * as closed, filled paths after AWT coordinates are flipped into PostScript's upward-growing y
 * axis. Every method only appends text, so the order of calls is the order of the commands.
 */
package ptolemy.plot;

import java.awt.Point;
import java.io.OutputStream;

//////////////////////////////////////////////////////////////////////////
//// EPSColorGraphics
/**
 * 
 * EPSColorGraphics extends EPSGraphics to provide the set of
 * methods needed to create PostScript output for color plots.
 *
 */
public class EPSColorGraphics extends EPSGraphics {
    /** 
     *  Constructs a new EPSColorGraphics with given width and height
     * (for bounding box).  The OutputStream is where the output is to be
     * sent.
     */
    public EPSColorGraphics (OutputStream out,
			     int width, int height,
                             int pagewidth, int pageheight) {
	super(out, width, height);
	_width = width;
	_height = height;
        _pagewidth = pagewidth;
        _pageheight = pageheight;
	_out = out;
        // Points this class's buffer at the superclass's buffer, so commands appended here end up
        // in the same text as the inherited output.
        _buffer = super._buffer;
    }

    @Override
    public void setFont (java.awt.Font font) {
	int size = font.getSize();
	boolean bold = font.isBold();
	String psname = font.getPSName();
	if (bold) {
            _buffer.append("/" + psname + " findfont\n");
	} else {
            _buffer.append("/" + psname + " findfont\n");
        }
	// Scalefont sets the em size in PostScript units, so a 12-point font becomes "12 scalefont
	// setfont".
	_buffer.append("" + size + " scalefont setfont\n");
    }

    private void setScale() {
        double printscale = 1.0;
        double h = new Integer(_height).doubleValue();
        double w = new Integer(_width).doubleValue();
        double ph = new Integer(_pageheight).doubleValue();
        double pw = new Integer(_pagewidth).doubleValue();
        // Fits the drawing to the page by its tighter dimension: for w=500, h=250, pw=600, ph=800,
        // 0.5 is not above 1.33, so the scale is 600/500 = 1.2.
        if ((h/w) > (ph/pw)) {
            printscale = ph/h;
        } else {
            printscale = pw/w;
        }
        _buffer.append(printscale + " " + printscale + " scale\n");
    }

    @Override
    public void setColor (java.awt.Color c) {
	float[] color = new float[4];
	// The comparisons check object identity, so only these exact Color constants take the gray
	// shortcuts. An equal color built separately falls through to setrgbcolor.
	if (c == java.awt.Color.black) {
	    _buffer.append("0 setgray\n");
	}
	else if (c == java.awt.Color.white) {
	    _buffer.append("1 setgray\n");
	}
	else if (c == java.awt.Color.lightGray) {
	    _buffer.append("0.9 setgray\n");
	}
	else {
	    c.getRGBComponents(color);
	    _buffer.append(""
			   + color[0] + " "
			   + color[1] + " "
			   + color[2] + " "
			   + "setrgbcolor\n");
	}
	_currentColor = c;
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
	Point start = _convert(x, y);
        _buffer.append("newpath " + start.x + " " + start.y + " moveto\n");
	// The path starts at the converted top-left corner and moves down by the height in PostScript
	// units, then right, up and back left.
	_buffer.append("0 " + -height + " rlineto\n");
	_buffer.append("" + width + " 0 rlineto\n");
	_buffer.append("0 " + height + " rlineto\n");
	_buffer.append("" + -width + " 0 rlineto\n");
	// The gsave/grestore pair keeps the current path and graphics state unchanged after the fill.
	_buffer.append("closepath gsave fill grestore\n");
    }

    public void setToRotation(double theta) {
	// Theta is in degrees and rotates the axes for every command appended later.
	_buffer.append("" + theta + " rotate\n");
    }

    private Point _convert(int x, int y) {
        // Adds a 50-unit margin and flips y: with _height 300, (10, 20) becomes (60, 330).
        return new Point(x + 50, _height + 50 - y);
    }

    private StringBuffer _buffer = new StringBuffer();
    private int _width;
    private int _height;
    private int _pagewidth;
    private int _pageheight;
    private OutputStream _out;
    
}
