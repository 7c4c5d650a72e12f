/*
 * Checks what PanelDialog.buttonPressed answers when its window is closed instead of a button
 * being pressed. A Swing Timer on the event thread sends WINDOW_CLOSING every 100 ms to any
 * PanelDialog that is showing. It does this while invokeAndWait builds the dialog and reads its
 * answer.
 */
package ptolemy.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

class PanelDialogTest {

    @Test
    void closingTheWindowAnswersNeitherApplyNorNull() throws Exception {
        // JavapenoPanel._editLegend restores the old legend unless the answer equals "Apply".
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof PanelDialog && w.isShowing()) {
                    // WINDOW_CLOSING is dispatched as if the user had closed the window from its
                    // title bar.
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        closer.start();
        String[] answer = new String[1];
        SwingUtilities.invokeAndWait(() -> answer[0] = new PanelDialog(new JFrame(),
                "Set legend format", new JPanel(), new String[] {"Apply", "Cancel"}).buttonPressed());
        // Stopping the timer keeps it from acting on dialogs in later tests.
        closer.stop();
        // An empty string, neither Apply nor null, is the answer for a closed window.
        assertEquals("", answer[0]);
    }
}
