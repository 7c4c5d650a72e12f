/*
 * Reads a text CENTRM flux table in two passes over separate streams. `read` scans every line and
 * builds one `JpenoItem` per "zone" line, indexed in file order. `find` takes a fresh stream and
 * uses `skipToIndex` to reach the chosen zone. It then takes the point count, skips one line and
 * reads x/y pairs. The x values go into the shared `bounds` field, which `getBounds` exposes, and
 * the y values are returned. `read` must run before `find`, since `find` checks the index against
 * `rxns`.
 */
package org.daltedor.io.datatypes.centrm.fluxtab1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * Tabulated CENTRM flux file. The file must begin with a "zone" line; each
 * "zone" line starts a new profile, named after the first argument following
 * the "=" sign.
 */
public class CentrmFluxTab1DataFile extends DataFile {

  private JpenoItem rxns[];
  private double[] bounds;

  /**
   * The axis defaults are energy on a log x axis and flux on a linear y axis, with lethargy off.
   */
  public CentrmFluxTab1DataFile(String url) {
    super();
    fileURL = url;
    int lindex = url.lastIndexOf('/');
    String fname = url.substring(lindex + 1);
    this.fileName = fname;
    setYLabel("Flux per Unit Lethargy");
    setXLabel("Energy (eV)");
    setLethargy(false);
    setXLog(true);
    setYLog(false);
  }

  @Override
  public JpenoItem[] getRxns() {
    return rxns;
  }

  public void read(InputStream in) throws IOException {
    ArrayList<JpenoItem> rxnList = new ArrayList<JpenoItem>();

    BufferedReader bufreader = new BufferedReader(new InputStreamReader(in));
    filetitle = "File Title";
    String line = bufreader.readLine();
    // Only the first line is checked. An empty stream gives a null line, passes, and leaves `rxns`
    // empty.
    if (line != null && !line.trim().startsWith("zone")) {
      throw new IOException("Invalid file configuration");
    }

    while (line != null) {
      line = line.trim();
      // Lines not starting with "zone" after trimming are skipped here. Their data is only parsed
      // later by `find`.
      if (line.startsWith("zone")) {
        int equal = line.indexOf("=");
        if (equal == -1) {
          throw new IOException("Unexpected format.  Requires argument list after zone");
        }
        line = line.substring(equal + 1);
        line = line.trim();
        // The first token after '=' names the item. For example, "zone = 3 fuel" becomes "zone 3".
        // Nothing after '=' splits to one empty token, which gives the name "zone ".
        String[] args = line.split("\\s+");
        rxnList.add(new JpenoItem("zone " + args[0], rxnList.size(), JpenoRangeType.Type.TYPE_2D));
      }

      line = bufreader.readLine();
    }
    rxns = new JpenoItem[rxnList.size()];
    rxns = rxnList.toArray(rxns);
  }

  /**
   * Searches the file for the matching index.
   *
   * @param in - inputstream of the file
   * @param profileIndex - index to locate
   * @return double[] values found for the profile
   * @throws IOException
   * @throws JavapenoException
   *
   */
  public double[] find(InputStream in, int profileIndex) throws IOException, JavapenoException {
    // `rxns` is null until `read` runs, so calling this first fails here.
    if (profileIndex < 0 || profileIndex >= rxns.length)
    {
      throw new IOException("Invalid profile index: " + profileIndex);
    }

    // The stream must start at the top of the file, because `skipToIndex` counts zone lines from
    // the first line it reads.
    BufferedReader bufReader = new BufferedReader(new InputStreamReader(in));
    // consumes lines up to and including the "zone" line of the wanted profile
    skipToIndex(bufReader, profileIndex);
    String line = bufReader.readLine();
    if (line == null) {
      throw new IOException("Invalid file configuration");
    }
    // The point count is the last whitespace token. Java's split drops trailing empty tokens, so "
    // points 120  " still yields "120".
    String[] args = line.split("\\s+");

    int pts = 0;
    try {
      pts = Integer.parseInt(args[args.length - 1]);
    } catch (NumberFormatException nfe) {
      throw new IOException(nfe.getMessage());
    }
    if (pts < 0) {
      throw new IOException("Invalid file configuration, negative point count: " + pts);
    }

    // `bounds` is replaced on each call, so `getBounds` reflects only the latest `find`.
    bounds = new double[pts];
    double[] data = new double[pts];

    // Skips the line following the point count
    line = bufReader.readLine();
    if (line == null) {
      throw new IOException("Invalid file configuration");
    }

    {
      line = bufReader.readLine();
      int ptsRead = 0;
      // Reading stops after `pts` pairs or at end of file. On an early end, the remaining entries
      // stay 0.0. With `pts` 0 the loop never runs and an empty array comes back.
      while (line != null && ptsRead < pts) {
        String[] dataPoint = line.trim().split("\\s+");
        // A blank line trims to "", which splits to one token. That count is odd, so a blank line
        // inside the data block raises this exception.
        if ((dataPoint.length % 2) != 0) {
          throw new IOException("Invalid file configuration, expecting x/y pairs.  Found " + dataPoint.length + " points");
        }

        try {
          int x = 0;
          // Reading may stop mid-line. For example, with `pts` 3 and lines "1 2 3 4" and "5 6 7
          // 8", the pairs (1,2), (3,4) and (5,6) are kept and "7 8" is ignored.
          while (x + 1 < dataPoint.length && ptsRead < pts) {
            bounds[ptsRead] = Double.parseDouble(dataPoint[x]);
            data[ptsRead] = Double.parseDouble(dataPoint[x + 1]);
            x += 2;
            ptsRead++;
          }
        } catch (NumberFormatException nfe) {
          throw new IOException(nfe.getMessage());
        }
        line = bufReader.readLine();
      }
      return data;
    }

  }

  private void skipToIndex(BufferedReader bufReader, int index) throws IOException {
    String line = bufReader.readLine();
    // `count` starts at -1, so the first zone line is index 0. The loop exits without reading
    // further once `count` reaches `index`, which leaves the reader just after that zone line.
    int count = -1;
    while (line != null && (count < index)) {
      line = line.trim();
      if (line.startsWith("zone")) {
        count++;
      }
      if (count != index) {
        line = bufReader.readLine();
      }
    }
    // Reached when the file has fewer zone lines than `index`+1.
    if (count != index) {
      throw new IOException("Profile not found");
    }
  }

  @Override
  public void reloadFile() throws IOException {
    // Re-runs `read` on a new stream opened from `fileURL`, which rebuilds `rxns` from the current
    // file contents.
    read((new URL(fileURL)).openStream());
  }

  public double[] getBounds() {
    return bounds;
  }

  @Override
  public Profile getProfile(int index) throws JavapenoException {
    // Only negative indexes are rejected here; the upper range is checked in `find` against
    // `rxns`.
    if (index < 0) {
      throw new ArrayIndexOutOfBoundsException(index + "<0");
    } else {
      CentrmFluxTab1Profile profile = new CentrmFluxTab1Profile(this, index, null);
      return profile;
    }
  }
}
