/*
 * Paints a fixed 200 by 10 icon holding one horizontal line drawn with a dashed stroke, whose dash
 * pattern, colour and optional width are set once by the constructors and read on every paint.
 */
package org.daltedor.javapeno.javapeno2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;

/**
 * An image icon showing a dashed line.
 */
public class DashIcon extends ImageIcon {

    private final int width=200;
    private final int height=10;
    private float[] dashx;
    private float linewidth = 1.0f;
    private Color color;

    public DashIcon(float[] dashes, Color c) {
      this.dashx = dashes;
      this.color=c;
    }

    public DashIcon(float[] dashes, Color c, float linewidth) {
      this.dashx = dashes;
      this.color=c;
      this.linewidth=linewidth;
    }

    /** @see javax.swing.Icon */
    @Override
    public int getIconHeight() { return height; }

    /** @see javax.swing.Icon */
    @Override
    public int getIconWidth() { return width; }

    /** @see javax.swing.Icon */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {

        g.setColor(color);
        Graphics2D gr2d=(Graphics2D)g;
        BasicStroke stroke2=new BasicStroke(linewidth, BasicStroke.CAP_BUTT,
                                         BasicStroke.JOIN_BEVEL, 0.0f, dashx, 0.0f);
        gr2d.setStroke(stroke2);
        // The line runs along y+10, the bottom edge of the 10-pixel-high icon, from 5 to 195
        // pixels across, leaving a 5-pixel margin at each end.
        gr2d.drawLine(x + 5, y + 10, x + 195, y + 10);

    }


}
