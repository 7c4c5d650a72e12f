/*
 * Drives the running program's Options menu. Clicking three check box items flips the matching
 * JpenoOptionsStore settings, and clicking them again restores them. Clicking Use Filenames and
 * answering Yes retitles the open file's tab and sets each DataFile's use-file-name flag to match.
 * The clicks run through ProgramSupport.onEdt before the store is checked.
 */
package org.daltedor.javapeno.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.gui.windows.ReactionList;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class OptionsMenuTest {

    @TempDir
    File dir;

    /** The Options menu sets the options; Use Filenames retitles the open files when asked to. */
    @Test
    void optionsMenuSetsOptionsAndRetitlesOpenFiles() throws Exception {
        ProgramSupport.start();
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        JMenu options = ProgramSupport.menu("Options");
        JCheckBoxMenuItem leth = (JCheckBoxMenuItem) ProgramSupport.item(options, "Unit Lethargy");
        JCheckBoxMenuItem copy = (JCheckBoxMenuItem) ProgramSupport.item(options, "Copy Column Headings");
        JCheckBoxMenuItem fast = (JCheckBoxMenuItem) ProgramSupport.item(options, "Fast Rendering");
        // The states are read before clicking, so the test holds whatever the stored options were
        // at the start.
        boolean[] before = {leth.getState(), copy.getState(), fast.getState()};
        ProgramSupport.onEdt(() -> {
            leth.doClick();
            copy.doClick();
            fast.doClick();
        });
        assertEquals(!before[0], jos.getUseLethargy());
        assertEquals(!before[1], jos.isCopyColumnHeaders());
        assertEquals(!before[2], jos.isFastRendering());
        // A second click on each item puts the settings back, so later tests see the options as
        // they were.
        ProgramSupport.onEdt(() -> {
            leth.doClick();
            copy.doClick();
            fast.doClick();
        });

        // The file's title line differs from its name, so the tab title shows which naming is in
        // force: "named.jdf" or "Named Title".
        DesktopSupport.open(ProgramSupport.write(dir, "named.jdf", "Named Title", "x", "y", "SPEC", "1 2", "r", "1 1", "2 2"));
        ReactionList rl = WindowManager.getWindowManager().getRxnList();
        JTabbedPane tabs = rl.getTabbedPane();
        JCheckBoxMenuItem useNames = (JCheckBoxMenuItem) ProgramSupport.item(options, "Use Filenames");
        boolean useName = !useNames.getState();
        // The click is queued without waiting because it brings up the dialog whose Yes button the
        // next line clicks.
        SwingUtilities.invokeLater(useNames::doClick);
        ProgramSupport.onEdt(ProgramSupport.showing(JButton.class, "Yes")::doClick);
        // The retitling is polled for, because it may land after the Yes click returns. The last
        // tab is taken to be the file just opened.
        ProgramSupport.waitFor("tabs retitled", () -> tabs.getTitleAt(tabs.getTabCount() - 1)
                .equals(useName ? "named.jdf" : "Named Title"));
        assertEquals(useName, jos.getUseFileName());
        for (DataFile df : rl.getDataFiles()) {
            assertTrue(df.getUseFileName() == useName, df.getTitle());
        }
        // Restores both the store and the menu item, since the click above changed both.
        jos.setUseFileName(!useName);
        useNames.setState(!useName);
    }
}
