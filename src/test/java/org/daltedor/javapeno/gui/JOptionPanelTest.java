package org.daltedor.javapeno.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.daltedor.javapeno.Constants;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JOptionPanelTest {

    @TempDir
    Path dir;

    /** Values written by the options panel read back unchanged, a font that is not installed included. */
    @Test
    void writtenConfigurationReadsBack() throws Exception {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        File rc = new File(Constants.RESOURCE_FILE_PATH);
        byte[] saved = Files.readAllBytes(rc.toPath());
        JOptionPanel panel = new JOptionPanel(null, null);
        String home = System.getProperty("user.home");
        ((JTextField) after(panel, jos.getEXPORT_DIR_TAG())).setText(home);
        ((JTextField) after(panel, jos.getOPEN_DIR_TAG())).setText(home);
        ((JTextField) after(panel, jos.getLINE_WIDTH_TAG())).setText("2.25");
        ((JTextField) after(panel, jos.getZ_ROT_TAG())).setText("-30");
        ((JComboBox) after(panel, jos.getTITLE_FONT_TITLE_TAG())).setSelectedItem("No Such Font");
        ((JComboBox) after(panel, jos.getTITLE_FONT_STYLE_TAG())).setSelectedItem(jos.getBOLD_ITALIC_STYLE_TAG());
        ((JTextField) after(panel, jos.getTITLE_FONT_SIZE_TAG())).setText("21");
        ((JButton) after(panel, jos.getTEXT_COLOR_2D_TAG())).setBackground(new Color(200, 10, 255));
        panel.verifyValues();
        panel.updateConfigurationFile();

        jos.setLinewidth(9f);
        jos.setTitleFontTitle("Dialog");
        jos.setTextColor2d(Color.BLACK);
        jos.loadConfigurations(rc);
        Files.write(rc.toPath(), saved);
        assertEquals(home, jos.getExportDirectory());
        assertEquals(2.25f, jos.getLinewidth());
        assertEquals(330, jos.getPlotZRot());
        assertEquals("No Such Font", jos.getTitleFontTitle());
        assertEquals(Font.BOLD + Font.ITALIC, jos.getTitleFontStyle());
        assertEquals(21, jos.getTitleFontSize());
        assertEquals(new Color(200, 10, 255), jos.getTextColor2d());
        jos.loadConfigurations(rc);
    }

    /** The panel refuses values the configuration file could not be read back with. */
    @Test
    void invalidValuesAreRefused() {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        JOptionPanel panel = new JOptionPanel(null, null);
        JTextField trans = (JTextField) after(panel, jos.getPLOT_TRANS_3D_TAG());
        trans.setText("101");
        assertThrows(JavapenoException.class, panel::verifyValues);
        trans.setText("50");
        ((JTextField) after(panel, jos.getOPEN_DIR_TAG())).setText(dir.resolve("missing").toString());
        assertThrows(JavapenoException.class, panel::verifyValues);
    }

    /** The component that follows the label with the given text. */
    static Component after(Container c, String label) {
        Component[] children = c.getComponents();
        for (int x = 0; x < children.length; x++) {
            if (children[x] instanceof JLabel && label.equals(((JLabel) children[x]).getText())) {
                return children[x + 1];
            }
            if (children[x] instanceof Container) {
                Component found = after((Container) children[x], label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
