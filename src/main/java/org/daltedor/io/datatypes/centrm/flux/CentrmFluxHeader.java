/*
 * Parses the header of a binary CENTRM flux file from a `J3DInputStream` as two records, each
 * framed by `readHeader` and `readFooter`. The first record holds scalar counts, group limits and
 * three energy doubles. Padding words between them are skipped so the doubles line up. The second
 * record holds arrays whose lengths come from those counts, so the two records must be read in
 * this order. The first record's header marker also sets the stream's byte order for everything
 * read after it. `read` returns this same object so it can be chained after construction.
 */
package org.daltedor.io.datatypes.centrm.flux;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;

/**
 * This class is intended to hold information from the header block.
 */
public class CentrmFluxHeader {

  /**
   * Filled only through `read`; a fresh instance holds zero and null values until then.
   */
  private String title;
  private int geomType;
  private int numNeutronGroups;
  private int numFluxMoments;
  private int numZones;
  private int numNuclides;
  private int numSpace;
  private int rightBound;
  private int leftBound;
  private int lowNRGGroup;
  private int highNRGGroup;
  private int numMat;
  private int firstThermGroup;
  private int numPWPoints;
  private int numFullPoints;
  private boolean multFlag;

  private double upperNRG;
  private double lowerNRG;
  private double thermCutOff;

  /**
   * Arrays sized from `numMat`, `numZones`, `numNuclides` and `numSpace` and filled from the
   * second record.
   */
  private int[] nuclideIDArray;
  private int[] nuclideZAArray;
  private int[] cumNuclideArray;
  private int[] allNuclideArray;
  private float[] zoneTempsArray;
  private float[] numberDensitiesArray;
  private float[] intVolumesArray;
  private int[] zoneNumByIntervalArray;
  private float[] densityFactorsArray;
  private double[] energies;
  private double[] lethergies;

  public CentrmFluxHeader() {
  }

  public CentrmFluxHeader read(J3DInputStream j3is) throws IOException {
    j3is.readHeader();
    // This must run before the first `getInt`, because it may switch the stream to little-endian
    // for every later read.
    endianTest(j3is, j3is.getHeader());

    this.geomType = j3is.getInt();
    this.numNeutronGroups = j3is.getInt();
    this.numFluxMoments = j3is.getInt();

    this.numZones = j3is.getInt();
    // A count of zero passes these checks and simply yields empty arrays in the second record.
    if (numZones < 0) {
      throw new IOException("Invalid configuration.  Number fo zones must be positive: " + numZones);
    }

    this.numNuclides = j3is.getInt();
    if (numNuclides < 0) {
      throw new IOException("Invalid configuration.  Number of nuclides must be positive: " + numNuclides);
    }
    this.numSpace = j3is.getInt();
    if (numSpace < 0) {
      throw new IOException("Invalid configuration.  Number of intervals must be positive: " + numSpace);
    }
    this.rightBound = j3is.getInt();
    this.leftBound = j3is.getInt();
    this.lowNRGGroup = j3is.getInt();
    this.highNRGGroup = j3is.getInt();
    this.numMat = j3is.getInt();
    if (numMat < 0) {
      throw new IOException("Invalid configuration.  Number of materials must be positive: " + numMat);
    }
    this.firstThermGroup = j3is.getInt();
    this.numPWPoints = j3is.getInt();
    this.numFullPoints = j3is.getInt();
    j3is.getInt();            // skip twenty three
    j3is.getInt();            // skip twenty four
    j3is.ignoreBytes(4 * 9);  // skip twenty five through thirty three
    this.upperNRG = j3is.getDouble();
    this.lowerNRG = j3is.getDouble();
    this.thermCutOff = j3is.getDouble();
    j3is.ignoreBytes(4 * 10);  // skip forty through forty nine

    j3is.readFooter();

    // Nuclide ID's
    j3is.readHeader();
    // `numMat` sizes both the nuclide ID array and the ZA array that follows, so these two blocks
    // share one length.
    this.nuclideIDArray = new int[this.numMat];
    for (int x = 0; x < this.numMat; x++) {
      this.nuclideIDArray[x] = j3is.getInt();
    }

    // Nuclide ZA's
    this.nuclideZAArray = new int[this.numMat];
    for (int x = 0; x < this.numMat; x++) {
      this.nuclideZAArray[x] = j3is.getInt();
    }

    // Cumulative Nuclide Position Array
    this.cumNuclideArray = new int[this.numZones];
    // `numZones` sizes both the cumulative position array and the zone temperature array.
    for (int x = 0; x < this.numZones; x++) {
      this.cumNuclideArray[x] = j3is.getInt();
    }

    // All Nuclide ID Array
    this.allNuclideArray = new int[this.numNuclides];
    // `numNuclides` sizes both the all-nuclide IDs and the number densities.
    for (int x = 0; x < this.numNuclides; x++) {
      this.allNuclideArray[x] = j3is.getInt();
    }

    // Zone Temps Array
    this.zoneTempsArray = new float[this.numZones];
    for (int x = 0; x < this.numZones; x++) {
      this.zoneTempsArray[x] = j3is.getFloat();
    }

    // Number Density Array
    this.numberDensitiesArray = new float[this.numNuclides];
    for (int x = 0; x < this.numNuclides; x++) {
      this.numberDensitiesArray[x] = j3is.getFloat();
    }

    // Interval Volumes Array
    this.intVolumesArray = new float[this.numSpace];
    // `numSpace` sizes three interval arrays: volumes, zone numbers and density factors. They are
    // read back to back in that order.
    for (int x = 0; x < this.numSpace; x++) {
      this.intVolumesArray[x] = j3is.getFloat();
    }

    // Zone Num By Interval Array
    this.zoneNumByIntervalArray = new int[this.numSpace];
    for (int x = 0; x < this.numSpace; x++) {
      this.zoneNumByIntervalArray[x] = j3is.getInt();
    }

    // Interval Density Factors Array
    this.densityFactorsArray = new float[this.numSpace];
    for (int x = 0; x < this.numSpace; x++) {
      this.densityFactorsArray[x] = j3is.getFloat();
    }

    // The footer closes the second record; any size mismatch against the counts above surfaces
    // here or in later reads.
    j3is.readFooter();

    return this;
  }

  public String getTitle() {
    return title;
  }

  /**
   * A record marker read in the wrong byte order usually lands outside 0 to 10000. For example, a
   * length of 200 written little-endian reads as 0xC8000000, which is negative. The marker is then
   * byte-reversed back to 200 and the stream switches to little-endian.
   */
  private void endianTest(J3DInputStream j3is, int test) {
    if (test < 0 || test > 10000) {
      // little endian from other side
      j3is.setLittleEndian(true);
      j3is.setHeader(Integer.reverseBytes(test));
    }
  }
}
