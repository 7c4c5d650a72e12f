package org.daltedor.javapeno.help;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Opens web addresses in the desktop's browser.  Where the desktop offers no
 * browser, the "open browser command" of the configuration is run with the
 * address appended.
 */
public class HelpStartBrowser {

    public HelpStartBrowser() {
    }

    /**
     * Opens the address in a browser.  A failure is reported in a dialog.
     * @param url The address to open
     */
    public void actionPerformed(String url) {
        try {
            // getDesktop() throws when the desktop is not supported at all, so that check must
            // come first.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                // The address is appended with no separator, so the configured command has to end
                // with whatever separator it needs.
                Runtime.getRuntime().exec(JpenoOptionsStore.getJpenoOptionsStore().getOpenBrowserCommand() + url);
            }
        } catch (Exception e) {
            // Any failure is caught, including a malformed address. The exception message may be
            // null, and then "null" is shown.
            JOptionPane.showMessageDialog(null, "Unable to open " + url + " in a browser:\n" + e.getMessage(),
                    "Browser Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
