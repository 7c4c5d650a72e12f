package org.daltedor.io;

import java.awt.Frame;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.daltedor.javapeno.JPlot;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.gui.JpenoFileChooser;
import org.daltedor.javapeno.gui.table.TableCreator;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.images.dialog.BmpOptions;
import org.daltedor.javapeno.images.dialog.JpegOptions;
import org.daltedor.javapeno.images.dialog.PngOptions;
import org.daltedor.javapeno.images.dialog.TiffOptions;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;
import org.daltedor.javapeno.utilities.JpenoUtilities;

import com.sun.media.jai.codec.ImageIOEncoder;

/**
 * <b>Description:</b> Export the selected plot or table to a file.
 *
 * <p>A 2D plot is written as Encapsulated PostScript or as a PNG, JPEG,
 * BMP or TIFF image, a 3D plot as one of the images, and a table as
 * tab-separated text. The file chooser starts in the most recently used
 * export directory with the most recently used file filter.
 */
public class ExportHandler
{
    /** Plot formats, in the order of their file filters. */
    private static final int EPS = 0, PNG = 1, JPEG = 2, BMP = 3, TIFF = 4;

    /** File extensions of each plot format; the first one is added to names without one. */
    private static final String[][] PLOT_EXTENSIONS = {
        {"eps"}, {"png"}, {"jpg", "jpeg"}, {"bmp"}, {"tif", "tiff"}};

    /** File filter descriptions of each plot format. */
    private static final String[] PLOT_DESCRIPTIONS = {
        "Encapsulated PostScript", "PNG Image", "JPEG Image", "BMP Image", "TIFF Image"};

    /** ImageIO writer names of each plot format; EPS has none. */
    private static final String[] IMAGE_FORMATS = {null, "png", "jpeg", "bmp", "tiff"};

    /** JPEG quality offered first, in percent. */
    private static final int JPEG_QUALITY = 75;

    /** BMP version index shown (1 = version 3), the header the BMP writer produces. */
    private static final int BMP_VERSION = 1;

    /** File extensions of the table format. */
    private static final String[] TABLE_EXTENSIONS = {"txt"};

    public ExportHandler()
    {
    }

    /**
     * Export the selected plot, or the selected table when no plot is
     * selected.
     *
     * @param ja
     *      The running JpenoApplet class, or null when the program runs as
     *      an application.
     */
    public void _export(JpenoApplet ja)
    {
        JPlot jp;
        Frame owner;
        // wm is set only when ja is null, and that is the only case in which the table lookup
        // below uses it.
        WindowManager wm = null;
        try {
            if (ja == null)
            {
                wm = WindowManager.getWindowManager();
                jp = wm.getSelectedJPlot();
                owner = wm.getSelectedWindow();
            }
            else
            {
                jp = ja.getSelectedJPlot();
                owner = ja.getAppletFrame();
            }
        }
        catch (JavapenoException e) {
            e.displayMessage(ja, "Export Error");
            return;
        }

        // A selected plot wins. The table is looked at only when no plot is selected.
        if (jp != null)
        {
            exportPlot(jp, owner);
            return;
        }

        TableCreator tc = (ja == null) ? wm.getSelectedTable() : ja.getSelectedTable();
        if (tc != null)
        {
            exportTable(tc, owner);
        }
        else
        {
            JOptionPane.showMessageDialog(owner,
                    "Select a plot or a table to export.",
                    "Export", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Ask for the file and the image options, then write the plot.
     */
    private void exportPlot(JPlot jp, Frame owner)
    {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
        boolean is3D = jp instanceof Plot3DBuilder;

        JpenoFileChooser fd = new JpenoFileChooser();
        fd.setDialogTitle("Export Plot");
        fd.setCurrentDirectory(new File(jos.getExportDirectory()));
        // The filters are added in EPS..TIFF order, so a filter's index is its format and indexes
        // PLOT_EXTENSIONS and IMAGE_FORMATS. chosenFormat returns that index.
        CaseFilter[] filters = new CaseFilter[PLOT_EXTENSIONS.length];
        for (int i = 0; i < filters.length; i++)
        {
            filters[i] = new CaseFilter(PLOT_EXTENSIONS[i], PLOT_DESCRIPTIONS[i]);
            fd.addChoosableFileFilter(filters[i]);
        }
        fd.setFileFilter(jos.getExportFilterIndex());

        if (fd.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION)
        {return;}

        // Remember directory and filter for the next export.
        jos.setExportDirectory(fd.getCurrentDirectory().getAbsolutePath());
        // The directory and filter are stored before the format is checked, so they are kept even
        // when the export is refused below.
        jos.setExportFilterIndex(fd.getSelectedFileFilterIndex());

        int format = chosenFormat(fd, filters);
        if (format < 0)
        {
            JOptionPane.showMessageDialog(owner,
                    "Choose an export format, or give the file one of the extensions\n"
                    + "eps, png, jpg, bmp or tif.",
                    "Export", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // EPS is written only through JavapenoPanel.export, so a 3D plot has to stop here, before
        // the cast further down.
        if (format == EPS && is3D)
        {
            JOptionPane.showMessageDialog(owner,
                    "Encapsulated PostScript is available for 2D plots only.",
                    "Export", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The extension is added only when the format's filter rejects the name. Under JPEG, "run"
        // becomes "run.jpg", "run.JPEG" is kept and "run.png" becomes "run.png.jpg".
        File file = withExtension(fd.getSelectedFile(), filters[format], PLOT_EXTENSIONS[format][0]);

        // The on-screen size of the plot is the size offered.
        int width, height;
        // A plot that is not a Plot3DBuilder is taken to be a JavapenoPanel. Any other JPlot fails
        // the cast.
        if (is3D)
        {
            width = ((Plot3DBuilder) jp).getPlot().getWidth();
            height = ((Plot3DBuilder) jp).getPlot().getHeight();
        }
        else
        {
            width = ((JavapenoPanel) jp).getPlot().getWidth();
            height = ((JavapenoPanel) jp).getPlot().getHeight();
        }

        // The option dialogs are modal: each showOptions returns when the dialog is closed. A 3D
        // plot also gets the grayscale box, seeded with the plot's own color mode, which is what
        // its image is rendered in.
        boolean gray = is3D && ((Plot3DBuilder) jp).getPlot().isGrayScale();
        // Quality stays 75 unless JPEG is chosen. Compression starts from the stored value and is
        // stored again only for TIFF. Both are passed to the encoder for every image format.
        int quality = JPEG_QUALITY;
        int compression = jos.getTiffCompression();
        switch (format)
        {
            case PNG:
                PngOptions png = new PngOptions(owner, true);
                if (is3D) png.showOptions(jp, width, height, gray);
                else png.showOptions(jp, width, height);
                width = png.getPlotWidth();
                height = png.getPlotHeight();
                break;
            case JPEG:
                JpegOptions jpeg = new JpegOptions(owner, true);
                if (is3D) jpeg.showOptions(quality, jp, width, height, gray);
                else jpeg.showOptions(quality, jp, width, height);
                width = jpeg.getPlotWidth();
                height = jpeg.getPlotHeight();
                quality = jpeg.getQuality();
                break;
            case BMP:
                BmpOptions bmp = new BmpOptions(owner, true);
                if (is3D) bmp.showOptions(BMP_VERSION, jp, width, height, gray);
                else bmp.showOptions(BMP_VERSION, jp, width, height);
                width = bmp.getPlotWidth();
                height = bmp.getPlotHeight();
                break;
            case TIFF:
                TiffOptions tiff = new TiffOptions(owner, true);
                if (is3D) tiff.showOptions(compression, jp, width, height, gray);
                else tiff.showOptions(compression, jp, width, height);
                width = tiff.getPlotWidth();
                height = tiff.getPlotHeight();
                compression = tiff.getCompression();
                jos.setTiffCompression(compression);
                break;
            // EPS has no options dialog and keeps the on-screen size.
            default:
                break;
        }

        try {
            // The finally closes the stream even when writing throws, and the IOException is then
            // reported below.
            OutputStream out = new FileOutputStream(file);
            try {
                // The int casts cut the imageable area to whole points, so a width of 451.28
                // becomes 451.
                if (format == EPS)
                {
                    // EPSColorGraphics fits the plot to the imageable area of the page setup.
                    PageFormat pf = jos.getPageFormat();
                    ((JavapenoPanel) jp).export(out, width, height,
                            (int) pf.getImageableWidth(), (int) pf.getImageableHeight());
                }
                else
                {
                    ImageIOEncoder encoder = new ImageIOEncoder(out, IMAGE_FORMATS[format]);
                    // This converts percent to a fraction in float arithmetic: 75 gives 0.75f,
                    // where an int division would give 0.
                    encoder.setQuality(quality / 100f);
                    encoder.setCompression(compression);
                    if (is3D)
                    {encoder.encode(((Plot3DBuilder) jp).getPlot().getImage(width, height));}
                    else
                    {((JavapenoPanel) jp).encodePlot(encoder, width, height);}
                }
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            JpenoUtilities.displayError(e, "Error exporting the plot to " + file);
        }
    }

    /**
     * Ask for the file, then write the table as tab-separated text with its
     * column headings.
     */
    private void exportTable(TableCreator tc, Frame owner)
    {
        JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();

        JpenoFileChooser fd = new JpenoFileChooser();
        fd.setDialogTitle("Export Table");
        fd.setCurrentDirectory(new File(jos.getExportDirectory()));
        CaseFilter[] filters = {new CaseFilter(TABLE_EXTENSIONS, "Text File")};
        fd.addChoosableFileFilter(filters[0]);
        fd.setFileFilter(jos.getTableExportFilterIndex());

        if (fd.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION)
        {return;}

        jos.setExportDirectory(fd.getCurrentDirectory().getAbsolutePath());
        jos.setTableExportFilterIndex(fd.getSelectedFileFilterIndex());

        // With the text filter chosen the extension is added; under "All Files" the name is kept.
        File file = fd.getSelectedFile();
        if (fd.getFileFilter() == filters[0])
        {file = withExtension(file, filters[0], TABLE_EXTENSIONS[0]);}

        try {
            // FileWriter writes in the platform's default charset.
            Writer out = new FileWriter(file);
            try {
                out.write(tc.getTableText(true));
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            JpenoUtilities.displayError(e, "Error exporting the table to " + file);
        }
    }

    /**
     * The format of the chosen filter or, under "All Files", the format
     * whose filter accepts the file name; -1 when there is none.
     */
    private int chosenFormat(JFileChooser fd, CaseFilter[] filters)
    {
        // The chosen filter decides first, even when the name carries another format's extension.
        for (int i = 0; i < filters.length; i++)
        {
            if (fd.getFileFilter() == filters[i])
            {return i;}
        }
        // Under "All Files" the name decides, in format order with the first match winning, so
        // "plot.TIFF" gives TIFF. A name with no known extension gives -1.
        for (int i = 0; i < filters.length; i++)
        {
            if (filters[i].accept(fd.getSelectedFile()))
            {return i;}
        }
        return -1;
    }

    /** The file itself when the filter accepts its name, else the file with the extension added. */
    private File withExtension(File file, CaseFilter filter, String extension)
    {
        if (filter.accept(file))
        {return file;}
        // The extension is appended to the whole path and never replaces one already there.
        return new File(file.getPath() + "." + extension);
    }
}
