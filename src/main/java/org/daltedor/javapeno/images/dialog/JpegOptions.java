/*
 * Dialog that gathers JPEG quality, pixel width and height and a grayscale flag for writing a plot
 * to a JPEG file. The constructor lays out the components through setupComponents. A caller then
 * invokes a showOptions overload, which stores the quality, seeds the size fields and the ratio
 * from the given plot size, moves the slider and shows the dialog. Afterwards getQuality,
 * getPlotWidth, getPlotHeight, getResolution and isExportGrayScale report the outcome. The slider
 * updates quality as it moves, size fields commit on Enter or focus loss, and the grayscale box
 * switches a Plot3DBuilder target immediately.
 */
package org.daltedor.javapeno.images.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;

/*
 * The JpegOptions class permits the selection of options for JPEG images
 *
 */
public class JpegOptions extends JDialog {

    /**
     * Creates the options dialog.
     */
    public JpegOptions(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setupComponents();
    }
    
    private void setupComponents() {
        this.setTitle("Options for JPEG File");
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        qualitySlider = new JSlider();
        okButton = new JButton();

        qualitySlider.setMajorTickSpacing(25);
        qualitySlider.setPaintLabels(true);
        qualitySlider.setPaintTicks(true);
        // The value is set before the listener is added, so this does not update quality or the
        // label. JSlider's default range of 0 to 100 matches the percentage shown.
        qualitySlider.setValue(quality);
        qualitySlider.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                qualitySliderStateChanged(evt);
            }
        });


        okButton.setText("OK");
        okButton.setMaximumSize(new java.awt.Dimension(150, 23));
        okButton.setMinimumSize(new java.awt.Dimension(20, 23));
        okButton.setPreferredSize(new java.awt.Dimension(70, 23));
        okButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        txtWidth = new JTextField(5);
        txtWidth.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                txtWidthKeyPressed(e);
            }
        });

        // Focus loss commits the typed size just as Enter does.
        txtWidth.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                txtWidthFocusLost(e);
            }
        });

        txtHeight = new JTextField(5);
        txtHeight.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                txtHeightKeyPressed(e);
            }
        });

        txtHeight.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                txtHeightFocusLost(e);
            }
        });

        fixedSize = new JCheckBox("Fixed Aspect Ratio");
        // The ratio starts locked, so editing one dimension by default rewrites the other.
        fixedSize.setSelected(true);
        
        chkExportGray = new JCheckBox("Export As Grayscale:");
        chkExportGray.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                chkExport3DAction(e);
            }

        });


        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gb);

        JPanel widthPanel = new JPanel();
        // REMAINDER is kept for every later component, which stacks them in a single centred
        // column.
        c.gridwidth = GridBagConstraints.REMAINDER;

        JLabel widthLabel = new JLabel("Width: ");
        widthPanel.add(widthLabel);
        widthPanel.add(txtWidth);
        gb.setConstraints(widthPanel, c);
        this.getContentPane().add(widthPanel);

        JPanel heightPanel = new JPanel();
        JLabel heightLabel = new JLabel("Height:");
        heightPanel.add(heightLabel);
        heightPanel.add(txtHeight);
        gb.setConstraints(heightPanel, c);
        this.getContentPane().add(heightPanel);


        c.anchor = GridBagConstraints.CENTER;
        gb.setConstraints(fixedSize, c);
        this.getContentPane().add(fixedSize);
        
        c.anchor = GridBagConstraints.CENTER;
        gb.setConstraints(chkExportGray, c);
        this.getContentPane().add(chkExportGray);

        // This label has no text until qualitySliderStateChanged writes the current percentage
        // into it.
        jLabel3 = new javax.swing.JLabel();
        gb.setConstraints(jLabel3, c);

        this.getContentPane().add(jLabel3);
        gb.setConstraints(qualitySlider, c);
        this.getContentPane().add(qualitySlider);
        gb.setConstraints(okButton, c);
        this.getContentPane().add(okButton);

        pack();
    }
    /**
     * Held as doubles, but every assignment truncates to a whole number.
     */
    private double plotHeight;

    private double plotWidth;
    /**
     * Width over height as passed to showOptions; edits never change it.
     */
    private double originalRatio;

    /**
     * Height is the typed width over the ratio, truncated. With a ratio of 4/3, typing 800 gives
     * 800 by 600. Empty text leaves both fields untouched. Text that does not parse makes
     * parseDouble throw before any size is stored.
     */
    private void widthFixed() {
        if (txtWidth.getText().compareTo("") != 0) {
            plotHeight = (int) (Double.parseDouble(txtWidth.getText()) / originalRatio);
            plotWidth = (int) Double.parseDouble(txtWidth.getText());


            txtHeight.setText(Integer.toString((int) plotHeight));
            txtWidth.setText(Integer.toString((int) plotWidth));
        }
    }

    /**
     * Width is the typed height times the ratio, truncated. With a ratio of 4/3, a height of 500
     * gives width 666 (from 666.67).
     */
    private void heightFixed() {
        if (txtHeight.getText().compareTo("") != 0) {
            plotWidth = (int) (Double.parseDouble(txtHeight.getText()) * originalRatio);
            
            plotHeight = (int) Double.parseDouble(txtHeight.getText());


            txtHeight.setText(Integer.toString((int) plotHeight));
            txtWidth.setText(Integer.toString((int) plotWidth));
        }

    }

    /**
     * Only Enter commits; with the ratio unlocked, only the width is parsed and redisplayed as a
     * whole number.
     */
    private void txtWidthKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (fixedSize.isSelected()) {
                widthFixed();
            } else {
                plotWidth = (int) Double.parseDouble(txtWidth.getText());
                txtWidth.setText(Integer.toString((int) plotWidth));

            }
        }
    }

    /**
     * This matches txtWidthKeyPressed for the height field.
     */
    private void txtHeightKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {

            if (fixedSize.isSelected()) {
                heightFixed();
            } else {
                plotHeight = (int) Double.parseDouble(txtHeight.getText());
                txtHeight.setText(Integer.toString((int) plotHeight));


            }
        }
    }

    /**
     * This runs on every focus loss. With the ratio unlocked, text that does not parse is replaced
     * by the last stored width.
     */
    private void txtWidthFocusLost(FocusEvent e) {
        if (fixedSize.isSelected()) {
            widthFixed();
        } else {
            try {
                plotWidth = (int) Double.parseDouble(txtWidth.getText());
            } catch (NumberFormatException ex) {
                // keep the last valid width
            }
            txtWidth.setText(Integer.toString((int) plotWidth));      
       
        }

    }

    /**
     * Unlike the width handler, a parse failure here is not caught, so the stored height and field
     * stay as they were.
     */
    private void txtHeightFocusLost(FocusEvent e) {
        if (fixedSize.isSelected()) {
            heightFixed();
        } else {
            plotHeight = (int) Double.parseDouble(txtHeight.getText());
            txtHeight.setText(Integer.toString((int) plotHeight));


        }
    }

    /**
     * Builds a layout of nested grid-bag panels: a resolution row with two dpi choices, the
     * quality label and slider, the OK button and one more label. Components created here replace
     * the slider, button and label fields.
     */
    private void initComponents() {
        buttonGroup3 = new javax.swing.ButtonGroup();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jComboBox1 = new javax.swing.JComboBox(new Object[]{"72x72", "144x144"});
        jLabel2 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        qualitySlider = new javax.swing.JSlider();
        okButton = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setTitle("Options for JPEG File");
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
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

        getContentPane().add(jPanel3, new java.awt.GridBagConstraints());

        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jPanel1PropertyChange(evt);
            }
        });

        // The label starts from the current quality and is rewritten on each slider change.
        jLabel3.setText("Image Quality (" + quality + "%)");
        jPanel1.add(jLabel3, new java.awt.GridBagConstraints());

        qualitySlider.setMajorTickSpacing(25);
        qualitySlider.setPaintLabels(true);
        qualitySlider.setPaintTicks(true);
        qualitySlider.setValue(quality);
        qualitySlider.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                qualitySliderStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanel1.add(qualitySlider, gridBagConstraints);

        okButton.setText("OK");
        okButton.setMaximumSize(new java.awt.Dimension(150, 23));
        okButton.setMinimumSize(new java.awt.Dimension(20, 23));
        okButton.setPreferredSize(new java.awt.Dimension(70, 23));
        okButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        jPanel1.add(okButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        getContentPane().add(jPanel1, gridBagConstraints);

        jLabel4.setText("jLabel4");
        getContentPane().add(jLabel4, new java.awt.GridBagConstraints());

        pack();
    }

    /**
     * Index 0 ("72x72") gives resolution 1 and index 1 ("144x144") gives 2.
     */
    private void jComboBox1ItemStateChanged(java.awt.event.ItemEvent evt) {
        resolution = jComboBox1.getSelectedIndex() + 1;
    }

    /**
     * Each slider move stores the value and refreshes the percentage label, so getQuality reflects
     * the last position.
     */
    private void qualitySliderStateChanged(javax.swing.event.ChangeEvent evt) {
        quality = qualitySlider.getValue();
        jLabel3.setText("Image Quality (" + quality + "%)");
    }

    private void jTextField2PropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    /**
     * The dialog only closes here. Quality, sizes and the grayscale flag are already stored by
     * their listeners.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /**
     * Sizes are truncated for storage and display, but the ratio uses the unrounded doubles. This
     * overload hides the grayscale box and leaves exportGrayScale as it was.
     */
    public void showOptions(int qual, JPlot jpp, double plotWidth, double plotHeight) {
        quality = qual;
        this.plotWidth = (int) plotWidth;
        this.plotHeight = (int) plotHeight;
        originalRatio = plotWidth / plotHeight;

        txtWidth.setText(Integer.toString((int) plotWidth));
        txtHeight.setText(Integer.toString((int) plotHeight));

        chkExportGray.setVisible(false);
        this.jpp = jpp;
        if (jpp instanceof Plot3DBuilder) {
          
        }
        setLocationRelativeTo(jpp);
        // setContent moves the slider to qual. That fires the change listener and sets the label
        // only if the value differs from the slider's current one.
        setContent();
        pack();
        // For a modal dialog, show() returns only once the dialog is hidden, so the getters then
        // see the final choices.
        show();
    }
    
    /**
     * Unlike the other overload, this one keeps the grayscale box and seeds it and the flag from
     * export3D. setSelected fires no ActionEvent, so the plot is not switched here.
     */
    public void showOptions(int qual, JPlot jpp, double plotWidth, double plotHeight, boolean export3D) {
        quality = qual;
        this.plotWidth = (int) plotWidth;
        this.plotHeight = (int) plotHeight;
        originalRatio = plotWidth / plotHeight;

        txtWidth.setText(Integer.toString((int) plotWidth));
        txtHeight.setText(Integer.toString((int) plotHeight));
        if (jpp instanceof Plot3DBuilder) {
 
        }
        exportGrayScale = export3D;
        this.jpp = jpp;
        chkExportGray.setSelected(export3D);      
        setLocationRelativeTo(jpp);
        setContent();
        pack();
        show();
    }

    public int getPlotHeight() {
        return (int) plotHeight;
    }

    public int getPlotWidth() {
        return (int) plotWidth;
    }
    
    /**
     * Pushes the stored quality into the slider. Its change listener then writes the same value
     * back and updates the label.
     */
    public void setContent() {
        qualitySlider.setValue(quality);
    }

    /**
     * This is 1 unless jComboBox1ItemStateChanged has stored 2.
     */
    public int getResolution() {
        return resolution;
        
    }

    public int getQuality() {
        return quality;
    }
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JButton okButton;
    private javax.swing.JSlider qualitySlider;

    private void jPanel1PropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    /**
     * Starts at 1, the index-plus-one of the first dpi choice.
     */
    private int resolution = 1;
    /**
     * This is 0 until showOptions stores the caller's quality; the slider then keeps it current.
     */
    private int quality;

    private javax.swing.JTextField txtWidth;

    private javax.swing.JTextField txtHeight;
    private JCheckBox fixedSize;
    
    private JCheckBox chkExportGray;
    private boolean exportGrayScale;

    public boolean isExportGrayScale() {
        return exportGrayScale;
    }
    
    public void setExportGrayScale(boolean exportGrayScale) {
        this.exportGrayScale = exportGrayScale;
    }

    private JPlot jpp;
    /**
     * The flag always follows the box, but only a Plot3DBuilder is switched between grayscale and
     * RGB. When jpp is null, instanceof is false and no switch is made.
     */
    public void chkExport3DAction(ActionEvent e){
        setExportGrayScale(chkExportGray.isSelected());
        if (jpp instanceof Plot3DBuilder) {  
            if (chkExportGray.isSelected()) {
                    ((Plot3DBuilder) jpp).switchToGrayScale();
                    
            } else {
                    ((Plot3DBuilder) jpp).switchToRGB();
            }
        

        }
    }
}
