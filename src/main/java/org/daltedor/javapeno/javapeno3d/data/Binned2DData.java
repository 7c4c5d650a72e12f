/*
 * Describes a grid of xBins by yBins cells over x and y ranges, giving each cell's z value and a
 * heat color, optionally in gray.
 */
package org.daltedor.javapeno.javapeno3d.data;

import javax.vecmath.Color3b;

/**
 * PENO Style Heat Intensity Mapping
 */
public interface Binned2DData {

	public int getXBins();

	public int getYBins();

	public double getXMin();

	public double getXMax();

	public double getYMin();

	public double getYMax();

	public double zAt(int xIndex, int yIndex);

	public Color3b colorAt(int xIndex, int yIndex, boolean grayScale);

	public double getZMin();

	public double getZMax();

}
