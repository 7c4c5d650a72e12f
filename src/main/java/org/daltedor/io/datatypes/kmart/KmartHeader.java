package org.daltedor.io.datatypes.kmart;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Parsed form of the first two file lines: the title line and the counts line.
 */
public class KmartHeader{
  // header data members
  //--------------------------
  public String ktitle;  // title of plotted profile
  public int kgroups;    // number of energy bins
  public int knumprofiles;    // number of profiles in the kmart file
  public int kunits;    // number of units in kmart
  public int kregions;
  public int kreactions;

  

  public KmartHeader(String kt, int kg, int kn, int ku, int kr, int kre)
  {
    ktitle = kt;
    kgroups = kg;
    knumprofiles = kn;
    kunits = ku;
    kregions = kr;
    kreactions = kre;
  }
  //--------------------------------------------------------------------------------
  // Empty constructor for use by kmartDataFile
  // Avoids reading of the header
  //------------------------------------------------------
  public KmartHeader()
  {
  }
  //--------------------------------------------------
  public String getTitle()
  {
      return ktitle;
  }
  //----------------------------
  public int getGroups()
  {
      return kgroups;
  }
  //--------------------
  public int getNumProfiles()
  {
      return knumprofiles;
  }
  //----------------
  public int getUnits()
  {
    return kunits;
  }
  //------------------
  public int getRegions()
  {
    return kregions;
  }
  //-------------------
  public int getReactions()
  {
    return kreactions;
  }
  //--------------------------------------------------------------------------------
  // Allows updating the number of profiles in the kmart file
  //---------------------------------------------------------
  public void setKNumProfiles(int u)
  {
    knumprofiles = u;
  }

  //--------------------------------------------------------------------------------
  // Read the header and parse for info
  //----------------------------------------------------------------
  public KmartHeader read(BufferedReader br) throws IOException{

    String ktitle;
    ktitle = br.readLine();
    ktitle = ktitle.trim();
    String thisline = br.readLine();
    // Counts sit at fixed columns on the second line; reactions take everything from column 50 on,
    // and any blank field throws NumberFormatException.
    int kunits = Integer.parseInt(thisline.substring(6,11).trim());
    int kregions = Integer.parseInt(thisline.substring(21,25).trim());
    int kgroups = Integer.parseInt(thisline.substring(34,38).trim());
	int kreactions = Integer.parseInt(thisline.substring(50).trim());
    
    // one profile per region and reaction, PLUS 1
    knumprofiles = ((kregions*kreactions) + 1);

    // Returns a new header; the empty instance this method is called on is left mostly unset.
    return new KmartHeader(ktitle, kgroups, knumprofiles, kunits, kregions, kreactions);
  }
  //--------------------------------------------------------------------------------
  // Print method
  //---------------------------------------
  public void print()
  {
    System.out.println(ktitle);
    System.out.println("Units= " + kunits);
    System.out.println("Regions= " + kregions);
    System.out.println("Groups= " + kgroups);
    System.out.println("Number of Profiles=" + knumprofiles);
  }
}
