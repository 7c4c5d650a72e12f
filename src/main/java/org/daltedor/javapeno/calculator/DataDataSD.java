package org.daltedor.javapeno.calculator;

/**
 * This class is basically a no frills simple data structure that is used
 * internally by the java calculator. It holds a set of data values, data
 * standard deviations and bounds. <br>
 *
 */
public class DataDataSD {

    /**
     * Simply creates an instance of DataDataSD
     *
     * @param x
     * @param sd
     * @param bounds
     */
    public DataDataSD(Double[] x, Double[] sd, Double[] bounds) {
        // The arrays are kept by reference; callers share them.
        this.data = x;
        this.dataSD = sd;
        this.bounds = bounds;
    }

    /**
     * This is a constructor kept for reference but deprecated. It is not safe
     * to create DataDataSD objects this way.
     *
     * @param x
     * @param sd
     */
    public DataDataSD(Double[] x, Double[] sd) {
        // This always throws, so every instance must be built with bounds.
        throw new UnsupportedOperationException("No longer supported");
    }

    /**
     * Get the data.
     *
     * @return Returns the data.
     */
    public Double[] getData() {
        return data;
    }

    /**
     * Get the bounds of this class.
     *
     * @return the bounds
     */
    public Double[] getBounds() {
        return bounds;
    }

    /**
     * Get the class's data standard deviation
     *
     * @return Returns the dataSD.
     */
    public Double[] getDataSD() {
        return dataSD;
    }

    /**
     * Set the data arrays in this class.
     *
     * @param x
     *            The data array x.
     */
    public void setData(Double[] x) {
        this.data = x;
    }

    /**
     * Set the bounds for this data set.
     *
     * @param b
     */
    public void setBounds(Double[] b) {
        this.bounds = b;
    }

    /**
     * Set the data standard deviation in this class.
     *
     * @param sd
     *            The data standard deviation array sd.
     */
    public void setDataSD(Double[] sd) {
        this.dataSD = sd;
    }

    // data values
    private Double[] data;

    // data standard deviation
    private Double[] dataSD;

    // bounds of data
    private Double[] bounds;
}
