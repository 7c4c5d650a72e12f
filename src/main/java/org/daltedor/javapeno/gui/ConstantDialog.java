package org.daltedor.javapeno.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.daltedor.io.datatypes.constant.ConstantProfile;

/**
 * <code>ConstantDialog</code> is a dialog box that gets a double value from the user
 *   and sets it to be either x or y; once OK is pressed, isCanceled will return false.
 */
public class ConstantDialog extends JDialog {
    private boolean canceled;
    private JTextField constValueText;
    private JButton okButton;
    private double constValue;
    private ConstantProfile.Type type;

    /**
     * Creates a new ConstantDialog.
     *
     * @param parent parent frame of the dialog box
     */
    public ConstantDialog(Frame parent) {
        super(parent, "Add Constant Value", true);
        setLocationRelativeTo(parent);

        // Starts as canceled so closing the window without OK reports a cancel.
        canceled = true;
        // CONSTANT_Y is the default, so the Y button starts selected.
        type = ConstantProfile.Type.CONSTANT_Y;
        setContent();
        pack();
    }

    /**
     * Get the type (CONSTANT_X or CONSTANT_Y) that was selected by the user.
     *
     * @return the selected type
     */
    public ConstantProfile.Type getConstantType() {
        return type;
    }

    private void setContent() {
        GridBagLayout gb = new GridBagLayout();
        setLayout(gb);
        GridBagConstraints con = new GridBagConstraints();

        // Value text field and label
        con.gridwidth = 1;
        con.weightx = 0.0;
        JLabel label = new JLabel("Constant Value: ");
        gb.setConstraints(label, con);
        add(label);

        constValueText = new JTextField(10);
        // Revalidates on every edit so the OK button is enabled only while the text parses as a
        // double.
        constValueText.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                validateText();
            }

            public void removeUpdate(DocumentEvent e) {
                validateText();
            }

            public void changedUpdate(DocumentEvent e) {
                validateText();
            }
        });

        // If the user presses enter and the value is valid, then continue
        constValueText.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            // Enter acts like OK, but only for text that parses; otherwise the key is ignored.
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (validateText()) {
                        okButtonAction();
                    }
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });

        con.gridwidth = GridBagConstraints.REMAINDER;
        con.weightx = 0.0;
        gb.setConstraints(constValueText, con);
        add(constValueText);

        // Create the X or Y Radio buttons
        con.gridwidth = 1;
        con.weightx = 0.0;
        // The two radio buttons share a ButtonGroup, so only one shows selected; type keeps
        // whichever was clicked last.
        JRadioButton constantX = new JRadioButton("Constant X");
        constantX.setSelected(type == ConstantProfile.Type.CONSTANT_X);
        constantX.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                type = ConstantProfile.Type.CONSTANT_X;
            }

        });
        gb.setConstraints(constantX, con);
        add(constantX);
        JRadioButton constantY = new JRadioButton("Constant Y");
        constantY.setSelected(type == ConstantProfile.Type.CONSTANT_Y);
        constantY.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                type = ConstantProfile.Type.CONSTANT_Y;
            }

        });
        con.weightx = 1.0;
        con.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(constantY, con);
        add(constantY);
        ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(constantX);
        typeGroup.add(constantY);

        // Add action listener for this button
        okButton = new JButton("OK");
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonAction();
            }
        });

        con.weightx = 0.0;
        con.gridwidth = 1;
        gb.setConstraints(okButton, con);
        add(okButton);

        // Add action listener for this button
        JButton cancelButton = new JButton("CANCEL");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonAction();
            }
        });
        con.weightx = 1.0;
        con.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(cancelButton, con);
        add(cancelButton);
    }

    /**
     * Get the constant value entered by the user.
     *
     * @return the constant value
     */
    public double getConstantValue() {
        return constValue;
    }

    /**
     * Called when the OK button is pressed.
     */
    private void okButtonAction() {
        try {
            // Parsing again here because validateText does not store the value; a failure falls
            // back to 0.
            constValue = Double.parseDouble(constValueText.getText());
        } catch (NumberFormatException nfe) {
            constValue = 0;
        }
        canceled = false;
        setVisible(false);
    }

    /**
     * Called when the CANCEL button is pressed.
     */
    private void cancelButtonAction() {
        canceled = true;
        setVisible(false);
    }

    /**
     * Returns true if the content of the dialog is canceled by the user.
     *
     * @return true if canceled
     */
    public boolean isCanceled() {
        return canceled;
    }

    /**
     * This validates the entry in the text box and enables the OK button accordingly.
     *
     * @return true if the text box is valid; false otherwise
     */
    private boolean validateText() {
        // Empty text is treated as invalid and resets the stored value to 0.
        if (constValueText.getText().length() == 0) {
            okButton.setEnabled(false);
            constValue = 0;
            return false;
        } else {
            try {
                Double.parseDouble(constValueText.getText());

            } catch (NumberFormatException nfe) {
                okButton.setEnabled(false);
                constValue = 0;
                return false;
            }
        }

        okButton.setEnabled(true);
        return true;
    }
}
