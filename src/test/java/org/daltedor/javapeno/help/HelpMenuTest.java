package org.daltedor.javapeno.help;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Desktop;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import javax.help.CSH;
import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.javapeno.javapeno_2;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class HelpMenuTest {

    @TempDir
    Path dir;

    /** Job 5: Help shows the welcome page of the help set, About the about page, the website item a browser. */
    @Test
    void helpMenuShowsHelpAboutAndWebsite() throws Exception {
        ProgramSupport.start();
        JMenu help = ProgramSupport.menu("Help");
        boolean javaHelp = false;
        for (Object l : ProgramSupport.item(help, "Help").getActionListeners()) {
            javaHelp |= l instanceof CSH.DisplayHelpFromSource;
        }
        assertTrue(javaHelp, "Help item shows JavaHelp");
        HelpSet hs = new HelpSet(null, HelpSet.findHelpSet(javapeno_2.class.getClassLoader(), "help/javapeno.hs"));
        try (InputStream in = hs.getCombinedMap().getURLFromID(
                javax.help.Map.ID.create("welcometojavapenoonlinehelp.htm", hs)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains("Welcome to Javapeno"));
        }

        JMenuItem about = ProgramSupport.item(help, "About");
        SwingUtilities.invokeLater(about::doClick);
        JButton close = ProgramSupport.showing(JButton.class, "Close");
        JEditorPane page = ProgramSupport.find(SwingUtilities.getWindowAncestor(close), JEditorPane.class, null);
        ProgramSupport.waitFor("about page", () -> page.getText().contains("Javapeno"));
        ProgramSupport.onEdt(close::doClick);

        // With no desktop browser here the configured browser command gets the address.
        assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        File marker = dir.resolve("browsed").toFile();
        JpenoOptionsStore.getJpenoOptionsStore().setOpenBrowserCommand("sh -c touch${IFS}" + marker + " ");
        ProgramSupport.onEdt(ProgramSupport.item(help, "Javapeno Website")::doClick);
        ProgramSupport.waitFor("browser command run", marker::exists);
    }
}
