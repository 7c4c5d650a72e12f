/*
 * Uses the File menu to open a default 2D window and checks that it is empty, visible and
 * selected. It then adds a reaction from a written data file and checks it goes into that same
 * window, creating none. Last it opens a default 3D window and checks it is empty. Plots selected
 * inside event-thread tasks are carried out through a shared two-slot array.
 */
package org.daltedor.javapeno;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JMenu;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class NewPlotTest {

    @TempDir
    File dir;

    /** File > New Plot opens empty 2D and 3D windows; a later selection fills the 2D one. */
    @Test
    void newPlotWindowsOpenEmptyAndTakeLaterSelections() throws Exception {
        ProgramSupport.start();
        WindowManager wm = WindowManager.getWindowManager();
        JMenu file = ProgramSupport.menu("File");
        // Slot 0 holds the 2D plot and slot 1 the 3D plot, filled inside the event-thread tasks.
        JPlot[] plots = new JPlot[2];
        // The click and the read of the selection run in one task, so no other event can change
        // the selection in between.
        ProgramSupport.onEdt(() -> {
            ProgramSupport.item(file, "Default 2D Plot").doClick();
            plots[0] = wm.getSelectedJPlot();
        });
        assertTrue(plots[0] instanceof JavapenoPanel && plots[0].isEmpty());
        assertTrue(wm.getSelectedWindow().isVisible());

        // A small data file titled Fill is opened. Its single reaction must become the one profile
        // of the empty 2D plot.
        DataFile df = DesktopSupport.open(ProgramSupport.write(dir, "fill.jdf", "Fill", "x", "y", "SPEC", "1 2", "r", "1 3", "2 4"));
        // The window count is taken before adding the reaction, so an equal count afterwards shows
        // that no window was created.
        int windows = wm.getWindowCount();
        ProgramSupport.onEdt(() -> wm.addReaction(df, 0, false));
        assertSame(plots[0], wm.getSelectedJPlot());
        assertEquals(1, plots[0].getProfileListSize());
        assertEquals(windows, wm.getWindowCount(), "no new window");

        ProgramSupport.onEdt(() -> {
            ProgramSupport.item(file, "Default 3D Plot").doClick();
            plots[1] = wm.getSelectedJPlot();
        });
        // The 3D window is checked for both its type and its emptiness.
        assertTrue(plots[1] instanceof Plot3DBuilder && plots[1].isEmpty());
    }
}
