package norrera;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 * Creates the Panel that contains the ContourPlotPanel and has options that
 * alter that panel.
 */
public class NorreRaPanel extends JFrame {
	JComboBox energyIdMenu;																					// contains
																											// selectable
																											// energy
																											// ids
	JComboBox zoomMenu;
	String[] zoomOptions;
	JLabel mouseCorr;
	final int zoomMax = 50000;
	final int zoomMin = 10;
	int zoomfactor;
	int oldzoomfactor;
	String oldZoom;
	JToggleButton colorToggle;																				// toggles
																											// color
																											// on and
																											// off
	JToggleButton gridToggle;																				// toggles
																											// grid
																											// on and
																											// off
	ContourPlotPanel plotRegion;
	EnergyIdPanel energyIdPanel;
	JScrollPane centerPanel;
	JPanel entireRegion;
	JPanel colorLegend;
	JFrame myFrame;
	NEWTDataModel model;
	JPanel contourHeaderBox;
	double timeEllapsed;
	Point framePos = new Point(0, 40);
	NEWTDataModel.MeshCell selectedModel;
	JPanel mouseHoverBox;

	String geometryLabel = "Geom:";

	/*
	 * Constructor that passes through the mesh cell model data
	 */
	public NorreRaPanel(NEWTDataModel cellModel) {
		// Zoom is held as a percentage; 100 means scale 1.0, matching index 5 of the zoom menu.
		zoomfactor = 100;
		oldzoomfactor = zoomfactor;

		model = cellModel;

		entireRegion = new JPanel();
		entireRegion.setLayout(new BorderLayout());

		setupHeader();

		plotRegion = new ContourPlotPanel(model);
		plotRegion.myFrame = this;
		plotRegion.addMouseMotionListener(new MouseMotionListener() {

			@Override
			public void mouseDragged(MouseEvent e) {

			}

			@Override
			public void mouseMoved(MouseEvent e) {
				setColorLabel(new Point(e.getX(), e.getY()));
			}

		});
		centerPanel = new JScrollPane(plotRegion);

		// The scroll pane starts at the plot's preferred size so that pack sizes the frame around
		// the whole plot.
		centerPanel.setPreferredSize(plotRegion.getPreferredSize());
		entireRegion.add(centerPanel, BorderLayout.CENTER);

		setMinimumSize(plotRegion.getMinimumSize());

		add(entireRegion);
		setTitle(model.file + " Plot");

		pack();

		setVisible(true);
	}

	/*
	 * Set the Mouse label that shows rgb values where the cursor is
	 * 
	 * @params Point point - Takes in the current Point coordinates of the mouse
	 */
	public void setColorLabel(Point point) {
		// Mouse coordinates are shifted into plot space by subtracting the plot origin; a mouse at
		// 120,80 with origin 20,30 gives x 100, y 50.
		int x = (int) point.getX() - plotRegion.originX;
		int y = (int) point.getY() - plotRegion.originY;
		String label = String.format("x: %-10d y: %-10d rgb: ", x, y);
		// Only points inside the plot bounds look up a cell; outside, the label and colour box
		// stay at their last values.
		if (point.getX() >= plotRegion.GetPlotOrigin().x && point.getY() >= plotRegion.GetPlotOrigin().y && point.getX() <= plotRegion.GetPlotBound().x
				&& point.getY() <= plotRegion.GetPlotBound().y) {
			selectedModel = model.GetMeshCell(new Point(x, y), plotRegion.scaleFactor);

			if (selectedModel == null)
				mouseCorr.setText(label);
			else {
				// The hover box shows the packed RGB colour of the cell under the cursor for the
				// currently selected energy id.
				mouseHoverBox.setBackground(new Color(selectedModel.getColor(model.selectedEnergyId)));
				mouseCorr.setText(label);
			}
		}
	}

	/*
	 * Sets the Zoom factor for the contour plot accepts a string that is parsed
	 * as an integer
	 * 
	 * @param String newzoom - the value that has been input to the zoom field
	 */
	public void setZoom(String newzoom) {
		// Invalid text falls back to the previous zoom, and out-of-range values are clamped,
		// before any comparison.
		int newzoomfactor = filterZoom(newzoom);
		// Skips redrawing when the value equals the current zoomfactor.
		if (zoomfactor == newzoomfactor) {
			return;
		}
		oldzoomfactor = zoomfactor;
		zoomfactor = newzoomfactor;
		// The plot takes a scale rather than a percentage; 250 becomes 2.5f.
		plotRegion.setZoomFactor(zoomfactor / 100.0f);

	}

	/*
	 * Uses filterZoom(int newzoomfactor) to filter bad inputs
	 * 
	 * @param String newzoom - the value that has been input to the zoom field
	 */
	public int filterZoom(String newzoom) {
		int newzoomfactor = 1;
		try {
			newzoomfactor = Integer.parseInt(newzoom);
		} catch (NumberFormatException e) {
			// Puts the previous value back into the editable combo box so the text shown matches
			// the zoom in effect.
			zoomMenu.setSelectedItem(oldzoomfactor + "");
			return oldzoomfactor;
		}

		newzoomfactor = filterZoom(newzoomfactor);

		return newzoomfactor;
	}

	/*
	 * Filters bad user inputs to the zoom field. Checks to make sure the zoom
	 * is not greater than the zoomMax or less the zoomMin returns either the
	 * correct new zoom value or 10 or 50000
	 * 
	 * @param int newzoomfactor - the value that has been input to the zoom field
	 */
	public int filterZoom(int newzoomfactor) {
		// Clamps to the range 10 to 50000; setting the combo item fires its listener again, which
		// re-enters setZoom with the clamped text.
		if (newzoomfactor > zoomMax) {
			newzoomfactor = zoomMax;
			System.err.println("Zoomfactor greater then max zoom, reverted to:50000");
			zoomMenu.setSelectedItem("50000");
		} else if (newzoomfactor < zoomMin) {
			newzoomfactor = zoomMin;
			System.err.println("Zoomfactor less then min zoom, reverted to:10");
			zoomMenu.setSelectedItem("10");

		}

		return newzoomfactor;
	}

	/*
	 * Set up the header panel of the frame
	 */
	private void setupHeader() {
		GridBagConstraints constraint = new GridBagConstraints();
		colorToggle = new JToggleButton("Color: On");
		gridToggle = new JToggleButton(geometryLabel + "On");
		mouseCorr = new JLabel("x: y:");
		mouseHoverBox = new JPanel();
		// setSize has little effect under GridBagLayout, which sizes by preferred size.
		mouseHoverBox.setSize(40, 15);

		colorToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The label is set from the state before toggling, so it names the state the
				// toggle is about to switch into.
				if (model.colorOn == true)
					colorToggle.setText("Color:Off");
				else
					colorToggle.setText("Color:On");

				model.toggleColor();
			}
		});

		gridToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (model.gridOn == true)
					gridToggle.setText(geometryLabel + "Off");
				else
					gridToggle.setText(geometryLabel + ":On");

				model.toggleGrid();
			}
		});

		zoomOptions = new String[] { "600", "500", "400", "300", "200", "100", "75", "50", "25", "10" };
		zoomMenu = new JComboBox(zoomOptions);
		// Index 5 is "100", matching the initial zoomfactor.
		zoomMenu.setSelectedIndex(5);
		oldZoom = zoomOptions[zoomMenu.getSelectedIndex()];
		// Editable so any integer percentage can be typed, which is why filterZoom has to cope
		// with text that is not a number.
		zoomMenu.setEditable(true);
		zoomMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				String zoom = (String) cb.getSelectedItem();

				setZoom(zoom);

			}
		});

		contourHeaderBox = new JPanel(new GridBagLayout());
		constraint.weightx = 0;
		constraint.weighty = 0;
		constraint.gridx = 0;
		contourHeaderBox.add(colorToggle, constraint);
		constraint.gridx++;
		contourHeaderBox.add(gridToggle, constraint);
		constraint.gridx++;
		Box temp = Box.createHorizontalBox();
		temp.add(Box.createRigidArea(new Dimension(10, 5)));
		temp.add(new JLabel("Zoom:"));
		contourHeaderBox.add(temp, constraint);
		constraint.gridx++;
		contourHeaderBox.add(zoomMenu);
		constraint.gridx++;
		contourHeaderBox.add(mouseCorr, constraint);
		constraint.gridx++;
		contourHeaderBox.add(mouseHoverBox, constraint);
		constraint.gridx++;
		// The last cell takes all spare width, keeping the controls packed to the left.
		constraint.weightx = 1;
		contourHeaderBox.add(Box.createHorizontalBox(), constraint);
		entireRegion.add(contourHeaderBox, BorderLayout.PAGE_START);

	}
}
