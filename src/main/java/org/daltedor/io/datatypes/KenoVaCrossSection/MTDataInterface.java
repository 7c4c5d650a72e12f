/*
 * Defines a block of MT records: axis labels and log flags, a record count, each record's values
 * and bounds by index, and stream positioning.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;

public interface MTDataInterface {
	public String getYLabel();
	public String getXLabel();
	public String getBlockTitle();
	public boolean getXLog();
	public boolean getYLog();
	public void setBaseIndex(int index);
	public int getNumMT();
	public String getMTIdentifier(int index) throws IOException;
	public double[] getData(int index) throws IOException;
	public double[] getBounds(int index) throws IOException;
	public void positionAtMyBlock(J3DInputStream j3is) throws IOException;
	public void positionAtMTRecord(J3DInputStream j3is, int index) throws IOException;
}
