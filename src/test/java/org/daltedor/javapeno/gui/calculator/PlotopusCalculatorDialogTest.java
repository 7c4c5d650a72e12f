package org.daltedor.javapeno.gui.calculator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.daltedor.io.FileHandler;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.windows.ReactionList;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import ptolemy.plot.PlotPoint;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PlotopusCalculatorDialogTest {

    @TempDir
    Path dir;

    /** Job 25: the reaction list's calculator plots an expression over two reactions as a new profile. */
    @Test
    void reactionListCalculatorPlotsExpression() throws Exception {
        ProgramSupport.start();
        File data = ProgramSupport.write(dir, "calc.plt", "TitleText: Calc\nDataSet: alpha\n1, 2\n2, 3\n3, 5\n"
                + "DataSet: beta\n1, 1\n2, 4\n3, 2\n");
        WindowManager wm = WindowManager.getWindowManager();
        ReactionList rl = wm.getRxnList();
        ProgramSupport.onEdt(() -> new FileHandler()._open(data.toURI().toURL()));
        ProgramSupport.waitFor("file listed", () -> rl.getTabbedPane().getTabCount() > 0
                && rl.getTabbedPane().getTitleAt(rl.getTabbedPane().getSelectedIndex()).equals("Calc"));
        JPlot[] plot = new JPlot[1];
        ProgramSupport.onEdt(() -> {
            // an open 3D plot is listed as a source too
            wm.addDefault3DWindow(false);
            wm.addDefault2DWindow(false);
            plot[0] = wm.getSelectedJPlot();
            JList list = rl.getList();
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
        });
        JMenuItem calcItem = ProgramSupport.find(ProgramSupport.waitForWindowWithButton("Calculator..."),
                JMenuItem.class, "Calculator...");
        SwingUtilities.invokeLater(calcItem::doClick);
        Window dialog = ProgramSupport.waitForWindowWithButton("Plot and Remove");
        ProgramSupport.onEdt(() -> {
            ReactionList source = ProgramSupport.find(dialog, ReactionList.class, null);
            source.getList().setSelectionInterval(0, 1);
            ProgramSupport.find(dialog, JButton.class, "Select Data -->").doClick();
            JTabbedPane steps = ProgramSupport.find(dialog, JTabbedPane.class, null);
            steps.setSelectedIndex(2);
            ProgramSupport.find(dialog, CalcPanel.class, null).getEquation().setText("A+B");
            ProgramSupport.find(dialog, JButton.class, "Plot").doClick();
        });
        assertEquals(1, plot[0].getProfileListSize());
        Profile sum = (Profile) plot[0].getProfiles().get(0);
        PlotPoint[] pts = sum.getCalcProfile().getPoints();
        double[] xy = new double[pts.length * 2];
        for (int x = 0; x < pts.length; x++) {
            xy[2 * x] = pts[x].getX();
            xy[2 * x + 1] = pts[x].getY();
        }
        // A + B at x = 3, 2, 1
        assertArrayEquals(new double[] {3, 7, 2, 7, 1, 3}, xy);
    }
}
