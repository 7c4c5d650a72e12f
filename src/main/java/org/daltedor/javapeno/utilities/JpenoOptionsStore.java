/*
 * Keeps one process-wide set of plotting, font, directory and runtime options, and moves them
 * between memory, a configuration file and live 2D and 3D plots. The private constructor fills
 * every field with defaults through initDataMembers. It then either loads the file at
 * configurationFileLocation as java.util.Properties or, when no file exists, writes the defaults
 * out to create it. A file without the resource_version key is treated as the older tab-separated
 * format: readConfigurationFile parses it line by line, it is rewritten as properties, and then it
 * is read again. The two applyConfigurationFileToPlot overloads copy the stored values onto a 3D
 * builder or a 2D panel, and every font setter keeps a Font object in step with its family, style
 * and size fields.
 */
package org.daltedor.javapeno.utilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import org.daltedor.javapeno.Constants;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;

import ptolemy.plot.Plot;

import com.sun.media.jai.codec.ImageIOEncoder;

/**
 * Singleton class for holding global variables such as options selected or
 * directories last used(for file I/O).
 * 
 * 
 */
public class JpenoOptionsStore {

    // Default resource version
    private String resourceVersion = "6.1";

    /**
     * Properties key whose presence marks a file as the properties format; loadConfigurations
     * treats its absence as an older tab-separated file and converts it. saveConfigurations always
     * writes it from resourceVersion, so every file this class saves in properties form carries
     * it.
     */
    private String RESOURCE_VERSION_KEY = "resource_version";

    // Javapeno 2D Plot data members
    private String marks;

    /**
     * Key for the point-mark style in both file formats. The tab reader takes the first
     * tab-separated token after it verbatim, without checking it against any set of names, and
     * initDataMembers starts the value at "none".
     */
    private final String MARKS_KEY = "marks";

    /**
     * Whether points are joined by lines; the 2D apply method hands it to the plot's setConnected,
     * and it defaults to true. Like the other Boolean option fields it is boxed. Every loader
     * assigns a non-null value, so the unboxing getters do not meet null after a load.
     */
    private Boolean lines;

    /**
     * Tab-format key, matched with startsWith against the lower-cased line. "linewidth" does not
     * begin with "lines", so the two branches never catch each other's lines, whatever their
     * order.
     */
    private final String LINES_KEY = "lines";

    /**
     * Impulse drawing flag for the 2D plot; it starts false and the 2D apply method sends it to
     * setImpulses.
     */
    private Boolean impulses;

    /**
     * Key for impulses. In the tab format its value must be "on" or "off" in any letter case,
     * while the properties format stores "true" or "false".
     */
    private final String IMPULSES_KEY = "impulses";

    /**
     * Bar drawing flag for the 2D plot, off by default; the 2D apply method passes it to setBars.
     */
    private Boolean bars;

    /**
     * Key for bars; getBARS_TAG exposes this exact string.
     */
    private final String BARS_KEY = "bars";

    /**
     * Legend adjustment flag, false by default; the 2D apply method sends it to the plot's
     * setAdjustLegend.
     */
    private Boolean movelegend;

    /**
     * Key for movelegend in both formats. It is one word with no space, unlike many of the later
     * keys.
     */
    private final String MOVE_LEGEND_KEY = "movelegend";

    /**
     * Master grid flag for the 2D plot, true by default. xgrid, ygrid and moregrid are stored and
     * applied separately from it.
     */
    private Boolean grid;

    /**
     * Matched by startsWith, yet none of "xgrid", "ygrid" or "moregrid" begins with "grid", so
     * each of those lines reaches only its own branch.
     */
    private final String GRID_KEY = "grid";

    /**
     * X grid flag, false by default while ygrid starts true; each goes to its own plot setter.
     */
    private Boolean xgrid;

    /**
     * Key for xgrid. In readConfigurationFile the ygrid branch is tested before this one; the
     * order does not matter because neither key is a prefix of the other.
     */
    private final String XGRID_KEY = "xgrid";

    /**
     * Y grid flag; true by default and sent to setYGrid.
     */
    private Boolean ygrid;

    /**
     * Key for ygrid in both formats.
     */
    private final String YGRID_KEY = "ygrid";

    /**
     * Extra grid flag, true by default; passed to the plot's setMoreGrid.
     */
    private Boolean moregrid;

    /**
     * Key for moregrid; in the tab format its value must be "on" or "off".
     */
    private final String MORE_GRID_KEY = "moregrid";

    /**
     * Logarithmic x axis flag, false by default. Unlike most 2D flags it is applied through the
     * panel's setXLog rather than through the plot object.
     */
    private Boolean xlog;

    /**
     * Key for xlog. A line of xlog, a tab and "ON" reads as true, because the value is lower-cased
     * before the comparison.
     */
    private final String XLOG_KEY = "xlog";

    /**
     * Logarithmic y axis flag, false by default; applied through the panel's setYLog.
     */
    private Boolean ylog;

    /**
     * Key for ylog in both formats.
     */
    private final String YLOG_KEY = "ylog";

    /**
     * Colour drawing flag for the 2D plot, true by default; passed to the plot's setColor.
     */
    private Boolean color;

    /**
     * Key for color. Its tab-format branch is tested after ylog and before linewidth.
     */
    private final String COLOR_KEY = "color";

    /**
     * Line width for the 2D plot, 1.0 by default. Both loaders reject a value of zero or below
     * with an IOException; setLinewidth stores any float without a check.
     */
    private float linewidth;

    /**
     * Key for linewidth. Both save methods write the float through string concatenation, so 1F is
     * stored as "1.0".
     */
    private final String LINE_WIDTH_KEY = "linewidth";

    /**
     * Dashed line flag, false by default; passed to setDash on the 2D plot.
     */
    private Boolean dashes;

    /**
     * Key "dash" for the dashes field. loadConfigurations and saveConfigurations spell the same
     * word as a literal, so renaming this constant alone changes only the tab format and the tag
     * getter.
     */
    private final String DASH_KEY = "dash";

    /**
     * Error bar flag, true by default; persisted in both formats, as on or off in the tab form.
     */
    private Boolean errorbars;

    /**
     * Key for errorbars in both formats.
     */
    private final String ERROR_BARS_KEY = "errorbars";

    /**
     * 2D text colour, black by default. Files store it as "0x" plus six hex digits from
     * colorToHex, and the loaders turn it back with Color.decode; a value that does not decode is
     * reported as an IOException.
     */
    private Color textColor2d;

    /**
     * Key containing spaces. Properties.store escapes the spaces of a key and Properties.load
     * reads them back, so the key survives the properties format intact; in the tab format the tab
     * alone separates key from value.
     */
    private final String TEXT_COLOR_2D_KEY = "2d text color";

    /**
     * 2D background colour, white by default; the 2D apply method sets it on the panel with
     * setBackground.
     */
    private Color backColor2d;

    /**
     * Key for the 2D background colour.
     */
    private final String BACK_COLOR_2D_KEY = "2d background color";

    /**
     * 3D text colour, black by default; applied with setForeground on the 3D builder.
     */
    private Color textColor3d;

    /**
     * Key for the 3D text colour.
     */
    private final String TEXT_COLOR_3D_KEY = "3d text color";

    /**
     * 3D background colour, white by default; applied with setBackground on the 3D builder.
     */
    private Color backColor3d;

    /**
     * Key for the 3D background colour.
     */
    private final String BACK_COLOR_3D_KEY = "3d background color";

    /**
     * 3D plot type, either PLOT_TYPE_3D_LEGO or PLOT_TYPE_3D_SURF. Loaders compare in lower case
     * but keep the value as written, so "SURF" is stored as is; the 3D apply method compares with
     * equalsIgnoreCase for that reason.
     */
    private String plotType3d;

    /**
     * Key for the 3D plot type.
     */
    private final String PLOT_TYPE_3D_KEY = "3d plot type";

    /**
     * Value naming the lego type, which is the default plot type.
     */
    private final String PLOT_TYPE_3D_LEGO = "lego";

    /**
     * Value naming the surface type; the 3D apply method switches a lego plot to a surface only
     * when this value is stored.
     */
    private final String PLOT_TYPE_3D_SURF = "surf";

    /**
     * 3D view, "per" or "par" in any case, with "per" as the default. The 3D apply method calls
     * setParallel(true) only for "par", so every other stored text means the non-parallel view.
     */
    private String plotView3d;

    /**
     * Key for the 3D view.
     */
    private final String PLOT_VIEW_3D_KEY = "3d plot view";

    /**
     * Value for the default view. Loaders accept it alongside PLOT_VIEW_3D_PAR and reject anything
     * else.
     */
    private final String PLOT_VIEW_3D_PER = "per";

    /**
     * Value that turns on the parallel view in the 3D apply method.
     */
    private final String PLOT_VIEW_3D_PAR = "par";

    /**
     * 3D transparency as a whole percentage, 0 by default. Loaders accept only 0 to 100. The 3D
     * apply method divides it by 100F, so 40 becomes 0.4F for setTransLevel.
     */
    private int plotTrans3d;

    /**
     * Key for the transparency percentage.
     */
    private final String PLOT_TRANS_3D_KEY = "3d plot transparency";

    /**
     * Sparsifying threshold for the 3D plot, 1800 by default. Loaders require a value above zero,
     * and the 3D apply method passes it unchanged to setThreshold.
     */
    private int plotSpars3d;

    /**
     * Key for the sparsifying threshold.
     */
    private final String PLOT_SPARS_3D_KEY = "3d plot sparsifying threshold";

    /**
     * 3D scale, 400 by default, passed to setScale. Loaders test !(value > 0), which turns away
     * zero, negatives and NaN alike.
     */
    private float plotScale3d;

    /**
     * Key for the 3D scale.
     */
    private final String PLOT_SCALE_3D_KEY = "3d plot scale";

    /**
     * Rotation about x in whole degrees, 0 by default. Loaders fold any integer into 0 to 359 by
     * adding or subtracting 360, so -30 is stored as 330 and 725 as 5.
     */
    private int plotXRot;

    /**
     * Key for the x rotation.
     */
    private final String X_ROT_KEY = "x rotation";

    /**
     * Rotation about y in degrees, 30 by default; the 3D apply method subtracts 90 before
     * converting it to radians.
     */
    private int plotYRot;

    /**
     * Key for the y rotation.
     */
    private final String Y_ROT_KEY = "y rotation";

    /**
     * Rotation about z in degrees, 180 by default; like y, it is shifted by -90 before it reaches
     * rotateAll.
     */
    private int plotZRot;

    /**
     * Key for the z rotation.
     */
    private final String Z_ROT_KEY = "z rotation";

    /**
     * Coverx standard deviation flag, true by default. It is the only flag whose tab format uses
     * "show" and "hide" instead of "on" and "off". When it is false, the 3D apply method unsplits
     * the current window instead of plotting the deviation.
     */
    private Boolean plotCoverxStdDev;

    /**
     * Key for the coverx standard deviation flag.
     */
    private final String COV_STD_DEV_KEY = "coverx standard deviation";

    /**
     * Coverx correlation coefficient flag, false by default. When it is true, the 3D apply method
     * plots the correlation coefficient instead of the data.
     */
    private Boolean plotCoverxCoCo;

    /**
     * Key for the correlation coefficient flag.
     */
    private final String COV_CO_CO_KEY = "coverx correlation coefficient";

    /**
     * Ampx P0 flag, false by default; plotAmpxSpecial runs for a P0 probability plot only while
     * this is true.
     */
    private Boolean plotAmpxP0;

    /**
     * Key for the ampx P0 flag.
     */
    private final String AMPX_P0_KEY = "ampx normalized probability";

    /**
     * Ampx P1 flag, false by default; plotAmpxSpecial runs for a P1 angle plot only while this is
     * true.
     */
    private Boolean plotAmpxP1;

    /**
     * Key for the ampx P1 flag.
     */
    private final String AMPX_P1_KEY = "ampx average cosine of scattering angle";

    /**
     * Whether plots use the file title, false by default. In the tab format it is written as
     * "true" or "false" rather than "on" or "off".
     */
    private Boolean useFileTitle;

    /**
     * Key for the file title flag.
     */
    private final String FILE_TITLE_KEY = "use file title";

    /**
     * Whether plots use the file name, false by default; written and read as "true" or "false" in
     * both formats.
     */
    private Boolean useFileName;

    /**
     * Key for the file name flag.
     */
    private final String FILE_NAME_KEY = "use file name";

    /**
     * Directory for exports. initDataMembers picks the file system view's default directory on
     * Windows and the home directory elsewhere. Loaders reject a stored path that does not exist
     * or is not a directory, while setExportDirectory accepts any string.
     */
    private String exportDirectory;

    /**
     * Key for the export directory.
     */
    private final String EXPORT_DIR_KEY = "export directory";

    /**
     * Directory for open dialogs, with the same platform defaults and the same loader checks as
     * exportDirectory.
     */
    private String openDirectory;

    /**
     * Key for the open directory.
     */
    private final String OPEN_DIR_KEY = "open directory";

    /**
     * Index of the export plot filter, 2 by default; loaders accept any integer of zero or more.
     */
    private int exportFilterIndex;

    /**
     * Key for the export plot filter index.
     */
    private final String EXPORT_PLOT_FIL_KEY = "export plot filter";

    /**
     * Index of the open file filter, 0 by default; loaders reject negatives.
     */
    private int openFileFilterIndex;

    /**
     * Key for the open filter index.
     */
    private final String OPEN_FIL_KEY = "open filter";

    /**
     * Whether plots use lethargy units, true by default; written as "true" or "false" in both
     * formats.
     */
    private Boolean useLethargy;

    /**
     * Key for the lethargy flag.
     */
    private final String USE_LETH_KEY = "use lethargy";

    /**
     * Page setup for printing, never saved to a file. It stays null until getPageFormat first
     * builds the printer default.
     */
    private PageFormat pageFormat;

    /**
     * Applet mode flag, true by default and never saved, so every start begins in applet mode. It
     * decides how the 3D apply method unsplits a window and whether setSocketNumber touches the
     * server socket.
     */
    private Boolean applet;

    /**
     * Rendering speed flag, true by default. Neither save method writes it and neither loader
     * reads it, so it returns to true at every start.
     */
    private Boolean fastRendering;

    private final String FAST_RENDER_KEY = "fast rendering";

    /**
     * TIFF compression code, set to ImageIOEncoder's PackBits constant by initDataMembers and
     * never saved.
     */
    private int tiffCompression;

    /**
     * Flag stored under the "no to all replots in multiple selections" key, true by default;
     * written and read as "true" or "false".
     */
    private Boolean doNotRemove;

    /**
     * Key for doNotRemove. It is long and contains spaces, which the tab format allows because
     * only the tab splits a line.
     */
    private final String DO_NOT_REMOVE_KEY = "no to all replots in multiple selections";

    /**
     * Whether column headers are copied with table data, true by default; the tab reader compares
     * its value with equalsIgnoreCase.
     */
    private Boolean copyColumnHeaders;

    /**
     * Key for the copy column headers flag.
     */
    private final String COPY_COLUMN_KEY = "copy column headers";

    /**
     * Index of the table export filter, 1 by default; loaders reject negatives.
     */
    private int tableExportFilterIndex;

    /**
     * Key for the table export filter index.
     */
    private final String EXPORT_TABLE_FIL_KEY = "export table filter";

    /**
     * Path of the configuration file, set to Constants.RESOURCE_FILE_PATH on every platform by
     * initDataMembers. The constructor, readConfigurationFile() and writeConfigurationFile all
     * read it, so initDataMembers must run before any of them.
     */
    private String configurationFileLocation;

    /**
     * Directory of the scale resource. Its key "scale_directory" has no constant and is spelled as
     * a literal in all four load and save methods, so renaming the key means editing each of them.
     */
    private String scaleDirectory;

    /**
     * Command prefix for opening a browser, chosen from os.name by initDataMembers; every default
     * ends in a space. Loaders take the stored text without checking it.
     */
    private String openBrowserCommand;

    /**
     * Key for the browser command.
     */
    private final String BROWSER_COMMAND_KEY = "open browser command";

    /**
     * Style word for Font.PLAIN. Loaders match the four style words with equalsIgnoreCase, and the
     * save methods write them in lower case.
     */
    private final String PLAIN_STYLE_KEY = "plain";

    /**
     * Style word for Font.BOLD.
     */
    private final String BOLD_STYLE_KEY = "bold";

    /**
     * Style word for Font.ITALIC.
     */
    private final String ITALIC_STYLE_KEY = "italic";

    /**
     * Style word for Font.BOLD + Font.ITALIC, which is the int 3 because BOLD is 1 and ITALIC is
     * 2. The save switches list it as its own case.
     */
    private final String BOLD_ITALIC_STYLE_KEY = "bolditalic";

    /**
     * Menu font family, "Dialog" by default. With menuFontSize and menuFontStyle it is the saved
     * form of menuFont, which is built from the three.
     */
    private String menuFontTitle;

    /**
     * Key for the menu font family.
     */
    private final String MENU_FONT_TITLE_KEY = "menu font title";

    /**
     * Menu font point size, 11 by default; loaders require a positive integer.
     */
    private int menuFontSize;

    /**
     * Key for the menu font size.
     */
    private final String MENU_FONT_SIZE_KEY = "menu font size";

    /**
     * Menu font style as a Font style int, PLAIN by default.
     */
    private int menuFontStyle;

    /**
     * Key for the menu font style.
     */
    private final String MENU_FONT_STYLE_KEY = "menu font style";

    /**
     * Menu Font object derived from the three menu fields. Every menu setter and every loader
     * rebuilds it or rewrites the parts, so it matches them after each call.
     */
    private Font menuFont;

    /**
     * Title font family, "Lucida Bright" by default.
     */
    private String titleFontTitle;

    private final String TITLE_FONT_TITLE_KEY = "title font title";

    /**
     * Title font size, 18 by default; it must be positive when loaded.
     */
    private int titleFontSize;

    private final String TITLE_FONT_SIZE_KEY = "title font size";

    /**
     * Title font style, BOLD by default.
     */
    private int titleFontStyle;

    private final String TITLE_FONT_STYLE_KEY = "title font style";

    /**
     * Title Font built from the three title fields. The 2D apply method passes the parts, not this
     * object, to the plot's setTitleFont.
     */
    private Font titleFont;

    /**
     * Legend font family, "Lucida Bright" by default.
     */
    private String legendFontTitle;

    private final String LEGEND_FONT_TITLE_KEY = "legend font title";

    /**
     * Legend font size, 12 by default.
     */
    private int legendFontSize;

    private final String LEGEND_FONT_SIZE_KEY = "legend font size";

    /**
     * Legend font style, PLAIN by default.
     */
    private int legendFontStyle;

    private final String LEGEND_FONT_STYLE_KEY = "legend font style";

    /**
     * Legend Font built from its three parts; the 2D apply method passes the parts to
     * setLegendFont.
     */
    private Font legendFont;

    /**
     * 2D tick font family, "Lucida Bright" by default.
     */
    private String tickFont2DTitle;

    private final String TICK_FONT_2D_TITLE_KEY = "tick font 2d title";

    /**
     * 2D tick font size, 12 by default.
     */
    private int tickFont2DSize;

    private final String TICK_FONT_2D_SIZE_KEY = "tick font 2d size";

    /**
     * 2D tick font style, PLAIN by default.
     */
    private int tickFont2DStyle;

    private final String TICK_FONT_2D_STYLE_KEY = "tick font 2d style";

    /**
     * 2D tick Font built from its parts.
     */
    private Font tickFont2D;

    /**
     * 2D label font family, "Lucida Bright" by default.
     */
    private String labelFont2DTitle;

    private final String LABEL_FONT_2D_TITLE_KEY = "label font 2d title";

    /**
     * 2D label font size, 18 by default.
     */
    private int labelFont2DSize;

    private final String LABEL_FONT_2D_SIZE_KEY = "label font 2d size";

    /**
     * 2D label font style, BOLD by default.
     */
    private int labelFont2DStyle;

    private final String LABEL_FONT_2D_STYLE_KEY = "label font 2d style";

    /**
     * 2D label Font built from its parts.
     */
    private Font labelFont2D;

    /**
     * 3D label font family, "Dialog" by default.
     */
    private String labelFont3DTitle;

    private final String LABEL_FONT_3D_TITLE_KEY = "label font 3d title";

    /**
     * 3D label font size, 16 by default.
     */
    private int labelFont3DSize;

    private final String LABEL_FONT_3D_SIZE_KEY = "label font 3d size";

    /**
     * 3D label font style, BOLD by default.
     */
    private int labelFont3DStyle;

    private final String LABEL_FONT_3D_STYLE_KEY = "label font 3d style";

    /**
     * 3D label Font. Unlike the 2D fonts, the 3D apply method hands this object itself to the
     * plot's setLabelFont.
     */
    private Font labelFont3D;

    /**
     * 3D tick font family, "Dialog" by default.
     */
    private String tickFont3DTitle;

    private final String TICK_FONT_3D_TITLE_KEY = "tick font 3d title";

    /**
     * 3D tick font size, 16 by default.
     */
    private int tickFont3DSize;

    private final String TICK_FONT_3D_SIZE_KEY = "tick font 3d size";

    /**
     * 3D tick font style, PLAIN by default.
     */
    private int tickFont3DStyle;

    private final String TICK_FONT_3D_STYLE_KEY = "tick font 3d style";

    /**
     * 3D tick Font, passed whole to setTickFont by the 3D apply method.
     */
    private Font tickFont3D;

    /**
     * Coverx standard deviation energy flag, false by default and never saved.
     */
    private Boolean plotCoverxStdDevEnergy;

    /**
     * Gray scale mode for 3D plots, false (RGB) by default. Files store it under RGB_GRAY_3D_KEY
     * as the word "gray" or "rgb" rather than as a boolean.
     */
    private Boolean grayScale3D;

    /**
     * Key for the 3D colour mode.
     */
    private final String RGB_GRAY_3D_KEY = "3d color mode";

    /**
     * Word stored when grayScale3D is false.
     */
    private final String RGB_TAG_3D = "rgb";

    /**
     * Word stored when grayScale3D is true; loaders compare it with equalsIgnoreCase.
     */
    private final String GRAY_TAG_3D = "gray";

    /**
     * Unit lethargy flag for 3D plots, false by default; written as "true" or "false".
     */
    private Boolean unitLethargy3D;

    /**
     * Key for the unit lethargy flag.
     */
    private final String UNIT_LETH_3D_KEY = "unit lethargy 3d";

    /**
     * Unit energy flag for 3D plots, false by default; written as "true" or "false".
     */
    private Boolean unitEnergy3D;

    /**
     * Key for the unit energy flag.
     */
    private final String UNIT_NRG_3D_KEY = "unit energy 3d";

    /**
     * Key for the required jars location in both formats.
     */
    private final String REQ_JARS_LOC_KEY = "required jars location";

    /**
     * Directory of the required jars. initDataMembers starts with user.dir and moves to the
     * directory holding the main class's jar when it can find it. Loaders take the stored text
     * without checking it.
     */
    private String reqJarsLoc;

    /**
     * Normalization for 2D plots, Plot.Normalization.NONE by default. Files hold the enum through
     * toString, and the loaders turn it back with valueOf. valueOf is case-sensitive and rejects
     * an unknown name, and that rejection is reported as an IOException.
     */
    private Plot.Normalization normalization2d;

    /**
     * Key for the 2D normalization.
     */
    private final String NORM_2D_KEY = "normalization 2d";

    /**
     * Port number, 65432 by default. Loaders accept 1 to 65535, so 0 and 70000 are errors while
     * 65535 is kept.
     */
    private int socketNumber;

    /**
     * Key for the socket number.
     */
    private final String SOCKET_KEY = "socket";

    /**
     * True only when os.name contains "mac" and not "windows"; it is set at every start and never
     * saved.
     */
    private Boolean mac;

    /**
     * Key for mruCounter.
     */
    private final String MRU_COUNTER_KEY = "mru counter";

    /**
     * Count kept for the most recently used list, 5 by default; loaders accept zero or more.
     */
    private int mruCounter;

    /**
     * Path of the most recently used file list, Constants.MRU_FILE_PATH on every platform; never
     * saved.
     */
    private String mruFile;

    /**
     * Index with only a getter and a setter here; it starts at 0 and is never saved.
     */
    private int opIndex;

    /**
     * Tolerance for splitting the x axis, 1.0e-3 by default. Loaders test !(value >= 0), which
     * turns away negatives and NaN; setXAxisSplitTolerance does no check.
     */
    private double xAxisSplitTolerance;

    /**
     * Key for the x axis split tolerance.
     */
    private final String X_AXIS_SPLIT_KEY = "xaxis split tolerance";

    /**
     * Properties object of the last load or save. loadConfigurations and saveConfigurations each
     * replace it with a new instance, so it never mixes keys from two files.
     */
    private Properties properties;

    private Boolean dirtyBit = false;

    boolean permission;

    /**
     * The sole instance, created on the first call to getJpenoOptionsStore.
     */
    private static JpenoOptionsStore ref;

    /**
     * Private, so getJpenoOptionsStore is the only way to get an instance. Defaults come first
     * because they also set configurationFileLocation. loadConfigurations assigns keys in a fixed
     * order and throws at the first bad value, so fields before that key hold file values and
     * those after it keep what initDataMembers gave them.
     */
    private JpenoOptionsStore() {
        initDataMembers();
        try {
            // configurationFileLocation was filled by initDataMembers just above; the File only
            // wraps that path and does not touch the disk.
            File configurationFile = new File(this.configurationFileLocation);

            // An existing file is read. A missing one is created from the defaults through
            // saveConfigurations, so the next start finds a properties file.
            if (configurationFile.exists()) {
                loadConfigurations(configurationFile);
            } else {
                saveConfigurations(configurationFile);
            }
        } catch (IOException ie) {
            // Button labels. showOptionDialog returns the index of the pressed button, so 1 means
            // Show Stack Trace.
            Object options[] = { "OK", "Show Stack Trace" };
            // -1 and 0 are the values of JOptionPane.DEFAULT_OPTION and ERROR_MESSAGE. Closing the
            // dialog returns -1, which, like OK, shows nothing more.
            if (JOptionPane.showOptionDialog(null, "Error reading configuration file \n" + ie, "Error Message", -1, 0, null, options, options[0]) == 1) {
                // The trace goes through a StringWriter so it can be shown as one message string
                // instead of going to the console.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                ie.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                // Second dialog with the whole trace text; the instance keeps whatever values were
                // set before the failure.
                JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }

        } catch (AccessControlException ace) {
            // Raised when a security manager refuses the file access. It is only printed, and the
            // instance keeps the values set so far.
            ace.printStackTrace();
        }
    }

    /**
     * static synchronized method for initializing and retrieving the sole
     * instance
     * 
     * @return a JpenoOptionsStore reference
     */
    public static synchronized JpenoOptionsStore getJpenoOptionsStore() {
        // The class-level lock on this method makes two first calls from different threads build
        // only one instance; later calls just return ref.
        if (ref == null) {
            ref = new JpenoOptionsStore();
        }
        return ref;
    }

    /**
     * Set the data members to their default values
     */
    public void initDataMembers() {
        // Resets every option to its default, including the platform-dependent paths and commands.
        // The constructor and resetConfigurationFile depend on it, and the loaders call it when a
        // file cannot be read. Scalar parts are set first and the Font objects after them, since
        // each Font is built from its parts.
        marks = "none";
        lines = true;
        impulses = false;
        bars = false;
        movelegend = false;
        grid = true;
        xgrid = false;
        ygrid = true;
        xlog = false;
        ylog = false;
        moregrid = true;
        color = true;
        linewidth = 1F;
        dashes = false;
        errorbars = true;
        textColor2d = Color.BLACK;
        backColor2d = Color.WHITE;
        textColor3d = Color.BLACK;
        backColor3d = Color.WHITE;
        plotType3d = PLOT_TYPE_3D_LEGO;
        plotView3d = PLOT_VIEW_3D_PER;
        plotTrans3d = 0;
        plotSpars3d = 1800;
        plotScale3d = 400;
        plotXRot = 0;
        plotYRot = 30;
        plotZRot = 180;
        plotCoverxStdDev = true;
        plotCoverxCoCo = false;
        plotAmpxP0 = false;
        plotAmpxP1 = false;
        useFileTitle = false;
        useFileName = false;
        menuFontTitle = "Dialog";
        menuFontSize = 11;
        menuFontStyle = Font.PLAIN;
        titleFontTitle = "Lucida Bright";
        titleFontStyle = Font.BOLD;
        titleFontSize = 18;
        legendFontTitle = "Lucida Bright";
        legendFontStyle = Font.PLAIN;
        legendFontSize = 12;
        tickFont2DTitle = "Lucida Bright";
        tickFont2DSize = 12;
        tickFont2DStyle = Font.PLAIN;
        labelFont2DTitle = "Lucida Bright";
        labelFont2DSize = 18;
        labelFont2DStyle = Font.BOLD;
        labelFont2DTitle = "Lucida Bright";
        labelFont2DSize = 18;
        labelFont2DStyle = Font.BOLD;
        labelFont3DTitle = "Dialog";
        labelFont3DSize = 16;
        labelFont3DStyle = Font.BOLD;
        tickFont3DTitle = "Dialog";
        tickFont3DSize = 16;
        tickFont3DStyle = Font.PLAIN;
        // Set through setters, which assign the same fields directly.
        setGrayScale3D(false);
        exportFilterIndex = 2;
        openFileFilterIndex = 0;
        useLethargy = true;
        setUnitEnergy3D(false);
        setUnitLethargy3D(false);
        normalization2d = Plot.Normalization.NONE;
        // Fonts are built only after their family, style and size fields hold the defaults above;
        // built any earlier, they would pick up stale or unset parts.
        menuFont = new Font(menuFontTitle, menuFontStyle, menuFontSize);
        titleFont = new Font(titleFontTitle, titleFontStyle, titleFontSize);
        legendFont = new Font(legendFontTitle, legendFontStyle, legendFontSize);
        tickFont2D = new Font(tickFont2DTitle, tickFont2DStyle, tickFont2DSize);
        labelFont2D = new Font(labelFont2DTitle, labelFont2DStyle, labelFont2DSize);
        labelFont3D = new Font(labelFont3DTitle, labelFont3DStyle, labelFont3DSize);
        tickFont3D = new Font(tickFont3DTitle, tickFont3DStyle, tickFont3DSize);
        // Default port; loaders later keep it within 1 to 65535.
        socketNumber = 65432;
        // Every start assumes applet mode; code running outside an applet has to call
        // setApplet(false) after this.
        applet = true;
        plotCoverxStdDevEnergy = false;
        fastRendering = true;
        // PackBits TIFF compression
        tiffCompression = ImageIOEncoder.COMPRESSION_PACKBITS;
        // Defaults for the replot, table copy and table export options follow.
        doNotRemove = true;
        copyColumnHeaders = true;
        tableExportFilterIndex = 1;
        // Fallback for the jars directory. It is kept when the main class cannot be found or its
        // URL does not parse.
        reqJarsLoc = System.getProperty("user.dir");

        // getSystemResource returns null when the system class loader cannot see the class, and
        // then the user.dir fallback stays.
        URL classURL = ClassLoader.getSystemResource("org/daltedor/javapeno/javapeno.class");

        if (classURL != null) {
            // Working copy of the URL text, trimmed below.
            String urlString = classURL.toString();

            // For a class inside a jar, the URL looks like
            // "jar:file:/opt/app/jp.jar!/org/daltedor/javapeno/javapeno.class". Cutting at the last
            // "!" and then dropping "jar:" gives "file:/opt/app/jp.jar", and its parent directory
            // is /opt/app.
            if (classURL.toString().contains("!"))
                urlString = urlString.substring(0, urlString.lastIndexOf("!"));

            // For a class loaded from a directory there is neither "!" nor "jar:". The URL then
            // stays "file:/opt/app/classes/org/daltedor/javapeno/javapeno.class", and its parent,
            // /opt/app/classes/org/daltedor/javapeno, becomes the jars directory.
            if (urlString.startsWith("jar:")) {
                urlString = urlString.substring(4);
            }

            try {
                // Use the directory containing the jar for required jars
                File fyle = new File(new URI(urlString));
                // getParentFile of the jar, or of the class file, gives the directory that holds
                // it.
                reqJarsLoc = fyle.getParentFile().getAbsolutePath();
            } catch (URISyntaxException uri) {
                // Keep the current directory as the required jars location
            }
        }

        // os.name decides the browser command, the default directories and the mac flag below.
        String os = System.getProperty("os.name");

        // The name is lower-cased before the test, so "Windows" matches in any case. Windows uses
        // the file system view's default directory, and other systems use the home directory.
        if (os.toLowerCase().indexOf("windows") > -1) {
            mac = false;
            // Browser command run through the Windows command shell; like the other defaults, it
            // ends with a space.
            openBrowserCommand = "cmd /c start ";
            // On Windows, both export and open start in the file system view's default directory.
            exportDirectory = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
            openDirectory = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
            // Both branches set the same configuration and MRU paths; only the directories and the
            // browser command depend on the platform.
            configurationFileLocation = Constants.RESOURCE_FILE_PATH;
            mruFile = Constants.MRU_FILE_PATH;

        } else {
            // Non-Windows systems start both dialogs in the home directory.
            exportDirectory = FileSystemView.getFileSystemView().getHomeDirectory().getPath();
            openDirectory = FileSystemView.getFileSystemView().getHomeDirectory().getPath();
            configurationFileLocation = Constants.RESOURCE_FILE_PATH;
            mruFile = Constants.MRU_FILE_PATH;

            // Checked only after Windows is ruled out; "Mac OS X" lower-cases to text containing
            // "mac".
            if (os.toLowerCase().indexOf("mac") > -1) {
                mac = true;
                openBrowserCommand = "open  ";
            } else if (os.toLowerCase().indexOf("linux") > -1) {
                // Linux gets mozilla as the browser command.
                mac = false;
                openBrowserCommand = "mozilla ";
            } else {
                // Any other system, for example one whose os.name is "SunOS", falls through to
                // netscape.
                mac = false;
                openBrowserCommand = "netscape ";
            }
        }

        // Defaults for the MRU count, the unnamed index and the split tolerance.
        mruCounter = 5;
        opIndex = 0;
        xAxisSplitTolerance = 1.0e-3;

        // Built after exportDirectory so the non-Windows branch can use it. A home directory of
        // /home/u gives /home/u/scale6.1, while Windows always gets C:\scale6.1.
        scaleDirectory = (System.getProperty("os.name").toLowerCase().contains("windows")) ? "C:\\scale6.1" : this.exportDirectory + File.separator + "scale6.1";

    }

    /**
     * Throws a CloneNotSupportedException because cloning is not allowed
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Refusing clone keeps this instance the only one; a caller that tries gets
        // CloneNotSupportedException.
        throw new CloneNotSupportedException();
    }

    /**
     * Returns x axis split tolerance
     * 
     * @return the x axis split tolerance (classifies "unequal tracks")
     */
    public double getXAxisSplitTolerance() {
        return xAxisSplitTolerance;
    }

    /**
     * Set the x axis split tolerance
     * 
     * @param xAxisSplitTolerance
     *            sets the x axis split (classifies "unequal tracks")
     */
    public void setXAxisSplitTolerance(double xAxisSplitTolerance) {
        // Stores any double; unlike the loaders, it does not reject negatives or NaN.
        this.xAxisSplitTolerance = xAxisSplitTolerance;
    }

    /**
     * Returns boolean defining whether the file title is used in the plots
     * 
     * @return boolean defining whether the file title is used in the plots
     */
    public boolean getUseFileTitle() {
        // Unboxes the stored Boolean, which every loader keeps non-null.
        return useFileTitle;
    }

    /**
     * Defines whether the file title is used in the plots
     * 
     * @param b
     *            defines whether the file title is used in the plots
     */
    public void setUseFileTitle(boolean b) {
        useFileTitle = b;
    }

    /**
     * Returns boolean defining whether the file name is used in the plots
     * 
     * @return boolean defining whether the file name is used in the plots
     */
    public boolean getUseFileName() {
        return useFileName;
    }

    /**
     * Defines whether the file name is used in the plots
     * 
     * @param b
     *            defines whether the file name is used in the plots
     */
    public void setUseFileName(boolean b) {
        useFileName = b;
    }

    /**
     * Sets the export directory
     * 
     * @param s
     *            a string representing a file path to be used in the export
     *            directory
     */
    public void setExportDirectory(String s) {
        // No check that the path exists; a saved path that no longer exists makes the next load
        // throw at that key.
        exportDirectory = s;
    }

    /**
     * Returns the export directory
     * 
     * @return the export directory
     */
    public String getExportDirectory() {
        return exportDirectory;
    }

    /**
     * @return the exportFilterIndex
     */
    public int getExportFilterIndex() {
        return exportFilterIndex;
    }

    /**
     * @param index
     *            the exportFilterIndex to set
     */
    public void setExportFilterIndex(int index) {
        // No range check here; the loaders reject negatives.
        this.exportFilterIndex = index;
    }

    /**
     * @return the openFilterIndex
     */
    public int getOpenFilterIndex() {
        return openFileFilterIndex;
    }

    /**
     * @param index
     *            the openFilterIndex to set
     */
    public void setOpenFilterIndex(int index) {
        this.openFileFilterIndex = index;
    }

    /**
     * Returns the default open file directory
     * 
     * @return the default open file directory
     */
    public String getOpenDirectory() {
        return openDirectory;
    }

    /**
     * Sets the default open file directory
     * 
     * @param s
     *            a string representing a file path to be used as the default
     *            open file directory
     */
    public void setOpenDirectory(String s) {
        openDirectory = s;
    }

    /**
     * Sets whether lethargy units should be used in plots
     * 
     * @param b
     *            defines whether lethargy units should be used in plots
     */
    public void setUseLethargy(boolean b) {
        useLethargy = b;
    }

    /**
     * Returns boolean defining whether lethargy units should be used in plots
     * 
     * @return boolean defining whether lethargy units should be used in plots
     */
    public boolean getUseLethargy() {
        return useLethargy;
    }

    /**
     * Returns the page format
     * 
     * @return the pageFormat
     */
    public PageFormat getPageFormat() {
        // Built on the first call from the printer job's default page and cached. After
        // setPageFormat(null), the next call builds it again.
        if (pageFormat == null) {
            PrinterJob job = PrinterJob.getPrinterJob();
            pageFormat = job.defaultPage();
        }

        return pageFormat;
    }

    /**
     * Sets the pageFormat to the default value pageFormat
     * 
     * @param pageFormat
     *            the pageFormat to set
     */
    public void setPageFormat(PageFormat pageFormat) {
        // Stores the format for later calls; it is never written to a file.
        this.pageFormat = pageFormat;
    }

    /**
     * @return the menuFont
     */
    public Font getMenuFont() {
        return menuFont;
    }

    /**
     * @return the mruCounter
     */
    public int getMRUCounter() {
        return mruCounter;
    }

    /**
     * @param mruCounter
     *            the mruCounter to set
     */
    public void setMRUCounter(int mruCounter) {
        // Stores any count; the loaders reject negatives.
        this.mruCounter = mruCounter;
    }

    /**
     * @param menuFont
     *            the menuFont to set
     */
    public void setMenuFont(Font menuFont) {
        // Takes a whole Font and splits it into family, size and style, because the save methods
        // write only the parts. The Font itself is kept as given, not rebuilt.
        this.menuFont = menuFont;
        this.menuFontTitle = menuFont.getFamily();
        this.menuFontSize = menuFont.getSize();
        this.menuFontStyle = menuFont.getStyle();
    }

    /**
     * @return true if the application is an applet
     */
    public boolean isApplet() {
        // Unboxes applet, which initDataMembers sets to true until changed.
        return applet;
    }

    /**
     * @param b
     *            boolean to define whether this application is an applet
     */
    public void setApplet(boolean b) {
        // Also decides whether setSocketNumber may reopen the server socket and which object the
        // 3D apply method asks to unsplit a window.
        applet = b;
    }

    /**
     * @param fastRendering
     *            the fastRendering to set
     */
    public void setFastRendering(boolean fastRendering) {
        this.fastRendering = fastRendering;
    }

    /**
     * @return the fastRendering
     */
    public boolean isFastRendering() {
        // Always true after a restart, since neither save method writes this flag.
        return fastRendering;
    }

    /**
     * @return the tiffCompression
     */
    public int getTiffCompression() {
        // Holds the PackBits code from initDataMembers unless changed; no save method writes it.
        return tiffCompression;
    }

    /**
     * @param tiffCompression
     *            the tiffCompression to set
     */
    public void setTiffCompression(int tiffCompression) {
        this.tiffCompression = tiffCompression;
    }

    /**
     * @return the doNotRemove
     */
    public boolean isDoNotRemove() {
        return doNotRemove;
    }

    /**
     * @param doNotRemove
     *            the doNotRemove to set
     */
    public void setDoNotRemove(boolean doNotRemove) {
        this.doNotRemove = doNotRemove;
    }

    /**
     * @return the copyColumnHeaders
     */
    public boolean isCopyColumnHeaders() {
        return copyColumnHeaders;
    }

    /**
     * @param copyColumnHeaders
     *            the copyColumnHeaders to set
     */
    public void setCopyColumnHeaders(boolean copyColumnHeaders) {
        this.copyColumnHeaders = copyColumnHeaders;
    }

    /**
     * @return the tableExportFilterIndex
     */
    public int getTableExportFilterIndex() {
        return tableExportFilterIndex;
    }

    /**
     * @param tableExportFilterIndex
     *            the tableExportFilterIndex to set
     */
    public void setTableExportFilterIndex(int tableExportFilterIndex) {
        this.tableExportFilterIndex = tableExportFilterIndex;
    }

    /**
     * Reads the configuration file and sets the configurations from it
     * 
     * @throws IOException
     */
    public void readConfigurationFile() throws IOException {
        // Reads the older tab-separated format from configurationFileLocation, not the properties
        // format; the work is done by the private overload.
        readConfigurationFile(new File(configurationFileLocation));
    }

    /**
     * Gets path for scale resource
     * 
     * @return the path for scale resource
     */
    public String getScaleDirectoryPath() {
        // May differ from the initDataMembers default after a load, since both loaders take the
        // stored path.
        return scaleDirectory;
    }

    /**
     * Sets path for scale resource
     * 
     * @param directory
     *            the project directory where the resource is located
     * 
     */
    public void setScaleDirectoryPath(File directory) {
        // Stores the absolute form, so a relative File is resolved against the current directory
        // now rather than later.
        this.scaleDirectory = directory.getAbsolutePath();
    }

    /**
     * Updates properties file if it is old to the new style
     * 
     * @param configurationFile
     * @throws IOException
     */
    private void updatePropertiesFile(File configurationFile) throws IOException {
        // This is the old way of reading configuration files
        readConfigurationFile(configurationFile);

        // Save the configurations as a properties file
        saveConfigurations(configurationFile);

        // Read the newly created file as a properties file
        properties = new Properties();
        // The old file was just parsed into the fields and saved over as properties, so loading it
        // again fills properties with the converted keys that loadConfigurations reads next. An
        // error from readConfigurationFile propagates before the save, leaving the file as it was.
        try {
            FileInputStream input = new FileInputStream(configurationFile);
            properties.load(input);
        } catch (IOException e) {
            // Only a failure of this reload reaches here; the defaults are restored, and
            // properties keeps whatever was read before the failure.
            initDataMembers();
        }
    }

    /**
     * Loads the properties file
     * 
     * @param configurationFile
     * @throws IOException
     */
    public void loadConfigurations(File configurationFile) throws IOException, NumberFormatException {
        // Reads the properties format into the fields in a fixed key order and checks each value.
        // The first invalid value throws an IOException, so fields before it hold file values and
        // the rest keep their earlier values.
        String value = null;

        // A fresh Properties object, so keys from an earlier load cannot leak into this one.
        properties = new Properties();
        try {
            FileInputStream input = new FileInputStream(configurationFile);
            properties.load(input);
            input.close();
        } catch (IOException e) {
            // A file that cannot be opened or read resets every option to its defaults and returns
            // without an error.
            initDataMembers();
            return;
        }

        // Present in every file that saveConfigurations wrote; absent from a file in the tab
        // format.
        resourceVersion = properties.getProperty(RESOURCE_VERSION_KEY);

        if (resourceVersion == null) {
            // No resource version means an older resource file, update it
            resourceVersion = "6.1";

            // resourceVersion is set first because saveConfigurations, called inside the update,
            // writes it, and Properties.setProperty does not take null. After the update,
            // properties holds the converted file, so the reads below see it.
            updatePropertiesFile(configurationFile);
        }

        // marks is taken as stored, without checking it.
        marks = properties.getProperty("marks");

        value = properties.getProperty("lines");
        // new Boolean(String) is true only for "true" in any case; anything else gives false,
        // including a missing key. A hand-edited "on" therefore reads as false here, although the
        // tab format uses on and off.
        lines = new Boolean(value);

        value = properties.getProperty("impulses");
        impulses = new Boolean(value);

        value = properties.getProperty("bars");
        bars = new Boolean(value);

        value = properties.getProperty("movelegend");
        movelegend = new Boolean(value);

        value = properties.getProperty("grid");
        grid = new Boolean(value);

        value = properties.getProperty("ygrid");
        ygrid = new Boolean(value);

        value = properties.getProperty("xgrid");
        xgrid = new Boolean(value);

        value = properties.getProperty("moregrid");
        moregrid = new Boolean(value);

        value = properties.getProperty("xlog");
        xlog = new Boolean(value);

        value = properties.getProperty("ylog");
        ylog = new Boolean(value);

        value = properties.getProperty("color");
        color = new Boolean(value);

        value = properties.getProperty("dash");
        dashes = new Boolean(value);

        value = properties.getProperty("errorbars");
        errorbars = new Boolean(value);

        value = properties.getProperty("coverx standard deviation");
        // Stored here as true or false, unlike the show and hide words of the tab format.
        plotCoverxStdDev = new Boolean(value);

        value = properties.getProperty("coverx correlation coefficient");
        plotCoverxCoCo = new Boolean(value);

        value = properties.getProperty("ampx normalized probability");
        plotAmpxP0 = new Boolean(value);

        value = properties.getProperty("ampx average cosine of scattering angle");
        plotAmpxP1 = new Boolean(value);

        value = properties.getProperty("use file title");
        useFileTitle = new Boolean(value);

        value = properties.getProperty("use file name");
        useFileName = new Boolean(value);

        value = properties.getProperty("use lethargy");
        // Read as a Boolean like the plot flags above; only "true" in any case turns it on.
        useLethargy = new Boolean(value);

        value = properties.getProperty("no to all replots in multiple selections");
        doNotRemove = new Boolean(value);

        value = properties.getProperty("copy column headers");
        copyColumnHeaders = new Boolean(value);

        value = properties.getProperty("unit lethargy 3d");
        unitLethargy3D = new Boolean(value);

        value = properties.getProperty("unit energy 3d");
        unitEnergy3D = new Boolean(value);

        value = properties.getProperty("required jars location");
        // Taken as stored, without checking that the directory exists.
        reqJarsLoc = value;

        // One try covers all four colours; a bad value in any of them stops the load with the same
        // general message.
        try {
            value = properties.getProperty("2d text color");
            // Color.decode accepts the "0x" prefix that colorToHex writes, as well as "#" and
            // plain decimal; "0xffffff" gives white.
            textColor2d = Color.decode(value);

            value = properties.getProperty("2d background color");
            backColor2d = Color.decode(value);

            value = properties.getProperty("3d text color");
            textColor3d = Color.decode(value);

            value = properties.getProperty("3d background color");
            backColor3d = Color.decode(value);
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  color values need to be hex strings.\n" + nfe.getMessage());
        }

        // The range check throws an IOException inside a try that only catches
        // NumberFormatException, so it passes straight out. 0 and -1.5 fail, and 0.5 is kept.
        value = properties.getProperty("linewidth");
        try {
            float lw = Float.parseFloat(value);

            if (lw <= 0) {
                throw new IOException("Invalid Configuration File.  linewidth needs to be a float >0");
            }

            this.linewidth = lw;

        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  linewidth needs to be a float\n" + nfe.getMessage());
        }

        value = properties.getProperty("3d plot type");
        // Compared in lower case but stored as written; "Surf" is accepted and kept with its
        // capital.
        if (value.toLowerCase().equals(PLOT_TYPE_3D_LEGO)) {
            this.plotType3d = value;
        } else if (value.toLowerCase().equals(PLOT_TYPE_3D_SURF)) {
            this.plotType3d = value;
        } else {
            throw new IOException("Invalid Configuration File.  3d plot type value should be lego or surf");
        }

        value = properties.getProperty("3d plot view");
        // Same rule for the view: per or par, in any case, stored as written.
        if (value.toLowerCase().equals(PLOT_VIEW_3D_PER)) {
            this.plotView3d = value;
        } else if (value.toLowerCase().equals(PLOT_VIEW_3D_PAR)) {
            this.plotView3d = value;
        } else {
            throw new IOException("Invalid Configuration File.  3d plot view value should be par or per");
        }

        value = properties.getProperty("3d plot transparency");
        try {
            int tInt = Integer.parseInt(value);
            // 0 and 100 are both accepted; 101 and -1 stop the load.
            if (tInt < 0 || tInt > 100) {
                throw new IOException("Invalid Configuration File.  3d plot transparency needs to be in the range [0,100].");
            }
            this.plotTrans3d = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  3d plot transparency needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("3d plot sparsifying threshold");
        try {
            int tInt = Integer.parseInt(value);
            // Zero is rejected, so the smallest accepted threshold is 1.
            if (tInt <= 0) {
                throw new IOException("Invalid Configuration File.  3d plot sparsifying threshold needs to be >0.");
            }
            this.plotSpars3d = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  3d plot sparsifying threshold needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("3d plot scale");
        try {
            float tFlt = Float.parseFloat(value);
            // Negated test, so NaN, which fails every comparison, is rejected along with 0 and
            // negatives.
            if (!(tFlt > 0)) {
                throw new IOException("Invalid Configuration File.  3d plot scale needs to be >0.");
            }
            this.plotScale3d = tFlt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  3d plot scale needs to be a float.\n" + nfe.getMessage());
        }

        value = properties.getProperty("x rotation");
        try {
            int tInt = Integer.parseInt(value);
            // Folds the angle into 0 to 359; -30 becomes 330 after one pass, and 725 becomes 5
            // after two.
            while (tInt < 0)
                tInt += 360;
            while (tInt >= 360)
                tInt -= 360;
            this.plotXRot = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  x rotation needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("y rotation");
        try {
            // Same folding as for the x rotation; -450 becomes 270.
            int tInt = Integer.parseInt(value);
            while (tInt < 0)
                tInt += 360;
            while (tInt >= 360)
                tInt -= 360;
            this.plotYRot = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  y rotation needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("z rotation");
        try {
            // Same folding again; 360 becomes 0.
            int tInt = Integer.parseInt(value);
            while (tInt < 0)
                tInt += 360;
            while (tInt >= 360)
                tInt -= 360;
            this.plotZRot = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  z rotation needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("export directory");
        File fyle = new File(value);
        // The stored path must name an existing directory; a missing path or a plain file stops
        // the load.
        if (fyle.exists()) {
            if (fyle.isDirectory()) {
                this.exportDirectory = value;
            } else {
                throw new IOException("Invalid Configuration File.  export directory value is not a directory");
            }
        } else {
            throw new IOException("Invalid Configuration File.  export directory value is not an existing directory");
        }

        value = properties.getProperty("open directory");
        // Same two checks for the open directory.
        fyle = new File(value);
        if (fyle.exists()) {
            if (fyle.isDirectory()) {
                this.openDirectory = value;
            } else {
                throw new IOException("Invalid Configuration File.  open directory value is not a directory");
            }
        } else {
            throw new IOException("Invalid Configuration File.  open directory value is not an existing directory");
        }

        value = properties.getProperty("export plot filter");
        try {
            // Zero is a valid index; only negatives fail.
            int tInt = Integer.parseInt(value);
            if (tInt < 0) {
                throw new IOException("Invalid Configuration File.  export plot filter needs to be >=0.");
            }
            this.exportFilterIndex = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  export plot filter needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("open filter");
        try {
            int tInt = Integer.parseInt(value);
            if (tInt < 0) {
                throw new IOException("Invalid Configuration File.  open filter needs to be >=0.");
            }
            this.openFileFilterIndex = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  open filter needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("export table filter");
        try {
            int tInt = Integer.parseInt(value);
            if (tInt < 0) {
                throw new IOException("Invalid Configuration File.  export table filter needs to be >=0.");
            }
            this.tableExportFilterIndex = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  export table filter needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("open browser command");

        // Taken as stored, with no check.
        this.openBrowserCommand = value;

        value = properties.getProperty("menu font size");
        try {
            // Size is read before family and style; all three feed only the Font objects built at
            // the end.
            int tInt = Integer.parseInt(value);
            if (tInt <= 0) {
                throw new IOException("Invalid Configuration File.  menu font size needs to be >0.");
            }
            this.menuFontSize = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  menu font size needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("menu font title");
        this.menuFontTitle = value;

        value = properties.getProperty("menu font style");
        // Style words match in any case; "BoldItalic" sets BOLD + ITALIC, which is 3.
        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
            this.menuFontStyle = Font.PLAIN;
        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
            this.menuFontStyle = Font.BOLD;
        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
            this.menuFontStyle = Font.BOLD + Font.ITALIC;
        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
            this.menuFontStyle = Font.ITALIC;
        } else {
            throw new IOException("Invalid Configuration File.  menu font style value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
        }

        value = properties.getProperty("title font size");
        try {
            int tInt = Integer.parseInt(value);
            if (tInt <= 0) {
                throw new IOException("Invalid Configuration File.  title font size needs to be >0.");
            }
            this.titleFontSize = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  title font size needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("title font title");
        this.titleFontTitle = value;

        value = properties.getProperty("title font style");
        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
            this.titleFontStyle = Font.PLAIN;
        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
            this.titleFontStyle = Font.BOLD;
        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
            this.titleFontStyle = Font.BOLD + Font.ITALIC;
        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
            this.titleFontStyle = Font.ITALIC;
        } else {
            throw new IOException("Invalid Configuration File.  title font style value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
        }

        value = properties.getProperty("legend font size");
        try {
            int tInt = Integer.parseInt(value);
            if (tInt <= 0) {
                throw new IOException("Invalid Configuration File.  legend font size needs to be >0.");
            }
            this.legendFontSize = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  legend font size needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("legend font title");
        this.legendFontTitle = value;

        value = properties.getProperty("legend font style");
        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
            this.legendFontStyle = Font.PLAIN;
        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
            this.legendFontStyle = Font.BOLD;
        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
            this.legendFontStyle = Font.BOLD + Font.ITALIC;
        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
            this.legendFontStyle = Font.ITALIC;
        } else {
            throw new IOException("Invalid Configuration File.  legend font style value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
        }

        value = properties.getProperty("tick font 2d size");
        try {
            int tInt = Integer.parseInt(value);
            if (tInt <= 0) {
                throw new IOException("Invalid Configuration File.  tick font 2d size needs to be >0.");
            }
            this.tickFont2DSize = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  tick font 2d size needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("tick font 2d title");
        this.tickFont2DTitle = value;

        value = properties.getProperty("tick font 2d style");
        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
            this.tickFont2DStyle = Font.PLAIN;
        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
            this.tickFont2DStyle = Font.BOLD;
        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
            this.tickFont2DStyle = Font.BOLD + Font.ITALIC;
        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
            this.tickFont2DStyle = Font.ITALIC;
        } else {
            throw new IOException("Invalid Configuration File.  tick font 2d style value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
        }

        value = properties.getProperty("label font 2d size");
        try {
            int tInt = Integer.parseInt(value);
            if (tInt <= 0) {
                throw new IOException("Invalid Configuration File.  label font 2d size needs to be >0.");
            }
            this.labelFont2DSize = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  label font 2d size needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("label font 2d title");
        this.labelFont2DTitle = value;

        value = properties.getProperty("label font 2d style");
        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
            this.labelFont2DStyle = Font.PLAIN;
        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
            this.labelFont2DStyle = Font.BOLD;
        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
            this.labelFont2DStyle = Font.BOLD + Font.ITALIC;
        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
            this.labelFont2DStyle = Font.ITALIC;
        } else {
            throw new IOException("Invalid Configuration File.  label font 2d style value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
        }

        value = properties.getProperty("label font 3d size");
        try {
            int tInt = Integer.parseInt(value);
            if (tInt <= 0) {
                throw new IOException("Invalid Configuration File.  label font 3d size needs to be >0.");
            }
            this.labelFont3DSize = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  label font 3d size needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("label font 3d title");
        this.labelFont3DTitle = value;

        value = properties.getProperty("label font 3d style");
        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
            this.labelFont3DStyle = Font.PLAIN;
        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
            this.labelFont3DStyle = Font.BOLD;
        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
            this.labelFont3DStyle = Font.BOLD + Font.ITALIC;
        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
            this.labelFont3DStyle = Font.ITALIC;
        } else {
            throw new IOException("Invalid Configuration File.  label font 3d style value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
        }

        value = properties.getProperty("tick font 3d size");
        try {
            int tInt = Integer.parseInt(value);
            if (tInt <= 0) {
                throw new IOException("Invalid Configuration File.  tick font 3d size needs to be >0.");
            }
            this.tickFont3DSize = tInt;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  tick font 3d size needs to be an integer.\n" + nfe.getMessage());
        }

        value = properties.getProperty("tick font 3d title");
        this.tickFont3DTitle = value;

        value = properties.getProperty("tick font 3d style");
        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
            this.tickFont3DStyle = Font.PLAIN;
        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
            this.tickFont3DStyle = Font.BOLD;
        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
            this.tickFont3DStyle = Font.BOLD + Font.ITALIC;
        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
            this.tickFont3DStyle = Font.ITALIC;
        } else {
            throw new IOException("Invalid Configuration File.  tick font 3d style value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
        }

        value = properties.getProperty(RGB_GRAY_3D_KEY);
        // Only the words gray and rgb are accepted, and the boolean follows from which one
        // matched.
        if (value.equalsIgnoreCase(GRAY_TAG_3D))// if the value is grayscale
        {
            grayScale3D = true;
        } else if (value.equalsIgnoreCase(RGB_TAG_3D)) {
            grayScale3D = false;
        } else {
            throw new IOException("Invalid Configuration File.  3d color mode value needs to be" + GRAY_TAG_3D + " or " + RGB_TAG_3D);
        }

        value = properties.getProperty(NORM_2D_KEY);
        try {
            // valueOf matches the enum constant name exactly, so a lower-case "none" is rejected
            // while "NONE" is accepted.
            normalization2d = Plot.Normalization.valueOf(value);
        } catch (java.lang.IllegalArgumentException ia) {
            throw new IOException("Invalid Configuration File.  " + NORM_2D_KEY + " has an invalid value (" + value + ")");
        }

        value = properties.getProperty(SOCKET_KEY);
        try {
            int temp = Integer.parseInt(value);
            // Port range 1 to 65535; 0 is refused, as is anything above the top.
            if (temp <= 0 || temp > 65535) {
                throw new IOException("Invalid Configuration File.  " + SOCKET_KEY + " must be in the range of(0,65535]");
            }
            socketNumber = temp;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  " + SOCKET_KEY + " needs to be an integer: " + nfe.getMessage());
        }

        value = properties.getProperty(MRU_COUNTER_KEY);
        try {
            int temp = Integer.parseInt(value);
            // Zero is allowed, so an MRU count of 0 is valid.
            if (temp < 0) {
                throw new IOException("Invalid Configuration File.  " + MRU_COUNTER_KEY + " must be >= 0");
            }

            mruCounter = temp;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  " + MRU_COUNTER_KEY + " needs to be an integer: " + nfe.getMessage());
        }

        value = properties.getProperty(X_AXIS_SPLIT_KEY);
        try {
            double temp = Double.parseDouble(value);

            // Negated test that rejects NaN and negatives; 0 is accepted.
            if (!(temp >= 0)) {
                throw new IOException("Invalid Configuration File.  " + X_AXIS_SPLIT_KEY + " must be >= 0");
            }

            xAxisSplitTolerance = temp;
        } catch (NumberFormatException nfe) {
            throw new IOException("Invalid Configuration File.  " + X_AXIS_SPLIT_KEY + " needs to be a double: " + nfe.getMessage());
        }

        // Taken as stored.
        scaleDirectory = properties.getProperty("scale_directory");

        // Fonts are rebuilt last from the family, style and size just read; without this step the
        // Font objects would still hold their earlier values.
        menuFont = new Font(menuFontTitle, menuFontStyle, menuFontSize);
        titleFont = new Font(titleFontTitle, titleFontStyle, titleFontSize);
        legendFont = new Font(legendFontTitle, legendFontStyle, legendFontSize);
        tickFont2D = new Font(tickFont2DTitle, tickFont2DStyle, tickFont2DSize);
        labelFont2D = new Font(labelFont2DTitle, labelFont2DStyle, labelFont2DSize);
        labelFont3D = new Font(labelFont3DTitle, labelFont3DStyle, labelFont3DSize);
        tickFont3D = new Font(tickFont3DTitle, tickFont3DStyle, tickFont3DSize);
    }

    /**
     * Saves the configuration values to the given file as properties
     * 
     * @throws IOException
     */
    public void saveConfigurations(File configurationFile) throws IOException {
        // Builds a fresh Properties with every persisted option and writes it over
        // configurationFile. Booleans go in as true or false, numbers through string concatenation
        // and colours through colorToHex.
        properties = new Properties();

        // Always written, so reloading this file never takes the conversion path.
        properties.setProperty(RESOURCE_VERSION_KEY, resourceVersion);

        properties.setProperty("marks", marks);
        properties.setProperty("lines", lines.toString());
        properties.setProperty("impulses", impulses.toString());
        properties.setProperty("bars", bars.toString());
        properties.setProperty("movelegend", movelegend.toString());
        properties.setProperty("grid", grid.toString());
        properties.setProperty("xgrid", xgrid.toString());
        properties.setProperty("ygrid", ygrid.toString());
        properties.setProperty("moregrid", moregrid.toString());
        properties.setProperty("xlog", xlog.toString());
        properties.setProperty("ylog", ylog.toString());
        properties.setProperty("color", color.toString());
        // A float such as 1F is written as "1.0", which loadConfigurations parses back to the same
        // value.
        properties.setProperty("linewidth", linewidth + "");
        properties.setProperty("dash", dashes.toString());
        properties.setProperty("errorbars", errorbars.toString());
        // Colours are written as 0x plus six hex digits, for example black as 0x000000.
        properties.setProperty("2d text color", colorToHex(textColor2d));
        properties.setProperty("2d background color", colorToHex(backColor2d));
        properties.setProperty("3d text color", colorToHex(textColor3d));
        properties.setProperty("3d background color", colorToHex(backColor3d));
        properties.setProperty("3d plot type", plotType3d + "");
        properties.setProperty("3d plot view", this.plotView3d + "");
        properties.setProperty("3d plot transparency", this.plotTrans3d + "");
        properties.setProperty("3d plot sparsifying threshold", this.plotSpars3d + "");
        properties.setProperty("3d plot scale", this.plotScale3d + "");
        properties.setProperty("x rotation", this.plotXRot + "");
        properties.setProperty("y rotation", this.plotYRot + "");
        properties.setProperty("z rotation", this.plotZRot + "");
        properties.setProperty("coverx standard deviation", this.plotCoverxStdDev.toString());
        properties.setProperty("coverx correlation coefficient", this.plotCoverxCoCo.toString());
        properties.setProperty("ampx normalized probability", this.plotAmpxP0.toString());
        properties.setProperty("ampx average cosine of scattering angle", this.plotAmpxP1.toString());
        // String concatenation gives the same true or false text as toString.
        properties.setProperty("use file title", useFileTitle + "");
        properties.setProperty("use file name", useFileName + "");
        properties.setProperty("export directory", this.exportDirectory + "");
        properties.setProperty("open directory", this.openDirectory + "");
        properties.setProperty("export plot filter", this.exportFilterIndex + "");
        properties.setProperty("open filter", this.openFileFilterIndex + "");
        properties.setProperty("use lethargy", this.useLethargy + "");
        properties.setProperty("no to all replots in multiple selections", doNotRemove + "");
        properties.setProperty("copy column headers", copyColumnHeaders + "");
        properties.setProperty("export table filter", this.tableExportFilterIndex + "");
        properties.setProperty("open browser command", this.openBrowserCommand);
        properties.setProperty("menu font title", this.menuFontTitle);
        properties.setProperty("menu font size", this.menuFontSize + "");

        // Maps the style int back to its word. There is no default case, so a style other than the
        // four listed writes no entry for this key.
        switch (this.menuFontStyle) {
        case Font.PLAIN:
            properties.setProperty("menu font style", "plain");
            break;
        case Font.BOLD:
            properties.setProperty("menu font style", "bold");
            break;
        case Font.ITALIC:
            properties.setProperty("menu font style", "italic");
            break;
        case Font.BOLD + Font.ITALIC:
            properties.setProperty("menu font style", "bolditalic");
            break;
        }

        properties.setProperty("title font title", this.titleFontTitle);
        properties.setProperty("title font size", this.titleFontSize + "");

        switch (this.titleFontStyle) {
        case Font.PLAIN:
            properties.setProperty("title font style", "plain");
            break;
        case Font.BOLD:
            properties.setProperty("title font style", "bold");
            break;
        case Font.ITALIC:
            properties.setProperty("title font style", "italic");
            break;
        case Font.BOLD + Font.ITALIC:
            properties.setProperty("title font style", "bolditalic");
            break;
        }

        properties.setProperty("legend font title", this.legendFontTitle);
        properties.setProperty("legend font size", this.legendFontSize + "");

        switch (this.legendFontStyle) {
        case Font.PLAIN:
            properties.setProperty("legend font style", "plain");
            break;
        case Font.BOLD:
            properties.setProperty("legend font style", "bold");
            break;
        case Font.ITALIC:
            properties.setProperty("legend font style", "italic");
            break;
        case Font.BOLD + Font.ITALIC:
            properties.setProperty("legend font style", "bolditalic");
            break;
        }

        properties.setProperty("tick font 2d title", this.tickFont2DTitle);
        properties.setProperty("tick font 2d size", this.tickFont2DSize + "");

        switch (this.tickFont2DStyle) {
        case Font.PLAIN:
            properties.setProperty("tick font 2d style", "plain");
            break;
        case Font.BOLD:
            properties.setProperty("tick font 2d style", "bold");
            break;
        case Font.ITALIC:
            properties.setProperty("tick font 2d style", "italic");
            break;
        case Font.BOLD + Font.ITALIC:
            properties.setProperty("tick font 2d style", "bolditalic");
            break;
        }

        properties.setProperty("label font 2d title", this.labelFont2DTitle);
        properties.setProperty("label font 2d size", this.labelFont2DSize + "");

        switch (this.labelFont2DStyle) {
        case Font.PLAIN:
            properties.setProperty("label font 2d style", "plain");
            break;
        case Font.BOLD:
            properties.setProperty("label font 2d style", "bold");
            break;
        case Font.ITALIC:
            properties.setProperty("label font 2d style", "italic");
            break;
        case Font.BOLD + Font.ITALIC:
            properties.setProperty("label font 2d style", "bolditalic");
            break;
        }

        properties.setProperty("label font 3d title", this.labelFont3DTitle);
        properties.setProperty("label font 3d size", this.labelFont3DSize + "");

        switch (this.labelFont3DStyle) {
        case Font.PLAIN:
            properties.setProperty("label font 3d style", "plain");
            break;
        case Font.BOLD:
            properties.setProperty("label font 3d style", "bold");
            break;
        case Font.ITALIC:
            properties.setProperty("label font 3d style", "italic");
            break;
        case Font.BOLD + Font.ITALIC:
            properties.setProperty("label font 3d style", "bolditalic");
            break;
        }

        properties.setProperty("tick font 3d title", this.tickFont3DTitle);
        properties.setProperty("tick font 3d size", this.tickFont3DSize + "");

        switch (this.tickFont3DStyle) {
        case Font.PLAIN:
            properties.setProperty("tick font 3d style", "plain");
            break;
        case Font.BOLD:
            properties.setProperty("tick font 3d style", "bold");
            break;
        case Font.ITALIC:
            properties.setProperty("tick font 3d style", "italic");
            break;
        case Font.BOLD + Font.ITALIC:
            properties.setProperty("tick font 3d style", "bolditalic");
            break;
        }

        // Colour mode is saved as the word gray or rgb.
        properties.setProperty(RGB_GRAY_3D_KEY, (grayScale3D ? GRAY_TAG_3D : RGB_TAG_3D));
        properties.setProperty("unit lethargy 3d", unitLethargy3D.toString());
        properties.setProperty("unit energy 3d", unitEnergy3D.toString());
        properties.setProperty(REQ_JARS_LOC_KEY, reqJarsLoc.toString());
        properties.setProperty(NORM_2D_KEY, normalization2d.toString());
        properties.setProperty(SOCKET_KEY, this.socketNumber + "");
        properties.setProperty(MRU_COUNTER_KEY, this.mruCounter + "");
        properties.setProperty(X_AXIS_SPLIT_KEY, this.xAxisSplitTolerance + "");
        // Literal key with no constant, matching the literal read by loadConfigurations.
        properties.setProperty("scale_directory", this.scaleDirectory);

        // Save the configurations as a properties file
        FileOutputStream output = new FileOutputStream(configurationFile);
        // store writes a comment line with this header, escapes the spaces in keys, and overwrites
        // the file, because FileOutputStream truncates it when opened.
        properties.store(output, "JavaPeno Properties");
        output.close();
    }

    /**
     * Converts a Color object to the RGB value in hex
     * 
     * @param c
     *            Color object to be converted
     * @return the hex RGB value of the Color object
     */
    private String colorToHex(Color c) {
        // Each channel is 0 to 255; the byte cast turns 128 to 255 into negatives, for example 200
        // into -56.
        byte r = (byte) c.getRed();
        byte b = (byte) c.getBlue();
        byte g = (byte) c.getGreen();

        // toHexString sign-extends the negative byte to an int, so -56 gives "ffffffc8" while 10
        // gives "a".
        String redString = Integer.toHexString(r);// red
        String blueString = Integer.toHexString(b);// blue
        String greenString = Integer.toHexString(g);// green

        // set red to the last 2 hex digits
        if (redString.length() == 1) {
            // A single digit gets a leading zero: "a" becomes "0a".
            redString = "0" + redString;
        } else if (redString.length() > 2) {
            // Eight digits from a sign-extended value keep only the last two: "ffffffc8" becomes
            // "c8", which is 200 again.
            redString = redString.substring(redString.length() - 2);
        }

        // set blue to the last 2 hex digits
        if (blueString.length() == 1) {
            blueString = "0" + blueString;
        } else if (blueString.length() > 2) {
            blueString = blueString.substring(blueString.length() - 2);
        }

        // set green to the last 2 hex digits
        if (greenString.length() == 1) {
            greenString = "0" + greenString;
        } else if (greenString.length() > 2) {
            greenString = greenString.substring(greenString.length() - 2);
        }

        // Order is red, green, blue after "0x", as Color.decode reads it; Color(200, 10, 255)
        // gives "0xc80aff".
        return "0x" + redString + greenString + blueString;
    }

    /**
     * @return the backColor2d
     */
    public Color getBackColor2d() {
        return backColor2d;
    }

    /**
     * @return the backColor3d
     */
    public Color getBackColor3d() {
        return backColor3d;
    }

    /**
     * @return the BARS_TAG
     */
    public String getBARS_TAG() {
        // Returns the key string used for bars in the tab format and spelled as a literal in the
        // properties format.
        return BARS_KEY;
    }

    /**
     * @return the BACK_COLOR_3D_TAG
     */
    public String getBACK_COLOR_3D_TAG() {
        return BACK_COLOR_3D_KEY;
    }

    /**
     * @return the BACK_COLOR_2D_TAG
     */
    public String getBACK_COLOR_2D_TAG() {
        return BACK_COLOR_2D_KEY;
    }

    /**
     * @return the AMPX_P1_TAG
     */
    public String getAMPX_P1_TAG() {
        return AMPX_P1_KEY;
    }

    /**
     * @return the AMPX_P0_TAG
     */
    public String getAMPX_P0_TAG() {
        return AMPX_P0_KEY;
    }

    /**
     * @return the BROWSER_COMMAND_TAG
     */
    public String getBROWSER_COMMAND_TAG() {
        return BROWSER_COMMAND_KEY;
    }

    /**
     * @return the bars
     */
    public boolean isBars() {
        return bars;
    }

    /**
     * @return the COLOR_TAG
     */
    public String getCOLOR_TAG() {
        return COLOR_KEY;
    }

    /**
     * @return the COPY_COLUMN_TAG
     */
    public String getCOPY_COLUMN_TAG() {
        return COPY_COLUMN_KEY;
    }

    /**
     * @return the COV_CO_CO_TAG
     */
    public String getCOV_CO_CO_TAG() {
        return COV_CO_CO_KEY;
    }

    /**
     * @return the COV_STD_DEV_TAG
     */
    public String getCOV_STD_DEV_TAG() {
        return COV_STD_DEV_KEY;
    }

    /**
     * @return the color
     */
    public boolean isColor() {
        return color;
    }

    /**
     * @return the configurationFileLocation
     */
    public String getConfigurationFileLocation() {
        // Set by initDataMembers and never changed by the shown setters.
        return configurationFileLocation;
    }

    /**
     * @return the DASH_TAG
     */
    public String getDASH_TAG() {
        return DASH_KEY;
    }

    /**
     * @return the DO_NOT_REMOVE_TAG
     */
    public String getDO_NOT_REMOVE_TAG() {
        return DO_NOT_REMOVE_KEY;
    }

    /**
     * @return the dashes
     */
    public boolean isDashes() {
        return dashes;
    }

    /**
     * @return the ERROR_BARS_TAG
     */
    public String getERROR_BARS_TAG() {
        return ERROR_BARS_KEY;
    }

    /**
     * @return the EXPORT_DIR_TAG
     */
    public String getEXPORT_DIR_TAG() {
        return EXPORT_DIR_KEY;
    }

    /**
     * @return the EXPORT_PLOT_FIL_TAG
     */
    public String getEXPORT_PLOT_FIL_TAG() {
        return EXPORT_PLOT_FIL_KEY;
    }

    /**
     * @return the EXPORT_TABLE_FIL_TAG
     */
    public String getEXPORT_TABLE_FIL_TAG() {
        return EXPORT_TABLE_FIL_KEY;
    }

    /**
     * @return the errorbars
     */
    public boolean isErrorbars() {
        return errorbars;
    }

    /**
     * @return the FAST_RENDER_TAG
     */
    public String getFAST_RENDER_TAG() {
        // Exposes the key string for fast rendering, which neither save method writes.
        return FAST_RENDER_KEY;
    }

    /**
     * @return the FILE_NAME_TAG
     */
    public String getFILE_NAME_TAG() {
        return FILE_NAME_KEY;
    }

    /**
     * @return the FILE_TITLE_TAG
     */
    public String getFILE_TITLE_TAG() {
        return FILE_TITLE_KEY;
    }

    /**
     * @return the IMPULSES_TAG
     */
    public String getIMPULSES_TAG() {
        return IMPULSES_KEY;
    }

    /**
     * @return the impulses
     */
    public boolean isImpulses() {
        return impulses;
    }

    /**
     * @return the LINES_TAG
     */
    public String getLINES_TAG() {
        return LINES_KEY;
    }

    /**
     * @return the LINE_WIDTH_TAG
     */
    public String getLINE_WIDTH_TAG() {
        return LINE_WIDTH_KEY;
    }

    /**
     * @return the lines
     */
    public boolean isLines() {
        return lines;
    }

    /**
     * @return the linewidth
     */
    public float getLinewidth() {
        // Above zero after any load, since both loaders reject other widths.
        return linewidth;
    }

    /**
     * @return the MARKS_TAG
     */
    public String getMARKS_TAG() {
        return MARKS_KEY;
    }

    /**
     * @return the MORE_GRID_TAG
     */
    public String getMORE_GRID_TAG() {
        return MORE_GRID_KEY;
    }

    /**
     * @return the MOVE_LEGEND_TAG
     */
    public String getMOVE_LEGEND_TAG() {
        return MOVE_LEGEND_KEY;
    }

    /**
     * @return the marks
     */
    public String getMarks() {
        return marks;
    }

    /**
     * @return the moregrid
     */
    public boolean isMoregrid() {
        return moregrid;
    }

    /**
     * @return the movelegend
     */
    public boolean isMovelegend() {
        return movelegend;
    }

    /**
     * @return the OPEN_DIR_TAG
     */
    public String getOPEN_DIR_TAG() {
        return OPEN_DIR_KEY;
    }

    /**
     * @return the OPEN_FIL_TAG
     */
    public String getOPEN_FIL_TAG() {
        return OPEN_FIL_KEY;
    }

    /**
     * @return the openBrowserCommand
     */
    public String getOpenBrowserCommand() {
        return openBrowserCommand;
    }

    /**
     * @return the PLOT_SCALE_3D_TAG
     */
    public String getPLOT_SCALE_3D_TAG() {
        return PLOT_SCALE_3D_KEY;
    }

    /**
     * @return the PLOT_SPARS_3D_TAG
     */
    public String getPLOT_SPARS_3D_TAG() {
        return PLOT_SPARS_3D_KEY;
    }

    /**
     * @return the PLOT_TRANS_3D_TAG
     */
    public String getPLOT_TRANS_3D_TAG() {
        return PLOT_TRANS_3D_KEY;
    }

    /**
     * @return the PLOT_TYPE_3D_TAG
     */
    public String getPLOT_TYPE_3D_TAG() {
        return PLOT_TYPE_3D_KEY;
    }

    /**
     * @return the PLOT_VIEW_3D_TAG
     */
    public String getPLOT_VIEW_3D_TAG() {
        return PLOT_VIEW_3D_KEY;
    }

    /**
     * @return the plotScale3d
     */
    public float getPlotScale3d() {
        return plotScale3d;
    }

    /**
     * @return the plotSpars3d
     */
    public int getPlotSpars3d() {
        return plotSpars3d;
    }

    /**
     * @return the plotTrans3d
     */
    public int getPlotTrans3d() {
        return plotTrans3d;
    }

    /**
     * @return the plotType3d
     */
    public String getPlotType3d() {
        // Stored with the case the file had, so compare it ignoring case.
        return plotType3d;
    }

    /**
     * @return the plotView3d
     */
    public String getPlotView3d() {
        return plotView3d;
    }

    /**
     * @return the plotXRot
     */
    public int getPlotXRot() {
        // Within 0 to 359 after a load; setPlotXRot stores any value.
        return plotXRot;
    }

    /**
     * @return the plotYRot
     */
    public int getPlotYRot() {
        // The stored angle; the 3D apply method shifts it by -90 before use.
        return plotYRot;
    }

    /**
     * @return the plotZRot
     */
    public int getPlotZRot() {
        return plotZRot;
    }

    /**
     * @return the TEXT_COLOR_2D_TAG
     */
    public String getTEXT_COLOR_2D_TAG() {
        return TEXT_COLOR_2D_KEY;
    }

    /**
     * @return the TEXT_COLOR_3D_TAG
     */
    public String getTEXT_COLOR_3D_TAG() {
        return TEXT_COLOR_3D_KEY;
    }

    /**
     * @return the textColor2d
     */
    public Color getTextColor2d() {
        return textColor2d;
    }

    /**
     * @return the textColor3d
     */
    public Color getTextColor3d() {
        return textColor3d;
    }

    /**
     * @return the USE_LETH_TAG
     */
    public String getUSE_LETH_TAG() {
        return USE_LETH_KEY;
    }

    /**
     * @return the XGRID_TAG
     */
    public String getXGRID_TAG() {
        return XGRID_KEY;
    }

    /**
     * @return the XLOG_TAG
     */
    public String getXLOG_TAG() {
        return XLOG_KEY;
    }

    /**
     * @return the X_ROT_TAG
     */
    public String getX_ROT_TAG() {
        return X_ROT_KEY;
    }

    /**
     * @return the xgrid
     */
    public boolean isXgrid() {
        return xgrid;
    }

    /**
     * @return the xlog
     */
    public boolean isXlog() {
        return xlog;
    }

    /**
     * @return the YGRID_TAG
     */
    public String getYGRID_TAG() {
        return YGRID_KEY;
    }

    /**
     * @return the YLOG_TAG
     */
    public String getYLOG_TAG() {
        return YLOG_KEY;
    }

    /**
     * @return the Y_ROT_TAG
     */
    public String getY_ROT_TAG() {
        return Y_ROT_KEY;
    }

    /**
     * @return the ygrid
     */
    public boolean isYgrid() {
        return ygrid;
    }

    /**
     * @return the ylog
     */
    public boolean isYlog() {
        return ylog;
    }

    /**
     * @return the Z_ROT_TAG
     */
    public String getZ_ROT_TAG() {
        return Z_ROT_KEY;
    }

    /**
     * @return the plotAmpxP0
     */
    public boolean isPlotAmpxP0() {
        return plotAmpxP0;
    }

    /**
     * @return the plotAmpxP1
     */
    public boolean isPlotAmpxP1() {
        return plotAmpxP1;
    }

    /**
     * @return the plotCoverxCoCo
     */
    public boolean isPlotCoverxCoCo() {
        return plotCoverxCoCo;
    }

    /**
     * @return the plotCoverxStdDev
     */
    public boolean isPlotCoverxStdDev() {
        return plotCoverxStdDev;
    }

    /**
     * @param backColor2d
     *            the backColor2d to set
     */
    public void setBackColor2d(Color backColor2d) {
        this.backColor2d = backColor2d;
    }

    /**
     * @param bars
     *            the bars to set
     */
    public void setBars(boolean bars) {
        this.bars = bars;
    }

    /**
     * @param backColor3d
     *            the backColor3d to set
     */
    public void setBackColor3d(Color backColor3d) {
        this.backColor3d = backColor3d;
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(boolean color) {
        this.color = color;
    }

    /**
     * @param dashes
     *            the dashes to set
     */
    public void setDashes(boolean dashes) {
        this.dashes = dashes;
    }

    /**
     * @param errorbars
     *            the errorbars to set
     */
    public void setErrorbars(boolean errorbars) {
        this.errorbars = errorbars;
    }

    /**
     * @param impulses
     *            the impulses to set
     */
    public void setImpulses(boolean impulses) {
        this.impulses = impulses;
    }

    /**
     * @param lines
     *            the lines to set
     */
    public void setLines(boolean lines) {
        this.lines = lines;
    }

    /**
     * @param linewidth
     *            the linewidth to set
     */
    public void setLinewidth(float linewidth) {
        // Stores any float. Both loaders reject zero and below, so a non-positive width saved from
        // here stops the next load at this key.
        this.linewidth = linewidth;
    }

    /**
     * @param marks
     *            the marks to set
     */
    public void setMarks(String marks) {
        // Any text is stored; neither loader checks the marks value.
        this.marks = marks;
    }

    /**
     * @param moregrid
     *            the moregrid to set
     */
    public void setMoregrid(boolean moregrid) {
        this.moregrid = moregrid;
    }

    /**
     * @param movelegend
     *            the movelegend to set
     */
    public void setMovelegend(boolean movelegend) {
        this.movelegend = movelegend;
    }

    /**
     * @param openBrowserCommand
     *            the openBrowserCommand to set
     */
    public void setOpenBrowserCommand(String openBrowserCommand) {
        // Stored verbatim; default commands end in a space, and the tab reader keeps spaces
        // because only tabs split a line.
        this.openBrowserCommand = openBrowserCommand;
    }

    /**
     * @param plotAmpxP0
     *            the plotAmpxP0 to set
     */
    public void setPlotAmpxP0(boolean plotAmpxP0) {
        this.plotAmpxP0 = plotAmpxP0;
    }

    /**
     * @param plotAmpxP1
     *            the plotAmpxP1 to set
     */
    public void setPlotAmpxP1(boolean plotAmpxP1) {
        this.plotAmpxP1 = plotAmpxP1;
    }

    /**
     * @param plotCoverxCoCo
     *            the plotCoverxCoCo to set
     */
    public void setPlotCoverxCoCo(boolean plotCoverxCoCo) {
        this.plotCoverxCoCo = plotCoverxCoCo;
    }

    /**
     * @param plotCoverxStdDev
     *            the plotCoverxStdDev to set
     */
    public void setPlotCoverxStdDev(boolean plotCoverxStdDev) {
        this.plotCoverxStdDev = plotCoverxStdDev;
    }

    /**
     * @param plotScale3d
     *            the plotScale3d to set
     */
    public void setPlotScale3d(float plotScale3d) {
        // Loaders reject zero, negatives and NaN; this setter stores any float.
        this.plotScale3d = plotScale3d;
    }

    /**
     * @param plotSpars3d
     *            the plotSpars3d to set
     */
    public void setPlotSpars3d(int plotSpars3d) {
        // Loaders require a value above zero; this setter stores any int.
        this.plotSpars3d = plotSpars3d;
    }

    /**
     * @param plotTrans3d
     *            the plotTrans3d to set
     */
    public void setPlotTrans3d(int plotTrans3d) {
        // Callers keep it within 0 to 100, the range the loaders enforce; the 3D apply method
        // divides it by 100F.
        this.plotTrans3d = plotTrans3d;
    }

    /**
     * @param plotType3d
     *            the plotType3d to set
     */
    public void setPlotType3d(String plotType3d) {
        // Any text is stored. Loaders accept only lego or surf, and the 3D apply method acts only
        // on those words in any case, leaving the builder's type alone otherwise.
        this.plotType3d = plotType3d;
    }

    /**
     * @param plotView3d
     *            the plotView3d to set
     */
    public void setPlotView3d(String plotView3d) {
        // Any text is stored; the 3D apply method treats everything except "par" in any case as
        // the non-parallel view.
        this.plotView3d = plotView3d;
    }

    /**
     * @param plotXRot
     *            the plotXRot to set
     */
    public void setPlotXRot(int plotXRot) {
        // Stored as given, without the folding into 0 to 359 that the loaders apply; the 3D apply
        // method passes x through unchanged.
        this.plotXRot = plotXRot;
    }

    /**
     * @param plotYRot
     *            the plotYRot to set
     */
    public void setPlotYRot(int plotYRot) {
        // Stored as given; the 3D apply method folds y minus 90 into 0 to 359 itself.
        this.plotYRot = plotYRot;
    }

    /**
     * @param plotZRot
     *            the plotZRot to set
     */
    public void setPlotZRot(int plotZRot) {
        // Stored as given; z minus 90 is folded by the 3D apply method.
        this.plotZRot = plotZRot;
    }

    /**
     * @param textColor2d
     *            the textColor2d to set
     */
    public void setTextColor2d(Color textColor2d) {
        this.textColor2d = textColor2d;
    }

    /**
     * @param textColor3d
     *            the textColor3d to set
     */
    public void setTextColor3d(Color textColor3d) {
        this.textColor3d = textColor3d;
    }

    /**
     * @param xgrid
     *            the xgrid to set
     */
    public void setXgrid(boolean xgrid) {
        this.xgrid = xgrid;
    }

    /**
     * @param xlog
     *            the xlog to set
     */
    public void setXlog(boolean xlog) {
        this.xlog = xlog;
    }

    /**
     * @param ygrid
     *            the ygrid to set
     */
    public void setYgrid(boolean ygrid) {
        this.ygrid = ygrid;
    }

    /**
     * @param ylog
     *            the ylog to set
     */
    public void setYlog(boolean ylog) {
        this.ylog = ylog;
    }

    /**
     * @return the grid
     */
    public boolean isGrid() {
        return grid;
    }

    /**
     * @param grid
     *            the grid to set
     */
    public void setGrid(boolean grid) {
        this.grid = grid;
    }

    /**
     * @return the BOLD_ITALIC_STYLE_TAG
     */
    public String getBOLD_ITALIC_STYLE_TAG() {
        return BOLD_ITALIC_STYLE_KEY;
    }

    /**
     * @return the BOLD_STYLE_TAG
     */
    public String getBOLD_STYLE_TAG() {
        return BOLD_STYLE_KEY;
    }

    /**
     * @return the ITALIC_STYLE_TAG
     */
    public String getITALIC_STYLE_TAG() {
        return ITALIC_STYLE_KEY;
    }

    /**
     * @return the GRID_TAG
     */
    public String getGRID_TAG() {
        return GRID_KEY;
    }

    /**
     * @return the MENU_FONT_SIZE_TAG
     */
    public String getMENU_FONT_SIZE_TAG() {
        return MENU_FONT_SIZE_KEY;
    }

    /**
     * @return the MENU_FONT_STYLE_TAG
     */
    public String getMENU_FONT_STYLE_TAG() {
        return MENU_FONT_STYLE_KEY;
    }

    /**
     * @return the MENU_FONT_TITLE_TAG
     */
    public String getMENU_FONT_TITLE_TAG() {
        return MENU_FONT_TITLE_KEY;
    }

    /**
     * @return the menuFontSize
     */
    public int getMenuFontSize() {
        return menuFontSize;
    }

    /**
     * @return the menuFontStyle
     */
    public int getMenuFontStyle() {
        return menuFontStyle;
    }

    /**
     * @return the menuFontTitle
     */
    public String getMenuFontTitle() {
        return menuFontTitle;
    }

    /**
     * @return the PLAIN_STYLE_TAG
     */
    public String getPLAIN_STYLE_TAG() {
        return PLAIN_STYLE_KEY;
    }

    /**
     * @param menuFontSize
     *            the menuFontSize to set
     */
    public void setMenuFontSize(int menuFontSize) {
        // Rebuilds menuFont from the new size and the stored family and style, so the Font and its
        // parts stay in step.
        this.menuFontSize = menuFontSize;
        menuFont = new Font(menuFontTitle, menuFontStyle, menuFontSize);
    }

    /**
     * @param menuFontStyle
     *            the menuFontStyle to set
     */
    public void setMenuFontStyle(int menuFontStyle) {
        this.menuFontStyle = menuFontStyle;
        // Uses the parameter for the style and the fields for family and size when rebuilding.
        menuFont = new Font(menuFontTitle, menuFontStyle, menuFontSize);
    }

    /**
     * @param menuFontTitle
     *            the menuFontTitle to set
     */
    public void setMenuFontTitle(String menuFontTitle) {
        this.menuFontTitle = menuFontTitle;
        // A family name the platform does not know still yields a Font, as java.awt.Font falls
        // back to a default face.
        menuFont = new Font(menuFontTitle, menuFontStyle, menuFontSize);
    }

    /**
     * @param titleFontTitle
     *            the titleFontTitle to set
     */
    public void setTitleFontTitle(String titleFontTitle) {
        this.titleFontTitle = titleFontTitle;
        // Rebuilds titleFont from the new family and the stored style and size.
        titleFont = new Font(titleFontTitle, titleFontStyle, titleFontSize);
    }

    /**
     * @param titleFontStyle
     *            the titleFontStyle to set
     */
    public void setTitleFontStyle(int titleFontStyle) {
        this.titleFontStyle = titleFontStyle;
        // Rebuilds titleFont with the new style; callers pass a Font style int such as Font.BOLD,
        // which the save methods map back to a word.
        titleFont = new Font(titleFontTitle, titleFontStyle, titleFontSize);
    }

    /**
     * @param titleFontSize
     *            the titleFontSize to set
     */
    public void setTitleFontSize(int titleFontSize) {
        this.titleFontSize = titleFontSize;
        // Rebuilds titleFont with the new size.
        titleFont = new Font(titleFontTitle, titleFontStyle, titleFontSize);
    }

    /**
     * @param titleFont
     *            the titleFont to set
     */
    public void setTitleFont(Font titleFont) {
        // Splits a whole Font into its parts so the save methods, which write only the parts,
        // record it.
        this.titleFont = titleFont;
        this.titleFontTitle = titleFont.getFamily();
        this.titleFontSize = titleFont.getSize();
        this.titleFontStyle = titleFont.getStyle();
    }

    /**
     * @return the titleFontTitle
     */
    public String getTitleFontTitle() {
        return titleFontTitle;
    }

    /**
     * @return the titleFontStyle
     */
    public int getTitleFontStyle() {
        return titleFontStyle;
    }

    /**
     * @return the titleFontSize
     */
    public int getTitleFontSize() {
        return titleFontSize;
    }

    /**
     * @return the titleFont
     */
    public Font getTitleFont() {
        return titleFont;
    }

    /**
     * @return the TITLE_FONT_TITLE_TAG
     */
    public String getTITLE_FONT_TITLE_TAG() {
        return TITLE_FONT_TITLE_KEY;
    }

    /**
     * @return the TITLE_FONT_STYLE_TAG
     */
    public String getTITLE_FONT_STYLE_TAG() {
        return TITLE_FONT_STYLE_KEY;
    }

    /**
     * @return the TITLE_FONT_SIZE_TAG
     */
    public String getTITLE_FONT_SIZE_TAG() {
        return TITLE_FONT_SIZE_KEY;
    }

    /**
     * @return the LEGEND_FONT_SIZE_TAG
     */
    public String getLEGEND_FONT_SIZE_TAG() {
        return LEGEND_FONT_SIZE_KEY;
    }

    /**
     * @return the LEGEND_FONT_STYLE_TAG
     */
    public String getLEGEND_FONT_STYLE_TAG() {
        return LEGEND_FONT_STYLE_KEY;
    }

    /**
     * @return the LEGEND_FONT_TITLE_TAG
     */
    public String getLEGEND_FONT_TITLE_TAG() {
        return LEGEND_FONT_TITLE_KEY;
    }

    /**
     * @return the legendFont
     */
    public Font getLegendFont() {
        return legendFont;
    }

    /**
     * @return the legendFontSize
     */
    public int getLegendFontSize() {
        return legendFontSize;
    }

    /**
     * @return the legendFontStyle
     */
    public int getLegendFontStyle() {
        return legendFontStyle;
    }

    /**
     * @return the legendFontTitle
     */
    public String getLegendFontTitle() {
        return legendFontTitle;
    }

    /**
     * @param legendFont
     *            the legendFont to set
     */
    public void setLegendFont(Font legendFont) {
        // Keeps the Font as given and copies its family, size and style into the saved fields.
        this.legendFont = legendFont;
        this.legendFontTitle = legendFont.getFamily();
        this.legendFontSize = legendFont.getSize();
        this.legendFontStyle = legendFont.getStyle();
    }

    /**
     * @param legendFontSize
     *            the legendFontSize to set
     */
    public void setLegendFontSize(int legendFontSize) {
        this.legendFontSize = legendFontSize;
        // Rebuilds legendFont whenever one of its parts changes.
        this.legendFont = new Font(legendFontTitle, legendFontStyle, legendFontSize);
    }

    /**
     * @param legendFontStyle
     *            the legendFontStyle to set
     */
    public void setLegendFontStyle(int legendFontStyle) {
        this.legendFontStyle = legendFontStyle;
        this.legendFont = new Font(legendFontTitle, legendFontStyle, legendFontSize);
    }

    /**
     * @param legendFontTitle
     *            the legendFontTitle to set
     */
    public void setLegendFontTitle(String legendFontTitle) {
        this.legendFontTitle = legendFontTitle;
        this.legendFont = new Font(legendFontTitle, legendFontStyle, legendFontSize);
    }

    /**
     * @param tickFont2DTitle
     *            the tickFont2DTitle to set
     */
    public void setTickFont2DTitle(String tickFont2DTitle) {
        this.tickFont2DTitle = tickFont2DTitle;
        // Rebuilds the 2D tick font from the new family and the stored style and size.
        tickFont2D = new Font(tickFont2DTitle, tickFont2DStyle, tickFont2DSize);
    }

    /**
     * @param tickFont2DStyle
     *            the tickFont2DStyle to set
     */
    public void setTickFont2DStyle(int tickFont2DStyle) {
        this.tickFont2DStyle = tickFont2DStyle;
        tickFont2D = new Font(tickFont2DTitle, tickFont2DStyle, tickFont2DSize);
    }

    /**
     * @param tickFont2DSize
     *            the tickFont2DSize to set
     */
    public void setTickFont2DSize(int tickFont2DSize) {
        this.tickFont2DSize = tickFont2DSize;
        tickFont2D = new Font(tickFont2DTitle, tickFont2DStyle, tickFont2DSize);
    }

    /**
     * @param tickFont2D
     *            the tickFont2D to set
     */
    public void setTickFont2D(Font tickFont2D) {
        // Splits the given 2D tick Font into the three saved fields.
        this.tickFont2D = tickFont2D;
        this.tickFont2DTitle = tickFont2D.getFamily();
        this.tickFont2DSize = tickFont2D.getSize();
        this.tickFont2DStyle = tickFont2D.getStyle();
    }

    /**
     * @return the tickFont2DTitle
     */
    public String getTickFont2DTitle() {
        return tickFont2DTitle;
    }

    /**
     * @return the tickFont2DStyle
     */
    public int getTickFont2DStyle() {
        return tickFont2DStyle;
    }

    /**
     * @return the tickFont2DSize
     */
    public int getTickFont2DSize() {
        return tickFont2DSize;
    }

    /**
     * @return the tickFont2D
     */
    public Font getTickFont2D() {
        return tickFont2D;
    }

    /**
     * @return the TICK_FONT_2D_TITLE_TAG
     */
    public String getTICK_FONT_2D_TITLE_TAG() {
        return TICK_FONT_2D_TITLE_KEY;
    }

    /**
     * @return the TICK_FONT_2D_STYLE_TAG
     */
    public String getTICK_FONT_2D_STYLE_TAG() {
        return TICK_FONT_2D_STYLE_KEY;
    }

    /**
     * @return the TICK_FONT_2D_SIZE_TAG
     */
    public String getTICK_FONT_2D_SIZE_TAG() {
        return TICK_FONT_2D_SIZE_KEY;
    }

    /**
     * @return the LABEL_FONT_2D_SIZE_TAG
     */
    public String getLABEL_FONT_2D_SIZE_TAG() {
        return LABEL_FONT_2D_SIZE_KEY;
    }

    /**
     * @return the LABEL_FONT_2D_STYLE_TAG
     */
    public String getLABEL_FONT_2D_STYLE_TAG() {
        return LABEL_FONT_2D_STYLE_KEY;
    }

    /**
     * @return the LABEL_FONT_2D_TITLE_TAG
     */
    public String getLABEL_FONT_2D_TITLE_TAG() {
        return LABEL_FONT_2D_TITLE_KEY;
    }

    /**
     * @return the labelFont2D
     */
    public Font getLabelFont2D() {
        return labelFont2D;
    }

    /**
     * @return the labelFont2DSize
     */
    public int getLabelFont2DSize() {
        return labelFont2DSize;
    }

    /**
     * @return the labelFont2DStyle
     */
    public int getLabelFont2DStyle() {
        return labelFont2DStyle;
    }

    /**
     * @return the labelFont2DTitle
     */
    public String getLabelFont2DTitle() {
        return labelFont2DTitle;
    }

    /**
     * @param labelFont2D
     *            the labelFont2D to set
     */
    public void setLabelFont2D(Font labelFont2D) {
        // Splits the given 2D label Font into the three saved fields.
        this.labelFont2D = labelFont2D;
        this.labelFont2DTitle = labelFont2D.getFamily();
        this.labelFont2DSize = labelFont2D.getSize();
        this.labelFont2DStyle = labelFont2D.getStyle();
    }

    /**
     * @param labelFont2DSize
     *            the labelFont2DSize to set
     */
    public void setLabelFont2DSize(int labelFont2DSize) {
        this.labelFont2DSize = labelFont2DSize;
        // Rebuilds the 2D label font with the new size.
        this.labelFont2D = new Font(labelFont2DTitle, labelFont2DStyle, labelFont2DSize);
    }

    /**
     * @param labelFont2DStyle
     *            the labelFont2DStyle to set
     */
    public void setLabelFont2DStyle(int labelFont2DStyle) {
        this.labelFont2DStyle = labelFont2DStyle;
        this.labelFont2D = new Font(labelFont2DTitle, labelFont2DStyle, labelFont2DSize);
    }

    /**
     * @param labelFont2DTitle
     *            the labelFont2DTitle to set
     */
    public void setLabelFont2DTitle(String labelFont2DTitle) {
        this.labelFont2DTitle = labelFont2DTitle;
        this.labelFont2D = new Font(labelFont2DTitle, labelFont2DStyle, labelFont2DSize);
    }

    /**
     * @param labelFont3DTitle
     *            the labelFont3DTitle to set
     */
    public void setLabelFont3DTitle(String labelFont3DTitle) {
        this.labelFont3DTitle = labelFont3DTitle;
        // Rebuilds the 3D label font with the new family.
        this.labelFont3D = new Font(labelFont3DTitle, labelFont3DStyle, labelFont3DSize);
    }

    /**
     * @param labelFont3DStyle
     *            the labelFont3DStyle to set
     */
    public void setLabelFont3DStyle(int labelFont3DStyle) {
        this.labelFont3DStyle = labelFont3DStyle;
        this.labelFont3D = new Font(labelFont3DTitle, labelFont3DStyle, labelFont3DSize);
    }

    /**
     * @param labelFont3DSize
     *            the labelFont3DSize to set
     */
    public void setLabelFont3DSize(int labelFont3DSize) {
        this.labelFont3DSize = labelFont3DSize;
        this.labelFont3D = new Font(labelFont3DTitle, labelFont3DStyle, labelFont3DSize);
    }

    /**
     * @param labelFont3D
     *            the labelFont3D to set
     */
    public void setLabelFont3D(Font labelFont3D) {
        // Splits the given 3D label Font into the three saved fields.
        this.labelFont3D = labelFont3D;
        this.labelFont3DTitle = labelFont3D.getFamily();
        this.labelFont3DSize = labelFont3D.getSize();
        this.labelFont3DStyle = labelFont3D.getStyle();
    }

    /**
     * @return the labelFont3DTitle
     */
    public String getLabelFont3DTitle() {
        return labelFont3DTitle;
    }

    /**
     * @return the labelFont3DStyle
     */
    public int getLabelFont3DStyle() {
        return labelFont3DStyle;
    }

    /**
     * @return the labelFont3DSize
     */
    public int getLabelFont3DSize() {
        return labelFont3DSize;
    }

    /**
     * @return the labelFont3D
     */
    public Font getLabelFont3D() {
        return labelFont3D;
    }

    /**
     * @return the LABEL_FONT_3D_TITLE_TAG
     */
    public String getLABEL_FONT_3D_TITLE_TAG() {
        return LABEL_FONT_3D_TITLE_KEY;
    }

    /**
     * @return the LABEL_FONT_3D_STYLE_TAG
     */
    public String getLABEL_FONT_3D_STYLE_TAG() {
        return LABEL_FONT_3D_STYLE_KEY;
    }

    /**
     * @return the LABEL_FONT_3D_SIZE_TAG
     */
    public String getLABEL_FONT_3D_SIZE_TAG() {
        return LABEL_FONT_3D_SIZE_KEY;
    }

    /**
     * @return the TICK_FONT_3D_SIZE_TAG
     */
    public String getTICK_FONT_3D_SIZE_TAG() {
        return TICK_FONT_3D_SIZE_KEY;
    }

    /**
     * @return the TICK_FONT_3D_STYLE_TAG
     */
    public String getTICK_FONT_3D_STYLE_TAG() {
        return TICK_FONT_3D_STYLE_KEY;
    }

    /**
     * @return the TICK_FONT_3D_TITLE_TAG
     */
    public String getTICK_FONT_3D_TITLE_TAG() {
        return TICK_FONT_3D_TITLE_KEY;
    }

    /**
     * @return the tickFont3D
     */
    public Font getTickFont3D() {
        return tickFont3D;
    }

    /**
     * @return the tickFont3DSize
     */
    public int getTickFont3DSize() {
        return tickFont3DSize;
    }

    /**
     * @return the tickFont3DStyle
     */
    public int getTickFont3DStyle() {
        return tickFont3DStyle;
    }

    /**
     * @return the tickFont3DTitle
     */
    public String getTickFont3DTitle() {
        return tickFont3DTitle;
    }

    /**
     * @param tickFont3D
     *            the tickFont3D to set
     */
    public void setTickFont3D(Font tickFont3D) {
        // Splits the given 3D tick Font into the three saved fields.
        this.tickFont3D = tickFont3D;
        this.tickFont3DTitle = tickFont3D.getFamily();
        this.tickFont3DSize = tickFont3D.getSize();
        this.tickFont3DStyle = tickFont3D.getStyle();
    }

    /**
     * @param tickFont3DSize
     *            the tickFont3DSize to set
     */
    public void setTickFont3DSize(int tickFont3DSize) {
        this.tickFont3DSize = tickFont3DSize;
        // Rebuilds the 3D tick font with the new size.
        this.tickFont3D = new Font(tickFont3DTitle, tickFont3DStyle, tickFont3DSize);
    }

    /**
     * @param tickFont3DStyle
     *            the tickFont3DStyle to set
     */
    public void setTickFont3DStyle(int tickFont3DStyle) {
        this.tickFont3DStyle = tickFont3DStyle;
        this.tickFont3D = new Font(tickFont3DTitle, tickFont3DStyle, tickFont3DSize);
    }

    /**
     * @param tickFont3DTitle
     *            the tickFont3DTitle to set
     */
    public void setTickFont3DTitle(String tickFont3DTitle) {
        this.tickFont3DTitle = tickFont3DTitle;
        this.tickFont3D = new Font(tickFont3DTitle, tickFont3DStyle, tickFont3DSize);
    }

    /**
     * @return the plotCoverxStdDevEnergy
     */
    public boolean isPlotCoverxStdDevEnergy() {
        return plotCoverxStdDevEnergy;
    }

    /**
     * @param plotCoverxStdDevEnergy
     *            the plotCoverxStdDevEnergy to set
     */
    public void setPlotCoverxStdDevEnergy(boolean plotCoverxStdDevEnergy) {
        // Not persisted, so it returns to false at every start.
        this.plotCoverxStdDevEnergy = plotCoverxStdDevEnergy;
    }

    /**
     * Sets the 3D plot's settings to the configuration file values
     * 
     * @param p3d
     *            3D plot to apply settings to
     */
    public void applyConfigurationFileToPlot(Plot3DBuilder p3d) {
        // Pushes the stored 3D options onto the builder in a fixed order: colours, view,
        // transparency and threshold, rotation, the coverx or ampx display, fonts, scale and type,
        // gray mode, and finally updatePlot after all of them.
        p3d.setForeground(this.textColor3d);
        p3d.setBackground(this.backColor3d);
        // Any view text other than "par", in any case, gives the non-parallel view.
        p3d.setParallel(this.plotView3d.equalsIgnoreCase(PLOT_VIEW_3D_PAR));
        // Percent to fraction: 25 becomes 0.25F.
        p3d.setTransLevel(this.plotTrans3d / 100F);
        p3d.setThreshold(this.plotSpars3d);

        // x is passed as stored; y and z are shifted by -90 and folded back into 0 to 359.
        int xRot = this.plotXRot;
        // With the default 30, y becomes -60 and then 300, about 5.236 radians.
        int yRot = this.plotYRot - 90;
        while (yRot < 0)
            yRot += 360;
        while (yRot >= 360)
            yRot -= 360;
        // With the default 180, z becomes 90, about 1.571 radians; a stored 45 would become -45
        // and then 315.
        int zRot = this.plotZRot - 90;
        while (zRot < 0)
            zRot += 360;
        while (zRot >= 360)
            zRot -= 360;

        // rotateAll takes radians as floats, converted from the folded degrees.
        p3d.rotateAll((float) Math.toRadians(xRot), (float) Math.toRadians(yRot), (float) Math.toRadians(zRot));

        // The builder receives all four display flags before the branch below decides which plot
        // call to make.
        p3d.setIsCoCo(this.plotCoverxCoCo);
        p3d.setStandDev(this.plotCoverxStdDev);
        p3d.setIsPlotP0(this.plotAmpxP0);
        p3d.setIsPlotP1(this.plotAmpxP1);

        // At most one of the coverx and ampx branches runs; a builder that is neither goes
        // straight on to the fonts.
        if (p3d.isCoverx()) {
            // The correlation coefficient replaces the plain data plot when it is chosen.
            if (plotCoverxCoCo) {
                p3d.plotCorrelationCoefficient();
            } else {
                p3d.plotData();

            }
            // With standard deviation on, it is plotted. Otherwise the current window is unsplit,
            // through the applet's own object in applet mode and through the WindowManager
            // singleton otherwise.
            if (plotCoverxStdDev) {
                p3d.plotStandardDeviation(false);
            } else {
                if (applet) {
                    p3d.getPlot().getJa().unsplitCurWindow();
                } else {
                    WindowManager wm = WindowManager.getWindowManager();
                    wm.unsplitCurWindow();
                }
            }
        } else if (p3d.isAmpx3D()) {
            // The special plot runs only when the builder's mode and the matching flag agree: a P0
            // probability plot needs plotAmpxP0, and a P1 angle plot needs plotAmpxP1.
            if (p3d.isP0Probability() && plotAmpxP0) {
                p3d.plotAmpxSpecial();
            } else if (p3d.isP1Angle() && plotAmpxP1) {
                p3d.plotAmpxSpecial();
            }
        }

        // 3D fonts go over as whole Font objects.
        p3d.getPlot().setTickFont(this.tickFont3D);
        p3d.getPlot().setLabelFont(this.labelFont3D);

        p3d.setScale(this.plotScale3d);
        // The type switch runs only when the builder is in the other state, so a plot that already
        // matches is left alone.
        if (plotType3d.equalsIgnoreCase(PLOT_TYPE_3D_LEGO)) {
            if (!p3d.isLego())
                p3d.switchToLego();
        } else if (plotType3d.equalsIgnoreCase(PLOT_TYPE_3D_SURF)) {
            if (p3d.isLego())
                p3d.switchToSurface();
        }
        // Gray mode comes from the stored boolean.
        p3d.getPlot().setGrayScale(isGrayscale3D());

        // Called after every setter above, so it sees the complete set of options.
        p3d.updatePlot();
    }

    /**
     * Sets the 2D plot's settings to the configuration file values
     * 
     * @param jpp
     *            2D plot to apply settings to
     */
    public void applyConfigurationFileToPlot(JavapenoPanel jpp) {
        // Copies every stored 2D option onto the panel's plot and then repaints. Log axes and
        // colours go to the panel itself, and the rest go to the plot object. Fonts go as family,
        // style and a size string, so 18 travels as "18".
        jpp.getPlot().setMarksStyle(marks);
        jpp.getPlot().setConnected(lines);
        jpp.getPlot().setImpulses(impulses);
        jpp.getPlot().setBars(bars);
        jpp.getPlot().setAdjustLegend(movelegend);
        jpp.getPlot().setGrid(grid);
        jpp.getPlot().setXGrid(xgrid);
        jpp.getPlot().setYGrid(ygrid);
        jpp.getPlot().setMoreGrid(moregrid);
        jpp.setXLog(xlog);
        jpp.setYLog(ylog);
        jpp.getPlot().setColor(color);
        jpp.getPlot().setLineWidth(linewidth);
        jpp.getPlot().setDash(dashes);
        jpp.setForeground(textColor2d);
        jpp.setBackground(backColor2d);
        jpp.getPlot().setTitleFont(titleFontTitle, titleFontStyle, Integer.toString(titleFontSize));
        jpp.getPlot().setTickFont(tickFont2DTitle, tickFont2DStyle, Integer.toString(tickFont2DSize));
        jpp.getPlot().setLabelFont(labelFont2DTitle, labelFont2DStyle, Integer.toString(labelFont2DSize));
        jpp.getPlot().setLegendFont(legendFontTitle, legendFontStyle, Integer.toString(legendFontSize));

        // Repaint after all options are in place.
        jpp.repaint();
    }

    /**
     * Restores the defaults in memory, then overwrites the file at Constants.RESOURCE_FILE_PATH in
     * the properties format. That is the same path initDataMembers puts in
     * configurationFileLocation.
     */
    public void resetConfigurationFile() throws IOException {
        // Restore the JpenoOptionsStore to its default values
        initDataMembers();

        // Restore the configuration file to the default values
        this.saveConfigurations(new File(Constants.RESOURCE_FILE_PATH));
    }

    /**
     * @return the grayScale3D
     */
    public boolean isGrayscale3D() {
        return grayScale3D;
    }

    /**
     * @param export3DGrayscale
     *            the grayScale3D to set
     */
    public void setGrayScale3D(boolean export3DGrayscale) {
        // Also called by initDataMembers; saved as the word gray or rgb.
        this.grayScale3D = export3DGrayscale;
    }

    /**
     * Sets whether a 3D plot should be plotted unit lethargy
     * 
     * @param unitLeth
     *            Boolean defining whether a 3D plot should be plotted with unit
     *            lethargy
     */
    public void setUnitLethargy3D(boolean unitLeth) {
        this.unitLethargy3D = unitLeth;
    }

    /**
     * Returns boolean defining whether a 3D plots should be plotted unit
     * lethargy
     * 
     * @return boolean defining whether a 3D plots should be plotted unit
     *         lethargy
     */
    public boolean isUnitLethargy3D() {
        return unitLethargy3D;
    }

    /**
     * Sets whether a 3D plot should be plotted unit energy
     * 
     * @param unitNRG
     *            Boolean defining whether a 3D plot should be plotted with unit
     *            energy
     */
    public void setUnitEnergy3D(boolean unitNRG) {
        this.unitEnergy3D = unitNRG;
    }

    /**
     * Returns boolean defining whether a 3D should be plotted unit energy
     * 
     * @return boolean defining whether a 3D plots should be plotted unit energy
     */
    public boolean isUnitEnergy3D() {
        return unitEnergy3D;
    }

    /**
     * @return the reqJarsLoc
     */
    public String getRequiredJarsLocation() {
        return reqJarsLoc;
    }

    /**
     * @param reqJarsLoc
     *            the reqJarsLoc to set
     */
    public void setRequiredJarsLocation(String reqJarsLoc) {
        // Stored verbatim; loaders likewise take the location without checking it.
        this.reqJarsLoc = reqJarsLoc;
    }

    /**
     * Gets the normalization factor to be used on the 2D plot
     * 
     * @return the normalization factor to be used on the 2D plot
     */
    public Plot.Normalization getNormalization2D() {
        return normalization2d;
    }

    /**
     * Sets the normalization factor to be used on the 2D plot
     * 
     * @param norm2d
     *            normalization factor to be used on the 2D plot
     */
    public void setNormalization2D(Plot.Normalization norm2d) {
        this.normalization2d = norm2d;
    }

    /**
     * @return the socketNumber
     */
    public int getSocketNumber() {
        return socketNumber;
    }

    /**
     * @param socketNumber
     *            the socketNumber to set
     */
    public void setSocketNumber(int socketNumber) {
        // The new port is stored first.
        this.socketNumber = socketNumber;

        // Outside applet mode, when the live server socket listens on a different port, it is
        // closed and set up again by JpenoUtilities. The isApplet test comes first, so applet mode
        // never asks the WindowManager for its socket. A failure is printed, and the new number
        // stays stored.
        if (!isApplet() && WindowManager.getWindowManager().getServerSocket().getLocalPort() != socketNumber) {
            WindowManager wm = WindowManager.getWindowManager();

            try {
                wm.getServerSocket().close();
                JpenoUtilities.setupServerSocket(wm.getServerSocket(), null);
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * @return the mac
     */
    public boolean isMac() {
        // Unboxes the flag that initDataMembers set from os.name.
        return mac;
    }

    /**
     * @return the file containing the list of the most recently used files
     *         opened
     */
    public String getMRUFileLocation() {
        return mruFile;
    }

    /**
     * Getter for opIndex, which starts at 0 and is never saved.
     */
    public int getOpIndex() {
        return opIndex;
    }

    public void setOpIndex(int opIndex) {
        this.opIndex = opIndex;
    }

    /**
     * Reads the configuration file and sets all the configurations for the file
     * 
     * @throws IOException
     */
    private void readConfigurationFile(File configurationFile) throws IOException {
        // A missing file first resets every option to its defaults.
        if (!configurationFile.exists())// if the config file does not exists
        // set the data members to the default
        // values
        {
            initDataMembers();
        }

        // Each line is expected as a key, a tab and a value, as writeConfigurationFile produces
        // them.
        BufferedReader br = new BufferedReader(new FileReader(configurationFile));
        String line = br.readLine();
        // Collects one message per bad line, so a single bad value does not stop the rest of the
        // file from being read.
        StringBuilder sb = new StringBuilder();

        while (line != null) {
            // Lower-cased copy used only to match keys; values come from the original line, so
            // their case is kept.
            String lcLine = line.toLowerCase();

            // Every branch signals a bad value with an IOException; the catch below turns it into
            // a collected message, and the loop goes on with the next line.
            try {
                // The chain stops at the first key the line starts with, so a new key that begins
                // with the text of an existing key must be tested before it.
                if (lcLine.startsWith(MARKS_KEY)) {
                    // StringTokenizer treats each run of tabs as one separator and skips empty
                    // tokens, so a line of marks, two tabs and dots yields the tokens marks and
                    // dots.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + MARKS_KEY + " needs to be followed by a tab");
                    }

                    // Drops the key token; the next token is the value.
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        // Only the first token after the key is used; text after a further tab is
                        // ignored.
                        this.marks = strTok.nextToken();
                    } else {
                        throw new IOException("Invalid Configuration File.  " + MARKS_KEY + " needs to have a value");
                    }

                } else if (lcLine.startsWith(LINES_KEY)) {
                    // The value must be on or off in any case: "ON" sets true, and "yes" adds an
                    // error message.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LINES_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.lines = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.lines = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + LINES_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + LINES_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(IMPULSES_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + IMPULSES_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        // Lower-casing the value lets "Off" match.
                        if (value.toLowerCase().equals("on")) {
                            this.impulses = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.impulses = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + IMPULSES_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + IMPULSES_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(BARS_KEY)) {
                    // A line holding only "bars" has no value token and adds the needs-a-value
                    // message.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + BARS_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.bars = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.bars = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + BARS_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + BARS_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(MOVE_LEGEND_KEY)) {
                    // Matched as one word; "move legend" with a space matches no key and is
                    // reported as an unexpected tag.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + MOVE_LEGEND_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.movelegend = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.movelegend = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + MOVE_LEGEND_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + MOVE_LEGEND_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(GRID_KEY)) {
                    // Reached only by lines starting with "grid"; xgrid, ygrid and moregrid lines
                    // have their own branches.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + GRID_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.grid = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.grid = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + GRID_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + GRID_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(YGRID_KEY)) {
                    // Tested before xgrid; neither key is a prefix of the other, so the order is
                    // free.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + YGRID_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.ygrid = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.ygrid = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + YGRID_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + YGRID_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(XGRID_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + XGRID_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.xgrid = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.xgrid = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + XGRID_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + XGRID_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(MORE_GRID_KEY)) {
                    // moregrid is matched by its full word, not by the "grid" branch above.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + MORE_GRID_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.moregrid = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.moregrid = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + MORE_GRID_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + MORE_GRID_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(XLOG_KEY)) {
                    // A trailing space after the value, as in "off ", stays in the token and fails
                    // the comparison.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + XLOG_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.xlog = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.xlog = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + XLOG_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + XLOG_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(YLOG_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + YLOG_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.ylog = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.ylog = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + YLOG_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + YLOG_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(COLOR_KEY)) {
                    // The colour flag uses the same on and off words.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + XGRID_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.color = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.color = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + COLOR_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + COLOR_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LINE_WIDTH_KEY)) {
                    // An IOException for a non-positive width is thrown inside the try, escapes
                    // its NumberFormatException catch and reaches the per-line catch.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LINE_WIDTH_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            // Float.parseFloat also accepts forms such as "2" or "1.5e0".
                            float lw = Float.parseFloat(value);

                            if (lw <= 0) {
                                throw new IOException("Invalid Configuration File.  " + LINE_WIDTH_KEY + " needs to be a float >0");
                            }

                            this.linewidth = lw;

                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + LINE_WIDTH_KEY + " needs to be a float\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LINE_WIDTH_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(DASH_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + DASH_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.dashes = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.dashes = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + DASH_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + DASH_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(ERROR_BARS_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + ERROR_BARS_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.errorbars = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.errorbars = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + ERROR_BARS_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + ERROR_BARS_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TEXT_COLOR_2D_KEY)) {
                    // Color.decode takes the "0x" form that colorToHex writes; "#ff0000" and a
                    // plain decimal such as "16711680" decode too.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TEXT_COLOR_2D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            this.textColor2d = Color.decode(value);
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + TEXT_COLOR_2D_KEY + " need to be a hex string.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TEXT_COLOR_2D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(BACK_COLOR_2D_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + BACK_COLOR_2D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            this.backColor2d = Color.decode(value);
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + BACK_COLOR_2D_KEY + " need to be a hex string.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + BACK_COLOR_2D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TEXT_COLOR_3D_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TEXT_COLOR_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            this.textColor3d = Color.decode(value);
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + TEXT_COLOR_3D_KEY + " need to be a hex string.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TEXT_COLOR_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(BACK_COLOR_3D_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + BACK_COLOR_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            this.backColor3d = Color.decode(value);
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + BACK_COLOR_3D_KEY + " need to be a hex string.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + BACK_COLOR_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(PLOT_TYPE_3D_KEY)) {
                    // The value is compared in lower case but stored with its original case.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + PLOT_TYPE_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals(PLOT_TYPE_3D_LEGO)) {
                            this.plotType3d = value;
                        } else if (value.toLowerCase().equals(PLOT_TYPE_3D_SURF)) {
                            this.plotType3d = value;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + PLOT_TYPE_3D_KEY + " value should be lego or surf");
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + PLOT_TYPE_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(PLOT_VIEW_3D_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + PLOT_VIEW_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals(PLOT_VIEW_3D_PER)) {
                            this.plotView3d = value;
                        } else if (value.toLowerCase().equals(PLOT_VIEW_3D_PAR)) {
                            this.plotView3d = value;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + PLOT_VIEW_3D_KEY + " value should be par or per");
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + PLOT_VIEW_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(PLOT_TRANS_3D_KEY)) {
                    // Accepts 0 to 100 inclusive.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + PLOT_TRANS_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt < 0 || tInt > 100) {
                                throw new IOException("Invalid Configuration File.  " + PLOT_TRANS_3D_KEY + " needs to be in the range [0,100].");
                            }
                            this.plotTrans3d = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + PLOT_TRANS_3D_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + PLOT_TRANS_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(PLOT_SPARS_3D_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + PLOT_SPARS_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt <= 0) {
                                throw new IOException("Invalid Configuration File.  " + PLOT_SPARS_3D_KEY + " needs to be >0.");
                            }
                            this.plotSpars3d = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + PLOT_SPARS_3D_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + PLOT_SPARS_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(PLOT_SCALE_3D_KEY)) {
                    // "NaN" parses as a float but fails !(x > 0) and is reported.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + PLOT_SCALE_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            float tFlt = Float.parseFloat(value);
                            if (!(tFlt > 0)) {
                                throw new IOException("Invalid Configuration File.  " + PLOT_SCALE_3D_KEY + " needs to be >0.");
                            }
                            this.plotScale3d = tFlt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + PLOT_SCALE_3D_KEY + " needs to be a float.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + PLOT_SCALE_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(X_ROT_KEY)) {
                    // -90 folds to 270, and 360 folds to 0.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + X_ROT_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            while (tInt < 0)
                                tInt += 360;
                            while (tInt >= 360)
                                tInt -= 360;
                            this.plotXRot = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + X_ROT_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + X_ROT_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(Y_ROT_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + Y_ROT_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            while (tInt < 0)
                                tInt += 360;
                            while (tInt >= 360)
                                tInt -= 360;
                            this.plotYRot = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + Y_ROT_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + Y_ROT_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(Z_ROT_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + Z_ROT_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            while (tInt < 0)
                                tInt += 360;
                            while (tInt >= 360)
                                tInt -= 360;
                            this.plotZRot = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + Z_ROT_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + Z_ROT_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(COV_STD_DEV_KEY)) {
                    // Only this flag reads show or hide; "on" is an error here.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + COV_STD_DEV_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("show")) {
                            this.plotCoverxStdDev = true;
                        } else if (value.toLowerCase().equals("hide")) {
                            this.plotCoverxStdDev = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + COV_STD_DEV_KEY + " value should be show or hide.");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + COV_STD_DEV_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(COV_CO_CO_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + COV_CO_CO_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.plotCoverxCoCo = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.plotCoverxCoCo = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + COV_CO_CO_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + COV_CO_CO_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(AMPX_P0_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + AMPX_P0_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.plotAmpxP0 = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.plotAmpxP0 = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + AMPX_P0_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + AMPX_P0_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(AMPX_P1_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + AMPX_P1_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("on")) {
                            this.plotAmpxP1 = true;
                        } else if (value.toLowerCase().equals("off")) {
                            this.plotAmpxP1 = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + AMPX_P1_KEY + " value should be either on or off");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + AMPX_P1_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(FILE_TITLE_KEY)) {
                    // This flag uses true or false; "on" is an error here.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + FILE_TITLE_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("true")) {
                            this.useFileTitle = true;
                        } else if (value.toLowerCase().equals("false")) {
                            this.useFileTitle = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + FILE_TITLE_KEY + " value should be either true or false");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + FILE_TITLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(FILE_NAME_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + FILE_NAME_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("true")) {
                            this.useFileName = true;
                        } else if (value.toLowerCase().equals("false")) {
                            this.useFileName = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + FILE_NAME_KEY + " value should be either true or false");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + FILE_NAME_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(EXPORT_DIR_KEY)) {
                    // The path must already exist and be a directory when the file is read.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + EXPORT_DIR_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        File fyle = new File(value);

                        if (fyle.exists()) {
                            if (fyle.isDirectory()) {
                                this.exportDirectory = value;
                            } else {
                                throw new IOException("Invalid Configuration File.  " + EXPORT_DIR_KEY + " value is not a directory");
                            }
                        } else {
                            throw new IOException("Invalid Configuration File.  " + EXPORT_DIR_KEY + " value is not an existing directory");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + EXPORT_DIR_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(OPEN_DIR_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + EXPORT_DIR_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        File fyle = new File(value);

                        if (fyle.exists()) {
                            if (fyle.isDirectory()) {
                                this.openDirectory = value;
                            } else {
                                throw new IOException("Invalid Configuration File.  " + OPEN_DIR_KEY + " value is not " + "a directory");
                            }
                        } else {
                            throw new IOException("Invalid Configuration File.  " + OPEN_DIR_KEY + " value is not an " + "existing directory");
                        }

                    } else {
                        throw new IOException("Invalid Configuration File.  " + OPEN_DIR_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(EXPORT_PLOT_FIL_KEY)) {
                    // Zero is a valid filter index; negatives are errors.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + EXPORT_PLOT_FIL_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt < 0) {
                                throw new IOException("Invalid Configuration File.  " + EXPORT_PLOT_FIL_KEY + " needs to be >=0.");
                            }
                            this.exportFilterIndex = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + EXPORT_PLOT_FIL_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + EXPORT_PLOT_FIL_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(OPEN_FIL_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + OPEN_FIL_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt < 0) {
                                throw new IOException("Invalid Configuration File.  " + OPEN_FIL_KEY + " needs to be >=0.");
                            }
                            this.openFileFilterIndex = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + OPEN_FIL_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + OPEN_FIL_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(USE_LETH_KEY)) {
                    // Accepts true or false in any case.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + USE_LETH_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("true")) {
                            this.useLethargy = true;
                        } else if (value.toLowerCase().equals("false")) {
                            this.useLethargy = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + USE_LETH_KEY + " value should be either true or false");
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + USE_LETH_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(DO_NOT_REMOVE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + DO_NOT_REMOVE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("true")) {
                            this.doNotRemove = true;
                        } else if (value.toLowerCase().equals("false")) {
                            this.doNotRemove = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + DO_NOT_REMOVE_KEY + " value should be either true or false");
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + DO_NOT_REMOVE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(EXPORT_TABLE_FIL_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + EXPORT_TABLE_FIL_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt < 0) {
                                throw new IOException("Invalid Configuration File.  " + EXPORT_TABLE_FIL_KEY + " needs to be >=0.");
                            }
                            this.tableExportFilterIndex = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + EXPORT_TABLE_FIL_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + EXPORT_TABLE_FIL_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(BROWSER_COMMAND_KEY)) {
                    // Everything up to the next tab is kept, spaces included, so a command ending
                    // in spaces keeps them.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + BROWSER_COMMAND_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        this.openBrowserCommand = strTok.nextToken();
                    } else {
                        throw new IOException("Invalid Configuration File.  " + BROWSER_COMMAND_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(MENU_FONT_SIZE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + MENU_FONT_SIZE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt <= 0) {
                                throw new IOException("Invalid Configuration File.  " + MENU_FONT_SIZE_KEY + " needs to be >0.");
                            }
                            this.menuFontSize = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + MENU_FONT_SIZE_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + MENU_FONT_SIZE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(MENU_FONT_TITLE_KEY)) {
                    // Family names may hold spaces, such as "Lucida Bright", since only tabs split
                    // the line.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + MENU_FONT_TITLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        this.menuFontTitle = value;
                    } else {
                        throw new IOException("Invalid Configuration File.  " + MENU_FONT_TITLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(MENU_FONT_STYLE_KEY)) {
                    // Style words match in any case; the stored int is what the Font built after
                    // the loop receives.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + MENU_FONT_STYLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
                            this.menuFontStyle = Font.PLAIN;
                        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
                            this.menuFontStyle = Font.BOLD;
                        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
                            this.menuFontStyle = Font.BOLD + Font.ITALIC;
                        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
                            this.menuFontStyle = Font.ITALIC;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + MENU_FONT_STYLE_KEY + " value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + MENU_FONT_STYLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TITLE_FONT_SIZE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TITLE_FONT_SIZE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt <= 0) {
                                throw new IOException("Invalid Configuration File.  " + TITLE_FONT_SIZE_KEY + " needs to be >0.");
                            }
                            this.titleFontSize = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + TITLE_FONT_SIZE_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TITLE_FONT_SIZE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TITLE_FONT_TITLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TITLE_FONT_TITLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        this.titleFontTitle = value;
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TITLE_FONT_TITLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TITLE_FONT_STYLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TITLE_FONT_STYLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
                            this.titleFontStyle = Font.PLAIN;
                        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
                            this.titleFontStyle = Font.BOLD;
                        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
                            this.titleFontStyle = Font.BOLD + Font.ITALIC;
                        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
                            this.titleFontStyle = Font.ITALIC;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + TITLE_FONT_STYLE_KEY + " value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TITLE_FONT_STYLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LEGEND_FONT_SIZE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LEGEND_FONT_SIZE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt <= 0) {
                                throw new IOException("Invalid Configuration File.  " + LEGEND_FONT_SIZE_KEY + " needs to be >0.");
                            }
                            this.legendFontSize = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + LEGEND_FONT_SIZE_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LEGEND_FONT_SIZE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LEGEND_FONT_TITLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LEGEND_FONT_TITLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        this.legendFontTitle = value;
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LEGEND_FONT_TITLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LEGEND_FONT_STYLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LEGEND_FONT_STYLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
                            this.legendFontStyle = Font.PLAIN;
                        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
                            this.legendFontStyle = Font.BOLD;
                        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
                            this.legendFontStyle = Font.BOLD + Font.ITALIC;
                        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
                            this.legendFontStyle = Font.ITALIC;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + LEGEND_FONT_STYLE_KEY + " value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LEGEND_FONT_STYLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TICK_FONT_2D_SIZE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TICK_FONT_2D_SIZE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt <= 0) {
                                throw new IOException("Invalid Configuration File.  " + TICK_FONT_2D_SIZE_KEY + " needs to be >0.");
                            }
                            this.tickFont2DSize = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + TICK_FONT_2D_SIZE_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TICK_FONT_2D_SIZE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TICK_FONT_2D_TITLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TICK_FONT_2D_TITLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        this.tickFont2DTitle = value;
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TICK_FONT_2D_TITLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TICK_FONT_2D_STYLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TICK_FONT_2D_STYLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
                            this.tickFont2DStyle = Font.PLAIN;
                        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
                            this.tickFont2DStyle = Font.BOLD;
                        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
                            this.tickFont2DStyle = Font.BOLD + Font.ITALIC;
                        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
                            this.tickFont2DStyle = Font.ITALIC;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + TICK_FONT_2D_STYLE_KEY + " value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TICK_FONT_2D_STYLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LABEL_FONT_2D_SIZE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LABEL_FONT_2D_SIZE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt <= 0) {
                                throw new IOException("Invalid Configuration File.  " + LABEL_FONT_2D_SIZE_KEY + " needs to be >0.");
                            }
                            this.labelFont2DSize = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + LABEL_FONT_2D_SIZE_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LABEL_FONT_2D_SIZE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LABEL_FONT_2D_TITLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LABEL_FONT_2D_TITLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        this.labelFont2DTitle = value;
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LABEL_FONT_2D_TITLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LABEL_FONT_2D_STYLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LABEL_FONT_2D_STYLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
                            this.labelFont2DStyle = Font.PLAIN;
                        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
                            this.labelFont2DStyle = Font.BOLD;
                        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
                            this.labelFont2DStyle = Font.BOLD + Font.ITALIC;
                        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
                            this.labelFont2DStyle = Font.ITALIC;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + LABEL_FONT_2D_STYLE_KEY + " value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LABEL_FONT_2D_STYLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LABEL_FONT_3D_SIZE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LABEL_FONT_3D_SIZE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt <= 0) {
                                throw new IOException("Invalid Configuration File.  " + LABEL_FONT_3D_SIZE_KEY + " needs to be >0.");
                            }
                            this.labelFont3DSize = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + LABEL_FONT_3D_SIZE_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LABEL_FONT_3D_SIZE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LABEL_FONT_3D_TITLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LABEL_FONT_3D_TITLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        this.labelFont3DTitle = value;
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LABEL_FONT_3D_TITLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(LABEL_FONT_3D_STYLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + LABEL_FONT_3D_STYLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
                            this.labelFont3DStyle = Font.PLAIN;
                        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
                            this.labelFont3DStyle = Font.BOLD;
                        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
                            this.labelFont3DStyle = Font.BOLD + Font.ITALIC;
                        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
                            this.labelFont3DStyle = Font.ITALIC;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + LABEL_FONT_3D_STYLE_KEY + " value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + LABEL_FONT_3D_STYLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TICK_FONT_3D_SIZE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TICK_FONT_3D_SIZE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int tInt = Integer.parseInt(value);
                            if (tInt <= 0) {
                                throw new IOException("Invalid Configuration File.  " + TICK_FONT_3D_SIZE_KEY + " needs to be >0.");
                            }
                            this.tickFont3DSize = tInt;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + TICK_FONT_3D_SIZE_KEY + " needs to be an integer.\n" + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TICK_FONT_3D_SIZE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TICK_FONT_3D_TITLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TICK_FONT_3D_TITLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();
                        this.tickFont3DTitle = value;
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TICK_FONT_3D_TITLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(TICK_FONT_3D_STYLE_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + TICK_FONT_3D_STYLE_KEY + " needs to be followed by a tab");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase(PLAIN_STYLE_KEY)) {
                            this.tickFont3DStyle = Font.PLAIN;
                        } else if (value.equalsIgnoreCase(BOLD_STYLE_KEY)) {
                            this.tickFont3DStyle = Font.BOLD;
                        } else if (value.equalsIgnoreCase(BOLD_ITALIC_STYLE_KEY)) {
                            this.tickFont3DStyle = Font.BOLD + Font.ITALIC;
                        } else if (value.equalsIgnoreCase(ITALIC_STYLE_KEY)) {
                            this.tickFont3DStyle = Font.ITALIC;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + TICK_FONT_3D_STYLE_KEY + " value needs" + " to be " + PLAIN_STYLE_KEY + ", " + BOLD_STYLE_KEY + ", " + ITALIC_STYLE_KEY + ", or " + BOLD_ITALIC_STYLE_KEY);
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + TICK_FONT_3D_STYLE_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(RGB_GRAY_3D_KEY)) {
                    // Only gray or rgb, in any case, is accepted.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.  " + RGB_GRAY_3D_KEY + " needs to be followed by a tab.");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase(GRAY_TAG_3D))// if the value
                        // is grayscale
                        {
                            this.grayScale3D = true;
                        } else if (value.equalsIgnoreCase(RGB_TAG_3D)) {
                            this.grayScale3D = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + RGB_GRAY_3D_KEY + " value needs to be" + GRAY_TAG_3D + " or " + RGB_TAG_3D);
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + RGB_GRAY_3D_KEY + " needs to have a value.");
                    }
                } else if (lcLine.startsWith(COPY_COLUMN_KEY)) {
                    // Compared with equalsIgnoreCase, which has the same effect as the
                    // lower-casing used by other branches.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.  " + COPY_COLUMN_KEY + "needs to be followed by a tab.");
                    }
                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.equalsIgnoreCase("true")) {
                            this.copyColumnHeaders = true;
                        } else if (value.equalsIgnoreCase("false")) {
                            this.copyColumnHeaders = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + COPY_COLUMN_KEY + " value needs to be true or false.");
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + COPY_COLUMN_KEY + " needs to have a value.");
                    }
                } else if (lcLine.startsWith(UNIT_LETH_3D_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + UNIT_LETH_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("true")) {
                            this.unitLethargy3D = true;
                        } else if (value.toLowerCase().equals("false")) {
                            this.unitLethargy3D = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + UNIT_LETH_3D_KEY + " value should be either true or false");
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + UNIT_LETH_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(UNIT_NRG_3D_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + UNIT_NRG_3D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        if (value.toLowerCase().equals("true")) {
                            this.unitEnergy3D = true;
                        } else if (value.toLowerCase().equals("false")) {
                            this.unitEnergy3D = false;
                        } else {
                            throw new IOException("Invalid Configuration File.  " + UNIT_NRG_3D_KEY + " value should be either true or false");
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + UNIT_NRG_3D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(REQ_JARS_LOC_KEY)) {
                    // Taken as the rest of the line up to the next tab, without checking the
                    // directory.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + REQ_JARS_LOC_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        this.reqJarsLoc = value;
                    } else {
                        throw new IOException("Invalid Configuration File.  " + REQ_JARS_LOC_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(NORM_2D_KEY)) {
                    // valueOf needs the exact enum constant name.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + NORM_2D_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            normalization2d = Plot.Normalization.valueOf(value);
                        } catch (java.lang.IllegalArgumentException ia) {
                            throw new IOException("Invalid Configuration File.  " + NORM_2D_KEY + " has an invalid value (" + value + ")");
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + NORM_2D_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(SOCKET_KEY)) {
                    // Same 1 to 65535 range as the properties loader.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + SOCKET_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int temp = Integer.parseInt(value);
                            if (temp <= 0 || temp > 65535) {
                                throw new IOException("Invalid Configuration File.  " + SOCKET_KEY + " must be in the range of" + "(0,65535]");
                            }
                            this.socketNumber = temp;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + SOCKET_KEY + " needs to be an integer: " + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + SOCKET_KEY + " needs to have a value");
                    }

                } else if (lcLine.startsWith(MRU_COUNTER_KEY)) {
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + MRU_COUNTER_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            int temp = Integer.parseInt(value);
                            if (temp < 0) {
                                throw new IOException("Invalid Configuration File.  " + MRU_COUNTER_KEY + " must be >= 0");
                            }

                            this.mruCounter = temp;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + MRU_COUNTER_KEY + " needs to be an integer: " + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + MRU_COUNTER_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith(X_AXIS_SPLIT_KEY)) {
                    // A value such as "1e-3" parses to the default tolerance.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");
                    if (!strTok.hasMoreElements()) {
                        throw new IOException("Invalid Configuration File.   " + X_AXIS_SPLIT_KEY + " needs to be followed by a tab");
                    }

                    strTok.nextToken();

                    if (strTok.hasMoreElements()) {
                        String value = strTok.nextToken();

                        try {
                            double temp = Double.parseDouble(value);

                            if (!(temp >= 0)) {
                                throw new IOException("Invalid Configuration File.  " + X_AXIS_SPLIT_KEY + " must be >= 0");
                            }

                            this.xAxisSplitTolerance = temp;
                        } catch (NumberFormatException nfe) {
                            throw new IOException("Invalid Configuration File.  " + X_AXIS_SPLIT_KEY + " needs to be a double: " + nfe.getMessage());
                        }
                    } else {
                        throw new IOException("Invalid Configuration File.  " + X_AXIS_SPLIT_KEY + " needs to have a value");
                    }
                } else if (lcLine.startsWith("scale_directory")) {
                    // Unlike the other keys, a missing value here is skipped silently, and
                    // scaleDirectory keeps its earlier value.
                    StringTokenizer strTok = new StringTokenizer(line, "\t");

                    if (strTok.hasMoreElements()) {
                        strTok.nextToken();

                        if (strTok.hasMoreElements()) {
                            String value = strTok.nextToken();

                            this.scaleDirectory = value;
                        }
                    }
                } else {
                    // A line matching no key, including an empty line, is printed to standard
                    // error and is not counted as an error.
                    System.err.println("Unexpected tag:->" + lcLine + "<-");
                }
            } catch (IOException ie) {
                // Each message goes on its own line of the final report.
                sb.append(ie.getMessage() + "\n");
            }

            line = br.readLine();
        }// end while line is not null
        br.close();

        // Fonts are rebuilt once after the loop from whatever parts the file set, before any error
        // is thrown, so valid font lines take effect even in a file with other errors.
        menuFont = new Font(menuFontTitle, menuFontStyle, menuFontSize);
        titleFont = new Font(titleFontTitle, titleFontStyle, titleFontSize);
        legendFont = new Font(legendFontTitle, legendFontStyle, legendFontSize);
        tickFont2D = new Font(tickFont2DTitle, tickFont2DStyle, tickFont2DSize);
        labelFont2D = new Font(labelFont2DTitle, labelFont2DStyle, labelFont2DSize);
        labelFont3D = new Font(labelFont3DTitle, labelFont3DStyle, labelFont3DSize);
        tickFont3D = new Font(tickFont3DTitle, tickFont3DStyle, tickFont3DSize);

        if (sb.length() > 0)// if there is an error in the file
        {
            // All collected messages travel in one IOException, thrown after the fonts are
            // rebuilt.
            throw new IOException("\n" + sb.toString() + "\nThe default values have been restored.");
        }

    }

    /**
     * Writes the data members to the configuration file
     * 
     * @throws IOException
     */
    public void writeConfigurationFile() throws IOException {
        // Writes the older tab format to configurationFileLocation, the same path
        // loadConfigurations reads as properties. Such a file has no resource_version line, so the
        // next loadConfigurations converts it back to properties. FileWriter truncates the
        // existing file.
        BufferedWriter bw = new BufferedWriter(new FileWriter(this.configurationFileLocation));
        // Platform line separator, so lines end in CRLF on Windows; BufferedReader.readLine
        // accepts either ending.
        String newLine = System.getProperty("line.separator");

        bw.write(MARKS_KEY + "\t" + marks + newLine);
        // on and off for most flags, matching the tab reader.
        bw.write(LINES_KEY + "\t" + (lines ? "on" : "off") + newLine);
        bw.write(IMPULSES_KEY + "\t" + (impulses ? "on" : "off") + newLine);
        bw.write(BARS_KEY + "\t" + (bars ? "on" : "off") + newLine);
        bw.write(MOVE_LEGEND_KEY + "\t" + (movelegend ? "on" : "off") + newLine);
        bw.write(GRID_KEY + "\t" + (grid ? "on" : "off") + newLine);
        bw.write(XGRID_KEY + "\t" + (xgrid ? "on" : "off") + newLine);
        bw.write(YGRID_KEY + "\t" + (ygrid ? "on" : "off") + newLine);
        bw.write(MORE_GRID_KEY + "\t" + (moregrid ? "on" : "off") + newLine);
        bw.write(XLOG_KEY + "\t" + (xlog ? "on" : "off") + newLine);
        bw.write(YLOG_KEY + "\t" + (ylog ? "on" : "off") + newLine);
        bw.write(COLOR_KEY + "\t" + (color ? "on" : "off") + newLine);
        // A float such as 1F is written as "1.0".
        bw.write(LINE_WIDTH_KEY + "\t" + linewidth + newLine);
        bw.write(DASH_KEY + "\t" + (dashes ? "on" : "off") + newLine);
        bw.write(ERROR_BARS_KEY + "\t" + (errorbars ? "on" : "off") + newLine);
        // Colour as "0x" plus six hex digits.
        bw.write(TEXT_COLOR_2D_KEY + "\t" + this.colorToHex(textColor2d) + newLine);
        bw.write(BACK_COLOR_2D_KEY + "\t" + this.colorToHex(backColor2d) + newLine);
        bw.write(TEXT_COLOR_3D_KEY + "\t" + this.colorToHex(textColor3d) + newLine);
        bw.write(BACK_COLOR_3D_KEY + "\t" + this.colorToHex(backColor3d) + newLine);
        bw.write(PLOT_TYPE_3D_KEY + "\t" + plotType3d + newLine);
        bw.write(PLOT_VIEW_3D_KEY + "\t" + this.plotView3d + newLine);
        bw.write(PLOT_TRANS_3D_KEY + "\t" + this.plotTrans3d + newLine);
        bw.write(PLOT_SPARS_3D_KEY + "\t" + this.plotSpars3d + newLine);
        bw.write(PLOT_SCALE_3D_KEY + "\t" + this.plotScale3d + newLine);
        bw.write(X_ROT_KEY + "\t" + this.plotXRot + newLine);
        bw.write(Y_ROT_KEY + "\t" + this.plotYRot + newLine);
        bw.write(Z_ROT_KEY + "\t" + this.plotZRot + newLine);
        // show or hide for this flag only, matching its reader.
        bw.write(COV_STD_DEV_KEY + "\t" + (plotCoverxStdDev ? "show" : "hide") + newLine);
        bw.write(COV_CO_CO_KEY + "\t" + (plotCoverxCoCo ? "on" : "off") + newLine);
        bw.write(AMPX_P0_KEY + "\t" + (plotAmpxP0 ? "on" : "off") + newLine);
        bw.write(AMPX_P1_KEY + "\t" + (plotAmpxP1 ? "on" : "off") + newLine);
        // true or false, from string concatenation of the Boolean.
        bw.write(FILE_TITLE_KEY + "\t" + this.useFileTitle + newLine);
        bw.write(FILE_NAME_KEY + "\t" + this.useFileName + newLine);
        bw.write(EXPORT_DIR_KEY + "\t" + this.exportDirectory + newLine);
        bw.write(OPEN_DIR_KEY + "\t" + this.openDirectory + newLine);
        bw.write(EXPORT_PLOT_FIL_KEY + "\t" + this.exportFilterIndex + newLine);
        bw.write(OPEN_FIL_KEY + "\t" + this.openFileFilterIndex + newLine);
        bw.write(USE_LETH_KEY + "\t" + this.useLethargy + newLine);
        bw.write(DO_NOT_REMOVE_KEY + "\t" + this.doNotRemove + newLine);
        bw.write(COPY_COLUMN_KEY + "\t" + this.copyColumnHeaders + newLine);
        bw.write(EXPORT_TABLE_FIL_KEY + "\t" + this.tableExportFilterIndex + newLine);
        bw.write(BROWSER_COMMAND_KEY + "\t" + this.openBrowserCommand + newLine);
        bw.write(MENU_FONT_TITLE_KEY + "\t" + this.menuFontTitle + newLine);
        bw.write(MENU_FONT_SIZE_KEY + "\t" + this.menuFontSize + newLine);

        // Maps the style int to its word; a value outside the four cases aborts with an
        // IOException before the remaining keys are written.
        switch (this.menuFontStyle) {
        case Font.PLAIN:
            bw.write(MENU_FONT_STYLE_KEY + "\t" + PLAIN_STYLE_KEY + newLine);
            break;
        case Font.BOLD:
            bw.write(MENU_FONT_STYLE_KEY + "\t" + BOLD_STYLE_KEY + newLine);
            break;
        case Font.ITALIC:
            bw.write(MENU_FONT_STYLE_KEY + "\t" + ITALIC_STYLE_KEY + newLine);
            break;
        case Font.BOLD + Font.ITALIC:
            bw.write(MENU_FONT_STYLE_KEY + "\t" + BOLD_ITALIC_STYLE_KEY + newLine);
            break;
        default:
            throw new IOException("Unexpected value(" + this.menuFontStyle + ") when writing " + MENU_FONT_STYLE_KEY + ".  ");
        }

        bw.write(TITLE_FONT_TITLE_KEY + "\t" + this.titleFontTitle + newLine);
        bw.write(TITLE_FONT_SIZE_KEY + "\t" + this.titleFontSize + newLine);

        switch (this.titleFontStyle) {
        case Font.PLAIN:
            bw.write(TITLE_FONT_STYLE_KEY + "\t" + PLAIN_STYLE_KEY + newLine);
            break;
        case Font.BOLD:
            bw.write(TITLE_FONT_STYLE_KEY + "\t" + BOLD_STYLE_KEY + newLine);
            break;
        case Font.ITALIC:
            bw.write(TITLE_FONT_STYLE_KEY + "\t" + ITALIC_STYLE_KEY + newLine);
            break;
        case Font.BOLD + Font.ITALIC:
            bw.write(TITLE_FONT_STYLE_KEY + "\t" + BOLD_ITALIC_STYLE_KEY + newLine);
            break;
        default:
            throw new IOException("Unexpected value(" + this.titleFontStyle + ") when writing " + TITLE_FONT_STYLE_KEY + ".  ");
        }

        bw.write(LEGEND_FONT_TITLE_KEY + "\t" + this.legendFontTitle + newLine);
        bw.write(LEGEND_FONT_SIZE_KEY + "\t" + this.legendFontSize + newLine);

        switch (this.legendFontStyle) {
        case Font.PLAIN:
            bw.write(LEGEND_FONT_STYLE_KEY + "\t" + PLAIN_STYLE_KEY + newLine);
            break;
        case Font.BOLD:
            bw.write(LEGEND_FONT_STYLE_KEY + "\t" + BOLD_STYLE_KEY + newLine);
            break;
        case Font.ITALIC:
            bw.write(LEGEND_FONT_STYLE_KEY + "\t" + ITALIC_STYLE_KEY + newLine);
            break;
        case Font.BOLD + Font.ITALIC:
            bw.write(LEGEND_FONT_STYLE_KEY + "\t" + BOLD_ITALIC_STYLE_KEY + newLine);
            break;
        default:
            throw new IOException("Unexpected value(" + this.legendFontStyle + ") when writing " + LEGEND_FONT_STYLE_KEY + ".  ");
        }

        bw.write(TICK_FONT_2D_TITLE_KEY + "\t" + this.tickFont2DTitle + newLine);
        bw.write(TICK_FONT_2D_SIZE_KEY + "\t" + this.tickFont2DSize + newLine);

        switch (this.tickFont2DStyle) {
        case Font.PLAIN:
            bw.write(TICK_FONT_2D_STYLE_KEY + "\t" + PLAIN_STYLE_KEY + newLine);
            break;
        case Font.BOLD:
            bw.write(TICK_FONT_2D_STYLE_KEY + "\t" + BOLD_STYLE_KEY + newLine);
            break;
        case Font.ITALIC:
            bw.write(TICK_FONT_2D_STYLE_KEY + "\t" + ITALIC_STYLE_KEY + newLine);
            break;
        case Font.BOLD + Font.ITALIC:
            bw.write(TICK_FONT_2D_STYLE_KEY + "\t" + BOLD_ITALIC_STYLE_KEY + newLine);
            break;
        default:
            throw new IOException("Unexpected value(" + this.tickFont2DStyle + ") when writing " + TICK_FONT_2D_STYLE_KEY + ".  ");
        }

        bw.write(LABEL_FONT_2D_TITLE_KEY + "\t" + this.labelFont2DTitle + newLine);
        bw.write(LABEL_FONT_2D_SIZE_KEY + "\t" + this.labelFont2DSize + newLine);

        switch (this.labelFont2DStyle) {
        case Font.PLAIN:
            bw.write(LABEL_FONT_2D_STYLE_KEY + "\t" + PLAIN_STYLE_KEY + newLine);
            break;
        case Font.BOLD:
            bw.write(LABEL_FONT_2D_STYLE_KEY + "\t" + BOLD_STYLE_KEY + newLine);
            break;
        case Font.ITALIC:
            bw.write(LABEL_FONT_2D_STYLE_KEY + "\t" + ITALIC_STYLE_KEY + newLine);
            break;
        case Font.BOLD + Font.ITALIC:
            bw.write(LABEL_FONT_2D_STYLE_KEY + "\t" + BOLD_ITALIC_STYLE_KEY + newLine);
            break;
        default:
            throw new IOException("Unexpected value(" + this.labelFont2DStyle + ") when writing " + LABEL_FONT_2D_STYLE_KEY + ".  ");
        }

        bw.write(LABEL_FONT_3D_TITLE_KEY + "\t" + this.labelFont3DTitle + newLine);
        bw.write(LABEL_FONT_3D_SIZE_KEY + "\t" + this.labelFont3DSize + newLine);

        switch (this.labelFont3DStyle) {
        case Font.PLAIN:
            bw.write(LABEL_FONT_3D_STYLE_KEY + "\t" + PLAIN_STYLE_KEY + newLine);
            break;
        case Font.BOLD:
            bw.write(LABEL_FONT_3D_STYLE_KEY + "\t" + BOLD_STYLE_KEY + newLine);
            break;
        case Font.ITALIC:
            bw.write(LABEL_FONT_3D_STYLE_KEY + "\t" + ITALIC_STYLE_KEY + newLine);
            break;
        case Font.BOLD + Font.ITALIC:
            bw.write(LABEL_FONT_3D_STYLE_KEY + "\t" + BOLD_ITALIC_STYLE_KEY + newLine);
            break;
        default:
            throw new IOException("Unexpected value(" + this.labelFont3DStyle + ") when writing " + LABEL_FONT_3D_STYLE_KEY + ".  ");
        }

        bw.write(TICK_FONT_3D_TITLE_KEY + "\t" + this.tickFont3DTitle + newLine);
        bw.write(TICK_FONT_3D_SIZE_KEY + "\t" + this.tickFont3DSize + newLine);

        switch (this.tickFont3DStyle) {
        case Font.PLAIN:
            bw.write(TICK_FONT_3D_STYLE_KEY + "\t" + PLAIN_STYLE_KEY + newLine);
            break;
        case Font.BOLD:
            bw.write(TICK_FONT_3D_STYLE_KEY + "\t" + BOLD_STYLE_KEY + newLine);
            break;
        case Font.ITALIC:
            bw.write(TICK_FONT_3D_STYLE_KEY + "\t" + ITALIC_STYLE_KEY + newLine);
            break;
        case Font.BOLD + Font.ITALIC:
            bw.write(TICK_FONT_3D_STYLE_KEY + "\t" + BOLD_ITALIC_STYLE_KEY + newLine);
            break;
        default:
            throw new IOException("Unexpected value(" + this.tickFont3DStyle + ") when writing " + TICK_FONT_3D_STYLE_KEY + ".  ");
        }

        // Writes gray or rgb.
        bw.write(RGB_GRAY_3D_KEY + "\t" + (grayScale3D ? GRAY_TAG_3D : RGB_TAG_3D) + newLine);
        bw.write(UNIT_LETH_3D_KEY + "\t" + this.unitLethargy3D + newLine);
        bw.write(UNIT_NRG_3D_KEY + "\t" + this.unitEnergy3D + newLine);
        bw.write(REQ_JARS_LOC_KEY + "\t" + this.reqJarsLoc + newLine);
        // Enum written through toString and read back with valueOf.
        bw.write(NORM_2D_KEY + "\t" + this.normalization2d.toString() + newLine);
        bw.write(SOCKET_KEY + "\t" + this.socketNumber + newLine);
        bw.write(MRU_COUNTER_KEY + "\t" + this.mruCounter + newLine);
        bw.write(X_AXIS_SPLIT_KEY + "\t" + this.xAxisSplitTolerance + newLine);
        // scale_directory is spelled as a literal here, as in the other three methods.
        bw.write("scale_directory" + "\t" + this.scaleDirectory + newLine);

        // Pushes the buffered text to the file before closing it.
        bw.flush();

        bw.close();
    }

}
