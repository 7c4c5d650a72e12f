/*
 * Starts the shared program and checks its menu bar order, the reaction list window title and the
 * configuration file. It then searches every open progress window for an Image component of the
 * expected size.
 */
package org.daltedor.javapeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;

import javax.swing.JMenuBar;

import org.daltedor.javapeno.gui.windows.WindowManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class JavapenoStartTest {

    /** Start: main opens the menu bar, the progress dialog with its picture and the reaction list. */
    @Test
    void mainOpensMainWindowProgressAndReactionList() throws Exception {
        // Only the first caller in the JVM actually runs main; later calls reuse the running
        // program.
        ProgramSupport.start();
        JMenuBar bar = WindowManager.getWindowManager().getTitleBar().getJMenuBar();
        // Menus are checked by index, so both their names and their order must match.
        String[] menus = {"File", "Options", "Format", "Window", "Help"};
        for (int x = 0; x < menus.length; x++) {
            assertEquals(menus[x], bar.getMenu(x).getText());
        }
        assertEquals("Reaction List", WindowManager.getWindowManager().getReactionListWindow().getTitle());
        // ProgramSupport.start saves this file before calling main, so this checks that it exists
        // and is a regular file.
        assertTrue(new File(Constants.RESOURCE_FILE_PATH).isFile(), "configuration file written");
        // Every window is checked, and |= keeps the result true once any progress dialog has a 33
        // by 40 image.
        boolean picture = false;
        for (Window w : Window.getWindows()) {
            if (w instanceof jpProgress) {
                Image image = ProgramSupport.find((jpProgress) w, Image.class, null);
                // the placeholder /extras/javapeno.jpg was read: its size is the preferred size
                picture |= image.getPreferredSize().equals(new Dimension(33, 40));
            }
        }
        assertTrue(picture, "progress dialog shows /extras/javapeno.jpg");
    }
}
