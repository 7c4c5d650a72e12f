/*
 * Represents one Kmart activity file as plottable data. read parses a KmartHeader,
 * KmartEnergyBounds and KmartReactionList in that order from one reader and wraps them in a new
 * instance, whose getters delegate to those three parts. reloadFile reopens the stored URL,
 * reparses it, copies the new parts into this object and clears the cached bounds, while
 * getProfile reopens the file for each profile it builds.
 */
package org.daltedor.io.datatypes.kmart;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;

public class KmartDataFile extends DataFile
{

  // Kmart data members
  //-----------------
  private KmartHeader        kh2;
  /**
   * keb and krl, like kh2, are set only by the four-argument constructor and reloadFile; with the
   * one-argument constructor they stay null until reloadFile runs, so the delegating getters need
   * that first.
   */
  private KmartEnergyBounds  keb;
  private KmartReactionList  krl;

  private int kg, knp, ku;

  private int numcomments;



  private int numvolumes;
  //--------------------------------------------------------------------------------
  // Requires a KmartHeader, KmartBounds and KmartReactionList
    //---------------------------------------------------
    public KmartDataFile (String f, KmartHeader kh, KmartEnergyBounds kb, KmartReactionList kl) throws IOException
    {
      kh2 = kh;
      keb = kb;
      krl = kl;
      
      // Keeps only the text after the last '/', so "file:/data/run.kmt" gives fileName "run.kmt";
      // with no '/', lastIndexOf gives -1 and the whole string is kept, while fileURL keeps the
      // full string for reopening.
      int lindex = f.lastIndexOf('/');
      String fname = f.substring(lindex+1);
      
      fileName = fname;
      fileURL = f;
      
      filetitle = kh2.getTitle();
      
      // Display defaults shared with the other constructor: activity against energy on a log x
      // axis and a linear y axis, in lethargy form, with uncertainties.
      setUncert(true);
      
      setYLabel("Activity");
      setXLabel("Energy (eV)");
      setLethargy(true);
      setXLog(true);
      setYLog(false);
      
    }
    //--------------------------------------------------------------------------------
    // Constructor
    // Allows it to be read from a URL
    //---------------------------------------------------
    public KmartDataFile (String f) throws IOException
    {

        // No parts are parsed here, so reloadFile must run before the delegating getters.
        int lindex = f.lastIndexOf('/');
        String fname = f.substring(lindex+1);
	      fileName = fname;
        fileURL = f;
        
        setUncert(true);
        
        setYLabel("Activity");
        setXLabel("Energy (eV)");
        setLethargy(true);
        setXLog(true);
        setYLog(false);
    }
    //--------------------------------------------------------------------------------
    public KmartDataFile read (BufferedReader br) throws IOException
    {
    
      // Each part reads the lines that follow the previous part, so the header goes first and the
      // bounds before the reaction list; both later parts take the header for their counts.
      KmartHeader kh = new KmartHeader().read(br);
      knp = kh.getNumProfiles();
      kg = kh.getGroups();
      ku = kh.getUnits();
      KmartEnergyBounds keb = new KmartEnergyBounds(kh).read(br);
        KmartReactionList krl = new KmartReactionList(kh).read(br);
      setUncert(true);
      
        // The parts go into a fresh instance and this one's parsed parts stay as they were;
        // reloadFile copies them back.
        return new KmartDataFile(fileURL, kh, keb, krl);


    }
    //--------------------------------------------------------------------------------
    public int getNuclideID (int ki)
    {
      return krl.getNuclideID(ki);
    }
    //--------------------------------------------------------------------------------
    public int getReactionID (int ki)
    {
      return krl.getReactionID(ki);
    }
    //--------------------------------------------------------------------------------
    public int[] getNuclideIDList ()
    {
      return krl.getNuclideIDList();
    }
    public int[] getReactionIDList()
    {
      return krl.getReactionIDList();
    }
    //--------------------------------------------------------------------------------
    public int getUnitNumber (int ki)
    {
      return krl.getUnitNumber(ki);
    }
    //--------------------------------------------------------------------------------
    public int getRegionNumber (int ki)
    {
      return krl.getRegionNumber(ki);
    }
    
    //---------------------------------------
    public int getKenoMatid (int ki)
    {
      return krl.getKenoMatid(ki);
    }
    //---------------------------------------
    public String getUnitComment (int ki)
    {
      return krl.getUnitComment(ki);
    }
    //---------------------------
    public int getGroups ()
    {
      return kh2.getGroups();
    }
    //---------------------------------
    public int getNumProfiles ()
    {
      return kh2.getNumProfiles();
    }
    //--------------------------------
    public int getReactions ()
    {
      return kh2.getReactions();
    }
    //------------------------------
    public int getNumFluxes ()
    {
      return krl.getNumFluxes();
    }
    //--------------------------------------------------------------------------------
    @Override
    public java.lang.String getFileName(){
      return fileName;
    }
    
    //----------------------------------------
    public Double[] getBoundsHigh ()
    {
      return keb.getBoundsHigh();
    }
    //-----------------------------------------
    public Double[] getBoundsLow ()
    {
      return keb.getBoundsLow();
    }
    
    //--------------------------
    public Double[] getBounds()
    {
      return keb.getBounds();
    }
    
    
    /**
     * Cache of the bounds as primitives; an empty array marks it as not built yet.
     */
    private double[] bounds = new double[0];
    
    
    //----------------------------------
    public double[] getEnergyBounds()
    {
      // Built on first call from getBounds, so with 2 groups the three boxed values become a
      // three-element double array; later calls return that same array until reloadFile resets it.
      if( bounds.length == 0 )
      {
        Double[] array = getBounds();
        bounds = new double[array.length];
	
        for( int x = 0; x < bounds.length; x++ )
        {
          bounds[x] = array[x].doubleValue();
			
	}
      }
      
      return bounds;
    }
    
    public void setNumComments(int c)
    {
      numcomments = c;
    }
    
    public void setNumVolumes(int v)
    {
      numvolumes = v;
    }
    
    public int getNumComments()
    {
      return krl.getNumComments();
    }
    
    public int getNumVolumes()
    {
      return krl.getNumVolumes();
    }
    
    
    @Override
    public void reloadFile() throws IOException 
    {
        // fileURL must be a full URL such as a file: one, since a bare path cannot be turned into
        // a URL here.
        BufferedReader br = new BufferedReader(new InputStreamReader(new URL(fileURL).openStream()));
        // The parsed parts of the returned instance replace this object's state.
        KmartDataFile k = read(br);
        kh2 = k.kh2;
        keb = k.keb;
        krl = k.krl;
        filetitle = k.filetitle;
        // Emptying the cache makes getEnergyBounds rebuild from the new bounds.
        bounds = new double[0];
    }
    
    
    public void setKFileName (String fn)
    {
      fileName = fn;
    }
    
    public String getInfo( int k )
    {
        // For nuclide 5 and reaction 102 the first line reads "<title> Nuclide ID: 5 Reaction
        // ID:102", followed by the reaction list's own text for k.
        String info = new StringBuilder().append(userSetTitle).append(" ").append("Nuclide ID: ").append(this.getNuclideID(k)).append(" Reaction ID:").append(this.getReactionID(k)).append("\n").toString();
        
        info = info + krl.getInfo(k);
        
        return info;        
    }
    
    //-------------------------
    public JpenoItem[] getKmarts()
    {
        return krl.getKmarts();
    }
    
        @Override
        public JpenoItem[] getRxns()
        {
                return krl.getKmarts();
        }
    //----------------------------------
    public JpenoItem getKmarts( int w )
    {
        return krl.getKmarts( w );
    }
    
    //---------------------------------------------------
    public KmartReactionList getKmartReactionList ()
    {
      return krl;
    }
    
    @Override
    public Profile getProfile( int index ) throws JavapenoException
    {
        // Negative indexes are rejected before the try, so they surface as
        // ArrayIndexOutOfBoundsException, not JavapenoException.
        if( index < 0 )
            throw new ArrayIndexOutOfBoundsException( index + "<0" );
        
        try
        {
            KmartProfile profile = new KmartProfile( this, index, null );
            
            // The path part of fileURL is opened as a local file, so profiles can be read only
            // when the URL names a file on disk.
            profile.read( new FileInputStream(new File( new URL( fileURL ).getFile() ))  ); 
            
            return profile;
        }
        catch( Exception e )
        {
            // Any failure while building or reading the profile becomes a JavapenoException
            // carrying only the original message.
            throw new JavapenoException( e.getMessage() );
        }
    }
}
