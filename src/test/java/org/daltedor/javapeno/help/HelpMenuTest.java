/*
 * Clicks each Help menu item of the running program and checks what it shows. Help and About are
 * clicked through invokeLater, which returns at once and leaves the test thread free to look for
 * the window the click opens. Each page is then polled until its text has loaded, and its window
 * is closed. The website item is tested only where the desktop cannot browse: the browser command
 * is pointed at a shell command that creates a marker file in the temp directory.
 */
package org.daltedor.javapeno.help;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Path;

import javax.help.JHelpContentViewer;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class HelpMenuTest {

    @TempDir
    Path dir;

    /**
     * The Help menu: Help opens the JavaHelp window on the welcome page of the help set, About shows
     * the about page, the website item hands the address to a browser.
     */
    @Test
    void helpMenuShowsHelpAboutAndWebsite() throws Exception {
        ProgramSupport.start();
        JMenu help = ProgramSupport.menu("Help");
        SwingUtilities.invokeLater(ProgramSupport.item(help, "Help")::doClick);
        // null as the text lets showing match any JHelpContentViewer, since the viewer has no
        // label of its own.
        JHelpContentViewer viewer = ProgramSupport.showing(JHelpContentViewer.class, null);
        JEditorPane welcome = ProgramSupport.find(viewer, JEditorPane.class, null);
        // The viewer loads its page after it appears, so the text is polled instead of read once.
        ProgramSupport.waitFor("welcome page", () -> welcome.getText().contains("Welcome to Javapeno"));
        ProgramSupport.onEdt(SwingUtilities.getWindowAncestor(viewer)::dispose);

        JMenuItem about = ProgramSupport.item(help, "About");
        SwingUtilities.invokeLater(about::doClick);
        JButton close = ProgramSupport.showing(JButton.class, "Close");
        // The About page is found through the window that holds its Close button, since the editor
        // pane carries no text to match.
        JEditorPane page = ProgramSupport.find(SwingUtilities.getWindowAncestor(close), JEditorPane.class, null);
        ProgramSupport.waitFor("about page", () -> page.getText().contains("Javapeno"));
        ProgramSupport.onEdt(close::doClick);

        // With no desktop browser here the configured browser command gets the address.
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        File marker = dir.resolve("browsed").toFile();
        // The shell expands ${IFS} to a blank, so the text after -c stays a single word yet runs
        // as touch on the marker path; the trailing blank separates the marker from whatever
        // follows.
        JpenoOptionsStore.getJpenoOptionsStore().setOpenBrowserCommand("sh -c touch${IFS}" + marker + " ");
        ProgramSupport.onEdt(ProgramSupport.item(help, "Javapeno Website")::doClick);
        // The marker file appears only if the configured command actually ran.
        ProgramSupport.waitFor("browser command run", marker::exists);
    }
}
