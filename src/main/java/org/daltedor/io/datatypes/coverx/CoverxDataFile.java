/*
 * Reads a covariance data file from a stream and keeps its parsed header and section list for
 * later queries. read parses the header first, then the group, NMMP and matrix sections in file
 * order through CoverxHeader and CoverxList, and stores both in ch and cl. find parses a fresh
 * header and list from the stream it is given, so it doesn't touch ch or cl. reloadFile and
 * getProfile open fileURL again, and only the String constructor sets it.
 */
package org.daltedor.io.datatypes.coverx;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.javapeno3d.Plot3DBuilder;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoItem;

public class CoverxDataFile extends DataFile
{

  private org.daltedor.io.datatypes.coverx.CoverxHeader ch;
  private org.daltedor.io.datatypes.coverx.CoverxList cl;
  public CoverxDataFile()
  {
    fileName = "Not given";
    setYLabel("Standard Deviation");
    setXLabel("Group Number");
  }
  public CoverxDataFile(String url)
  {
    // Keeps only the text after the last '/' as the display name, so "data/set/a.cov" gives
    // "a.cov"; with no '/' lastIndexOf is -1 and the whole string is kept.
    this.fileURL = url;
    int lindex = url.lastIndexOf('/');
    String fname = url.substring(lindex+1);
    this.fileName = fname;
    setYLabel("Standard Deviation");
    setXLabel("Group Number");
  }
  public org.daltedor.io.datatypes.coverx.CoverxDataFile read(J3DInputStream j3is)throws java.io.IOException
  {
    ch = new org.daltedor.io.datatypes.coverx.CoverxHeader();
    ch.read(j3is);
    filetitle = ch.getTitle();
    cl = new org.daltedor.io.datatypes.coverx.CoverxList();
    // Sections are read in the order they sit in the stream, each only when its count is positive;
    // reordering or dropping a call would leave the stream misaligned for the next one.
    if(ch.getNNGrup() > 0)
      cl.readNeutronGroups(j3is,ch.getNNGrup());
    if(ch.getNGGrup() > 0)
      cl.readGammaGroups(j3is,ch.getNGGrup());
    if(ch.getNMMP() > 0)
      cl.readNMMP(j3is,ch.getNMMP(),ch.getNGroup());
    if(ch.getNMtrix() > 0)
      cl.readNMtrix(j3is,ch.getNMtrix(),ch.getNGroup());

    return this;
  }

  public org.daltedor.io.datatypes.coverx.CoverxHeader getCHeader()
  {
    return ch;
  }

  public org.daltedor.io.datatypes.coverx.CoverxList getCList()
  {
    return cl;
  }
  /**
   * Needs read to have run first, since cl is only created there.
   */
  @Override
  public JpenoItem[] getRxns()
  {
    return cl.getRxnList();
  }

  /**
   * Expects a stream at the file's start: it re-parses the header and the sections that come
   * before the matrices, then lets CoverxList.find walk forward to matrix number index. With no
   * matrices it returns a J3DData with nothing set.
   */
  public J3DData find(J3DInputStream j3is, int index)throws java.io.IOException
  {
    if(index < 0)
      throw new IOException("Illegal index value ("+index+").  Index must be >=0");
    org.daltedor.io.datatypes.coverx.CoverxHeader tmpH = new CoverxHeader();

    tmpH.read(j3is);
    org.daltedor.io.datatypes.coverx.CoverxList tmpL = new org.daltedor.io.datatypes.coverx.CoverxList();
    J3DData hld = new J3DData();

    if(tmpH.getNMtrix() > 0)
    {
      if(tmpH.getNNGrup() > 0)
        tmpL.readNeutronGroups(j3is,tmpH.getNNGrup());
      if(tmpH.getNGGrup() > 0)
        tmpL.readGammaGroups(j3is,tmpH.getNGGrup());
      if(tmpH.getNMMP() > 0)
        tmpL.readNMMP(j3is,tmpH.getNMMP(),tmpH.getNGroup());

      hld.setData(tmpL.find(j3is,index,tmpH.getNGroup()));

      hld.setXMin(tmpL.getXMin());
      hld.setXMax(tmpL.getXMax());
      hld.setYMin(tmpL.getYMin());
      hld.setYMax(tmpL.getYMax());
      hld.setZMin(tmpL.getZMin());
      hld.setZMax(tmpL.getZMax());
      // Both axes get ngroup bins because each matrix is ngroup by ngroup.
      hld.setXBins(tmpH.getNGroup());
      hld.setYBins(tmpH.getNGroup());
    }
    return hld;
  }

  @Override
  public void reloadFile()throws IOException
  {
    read(new J3DInputStream(new URL(fileURL).openStream()));
  }

  @Override
  public Profile getProfile(int index) throws JavapenoException
  {
    if(index < 0)
      throw new ArrayIndexOutOfBoundsException(index+"<0");
    CoverxProfile profile = new CoverxProfile(this,index,(Plot3DBuilder)null);

    // Opens the path part of fileURL as a local file, and any IOException is rethrown as a
    // JavapenoException carrying only its message.
    try {
      J3DInputStream j3is = new J3DInputStream(new FileInputStream(new File(new URL(fileURL).getFile())));
      profile.read(j3is,index);
    } catch (IOException ie) {
      throw new JavapenoException(ie.getMessage());
    }
    return profile;
  }

}
