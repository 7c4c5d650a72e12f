/*
 * Turns AMPX 3D data (multigroup or P0/P1 scattering blocks) into plot-ready grids and table
 * cells. read pulls the grid for one reaction index from the AMPX data file, records its graph
 * type, and tags the data file's P order from the reaction text. The rescaling methods then build
 * new grids: they divide each cell by a group width taken from the neutron or gamma energy bounds
 * chosen by that graph type, normalise each row into probabilities, or divide P1 cells by three
 * times the matching P0 cells. The table methods read whichever grid the builder's plot currently
 * shows. read should run before the per-unit conversions, since graphType otherwise keeps its
 * NEUTRON default.
 */
package org.daltedor.io.datatypes.ampx;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JOptionPane;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno3d.Plot3D;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoItem;

/**
 * This class handles 3D plots of AMPX multigroup or P0/P1 scattering files. 
 * It uses the AmpxDataFile, which handles the formatting, bucketing, indexing,
 * and parsing logic and instances of this class represent a single mt number and column designation.
 * 
 */
public class Ampx3DProfile extends Profile {

    /**
     * Sign flags per axis, all false after init; nothing in this class computes them, they are
     * only set and read through the accessors below.
     */
    boolean someXPositive;
    boolean someXNegative;
    boolean someYPositive;
    boolean someYNegative;
    boolean someZPositive;
    boolean someZNegative;
    /**
     * Particle kind of the last grid read; it picks which energy bound array the per-unit
     * conversions divide by, and stays NEUTRON until read runs.
     */
    private AmpxDataFile.GraphType graphType;

    public Ampx3DProfile() {
        super();
        init();

    }

    /**
     * Binds the profile to one reaction index of the data file; the builder is kept in jp and
     * later cast to Plot3DBuilder by the table methods.
     */
    public Ampx3DProfile(AmpxDataFile ampxDataFile, int index, Plot3DBuilder p3b) {
        super();
        init();
        super.setDataFile(ampxDataFile);
        super.setProfileIndex(index);
        this.jp = p3b;        
        
    }
    
    private void init(){
        someXPositive = false;
        someXNegative = false;
        someYPositive = false;
        someYNegative = false;
        someZNegative = false;
        someZPositive = false;
        graphType = AmpxDataFile.GraphType.NEUTRON;        
    }

    @Override
    public void makeDataset() {
    }

    @Override
    public void updateLegend() {
    }

    @Override
    public void multSum(double mult) {
        // Only the multiplier is stored; makeDataset and updateLegend are empty here, so the plot
        // itself does not change.
        multvalue = mult;
        updateLegend();
    }
    @Override
    public J3DData getProfile3d() {        
        // Returns a new empty grid rather than reading the file; real data comes from read.
        return new J3DData();
    }

    public J3DData read(J3DInputStream j3is, int index) throws IOException, JavapenoException {
        // The P order is stored on the shared data file, not on this profile, so the last read
        // decides what getPOrder reports for every profile on that file.
        J3DData ret = ((AmpxDataFile) this.datafile).find3D(j3is, index);

        this.graphType = ((AmpxDataFile) this.datafile).getGraphType();
        
        JpenoItem[] rxnList = this.datafile.getRxns();
        // " p1" is tested before " p0", either in the middle of the text or at its end; for
        // example text ending in " p1" gives P1, and text with neither gives NEITHER.
        if (rxnList[index].getText().indexOf(" p1 ") >= 0
                || rxnList[index].getText().endsWith(" p1")) {
            ((AmpxDataFile) this.datafile).setPorder(AmpxDataFile.POrder.P1);
        } else if (rxnList[index].getText().indexOf(" p0 ") >= 0
                || rxnList[index].getText().endsWith(" p0")) {
            ((AmpxDataFile) this.datafile).setPorder(AmpxDataFile.POrder.P0);
        } else {
            ((AmpxDataFile) this.datafile).setPorder(AmpxDataFile.POrder.NEITHER);
        }
        return ret;
    }
    
    public boolean getSomeXPositive() {
        return someXPositive;
    }
    
    public boolean getSomeXNegative() {
        return someXNegative;
    }
    
    public boolean getSomeYPositive() {
        return someYPositive;
    }
    
    public boolean getSomeYNegative() {
        return someYNegative;
    }
    
    public boolean getZPositive() {
        return someZPositive;
    }
    
    public boolean getZNegative() {
        return someZNegative;
    }
    
    public void setXPositive(boolean bool) {
        someXPositive = bool;
    }

    public void setXNegative(boolean bool) {
        someXNegative = bool;
    }
    
    public void setYPositive(boolean bool) {
        someYPositive = bool;
    }
    
    public void setYNegative(boolean bool) {
        someYNegative = bool;
    }
    
    public void setZPostive(boolean bool) {
        someZPositive = bool;
    }
    
    public void setZNegative(boolean bool) {
        someZNegative = bool;
    }

    
    public J3DData getPerUnitLethargy(J3DData j3d) {
        // Rows may differ in length; each output row matches its input row, and maxYBins keeps the
        // longest as the Y bin count.
        double[][] hld = new double[j3d.getData().length][];
        double zMin = Float.MAX_VALUE;
        double zMax = Float.MIN_VALUE;
        int maxYBins = 0;
        for(int x = 0; x < j3d.getData().length; x++) {
            hld[x] = new double[j3d.getData()[x].length];
            if(j3d.getData()[x].length > maxYBins) maxYBins = j3d.getData()[x].length;
            double[] energyBounds;
            switch(this.graphType) {
                case NEUTRON:
                    //data is neutron only
                    energyBounds = ((AmpxDataFile)datafile).getNeutronEB();                    
                    break;
                default:
                    energyBounds = ((AmpxDataFile)datafile).getGammaEB();
                    break;
            }
            for(int y = 0; y < j3d.getData()[x].length; y++) {                
                // Divides each group value by its lethargy width ln(E[y]/E[y+1]); the bounds need
                // one more entry than the longest row. For example, bounds 10 and 1 give a width
                // of ln 10 ≈ 2.303, so a value of 4.6 becomes about 2.0.
                hld[x][y] = j3d.getData()[x][y] / Math.log(energyBounds[y]/energyBounds[y+1]);
                if(hld[x][y] > zMax) zMax = hld[x][y];
                if(hld[x][y] < zMin) zMin = hld[x][y];
            }
        }
        // The X and Y limits are copied from the input; only the Z range is recomputed from the
        // scaled values.
        J3DData ret = new J3DData(hld);
        ret.setXMin(j3d.getXMin());
        ret.setXMax(j3d.getXMax());
        ret.setYMin(j3d.getYMin());
        ret.setYMax(j3d.getYMax());
        ret.setXBins(j3d.getData().length);
        ret.setYBins(maxYBins);
        ret.setZMin(zMin);
        ret.setZMax(zMax);
        return ret;
    }

    public J3DData getPerUnitEnergy(J3DData j3d) {
        double[][] hld = new double[j3d.getData().length][];
        double zMin = Float.MAX_VALUE;
        double zMax = Float.MIN_VALUE;
        int maxYBins = 0;
        for(int x = 0; x < j3d.getData().length; x++) {
            hld[x] = new double[j3d.getData()[x].length];
            if(j3d.getData()[x].length > maxYBins) maxYBins = j3d.getData()[x].length;
            double[] energyBounds;
            switch(this.graphType) {
                case NEUTRON:
                    //data is neutron only
                    energyBounds = ((AmpxDataFile)datafile).getNeutronEB();                    
                    break;
                default:
                    energyBounds = ((AmpxDataFile)datafile).getGammaEB();
                    break;
            }            
            for(int y = 0; y < j3d.getData()[x].length; y++) {
	        // The group width is the difference of adjacent bounds, in whatever units the bounds
	        // arrays hold; for example, bounds 2.0 and 0.5 give 1.5, so a value of 3.0 becomes
	        // 2.0.
	        final double energyDeltaMeV = (energyBounds[y] - energyBounds[y+1]); 
                hld[x][y] = j3d.getData()[x][y] / energyDeltaMeV;
                if(hld[x][y] > zMax) zMax = hld[x][y];
                if(hld[x][y] < zMin) zMin = hld[x][y];
            }
        }
        J3DData ret = new J3DData(hld);
        ret.setXMin(j3d.getXMin());
        ret.setXMax(j3d.getXMax());
        ret.setYMin(j3d.getYMin());
        ret.setYMax(j3d.getYMax());
        ret.setXBins(j3d.getData().length);
        ret.setYBins(maxYBins);
        ret.setZMin(zMin);
        ret.setZMax(zMax);
        return ret;
    }
    
    /**
     * Normalises each row to sum to one; for example, row [1, 3] sums to 4 and becomes [0.25,
     * 0.75]. A negative quotient aborts with JavapenoException.
     */
    public J3DData getP0Probability(J3DData j3d) throws JavapenoException {
        double[][] hld = new double[j3d.getData().length][];
        double zMin = Float.MAX_VALUE;
        double zMax = Float.MIN_VALUE;
        int maxYBins = 0;
        for(int x = 0; x < j3d.getData().length; x++) {
            try {
                //sum the data along the x values.
                double sum = sum(j3d.getData(),x);

                hld[x] = new double[j3d.getData()[x].length];
                if(j3d.getData()[x].length > maxYBins) maxYBins = j3d.getData()[x].length;
                for(int y = 0; y < j3d.getData()[x].length; y++) {
                    hld[x][y] = j3d.getData()[x][y] / sum;
                    if(hld[x][y] < 0){
                        throw new JavapenoException("Negative value in P0 data: "+hld[x][y]);
                    }
                    // A zero-sum row makes the division give NaN or an infinity; the cell is reset
                    // to zero here, after the negative test has already seen the raw quotient.
                    if(sum == 0)hld[x][y] = 0;
                    if(hld[x][y] > zMax) zMax = hld[x][y];
                    if(hld[x][y] < zMin) zMin = hld[x][y];
                }
            } catch(ArrayIndexOutOfBoundsException e) {
                
                // Array index errors are reported in a modal dialog that can also show the stack
                // trace; the method then returns an empty grid instead of throwing.
                Object[] options = {"OK","Show Stack Trace"};
                int optionNum = JOptionPane.showOptionDialog(null,"Array Index error in getP0Probability, returning empty dataset: \n"+e,"Error Message",
                    JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE,null,options,options[0]);
            if(optionNum == 1) {
                        StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            StringBuffer error = stringWriter.getBuffer();
            JOptionPane.showMessageDialog(null,error.toString(),"Stack Trace",JOptionPane.INFORMATION_MESSAGE);  
                } 
                
                return new J3DData();
            }
        }
        J3DData ret = new J3DData(hld);
        ret.setXMin(j3d.getXMin());
        ret.setXMax(j3d.getXMax());
        ret.setYMin(j3d.getYMin());
        ret.setYMax(j3d.getYMax());
        ret.setXBins(j3d.getData().length);
        ret.setYBins(maxYBins);
        ret.setZMin(zMin);
        ret.setZMax(zMax);
        return ret;
    }

    /**
     * Finds the P0 reaction whose text equals this one with " p1" replaced by " p0", rereads that
     * grid from the file URL, and divides each P1 cell by three times the same P0 cell. For
     * example, P1 0.6 over P0 0.4 gives 0.6 / 1.2 = 0.5. The P0 grid must cover every P1 cell.
     */
    public J3DData getP1Angle(J3DData j3d, int index)
            throws IOException, JavapenoException {
        double[][] p1Data = j3d.getData();
        double[][] hld = new double[p1Data.length][];
        double zMin = Float.MAX_VALUE;
        double zMax = Float.MIN_VALUE;
        int maxYBins = 0;

        JpenoItem[] rxnList = ((AmpxDataFile) getDataFile()).getRxns();
        String newRxn = rxnList[index].getText().replace(" p1", " p0");
        int p0Index = findIndex(newRxn);
        if (p0Index < 0) {
            // Thrown when no reaction text matches the derived P0 name exactly.
            throw new IOException("Could not find P0 Data: " + newRxn);
        }
        double[][] p0Data = ((AmpxDataFile) datafile).find3D(
                new J3DInputStream(new URL(datafile.getFileURL()).openStream()),
                p0Index).getData();

        for (int x = 0; x < p1Data.length; x++) {
            if (p1Data[x].length > maxYBins) {
                maxYBins = p1Data[x].length;
            }
            hld[x] = new double[p1Data[x].length];
            for (int y = 0; y < p1Data[x].length; y++) {
                
                // A zero P0 cell gives 0 instead of dividing by zero.
                if(p0Data[x][y] == 0){
                    hld[x][y] = 0;
                } else {
                    double denominator = (3.0 * p0Data[x][y]);
                    hld[x][y] = p1Data[x][y] / denominator;
                }
                if (hld[x][y] > zMax) {
                    zMax = hld[x][y];
                }
                if (hld[x][y] < zMin) {
                    zMin = hld[x][y];
                }
            }
        }
        J3DData ret = new J3DData(hld);
        ret.setXMin(j3d.getXMin());
        ret.setXMax(j3d.getXMax());
        ret.setYMin(j3d.getYMin());
        ret.setYMax(j3d.getYMax());
        ret.setXBins(p1Data.length);
        ret.setYBins(maxYBins);
        ret.setZMin(zMin);
        ret.setZMax(zMax);
        return ret;
    }
    
    /**
     * Linear search on exact text; the first match wins and -1 means none.
     */
    private int findIndex(String rxn) {
        JpenoItem[] rxnList = ((AmpxDataFile) getDataFile()).getRxns();
        
        for (int x = 0; x < rxnList.length; x++) {
            if (rxnList[x].getText().equals(rxn)) {
                return x;
            }
        }
        return -1;
    }

    
    private double sum(double[][] array, int indexToSum) throws ArrayIndexOutOfBoundsException {
        double ret = 0;
        
        // The bounds check throws the same exception type that getP0Probability catches; a row
        // with no entries sums to 0.
        if(array.length <= indexToSum) throw new ArrayIndexOutOfBoundsException(indexToSum);
        for(int x = 0; x < array[indexToSum].length; x++) {
            ret += array[indexToSum][x];
        }
        return ret;
    }
    
    public AmpxDataFile.POrder getPOrder() {
        return((AmpxDataFile) this.datafile).getPOrder();
    }

    @Override
    public double[] getBoundaries() {
        // Returns the data file's own energy bounds, not the neutron or gamma array chosen by
        // graphType.
        return ((AmpxDataFile)this.datafile).getEnergyBounds();
    }

    @Override
    public Object[][] getTableData() {        
        Plot3D plot = ((Plot3DBuilder) this.jp).getPlot();
        // The table follows the plot: secondary data when the plot is set to show it, otherwise
        // the primary grid.
        J3DData data = plot.getPlotSecondaryData() ? plot.getSecondaryData() : plot.getData();
        // One row per Y bin; column 0 holds the Y label and columns 1..XBins map to grid column x
        // - 1. For example, with YMin 1, row 0 is labelled 1.
        Object[][] ret = new Object[data.getYBins()][data.getXBins() + 1];
        Font font = new Font("DIALOG", Font.PLAIN, 12);
        Color labelColor = ((Plot3DBuilder)this.jp).getForeground();
        for(int y = 0; y < ret.length; y++) {
            for(int x = 0; x < ret[y].length; x++) {
                Color color = data.colorAt(x - 1, y, plot.isGrayScale()).get();
                if(x == 0) {
                    ret[y][x] = new JpenoCell("" + (y + data.getYMin()), labelColor, font, y + data.getYMin());
                    ((JpenoCell)ret[y][x]).setFormatText(false);
                } else {
                    double zVal = data.zAt(x - 1, y);
                    // Values below ZMin become blank cells that keep their color.
                    if(zVal >= data.getZMin()) {
                        ret[y][x] = new JpenoCell("" + zVal, color, font, zVal);

                    } else {
                        ret[y][x] = new JpenoCell("", color, font);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public Object[] getTableHeaders() {
        Plot3D plot = ((Plot3DBuilder) this.jp).getPlot();
        J3DData data = (plot.getPlotSecondaryData()) ? plot.getSecondaryData() : plot.getData();
        Font font = new Font("DIALOG", Font.BOLD, 16);
        Object[] ret = new Object[data.getXBins() + 1];
        Color color = ((Plot3DBuilder)this.jp).getForeground();
        for(int x = 0; x < ret.length; x++) {
            if(x == 0) {
                ret[x] = new JpenoCell(yHeader + "/" + xHeader, color, font);
                ((JpenoCell)ret[x]).setFormatText(false);
            } else {
                // Header column x is labelled x + XMin - 1, which matches the x - 1 offset in
                // getTableData; for example, with XMin 1, column 1 reads 1.
                ret[x] = new JpenoCell("" + (x + data.getXMin() - 1), color, font, x + data.getXMin() - 1);
                ((JpenoCell)ret[x]).setFormatText(false);
            }
        }
        return ret;
    }

    @Override
    public JpenoCell getTableGroup() {
        Font font = new Font("DIALOG",Font.BOLD,16);      
        Color color = ((Plot3DBuilder)this.jp).getForeground();
        JpenoCell ret = new JpenoCell(zHeader,color,font);
        return ret;
    }

    @Override
    public void reloadProfile() {
        // Reloading, 1D profiles and calculator profiles are not provided for this 3D type; each
        // throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported for 3D plots");
    }

    @Override
    public Double[] getProfile() {
        throw new UnsupportedOperationException("Not supported for 3D plots.");
    }

    @Override
    public CalcProfile getCalcProfile() {
        throw new UnsupportedOperationException("Not supported in #D data types.");
    }
    
}
