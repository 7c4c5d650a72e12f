package org.daltedor.javapeno.gui.windows;

import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class MainWindow extends JFrame
{
    private final int MW_DEFAULT_WIDTH = 100;
    private final int MW_DEFAULT_HEIGHT = 100;
    /**
     * The constructor without arguments sets the index to 0; the others take it from the caller.
     */
    private int index;

    /**
     * Creates the main window, which exits the application on close.
     */
    public MainWindow()
    {
        super();
        // Closing this window ends the whole application, unlike the secondary windows, which are
        // only disposed.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(MW_DEFAULT_WIDTH,MW_DEFAULT_HEIGHT);
        index = 0;
    }

    /**
     * Creates the main window with the title t.
     *
     *@param t The title for this MainWindow
     */
    public MainWindow(String t, int index)
    {
        super(t);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(MW_DEFAULT_WIDTH,MW_DEFAULT_HEIGHT);
        this.index = index;
    }

    /**
     * Creates the main window.
     *@param gc The graphics configuration for the main window
     */
    public MainWindow(GraphicsConfiguration gc, int index)
    {
        super(gc);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(MW_DEFAULT_WIDTH,MW_DEFAULT_HEIGHT);
        this.index = index;
    }

    /**
     * Creates the main window with the title t.
     *@param t The title for this MainWindow
     *@param gc The graphics configuration for the main window
     */
    public MainWindow(String t, GraphicsConfiguration gc, int index)
    {
        super(t, gc);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(MW_DEFAULT_WIDTH,MW_DEFAULT_HEIGHT);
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

    @Override
	public void setTitle(String title)
    {
        // Every title gets the index appended, for example "Plot" with index 2 becomes
        // "Plot--Index=2".
        super.setTitle(title+"--Index="+index);
    }
}
