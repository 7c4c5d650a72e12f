/*
 * Dialog that gathers the pixel width and height, a BMP version index and a grayscale flag for
 * writing a plot to a BMP file, modal or not as the constructor is told. A caller builds it with a
 * parent frame, then calls one of the showOptions overloads, which seed the stored size, the
 * width-to-height ratio and the fields before showing the dialog. Afterwards getPlotWidth,
 * getPlotHeight, getVersion and isExportGrayScale report the result. Size edits are committed on
 * Enter or focus loss; while the aspect box is ticked, the other dimension is recomputed from the
 * stored ratio.
 */
package org.daltedor.javapeno.images.dialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;

public class BmpOptions extends JDialog {

    public BmpOptions(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setupComponents();
    }

    private void setupComponents() {
        this.setTitle("Options for BMP File");
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton = new JButton();
        // The combo order matches the integer versions 0, 1 and 2 that setVersion and
        // versionComboChange translate to and from.
        versionCombo = new JComboBox<Version>(new Version[]{Version.VERSION_2, Version.VERSION_3, Version.VERSION_4});
        // A selection change delivers a deselection event for the old item before the selection
        // event for the new one, so version ends up matching the new choice.
        versionCombo.addItemListener(new java.awt.event.ItemListener(){

            @Override
            public void itemStateChanged(java.awt.event.ItemEvent itemEvent) {
                versionComboChange(itemEvent);
            }});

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

        // Committing on focus loss as well as on Enter means a value typed and then tabbed away
        // from is not lost.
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
        // The ratio starts locked, so by default editing one dimension rewrites the other.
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
        // REMAINDER gives each component its own row, and the same constraints object is reused
        // for every later add, so the dialog is one centred column.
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
        
        jLabel3 = new JLabel("Choose BMP version");
        gb.setConstraints(jLabel3, c);
        this.getContentPane().add(jLabel3);
        
        gb.setConstraints(versionCombo, c);
        this.getContentPane().add(versionCombo);

        gb.setConstraints(okButton, c);
        this.getContentPane().add(okButton);

        pack();
    }

    public void showOptions(int version, JPlot jpp, double plotWidth, double plotHeight, boolean exportGray) {
        // The fields get truncated sizes, but the ratio uses the unrounded doubles; 640.7 by 480.2
        // shows 640 and 480 with a ratio of about 1.3342.
        this.plotWidth = (int) plotWidth;
        this.plotHeight = (int) plotHeight;
        originalRatio = plotWidth / plotHeight;
        setVersion(version);
        txtWidth.setText(Integer.toString((int) plotWidth));
        txtHeight.setText(Integer.toString((int) plotHeight));
        // The version comes only from the caller's argument here, because the user cannot change a
        // disabled combo.
        versionCombo.setEnabled(false);

        // Both the flag and the box are set, because setSelected does not fire the box's
        // ActionListener, so the plot is not switched while the dialog opens.
        setExportGrayScale(exportGray);
        chkExportGray.setSelected(exportGray);
     
        
        this.jpp = jpp;   
        this.setLocationRelativeTo(jpp);
        this.pack();
        // For a modal dialog this call returns only after OK or the close box hides it, so the
        // getters then read the final values.
        this.setVisible(true);
    }
    
    /**
     * This overload hides the grayscale box and leaves exportGrayScale at whatever value it
     * already held.
     */
    public void showOptions(int version, JPlot jpp, double plotWidth, double plotHeight) {
        this.plotWidth = (int) plotWidth;
        this.plotHeight = (int) plotHeight;
        originalRatio = plotWidth / plotHeight;
        setVersion(version);
        // The box is hidden before pack, so the grid-bag layout leaves no room for it.
        chkExportGray.setVisible(false);
        txtWidth.setText(Integer.toString((int) plotWidth));
        txtHeight.setText(Integer.toString((int) plotHeight));
        versionCombo.setEnabled(false);
        
        this.jpp = jpp;
        this.setLocationRelativeTo(jpp);
        this.pack();
        this.setVisible(true);
    }
    
    public int getPlotHeight() {
        return (int) plotHeight;
    }

    public int getPlotWidth() {
        return (int) plotWidth;
    }

    /**
     * Closes the dialog
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        this.setVisible(false);
        this.dispose();
    }
    /**
     * The sizes are held as doubles, but every assignment in this class truncates to a whole
     * number first.
     */
    double plotHeight;

    double plotWidth;
    /**
     * The ratio is width over height as passed to showOptions. Edits never update it, so the lock
     * keeps the plot's original shape rather than the last typed one.
     */
    double originalRatio;
    private JButton okButton;
    private JComboBox versionCombo;
    /**
     * Version index 0, 1 or 2, kept in step with the combo by setVersion and versionComboChange.
     */
    private int version;

    private javax.swing.JTextField txtWidth;

    private javax.swing.JTextField txtHeight;
    private JCheckBox fixedSize;
    private JLabel jLabel3;
    
    private JCheckBox chkExportGray;
    private boolean exportGrayScale;

    /**
     * Empty text is skipped, so the fields keep their contents. Otherwise height is the typed
     * width over the ratio, truncated. With a ratio of 1.5, typing 301 gives width 301 and height
     * 200 (from 200.67). Text that does not parse leaves both stored sizes as they were.
     */
    private void widthFixed() {
        if (txtWidth.getText().compareTo("") != 0) {
            try{
                plotHeight = (int) (Double.parseDouble(txtWidth.getText()) / originalRatio);
            }catch(NumberFormatException nfe){
                 plotHeight = plotHeight;
            }
            try{
                plotWidth = (int) Double.parseDouble(txtWidth.getText());
            }catch(NumberFormatException nfe){
                plotWidth = plotWidth;
            }

            // Rewriting both fields makes the text match the stored integers, so "300.9" is shown
            // as "300".
            txtHeight.setText(Integer.toString((int) plotHeight));
            txtWidth.setText(Integer.toString((int) plotWidth));
        }
    }

    /**
     * This mirrors widthFixed with width derived from height times the ratio. With a ratio of 1.5,
     * a height of 201 gives width 301 (from 301.5).
     */
    private void heightFixed() {
        if (txtHeight.getText().compareTo("") != 0) {
            try{
                plotWidth = (int) (Double.parseDouble(txtHeight.getText()) * originalRatio);
            }catch(NumberFormatException nfe){
                plotWidth = plotWidth;
            }
            try{            
                plotHeight = (int) Double.parseDouble(txtHeight.getText());
            }catch(NumberFormatException nfe){
                plotHeight = plotHeight;
            }

            txtHeight.setText(Integer.toString((int) plotHeight));
            txtWidth.setText(Integer.toString((int) plotWidth));
        }

    }

    /**
     * Only Enter commits; other keys just edit the text. With the ratio unlocked, only the width
     * is changed.
     */
    private void txtWidthKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (fixedSize.isSelected()) {
                widthFixed();
            } else {
                try{
                    plotWidth = (int) Double.parseDouble(txtWidth.getText());
                }catch(NumberFormatException nfe){
                    plotWidth = plotWidth;
                }
                txtWidth.setText(Integer.toString((int) plotWidth));

            }
        }
    }

    private void txtHeightKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            if (fixedSize.isSelected()) {
                heightFixed();
            } else {
                try{
                    plotHeight = (int) Double.parseDouble(txtHeight.getText());
                }catch(NumberFormatException nfe){
                    plotHeight = plotHeight;
                }
                txtHeight.setText(Integer.toString((int) plotHeight));

            }
        }
    }

    /**
     * With the ratio unlocked, an empty or non-numeric field fails to parse and is refilled with
     * the stored width. With it locked, widthFixed leaves an empty field empty.
     */
    private void txtWidthFocusLost(FocusEvent e) {
        if (fixedSize.isSelected()) {
            widthFixed();
        } else {
            try{
                plotWidth = (int) Double.parseDouble(txtWidth.getText());
            }catch(NumberFormatException nfe){
                // keep the previous width
            }
            txtWidth.setText(Integer.toString((int) plotWidth));

        }

    }

    private void txtHeightFocusLost(FocusEvent e) {
        if (fixedSize.isSelected()) {
            heightFixed();
        } else {
            try{
                plotHeight = (int) Double.parseDouble(txtHeight.getText());
            }catch(NumberFormatException nfe){
                // keep the previous height
            }
            txtHeight.setText(Integer.toString((int) plotHeight));


        }
    }
    
    /**
     * An index outside 0 to 2 falls back to VERSION_4 and index 2, so 7 becomes 2. The selection
     * change also triggers versionComboChange, which stores the same index.
     */
    public void setVersion(int version){
        this.version = version;
        switch(version){
            case 0:
                versionCombo.setSelectedItem(Version.VERSION_2);
                break;
            case 1:
                versionCombo.setSelectedItem(Version.VERSION_3);
                break;
            case 2:
                versionCombo.setSelectedItem(Version.VERSION_4);
                break;
            default:
                versionCombo.setSelectedItem(Version.VERSION_4);
                this.version = 2;
                break;
        }
        
    }
    
    private void versionComboChange(ItemEvent e){
        Version v = (Version) e.getItem();
        switch(v){
            case VERSION_2:
                this.version = 0;
                break;
            case VERSION_3:
                this.version = 1;
                break;
            case VERSION_4:
                this.version = 2;
                break;
            default:
                break;
        }
    }
    
    /**
     * The dialog only closes here. Sizes are already stored by the key and focus handlers, and the
     * version and flag by their listeners.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {                                         
        setVisible(false);
        dispose();
    }
    
    public int getVersion(){
        return this.version;
    }
    
    /**
     * Constant order matches the indices 0, 1 and 2 used for version.
     */
    private enum Version{
        VERSION_2, VERSION_3, VERSION_4
    };

    public boolean isExportGrayScale() {
        return exportGrayScale;
    }
    
    public void setExportGrayScale(boolean exportGrayScale) {
        this.exportGrayScale = exportGrayScale;
    }

    JPlot jpp;
    /**
     * The flag is updated for any plot, but only a Plot3DBuilder is switched at once. jpp is null
     * before showOptions, and instanceof is then false.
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
