package norrera;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class is responsible for reading the mesh file and storing the Model.
 * 
 */
public class NEWTDataModel {
	LineSegment lineSegment = new LineSegment(this);

	private int numberofCells;
	private int numberofSets;
	private int groups;

	Vector<MeshCell> cellList;
	Vector<String> energyIdList;
	HashMap<Integer, ColorChoice> cellColorHash;
	HashMap<String, HashMap<Integer, ColorChoice>> colorHashList;

	HashMap<Integer, ColorChoice> colorHashMixture;
	HashMap<Integer, ColorChoice> colorHashNeutron;
	HashMap<Integer, ColorChoice> colorHashFission;
	HashMap<Integer, ColorChoice> colorHashCapture;

	int selectedEnergyId;

	boolean colorOn;

	boolean gridOn;

	private long flength;

	private boolean is;

	String inputFile;

	String file;

	// The boundingBox of the mesh model, that is the rectangular region that
	// covers the whole mesh model.
	Rectangle2D.Double boundingBox;

	Point2D.Double transVector;

	JPanel progressPanel;
	JLabel processText;
	JLabel subProcessText;
	JLabel processTextSep;
	Box panelBox;
	Box textBox;
	int step = 0;

	// The ratio of the boundingBox's width to its height.
	double sizeRatio;
	/**
	 * The Width of the panel using this DataModel for drawing.
	 */
	int imageWidth;
	/**
	 * The Height of the panel using this DataModel for drawing.
	 */
	int imageHeight;
	/**
	 * The current scale of the mesh drawing.
	 */
	float imageScale;

	List<NEWTDataModelView> observers = new LinkedList<NEWTDataModelView>();
	List<Component> tabs = new LinkedList<Component>();

	/**
	 * Constructor which requires a mesh file name.
	 * 
	 * @param inputFile
	 *            A String of the mesh file's path.
	 */
	NEWTDataModel(String inputFile) throws IOException {

		// GUI setup
		panelBox = Box.createVerticalBox();
		textBox = Box.createHorizontalBox();
		subProcessText = new JLabel();
		processText = new JLabel();
		processTextSep = new JLabel(": ");

		selectedEnergyId = 0;
		gridOn = true;
		colorOn = true;
		this.inputFile = inputFile;
		// Get the file name.
		file = this.inputFile.substring(this.inputFile.lastIndexOf("\\") + 1);
		boundingBox = new Rectangle2D.Double();
		transVector = new Point2D.Double();
		colorHashMixture = new HashMap<Integer, ColorChoice>();
		colorHashNeutron = new HashMap<Integer, ColorChoice>();
		colorHashFission = new HashMap<Integer, ColorChoice>();
		colorHashCapture = new HashMap<Integer, ColorChoice>();
		colorHashList = new HashMap<String, HashMap<Integer, ColorChoice>>();
		colorHashList.put("Mixture Id", colorHashMixture);
		colorHashList.put("Neutron Flux", colorHashNeutron);
		colorHashList.put("Fission Rate", colorHashFission);
		colorHashList.put("Capture Rate", colorHashCapture);

		// Read the mesh file.
		ReadFile();
		sizeRatio = boundingBox.width / boundingBox.height;
		System.err.println(boundingBox.toString());

	}

	public void destroy() {
		for (NEWTDataModelView view : observers)
			view.destroy();
		for (Component c : tabs)
			((JTabbedPane) (c.getParent())).remove(c);
	}

	// Set the sizes of the mesh drawing panel.
	public void setBounds(int x, int y) {
		imageWidth = x;
		imageHeight = y;
	}

	// Set the scale of the mesh drawing panel.
	public void setScale(float scale) {
		imageScale = scale;
	}

	/**
	 * Toggle the colors on and off.
	 */
	public void toggleColor() {
		if (colorOn)
			colorOn = false;
		else
			colorOn = true;
		updateObservers();
	}

	/**
	 * Toggle the grid on and off.
	 */
	public void toggleGrid() {
		if (gridOn)
			gridOn = false;
		else
			gridOn = true;
		updateObservers();
	}

	/**
	 * Add a tab to the tab list.
	 * 
	 * @param c
	 *            A tab Component.
	 */
	public void addToTabList(Component c) {
		tabs.add(c);
	}

	/**
	 * Add an observer to this DataModel.
	 * 
	 * @param view
	 *            An Observer.
	 */
	public void addObserver(NEWTDataModelView view) {
		observers.add(view);
	}

	/**
	 * Notify the observers.
	 */
	public void updateObservers() {
		for (NEWTDataModelView v : observers)
			v.valueChanged();
	}

	/**
	 * Change the Energy Set Id this DataModel is set to.
	 * 
	 * @param id
	 *            A new Energy Set Id.
	 */
	public void changeSelectedEnergyId(int id) {
		selectedEnergyId = id;
		updateObservers();
	}

	/**
	 * Change the Energy Set Id this DataModel is set to.
	 * 
	 * @param id
	 *            A new Energy Set.
	 */
	public void changeSelectedEnergyId(String id) {
		// An id not in the list gives -1; MeshCell.getColor clamps a negative index to 0, so
		// drawing falls back to the first set.
		selectedEnergyId = energyIdList.indexOf(id);
		updateObservers();
	}

	/**
	 * From a mouse point and scale value in relation to the mesh's original
	 * size, get the MeshCell that is at that location. This method is used to
	 * locate a MeshCell that a mouse is clicking on.
	 * 
	 * @param point
	 *            The Point of the mouse.
	 * @param scale
	 *            The scale of the mesh model.
	 * @return The MeshCell that contains the point.
	 */
	public MeshCell GetMeshCell(Point point, float scale) {
		for (MeshCell model : cellList) {
			if (model.contains(point, scale)) {
				return model;
			}
		}
		return null;
	}

	// Do the job of reading the mesh file and updating the data model, along
	// with updating the progress labels of the file import.
	public void ReadFile() throws IOException {
			DataInputStream in = new DataInputStream(new BufferedInputStream(
					new FileInputStream(inputFile)));
			subProcessText.setText("checking endianess");
			// available() is taken as the whole file length and passed to the endianness check, so
			// the stream must be unread at this point.
			flength = in.available();
			JInputStream bin = new JInputStream(in);

			// Check the Endianess
			is = bin.isRight(flength);
			subProcessText.setText(is + "");
			// Byte order must be fixed before the first getInt, since every following count and
			// length depends on it.
			bin.setLittleEndian(is);

			// Read the Number of cells
			numberofCells = bin.getInt();
			numberofSets = bin.getInt();
			cellList = new Vector<MeshCell>(numberofCells);

			energyIdList = new Vector<String>(numberofSets);

			System.out.println("Number of Cells:" + numberofCells);
			System.out.println("Number of Sets:" + numberofSets);

			// Group number
			groups = (numberofSets - 1) / 3;

			int recordLength = bin.getInt();

			subProcessText.setText("Initializing color data");
			// Color mapping
			double[][] red = new double[numberofCells][];

			double[][] green = new double[numberofCells][];

			double[][] blue = new double[numberofCells][];

			// Initialize Color mapping
			for (int i = 0; i < numberofCells; i++) {
				red[i] = new double[numberofSets];
				green[i] = new double[numberofSets];
				blue[i] = new double[numberofSets];
			}

			// Reading grid field
			recordLength = bin.getInt();

			// Read number of points on the first element
			recordLength = bin.getInt();
			MeshCell currentCell = new MeshCell();
			currentCell.npoints = recordLength;
			step++;

			// Reading Mesh Cell
			for (int j = 0; j < recordLength; j++) {
				currentCell.addPoint(bin.getDouble(), bin.getDouble());
			}
			// The first cell seeds the bounding box, so updateBoundingBox can compare against real
			// coordinates instead of zeros.
			boundingBox.x = currentCell.getLeftMostX();
			boundingBox.y = currentCell.getBottomMostY();
			boundingBox.width = currentCell.getRightMostX() - boundingBox.x;
			boundingBox.height = currentCell.getTopMostY() - boundingBox.y;
			cellList.add(currentCell);

			// Reading second part of the grid count
			recordLength = bin.getInt();

			// Cell 0 was read above, so this loop starts at 1; with numberofCells of 0 or less the
			// first cell is still read.
			for (int i = 1; i < numberofCells; i++) {
				// First part of the grid count
				recordLength = bin.getInt();

				// Read number of points on the element
				recordLength = bin.getInt();
				currentCell = new MeshCell();
				currentCell.npoints = recordLength;

				// Reading Mesh Cell
				for (int j = 0; j < recordLength; j++) {
					currentCell.addPoint(bin.getDouble(), bin.getDouble());
				}

				updateBoundingBox(currentCell);
				cellList.add(currentCell);
				// Read second part of the grid count
				recordLength = bin.getInt();
			}

			step += 10;

			// -----------READ ENERGY SETS ID-----------

			// First energy Set record length
			int characterLength = bin.getInt();

			// Every energy set id is read with the first record's length, so all ids are taken as
			// equal width.
			energyIdList.add(bin.readFixedString(characterLength));

			// Remaining energy Sets, each preceded by record lengths
			for (int i = 1; i < numberofSets; i++) {
				// Eight bytes skip the trailing length of the previous record and the leading
				// length of the next one.
				bin.ignoreBytes(8);
				energyIdList.add(bin.readFixedString(characterLength));
			}
			// Second values record length
			bin.ignoreBytes(4);

			step += 10;

			// READ ENERGY SETS RATIO
			// Red color
			for (int i = 0; i < numberofCells; i++) {
				// record length
				bin.ignoreBytes(8);
				// Reading energy sets values
				for (int k = 0; k < numberofSets; k++) {
					red[i][k] = bin.getFloat();
				}
				// Second record length
				bin.ignoreBytes(4);

			}

			// Green Color
			for (int i = 0; i < numberofCells; i++) {
				// record length
				bin.ignoreBytes(8);

				// Reading energy sets values
				for (int k = 0; k < numberofSets; k++) {
					green[i][k] = bin.getFloat();

				}
				// Second record length
				bin.ignoreBytes(4);
			}

			// Blue Color
			for (int i = 0; i < numberofCells; i++) {

				// record length
				bin.ignoreBytes(8);

				// Reading energy sets values
				for (int k = 0; k < numberofSets; k++) {
					blue[i][k] = bin.getFloat();

				}
				// Second record length
				bin.ignoreBytes(4);
			}

			in.close();

			JColor tempColor;
			// The colour at set index j is both stored on the cell and filed under its category,
			// so one JColor object is shared by both.
			for (int i = 0; i < cellList.size(); i++) {
				currentCell = cellList.get(i);
				for (int j = 0; j < numberofSets; j++) {
					tempColor = new JColor((float) red[i][j],
							(float) green[i][j], (float) blue[i][j]);

					currentCell.colorList.add(tempColor);

					splitIdHash(j, tempColor);

				}

			}

			red = null;
			blue = null;
			green = null;

			// Translate all points so the bounding box starts at the origin.
			transVector.x = boundingBox.x;
			transVector.y = boundingBox.y;
			Point2D.Double p;
			for (int i = 0; i < cellList.size(); i++) {
				currentCell = cellList.get(i);
				for (int j = 0; j < currentCell.npoints; j++) {
					p = currentCell.points.get(j);
					p.x -= transVector.x;
					p.y -= transVector.y;
				}
			}
	}

	// Split the Id hash into different categories.
	private void splitIdHash(int j, JColor tempColor) {
		ColorChoice colorChoice;
		// Cells with the same packed RGB share one ColorChoice, so changing that choice recolours
		// all of them together.
		if (j == 0) {
			colorChoice = colorHashMixture.get(tempColor.getRGB());
			if (colorChoice == null) {
				colorChoice = new ColorChoice();
				colorHashMixture.put(tempColor.getRGB(), colorChoice);
			}
			colorChoice.addCell(tempColor);
		} else if (j <= groups) {
			colorChoice = colorHashNeutron.get(tempColor.getRGB());
			if (colorChoice == null) {
				colorChoice = new ColorChoice();
				colorHashNeutron.put(tempColor.getRGB(), colorChoice);
			}
			colorChoice.addCell(tempColor);
		} else if (j <= 2 * groups) {
			colorChoice = colorHashFission.get(tempColor.getRGB());
			if (colorChoice == null) {
				colorChoice = new ColorChoice();
				colorHashFission.put(tempColor.getRGB(), colorChoice);
			}
			colorChoice.addCell(tempColor);
		} else {
			colorChoice = colorHashCapture.get(tempColor.getRGB());
			if (colorChoice == null) {
				colorChoice = new ColorChoice();
				colorHashCapture.put(tempColor.getRGB(), colorChoice);
			}
			colorChoice.addCell(tempColor);
		}

	}

	/**
	 * The left and bottom edges are updated before the width and height tests, so those tests
	 * measure against the new origin.
	 */
	private void updateBoundingBox(MeshCell cell) {
		double xleft = cell.getLeftMostX();
		double xright = cell.getRightMostX();
		double yup = cell.getTopMostY();
		double ydown = cell.getBottomMostY();

		// Update the maxima and minima.
		if (xleft < boundingBox.x) {
			boundingBox.width += boundingBox.x - xleft;
			boundingBox.x = xleft;
		}
		if (ydown < boundingBox.y) {
			boundingBox.height += boundingBox.y - ydown;
			boundingBox.y = ydown;
		}
		// Width is recomputed from the possibly moved x; moving the origin grows the width so
		// the right edge stays in place.
		if (xright > (boundingBox.x + boundingBox.width))
			boundingBox.width = xright - boundingBox.x;
		if (yup > (boundingBox.y + boundingBox.height))
			boundingBox.height = yup - boundingBox.y;
	}

	/**
	 * A class which stores information of a color code.
	 * 
	 * 
	 */
	class JColor {
		Color color;

		JColor(float r, float g, float b) {
			color = new Color(r, g, b);
		}

		JColor(int rgb) {
			color = new Color(rgb);
		}

		/**
		 * Change to the specific color.
		 * 
		 * @param rgb
		 *            integer encoding of a color.
		 */
		public void changeColor(int rgb) {
			color = new Color(rgb);
		}

		/**
		 * Get the integer encoding of the color.
		 * 
		 * @return An integer encoding of the color.
		 */
		public int getRGB() {
			return color.getRGB();
		}

	}

	/**
	 * A specific class for managing a group of colors to provide the dynamic
	 * features for changing the color, as well as other functions in color
	 * customization.
	 * 
	 * 
	 */
	class ColorChoice {
		Color originalColor;
		Color currentColor;
		Vector<JColor> nodeList = null;

		/**
		 * Until addCell is called, the colour fields are null and the colour methods throw.
		 */
		ColorChoice() {

		}

		ColorChoice(JColor firstColor) {
			addCell(firstColor);
		}

		/**
		 * Add a color to this ColorChoice's groups.
		 * 
		 * @param cellColor
		 *            new JColor object.
		 */
		public void addCell(JColor cellColor) {
			// Only the first added colour sets the original and current colour; later ones are
			// just recorded.
			if (nodeList == null) {
				nodeList = new Vector<JColor>();
				originalColor = new Color(cellColor.getRGB());
				currentColor = new Color(cellColor.getRGB());
			}
			nodeList.add(cellColor);
		}

		/**
		 * Change this ColorChoice's color based on the given int integer
		 * encoding of a color.
		 * 
		 * @param rgb
		 *            input int encoding of a color.
		 */
		public void changeColor(int rgb) {
			// The incoming value is normalised through Color before it is copied to every member.
			currentColor = new Color(rgb);
			for (JColor c : nodeList)
				c.changeColor(currentColor.getRGB());
		}

		/**
		 * Change this ColorChoice's color based on the given Color object.
		 * 
		 * @param newColor
		 *            new color.
		 */
		public void changeColor(Color newColor) {
			changeColor(newColor.getRGB());
		}

		public int getAlpha() {
			return currentColor.getAlpha();
		}

		public int getGreen() {
			return currentColor.getGreen();
		}

		public int getBlue() {
			return currentColor.getBlue();
		}

		public int getRed() {
			return currentColor.getRed();
		}

		public int getRGB() {
			return currentColor.getRGB();
		}

		/**
		 * Get a new color based on this ColorChoice's color.
		 * 
		 * @return A new color based on this ColorChoice's color.
		 */
		public Color getColor() {
			return new Color(currentColor.getRGB());
		}

		/**
		 * Change the color of this ColorChoice based on the three input values
		 * of Red, Green, and Blue.
		 * 
		 * @param r
		 *            Red value.
		 * @param g
		 *            Green value.
		 * @param b
		 *            Blue value.
		 */
		public void setColor(int r, int g, int b) {
			currentColor = new Color(r, g, b);

		}

		/**
		 * Change the color of this ColorChoice based on the an integer encoding
		 * of a color.
		 * 
		 * @param rgb
		 *            A color encoding.
		 */
		public void setColor(int rgb) {
			currentColor = new Color(rgb);
		}

		public void resetColor() {
			changeColor(originalColor.getRGB());
		}

	}

	/**
	 * A class that stores information of an item in the mesh model along with
	 * its scores. A Mesh Cell can be an element, node or line depending on the
	 * file source.
	 * 
	 * 
	 */
	public class MeshCell {

		Vector<JColor> colorList = new Vector<JColor>();
		Vector<Point2D.Double> points = new Vector<Point2D.Double>();
		int npoints = 0;

		MeshCell() {

		}

		/**
		 * Get the color encoding of this MeshCell based on its index in the
		 * energy sets.
		 * 
		 * @param index
		 *            The index of this MeshCell's energy set.
		 * @return An integer encoding of the color.
		 */
		public int getColor(int index) {
			// An out-of-range index is clamped to the nearest valid set; a cell with no colours
			// still throws.
			if (index < 0)
				index = 0;
			if (index >= colorList.size())
				index = colorList.size() - 1;
			return (colorList.get(index)).getRGB();
		}

		/**
		 * Get a polygon representing this MeshCell, based on the scale of the
		 * mesh containing this MeshCell and a translation Point.
		 * 
		 * @param scale
		 *            The scale of the mesh containing this MeshCell.
		 * @param translation
		 *            A Point to translate by
		 * @return A new polygon representing this MeshCell.
		 */
		public Polygon getGeometry(float scale, Point translation) {
			Polygon polygon = new Polygon();
			Point2D.Double p;
			// Points are scaled, cut to int, then offset; the point is added in the loop update,
			// after next().
			for (Iterator<Point2D.Double> i = points.iterator(); i.hasNext(); polygon
					.addPoint((int) (scale * p.x) + translation.x, (int) (scale * p.y)
							+ translation.y))
				p = i.next();

			return polygon;
		}

		/**
		 * Check if this MeshCell contains the given point, based on the scale
		 * of the mesh this MeshCell is in.
		 * 
		 * @param point
		 *            The point to check for.
		 * @param scale
		 *            The scale of the mesh.
		 * @return true if this MeshCell contains the given point, otherwise
		 *         false.
		 */
		public boolean contains(Point point, float scale) {
			Polygon polygon = new Polygon();
			Point2D.Double p;
			// Uses the same scaling as getGeometry but without translation, so the point must be
			// given relative to the mesh origin.
			for (Iterator<Point2D.Double> i = points.iterator(); i.hasNext(); polygon
					.addPoint((int) (scale * p.x), (int) (scale * p.y)))
				p = i.next();

			return polygon.contains(point);
		}

		/**
		 * Given a x and y decimal values, add a new Point2D representing them
		 * to this MeshCell.
		 * 
		 * @param x
		 *            The x value of the point.
		 * @param y
		 *            The y value of the point.
		 */
		public void addPoint(double x, double y) {
			addPoint(new Point2D.Double(x, y));
		}

		/**
		 * Add a Point2D to this MeshCell.
		 * 
		 * @param p
		 *            The point to add.
		 */
		public void addPoint(Point2D.Double p) {
			points.add(p);
		}

		/**
		 * Get the right-most x value of the points of this MeshCell.
		 * 
		 * @return The right-most x value of the points of this MeshCell.
		 */
		public double getRightMostX() {
			// Needs at least one point; the loop uses npoints, which must not be larger than
			// points.size().
			double x = points.get(0).x;
			for (int i = 1; i < npoints; i++)
				if (points.get(i).x > x)
					x = points.get(i).x;
			return x;
		}

		/**
		 * Get the left-most x value of the points of this MeshCell.
		 * 
		 * @return The left-most x value of the points of this MeshCell.
		 */
		public double getLeftMostX() {
			double x = points.get(0).x;
			for (int i = 1; i < npoints; i++)
				if (points.get(i).x < x)
					x = points.get(i).x;
			return x;
		}

		/**
		 * Get the bottom-most y value of the points of this MeshCell.
		 * 
		 * @return The bottom-most y value of the points of this MeshCell.
		 */
		public double getBottomMostY() {
			double y = points.get(0).y;
			for (int i = 1; i < npoints; i++)
        {
        if (points.get(i).y < y)
          y = points.get(i).y;
        }

			return y;
		}

		/**
		 * Get the top-most y value of the points of this MeshCell.
		 * 
		 * @return The top-most y value of the points of this MeshCell.
		 */
		public double getTopMostY() {
			double y = points.get(0).y;
			for (int i = 1; i < npoints; i++)
      {
        if (points.get(i).y >y)
          y = points.get(i).y;
        }

			return y;
		}

		/**
		 * Get the Point2D with the greatest x value and smallest y value.
		 * 
		 * @return A Point2D.
		 */
		Point2D getRightBottomMostPoint() {
			double x = getRightMostX();
			double y = getBottomMostY();
			return new Point2D.Double(x, y);
		}

		/**
		 * Get the Point2D with the smallest x value and greatest y value.
		 * 
		 * @return A Point2D.
		 */
		public Point2D getLeftTopMostPoint() {
			double x = getLeftMostX();
			double y = getTopMostY();
			// Return top left point
			return new Point2D.Double(x, y);
		}
	}
}
