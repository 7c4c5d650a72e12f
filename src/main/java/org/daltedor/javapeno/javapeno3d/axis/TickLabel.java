/*
 * Holds one axis tick: its text, its position along the axis and whether it is a major tick. The
 * no-argument constructor gives an empty minor tick at 0.
 */
package org.daltedor.javapeno.javapeno3d.axis;

public class TickLabel {
	String label;
	double pos;
	boolean major;
	
	public TickLabel() {
		label = "";
		pos = 0;
		major = false;
	}

	public TickLabel(String l, double p, boolean m) {
		label = l;
		pos = p;
		major = m;
	}
	
	/**
	 * Same as the other constructor, but takes the position first.
	 */
	public TickLabel(double p, String l, boolean m) {
		label = l;
		pos = p;
		major = m;
	}
	
	public void setLabel(String l) {
		label = l;
	}

	public String getLabel() {
		return label;
	}
	
	public void setPos(double p) {
		pos = p;
	}
	
	public double getPos() {
		return pos;
	}
	
	public void setMajor(boolean m) {
	    major = m;
	}
	
	public boolean getMajor() {
	    return major;
	}
	
	public boolean isMajor() {
	    return getMajor();
	}
}
