/*
 * Gives CENTRM binary flux data a place in the `Profile` hierarchy used by tables, charts and the
 * calculator. Every override here throws `UnsupportedOperationException`, so any caller reaching
 * this type through `Profile` gets that runtime exception. This covers the boundaries, table data,
 * legend, scaling, reload and `CalcProfile` access.
 */
package org.daltedor.io.datatypes.centrm.flux;

import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.calculator.CalcProfile;
import org.daltedor.javapeno.gui.table.JpenoCell;

public class CentrmFluxProfile extends Profile {

  /**
   * Package-private, so other classes in this package can reach it directly; no method shown here
   * reads or writes it.
   */
  double[] energyBounds;

  @Override
  public double[] getBoundaries() {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public Object[][] getTableData() {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public Object[] getTableHeaders() {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public void makeDataset() {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public void updateLegend() {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public void multSum(double mult) {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public JpenoCell getTableGroup() {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public void reloadProfile() {
    throw new UnsupportedOperationException("not implemented yet");
  }

  @Override
  public Double[] getProfile() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public CalcProfile getCalcProfile() {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
