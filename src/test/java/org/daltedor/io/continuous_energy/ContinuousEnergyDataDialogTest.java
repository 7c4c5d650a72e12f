/*
 * Tests for the continuous energy data dialog, run against a SCALE directory built in a temporary
 * folder. The keno helper writes small KENO-Va cross-section files, and each test writes listing
 * files named from Constants.RESOURCE_NAMES. The first test points the options store at the
 * folder, opens the dialog from the File menu, selects a symbol and loads it, then checks the new
 * tab's data type, entries and plotted points. The other two tests load listings into a
 * ContinuousEnergyLibrary themselves and build the dialog on the event thread to inspect its lists
 * and tabs.
 */
package org.daltedor.io.continuous_energy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.ScaleFileSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.KenoVaCrossSection.KenoVaCrossSectionDataFile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * File &gt; Open Continuous Energy Data lists the library under the configured SCALE
 * directory, skipping a listing that is not installed; a chosen isotope and temperature open as one KENO-Va set and plot.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ContinuousEnergyDataDialogTest
{
    /**
     * JUnit gives each test a fresh directory, so listings and KENO files from one test never
     * reach another.
     */
    @TempDir
    File scale;

    /** A KENO-Va file of one nuclide with one cross section as KenoVaCrossSectionDataFile reads it. */
    private static void keno(File f, boolean zeroK, int mt, double t, double[] e, double[] xs) throws IOException
    {
        // Interleaves energies and cross sections; e = {1, 10, 100} with xs = {1, 2, 3} gives {1,
        // 1, 10, 2, 100, 3}.
        double[] pairs = new double[2 * xs.length];
        for (int x = 0; x < xs.length; x++)
        {
            pairs[2 * x] = e[x];
            pairs[2 * x + 1] = xs[x];
        }
        // The MT goes in the first of the two id lists when zeroK is set and in the second
        // otherwise, so exactly one list holds it.
        int[] fast = zeroK ? new int[] {mt} : new int[0];
        int[] thermal = zeroK ? new int[0] : new int[] {mt};
        String blank = ScaleFileSupport.text("", 320);
        ScaleFileSupport s = new ScaleFileSupport(false)
            .record(3, 0, 0).record(blank).record(blank).record(blank)
            .record(1, 92235, 0, 92235).record(4, "test")
            .record(new int[] {0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0})
            .record(1.0, 1.0, 1.0, 1.0, 1.0, t).record(0);
        // Seven empty records, for x = 6 through 12.
        for (int x = 6; x <= 12; x++)
        {s.record();}
        s.record(92235, 0, 0, 0.0, 0.0, 0, 0, 0, fast.length, fast)
            .record(92235, 0, 0, 0.0, 0.0, 0, 0, 0, thermal.length, thermal)
            .record(92235, 0, t, e.length, 0).record(e).record()
            .record(92235, 0, t, 0, xs.length)
            .record(mt, 0.0, t, 0.0, 0.0, 0, 0, xs.length, zeroK ? pairs : xs);
        // Only the non-zeroK layout gets this closing record.
        if (!zeroK)
        {s.record(92235, 0, 0, t, 0, 0);}
        s.write(f);
    }

    @Test
    void listsLibraryAndOpensChosenTemperature() throws Exception
    {
        ProgramSupport.start();
        // The KENO files are named from the second and third fields of the listing lines: u235
        // with temperatures 0 and 293.6.
        File lib = new File(scale, "data/ce_v7");
        lib.mkdirs();
        // only the second listing is installed; the first is skipped
        Files.write(new File(scale, "data/" + Constants.RESOURCE_NAMES[1]).toPath(), Arrays.asList("/scale/data/ce_v7",
                "92235 u235 0 2010 U-235 2010", "92235 u235 293.6 2010 U-235 2010"));
        double[] e = {1.0, 10.0, 100.0};
        // MT 18 at 0 K and MT 2 at 293.6 K produce the two entries expected below, fission and
        // elastic.
        keno(new File(lib, "u235_0"), true, 18, 0.0, e, new double[] {5, 6, 7});
        keno(new File(lib, "u235_293.6"), false, 2, 293.6, e, new double[] {1, 2, 3});
        JpenoOptionsStore.getJpenoOptionsStore().setScaleDirectoryPath(scale);

        // invokeLater leaves the test thread free to wait for the dialog while the click runs on
        // the event thread.
        SwingUtilities.invokeLater(ProgramSupport.item(ProgramSupport.menu("File"), "Open Continuous Energy Data...")::doClick);
        ContinuousEnergyDataDialog dialog = ProgramSupport.showing(ContinuousEnergyDataDialog.class, null);
        JList symbols = ProgramSupport.find(dialog, JList.class, null);
        JButton load = ProgramSupport.find(dialog, JButton.class, "Load Selection");

        // Both listing lines name U-235, so the symbol list holds one entry.
        assertEquals(1, symbols.getModel().getSize());
        assertEquals("U-235", symbols.getModel().getElementAt(0));
        // A mouse press selects while adjusting; its release fills the temperature list.
        SwingUtilities.invokeAndWait(() -> {
            symbols.setValueIsAdjusting(true);
            symbols.setSelectedIndex(0);
            symbols.setValueIsAdjusting(false);
        });
        // The click runs on the event thread, and the new tab's data file is returned once it
        // appears.
        DataFile df = DesktopSupport.awaitNewTab(() -> SwingUtilities.invokeAndWait(load::doClick));

        assertTrue(df instanceof KenoVaCrossSectionDataFile);
        assertEquals(Arrays.asList("U-235 fission, T=0.0K", "U-235 elastic, T=293.6K"), DesktopSupport.listed());
        List<double[]> points = DesktopSupport.plotted(df, 1, "draw:");
        assertEquals(3, points.size());
        // Set 1 is the elastic 293.6 K entry; its second point pairs e[1] = 10.0 with xs[1] = 2.0.
        assertArrayEquals(new double[] {10.0, 2.0}, points.get(1), 1e-9);
    }

    /** A symbol selected in one step, as the arrow keys select it, lists its temperatures. */
    @Test
    void keyboardSelectionListsTemperatures() throws Exception
    {
        // The listing goes straight into the folder because loadLibrary is handed the file itself.
        File listing = new File(scale, Constants.RESOURCE_NAMES[1]);
        Files.write(listing.toPath(), Arrays.asList("/scale/data/ce_v7",
                "92235 u235 0 2010 U-235 2010", "92235 u235 293.6 2010 U-235 2010"));
        ContinuousEnergyLibrary library = new ContinuousEnergyLibrary();
        library.loadLibrary(listing);
        ProgramSupport.onEdt(() -> {
            ContinuousEnergyDataDialog dialog = new ContinuousEnergyDataDialog(library, null);
            JList symbols = ProgramSupport.find(dialog, JList.class, null);
            // Selecting without setValueIsAdjusting makes a single change, as an arrow key does.
            symbols.setSelectedIndex(0);
            // The first JList on the split pane's right side is the list filled by the selection.
            Container right = (Container) ((JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, symbols)).getRightComponent();
            assertEquals(1, ProgramSupport.find(right, JList.class, null).getModel().getSize());
            dialog.dispose();
        });
    }

    /** A listing with no records gets an empty tab, and the next listing's symbols stay on their own tab. */
    @Test
    void emptyListingKeepsTheNextOnItsTab() throws Exception
    {
        File empty = new File(scale, Constants.RESOURCE_NAMES[0]);
        // Only the path line is written, so this listing has no records.
        Files.write(empty.toPath(), Arrays.asList("/scale/data/ce_v5"));
        File listing = new File(scale, Constants.RESOURCE_NAMES[1]);
        Files.write(listing.toPath(), Arrays.asList("/scale/data/ce_v7", "92235 u235 293.6 2010 U-235 2010"));
        ContinuousEnergyLibrary library = new ContinuousEnergyLibrary();
        library.loadLibrary(empty);
        library.loadLibrary(listing);
        ProgramSupport.onEdt(() -> {
            ContinuousEnergyDataDialog dialog = new ContinuousEnergyDataDialog(library, null);
            JTabbedPane tabs = ProgramSupport.find(dialog, JTabbedPane.class, null);
            // Tab 0 belongs to the empty listing, and the U-235 symbol must appear on tab 1, not
            // shifted onto tab 0.
            assertEquals(0, ProgramSupport.find((Container) tabs.getComponentAt(0), JList.class, null).getModel().getSize());
            assertEquals("U-235", ProgramSupport.find((Container) tabs.getComponentAt(1), JList.class, null).getModel().getElementAt(0));
            dialog.dispose();
        });
    }
}
