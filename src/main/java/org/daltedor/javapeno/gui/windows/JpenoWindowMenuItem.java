package org.daltedor.javapeno.gui.windows;

import javax.swing.JMenuItem;

/**
 * Window menu entry for one managed window.  It remembers the position of that
 * window in the list of windows, so the menu action can bring it to the front.
 */
@SuppressWarnings("serial")
public class JpenoWindowMenuItem extends JMenuItem {

    /**
     * The position of the window this item stands for
     */
    private int index;

    /**
     * Creates the menu item.
     * @param text The window title shown in the menu
     * @param index The position of the window in the list of windows
     */
    public JpenoWindowMenuItem(String text, int index) {
        super(text);
        // The index is fixed when the item is made and does not follow later changes to the list
        // of windows.
        this.index = index;
    }

    /**
     * Returns the position of the window this item stands for.
     * @return The position of the window in the list of windows
     */
    public int getIndex() {
        return index;
    }
}
