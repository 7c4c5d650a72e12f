package org.daltedor.javapeno;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Component showing a picture, scaled to fit its bounds and centred.  A missing
 * or unreadable picture leaves the component blank.
 */
@SuppressWarnings("serial")
public class Image extends JComponent {

    /** The picture, or null when it could not be read */
    private BufferedImage image;

    /**
     * Reads the picture.
     * @param url Where the picture is; may be null
     */
    public Image(URL url) {
        if (url != null) {
            try {
                // ImageIO.read returns null without throwing when no reader handles the format;
                // image then stays null here too.
                image = ImageIO.read(url);
            } catch (IOException ie) {
                System.err.println("Unable to read image " + url + ": " + ie.getMessage());
            }
        }
        if (image != null) {
            // The natural size is only a preference; paintComponent scales the picture to whatever
            // bounds the layout gives.
            setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            // Keep the aspect ratio: the smaller of the two scale factors fits both sides.
            double scale = Math.min((double) getWidth() / image.getWidth(), (double) getHeight() / image.getHeight());
            // Example: a 400 x 200 picture in a 300 x 300 component gives scale 0.75. It is drawn
            // 300 x 150, placed 75 pixels from the top. The casts truncate, so a side may be a
            // pixel short.
            int w = (int) (image.getWidth() * scale);
            int h = (int) (image.getHeight() * scale);
            g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
        }
    }
}
