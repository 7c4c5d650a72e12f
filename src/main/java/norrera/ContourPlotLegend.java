/*
 * Builds a scrollable legend for one NEWT data model, with one column for each key of the model's
 * colorHashList. Each column has a header button with the group's label, then swatch buttons for
 * that group's color choices, sorted by RGB value. The columns sit side by side in one
 * GridBagLayout row, each with an equal horizontal weight. Pressing a column's header puts each of
 * its choices back to its original color and tells the model's observers.
 */
package norrera;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ContourPlotLegend extends JScrollPane
{
	NEWTDataModel model;
	GridBagLayout layout = new GridBagLayout();
    GridBagConstraints layoutConstraint = new GridBagConstraints();
	
	JPanel subPanel = new JPanel(layout);
	
	Vector<ContourEnergyIdLegendColumn> energyColumns;
	
	public ContourPlotLegend(NEWTDataModel cellModel)
	{
		 model = cellModel;
         int counter = 0;
         energyColumns = new Vector<ContourEnergyIdLegendColumn>();

         for (String label : model.colorHashList.keySet())
         {
             ContourEnergyIdLegendColumn legendColumn = new ContourEnergyIdLegendColumn(label);
             // The model has to be set before PopulateColumn runs, because PopulateColumn hands it
             // to each swatch button.
             legendColumn.model = model;
             legendColumn.PopulateColumn(model.colorHashList.get(label).values());
             energyColumns.add(legendColumn);
         }
         
         layoutConstraint.gridy = 0;
         layoutConstraint.gridx = 0;
         for(counter = 0; counter < energyColumns.size(); counter++)
         {
        	 layoutConstraint.anchor = GridBagConstraints.PAGE_START;
        	 // gridx goes up before each add, so the first column lands in cell 1 rather than cell
        	 // 0.
        	 layoutConstraint.gridx++;
        	 // Each column gets an equal share of spare width; with 4 columns weightx is 0.25.
        	 layoutConstraint.weightx = (1/(float)energyColumns.size()) * 1f;
             subPanel.add(energyColumns.get(counter), layoutConstraint);
         }
		
		 super.setViewportView(subPanel);
	}
	
	class ContourEnergyIdLegendColumn extends JPanel
	{
		JButton labelButton;
		GridBagConstraints constraints;
		Vector<NEWTDataModel.ColorChoice> colorChoices;
        NEWTDataModel model;

		ContourEnergyIdLegendColumn(String title)
		{
			setLayout(new GridBagLayout());
			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			
			colorChoices = new Vector<NEWTDataModel.ColorChoice>();
			
			labelButton = new JButton(title);
            labelButton.setToolTipText("Reset this group");
            labelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ResetColumn();
                }
            });
			add(labelButton, constraints);
			// Row 0 holds the header, so the swatches start at row 1, and PopulateColumn keeps
			// moving gridy down.
			constraints.gridy++;
		}

		
		public void PopulateColumn(Collection<NEWTDataModel.ColorChoice> choices)
		{
			for (NEWTDataModel.ColorChoice choice : choices)
			{
				AddChoice(choice);
			}
			
			// Sorting has to come before the buttons are made, because they are added top to
			// bottom in list order.
			SortChoices();
			
			ColorChoiceButton colorButton;
			
			for (NEWTDataModel.ColorChoice choice : colorChoices)
			{
				colorButton = new ColorChoiceButton(choice, model, null);
				add(colorButton, constraints);
				constraints.gridy++;
			}
			
		}
		

		public void AddChoice(NEWTDataModel.ColorChoice choice)
		{
			colorChoices.add(choice);
		}
		
		public void SortChoices()
		{
			Collections.sort(colorChoices, new ComponentCompareAscending());
		}
        
        public void ResetColumn()
        {
            for (NEWTDataModel.ColorChoice choice : colorChoices)
            {
                choice.changeColor(choice.originalColor);
            }
            // Repaints the parent so each swatch redraws in its restored color; the column must
            // already be inside a container when this runs.
            getParent().repaint();
            if (model != null)
            {
                model.updateObservers();
            }
        }
				
	}
	
}
