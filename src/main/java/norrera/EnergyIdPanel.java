package norrera;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.daltedor.javapeno.gui.list.FilteredJList;

/**
 * A JPanel that lists the Energy Ids of a model in a JList. When the user
 * selects an entry in the JList it sets the model's selected Energy Id to the
 * selected index.
 */
public class EnergyIdPanel extends JPanel {
	Vector<NEWTDataModel> models;
	NEWTDataModel model;
	FilteredJList energyIdList;
	JScrollPane scrollPane;
	JTabbedPane tabbedPane;
	JFrame myFrame;
	final int width = 250;
	final int height = 600;

	/*
	 * Constructor that does not take any values
	 */
	public EnergyIdPanel() {
		tabbedPane = new JTabbedPane();
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setPreferredSize(new Dimension(150, 400));
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		myFrame = new JFrame("Energy Id Panel");
		myFrame.setLayout(new BorderLayout());
		myFrame.add(this, BorderLayout.CENTER);
		myFrame.pack();
		models = new Vector<NEWTDataModel>();

	}

	/*
	 * Adds the passed in Model to the tabbed frame
	 */
	public void AddModel(NEWTDataModel newModel) {
		// The new model becomes the current one, and its position in models must match its tab
		// index for the listener below.
		this.model = newModel;
		models.add(model);

		energyIdList = new FilteredJList(model.energyIdList.toArray());

		energyIdList.addListSelectionListener(new ListSelectionListener() {
			/* listens for the selection of a value in the JList */
			public void valueChanged(ListSelectionEvent e) {
				FilteredJList list = (FilteredJList) e.getSource();
				// Selection is cleared when filtering, so empty selections are ignored.
				if (list.isSelectionEmpty())
					return;

				// Looks up the model by the selected tab index, which relies on tabs and models
				// being added in the same order and never removed.
				models.get(tabbedPane.getSelectedIndex()).changeSelectedEnergyId(list.getSelectedIndex());
			}
		});

		scrollPane = new JScrollPane(energyIdList);
		scrollPane.setPreferredSize(new Dimension(width, height));
		tabbedPane.add(model.file, scrollPane);
		tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
		// Registers the new tab's component with the model.
		model.addToTabList(tabbedPane.getComponentAt(tabbedPane.getTabCount() - 1));
		myFrame.validate();
		myFrame.setVisible(true);
	}

	/*
	 * Constructor that takes in the Model and a boolean to indicate whether or
	 * not to create a new Frame
	 * 
	 * @params NEWTDataModel meshCellModel - the model containing the mesh cell
	 * data and energy ids boolean standalone - if true instantiate a frame
	 */
	public EnergyIdPanel(NEWTDataModel meshCellModel, boolean standalone) {
		this.model = meshCellModel;

		energyIdList = new FilteredJList(model.energyIdList.toArray());

		energyIdList.addListSelectionListener(new ListSelectionListener() {
			/* listens for the selection of a value in the JList */
			public void valueChanged(ListSelectionEvent e) {
				FilteredJList list = (FilteredJList) e.getSource();
				if (list.isSelectionEmpty())
					return;

				// The list index is passed as the energy id index, so it assumes the list is not
				// reordered relative to energyIdList.
				model.changeSelectedEnergyId(list.getSelectedIndex());
			}
		});
		this.scrollPane = new JScrollPane(energyIdList);
		scrollPane.setPreferredSize(new Dimension(width, height));
		add(scrollPane);
		if (standalone) {
			myFrame = new JFrame("Energy Id List");
			// Closing the window is disabled; visibility is controlled through SetVisible.
			myFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			myFrame.add(this);
			myFrame.setLocation(new Point(300, 200));
			myFrame.setResizable(false);
			myFrame.setVisible(true);
			// pack runs after setVisible, so the frame can be shown briefly at its unpacked size.
			myFrame.pack();
		}
	}

	/*
	 * If the frame is active, hide or show it
	 */
	public void SetVisible(boolean visible) {
		if (myFrame != null)
			myFrame.setVisible(visible);
	}

}
