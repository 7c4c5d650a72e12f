package com.sun.media.jai.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;

class ImageIOEncoderTest {

    private static BufferedImage plotLikeImage() {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 60, 40);
        g.setColor(Color.red);
        g.drawLine(0, 39, 59, 0);
        g.dispose();
        return image;
    }

    private static byte[] encode(String format, float quality, int compression) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIOEncoder encoder = new ImageIOEncoder(out, format);
        encoder.setQuality(quality);
        encoder.setCompression(compression);
        encoder.encode(plotLikeImage());
        return out.toByteArray();
    }

    private static String tiffCompression(byte[] tiff) throws Exception {
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(tiff));
        ImageReader reader = ImageIO.getImageReaders(in).next();
        reader.setInput(in);
        IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_1.0");
        return ((IIOMetadataNode) root.getElementsByTagName("CompressionTypeName").item(0)).getAttribute("value");
    }

    @Test
    void tiffCompressionCodesOfTheOptionsDialogReachTheFile() throws Exception {
        byte[] none = encode("tiff", 0.75f, ImageIOEncoder.COMPRESSION_NONE);
        byte[] packBits = encode("tiff", 0.75f, ImageIOEncoder.COMPRESSION_PACKBITS);
        assertEquals("None", tiffCompression(none));
        assertEquals("PackBits", tiffCompression(packBits));
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(packBits));
        assertEquals(Color.red.getRGB(), back.getRGB(0, 39));
        assertEquals(Color.white.getRGB(), back.getRGB(59, 39));
    }

    @Test
    void jpegQualityChangesTheFile() throws Exception {
        byte[] low = encode("jpeg", 0.05f, ImageIOEncoder.COMPRESSION_PACKBITS);
        byte[] high = encode("jpeg", 0.95f, ImageIOEncoder.COMPRESSION_PACKBITS);
        assertTrue(low.length < high.length, low.length + " vs " + high.length);
        assertEquals(60, ImageIO.read(new ByteArrayInputStream(high)).getWidth());
    }
}
