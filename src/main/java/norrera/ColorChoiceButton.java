/*
 * A small square button that shows one color choice of a NEWT data model and lets the user pick a
 * new color for it. A click opens a color dialog that starts on the choice's current color.
 * Confirming changes the choice, tells the model's observers so the plots redraw, and repaints the
 * button.
 */
package norrera;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;

public class ColorChoiceButton extends JButton
{
	NEWTDataModel.ColorChoice myChoice;	
    JColorChooser cChooser;
	NEWTDataModel cellModel;
	final int width=15;
	final int height=15;
    Rectangle myRect;
	
	ColorChoiceButton(NEWTDataModel.ColorChoice colorChoice, NEWTDataModel meshCellModel, JColorChooser colorChooser)
	{
		myChoice = colorChoice;
		cellModel = meshCellModel;
        if (colorChooser == null)
        {
            cChooser = new JColorChooser();
        }
        else
        {
            cChooser = colorChooser;
        }
        setBackground(myChoice.originalColor);
		setSize(new Dimension(width, height));
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Color newColor;
				newColor = JColorChooser.showDialog(null, "Change Color", myChoice.currentColor);
				// showDialog returns null when the dialog is cancelled, so a cancel changes
				// neither the choice nor the observers.
				if (newColor != null)
				{
					myChoice.changeColor(newColor);
					cellModel.updateObservers();
                    setBackground(newColor);
                    repaint();
				}
			}
		});
		
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
        super.paintComponent(g);
		// The swatch fills the whole button with the color from getColor(), painted over what
		// super.paintComponent drew.
		g2d.setPaint(myChoice.getColor());
        g2d.fill(new Rectangle(0,0,getWidth(),getHeight()));
	}
}
