package org.daltedor.javapeno;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * The Constants class maintains the operating system dependent information
 *  used by the various classes and methods.
 */
public class Constants {
    /**
     * File system's default starting director (ie, "My Documents")
     */
    public static final String DEFAULT_RESOURCE_DIRECTORY_PATH = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();

    /**
     * Filename of javapeno's most recently used (MRU) file
     */
    public static final String MRU_FILE_NAME = ".javapenomru";

    /**
     * Name of javapeno's resource configuration file
     */
    public static final String RESOURCE_FILE_NAME = ".javapenorc";

    /**
     * The Scale resource file - used to persist state in the scale overlays
     * (ie, .scalerc)
     */
    public static final String SCALE_RESOURCE_FILE_NAME = ".scalerc";

    /**
     * Each path joins the platform default directory and a dot-prefixed name, so all three files
     * sit side by side in that one directory.
     */
    public static final String MRU_FILE_PATH = DEFAULT_RESOURCE_DIRECTORY_PATH + File.separator + MRU_FILE_NAME;
    public static final String RESOURCE_FILE_PATH = DEFAULT_RESOURCE_DIRECTORY_PATH + File.separator + RESOURCE_FILE_NAME;
    public static final String SCALE_RESOURCE_FILE_PATH = DEFAULT_RESOURCE_DIRECTORY_PATH + File.separator + SCALE_RESOURCE_FILE_NAME;
    /**
     * Scale resource file key for setting / retrieving the last scale directory
     */
    public static final String SCALE_DIRECTORY_PROPERTY_KEY = "scale_directory";

    /**
     * Scale resource file key for setting / retrieving the default scale data
     * directory (ie, "data")
     */
    public static final String SCALE_DATA_DIRECTORY = "data";

    /** Compute Lethargy for a Y at given X.
     * @param xmin X min
     * @param xmax X max
     * @param y Y value to compute lethargy.
     * @return The lethargy.
     */
    public static double computeLethargy(double xmin, double xmax, double y) {
        // A zero y short-circuits before any logarithm, so zero input yields zero even when xmin
        // or xmax is non-positive.
        if(y==0.0) {
            return 0.0;
        }
        // The width of the interval in natural-log units; for xmin=1 and xmax=e it is 1, so y
        // passes through unchanged.
        double denominator = Math.log(xmax) - Math.log(xmin);
        // Equal bounds give a zero width; returning zero here avoids an infinite or NaN result
        // from the division.
        if(denominator==0.0) {
            return 0.0;
        }
        // Example: y=10 over xmin=1 and xmax=e*e has width 2, giving 5.
        double value = y / (denominator);
        return value;

    }
}
