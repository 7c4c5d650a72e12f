package org.daltedor.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file chooser filters of File &gt; Open Dataset and of the XSDRN companion file pickers.
 */
class CaseFilterTest
{
    @TempDir
    File dir;

    @Test
    void matchesExtensionIgnoringCase()
    {
        CaseFilter acf = new CaseFilter(new String[] {"acf"}, "ACF Datafile");

        assertTrue(acf.accept(new File(dir, "RUN.ACF")));
        // Only the last extension counts.
        assertFalse(acf.accept(new File(dir, "run.acf.bak")));
        // A bare name equal to the extension, with no dot, is rejected.
        assertFalse(acf.accept(new File(dir, "acf")));
        // Directories pass so the chooser can still navigate.
        assertTrue(acf.accept(dir));
        assertEquals("ACF Datafile (*.acf)", acf.getDescription());
        // "*" shows every file, as the KMART, CENTRM and All Data Files filters do
        assertTrue(FileFilters.datafilter.accept(new File(dir, "kmart_output")));
    }
}
