/*
 * A modal dialog that shows the about page, an HTML resource loaded from the classpath, in a
 * read-only editor pane inside a scroll pane, with a Close button below. Clicked links in the page
 * are handed as URL strings to a HelpStartBrowser.
 */
package org.daltedor.javapeno.about;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.daltedor.javapeno.help.HelpStartBrowser;

public class AboutBox extends JDialog implements HyperlinkListener {


    private URL aboutURL; 

    /** Creates new form AboutBox */
    public AboutBox(Frame parent, boolean modal) {
        super(parent, modal);
        // initComponents ends with pack(), so the fixed 400 by 400 size set next replaces the
        // packed size. The hyperlink listener is attached afterwards because the editor pane only
        // exists once initComponents has run.
        initComponents();
        this.setSize(400, 400);
        this.configurePanel();
        this.setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // The leading slash makes getResource resolve the path from the classpath root.
        aboutURL = getClass().getResource("/extras/about/about.html");
        jScrollPane1 = new JScrollPane();
        jEditorPane1 = new JEditorPane();
        jButton1 = new JButton();

        setTitle("About Javapeno");
        setModal(true);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jScrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setViewportBorder(new EtchedBorder());
        jScrollPane1.setMaximumSize(new Dimension(400, 400));
        jScrollPane1.setAutoscrolls(true);
        jEditorPane1.setEditable(false);

        // A failed load is only printed, and the dialog still opens with an empty pane.
        try {
            jEditorPane1.setPage(this.aboutURL);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        jScrollPane1.setViewportView(jEditorPane1);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jButton1.setText("Close");
        jButton1.setToolTipText("Close this dialog");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        getContentPane().add(jButton1, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * The Close button hides the dialog and also disposes it, releasing its native resources;
     * closing through the window frame only hides it.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
    }

    private void configurePanel() {
        this.jEditorPane1.addHyperlinkListener(this);
    }

    /**
     * Only ACTIVATED events, that is clicks, are acted on; hover ENTERED and EXITED events are
     * ignored.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent) {
        if (hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            this.hsb.actionPerformed(hyperlinkEvent.getURL().toString());
        }
    }

    /**
     * Field initializers run before the constructor body, so hsb already exists when
     * configurePanel registers this dialog as a hyperlink listener.
     */
    private HelpStartBrowser hsb = new HelpStartBrowser();

    private JButton jButton1;
    private JEditorPane jEditorPane1;
    private JScrollPane jScrollPane1;

}
