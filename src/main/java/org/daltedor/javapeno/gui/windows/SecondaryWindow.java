package org.daltedor.javapeno.gui.windows;

import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;

/**
 * Base frame for the secondary windows.  It is disposed on close and carries
 * an index.  This object is largely unchanged from a normal JFrame.
 */
public class SecondaryWindow extends JFrame
{
    protected final int SW_DEFAULT_WIDTH = 500;
    protected final int SW_DEFAULT_HEIGHT = 700;
    /**
     * Identifies the window's position in the list of opened windows; subclasses assign it
     * directly.
     */
    protected int index;

    /**
     * Creates the window with the default size.
     */
    public SecondaryWindow()
    {
        super();
        // Closing a secondary window only disposes it, leaving the application running.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Every constructor starts the window at 500 by 700 pixels.
        setSize(SW_DEFAULT_WIDTH,SW_DEFAULT_HEIGHT);
        index = 0;
    }

    /**
     * Creates the window with the default size.
     */
    public SecondaryWindow(int index)
    {
        super();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(SW_DEFAULT_WIDTH,SW_DEFAULT_HEIGHT);
        this.index = index;
    }


    /**
     * Creates the window with the default size.  Sets the title
     * to t.
     *
     *@param t The title for this window
     */
    public SecondaryWindow(String t, int index)
    {
        super(t);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(SW_DEFAULT_WIDTH,SW_DEFAULT_HEIGHT);
        this.index = index;
    }

    /**
     * Creates the window with the default size.
     *@param gc The graphics configuration for the window
     */
    public SecondaryWindow(GraphicsConfiguration gc, int index)
    {
        super(gc);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(SW_DEFAULT_WIDTH,SW_DEFAULT_HEIGHT);
        this.index = index;
    }

    /**
     * Creates the window with the default size.  Sets the title
     * to t.
     *@param t The title for this window
     *@param gc The graphics configuration for the window
     */
    public SecondaryWindow(String t, GraphicsConfiguration gc, int index)
    {
        super(t, gc);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setSize(SW_DEFAULT_WIDTH,SW_DEFAULT_HEIGHT);
        this.index = index;
    }
    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
