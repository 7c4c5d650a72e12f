package org.daltedor.javapeno.gui.windows;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.JMenuItem;

import org.daltedor.io.FileHandler;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ReactionListTest {

    @TempDir
    Path dir;

    /** Job 4: a double-clicked reaction plots into the selected window; the popup retitles the file. */
    @Test
    void chosenReactionPlotsIntoSelectedWindowAndPopupRetitles() throws Exception {
        ProgramSupport.start();
        File data = ProgramSupport.write(dir, "rx.jdf",
                "Reaction Title\nx\ny\nSPEC\n2 3\nfirst\n1 10\n2 20\n3 30\nsecond\n1 5\n2 6\n3 7\n");
        WindowManager wm = WindowManager.getWindowManager();
        ReactionList rl = wm.getRxnList();
        ProgramSupport.onEdt(() -> new FileHandler()._open(data.toURI().toURL()));
        ProgramSupport.waitFor("reaction list tab", () -> rl.getTabbedPane().getTabCount() > 0
                && "Reaction Title".equals(rl.getTabbedPane().getTitleAt(rl.getTabbedPane().getSelectedIndex())));
        JPlot[] plot = new JPlot[1];
        ProgramSupport.onEdt(() -> {
            wm.addDefault2DWindow(false);
            plot[0] = wm.getSelectedJPlot();
            JList list = rl.getList();
            list.setSelectedIndex(1);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    5, 5, 2, false, MouseEvent.BUTTON1));
        });
        assertSame(plot[0], wm.getSelectedJPlot());
        assertEquals(1, plot[0].getProfiles().size());
        assertArrayEquals(new Double[] {5.0, 6.0, 7.0}, ((Profile) plot[0].getProfiles().get(0)).getProfile());

        ProgramSupport.onEdt(() -> {
            JList list = rl.getList();
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
        });
        JMenuItem useName = ProgramSupport.find(ProgramSupport.waitForWindowWithButton("Use File Name"),
                JMenuItem.class, "Use File Name");
        ProgramSupport.onEdt(useName::doClick);
        assertEquals("rx.jdf", rl.getTabbedPane().getTitleAt(rl.getTabbedPane().getSelectedIndex()));
    }
}
