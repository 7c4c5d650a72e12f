/*
 * Shows a modal question asking whether an Ampx file is a master or a working file, and reports
 * the answer through getAction once the dialog is hidden. The owner-and-title constructor lays out
 * a prompt, two grouped radio buttons with Master preselected, and an OK / Cancel Open pair, then
 * centres the dialog on screen. OK records MASTER or WORKING from the radio selection, Cancel Open
 * records CANCEL, and both only hide the dialog. A caller therefore shows it, which blocks because
 * it is modal, and then reads getAction. Closing from the window frame also just hides it and
 * leaves the last recorded choice, MASTER by default.
 */
package org.daltedor.javapeno.gui.ampx;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class JpenoMasterWorkingDialog extends JDialog {

    /**
     * Kept as fields because okBtnAction reads their selection after initComponents has built the
     * layout.
     */
    JRadioButton masterBtn = new JRadioButton("Master");
    JRadioButton workingBtn = new JRadioButton("Working");

    public static enum Action { MASTER,WORKING,CANCEL };
    /**
     * Starts as MASTER, so this is what getAction returns if the dialog is closed from its frame
     * before any button is pressed.
     */
    private Action action = Action.MASTER;

    /**
     * Skips initComponents, so a dialog made this way has no content and is not modal.
     */
    public JpenoMasterWorkingDialog() {
    
    }
    
    public JpenoMasterWorkingDialog(JFrame owner, String title) {
        super(owner, title, true);

        initComponents();
    }

    private void initComponents() {        
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();

        ButtonGroup group = new ButtonGroup();
        group.add(masterBtn);
        group.add(workingBtn);
        masterBtn.setSelected(true);
        JLabel label = new JLabel("What type of Ampx file is this?");

        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okBtnAction();
            }
        });

        JButton cancelBtn = new JButton("Cancel Open");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelBtnAction();
            }
        });

        this.getContentPane().setLayout(gb);
        // REMAINDER ends the grid row after each component, so the label and each radio button get
        // a row of their own; OK is set to width 1 below so Cancel Open shares its row.
        con.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(label, con);
        this.getContentPane().add(label);

        con.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(masterBtn, con);
        this.getContentPane().add(masterBtn);

        con.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(workingBtn, con);
        this.getContentPane().add(workingBtn);

        con.gridwidth = 1;
        gb.setConstraints(okBtn, con);
        this.getContentPane().add(okBtn);

        con.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(cancelBtn, con);
        this.getContentPane().add(cancelBtn);

        // Hiding rather than disposing keeps the instance usable, so getAction can still be read
        // after the user closes the window.
        this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        this.pack();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // pack must run first because the offset uses the packed size; e.g. a 1920x1080 screen and
        // a 300x120 dialog give a location of (810, 480).
        this.setLocation((int)(dim.getWidth()-this.getWidth())/2,(int)(dim.getHeight()-this.getHeight())/2 );

    }
    
    private void okBtnAction() {
        if(masterBtn.isSelected())
            action = Action.MASTER;
        else
            action = Action.WORKING;
        // Hiding a modal dialog returns control to the caller's setVisible(true), which can then
        // read getAction.
        setVisible(false);
    }
    
    private void cancelBtnAction() {
        action = Action.CANCEL;
        setVisible(false);
    }
    
    public Action getAction() {
        return action;
    }
}
