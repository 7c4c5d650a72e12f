/*
 * Starts the shared program and drives the File menu and a plot popup on the event thread. It
 * checks that the options store and the file at Constants.RESOURCE_FILE_PATH agree after Save,
 * Reload, Reset and Apply. Because every test in the JVM shares this program and file, the
 * bad-colour test restores the file's bytes and the log-axis test turns ylog off in finally
 * blocks. The save test leaves the configuration in its reset state.
 */
package org.daltedor.javapeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.daltedor.io.datatypes.constant.ConstantProfile;
import org.daltedor.javapeno.gui.JOptionPanel;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ptolemy.plot.Plot;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ConfigurationTest {

    /** File > Save Current Configuration writes the options dialog's values; Reload and Reset read them. */
    @Test
    void saveReloadAndResetConfiguration() throws Exception {
        // start returns at once when the program already runs, so these tests share one instance
        // and one configuration file.
        ProgramSupport.start();
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        JMenu file = ProgramSupport.menu("File");
        File rc = new File(Constants.RESOURCE_FILE_PATH);

        // The click is queued without waiting, so this thread can go on to find the dialog it
        // opens with showing.
        SwingUtilities.invokeLater(ProgramSupport.item(file, "Save Current Configuration")::doClick);
        JOptionPanel panel = ProgramSupport.showing(JOptionPanel.class, null);
        // Each field is found through the label just before it. The socket field gets the port the
        // running program listens on, and both directories are set to the home directory.
        ProgramSupport.onEdt(() -> {
            String home = System.getProperty("user.home");
            ((JTextField) ProgramSupport.after(panel, jos.getLINE_WIDTH_TAG())).setText("2.5");
            ((JTextField) ProgramSupport.after(panel, jos.getZ_ROT_TAG())).setText("-30");
            ((JTextField) ProgramSupport.after(panel, "socket")).setText("" + ProgramSupport.port());
            ((JTextField) ProgramSupport.after(panel, jos.getEXPORT_DIR_TAG())).setText(home);
            ((JTextField) ProgramSupport.after(panel, jos.getOPEN_DIR_TAG())).setText(home);
            // The fields are set and OK is clicked in one event-thread task, so the dialog closes
            // with exactly these values.
            ProgramSupport.find(SwingUtilities.getWindowAncestor(panel), JButton.class, "OK").doClick();
        });
        // The file is read back fresh, so "2.5" must be on disk. The z rotation entered as -30
        // comes back as -30 + 360 = 330.
        assertEquals("2.5", load(rc).getProperty("linewidth"));
        // rotation angles are kept within 0 to 359 degrees
        assertEquals(330, jos.getPlotZRot());

        // The file is changed directly, bypassing the store, so Reload has a different value to
        // read: 3.5 instead of the saved 2.5.
        Properties p = load(rc);
        p.setProperty("linewidth", "3.5");
        // store rewrites the whole file from the edited properties, with no header comment.
        try (FileOutputStream out = new FileOutputStream(rc)) {
            p.store(out, null);
        }
        // onEdt waits until the click has finished, so the store already holds 3.5 when it is
        // checked. It is compared as a float.
        ProgramSupport.onEdt(ProgramSupport.item(file, "Reload Configuration File")::doClick);
        assertEquals(3.5f, jos.getLinewidth());

        // Reset is checked twice: the store must return 1.0, and the file must now say "1.0".
        ProgramSupport.onEdt(ProgramSupport.item(file, "Reset Configuration File")::doClick);
        assertEquals(1.0f, jos.getLinewidth());
        assertEquals("1.0", load(rc).getProperty("linewidth"));
        // start set applet mode before main ran, and this check shows the reset does not bring
        // that flag back.
        assertFalse(jos.isApplet(), "the program stays an application after the reset");
    }

    /** A colour that is no number makes Reload Configuration File show an error message. */
    @Test
    void reloadWithBadColourShowsError() throws Exception {
        ProgramSupport.start();
        File rc = new File(Constants.RESOURCE_FILE_PATH);
        // The raw bytes are kept so the finally block can restore the file exactly for later tests
        // in this JVM.
        byte[] saved = Files.readAllBytes(rc.toPath());
        Properties p = load(rc);
        // A colour name is written where Reload expects a number, which is what the error message
        // is checked for.
        p.setProperty("2d text color", "red");
        try (FileOutputStream out = new FileOutputStream(rc)) {
            p.store(out, null);
        }
        try {
            // The click is queued, not awaited, so the error dialog can be found while it is
            // showing.
            SwingUtilities.invokeLater(ProgramSupport.item(ProgramSupport.menu("File"), "Reload Configuration File")::doClick);
            JOptionPane message = ProgramSupport.showing(JOptionPane.class, null);
            // The title is read from the dialog that holds the option pane, not from the pane
            // itself.
            assertEquals("Error Message", ((JDialog) SwingUtilities.getWindowAncestor(message)).getTitle());
            ProgramSupport.onEdt(ProgramSupport.find(message, AbstractButton.class, "OK")::doClick);
        } finally {
            Files.write(rc.toPath(), saved);
        }
    }

    /** Popup &gt; Apply Configuration File to Plot with ylog on replots the profiles on a log y axis. */
    @Test
    void applyConfigurationFileReplotsOnLogAxis() throws Exception {
        ProgramSupport.start();
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        WindowManager wm = WindowManager.getWindowManager();
        // A one-element array carries the panel out of the event-thread task.
        JavapenoPanel[] panel = new JavapenoPanel[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            panel[0] = (JavapenoPanel) wm.getSelectedJPlot();
            panel[0].addConstantProfile(2.0, ConstantProfile.Type.CONSTANT_Y);
        });
        Plot plot = panel[0].getPlot();
        // ylog is set on the store and switched off in finally, so later tests see it off even if
        // the click throws.
        jos.setYlog(true);
        try {
            ProgramSupport.onEdt(ProgramSupport.find(plot.getSelectionPopup(), JMenuItem.class,
                    "Apply Configuration File to Plot")::doClick);
        } finally {
            jos.setYlog(false);
        }
        assertTrue(plot.getYLog());
        // The legend text is passed as the failure message, so a mismatch shows what the legend
        // actually says.
        assertTrue(plot.getLegend(0).endsWith("??Positive"), plot.getLegend(0));
    }

    /**
     * The file is read fresh on every call, so assertions see what is on disk, not the store's
     * values.
     */
    private static Properties load(File rc) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(rc)) {
            p.load(in);
        }
        return p;
    }
}
