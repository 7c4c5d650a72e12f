/*
 * Drives the 2D plot's popup to add a constant line, then checks the resulting ConstantProfile and
 * the command the panel recorded. A second test checks where a negative x constant is placed on a
 * log axis. DesktopSupport.recordingPanel collects the panel's commands into the given list, and
 * the assertions search that list.
 */
package org.daltedor.io.datatypes.constant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.ConstantDialog;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Add Constant Line..." in a 2D plot's popup asks for a value and plots it as a
 * constant profile, beside which other reactions still plot.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ConstantProfileTest
{
    @TempDir
    File dir;

    @Test
    void addConstantLineFromPlotPopup() throws Exception
    {
        List<String> commands = new ArrayList<String>();
        JavapenoPanel panel = DesktopSupport.recordingPanel(commands);
        AbstractButton add = ProgramSupport.find(panel.getPlot().getSelectionPopup(), AbstractButton.class,
                "Add Constant Line...");
        // The click runs later on the event thread, which leaves this thread free to wait for the
        // ConstantDialog and fill it in.
        SwingUtilities.invokeLater(add::doClick);

        ConstantDialog d = ProgramSupport.showing(ConstantDialog.class, null);
        // The dialog's field and button are touched only on the event thread.
        ProgramSupport.onEdt(() -> {
            ProgramSupport.find(d, JTextField.class, null).setText("2.5");
            ProgramSupport.find(d, AbstractButton.class, "OK").doClick();
        });
        // The test polls until the panel holds a profile rather than asserting straight after the
        // click.
        ProgramSupport.waitFor("the constant profile", () -> panel.getProfileListSize() > 0);

        assertTrue(panel.getProfileAt(0) instanceof ConstantProfile);
        assertEquals(2.5, ((ConstantProfile) panel.getProfileAt(0)).getValue());
        // The plotted value appears as the command "consty: 2.5".
        assertTrue(commands.contains("consty: 2.5"), commands.toString());

        // a reaction still plots beside the constant line
        DataFile df = DesktopSupport.open(ProgramSupport.write(dir, "line.plt", "DataSet: line", "1, 2", "2, 4"));
        // addProfile runs on the event thread, like the dialog steps.
        ProgramSupport.onEdt(() -> panel.addProfile(df, 0));
        assertEquals(2, panel.getProfileListSize());
    }

    /** On a log x axis a negative x constant is placed at the log of its magnitude. */
    @Test
    void negativeXConstantOnLogAxis() throws Exception
    {
        List<String> commands = new ArrayList<String>();
        JavapenoPanel panel = DesktopSupport.recordingPanel(commands);
        panel.setXLog(true);
        panel.addConstantProfile(-100, ConstantProfile.Type.CONSTANT_X);

        // Math.log is the natural log, so -100 yields "constx: " followed by about 4.605.
        assertEquals("constx: " + Math.log(100), commands.stream().filter(c -> c.startsWith("constx:")).findFirst().get());
    }
}
