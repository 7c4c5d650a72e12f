/*
 * Parses the opening records of the file: an identification text record, a control record of seven
 * integers, and, when nholl is positive, a description text record. Each record is bracketed by
 * readHeader and readFooter, and getHeader gives that record's byte count. The endianness found on
 * the first record is set on the stream and holds for everything read after it.
 */
package org.daltedor.io.datatypes.coverx;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;

public class CoverxHeader
{

  private String fib,fd;
  private int nholl,ngroup,nngrup,nggrup,ntype,nmmp,nmtrix;
  private final byte ASCII_SPACE = 32;
  private final byte ASCII_DEL = 127;

  public CoverxHeader()
  {
    fib = "";
    fd = "";
    nholl=ngroup=nngrup=nggrup=ntype=nmmp=nmtrix = 0;
  }

  public CoverxHeader read(J3DInputStream j3is) throws IOException
  {

    j3is.readHeader();
    endianTest(j3is,j3is.getHeader());
    readFileIdentificationBlock(j3is);
    j3is.readFooter();   // 1

    j3is.readHeader();
    readFileControlBlock(j3is);
    j3is.readFooter();  // 2

    if(nholl > 0)
    {
      j3is.readHeader();
      readFileDescription(j3is);
      j3is.readFooter();
    }
    return this;
  }

  /**
   * A record length outside 0..1000 is taken as byte-swapped: a length of 80 written little-endian
   * reads big-endian as 1342177280, so the stream switches to little-endian and the header is
   * reversed back to 80.
   */
  public void endianTest(J3DInputStream j3is,int test)
  {
    if((test < 0) || (test > 1000))
    {
      j3is.setLittleEndian(true);
      j3is.setHeader(Integer.reverseBytes(test));
    }

  }
  public void readFileIdentificationBlock(J3DInputStream j3is) throws IOException
  {
    char hld;
    StringBuilder sb = new StringBuilder();
    // Keeps only printable ASCII, from space up to but not including DEL, then trims the result.
    for(int x=0;x < j3is.getHeader();x++)
    {
      hld = (char)j3is.readByte();
      if(hld >= ASCII_SPACE && hld < ASCII_DEL)
        sb.append(hld);
    }
    fib = sb.toString().trim();
  }

  public void readFileControlBlock(J3DInputStream j3is) throws IOException
  {
    // The seven integers must be read in this order; nholl, read last, decides whether read
    // expects the description record.
    ngroup = j3is.getInt();
    nngrup = j3is.getInt();
    nggrup = j3is.getInt();
    ntype  = j3is.getInt();
    nmmp   = j3is.getInt();
    nmtrix = j3is.getInt();
    nholl  = j3is.getInt();
  }

  public void readFileDescription(J3DInputStream j3is) throws IOException
  {
    char temp;
    StringBuilder sb = new StringBuilder();
    for(int x=0; x < j3is.getHeader(); x++)
    {
      temp = (char)j3is.readByte();
      sb.append(temp);
    }
    fd = sb.toString();
  }

  public int getNGGrup()
  {
    return nggrup;
  }

  public int getNNGrup()
  {
    return nngrup;
  }

  public int getNHoll()
  {
    return nholl;
  }

  public int getNMMP()
  {
    return nmmp;
  }

  public int getNGroup()
  {
    return ngroup;
  }

  public int getNMtrix()
  {
    return nmtrix;
  }

  public int getNType()
  {
    return ntype;
  }

  public int getNumberOfProfiles()
  {
    return getNMtrix();
  }

  public String getTitle()
  {
    return getFIB();
  }

  public String getFIB()
  {
    return fib;
  }

}
