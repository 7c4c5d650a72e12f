/*
 * Reads the binary CENTRM flux file for the viewer. `read` hands the stream to `CentrmFluxHeader`,
 * which consumes the header records, and then takes the display title from that header. Because of
 * this, a header must be read before any record data.
 */
package org.daltedor.io.datatypes.centrm.flux;

import java.io.IOException;
import java.util.ArrayList;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;

public class CentrmFluxDataFile extends DataFile {

  private CentrmFluxHeader csh;
  private JpenoItem rxns[];
  private int[] nucRxnEndingIndex;

  public CentrmFluxDataFile() {
  }

  /**
   * `fileName` is the text after the last '/'. For example, "dir/sub/flux.bin" gives "flux.bin". A
   * URL with no '/' gives lastIndexOf -1, so the whole URL is used.
   */
  public CentrmFluxDataFile(String url) {
    fileURL = url;
    int lindex = url.lastIndexOf('/');
    String fname = url.substring(lindex + 1);
    this.fileName = fname;
  }

  public void read(J3DInputStream j3is) throws IOException {

    ArrayList<JpenoItem> rxnList = new ArrayList<JpenoItem>();
    csh = new CentrmFluxHeader().read(j3is);
    // A null header title falls back to a fixed label, so `filetitle` is never left null after
    // read.
    filetitle = csh.getTitle();
    if (filetitle == null) {
      filetitle = "No title given";
    }

    rxns = new JpenoItem[rxnList.size()];
    rxns = rxnList.toArray(rxns);
  }

  @Override
  public JpenoItem[] getRxns() {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public void reloadFile() throws IOException {
    throw new UnsupportedOperationException("Not implemented yet");
  }

  @Override
  public Profile getProfile(int index) throws JavapenoException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
