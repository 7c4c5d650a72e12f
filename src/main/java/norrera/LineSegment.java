package norrera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.daltedor.io.FileHandler;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * A line drawn over the mesh, stored in unscaled coordinates and split into per-cell segments for
 * plotting.
 */
public class LineSegment {
	NEWTDataModel model;
	Color color;
	
	enum ControlPoint {
		none, start, end, line
	}
	
	ControlPoint controlPoint = ControlPoint.none;
	FileHandler fileHandler;
	private double stepSize = 1.0;
	private double stepDirX;
	private double stepDirY;
	private float virtualScale = 1000.0f;	// Used in UpdateCellSegments to avoid having to move too far in the x direction between  
									// calculated points.
	Point2D.Double start = null;
	Point2D.Double end = null;
	boolean accurate = false;
	Line2D.Double line = new Line2D.Double();
	double nodeSize = 7.0;
	Double lineWidth = 3.0;
	Vector<CellSegment> cellSegments = new Vector<CellSegment>();
	List<LineSegmentView> observers = new LinkedList<LineSegmentView>();
	
	public LineSegment(NEWTDataModel cellModel) {
		model = cellModel;
	}
	
	LineSegment(Point2D.Double startPoint, Point2D.Double endPoint, NEWTDataModel cellModel) {
		model = cellModel;
		// Input is in image pixels; dividing by imageScale stores model coordinates so later draws
		// can rescale freely.
		start = new Point2D.Double(startPoint.x / cellModel.imageScale, startPoint.y / cellModel.imageScale);
		end = new Point2D.Double(endPoint.x / cellModel.imageScale, endPoint.y / cellModel.imageScale);
		Update();
	}
	
	public Point2D.Double GetStart(float scaleFactor) {
		Point2D.Double newPoint = new Point2D.Double();
		newPoint.x = start.x * scaleFactor;
		newPoint.y = start.y * scaleFactor;

		return newPoint;
	}

	public Point2D.Double GetEnd(float scaleFactor) {
		Point2D.Double newPoint = new Point2D.Double();
		newPoint.x = end.x * scaleFactor;
		newPoint.y = end.y * scaleFactor;
		
		return newPoint;
	}
	
	public void SetStart(Point2D.Double start, float scaleFactor) {
		// Stored without scale; Update only runs once both ends exist, since setLine needs two
		// points.
		this.start = new Point2D.Double(start.x / scaleFactor, start.y / scaleFactor);
		if (end != null) {
			Update();
		}
	}
	
	public void SetEnd(Point2D.Double end, float scaleFactor) {
		this.end = new Point2D.Double(end.x / scaleFactor, end.y / scaleFactor);
		if (start != null) {
			Update();
		}
	}
	
	public void Draw(Graphics2D g2d, float scaleFactor, Point translation) {
		Ellipse2D startCircle;
		Ellipse2D endCircle;
		Point2D.Double scaleStart = null;
		Point2D.Double scaleEnd = null;
		Line2D.Double scaleLine = null;
		// The result is discarded, so the stroke is left unchanged and lineWidth does not affect
		// drawing.
		g2d.getStroke();
		Paint gPaint = g2d.getPaint();
		
		g2d.setPaint(color);
		
		if (start != null) {
			scaleStart = new Point2D.Double(start.x * scaleFactor + translation.x, start.y * scaleFactor + translation.y);
		}
		if (end != null) {
			scaleEnd = new Point2D.Double(end.x * scaleFactor + translation.x, end.y * scaleFactor + translation.y);
		}
		
		if (start != null && end != null) {
			scaleLine = new Line2D.Double(scaleStart, scaleEnd);
			g2d.draw(scaleLine);
		}
		
		if (start != null) {
			startCircle = new Ellipse2D.Double(scaleStart.x - 0.5 * nodeSize, scaleStart.y - 0.5 * nodeSize, nodeSize, nodeSize);
			g2d.fill(startCircle);
		}
		
		if (end != null) {
			endCircle = new Ellipse2D.Double(scaleEnd.x - 0.5 * nodeSize, scaleEnd.y - 0.5 * nodeSize, nodeSize, nodeSize);
			g2d.fill(endCircle);
		}
		
		// Restores the caller's paint so other drawing on the same context is not tinted.
		g2d.setPaint(gPaint);
	}
	
	public void SetNodeSize(Double size) {
		nodeSize = size;
	}
	
	public void HightlightLine(boolean highlight) {
		if (highlight) {
			nodeSize = 10d;
			lineWidth = 6d;
			color = Color.RED;
		} else {
			nodeSize = 7d;
			lineWidth = 3d;
			color = Color.BLACK;
		}
	}
	
	public void Update() {
		line.setLine(start, end);
		UpdateObservers();
	}
	
	public void Clear() {
		start = null;
		end = null;
		cellSegments.clear();
	}
	
	public void PlotLineSegment() {
		String filename = model.file + ".plt";
		UpdateCellSegments();
		if (cellSegments.isEmpty()) {
			return;
		}
		
		System.out.println("Saving: " + filename);
		SaveLineSegment(filename);
		OpenLineSegment(filename);
	}
	
	private void OpenLineSegment(String filename) {
		File file = new File(filename);
		fileHandler = new FileHandler();
		try {
			System.out.println("Opening: " + file.toURI().toURL());
			fileHandler._open(file.toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			JpenoUtilities.displayError(e, "Error reading datafile\n");
			e.printStackTrace();
		}
	}

	public void SaveLineSegment(String filename) {
		int scale = 100;
		String out = "lines: on\n";
		out += "xlabel: x coordinates\n";
		out += "ylabel: y coordinates\n";
		out += "linewidth: 2.0\n";
		out += "moregrid: off\n";
		out += "color: on\n";
		// Assumes at least one cell segment; PlotLineSegment does not save an empty list, which
		// happens when an end point lies off the grid or start equals end.
		int x = (int)(cellSegments.get(0).meshCell.getLeftMostX() * scale);
		out += "xrange: " + x + ", ";
		x = (int)(cellSegments.get(cellSegments.size() - 1).meshCell.getRightMostX() * scale);
		out += x + "\n";
		// XTicks: 0 1,100 2,200 3,...
		int value = (int)(cellSegments.get(0).line.x1 * scale);
		out += "XTicks: " + value + " 1";
		for (int tick = 1; tick < cellSegments.size(); tick++) {
			value = (int)(cellSegments.get(tick).line.x1 * scale);
			out += "," + value + " " + (tick + 1);
		}
		out += "\n";
		out += "movelegend: on\n";
		out += "DataSet: " + filename + "\n";

		// hist: <index>, <color>,0,0,<end x>, <start x>
		for (int tick = 0; tick < cellSegments.size(); tick++) {
			value = (int)(cellSegments.get(tick).line.x1 * scale);
			CellSegment cSegment = cellSegments.get(tick);
			out += "hist: " + (tick + 1) + ", ";
			// The model's selected energy index must be valid in every cell's colour list.
			out += Math.abs(cSegment.meshCell.colorList.get(model.selectedEnergyId).getRGB()) + ",0,0,";
			out += cSegment.line.x2 * scale + ", ";
			out += cSegment.line.x1 * scale + "\n";
		}
		out += "\n";
		System.out.println(out);
		
		try {
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(filename));
			
			fos.write(out.getBytes());
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Need to figure out if I can do this without converting to java.awt.Point
	public void UpdateCellSegments() {
		cellSegments.clear();

		boolean done = false;
		double slope = 0;
		// Use virtualScale to multiply points to be much larger to avoid skipping cells when the slope has a large value.
		double x1 = start.x;
		double y1 = start.y;
		double x2 = end.x;
		double y2 = end.y;
		x1 *= virtualScale;
		y1 *= virtualScale;
		x2 *= virtualScale;
		y2 *= virtualScale;
		stepDirX = 1.0;
		
		if (x2 - x1 == 0.0) {		// If it is a straight vertical line, move through y only
			stepDirX = 0.0;
		}
		// For a vertical line this divides by zero and gives infinity or NaN; stepDirX of 0 keeps
		// that slope from being used.
		slope = (y2 - y1) / (x2 - x1);
		if (x2 - x1 < 0.0) {		// Set to move in a negative direction in x
			stepDirX = -1.0;
		} else if (x2 - x1 > 0.0){	// Set to move in a positive direction in x
			stepDirX = 1.0;
		}
		// Only a zero-length line yields slope 0 with no x movement, so there are no segments to
		// build.
		if (slope == 0.0 && stepDirX == 0.0) {	// Check if start and end points are the same
			return;
		}
		
		// stepDirY keeps its previous value when y does not change; it is then unused because
		// stepDirX is nonzero.
		if (y2 - y1 < 0.0) {		// Set to move in a negative direction in y
			stepDirY = -1.0;
		} else if (y2 - y1 > 0.0){	// Set to move in a positive direction in y
			stepDirY = 1.0;
		}

		Point2D.Double currentPoint = new Point2D.Double(x2, y2);
		// The end cell is found first so the loop has a stop condition; an off-grid end leaves the
		// list empty.
		NEWTDataModel.MeshCell lastMeshCell = model.GetMeshCell(new Point((int)currentPoint.x, (int)currentPoint.y), virtualScale);
		
		if (lastMeshCell == null) {		// End point was off the raster (the grid of cells)
			return;
		}
		
		// The start is truncated to whole virtual units to match the integer Point lookups below.
		currentPoint.x = (int)x1;
		currentPoint.y = (int)y1;
		NEWTDataModel.MeshCell meshCell = model.GetMeshCell(new Point((int)currentPoint.x, (int)currentPoint.y), virtualScale);
		
		if (meshCell == null) {			// Start point was off the raster (the grid of cells)
			return;
		}
		
		CellSegment cSegment = new CellSegment(currentPoint, meshCell);
		
		do {
			if (stepDirX != 0) {	// If we aren't moving in a straight vertical line, move through a step in x an y
				// A step of 1 virtual unit is 0.001 model units with virtualScale 1000, so steep
				// lines still pass through each cell; the y step is slope times that and can still
				// skip cells if the slope is very large.
				currentPoint.x += stepDirX * stepSize;	// Increment by 1 in positive or negative x direction (only 1 can be used because it must be guaranteed to move through every cell
				currentPoint.y += slope * stepDirX * stepSize;	// Multiply by stepDir because if the direction is negative for x it must also be negative for y
			} else {			// If we are moving in a straight line (all x points are the same) move through a step in y only
				currentPoint.y += stepDirY * stepSize;	// Increment by 1 in positive or negative y direction (only 1 can be used because it must be guaranteed to move through every cell
			}

			// If the current point is still contained by the current mesh cell, no need to update mesh cell
			if (meshCell.contains(new Point((int)currentPoint.x, (int)currentPoint.y), virtualScale) == false) {
				meshCell = model.GetMeshCell(new Point((int)currentPoint.x, (int)currentPoint.y), virtualScale);
				// Leaving the grid mid-walk returns with only the segments completed so far.
				if (meshCell == null) {	// Mesh cell could not be found.
					return;
				}
			}

			// A cell change closes the running segment at this point and opens the next one there,
			// so segments join end to end.
			if (meshCell != cSegment.meshCell) {
				cSegment.SetEnd(currentPoint);
				cellSegments.add(cSegment);
				cSegment = new CellSegment(currentPoint, meshCell);
			}
		} while (meshCell != lastMeshCell);

		// Add last cell segment
		cSegment.SetEnd(new Point2D.Double(x2, y2));
		cellSegments.add(cSegment);
	}
	
	public void UpdateObservers() {
		for (LineSegmentView view : observers) {
			view.valueChanged();
		}
	}
	
	public void Translate(Point2D.Double vector, float scaleFactor) {
		start.x += vector.x / scaleFactor;
		start.y += vector.y / scaleFactor;
		end.x += vector.x / scaleFactor;
		end.y += vector.y / scaleFactor;
		Update();
		// Update already notifies observers, so views are told twice per translate.
		UpdateObservers();
	}
	
	public boolean Contains(Point2D.Double point, double scaleFactor, Point translation) {
		Point2D.Double scaleStart = null;
		Point2D.Double scaleEnd = null;
		Line2D.Double scaleLine = null;
		Rectangle2D.Double startCircle = null;
		Rectangle2D.Double endCircle = null;
		
		if (start != null) {
			scaleStart = new Point2D.Double(start.x * scaleFactor + translation.x, start.y * scaleFactor + translation.y);
		}
		if (end != null) {
			scaleEnd = new Point2D.Double(end.x * scaleFactor + translation.x, end.y * scaleFactor + translation.y);
		}
		
		if (start != null && end != null) {
			scaleLine = new Line2D.Double(scaleStart, scaleEnd);
		}

		if (start != null) {
			startCircle = new Rectangle2D.Double(scaleStart.x - 0.5 * nodeSize, scaleStart.y - 0.5 * nodeSize, nodeSize, nodeSize);
		}
		
		if (end != null) {
			endCircle = new Rectangle2D.Double(scaleEnd.x - 0.5 * nodeSize, scaleEnd.y - 0.5 * nodeSize, nodeSize, nodeSize);
		}
		
		// Endpoints are tested before the line so grabbing a node wins over dragging the whole
		// line.
		if (startCircle != null && startCircle.contains(point)) {
			controlPoint = ControlPoint.start;
		} else if (endCircle != null && endCircle.contains(point)) {
			controlPoint = ControlPoint.end;
		} else if (scaleLine != null && scaleLine.ptLineDist(point) < 2 && scaleLine.getBounds().contains(point)) {
			controlPoint = ControlPoint.line;
		} else {
			controlPoint = ControlPoint.none;
			return false;
		}
		
		return true;
	}

	public void Move(Point2D.Double vector, float scaleFactor) {
		// With nothing picked the whole line is moved.
		if (controlPoint.equals(ControlPoint.none)) {
			controlPoint = ControlPoint.line;
		}
		
		switch (controlPoint) {
		case start:
			// The drag offset is added to the scaled current point to give an absolute position
			// for SetStart.
			vector.x += start.x * scaleFactor;
			vector.y += start.y * scaleFactor;
			SetStart(vector, scaleFactor);
			break;
		case end:
			vector.x += end.x * scaleFactor;
			vector.y += end.y * scaleFactor;
			SetEnd(vector, scaleFactor);
			break;
		case line:
			Translate(vector, scaleFactor);
			break;
		default:
			break;
		}
	}
	
	class CellSegment {
		Line2D.Double line = new Line2D.Double();
		NEWTDataModel.MeshCell meshCell;
		
		CellSegment(Point2D.Double start, NEWTDataModel.MeshCell meshCell) {
			SetStart(start);
			this.meshCell = meshCell;
		}
		
		CellSegment(Point2D.Double start, Point2D.Double end, NEWTDataModel.MeshCell meshCell) {
			SetStart(start);
			SetEnd(end);
			this.meshCell = meshCell;
		}

		public void SetStart(Point2D.Double start) {
			// Segments receive virtual-scaled points and store them back in model units.
			line.x1 = start.x / virtualScale;
			line.y1 = start.y / virtualScale;
		}
		
		public void SetEnd(Point2D.Double end) {
			line.x2 = end.x / virtualScale;
			line.y2 = end.y / virtualScale;
		}
	}
}
