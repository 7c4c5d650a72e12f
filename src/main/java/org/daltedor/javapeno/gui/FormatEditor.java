package org.daltedor.javapeno.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

import ptolemy.gui.Query;
import ptolemy.gui.QueryListener;
import ptolemy.plot.Plot;

/**
 * Every listener created in this class reads the field jpp when it fires rather than capturing a
 * copy, so after editFormat or update retargets the dialog, any listener still attached acts on
 * the new plot.
 */
public class FormatEditor extends JDialog
{
    /**
     * Container for the Axes tab; setContent empties it and places the axes check-box Query inside
     * for 2D plots.
     */
    private JPanel axesOptionsPanel;
    /**
     * Panel of the Rotation tab; null until addRotationTab sees a 3D plot, and rebuilt from
     * scratch by the 3D branch of setContent.
     */
    private JPanel rotationOptionsPanels;
    /**
     * Scale read from the 3D plot by setRanges when the range tab is filled; the live value shown
     * to the user is in scaleText.
     */
    private double originalScale;
    /**
     * The five Query panels are created once per dialog and refilled by setContent and setRanges;
     * their entry names ("title", "xrangemin", "threshold", "plottype" and so on) are the keys
     * that the listeners and fireAllTextFieldEvents look up.
     */
    private final Query titlePanelQuery = new Query();
    private final Query dashErrorBarQuery = new Query();
    private final Query rightPanelQuery = new Query();
    private final Query axes2DQuery = new Query();
    private final Query rangePanelQuery = new Query();
    /**
     * Tab to select after setContent; a value outside 0 to tabCount-1 leaves the currently
     * selected tab in place.
     */
    private int selectedIndex;
    /**
     * Plot being edited; the 2D branches test for JavapenoPanel and the 3D branches for
     * Plot3DBuilder, and anything else, including null, is skipped by setContent.
     */
    JPlot jpp = null;
    /**
     * When true, setContent adds the Y Log, X Log and Unit Lethargy check boxes to the Axes tab of
     * a 2D plot; when false those settings are not offered.
     */
    boolean allowChangeLog = false;
    /**
     * Labels for the 3D radio groups; the rightPanelQuery listener compares the selected string
     * against these same constants, so editing one label changes both what is shown and what is
     * matched. Groups that share the text "On"/"Off" do not clash because each is read through its
     * own entry name.
     */
    private final String SURFACE_PLOT = "Surface Plot";
    private final String LEGO_PLOT = "Lego Plot";
    private final String PER_VIEW = "Perspective";
    private final String PAR_VIEW = "Parallel";
    private final String COCO_ON = "On";
    private final String COCO_OFF = "Off";
    private final String STAND_DEV_SHOW = "Show";
    private final String STAND_DEV_HIDE = "Hide";
    private final String P0_ON = "On";
    private final String P0_OFF = "Off";
    private final String P1_ON = "On";
    private final String P1_OFF = "Off";
    private final String COLOR_GRAY = "GrayScale";
    private final String COLOR_RGB = "RGB";
    /**
     * 3D-only text fields, replaced with new objects each time setRanges and the 3D branch of
     * setContent run; they stay null while only a 2D plot has been shown.
     */
    private JTextField scaleText,
    xMinText, xMaxText, yMinText, yMaxText,
    zMinText, zMaxText, xText, yText, zText,
    xStepSizeText, yStepSizeText, zStepSizeText,
    durationText;
    /**
     * Choose which axes the auto-rotation timer turns; their states are copied into the plot by
     * stepCheckEvent and handleTimer.
     */
    private JCheckBox xStepCheck, yStepCheck, zStepCheck;
    /**
     * Set when a rotation field has been changed by typing, by an arrow button or by
     * updateRotationAngles but not yet applied; setAllRotate clears all three after a successful
     * rotateAll, and updatePlot and fireAllTextFieldEvents use them to choose between applying the
     * typed angles and refreshing the fields from the plot's internal angles.
     */
    private boolean xRotDirty = false,
    yRotDirty = false,
    zRotDirty = false;
    private JButton assignDashes;
    private JButton resetDashes;
    /**
     * Item listener runs applyRotateAllAction, which stops the timers of every 3D plot.
     */
    private JCheckBox applyRotateAll;
    /**
     * Applet that owns the dialog in applet mode, used by applyRotateAllAction to list all 3D
     * plots; update replaces it.
     */
    private JpenoApplet ja;
    /**
     * Filled by applyRotateAllAction with every 3D plot known to the applet or to the
     * WindowManager.
     */
    private Plot3DBuilder[] p3dArray;
    /**
     * Labels of the 3D "Plot Per Unit" radio group, matched back by the rightPanelQuery listener
     * in the same way as the constants above.
     */
    private final String UNIT_NO = "No Unit";
    private final String UNIT_LETH = "Unit Lethargy";
    private final String UNIT_NRG = "Unit Energy";
    private javax.swing.JLabel allLabel;
    private javax.swing.JRadioButton allconnectbutton;
    private javax.swing.JRadioButton allmarksbutton;
    private javax.swing.JRadioButton allstemsbutton;
    private javax.swing.JRadioButton allwidthbutton;
    private javax.swing.JLabel applytolabel;
    private javax.swing.JRadioButton connectButton;
    private javax.swing.JPanel dashErrorPanel;
    private javax.swing.JRadioButton dotsButton;
    private javax.swing.JButton fillButton;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTextField lineWidthField;
    private javax.swing.JLabel lineWidthLabel;
    private javax.swing.ButtonGroup marksGroup;
    private javax.swing.JLabel marksLabel;
    private javax.swing.JLabel newLabel;
    private javax.swing.ButtonGroup newallConnect;
    private javax.swing.ButtonGroup newallMarks;
    private javax.swing.JPanel newallPanel;
    private javax.swing.ButtonGroup newallStems;
    private javax.swing.ButtonGroup newallWidth;
    private javax.swing.JRadioButton newconnectbutton;
    private javax.swing.JRadioButton newmarksbutton;
    private javax.swing.JRadioButton newstemsbutton;
    private javax.swing.JRadioButton newwidthbutton;
    private javax.swing.JRadioButton noneButton;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JRadioButton pointsButton;
    private javax.swing.JPanel rangePanel;
    private javax.swing.JPanel rightpanel;
    private javax.swing.JRadioButton stemsButton;
    private javax.swing.JPanel titlePanel;
    private javax.swing.JRadioButton variousButton;

    /** Creates a new instance of FormatEditor */
    public FormatEditor(java.awt.Frame parent, boolean modal, JpenoApplet ja)
    {
        // This constructor leaves jpp null, so addRotationTab adds nothing and setContent is not
        // called; the tabs hold no plot settings until editFormat or update supplies a plot.
        super(parent, modal);
        setResizable(false);
        initComponents();
        
        addRotationTab();
        
        // Repaints the newly selected tab and repacks, because the tabs differ in size and the
        // dialog is not user-resizable.
        jTabbedPane1.addChangeListener(new ChangeListener() {
            
            public void stateChanged(ChangeEvent e) {
                ((JPanel)jTabbedPane1.getSelectedComponent()).repaint();
                pack();
            }
        });

        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        
        // Only in applet mode does the dialog get a Close button; it first pushes every typed
        // value into the plot with fireAllTextFieldEvents(false), which leaves the 3D scale
        // unchanged, and then hides and disposes the dialog.
        if (jos.isApplet()) {
            JButton closeButton = new JButton("Close");
            getContentPane().add(closeButton, java.awt.BorderLayout.SOUTH);
            closeButton.addActionListener(new java.awt.event.ActionListener() {
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    fireAllTextFieldEvents(false);
                    setVisible(false);
                    dispose();
                }
            }
            );
            this.ja = ja;
        } else {
            this.ja = null;
        }
        pack();
    }
    
    /**
     * jpp, selectedIndex and allowChangeLog are assigned before initComponents, addRotationTab and
     * setContent, because those read them to decide which tabs to build, what to put in them and
     * which tab to open.
     */
    public FormatEditor(java.awt.Frame parent, JPlot jp, int selectedIndex, boolean modal, boolean changeLog, JpenoApplet ja)
    {
        super(parent, modal);
        setResizable(false);
        jpp = jp;
        this.selectedIndex = selectedIndex;
        this.allowChangeLog = changeLog;
        initComponents();
        addRotationTab();
        setContent();
        // Repacks on each tab change so the dialog takes the size of the tab now shown.
        jTabbedPane1.addChangeListener(new ChangeListener() {
            
            public void stateChanged(ChangeEvent e) {
                pack();
            }
        });
        
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        if (jos.isApplet()) {
            JButton closeButton = new JButton("Close");
            getContentPane().add(closeButton, java.awt.BorderLayout.SOUTH);
           closeButton.addActionListener(new java.awt.event.ActionListener() {
               public void actionPerformed(java.awt.event.ActionEvent evt) {
                   fireAllTextFieldEvents(false);
                   setVisible(false);
                   dispose();
               }
            }
           );
            this.ja = ja;
        } else {
            ja = null;
        }
        pack();
    }
    
   /** Initializes the form components and the Options, Titles and Ranges tabs.
     */
    private void initComponents() {
        // Each New/All pair gets its own ButtonGroup so exactly one scope is chosen per setting,
        // while marksGroup makes the four mark styles mutually exclusive.
        marksGroup = new javax.swing.ButtonGroup();
        newallMarks = new ButtonGroup();
        newallWidth = new ButtonGroup();
        newallConnect = new ButtonGroup();
        newallStems = new ButtonGroup();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        optionsPanel = new javax.swing.JPanel();
        newallPanel = new javax.swing.JPanel();
        lineWidthLabel = new javax.swing.JLabel();
        lineWidthField = new javax.swing.JTextField();
        applytolabel = new javax.swing.JLabel();
        newLabel = new javax.swing.JLabel();
        allLabel = new javax.swing.JLabel();
        connectButton = new javax.swing.JRadioButton();
        noneButton = new javax.swing.JRadioButton();
        pointsButton = new javax.swing.JRadioButton();
        dotsButton = new javax.swing.JRadioButton();
        variousButton = new javax.swing.JRadioButton();
        marksLabel = new javax.swing.JLabel();
        newconnectbutton = new javax.swing.JRadioButton();
        allconnectbutton = new javax.swing.JRadioButton();
        newwidthbutton = new javax.swing.JRadioButton();
        allwidthbutton = new javax.swing.JRadioButton();
        newmarksbutton = new javax.swing.JRadioButton();
        allmarksbutton = new javax.swing.JRadioButton();
        newstemsbutton = new javax.swing.JRadioButton();
        allstemsbutton = new javax.swing.JRadioButton();
        stemsButton = new javax.swing.JRadioButton();
        dashErrorPanel = new javax.swing.JPanel();
        rightpanel = new javax.swing.JPanel();
        titlePanel = new javax.swing.JPanel();
        rangePanel = new javax.swing.JPanel();
        fillButton = new javax.swing.JButton();
        
        setTitle("Set Plot Format");
        // Closing the window only hides the dialog through closeDialog; it is not disposed, so the
        // same instance and its listeners can be shown again.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        // The Axes tab is not added here; setContent adds this panel as a tab for 2D plots.
        axesOptionsPanel = new JPanel();
        axesOptionsPanel.setLayout(new BorderLayout());
        axesOptionsPanel.setName("New Plot Options");
        optionsPanel.setLayout(new java.awt.GridBagLayout());
        
        optionsPanel.setName("Plot Options");
        newallPanel.setLayout(new java.awt.GridBagLayout());
        
        newallPanel.setBorder(BorderFactory.createEtchedBorder());
        lineWidthLabel.setText("Line Width:");
        // newallPanel is a grid in which columns 0 to 4 hold the setting controls, column 5 the
        // New Profiles radio buttons and column 6 the All Profiles ones; row 2 is stems, row 3
        // connect, row 4 line width and row 5 marks, with the headings in rows 0 and 1.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        newallPanel.add(lineWidthLabel, gridBagConstraints);
        
        // Overwritten by setContent with the plot's current line width whenever a 2D plot is
        // loaded.
        lineWidthField.setText("jTextField1");
        lineWidthField.setMinimumSize(new java.awt.Dimension(150, 16));
        lineWidthField.setPreferredSize(new java.awt.Dimension(150, 16));
        // Enter in the width field applies it at once; the two width scope buttons call the same
        // handler, so switching scope re-applies the value currently in the field.
        lineWidthField.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                lineWidthFieldActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        newallPanel.add(lineWidthField, gridBagConstraints);
        
        applytolabel.setText("Apply To:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        newallPanel.add(applytolabel, gridBagConstraints);
        
        newLabel.setText("New Profiles");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 3;
        newallPanel.add(newLabel, gridBagConstraints);
        
        allLabel.setText("All Profiles");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        newallPanel.add(allLabel, gridBagConstraints);
        
        // Label text is drawn before the check indicator so it reads like the labels in column 0.
        connectButton.setText("Connect:");
        connectButton.setHorizontalTextPosition(SwingConstants.LEADING);
        connectButton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                connectButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        newallPanel.add(connectButton, gridBagConstraints);
        
        // The four mark style buttons share marksGroup, so selecting one deselects the others;
        // each applies its own style immediately.
        marksGroup.add(noneButton);
        noneButton.setText("none");
        noneButton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noneButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        newallPanel.add(noneButton, gridBagConstraints);
        
        marksGroup.add(pointsButton);
        pointsButton.setText("points");
        pointsButton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pointsButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        newallPanel.add(pointsButton, gridBagConstraints);
        
        marksGroup.add(dotsButton);
        dotsButton.setText("dots");
        dotsButton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dotsButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        newallPanel.add(dotsButton, gridBagConstraints);
        
        marksGroup.add(variousButton);
        variousButton.setText("various");
        variousButton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                variousButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 5;
        newallPanel.add(variousButton, gridBagConstraints);
        
        marksLabel.setText("Marks:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        newallPanel.add(marksLabel, gridBagConstraints);
        
        // Each New button starts selected, so the second argument passed to the plot setters (the
        // All button's isSelected) is false until the user chooses All.
        newallConnect.add(newconnectbutton);
        newconnectbutton.setSelected(true);
        newconnectbutton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newconnectAction(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 3;
        newallPanel.add(newconnectbutton, gridBagConstraints);
        
        newallConnect.add(allconnectbutton);
        allconnectbutton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allconnectAction(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 3;
        newallPanel.add(allconnectbutton, gridBagConstraints);
        
        newallWidth.add(newwidthbutton);
        newwidthbutton.setSelected(true);
        newwidthbutton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newWidthAction(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 4;
        newallPanel.add(newwidthbutton, gridBagConstraints);
        
        newallWidth.add(allwidthbutton);
        allwidthbutton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allWidthAction(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 4;
        newallPanel.add(allwidthbutton, gridBagConstraints);
        
        newallMarks.add(newmarksbutton);
        newmarksbutton.setSelected(true);
        newmarksbutton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newMarksAction(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 5;
        newallPanel.add(newmarksbutton, gridBagConstraints);
        
        newallMarks.add(allmarksbutton);
        allmarksbutton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allMarksAction(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 5;
        newallPanel.add(allmarksbutton, gridBagConstraints);
        
        newallStems.add(newstemsbutton);
        newstemsbutton.setSelected(true);
        newstemsbutton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newstemsAction(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 2;
        newallPanel.add(newstemsbutton, gridBagConstraints);
        
        newallStems.add(allstemsbutton);
        allstemsbutton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                allStemsAction(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        newallPanel.add(allstemsbutton, gridBagConstraints);
        
        stemsButton.setText("Stems:");
        stemsButton.setHorizontalTextPosition(SwingConstants.LEADING);
        stemsButton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                stemsButtonActionPerformed(evt);
            }
        });
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        newallPanel.add(stemsButton, gridBagConstraints);
        
        // newallPanel spans both columns beneath the dash/error-bar panel on the left and the
        // right panel, both of which setContent fills with Query panels.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        optionsPanel.add(newallPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        optionsPanel.add(dashErrorPanel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        optionsPanel.add(rightpanel, gridBagConstraints);
        
        // Tabs are added in the order Options, Titles, Ranges; setContent and addRotationTab
        // append Axes or Rotation after them, and selectedIndex values count in this order.
        jTabbedPane1.addTab("Options", null, optionsPanel, "");
        
        titlePanel.setName("Plot Titles");
        jTabbedPane1.addTab("Titles", null, titlePanel, "");
        
        // BorderLayout lets the range Query sit at NORTH and the Fill Plot button at SOUTH;
        // setContent re-adds both after clearing the panel.
        rangePanel.setLayout(new java.awt.BorderLayout());
        
        rangePanel.setName("Plot Ranges");
        fillButton.setText("Fill Plot");
        fillButton.setName("fillButton");
        fillButton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fillButtonActionPerformed(evt);
            }
        });
        
        rangePanel.add(fillButton, java.awt.BorderLayout.SOUTH);
        
        jTabbedPane1.addTab("Ranges", null, rangePanel, "");
        
        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);
        pack();
    }

    /**
     * Sends the Stems toggle with the scope taken from the All Profiles stems button; for a plot
     * that is not a JavapenoPanel nothing happens.
     */
    private void stemsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (jpp instanceof JavapenoPanel) {
            ((JavapenoPanel)jpp).getPlot().setImpulses(stemsButton.isSelected(), allstemsbutton.isSelected());
            jpp.repaint();
        }
    }
    
    /**
     * Parses the width as a float; on bad text it shows a message, restores the field to the
     * plot's current width and sends that width again, so a scope change still takes effect. For
     * example "abc" with a current width of 1.0 shows the message and re-applies 1.0 to the chosen
     * profiles.
     */
    private void lineWidthFieldActionPerformed(java.awt.event.ActionEvent evt) {
        if (jpp instanceof JavapenoPanel){
            float width;
            try {
                width = Float.parseFloat(lineWidthField.getText());
            } catch(NumberFormatException nfe) {
                JOptionPane.showMessageDialog(this, "Unable to parse Line Width field, using original value");
                width = ((JavapenoPanel)jpp).getPlot().getLineWidth();
                lineWidthField.setText(Float.toString(width));
            }
            ((JavapenoPanel) jpp).getPlot().setLineWidth(width, allwidthbutton.isSelected());
            jpp.repaint();
        }
    }
    
    /**
     * Sends the Connect toggle to the panel with the scope from the All Profiles connect button,
     * then repaints.
     */
    private void connectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (jpp instanceof JavapenoPanel) {
            ((JavapenoPanel) jpp).setConnected(connectButton.isSelected(), allconnectbutton.isSelected());
            jpp.repaint();
        }
    }
    
    /**
     * Each mark button sends its own style name ("various", "dots", "points", "none") to
     * setMarksStyle, scoped by the All Profiles marks button.
     */
    private void variousButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (jpp instanceof JavapenoPanel) {
            ((JavapenoPanel) jpp).getPlot().setMarksStyle("various", allmarksbutton.isSelected());
            jpp.repaint();
        }
    }
    
    private void dotsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (jpp instanceof JavapenoPanel) {
            ((JavapenoPanel) jpp).getPlot().setMarksStyle("dots", allmarksbutton.isSelected());
            jpp.repaint();
        }
    }
    
    private void pointsButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (jpp instanceof JavapenoPanel) {
            ((JavapenoPanel) jpp).getPlot().setMarksStyle("points", allmarksbutton.isSelected());
            jpp.repaint();
        }
    }
    
    private void noneButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (jpp instanceof JavapenoPanel) {
            ((JavapenoPanel) jpp).getPlot().setMarksStyle("none", allmarksbutton.isSelected());
            jpp.repaint();
        }
    }
    
    /**
     * For 2D, fillPlot recomputes the ranges and the range Query is rebuilt from them under the
     * same entry names that setRanges uses, so the range listener keeps matching. For 3D,
     * resetRanges recomputes the bounds, the six bound fields are refreshed, and updatePlot then
     * validates and applies every 3D field.
     */
    private void fillButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (jpp instanceof JavapenoPanel) {
            ((JavapenoPanel) jpp).getPlot().fillPlot();
            rangePanelQuery.removeAll();
            double[] newXRange = ((JavapenoPanel) jpp).getPlot().getXRange();
            // The values are shown unchanged in both branches; only the heading differs, telling
            // the user that on a log axis the bounds are exponents.
            if (jpp.getXLog()) {
                rangePanelQuery.addText("Exponents for X Range");
                rangePanelQuery.addLine("xrangemin", "Minimum", "" + newXRange[0]);
                rangePanelQuery.addLine("xrangemax", "Maximum", "" + newXRange[1]);
            } else {
                rangePanelQuery.addText("X Range");
                rangePanelQuery.addLine("xrangemin", "Minimum", "" + newXRange[0]);
                rangePanelQuery.addLine("xrangemax", "Maximum", "" + newXRange[1]);
            }
            double[] newYRange = ((JavapenoPanel) jpp).getPlot().getYRange();
            if (jpp.getYLog()) {
                rangePanelQuery.addText("Exponents for Y Range");
                rangePanelQuery.addLine("yrangemin", "Minimum", "" + newYRange[0]);
                rangePanelQuery.addLine("yrangemax", "Maximum", "" + newYRange[1]);
            } else {
                rangePanelQuery.addText("Y Range");
                rangePanelQuery.addLine("yrangemin", "Minimum", "" + newYRange[0]);
                rangePanelQuery.addLine("yrangemax", "Maximum", "" + newYRange[1]);
            }
            jpp.repaint();
        }
        if (jpp instanceof Plot3DBuilder)
        {
            ((Plot3DBuilder) jpp).resetRanges();
            xMinText.setText(Double.toString(((Plot3DBuilder) jpp).getXMin()));
            xMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getXMax()));
            yMinText.setText(Double.toString(((Plot3DBuilder) jpp).getYMin()));
            yMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getYMax()));
            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
            // updatePlot also reads the scale, step, delay and rotation fields, so any pending
            // edits there are applied together with the refreshed bounds.
            updatePlot();
        }
    }
        /**
         * Switches the dialog to another plot without rebuilding the window. The Query listeners
         * already attached are removed before setContent adds fresh ones.
         */
        public void editFormat(JPlot jp, int selectedIndex)
    {
        // Only a 3D plot gets a Rotation tab, and only if none is present; setContent then clears
        // and refills every Query for the new plot.
        jpp = jp;
        this.selectedIndex = selectedIndex;
        removeQueryListeners();
        addRotationTab();
        setContent();
        pack();
    }
    
    /**
     * Refills the range tab from the plot's current bounds. For 2D it fills rangePanelQuery with
     * xrangemin, xrangemax, yrangemin and yrangemax, which the range listener and
     * fireAllTextFieldEvents read later. For 3D it builds fresh scale and bound text fields, each
     * of which runs updatePlot when Enter is pressed, and stores the scale in originalScale.
     */
    private void setRanges()
    {
        if (jpp instanceof JavapenoPanel) {
            rangePanelQuery.removeAll();
            double[] originalXRange = ((JavapenoPanel) jpp).getPlot().getXRange();
            // On a log X axis the same numbers are offered under an exponent heading; the entry
            // names do not change, so the range listener handles both cases alike.
            if (jpp.getXLog()) {
                rangePanelQuery.addText("Exponents for X Range");
                rangePanelQuery.addLine("xrangemin", "Minimum", "" + originalXRange[0]);
                rangePanelQuery.addLine("xrangemax", "Maximum", "" + originalXRange[1]);
            } else {
                rangePanelQuery.addText("X Range");
                rangePanelQuery.addLine("xrangemin", "Minimum", "" + originalXRange[0]);
                rangePanelQuery.addLine("xrangemax", "Maximum", "" + originalXRange[1]);
            }

            double[] originalYRange = ((JavapenoPanel) jpp).getPlot().getYRange();
            if (jpp.getYLog()) {
                rangePanelQuery.addText("Exponents for Y Range");
                rangePanelQuery.addLine("yrangemin", "Minimum", "" + originalYRange[0]);
                rangePanelQuery.addLine("yrangemax", "Maximum", "" + originalYRange[1]);
            } else {
                rangePanelQuery.addText("Y Range");
                rangePanelQuery.addLine("yrangemin", "Minimum", "" + originalYRange[0]);
                rangePanelQuery.addLine("yrangemax", "Maximum", "" + originalYRange[1]);
            }
        }
        if (jpp instanceof Plot3DBuilder)
        {
            // Only the scale is kept in a field; the six bounds serve just to seed the text
            // fields.
            originalScale = ((Plot3DBuilder) jpp).getScale();
            double originalXMin = ((Plot3DBuilder) jpp).getXMin(),
                    originalXMax = ((Plot3DBuilder) jpp).getXMax(),
                    originalYMin = ((Plot3DBuilder) jpp).getYMin(),
                    originalYMax = ((Plot3DBuilder) jpp).getYMax(),
                    originalZMin = ((Plot3DBuilder) jpp).getZMin(),
                    originalZMax = ((Plot3DBuilder) jpp).getZMax();
            
            // Clearing the Query first keeps repeated calls from stacking a second copy of the
            // range entries.
            rangePanelQuery.removeAll();
            rangePanelQuery.addText("Plot Scale");
            // New JTextField objects replace the old ones on every call, so updatePlot and
            // fireAllTextFieldEvents always read the fields currently on screen.
            scaleText = new JTextField("" + originalScale);
            rangePanelQuery._addPair(new JLabel("Scale: "), scaleText);
            // Only Enter triggers updatePlot; other keys just change the text, which
            // fireAllTextFieldEvents can still pick up when the dialog is closed in applet mode.
            scaleText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    updatePlotKeyEvent(evt);
                }
            });
            
            xMinText = new JTextField("" + originalXMin);
            xMinText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    updatePlotKeyEvent(evt);
                }
            });
            
            xMaxText = new JTextField("" + originalXMax);
            xMaxText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    updatePlotKeyEvent(evt);
                }
            });
            
            yMinText = new JTextField("" + originalYMin);
            yMinText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    updatePlotKeyEvent(evt);
                }
            });
            
            yMaxText = new JTextField("" + originalYMax);
            yMaxText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    updatePlotKeyEvent(evt);
                }
            });
            
            zMinText = new JTextField("" + originalZMin);
            zMinText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    updatePlotKeyEvent(evt);
                }
            });
            
            zMaxText = new JTextField("" + originalZMax);
            zMaxText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    updatePlotKeyEvent(evt);
                }
            });
            
            // Headings and Minimum/Maximum pairs appear in X, Y, Z order under the scale entry.
            rangePanelQuery.addText("X Range");
            rangePanelQuery._addPair(new JLabel("Minimum: "), xMinText);
            rangePanelQuery._addPair(new JLabel("Maximum: "), xMaxText);

            rangePanelQuery.addText("Y Range");
            rangePanelQuery._addPair(new JLabel("Minimum: "), yMinText);
            rangePanelQuery._addPair(new JLabel("Maximum: "), yMaxText);
            
            rangePanelQuery.addText("Z Range");
            rangePanelQuery._addPair(new JLabel("Minimum: "), zMinText);
            rangePanelQuery._addPair(new JLabel("Maximum: "), zMaxText);
        }
        
    }

    /**
     * Clears and refills every tab for the current plot and attaches one QueryListener to each
     * Query. Callers that run it again must remove the earlier listeners first, as editFormat and
     * update do, or each change would run both old and new listeners. A jpp that is neither a
     * JavapenoPanel nor a Plot3DBuilder leaves the tabs untouched and only selects the tab.
     */
    public void setContent()
    {//re-set the original values
        int originalMarksInt;
        
        if (jpp instanceof JavapenoPanel) {
            // Panels and Queries are emptied and the Queries placed back so repeated calls do not
            // pile up duplicate entries or components.
            titlePanel.removeAll();
            rangePanel.removeAll();
            titlePanelQuery.removeAll();
            dashErrorBarQuery.removeAll();
            rightPanelQuery.removeAll();
            axes2DQuery.removeAll();
            titlePanel.add(titlePanelQuery, java.awt.BorderLayout.WEST);
            dashErrorPanel.add(dashErrorBarQuery);
            rightpanel.add(rightPanelQuery);
            rangePanel.add(rangePanelQuery, java.awt.BorderLayout.NORTH);
            rangePanel.add(fillButton, java.awt.BorderLayout.SOUTH);
            // Text entries in the title Query are 20 columns wide.
            titlePanelQuery.setTextWidth(20);
            String originalTitle = ((JavapenoPanel) jpp).getPlot().getTitle();
            titlePanelQuery.addLine("title", "Title", originalTitle);
            String originalXLabel = jpp.getXLabel();
            titlePanelQuery.addLine("xlabel", "X Label", originalXLabel);
            String originalYLabel = jpp.getYLabel();
            titlePanelQuery.addLine("ylabel", "Y Label", originalYLabel);
            
            setRanges();
            
            // Maps the plot's integer marks style onto the radio buttons: 0 none, 1 points, 2
            // dots, 3 various; any other value leaves the previous selection as it was.
            originalMarksInt = ((JavapenoPanel) jpp).getPlot().getMarksStyleInt();
            switch (originalMarksInt) {
                case 0: noneButton.setSelected(true);
                    break;
                case 1: pointsButton.setSelected(true);
                    break;
                case 2: dotsButton.setSelected(true);
                    break;
                case 3: variousButton.setSelected(true);
                    break;
            }
            
            // The Auto Move Legend option is offered only when getPlot() is a ptolemy Plot.
            if (((JavapenoPanel) jpp).getPlot() instanceof Plot) {
                boolean originalAdjust = ((JavapenoPanel) jpp).getPlot().adjustLegend();
                rightPanelQuery.addCheckBox("adjust", "Auto Move Legend", originalAdjust);
            }
            
            // The axes panel is emptied before the check-box Query is placed back in it, so it
            // holds only the current plot's settings.
            axesOptionsPanel.removeAll();
            jTabbedPane1.addTab("Axes", axesOptionsPanel);
            axesOptionsPanel.add(axes2DQuery, java.awt.BorderLayout.WEST);
            
            // Log and lethargy switches appear only when the caller passed changeLog as true; grid
            // options follow in every case.
            if(allowChangeLog) {
                boolean originalXLog = jpp.getXLog();
                boolean originalYLog = jpp.getYLog();
                axes2DQuery.addCheckBox("ylog", "Y Log", originalYLog);
                axes2DQuery.addCheckBox("xlog", "X Log", originalXLog);
                
                boolean originalLethargy = jpp.getLethargy();
                axes2DQuery.addCheckBox("lethargy", "Unit Lethargy", originalLethargy);
            }
            
            boolean originalXGrid = ((JavapenoPanel) jpp).getPlot().getXGrid();
            axes2DQuery.addCheckBox("xgrid", "X-Grid", originalXGrid);
            boolean originalYGrid = ((JavapenoPanel) jpp).getPlot().getYGrid();
            axes2DQuery.addCheckBox("ygrid", "Y-Grid", originalYGrid);
            boolean originalMoreGrid = ((JavapenoPanel) jpp).getPlot().getMoreGrid();
            axes2DQuery.addCheckBox("moregrid", "More Gridlines", originalMoreGrid);
            boolean originalStems = false;
            originalStems = ((JavapenoPanel) jpp).getPlot().getImpulses();
            
            double originallinewidth = ((JavapenoPanel) jpp).getPlot().getLineWidth();
            // The float width is widened to double before printing, so 1.5 shows as "1.5" but 0.1f
            // shows as "0.10000000149011612".
            lineWidthField.setText((new Double(originallinewidth)).toString());
            
            ((JavapenoPanel) jpp).getErrorBars();
            jpp.getLethargy();
            System.err.println("FOrmat editor:  errorBars=="+ ((JavapenoPanel) jpp).getErrorBars());
            // The error-bar check box is seeded from the panel's current state; its listener below
            // calls setErrorBars with the new value.
            dashErrorBarQuery.addCheckBox("errorbars", "Error Bars", ((JavapenoPanel) jpp).getErrorBars());
            
            boolean originalConnected = ((JavapenoPanel) jpp).getPlot().getConnected();
            connectButton.setSelected(originalConnected);
            
            boolean useDash = ((JavapenoPanel) jpp).getPlot().getDash();
            dashErrorBarQuery.addCheckBox("dashes", "Use Dashes", useDash);
            // The two buttons differ only in the flag passed to assignDashStyles, false to assign
            // and true to reset, and sit in the dash/error-bar Query with empty labels.
            assignDashes = new javax.swing.JButton("Assign Dashes");
            assignDashes.setActionCommand("assigndashes");
            
            assignDashes.addActionListener(new ActionListener() {
                //tells plot to assign dash styles
                
                public void actionPerformed(ActionEvent e) {
                    ((JavapenoPanel) jpp).assignDashStyles(false);
                    jpp.repaint();
                }
            });
            
            resetDashes = new javax.swing.JButton("Reset Dashes");
            resetDashes.setActionCommand("resetdashes");
            resetDashes.addActionListener(new ActionListener() {

                //tells plot to reset dash styles
                
                public void actionPerformed(ActionEvent e) {
                    ((JavapenoPanel) jpp).assignDashStyles(true);
                    jpp.repaint();
                }
            });
            
            dashErrorBarQuery._addPair(new JLabel(""), assignDashes);
            dashErrorBarQuery._addPair(new JLabel(""), resetDashes);
            
            // Normalization is offered only when the panel reports hasIntValues; the three choices
            // are the enum constants' toString forms, and the listener converts the chosen string
            // back with valueOf.
            if(((JavapenoPanel) jpp).hasIntValues()) {
                String [] choices = new String[3];
                choices[0] = Plot.Normalization.NONE.toString();
                choices[1] = Plot.Normalization.ONE.toString();
                choices[2] = Plot.Normalization.NEG_ONE.toString();
                dashErrorBarQuery.addChoice("normalization","Normalization",choices,
                           ((JavapenoPanel)jpp).getNormalization().toString());
            }


            // The Use Color check box mirrors the plot's colour flag; the right-panel listener
            // passes its new value to setColor.
            boolean useColor = ((JavapenoPanel) jpp).getPlot().getColor();
            rightPanelQuery.addCheckBox("color", "Use Color", useColor);

            // A 15x15 swatch painted with the current text colour; clicking opens a JColorChooser,
            // and cancelling, which returns null, keeps the old colour while still re-applying it
            // and repainting.
            JButton foregroundButton = new javax.swing.JButton();
            foregroundButton.setPreferredSize(new java.awt.Dimension(15, 15));
            foregroundButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            foregroundButton.setActionCommand("foregroundButton");
            foregroundButton.setBackground(((JavapenoPanel) jpp).getForeground());
            foregroundButton.setMinimumSize(new java.awt.Dimension(15, 15));
            JLabel foregroundLabel = new JLabel();
            foregroundLabel.setText("Text Color: ");
            rightPanelQuery._addPair(foregroundLabel, foregroundButton);
            foregroundButton.addActionListener(new ActionListener() {
                //sets plot info to selected colorSTYLE
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    Color oldcolor = ((JavapenoPanel) jpp).getPlot().getForeground();
                    JColorChooser jcc = new JColorChooser();
                    Color newcolor = javax.swing.JColorChooser.showDialog(null, "Select a Color", oldcolor);
                    if (newcolor == null) newcolor = oldcolor;
                    //needed to cancel
                    
                    ((JavapenoPanel) jpp).getPlot().setForeground(newcolor);
                    foregroundButton.setBackground(newcolor);
                    
                    jpp.repaint();
                }
            });
            
            // Same swatch behaviour for the border colour, but it reads and sets the background on
            // the panel itself rather than on getPlot().
            JButton backgroundButton = new javax.swing.JButton();
            backgroundButton.setPreferredSize(new java.awt.Dimension(15, 15));
            backgroundButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            backgroundButton.setActionCommand("backgroundButton");
            backgroundButton.setBackground(((JavapenoPanel) jpp).getBackground());
            backgroundButton.setMinimumSize(new java.awt.Dimension(15, 15));
            JLabel backgroundLabel = new JLabel();
            backgroundLabel.setText("Border Color: ");
            rightPanelQuery._addPair(backgroundLabel, backgroundButton);
            
            backgroundButton.addActionListener(new ActionListener() {
                //sets plot info to selected colorSTYLE
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    Color oldcolor = ((JavapenoPanel) jpp).getBackground();
                    JColorChooser jcc = new JColorChooser();
                    Color newcolor = javax.swing.JColorChooser.showDialog(null, "Select a Color", oldcolor);
                    if (newcolor == null) newcolor = oldcolor;
                    
                    ((JavapenoPanel) jpp).setBackground(newcolor);
                    backgroundButton.setBackground(newcolor);
                    
                    jpp.repaint();
                }
            });
            
            // The listener receives the name of the changed entry and copies only that entry to
            // the plot.
            titlePanelQuery.addQueryListener(new QueryListener() {
                
                public void changed(final String name) {
                    if (name.equals("title")) {
                        ((JavapenoPanel) jpp).getPlot().setTitle(titlePanelQuery.stringValue("title"));
                    } else if (name.equals("xlabel")) {
                        ((JavapenoPanel) jpp).getPlot().setXLabel(titlePanelQuery.stringValue("xlabel"));
                    } else if (name.equals("ylabel")) {
                        ((JavapenoPanel) jpp).getPlot().setYLabel(titlePanelQuery.stringValue("ylabel"));
                    }
                    jpp.repaint();
                }
            });
            
            // Changing either bound of an axis re-reads both; a bound that does not parse falls
            // back to the plot's current value, and the pair is applied through read("XRange:
            // min,max") only if min <= max. Example: min "2" and max "1" shows an error and keeps
            // the range; min "abc" and max "10" with a current minimum of 0 applies "XRange:
            // 0.0,10.0".
            rangePanelQuery.addQueryListener(new QueryListener() {
                
                public void changed(final String name) {
                    double xMin, xMax, yMin, yMax;
                    if (name.equals("xrangemax") || name.equals("xrangemin")) {
                        try {
                            xMin = Double.parseDouble(rangePanelQuery.stringValue("xrangemin"));
                        } catch(NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(jpp, "Unable to parse x minimum.  using original value");
                            xMin = ((JavapenoPanel)jpp).getPlot().getXRange()[0];
                        }
                        try {
                            xMax = Double.parseDouble(rangePanelQuery.stringValue("xrangemax"));
                        } catch(NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(jpp, "Unable to parse x maximum.  using original value");
                            xMax = ((JavapenoPanel)jpp).getPlot().getXRange()[1];
                        }
                        if(xMin <= xMax)
                            ((JavapenoPanel) jpp).getPlot().read("XRange: " + xMin + "," + xMax);
                        else
                            JOptionPane.showMessageDialog(jpp, "Unable to set x range:  x minimum > x maximum");
                    }
                    // Y bounds follow the same rule as X, reading the same plot range as fallback
                    // and sending "YRange: min,max" when the pair is ordered.
                    if (name.equals("yrangemax") || name.equals("yrangemin")) {
                        try {
                            yMin = Double.parseDouble(rangePanelQuery.stringValue("yrangemin"));
                        } catch(NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(jpp, "Unable to parse y minimum.  using original value");
                            yMin = ((JavapenoPanel)jpp).getPlot().getYRange()[0];
                        }
                        try {
                            yMax = Double.parseDouble(rangePanelQuery.stringValue("yrangemax"));
                        } catch(NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(jpp, "Unable to parse y maximum.  using original value");
                            yMax = ((JavapenoPanel)jpp).getPlot().getYRange()[1];
                        }
                        if(yMin <= yMax)
                            ((JavapenoPanel) jpp).getPlot().read("YRange: " + yMin + "," + yMax);
                        else
                            JOptionPane.showMessageDialog(jpp, "Unable to set y range:  y minimum > y maximum");                        
                    }
                    
                    jpp.repaint();
                }
            });
            
            // Error bars and dashes go to the panel; a normalization string that valueOf does not
            // recognise falls back to NONE, and after setting it the plot's fillPlot is called, as
            // the Fill Plot button does.
            dashErrorBarQuery.addQueryListener(new QueryListener() {
                
                public void changed(final String name) {
                    if (name.equals("errorbars")) {
                        ((JavapenoPanel) jpp).setErrorBars(dashErrorBarQuery.booleanValue("errorbars"));
                    } else if (name.equals("dashes")) {
                        ((JavapenoPanel) jpp).setDash(dashErrorBarQuery.booleanValue("dashes"));
                    } else if(name.equals("normalization")) {
                        Plot.Normalization val;
                        try {
                            val = Plot.Normalization.valueOf(dashErrorBarQuery.stringValue("normalization"));
                        } catch(IllegalArgumentException ill) {
                            val = Plot.Normalization.NONE;
                        }
                        ((JavapenoPanel)jpp).setNormalization(val);
                        ((JavapenoPanel) jpp).getPlot().fillPlot();
                    }
                    jpp.repaint();
                }
            });
            
            // Use Color and Auto Move Legend are the only entries in this Query that its listener
            // acts on; the colour swatches use their own button listeners.
            rightPanelQuery.addQueryListener(new QueryListener() {
                
                public void changed(final String name) {
                    if (name.equals("color"))
                        ((JavapenoPanel) jpp).getPlot().setColor(rightPanelQuery.booleanValue("color"));
                    else if (name.equals("adjust"))
                        ((JavapenoPanel) jpp).getPlot().setAdjustLegend(rightPanelQuery.booleanValue("adjust"));
                    jpp.repaint();
                }
                
            });
            
            // Changing lethargy or a log axis calls setRanges, so the range entries are rebuilt
            // with the matching heading and with values read back from the plot; grid changes need
            // no range refresh.
            axes2DQuery.addQueryListener(new QueryListener() {
                //Adds listeners to check boxes
                
                public void changed(final String name) {
                    if (name.equals("lethargy")) {
                        jpp.setLethargy(axes2DQuery.booleanValue("lethargy"));
                        setRanges();
                    } else if (name.equals("xlog")) {
                        jpp.setXLog(axes2DQuery.booleanValue("xlog"));
                        setRanges();
                    } else if (name.equals("ylog")) {
                        jpp.setYLog(axes2DQuery.booleanValue("ylog"));
                        setRanges();
                    } else if (name.equals("xgrid")) {
                        ((JavapenoPanel) jpp).getPlot().setXGrid(axes2DQuery.booleanValue("xgrid"));
                    } else if (name.equals("ygrid")) {
                        ((JavapenoPanel) jpp).getPlot().setYGrid(axes2DQuery.booleanValue("ygrid"));
                    } else if (name.equals("moregrid")) {
                        ((JavapenoPanel) jpp).getPlot().setMoreGrid(axes2DQuery.booleanValue("moregrid"));
                    }
                    jpp.repaint();
                }
            });
            
        } else if (jpp instanceof Plot3DBuilder) {
            // The line width, connect, stems and marks panel is for 2D plots only, so for 3D it is
            // removed from the Options tab and emptied.
            optionsPanel.remove(newallPanel);
            newallPanel.removeAll();
            titlePanel.removeAll();
            rangePanel.removeAll();
            titlePanelQuery.removeAll();
            dashErrorBarQuery.removeAll();
            rightPanelQuery.removeAll();
            axes2DQuery.removeAll();
            titlePanel.add(titlePanelQuery, java.awt.BorderLayout.WEST);
            dashErrorPanel.add(dashErrorBarQuery);
            rightpanel.add(rightPanelQuery);
            rangePanel.add(rangePanelQuery, java.awt.BorderLayout.NORTH);
            rangePanel.add(fillButton, java.awt.BorderLayout.SOUTH);
            
            titlePanelQuery.setTextWidth(20);
            
            // 3D plots get X, Y and Z label entries but no title entry.
            String originalXLabel = jpp.getXLabel();
            titlePanelQuery.addLine("xlabel", "X Label", originalXLabel);
            String originalYLabel = jpp.getYLabel();
            titlePanelQuery.addLine("ylabel", "Y Label", originalYLabel);
            String originalZLabel = ((Plot3DBuilder) jpp).getZLabel();
            titlePanelQuery.addLine("zlabel", "Z Label", originalZLabel);
            
            setRanges();
            
            axesOptionsPanel.removeAll();
            // The two-element choices array is refilled before each radio group below, and each
            // group's initial selection is worked out from the plot's current state.
            String [] choices = {SURFACE_PLOT, LEGO_PLOT};
            boolean originalDiagData = ((Plot3DBuilder) jpp).isStandDev();
            rightPanelQuery.addRadioButtons("plottype", "Plot Type",
                    choices,
                    (((Plot3DBuilder) jpp).isLego()) ? LEGO_PLOT : SURFACE_PLOT);
            
            // Correlation coefficient and standard deviation groups are offered only when isCoverx
            // is true; otherwise, when isAmpx3D is true, the per-unit group and at most one of the
            // P0 or P1 groups are offered.
            if(((Plot3DBuilder) jpp).isCoverx()) {//this is a c3d, then do it
                choices[0] = COCO_ON;
                choices[1] = COCO_OFF;
                rightPanelQuery.addRadioButtons("coco","Correlation Coefficient", choices,
                        (((Plot3DBuilder)jpp).isCoCo()) ? COCO_ON : COCO_OFF);
                
                choices[0]=STAND_DEV_SHOW;choices[1]=STAND_DEV_HIDE;
                rightPanelQuery.addRadioButtons("standdev","Standard Deviation",
                        choices, (originalDiagData) ? STAND_DEV_SHOW : STAND_DEV_HIDE);
            } else if (((Plot3DBuilder) jpp).isAmpx3D()) { //AMPX3D

                // per unit button
                String[] choices3 = new String[3];
                choices3[0] = UNIT_NO;
                choices3[1] = UNIT_LETH;
                choices3[2] = UNIT_NRG;
                // If both unit flags are set, Unit Lethargy is shown as selected because it is
                // tested first.
                rightPanelQuery.addRadioButtons("3dunit", "Plot Per Unit",
                        choices3, (((Plot3DBuilder) jpp).isUnitLethargyPlotted()) ? UNIT_LETH
                        : (((Plot3DBuilder) jpp).isUnitEnergyPlotted()) ? UNIT_NRG : UNIT_NO);
                
                if (((Plot3DBuilder) jpp).isP0Probability()) { // P0 button
                    choices[0] = P0_ON;
                    choices[1] = P0_OFF;
                    rightPanelQuery.addRadioButtons("p0", "Normalized Probability", choices,
                            ((Plot3DBuilder) jpp).isP0Plotted() ? P0_ON : P0_OFF);
                } else if (((Plot3DBuilder) jpp).isP1Angle()) { // P1 button
                    choices[0] = P1_ON;
                    choices[1] = P1_OFF;
                    rightPanelQuery.addRadioButtons("p1", "Avg. Cosine of Scattering Angle",
                            choices, ((Plot3DBuilder) jpp).isP1Plotted() ? P1_ON : P1_OFF);
                }
            }
            // Plot View and Color Mode are offered for every 3D plot, seeded from getParallel and
            // the plot's gray-scale flag.
            choices[0] = PER_VIEW;
            choices[1] = PAR_VIEW;
            rightPanelQuery.addRadioButtons("plotview", "Plot View", choices,
                    ((Plot3DBuilder) jpp).getParallel() ? PAR_VIEW : PER_VIEW);
            
            choices[0] = COLOR_GRAY;
            choices[1] = COLOR_RGB;
            rightPanelQuery.addRadioButtons("colormode", "Color Mode", choices,
                    ((Plot3DBuilder)jpp).getPlot().isGrayScale() ? COLOR_GRAY : COLOR_RGB);
            
            
             /* This is the transparency slider*/
            JSlider trans = new JSlider(JSlider.HORIZONTAL,0,100,
                    (int)(((Plot3DBuilder)jpp).getTransLevel()*100.0));
            /* Add labels and some other nice things to it.*/  
            /* This is a table of what the labels should say*/
            Hashtable labelTable = new Hashtable();
            // The slider runs 0 to 100 and starts at the transparency level times 100, truncated:
            // a level of 0.357 starts at 35. Only its two ends carry labels, with ticks every 10.
            labelTable.put( new Integer( 0 ), new JLabel("Opaque"));
            labelTable.put( new Integer(100), new JLabel("Invisible") );
            trans.setLabelTable( labelTable );
            trans.setMajorTickSpacing(10);
            trans.setPaintTicks(true);
            trans.setPaintLabels(true);
            // The plot is updated only once the drag ends, dividing by 100 as a float, so 35
            // becomes 0.35; positions passed through while dragging are ignored.
            trans.addChangeListener( new ChangeListener() {
                public void stateChanged(ChangeEvent evt)
                {
                    JSlider source = (JSlider)evt.getSource();  //get the slider
                    int tmp = source.getValue();  //what is its value
                    if(!source.getValueIsAdjusting())
                    {//only once the user stops dragging
                        ((Plot3DBuilder)jpp).setTransLevel((float)tmp/100);
                    }
                }
            });
            rightPanelQuery._addPair( new JLabel("Set Transparency Level"), trans);

            // Same swatch behaviour as the 2D colour buttons, but colours are read from jpp and
            // written through the Plot3DBuilder setters.
            JButton foregroundButton = new javax.swing.JButton();
            foregroundButton.setPreferredSize(new java.awt.Dimension(15, 15));
            foregroundButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            foregroundButton.setActionCommand("foregroundButton");
            foregroundButton.setBackground(jpp.getForeground());
            foregroundButton.setMinimumSize(new java.awt.Dimension(15, 15));
            JLabel foregroundLabel = new JLabel();
            foregroundLabel.setText("Text Color: ");
            rightPanelQuery._addPair(foregroundLabel, foregroundButton);
            foregroundButton.addActionListener(new ActionListener() {
                //sets plot info to selected colorSTYLE
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    Color originalTextColor = jpp.getForeground();
                    JColorChooser jcc = new JColorChooser();
                    Color newcolor = javax.swing.JColorChooser.showDialog(null, "Select a Color", originalTextColor);
                    if (newcolor == null) newcolor = originalTextColor; //needed to cancel
                    
                    ((Plot3DBuilder)jpp).setForeground(newcolor);
                    foregroundButton.setBackground(newcolor);
                    
                    jpp.repaint();
                }
            });
            
            JButton backgroundButton = new javax.swing.JButton();
            backgroundButton.setPreferredSize(new java.awt.Dimension(15, 15));
            backgroundButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
            backgroundButton.setActionCommand("backgroundButton");
            backgroundButton.setBackground(jpp.getBackground());
            backgroundButton.setMinimumSize(new java.awt.Dimension(15, 15));
            JLabel backgroundLabel = new JLabel();
            backgroundLabel.setText("Border Color: ");
            rightPanelQuery._addPair(backgroundLabel, backgroundButton);
            
            backgroundButton.addActionListener(new ActionListener() {
                //sets plot info to selected colorSTYLE
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    Color originalBackgroundColor = jpp.getBackground();
                    JColorChooser jcc = new JColorChooser();
                    Color newcolor = javax.swing.JColorChooser.showDialog(null, "Select a Color", originalBackgroundColor);
                    if (newcolor == null) newcolor = originalBackgroundColor; //needed to cancel
                    
                    ((Plot3DBuilder)jpp).setBackground(newcolor);
                    backgroundButton.setBackground(newcolor);
                    
                    jpp.repaint();
                }
            });
            
            // The sparsifying threshold is an integer entry; the listener below resets the field
            // to the plot's value when the text does not parse.
            rightPanelQuery.addText("Sparsifying Threshold\n");
            int originalThreshold = ((Plot3DBuilder) jpp).getThreshold();
            rightPanelQuery.addLine("threshold", "Threshold", "" + originalThreshold);
            
            // Routes each label entry to its setter; 3D plots use jpp's own setXLabel and
            // setYLabel rather than getPlot().
            titlePanelQuery.addQueryListener(new QueryListener() {
                
                public void changed(final String name) {
                    if (name.equals("title")) {
                        jpp.setTitle(titlePanelQuery.stringValue("title"));
                    } else if (name.equals("xlabel")) {
                        jpp.setXLabel(titlePanelQuery.stringValue("xlabel"));
                    } else if (name.equals("ylabel")) {
                        jpp.setYLabel(titlePanelQuery.stringValue("ylabel"));
                    } else if (name.equals("zlabel")) {
                        ((Plot3DBuilder) jpp).setZLabel(titlePanelQuery.stringValue("zlabel"));
                    }
                    jpp.repaint();
                }
            });
            
            // Radio entries are matched against the same constants used to build them. Whenever a
            // choice changes what is drawn on Z (correlation coefficient, per-unit mode, P0, P1)
            // the Z bound fields are refreshed from the plot, so a later updatePlot does not write
            // the old bounds back.
            rightPanelQuery.addQueryListener(new QueryListener() {
                
                public void changed(final String name) {
                    
                    if (name.equals("threshold")) {
                        int newThreshold;
                        try {
                            // intValue throws NumberFormatException on text such as "12a"; the
                            // field is then reset to the current threshold, and that value is sent
                            // again.
                            newThreshold = rightPanelQuery.intValue("threshold");
                        } catch(NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(jpp, "Unable to parse Sparsifying Threshold value, using original value");
                            newThreshold = ((Plot3DBuilder)jpp).getThreshold();
                            rightPanelQuery.setLine("threshold", Integer.toString(newThreshold));
                        }
                        ((Plot3DBuilder) jpp).setThreshold(newThreshold);
                    } else if (name.equals("plottype")) {
                        if (rightPanelQuery.stringValue("plottype").compareTo(SURFACE_PLOT)==0) {
                            ((Plot3DBuilder) jpp).switchToSurface();
                        } else if (rightPanelQuery.stringValue("plottype").compareTo(LEGO_PLOT)==0) {
                            ((Plot3DBuilder) jpp).switchToLego();
                        }
                    } else if (name.equals("plotview")) {
                        if (rightPanelQuery.stringValue("plotview").compareTo(PER_VIEW)==0) {
                            ((Plot3DBuilder) jpp).setParallel(false);
                        } else if (rightPanelQuery.stringValue("plotview").compareTo(PAR_VIEW)==0) {
                            ((Plot3DBuilder) jpp).setParallel(true);
                        }
                    } else if (name.equals("coco")) {
                        // Turning the correlation coefficient off clears the flag and redraws the
                        // plain data with plotData.
                        if (rightPanelQuery.stringValue("coco").compareTo(COCO_ON)==0) {
                            ((Plot3DBuilder) jpp).plotCorrelationCoefficient();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                            
                        } else if (rightPanelQuery.stringValue("coco").compareTo(COCO_OFF)==0) {
                            ((Plot3DBuilder) jpp).setIsCoCo(false);
                            ((Plot3DBuilder) jpp).plotData();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                        }
                    } else if (name.equals("standdev")) {
                        // Showing the standard deviation sets the flag and calls
                        // plotStandardDeviation(false).
                        if (rightPanelQuery.stringValue("standdev").compareTo(STAND_DEV_SHOW)==0) {
                            ((Plot3DBuilder)jpp).setStandDev(true);
                            ((Plot3DBuilder)jpp).plotStandardDeviation(false);
                        } else if (rightPanelQuery.stringValue("standdev").compareTo(STAND_DEV_HIDE)==0) {
                            ((Plot3DBuilder)jpp).setStandDev(false);
                            // Hiding the standard deviation also asks the window owner to unsplit
                            // the current window, through the plot's applet in applet mode or
                            // through the WindowManager otherwise.
                            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
                            if (jos.isApplet()) {
                                ((Plot3DBuilder) jpp).getPlot().getJa().unsplitCurWindow();
                            } else {
                                WindowManager wm = WindowManager.getWindowManager();
                                wm.unsplitCurWindow();
                            }
                        }
                    } else if (name.equals("3dunit")) {
                        // Each unit choice sets both unit flags so at most one is true, then
                        // plotAmpxSpecial redraws the plot.
                        if (rightPanelQuery.stringValue("3dunit").compareTo(UNIT_NO)==0) {
                            ((Plot3DBuilder) jpp).setUnitEnergyPlotted(false);
                            ((Plot3DBuilder) jpp).setUnitLethargyPlotted(false);
                            ((Plot3DBuilder) jpp).plotAmpxSpecial();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                        } else if (rightPanelQuery.stringValue("3dunit").compareTo(UNIT_LETH)==0) {
                            ((Plot3DBuilder) jpp).setUnitEnergyPlotted(false);
                            ((Plot3DBuilder) jpp).setUnitLethargyPlotted(true);
                            ((Plot3DBuilder) jpp).plotAmpxSpecial();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                        } else if (rightPanelQuery.stringValue("3dunit").compareTo(UNIT_NRG)==0) {
                            ((Plot3DBuilder) jpp).setUnitEnergyPlotted(true);
                            ((Plot3DBuilder) jpp).setUnitLethargyPlotted(false);
                            ((Plot3DBuilder) jpp).plotAmpxSpecial();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                        }
                    } else if (name.equals("p0")) {
                        // P0 and P1 each redraw through plotAmpxSpecial after switching the mode
                        // on or off.
                        if (rightPanelQuery.stringValue("p0").compareTo(P0_ON)==0) {
                            ((Plot3DBuilder) jpp).plotP0();
                            ((Plot3DBuilder) jpp).plotAmpxSpecial();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                        } else if (rightPanelQuery.stringValue("p0").compareTo(P0_OFF)==0) {
                            ((Plot3DBuilder) jpp).setIsPlotP0(false);
                            ((Plot3DBuilder) jpp).plotAmpxSpecial();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                        }
                    } else if (name.equals("p1")) {
                        if (rightPanelQuery.stringValue("p1").compareTo(P1_ON)==0) {
                            ((Plot3DBuilder) jpp).plotP1();
                            ((Plot3DBuilder) jpp).plotAmpxSpecial();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                        } else if (rightPanelQuery.stringValue("p1").compareTo(P1_OFF)==0) {
                            ((Plot3DBuilder) jpp).setIsPlotP1(false);
                            ((Plot3DBuilder) jpp).plotAmpxSpecial();
                            zMinText.setText(Double.toString(((Plot3DBuilder) jpp).getZMin()));
                            zMaxText.setText(Double.toString(((Plot3DBuilder) jpp).getZMax()));
                        }
                    } else if (name.equals("colormode")) {
                        // Colour mode switches between gray scale and RGB rendering of the 3D
                        // plot.
                        if (rightPanelQuery.stringValue("colormode").compareTo(COLOR_GRAY)==0) {
                            ((Plot3DBuilder) jpp).switchToGrayScale();
                        } else if (rightPanelQuery.stringValue("colormode").compareTo(COLOR_RGB)==0) {
                            ((Plot3DBuilder) jpp).switchToRGB();
                        }
                    }
                    jpp.repaint();
                }
            });
            
            // When the plot reports isMouseDirty, repopulateInternalAngles is called before the
            // rotation fields are seeded, as updatePlot and fireAllTextFieldEvents also do before
            // reading the internal angles.
            if(((Plot3DBuilder) jpp).isMouseDirty()) {
                ((Plot3DBuilder)jpp).repopulateInternalAngles();
            }
            
            int originalXRot = ((Plot3DBuilder) jpp).getXRotation(),
                    originalYRot = ((Plot3DBuilder) jpp).getYRotation(),
                    originalZRot = ((Plot3DBuilder) jpp).getZRotation(),
                    originalXStepSize = ((Plot3DBuilder) jpp).getXStepSize(),
                    originalYStepSize = ((Plot3DBuilder) jpp).getYStepSize(),
                    originalZStepSize = ((Plot3DBuilder) jpp).getZStepSize(),
                    originalDuration = ((Plot3DBuilder) jpp).getDuration();
            
            // Delay between animation steps in milliseconds, five columns wide; Enter runs
            // durationKeyPressed.
            durationText = new JTextField(Integer.toString(originalDuration), 5);
            durationText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    durationKeyPressed(evt);
                }
            });
            durationText.setHorizontalAlignment(JTextField.RIGHT);
            
            // Each axis check box starts from the plot's stored check state, and any change runs
            // stepCheckEvent.
            xStepCheck = new JCheckBox("X",((Plot3DBuilder)jpp).getXChecked());
            xStepCheck.setHorizontalTextPosition(SwingConstants.LEFT);
            xStepCheck.addItemListener(new java.awt.event.ItemListener() {
                
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    stepCheckEvent(e);
                }
            });
            // Step sizes are three-column integer fields; Enter normalises them and runs
            // handleTimer.
            xStepSizeText = new JTextField(Integer.toString(originalXStepSize), 3);
            xStepSizeText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    xStepSizeKeyPressed(evt);
                }
            });
            xStepSizeText.setHorizontalAlignment(JTextField.RIGHT);
            
            JPanel xButPanel = new JPanel();
            JButton xPlus = new JButton("+");
            JButton xMinus = new JButton("-");
            // X is shown exactly as the plot's X rotation, with no offset.
            xText = new JTextField(Integer.toString(originalXRot), 5);
            xText.setHorizontalAlignment(JTextField.RIGHT);
            xPlus.addActionListener(new java.awt.event.ActionListener() {
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    xPlusClicked(evt);
                    
                }
            });
            xMinus.addActionListener(new java.awt.event.ActionListener() {
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    xMinusClicked(evt);
                    
                }
            });
            xText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    xTextKeyPressed(evt);
                }
            });
            
            yStepCheck = new JCheckBox("Y", ((Plot3DBuilder)jpp).getYChecked());
            yStepCheck.setHorizontalTextPosition(SwingConstants.LEFT);
            yStepCheck.addItemListener(new java.awt.event.ItemListener() {

                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    stepCheckEvent(e);
                }
            });
            
            yStepSizeText = new JTextField(Integer.toString(originalYStepSize), 3);
            yStepSizeText.setHorizontalAlignment(JTextField.RIGHT);
            yStepSizeText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    yStepSizeKeyPressed(evt);
                }
            });
            
            JButton yPlus = new JButton("+");
            JButton yMinus = new JButton("-");
            // Y and Z are shown with 90 added and wrapped into 0 to 359, and 90 is subtracted
            // wherever the text is turned back into a rotation. Example: a Y rotation of -30 shows
            // as 60; one of 300 becomes 390 and shows as 30.
            int yInt = originalYRot + 90;
            while (yInt < 0) yInt+=360;
            while (yInt >= 360) yInt-=360;
            yText = new JTextField(Integer.toString(yInt), 5);
            yText.setHorizontalAlignment(JTextField.RIGHT);
            yPlus.addActionListener(new java.awt.event.ActionListener() {
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    yPlusClicked(evt);
                    
                }
            });
            yMinus.addActionListener(new java.awt.event.ActionListener() {
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    yMinusClicked(evt);
                    
                }
            });
            yText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    yTextKeyPressed(evt);
                }
            });
            
            zStepCheck = new JCheckBox("Z", ((Plot3DBuilder) jpp).getZChecked());
            zStepCheck.setHorizontalTextPosition(SwingConstants.LEFT);
            zStepCheck.addItemListener(new java.awt.event.ItemListener() {
                
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    stepCheckEvent(e);
                }
            });
            zStepSizeText = new JTextField(Integer.toString(originalZStepSize), 3);
            zStepSizeText.setHorizontalAlignment(JTextField.RIGHT);
            zStepSizeText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    zStepSizeKeyPressed(evt);
                }
            });
            
            JButton zPlus = new JButton("+");
            JButton zMinus = new JButton("-");
            // Same 90-degree display offset and wrapping as Y: a Z rotation of 270 becomes 360 and
            // shows as 0.
            int zInt = originalZRot + 90;
            while (zInt < 0) zInt+=360;
            while (zInt >= 360) zInt-=360;
            zText =  new JTextField(Integer.toString(zInt),5);
            zText.setHorizontalAlignment(JTextField.RIGHT);
            zPlus.addActionListener(new java.awt.event.ActionListener() {
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    zPlusClicked(evt);
                    
                }
            });
            zMinus.addActionListener(new java.awt.event.ActionListener() {
                
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    zMinusClicked(evt);
                    
                }
            });
            zText.addKeyListener(new java.awt.event.KeyAdapter() {
                
                @Override
                        public void keyPressed(java.awt.event.KeyEvent evt) {
                    zTextKeyPressed(evt);
                }
            });
            
            // inset leaves 4 pixels below and 8 to the right of each cell.
            Insets inset = new Insets(0, 0, 0, 0), topInset = new Insets(0, 0, 0, 0);
            inset.bottom = 4;
            inset.right = 8;
            topInset.bottom = 4;
            topInset.left = 4;
            
            GridBagConstraints c, cLeft, cRight;
            GridBagLayout gb, gbLeft, gbRight;
            
            // set up the container box
            c = new GridBagConstraints();
            c.fill = GridBagConstraints.NONE;
            c.insets = inset;
            
            gb = new GridBagLayout();
            
            // left container box
            cLeft = new GridBagConstraints();
            cLeft.fill = GridBagConstraints.NONE;
            cLeft.insets = inset;
            
            gbLeft = new GridBagLayout();
            
            // right container box
            cRight = new GridBagConstraints();
            cRight.fill = GridBagConstraints.NONE;
            cRight.insets = inset;
            
            gbRight = new GridBagLayout();
            
            // leftPanel holds, per axis, a +/- button column and the current rotation field;
            // rightPanel holds the Auto Rotation heading and, per axis, a step check box and step
            // size, followed by the delay field. GridBagConstraints.REMAINDER ends each row.
            JPanel leftPanel = new JPanel(gbLeft);
            JPanel rightPanel = new JPanel(gbRight);
            
            // automatic rotation
            JLabel lbl = new JLabel("Auto Rotation");
            cRight.gridwidth = GridBagConstraints.REMAINDER;
            gbRight.setConstraints(lbl, cRight);
            rightPanel.add(lbl);
            cRight.gridwidth = 1;
            
            // x rotation panel
            
            xButPanel = new JPanel(new BorderLayout());
            xButPanel.add(xPlus, BorderLayout.NORTH);
            xButPanel.add(xMinus, BorderLayout.SOUTH);
            
            // Cleared first so repeated setContent calls do not stack copies of the rotation
            // controls.
            rotationOptionsPanels.removeAll();
            rotationOptionsPanels.setLayout(gb);
            cLeft.weightx = 0.0;
            gbLeft.setConstraints(xButPanel, cLeft);
            leftPanel.add(xButPanel);
            
            cLeft.weightx = 1.0;
            JPanel degXPanel = new JPanel(new BorderLayout());
            degXPanel.add(new JLabel("   Current X Rotation: "), BorderLayout.WEST);
            degXPanel.add(xText, BorderLayout.EAST);
            cLeft.gridwidth = GridBagConstraints.REMAINDER;
            gbLeft.setConstraints(degXPanel, cLeft);
            leftPanel.add(degXPanel);
            
            gbRight.setConstraints(xStepCheck, cRight);
            rightPanel.add(xStepCheck);
            
            cRight.gridwidth = GridBagConstraints.REMAINDER;
            JPanel xStepPanel = new JPanel(new BorderLayout());
            xStepPanel.add(new JLabel("Step Size: "), BorderLayout.WEST);
            xStepPanel.add(xStepSizeText, BorderLayout.EAST);
            gbRight.setConstraints(xStepPanel, cRight);
            rightPanel.add(xStepPanel);
            
            // y rotation panel
            JPanel yButPanel = new JPanel(new BorderLayout());
            yButPanel.add(yPlus, BorderLayout.NORTH);
            yButPanel.add(yMinus, BorderLayout.SOUTH);
            
            cLeft.gridwidth = 1;
            cLeft.weightx = 1.0;
            gbLeft.setConstraints(yButPanel, cLeft);
            leftPanel.add(yButPanel);
            JPanel degYPanel = new JPanel(new BorderLayout());
            degYPanel.add(new JLabel("   Current Y Rotation: "), BorderLayout.WEST);
            degYPanel.add(yText, BorderLayout.EAST);
            cLeft.gridwidth = GridBagConstraints.REMAINDER;
            gbLeft.setConstraints(degYPanel, cLeft);
            leftPanel.add(degYPanel);
            
            cRight.gridwidth = 1;
            gbRight.setConstraints(yStepCheck, cRight);
            rightPanel.add(yStepCheck);

            cRight.gridwidth = GridBagConstraints.REMAINDER;
            JPanel yStepPanel = new JPanel(new BorderLayout());
            yStepPanel.add(new JLabel("Step Size: "), BorderLayout.WEST);
            yStepPanel.add(yStepSizeText, BorderLayout.EAST);
            gbRight.setConstraints(yStepPanel, cRight);
            rightPanel.add(yStepPanel);
            
            // z rotation panel
            JPanel zButPanel = new JPanel(new BorderLayout());
            zButPanel.add(zPlus, BorderLayout.NORTH);
            zButPanel.add(zMinus, BorderLayout.SOUTH);

            cLeft.gridwidth = 1;
            cLeft.weightx = 1.0;
            gbLeft.setConstraints(zButPanel, c);
            leftPanel.add(zButPanel);
            JPanel degZPanel = new JPanel(new BorderLayout());
            degZPanel.add(new JLabel("  Current Z Rotation: "), BorderLayout.WEST);
            cLeft.gridwidth = GridBagConstraints.REMAINDER;
            degZPanel.add(zText, BorderLayout.EAST);
            gbLeft.setConstraints(degZPanel, cLeft);
            leftPanel.add(degZPanel);
            
            cRight.gridwidth = 1;
            gbRight.setConstraints(zStepCheck, cRight);
            rightPanel.add(zStepCheck);
            // The delay panel reuses cRight, whose gridwidth is still REMAINDER, so it takes its
            // own row.
            c.gridwidth = GridBagConstraints.REMAINDER;
            JPanel zStepPanel = new JPanel(new BorderLayout());
            zStepPanel.add(new JLabel("Step Size: "), BorderLayout.WEST);
            zStepPanel.add(zStepSizeText, BorderLayout.EAST);
            cRight.gridwidth = GridBagConstraints.REMAINDER;
            gbRight.setConstraints(zStepPanel, cRight);
            rightPanel.add(zStepPanel);
            
            c.gridwidth = 1;
            JPanel durationPanel = new JPanel(new BorderLayout());
            durationPanel.add(new JLabel("Delay Time (ms): "), BorderLayout.WEST);
            durationPanel.add(durationText, BorderLayout.EAST);
            gbRight.setConstraints(durationPanel, cRight);
            rightPanel.add(durationPanel);
            
            Border etched = BorderFactory.createEtchedBorder();
            rightPanel.setBorder(etched);
            
            c.gridwidth = 1;
            // leftPanel and rightPanel sit side by side in one row of the Rotation tab.
            gb.setConstraints(leftPanel, c);
            rotationOptionsPanels.add(leftPanel);

            c.gridwidth = GridBagConstraints.REMAINDER;
            gb.setConstraints(rightPanel, c);
            rotationOptionsPanels.add(rightPanel);

            // The Apply To All check box is rebuilt with each 3D refill, and its constraints place
            // it at the east end of a row.
            applyRotateAll = new JCheckBox("Apply To All 3D Plots");
            applyRotateAll.addItemListener(new java.awt.event.ItemListener() {
                
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    applyRotateAllAction();

                }
            });
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.anchor = GridBagConstraints.EAST;
            gb.setConstraints(applyRotateAll, c);

        }
        
        // if this format editor is to be opened to a specific tab then open it to that tab
        if ((selectedIndex >= 0) && (selectedIndex < jTabbedPane1.getTabCount())) {
            jTabbedPane1.setSelectedIndex(selectedIndex);
        } else {
            // Otherwise the current tab is selected again, keeping the user's tab across a refill.
            jTabbedPane1.setSelectedIndex(jTabbedPane1.getSelectedIndex());
        }
    }
    
    /**
     * Hides only; the instance and its listeners remain for the next time the dialog is shown.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
       setVisible(false);
    }
    
    /**
     * Reads every 3D field, applies what is valid and returns true; returns false for a non-3D
     * plot or when a range is inverted or the scale is not positive. Parse failures do not stop
     * it: each bad field is reset to the plot's current value and named in one warning dialog.
     */
    private boolean updatePlot()
    {
        if (jpp instanceof Plot3DBuilder)
        {
            int xStep, yStep, zStep, dur, xRot,yRot, zRot;
            StringBuilder sb = new StringBuilder();
            double xMin, xMax, yMin, yMax, zMin, zMax, newScale;
            try
            {
                // Step sizes are parsed as doubles and truncated, so "2.9" becomes 2, and are
                // written to the plot at once, before the range check below.
                xStep = (int)(Double.parseDouble(xStepSizeText.getText()));
                ((Plot3DBuilder) jpp).setXStepSize(xStep);
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new X Step Size.  X Step Size will not be changed\n");
                xStep = ((Plot3DBuilder)jpp).getXStepSize();
                xStepSizeText.setText(Integer.toString(xStep));
            }
            try
            {
                yStep = (int)(Double.parseDouble(yStepSizeText.getText()));
                ((Plot3DBuilder) jpp).setYStepSize(yStep);
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new Y Step Size.  Y Step Size will not be changed\n");
                yStep = ((Plot3DBuilder)jpp).getYStepSize();
                yStepSizeText.setText(Integer.toString(yStep));
            }
            try
            {
                zStep = (int)(Double.parseDouble(zStepSizeText.getText()));
                ((Plot3DBuilder) jpp).setZStepSize(zStep);
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new Z Step Size.  Z Step Size will not be changed\n");
                zStep = ((Plot3DBuilder) jpp).getZStepSize();
                zStepSizeText.setText(Integer.toString(zStep));
            }
            try
            {
                // A negative delay is clamped to 0; handleTimer treats 0 as no animation.
                dur = (int)(Double.parseDouble(durationText.getText()));
                if (dur < 0) dur = 0;
            }
            catch(NumberFormatException nfe) {
                sb.append("Warning!! Unable to parse new Timer Wait Time.  It will not be changed\n");
                dur = ((Plot3DBuilder) jpp).getDuration();
                durationText.setText(Integer.toString(dur));
            }
            try
            {
                // X rotation must be a plain integer here (Integer.valueOf), while the Enter
                // handler also accepts decimals.
                xRot = Integer.valueOf(xText.getText()).intValue();
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new X Rotation.  X Rotation will not be changed\n");
                xRot = ((Plot3DBuilder) jpp).getXRotation();
                xText.setText(Integer.toString(xRot));
            }
            try
            {
                // The 90 added for display is removed, so a Y field of 120 becomes a rotation of
                // 30. On failure the field is rewritten from the plot's rotation with 90 added and
                // wrapped, keeping it in display form.
                yRot = Integer.valueOf(yText.getText()).intValue() - 90;
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new Y Rotation.  Y Rotation will not be changed\n");
                yRot = ((Plot3DBuilder) jpp).getYRotation();
                yRot += 90;
                while (yRot < 0) yRot+=360;
                while (yRot >= 360) yRot-=360;
                yText.setText(Integer.toString(yRot));
            }
            try
            {
                zRot = Integer.valueOf(zText.getText()).intValue() - 90;
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new Z Rotation.  Z Rotation will not be changed\n");
                zRot = ((Plot3DBuilder) jpp).getZRotation();
                zRot += 90;
                while (zRot < 0) zRot+=360;
                while (zRot >= 360) zRot -= 360;
                zText.setText(Integer.toString(zRot));
            }
            try
            {
                // Bounds use Double.valueOf, so text such as "1e3" is accepted as 1000.
                xMin = Double.valueOf(xMinText.getText()).doubleValue();
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new XMin.  XMin will not be changed\n");
                xMin = ((Plot3DBuilder) jpp).getXMin();
                xMinText.setText(Double.toString(xMin));
            }
            try
            {
                xMax = Double.valueOf(xMaxText.getText()).doubleValue();
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new XMax.  XMax will not be changed\n");
                xMax = ((Plot3DBuilder) jpp).getXMax();
                xMaxText.setText(Double.toString(xMax));
            }
            try
            {
                yMin = Double.valueOf(yMinText.getText()).doubleValue();
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new YMin.  YMin will not be changed\n");
                yMin = ((Plot3DBuilder) jpp).getYMin();
                yMinText.setText(Double.toString(yMin));
            }
            try
            {
                yMax = Double.valueOf(yMaxText.getText()).doubleValue();
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new YMax.  YMax will not be changed\n");
                yMax = ((Plot3DBuilder) jpp).getYMax();
                yMaxText.setText(Double.toString(yMax));
            }
            try
            {
                zMin = Double.valueOf(zMinText.getText()).doubleValue();
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new ZMin.  ZMin will not be changed\n");
                zMin = ((Plot3DBuilder) jpp).getZMin();
                zMinText.setText(Double.toString(zMin));
            }
            try
            {
                zMax = Double.valueOf(zMaxText.getText()).doubleValue();
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new ZMax.  ZMax will not be changed\n");
                zMax = ((Plot3DBuilder) jpp).getZMax();
                zMaxText.setText(Double.toString(zMax));
            }
            try
            {
                newScale = Double.valueOf(scaleText.getText()).doubleValue();
            }
            catch(NumberFormatException nfe)
            {
                sb.append("Warning!! Unable to parse new Scale.  Scale will not be changed\n");
                newScale = ((Plot3DBuilder) jpp).getScale();
                scaleText.setText(Double.toString(newScale));
            }
            
            // All parse warnings from above are shown together in one dialog, after each field has
            // been reset.
            if (sb.length()>0)
            {
                JOptionPane.showMessageDialog(this, sb.toString(), "FormatEditor Warnings", JOptionPane.WARNING_MESSAGE);
            }
            
            // Bounds and scale are applied together or not at all, and the label entries are
            // re-applied in the same step. Example: xMin 5, xMax 1 and scale 2 applies nothing and
            // reports only "xMin > xMax".
            if (xMin <= xMax && yMin <= yMax && zMin <= zMax && newScale > 0)
            {
                ((Plot3DBuilder) jpp).setXMin(xMin);
                ((Plot3DBuilder) jpp).setXMax(xMax);
                ((Plot3DBuilder) jpp).setYMin(yMin);
                ((Plot3DBuilder) jpp).setYMax(yMax);
                ((Plot3DBuilder) jpp).setZMin(zMin);
                ((Plot3DBuilder) jpp).setZMax(zMax);
                jpp.setXLabel(titlePanelQuery.stringValue("xlabel"));
                jpp.setYLabel(titlePanelQuery.stringValue("ylabel"));
                ((Plot3DBuilder) jpp).setZLabel(titlePanelQuery.stringValue("zlabel"));
                ((Plot3DBuilder) jpp).setScale(newScale);
            }
            else
            {
                sb = new StringBuilder();
                sb.append("The following errors were encountered:\n");
                if(xMin > xMax)
                    sb.append("xMin > xMax\n");
                if(yMin > yMax)
                    sb.append("yMin > yMax\n");
                if(zMin > zMax)
                    sb.append("zMin > zMax\n");
                if (newScale <= 0)
                    sb.append("New Scale is <= 0");
                JOptionPane.showMessageDialog(this, sb.toString(), "Format Plot Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
                
            // With no pending rotation edits, the fields are refreshed from the internal angles
            // and the parsed values are not used; otherwise the parsed angles, already shifted by
            // 90 for Y and Z, are applied in radians.
            if (!xRotDirty && !yRotDirty && !zRotDirty)
            {//set with previous value unless a new one was entered
                if(((Plot3DBuilder) jpp).isMouseDirty()) {
                    ((Plot3DBuilder)jpp).repopulateInternalAngles();
                }
                xText.setText(Integer.toString(((Plot3DBuilder) jpp).getInternalXRotation()));
                yText.setText(Integer.toString(((Plot3DBuilder) jpp).getInternalYRotation()));
                zText.setText(Integer.toString(((Plot3DBuilder) jpp).getInternalZRotation()));
            }
            else
            {
                ((Plot3DBuilder) jpp).rotateAll(Math.toRadians(xRot), Math.toRadians(yRot),
                        Math.toRadians(zRot));
            }
            
            // handleTimer then restarts or stops animation with the step sizes and delay now in
            // the fields.
            handleTimer();
            jpp.repaint();
            return true;
        }
        return false;
    }
    /**
     * Shared Enter handler for the scale and bound fields.
     */
    private void updatePlotKeyEvent(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER)
        {
            updatePlot();
        }
    }
    /**
     * Adds one degree with wrap, so 359 becomes 0. The rotation is applied at once through
     * setAllRotate, which clears the dirty flag set here on success; text that is not an integer
     * only produces a message.
     */
    private void xPlusClicked(java.awt.event.ActionEvent evt)
    {
        try
        {
            int temp = Integer.parseInt(xText.getText());
            temp++;
            if (temp >= 360) temp -= 360;
            xText.setText(Integer.toString(temp));
            xRotDirty = true;
            setAllRotate();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in X Rotation TextField");
        }
    }
    /**
     * Subtracts one degree with wrap, so 0 becomes 359, and applies it through setAllRotate.
     */
    private void xMinusClicked(java.awt.event.ActionEvent evt)
    {
        try
        {
            int temp = Integer.parseInt(xText.getText());
            temp--;
            xRotDirty = true;
            while (temp < 0) temp +=360;
            xText.setText(Integer.toString(temp));
            setAllRotate();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in X Rotation TextField");
        }
    }
    /**
     * Works on the displayed Y value, which includes the 90 offset; setAllRotate removes the
     * offset before rotating. 359 becomes 0.
     */
    private void yPlusClicked(java.awt.event.ActionEvent evt)
    {
        try
        {
            int temp = Integer.parseInt(yText.getText());
            temp++;
            yRotDirty = true;
            while (temp >= 360) temp -=360;
            yText.setText(Integer.toString(temp));
            setAllRotate();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in Y Rotation TextField");
        }
    }
    /**
     * Displayed Y minus one with wrap: 0 becomes 359.
     */
    private void yMinusClicked(java.awt.event.ActionEvent evt)
    {
        try
        {
            int temp = Integer.parseInt(yText.getText());
            temp--;
            yRotDirty = true;
            while (temp < 0) temp +=360;
            yText.setText(Integer.toString(temp));
            setAllRotate();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in Y Rotation TextField");
        }
    }
    /**
     * Displayed Z plus one with wrap, applied through setAllRotate like Y.
     */
    private void zPlusClicked(java.awt.event.ActionEvent evt)
    {
        try
        {
            int temp = Integer.parseInt(zText.getText());
            temp++;
            zRotDirty = true;
            while (temp >= 360) temp -=360;
            zText.setText(Integer.toString(temp));
            setAllRotate();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in Z Rotation TextField");
        }
    }
    /**
     * Displayed Z minus one with wrap: 0 becomes 359.
     */
    private void zMinusClicked(java.awt.event.ActionEvent evt)
    {
        try
        {
            int temp = Integer.parseInt(zText.getText());
            temp--;
            zRotDirty = true;
            while (temp < 0) temp +=360;
            zText.setText(Integer.toString(temp));
            setAllRotate();
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in Z Rotation TextField");
        }
    }
    /**
     * Enter parses the text as a double and truncates toward zero, so "45.7" gives 45 and "-30"
     * wraps to 330, then applies all three angles; any other key only marks the X field as edited.
     * A bad value falls back to the plot's X rotation.
     */
    private void xTextKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER)
        {
            int tempX;
            try
            {
                tempX = (int)(Double.parseDouble(xText.getText()));
            }
            catch(NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(this, "Unable to parse X Rotation, using original value");
                tempX = ((Plot3DBuilder)jpp).getXRotation();
            }
            while (tempX < 0) tempX+=360;
            while (tempX >= 360) tempX -=360;
            xText.setText(Integer.toString(tempX));
            setAllRotate();
            xRotDirty = false;
        }
        else
        {
            xRotDirty = true;
        }
    }
    /**
     * Same as X, but the fallback adds 90 so the restored value is in the same display form as the
     * field: a Y rotation of -90 restores as 0.
     */
    private void yTextKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER)
        {
            int tempY;
            try
            {
                tempY = (int)(Double.parseDouble(yText.getText()));
            }
            catch (NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(this, "Unable to parse Y Rotation, using original value");
                tempY = ((Plot3DBuilder)jpp).getYRotation() + 90;
            }
            while (tempY < 0) tempY+=360;
            while (tempY >= 360) tempY -=360;
            yText.setText(Integer.toString(tempY));
            setAllRotate();
            yRotDirty = false;
        }
        else
        {
            yRotDirty = true;
        }
    }
    /**
     * Same as Y, including the 90 added to the fallback Z rotation.
     */
    private void zTextKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER)
        {
            int tempZ;
            try
            {
                tempZ = (int)(Double.parseDouble(zText.getText()));
            }
            catch (NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(this, "Unable to parse Z Rotation, using original value");
                tempZ = ((Plot3DBuilder)jpp).getZRotation() + 90;
            }
            while (tempZ < 0) tempZ+=360;
            while (tempZ >= 360) tempZ -=360;
            zText.setText(Integer.toString(tempZ));
            setAllRotate();
            zRotDirty = false;
        }
        else
        {
            zRotDirty = true;
        }
    }
    
    /**
     * Runs when any of the three step check boxes changes. Empty step fields become 0, bad ones
     * fall back to the plot's step size, and all three are rewritten as integers, which lets
     * handleTimer parse them with Integer.parseInt. The check states go to the plot, pending
     * rotation edits are applied, and then the timer is restarted or stopped.
     */
    private void stepCheckEvent(java.awt.event.ItemEvent e)
    {
        int xStep = 0, yStep = 0, zStep = 0;
        
        try
        {
            if (xStepSizeText.getText().length() == 0) xStepSizeText.setText("0");
            xStep = (int)(Double.parseDouble(xStepSizeText.getText()));
        }
        catch(NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid entry for xStep.  Setting xStep to its original value");
            xStep = ((Plot3DBuilder)jpp).getXStepSize();
        }
        try
        {
            if (yStepSizeText.getText().length() == 0) yStepSizeText.setText("0");
            yStep = (int)Double.parseDouble(yStepSizeText.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid entry for yStep.  Setting yStep to its original value");
            yStep = ((Plot3DBuilder)jpp).getYStepSize();
        }
        try
        {
            if (zStepSizeText.getText().length() == 0) zStepSizeText.setText("0");
            zStep = (int)Double.parseDouble(zStepSizeText.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid entry for zStep.  Setting zStep to its original value");
            zStep = ((Plot3DBuilder)jpp).getZStepSize();
        }
        // Writing back as integers turns "2.9" into "2", so the strict parse in handleTimer
        // succeeds.
        xStepSizeText.setText(Integer.toString(xStep));
        yStepSizeText.setText(Integer.toString(yStep));
        zStepSizeText.setText(Integer.toString(zStep));
        
        ((Plot3DBuilder)jpp).setXChecked(xStepCheck.isSelected());
        ((Plot3DBuilder)jpp).setYChecked(yStepCheck.isSelected());
        ((Plot3DBuilder)jpp).setZChecked(zStepCheck.isSelected());

        if (xRotDirty || yRotDirty || zRotDirty) {
            setAllRotate();
        }
        handleTimer();
    }
    /**
     * Enter normalises the field to an integer (3.7 becomes 3); handleTimer then stores the step
     * size in the plot and restarts or stops the timer.
     */
    private void xStepSizeKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER)
        {
            int xStep;
            try
            {
                xStep = (int)Double.parseDouble(xStepSizeText.getText());
            }
            catch(NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(this, "Unable to parse X Step Size, using original values");
                xStep = ((Plot3DBuilder)jpp).getXStepSize();
            }
            xStepSizeText.setText(Integer.toString(xStep));
            handleTimer();
        }
        
    }
    /**
     * Y counterpart of the X step handler.
     */
    private void yStepSizeKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER)
        {
            int yStep;
            try
            {
                yStep = (int)(Double.parseDouble(yStepSizeText.getText()));
            }
            catch(NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(this, "Unable to parse Y Step Size, using original values");
                yStep = ((Plot3DBuilder)jpp).getYStepSize();
            }
            yStepSizeText.setText(Integer.toString(yStep));
            handleTimer();
        }
    }
    /**
     * Z counterpart of the X step handler.
     */
    private void zStepSizeKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER)
        {
            int zStep;
            try
            {
                zStep = (int)(Double.parseDouble(zStepSizeText.getText()));
            }
            catch(NumberFormatException nfe)
            {
                JOptionPane.showMessageDialog(this, "Unable to parse Z Step Size, using original values");
                zStep = ((Plot3DBuilder)jpp).getZStepSize();
            }
            zStepSizeText.setText(Integer.toString(zStep));
            handleTimer();
        }
    }
    /**
     * A negative delay is replaced by 0. A delay of 0 unchecks all three axes, and each box whose
     * state changes fires its item listener, which runs stepCheckEvent and so handleTimer. A
     * positive delay is written back as an integer and handed to handleTimer.
     */
    private void durationKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER)
        {
            int dur = (int)(Double.parseDouble(durationText.getText()));
            if (dur < 0)
            {
                JOptionPane.showMessageDialog(this, "Duration must be >= 0\nSetting duration to 0");
                dur = 0;
            }
            if (dur == 0)
            {
                xStepCheck.setSelected(false);
                yStepCheck.setSelected(false);
                zStepCheck.setSelected(false);
            }
            else
            {
                durationText.setText(Integer.toString(dur));
                handleTimer();
            }
        }
    }
    /**
     * Stops the timer, then reads the delay and step sizes with strict Integer.parseInt, falling
     * back to the plot's values with a message, and copies the checks and steps into the plot. The
     * timer is initialised and started only if the delay is positive and at least one checked axis
     * has a non-zero step: delay 50 with X checked at step 0 and Y checked at step 2 starts it,
     * while delay 50 with only X checked at step 0 does not.
     */
    private void handleTimer()
    {
        ((Plot3DBuilder)jpp).timerStop();
        int xStep = 0, yStep = 0, zStep =  0, dur;
        try
        {
            dur = Integer.parseInt(durationText.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Unable to parse the duration value, using original value");
            dur = ((Plot3DBuilder) jpp).getDuration();
        }
        try
        {
            xStep = Integer.parseInt(xStepSizeText.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Unable to parse X Step Size, using original value");
            xStep = ((Plot3DBuilder) jpp).getXStepSize();
        }
        try
        {
            yStep = Integer.parseInt(yStepSizeText.getText());
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog(this, "Unable to parse Y Step Size, using original value");
            yStep = ((Plot3DBuilder) jpp).getYStepSize();
        }
        try
        {
            zStep = Integer.parseInt(zStepSizeText.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Unable to parse Z Step Size, using original value");
            zStep = ((Plot3DBuilder) jpp).getZStepSize();
        }
        ((Plot3DBuilder)jpp).setXChecked(xStepCheck.isSelected());
        ((Plot3DBuilder)jpp).setYChecked(yStepCheck.isSelected());
        ((Plot3DBuilder)jpp).setZChecked(zStepCheck.isSelected());
        ((Plot3DBuilder)jpp).setXStepSize(xStep);
        ((Plot3DBuilder)jpp).setYStepSize(yStep);
        ((Plot3DBuilder)jpp).setZStepSize(zStep);
        durationText.setText(Integer.toString(dur));
        if (dur >0 && ((xStepCheck.isSelected() && xStep != 0) ||
                (yStepCheck.isSelected() && yStep != 0) ||
                (zStepCheck.isSelected() && zStep != 0)))
        {
            // isTimerRunning is checked after the timerStop at the top of this method.
            if (!((Plot3DBuilder)jpp).isTimerRunning())
            {
                ((Plot3DBuilder)jpp).initTimer(dur,xStep,yStep,zStep);
                ((Plot3DBuilder)jpp).timerStart();
            }
        }
        else
        {
            ((Plot3DBuilder)jpp).timerStop();
            // With no animation the fields show the plot's internal angles, and setAllRotate
            // applies them again so the plot matches what is shown.
            xText.setText(Integer.toString(((Plot3DBuilder)jpp).getInternalXRotation()));
            yText.setText(Integer.toString(((Plot3DBuilder)jpp).getInternalYRotation()));
            zText.setText(Integer.toString(((Plot3DBuilder)jpp).getInternalZRotation()));
            setAllRotate();
        }
    }
    
    /**
     * Parses all three displayed angles, wraps each into 0 to 359 and writes it back. Only if all
     * three parse are the internal angles stored in display form and rotateAll called with X as is
     * and Y and Z less 90, in radians; the dirty flags are then cleared. Example: X 30, Y 90, Z
     * 180 rotates by 30, 0 and 90 degrees. A bad field shows a message and nothing is rotated.
     */
    private void setAllRotate()
    {
        boolean legal = true;
        int tempX, tempY, tempZ;
        tempY = 0;
        tempX = 0;
        tempZ = 0;
        try
        {
            tempY = Integer.parseInt(yText.getText());
            while (tempY < 0) tempY+=360;
            while (tempY >= 360) tempY -=360;
            yText.setText(Integer.toString(tempY));
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in Y Rotation TextField");
            legal = false;
        }
        try
        {
            tempX = Integer.parseInt(xText.getText());
            while (tempX < 0) tempX+=360;
            while (tempX >= 360) tempX -=360;
            xText.setText(Integer.toString(tempX));
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in X Rotation TextField");
            legal = false;
        }
        try
        {
            tempZ = Integer.parseInt(zText.getText());
            while (tempZ < 0) tempZ+=360;
            while (tempZ >= 360) tempZ -=360;
            zText.setText(Integer.toString(tempZ));
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(this, "Invalid Value in Z Rotation TextField");
            legal = false;
        }
        if (legal)
        {
            ((Plot3DBuilder)jpp).updateInternalAngles(tempX,tempY,tempZ);
            ((Plot3DBuilder) jpp).rotateAll(Math.toRadians(tempX),
                    Math.toRadians(tempY-90), Math.toRadians(tempZ -90));
            xRotDirty = false;
            yRotDirty = false;
            zRotDirty = false;
        }
    }
    
    /**
     * Selects a tab from outside the dialog; an index outside the current tab count is ignored.
     */
    public void setTab(int index) {
        if ((index >= 0) && (index < jTabbedPane1.getTabCount())) {
            jTabbedPane1.setSelectedIndex(index);
        }
    }

    /**
     * Lets other code push new angles into the open dialog, only for the plot being edited. Each
     * non-null field gets 360 added or subtracted until it lies in 0 to 360, so -10 shows 350 and
     * 370 shows 10, and is marked dirty so the next updatePlot or fireAllTextFieldEvents applies
     * these values instead of refreshing them. The fields stay null until a 3D plot has been
     * shown.
     */
    public void updateRotationAngles(int newXRot, int newYRot, int newZRot, JPlot jp) {
        if (jp == this.jpp) {
            if (xText != null) {
                while (newXRot < 0)
                    newXRot += 360;
                while (newXRot > 360)
                    newXRot -= 360;
                xText.setText(Integer.toString(newXRot));
                xRotDirty = true;
            }
            if (yText != null) {
                while (newYRot < 0)
                    newYRot += 360;
                while (newYRot > 360)
                    newYRot -= 360;
                yText.setText(Integer.toString(newYRot));
                yRotDirty = true;
            }
            if (zText != null) {
                while (newZRot < 0)
                    newZRot += 360;
                while (newZRot > 360)
                    newZRot -= 360;
                zText.setText(Integer.toString(newZRot));
                zRotDirty = true;
            }
        }
    }
    
    /**
     * Needed before setContent runs again on this dialog, since setContent adds a new listener to
     * each of these five Queries.
     */
    private void removeQueryListeners() {
        titlePanelQuery.removeAllQueryListeners();
        dashErrorBarQuery.removeAllQueryListeners();
        rightPanelQuery.removeAllQueryListeners();
        axes2DQuery.removeAllQueryListeners();
        rangePanelQuery.removeAllQueryListeners();
    }

    /** A 3D plot gets the Rotation tab, once. */
    private void addRotationTab() {
        if (jpp != null && jpp instanceof Plot3DBuilder) {
            // indexOfComponent returns -1 when the panel is not in the current tabbed pane,
            // including the first call, when rotationOptionsPanels is still null, and after update
            // has built a new tabbed pane.
            if (jTabbedPane1.indexOfComponent(rotationOptionsPanels) == -1) {
                rotationOptionsPanels = new JPanel();
                jTabbedPane1.addTab("Rotation", rotationOptionsPanels);
            }
        }
    }

    /*
     * Reloads the currently selected plot and rebuilds the dialog for it.
     */
    public void update(JpenoApplet ja) {
        // Listeners are detached from the shared Query objects before the rebuild so they are not
        // doubled.
        removeQueryListeners();
        try {
            // Without an applet reference the selected plot comes from the WindowManager.
            if (ja == null) {
                // With no applet the selected plot comes from the WindowManager, and the stored
                // applet reference is cleared.
                WindowManager wm = WindowManager.getWindowManager();
                jpp = wm.getSelectedJPlot();
                this.ja = null;
            } else {
                jpp = ja.getSelectedJPlot();
                this.ja = ja;
            }
            // The selected tab index is remembered and restored after the rebuild if that many
            // tabs still exist; otherwise the selection made by setContent stays.
            int selectedTab = jTabbedPane1.getSelectedIndex();
            // The content pane is emptied and initComponents creates a new tabbed pane and new
            // Options, Titles and Ranges panels; the five Query objects are final and are reused.
            this.getContentPane().removeAll();
            initComponents();
            
            addRotationTab();
            setContent();
            validate();
            // The Close button has to be added again because the content pane was cleared; it
            // appears here only when an applet was passed in.
            if (ja != null) {
                JButton closeButton = new JButton("Close");
                getContentPane().add(closeButton, java.awt.BorderLayout.SOUTH);
                closeButton.addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        fireAllTextFieldEvents(false);
                        setVisible(false);
                        dispose();
                    }
                });
            }
            pack();            
            pack();
            if (jTabbedPane1.getTabCount() > selectedTab) {
                jTabbedPane1.setSelectedIndex(selectedTab);
            }
        } catch (JavapenoException e) {
            // Choosing the second option, index 1, shows the exception's stack trace text in a
            // message dialog.
            Object[] options = { "OK", "Show Stack Trace" };
            if (JOptionPane.showOptionDialog(null,
                    "Error in updating FormatEditor dialog \n" + e,
                    "Error Message", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(),
                        "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
    }
    
    /**
     * Switching the connect scope re-applies the current Connect state with the new scope.
     */
    private void newconnectAction(java.awt.event.ActionEvent evt) {
        connectButtonActionPerformed(evt);
    }
    
    /**
     * Same as the New button: re-applies Connect, now scoped to all profiles.
     */
    private void allconnectAction(java.awt.event.ActionEvent evt) {
        connectButtonActionPerformed(evt);
    }
    
    /**
     * Switching the width scope re-applies the width currently in the field.
     */
    private void newWidthAction(java.awt.event.ActionEvent evt) {
        lineWidthFieldActionPerformed(evt);
    }
    
    private void allWidthAction(java.awt.event.ActionEvent evt) {
        lineWidthFieldActionPerformed(evt);
    }
    
    /**
     * Switching the marks scope re-applies the selected mark style.
     */
    private void newMarksAction(java.awt.event.ActionEvent evt) {
        marksAction();
    }
    
    private void allMarksAction(java.awt.event.ActionEvent evt) {
        marksAction();
    }
    
    /**
     * Sends whichever mark style button is selected, with the current scope; if none is selected
     * nothing is sent, but the plot is still repainted.
     */
    private void marksAction() {
        if (noneButton.isSelected()) {
            ((JavapenoPanel) jpp).getPlot().setMarksStyle("none", allmarksbutton.isSelected());
        } else if (variousButton.isSelected()) {
            ((JavapenoPanel) jpp).getPlot().setMarksStyle("various", allmarksbutton.isSelected());
        } else if (dotsButton.isSelected()) {
            ((JavapenoPanel) jpp).getPlot().setMarksStyle("dots", allmarksbutton.isSelected());
        } else if (pointsButton.isSelected()) {
            ((JavapenoPanel) jpp).getPlot().setMarksStyle("points", allmarksbutton.isSelected());
        }
        jpp.repaint();
    }
    
    /**
     * Switching the stems scope re-applies the current Stems state.
     */
    private void newstemsAction(java.awt.event.ActionEvent evt) {
        stemsButtonActionPerformed(evt);
    }
    
    private void allStemsAction(java.awt.event.ActionEvent evt) {
        stemsButtonActionPerformed(evt);
    }
    
    // applies all text field values so the user
    // doesn't have to press ENTER
    private void fireAllTextFieldEvents(boolean majorEvents) {
        // For 2D, titles and both ranges are written, with unparsable bounds falling back to the
        // plot's current range, and the line width is applied with the current scope when the plot
        // is a ptolemy Plot.
        if (jpp instanceof JavapenoPanel) {
            double xMin, xMax, yMin, yMax;
            ((JavapenoPanel) jpp).getPlot().setTitle(titlePanelQuery.stringValue("title"));
            ((JavapenoPanel) jpp).getPlot().setXLabel(titlePanelQuery.stringValue("xlabel"));
            ((JavapenoPanel) jpp).getPlot().setYLabel(titlePanelQuery.stringValue("ylabel"));
            try {
                yMin = Double.parseDouble(rangePanelQuery.stringValue("yrangemin"));
            } catch(NumberFormatException nfe) {
                yMin = ((JavapenoPanel)jpp).getPlot().getYRange()[0];
            }
            try {
                yMax = Double.parseDouble(rangePanelQuery.stringValue("yrangemax"));
            } catch(NumberFormatException nfe) {
                yMax = ((JavapenoPanel)jpp).getPlot().getYRange()[1];
            }
            try {
                xMin = Double.parseDouble(rangePanelQuery.stringValue("xrangemin"));
            } catch(NumberFormatException nfe) {
                xMin = ((JavapenoPanel)jpp).getPlot().getXRange()[0];
            }
            try {
                xMax = Double.parseDouble(rangePanelQuery.stringValue("xrangemax"));
            } catch(NumberFormatException nfe) {
                xMax = ((JavapenoPanel)jpp).getPlot().getXRange()[1];
            }
            ((JavapenoPanel) jpp).getPlot().read("XRange: " + xMin + "," + xMax);
            ((JavapenoPanel) jpp).getPlot().read("YRange: " + yMin + "," + yMax);
            if (((JavapenoPanel) jpp).getPlot() instanceof Plot) {
                Plot cplot = ((JavapenoPanel) jpp).getPlot();
                float width;
                try {
                    width = Float.parseFloat(lineWidthField.getText());
                } catch(NumberFormatException nfe) {
                    width = ((JavapenoPanel)jpp).getPlot().getLineWidth();
                }
                cplot.setLineWidth(width, allwidthbutton.isSelected());
            }
            jpp.repaint();
        } else if (jpp instanceof Plot3DBuilder) {
            // For 3D, the threshold, labels and bounds are applied first, each falling back to the
            // plot's value when its text does not parse.
            int thresh;
            try {
                thresh = rightPanelQuery.intValue("threshold");
            } catch(NumberFormatException nfe) {
                thresh = ((Plot3DBuilder) jpp).getThreshold();
            }
            // A threshold of 0 or less is not sent, including a fallback value read from the plot.
            if (thresh > 0) {
                ((Plot3DBuilder)jpp).setThreshold(thresh);
            }
            ((Plot3DBuilder)jpp).setXLabel(titlePanelQuery.stringValue("xlabel"));
            ((Plot3DBuilder)jpp).setYLabel(titlePanelQuery.stringValue("ylabel"));
            ((Plot3DBuilder)jpp).setZLabel(titlePanelQuery.stringValue("zlabel"));

            double xMin, xMax, yMin, yMax, zMin, zMax;
            try {
                xMin = Double.valueOf(xMinText.getText()).doubleValue();
            } catch(NumberFormatException nfe) {
                xMin = ((Plot3DBuilder)jpp).getXMin();
            }
            try {
                xMax = Double.valueOf(xMaxText.getText()).doubleValue();
            } catch(NumberFormatException nfe) {
                xMax = ((Plot3DBuilder)jpp).getXMax();
            }
            try {
                yMin = Double.valueOf(yMinText.getText()).doubleValue();
            } catch(NumberFormatException nfe) {
                yMin = ((Plot3DBuilder)jpp).getYMin();
            }
            try {
                yMax = Double.valueOf(yMaxText.getText()).doubleValue();
            } catch(NumberFormatException nfe) {
                yMax = ((Plot3DBuilder)jpp).getYMax();
            }
            try {
                zMin = Double.valueOf(zMinText.getText()).doubleValue();
            } catch(NumberFormatException nfe) {
                zMin = ((Plot3DBuilder)jpp).getZMin();
            }
            try {
                zMax = Double.valueOf(zMaxText.getText()).doubleValue();
            } catch(NumberFormatException nfe) {
                zMax = ((Plot3DBuilder)jpp).getZMax();
            }
            // Bounds are applied only when all three pairs are ordered; otherwise none of the six
            // is changed.
            if (xMin <= xMax && yMin <= yMax && zMin <= zMax) {
                ((Plot3DBuilder)jpp).setXMin(xMin);
                ((Plot3DBuilder)jpp).setXMax(xMax);
                ((Plot3DBuilder)jpp).setYMin(yMin);
                ((Plot3DBuilder)jpp).setYMax(yMax);
                ((Plot3DBuilder)jpp).setZMin(zMin);
                ((Plot3DBuilder)jpp).setZMax(zMax);
            }
            
            // Scale is applied only for major events and only when positive; the Close button
            // passes false, so there the scale is left as it is.
            if (majorEvents) {
                double scale;
                try {
                    scale = Double.valueOf(scaleText.getText()).doubleValue();
                } catch(NumberFormatException nfe) {
                    scale = ((Plot3DBuilder)jpp).getScale();
                }
                if (scale > 0) {
                    ((Plot3DBuilder)jpp).setScale(scale);
                }
            }
            
            // Step sizes, delay and rotations are read with the same rules as updatePlot,
            // including the 90-degree offset removed from Y and Z.
            int xStep,yStep,zStep, xRot, yRot, zRot, dur;
            try {
                xStep=(int)(Double.parseDouble(xStepSizeText.getText()));
                ((Plot3DBuilder)jpp).setXStepSize(xStep);
            } catch(NumberFormatException nfe) {
                xStep = ((Plot3DBuilder)jpp).getXStepSize();
            }
            try {
                yStep = (int)(Double.parseDouble(yStepSizeText.getText()));
                ((Plot3DBuilder)jpp).setYStepSize(yStep);
            } catch(NumberFormatException nfe) {
                yStep = ((Plot3DBuilder)jpp).getYStepSize();
            }
            try {
                zStep = (int)(Double.parseDouble(zStepSizeText.getText()));
                ((Plot3DBuilder)jpp).setZStepSize(zStep);
            } catch(NumberFormatException nfe) {
                zStep = ((Plot3DBuilder)jpp).getZStepSize();
            }
            try {
                dur = (int)(Double.parseDouble(durationText.getText()));
                if (dur < 0) dur = 0;
            } catch(NumberFormatException nfe) {
                dur = ((Plot3DBuilder)jpp).getDuration();
            }
            try {
                xRot = Integer.valueOf(xText.getText()).intValue();
            } catch(NumberFormatException nfe) {
                xRot = ((Plot3DBuilder) jpp).getXRotation();
            }
            try {
                yRot = Integer.valueOf(yText.getText()).intValue() - 90;
            } catch(NumberFormatException nfe) {
                yRot = ((Plot3DBuilder)jpp).getYRotation();
                yRot+=90;
                while (yRot < 0) yRot+=360;
                while (yRot >= 360) yRot -=360;
            }
            try {
                zRot = Integer.valueOf(zText.getText()).intValue() - 90;
            } catch(NumberFormatException nfe) {
                zRot = ((Plot3DBuilder)jpp).getZRotation();
                zRot +=90;
                while (zRot < 0) zRot+=360;
                while (zRot >= 360) zRot -=360;
            }
            // As in updatePlot, without pending rotation edits the fields are refreshed from the
            // internal angles; otherwise the typed angles are applied in radians.
            if (!xRotDirty && !yRotDirty && !zRotDirty) {//set with previous value unless a new one was entered
                if(((Plot3DBuilder) jpp).isMouseDirty()) {
                    ((Plot3DBuilder)jpp).repopulateInternalAngles();
                }
                xText.setText(Integer.toString(((Plot3DBuilder) jpp).getInternalXRotation()));
                yText.setText(Integer.toString(((Plot3DBuilder) jpp).getInternalYRotation()));
                zText.setText(Integer.toString(((Plot3DBuilder) jpp).getInternalZRotation()));
            } else {
                ((Plot3DBuilder)jpp).rotateAll(Math.toRadians(xRot), Math.toRadians(yRot),
                        Math.toRadians(zRot));
            }
            // handleTimer reads the step and delay fields again and restarts or stops the
            // animation.
            handleTimer();
        }
    }
    
    /**
     * Collects all 3D plots from the stored applet in applet mode or from the WindowManager
     * otherwise, keeps the list in p3dArray, and stops every timer that is running.
     */
    private void applyRotateAllAction() {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        if (jos.isApplet()) {
            p3dArray = ja.getAll3DPlots();
        } else {
            WindowManager wm = WindowManager.getWindowManager();
            p3dArray = wm.getAll3DPlots();
        }
        for (Plot3DBuilder p : p3dArray) {
            if (p.isTimerRunning()) p.timerStop();
        }
    }
    
}
