/*
 * Checks the Window and File menus of the running program after a data file is opened and a titled
 * 2D window is shown. The private listed helper reads the texts of the JpenoWindowMenuItem entries
 * in menu order. The test then shows the reaction list, tiles the windows and closes all plots.
 * Meanwhile a container listener on the Window popup records the name of any thread other than the
 * event thread that removes a menu component.
 */
package org.daltedor.javapeno.gui.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.daltedor.io.DesktopSupport;
import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class WindowMenuTest {

    @TempDir
    File dir;

    /**
     * The Window menu lists the windows, tiles them and closes the plots (on the event thread,
     * which alone may change the menu); File lists recent files.
     */
    @Test
    void windowMenuListsTilesAndClosesWindows() throws Exception {
        File data = ProgramSupport.write(dir, "menu.jdf", "Menu File", "x", "y", "SPEC", "1 2", "r", "1 1", "2 2");
        DesktopSupport.open(data);
        WindowManager wm = WindowManager.getWindowManager();
        JFrame[] plot = new JFrame[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            plot[0] = wm.getSelectedWindow();
            plot[0].setTitle("Window Test Plot");
            plot[0].setVisible(true);
            // The menu is rebuilt after setTitle and setVisible, so the listing that follows can
            // show the new title.
            wm.handleMenuNeeds();
        });
        JMenu window = ProgramSupport.menu("Window");
        List<String> listed = listed(window);
        // The reaction list is expected as the first window entry, ahead of any plot.
        assertEquals("Reaction List", listed.get(0));
        assertTrue(listed.contains("Window Test Plot"), listed.toString());
        JMenuItem recent = ProgramSupport.item(ProgramSupport.menu("File"), "Most Recently Opened Files");
        // The file just opened is item 0 of the recent-files submenu, shown by its absolute path.
        assertEquals(data.getAbsolutePath(), ((JMenu) recent).getItem(0).getText());

        ProgramSupport.onEdt(() -> {
            ProgramSupport.item(window, "Reaction List").doClick();
            ProgramSupport.item(window, "Tile").doClick();
        });
        assertTrue(wm.getReactionListWindow().isVisible());
        // The plot's bounds must lie inside the working area after Tile.
        assertTrue(wm.getWorkingBounds().contains(plot[0].getBounds()), "tiled into the working area");
        // A Vector is synchronized, so the listener can add to it from whatever thread removes a
        // menu item.
        List<String> offEdt = new Vector<String>();
        window.getPopupMenu().addContainerListener(new ContainerAdapter() {
            @Override
            public void componentRemoved(ContainerEvent e) {
                // Only removals made off the event thread are recorded; the thread name helps tell
                // which code made them.
                if (!SwingUtilities.isEventDispatchThread()) {
                    offEdt.add(Thread.currentThread().getName());
                }
            }
        });
        ProgramSupport.onEdt(() -> ProgramSupport.item(window, "Close All Plots and Tables").doClick());
        // Closing can finish after the click returns, so this polls until the frame is no longer
        // displayable.
        ProgramSupport.waitFor("plot closed", () -> !plot[0].isDisplayable());
        // The menu may update after the window closes, so this polls until only the reaction list
        // entry remains.
        ProgramSupport.waitFor("only the reaction list listed", () -> listed(window).equals(List.of("Reaction List")));
        assertEquals(List.of(), offEdt, "threads other than the event thread that changed the Window menu");
    }

    private static List<String> listed(JMenu window) {
        List<String> listed = new ArrayList<String>();
        for (Component c : window.getMenuComponents()) {
            // Other menu components, such as Tile or separators, are skipped, so only window
            // entries are listed.
            if (c instanceof JpenoWindowMenuItem) {
                listed.add(((JpenoWindowMenuItem) c).getText());
            }
        }
        return listed;
    }
}
