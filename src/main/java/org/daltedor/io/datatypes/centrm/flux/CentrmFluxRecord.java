/*
 * Takes the input stream and the shared reaction list to append to per nuclide; `readNuclide`
 * throws `UnsupportedOperationException`.
 */
package org.daltedor.io.datatypes.centrm.flux;

import java.io.IOException;
import java.util.ArrayList;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.utilities.JpenoItem;

public class CentrmFluxRecord {

  public CentrmFluxRecord() {
  }

  public void readNuclide(J3DInputStream j3is, ArrayList<JpenoItem> rxnList) throws IOException {
    throw new UnsupportedOperationException("Not implemented yet");
  }
}
