package org.daltedor.javapeno.gui;

import org.daltedor.javapeno.JPlot;

/**
 *
 * Combines the window title with the JPlot title.
 */
public class PlotItem
{
  private JPlot plot;

  private String windowTitle;

  public PlotItem(JPlot plot, String windowTitle) {
    this.plot = plot;
    this.windowTitle = windowTitle;
  }

  public JPlot getPlot() {
    return plot;
  }

  /**
   * Gets the plot title, or the window title if the plot title is empty.
   *
   * @return title identifying the plot
   */
  public String getTitle() {
    // The plot's toString is used as its title; an empty string falls back to the window title.
    String plotTitle = plot.toString();
    if (plotTitle.length() >0) return plotTitle;
    return windowTitle;
  }

   /**
    * Get the title of the window.
    * @return window title
    */
   public String getWindowTitle() {
     return windowTitle;
   }

  public String toString() {
    return getTitle();
  }

  public boolean equals(Object obj) {
    boolean ret;
    // Equality depends only on the plot, so an item equals another item or a bare JPlot holding
    // the same plot, whatever the window title.
    if (obj instanceof PlotItem) {
      PlotItem item = (PlotItem) obj;
      ret = plot.equals(item.getPlot());
    } else if (obj instanceof JPlot) {
      JPlot jplot = (JPlot) obj;
      ret = plot.equals(jplot);
    } else {
      ret = super.equals(obj);
    }

    return ret;
  }

  public int hashCode() {
    // Uses the plot's hash code, so items that are equal give the same hash code.
    return plot.hashCode();
  }
}
