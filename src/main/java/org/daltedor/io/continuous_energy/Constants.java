/*
 * Lists the two bundled library resources and the column layout of their whitespace-separated
 * records; ContinuousEnergyLibrary uses these indexes when it splits lines. getResourcePath(1)
 * yields data/ce_v7_endf, joined with the platform separator.
 */
package org.daltedor.io.continuous_energy;

import java.io.File;

public class Constants extends org.daltedor.javapeno.Constants {

    public static final String[] RESOURCE_NAMES = new String[]{"ce_v6_endf", "ce_v7_endf"};
    public static final int NUM_RESOURCES = RESOURCE_NAMES.length;
    public static final String LIBRARY_RESOURCE_DELIMITER = "\\s+";
    public static final String[] COLUMN_FIELDS = new String[]{"IZA", "FILE_ID", "TEMPERATURE", "DATE_1", "SYMBOL", "DATE_2"};
    public static final int INDEX_SHORT_ID = 0, INDEX_FILE_ID = 1, INDEX_TEMPERATURE = 2, INDEX_DATE1 = 3, INDEX_DATE2 = 5, INDEX_SYMBOL = 4;

    public static String getResourcePath(int index) {
        return "data" + File.separator + RESOURCE_NAMES[index];
    }
}
