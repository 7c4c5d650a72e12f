package org.daltedor.io;

import static org.daltedor.io.DesktopSupport.listed;
import static org.daltedor.io.DesktopSupport.open;
import static org.daltedor.io.DesktopSupport.plotted;
import static org.daltedor.javapeno.ProgramSupport.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.ICSBEPSpectral.ICSBEPSpectralDataFile;
import org.daltedor.io.datatypes.kmart.KmartDataFile;
import org.daltedor.io.datatypes.plotopus.PlotopusDataFile;
import org.daltedor.io.datatypes.plt.GenericDataFile;
import org.daltedor.io.datatypes.sensitivity.SenDataFile;
import org.daltedor.io.datatypes.smores.SmoresDataFile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text formats opened as File &gt; Open Dataset and File &gt; Open Plot do: through
 * FileHandler into the reaction list, then a chosen reaction into a 2D plot.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class FileHandlerTest
{
    @TempDir
    File dir;

    /**
     * Two datasets: "bins" holds hist rows of x, value, two error-bar ends and the bin's lower and
     * upper edge; "line" holds plain x, y points.
     */
    private static final String[] PLT = {
        "TitleText: generic test", "XLabel: x axis", "YLabel: y axis",
        "DataSet: bins", "hist: 1.5, 3, 0, 0, 1, 2", "hist: 2.5, 5, 0, 0, 2, 3",
        "DataSet: line", "1, 2", "2, 4"};

    /**
     * Rows are compared in order, each element within 1e-9, so the same rows in another order
     * fail.
     */
    private static void assertRows(double[][] expected, List<double[]> actual)
    {
        assertEquals(expected.length, actual.size());
        for (int x = 0; x < expected.length; x++)
        {assertArrayEquals(expected[x], actual.get(x), 1e-9);}
    }

    /** A generic plot file (.plt); a histogram dataset followed by another dataset keeps its bins. */
    @Test
    void genericPlotFile() throws Exception
    {
        DataFile df = open(write(dir, "generic.plt", PLT));

        assertTrue(df instanceof GenericDataFile);
        assertEquals(Arrays.asList("bins", "line"), listed());
        // Bins come back last first, and zero error fields are drawn at the bin value: 3 becomes
        // 3, 3, 3.
        assertRows(new double[][] {{2.5, 5, 5, 5, 2, 3}, {1.5, 3, 3, 3, 1, 2}}, plotted(df, 0, "hist:"));
        // Plain points also come back last first.
        assertRows(new double[][] {{2, 4}, {1, 2}}, plotted(df, 1, "draw:"));
    }

    /** The error fields of a histogram bin are the ends of its error bar. */
    @Test
    void genericHistogramErrorBarEnds() throws Exception
    {
        DataFile df = open(write(dir, "ends.plt", "DataSet: bins", "hist: 1.5, 5, 4, 6, 1, 2"));

        // Nonzero error fields pass through unchanged as the bar's ends, 4 and 6 around 5.
        assertRows(new double[][] {{1.5, 5, 4, 6, 1, 2}}, plotted(df, 0, "hist:"));
    }

    /** A negative bin on a log axis is divided by its lethargy width once. */
    @Test
    void genericHistogramPerUnitLethargy() throws Exception
    {
        // The bin runs from 1 to e², so its lethargy width is ln(e² / 1) = 2; -2 / 2 has magnitude
        // 1.0, and dividing a second time would give 0.5.
        DataFile df = open(write(dir, "leth.plt", "YLog: on", "DataSet: neg",
                "hist: 2, -2, 0, 0, 1, " + Math.exp(2)));

        List<double[]> hist = plotted(df, 0, "hist:", true);
        assertEquals(1, hist.size());
        assertEquals(1.0, hist.get(0)[1], 1e-9);
    }

    /** A dataset of bins and lines on a log axis sends its values and error bars in data units. */
    @Test
    void genericMixedDatasetOnLogAxis() throws Exception
    {
        // Neither the value nor the error ends may be sent as logs: 5 stays 5, and 4 and 6 stay 4
        // and 6.
        DataFile df = open(write(dir, "mixed.plt", "YLog: on", "DataSet: mixed",
                "hist: 1.5, 5, 4, 6, 1, 2", "3, 4, 3.5, 4.5"));

        assertRows(new double[][] {{1.5, 5, 4, 6, 1, 2}}, plotted(df, 0, "hist:"));
        assertRows(new double[][] {{3, 4, 3.5, 4.5}}, plotted(df, 0, "draw:"));
    }

    /** A KMART output file: the reaction of a unit, region and nuclide lists and plots as histogram bins, its integral with a \u00b1 deviation in the legend, and its table rows by the bins plotted. */
    @Test
    void kmartFile() throws Exception
    {
        DataFile df = open(write(dir, "run.kmart",
                "kmart test title",
                String.format("%6s%5d%10s%4d%9s%4d%12s%d", "", 1, "", 1, "", 3, "", 1),
                "reactions", "  92235 18 fission", "energy table",
                String.format("%6d%13.5e%13.5e%39s%13.5e", 1, 2.0e7, 1.0e5, "", 5.3),
                String.format("%6d%13.5e%13.5e%39s%13.5e", 2, 1.0e5, 1.0, "", 11.5),
                String.format("%6d%13.5e%13.5e%39s%13.5e", 3, 1.0, 1.0e-5, "", 11.5),
                "end table",
                String.format("%8d%8d%8s%10d%8d%8d%13.5e %12.5e", 1, 1, "", 92235, 1, 18, 0.25, 0.02),
                String.format("%50s%13.5e %12.5e", "", 0.5, 0.04),
                String.format("%50s%13.5e", "", 0.75),
                "  Unit comments", String.format("%6d     fuel unit", 1),
                "Volumes", String.format(" %9d%11s%19d", 1, "", 1)));

        assertTrue(df instanceof KmartDataFile);
        assertEquals(Arrays.asList("Unit 1 Reg. 1 Nuc. ID 92235 MT 18"), listed());
        // Bin x is the middle of its edges, (2e7 + 1e5) / 2 = 1.005e7; the deviation is relative,
        // 0.25 × 0.02 = 0.005 either side. Two bins are expected from the three value lines.
        assertRows(new double[][] {{1.005e7, 0.25, 0.245, 0.255, 1e5, 2e7}, {50000.5, 0.5, 0.48, 0.52, 1, 1e5}},
                plotted(df, 0, "hist:"));
        JavapenoPanel panel = new JavapenoPanel(null);
        // Integral values must be on for the legend to carry the ± checked below.
        panel.setLegendIntValues(true);
        panel.addProfile(df, 0);
        assertTrue(panel.getPlot().getLegend(0).contains(" \u00b1 "), panel.getPlot().getLegend(0));
        // Table row 1 names the second bin by its upper and lower edge.
        assertEquals("100000.0 to 1.0", ((JpenoCell) panel.getProfileAt(0).getTableData()[1][0]).getText());
    }

    /** A sensitivity data file (.sdf), with uncertainties and a group count that is a multiple of 5. */
    @Test
    void sensitivityFile() throws Exception
    {
        // Bounds come five to a line, so five groups fill the first line and the sixth bound,
        // 1e-5, sits alone on the next.
        String[] head = {"sdf test", String.format("%10d", 5), String.format("%10d", 2),
            String.format("%10.5f +/-%11.5f", 1.0, 0.001), "energy boundaries",
            "2.0e7 1.0e6 1.0e5 1.0e3 1.0e0", "1.0e-5"};
        String[] rows = new String[12];
        for (int p = 0; p < 2; p++)
        {
            // The second profile is the first with every value negated, so its rows and its
            // integral are negative.
            int s = p == 0 ? 1 : -1;
            rows[6 * p] = String.format("%-13s%-7s%8d%6d%8d%14.5e", p == 0 ? "u-235" : "u-238",
                    p == 0 ? "total" : "capture", 92235 + 3 * p, p == 0 ? 1 : 102, 0, 0.0);
            rows[6 * p + 1] = String.format("%7d%7d fuel", 1, 1);
            rows[6 * p + 2] = String.format("%14.5e%14s%7d%7d", 10.0, "", 1, 1);
            rows[6 * p + 3] = String.format("%14.5e%14.5e%14.5e%14.5e%14.5e", 1.5 * s, 0.01, 1.5, 0.0, 0.0);
            rows[6 * p + 4] = String.format("%.1f %.1f %.1f %.1f %.1f", .1 * s, .2 * s, .3 * s, .4 * s, .5 * s);
            rows[6 * p + 5] = "0.01 0.02 0.03 0.04 0.05";
        }
        String[] lines = Arrays.copyOf(head, head.length + rows.length);
        System.arraycopy(rows, 0, lines, head.length, rows.length);
        DataFile df = open(write(dir, "run.sdf", lines));

        assertTrue(df instanceof SenDataFile);
        assertEquals(Arrays.asList("u-235 total unit 1 reg. 1", "u-238 capture unit 1 reg. 1"), listed());
        List<double[]> hist = plotted(df, 0, "hist:");
        assertEquals(5, hist.size());
        // Bin 0 runs from 1e6 to 2e7, middle 1.05e7; here the uncertainty is absolute, 0.1 ± 0.01.
        assertArrayEquals(new double[] {1.05e7, 0.1, 0.09, 0.11, 1e6, 2e7}, hist.get(0), 1e-9);
        // The last bin's lower edge is the lone bound 1e-5: (1 + 1e-5) / 2 = 0.500005.
        assertArrayEquals(new double[] {0.500005, 0.5, 0.45, 0.55, 1e-5, 1}, hist.get(4), 1e-9);
    }

    /** Reload Plot reads a sensitivity profile again without adding its integrals to the old ones. */
    @Test
    void sensitivityReloadKeepsIntegrals() throws Exception
    {
        DataFile df = open(write(dir, "reload.sdf", "sdf test", String.format("%10d", 5), String.format("%10d", 1),
                String.format("%10.5f +/-%11.5f", 1.0, 0.001), "energy boundaries", "2.0e7 1.0e6 1.0e5 1.0e3 1.0e0",
                "1.0e-5", String.format("%-13s%-7s%8d%6d%8d%14.5e", "u-235", "total", 92235, 1, 0, 0.0),
                String.format("%7d%7d fuel", 1, 1), String.format("%14.5e%14s%7d%7d", 10.0, "", 1, 1),
                String.format("%14.5e%14.5e%14.5e%14.5e%14.5e", 1.5, 0.01, 1.5, 0.0, 0.0),
                "0.1 0.2 0.3 0.4 0.5", "0.01 0.02 0.03 0.04 0.05"));
        JavapenoPanel panel = new JavapenoPanel(null);
        panel.setLegendPosNegValues(true);
        panel.addProfile(df, 0);
        // Kept from before the reload so the comparison below catches an integral added twice, 1.5
        // turning into 3.0.
        String legend = panel.getPlot().getLegend(0);
        panel.reloadPlot();

        assertTrue(legend.contains("Integral of Positive Values = 1.5"), legend);
        assertEquals(legend, panel.getPlot().getLegend(0));
    }

    /** An ICSBEP sensitivity file takes its energy bounds, however many, from the energies file one folder up. */
    @Test
    void icsbepSensitivityFileWithManyBounds() throws Exception
    {
        String[] energies = new String[100];
        for (int x = 0; x < energies.length; x++)
        {energies[x] = String.format("%.5e", 2.0e7 / (x + 1));}
        write(dir, "energies", energies);
        // The .sdf sits in a subfolder so that the energies file is one folder above it.
        File sub = new File(dir, "case");
        sub.mkdir();
        DataFile df = open(write(sub, "run.sdf", "icsbep", String.format("%12s%s", "", "ZONE 1 fuel u-235 x 0.5"),
                "g fission capture", "1 0.1 0.2", "2 0.3 0.4"));

        assertTrue(df instanceof SenDataFile);
        assertEquals(101, ((SenDataFile) df).getEBounds().length);
    }

    /** A SMORES file; a one-iteration file has no mass or k-eff entries, so its last materials plot. */
    @Test
    void smoresFile() throws Exception
    {
        DataFile df = open(write(dir, "run.msi",
                "smores test", "number of zones   2", "number of materials    3", "number of iterations   1",
                String.format("%21s%9d%8s%14.5e%9s%s", "", 1, "", 10.0, "", "1.00000"),
                String.format("%14s%-14s%-14s%-14s", "", "fuel", "water", "steel"),
                String.format("%14.5e%14.5e%14.5e%14.5e", 0.0, 0.1, 0.5, 0.7),
                String.format("%14.5e%14.5e%14.5e%14.5e", 1.0, 0.2, 0.5, 1.7),
                String.format("%14.5e%14.5e%14.5e%14.5e", 2.0, 0.0, 0.0, 0.0)));

        assertTrue(df instanceof SmoresDataFile);
        // Labels carry padding, so they are trimmed before comparing.
        assertEquals(Arrays.asList("Iteration 1 fuel", "Iteration 1 water", "Iteration 1 steel"),
                listed().stream().map(String::trim).collect(Collectors.toList()));
        // Each zone plots as a flat step from its boundary to the next: steel is 0.7 over 0 to 1
        // and 1.7 over 1 to 2; the last boundary row, 2.0, only closes the step.
        assertRows(new double[][] {{0, 0.7}, {1, 0.7}, {1, 1.7}, {2, 1.7}}, plotted(df, 2, "draw:"));
    }

    /** An ICSBEP spectral output: its by-group balance columns list and plot as bins. */
    @Test
    void icsbepSpectralFile() throws Exception
    {
        DataFile df = open(write(dir, "spectral.out", "icsbep", "case 1", "by-group balance", "----",
                "group energy fission capture", "----",
                "1 2.0e7 0.5 0.1", "2 1.0e3 0.3 0.2", "3 1.0e0 0.2 0.4", "TOTAL 0 1.0 0.7"));

        assertTrue(df instanceof ICSBEPSpectralDataFile);
        assertEquals(Arrays.asList("fission", "capture"), listed());
        // Edges are successive group energies with 1e-5 below the last: (1e3 + 1) / 2 = 500.5.
        // Error ends are 0, and the TOTAL row adds no bin.
        assertRows(new double[][] {{1.00005e7, 0.1, 0, 0, 1000, 2e7}, {500.5, 0.2, 0, 0, 1, 1000},
            {0.500005, 0.4, 0, 0, 1e-5, 1}}, plotted(df, 1, "hist:"));
    }

    /** A Plotopus data file (.jdf): each nuclide row lists and plots over the energies. */
    @Test
    void plotopusFile() throws Exception
    {
        DataFile df = open(write(dir, "nuclides.jdf", "Plotopus test", "Energy (eV)", "Flux", "nuclide",
                "3 2", "1.0 2.0 3.0", "u235 0.1 0.2 0.3", "u238 0.4 0.5 0.6"));

        assertTrue(df instanceof PlotopusDataFile);
        assertEquals(Arrays.asList("u235", "u238"), listed());
        assertRows(new double[][] {{1, 0.4}, {2, 0.5}, {3, 0.6}}, plotted(df, 1, "draw:"));
    }

    /** A Plotopus reaction whose last value is negative plots that value on a log axis. */
    @Test
    void plotopusNegativeLastValueOnLogAxis() throws Exception
    {
        DataFile df = open(write(dir, "neg.jdf", "Plotopus test", "Energy (eV)", "Flux", "nuclide",
                "3 1", "1.0 2.0 3.0", "u235 0.1 0.2 -0.3"));
        List<String> commands = new ArrayList<String>();
        JavapenoPanel panel = DesktopSupport.recordingPanel(commands);
        panel.setYLog(true);
        panel.addProfile(df, 0);

        // The negative last value is drawn as its magnitude, -0.3 as 0.3, so the log axis can show
        // it.
        assertTrue(commands.contains("draw: 3.0, 0.3"), commands.toString());
    }

    /** File &gt; Open Plot shows every dataset of the file in a new 2D plot. */
    @Test
    void openPlot() throws Exception
    {
        File f = write(dir, "open.plt", PLT);
        // The plot opens in a new tab; the checks below read it as the selected window.
        DataFile df = DesktopSupport.awaitNewTab(() -> new FileHandler()._openplot(f.toURI().toURL()));

        WindowManager wm = WindowManager.getWindowManager();
        JPlot jp = wm.getSelectedJPlot();
        assertTrue(df instanceof GenericDataFile);
        assertTrue(jp instanceof JavapenoPanel);
        assertEquals(2, ((JavapenoPanel) jp).getProfileListSize());
        // Profile 0 is the "bins" dataset, its values last bin first.
        assertArrayEquals(new Double[] {5.0, 3.0}, ((JavapenoPanel) jp).getProfileAt(0).getProfile());
        assertEquals("generic test", wm.getSelectedWindow().getTitle());
    }

    /**
     * Only the extension picks the Plotopus reader, which hands files it cannot read to the
     * generic reader; other names go through the other readers and fail when none fits.
     */
    @Test
    void extensionDecidesPlotopus() throws Exception
    {
        // This content fits no reader: named .jdf it still ends as a generic file, named .txt the
        // open throws.
        String[] caseFile = {"case title", "x", "y", "CASE"};

        assertTrue(open(write(dir, "case.jdf", caseFile)) instanceof GenericDataFile);
        File txt = write(dir, "case.txt", caseFile);
        assertThrows(Exception.class, () -> new FileHandler()._open(txt.toURI().toURL()));
    }
}
