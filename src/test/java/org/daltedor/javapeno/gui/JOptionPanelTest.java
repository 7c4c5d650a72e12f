/*
 * Builds a JOptionPanel with null arguments and reaches its text fields through the option tags
 * from JpenoOptionsStore. It checks that verifyValues throws JavapenoException for 101 in the
 * PLOT_TRANS_3D_TAG field and for an open directory that does not exist.
 */
package org.daltedor.javapeno.gui;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import javax.swing.JTextField;

import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JOptionPanelTest {

    @TempDir
    Path dir;

    /** The panel refuses values the configuration file could not be read back with. */
    @Test
    void invalidValuesAreRefused() {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        JOptionPanel panel = new JOptionPanel(null, null);
        JTextField trans = (JTextField) ProgramSupport.after(panel, jos.getPLOT_TRANS_3D_TAG());
        trans.setText("101");
        assertThrows(JavapenoException.class, panel::verifyValues);
        // Putting back an accepted value first means the second failure can only come from the
        // directory, which is never created inside the temporary folder.
        trans.setText("50");
        ((JTextField) ProgramSupport.after(panel, jos.getOPEN_DIR_TAG())).setText(dir.resolve("missing").toString());
        assertThrows(JavapenoException.class, panel::verifyValues);
    }
}
