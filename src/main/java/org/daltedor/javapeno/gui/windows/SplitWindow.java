package org.daltedor.javapeno.gui.windows;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3D;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

import ptolemy.plot.Plot;

/**
 * This class extends SecondaryWindow by adding a split pane to the contents of
 * this window.  This object is largely unchanged from a normal JFrame.  Note,
 * however, that this window is normally not visible until it is populated with
 * plots.
 */
public class SplitWindow extends SecondaryWindow
{
    protected JPlot selectedJPlot = null;
    private int dividerLocation = 0;
    
    JSplitPane split;
    
    public SplitWindow()
    {
        super();
    }
    
    /** Note that to use this window, one must call this superclass's method and then add a panes to the contentpane
     * @param t The title of the window
     * @param index The index related to this window's position in the opened windows list
     */
    public SplitWindow(String t, int index)
    {
        super(t, index);
    }
    
    /** Note that to use this window, one must call this superclass's method and then add a panes to the contentpane
     * @param gc The graphics configuration for the parent window
     * @param index The index related to this window's position in the opened windows list
     */
    public SplitWindow(GraphicsConfiguration gc, int index)
    {
        super(gc, index);
    }
    
    /** Note that to use this window, one must call this superclass's method and then add a panes to the contentpane
     * @param t The title of the window
     * @param gc The graphics configuration for the parent window
     * @param index The index related to this window's position in the opened windows list
     */
    public SplitWindow(String t, GraphicsConfiguration gc, int index)
    {
        super(t, gc, index);
    }
    
    public void initComponents(JavapenoPanel jpp, Plot3DBuilder p3d, int dividerLocation, JpenoApplet ja)
    {
        // Clears any earlier content so calling this again replaces the split pane instead of
        // adding a second one.
        if (getContentPane().getComponentCount() != 0)
            getContentPane().removeAll();
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        BasicSplitPaneDivider divider = ((BasicSplitPaneUI)split.getUI()).getDivider();
        divider.addComponentListener(new ComponentAdapter()
        {
            public void componentMoved(ComponentEvent e)
            {
                // Tracks the divider's y position in pixels as it moves, so getDividerLocation
                // follows the user's drag.
                setDividerLocation(e.getComponent().getY());
            }

        });
        split.setSize(this.getSize());

        // With no panel given, an empty JavapenoPanel fills the bottom.
        if (jpp == null)
        {
            JavapenoPanel tmpJpp = new JavapenoPanel(ja);
            tmpJpp.setMinimumSize(new Dimension(0,0));
            tmpJpp.setVisible(true);
            split.setBottomComponent(tmpJpp);
        }
        else
        {
            split.setBottomComponent(jpp);
        }
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        
        if (!jos.isApplet())
        {
            WindowManager wm = WindowManager.getWindowManager();
            // The bottom pane is kept at least 15% of the available height: the screen's working
            // bounds in an application, or the applet height, for example 120 pixels for an
            // 800-pixel-high applet.
            split.getBottomComponent().setMinimumSize(new Dimension(0, (int)(wm.getWorkingBounds().getHeight()*0.15)));
        }
        else
        {
            split.getBottomComponent().setMinimumSize(new Dimension(0,(int)(ja.getHeight()*.15)));
        }
        addMouseListeners(split.getBottomComponent());

        if (p3d == null)
        {
            Plot3DBuilder tmpP3d = new Plot3DBuilder(ja);
            tmpP3d.setLocation(0,0);
            tmpP3d.setMinimumSize(new Dimension(0,0));
            split.setTopComponent(tmpP3d);
        }
        else
        {
            split.setTopComponent(p3d);
        }

        // The top component must be a Plot3DBuilder, or the cast below throws.
        split.getTopComponent().setMinimumSize(new Dimension(0,0));
        ((Plot3DBuilder) split.getTopComponent()).fixSize();
        addMouseListeners(split.getTopComponent());
        split.validate();

        // A third of any resize goes to the top pane and two thirds to the bottom.
        split.setResizeWeight(0.3333333);
        split.setOneTouchExpandable(true);
        split.setContinuousLayout(true);
        
        getContentPane().add(split);

        // A divider location of 0 means the default proportion
        if (dividerLocation == 0)
        {
            // A fractional location puts the divider two thirds of the way down.
            split.setDividerLocation (0.666666666);
        }
        else
        {
            split.setDividerLocation(dividerLocation);
        }
        // Records the divider position actually applied, in pixels.
        this.setDividerLocation(split.getDividerLocation());
        // The top plot starts out as the selection.
        selectedJPlot = (Plot3DBuilder) split.getTopComponent();
    }

    protected void addMouseListeners(Component comp)
    {
        comp.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getComponent() instanceof Plot3DBuilder)
                {
                    selectedJPlot = (Plot3DBuilder) e.getComponent();
                }
                else if (e.getComponent() instanceof JSplitPane)
                {
                    selectedJPlot = (Plot3DBuilder) ((JSplitPane) e.getComponent()).getTopComponent();
                }
                else if (e.getComponent() instanceof Plot3D)
                {
                    selectedJPlot = (Plot3DBuilder) e.getComponent().getParent();
                }
                else if (e.getComponent() instanceof Plot)
                {
                    selectedJPlot = (JavapenoPanel) e.getComponent().getParent();
                }
                else if (e.getComponent() instanceof JavapenoPanel)
                {
                    selectedJPlot = (JavapenoPanel) e.getComponent();
                }
                else
                {
                    // Any other component is cast as a Plot3DBuilder and throws if it is not one.
                    selectedJPlot = (Plot3DBuilder) e.getComponent();
                }
                Container parent = selectedJPlot.getParent();
                // Climbs the parents up to the enclosing SecondaryWindow; in the applet there is none.
                while (parent != null && !(parent instanceof SecondaryWindow))
                {
                    parent = parent.getParent();
                }

                // A click in the window that already has focus resends a focus-gained event, so
                // listeners see the new selection.
                if (parent != null && parent == KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow())
                {
                    try
                    {
                        ((SplitWindow) parent).processWindowFocusEvent(new WindowEvent((JFrame) parent, WindowEvent.WINDOW_GAINED_FOCUS, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow()));
                    }
                    catch(ClassCastException cce)
                    {
                        System.err.println("Invalid class cast.  Object is a "+parent.getClass()+", tried to cast is a SplitWindow");
                    }
                }
            }

        });
    }

    public JPlot getSelectedJPlot()
    {
        return selectedJPlot;
    }
    
    /**
     * Gets the location relative to the total height of the window.
     */
    public double getProportionalDividerLocation()
    {
        // Divider position as a fraction of the frame height, for example 400 of 700 pixels gives
        // about 0.57.
        return (double)dividerLocation/getHeight();
    }
    
    public void setDividerLocation(int loc)
    {
        this.dividerLocation = loc;
    }
    
    public int getDividerLocation()
    {
        return dividerLocation;
    }
    
    public JPlot getTopJPlot() throws JavapenoException
    {
        String message;
        // Throws a JavapenoException telling apart an uninitialized split pane and a top component
        // that is not a JPlot.
        if (split != null && split.getTopComponent() instanceof JPlot)
        {
            return (JPlot) split.getTopComponent();
        }
        if (split == null)
        {
            message = "Error in getTopJPlot!\nThe splitpane was not initialized";
        }
        else
        {
            message = "Error in getTopJPlot!\nThe top component was not a JPlot, it was a "+split.getTopComponent().getClass();                
        }
        throw new JavapenoException(message);
    }
    
    public JPlot getBottomJPlot() throws JavapenoException
    {
        String message;
        if (split != null && split.getBottomComponent() instanceof JPlot)
        {
            return (JPlot) split.getBottomComponent();
        }
        if (split == null)
        {
            message = "Error in getBottomJPlot!\nThe splitpane was not initialized";
        }
        else
        {
            message = "Error in getBottomJPlot!\nThe bottom component was not a JPlot, it was a "+split.getBottomComponent().getClass();
        }
        throw new JavapenoException(message);
    }
    
    public void fixSize()
    {
        // Needs initComponents to have run first, since split is null until then.
        if (split.getTopComponent() instanceof Plot3DBuilder)
        {
            ((Plot3DBuilder)split.getTopComponent()).fixSize();
        }
        if (split.getBottomComponent() instanceof JavapenoPanel)
        {
            ((JavapenoPanel)split.getBottomComponent()).fixSize();
        }
    }
    
    public void setTopSelected(boolean selected)
    {
        if (selected)
        {
            selectedJPlot = (JPlot)split.getTopComponent();
        }
        else
        {
            selectedJPlot = (JPlot)split.getBottomComponent();
        }
    }
}
