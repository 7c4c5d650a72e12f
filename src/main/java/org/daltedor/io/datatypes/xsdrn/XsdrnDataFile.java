package org.daltedor.io.datatypes.xsdrn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;

/** 
 * XsdrnDataFile is a specialized extension of the DataFile class made to 
 * support the .aph file used in the XSDRN code.  This DataFile is generated
 * using the .idf, .acf, and .btf files specified in the XSDRN code for controlling
 * the input of flux and cross section data.  These files must be read as separate 
 * class instances for accuracy.  Individual Profile data can be retrieved from 
 * this DataFile in an XsdrnProfile...sorted by Interval (volume), not by energy as
 * with Meccs profiles.
 */
public class XsdrnDataFile extends DataFile {
  
  private XsdrnHeader xh;
  private XsdrnList xl;
  private URL idffile;
  private URL acffile;
  private URL btffile;
  
  /**
   * Creating an XsdrnDataFile requires at least one .idf file.
   * Note that the .idf file gives information as to the locations of
   * the .acf and .btf files. 
   *
   * @param idf ".idf" file (possibly compressed)
   */
  public XsdrnDataFile(String idf){
    // A malformed URL is only reported to standard error; construction carries on with idffile
    // left null, so readHeader and print will fail later instead of here.
    try{
      idffile = new URL(idf);
    }
    catch (MalformedURLException me) {
      System.err.println ("MalformedURLException");
      me.printStackTrace();
    }
    // When the string has no '/', lastIndexOf gives -1 and the whole string becomes the file name;
    // for example "run1.idf" gives "run1.idf", and "file:/tmp/run1.idf" also gives "run1.idf".
    int lindex = idf.lastIndexOf('/');
    String fname = idf.substring(lindex+1);
    this.fileName = fname;
    this.fileURL = idf;
    // Only this constructor turns lethargy and the log axes off; the other constructors leave
    // those settings as DataFile sets them.
    setLethargy(false);
    setXLog(false);
    setYLog(false);
    setXLabel("Position (cm)");
    setYLabel("Activity per Unit Volume");
  }     
  
  /**
   * Creating an XsdrnDataFile requires at least one .idf file, one
   * .acf file, and one .btf file.  These arguments are designated outside
   * of the code to allow other classes to intelligently intercede if a simple
   * convention for finding the component files violated or other ids are used.
   * Particular .idf files are automatically linked to their respective .acf
   * and .btf files through a filename convention.
   *
   * @param idf ".idf" file (possibly compressed)
   * @param acf ".acf" file (possibly compressed)
   * @param btf ".btf" file (possibly compressed)
   */
  public XsdrnDataFile(String idf, URL acf, URL btf) {
    // As in the single-argument constructor, a malformed .idf URL is reported and swallowed,
    // leaving idffile null.
    try{
      idffile = new URL(idf);
    }
    catch (MalformedURLException me) {
      System.err.println ("MalformedURLException");
      me.printStackTrace();
    }
    int lindex = idf.lastIndexOf('/');
    String fname = idf.substring(lindex+1);
    this.fileName = fname;
    this.fileURL = idf;
    acffile = acf;
    btffile = btf;
    setXLabel("Position (cm)");
    setYLabel("Activity per Unit Volume");
  }     

  /**
   * Creating an XsdrnDataFile requires at least one .idf file, one
   * .acf file, and one .btf file.  These arguments are designated outside
   * of the code to allow other classes to intelligently intercede if a simple
   * convention for finding the component files violated or other ids are used.
   * Particular .idf files are automatically linked to their respective .acf
   * and .btf files through a filename convention.  This Constructor is 
   * useful when all three files are already created as class instances...
   * thereby avoiding the creation of any new class instances and the overhead
   * they entail.
   *
   * @param acf ".acf" file (possibly compressed)
   * @param btf ".btf" file (possibly compressed)
   * @param h XsdrnHeader(read) file previously created for ".idf" file
   * @throws IOException
   */
  public XsdrnDataFile(String idf, URL acf, URL btf, XsdrnHeader h) throws IOException {
    // A malformed URL is swallowed here, but h must not be null, because its title is read
    // straight away.
    try{
      idffile = new URL(idf);
    }
    catch (MalformedURLException me) {
      System.err.println ("MalformedURLException");
      me.printStackTrace();
    }
    int lindex = idf.lastIndexOf('/');
    String fname = idf.substring(lindex+1);
    this.fileName = fname;
    this.fileURL = idf;
    acffile = acf;
    btffile = btf;
    xh = h;
    // The header's title is copied now, so it is available before readList is ever called.
    filetitle = xh.getTitle();
  }     

  /**
   * Creating an XsdrnDataFile requires at least one .idf file, one
   * .acf file, and one .btf file.  These arguments are designated outside
   * of the code to allow other classes to intelligently intercede if a simple
   * convention for finding the component files violated or other ids are used.
   * Particular .idf files are automatically linked to their respective .acf
   * and .btf files through a filename convention.  This Constructor is 
   * useful when all three files are already created as class instances...
   * thereby avoiding the creation of any new class instances and the overhead
   * they entail.
   *
   * @param acf ".acf" file (possibly compressed)
   * @param btf ".btf" file (possibly compressed)
   * @param h  XsdrnHeader(read) file previously created for ".idf" file
   * @param l  XsdrnList(read) file previously created from both XsdrnHeader,
   *            ".acf" and ".btf" files
   * @throws IOException 
   */
  public XsdrnDataFile(String idf, URL acf, URL btf, XsdrnHeader h, XsdrnList l) throws IOException {
    // Unlike the other constructors, a malformed .idf URL is not caught here; the
    // MalformedURLException escapes as the declared IOException.
    idffile = new URL(idf);
    int lindex = idf.lastIndexOf('/');
    String fname = idf.substring(lindex+1);
    this.fileName = fname;
    this.fileURL = idf;
    acffile = acf;
    btffile = btf;
    xh = h;
    xl = l;
    // Both header and list are supplied, so this object is fully usable without calling readHeader
    // or readList.
    filetitle = xh.getTitle();
  }     
  
  /**
   * Reads the XsdrnHeader (".idf") file
   *
   * @throws IOException 
   */
  public void readHeader() throws IOException {
    // The field is replaced by whatever read() returns, and the title is taken from that result,
    // so the two always come from the same header.
    xh = (new XsdrnHeader(idffile)).read();
    filetitle = xh.getTitle();
  }

  /**
   * Reads the XsdrnList; basically, takes the XsdrnHeader (".idf") file
   * and both the ".acf" and ".btf" files...and reads them all into memory
   *
   * @param acf ".acf" file (possibly compressed)
   * @param btf ".btf" file (possibly compressed)
   * @throws IOException 
   */
  public void readList(URL acf, URL btf) throws IOException {
    acffile = acf;
    btffile = btf;
    // Needs xh to be set first, either by readHeader or by a constructor that takes a header;
    // otherwise a null header is passed to XsdrnList.
    xl = (new XsdrnList(xh,acffile,btffile)).read();
  }

  /** 
   * Gets .idf file URL 
   * 
   * @return URL to IDF file
   */
  public URL getIDFFile() {
    return idffile;
  }

  /** 
   * Gets .acf file URL
   * 
   * @return URL to ACF file
   */
  public URL getACFFile() {
    return acffile;
  }

  /** 
   * Gets .btf file URL 
   * 
   * @return BTF file URL as URL
   */
  public URL getBTFFile() {
    return btffile;
  }

  /** 
   * Gets number of zones
   * 
   * @return current setting as int
   */
  public int getZones() {
    // This and the other header getters need xh to be set, either through readHeader or a
    // constructor that takes a header.
    return xh.getZones();
  }

  /** 
   * Gets number of intervals
   * 
   * @return current setting as int
   */
  public int getIntervals() {
    return xh.getIntervals();
  }

  /** 
   * Gets number of activations...not number activations
   * 
   * @return current setting as int
   */
  public int getActivities() {
    return xh.getActivities();
  }

  /** 
   * Gets total number of group structure partitions
   * 
   * @return total number of groups as int
   */
  public int getTotalGroups() {
    return xh.getTotalGroups();
  }

  /** 
   * Gets number of energy groups in group structure partition
   * 
   * @return number of energy groups as int
   */
  public int getEnergyGroups() {
    return xh.getEnergyGroups();
  }

  /** 
   * Gets number of gamma groups in group structure partition
   * 
   * @return number of gamma groups as int
   */
  public int getGammaGroups() {
    return xh.getGammaGroups();
  }

  /** 
   * Gets energy group switch 
   * <ul><li> 1 means Thermal Cross Section, </li>
   * <li> > 1 means Epithermal Cross Section (a sentinel value of 100.0eV </li>
   * is placed between the Thermal and Epithermal Cross Sections for easy deconvolution</ul>
   * 
   * @return switch as int
   */ 
  public int getIntervalSwitch() {
    return xh.getIntervalSwitch();
  }

  /** 
   * Gets ith energy group element in the group structure partition...but
   * be careful of the 100.0eV sentinel value splitting the Thermal and Epithermal
   * Cross Sections
   *
   * @param i the index of the energy group partition element 
   * @return eV value of requested energy group bounds
   */
  public Double getEnergyBounds(int i) {
    return xh.getEnergyBounds(i);
  }

  /** 
   * Gets energy group partitions bounds...but be 
   * careful of the 100.0eV sentinel value splitting the Thermal and Epithermal
   * Cross Sections
   *
   * @return Array of doubles for energy bounds for neutron transport
   */
  public Double[] getEnergyBounds() {
    return xh.getEnergyBounds();
  }

 /**
   * Gets doubles array of neutron energy boundaries in eV
   * 
   * @return double[] array of energy bounds in eV
   */
  public double[] getBounds(){
    // The bounds are converted from the header's Double[] only on the first call, while the cached
    // array is still empty; later calls return the same array, so a header reloaded afterwards
    // through reloadFile does not refresh it.
    if (bounds.length==0){
      Double [] array = getEnergyBounds();
      bounds = new double[array.length];
      for (int x=0; x< bounds.length; x++)
        bounds[x]= array[x];
    }
    return bounds;
  }

  /** 
   * Gets gamma group bounds for ith energy element in an energy group partition
   * specially suited for ACE/MCNP output, especially XsdrnProfile
   *
   * @param i the index of the energy group partition element 
   * @return gamma energy bound as Double
   */
  public Double getGammaBounds(int i) {
   return xh.getGammaBounds(i);
  }

  /** 
   * Gets gamma group bounds for ith energy element in an energy group partition
   * specially suited for ACE/MCNP output, especially XsdrnProfile
   *
   * @return Double[] array of gamma energy bounds
   */
  public Double[] getGammaBounds() {
   return xh.getGammaBounds();
  }

  /** 
   * Gets mixture number for ith zone number
   *
   * @param i zone number
   * @return number of mixture as int
   */
  public int getMixtureByZones(int i) {
   return xh.getMixtureByZones(i);
  }

  /** 
   * Gets mixture number(s) for an array of mixtures corresponding to each zone
   *
   * @return number of mixture(s) as int[]
   */
  public int[] getMixtureByZones() {
   return xh.getMixtureByZones();
  }

  /** 
   * Gets interval bound for ith interval element in an interval partition
   *
   * @param i the index of the interval partition element 
   * @return Interval bound as Double
   */
  public Double getIntervalBounds(int i) {
   return xh.getIntervalBounds(i);
  }

  /** 
   * Gets interval bounds for all interval partitions
   *
   * @return intervals as Double[]
   */
  public Double[] getIntervalBounds() {
   return xh.getIntervalBounds();
  }

  /** 
   * Gets zone number for the ith interval
   *
   * @param i the index of the interval partition element 
   * @return number of zone for the interval as int
   */
  public int getZoneByIntervals(int i) {
   return xh.getZoneByIntervals(i);
  }

  /** 
   * Gets zone number(s) for an array of zone implicated in a returned 
   * array of interval values
   *
   * @return number of zone(s) for the interval partition as int[]
   */
  public int[] getZoneByIntervals() {
   return xh.getZoneByIntervals();
  }

  /** 
   * Gets interval volume for ith interval element in an interval partition
   *
   * @param i the index of the interval partition element 
   * @return Double value for requested interval volume
   */
  public Double getIntervalVolumes(int i) {
   return xh.getIntervalVolumes(i);
  }
  /** 
   * Gets interval volumes for all interval elements in an interval partition
   *
   * @return Double[] values for requested interval volumes
   */
  public Double[] getIntervalVolumes() {
   return xh.getIntervalVolumes();
  }

  /**
   * Gets true if atom fractions
   * <li>
   * If xl is an instance of XsdrnFMList (Mfc/pseudo material file list)
   * the return will be for atom fractions.  For all other instances of 
   * XsdrnList, the return will be boolean false
   *
   * @return True is atom fraction
   */
  public boolean getIntervalBoolean() {
    // This and the other list getters need xl to be set, either through readList or the
    // five-argument constructor.
    return xl.getIntervalBoolean();
  }

  /** 
   * Gets BTF file word value code for ith column element in an interval partition
   *
   * @param i the index of the interval partition element 
   * @return BTF file value code for the operation for that column (least, mean, etc.)
   * as String.  
   */
  public String getBTFType(int i) {
   return xl.getBTFType(i);
  }

  /** 
   * Gets Energy Sum Array
   *
   * @param i index for energy groups to fix array index position to zero index
   * @return Summation value for the index in the Energy Sums array
   */
  public Double getEnergySums(int i) {
    return xl.getEnergySums(i);
  }

  /** 
   * Gets Sum array object for Array of doubles
   *
   * @return Summation array of for each energy group element
   */
  public Double[] getEnergySums() {
    return xl.getEnergySums();
  }

  /** 
   * Gets ACF List as String (including Title 1) for ith element of List of injunctions
   * 
   * @param i Index element of ACF List array to return
   * @return ith ACF element as String
   */
  public String getACFList(int i) {
   return xl.getACFList(i);
  }

  /** 
   * Gets ACF List (including Title 1) as an array of Strings
   * 
   * @return ACF elements as String[]
   */
  public String[] getACFList() {
   return xl.getACFList();
  }

  /** 
   * Gets BTF file list as a String for ith column element in an interval 
   * partition--<CODE>or</CODE> an XsdrnFMList element which has a 
   * list of contributing isotopes for a composite material
   *
   * @param i the index of the interval partition element 
   * @return BTF list entries for the operation for that column (least, mean, etc.)
   * as String. <CODE>or</CODE> list of contributing isotopes for a 
   * composite material
   */
  public String getBTFList(int i) {
   return xl.getBTFList(i);
  }

  /** 
   * Gets BTF file list as a String for ith column element in an interval 
   * partition--<CODE>or</CODE> an XsdrnFMList element which has a 
   * list of contributing isotopes for a composite material
   *
   * @return BTF list entries for the operation for that column (least, mean, etc.)
   * as String. <CODE>or</CODE> list of contributing isotopes for a 
   * composite material
   */
  public String[] getBTFList() {
   return xl.getBTFList();
  }

  /** 
   * Gets JpenoItem representing 'retrieved' flux/cross section data for ith 
   * element in zone X interval indexing...easily converted to a Profile
   *
   * @param i the index of the interval partition element 
   * @return JpenoItem for ith element in XsdrnList Array
   */
  public JpenoItem getXsdrnList(int i) {
   return xl.getXsdrnList(i);
  }

  /** 
   * Gets JpenoItem[] array representing 'retrieved' flux/cross section data
   * for each element in zone X interval indexing...easily converted to 
   * a Profile for each zone in its appropriate intervals
   *
   * @return JpenoItem[] for XsdrnList Array
   */
  public JpenoItem[] getXsdrnList() {
   return xl.getXsdrnList();
  }

  /** 
   * Implements DataFile abstract method description <CODE>getRxns()</CODE>
   * See {@link org.daltedor.io.datatypes.DataFile getRxns()} for information
   *
   * @return JpenoItem[] for XsdrnList Array
   */
  public JpenoItem[] getRxns() {
    // Gives the same array as getXsdrnList, so DataFile callers see the XSDRN items as reactions.
    return xl.getXsdrnList();
  }

  /** 
   * Gets length of ACF Array
   *
   * @return ACF Array length as int
   */
  public int getACFLength() {
   return xl.getACFLength();
  }

  /**
   * Reload DataFile using the previous design for creating
   * the files--headers and lists from <CODE>XsdrnItem<CODE> 
   * objects (AbstractXsdrnFile subclasses)
   */
  public void reloadFile() throws IOException {
    // The header has to be read before the list, because readList builds the XsdrnList from the
    // header that is held at that moment.
    readHeader();
    // Reuses the .acf and .btf URLs already held; if neither was ever set, both are passed on as
    // null.
    readList(acffile, btffile);
  }

  /** 
   * Displays some high level information about XsdrnDataFile
   */
  public void print() {
    // Needs both header and list to be loaded and all three URLs to be set; a null at any step
    // stops the output partway through.
    xh.print();
    xl.print();
    System.out.println("*************************From XsdrnDataFile*************************");
    System.out.println(idffile.getPath()+" is the path of the '.idf' file");
    System.out.println(acffile.getPath()+" is the path of the '.acf' file");
    System.out.println(btffile.getPath()+" is the path of the '.btf' file");
  }

  /**
   * Starts as an empty array rather than null so that getBounds can test its length to decide
   * whether the cache still needs filling.
   */
  private double[] bounds = new double[0];
	
  /**
   * Gets Profile object for this Aph file
   *
   * @param index index into the file (must not be negative)
   * @return Profile object for this file/index
   * @exception JavapenoException thrown when the profile cannot be read
   */
  public Profile getProfile(int index) throws JavapenoException {
    // A negative index is rejected here before any profile object or stream is created; the check
    // is only against zero, so an index past the end is passed through to XsdrnProfile unchanged.
    if (index<0){
      throw new ArrayIndexOutOfBoundsException(index+"<0");
    }
    XsdrnProfile profile = new XsdrnProfile(this, index, null);
    try{
      // The profile is read from fileURL, the .idf string given to the constructor, turned back
      // into a URL and then into a local File path, so only a file: URL that names a readable
      // local file can succeed here.
      profile.read(new FileInputStream(new File(new URL(fileURL).getFile())));
    }
    catch (Exception ie){
      throw new JavapenoException(ie.getMessage());
    }
    return profile;
  }
  
  /**
   * Return setting for leth based on type of data
   * 
   * @param profIndex index for 'Item'index
   * @return lethargy plot or not for 'Item'
   */
    public boolean getXsdrnLeth(int profIndex){
      // Indexes below the ACF length return false and every other index returns true, so the ACF
      // entries come first in the item list and the entries after them use the other plot setting.
      if (profIndex < getACFLength()){
        return false;
      }
      return true;
    }
    
    /**
    * Return setting for X axis plot type based on type of data
     *
    * @param profIndex index for 'Item'index
    * @return log plot or not for 'Item'
    */
    
    public boolean getXsdrnXLog(int profIndex){
      // Follows the same split as getXsdrnLeth: a linear x axis for indexes below the ACF length
      // and a log x axis for all the others.
      if (profIndex < getACFLength()){
        return false;
      }
      return true;
    }
    
    /**
    * Return setting for Y axis plot type based on type of data
     *
    * @param profIndex index for 'Item'index
    * @return log plot or not for 'Item'
    */
    
    public boolean getXsdrnYLog(int profIndex){
      // The y axis is logarithmic for every index, whatever part of the list it falls in.
      return true;
    }
}
