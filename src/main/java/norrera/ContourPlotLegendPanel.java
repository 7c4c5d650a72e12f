/*
 * Holds one legend tab for each loaded model, inside its own frame, with each tab titled by the
 * model's file. The constructor creates and packs the frame. AddModel adds a tab and selects it,
 * gives the tab's component to the model, and shows the frame.
 */
package norrera;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ContourPlotLegendPanel extends JPanel
{
	JTabbedPane tabbedPane = new JTabbedPane();
    JFrame myFrame;
	
	ContourPlotLegendPanel()
	{
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		tabbedPane.setPreferredSize(new Dimension(400,200));
		this.setLayout(new BorderLayout());
		this.add(tabbedPane, BorderLayout.CENTER);
		
		myFrame = new JFrame("Contour Plot Legend");
		myFrame.setLayout(new BorderLayout());
		myFrame.add(this, BorderLayout.CENTER);
		myFrame.pack();
	}

	public void AddModel(NEWTDataModel newModel)
	{
		ContourPlotLegend plotLegend = new ContourPlotLegend(newModel);
		
		
		tabbedPane.add(newModel.file, plotLegend);
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);

        // The new tab is the last one, so index getTabCount()-1 gets the ContourPlotLegend that
        // was just added.
        newModel.addToTabList(tabbedPane.getComponentAt(tabbedPane.getTabCount() - 1));
		tabbedPane.revalidate();
		
		myFrame.validate();
		SetVisible(true);
	}

    public void SetVisible(boolean visible)
    {
        if (myFrame != null)
        {
            myFrame.setVisible(visible);
        }
    }
}
