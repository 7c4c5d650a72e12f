/*
 * Small replacement for the unavailable JAI codec library (com.sun.media.jai.codec). It covers
 * the encoders that org.daltedor.io.ExportHandler makes for plot export: BMP, JPEG (with quality),
 * PNG and TIFF (uncompressed or PackBits). The work is handed on to the JDK's ImageIO writers.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * ImageEncoder that writes through the ImageIO writer of a named format ("bmp", "jpeg", "png",
 * "tiff"). The output stream is flushed but not closed; it belongs to the caller.
 */
public class ImageIOEncoder implements ImageEncoder {

    /** TIFF compression value for no compression. */
    public static final int COMPRESSION_NONE = 1;

    /** TIFF compression value for PackBits compression. */
    public static final int COMPRESSION_PACKBITS = 32773;

    /**
     * Creates an encoder for the format name that writes to the stream.
     */
    public ImageIOEncoder(OutputStream out, String format) {
        _out = out;
        _format = format;
    }

    /**
     * Sets the JPEG quality, 0.0 (smallest file) to 1.0 (best image).
     */
    public void setQuality(float quality) {
        _quality = quality;
    }

    /**
     * Sets the TIFF compression, COMPRESSION_NONE or COMPRESSION_PACKBITS.
     */
    public void setCompression(int compression) {
        _compression = compression;
    }

    @Override
    public void encode(RenderedImage im) throws IOException {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(_format);
        if (!writers.hasNext()) {
            throw new IOException("No image writer for format " + _format);
        }
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (_format.equals("jpeg")) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(_quality);
        } else if (_format.equals("tiff")) {
            if (_compression == COMPRESSION_PACKBITS) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType("PackBits");
            } else {
                param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
            }
        }
        ImageOutputStream ios = ImageIO.createImageOutputStream(_out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(im, null, null), param);
        } finally {
            writer.dispose();
            ios.close();
        }
        _out.flush();
    }

    private OutputStream _out;
    private String _format;
    private float _quality = 0.75f;
    private int _compression = COMPRESSION_PACKBITS;
}
