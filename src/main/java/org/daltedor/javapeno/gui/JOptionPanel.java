/*
 * Builds a four-tab editor for the configuration values and writes the edited values back through
 * the options store. The constructor builds each tab from the store, or from the given 2D or 3D
 * plot when one is passed, and keeps every editor component in a field. verifyValues and
 * updateConfigurationFile read those fields later. verifyValues must succeed before
 * updateConfigurationFile runs, because the update parses the text fields without catching format
 * errors. The store held in jos is shared by all the methods: it supplies initial values, row
 * labels and error-message names, and it receives the saved values.
 */
package org.daltedor.javapeno.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.daltedor.javapeno.Constants;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

import ptolemy.plot.Plot;

/**
 * The options panel of the JpenoOptionsDialog.  Its tabs (0 General, 1 2D Plot,
 * 2 Fonts, 3 3D Plot) show the configuration file values; a 2D or 3D plot given
 * to it fills its tabs with that plot's current settings instead, so they can be
 * written to the configuration file.
 */
@SuppressWarnings("serial")
public class JOptionPanel extends JPanel {

    /**
     * Read while the tabs are built and written only by updateConfigurationFile; its tag getters
     * double as row labels and as the names used in verifyValues messages.
     */
    private JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

    /**
     * Tab indices come from the order of the addTab calls in the constructor, and setSelectedTab
     * depends on that order.
     */
    private JTabbedPane tabs = new JTabbedPane();

    // General
    private JTextField exportDir, openDir, exportFilter, openFilter, tableFilter, browserCommand,
            socket, mruCounter, splitTolerance, scaleDir;
    private JCheckBox useFileName, useFileTitle, useLethargy, doNotRemove, copyColumnHeaders;

    // 2D plot
    private JComboBox marks, normalization2d;
    private JCheckBox lines, impulses, bars, moveLegend, grid, xgrid, ygrid, moregrid, xlog, ylog,
            color, dashes, errorbars;
    private JTextField linewidth;
    private JButton textColor2d, backColor2d;

    // Fonts, in the order menu, title, legend, tick 2d, label 2d, label 3d, tick 3d
    private JComboBox[] fontTitles = new JComboBox[7];
    /**
     * Same seven-slot order as fontTitles; fontStyles and fontSizes are filled together in one
     * loop in createFontsTab, so slot x always describes the same font in all three arrays.
     */
    private JComboBox[] fontStyles = new JComboBox[7];
    private JTextField[] fontSizes = new JTextField[7];

    // 3D plot
    private JComboBox plotType3d, plotView3d, colorMode3d;
    private JTextField trans3d, spars3d, scale3d, xRot, yRot, zRot;
    private JCheckBox coverxStdDev, coverxCoCo, ampxP0, ampxP1, unitLethargy3d, unitEnergy3d;
    private JButton textColor3d, backColor3d;

    /**
     * Creates the panel.
     * @param jpp The 2D plot whose settings fill the 2D tab and its fonts, or null
     * @param p3d The 3D plot whose settings fill the 3D tab and its fonts, or null
     */
    public JOptionPanel(JavapenoPanel jpp, Plot3DBuilder p3d) {
        // The create methods also assign the component fields, so all four must run before
        // verifyValues or updateConfigurationFile can read them; reordering these calls would
        // change the indices setSelectedTab expects.
        addTab("General", createGeneralTab());
        addTab("2D Plot", create2DTab(jpp));
        addTab("Fonts", createFontsTab(jpp, p3d));
        addTab("3D Plot", create3DTab(p3d));
        add(tabs);
    }

    /**
     * Adds a tab whose rows start at its top.
     */
    private void addTab(String title, JPanel rows) {
        // Placing the GridBag rows in NORTH keeps them packed at the top of the tab at their
        // preferred height, instead of centred in any extra space.
        JPanel tab = new JPanel(new BorderLayout());
        tab.add(rows, BorderLayout.NORTH);
        tabs.addTab(title, tab);
    }

    /**
     * Selects a tab: 0 General, 1 2D Plot, 2 Fonts, 3 3D Plot.
     * @param index The tab to select
     */
    public void setSelectedTab(int index) {
        // JTabbedPane rejects an index outside -1 to 3 with an IndexOutOfBoundsException.
        tabs.setSelectedIndex(index);
    }

    /**
     * Checks the values typed in by the rules the configuration file is read with.
     * @throws JavapenoException naming the first value that is not valid
     */
    public void verifyValues() throws JavapenoException {
        // Checks run in this order and the first failure throws, so a dialog with several bad
        // values reports only the earliest one listed here.
        checkDirectory(jos.getEXPORT_DIR_TAG(), exportDir);
        checkDirectory(jos.getOPEN_DIR_TAG(), openDir);
        // Filter indices only have to be non-negative; any upper limit is left to whoever uses the
        // index.
        checkInt(jos.getEXPORT_PLOT_FIL_TAG(), exportFilter, 0, Integer.MAX_VALUE);
        checkInt(jos.getOPEN_FIL_TAG(), openFilter, 0, Integer.MAX_VALUE);
        checkInt(jos.getEXPORT_TABLE_FIL_TAG(), tableFilter, 0, Integer.MAX_VALUE);
        // 1 to 65535 is the usable TCP port range; for example "70000" produces "socket needs to
        // be in the range [1,65535]".
        checkInt("socket", socket, 1, 65535);
        checkInt("mru counter", mruCounter, 0, Integer.MAX_VALUE);
        // The test is written as a negated >= so that NaN is rejected too: Double.parseDouble
        // accepts "NaN", NaN >= 0 is false, and the negation then throws.
        if (!(checkDouble("xaxis split tolerance", splitTolerance) >= 0)) {
            throw new JavapenoException("xaxis split tolerance must be >= 0");
        }
        // The same negated form rejects 0, negative widths and NaN, because only a strictly
        // positive value makes the comparison true.
        if (!(checkDouble(jos.getLINE_WIDTH_TAG(), linewidth) > 0)) {
            throw new JavapenoException(jos.getLINE_WIDTH_TAG() + " needs to be > 0");
        }
        // All seven sizes share the label "font size", so the message does not say which font row
        // failed.
        for (int x = 0; x < fontSizes.length; x++) {
            checkInt("font size", fontSizes[x], 1, Integer.MAX_VALUE);
        }
        // Transparency is a percentage, matching create3DTab, which turns a plot's fractional
        // level into 0 to 100.
        checkInt(jos.getPLOT_TRANS_3D_TAG(), trans3d, 0, 100);
        checkInt(jos.getPLOT_SPARS_3D_TAG(), spars3d, 1, Integer.MAX_VALUE);
        if (!(checkDouble(jos.getPLOT_SCALE_3D_TAG(), scale3d) > 0)) {
            throw new JavapenoException(jos.getPLOT_SCALE_3D_TAG() + " needs to be > 0");
        }
        // Any int is accepted for the rotations, because updateConfigurationFile folds them into 0
        // to 359 with wrapAngle.
        checkInt(jos.getX_ROT_TAG(), xRot, Integer.MIN_VALUE, Integer.MAX_VALUE);
        checkInt(jos.getY_ROT_TAG(), yRot, Integer.MIN_VALUE, Integer.MAX_VALUE);
        checkInt(jos.getZ_ROT_TAG(), zRot, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Stores the values in the options and writes them to the configuration file.
     * Call verifyValues first.
     * @throws IOException if the configuration file cannot be written
     */
    public void updateConfigurationFile() throws IOException {
        // Each parse below throws NumberFormatException on text that verifyValues would reject,
        // and the setters already called stay applied, so verification must come first.
        jos.setExportDirectory(exportDir.getText().trim());
        jos.setOpenDirectory(openDir.getText().trim());
        jos.setExportFilterIndex(Integer.parseInt(exportFilter.getText().trim()));
        jos.setOpenFilterIndex(Integer.parseInt(openFilter.getText().trim()));
        jos.setTableExportFilterIndex(Integer.parseInt(tableFilter.getText().trim()));
        // Unlike the other text values, the browser command is stored untrimmed, so leading and
        // trailing spaces are kept.
        jos.setOpenBrowserCommand(browserCommand.getText());
        jos.setMRUCounter(Integer.parseInt(mruCounter.getText().trim()));
        jos.setXAxisSplitTolerance(Double.parseDouble(splitTolerance.getText().trim()));
        jos.setScaleDirectoryPath(new File(scaleDir.getText().trim()));
        jos.setUseFileName(useFileName.isSelected());
        jos.setUseFileTitle(useFileTitle.isSelected());
        jos.setUseLethargy(useLethargy.isSelected());
        jos.setDoNotRemove(doNotRemove.isSelected());
        jos.setCopyColumnHeaders(copyColumnHeaders.isSelected());

        jos.setMarks((String) marks.getSelectedItem());
        jos.setLines(lines.isSelected());
        jos.setImpulses(impulses.isSelected());
        jos.setBars(bars.isSelected());
        jos.setMovelegend(moveLegend.isSelected());
        jos.setGrid(grid.isSelected());
        jos.setXgrid(xgrid.isSelected());
        jos.setYgrid(ygrid.isSelected());
        jos.setMoregrid(moregrid.isSelected());
        jos.setXlog(xlog.isSelected());
        jos.setYlog(ylog.isSelected());
        jos.setColor(color.isSelected());
        jos.setDashes(dashes.isSelected());
        jos.setErrorbars(errorbars.isSelected());
        jos.setLinewidth(Float.parseFloat(linewidth.getText().trim()));
        // The colours are read back from the button backgrounds, which the listener in
        // addColorButton updates when a colour is picked.
        jos.setTextColor2d(textColor2d.getBackground());
        jos.setBackColor2d(backColor2d.getBackground());
        // The cast holds because create2DTab fills this combo only with Plot.Normalization values.
        jos.setNormalization2D((Plot.Normalization) normalization2d.getSelectedItem());

        // The font-name combos are editable, so the stored title can be any typed name, not only
        // an installed family.
        jos.setMenuFontTitle(getFontTitle(0));
        // The selected index is stored directly as the style, which works because the styles list
        // is ordered like the Font constants PLAIN, BOLD, ITALIC and BOLD + ITALIC.
        jos.setMenuFontStyle(fontStyles[0].getSelectedIndex());
        jos.setMenuFontSize(getFontSize(0));
        jos.setTitleFontTitle(getFontTitle(1));
        jos.setTitleFontStyle(fontStyles[1].getSelectedIndex());
        jos.setTitleFontSize(getFontSize(1));
        jos.setLegendFontTitle(getFontTitle(2));
        jos.setLegendFontStyle(fontStyles[2].getSelectedIndex());
        jos.setLegendFontSize(getFontSize(2));
        jos.setTickFont2DTitle(getFontTitle(3));
        jos.setTickFont2DStyle(fontStyles[3].getSelectedIndex());
        jos.setTickFont2DSize(getFontSize(3));
        jos.setLabelFont2DTitle(getFontTitle(4));
        jos.setLabelFont2DStyle(fontStyles[4].getSelectedIndex());
        jos.setLabelFont2DSize(getFontSize(4));
        jos.setLabelFont3DTitle(getFontTitle(5));
        jos.setLabelFont3DStyle(fontStyles[5].getSelectedIndex());
        jos.setLabelFont3DSize(getFontSize(5));
        jos.setTickFont3DTitle(getFontTitle(6));
        jos.setTickFont3DStyle(fontStyles[6].getSelectedIndex());
        jos.setTickFont3DSize(getFontSize(6));

        jos.setPlotType3d((String) plotType3d.getSelectedItem());
        jos.setPlotView3d((String) plotView3d.getSelectedItem());
        // Index 1 is "gray" in the colour-mode items {"rgb", "gray"}, so any other selection
        // stores false.
        jos.setGrayScale3D(colorMode3d.getSelectedIndex() == 1);
        jos.setPlotTrans3d(Integer.parseInt(trans3d.getText().trim()));
        jos.setPlotSpars3d(Integer.parseInt(spars3d.getText().trim()));
        jos.setPlotScale3d(Float.parseFloat(scale3d.getText().trim()));
        // The angles are stored normalised; for example a typed -30 is saved as 330.
        jos.setPlotXRot(wrapAngle(xRot));
        jos.setPlotYRot(wrapAngle(yRot));
        jos.setPlotZRot(wrapAngle(zRot));
        jos.setPlotCoverxStdDev(coverxStdDev.isSelected());
        jos.setPlotCoverxCoCo(coverxCoCo.isSelected());
        jos.setPlotAmpxP0(ampxP0.isSelected());
        jos.setPlotAmpxP1(ampxP1.isSelected());
        jos.setUnitLethargy3D(unitLethargy3d.isSelected());
        jos.setUnitEnergy3D(unitEnergy3d.isSelected());
        jos.setTextColor3d(textColor3d.getBackground());
        jos.setBackColor3d(backColor3d.getBackground());

        // A new socket number rebinds the single instance listener.
        jos.setSocketNumber(Integer.parseInt(socket.getText().trim()));
        // Everything is already set in the store before the write, so if saving throws IOException
        // the in-memory options keep the new values anyway.
        jos.saveConfigurations(new File(Constants.RESOURCE_FILE_PATH));
    }

    /**
     * Always filled from the store, even when a plot was given, because no general setting is read
     * from a plot.
     */
    private JPanel createGeneralTab() {
        JPanel panel = new JPanel(new GridBagLayout());
        exportDir = addField(panel, jos.getEXPORT_DIR_TAG(), jos.getExportDirectory());
        openDir = addField(panel, jos.getOPEN_DIR_TAG(), jos.getOpenDirectory());
        // Numbers are turned into text with + "" and parsed back in verifyValues and
        // updateConfigurationFile.
        exportFilter = addField(panel, jos.getEXPORT_PLOT_FIL_TAG(), jos.getExportFilterIndex() + "");
        openFilter = addField(panel, jos.getOPEN_FIL_TAG(), jos.getOpenFilterIndex() + "");
        tableFilter = addField(panel, jos.getEXPORT_TABLE_FIL_TAG(), jos.getTableExportFilterIndex() + "");
        browserCommand = addField(panel, jos.getBROWSER_COMMAND_TAG(), jos.getOpenBrowserCommand());
        // These literal labels are repeated exactly in verifyValues, so error messages name the
        // row the user sees.
        socket = addField(panel, "socket", jos.getSocketNumber() + "");
        mruCounter = addField(panel, "mru counter", jos.getMRUCounter() + "");
        splitTolerance = addField(panel, "xaxis split tolerance", jos.getXAxisSplitTolerance() + "");
        scaleDir = addField(panel, "scale directory", jos.getScaleDirectoryPath());
        useFileName = addCheckBox(panel, jos.getFILE_NAME_TAG(), jos.getUseFileName());
        useFileTitle = addCheckBox(panel, jos.getFILE_TITLE_TAG(), jos.getUseFileTitle());
        useLethargy = addCheckBox(panel, jos.getUSE_LETH_TAG(), jos.getUseLethargy());
        doNotRemove = addCheckBox(panel, jos.getDO_NOT_REMOVE_TAG(), jos.isDoNotRemove());
        copyColumnHeaders = addCheckBox(panel, jos.getCOPY_COLUMN_TAG(), jos.isCopyColumnHeaders());
        return panel;
    }

    /**
     * fromPlot decides, value by value, whether the initial setting comes from the plot shown or
     * from the store.
     */
    private JPanel create2DTab(JavapenoPanel jpp) {
        JPanel panel = new JPanel(new GridBagLayout());
        boolean fromPlot = jpp != null;
        Plot plot = fromPlot ? jpp.getPlot() : null;
        // On a non-editable combo, setSelectedItem ignores a value that is not among the items, so
        // an unrecognised marks style leaves "none" selected.
        marks = addCombo(panel, jos.getMARKS_TAG(), new Object[] {"none", "points", "dots", "various"},
                fromPlot ? plot.getMarksStyle() : jos.getMarks());
        linewidth = addField(panel, jos.getLINE_WIDTH_TAG(), (fromPlot ? plot.getLineWidth() : jos.getLinewidth()) + "");
        textColor2d = addColorButton(panel, jos.getTEXT_COLOR_2D_TAG(), fromPlot ? jpp.getForeground() : jos.getTextColor2d());
        backColor2d = addColorButton(panel, jos.getBACK_COLOR_2D_TAG(), fromPlot ? jpp.getBackground() : jos.getBackColor2d());
        // Normalization is taken from the store even when a plot is given.
        normalization2d = addCombo(panel, "normalization 2d", Plot.Normalization.values(), jos.getNormalization2D());
        lines = addCheckBox(panel, jos.getLINES_TAG(), fromPlot ? plot.getConnected() : jos.isLines());
        impulses = addCheckBox(panel, jos.getIMPULSES_TAG(), fromPlot ? plot.getImpulses() : jos.isImpulses());
        bars = addCheckBox(panel, jos.getBARS_TAG(), fromPlot ? plot.getBars() : jos.isBars());
        moveLegend = addCheckBox(panel, jos.getMOVE_LEGEND_TAG(), fromPlot ? plot.adjustLegend() : jos.isMovelegend());
        grid = addCheckBox(panel, jos.getGRID_TAG(), fromPlot ? plot.getGrid() : jos.isGrid());
        xgrid = addCheckBox(panel, jos.getXGRID_TAG(), fromPlot ? plot.getXGrid() : jos.isXgrid());
        ygrid = addCheckBox(panel, jos.getYGRID_TAG(), fromPlot ? plot.getYGrid() : jos.isYgrid());
        moregrid = addCheckBox(panel, jos.getMORE_GRID_TAG(), fromPlot ? plot.getMoreGrid() : jos.isMoregrid());
        xlog = addCheckBox(panel, jos.getXLOG_TAG(), fromPlot ? plot.getXLog() : jos.isXlog());
        ylog = addCheckBox(panel, jos.getYLOG_TAG(), fromPlot ? plot.getYLog() : jos.isYlog());
        color = addCheckBox(panel, jos.getCOLOR_TAG(), fromPlot ? plot.getColor() : jos.isColor());
        dashes = addCheckBox(panel, jos.getDASH_TAG(), fromPlot ? plot.getDash() : jos.isDashes());
        errorbars = addCheckBox(panel, jos.getERROR_BARS_TAG(), fromPlot ? plot.getPlotErrorBars() : jos.isErrorbars());
        return panel;
    }

    /**
     * Fonts start from the store and are then replaced by the plot fonts where a plot was given:
     * slots 1 to 4 come from the 2D plot and slots 5 and 6 from the 3D plot. Slot 0, the menu
     * font, always comes from the store.
     */
    private JPanel createFontsTab(JavapenoPanel jpp, Plot3DBuilder p3d) {
        JPanel panel = new JPanel(new GridBagLayout());
        String[] titles = {jos.getMenuFontTitle(), jos.getTitleFontTitle(), jos.getLegendFontTitle(),
            jos.getTickFont2DTitle(), jos.getLabelFont2DTitle(), jos.getLabelFont3DTitle(), jos.getTickFont3DTitle()};
        int[] styleValues = {jos.getMenuFontStyle(), jos.getTitleFontStyle(), jos.getLegendFontStyle(),
            jos.getTickFont2DStyle(), jos.getLabelFont2DStyle(), jos.getLabelFont3DStyle(), jos.getTickFont3DStyle()};
        int[] sizes = {jos.getMenuFontSize(), jos.getTitleFontSize(), jos.getLegendFontSize(), jos.getTickFont2DSize(),
            jos.getLabelFont2DSize(), jos.getLabelFont3DSize(), jos.getTickFont3DSize()};
        // A null slot means that font keeps its store values in the loop below.
        Font[] plotFonts = new Font[7];
        if (jpp != null) {
            plotFonts[1] = jpp.getPlot().getTitleFont();
            plotFonts[2] = jpp.getPlot().getLegendFont();
            plotFonts[3] = jpp.getPlot().getTickFont();
            plotFonts[4] = jpp.getPlot().getLabelFont();
        }
        if (p3d != null) {
            plotFonts[5] = p3d.getPlot().getLabelFont();
            plotFonts[6] = p3d.getPlot().getTickFont();
        }
        for (int x = 0; x < plotFonts.length; x++) {
            if (plotFonts[x] != null) {
                titles[x] = plotFonts[x].getName();
                styleValues[x] = plotFonts[x].getStyle();
                sizes[x] = plotFonts[x].getSize();
            }
        }
        String[] titleTags = {jos.getMENU_FONT_TITLE_TAG(), jos.getTITLE_FONT_TITLE_TAG(), jos.getLEGEND_FONT_TITLE_TAG(),
            jos.getTICK_FONT_2D_TITLE_TAG(), jos.getLABEL_FONT_2D_TITLE_TAG(), jos.getLABEL_FONT_3D_TITLE_TAG(),
            jos.getTICK_FONT_3D_TITLE_TAG()};
        String[] styleTags = {jos.getMENU_FONT_STYLE_TAG(), jos.getTITLE_FONT_STYLE_TAG(), jos.getLEGEND_FONT_STYLE_TAG(),
            jos.getTICK_FONT_2D_STYLE_TAG(), jos.getLABEL_FONT_2D_STYLE_TAG(), jos.getLABEL_FONT_3D_STYLE_TAG(),
            jos.getTICK_FONT_3D_STYLE_TAG()};
        String[] sizeTags = {jos.getMENU_FONT_SIZE_TAG(), jos.getTITLE_FONT_SIZE_TAG(), jos.getLEGEND_FONT_SIZE_TAG(),
            jos.getTICK_FONT_2D_SIZE_TAG(), jos.getLABEL_FONT_2D_SIZE_TAG(), jos.getLABEL_FONT_3D_SIZE_TAG(),
            jos.getTICK_FONT_3D_SIZE_TAG()};
        // The style names in Font style order: PLAIN 0, BOLD 1, ITALIC 2, BOLD + ITALIC 3.
        Object[] styles = {jos.getPLAIN_STYLE_TAG(), jos.getBOLD_STYLE_TAG(), jos.getITALIC_STYLE_TAG(),
            jos.getBOLD_ITALIC_STYLE_TAG()};
        // The families list comes from the fonts installed on the machine running the dialog.
        Object[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int x = 0; x < titles.length; x++) {
            fontTitles[x] = addCombo(panel, titleTags[x], families, titles[x]);
            // addCombo selected the title while the combo was still non-editable, which fails for
            // a name missing from the families list. After setEditable, selecting it again shows
            // any stored name.
            fontTitles[x].setEditable(true);
            fontTitles[x].setSelectedItem(titles[x]);
            // styleValues[x] is used as an index into the four style names, so it must be 0 to 3;
            // Font styles are always in that range.
            fontStyles[x] = addCombo(panel, styleTags[x], styles, styles[styleValues[x]]);
            fontSizes[x] = addField(panel, sizeTags[x], sizes[x] + "");
        }
        return panel;
    }

    /**
     * Same pattern as the 2D tab: when p3d is given, every 3D value is read from it; otherwise
     * from the store.
     */
    private JPanel create3DTab(Plot3DBuilder p3d) {
        JPanel panel = new JPanel(new GridBagLayout());
        boolean fromPlot = p3d != null;
        // Stored type and view values are lowercased so they match the combo items; for example
        // "Surf" selects "surf".
        plotType3d = addCombo(panel, jos.getPLOT_TYPE_3D_TAG(), new Object[] {"lego", "surf"},
                fromPlot ? (p3d.isLego() ? "lego" : "surf") : jos.getPlotType3d().toLowerCase());
        plotView3d = addCombo(panel, jos.getPLOT_VIEW_3D_TAG(), new Object[] {"per", "par"},
                fromPlot ? (p3d.getParallel() ? "par" : "per") : jos.getPlotView3d().toLowerCase());
        // The boolean is mapped to an item name, so the selected index later gives 1 exactly when
        // gray was chosen.
        colorMode3d = addCombo(panel, "3d color mode", new Object[] {"rgb", "gray"},
                (fromPlot ? p3d.getPlot().isGrayScale() : jos.isGrayscale3D()) ? "gray" : "rgb");
        // The plot keeps transparency as a fraction; for example 0.35 becomes 35, rounded to the
        // nearest whole percent.
        trans3d = addField(panel, jos.getPLOT_TRANS_3D_TAG(),
                (fromPlot ? (int) Math.round(p3d.getTransLevel() * 100) : jos.getPlotTrans3d()) + "");
        spars3d = addField(panel, jos.getPLOT_SPARS_3D_TAG(), (fromPlot ? p3d.getThreshold() : jos.getPlotSpars3d()) + "");
        // Cast to float so the text has the same form as the stored float scale.
        scale3d = addField(panel, jos.getPLOT_SCALE_3D_TAG(), (fromPlot ? (float) p3d.getScale() : jos.getPlotScale3d()) + "");
        // A plot's angles are read the way the format editor shows them, which is the form stored.
        xRot = addField(panel, jos.getX_ROT_TAG(), (fromPlot ? p3d.getInternalXRotation() : jos.getPlotXRot()) + "");
        yRot = addField(panel, jos.getY_ROT_TAG(), (fromPlot ? p3d.getInternalYRotation() : jos.getPlotYRot()) + "");
        zRot = addField(panel, jos.getZ_ROT_TAG(), (fromPlot ? p3d.getInternalZRotation() : jos.getPlotZRot()) + "");
        textColor3d = addColorButton(panel, jos.getTEXT_COLOR_3D_TAG(), fromPlot ? p3d.getForeground() : jos.getTextColor3d());
        backColor3d = addColorButton(panel, jos.getBACK_COLOR_3D_TAG(), fromPlot ? p3d.getBackground() : jos.getBackColor3d());
        coverxStdDev = addCheckBox(panel, jos.getCOV_STD_DEV_TAG(), fromPlot ? p3d.isStandDev() : jos.isPlotCoverxStdDev());
        coverxCoCo = addCheckBox(panel, jos.getCOV_CO_CO_TAG(), fromPlot ? p3d.isCoCo() : jos.isPlotCoverxCoCo());
        ampxP0 = addCheckBox(panel, jos.getAMPX_P0_TAG(), fromPlot ? p3d.isP0Plotted() : jos.isPlotAmpxP0());
        ampxP1 = addCheckBox(panel, jos.getAMPX_P1_TAG(), fromPlot ? p3d.isP1Plotted() : jos.isPlotAmpxP1());
        unitLethargy3d = addCheckBox(panel, "unit lethargy 3d", fromPlot ? p3d.isUnitLethargyPlotted() : jos.isUnitLethargy3D());
        unitEnergy3d = addCheckBox(panel, "unit energy 3d", fromPlot ? p3d.isUnitEnergyPlotted() : jos.isUnitEnergy3D());
        return panel;
    }

    /**
     * Adds a labelled component as the next row of a tab.
     */
    private void addRow(JPanel panel, String label, JComponent comp) {
        // The label takes the next cell and the component ends the row with REMAINDER, so each
        // call starts a new row. weightx 1.0 with horizontal fill stretches the component across
        // the rest of the tab.
        GridBagConstraints con = new GridBagConstraints();
        con.insets = new Insets(2, 4, 2, 4);
        con.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(label), con);
        con.gridwidth = GridBagConstraints.REMAINDER;
        con.fill = GridBagConstraints.HORIZONTAL;
        con.weightx = 1.0;
        panel.add(comp, con);
    }

    private JTextField addField(JPanel panel, String label, String value) {
        // 20 columns sets the preferred width; the fill in addRow can widen it further.
        JTextField field = new JTextField(value, 20);
        addRow(panel, label, field);
        return field;
    }

    private JCheckBox addCheckBox(JPanel panel, String label, boolean value) {
        // The box has no text of its own; its caption comes from the label cell of the row.
        JCheckBox box = new JCheckBox("", value);
        addRow(panel, label, box);
        return box;
    }

    private JComboBox addCombo(JPanel panel, String label, Object[] items, Object value) {
        // The caller passes the value to select, which may be null or absent from items; in either
        // case the first item stays selected on a non-editable combo.
        JComboBox combo = new JComboBox(items);
        combo.setSelectedItem(value);
        addRow(panel, label, combo);
        return combo;
    }

    /**
     * A button showing a colour; pressing it picks another one.
     */
    private JButton addColorButton(JPanel panel, final String label, Color value) {
        // The single space gives the button some size; its background is the only place the chosen
        // colour is kept.
        final JButton button = new JButton(" ");
        button.setBackground(value);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // showDialog returns null when the chooser is cancelled, and in that case the old
                // colour stays.
                Color c = JColorChooser.showDialog(JOptionPanel.this, label, button.getBackground());
                if (c != null) {
                    button.setBackground(c);
                }
            }
        });
        addRow(panel, label, button);
        return button;
    }

    private String getFontTitle(int index) {
        // String.valueOf accepts an Object, so a typed name or a listed family is handled the same
        // way before trimming.
        return String.valueOf(fontTitles[index].getSelectedItem()).trim();
    }

    private int getFontSize(int index) {
        // Relies on verifyValues having checked that every size is an int of 1 or more.
        return Integer.parseInt(fontSizes[index].getText().trim());
    }

    private int wrapAngle(JTextField field) {
        // Java's % keeps the sign of the dividend, so -370 % 360 gives -10, which the next line
        // turns into 350; 720 gives 0.
        int angle = Integer.parseInt(field.getText().trim()) % 360;
        return angle < 0 ? angle + 360 : angle;
    }

    private void checkDirectory(String label, JTextField field) throws JavapenoException {
        // isDirectory is false both for a path that does not exist and for a path naming an
        // ordinary file.
        if (!new File(field.getText().trim()).isDirectory()) {
            throw new JavapenoException(label + " is not an existing directory");
        }
    }

    /**
     * The range exception thrown inside the try is not a NumberFormatException, so it passes out
     * unchanged. Non-numeric text such as "abc", and values past int range such as "2147483648",
     * both end up as the "needs to be an integer" message.
     */
    private void checkInt(String label, JTextField field, int min, int max) throws JavapenoException {
        try {
            int value = Integer.parseInt(field.getText().trim());
            if (value < min || value > max) {
                throw new JavapenoException(label + " needs to be in the range [" + min + "," + max + "]");
            }
        } catch (NumberFormatException nfe) {
            throw new JavapenoException(label + " needs to be an integer");
        }
    }

    /**
     * Returns the parsed value so callers can apply their own bound; text such as "NaN" and
     * "Infinity" parses without error and is left to those bounds.
     */
    private double checkDouble(String label, JTextField field) throws JavapenoException {
        try {
            return Double.parseDouble(field.getText().trim());
        } catch (NumberFormatException nfe) {
            throw new JavapenoException(label + " needs to be a number");
        }
    }
}
