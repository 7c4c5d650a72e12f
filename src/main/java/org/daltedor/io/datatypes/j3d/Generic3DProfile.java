package org.daltedor.io.datatypes.j3d;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;
import org.daltedor.javapeno.javapeno3d.Plot3D;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.javapeno3d.data.J3DData;

/** 
 * Profile method for 3D datasets
 */
public class Generic3DProfile extends Profile {

	/** Flag to know if any values for the x-axis are positive */
	@SuppressWarnings("unused")
	boolean someXPositive = false;
	/** Flag to know if any values for the x-axis are negative */
	@SuppressWarnings("unused")
	boolean someXNegative = false;
	/** Flag to know if any values for the y-axis are positive */
	@SuppressWarnings("unused")
	boolean someYPositive = false;
	/** Flag to know if any values for the y-axis are negative */
	@SuppressWarnings("unused")
	boolean someYNegative = false;
	/** Flag to know if any values for the z-axis are positive */
	@SuppressWarnings("unused")
	boolean someZPositive = false;
	/** Flag to know if any values for the z-axis are negative */
	@SuppressWarnings("unused")
	boolean someZNegative = false;

	/**
	 * init only clears flags that already start false; no data file or builder is set here.
	 */
	public Generic3DProfile() { init(); }

	
	public Generic3DProfile(Generic3DDataFile gen3Dfil, int index, Plot3DBuilder p3d) { 
		init();
		super.setDataFile(gen3Dfil);
		super.setProfileIndex(index);
		this.jp = p3d;
		
	}
	
	private void init() {
		someXPositive = false;
		someXNegative = false;
		someYPositive = false;
		someYNegative = false;
		someZNegative = false;
		someZPositive = false;
	}
	
	/** Not supported for 3D; does nothing. */
	@Override public void makeDataset() {
	
	}
	
	/** Does nothing for 3D data. */
	@Override public void multSum(double mult) {
        
    }
	
	/** Does nothing in 3D legend. */
	@Override public void updateLegend() {

	}
	
	 /** Read 3D data. */
    public J3DData read(BufferedReader br, int index) throws IOException {
        // datafile must be a Generic3DDataFile or the cast throws ClassCastException.
        return ((Generic3DDataFile) datafile).findData(br, index);
    }
    
    /** Returns no boundaries for 3D data. */
    @Override public double[] getBoundaries() {
    	return new double[0];
    }

	/** Creates the array for the table view of 3D */
	@Override public Object[][] getTableData() { 
		// jp must be a Plot3DBuilder, otherwise this cast throws.
		Plot3D plot = ((Plot3DBuilder)this.jp).getPlot();
		// The table shows whichever data set the plot is currently drawing.
		J3DData data = (plot.getPlotSecondaryData()) ? plot.getSecondaryData() :
														plot.getData();
		
		// One row per y bin and one column per x bin, plus a leading column for the y value.
		Object[][] ret = new Object[data.getYBins()][data.getXBins() + 1];
		Font font = new Font("DIALOG", Font.PLAIN, 12);
		Color labelColor = ((Plot3DBuilder)this.jp).getForeground();
		for(int y = 0; y < ret.length; y++) {
			for(int x = 0; x < ret[y].length; x++) {			
				// The colour is looked up before the x == 0 check, so it is also requested for
				// column -1 of the data.
				Color color = data.colorAt(x - 1, y, plot.isGrayScale()).get();
				
				//first cell is the y value for the row
				if(x == 0) {
					// The row label is the bin index shifted by yMin, e.g. row 0 with yMin 3 shows
					// 3.
					ret[y][x] = new JpenoCell("" + (y + data.getYMin()), labelColor, font, y + data.getYMin());
					((JpenoCell)ret[y][x]).setFormatText(false);
					continue;
				}
					
				double zVal = data.zAt(x - 1, y);
				
				// Values below zMin are shown as blank cells, keeping their colour.
				if(zVal >= data.getZMin()) {
					ret[y][x] = new JpenoCell("" + zVal, color, font, zVal);
				} else {
					ret[y][x] = new JpenoCell("", color, font);
				}
			}
		}
		
		return ret; 
	}

	/** Creates the headers for the table view of 3D */
	@Override public Object[] getTableHeaders() { 
		Plot3D plot = ((Plot3DBuilder)this.jp).getPlot();
		J3DData data = (plot.getPlotSecondaryData()) ? plot.getSecondaryData() :
														plot.getData();
														
		Font font = new Font("DIALOG", Font.BOLD, 16);
		Object[] ret = new Object[data.getXBins() + 1];
		Color color = ((Plot3DBuilder)this.jp).getForeground();
		 
		for(int x = 0; x < ret.length; x++) {
			//first cell is the y value for the row, and header in data file
			if(x == 0) {
				// The corner cell names the row axis then the column axis.
				ret[x] = new JpenoCell(yHeader + "/" + xHeader, color, font);
				((JpenoCell)ret[x]).setFormatText(false);
			} else { //first row is the x value for the column
				// Column x maps to x bin x-1, so the header is x-1+xMin, e.g. column 1 with xMin 2
				// shows 2.0.
				ret[x] = new JpenoCell("" + (x + data.getXMin() - 1.0), color, font, x + data.getXMin() - 1.0);
				((JpenoCell)ret[x]).setFormatText(false);
				
			}
		}
		
		return ret;
	}
	
	/** Retrieves the TableGroup header for 3D profiles */
	@Override public JpenoCell getTableGroup() {
		Font font = new Font("DIALOG", Font.BOLD, 16);
		Color color = ((Plot3DBuilder)this.jp).getForeground();
		 
		JpenoCell ret = new JpenoCell(zHeader, color, font);
		
		return ret;
	}
	
	@Override public void reloadProfile() { throw new UnsupportedOperationException("Not supported for 3D plots"); }

	@Override public Double[] getProfile() { throw new UnsupportedOperationException("Not supported for 3D data types"); }

	/** 
	 * Requests CalcProfiles are not supported for 3D plots
	 * @throws UnsupportedOperationException as calculator action is not currently compatible with 3D plots.
	 */
	@Override public CalcProfile getCalcProfile() { throw new UnsupportedOperationException("Not supported for 3D data types."); }
}
