package org.daltedor.javapeno.gui.windows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ReactionListTest {

    @TempDir
    File dir;

    /** Job 4: a double-clicked reaction plots into the selected window; the popup retitles the file. */
    @Test
    void chosenReactionPlotsIntoSelectedWindowAndPopupRetitles() throws Exception {
        DesktopSupport.open(ProgramSupport.write(dir, "rx.jdf", "Reaction Title", "x", "y", "SPEC", "2 3", "first",
                "1 10", "2 20", "3 30", "second", "1 5", "2 6", "3 7"));
        WindowManager wm = WindowManager.getWindowManager();
        ReactionList rl = wm.getRxnList();
        JPlot[] plot = new JPlot[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            plot[0] = wm.getSelectedJPlot();
            JList list = rl.getList();
            list.setSelectedIndex(1);
            ProgramSupport.click(list, 2, 0);
        });
        assertSame(plot[0], wm.getSelectedJPlot());
        assertEquals(1, plot[0].getProfiles().size());
        assertArrayEquals(new Double[] {5.0, 6.0, 7.0}, ((Profile) plot[0].getProfiles().get(0)).getProfile());

        ProgramSupport.onEdt(() -> ProgramSupport.popup(rl.getList(), 0));
        ProgramSupport.onEdt(ProgramSupport.showing(JMenuItem.class, "Use File Name")::doClick);
        assertEquals("rx.jdf", rl.getTabbedPane().getTitleAt(rl.getTabbedPane().getSelectedIndex()));
    }
}
