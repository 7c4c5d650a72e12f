/*
 * Builds a dialog that edits the fonts of the currently selected plot. A JavapenoPanel gets four
 * rows (title, label, legend, tick) and a Plot3DBuilder gets two rows (label, tick); each row has
 * a family combo box, a size text field and a style combo box. The constructor gets the plot from
 * the WindowManager or the applet and calls init, which reads the plot's current fonts to preset
 * every control and then adds the listeners. A family or style change goes to itemStateChanged,
 * and Enter in a size field goes to that field's key listener; both reread the whole row and send
 * it to the plot only when the size parses to a positive int. Closing the window runs closeDialog,
 * which applies every valid row again before disposing; update fetches the selected plot again and
 * rebuilds the content.
 */
package org.daltedor.javapeno.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Acts as the ItemListener for all of its own family and style combo boxes. itemStateChanged tells
 * them apart by comparing the event source against the fields below.
 */
public class FontPicker extends JDialog implements ItemListener {

    JLabel fontLabel;

    JLabel sizeLabel;

    JLabel styleLabel;

    JLabel titleLabel;

    JLabel labelLabel;

    JLabel legendLabel;

    JLabel tickLabel;

    JLabel blankLabel;

    /**
     * The combo box and text field fields are assigned by init only for the rows the current plot
     * kind has. After a first build for a Plot3DBuilder, the title and legend fields are still
     * null. itemStateChanged and closeDialog read those fields only on the JavapenoPanel path.
     */
    JComboBox titlefonts;

    JComboBox labelfonts;

    JComboBox legendfonts;

    JComboBox tickfonts;

    JTextField titlesizes;

    JTextField labelsizes;

    JTextField legendsizes;

    JTextField ticksizes;

    JComboBox titlestyles;

    JComboBox labelstyles;

    JComboBox legendstyles;

    JComboBox tickstyles;

    /**
     * The plot whose fonts are edited. update can replace it. Every listener reads this field when
     * its event fires, not when the listener was created, so after an update the handlers act on
     * the newly selected plot.
     */
    JPlot plot;

    /**
     * Stays null unless an applet is passed in. update uses that null test to choose between the
     * applet and the WindowManager as the source of the selected plot.
     */
    JpenoApplet ja = null;

    public FontPicker(Frame parent, boolean modal, JpenoApplet ja)
            throws JavapenoException {
        super(parent, modal);
        setResizable(false);
        this.ja = ja;
        // The options store decides where the plot comes from. As a standalone program the
        // WindowManager supplies the selected plot; in an applet the applet supplies it and the
        // dialog is placed relative to the applet's frame.
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        if (!jos.isApplet()) {
            WindowManager wm = WindowManager.getWindowManager();
            plot = wm.getSelectedJPlot();
            setLocationRelativeTo(plot);
        } else {
            plot = ja.getSelectedJPlot();
            setLocationRelativeTo(ja.getAppletFrame());
        }
        // init must run before pack so that pack sizes the dialog to the rows init has just added.
        init();
        pack();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // On a window close, this listener runs closeDialog, which applies the pending values and
        // then disposes the dialog; DISPOSE_ON_CLOSE would dispose it as well.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
    }

    /**
     * Reads the plot's current fonts and builds one row of controls per font. A JavapenoPanel gets
     * four rows and a Plot3DBuilder gets two; for any other plot, or a null plot, only the window
     * title is set and the content stays empty. update calls this again after clearing the content
     * pane, so every call creates fresh components and listeners.
     */
    public void init() {
        setTitle("Fonts for Selected Plot");
        if (plot != null && plot instanceof JavapenoPanel) {
            Font titlefont = ((JavapenoPanel) plot).getPlot().getTitleFont();
            Font labelfont = ((JavapenoPanel) plot).getPlot().getLabelFont();
            Font legendfont = ((JavapenoPanel) plot).getPlot().getLegendFont();
            Font tickfont = ((JavapenoPanel) plot).getPlot().getTickFont();
            JPanel topPanel = new JPanel();
            JPanel fontPanel = new JPanel();
            JPanel sizePanel = new JPanel();
            JPanel stylePanel = new JPanel();
            JPanel itemPanel = new JPanel();
            JPanel sizeAndStylePanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            // Each column is a separate 5x1 grid: one header cell plus one cell per font row. The
            // n-th component added to the item, font, size and style panels ends up on the same
            // visual row, so all four panels must receive their components in the same order.
            fontPanel.setLayout(new GridLayout(5, 1));
            sizePanel.setLayout(new GridLayout(5, 1));
            stylePanel.setLayout(new GridLayout(5, 1));
            itemPanel.setLayout(new GridLayout(5, 1));
            sizeAndStylePanel.setLayout(new BorderLayout());
            topPanel.add("Center", fontPanel);
            topPanel.add("West", itemPanel);
            sizeAndStylePanel.add("West", sizePanel);
            sizeAndStylePanel.add("Center", stylePanel);
            topPanel.add("East", sizeAndStylePanel);
            getContentPane().add("North", topPanel);
            fontLabel = new JLabel(); //font
            fontLabel.setText("Fonts");
            // One bold 12-point Serif font is shared by all header and row-name labels; it does
            // not come from the plot.
            Font newFont = new Font("Serif", java.awt.Font.BOLD, 12);
            fontLabel.setFont(newFont);
            fontLabel.setHorizontalAlignment(SwingConstants.CENTER);
            fontPanel.add(fontLabel);
            sizeLabel = new JLabel(); //size
            sizeLabel.setText("Sizes");
            sizeLabel.setFont(newFont);
            sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
            sizePanel.add(sizeLabel);
            styleLabel = new JLabel(); //style
            styleLabel.setText("Styles");
            styleLabel.setFont(newFont);
            styleLabel.setHorizontalAlignment(SwingConstants.CENTER);
            stylePanel.add(styleLabel);
            // Fills the header cell of the row-name column so that the names start on the second
            // grid row, level with the first row of controls.
            blankLabel = new JLabel(); //blank
            blankLabel.setText("");
            itemPanel.add(blankLabel);
            titleLabel = new JLabel(); //TitleFont
            titleLabel.setText("Title Font");
            titleLabel.setFont(newFont);
            titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
            itemPanel.add(titleLabel);
            labelLabel = new JLabel();
            labelLabel.setText("Label Font");
            labelLabel.setFont(newFont);
            labelLabel.setHorizontalAlignment(SwingConstants.CENTER);
            itemPanel.add(labelLabel);
            legendLabel = new JLabel();
            legendLabel.setText("Legend Font");
            legendLabel.setFont(newFont);
            legendLabel.setHorizontalAlignment(SwingConstants.CENTER);
            itemPanel.add(legendLabel);
            tickLabel = new JLabel();
            tickLabel.setText("Tick Font");
            tickLabel.setFont(newFont);
            tickLabel.setHorizontalAlignment(SwingConstants.CENTER);
            itemPanel.add(tickLabel);
            GraphicsEnvironment gEnv = GraphicsEnvironment
                    .getLocalGraphicsEnvironment();
            String envfonts[] = gEnv.getAvailableFontFamilyNames();
            // One list of family names is built and given to every family combo box. Each
            // JComboBox wraps it in its own model, so the selections stay independent.
            Vector vector = new Vector();
            // An index stays 0 when the font's family matches no family name after the first. Its
            // combo box then falls back to entry 0, the second family.
            int titlefontindex = 0;
            int labelfontindex = 0;
            int legendfontindex = 0;
            int tickfontindex = 0;
            // the first family is skipped, so combo box indices are one less
            // than the matching envfonts index
            for (int i = 1; i < envfonts.length; i++) {
                vector.addElement(envfonts[i]);
                // Matching uses exact, case-sensitive String.equals on the family name. If two
                // entries were equal, the later index would win because the loop runs upward.
                if (envfonts[i].equals(titlefont.getFamily()))
                    titlefontindex = i;
                if (envfonts[i].equals(labelfont.getFamily()))
                    labelfontindex = i;
                if (envfonts[i].equals(legendfont.getFamily()))
                    legendfontindex = i;
                if (envfonts[i].equals(tickfont.getFamily()))
                    tickfontindex = i;
            }
            titlefonts = new JComboBox(vector); //titlefonts
            // Shows at most 9 family names before the drop-down list scrolls.
            titlefonts.setMaximumRowCount(9);
            // Worked example: a title font whose family is envfonts[5] gives titlefontindex 5, so
            // combo entry 4 is selected, and entry 4 holds envfonts[5] because entry k holds
            // envfonts[k + 1].
            titlefonts.setSelectedIndex((titlefontindex == 0) ? 0
                    : titlefontindex - 1);
            titlefonts.addItemListener(this);
            fontPanel.add(titlefonts);
            // The field starts with the current point size, e.g. "12" for a 12-point title font.
            titlesizes = new JTextField(Integer.toString(titlefont.getSize()));
            titlesizes.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // Only the Enter key applies a typed size. Other keystrokes change the text
                    // without touching the plot until Enter is pressed or closeDialog runs.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        try {
                            // parseInt throws NumberFormatException on empty text, spaces,
                            // decimals such as "12.5" and values outside int range, and that leads
                            // to the "cannot be parsed" message. Zero and negative numbers parse
                            // and are rejected by the check below.
                            int size = Integer.parseInt(titlesizes.getText());
                            if (size > 0) {
                                // The family and style are read when the key is pressed, so Enter
                                // applies the whole row together. titlestyles is assigned later in
                                // init, but the dialog is fully built before any key event
                                // arrives.
                                String titletitle = (String) titlefonts
                                        .getSelectedItem();
                                // The style index is passed on unchanged as a Font style constant.
                                // The combo order PLAIN, BOLD, ITALIC, BOLD & ITALIC gives 0, 1,
                                // 2, 3, which equal Font.PLAIN, Font.BOLD, Font.ITALIC and
                                // Font.BOLD | Font.ITALIC.
                                int titlestyle = titlestyles.getSelectedIndex();
                                ((JavapenoPanel) plot).getPlot().setTitleFont(
                                        titletitle, titlestyle,
                                        titlesizes.getText());
                                // The size is validated above as an int, but the 2D setter
                                // receives the original text. Repainting the plot makes the new
                                // font visible at once.
                                plot.repaint();
                            } else
                                JOptionPane.showMessageDialog(plot,
                                        "TitleFont Size must be > 0");
                        } catch (java.lang.NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(plot,
                                    "TitleFont Size cannot be parsed");
                        }
                    }
                }
            });
            sizePanel.add(titlesizes);
            // The order of these four entries must stay as it is, because the selected index
            // doubles as the Font style value passed to the plot.
            titlestyles = new JComboBox(new Object[] { "PLAIN", "BOLD",
                    "ITALIC", "BOLD & ITALIC" });
            titlestyles.setMaximumRowCount(9);
            // Bold-and-italic must be tested before bold alone, since isBold is also true for a
            // bold italic font; reversing the tests would show BOLD for a style of 3.
            if (titlefont.isPlain())
                titlestyles.setSelectedIndex(0);
            else if (titlefont.isBold() && titlefont.isItalic())
                titlestyles.setSelectedIndex(3);
            else if (titlefont.isBold())
                titlestyles.setSelectedIndex(1);
            else if (titlefont.isItalic())
                titlestyles.setSelectedIndex(2);
            // The listener is added only after the initial selection, so presetting the controls
            // does not fire itemStateChanged or write fonts back to the plot.
            titlestyles.addItemListener(this);
            stylePanel.add(titlestyles);
            // The label row repeats the title row's pattern against the plot's label font and
            // setter.
            labelfonts = new JComboBox(vector); //labelfonts
            labelfonts.setMaximumRowCount(9);
            labelfonts.setSelectedIndex((labelfontindex == 0) ? 0
                    : labelfontindex - 1);
            labelfonts.addItemListener(this);
            fontPanel.add(labelfonts);
            labelsizes = new JTextField(Integer.toString(labelfont.getSize()));
            labelsizes.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        try {
                            int size = Integer.parseInt(labelsizes.getText());
                            if (size > 0) {
                                String labeltitle = (String) labelfonts
                                        .getSelectedItem();
                                // labelstyles is assigned a few statements later in init. The key
                                // handler reads it when Enter is pressed, by which time init has
                                // finished.
                                int labelstyle = labelstyles.getSelectedIndex();
                                ((JavapenoPanel) plot).getPlot().setLabelFont(
                                        labeltitle, labelstyle,
                                        labelsizes.getText());
                                plot.repaint();
                            } else
                                JOptionPane.showMessageDialog(plot,
                                        "LabelFont Size must be > 0");
                        } catch (java.lang.NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(plot,
                                    "LabelFont Size cannot be parsed");
                        }
                    }
                }
            });
            sizePanel.add(labelsizes);
            labelstyles = new JComboBox(new Object[] { "PLAIN", "BOLD",
                    "ITALIC", "BOLD & ITALIC" });
            labelstyles.setMaximumRowCount(9);
            if (labelfont.isPlain())
                labelstyles.setSelectedIndex(0);
            else if (labelfont.isBold() && labelfont.isItalic())
                labelstyles.setSelectedIndex(3);
            else if (labelfont.isBold())
                labelstyles.setSelectedIndex(1);
            else if (labelfont.isItalic())
                labelstyles.setSelectedIndex(2);
            labelstyles.addItemListener(this);
            stylePanel.add(labelstyles);
            // The legend row repeats the same pattern against the plot's legend font and setter.
            legendfonts = new JComboBox(vector); //legendfonts
            legendfonts.setMaximumRowCount(9);
            legendfonts
                    .setSelectedIndex((legendfontindex == 0) ? 0
                            : legendfontindex - 1);
            legendfonts.addItemListener(this);
            fontPanel.add(legendfonts);
            legendsizes = new JTextField(Integer.toString(legendfont.getSize()));
            legendsizes.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        try {
                            int size = Integer.parseInt(legendsizes.getText());
                            if (size > 0) {
                                String legendtitle = (String) legendfonts
                                        .getSelectedItem();
                                int legendstyle = legendstyles
                                        .getSelectedIndex();
                                ((JavapenoPanel) plot).getPlot()
                                        .setLegendFont(legendtitle, legendstyle,
                                                legendsizes.getText());
                                plot.repaint();
                            } else
                                JOptionPane.showMessageDialog(plot,
                                        "LegendFont Size must be > 0");
                        } catch (java.lang.NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(plot,
                                    "LegendFont Size cannot be parsed");
                        }
                    }
                }
            });
            sizePanel.add(legendsizes);
            legendstyles = new JComboBox(new Object[] { "PLAIN", "BOLD",
                    "ITALIC", "BOLD & ITALIC" });
            legendstyles.setMaximumRowCount(9);
            if (legendfont.isPlain())
                legendstyles.setSelectedIndex(0);
            else if (legendfont.isBold() && legendfont.isItalic())
                legendstyles.setSelectedIndex(3);
            else if (legendfont.isBold())
                legendstyles.setSelectedIndex(1);
            else if (legendfont.isItalic())
                legendstyles.setSelectedIndex(2);
            legendstyles.addItemListener(this);
            stylePanel.add(legendstyles);
            // The tick row repeats the same pattern against the plot's tick font and setter.
            tickfonts = new JComboBox(vector); //tickfonts
            tickfonts.setMaximumRowCount(9);
            tickfonts.setSelectedIndex((tickfontindex == 0) ? 0
                    : tickfontindex - 1);
            tickfonts.addItemListener(this);
            fontPanel.add(tickfonts);
            ticksizes = new JTextField(Integer.toString(tickfont.getSize()));
            ticksizes.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        try {
                            int size = Integer.parseInt(ticksizes.getText());
                            if (size > 0) {
                                String ticktitle = (String) tickfonts
                                        .getSelectedItem();
                                int tickstyle = tickstyles.getSelectedIndex();
                                ((JavapenoPanel) plot).getPlot().setTickFont(
                                        ticktitle, tickstyle,
                                        ticksizes.getText());
                                plot.repaint();
                            } else
                                JOptionPane.showMessageDialog(plot,
                                        "TickFont Size must be > 0");
                        } catch (java.lang.NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(plot,
                                    "TickFont Size cannot be parsed");
                        }
                    }
                }
            });
            sizePanel.add(ticksizes);
            tickstyles = new JComboBox(new Object[] { "PLAIN", "BOLD",
                    "ITALIC", "BOLD & ITALIC" });
            tickstyles.setMaximumRowCount(9);
            if (tickfont.isPlain())
                tickstyles.setSelectedIndex(0);
            else if (tickfont.isBold() && tickfont.isItalic())
                tickstyles.setSelectedIndex(3);
            else if (tickfont.isBold())
                tickstyles.setSelectedIndex(1);
            else if (tickfont.isItalic())
                tickstyles.setSelectedIndex(2);
            tickstyles.addItemListener(this);
            stylePanel.add(tickstyles);
            // Only in an applet is a Close button added. It only hides the dialog, so it neither
            // applies pending size text nor disposes the dialog, unlike the window close path
            // through closeDialog.
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            if (jos.isApplet()) {
                JButton closeButton = new JButton("Close");
                closeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);
                    }
                });
                getContentPane().add(closeButton, "South");
            }
        } else if (plot != null && plot instanceof Plot3DBuilder) {
            // A Plot3DBuilder has no title or legend font, so only the label and tick rows are
            // built and the title and legend fields are not assigned.
            Font labelfont = ((Plot3DBuilder) plot).getPlot().getLabelFont();
            Font tickfont = ((Plot3DBuilder) plot).getPlot().getTickFont();
            JPanel topPanel = new JPanel();
            JPanel fontPanel = new JPanel();
            JPanel sizePanel = new JPanel();
            JPanel stylePanel = new JPanel();
            JPanel itemPanel = new JPanel();
            JPanel sizeAndStylePanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            // The 5-row grids are kept even though only the header and two font rows are added, so
            // the bottom two cells of each column stay empty.
            fontPanel.setLayout(new GridLayout(5, 1));
            sizePanel.setLayout(new GridLayout(5, 1));
            stylePanel.setLayout(new GridLayout(5, 1));
            itemPanel.setLayout(new GridLayout(5, 1));
            sizeAndStylePanel.setLayout(new BorderLayout());
            topPanel.add("Center", fontPanel);
            topPanel.add("West", itemPanel);
            sizeAndStylePanel.add("West", sizePanel);
            sizeAndStylePanel.add("Center", stylePanel);
            topPanel.add("East", sizeAndStylePanel);
            getContentPane().add("North", topPanel);
            fontLabel = new JLabel(); //font
            fontLabel.setText("Fonts");
            Font newFont = new Font("Serif", java.awt.Font.BOLD, 12);
            fontLabel.setFont(newFont);
            fontLabel.setHorizontalAlignment(SwingConstants.CENTER);
            fontPanel.add(fontLabel);
            sizeLabel = new JLabel(); //size
            sizeLabel.setText("Sizes");
            sizeLabel.setFont(newFont);
            sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
            sizePanel.add(sizeLabel);
            styleLabel = new JLabel(); //style
            styleLabel.setText("Styles");
            styleLabel.setFont(newFont);
            styleLabel.setHorizontalAlignment(SwingConstants.CENTER);
            stylePanel.add(styleLabel);
            blankLabel = new JLabel(); //blank
            blankLabel.setText("");
            itemPanel.add(blankLabel);
            labelLabel = new JLabel();
            labelLabel.setText("Label Font");
            labelLabel.setFont(newFont);
            labelLabel.setHorizontalAlignment(SwingConstants.CENTER);
            itemPanel.add(labelLabel);
            tickLabel = new JLabel();
            tickLabel.setText("Tick Font");
            tickLabel.setFont(newFont);
            tickLabel.setHorizontalAlignment(SwingConstants.CENTER);
            itemPanel.add(tickLabel);
            GraphicsEnvironment gEnv = GraphicsEnvironment
                    .getLocalGraphicsEnvironment();
            String envfonts[] = gEnv.getAvailableFontFamilyNames();
            Vector vector = new Vector();
            int labelfontindex = 0;
            int tickfontindex = 0;
            // Like the 2D loop, this skips the first family, so combo entry k holds envfonts[k +
            // 1].
            for (int i = 1; i < envfonts.length; i++) {
                vector.addElement(envfonts[i]);
                if (envfonts[i].equals(labelfont.getFamily()))
                    labelfontindex = i;
                if (envfonts[i].equals(tickfont.getFamily()))
                    tickfontindex = i;
            }
            labelfonts = new JComboBox(vector); //labelfonts
            labelfonts.setMaximumRowCount(9);
            labelfonts.setSelectedIndex((labelfontindex == 0) ? 0
                    : labelfontindex - 1);
            labelfonts.addItemListener(this);
            fontPanel.add(labelfonts);
            labelsizes = new JTextField(Integer.toString(labelfont.getSize()));
            labelsizes.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        try {
                            int size = Integer.parseInt(labelsizes.getText());
                            if (size > 0) {
                                String labeltitle = (String) labelfonts
                                        .getSelectedItem();
                                int labelstyle = labelstyles.getSelectedIndex();
                                // Unlike the 2D path, the 3D setter takes a Font, so one is built
                                // here from the parsed int size and the style index; e.g. family
                                // "Serif", index 1 and 14 give a 14-point bold Serif font.
                                Font font = new Font(labeltitle, labelstyle,
                                        size);
                                ((Plot3DBuilder) plot).getPlot().setLabelFont(
                                        font);
                                plot.repaint();
                            } else
                                JOptionPane.showMessageDialog(plot,
                                        "LabelFont Size must be > 0");
                        } catch (java.lang.NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(plot,
                                    "LabelFont Size cannot be parsed");
                        }
                    }
                }
            });
            sizePanel.add(labelsizes);
            // The same style order is needed as in the 2D rows, because the index is passed
            // straight into the Font constructor.
            labelstyles = new JComboBox(new Object[] { "PLAIN", "BOLD",
                    "ITALIC", "BOLD & ITALIC" });
            labelstyles.setMaximumRowCount(9);
            if (labelfont.isPlain())
                labelstyles.setSelectedIndex(0);
            else if (labelfont.isBold() && labelfont.isItalic())
                labelstyles.setSelectedIndex(3);
            else if (labelfont.isBold())
                labelstyles.setSelectedIndex(1);
            else if (labelfont.isItalic())
                labelstyles.setSelectedIndex(2);
            labelstyles.addItemListener(this);
            stylePanel.add(labelstyles);
            // The tick combo gets its own model over the same family list as the label combo, so
            // the two selections stay independent.
            tickfonts = new JComboBox(vector); //tickfonts
            tickfonts.setMaximumRowCount(9);
            tickfonts.setSelectedIndex((tickfontindex == 0) ? 0
                    : tickfontindex - 1);
            tickfonts.addItemListener(this);
            fontPanel.add(tickfonts);
            ticksizes = new JTextField(Integer.toString(tickfont.getSize()));
            ticksizes.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        try {
                            int size = Integer.parseInt(ticksizes.getText());
                            if (size > 0) {
                                String ticktitle = (String) tickfonts
                                        .getSelectedItem();
                                int tickstyle = tickstyles.getSelectedIndex();
                                // The font is built from the parsed size rather than the text, so
                                // the value already checked to be greater than 0 is the one used.
                                Font font = new Font(ticktitle, tickstyle, size);
                                ((Plot3DBuilder) plot).getPlot().setTickFont(
                                        font);
                                plot.repaint();
                            } else
                                JOptionPane.showMessageDialog(plot,
                                        "TickFont Size must be > 0");
                        } catch (java.lang.NumberFormatException nfe) {
                            JOptionPane.showMessageDialog(plot,
                                    "TickFont Size cannot be parsed");
                        }
                    }
                }
            });
            sizePanel.add(ticksizes);
            tickstyles = new JComboBox(new Object[] { "PLAIN", "BOLD",
                    "ITALIC", "BOLD & ITALIC" });
            tickstyles.setMaximumRowCount(9);
            if (tickfont.isPlain())
                tickstyles.setSelectedIndex(0);
            else if (tickfont.isBold() && tickfont.isItalic())
                tickstyles.setSelectedIndex(3);
            else if (tickfont.isBold())
                tickstyles.setSelectedIndex(1);
            else if (tickfont.isItalic())
                tickstyles.setSelectedIndex(2);
            tickstyles.addItemListener(this);
            stylePanel.add(tickstyles);
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            // As in the 2D build, the applet gets a Close button that only hides the dialog.
            if (jos.isApplet()) {
                JButton closeButton = new JButton("Close");
                closeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);
                    }
                });
                getContentPane().add(closeButton, "South");
            }
        }
    }

    /**
     * Handles family and style selections. It finds which row the source belongs to, rereads that
     * row's three controls and applies them to the plot when the size text is a positive int;
     * otherwise it shows a message next to the plot.
     */
    public void itemStateChanged(ItemEvent e) {
        // A JComboBox fires one event to deselect the old item and one to select the new item.
        // Ignoring all but SELECTED means the font is applied once per change.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        if (plot != null && plot instanceof JavapenoPanel) {
            // Sources are matched by reference against the fields. Since update rebuilds the
            // controls, only the components from the latest init can match.
            Object list = e.getSource();
            String titlefontchoice;
            String labelfontchoice;
            String legendfontchoice;
            String tickfontchoice;
            String titlesiChoice;
            String labelsiChoice;
            String legendsiChoice;
            String ticksiChoice;
            int titlestChoice;
            int labelstChoice;
            int legendstChoice;
            int tickstChoice;
            // A change to any control in a row rereads all three of that row's values, so the font
            // sent always combines the current family, style and size.
            if (list == titlefonts || list == titlesizes || list == titlestyles) {
                titlefontchoice = (String) titlefonts.getSelectedItem();
                titlestChoice = titlestyles.getSelectedIndex();
                titlesiChoice = titlesizes.getText();
                try {
                    // The parse only validates the size; the 2D setter below is given the text
                    // itself, e.g. "18".
                    int size = Integer.parseInt(titlesiChoice);
                    if (size > 0) {
                        ((JavapenoPanel) plot).getPlot().setTitleFont(
                                titlefontchoice, titlestChoice, titlesiChoice);
                    } else
                        JOptionPane.showMessageDialog(plot,
                                "TitleFont Size must be > 0");
                } catch (java.lang.NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(plot,
                            "TitleFont Size cannot be parsed");
                }
            } else if (list == labelfonts || list == labelsizes
                    || list == labelstyles) {
                labelfontchoice = (String) labelfonts.getSelectedItem();
                labelstChoice = labelstyles.getSelectedIndex();
                labelsiChoice = labelsizes.getText();
                try {
                    int size = Integer.parseInt(labelsiChoice);
                    if (size > 0) {
                        ((JavapenoPanel) plot).getPlot().setLabelFont(
                                labelfontchoice, labelstChoice, labelsiChoice);
                    } else
                        JOptionPane.showMessageDialog(plot,
                                "LabelFont Size must be > 0");
                } catch (java.lang.NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(plot,
                            "LabelFont Size cannot be parsed");
                }
            } else if (list == legendfonts || list == legendsizes
                    || list == legendstyles) {
                legendfontchoice = (String) legendfonts.getSelectedItem();
                legendstChoice = legendstyles.getSelectedIndex();
                legendsiChoice = legendsizes.getText();
                try {
                    int size = Integer.parseInt(legendsiChoice);
                    if (size > 0) {
                        ((JavapenoPanel) plot).getPlot().setLegendFont(
                                legendfontchoice, legendstChoice,
                                legendsiChoice);
                    } else
                        JOptionPane.showMessageDialog(plot,
                                "LegendFont Size must be > 0");
                } catch (java.lang.NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(plot,
                            "LegendFont Size cannot be parsed");
                }
            } else if (list == tickfonts || list == ticksizes
                    || list == tickstyles) {
                tickfontchoice = (String) tickfonts.getSelectedItem();
                tickstChoice = tickstyles.getSelectedIndex();
                ticksiChoice = ticksizes.getText();
                try {
                    int size = Integer.parseInt(ticksiChoice);
                    if (size > 0) {
                        ((JavapenoPanel) plot).getPlot().setTickFont(
                                tickfontchoice, tickstChoice, ticksiChoice);
                    } else
                        JOptionPane.showMessageDialog(plot,
                                "TickFont Size must be > 0");
                } catch (java.lang.NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(plot,
                            "TickFont Size cannot be parsed");
                }
            }
            ((JavapenoPanel) plot).getPlot().repaint();
        } else if (plot instanceof Plot3DBuilder) {
            // For a 3D plot only the label and tick rows exist, and each is applied as a Font
            // built from the parsed size.
            Object list = e.getSource();
            String labelfontchoice;
            String tickfontchoice;
            int labelstChoice;
            int tickstChoice;
            String labelsiChoice;
            String ticksiChoice;
            if (list == labelfonts || list == labelsizes || list == labelstyles) {
                labelfontchoice = (String) labelfonts.getSelectedItem();
                labelstChoice = labelstyles.getSelectedIndex();
                labelsiChoice = labelsizes.getText();
                try {
                    int size = Integer.parseInt(labelsiChoice);
                    if (size > 0) {
                        // The style index equals the Font style constant, so new Font(family, 3,
                        // 10) gives a 10-point bold italic font.
                        Font font = new Font(labelfontchoice, labelstChoice,
                                size);
                        ((Plot3DBuilder) plot).getPlot().setLabelFont(font);
                    } else
                        JOptionPane.showMessageDialog(plot,
                                "LabelFont Size must be > 0");
                } catch (java.lang.NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(plot,
                            "LabelFont Size cannot be parsed");
                }
            } else if (list == tickfonts || list == ticksizes
                    || list == tickstyles) {
                tickfontchoice = (String) tickfonts.getSelectedItem();
                tickstChoice = tickstyles.getSelectedIndex();
                ticksiChoice = ticksizes.getText();
                try {
                    int size = Integer.parseInt(ticksiChoice);
                    if (size > 0) {
                        Font font = new Font(tickfontchoice, tickstChoice,
                                size);
                        ((Plot3DBuilder) plot).getPlot().setTickFont(font);
                    } else
                        JOptionPane.showMessageDialog(plot,
                                "TickFont Size must be > 0");
                } catch (java.lang.NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(plot,
                            "TickFont Size cannot be parsed");
                }
            }
        }
    }

    /**
     * Runs on a window close. It applies every row whose size text parses to a positive int, so a
     * size typed without pressing Enter still takes effect, and then repaints, hides and disposes
     * the dialog.
     */
    private void closeDialog(WindowEvent evt) {
        // Each row has its own try block, so one unparsable size skips only that row. The catch
        // blocks are empty, so no message is shown while the dialog closes.
        if (plot instanceof JavapenoPanel) {
            try {
                int size = Integer.parseInt(titlesizes.getText());
                if (size > 0) {
                    String titlefontchoice = (String) titlefonts
                            .getSelectedItem();
                    int titlestChoice = titlestyles.getSelectedIndex();
                    ((JavapenoPanel) plot).getPlot().setTitleFont(
                            titlefontchoice, titlestChoice,
                            titlesizes.getText());
                }
            } catch (java.lang.NumberFormatException nfe) {
            }
            try {
                int size = Integer.parseInt(labelsizes.getText());
                if (size > 0) {
                    String labelfontchoice = (String) labelfonts
                            .getSelectedItem();
                    int labelstChoice = labelstyles.getSelectedIndex();
                    ((JavapenoPanel) plot).getPlot().setLabelFont(
                            labelfontchoice, labelstChoice,
                            labelsizes.getText());
                }
            } catch (java.lang.NumberFormatException nfe) {
            }
            try {
                int size = Integer.parseInt(legendsizes.getText());
                if (size > 0) {
                    String legendfontchoice = (String) legendfonts
                            .getSelectedItem();
                    int legendstChoice = legendstyles.getSelectedIndex();
                    ((JavapenoPanel) plot).getPlot().setLegendFont(
                            legendfontchoice, legendstChoice,
                            legendsizes.getText());
                }
            } catch (java.lang.NumberFormatException nfe) {
            }
            try {
                int size = Integer.parseInt(ticksizes.getText());
                if (size > 0) {
                    String tickfontchoice = (String) tickfonts.getSelectedItem();
                    int tickstChoice = tickstyles.getSelectedIndex();
                    ((JavapenoPanel) plot).getPlot().setTickFont(
                            tickfontchoice, tickstChoice, ticksizes.getText());
                }
            } catch (java.lang.NumberFormatException nfe) {
            }
        } else if (plot instanceof Plot3DBuilder) {
            // Same as the 2D branch, but each valid row is turned into a Font and passed to the 3D
            // plot's setter.
            try {
                int size = Integer.parseInt(labelsizes.getText());
                if (size > 0) {
                    String labelfontchoice = (String) labelfonts
                            .getSelectedItem();
                    int labelstChoice = labelstyles.getSelectedIndex();
                    Font font = new Font(labelfontchoice, labelstChoice, size);
                    ((Plot3DBuilder) plot).getPlot().setLabelFont(font);
                }
            } catch (java.lang.NumberFormatException nfe) {
            }
            try {
                int size = Integer.parseInt(ticksizes.getText());
                if (size > 0) {
                    String tickfontchoice = (String) tickfonts.getSelectedItem();
                    int tickstChoice = tickstyles.getSelectedIndex();
                    Font font = new Font(tickfontchoice, tickstChoice, size);
                    ((Plot3DBuilder) plot).getPlot().setTickFont(font);
                }
            } catch (java.lang.NumberFormatException nfe) {
            }
        }
        // The null check covers a dialog opened with no selected plot, where init built nothing
        // and nothing was applied.
        if (plot != null)
            plot.repaint();
        setVisible(false);
        // dispose releases the dialog's native window resources. A later use needs a new
        // FontPicker.
        dispose();
    }

    /**
     * Fetches the selected plot again and rebuilds the controls from its current fonts. If the new
     * plot is neither kind, the old controls stay on screen while the plot field already points at
     * the new plot.
     */
    public void update() {
        try {
            // Unlike the constructor, which asks the options store, this chooses the plot source
            // by whether an applet was passed in.
            if (ja == null) {
                WindowManager wm = WindowManager.getWindowManager();
                plot = wm.getSelectedJPlot();
            } else
                plot = ja.getSelectedJPlot();
            if (plot instanceof JavapenoPanel) {
                // init adds to the content pane without removing anything, so the old rows and the
                // applet Close button must be cleared first or they would stay alongside the new
                // ones.
                getContentPane().removeAll();
                init();
                // pack resizes the dialog to the rebuilt rows, which differ between the 2D and 3D
                // layouts.
                pack();
            } else if (plot instanceof Plot3DBuilder) {
                getContentPane().removeAll();
                init();
                pack();
            }
        } catch (JavapenoException e) {
            Object options[] = { "OK", "Show Stack Trace" };
            // showOptionDialog returns the index of the chosen button. Only 1, the second button,
            // shows the trace; OK and closing the dialog (-1) do not.
            if (JOptionPane.showOptionDialog(null,
                    "Error in updating FontPicker dialog \n" + e,
                    "Error Message", JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
                // printStackTrace writes into an in-memory StringWriter, so the full trace can be
                // shown as the text of a message dialog.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(),
                        "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }
}
