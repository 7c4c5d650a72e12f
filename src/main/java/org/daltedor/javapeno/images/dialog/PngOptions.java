/*
 * A dialog that collects the pixel width and height for a PNG export and, optionally, a grayscale
 * flag. A showOptions overload fills in the fields, records the width/height ratio and shows the
 * dialog. When the dialog is built modal, that call blocks until OK or closing hides it, so the
 * getters then return the committed values. Pressing Enter in a size field, or moving focus out of
 * it, commits the typed number into plotWidth or plotHeight. While the fixed-ratio box is ticked,
 * committing one dimension recomputes the other from the ratio. Ticking grayscale stores the flag
 * and, for a 3D plot, switches its colour mode at once.
 */
package org.daltedor.javapeno.images.dialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;

/**
 *
 * PngOptions is the dialog box that asks for the desired width and height of the exported image.
 * The default width and height are the ones passed to showOptions.
 *
 */

public class PngOptions extends JDialog
{



	//stuff for pngOptions

	double plotHeight, plotWidth;
	/**
	 * Width divided by height, taken from the untruncated showOptions arguments and reset on each
	 * showOptions call; for example, 640 by 480 gives 1.333…, which widthFixed and heightFixed use
	 * to derive the other side.
	 */
	double originalRatio;





	/**
	 * Parent and modal go straight to JDialog; with modal true, setVisible(true) inside
	 * showOptions does not return until the dialog is hidden.
	 */
	public PngOptions (Frame parent, boolean modal) {

		super (parent, modal);
		setupComponents ();
	}


	private void setupComponents()
	{

		setTitle("Options for PNG File");

		addWindowListener(new java.awt.event.WindowAdapter()
		{

			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				// Closing the window hides and disposes the dialog exactly as OK does, so
				// plotWidth and plotHeight keep whatever was last committed.
				closeDialog(evt);
			}
		});

		okButton = new javax.swing.JButton();
		okButton.setText("OK");
		okButton.setMaximumSize(new java.awt.Dimension(150, 23));
		okButton.setMinimumSize(new java.awt.Dimension(20, 23));
		okButton.setPreferredSize(new java.awt.Dimension(70, 23));
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				okButtonActionPerformed(evt);
			}
		});

		txtWidth = new JTextField(5);
		txtWidth.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyPressed(java.awt.event.KeyEvent e)
			{
				txtWidthKeyPressed(e);

			}

		});
		// Committing on focus loss means a number typed without pressing Enter still counts when
		// focus moves elsewhere, for example to the OK button.
		txtWidth.addFocusListener(new java.awt.event.FocusAdapter()
		{
			public void focusLost(java.awt.event.FocusEvent e) {
				txtWidthFocusLost(e);
			}
		});
		txtHeight = new JTextField(5);
		txtHeight.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyPressed(java.awt.event.KeyEvent e)
			{
				txtHeightKeyPressed(e);
			}

		});

		txtHeight.addFocusListener(new java.awt.event.FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				txtHeightFocusLost(e);
			}
		});
		fixedSize = new JCheckBox("Fixed Aspect Ratio");
		// Starts ticked, so by default an edit to either side keeps the proportions set by
		// showOptions.
		fixedSize.setSelected(true);

		chkExportGray = new JCheckBox("Export As Grayscale:");
		chkExportGray.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkExport3DAction(e);
			}
		});

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gb);
		JPanel widthPanel = new JPanel();
		// REMAINDER makes each component end its own row, so everything stacks in one column in
		// the order added; setConstraints copies c, which lets the same object be reused for each
		// component.
		c.gridwidth = GridBagConstraints.REMAINDER;
		JLabel widthLabel = new JLabel("Width: ");
		widthPanel.add(widthLabel);
		widthPanel.add(txtWidth);
		gb.setConstraints(widthPanel,c);
		getContentPane().add(widthPanel);


		JPanel heightPanel = new JPanel();
		JLabel heightLabel = new JLabel("Height:");
		heightPanel.add(heightLabel);
		heightPanel.add(txtHeight);
		gb.setConstraints(heightPanel,c);
		getContentPane().add(heightPanel);

		c.anchor = GridBagConstraints.CENTER;
		gb.setConstraints(fixedSize,c);
		getContentPane().add(fixedSize);

		c.anchor = GridBagConstraints.CENTER;
		gb.setConstraints(chkExportGray,c);
		getContentPane().add(chkExportGray);


		gb.setConstraints(okButton,c);
		getContentPane().add(okButton);

		pack();
	}


	public void showOptions(JPlot jpp, double plotWidth, double plotHeight, boolean exportGray)
	{
		// The stored sizes are truncated, so 640.7 becomes 640, while originalRatio just below
		// still uses the exact arguments.
		this.plotWidth = (int)plotWidth;
		this.plotHeight = (int)plotHeight;

		originalRatio = plotWidth / plotHeight; //used by fixed ratio checkbox when width or height value changes.

		//set the default width and height of the exported image
		txtWidth.setText(Integer.toString((int) plotWidth));
		txtHeight.setText(Integer.toString((int) plotHeight));

		// setSelected does not fire the checkbox's ActionListener, so the flag is stored directly
		// and opening the dialog does not switch a 3D plot's colours.
		setExportGrayScale(exportGray);
		chkExportGray.setSelected(exportGray);
		setLocationRelativeTo(jpp);
		this.jpp = jpp;
		pack();
		setVisible(true);
	}

	public void showOptions(JPlot jpp, double plotWidth, double plotHeight)
	{
		this.plotWidth = (int)plotWidth;
		this.plotHeight = (int)plotHeight;

		originalRatio = plotWidth / plotHeight; //used by fixed ratio checkbox when width or height value changes.

		//set the default width and height of the exported image
		txtWidth.setText(Integer.toString((int) plotWidth));
		txtHeight.setText(Integer.toString((int) plotHeight));

		// This overload hides the grayscale option and leaves exportGrayScale at its previous
		// value, which is false in a freshly built dialog.
		chkExportGray.setVisible(false);

		this.jpp=jpp;
		setLocationRelativeTo(jpp);
		pack();
		setVisible(true);
	}
	public int getPlotHeight()
	{
		return (int)plotHeight;
	}

	public int getPlotWidth()
	{
		return (int)plotWidth;
	}

	private void closeDialog(java.awt.event.WindowEvent evt)
	{
		setVisible (false);
		dispose ();
	}

	/**
	 * Derives height from the typed width: with ratio 1.333… and text "800", height becomes
	 * (int)(800 / 1.333…) = 600. Both fields are then rewritten as integers, so "800.9" shows as
	 * "800". Empty text leaves everything unchanged.
	 */
	private void widthFixed()
	{
		if(txtWidth.getText().compareTo("")!=0)
		{
			plotHeight = (int) (Double.parseDouble(txtWidth.getText()) / originalRatio);
			plotWidth = (int) Double.parseDouble(txtWidth.getText());

			txtHeight.setText(Integer.toString((int) plotHeight));
			txtWidth.setText(Integer.toString((int) plotWidth));
		}
	}

	/**
	 * Mirror of widthFixed: with ratio 1.333… and text "300", width becomes (int)(300 × 1.333…) =
	 * 400, and both fields are rewritten as integers.
	 */
	private void heightFixed()
	{
		if(txtHeight.getText().compareTo("")!=0)
		{
			plotWidth = (int) (Double.parseDouble(txtHeight.getText()) * originalRatio);
			plotHeight = (int) Double.parseDouble(txtHeight.getText());

			txtHeight.setText(Integer.toString((int) plotHeight));
			txtWidth.setText(Integer.toString((int) plotWidth));
		}
	}


	//Key Pressed on  Width TextField
	private void txtWidthKeyPressed(java.awt.event.KeyEvent e)
	{
		// Only Enter commits; any other key just edits the text and leaves the stored sizes alone.
		if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER)
		{

			if(fixedSize.isSelected())
			{
				widthFixed();
			}
			else
			{
				//update the width variable
				plotWidth = (int) Double.parseDouble(txtWidth.getText());

				txtWidth.setText(Integer.toString((int) plotWidth));
			}

		}
	}

	//Key Pressed on  Height TextField
	private void txtHeightKeyPressed(java.awt.event.KeyEvent e)
	{
		if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER)
		{
			if(fixedSize.isSelected())
			{

				heightFixed();
			}
			else
			{
				//update the height variable
				plotHeight = (int) Double.parseDouble(txtHeight.getText());

				txtHeight.setText(Integer.toString((int) plotHeight));
			}
		}
	}



	//TextBox lost focus after writing the value ,width , height updating
	private void txtWidthFocusLost(FocusEvent e)
	{
		if(fixedSize.isSelected())
		{
			widthFixed();
		}
		else
		{
			//update the width variable, keeping the last valid width for text that does not parse
			try
			{
				plotWidth = (int) Double.parseDouble(txtWidth.getText());
			}
			catch(NumberFormatException nfe) {}

			// Rewriting the field from plotWidth puts back the last good width when the text did
			// not parse, so "abc" reverts to, say, "640".
			txtWidth.setText(Integer.toString((int) plotWidth));
		}
	}

	//TextBox lost focus after writing the value ,width , height updating
	private void txtHeightFocusLost(FocusEvent e)
	{
		if(fixedSize.isSelected())
		{
			heightFixed();
		}
		else
		{
			//update the height variable
			plotHeight = (int) Double.parseDouble(txtHeight.getText());

			txtHeight.setText(Integer.toString((int)plotHeight));
		}
	}

	/**
	 * OK only hides and disposes; the results are whatever the size handlers and the checkbox have
	 * already stored.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}

	private javax.swing.JButton okButton;
	private JTextField txtWidth,txtHeight;
	private JCheckBox fixedSize;

	private JCheckBox chkExportGray;
	private boolean exportGrayScale;
	private JPlot jpp;

	public boolean isExportGrayScale() {
		return exportGrayScale;
	}

	public void setExportGrayScale(boolean exportGrayScale) {
		this.exportGrayScale = exportGrayScale;
	}

	/**
	 * Stores the new checkbox state. For a Plot3DBuilder it also recolours the plot immediately,
	 * to grayscale when ticked and back to RGB when unticked; for any other plot only the flag
	 * changes.
	 */
	public void chkExport3DAction(ActionEvent e)
	{


		setExportGrayScale(chkExportGray.isSelected());
		//only 3D plots switch their color mode here
		if(jpp instanceof Plot3DBuilder)
		{
			if(chkExportGray.isSelected())
			{
				((Plot3DBuilder)jpp).switchToGrayScale();
			}
			else
			{
				((Plot3DBuilder)jpp).switchToRGB();
			}
		}
	}
}
