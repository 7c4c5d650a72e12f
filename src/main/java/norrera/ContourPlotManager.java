/*
 * Opens one plot window for each NEWT data file and keeps the shared Energy Id and legend windows
 * in step with them. AddNewPlot loads the model and builds its NorreRaPanel. On first use it
 * creates both shared panels near the right edge of the screen. It registers each window with the
 * WindowManager and adds the model to both panels. Closing a plot window calls destroyModel, which
 * unregisters that frame and takes its model out of the lists before destroying it.
 */
package norrera;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.daltedor.javapeno.gui.windows.WindowManager;

public class ContourPlotManager
{
	EnergyIdPanel energyIdPanel;
	ContourPlotLegendPanel legendPanel;
	
	Vector<NEWTDataModel> models;
	Vector<NorreRaPanel> plotFrames;
    WindowManager jpWindowManager = WindowManager.getWindowManager();
    NEWTDataModel model;

	
	public ContourPlotManager()
	{
		models = new Vector<NEWTDataModel>();
        plotFrames = new Vector<NorreRaPanel>();
    }
	
	public void AddNewPlot(String file)
	{
		int windowWidth = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width;
		long timeEllapsed = System.currentTimeMillis();
		try
		{
			// If parsing throws any exception, the error is shown in a dialog and the method
			// returns before anything is added to the lists.
			model = new NEWTDataModel(file);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String error = "Error reading: " + file + "\nFile does not conform to NEWT data\n";
			JOptionPane.showMessageDialog(null, error, "File Format Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
        NorreRaPanel contourPanel = new NorreRaPanel(model);
		models.add(model);
        plotFrames.add(contourPanel);
		
		// Integer division by 1000 cuts off the fraction, so a 1.8 s load prints as 1 second.
		System.err.println("Time to Load: "+ (System.currentTimeMillis() - timeEllapsed)/1000 + " seconds");
		
		contourPanel.setLocation(0,40);
		contourPanel.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
                System.out.println("Closing Window: " + model.file);
                destroyModel(e);
			}
		});
		
		// The containsFrame checks keep any frame from being registered twice with the window
		// manager.
		if (jpWindowManager.containsFrame(contourPanel) == false)
        {
            jpWindowManager.addFrameToList(contourPanel);
        }

        if (energyIdPanel == null)
		{
			energyIdPanel = new EnergyIdPanel();
			energyIdPanel.myFrame.setLocation(new Point(windowWidth - energyIdPanel.getWidth() - 10,260));
			energyIdPanel.SetVisible(true);
		}
        if (jpWindowManager.containsFrame(energyIdPanel.myFrame) == false)
        {
            jpWindowManager.addFrameToList(energyIdPanel.myFrame);
        }

        energyIdPanel.AddModel(model);
			
		if (legendPanel == null)
		{
			legendPanel = new ContourPlotLegendPanel();
			legendPanel.myFrame.setLocation(new Point(windowWidth - legendPanel.getWidth() - 10,40));
			legendPanel.SetVisible(true);
		}
        if (jpWindowManager.containsFrame(legendPanel.myFrame) == false)
        {
            jpWindowManager.addFrameToList(legendPanel.myFrame);
        }
		legendPanel.AddModel(model);
		
	}
    public void destroyModel(WindowEvent e)
    {
        // The event source is the NorreRaPanel being closed, and its own model is the one removed
        // everywhere below.
        NorreRaPanel frame = (NorreRaPanel) e.getSource();
        jpWindowManager.removeFrame(frame);
        energyIdPanel.models.remove(frame.model);
        models.remove(frame.model);
        plotFrames.remove(frame);
        frame.model.destroy();
    }
}
