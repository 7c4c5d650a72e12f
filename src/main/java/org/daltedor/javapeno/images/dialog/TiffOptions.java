/*
 * A dialog for TIFF export that asks for pixel width and height under the same fixed-ratio rules
 * as the PNG dialog, plus a compression choice and an optional grayscale flag. A showOptions
 * overload stores a compression code and the starting size, calls setContent to select the radio
 * button matching the code, and then shows the dialog. getCompression turns the selected radio
 * button back into a code. The size fields commit on Enter or focus loss into plotWidth and
 * plotHeight, which the getters return truncated. Unlike the PNG dialog, the 3D colour switch
 * lives in setExportGrayScale, so opening the dialog with the grayscale overload already recolours
 * a Plot3DBuilder.
 */
package org.daltedor.javapeno.images.dialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;

import com.sun.media.jai.codec.ImageIOEncoder;

/**
 *
 * TiffOptions is the dialog box similar to PngOptions which asks for size of the image and compression formats for the TIFF file
 */

public class TiffOptions extends JDialog
{

	 /** Creates new form TiffOptions */
    public TiffOptions (Frame parent, boolean modal) {
		// With modal true, show() inside showOptions blocks until OK or closing hides the dialog,
		// after which the getters report the user's choices.
		super (parent, modal);
		setupComponents ();
    }


	//stuff for tiffOptions
	private double plotHeight, plotWidth;
	/**
	 * Width divided by height, taken from the unrounded showOptions arguments; for example, 1024
	 * by 768 gives 1.333….
	 */
	private double originalRatio;
	private boolean exportGrayScale;
	/**
	 * The plot being exported; it is null until a showOptions call, so the instanceof test in
	 * setExportGrayScale fails before then and no plot is recoloured.
	 */
	private JPlot jpp;


	private void setupComponents()
	{
		// Placing both radio buttons in one ButtonGroup makes them mutually exclusive, so
		// getCompression sees at most one selection.
		buttonGroup3 = new ButtonGroup();
		noneButton = new JRadioButton();
		packButton = new JRadioButton();
		okButton = new JButton();
		jLabel6 = new JLabel();

		jLabel6.setText("TIFF Compression");

		noneButton.setText("NONE          ");
		// The text is drawn to the left of each radio button.
		noneButton.setHorizontalTextPosition(SwingConstants.LEFT);
		buttonGroup3.add(noneButton);

		buttonGroup3.add(packButton);
		packButton.setHorizontalTextPosition(SwingConstants.LEFT);
		packButton.setText("PACKBITS    ");

		setTitle("Options for TIFF File");
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				// Closing the window behaves like OK: the dialog is hidden and disposed, and the
				// last committed size and selected compression remain readable.
				closeDialog(evt);
			}
    	});


		okButton.setText("OK");
		okButton.setPreferredSize(new java.awt.Dimension(70, 23));
		okButton.setMaximumSize(new java.awt.Dimension(70, 23));
		okButton.setMinimumSize(new java.awt.Dimension(20, 23));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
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
		// Committing on focus loss catches a width typed without pressing Enter when the user
		// moves on, for example to another field or to OK.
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
		// Starts ticked, so by default editing one side rescales the other to the showOptions
		// proportions.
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
		// REMAINDER puts each component on its own row, so the dialog is a single column in the
		// order the components are added below.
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

		gb.setConstraints(jLabel6,c);
		getContentPane().add(jLabel6);
		// Because c is reused, this WEST anchor carries over to later components; it is set back
		// to CENTER before the OK button is added.
		c.anchor = GridBagConstraints.WEST ;
		JPanel comPanel1 = new JPanel();
		comPanel1.add(noneButton);
		comPanel1.add(packButton);
		gb.setConstraints(comPanel1,c);
		getContentPane().add(comPanel1);

		c.anchor = GridBagConstraints.CENTER ;
		gb.setConstraints(okButton,c);
		getContentPane().add(okButton);




		pack();
    }

	private void initComponents()
	{
		buttonGroup3 = new ButtonGroup();

		jPanel1 = new javax.swing.JPanel();
		jPanel3 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jComboBox1 = new javax.swing.JComboBox<>(new Object[]{"72x72", "144x144"});
		jLabel2 = new javax.swing.JLabel();
		jPanel2 = new javax.swing.JPanel();
		jLabel6 = new javax.swing.JLabel();
		jLabel7 = new javax.swing.JLabel();
		noneButton = new javax.swing.JRadioButton();
		lzwButton = new javax.swing.JRadioButton();
		packButton = new javax.swing.JRadioButton();
		g31dButton = new javax.swing.JRadioButton();
		g32dButton = new javax.swing.JRadioButton();
		g4Button = new javax.swing.JRadioButton();
		okButton = new javax.swing.JButton();

		getContentPane().setLayout(new java.awt.GridBagLayout());

		setTitle("Options for TIFF File");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanel1.setLayout(new java.awt.GridBagLayout());

		jPanel1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent evt) {
				jPanel1PropertyChange(evt);
			}
		});

		jLabel1.setText("Resolution");
		jPanel3.add(jLabel1);

		jComboBox1.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				jComboBox1ItemStateChanged(evt);
			}
		});

		jPanel3.add(jComboBox1);

		jLabel2.setText("dpi");
		jPanel3.add(jLabel2);

		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		jPanel1.add(jPanel3, gridBagConstraints);

		jPanel2.setLayout(new java.awt.GridLayout(4, 2));

		jLabel6.setText("TIFF Compression");
		jPanel2.add(jLabel6);

		jPanel2.add(jLabel7);

		buttonGroup3.add(noneButton);
		noneButton.setText("None");
		noneButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				noneButtonActionPerformed(evt);
			}
		});

		jPanel2.add(noneButton);

		buttonGroup3.add(lzwButton);
		lzwButton.setText("LZW");
		jPanel2.add(lzwButton);

		buttonGroup3.add(packButton);
		packButton.setSelected(true);
		packButton.setText("PACKBITS");
		jPanel2.add(packButton);

		buttonGroup3.add(g31dButton);
		g31dButton.setText("GROUP 3 1D");
		jPanel2.add(g31dButton);

		buttonGroup3.add(g32dButton);
		g32dButton.setText("GROUP 3 2D");
		jPanel2.add(g32dButton);

		buttonGroup3.add(g4Button);
		g4Button.setText("GROUP 4");
		jPanel2.add(g4Button);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		jPanel1.add(jPanel2, gridBagConstraints);

		okButton.setText("OK");
		okButton.setPreferredSize(new java.awt.Dimension(70, 23));
		okButton.setMaximumSize(new java.awt.Dimension(70, 23));
		okButton.setMinimumSize(new java.awt.Dimension(20, 23));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		jPanel1.add(okButton, gridBagConstraints);

		getContentPane().add(jPanel1, new java.awt.GridBagConstraints());

		pack();
	}

	private void noneButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
	}

	private void jComboBox1ItemStateChanged(java.awt.event.ItemEvent evt)
	{
		resolution=jComboBox1.getSelectedIndex() +1;
	}

	private void jTextField2PropertyChange(java.beans.PropertyChangeEvent evt)
	{
	}

	/**
	 * Only hides and disposes; compression is read from the radio buttons when getCompression is
	 * called, not here.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
	{
		setVisible (false);
		dispose ();
	}

	/**
	 * With ratio 1.333… and width text "1024", height becomes (int)(1024 / 1.333…) = 768. Both
	 * fields are rewritten as integers, and empty text changes nothing.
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
	 * With ratio 1.333… and height text "600", width becomes (int)(600 × 1.333…) = 800, and both
	 * fields are rewritten as integers.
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
		// Only the Enter key commits the width; other keys leave plotWidth as it was.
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

			// Refilling the field from plotWidth restores the last valid width after text that
			// failed to parse.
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

			txtHeight.setText(Integer.toString((int) plotHeight));
		}
	}

	public void showOptions(int comp, JPlot jpp, double plotWidth, double plotHeight)
	{
		compression = comp;
		// The stored sizes are truncated (800.6 becomes 800), while originalRatio is computed from
		// the exact arguments.
		this.plotWidth = (int) plotWidth;
		this.plotHeight = (int) plotHeight;

		originalRatio = plotWidth/plotHeight; //used by fixed ratio checkbox when width or height value changes.

		//set the default width and height of the exported image
		txtWidth.setText(Integer.toString((int) plotWidth));
		txtHeight.setText(Integer.toString((int) plotHeight));
		// This overload hides the grayscale checkbox and never calls setExportGrayScale, so the
		// plot's colour mode and the stored flag are left as they were.
		chkExportGray.setVisible(false);

        setLocationRelativeTo(jpp);
		this.jpp = jpp;
		// The radio buttons are set from the compression code before pack and show, so the dialog
		// opens with the matching choice.
		setContent();
		pack();
    	// show() makes the dialog visible in the same way as setVisible(true), blocking here while
    	// a modal dialog is open.
    	show();
	}

	public void showOptions(int comp, JPlot jpp, double plotWidth, double plotHeight,boolean exportGray)
	{
		compression = comp;
		this.plotWidth = (int) plotWidth;
		this.plotHeight = (int) plotHeight;

		originalRatio = plotWidth/plotHeight; //used by fixed ratio checkbox when width or height value changes.

		//set the default width and height of the exported image
		txtWidth.setText(Integer.toString((int) plotWidth));
		txtHeight.setText(Integer.toString((int) plotHeight));

		// Called after the plot and checkbox are set, so any 3D color switch here applies the
		// new state to the new plot.
		this.jpp=jpp;
		// setSelected does not fire the checkbox's ActionListener, so the explicit
		// setExportGrayScale call that follows is what recolours a 3D plot on opening, and it
		// switches it back to RGB when exportGray is false.
		chkExportGray.setSelected(exportGray);
		setExportGrayScale(exportGray);
        setLocationRelativeTo(jpp);
		setContent();
		pack();
    	show();
	}

    /**
     * Maps the compression code from showOptions onto the radio group using the ImageIOEncoder
     * constants, so the same constants round-trip through getCompression.
     */
    public void setContent()
    {
		buttonGroup3.setSelected(noneButton.getModel(),false);
		buttonGroup3.setSelected(packButton.getModel(),false);

    	 // TIFF compression codes: 1 = none, 32773 = PackBits
    	 switch(this.compression)
    	 {
    		 case ImageIOEncoder.COMPRESSION_NONE:	buttonGroup3.setSelected(noneButton.getModel(),true);
    		 						break;
    		 case ImageIOEncoder.COMPRESSION_PACKBITS: buttonGroup3.setSelected(packButton.getModel(),true);
    									break;
    		 // A code other than these two selects nothing here; getCompression then reports
    		 // whichever button is already selected, or the stored code if none is.
    		 default:
    			 break;
    	 }
    }

    public int getResolution()
    {
    	return resolution;
    }

    public int getPlotHeight()
    {
    	return (int)plotHeight;
    }

    public int getPlotWidth()
    {
    	return (int)plotWidth;
    }

    /**
     * Reads the user's choice back as a code and stores it. For example, opened with
     * COMPRESSION_NONE and changed to PackBits, this returns COMPRESSION_PACKBITS, and later calls
     * return the same value.
     */
    public int getCompression()
    {
    	// getSelection() is null when no button is selected; the stored code is then returned.
    	if(buttonGroup3.getSelection() == null) return compression;
    	if(buttonGroup3.getSelection().equals(
    			noneButton.getModel())) compression=ImageIOEncoder.COMPRESSION_NONE;
    	else if(buttonGroup3.getSelection().equals(
				packButton.getModel())) compression=ImageIOEncoder.COMPRESSION_PACKBITS;

    	return compression;
    }

    private void jPanel1PropertyChange(java.beans.PropertyChangeEvent evt)
    {
    }

	private void closeDialog(java.awt.event.WindowEvent evt)
	{
		setVisible (false);
		dispose ();
	}

	private javax.swing.JRadioButton g31dButton;
	private javax.swing.JRadioButton g32dButton;
	private javax.swing.JRadioButton g4Button;
	private javax.swing.JComboBox jComboBox1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JRadioButton lzwButton;
	private javax.swing.JRadioButton noneButton;
	private javax.swing.JButton okButton;
	private javax.swing.JRadioButton packButton;


	private int resolution=1;
	private int compression;
	private javax.swing.ButtonGroup buttonGroup3;
	private JTextField jTextField2,txtWidth,txtHeight;
	private JCheckBox fixedSize;
	private JCheckBox chkExportGray;




	/**
	 * Delegates to setExportGrayScale, which both stores the flag and performs any 3D colour
	 * switch.
	 */
	public void chkExport3DAction(ActionEvent e)
	{
		setExportGrayScale(chkExportGray.isSelected());
	}

	public boolean isExportGrayScale() {
		return exportGrayScale;
	}

	/**
	 * The colour switch follows the checkbox state rather than the argument; both calls in this
	 * class pass the checkbox's state or set the checkbox to the same value first. A Plot3DBuilder
	 * turns grayscale when the box is ticked and RGB otherwise; other plots only update the flag.
	 */
	public void setExportGrayScale(boolean exportGrayScale) {
		this.exportGrayScale = exportGrayScale;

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
