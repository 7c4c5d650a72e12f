/*
 * Draws a NEWT model's mesh cells as polygons in the colors of the selected energy id, centered in
 * the panel and scaled by the zoom, and lets the user place, drag, delete and plot a line segment
 * over them. The panel registers as an observer of the model and repaints on valueChanged. The
 * unzoomed image size comes from the screen height and the model's sizeRatio, and scaleFactor
 * turns model units into pixels. A left press on the segment starts a drag. A right click inside
 * the image opens the segment menu if the segment was hit, or the plot menu if not.
 */
package norrera;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ContourPlotPanel extends JPanel implements NEWTDataModelView, LineSegmentView
{
	NEWTDataModel model;
	/**
	 * myWidth and myHeight hold the panel size from the last paint; imageWidth and imageHeight are
	 * the unzoomed image size set in the constructor.
	 */
	int myWidth, myHeight, imageWidth, imageHeight;
    /**
     * Pixel offset that centers the image in the panel; centerImageAdjustments sets it again on
     * every paint.
     */
    int originX, originY;
	/**
	 * Zoomed image size in pixels, with x as width and y as height; it drives the preferred size
	 * and the right-click bounds.
	 */
	Point2D extremePoint;
	/**
	 * Last press position in panel pixels, shared by the mouse listener and the popup button
	 * actions.
	 */
	Point2D.Double  clickEvent = new Point2D.Double();
	
	/**
	 * Drag anchor and the offset of each step while the segment is being dragged.
	 */
	int mouseX, mouseY, mouseDiffX, mouseDiffY;
	boolean mouseDown;
	int oldx, oldy;
	
	float zoomFactor = 1.0f;
	/**
	 * Pixels per model unit at the current zoom.
	 */
	float scaleFactor;
	
	JFrame myFrame;
	JPopupMenu plotPopup;
	JPopupMenu lineSegmentPopup;
	
	ContourPlotPanel(NEWTDataModel cellModel)
	{
		model = cellModel;
		model.addObserver(this);

		extremePoint = new Point2D.Double();
		mouseDown = false;
		
		//Setup dimension parameters
		myHeight = (GraphicsEnvironment.getLocalGraphicsEnvironment().
				getMaximumWindowBounds().height) - 90;
		// Width keeps the model's aspect ratio: a screen 1080 px high gives a height of 990, and
		// with sizeRatio 1.5 the width is 1485.
		myWidth =(int)(cellModel.sizeRatio * myHeight);

		imageHeight = myHeight;
		imageWidth = myWidth;
        
        // imageWidth must already be set, because getScaleFactor divides it by the model's
        // bounding box width.
        scaleFactor = getScaleFactor();
        
        cellModel.setBounds(imageWidth, imageHeight);
		extremePoint.setLocation(myWidth, myHeight);
		originX = 0;
		originY = 0;
		
        SetupPopupMenus();
		
	}
	
    
    public Point GetPlotOrigin()
    {
        return new Point(originX, originY);
    }
    public Point GetPlotBound()
    {
        // Bottom-right corner of the zoomed image in panel pixels.
        return new Point((int)extremePoint.getX() + originX, (int)extremePoint.getY() + originY);
    }
                  
    
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
		NEWTDataModel.MeshCell currentCell;
		// Centering uses the current panel size, so resizing the window recenters the plot on the
		// next paint.
		myWidth = getWidth();
		myHeight = getHeight();
		
		centerImageAdjustments();
		
		super.paintComponent(g);
		
		Polygon tempPolygon = new Polygon();
		
		for (int i = 0; i < model.cellList.size(); i++)
		{
			currentCell = model.cellList.get(i);

			// Each cell's color is looked up by the model's selected energy id, so changing the
			// selection and repainting recolors the whole mesh.
			g2d.setPaint(currentCell.colorList.get(model.selectedEnergyId).color);
			// The polygon is built in panel pixels from scaleFactor and the centering origin.
			tempPolygon = currentCell.getGeometry(scaleFactor, new Point(originX, originY));
			if (model.colorOn)
			{
				g2d.fill(tempPolygon);
			}
			g2d.setPaint(Color.BLACK);
			if (model.gridOn)
			{
				g2d.draw(tempPolygon);
			}
			tempPolygon.reset();
		}
		
		// The segment is drawn after the cells so it sits on top of the mesh.
		model.lineSegment.Draw(g2d, scaleFactor, new Point(originX, originY));

	}
    
    private void SetupPopupMenus()
    {
        plotPopup = new JPopupMenu("Choose a plot action");
        plotPopup.add(new JLabel("Plot popup"));

        JButton actionButton = new JButton("Set Start Point");
        actionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The press was stored in panel pixels; taking away the origin makes it relative
                // to the image before SetStart converts it with scaleFactor.
                clickEvent.x -= originX;
                clickEvent.y -= originY;
                model.lineSegment.SetStart(clickEvent, scaleFactor);
                // The button's parent is the popup, so hiding it closes the menu once the action
                // is done.
                JPopupMenu pop = (JPopupMenu)((JButton)e.getSource()).getParent();
                pop.setVisible(false);
                repaint();
            }
        });
        plotPopup.add(actionButton);

        actionButton = new JButton("Set End Point");
        actionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                clickEvent.x -= originX;
                clickEvent.y -= originY;
                model.lineSegment.SetEnd(clickEvent, scaleFactor);
                JPopupMenu pop = (JPopupMenu) ((JButton) e.getSource()).getParent();
                pop.setVisible(false);
                repaint();
            }
        });
        plotPopup.add(actionButton);

        lineSegmentPopup = new JPopupMenu("Choose line segment action");
        lineSegmentPopup.add(new JLabel("Line segment popup"));

        actionButton = new JButton("Delete Line Segment");
        actionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                model.lineSegment.Clear();
                JPopupMenu pop = (JPopupMenu) ((JButton) e.getSource()).getParent();
                pop.setVisible(false);
                repaint();
            }
        });
        lineSegmentPopup.add(actionButton);

        actionButton = new JButton("Plot Line Segment");
        actionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                model.lineSegment.PlotLineSegment();
                JPopupMenu pop = (JPopupMenu) ((JButton) e.getSource()).getParent();
                pop.setVisible(false);
                repaint();
            }
        });
        lineSegmentPopup.add(actionButton);


        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                clickEvent.x = e.getX();
                clickEvent.y = e.getY();

                System.out.println("Pressed:" + clickEvent.toString());

                // Only a left press on the segment starts a drag; other presses still store
                // clickEvent for the right-click menus.
                if (e.getButton() != 1 || model.lineSegment.Contains(clickEvent, scaleFactor, new Point(originX, originY)) == false)
                {
                    return;
                }

                mouseDown = true;
                mouseX = (int)clickEvent.x;
                mouseY = (int)clickEvent.y;
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                if (mouseDown)
                {
                    clickEvent.x = e.getX();
                    clickEvent.y = e.getY();
                    mouseDown = false;
                    // On release the segment moves by the distance from the last anchor, which is
                    // the press point, or the last drag step if a drag happened.
                    mouseDiffX = e.getX() - mouseX;
                    mouseDiffY = e.getY() - mouseY;

                    model.lineSegment.Move(new Point2D.Double(mouseDiffX, mouseDiffY), scaleFactor);
                    repaint();
                    return;
                }

                int button = e.getButton();
                switch (button)
                {
                    case MouseEvent.BUTTON1:
                        plotPopup.setVisible(false);
                        lineSegmentPopup.setVisible(false);
                        break;
                    case MouseEvent.BUTTON3:
                        // A right click in the centering margin, outside the drawn image, opens no
                        // menu.
                        Rectangle plotBounds = new Rectangle(originX,originY,(int)extremePoint.getX(), (int)extremePoint.getY());
                        if (plotBounds.contains(clickEvent) == false)
                        {
                            return;
                        }

                        // Popups are placed in screen coordinates, so the click is added to the
                        // panel's screen location.
                        Point worldPoint = getLocationOnScreen();
                        worldPoint.x += e.getX();
                        worldPoint.y += e.getY();

                        if (model.lineSegment.Contains(new Point2D.Double(e.getX(),e.getY()), scaleFactor, new Point(originX, originY)) == true)
                        {
                            lineSegmentPopup.setLocation(worldPoint);
                            lineSegmentPopup.setVisible(true);
                        }
                        else
                        {
                            plotPopup.setLocation(worldPoint);
                            plotPopup.setVisible(true);
                        }

                }
            }
        });

        addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseMoved(MouseEvent e)
            {
                Point2D.Double mousePoint = new Point2D.Double(e.getX(), e.getY());
                // The highlight follows the cursor, and the panel repaints on every move whether
                // or not the highlight changed.
                if (model.lineSegment.Contains(mousePoint, scaleFactor, new Point(originX, originY)) == true)
                {
                    model.lineSegment.HightlightLine(true);
                    repaint();
                }
                else
                {
                    model.lineSegment.HightlightLine(false);
                    repaint();
                }
            }

            public void mouseDragged(MouseEvent e)
            {
                GetPlotOrigin();
                Point2D pointBounds = extremePoint;
                // The box starts at 0,0, so the segment's endpoints are checked in pixels relative
                // to the image.
                Rectangle boundingBox = new Rectangle(0,0,(int)extremePoint.getX(), (int) extremePoint.getY());
                if (mouseDown == true)
                {
                    mouseDiffX = e.getX() - mouseX;
                    mouseDiffY = e.getY() - mouseY;
                    mouseX = e.getX();
                    mouseY = e.getY();

                    model.lineSegment.Move(new Point2D.Double(mouseDiffX, mouseDiffY), scaleFactor);
                    Point2D.Double start = model.lineSegment.GetStart(scaleFactor);
                    Point2D.Double end = model.lineSegment.GetEnd(scaleFactor);
                    // An endpoint that leaves the image is pulled back to the edge, set in by half
                    // a node size on the right and bottom edges, and the drag ends; for example,
                    // with an image 800 wide and nodeSize 10, start.x 812 becomes 795.
                    if (boundingBox.contains(start) == false)
                    {
                        if (start.x < 0)
                        {
                            start.x = 0;
                        }
                        else if (start.x > pointBounds.getX())
                        {
                            start.x = pointBounds.getX() - (int)(0.5 * model.lineSegment.nodeSize);
                        }

                        if (start.y < 0)
                        {
                            start.y = 0;
                        }
                        else if (start.y > pointBounds.getY())
                        {
                            start.y = pointBounds.getY() - (int)(0.5 * model.lineSegment.nodeSize);
                        }
                        model.lineSegment.SetStart(start, scaleFactor);
                        mouseDown = false;
                    }
                    if (boundingBox.contains(end) == false)
                    {
                        if (end.x > pointBounds.getX())
                        {
                            end.x = pointBounds.getX() - (int)(0.5 * model.lineSegment.nodeSize);
                        }
                        else if (end.x < 0)
                        {
                            end.x = 0;
                        }

                        if (end.y > pointBounds.getY())
                        {
                            end.y = pointBounds.getY() - (int) (0.5 * model.lineSegment.nodeSize);
                        }
                        else if (end.y < 0)
                        {
                            end.y = 0;
                        }
                        model.lineSegment.SetEnd(end, scaleFactor);
                        mouseDown = false;
                    }

                    repaint();
                }
            }
        });
    }
        
	public void centerImageAdjustments()
	{
		// A zoomed image narrower than the panel is centered, so a panel 1000 wide with an 800 px
		// image gives originX 100; otherwise the image starts at the left edge.
		if (extremePoint.getX() < myWidth)
		{
			originX = (int) (myWidth - extremePoint.getX()) / 2;
		}
		else
		{
			originX = 0;
		}
		if (extremePoint.getY() < myHeight)
		{
			originY = (int) (myHeight - extremePoint.getY()) / 2;
		}
		else
		{
			originY = 0;
		}
	}
	
	private float getScaleFactor()
    {
        // For example, imageWidth 1485, zoom 2 and a bounding box 742.5 wide give 4 pixels per
        // model unit.
        return imageWidth * zoomFactor / (float)model.boundingBox.width;
	}
	
	public void setZoomFactor(Float zoomFactor)
	{
        this.zoomFactor = zoomFactor.floatValue();
		//getPreferredSize reads extremePoint, so extremePoint has to be updated first
		extremePoint.setLocation(imageWidth * zoomFactor.floatValue(), imageHeight* zoomFactor.floatValue());
		setPreferredSize(getPreferredSize());
		
		
        scaleFactor = getScaleFactor();
        // Gives the new scale to the model through imageScale.
        model.imageScale = scaleFactor;
        
		revalidate();
		repaint();

		
	}
    /**
     * Returns a scaled instance of the point based on transformations for the zoom factor
     * @param point
     * @return Point2D.Double
     */
    private Point2D.Double getScaledInstance(Point2D.Double point)
    {
        // Maps a model point to panel pixels in four steps: divide by the bounding box, scale to
        // the image size, apply the zoom, then shift by the centering origin.
        double scaledX = (point.x / model.boundingBox.width) * imageWidth;
        double scaledY =  (point.y / model.boundingBox.height) * imageHeight;

        //Apply the zoom factor
        scaledX *= zoomFactor;
        scaledY *= zoomFactor;

        //Translate to the center image
        scaledX += originX;
        scaledY += originY;

        return new Point2D.Double(scaledX, scaledY);
    }
	
	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension((int)extremePoint.getX(), (int)extremePoint.getY());
	}
	
	@Override
	public Dimension getMaximumSize()
	{
		return new Dimension((int)extremePoint.getX(),(int)extremePoint.getY());
	}
	@Override
	public Dimension getMinimumSize()
	{
		// The minimum size keeps the aspect ratio at a height of 100 pixels.
		return new Dimension((int)(model.sizeRatio * 100.0), 100);
	}
	
	public void destroy()
	{
		if (myFrame != null)
		{
			myFrame.dispose();
		}
	}
	
	public void valueChanged()
	{
		// Called by the model when its data changes, for example after a swatch button changes a
		// color choice.
		repaint();
	}
}
