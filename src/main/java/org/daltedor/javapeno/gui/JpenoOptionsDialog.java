/*
 * Shows a JOptionPanel, built from the 2D panel and the 3D builder, in a scroll pane with OK and
 * CANCEL buttons below. OK asks the panel to verify its values and then update the configuration
 * file, and hides the dialog only when both calls succeed; on failure the dialog stays open and
 * the error is reported. CANCEL hides and disposes the dialog without updating the file.
 */
package org.daltedor.javapeno.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;

/** Brings up the options dialog box.
 */
public class JpenoOptionsDialog extends JDialog 
{ 	
    private JpenoApplet ja;
    private JavapenoPanel jpp;
    private Plot3DBuilder p3d;
    /**
     * Created once during construction; setSelectedTab and the OK action both delegate to it.
     */
    private JOptionPanel jo;
    
    public JpenoOptionsDialog(Frame parent, boolean modal, JpenoApplet ja,
                              JavapenoPanel jpp, Plot3DBuilder p3d) {
        super(parent, modal);
        setTitle("Update Configuration File");
        setResizable(false);
        this.ja = ja;
        this.p3d = p3d;
        this.jpp = jpp;
        
        // Must run after jpp and p3d are assigned, because the option panel is built from them.
        initComponents();
    }
    
    /** Initializes the dialog box components. */
    private void initComponents() {        
        setLayout(new BorderLayout());
        
        jo = new JOptionPanel(jpp, p3d);
        JScrollPane scrollPane = new JScrollPane(jo);
        add(scrollPane, BorderLayout.CENTER);
        
        // The button panel
        JPanel buttonPanel = new JPanel(new BorderLayout());
        
        // The OK button
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okButtonAction();
                }
            });
        buttonPanel.add(okButton, BorderLayout.EAST);
        
        // The CANCEL button
        JButton cancelButton = new JButton("CANCEL");
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        // Cancel disposes the dialog and frees its window resources, while OK only
                        // hides it.
                        setVisible(false);
                        dispose();
                }
            });
        buttonPanel.add(cancelButton, BorderLayout.WEST);
        add(buttonPanel, BorderLayout.SOUTH);
        // Sizes the dialog to its contents' preferred sizes; setResizable(false) then keeps that
        // size.
        pack();
    }
    
    /**
     * Select an individual tab of the dialog box.
     * @param selectedTab Selected tab.
     */
    public void setSelectedTab(int selectedTab) {
        jo.setSelectedTab(selectedTab);
    }
    
    /** Performs the OK button action.  Validates the values set in the panel and reports errors to the user. */
    private void okButtonAction() {
        // If verifyValues throws, updateConfigurationFile is never called; setVisible(false) is
        // reached only when both calls succeed.
        try {
            // Verify the submitted values.
            jo.verifyValues();
            
            // Perform action reporting errors
            jo.updateConfigurationFile();
            setVisible(false);
        } catch (JavapenoException je) {
            // showOptionDialog returns the chosen index, and index 1 is "Show Stack Trace"; OK
            // returns 0 and closing the box returns -1, so neither shows the trace.
            Object[] options = { "OK", "Show Stack Trace" };
            if (JOptionPane.showOptionDialog(null, "Error Updating Configuration File \n" + je,
                                             "Error Message",
                                             JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                             options, options[0]) == 1) {
                // The trace is written into a StringWriter so it can be shown as dialog text.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                je.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null,error.toString(),"Stack Trace",JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException ie) {
            // An IOException from either call gets the same error and stack trace dialogs.
            Object[] options = { "OK", "Show Stack Trace" };
            if (JOptionPane.showOptionDialog(null, "Error Updating Configuration File \n" + ie,
                                             "Error Message",
                                             JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                                             options, options[0]) == 1) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                ie.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null,error.toString(),"Stack Trace",JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
