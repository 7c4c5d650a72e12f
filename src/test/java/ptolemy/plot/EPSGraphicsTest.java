package ptolemy.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class EPSGraphicsTest {

    @Test
    void colorDrawingOfAPlotIsWrittenAsOneEpsPageByShowpage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The offset is 50 points: the 200 x 100 drawing gives the bounding box 50 50 250 150, and
        // y is flipped. The rectangle at (10, 10) starts at 60, 150 - 10 = 140.
        EPSColorGraphics g = new EPSColorGraphics(out, 200, 100, 612, 792);
        g.setColor(Color.red);
        g.fillRect(10, 10, 20, 20);
        g.drawLine(0, 0, 200, 100);
        g.drawString("Flux (n\\cm)", 5, 90);
        // Swing painting disposes graphics it is handed; that must not end the page.
        g.dispose();
        // Nothing reaches the stream before showpage.
        assertEquals(0, out.size());

        g.showpage();
        String ps = out.toString("US-ASCII");
        assertTrue(ps.startsWith("%!PS-Adobe-3.0 EPSF-3.0\n"));
        assertTrue(ps.contains("%%BoundingBox: 50 50 250 150\n"));
        // The subclass's colour and fill share the page with the base class's line, in order.
        int color = ps.indexOf("1.0 0.0 0.0 setrgbcolor");
        int fill = ps.indexOf("newpath 60 140 moveto");
        int line = ps.indexOf("newpath 50 150 moveto\n250 50 lineto\nstroke");
        assertTrue(color >= 0 && color < fill && fill < line, ps);
        // The text at (5, 90) maps to 55 60. Parentheses and the backslash are escaped in the
        // PostScript string.
        assertTrue(ps.contains("55 60 moveto\n(Flux \\(n\\\\cm\\)) show"), ps);
        assertTrue(ps.endsWith("showpage\n%%EOF\n"));
    }
}
