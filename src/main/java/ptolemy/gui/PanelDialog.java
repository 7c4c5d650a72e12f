package ptolemy.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

//////////////////////////////////////////////////////////////////////////
//// PanelDialog
/**
 * A modal dialog that shows a panel above a row of buttons.
 *
 * The dialog is shown by the constructor, which returns only when the user
 * has pressed one of the buttons or closed the window, so the caller reads
 * buttonPressed() right after constructing it.
 */
public class PanelDialog extends JDialog {
    /**
     * Builds the dialog and shows it modally.
     *
     * @param owner the frame that owns the dialog
     * @param title the window title
     * @param panel the contents shown above the buttons
     * @param buttons the button labels, in order
     */
    public PanelDialog(JFrame owner, String title, JComponent panel, String[] buttons) {
        // The last argument makes the dialog modal, so setVisible(true) below blocks the caller.
        super(owner, title, true);
        // Closing by the window box leaves _buttonPressed at its empty starting value.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        getContentPane().add(panel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        for (int i = 0; i < buttons.length; i++) {
            // This is a final copy so the anonymous listener can capture each button's own label.
            final String label = buttons[i];
            JButton button = new JButton(label);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _buttonPressed = label;
                    // Hiding is what ends the modal wait in the constructor.
                    setVisible(false);
                    dispose();
                }
            });
            buttonPanel.add(button);
        }
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // It is packed before positioning so the centring uses the final size.
        pack();
        setLocationRelativeTo(owner);
        // Blocks until a button or the window's close box hides the dialog.
        setVisible(true);
    }

    /**
     * Returns the label of the button that closed the dialog, or an empty
     * string when the window was closed without a button.
     */
    public String buttonPressed() {
        return _buttonPressed;
    }

    /**
     * Field initialisers run right after super(...), before the dialog is shown, so this never
     * overwrites a pressed label.
     */
    private String _buttonPressed = "";
}
