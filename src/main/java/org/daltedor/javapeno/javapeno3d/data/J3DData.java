/*
 * Holds a grid of z values indexed as data[xIndex][yIndex], with x, y and z ranges and a second
 * "U" set of ranges. When useU is on, the U ranges narrow which cells zAt reports. colorAt scales
 * a cell's z to a percent of [zMin, zMax] and maps each ten-percent band to a fixed color. The
 * plain range setters also copy into the matching U bound, unless useU is on and that U bound is
 * already nonzero.
 */
package org.daltedor.javapeno.javapeno3d.data;

import java.awt.Color;

import javax.vecmath.Color3b;

import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * Data structure and methods for use by the J3DPanel class for drawing maps.
 */

public class J3DData implements Binned2DData{

	private double zMax;
	private double zMin;

	private double xMin;
	private double xMax;

	private double yMin;
	private double yMax;

	/**
	 * U bounds only take effect while useU is true; the U getters fall back to the plain bounds
	 * otherwise.
	 */
	private double zMaxU;
	private double zMinU;
	
	private double yMinU;
	private double yMaxU;
	
	private double xMinU;
	private double xMaxU;
	
	boolean useU;

    int xBins;
    int yBins;

	double[][] data;
	private final double zModifier = 1.d;
	
	public int getYBins(){
		return yBins;
	}
	
	public int getXBins(){
		return xBins;
	}
	
	public double getXMax(){
		return xMax;
	}
	
	public double getXMin(){
		return xMin;
	}

	public double getYMin(){
		return yMin;
	}
	
	public double getYMax(){
		return yMax;
	}
	
	public double getZMin(){
		return zMin;
	}
	
	public double getZMax(){
		return zMax;
	}
	
	public J3DData(){
		super();
		zMax	=	0.d;
		zMin	=	0.d;
		xMin	=	0.d;
		xMax	=	0.d;
		yMin	=	0.d;
		yMax	=	0.d;
		xBins	=	0;
		yBins	=	0;
		
		zMaxU	=	0.0d;
		zMinU	=	0.0d;
		xMinU	=	0.0d;
		xMaxU	=	0.0d;
		yMinU	=	0.0d;
		yMaxU	=	0.0d;
		useU = false;

	}

	/**
	 * The array reference is stored as given, not copied, so later changes to it show through zAt.
	 */
	public J3DData(double[][] d){
		this();
		data = d;
	}

    /**
     * @param xIndex index of the x axis of interest.
     * @param yIndex index of the y axis of interest.
     * @return the z value at the indexes (x shifted by xMin) and (y shifted by yMin).
     */
    public double zAt(int xIndex, int yIndex) {
        if(xIndex < 0 || yIndex < 0)//off the charts
                return -1;
        if((xIndex + xMin < xMin) || (yIndex + yMin < yMin))//off the charts
                return -1;

        // With no array, every non-negative index reads as zMin, which colorAt turns into band 0
        // (purple).
        if(data == null) {
            return zMin;
        }
        // Each yIndex is checked against its own row's length, so rows of different lengths are
        // handled.
        if(data.length == 0 ||
                (xIndex >= data.length) ||
                (yIndex >= data[xIndex].length))//off the charts
                return -1;
        // An exact zero returns before the U window check, so a zero cell outside the window still
        // reads 0 rather than -1.
        if( (data[xIndex][yIndex] == 0.0)){
                return 0.0;
        }
        if(useU){
        	// The index is shifted by adding xMin (or yMin) unscaled. For example, with xMin 10
        	// and a U range of 12 to 15, xIndex 1 gives 11 and returns -1, while xIndex 3 gives 13
        	// and passes.
        	if(((xIndex + xMin < xMinU) || (xIndex + xMin > xMaxU)) || ((yIndex + yMin < yMinU) || (yIndex + yMin > yMaxU)) ){
        		return -1.d;
        	}
        }

        return data [xIndex][yIndex];
    }

    public Color3b colorAt(int xIndex, int yIndex, boolean grayScale){
        // For example, with zMin 0, zMax 50 and z 37, the result is floor(0.74*100) = 74, the
        // yellow band. If zMax equals zMin, the quotient is not finite: NaN casts to 0 and an
        // infinity to Integer.MAX_VALUE.
        int hld = (int) Math.floor((zAt(xIndex, yIndex) - getZMin()) / (getZMax() - getZMin())*100);

        // The absolute value folds values below zMin into bands by their distance. With range 0 to
        // 100, a z of -30 gives 30 (cyan), and the -1 sentinel gives 1 (purple).
        hld = Math.abs(hld);

        java.awt.Color ret;

        if(hld >= 90){
            //just red at 90s 
            ret = new java.awt.Color(255,0,0);
        }else if(hld >= 80){
            //orange at 80s
            ret = new java.awt.Color(255,128,0);
        }else if(hld >= 70){
            //yellow at 70s
            ret = new java.awt.Color(255,255,0);
        }else if(hld >= 60){
            //yellow-green at 60s
            ret = new java.awt.Color(128,255,0);
        }else if(hld >= 50){
            //just green at 50s
            ret = new java.awt.Color(0,255,0);
        }else if(hld >= 40){
            //blue-green at 40s
            ret = new java.awt.Color(0,255,128);
        }else if(hld >= 30){
            //cyan at 30s
            ret = new java.awt.Color(0,255,255);
        }else if(hld >= 20){
            //light, cold blue at 20s
            ret = new java.awt.Color(0,128,255);
        }else if(hld >= 10){
            //blue at 10s
            ret = new java.awt.Color(0,0,255);
        }else{
            //purple...anything else
            ret = new java.awt.Color(128,0,255);
        }

        if(grayScale) return new Color3b(JpenoUtilities.convertToGrayScale(ret));
        return new Color3b(ret);
    }
    

	public double[][]	getData			(					){
		return data;
	}
	

	public void			setData			(double[][] d		){
		data = d;
	}

	/**
	 * When useU is off, the U bound always follows the plain bound. So a U bound set before its
	 * plain setter is overwritten unless useU was turned on first.
	 */
	public void			setXMin			(double f			){
		this.xMin = f;
		if(!useU || xMinU == 0.0)
			xMinU = xMin;
	}
	
	public void			setXMax			(double f			){
		this.xMax = f;
		if(!useU || xMaxU == 0.0)
			xMaxU = xMax;
	}
	
	public void			setYMin			(double f			){
		this.yMin = f;
		if(!useU || yMinU == 0.0)
			yMinU = yMin;
		
	}
	
	public void			setYMax			(double f			){
		this.yMax = f;
		if(!useU || yMaxU == 0.0)
			yMaxU = yMax;
		
	}
	
	public void			setZMin			(double f			){
		this.zMin = f;
		if(!useU || zMinU == 0.0)
			zMinU = zMin;
	}
	
	public void			setZMax			(double f			){
		this.zMax = f;
		if(!useU || zMaxU == 0.0)
			zMaxU = zMax;
	}

    public void         setXBins        (int x) {
        xBins = x;
    }

    public void         setYBins        (int y) {
        yBins = y;
    }
	
	public double		getZMofifier(	) {
		return zModifier;
	}
	
	public void			setXMinU		(double f			){
		this.xMinU = f;
	}
	
	public void			setXMaxU		(double f			){
		this.xMaxU = f;
	}
	
	public void			setYMinU		(double f			){
		this.yMinU = f;
	}
	
	public void			setYMaxU		(double f			){
		this.yMaxU = f;
	}
	
	public void			setZMinU		(double f			){
		this.zMinU = f;
	}
	
	public void			setZMaxU		(double f			){
		this.zMaxU = f;
	}

	/**
	 * These getters hide the U fields entirely while useU is false, even though the plain setters
	 * keep those fields in step.
	 */
	public double getXMaxU() {
		if(useU)
			return xMaxU;
		else 
			return xMax;
	}
	
	public double getXMinU() {
		if(useU)
			return xMinU;
		else 
			return xMin;
	}

	public double getYMinU() {
		if(useU)
			return yMinU;
		else 
			return yMin;
	}
		
	public double getYMaxU() {
		if(useU)
			return yMaxU;
		else 
			return yMax;
	}
	
	public double getZMinU(){
		if(useU)
			return zMinU;
		else
			return zMin;
	}
	
	public double getZMaxU(){
		if(useU)
			return zMaxU;
		else 
			return zMax;
	}
	
	public void setUseU(boolean b) {
		useU = b;
	}
	
	public boolean getUseU() {
		return useU;
	}

	public boolean isDataNull() {
		return (data == null);
	}
	
	
	//placeholders: log scaling of z is not supported here
	public boolean getLogZ() {
		return false;
	}
	
	public void setLogZ(boolean b) {
		return;
	}
	
}
