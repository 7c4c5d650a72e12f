/*
 * Drives the reaction list of the running program with synthetic clicks on the event thread and
 * checks where a chosen reaction gets plotted. Each test opens the same two-reaction file written
 * into the JUnit temp directory and adds a default 2D window. It then clicks a row and compares
 * the plotted profile with the second reaction's values. The WindowManager singleton carries the
 * state between steps, so the window must be added before the click that plots into it.
 */
package org.daltedor.javapeno.gui.windows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JList;

import org.daltedor.io.DesktopSupport;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * SEPARATE_THREAD runs each test body on its own thread, so a hung event queue ends in a timeout
 * failure after 120 seconds instead of a stalled run.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ReactionListTest {

    @TempDir
    File dir;

    /**
     * The second reaction has y values 5, 6 and 7, which both tests look for; the first has 10, 20
     * and 30, so a wrong row shows up as different numbers.
     */
    private File twoReactions() throws Exception {
        return ProgramSupport.write(dir, "rx.jdf", "Reaction Title", "x", "y", "SPEC", "2 3", "first",
                "1 10", "2 20", "3 30", "second", "1 5", "2 6", "3 7");
    }

    /**
     * A double-clicked reaction plots into the selected window; a double click on the file's tab
     * opens the Dataset Options dialog, whose Use File Name retitles the tab.
     */
    @Test
    void chosenReactionPlotsIntoSelectedWindowAndDatasetOptionsRetitle() throws Exception {
        DesktopSupport.open(twoReactions());
        WindowManager wm = WindowManager.getWindowManager();
        ReactionList rl = wm.getRxnList();
        JPlot[] plot = new JPlot[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            plot[0] = wm.getSelectedJPlot();
            JList list = rl.getList();
            // Row 1 is the reaction named second; the double click that follows has no modifiers,
            // so it plots into the window already selected.
            list.setSelectedIndex(1);
            ProgramSupport.click(list, 2, 0);
        });
        // The same JPlot still being selected shows that no new window was made.
        assertSame(plot[0], wm.getSelectedJPlot());
        assertEquals(1, plot[0].getProfiles().size());
        assertArrayEquals(new Double[] {5.0, 6.0, 7.0}, plot[0].getProfiles().get(0).getProfile());

        // A double click on the file's tab, not on the list, is what opens the Dataset Options
        // dialog.
        ProgramSupport.onEdt(() -> ProgramSupport.click(rl.getTabbedPane(), 2, 0));
        ProgramSupport.onEdt(ProgramSupport.showing(JButton.class, "Use File Name")::doClick);
        // After Use File Name, the selected tab carries the name given to the file by
        // twoReactions.
        assertEquals("rx.jdf", rl.getTabbedPane().getTitleAt(rl.getTabbedPane().getSelectedIndex()));
    }

    /** Control + double click on a reaction not selected yet plots that reaction in a new window. */
    @Test
    void controlDoubleClickPlotsTheClickedReactionInANewWindow() throws Exception {
        DesktopSupport.open(twoReactions());
        WindowManager wm = WindowManager.getWindowManager();
        JPlot[] plot = new JPlot[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            plot[0] = wm.getSelectedJPlot();
            JList list = wm.getRxnList().getList();
            list.setSelectedIndex(0);
            // The button goes down twice with Control held, as in a double click; each press toggles the row.
            Rectangle row = list.getCellBounds(1, 1);
            // Click counts 1 and then 2 make the second press part of a double click; row 0 starts
            // selected, so the plotted values prove that the clicked row 1 was used.
            for (int count = 1; count <= 2; count++) {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    // Only the press carries the button-down mask, because a release or click
                    // reports no button held.
                    int down = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
                    list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(),
                            InputEvent.CTRL_DOWN_MASK | down, row.x + 5, row.y + 2, count, false, MouseEvent.BUTTON1));
                }
            }
        });
        // A different selected JPlot shows that Control sent the reaction to a new window.
        assertNotSame(plot[0], wm.getSelectedJPlot());
        assertEquals(1, wm.getSelectedJPlot().getProfiles().size());
        assertArrayEquals(new Double[] {5.0, 6.0, 7.0},
                wm.getSelectedJPlot().getProfiles().get(0).getProfile());
    }
}
