/*
 * Snapshot of a 3D plot's display state: the constructor copies the data, secondary data, labels,
 * colours, size, location, scale, transparency, transform group, internal rotation angles and
 * matrix from a plot, and the accessors read or replace each value. The isLego flag picks whether
 * the plot is read as a LegoPlot or a SurfacePlot, so it must match the plot's class or the casts
 * fail with ClassCastException.
 */
package org.daltedor.javapeno.javapeno3d;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.media.j3d.TransformGroup;

import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.javapeno3d.lego.LegoPlot;
import org.daltedor.javapeno.javapeno3d.surface.SurfacePlot;

/**
 * This class stores information for the Java 3D plot classes including sparsifying
 * thresholds, transformation groups, scaling factors, location, and much more.
 *
 */
public class PlotStore {

  /**
   * Primary data; secData below is kept alongside it even when plotSecData is false.
   */
  J3DData data;
  double scale;
  Point loc;
  Dimension size;
  String xLabel, yLabel, zLabel;
  Color txtColor, bkColor;
  /**
   * Transform group taken from the plot's getTransGroup.
   */
  TransformGroup tg;
  /**
   * Parallel projection flag as read from a lego plot.
   */
  boolean pp;
  int spars;
  float transLevel;
  /**
   * Matrix returned by the plot's getOM, stored with the three internal rotation angles below.
   */
  double[] origMtx;
  int iXAngle, iYAngle, iZAngle;
  boolean plotSecData;
  J3DData secData;
  J3DDirty dirty;

  
  /**
   * Per-kind values are read through a cast to the chosen class; the values after the if are read
   * from Plot3D in the same way for both kinds.
   */
  public PlotStore(Plot3D p3d, boolean isLego) {
      
      if(isLego) {
          
          data=((LegoPlot)p3d).getData();
          scale=((LegoPlot)p3d).getScale();
          loc=((LegoPlot)p3d).getLocation();
          size=((LegoPlot)p3d).getSize();
          xLabel=((LegoPlot)p3d).getXAxisLabel();
          yLabel=((LegoPlot)p3d).getYAxisLabel();
          zLabel=((LegoPlot)p3d).getZAxisLabel();
          txtColor=((LegoPlot)p3d).getTextColor();
          bkColor=((LegoPlot)p3d).getBackgroundColor();
          pp=((LegoPlot)p3d).getParallelProjection();
          spars=((LegoPlot)p3d).getSparsifyThreshold();
          tg=((LegoPlot)p3d).getTransGroup();
          transLevel=((LegoPlot)p3d).getTransLevel();
          
          
      } else {
          
          data=((SurfacePlot)p3d).getData();
          scale=((SurfacePlot)p3d).getScale();
          loc=((SurfacePlot)p3d).getLocation();
          size=((SurfacePlot)p3d).getSize();
          xLabel=((SurfacePlot)p3d).getXAxisLabel();
          yLabel=((SurfacePlot)p3d).getYAxisLabel();
          zLabel=((SurfacePlot)p3d).getZAxisLabel();
          txtColor=((SurfacePlot)p3d).getTextColor();
          bkColor=((SurfacePlot)p3d).getBackgroundColor();
          pp=false; // fixed for surface plots
          spars=1; // fixed for surface plots
          tg=((SurfacePlot)p3d).getTransGroup();
          transLevel=((SurfacePlot)p3d).getTransLevel();
          
      }
      
      iXAngle=p3d.getInternalXRotation();
      iYAngle=p3d.getInternalYRotation();
      iZAngle=p3d.getInternalZRotation();
      origMtx=p3d.getOM();
      plotSecData=p3d.getPlotSecondaryData();
      secData=p3d.getSecondaryData();
      dirty=p3d.getDirty();
      
      
      
  }
  
 public J3DData getData() {
    return data;
  }
  
  /**
   * Setters only replace the stored value; nothing is pushed back to the plot the snapshot was
   * taken from.
   */
  public void setData(J3DData d) {
      data=d;
  }

  public double getScale() {
    return scale;
  }
  
  public void setScale(double s) {
      scale=s;
  }
  
  public Point getLoc() {
    return loc;
  }
  
  public void setLoc(Point l) {
      loc=l;
  }
  
  public Dimension getSize() {
    return size;
  }
  
  public void setSize(Dimension s) {
      size=s;
  }
  
  public String getXLabel() {
    return xLabel;
  }
  
  public void setXLabel(String x) {
      xLabel=x;
  }
  
  public String getYLabel() {
    return yLabel;
  }
  
  public void stYLabel(String l) {
      yLabel=l;
  }
  
  public String getZLabel() {
    return zLabel;
  }
  
  public void setZLabel(String z) {
      zLabel=z;
  }
  
  public Color getTextColor() {
    return txtColor;
  }
  
  public void setTextColor(Color c) {
      txtColor=c;
  }
  
  public Color getBackgroundColor() {
    return bkColor;
  }
  
  public void setBackgroundColor(Color c) {
      bkColor=c;
  }
  
  public boolean getParallelProjection() {
    return pp;
  }
  
  public void setParallelProjection(boolean b) {
      pp=b;
  }
  
  public int getSparsifyingThreshold() {
    return spars;
  }
  
  /**
   * Replaces the value returned by getSparsifyingThreshold.
   */
  public void setSparisfyingThreshold(int s) {
      spars=s;
  }
  
  public TransformGroup getTransGroup() {
    return tg;
  }
  
  public void setTransGroup(TransformGroup t) {
      tg=t;
  }
  
  public float getTransLevel() {
    return transLevel;
  }
  
  public void setTransLevel(float t) {
      transLevel=t;
  }
  
  /**
   * Returns the array reference held since construction or the last setOM, so changes a caller
   * makes to it show up here.
   */
  public double[] getOM() {
    return origMtx;
  }
  
  public void setOM(double[] m) {
      origMtx=m;
  }
  
  /**
   * Angles as read from getInternalXRotation and its Y and Z counterparts.
   */
  public int getInternalXAngle() {
    return iXAngle;
  }
  
  public void setInternalXAngle(int ixa) {
      iXAngle=ixa;
  }
  
  public int getInternalYAngle() {
    return iYAngle;
  }
  
  public void setInternalYAngle(int iya) {
      iYAngle=iya;
  }
  
  public int getInternalZAngle() {
    return iZAngle;
  }
  
  public void setInternalZAngle(int iza) {
      iZAngle=iza;
  }
  
  /**
   * True when the plot was showing its secondary data at snapshot time.
   */
  public boolean getPlotSecData() {
    return plotSecData;
  }
  
  public void setPlotSecData(boolean b) {
      plotSecData=b;
  }
  
  public J3DData getSecData() {
    return secData;
  }
  
  public void setSecData(J3DData j3d) {
      secData=j3d;
  }
  
  public  J3DDirty getDirty() {
    return dirty;
  }
  
  public void setDirty(J3DDirty d) {
      dirty=d;
  }

}
