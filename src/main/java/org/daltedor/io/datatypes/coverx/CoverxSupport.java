/*
 * Loads text lookup tables and uses them to turn numeric ids into readable labels. symbolLookup
 * splits an id into z and a parts and maps z to a symbol, specialSymbolLookup handles ids with a
 * of 300 or more through a direct table and two pair tables, and mtname maps a reaction number to
 * a name. symbolLookup, specialSymbolLookup and mtname first check lookupTablesLoaded, which is
 * set only when loadLookupTables reaches its end; otherwise they print an error and return a
 * marker string.
 */
package org.daltedor.io.datatypes.coverx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import org.daltedor.javapeno.utilities.JpenoUtilities;

public class CoverxSupport
{

  String[] lookup, specialLookUp;
  int[] symbol_ids;
  int[] xref;
  String[] ntable;
  int[][] endfv;
  int[][] endfvi;
  boolean lookupTablesLoaded;
  String fndString = "";
  public CoverxSupport()
  {
    lookupTablesLoaded = false;
  }

  public void loadLookupTables(String path) throws MalformedURLException
  {
    // Reads /extras/symbols.txt from the classpath, falling back to a fixed file URL when that
    // resource is missing or can't be opened.
    URL lkup = getClass().getResource("/extras/symbols.txt");

    int x = 0;
    try {
      InputStream in;
      try {
        if(lkup == null)
          throw new IOException("symbols.txt not found on classpath");
        in = lkup.openStream();
      } catch (IOException jioe) {
        in = (new URL("file:c:/scale5/symbols.txt")).openStream();
      }
      // The file is a run of sections, each a count line followed by that many lines: element
      // symbols; special names followed by as many integer ids; reaction names followed by as many
      // integer numbers; then two sections of two-integer lines.
      InputStreamReader isr = new InputStreamReader(in);
      BufferedReader br = new BufferedReader(isr);
      String temp = br.readLine();
      if(temp != null)
        lookup = new String[Integer.valueOf(temp)];
      else
        System.err.println("No size specified for lookup table");
      // Each loop reads one line ahead, so when it ends temp already holds the next section's
      // count line, which the following if uses before reading on.
      temp = br.readLine();
      while(temp != null && x < lookup.length)
      {
        lookup[x] = temp;
        temp = br.readLine();
        x++;
      }

      // special lookup table
      if(temp != null)
        specialLookUp = new String[Integer.valueOf(temp)];
      else
          System.err.println("No size specified for special lookup table");

      temp = br.readLine();
      x = 0;
      while(temp != null && x < specialLookUp.length)
      {
        specialLookUp[x] = temp;
        temp = br.readLine();
        x++;
      }

      x = 0;
      symbol_ids = new int[specialLookUp.length];
      while(temp != null && x < symbol_ids.length)
      {
        symbol_ids[x] = Integer.valueOf(temp);
        temp = br.readLine();
        x++;
      }
// MT symbol lookup Table
      if(temp != null)
      {
        ntable = new String[Integer.valueOf(temp)];
      }
      else
          System.err.println("No size specified for mtname symbol lookup table");
      temp = br.readLine();
      x = 0;
      while(temp != null && x < ntable.length)
      {
        ntable[x] = temp;
        temp = br.readLine();
        x++;
      }

      xref = new int[ntable.length];
      x = 0;
      while(temp != null && x < xref.length)
      {
        xref[x] = Integer.valueOf(temp);
        temp = br.readLine();
        x++;
      }

      if(temp != null)
      {
        endfv = new int[Integer.valueOf(temp)][Integer.valueOf(temp)];
        x = 0;
      }
      else
        System.err.println("No size specified for endf symbol lookup table");

      temp = br.readLine();
      while(temp != null && x < endfv.length)
      {
        StringTokenizer stok = new StringTokenizer(temp);
        if(stok.countTokens() != 2)
            System.err.println("ENDF-V symbol table is not setup correctly, exiting");
        this.endfv[x][0] = Integer.valueOf(stok.nextToken());
        this.endfv[x][1] = Integer.valueOf(stok.nextToken());
        x++;
        temp = br.readLine();
      }

      if(temp != null)
      {
        endfvi = new int[Integer.valueOf(temp)][Integer.valueOf(temp)];
        x = 0;
      }
      else
        System.err.println("No size specified for endf symbol lookup table");

      temp = br.readLine();
      while(temp != null && x < endfvi.length)
      {
        StringTokenizer stok = new StringTokenizer(temp);
        if(stok.countTokens() != 2)
          System.err.println("ENDF-VI symbol table is not setup correctly, exiting");
        this.endfvi[x][0] = Integer.valueOf(stok.nextToken());
        this.endfvi[x][1] = Integer.valueOf(stok.nextToken());
        x++;
        temp = br.readLine();
      }
      in.close();
      lookupTablesLoaded = true;
    } catch (IOException ioe) {
      // An IOException is printed rather than thrown, which leaves lookupTablesLoaded false so
      // later lookups return the not-loaded marker.
      System.err.println("An IOException has occured while trying to load the Symbol Lookup Table");
      ioe.printStackTrace();
    }

  }

  public String symbolLookup(int nid)
  {
    if(lookupTablesLoaded)
    {
      String work, fourcs;

      // z is nid mod MILLION divided by THOUSAND, and a is what remains of nid mod MILLION after
      // removing THOUSAND*z; z from 1 to 109 picks lookup[z-1], any other z is printed as a
      // number.
      int z = nid % JpenoUtilities.MILLION / JpenoUtilities.THOUSAND;
      int a = nid % JpenoUtilities.MILLION - JpenoUtilities.THOUSAND * z;
      int l = nid/JpenoUtilities.MILLION;
      if(z > 0 & z < 110)
        work = lookup[z-1].trim();
      else
        work = Integer.toString(z);
      // a of zero or less gives the bare symbol, 300 or more goes to the special tables, anything
      // else appends a, so z=26 with a=56 gives lookup[25] trimmed plus "-56".
      if(a <= 0)
      {
        fourcs = work.trim();
      } else if(a >= 300) {
        fourcs = specialSymbolLookup(nid % JpenoUtilities.MILLION);
      } else {
        fourcs = work.trim()+"-"+Integer.toString(a);
      }
      return adjustl(fourcs);
    } else {
      System.err.println("Lookup Tables have not been loaded");
      return "LookupTablesNotLoaded";
    }
  }

  public String specialSymbolLookup(int id)
  {
    if(lookupTablesLoaded)
    {
      String work = Integer.toString(id);
      work = adjustl(work);
      // Direct ids are tried first; failing those, a pair table maps the id to another id that is
      // resolved again through symbolLookup, the ENDF-V table before the ENDF-VI one, and the
      // number itself is the last resort.
      for(int x=0;x < symbol_ids.length; x++)
      {
        if(id == symbol_ids[x])
        {
          work = this.specialLookUp[x].trim();
          return work;
        }
      }
      if(endfvLookup(id))
        return fndString;
      else if(endfviLookup(id))
        return fndString;
      else
        return Integer.toString(id);
    } else {
      System.err.println("Lookup Tables Not Loaded");
      return "LookupTablesNotLoaded";
    }
  }

  /**
   * Leaves its result in fndString and returns whether a pair matched; the caller reads fndString
   * straight after.
   */
  private boolean endfvLookup(int id)
  {
    this.fndString = "";
    for(int x=0;x < endfv.length;x++)
    {
      if(endfv[x][0] == id)
      {
        fndString = symbolLookup(endfv[x][1]);
        return true;
      }
    }
    return false;
  }

  private boolean endfviLookup(int id)
  {
    this.fndString = "";
    for(int x=0;x < endfvi.length;x++)
    {
      if(endfvi[x][0] == id)
      {
        fndString = symbolLookup(endfvi[x][1]);
        return true;
      }
    }
    return false;
  }

  public String adjustl(String temp)
  {
    int x = temp.length();
    int q;
    // Drops leading spaces by scanning to the first non-space character.
    for(q = 0;temp.charAt(q) == ' ';q++);
    temp = temp.substring(q);
    while(q > 0)
    {
      temp.concat(" ");
      q--;
    }
    return temp;
  }

  public String mtname(int mtid)
  {
    if(lookupTablesLoaded)
    {
      String str = " ";
      String work = " ";
      int loc;
      work = Integer.toString(mtid);
      // Numbers 301 to 450 are matched by their offset from 300 and labeled "energy from" plus
      // that name, so 302 matches an xref entry of 2; other numbers must match exactly. On a miss
      // the number itself is returned as text.
      if(mtid >= 301 && mtid <= 450)
      {
        loc = minLoc1(mtid);
        // minLoc returns xref.length when nothing matches; clamping keeps the index in range, and
        // the equality test after it rejects that last entry unless it really matches.
        loc = Math.min(loc,xref.length-1);
        if(xref[loc] == mtid - 300)
        {
          work = ("energy from "+ntable[loc]);
        }
      } else {
        loc = minLoc2(mtid);
        loc = Math.min(loc,xref.length-1);
        if(xref[loc] == mtid)
        {
          work = ntable[loc];
        }
      }
      if(work.compareTo(" ") != 0)
      {
        str = adjustl(work);
      }
      return str.trim();
    } else {
      System.err.println("Lookup tables not loaded");
      return "Lookup tables not loaded";
    }
  }

  /**
   * Linear search for the first position whose entry equals mtid - 300, or xref.length if there is
   * none.
   */
  public int minLoc1(int mtid)
  {
    for(int x = 0;x < xref.length; x++)
    {
      if(mtid - 300 - xref[x] == 0)
      {
        return x;
      }
    }
    return xref.length;
  }

  public int minLoc2(int mtid)
  {
    for(int x=0; x < xref.length; x++)
    {
      if(mtid - xref[x] == 0)
      {
        return x;
      }
    }
    return xref.length;
  }

}
