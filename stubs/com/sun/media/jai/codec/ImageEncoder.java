/*
 * Small replacement for the unavailable JAI codec library (com.sun.media.jai.codec). It covers
 * only what the project uses: the ImageEncoder type that JavapenoPanel.encodePlot and
 * ptolemy.plot.Plot.encodePlot hand an image to.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * An encoder that writes one image, in a format fixed when the encoder was made, to the stream it
 * was made with.
 */
public interface ImageEncoder {

    /**
     * Encodes the image to the encoder's output stream.
     */
    void encode(RenderedImage im) throws IOException;
}
