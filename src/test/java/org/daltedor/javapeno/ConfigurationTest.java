package org.daltedor.javapeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.daltedor.javapeno.gui.JOptionPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ConfigurationTest {

    /** Job 7: File > Save Current Configuration writes the options dialog's values; Reload and Reset read them. */
    @Test
    void saveReloadAndResetConfiguration() throws Exception {
        ProgramSupport.start();
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        JMenu file = ProgramSupport.menu("File");
        File rc = new File(Constants.RESOURCE_FILE_PATH);

        SwingUtilities.invokeLater(ProgramSupport.item(file, "Save Current Configuration")::doClick);
        JOptionPanel panel = ProgramSupport.showing(JOptionPanel.class, null);
        ProgramSupport.onEdt(() -> {
            String home = System.getProperty("user.home");
            ((JTextField) ProgramSupport.after(panel, jos.getLINE_WIDTH_TAG())).setText("2.5");
            ((JTextField) ProgramSupport.after(panel, jos.getZ_ROT_TAG())).setText("-30");
            ((JTextField) ProgramSupport.after(panel, "socket")).setText("" + ProgramSupport.port());
            ((JTextField) ProgramSupport.after(panel, jos.getEXPORT_DIR_TAG())).setText(home);
            ((JTextField) ProgramSupport.after(panel, jos.getOPEN_DIR_TAG())).setText(home);
            ProgramSupport.find(SwingUtilities.getWindowAncestor(panel), JButton.class, "OK").doClick();
        });
        assertEquals("2.5", load(rc).getProperty("linewidth"));
        // rotation angles are kept within 0 to 359 degrees
        assertEquals(330, jos.getPlotZRot());

        Properties p = load(rc);
        p.setProperty("linewidth", "3.5");
        try (FileOutputStream out = new FileOutputStream(rc)) {
            p.store(out, null);
        }
        ProgramSupport.onEdt(ProgramSupport.item(file, "Reload Configuration File")::doClick);
        assertEquals(3.5f, jos.getLinewidth());

        ProgramSupport.onEdt(ProgramSupport.item(file, "Reset Configuration File")::doClick);
        assertEquals(1.0f, jos.getLinewidth());
        assertEquals("1.0", load(rc).getProperty("linewidth"));
        assertFalse(jos.isApplet(), "the program stays an application after the reset");
    }

    private static Properties load(File rc) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(rc)) {
            p.load(in);
        }
        return p;
    }
}
