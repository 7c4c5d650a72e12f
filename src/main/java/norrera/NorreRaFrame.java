package norrera;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Creates a new Contour Plot Frame to hold mesh cell model data
 */
public class NorreRaFrame extends JFrame {
	JTabbedPane tabbedPane;
	JPanel myPanel = new JPanel(new BorderLayout());

	NorreRaFrame() {
		tabbedPane = new JTabbedPane();
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		myPanel.add(tabbedPane, BorderLayout.CENTER);

		setTitle("Contour Plot Panel");
		setLayout(new BorderLayout());
		add(myPanel, BorderLayout.CENTER);
		pack();
	}

	/*
	 * Adds the passed in Model to the tabbed frame
	 */
	public void AddModel(NEWTDataModel cellModel) {
		NorreRaPanel cpp = new NorreRaPanel(cellModel);
		// The tab title is the model's file name, so two models with the same file name get tabs
		// with the same title.
		tabbedPane.add(cellModel.file, cpp);
		// Selects the tab just added, so the newest model is the one on view.
		tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
		validate();
		setVisible(true);
	}

}
