/*
 * Holds one symbol's entries from a library file: its file id, its nonzero temperatures and both
 * date columns. The dialog builds file names from the id and a temperature, so id f1 with
 * temperature 300 gives f1_300.
 */
package org.daltedor.io.continuous_energy;

import java.util.Vector;

public class ContinuousEnergyLibraryItem {

    Vector<String> fileIds, temperatures, date1s, date2s;
    String symbol, fileId;

    public ContinuousEnergyLibraryItem() {
        fileIds = new Vector<String>();
        temperatures = new Vector<String>();
        date1s = new Vector<String>();
        date2s = new Vector<String>();
    }

    /**
     * Replaces rather than appends, so only the last id given is kept.
     */
    public void addFileId(String fileid) {
        this.fileId = fileid;
    }

    public void addTemperature(String temperature) {
        temperatures.add(temperature);
    }

    public void addDate1(String date) {
        date1s.add(date);
    }

    public void addDate2(String date) {
        date2s.add(date);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public String getFileId() {
        return this.fileId;
    }

    /**
     * Returns a new array on each call, in file order, for use as JList data.
     */
    public Object[] getTemperatures() {
        return this.temperatures.toArray();
    }
    
    public String getTemperature(int index) {
        return this.temperatures.get(index);
    }
}
