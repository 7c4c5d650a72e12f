/*
 * Builds and runs a dialog that edits how one profile is drawn on a JavapenoPanel: colour and dash
 * style, multiplier, legend text, title, line width, marks, connect/stems/error-bar toggles and
 * normalization. initComponents creates every widget, and setContent must then bind the panel,
 * profile index and plot dataset number and load the current values into the widgets, because
 * every handler dereferences jppanel, index and dataset. Most handlers write a change twice, once
 * to the Ptolemy plot for the dataset and once to the Profile at index, and repeat it for dataset
 * + 1 when posneg is set. Buttons on the embedded option pane are dispatched by
 * jOptionPane1PropertyChange. Window closing goes through closeDialog, which commits any pending
 * text edits.
 */
package org.daltedor.javapeno.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.ICSBEPSpectral.ICSBEPSpectralProfile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.io.datatypes.kmart.KmartProfile;
import org.daltedor.io.datatypes.plt.GenericProfile;
import org.daltedor.io.datatypes.sensitivity.SenProfile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.DashIcon;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

import ptolemy.plot.Plot;

/**
 * This dialog allows a number of different attributes to be set that control
 * the appearance of a specific profile/dataset.
 */
public class ProfileEditor extends javax.swing.JDialog {

    /** Creates new form ProfileEditor */
    public ProfileEditor(java.awt.Frame parent, boolean modal, boolean pn,
            JpenoApplet japplet) {
        // The dialog is not resizable, so its size is whatever pack() computes from the grid
        // layouts built in initComponents.
        super(parent, "Profile Information", modal);
        setResizable(false);
        ja = japplet;
        // posneg must be stored before initComponents runs, because initComponents reads it to
        // choose a 4x2 grid and to build the second colour and dash row for dataset + 1.
        posneg = pn;
        final JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        // options must be assigned here because initComponents hands this array to the option pane
        // as its button labels.
        if (jos.isApplet()) {
            options = new String[] { "Remove Profile", "Format Legend",
                    "Fonts", "Edit Data", "Close" };
        }
        else {
            // Outside an applet there is no "Close" option, so the pane shows only four buttons
            // and closing happens through the window close handler.
            options = new String[] {
                    "Remove Profile",
                    "Format Legend",
                    "Fonts",
                    "Edit Data" };
        }
        // Order matters: the widgets must exist before pack() can size them, and addPropChange
        // then adds a listener to the finished dialog.
        initComponents();
        pack();
        addPropChange();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Every widget is created fresh here, and setPosNeg calls this again after clearing the
        // content pane. Old widgets and their listeners are dropped, and the fields then point at
        // new, unpopulated widgets until setContent runs.
        marksGroup = new javax.swing.ButtonGroup();
        normGroup = new ButtonGroup();
        jOptionPane1 = new javax.swing.JOptionPane();
        jPanel1 = new javax.swing.JPanel();
        jLabelx = new javax.swing.JLabel();
        posColorButton = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        dashtype = new javax.swing.JComboBox();
        jLabel1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        multiplierLabel = new javax.swing.JLabel();
        multiplierField = new javax.swing.JTextField();
        infoLabel = new javax.swing.JLabel();
        infoField = new javax.swing.JTextField();
        oneoverxButton = new javax.swing.JRadioButton();
        titleLabel = new javax.swing.JLabel();
        titleField = new javax.swing.JTextField();
        widthlabel = new javax.swing.JLabel();
        widthField = new javax.swing.JTextField();
        marksLabel = new javax.swing.JLabel();
        noneButton = new javax.swing.JRadioButton();
        pointsButton = new javax.swing.JRadioButton();
        errorbarsButton = new javax.swing.JRadioButton();
        dotsButton = new javax.swing.JRadioButton();
        variousButton = new javax.swing.JRadioButton();
        connectButton = new javax.swing.JRadioButton();
        stemsButton = new javax.swing.JRadioButton();
        lblNormalized = new javax.swing.JLabel();
        btnNormNone = new javax.swing.JRadioButton();
        btnNorm1 = new javax.swing.JRadioButton();
        btnNormNeg1 = new javax.swing.JRadioButton();

        // Content pane rows are: 0 the profile info label jLabel1, 1 the colour/dash grid jPanel1,
        // 2 the settings panel jPanel2, and 3 the option pane.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        // DISPOSE_ON_CLOSE is paired with the windowClosing listener so that closeDialog can
        // commit the pending field values before the window goes away.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        // A null message leaves the option pane showing only its row of buttons.
        jOptionPane1.setMessage(null);


        // Each option string becomes a button label; pressing a button sets the pane's value to
        // that String, and jOptionPane1PropertyChange reacts to that.
        jOptionPane1.setOptions(options);
        jOptionPane1.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                jOptionPane1PropertyChange(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        getContentPane().add(jOptionPane1, gridBagConstraints1);

        jPanel1.setLayout(new java.awt.GridLayout(2, 2));

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // With posneg the grid grows to four rows, so the colour/dash pair for dataset + 1 fits
        // under the pair for dataset.
        if (posneg == true) {
            jPanel1.setLayout(new java.awt.GridLayout(4, 2));

        }
        // On the first build text1 is still the empty string; setContent replaces the label text
        // with a dataset-specific one later.
        jLabelx.setText(text1);

        jPanel1.add(jLabelx);

        posColorButton.setActionCommand("jButton2");
        posColorButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // The 1x1 minimum and preferred sizes let the grid cell decide the button's size; the
        // button shows the dataset colour only through its background, which setContent and the
        // chooser handler set.
        posColorButton.setMinimumSize(new java.awt.Dimension(1, 1));
        posColorButton.setPreferredSize(new java.awt.Dimension(1, 1));
        posColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                posColorButtonActionPerformed(evt);
            }
        });

        jPanel1.add(posColorButton);

        jLabel2.setText(text2);

        jPanel1.add(jLabel2);

        // k runs from 0 to 10, adding one icon per row of dashes, so combo index k stands for
        // dashes[k]. That same index is what the handlers store with setDashindexByDataset.
        for (int k=0;k<=10;k++) {
            dashtype.addItem(new DashIcon(dashes[k],Color.black,1.0f));
        }
        // One renderer is shared by both dash combos. It casts each item to ImageIcon and shows
        // its description and image.
        ComboBoxRenderer renderer = new ComboBoxRenderer();
        renderer.setPreferredSize(new Dimension(100, 20));
        dashtype.setRenderer(renderer);
        // Swing fires this for both the deselected and the selected item, and also when setContent
        // changes the selection programmatically. The handler ignores the event state and reads
        // the current index, so repeated calls write the same value.
        dashtype.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                dashtypeItemStateChanged(evt);
            }
        });

        jPanel1.add(dashtype);

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        getContentPane().add(jPanel1, gridBagConstraints2);
        // The second row edits the dataset that holds the other half of a split profile, at plot
        // dataset number dataset + 1.
        if (posneg == true) {
            jButton3 = new JButton();
            jLabel3 = new  JLabel();
            dashtype2 = new JComboBox();
            for (int k=0;k<=10;k++) {
                dashtype2.addItem(new DashIcon(dashes[k],Color.black,1.0f));
            }

            dashtype2.setRenderer(renderer);
            jLabel4 = new JLabel();
            jLabel3.setText(text3);
            jLabel4.setText(text4);
            jButton3.setForeground(Color.black);
            jLabel3.setForeground(Color.black);
            jLabel4.setForeground(Color.black);
            jPanel1.add(jLabel3);
            jPanel1.add(jButton3);
            jButton3.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButton3ActionPerformed(evt);
                }
            });
            jPanel1.add(jLabel4);
            dashtype2.addItemListener(new java.awt.event.ItemListener() {
                public void itemStateChanged(java.awt.event.ItemEvent evt) {
                    dashtype2ItemStateChanged(evt);
                }
            });
            jPanel1.add(dashtype2);
        }
        // jLabel1 sits in row 0 with a 6-pixel top inset; setContent and the update methods fill
        // it with jppanel.getInfo(index).
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new java.awt.Insets(6, 0, 0, 0);
        getContentPane().add(jLabel1, gridBagConstraints2);

        // jPanel2 rows are: 0 title, 1 legend text, 2 multiplier with the inverse toggle, 3 line
        // width, 4 marks, 5 connect/stems/error bars, and 6 normalization.
        jPanel2.setLayout(new java.awt.GridBagLayout());

        jPanel2.setBorder(javax.swing.BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        multiplierLabel.setText("Dataset Multiplier");

        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        jPanel2.add(multiplierLabel, gridBagConstraints2);

        // The placeholder texts in these fields are overwritten by setContent before the user sees
        // them.
        multiplierField.setText("jTextField1");
        multiplierField.setMinimumSize(new java.awt.Dimension(150, 16));
        multiplierField.setPreferredSize(new java.awt.Dimension(150, 16));
        multiplierField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                multiplierFieldActionPerformed(evt);
            }
        });
        multiplierField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                multiplierKeyEvent(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(multiplierField, gridBagConstraints2);

        infoLabel.setText("Legend Text");

        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        jPanel2.add(infoLabel, gridBagConstraints2);

        infoField.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

        infoField.setText("jTextField1");
        infoField.setMinimumSize(new java.awt.Dimension(250, 16));
        infoField.setPreferredSize(new java.awt.Dimension(250, 16));
        infoField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoFieldActionPerformed(evt);
            }
        });
        infoField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                legendTitleKeyEvent(evt);
            }
        });
        infoField.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                infoFieldMouseClicked(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.gridwidth = 4;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(infoField, gridBagConstraints2);

        // oneoverxButton belongs to no ButtonGroup, so it toggles on and off by itself;
        // updateMultiplier reads it to decide whether to use the reciprocal.
        oneoverxButton.setText("use inverse");

        oneoverxButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                oneoverxButtonActionPerformed(evt);
            }
        });

        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 3;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        jPanel2.add(oneoverxButton, gridBagConstraints2);

        titleLabel.setText("Dataset Title");
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;

        jPanel2.add(titleLabel, gridBagConstraints2);
        titleField.setText("jTextField1");
        titleField.setMinimumSize(new java.awt.Dimension(250, 16));
        titleField.setPreferredSize(new java.awt.Dimension(250, 16));
        titleField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                titleFieldActionPerformed(evt);
            }
        });
        // Any bound property change on the title field sets titleEdited, not only typed text. Only
        // the "OK" branch of the option handler reads the flag.
        titleField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                titleFieldPropertyChange(evt);
            }
        });
        titleField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                titleTextKeyEvent(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridwidth = 4;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(titleField, gridBagConstraints2);
        widthlabel.setText("Line Width");
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 3;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        jPanel2.add(widthlabel, gridBagConstraints2);
        widthField.setText("jTextField1");
        widthField.setMinimumSize(new java.awt.Dimension(150, 16));
        widthField.setPreferredSize(new java.awt.Dimension(150, 16));
        widthField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                widthFieldActionPerformed(evt);
            }
        });
        widthField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                lineWidthKeyEvent(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 3;
        gridBagConstraints2.gridwidth = 4;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(widthField, gridBagConstraints2);
        marksLabel.setText("Marks:");
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 4;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        jPanel2.add(marksLabel, gridBagConstraints2);
        // Only none, points, dots and various join marksGroup, so exactly one mark style can be
        // chosen. Connect, stems and error bars stay independent toggles.
        marksGroup.add(noneButton);
        noneButton.setLabel("none");
        noneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noneButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 4;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(noneButton, gridBagConstraints2);
        marksGroup.add(pointsButton);
        pointsButton.setLabel("points");
        pointsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pointsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 4;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(pointsButton, gridBagConstraints2);
        // Error bars is not added to marksGroup, so it can be on together with any mark style.
        errorbarsButton.setText("Error Bars");
        errorbarsButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        errorbarsButton.setMargin(new Insets(0, 0, 0, 0));
        errorbarsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                errorbarsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 3;
        gridBagConstraints2.gridy = 5;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(errorbarsButton, gridBagConstraints2);
        marksGroup.add(dotsButton);
        dotsButton.setLabel("dots");
        dotsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dotsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 3;
        gridBagConstraints2.gridy = 4;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(dotsButton, gridBagConstraints2);
        marksGroup.add(variousButton);
        variousButton.setLabel("various");
        variousButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                variousButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 4;
        gridBagConstraints2.gridy = 4;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(variousButton, gridBagConstraints2);
        connectButton.setText("Connect");
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 5;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(connectButton, gridBagConstraints2);
        stemsButton.setText("Stems");
        stemsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stemsButtonActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 5;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        jPanel2.add(stemsButton, gridBagConstraints2);
        lblNormalized.setText("Normalized:");
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 6;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        jPanel2.add(lblNormalized, gridBagConstraints2);
        // normGroup makes None, 1 and -1 exclusive; until one is chosen, none of them is selected.
        normGroup.add(btnNormNone);
        btnNormNone.setText("None");
        btnNormNone.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnNormNone.setMargin(new Insets(0, 0, 0, 0));
        btnNormNone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNormNoneActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 6;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 3, 0, 0);
        jPanel2.add(btnNormNone, gridBagConstraints2);
        normGroup.add(btnNorm1);
        btnNorm1.setText("1");
        btnNorm1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnNorm1.setMargin(new Insets(0, 0, 0, 0));
        btnNorm1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNorm1ActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 6;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 3, 0, 0);
        jPanel2.add(btnNorm1, gridBagConstraints2);
        normGroup.add(btnNormNeg1);
        btnNormNeg1.setText("-1");
        btnNormNeg1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        btnNormNeg1.setMargin(new Insets(0, 0, 0, 0));
        btnNormNeg1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNormNeg1ActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 3;
        gridBagConstraints2.gridy = 6;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 2, 0, 0);
        jPanel2.add(btnNormNeg1, gridBagConstraints2);
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        getContentPane().add(jPanel2, gridBagConstraints2);
    }

    /**
     * All three normalization buttons share one handler, which works out the choice from the
     * group's current selection rather than from the event source.
     */
    private void btnNormNeg1ActionPerformed(ActionEvent evt) {
        handleNormalization();
    }

    private void btnNorm1ActionPerformed(ActionEvent evt) {
        handleNormalization();
    }

    private void btnNormNoneActionPerformed(ActionEvent evt) {
        handleNormalization();
    }

    /**
     * Reads a sum from the profile when it is one of the four types with getSum; any other profile
     * type keeps the default of 1.0. The chosen normalization and that sum go to the panel for
     * dataset, and also for dataset + 1 when posneg is set. The normalization type is recorded
     * once on the profile.
     */
    private void handleNormalization() {
        final Profile prof = jppanel.getProfileAt(index);
        Double sum = 1.0;
        if (prof instanceof KmartProfile) {
            sum = ((KmartProfile) prof).getSum();
        }
        else if (prof instanceof SenProfile) {
            sum = ((SenProfile) prof).getSum();
        }
        else if (prof instanceof GenericProfile) {
            sum = ((GenericProfile) prof).getSum();
        }
        else if (prof instanceof ICSBEPSpectralProfile) {
            sum = ((ICSBEPSpectralProfile) prof).getSum();
        }

        // NONE is used when the None button is selected and also when no button is selected, which
        // is the case when setContent hid the buttons. closeDialog then still calls this method
        // and applies NONE.
        Plot.Normalization normalization = Plot.Normalization.NONE;
        if (btnNormNeg1.isSelected()) {
            normalization = Plot.Normalization.NEG_ONE;
            // A zero sum is replaced by the sign of the target. For example, a KmartProfile with
            // sum 0.0 and "-1" selected sends NEG_ONE with -1.0, and "1" sends ONE with 1.0. With
            // None the sum is passed through unchanged.
            if (sum.doubleValue() == 0.0) {
                sum = -1.0;
            }
        }
        else if (btnNorm1.isSelected()) {
            normalization = Plot.Normalization.ONE;
            if (sum.doubleValue() == 0.0) {
                sum = 1.0;
            }
        }

        jppanel.setNormalization(normalization, sum, dataset);
        prof.setNormalizationType(normalization);
        if (posneg) {
            jppanel.setNormalization(normalization, sum, dataset + 1);
        }
        // updateLegend also re-reads the legend field, so legend text that was typed but not yet
        // applied is committed here too.
        updateLegend();
        jppanel.repaint();
    }

    /**
     * The plot gets a boolean and the profile gets the string "on" or "off". The first dataset
     * uses the profile's positive setter and dataset + 1 uses the negative one.
     */
    private void errorbarsButtonActionPerformed(ActionEvent evt) {
        jppanel.getPlot().setPlotErrorBars(errorbarsButton.isSelected(),
                dataset);
        jppanel.getProfileAt(index).setPositiveErrorBars(
                errorbarsButton.isSelected() ? "on" : "off");
        if (posneg == true) {
            jppanel.getPlot().setPlotErrorBars(errorbarsButton.isSelected(),
                    dataset + 1);
            jppanel.getProfileAt(index).setNegativeErrorBars(
                    errorbarsButton.isSelected() ? "on" : "off");
        }
        jppanel.repaint();
    }

    /**
     * The width is applied only when the event's key code is Enter; otherwise it waits for the
     * field's action event or for closeDialog.
     */
    private void lineWidthKeyEvent(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            updateLineWidth();
        }
    }

    /**
     * The multiplier is applied first and the legend is refreshed afterwards, so the header label
     * reflects the new value.
     */
    private void multiplierKeyEvent(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            updateMultiplier();
            updateLegend();
        }
    }

    private void legendTitleKeyEvent(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            updateLegend();
        }
    }

    /**
     * Stores the legend field text as the profile info, rebuilds and repaints the legend, then
     * refreshes the header label from the panel. Every path that changes what the legend shows
     * ends here.
     */
    private void updateLegend() {
        jppanel.setProfileInfo(infoField.getText(), index);
        jppanel.refreshLegend();
        jppanel.repaint();
        jLabel1.setText(jppanel.getInfo(index));
    }

    private void infoFieldMouseClicked(java.awt.event.MouseEvent evt) {
    }

    private void titleTextKeyEvent(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            updateTitle();
        }
    }

    /**
     * Stems map to the plot's impulses setting; the profile keeps the matching "on"/"off" string
     * for each half.
     */
    private void stemsButtonActionPerformed(ActionEvent evt) {
        jppanel.getPlot().setImpulses(stemsButton.isSelected(), dataset);
        jppanel.getProfileAt(index).setPositiveImpulses(
                stemsButton.isSelected() ? "on" : "off");
        if (posneg == true) {
            jppanel.getPlot().setImpulses(stemsButton.isSelected(), dataset + 1);
            jppanel.getProfileAt(index).setNegativeImpulses(
                    stemsButton.isSelected() ? "on" : "off");
        }
        jppanel.repaint();
    }

    /**
     * Connect is enabled again in setContent and then disabled there when the plot reports
     * getNeverConnected for the dataset, so this handler only runs for datasets that may be
     * connected.
     */
    private void connectButtonActionPerformed(ActionEvent evt) {
        jppanel.getPlot().setConnected(connectButton.isSelected(), dataset);
        jppanel.getProfileAt(index).setPositiveLines(
                connectButton.isSelected() ? "on" : "off");
        if (posneg == true) {
            jppanel.getPlot()
                    .setConnected(connectButton.isSelected(), dataset + 1);
            jppanel.getProfileAt(index).setNegativeLines(
                    connectButton.isSelected() ? "on" : "off");
        }
        jppanel.repaint();
    }

    /**
     * The mark style name passed here matches the radio button's label; setContent maps the plot's
     * numeric style back, with 3 meaning various.
     */
    private void variousButtonActionPerformed(ActionEvent evt) {
        jppanel.getPlot().setMarksStyle("various", dataset);
        jppanel.getProfileAt(index).setPositiveMarks("various");
        if (posneg == true) {
            jppanel.getPlot().setMarksStyle("various", dataset + 1);
            jppanel.getProfileAt(index).setNegativeMarks("various");
        }
        jppanel.repaint();
    }

    /**
     * Same pattern as the other mark handlers: write "dots" to the plot and the positive side of
     * the profile, then to the negative side when posneg is set.
     */
    private void dotsButtonActionPerformed(ActionEvent evt) {
        jppanel.getPlot().setMarksStyle("dots", dataset);
        jppanel.getProfileAt(index).setPositiveMarks("dots");
        if (posneg == true) {
            jppanel.getPlot().setMarksStyle("dots", dataset + 1);
            jppanel.getProfileAt(index).setNegativeMarks("dots");
        }
        jppanel.repaint();
    }

    /**
     * setContent maps style 1 back to this button.
     */
    private void pointsButtonActionPerformed(ActionEvent evt) {
        jppanel.getPlot().setMarksStyle("points", dataset);
        jppanel.getProfileAt(index).setPositiveMarks("points");
        if (posneg == true) {
            jppanel.getPlot().setMarksStyle("points", dataset + 1);
            jppanel.getProfileAt(index).setNegativeMarks("points");
        }
        jppanel.repaint();
    }

    /**
     * setContent maps style 0 back to this button.
     */
    private void noneButtonActionPerformed(ActionEvent evt) {
        jppanel.getPlot().setMarksStyle("none", dataset);
        jppanel.getProfileAt(index).setPositiveMarks("none");
        if (posneg == true) {
            jppanel.getPlot().setMarksStyle("none", dataset + 1);
            jppanel.getProfileAt(index).setNegativeMarks("none");
        }
        jppanel.repaint();
    }

    private void widthFieldActionPerformed(ActionEvent evt) {
        updateLineWidth();
    }

    /**
     * The field text is parsed with new Double, so text like "2.5" becomes 2.5f on the plot while
     * the profile keeps the raw string "2.5". Text that is not a number throws
     * NumberFormatException. closeDialog catches it, but the action and key paths do not.
     */
    private void updateLineWidth(){
        jppanel.getPlot().setLineWidthByDataset(dataset,
                new Double(widthField.getText()).floatValue());
        jppanel.getProfileAt(index).setPositiveLineWidth(widthField.getText());
        if (posneg == true) {
            jppanel.getPlot().setLineWidthByDataset(
                    dataset + 1,
                    new Double(widthField.getText()).floatValue());
            jppanel.getProfileAt(index).setNegativeLineWidth(widthField.getText());
        }
        jppanel.repaint();
    }

    /**
     * This method only sets the flag; it does not apply the title.
     */
    private void titleFieldPropertyChange(
            java.beans.PropertyChangeEvent evt) {
        titleEdited = true;
    }

    private void titleFieldActionPerformed(ActionEvent evt) {
        updateTitle();
    }

    /**
     * Runs only when the profile has a data file. It stores the typed title and turns off both
     * file-title and file-name use so that the user title is the one shown. It then climbs the
     * parent chain to the first Frame, which requires the panel to have a Frame ancestor. A JFrame
     * is checked first because it is also a Frame; it is refreshed through WindowManager, while
     * any other Frame is refreshed through the applet reference ja.
     */
    private void updateTitle() {
        if (jppanel.getProfileAt(index).getDataFile() != null) {
            jppanel.getProfileAt(index).getDataFile()
                    .setUserSetTitle(titleField.getText());
            jppanel.getProfileAt(index).getDataFile().setUseFileTitle(false);
            jppanel.getProfileAt(index).getDataFile().setUseFileName(false);
            Component top;
            for (top = jppanel.getParent(); !(top instanceof Frame);) {
                top = top.getParent();
            }
            if (top instanceof JFrame) {
                final WindowManager wm = WindowManager.getWindowManager();
                jppanel.refreshLegend();
                wm.refreshAll();
            }
            else if (top instanceof Frame) {
                jppanel.refreshLegend();
                ja.refreshAll();
            }
            // The header label is refreshed only inside the data-file branch; without a data file
            // the method changes nothing.
            jLabel1.setText(jppanel.getInfo(index));
        }
    }

    /**
     * Toggling the inverse re-applies the current field value at once, so the plot switches
     * between x and 1/x without the user pressing Enter.
     */
    private void oneoverxButtonActionPerformed(ActionEvent evt) {
        updateMultiplier();
        jLabel1.setText(jppanel.getInfo(index));
        updateLegend();

    }

    private void infoFieldActionPerformed(ActionEvent evt) {
        updateLegend();
    }

    private void multiplierFieldActionPerformed(ActionEvent evt) {
        updateMultiplier();
        updateLegend();
    }

    /**
     * With the inverse selected, the reciprocal of the field goes to the profile and the plot. For
     * example, "4" gives 0.25 for dataset, and for dataset + 1 as well when posneg is set. The
     * division is done in double, so "0" with the inverse gives Infinity. Text that is not a
     * number throws NumberFormatException.
     */
    private void updateMultiplier(){
        if (oneoverxButton.isSelected()) {
            jppanel.setProfileMultValue(1 / new Double(multiplierField.getText()),
                    index);
            jppanel.setPtolemyMultiplier(1 / new Double(multiplierField.getText()),
                    dataset);
            if (posneg) {
                jppanel.setPtolemyMultiplier(1 /
                        new Double(multiplierField.getText()), dataset + 1);
            }
        }
        else {
            jppanel.setProfileMultValue(new Double(multiplierField.getText()),
                    index);
            jppanel.setPtolemyMultiplier(new Double(multiplierField.getText()),
                    dataset);
            if (posneg == true) {
                jppanel.setPtolemyMultiplier(
                        new Double(multiplierField.getText()),
                        dataset + 1);
            }
        }
        jppanel.repaint();
    }

    /**
     * Must be called before the dialog is shown, and again after setPosNeg, because it binds the
     * panel, profile index, plot dataset and data file and loads every widget from the plot's
     * current state. index addresses the profile in the panel, and dataset addresses the plot's
     * dataset number.
     */
    public void setContent(final JavapenoPanel jpp, final int ind,
            final int ds, final DataFile df) {
        // The fields are made focusable again each time the dialog is loaded.
        titleField.setFocusable(true);
        widthField.setFocusable(true);
        multiplierField.setFocusable(true);
        infoField.setFocusable(true);
        jppanel = jpp;
        dataset = ds;
        index = ind;
        datafile = df;
        // The inverse toggle is always cleared, so the multiplier field shows the plot's stored
        // value directly. For example, after applying inverse 4, the next opening shows 0.25 with
        // the inverse off.
        oneoverxButton.setSelected(false);
        // A single space is used as the title when the profile has no data file.
        String datasettitle = " ";
        if (jppanel.getProfileAt(index).getDataFile() != null) {
            datasettitle = jppanel.getProfileAt(index).getDataFile().getTitle();
        }
        titleField.setText(datasettitle);
        final String legtext = jppanel.getPlot().getLegend(dataset);
        info = jpp.getProfileInfo(index);
        infoField.setText(info);

        text1 = "Color for dataset";
        text2 = "Dash style for dataset";
        // The length check of more than 8 keeps the 8-character substring in range. For example,
        // the legend "Run A positive" ends in "ive", and its last 8 characters give "Color for
        // positive values". Shorter legends, or ones with other endings, keep the generic texts
        // set just above.
        if (legtext.length() > 8
                && legtext.substring(legtext.length() - 3).trim().equals("ive")) {
            text1 = "Color for " + legtext.substring(legtext.length() - 8)
                    + " values";
            text2 = "Dash style for " + legtext.substring(legtext.length() - 8)
                    + " values";
        }
        jLabelx.setText(text1);
        posColorButton.setBackground(jppanel.getPlot().getColorByDataset(
                dataset));
        jLabel2.setText(text2);
        // The dash combo is enabled only when the plot reports dashes in use, but its selection is
        // still loaded either way.
        if (jppanel.getPlot().getDash() == true) {
            dashtype.setEnabled(true);
        }
        else {
            dashtype.setEnabled(false);
        }
        // If the stored index differs from the current selection, this fires
        // dashtypeItemStateChanged, which writes the same index back to the plot and the profile.
        dashtype.setSelectedIndex(jppanel.getPlot().getDashindexByDataset(
                dataset));
        jLabel1.setText(jppanel.getInfo(index));
        multiplierField.setText(new Double(jppanel.getPlot().getMultiplier(
                dataset)).toString());
        widthField.setText(new Double(jppanel.getPlot().getLineWidthByDataset(
                dataset)).toString());
        stemsButton.setSelected(jppanel.getPlot().getImpulses(dataset));
        connectButton.setSelected(jppanel.getPlot().getConnected(dataset));
        connectButton.setEnabled(true);
        errorbarsButton.setSelected(jppanel.getPlot()
                .getPlotErrorBars(dataset));
        errorbarsButton.setEnabled(true);
        // Connect is first enabled and then disabled for datasets that the plot marks as never
        // connected, so a dialog reused for another dataset does not keep a stale disabled state.
        if (jppanel.getPlot().getNeverConnected(dataset)) {
            connectButton.setEnabled(false);
        }
        // Styles 0 to 3 map to none, points, dots and various. Any other value leaves the group's
        // previous selection in place.
        final int marks = jppanel.getPlot().getMarksStyle(dataset);
        switch (marks) {
            case 0:
                noneButton.setSelected(true);
                break;
            case 1:
                pointsButton.setSelected(true);
                break;
            case 2:
                dotsButton.setSelected(true);
                break;
            case 3:
                variousButton.setSelected(true);
                break;
        }
        // The second row mirrors the first for dataset + 1. Here text3 and text4 are set in both
        // branches, while text1 and text2 are first reset to their defaults.
        if (posneg) {
            jButton3.setBackground(jppanel.getPlot().getColorByDataset(
                    dataset + 1));
            final String legtext2 = jppanel.getPlot().getLegend(dataset + 1);
            // As for the first dataset, the length check of more than 8 keeps the substring in
            // range.
            if (legtext2.length() > 8
                    && legtext2.substring(legtext2.length() - 3).trim().equals("ive")) {
                text3 = "Color for " + legtext2.substring(legtext2.length() - 8)
                        + " values";
                text4 = "Dash style for " +
                        legtext2.substring(legtext2.length() - 8) + " values";
            }
            else {
                text3 = "Color for dataset";
                text4 = "Dash style for dataset";
            }
            jLabel3.setText(text3);
            jLabel4.setText(text4);
            if (jppanel.getPlot().getDash() == true) {
                dashtype2.setEnabled(true);
            }
            else {
                dashtype2.setEnabled(false);
            }
            dashtype2.setSelectedIndex(jppanel.getPlot()
                    .getDashindexByDataset(dataset + 1));
        }

        // The normalization row is loaded only when the panel has int values; otherwise its label
        // and buttons are hidden. Nothing in this method shows them again; only a rebuild through
        // setPosNeg creates new, visible buttons.
        if (jppanel.hasIntValues()) {
            final Plot.Normalization norm = jppanel.getNormalization(dataset);
            switch (norm) {
                case NEG_ONE:
                    btnNormNeg1.setSelected(true);
                    btnNorm1.setSelected(false);
                    btnNormNone.setSelected(false);
                    break;
                case ONE:
                    btnNormNeg1.setSelected(false);
                    btnNorm1.setSelected(true);
                    btnNormNone.setSelected(false);
                    break;
                case NONE:
                    btnNormNeg1.setSelected(false);
                    btnNorm1.setSelected(false);
                    btnNormNone.setSelected(true);
                    break;
            }
        }
        else {
            lblNormalized.setVisible(false);
            btnNorm1.setVisible(false);
            btnNormNeg1.setVisible(false);
            btnNormNone.setVisible(false);
        }
    }

    /**
     * Writes the new dash index to the plot and to the profile's positive side. When the plot is
     * not using dashes, the panel's updatePtolemyDashInfo is also called.
     */
    private void dashtypeItemStateChanged(ItemEvent evt) {
        final int dindex = dashtype.getSelectedIndex();
        jppanel.getPlot().setDashindexByDataset(dataset, dindex);
        jppanel.getProfileAt(index).setPositiveDashStyle(dindex);
        if (jppanel.getPlot().getDash() == false) {
            jppanel.updatePtolemyDashInfo();
        }
        jppanel.repaint();
    }

    /**
     * JColorChooser returns null on cancel, and then the old colour is kept. The colour is still
     * written to the plot and the profile, so cancelling leaves the values unchanged.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        final Color oldcolor = jppanel.getPlot().getColorByDataset(dataset + 1);
        Color newcolor = JColorChooser.showDialog(null, "Select a Color",
                oldcolor);
        if (newcolor == null) {
            newcolor = oldcolor;
        }
        jppanel.getPlot().setColorByDataset(dataset + 1, newcolor);
        jppanel.getProfileAt(index).setNegativeColor(newcolor);
        jButton3.setBackground(newcolor);
        jppanel.repaint();
    }

    /**
     * Same steps as the first dash handler, but for dataset + 1 and the profile's negative side.
     */
    private void dashtype2ItemStateChanged(ItemEvent evt) {
        final int dindex = dashtype2.getSelectedIndex();
        jppanel.getPlot().setDashindexByDataset(dataset + 1, dindex);
        if (jppanel.getPlot().getDash() == false) {
            jppanel.updatePtolemyDashInfo();
        }
        jppanel.getProfileAt(index).setNegativeDashStyle(dindex);
        jppanel.repaint();
    }

    /**
     * Cancelling the chooser keeps the old colour, so the plot, the profile and the button
     * background end up unchanged.
     */
    private void posColorButtonActionPerformed(ActionEvent evt) {

        final Color oldcolor = jppanel.getPlot().getColorByDataset(dataset);
        Color newcolor = JColorChooser.showDialog(null, "Select a Color",
                oldcolor);
        if (newcolor == null) {
            newcolor = oldcolor;
        }
        jppanel.getPlot().setColorByDataset(dataset, newcolor);
        jppanel.getProfileAt(index).setPositiveColor(newcolor);
        posColorButton.setBackground(newcolor);
        jppanel.repaint();
    }

    /**
     * Acts only while the dialog is visible and only on value changes from this pane. Resetting
     * the value to UNINITIALIZED_VALUE fires a second change, which the early return discards, so
     * each press is handled once.
     */
    private void jOptionPane1PropertyChange(
            final java.beans.PropertyChangeEvent evt) {
        final String prop = evt.getPropertyName();
        if (isVisible()
                && (evt.getSource() == jOptionPane1)
                && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
            final Object value = jOptionPane1.getValue();
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                return;
            }
            jOptionPane1.setValue(JOptionPane.UNINITIALIZED_VALUE);
            if (value instanceof String) {
                _buttonPressed = (String) value;
                // The "OK" label commits the width, the multiplier (to the plot only), the legend
                // text and, if titleEdited, the title, and then closes the dialog. Text that is
                // not a number in the width or multiplier field throws before anything after it
                // runs.
                if (_buttonPressed.equals("OK")) {
                    jppanel.getPlot().setLineWidthByDataset(dataset,
                            new Double(widthField.getText()).floatValue());
                    if (posneg == true) {
                        jppanel.getPlot().setLineWidthByDataset(
                                dataset + 1,
                                new Double(widthField.getText()).floatValue());
                    }
                    if (oneoverxButton.isSelected()) {
                        jppanel.getPlot().setMultiplier(
                                1 / new Double(multiplierField.getText()),
                                dataset);
                        if (posneg == true) {
                            jppanel.getPlot().setMultiplier(
                                    1 /
                                            new Double(
                                                    multiplierField.getText()),
                                    dataset + 1);
                        }
                    }
                    else {
                        jppanel.getPlot().setMultiplier(
                                new Double(multiplierField.getText()),
                                dataset);
                        if (posneg == true) {
                            jppanel.getPlot().setMultiplier(
                                    new Double(multiplierField.getText()),
                                    dataset + 1);
                        }
                    }
                    jppanel.setProfileInfo(infoField.getText(), index);
                    if (titleEdited == true &&
                            jppanel.getProfileAt(index).getDataFile() != null) {
                        jppanel.getProfileAt(index).getDataFile()
                                .setUserSetTitle(titleField.getText());
                        jppanel.getProfileAt(index).getDataFile()
                                .setUseFileTitle(false);
                        jppanel.getProfileAt(index).getDataFile()
                                .setUseFileName(false);
                        Component top;
                        // The search starts from the panel's parent and stops at the first Frame;
                        // a JFrame is tested before the general Frame case.
                        for (top = jppanel.getParent(); !(top instanceof Frame);) {
                            top = top.getParent();
                        }
                        if (top instanceof JFrame) {
                            final WindowManager wm = WindowManager.getWindowManager();
                            wm.refreshAll();
                        }
                        else if (top instanceof Frame) {
                            ja.refreshAll();
                        }
                        jppanel.refreshLegend();
                    }
                    // dispose() releases the window, and setVisible(false) then only records the
                    // hidden state.
                    dispose();
                    setVisible(false);
                }
                else if (_buttonPressed.equals("Remove Profile")) {
                    // The profile at index is removed from the panel, and the dialog is disposed
                    // because its index no longer refers to that profile.
                    jppanel.removeProfile(index);
                    dispose();
                    setVisible(false);
                }
                else if (_buttonPressed.equals("Format Legend")) {
                    // The legend editor is opened from a new thread, so this handler returns right
                    // away. The applet path uses ja, and any other path uses the WindowManager
                    // singleton.
                    final Runnable r = new Runnable()
                    {
                        public void run() {
                            final JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
                            if (jos.isApplet()) {
                                ja.showLegendEditor();
                            }
                            else {
                                final WindowManager wm = WindowManager.getWindowManager();
                                wm.showLegendEditor();
                            }

                        }
                    };
                    final Thread t = new Thread(r);
                    t.start();
                }
                else if (_buttonPressed.equals("Fonts")) {
                    // Unlike the title refresh, this search starts at the panel itself; the first
                    // Frame found becomes the owner of the font picker.
                    Component top;
                    for (top = jppanel; !(top instanceof Frame);) {
                        top = top.getParent();
                    }
                    try {
                        // Under a JFrame the picker is non-modal and setVisible returns at once.
                        // Under another Frame it is modal, so setVisible blocks until the picker
                        // closes and toFront runs afterwards.
                        if (top instanceof JFrame) {
                            final FontPicker fontpicker = new FontPicker(
                                    (Frame) top,
                                    false,
                                    ja);
                            fontpicker.setVisible(true);
                            toFront();
                        }
                        else if (top instanceof Frame) {
                            final FontPicker fontpicker = new FontPicker(
                                    (Frame) top,
                                    true,
                                    ja);
                            fontpicker.setVisible(true);
                            toFront();
                        }
                    }
                    catch (final JavapenoException je) {
                        final Object[] options =
                            { "OK", "Show Stack Trace" };
                        final int n = JOptionPane.showOptionDialog(null,
                                "Error in trying to display Font Picker \n" + je,
                                "Error Message",
                                JOptionPane.DEFAULT_OPTION,
                                JOptionPane.ERROR_MESSAGE,
                                null,
                                options,
                                options[0]);
                        // n is the index of the chosen option, so 1 means "Show Stack Trace". In
                        // that case the trace is printed into a StringWriter and shown as text.
                        if (n == 1) {
                            final StringWriter stringWriter = new StringWriter();
                            final PrintWriter printWriter =
                                    new PrintWriter(stringWriter);
                            je.printStackTrace(printWriter);
                            final StringBuffer error = stringWriter.getBuffer();
                            JOptionPane.showMessageDialog(null,
                                    error.toString(),
                                    "Stack Trace",
                                    JOptionPane.INFORMATION_MESSAGE);
                        }
                    }
                }
                else if (_buttonPressed.equals("Close")) {
                    // Close only hides the dialog without disposing it, so the same instance can
                    // be shown again after a new setContent.
                    setVisible(false);
                }
                else if (_buttonPressed.equals("Edit Data")) {
                    // The data editor is non-modal and owned by this dialog's owner, which the
                    // constructor received as a Frame, so the cast holds for dialogs built through
                    // that constructor.
                    final ProfileDataEditor pde = new ProfileDataEditor((Frame) getOwner(),
                            "Edit Data", false, jppanel.getProfileAt(index));
                    pde.pack();
                    pde.setVisible(true);
                }
            }
        }
    }

    /**
     * Changes whether the second dataset row exists by clearing the content pane and building a
     * new form. All widgets are new and hold placeholder values, so setContent must be called
     * again before use. Each call also registers one more dialog-level listener through
     * addPropChange.
     */
    public void setPosNeg(final boolean posneg) {
        this.posneg = posneg;
        getContentPane().removeAll();
        initComponents();
        pack();
        addPropChange();
    }

    /* Close the dialog */
    private void closeDialog(final java.awt.event.WindowEvent evt) {
        updateTitle();
        try {
            updateMultiplier();
        }
        catch (final NumberFormatException e) {
        }
        handleNormalization();
        try {
            updateLineWidth();
        }
        catch (final NumberFormatException e) {
        }
        setVisible(false);
        updateLegend();
        dispose();
    }

    /**
     * Returns the label of the last option-pane button handled, or "" if none has been pressed.
     */
    public String buttonPressed() {
        return _buttonPressed;
    }

    public void update() {
    }

    /**
     * Listens to the dialog's own bound properties, not the pane's. It reacts only to names
     * matching the pane's value properties, records the pane's current String value and hides the
     * dialog.
     */
    private void addPropChange() {
        // This method is called when options are selected on the Option Pane

        addPropertyChangeListener(new java.beans.PropertyChangeListener()
        {
            public void propertyChange(final java.beans.PropertyChangeEvent e) {
                final String prop = e.getPropertyName();

                if (isVisible()
                        && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    final Object value = jOptionPane1.getValue();
                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        // ignore reset
                        return;
                    }

                    // Reset the JOptionPane's value.
                    // If you don't do this, then if the user
                    // presses the same button next time, no
                    // property change event will be fired.
                    jOptionPane1.setValue(JOptionPane.UNINITIALIZED_VALUE);
                    if (value instanceof String) {
                        _buttonPressed = (String) value;

                    }
                    setVisible(false);
                }

            }
        });
    }

    /**
     * Renders each dash combo entry as a centred label showing the icon and its description.
     * Opaque is set so that the selection and list backgrounds are actually painted.
     */
    class ComboBoxRenderer extends JLabel implements ListCellRenderer {

        public ComboBoxRenderer() {
            setOpaque(true);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        /*
         * This method finds the image and text corresponding to the selected
         * value and returns the label, set up to display the text and image.
         */
        public Component getListCellRendererComponent(
                javax.swing.JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // The cast requires every combo item to be an ImageIcon; initComponents adds only
            // DashIcon items.
            final ImageIcon icon = (ImageIcon) value;
            setText(icon.getDescription());
            setIcon(icon);
            return this;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Holds the label of the last handled button, starting empty.
     */
    private String _buttonPressed = "";
    /**
     * When true, the profile is drawn as two plot datasets, dataset and dataset + 1. Most handlers
     * then apply each change to both, using the profile's positive setters for the first and the
     * negative setters for the second.
     */
    private boolean posneg;
    private javax.swing.JButton posColorButton;
    /**
     * Plot dataset number used for every getPlot() call; dataset + 1 is the second half when
     * posneg is set.
     */
    private int dataset;
    /**
     * Position of the profile in the panel, used with getProfileAt, setProfileInfo and getInfo; it
     * is separate from dataset.
     */
    private int index;
    private javax.swing.JButton jButton3;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JComboBox dashtype2;
    private javax.swing.JLabel jLabel4;
    private JOptionPane jOptionPane1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private ButtonGroup marksGroup;
    private ButtonGroup normGroup;
    private JComboBox dashtype;
    private JLabel multiplierLabel;
    private JLabel infoLabel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel lblNormalized;
    private JLabel jLabelx;
    private JLabel marksLabel;
    private JLabel titleLabel;
    private JLabel widthlabel;
    private JTextField infoField;
    private JTextField multiplierField;
    private JTextField widthField;
    private JTextField titleField;
    private JRadioButton stemsButton;
    private JRadioButton connectButton;
    private JRadioButton errorbarsButton;
    private JRadioButton dotsButton;
    private JRadioButton noneButton;
    private JRadioButton pointsButton;
    private JRadioButton variousButton;
    private JRadioButton oneoverxButton;
    private JRadioButton btnNormNone;
    private JRadioButton btnNorm1;
    private JRadioButton btnNormNeg1;

    private String text1 = "";
    private String text2 = "";
    private String text3 = "";
    private String text4 = "";
    private String info;
    /**
     * Set by any property change on the title field; it gates the title commit in the "OK" branch.
     */
    private boolean titleEdited = false;
    /**
     * Button labels for the option pane, chosen in the constructor by whether the code runs as an
     * applet.
     */
    private String options[];
    final String dashname[] = { "solid", "style 2", "style 3", "mini dash",
            "style 5", "style 6", "style 7", "style 8", "style 9",
            "style 10" };
    /**
     * Row k is passed to the DashIcon for combo entry k. The 11 rows match the two 0..10 loops, so
     * a stored dash index always selects an existing row.
     */
    public static final float dashes[][] = {
            { 10.0f, 0.0f },
            { 15.0f, 5.0f },
            { 15.0f, 5.0f, 10.0f, 5.0f, 2.0f, 5.0f },
            { 2.0f, 5.0f },
            { 15.0f, 5.0f, 15.0f, 5.0f, 2.0f, 5.0f },
            { 15.0f, 5.0f, 2.0f, 5.0f },
            { 15.0f, 5.0f, 2.0f, 5.0f, 2.0f, 5.0f, 2.0f, 5.0f },
            { 5.0f, 5.0f },
            { 5.0f, 5.0f, 2.0f, 5.0f },
            { 5.0f, 5.0f, 5.0f, 5.0f, 2.0f, 5.0f },
            { 15.0f, 5.0f, 5.0f, 5.0f } };

    private DataFile datafile;
    /**
     * Panel bound by setContent; it is null before then, and every handler dereferences it.
     */
    JavapenoPanel jppanel;

    /**
     * Applet reference from the constructor. It is used to refresh views and open the legend
     * editor when the panel is not under a JFrame, or when running as an applet.
     */
    JpenoApplet ja = null;
}
