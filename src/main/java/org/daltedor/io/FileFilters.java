package org.daltedor.io;

import javax.swing.filechooser.FileFilter;

/**
 * <b>Description:</b> The file chooser filters of File &gt; Open Dataset
 * and File &gt; Open Plot.
 *
 * <p>SCALE writes KMART and CENTRM data under names of the
 * user's choosing, so their filters show every file.
 *
 * @see CaseFilter
 * @see FileHandler
 */
public final class FileFilters
{
    /** Plotopus and generic plot files. */
    public static final FileFilter plotfilter =
        new CaseFilter(new String[] {"plt", "jdf"}, "Plot Files");
    /** CENTRM flux and cross section files. */
    public static final FileFilter centrmfilter =
        new CaseFilter(new String[] {"*"}, "CENTRM Files");
    /** KMART output files. */
    public static final FileFilter kmartfilter =
        new CaseFilter(new String[] {"*"}, "KMART Files");
    /** SMORES plot output files. */
    public static final FileFilter smoresfilter =
        new CaseFilter(new String[] {"msi", "plot", "plote"}, "SMORES Files");
    /** TSUNAMI sensitivity data files. */
    public static final FileFilter senfilter =
        new CaseFilter(new String[] {"sdf"}, "Sensitivity Data Files");
    /** XSDRN listing files, read with their .acf and .btf companions. */
    public static final FileFilter xsdrnfilter =
        new CaseFilter(new String[] {"idf"}, "XSDRN Files");
    /** Generic 3D data files. */
    public static final FileFilter g3dfilter =
        new CaseFilter(new String[] {"j3d", "g3d"}, "Generic 3D Files");
    /** Every data file that File &gt; Open Dataset reads. */
    public static final FileFilter datafilter =
        new CaseFilter(new String[] {"*"}, "All Data Files");

    /** Holds the filters only. */
    private FileFilters()
    {}
}
