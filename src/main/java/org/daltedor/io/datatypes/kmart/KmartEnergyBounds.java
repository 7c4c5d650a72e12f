/*
 * Holds the per-group energy data of a Kmart file: upper and lower group energies, a combined
 * bound list and delta-u values. read takes its group and reaction counts from the header, skips
 * the lines before the group rows, parses fixed columns and returns a new filled instance.
 */
package org.daltedor.io.datatypes.kmart;

import java.io.BufferedReader;
import java.io.IOException;

public class KmartEnergyBounds{

  private Double[] kenergyhigh;
  private Double[] kenergylow;
  private Double[] kdeltau;
  private Double[] energybounds;

  private int kgroups;
  private KmartHeader kmarthead;
  
  
  //--------------------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------
  public KmartEnergyBounds(Double[] keh, Double[] kel, Double[] keb, Double [] kdu, int kg, KmartHeader kh)
{
    kgroups = kg;
    kenergyhigh = keh;
    kenergylow = kel;
    kdeltau = kdu;
    kmarthead = kh;
    energybounds = keb;
  }
  //--------------------------------------------------------------------------------
  // Empty constructor
  //---------------------------------------------------
  public KmartEnergyBounds()
  {
  }
  //--------------------------------------------------------------------------------
  // Constructor
  //---------------------------------------------------
  public KmartEnergyBounds (KmartHeader kh)
  {
    // read depends on the header given here, so instances meant for reading come from this
    // constructor.
    kgroups = kh.getGroups();
    kmarthead = kh;
  }
  //-------------------------------------
  public double getEnergyHigh(int ig)
  {
      // Indexes run from 0 to the group count minus one.
      return kenergyhigh[ig].doubleValue();
  }
  //------------------------------------
  public double getEnergyLow(int ig)
  {
    return kenergylow[ig].doubleValue();
  }
  //-----------------------------
  public double getDeltaU(int ig)
  {
    return kdeltau[ig].doubleValue();
  }
  //----------------------------
  public Double[] getBoundsHigh()
  {
    return kenergyhigh;
  }
  //---------------------------
  public Double[] getBoundsLow()
  {
    return kenergylow;
  }
  //------------------------------
  public Double[] getBounds()
  {
    return energybounds;
  }
  //--------------------------------------------------------------------------------
  // Get the complete deltau list
  //---------------------------------------------
  public Double[] getKDeltaU()
  {
    return kdeltau;
  }
  //--------------------------------------------------------------------------------
  // Read in the actual energy bounds
  //-----------------------------------------------------------
  public KmartEnergyBounds read (BufferedReader br) throws IOException{

    // Skips a leading line, one line per reaction in the header, and one more line before the
    // group rows.
    String title = br.readLine();
	// need to read in all the reactions
	int numreac = kmarthead.getReactions();
	
	for (int e = 0; e < numreac; e++)
	{
	  br.readLine();
	}
    title = br.readLine();

    kenergyhigh = new Double[kgroups];
    kenergylow = new Double[kgroups];
    energybounds = new Double[kgroups+1];
    kdeltau = new Double[kgroups];


    int kgroupsnow  = kgroups;
    int knumlines = kgroups;
    for (int kj = 0; kj < kgroupsnow; kj++){
        String thisline = br.readLine();
        // Each group row is fixed-width: columns 6 to 19 hold the upper energy, 19 to 32 the lower
        // and 71 to 84 the delta-u.
        kenergyhigh[kj] = Double.valueOf(thisline.substring(6,19).trim());
        kenergylow[kj] = Double.valueOf(thisline.substring(19,32).trim());
        // Each row writes its upper energy at kj and lower at kj+1, and the next row overwrites
        // kj+1 with its upper, so with 2 groups the list ends as high0, high1, low1.
        energybounds[kj] = Double.valueOf(thisline.substring(6,19).trim());
        energybounds[kj+1] = Double.valueOf(thisline.substring(19,32).trim());
        kdeltau[kj] = Double.valueOf(thisline.substring(71,84).trim());
    }
    // Consumes the line after the last group row so the next reader starts past it.
    br.readLine();


    return new KmartEnergyBounds(kenergyhigh, kenergylow, energybounds, kdeltau, kgroups, kmarthead);
    
  }
  
  //--------------------------------------------------------------------------------
  // Print method
  //-------------------------------------
  public void print()
  {
    System.out.println(kgroups);
    for (int i = 0; i < kenergyhigh.length; i++)
    {
      System.out.println(kenergyhigh[i]);
      System.out.println(kenergylow[i]);
    }
  }

}
