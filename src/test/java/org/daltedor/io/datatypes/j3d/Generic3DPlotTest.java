/*
 * Writes the Plot3DSupport.GENERIC sample to a temporary file and opens it with
 * Plot3DSupport.plot. It checks the returned builder's plot type, axis labels, one data row and z
 * maximum. It then renders the builder to an image and counts the pixels near three colours.
 */
package org.daltedor.io.datatypes.j3d;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.javapeno3d.Plot3DSupport;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.javapeno3d.lego.LegoPlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class Generic3DPlotTest {

    @TempDir
    File dir;

    /** A generic 3D file opens, its block plots as a lego plot in the band colours. */
    @Test
    void genericFileOpensAndPlots() throws Exception {
        // The builder returned here is the only object every later check reads, both for the data
        // and for the rendered image.
        Plot3DBuilder p = Plot3DSupport.plot(ProgramSupport.write(dir, "sample.j3d", Plot3DSupport.GENERIC), 0);

        assertTrue(p.getPlot() instanceof LegoPlot);
        assertEquals("Source group", p.getXLabel());
        assertEquals("Sink group", p.getYLabel());
        assertEquals("Value", p.getZLabel());
        J3DData d = p.getPlot().getData();
        // Row 1 of the data grid is compared exactly, so the zeros between 1.5 and 2.5 must come
        // back as zeros and not be skipped.
        assertArrayEquals(new double[] { 1.5, 0, 2.5, 0 }, d.getData()[1]);
        assertEquals(4.0, p.getZMax());

        BufferedImage img = Plot3DSupport.image(p);
        // count matches each channel within 40, so near-white shades count too. For a 400 by 300
        // image, more than 60000 pixels must match.
        assertTrue(ProgramSupport.count(img, Color.white) > img.getWidth() * img.getHeight() / 2, "white background");
        assertTrue(ProgramSupport.count(img, Color.red) > 100, "top of the highest bar is red");
        // Colour (128, 0, 255) is matched with the same per-channel tolerance, so any shade within
        // 40 of each channel counts as purple.
        assertTrue(ProgramSupport.count(img, new Color(128, 0, 255)) > 100, "top of the lowest bar is purple");
    }
}
