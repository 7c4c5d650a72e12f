package org.daltedor.javapeno.gui.windows;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;

/**
 * This class extends SecondaryWindow by adding a ReactionList to
 * the contents of this window.  This object is largely unchanged from a
 * normal JFrame.
 */
public class SWScrollTabWindow extends SecondaryWindow
{

    /**
     * Created by every constructor, after the superclass has set up the frame.
     */
    private ReactionList rxnList;

    /**
     * Creates the window and its reaction list.
     */
    public SWScrollTabWindow()
    {
        super();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Keeps the window from being shrunk below 150 by 33 pixels.
        setMinimumSize(new Dimension(150,33));
        index = 0;
        createReactionList();
    }

    /**
     * Creates the window and its reaction list.  Sets the title
     * to t.
     * @param t The title for this window
     */
    public SWScrollTabWindow(String t, int index)
    {
        super(t, index);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(150,33));
        // Already set by the superclass constructor; set again here for the same value.
        this.index = index;
        createReactionList();
    }

    /** Creates the window and its reaction list.
     * @param gc The graphics configuration for the window
     */
    public SWScrollTabWindow(GraphicsConfiguration gc, int index)
    {
        super(gc, index);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(150,33));
        this.index = index;
        createReactionList();
    }

    /** Creates the window and its reaction list.  Sets the title
     * to t.
     * @param t The title for this window
     * @param gc The graphics configuration for the window
     */
    public SWScrollTabWindow(String t, GraphicsConfiguration gc, int index)
    {
        super(t, gc, index);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(150,33));
        this.index = index;
        createReactionList();
    }

    public ReactionList getReactionList()
    {
        return rxnList;
    }

    private void createReactionList()
    {
        // The list is the only component, added under a BorderLayout so it fills the window.
        rxnList = new ReactionList(true);
        this.setLayout(new BorderLayout());
        add(rxnList);

    }
}
