package org.daltedor.javapeno.gui.calculator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.io.datatypes.constant.ConstantProfile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.PlotItem;
import org.daltedor.javapeno.gui.windows.ReactionList;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ptolemy.plot.PlotPoint;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PlotopusCalculatorDialogTest {

    @TempDir
    File dir;

    /**
     * The reaction list's calculator plots an expression over two reactions as a new profile in
     * the plot chosen, without error bars when the file gives none.
     */
    @Test
    void reactionListCalculatorPlotsExpression() throws Exception {
        DesktopSupport.open(ProgramSupport.write(dir, "calc.plt", "TitleText: Calc", "DataSet: alpha", "1, 2", "2, 3",
                "3, 5", "DataSet: beta", "1, 1", "2, 4", "3, 2"));
        WindowManager wm = WindowManager.getWindowManager();
        ReactionList rl = wm.getRxnList();
        JPlot[] plot = new JPlot[1];
        ProgramSupport.onEdt(() -> {
            // an open 3D plot is listed as a source too
            wm.addDefault3DWindow(false);
            wm.addDefault2DWindow(false);
            plot[0] = wm.getSelectedJPlot();
            // the plot chosen in "Plot in", not the one selected last
            wm.addDefault2DWindow(false);
            ProgramSupport.popup(rl.getList(), 0);
        });
        SwingUtilities.invokeLater(ProgramSupport.showing(JMenuItem.class, "Calculator...")::doClick);
        Window dialog = SwingUtilities.getWindowAncestor(ProgramSupport.showing(JButton.class, "Plot and Remove"));
        ProgramSupport.onEdt(() -> {
            ProgramSupport.find(dialog, JButton.class, "Select All in List-->").doClick();
            JTabbedPane steps = ProgramSupport.find(dialog, JTabbedPane.class, null);
            steps.setSelectedIndex(2);
            ProgramSupport.find(dialog, CalcPanel.class, null).getEquation().setText("A+B");
            JComboBox plotIn = ProgramSupport.find(dialog, JComboBox.class, null);
            for (int x = 0; x < plotIn.getItemCount(); x++) {
                if (plotIn.getItemAt(x) instanceof PlotItem && ((PlotItem) plotIn.getItemAt(x)).getPlot() == plot[0]) {
                    plotIn.setSelectedIndex(x);
                }
            }
            ProgramSupport.find(dialog, JButton.class, "Plot").doClick();
        });
        assertEquals(1, plot[0].getProfileListSize());
        Profile sum = plot[0].getProfiles().get(0);
        PlotPoint[] pts = sum.getCalcProfile().getPoints();
        double[] xy = new double[pts.length * 2];
        for (int x = 0; x < pts.length; x++) {
            xy[2 * x] = pts[x].getX();
            xy[2 * x + 1] = pts[x].getY();
            assertEquals(0.0, pts[x].getUncert());
        }
        // A + B at x = 3, 2, 1
        assertArrayEquals(new double[] {3, 7, 2, 7, 1, 3}, xy);
    }

    /** The reaction list's calculator plots a plain number as a constant line. */
    @Test
    void reactionListCalculatorPlotsANumberAsConstantLine() throws Exception {
        JPlot plot = reactionListCalculator(ProgramSupport.write(dir, "number.plt", "DataSet: alpha", "1, 2", "2, 3"), "5");
        assertEquals(1, plot.getProfileListSize());
        assertEquals(5.0, ((ConstantProfile) plot.getProfiles().get(0)).getValue());
    }

    /**
     * The reaction list's calculator adds profiles with error bars on different x grids: the point
     * interpolated halfway between two others far from x = 0 gets an error bar of their size.
     */
    @Test
    void reactionListCalculatorInterpolatesErrorBarsAwayFromZero() throws Exception {
        JPlot plot = reactionListCalculator(ProgramSupport.write(dir, "bars.plt", "DataSet: a", "100, 10, 9, 11",
                "101, 10, 9, 11", "102, 10, 9, 11", "DataSet: b", "100, 5, 4, 6", "102, 5, 4, 6"), "A+B");
        double uncert = Double.NaN;
        for (PlotPoint p : ((Profile) plot.getProfiles().get(0)).getCalcProfile().getPoints()) {
            if (p.getX() == 101) {
                uncert = p.getUncert();
            }
        }
        // 1 from a in quadrature with sqrt(0.25 * (1 + 1) + 1) from b
        assertEquals(Math.sqrt(2.5), uncert, 1e-9);
    }

    /**
     * Popup &gt; Perform Operations... on two plotted Plotopus reactions: the calculator adds the
     * sum to the plot, without error bars when the file gives none.
     */
    @Test
    void performOperationsPlotsTheResult() throws Exception {
        List<Double> sums = new ArrayList<Double>();
        for (PlotPoint p : performOperations(ProgramSupport.write(dir, "ops.jdf", "Ops", "x", "y", "nuclide", "3 2",
                "1.0 2.0 3.0", "aa 1 2 3", "bb 5 5 5"))) {
            if (p.getType() == PlotPoint.Type.DRAW) {
                sums.add(p.getY());
            }
            assertEquals(0.0, p.getUncert());
        }
        // aa + bb at x = 1, 2, 3
        assertEquals(List.of(6.0, 7.0, 8.0), sums);
    }

    /**
     * Perform Operations on two histograms: the sum keeps their bins, without error bars when the
     * file gives none, and the operation the calculator dialog chains to the equation does not cut
     * the bins in their middles.
     */
    @Test
    void performOperationsKeepsHistogramBins() throws Exception {
        List<Double> sums = new ArrayList<Double>();
        for (PlotPoint p : performOperations(ProgramSupport.write(dir, "ops.plt", "DataSet: ha",
                "hist: 1.5, 1, 0, 0, 1, 2", "hist: 2.5, 2, 0, 0, 2, 3", "DataSet: hb",
                "hist: 1.5, 5, 0, 0, 1, 2", "hist: 2.5, 5, 0, 0, 2, 3"))) {
            if (p.getXLow() < p.getXHigh()) {
                sums.add(p.getY());
                assertEquals(0.0, p.getUncert());
            } else {
                assertTrue(p.getX() <= 1 || p.getX() >= 3, "a bin cut at " + p.getX());
            }
        }
        assertEquals(List.of(7.0, 6.0), sums);
    }

    /** The reaction list's calculator on histograms where a bin of one runs on below the other's bin that ends at zero. */
    @Test
    void reactionListCalculatorKeepsTheBinBelowZero() throws Exception {
        JPlot plot = reactionListCalculator(ProgramSupport.write(dir, "zero.plt", "DataSet: a", "hist: 4.5, 2, 0, 0, 4, 5",
                "hist: 0, 4, 0, 0, -4, 4", "DataSet: b", "hist: 1, 5, 0, 0, 0, 2"), "A+B");
        List<Double> lows = new ArrayList<Double>();
        for (PlotPoint p : ((Profile) plot.getProfiles().get(0)).getCalcProfile().getPoints()) {
            if (p.getXLow() < p.getXHigh() && p.getXHigh() <= 1e-9) {
                lows.add(p.getXLow());
                assertEquals(4.0, p.getY());
            }
        }
        assertEquals(List.of(-4.0), lows);
    }

    /** Perform Operations on two histograms of a single bin each. */
    @Test
    void performOperationsOnSingleBins() throws Exception {
        List<Double> sums = new ArrayList<Double>();
        for (PlotPoint p : performOperations(ProgramSupport.write(dir, "one.plt", "DataSet: ha",
                "hist: 1.5, 3, 0, 0, 1, 2", "DataSet: hb", "hist: 1.5, 4, 0, 0, 1, 2"))) {
            if (p.getXLow() < p.getXHigh()) {
                sums.add(p.getY());
            }
        }
        assertEquals(List.of(7.0), sums);
    }

    /** Plots the first two datasets of the file, sums them with Perform Operations and returns the result's points. */
    private PlotPoint[] performOperations(File file) throws Exception {
        DataFile df = DesktopSupport.open(file);
        WindowManager wm = WindowManager.getWindowManager();
        JavapenoPanel[] panel = new JavapenoPanel[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            panel[0] = (JavapenoPanel) wm.getSelectedJPlot();
            panel[0].addProfile(df, 0);
            panel[0].addProfile(df, 1);
        });
        SwingUtilities.invokeLater(panel[0].getPlot().getPerformOperationsItem()::doClick);
        ProgramSupport.onEdt(ProgramSupport.showing(JButton.class, "Select All")::doClick);
        SwingUtilities.invokeLater(ProgramSupport.showing(JButton.class, "Open Calculator")::doClick);
        CalcDialog calc = ProgramSupport.showing(CalcDialog.class, null);
        ProgramSupport.onEdt(() -> {
            ((JTextField) ProgramSupport.after(calc, " Equation:")).setText("A+B");
            ProgramSupport.find(calc, JButton.class, "Plot").doClick();
        });
        ProgramSupport.waitFor("the result profile", () -> panel[0].getProfileListSize() == 3);
        return panel[0].getProfileAt(2).getCalcProfile().getPoints();
    }

    /** Plots the equation over the file's reactions with the reaction list's calculator, in a new 2D plot. */
    private JPlot reactionListCalculator(File file, String equation) throws Exception {
        DesktopSupport.open(file);
        WindowManager wm = WindowManager.getWindowManager();
        JPlot[] plot = new JPlot[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            plot[0] = wm.getSelectedJPlot();
            ProgramSupport.popup(wm.getRxnList().getList(), 0);
        });
        SwingUtilities.invokeLater(ProgramSupport.showing(JMenuItem.class, "Calculator...")::doClick);
        Window dialog = SwingUtilities.getWindowAncestor(ProgramSupport.showing(JButton.class, "Plot and Remove"));
        ProgramSupport.onEdt(() -> {
            ProgramSupport.find(dialog, JButton.class, "Select All in List-->").doClick();
            ProgramSupport.find(dialog, JTabbedPane.class, null).setSelectedIndex(2);
            ProgramSupport.find(dialog, CalcPanel.class, null).getEquation().setText(equation);
            JComboBox plotIn = ProgramSupport.find(dialog, JComboBox.class, null);
            for (int x = 0; x < plotIn.getItemCount(); x++) {
                if (plotIn.getItemAt(x) instanceof PlotItem && ((PlotItem) plotIn.getItemAt(x)).getPlot() == plot[0]) {
                    plotIn.setSelectedIndex(x);
                }
            }
            ProgramSupport.find(dialog, JButton.class, "Plot").doClick();
        });
        return plot[0];
    }
}
