package org.daltedor.javapeno;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * GUI class responsible for the progress bar shown whenever javapeno is loading
 * profiles.
 */
public class jpProgress extends JDialog {
    /** The progress bar GUI element */
    private JProgressBar jpb;

    /**
     * Class constructor responsible for creating the progress bar and its icon.
     */
    public jpProgress(JFrame jf) {
        // The frame argument is ignored; the dialog is created ownerless and non-modal so loading
        // can continue behind it.
        super((JFrame) null, false);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();

        // set up progress bar
        jpb = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        // An empty string is set so no percentage text shows until a note is given.
        jpb.setString("");
        jpb.setStringPainted(true);

        // The bar has no layout yet, so its height is likely zero here and the size is effectively
        // 330 by 430.
        this.setSize(330, 430 + jpb.getHeight());

        URL path = jpProgress.class.getResource("/extras/javapeno.jpg");

        Image javapenoImage = new Image(path);

        // Put components in proper places and holes
        this.setLocation((int) (dim.getWidth() - this.getWidth()) / 2,
                (int) (dim.getHeight() - this.getHeight()) / 2);

        this.getContentPane().setBackground(new Color(255, 255, 255));
        this.getContentPane().add(jpb, "South");
        this.getContentPane().add(javapenoImage, "Center");
        this.getContentPane().validate();
        // The dialog is shown from the constructor, so creating it makes it visible.
        this.setVisible(true);
    }

    /**
     * This method sets the progress bar note - provides a note to users about
     * what the progress bar is currently doing
     *
     * @param action
     *            progress bar note
     */
    public void setNote(String action) {
        jpb.setString(action);
    }

    /**
     * This method returns the progress bar note - provides a note to users
     * about what the progress bar is currently doing
     *
     * @return progress bar note
     */
    public String getNote() {
        return jpb.getString();
    }

    /**
     * This method sets the progress bar to a progress level out of 100 percent.
     *
     * @param prog
     *            Level of progress, with 100 representing fully loaded, ready
     *            for use
     */
    public void setProgress(int prog) {
        // The value is on the bar's 0 to 100 range set above.
        jpb.setValue(prog);
    }

    /**
     * This method returns the progress bar to a progress level out of 100
     * percent.
     *
     * @return Level of progress, with 100 representing fully loaded, ready for
     *         use
     */
    public int getProgress() {
        return jpb.getValue();
    }

    /**
     * This is a test method of the progress bar. It sets up the progress bar
     * dialog, and runs the show.
     *
     */
    public static void main(String[] args) {
        new jpProgress(new JFrame()).setVisible(true);
    }

    public void setIndeterminateMode(boolean isIndeterminate) {
        // This guard only matters if the method is called before the bar is created.
        if (this.jpb != null) {
            jpb.setIndeterminate(isIndeterminate);
        }
    }
}
