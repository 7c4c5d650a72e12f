package org.daltedor.io.datatypes.coverx;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.io.datatypes.plt.GenericProfile;
import org.daltedor.javapeno.applet.JpenoApplet;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.gui.windows.WindowManager;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.Plot3D;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.ColorManager;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoOptionsStore;

/**
 * Profile class for the coverx data type.
 * Grabs and analyzes the data to output plots which reflect its contents.
 * Does the actual processing of the plot data when asked to make the data set.
 */
public class CoverxProfile extends Profile {

    int savedIndex;
    J3DData profile3d;
    boolean someXPositive;
    boolean someXNegative;
    boolean someYPositive;
    boolean someYNegative;
    boolean someZPositive;
    boolean someZNegative;
    protected GraphType graphType;

    /**
     * Neutron means Neutron Energy Vs Neutron Energy are plotted.
     * Gamma mean Gamma Energy Vs Gamma Energy are plotted.
     * Neutron2Gamma means Neutron Energy Vs Gamma Energy are plotted.
     */
    public enum GraphType {

        NEUTRON, GAMMA, NEUTRON2GAMMA
    };



    public CoverxProfile() {
        super();
        init();
    }

    /**
     * Sets the basic profile data, its info and the plot3dbuilder.
     *
     * @param covdatafil
     * @param index Index to point
     * @param plot3dBuilder
     */
    public CoverxProfile(CoverxDataFile covdatafil, int index, Plot3DBuilder plot3dBuilder) {
        super();
        init();

        // The data file must be a CoverxDataFile, since later methods cast datafile to it.
        super.setDataFile(covdatafil);
        super.setProfileIndex(index);
        super.setInfo(covdatafil.getCList().getRxn(index).getText());
        this.jp = plot3dBuilder;
    }

    /**
     * Sets the basic profile data, its info and the JavapenoPanel.
     *
     * @param covdatafil
     * @param index Index to point
     * @param jpp
     */
    public CoverxProfile(CoverxDataFile covdatafil, int index, JavapenoPanel jpp) {
        super();
        init();

        super.setDataFile(covdatafil);
        super.setProfileIndex(index);
        super.setInfo(covdatafil.getCList().getRxn(index).getText());
        this.jp = jpp;
    }

    /**
     * Initiates variables used in handling the data.
     */
    private void init() {
        someXPositive = false;
        someXNegative = false;
        someYPositive = false;
        someYNegative = false;
        someZNegative = false;
        someZPositive = false;
        // Profiles start in neutron mode, so getBoundaries returns neutron boundaries until
        // graphType changes.
        graphType = GraphType.NEUTRON;
    }

    /**
     * Sets up data to be set up into a graph.
     *
     * @param selectedIndex Selected index
     * @throws IOException when cannot read from file
     */
    public void makeDataset(int selectedIndex) throws IOException {

        // Only a 2D panel gets a dataset. For a Plot3DBuilder this call does nothing.
        if (jp instanceof JavapenoPanel) {
            this.filename = this.datafile.getFileName();
            // The index is saved because makeDataset() plots savedIndex. Without this call first,
            // savedIndex stays at its default of 0.
            this.savedIndex = selectedIndex;
            this.setInfo(this.datafile.getRxns()[selectedIndex].getText());
            makeDataset();
        }

    }

    /**
     * How to make the dataset for a given coverx plot.
     * Checks options store whether the standard deviation is plotted by energy and handles exceptions.
     */
    @Override
    public void makeDataset() {
        if (jp instanceof JavapenoPanel) {
            updateLegend();
            ((JavapenoPanel) jp).getPlot().setHasTitle(true);
            try {
                JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
                // The by-energy choice comes from the options store each time, not from a field.
                addStandardDeviationToPlot(savedIndex, (JavapenoPanel) jp, jos.isPlotCoverxStdDevEnergy());
            } catch (IOException ie) {
                Object[] options = {"OK", "Show Stack Trace"};
                // Option 1 is "Show Stack Trace". Choosing it prints the trace into a string and
                // shows it in a second dialog.
                if (JOptionPane.showOptionDialog(null, "Error ploting standard deviation data \nThe data will not be plotted" + ie, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
                    StringWriter stringWriter = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(stringWriter);
                    ie.printStackTrace(printWriter);
                    StringBuffer error = stringWriter.getBuffer();
                    JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
                }
            }

        }
    }

    /**
     * Updates the legend with the appropriate info
     */
    @Override
    public void updateLegend() {
        super.getLegend();
        // The profile's info text is appended after getLegend is called.
        legendtext += getInfo();
    }

    /**
     * Sets a new multiplier value.
     *
     * @param mult new multiplier value
     */
    @Override
    public void multSum(double mult) {
        this.multvalue = mult;
        // The legend is rebuilt so it reflects the new multiplier.
        updateLegend();
    }

    /**
     * Returns the profile data for this 3d plot.
     *
     * @return 3d plot profile
     */
    @Override
    public J3DData getProfile3d() {

        return profile3d;
    }

    /**
     * Reads the 3d profile data into the J3DData structure which plots it. Gets the index where the data is read.
     *
     * @param j3is Data input stream
     * @param index index to read
     * @throws IOException Read error
     */
    public void read(J3DInputStream j3is, int index)
            throws IOException {

        // This replaces profile3d with the matrix that find returns for this index.
        profile3d = ((CoverxDataFile) super.datafile).find(j3is, index);
    }

    /**
     * Returns whether or not we have a certain value within the dataset. Access.
     *
     * @return someXPositive
     */
    public boolean getSomeXPositive() {
        return this.someXPositive;
    }

    /**
     * Returns whether or not we have a certain value within the dataset. Access.
     *
     * @return someXNegative
     */
    public boolean getSomeXNegative() {
        return this.someXNegative;
    }

    /**
     * Returns whether or not we have a certain value within the dataset. Access.
     *
     * @return someYPositive
     */
    public boolean getSomeYPositive() {
        return this.someYPositive;
    }

    /**
     * Returns whether or not we have a certain value within the dataset. Access.
     *
     * @return someYNegative
     */
    public boolean getSomeYNegative() {
        return this.someYNegative;
    }

    /**
     * Returns whether or not we have a certain value within the dataset. Access.
     *
     * @return someZPositive
     */
    public boolean getZPositive() {
        return this.someZPositive;
    }

    /**
     * Returns whether or not we have a certain value within the dataset. Access.
     *
     * @return someZNegative
     */
    public boolean getZNegative() {
        return this.someZNegative;
    }

    /**
     * Sets whether or not we have a certain value within the dataset. Mutator.
     *
     * @param bool boolean
     */
    public void setXPositive(boolean bool) {
        this.someXPositive = bool;
    }

    /**
     * Sets whether or not we have a certain value within the dataset. Mutator.
     *
     * @param bool boolean
     */
    public void setXNegative(boolean bool) {
        this.someXNegative = bool;
    }

    /**
     * Sets whether or not we have a certain value within the dataset. Mutator.
     *
     * @param bool boolean
     */
    public void setYPositive(boolean bool) {
        this.someYPositive = bool;
    }

    /**
     * Sets whether or not we have a certain value within the dataset. Mutator.
     *
     * @param bool boolean
     */
    public void setYNegative(boolean bool) {
        this.someYNegative = bool;
    }

    /**
     * Sets whether or not we have a certain value within the dataset. Mutator.
     *
     * @param bool boolean
     */
    public void setZPostive(boolean bool) {
        this.someZPositive = bool;
    }

    /**
     * Sets whether or not we have a certain value within the dataset. Mutator.
     *
     * @param bool boolean
     */
    public void setZNegative(boolean bool) {
        this.someZNegative = bool;
    }

    /**
     * Gives the correlation coefficient data for the reaction pair at the given index.
     * @param index Index which we grab data from
     * @return ret the data
     * @throws IOException read error
     */
    public J3DData generateCoCo(int index) throws IOException {
        String tmp = ((CoverxDataFile) this.getDataFile()).getCList().getRxn(index).getText();

        // Reaction text is expected in the form "A to B". The middle token is skipped, and fewer
        // than three tokens makes nextToken throw NoSuchElementException.
        StringTokenizer stok = new StringTokenizer(tmp, " ");
        String first = stok.nextToken();
        stok.nextToken();
        String second = stok.nextToken();
        J3DData ret = null;

        // A case-insensitive match here picks the on-diagonal path. findIndex, by contrast,
        // matches exactly and is case-sensitive.
        if (first.equalsIgnoreCase(second)) {
            ret = onDiagonalCoCo(index);
        } else {
            int aIndex = findIndex(second);
            if (aIndex == -1) {
                throw new IOException("On diagonal for " + second + " not found");
            }
            int bIndex = findIndex(first);
            if (bIndex == -1) {
                throw new IOException("On diagonal for " + first + " not found");
            }
            // The diagonal found for the first reaction goes in as aIndex, so rows are scaled by
            // the first reaction's variances and columns by the second's.
            ret = offDiagonalCoCo(index, bIndex, aIndex);
        }
        return ret;
    }

    /**
     * Gets the standard deviation data for a given region specified
     * @param index  Which portion of data to get stddev for
     * @param ja  the applet
     * @param byEnergy Whether or not represented by energy
     * @return ret Standard Deviation plot js
     * @throws IOException read exception
     */
    public JavapenoPanel getStandardDeviation(int index, JpenoApplet ja, boolean byEnergy) throws IOException {
        String tmp = ((CoverxDataFile) this.getDataFile()).getCList().getRxn(index).getText();

        StringTokenizer stok = new StringTokenizer(tmp, " ");
        String first = stok.nextToken();
        stok.nextToken();
        String second = stok.nextToken();
        JavapenoPanel ret = null;
        if (first.equalsIgnoreCase(second)) {
            ret = onDiagonalStandardDeviation(index, first, ja, byEnergy);
        } else {
            int aIndex = findIndex(second);
            if (aIndex == -1) {
                throw new IOException("On diagonal for " + second + " not found");
            }
            int bIndex = findIndex(first);
            if (bIndex == -1) {
                throw new IOException("On diagonal for " + first + " not found");
            }
            // The first reaction's diagonal is passed as aIndex so that it pairs with title1.
            // Swapping the two indices would swap the legend names.
            ret = offDiagonalStandardDeviation(bIndex, aIndex, first, second, ja, byEnergy);
        }
        return ret;
    }

    /**
     * Plots the standard deviation part of a plot.
     * @param index index to grab data from
     * @param ja the applet
     * @param byEnergy show me by energy or group number
     */
    public void plotStandardDeviation(int index, JpenoApplet ja, boolean byEnergy) {
        try {

            JavapenoPanel jpp = new JavapenoPanel(ja);
            // The panel is filled before it is shown. On IOException no window is split.
            addStandardDeviationToPlot(index, jpp, byEnergy);
            JpenoOptionsStore jos = JpenoOptionsStore.getJpenoOptionsStore();
            // Outside the applet the new panel goes to the window manager. Inside it, the applet
            // splits its own window and titles it with the reaction text.
            if (!jos.isApplet()) {
                WindowManager wm = WindowManager.getWindowManager();
                wm.splitCurWindow(jpp);
            } else {
                ja.splitCurWindow(jpp, getDataFile().getRxns()[index].getText());
            }
        } catch (IOException ie) {
            Object[] options = {"OK",
                "Show Stack Trace"};
            if (JOptionPane.showOptionDialog(null, "Error ploting standard deviation data \nThe data will not be plotted" + ie, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                ie.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Grabs the portion of the data set we want to plot a standard deviation for
     * @param index index to read into
     * @param jpp JavapenoPanel to add the std dev to
     * @param byEnergy Whether or not we want by energy
     * @throws IOException read error
     */
    public void addStandardDeviationToPlot(int index, JavapenoPanel jpp, boolean byEnergy) throws IOException {
        String tmp = ((CoverxDataFile) this.getDataFile()).getCList().getRxn(index).getText();

        StringTokenizer stok = new StringTokenizer(tmp, " ");
        String first = stok.nextToken();
        stok.nextToken();
        String second = stok.nextToken();
        if (first.equalsIgnoreCase(second)) {
            addOnDiagonalStandardDeviation(index, first, jpp, byEnergy);
        } else {
            int aIndex = findIndex(second);
            if (aIndex == -1) {
                throw new IOException("On diagonal for " + second + " not found");
            }
            int bIndex = findIndex(first);
            if (bIndex == -1) {
                throw new IOException("On diagonal for " + first + " not found");
            }
            // dataIndex is passed along, but only the two diagonals are plotted. The first
            // reaction's diagonal pairs with title1.
            addOffDiagonalStandardDeviation(index, bIndex, aIndex, first, second, jpp, byEnergy);
        }
    }

    /**
     * Finds the index of the on diagonal entry ("rxn to rxn") for a reaction
     * @param rxn reaction name
     * @return the index, or -1 if not found
     */
    public int findIndex(String rxn) {
        JpenoItem[] rxnList = ((CoverxDataFile) this.getDataFile()).getCList().getRxnList();

        for (int x = 0; x < rxnList.length; x++) {
            // Only an exact "rxn to rxn" entry counts as the diagonal. Lookup is linear and the
            // first match wins if there are duplicates.
            if (rxnList[x].getText().equals(rxn + " to " + rxn)) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Processes onDiagonal data for standard deviation.
     * Calls the find method from the Coverx DataFile with the index of the data it wants and a stream opened from the file URL.
     * Turns off displaying U on the read data.
     * Grabs the energy boundaries and total number of group numbers to loop through
     * Writes into two strings as it progresses for Lines and then for ticks for graph
     * @param index - The index of the data to read
     * @param title - The name of the data set
     * @param jpp JavaPeno panel to add standard deviation line to
     * @param byEnergy -True if energy or false for group #
     * @throws IOException read error
     */
    public void addOnDiagonalStandardDeviation(int index, String title, JavapenoPanel jpp, boolean byEnergy) throws IOException {
        J3DData tmp = new J3DData();
        CoverxList cl = null;
        J3DInputStream j3is = new J3DInputStream(new URL(((CoverxDataFile) this.datafile).getFileURL()).openStream());

        tmp = ((CoverxDataFile) this.datafile).find(j3is, index);
        // Turning off U before reading values keeps error bars out of the plotted data.
        tmp.setUseU(false);
        StringBuilder strB = new StringBuilder();
        StringBuilder strTicks = new StringBuilder();
        strB.append("DataSet: " + title + '\n');
        strTicks.append("lines: on\n");
        strTicks.append("errorbars: off\n");
        strTicks.append("ylabel: % Standard Deviation\n");
        strTicks.append("moregrid: off\n");
        strTicks.append("color: on\n");
        if (byEnergy) {
            strTicks.append("xlog: on\n");
            cl = ((CoverxDataFile) this.getDataFile()).getCList();
            strTicks.append("xrange: " + cl.getMinNeutronEnergyBoundary() + ", " + cl.getMaxNeutronEnergyBoundary() + "\n");
            strTicks.append("xlabel: Energy\n");
        } else {
            strTicks.append("xlabel: Group Number\n");
            strTicks.append("xlog: off\n");
            // The x range pads one group on each side. For example, XMin 1 and XMax 45 give "0,
            // 45" after the int truncation.
            strTicks.append("xrange: " + (int) (tmp.getXMin() - 1.0) + ", " + (int) (tmp.getXMax() + 1.0) + '\n');
        }

        boolean somePositive = false;
        double[] data = new double[tmp.getXBins()];
        double[] ebounds = new double[tmp.getXBins() + 1];
        if (byEnergy) {
            // In energy mode the array allocated above is replaced by the list's boundaries, so
            // its length comes from the list and not from XBins.
            ebounds = cl.getNeutronEnergyBoundaries();
            int x = 0;
            int y = 0;
            int z = 0;
            double lower;
            double higher;

            while (x < tmp.getXBins()) {
                // Boundaries are read from x and x + 1, so getNeutronEnergyBoundary must cover
                // XBins + 1 entries. For boundaries 20, 10, 5 at x = 1: lower = (10 - 5) / 2 = 2.5
                // and higher = (20 - 10) / 2 = 5.
                lower = ((cl.getNeutronEnergyBoundary(x) - cl.getNeutronEnergyBoundary(x + 1)) / 2.0);
                if (x == 0) {
                    // The first bin has no boundary above it, so its upper half-width is the
                    // boundary value itself.
                    higher = cl.getNeutronEnergyBoundary(x);
                } else {
                    higher = ((cl.getNeutronEnergyBoundary(x - 1) - cl.getNeutronEnergyBoundary(x)) / 2.0);
                }
                // Percent standard deviation is 100 * sqrt(variance) on the diagonal (x == y). For
                // example, a variance of 0.0004 gives 2.0 %.
                strB.append("hist: " + (cl.getNeutronEnergyBoundary(x)) + ", " + 100.0 * Math.sqrt(tmp.zAt(x, y)) + ",0,0," + lower + ", " + higher + "\n");
                // The value is stored through a float cast, so the array holds float precision
                // while the text line keeps full double precision.
                data[x] = (float) (100.0 * Math.sqrt(tmp.zAt(x, y)));
                if (data[x] > 0.0) {
                    somePositive = true;
                }
                x++;
                y++;
                z++;
            }


        } else {
            strTicks.append("XTicks: ");
            // Group mode walks the bins from the last to the first. z counts iterations, so with
            // 45 bins the tick pairs run "45 1", "44 2", and so on to "1 45". Pairs are separated
            // by commas and the last one ends the line.
            int x = tmp.getXBins() - 1;
            int y = tmp.getXBins() - 1;
            int z = 0;

            while (x >= 0) {

                if (x == 0) {
                    strTicks.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + "\n");
                } else {
                    strTicks.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + ',');
                }
                // Group x fills slot XBins - x, so the loop fills slots 1 to XBins and slot 0 is
                // set after it.
                int slot = tmp.getXBins() - x;
                ebounds[slot] = x + .5f;
                strB.append("hist: " + slot + ", " + 100.0 * Math.sqrt(tmp.zAt(x, y)) + ",0,0," + (new Double(slot).doubleValue() + 0.5) + ", " + (new Double(slot).doubleValue() - 0.5) + "\n");
                data[x] = new Float(100.0 * Math.sqrt(tmp.zAt(x, y))).floatValue();
                if (data[x] > 0.0) {
                    somePositive = true;
                }
                x--;
                y--;
                z++;
            }
            // The first edge is set to length - 0.5. For 45 bins, ebounds has 46 entries, so this
            // gives 45.5.
            ebounds[0] = ebounds.length - .5f;
        }

        strTicks.append("movelegend: on\n");
        ColorManager cm = new ColorManager();
        Color color = cm.getDarkColor(0);
        Integer.toHexString(color.getRed());
        Integer.toHexString(color.getBlue());
        Integer.toHexString(color.getGreen());
        // The directive lines are written before the DataSet and hist lines, since the data block
        // is appended last.
        strTicks.append(strB);

        try {

            System.err.println("COV SPecial: \n" + strTicks.toString());
            StringReader sr = new StringReader(strTicks.toString());
            // Any failure while parsing the text is shown in a dialog and not rethrown, so callers
            // see normal completion even when nothing was added.
            jpp.addGenericProfile(sr, this.getDataFile().getFileURL(), this.getDataFile().getTitle(), index, ebounds, data, false, somePositive, new double[0], GenericProfile.GenType.HIST, false);
            jpp.setLegendIntValues(false);
            jpp.refreshLegend();

        } catch (Exception e) {
            Object[] options = {"OK",
                "Show Stack Trace"};
            if (JOptionPane.showOptionDialog(null, "Error onDiagonalData \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Creates a whole new JavapenoPanel for a standard deviation plot.
     * @param index  Index of the selected data
     * @param title name of data
     * @param ja the applet
     * @param byEnergy Whether or not we are represented by energy
     * @return the resulting JavapenoPanel
     * @throws IOException read error
     */
    public JavapenoPanel onDiagonalStandardDeviation(int index, String title, JpenoApplet ja, boolean byEnergy) throws IOException {
        J3DData tmp = new J3DData();
        CoverxList cl = null;
        J3DInputStream j3is = new J3DInputStream(new URL(((CoverxDataFile) this.datafile).getFileURL()).openStream());

        tmp = ((CoverxDataFile) this.datafile).find(j3is, index);
        tmp.setUseU(false);
        StringBuilder strB = new StringBuilder();
        StringBuilder strTicks = new StringBuilder();
        strB.append("DataSet: " + title + '\n');

        strTicks.append("lines: on\n");

        strTicks.append("linewidth: " + 2.0 + "\n");
        strTicks.append("moregrid: off\n");
        strTicks.append("errorbars: off\n");
        strTicks.append("ylabel: % Standard Deviation\n");
        strTicks.append("color: on\n");
        if (byEnergy) {
            strTicks.append("xlog: on\n");
            strTicks.append("xlabel: Energy\n");
            cl = ((CoverxDataFile) this.getDataFile()).getCList();

            strTicks.append("xrange: " + cl.getMinNeutronEnergyBoundary() + ", " + cl.getMaxNeutronEnergyBoundary() + "\n");
        } else {
            strTicks.append("xlog: off\n");
            strTicks.append("xlabel: Group Number\n");
            strTicks.append("xrange: " + (int) (tmp.getXMin() - 1.0) + ", " + (int) (tmp.getXMax() + 1.0) + '\n');
        }

        double[] ebounds = new double[tmp.getXBins() + 1];
        double[] data = new double[tmp.getXBins()];
        boolean somePositive = false;

        if (byEnergy) {
            // The energy mode here has the same bin half-width rules and length requirement as in
            // addOnDiagonalStandardDeviation.
            ebounds = cl.getNeutronEnergyBoundaries();
            int x = 0;
            int y = 0;
            int z = 0;
            double lower;
            double higher;
            while (x < tmp.getXBins()) {
                lower = ((cl.getNeutronEnergyBoundary(x) - cl.getNeutronEnergyBoundary(x + 1)) / 2.0);
                if (x == 0) {
                    higher = cl.getNeutronEnergyBoundary(x);
                } else {
                    higher = ((cl.getNeutronEnergyBoundary(x - 1) - cl.getNeutronEnergyBoundary(x)) / 2.0);
                }
                strB.append("hist: " + cl.getNeutronEnergyBoundary(x) + ", " + 100.0 * Math.sqrt(tmp.zAt(x, y)) + ",0,0," + lower + ", " + higher + "\n");
                data[x] = (float) (100.0 * Math.sqrt(tmp.zAt(x, y)));
                if (data[x] > 0.0) {
                    somePositive = true;
                }
                x++;
                y++;
                z++;
            }
        } else {
            strTicks.append("XTicks: ");
            int x = tmp.getXBins() - 1;
            int y = tmp.getXBins() - 1;
            int z = 0;
            while (x >= 0) {
                if (x == 0) {
                    strTicks.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + "\n");
                } else {
                    strTicks.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + ',');
                }
                int slot = tmp.getXBins() - x;
                ebounds[slot] = x + .5f;
                strB.append("hist: " + slot + ", " + 100.0 * Math.sqrt(tmp.zAt(x, y)) + ",0,0," + (new Double(slot).doubleValue() + 0.5) + ", " + (new Double(slot).doubleValue() - 0.5) + "\n");
                data[x] = new Float(100.0 * Math.sqrt(tmp.zAt(x, y))).floatValue();
                if (data[x] > 0.0) {
                    somePositive = true;
                }
                x--;
                y--;
                z++;
            }
            ebounds[0] = ebounds.length - .5f;
        }

        strTicks.append("movelegend: on\n");
        ColorManager cm = new ColorManager();
        Color color = cm.getDarkColor(0);
        Integer.toHexString(color.getRed());
        Integer.toHexString(color.getBlue());
        Integer.toHexString(color.getGreen());

        strTicks.append(strB);
        // The panel returned is created even when addGenericProfile fails, in which case it comes
        // back without the profile.
        JavapenoPanel ret = new JavapenoPanel(ja);
        ret = new JavapenoPanel(ja);
        try {

            ret.addGenericProfile(new StringReader(strTicks.toString()), this.getDataFile().getFileURL(), this.getDataFile().getTitle(), index, ebounds, data, false, somePositive, new double[0], GenericProfile.GenType.HIST, false);
            ret.setLegendIntValues(false);
            ret.refreshLegend();

        } catch (Exception e) {
            Object[] options = {"OK",
                "Show Stack Trace"};
            if (JOptionPane.showOptionDialog(null, "Error onDiagonalData \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        return ret;
    }

    /**
     * Gathers the data for off diagonal standard deviation
     * @param dataIndex index of data in question
     * @param aIndex one part of the correlation coefficient
     * @param bIndex the second part of the correlation coefficient
     * @param title1 name of aIndex
     * @param title2 name of bIndex
     * @param jpp display panel, JavaPenoPanel
     * @param byEnergy show the energy
     * @throws IOException read error
     */
    public void addOffDiagonalStandardDeviation(int dataIndex, int aIndex, int bIndex, String title1, String title2, JavapenoPanel jpp, boolean byEnergy) throws IOException {
// need to grab the on diagonals first
        J3DData a = new J3DData();
        J3DData b = new J3DData();
        CoverxList cl = null;
        StringBuilder strB1 = new StringBuilder();
        StringBuilder strB2 = new StringBuilder();
        strB2.append("DataSet: " + title2 + '\n');
        J3DInputStream j3is1 = new J3DInputStream(new URL(((CoverxDataFile) datafile).getFileURL()).openStream());
        // Each diagonal is read through its own freshly opened stream from the file URL.
        a = ((CoverxDataFile) datafile).find(j3is1, aIndex);
        J3DInputStream j3is2 = new J3DInputStream(new URL(((CoverxDataFile) datafile).getFileURL()).openStream());
        b = ((CoverxDataFile) datafile).find(j3is2, bIndex);

//      Getting errorbars not showing

        a.setUseU(false);
        b.setUseU(false);
        StringBuilder strTicks1 = new StringBuilder();
        StringBuilder strTicks2 = new StringBuilder();
        strTicks1.append("color: on\n");
        if (byEnergy) {
            strTicks1.append("xlog: on\n");
            cl = ((CoverxDataFile) this.getDataFile()).getCList();
            strTicks1.append("xrange: " + cl.getMinNeutronEnergyBoundary() + ", " + cl.getMaxNeutronEnergyBoundary() + "\n");
            strTicks1.append("xlabel: Energy\n");

        } else {
            strTicks1.append("xlog: off\n");
            // The group-number range pads by one on each side, using matrix a's limits.
            strTicks1.append("xrange: " + (int) (a.getXMin() - 1.0) + ", " + (int) (a.getXMax() + 1.0) + '\n');
            strTicks1.append("xlabel: Group Number\n");
        }
        strTicks1.append("moregrid: off\n");
        strTicks1.append("errorbars: off\n");
        strTicks1.append("ylabel: % Standard Deviation\n");
        strTicks2.append("color: on\n");
        // The second dataset takes its group range from matrix a, so both curves share one x axis.
        strTicks2.append("xrange: " + (int) (a.getXMin() - 1.0) + ", " + (int) (a.getXMax() + 1.0) + '\n');
        strTicks2.append("moregrid: off\n");
        strTicks2.append("errorbars: off\n");
        strB1.append("DataSet: " + title1 + '\n');
        // bData is filled using the loop index y, which runs in step with x, and is sized by b's
        // bins. Matrix b needs at least as many bins as a.
        double[] bData = new double[b.getXBins()];
        double[] aData = new double[a.getXBins()];
        boolean somePositiveA = false;
        boolean somePositiveB = false;
        double[] ebounds = new double[a.getXBins() + 1];

        if (byEnergy) {
            ebounds = cl.getNeutronEnergyBoundaries();

            int x = 0;
            int y = 0;
            int z = 0;

            double lower;
            double higher;
            // Both curves are driven by a's bin count and use the same energy half-widths.
            while (x < a.getXBins()) {
                lower = ((cl.getNeutronEnergyBoundary(x) - cl.getNeutronEnergyBoundary(x + 1)) / 2.0);
                if (x == 0) {
                    higher = cl.getNeutronEnergyBoundary(x);
                } else {
                    higher = ((cl.getNeutronEnergyBoundary(x - 1) - cl.getNeutronEnergyBoundary(x)) / 2.0);
                }
                strB1.append("hist: " + (cl.getNeutronEnergyBoundary(x)) + ", " + 100.0 * Math.sqrt(a.zAt(x, y)) + ",0,0," + lower + ", " + higher + "\n");
                strB2.append("hist: " + (cl.getNeutronEnergyBoundary(x)) + ", " + 100.0 * Math.sqrt(b.zAt(x, y)) + ",0,0," + lower + ", " + higher + "\n");
                aData[x] = (float) (100.0 * Math.sqrt(a.zAt(x, y)));
                if (aData[x] > 0.0) {
                    somePositiveA = true;
                }
                bData[y] = (float) (100.0 * Math.sqrt(b.zAt(x, y)));
                if (bData[y] > 0.0) {
                    somePositiveB = true;
                }
                x++;
                y++;
                z++;
            }
        } else {
            strTicks1.append("XTicks: ");
            strTicks2.append("XTicks: ");
            int x = a.getXBins() - 1;
            int y = a.getXBins() - 1;
            int z = 0;
            while (x >= 0) {
                if (x == 0) {
                    strTicks1.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + "\n");
                    strTicks2.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + "\n");
                } else {
                    strTicks1.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + ',');
                    strTicks2.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + ',');
                }
                int slot = a.getXBins() - x;
                ebounds[slot] = x + .5f;
                strB1.append("hist: " + slot + ", " + 100.0 * Math.sqrt(a.zAt(x, y)) + ",0,0," + (new Double(slot).doubleValue() + 0.5) + ", " + (new Double(slot).doubleValue() - 0.5) + "\n");
                strB2.append("hist: " + slot + ", " + 100.0 * Math.sqrt(b.zAt(x, y)) + ",0,0," + (new Double(slot).doubleValue() + 0.5) + ", " + (new Double(slot).doubleValue() - 0.5) + "\n");
                aData[x] = (float) (100.0 * Math.sqrt(a.zAt(x, y)));
                if (aData[x] > 0.0) {
                    somePositiveA = true;
                }
                bData[y] = (float) (100.0 * Math.sqrt(b.zAt(x, y)));
                if (bData[y] > 0.0) {
                    somePositiveB = true;
                }
                x--;
                y--;
                z++;
            }
            ebounds[0] = ebounds.length - .5f;
        }

        strTicks1.append("movelegend: on\n");
        strTicks1.append(strB1);
        strTicks1.append("\n");
        strTicks2.append("movelegend: on\n");
        strTicks2.append(strB2);
        strTicks2.append("\n");


        try {

            // The two datasets are added in order, a first and then b, each under its own diagonal
            // index.
            jpp.addGenericProfile(new StringReader(strTicks1.toString()), this.getDataFile().getFileURL(), this.getDataFile().getTitle(), aIndex, ebounds, aData, false, somePositiveA, new double[0], GenericProfile.GenType.HIST, false);
            jpp.addGenericProfile(new StringReader(strTicks2.toString()), this.getDataFile().getFileURL(), this.getDataFile().getTitle(), bIndex, ebounds, bData, false, somePositiveB, new double[0], GenericProfile.GenType.HIST, false);
            jpp.setLegendIntValues(false);
            jpp.refreshLegend();

        } catch (Exception e) {
            Object[] options = {"OK",
                "Show Stack Trace"};
            if (JOptionPane.showOptionDialog(null, "Error offDiagonalData \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }


    }

    /**
     * Made the data for OffDiagonal standard deviation
     * Gathers the standard deviation off diagonal data into a JavaPenoPanel
     * @param aIndex one part of the correlation coefficient
     * @param bIndex the second part of the correlation coefficient
     * @param title1 name of aIndex
     * @param title2 name of bIndex
     * @param ja the applet
     * @param byEnergy Whether we will hand by energy or not
     * @return ret
     * @throws IOException read error
     */
    public JavapenoPanel offDiagonalStandardDeviation(int aIndex, int bIndex, String title1, String title2, JpenoApplet ja, boolean byEnergy) throws IOException {
// need to grab the on diagonals first
        J3DData a = new J3DData();
        J3DData b = new J3DData();
        CoverxList cl = null;
        JavapenoPanel ret = new JavapenoPanel(ja);

        StringBuilder strB1 = new StringBuilder();
        StringBuilder strB2 = new StringBuilder();
        StringBuilder strTicks2 = new StringBuilder();

        strB2.append("DataSet: " + title2 + '\n');
        J3DInputStream j3is1 = new J3DInputStream(new URL(((CoverxDataFile) datafile).getFileURL()).openStream());
        a = ((CoverxDataFile) datafile).find(j3is1, aIndex);
        J3DInputStream j3is2 = new J3DInputStream(new URL(((CoverxDataFile) datafile).getFileURL()).openStream());
        b = ((CoverxDataFile) datafile).find(j3is2, bIndex);
        a.setUseU(false);
        b.setUseU(false);
        StringBuilder strTicks1 = new StringBuilder();
        strTicks1.append("color: on\n");

        if (byEnergy) {
            strTicks1.append("xlog: on\n");
            strTicks1.append("xlabel: Energy\n");
            cl = ((CoverxDataFile) this.getDataFile()).getCList();

            strTicks1.append("xrange: " + cl.getMinNeutronEnergyBoundary() + ", " + cl.getMaxNeutronEnergyBoundary() + "\n");

        } else {
            strTicks1.append("xlog: off\n");
            strTicks1.append("xlabel: Group Number\n");
            strTicks1.append("xrange: " + (int) (a.getXMin() - 1.0) + ", " + (int) (a.getXMax() + 1.0) + '\n');
        }
        strTicks1.append("moregrid: off\n");
        strTicks1.append("ylabel: % Standard Deviation\n");
        strTicks2.append("color: on\n");
        strTicks2.append("xrange: " + (int) (a.getXMin() - 1.0) + ", " + (int) (a.getXMax() + 1.0) + '\n');
        strTicks2.append("moregrid: off\n");
        strTicks1.append("errorbars: off\n");
        strTicks2.append("errorbars: off\n");
        strB1.append("DataSet: " + title1 + '\n');
        double[] aData = new double[a.getXBins()];
        double[] bData = new double[b.getXBins()];
        boolean somePositiveA = false;
        boolean somePositiveB = false;
        double[] ebounds = new double[a.getXBins() + 1];

        if (byEnergy) {
            ebounds = cl.getNeutronEnergyBoundaries();
            int x = 0;
            int y = 0;
            int z = 0;
            double lower;
            double higher;
            while (x < a.getXBins()) {
                lower = ((cl.getNeutronEnergyBoundary(x) - cl.getNeutronEnergyBoundary(x + 1)) / 2.0);
                if (x == 0) {
                    higher = cl.getNeutronEnergyBoundary(x);
                } else {
                    higher = ((cl.getNeutronEnergyBoundary(x - 1) - cl.getNeutronEnergyBoundary(x)) / 2.0);
                }
                strB1.append("hist: " + cl.getNeutronEnergyBoundary(x) + ", " + 100.0 * Math.sqrt(a.zAt(x, y)) + ",0,0," + lower + ", " + higher + "\n");
                strB2.append("hist: " + cl.getNeutronEnergyBoundary(x) + ", " + 100.0 * Math.sqrt(b.zAt(x, y)) + ",0,0," + lower + ", " + higher + "\n");
                aData[x] = (float) (100.0 * Math.sqrt(a.zAt(x, y)));
                if (aData[x] > 0.0) {
                    somePositiveA = true;
                }
                bData[y] = (float) (100.0 * Math.sqrt(b.zAt(x, y)));
                if (bData[y] > 0.0) {
                    somePositiveB = true;
                }
                x++;
                y++;
                z++;
            }


        } else {
            strTicks1.append("XTicks: ");
            strTicks2.append("XTicks: ");
            int x = a.getXBins() - 1;

            int y = a.getXBins() - 1;
            int z = 0;

            while (x >= 0) {
                if (x == 0) {
                    strTicks1.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + "\n");
                    strTicks2.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + "\n");
                } else {
                    strTicks1.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + ',');
                    strTicks2.append(Integer.toString(x + 1) + ' ' + Integer.toString(z + 1) + ',');
                }
                int slot = a.getXBins() - x;
                ebounds[slot] = x + .5f;
                strB1.append("hist: " + slot + ", " + 100.0 * Math.sqrt(a.zAt(x, y)) + ",0,0," + (new Double(slot).doubleValue() + 0.5) + ", " + (new Double(slot).doubleValue() - 0.5) + "\n");
                strB2.append("hist: " + slot + ", " + 100.0 * Math.sqrt(b.zAt(x, y)) + ",0,0," + (new Double(slot).doubleValue() + 0.5) + ", " + (new Double(slot).doubleValue() - 0.5) + "\n");
                aData[x] = (float) (100.0 * Math.sqrt(a.zAt(x, y)));
                if (aData[x] > 0.0) {
                    somePositiveA = true;
                }
                bData[y] = (float) (100.0 * Math.sqrt(b.zAt(x, y)));
                if (bData[y] > 0.0) {
                    somePositiveB = true;
                }
                x--;
                y--;
                z++;
            }


            ebounds[0] = ebounds.length - .5f;
        }

        // Fixed blue and red colors keep the two reactions apart on one panel.
        strB1.append("datasetcolor: 0x0000FF\n");
        strB2.append("datasetcolor: 0xFF0000\n");
        strTicks1.append("movelegend: on\n");
        strTicks1.append(strB1);
        strTicks1.append("\n");
        strTicks2.append("movelegend: on\n");
        strTicks2.append(strB2);
        ret = new JavapenoPanel(ja);

        try {
            ret.addGenericProfile(new StringReader(strTicks1.toString()), this.getDataFile().getFileURL(), this.getDataFile().getTitle(), aIndex, ebounds, aData, false, somePositiveA, new double[0], GenericProfile.GenType.HIST, false);
            ret.addGenericProfile(new StringReader(strTicks2.toString()), this.getDataFile().getFileURL(), this.getDataFile().getTitle(), bIndex, ebounds, bData, false, somePositiveB, new double[0], GenericProfile.GenType.HIST, false);
            ret.setLegendIntValues(false);
            ret.refreshLegend();

        } catch (Exception e) {
            Object[] options = {"OK",
                "Show Stack Trace"};
            if (JOptionPane.showOptionDialog(null, "Error offDiagonalData \n" + e, "Error Message", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) == 1) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                e.printStackTrace(printWriter);
                StringBuffer error = stringWriter.getBuffer();
                JOptionPane.showMessageDialog(null, error.toString(), "Stack Trace", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        return ret;

    }

    /**
     * Gives the on diagonal read in for Correlation Coefficient
     * Turns off processing for U and it's errorbars
     *
     * Elements whose diagonal entries are zero are set to 0.
     * CoCo/Sqrt(CoVA)*Sqrt(CoVB)
     * @param index - The index of the data to read
     * @return fin of the doubled array of correlation numbers
     * @throws IOException read error
     */
    public J3DData onDiagonalCoCo(int index) throws IOException {

        J3DData tmp = new J3DData();
        J3DInputStream j3is = new J3DInputStream(new URL(((CoverxDataFile) this.datafile).getFileURL()).openStream());
        tmp = ((CoverxDataFile) this.datafile).find(j3is, index);
        // zMin starts at the largest float so that the first value replaces it.
        double zMin = Float.MAX_VALUE;
        double zMax = Float.MIN_VALUE;

        // The result is sized by getXMax and getYMax, and the loops use the same bounds, so every
        // cell is written.
        double[][] fin = new double[(int) tmp.getXMax()][(int) tmp.getYMax()];
        int x = 0;
        int y = 0;
        tmp.setUseU(false);


        for (x = 0; x < tmp.getXMax(); x++) {
            for (y = 0; y < tmp.getYMax(); y++) {
                double hld = tmp.zAt(x, y);
                // A correlation coefficient is the covariance divided by the product of the two
                // standard deviations. For example, covariance 0.02 with diagonals 0.04 and 0.01
                // gives 0.02 / (0.2 * 0.1) = 1.0. A zero on either diagonal yields 0 instead of
                // dividing by zero.
                if (tmp.zAt(x, x) != 0.0 && tmp.zAt(y, y) != 0.0) {
                    hld /= Math.sqrt(tmp.zAt(x, x)) * Math.sqrt(tmp.zAt(y, y));
                } else {
                    hld = 0.0;
                }
                if (hld > zMax) {
                    zMax = hld;
                }
                if (hld < zMin) {
                    zMin = hld;
                }
                fin[x][y] = hld;
            }
        }


        J3DData ret = new J3DData(fin);
        ret.setXMin(tmp.getXMin());
        ret.setYMin(tmp.getYMin());
        // After the loops, x equals getXMax and y equals getYMax, so these setters record the loop
        // counts. If getXMax is 0, the inner loop never runs and y stays 0.
        ret.setXMax(x);
        ret.setYMax(y);
        ret.setXBins(tmp.getXBins());
        ret.setYBins(tmp.getYBins());

        ret.setZMin(zMin);
        ret.setZMax(zMax);

        return ret;
    }

    /**
     * Normalizes the off diagonal data elements
     * @param dataIndex index of data in question
     * @param aIndex one part of the correlation coefficient
     * @param bIndex the second part of the correlation coefficient
     * @return the data
     * @throws IOException read error
     */
    public J3DData offDiagonalCoCo(int dataIndex, int aIndex, int bIndex) throws IOException {
// need to grab the on diagonals first
        J3DData a = new J3DData();
        J3DData b = new J3DData();
        J3DData data = new J3DData();
        J3DInputStream j3is1 = new J3DInputStream(new URL(((CoverxDataFile) datafile).getFileURL()).openStream());
        a = ((CoverxDataFile) datafile).find(j3is1, aIndex);
        J3DInputStream j3is2 = new J3DInputStream(new URL(((CoverxDataFile) datafile).getFileURL()).openStream());
        b = ((CoverxDataFile) datafile).find(j3is2, bIndex);


        // The data matrix gets a third stream, separate from those used for the two diagonals.
        J3DInputStream j3is3 = new J3DInputStream(new URL(((CoverxDataFile) datafile).getFileURL()).openStream());
        data = ((CoverxDataFile) datafile).find(j3is3, dataIndex);

        double zMin = Float.MAX_VALUE;
        double zMax = Float.MIN_VALUE;

        // U is turned off only on the data matrix. The diagonals a and b are read as returned.
        data.setUseU(false);
        double[][] fin = new double[(int) data.getXMax()][(int) data.getYMax()];
        int x = 0;
        int y = 0;

        for (x = 0; x < data.getXMax(); x++) {
            for (y = 0; y < data.getYMax(); y++) {
                double hld = data.zAt(x, y);
                // Rows are normalized by the diagonal of matrix a and columns by the diagonal of
                // matrix b. Both must have at least as many groups as the data matrix, or zAt is
                // asked for entries they lack.
                if (a.zAt(x, x) != 0.0 && b.zAt(y, y) != 0.0) {
                    // Math.sqrt of a negative diagonal gives NaN, so each dialog is shown before
                    // the division that uses that diagonal.
                    if (a.zAt(x, x) < 0.0) {
                        JOptionPane.showMessageDialog(null, "Standard Deviation is less than 0 for " + ((CoverxDataFile) this.getDataFile()).getCList().getRxn(aIndex).getText());
                    }
                    if (b.zAt(y, y) < 0.0) {
                        JOptionPane.showMessageDialog(null, "Standard Deviation is less than 0 for " + ((CoverxDataFile) this.getDataFile()).getCList().getRxn(bIndex).getText());
                    }
                    hld /= Math.sqrt(a.zAt(x, x)) * Math.sqrt(b.zAt(y, y));
                } else {
                    hld = 0.0;
                }
                if (hld > zMax) {
                    zMax = hld;
                }
                if (hld < zMin) {
                    zMin = hld;
                }
                fin[x][y] = hld;
            }

        }

        J3DData ret = new J3DData(fin);
        ret.setXMin(data.getXMin());
        ret.setYMin(data.getYMin());
        // As in onDiagonalCoCo, x and y hold the loop bounds here. If the data matrix has no rows,
        // y stays 0.
        ret.setXMax(x);
        ret.setYMax(y);
        ret.setXBins(data.getXBins());
        ret.setYBins(data.getYBins());

        ret.setZMin(zMin);
        ret.setZMax(zMax);

        return ret;

    }

    /**
     * Returns the boundaries based upon whether or neutron or gamma was selected
     * @return the list of boundaries
     */
    @Override
    public double[] getBoundaries() {
        // Only GAMMA selects the gamma group boundaries. NEUTRON and NEUTRON2GAMMA both fall
        // through to the neutron ones.
        if (graphType == GraphType.GAMMA) {
            return ((CoverxDataFile) this.datafile).getCList().getGpbg();
        }
        return ((CoverxDataFile) this.datafile).getCList().getGpbn();
    }

    /**
     * Gets the data for a given table
     * @return resulting table
     */
    @Override
    public Object[][] getTableData() {
        // This cast means table methods only work when the profile was built with a Plot3DBuilder.
        // A JavapenoPanel here throws ClassCastException.
        Plot3D plot = ((Plot3DBuilder) jp).getPlot();
        // The table follows whichever data set the plot currently shows, primary or secondary.
        J3DData data = plot.getPlotSecondaryData() ? plot.getSecondaryData() : plot.getData();
        // Column 0 holds the row label, so data column x reads matrix column x - 1 and there is
        // one more column than there are bins.
        Object[][] ret = new Object[data.getYBins()][data.getXBins() + 1];
        Font font = new Font("DIALOG", Font.PLAIN, 12);
        Color labelColor = ((Plot3DBuilder) jp).getForeground();
        for (int y = 0; y < ret.length; y++) {
            for (int x = 0; x < ret[y].length; x++) {
                Color color = data.colorAt(x - 1, y, plot.isGrayScale()).get();
                if (x == 0) {
                    // Row labels are offset by YMin. For example, with YMin 1, row 0 is labeled
                    // 1.0.
                    ret[y][x] = new JpenoCell("" + (y + data.getYMin()), labelColor, font, (y + data.getYMin()));
                    ((JpenoCell) ret[y][x]).setFormatText(false);
                } else {
                    double zVal = data.zAt(x - 1, y);
                    // Values below the data's ZMin are shown as empty cells that still carry the
                    // color.
                    if (zVal >= data.getZMin()) {
                        ret[y][x] = new JpenoCell("" + zVal, color, font, zVal);
                    } else {
                        ret[y][x] = new JpenoCell("", color, font);
                    }
                }

            }
        }
        return ret;
    }

    /**
     * Gets a JpenoCell with the table header
     * @return object with the header
     */
    @Override
    public Object[] getTableHeaders() {
        Plot3D plot = ((Plot3DBuilder) jp).getPlot();
        J3DData data = plot.getPlotSecondaryData() ? plot.getSecondaryData() : plot.getData();
        Font font = new Font("DIALOG", Font.BOLD, 16);
        Object[] ret = new Object[data.getXBins() + 1];
        Color color = ((Plot3DBuilder) jp).getForeground();
        for (int x = 0; x < ret.length; x++) {
            if (x == 0) {
                ret[x] = new JpenoCell(yHeader + "/" + xHeader, color, font);
                ((JpenoCell) ret[x]).setFormatText(false);
            } else {
                // Header column x names group x + XMin - 1. For example, with XMin 1, column 1 is
                // headed 1.0, which matches the offset used in getTableData.
                ret[x] = new JpenoCell("" + (x + data.getXMin() - 1), color, font, (x + data.getXMin() - 1));
                ((JpenoCell) ret[x]).setFormatText(false);
            }
        }
        return ret;
    }

    /**
     * Gets the Table Group for this Coverx Profile
     * @return a JpenoCell with the group in it
     */
    @Override
    public JpenoCell getTableGroup() {
        Font font = new Font("DIALOG", Font.BOLD, 16);
        Color color = ((Plot3DBuilder) jp).getForeground();
        JpenoCell ret = new JpenoCell(zHeader, color, font);
        return ret;
    }

    @Override
    public void reloadProfile() {

        // 3D coverx profiles cannot be reloaded. This call always throws.
        throw new UnsupportedOperationException("Not supported for 3D plots");
    }

    @Override
    public Double[] getProfile() {
        // There is no 1D profile array for this type. This call always throws.
        throw new UnsupportedOperationException("Not supported for 3D data types");
    }

    @Override
    public CalcProfile getCalcProfile() {
        // Calculator profiles are not provided for this type. This call always throws.
        throw new UnsupportedOperationException("Not for 3D data types.");
    }
}
