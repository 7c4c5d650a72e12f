package org.daltedor.javapeno.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * <code>JpenoFileChooser</code> is a file chooser that always displays the dialog box in the
 *   center of the screen.
 */
public class JpenoFileChooser extends JFileChooser {

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        // Built by the superclass first so only its position is changed.
        JDialog dlg = super.createDialog(parent);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers using the chooser's size, not the dialog's, which includes the buttons and
        // borders. For example, a 1920x1080 screen and a 500x300 chooser place it at 710, 390.
        dlg.setLocation((int) (dim.getWidth() - getWidth()) / 2,
                (int) (dim.getHeight() - getHeight()) / 2);
        return dlg;
    }

    /**
     * Set the selected file filter
     *
     * @param index index that of the array
     */
    public void setFileFilter(int index) {
        FileFilter ff[] = getChoosableFileFilters();
        // Out-of-range indices are ignored and the current filter is kept.
        if (index >= 0 && index < ff.length) {
            setFileFilter(ff[index]);
        }
    }

    /**
     * Get the selected file filter.
     *
     * @return int Value of the appropriate FileFilter index.
     */
    public int getSelectedFileFilterIndex() {
        FileFilter ff[] = getChoosableFileFilters();
        FileFilter ffSelected = getFileFilter();

        // Search the list of filters for the selected one
        for (int x = 0; x < ff.length; x++) {
            // Compares by identity, since the selected filter is one of the same instances.
            if (ff[x] == ffSelected) return x;
        }

        // -1 when the current filter is not among the choosable ones.
        return -1;
    }
}
