/*
 * Reads library index files into per-resource lists of items, one item per run of lines sharing a
 * symbol, and serves them to the dialog by resource index. Each loadLibrary call appends to three
 * parallel vectors, so a resource's directory, name and item list share one index.
 */
package org.daltedor.io.continuous_energy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class ContinuousEnergyLibrary {

    Vector<Vector<ContinuousEnergyLibraryItem>> resourceItemList;
    Vector<String> libDirectories, resourceNames;
    ContinuousEnergyLibraryItem selectedItem;

    public ContinuousEnergyLibrary() {
        resourceItemList = new Vector<Vector<ContinuousEnergyLibraryItem>>();
        libDirectories = new Vector<String>();
        resourceNames = new Vector<String>();
    }

    public void loadLibrary(File library) throws IOException {
        Vector<ContinuousEnergyLibraryItem> items = new Vector<ContinuousEnergyLibraryItem>();
        BufferedReader reader = new BufferedReader(new FileReader(library));
        // The first line is the directory path. An empty file gives a null line here, and the
        // contains call below then throws.
        String directoryPath = reader.readLine();

        // Keeps only the last component of the directory path
        if (directoryPath.contains("/")) {
            // Keeps the text after the last separator, so a/b/ce_v7 gives ce_v7. A path with no
            // separator is kept whole, since lastIndexOf returns -1.
            libDirectories.add(directoryPath.substring(directoryPath.lastIndexOf("/") + 1));
        } else {
            libDirectories.add(directoryPath.substring(directoryPath.lastIndexOf("\\") + 1));
        }
        resourceNames.add(library.getName());
        String line = null;
        String fields[] = null;
        // This starter item has a null symbol, so the first record never matches it and opens a
        // real item; the starter itself is never added.
        ContinuousEnergyLibraryItem item = new ContinuousEnergyLibraryItem();
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.equals("")) {
                continue;
            }
            // 0: IZA, 1: FILE_ID, 2: TEMPERATURE,
            // 3: DATE_1, 4: SYMBOL, 5: DATE_2
            fields = line.trim().split(org.daltedor.io.continuous_energy.Constants.LIBRARY_RESOURCE_DELIMITER);
            // A line with fewer than six fields makes these lookups throw
            // ArrayIndexOutOfBoundsException. A symbol that reappears after other symbols opens a
            // second item with the same symbol.
            if (!fields[Constants.INDEX_SYMBOL].equals(item.getSymbol())) { // assumes all members of a collection are sorted together in the file
                item = new ContinuousEnergyLibraryItem();
                item.setSymbol(fields[Constants.INDEX_SYMBOL]);
                items.add(item);
            }
            // addFileId overwrites, so the item keeps the file id from its last line.
            item.addFileId(fields[Constants.INDEX_FILE_ID]);
            item.addDate1(fields[Constants.INDEX_DATE1]);
            item.addDate2(fields[Constants.INDEX_DATE2]);
            // Temperature "0" is left out of the list because RightPanel always adds the _0 file
            // itself.
            if (!fields[2].equals("0")) {
                item.addTemperature(fields[Constants.INDEX_TEMPERATURE]);
            }
        }
        // A file with no records adds an empty item list, so the indexes of later resources stay in
        // step with their directories and names.
        resourceItemList.add(items);
    }

    /**
     * An out-of-range index gives an empty array instead of throwing.
     */
    public String[] getResourceSymbols(int index) {
        if (index < 0 || index >= libDirectories.size()) {
            return new String[0];
        }
        Vector<ContinuousEnergyLibraryItem> itemlist = resourceItemList.get(index);
        String[] list = new String[itemlist.size()];
        for (int i = 0; i < itemlist.size(); i++) {
            list[i] = itemlist.get(i).getSymbol();
        }
        return list;
    }

    public ContinuousEnergyLibraryItem getResourceItem(int resourceIndex, int itemIndex) {
        if (resourceItemList.get(resourceIndex) == null) {
            return null;
        }
        return resourceItemList.get(resourceIndex).get(itemIndex);
    }

    public String getResourceName(int index) {
        return resourceNames.get(index);
    }

    public int getNumResources() {
        return resourceNames.size();
    }

    /**
     * Returns null, rather than throwing, for an index out of range.
     */
    public String getResourceDirectory(int index) {
        if (index < 0 || index >= libDirectories.size()) {
            return null;
        }
        return libDirectories.get(index);
    }
}
