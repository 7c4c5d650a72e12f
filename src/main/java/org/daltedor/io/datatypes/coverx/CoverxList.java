/*
 * Reads the data sections that follow the header: group boundary lists, a section that readNMMP
 * reads and discards, and the covariance matrices. readNMtrix passes over every matrix once,
 * building a reaction label for each while skipping its values, and find re-walks the matrices
 * from the first up to a chosen one, decoding its band-stored values into a square array. find
 * also sets the x, y and z ranges its getters report, so they describe only the last matrix it
 * decoded.
 */
package org.daltedor.io.datatypes.coverx;

import java.io.IOException;
import java.util.ArrayList;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.utilities.CrossSectionSupport;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

public class CoverxList
{

  private final String SYMBOL_LOOKUP_PATH = "javapeno_resources/symbols.txt";
  private boolean hasNeutronGroups;
  private boolean hasGammaGroups;
  private boolean hasNMMP;
  private boolean hasNMtrix;
  private double[] gpbn;
  private double[] gpbg;
  private double yMin, yMax, xMin, xMax, zMin, zMax;
  private ArrayList<org.daltedor.javapeno.utilities.JpenoItem> rxnList;
  boolean debug;

  public CoverxList()
  {
    debug = false;
    hasNeutronGroups = false;
    hasGammaGroups = false;
    hasNMMP = false;
    hasNMtrix = false;
    rxnList = new ArrayList<org.daltedor.javapeno.utilities.JpenoItem>();
  }

  /**
   * Reads one record of nngrup+1 floats, as boundaries enclose each group: a count of 3 gives 4
   * values. Integer.MAX_VALUE is refused because adding one to it would overflow.
   */
  public void readNeutronGroups(J3DInputStream j3is,int nngrup) throws IOException
  {
      if(nngrup < 0 || nngrup == Integer.MAX_VALUE)
        throw new IOException("Invalid number of neutron groups ("+nngrup+")");
      gpbn = new double[nngrup+1];
      j3is.readHeader();
      for(int x=0;x < (nngrup+1);x++)
      {
        gpbn[x] = (double)j3is.getFloat();
      }
      j3is.readFooter();
      hasNeutronGroups = true;
  }

  public void readGammaGroups(J3DInputStream j3is, int nggrup) throws IOException
  {
    if(nggrup < 0 || nggrup == Integer.MAX_VALUE)
      throw new IOException("Invalid number of gamma groups ("+nggrup+")");
    gpbg = new double[nggrup+1];
    j3is.readHeader();
    for(int x=0; x < (nggrup+1); x++)
      gpbg[x] = (double) j3is.getFloat();
    j3is.readFooter();
    hasGammaGroups = true;
  }

  /**
   * Each matrix before index must be read to reach the chosen one, so every pass decodes one
   * matrix into a fresh array and only the pass where k equals index is returned. A matrix takes a
   * control record (two id pairs and the block count nblok), a band structure record, and one data
   * record per block.
   */
  public double[][] find(J3DInputStream j3is, int index, int ngroup)throws IOException
  {
    double[][] cov = new double[0][0];
    for(int k=0;k <= index; k++)
    {
      xMax = yMax = ngroup;
      xMin = yMin = 1D;
      // zMin starts high and zMax low so the first value read replaces both.
      zMin = Float.MAX_VALUE;
      zMax = Float.MIN_VALUE;

      j3is.readHeader();
      int mat1 = j3is.getInt();
      int mt1  = j3is.getInt();
      int mat2 = j3is.getInt();
      int mt2  = j3is.getInt();
      int nblok = j3is.getInt();
      if(debug)
      {
        String text = String.format("mat1:%d,\tmt1:%d,\tmat2:%d,\tmt2:%d,\tnblok:%d",mat1,mt1,mat2,mt2,nblok);
        System.out.println("k:"+k+"::"+index+", "+text);
      }
      j3is.readFooter();
      if(ngroup < 0 || nblok < 0 || (nblok > 0 && ngroup == 0))
        throw new IOException("Invalid matrix dimensions (ngroup="+ngroup+", nblok="+nblok+")");
      int[][] jband = new int[ngroup][nblok];
      int[] lgrp = new int[nblok];
      cov = new double[ngroup][ngroup];
      int[][] ijj = new int[ngroup][nblok];

      j3is.readHeader();
      for(int n=0; n < nblok ; n++)
      {
        for(int j=0; j < ngroup; j++)
        {
          jband[j][n] = j3is.getInt();
          ijj[j][n] = j3is.getInt();
        }
        lgrp[n] = j3is.getInt();
      }
      if(debug)
      {
        System.out.println("Header: "+j3is.getHeader());
        System.out.println("Bytes read: "+j3is.bytesRead());
      }
      // The band record can hold more than the values read here; the rest, record length minus
      // bytesRead, is skipped so readFooter lands on the record's trailer.
      j3is.ignoreBytes(j3is.getHeader() - j3is.bytesRead());     // skip whatever is left of the record
      j3is.readFooter();


      zeroArray(cov);
      for(int n=0; n < nblok; n++)
      {
        int lgrpn = lgrp[n];
        if(lgrpn < 0 || lgrpn > ngroup)
          throw new IOException("Invalid group count ("+lgrpn+") in block "+n);
        int kmax = 0;
        for(int j=0;j < lgrpn; j++)
          kmax += jband[j][n];

        j3is.readHeader();

        int x = 1;
        int j = 0;
        int i = 0;
        // For column j the stored rows run from j - ijj + 1 up to jband + j - ijj, which is jband
        // values; with j=2, ijj=2 and jband=3 the rows are 1, 2 and 3. A row outside 0..ngroup-1
        // stops the read with an IOException.
        int count = jband[j][n] + j - ijj[j][n];
        for(j=0;j < ngroup; j++)
        {
          count = jband[j][n] + j - ijj[j][n];
          for(i = j - ijj[j][n] + 1;i <= count; i++)
          {
            if(i < 0 || i >= ngroup)
              throw new IOException("Invalid matrix row index ("+i+") in block "+n);
            cov[i][j] = j3is.getFloat();
            if(cov[i][j] > zMax)
              zMax = cov[i][j];
            if(cov[i][j] < zMin)
              zMin = cov[i][j];
            x++;
          }
        }

        j3is.readFooter();
      }
    }
    return cov;
  }

  /**
   * Builds one label per matrix from the symbols and reaction names of its two id pairs, numbered
   * by its position in rxnList, then skips the band record and the nblok data records whole, so no
   * matrix values are kept.
   */
  public void readNMtrix(J3DInputStream j3is, int nmtrix, int ngroup) throws IOException
  {
    CrossSectionSupport cs = CrossSectionSupport.getCrossSectionSupport();
    for(int k=0;k < nmtrix; k++)
    {
      j3is.readHeader();
      int mat1 = j3is.getInt();
      int mt1  = j3is.getInt();
      int mat2 = j3is.getInt();
      int mt2  = j3is.getInt();
      int nblok = j3is.getInt();

      String c_symbol = cs.symbolLookup(mat1);
      String c_symbol2 = cs.symbolLookup(mat2);
      String c_mtname =  cs.mtname(mt1);
      String c_mtname2 = cs.mtname(mt2);

      if(debug)
      {
        String text = String.format("mat1:%d,\tmt1:%d,\tmat2:%d,\tmt2:%d,\tnblok:%d",mat1,mt1,mat2,mt2,nblok);
        System.out.println("k:"+k+"::"+nmtrix+", "+text);
      }
      rxnList.add(new org.daltedor.javapeno.utilities.JpenoItem(c_symbol+"-"+c_mtname+" to "+
                                                            c_symbol2+"-"+c_mtname2,
                                                            rxnList.size(),
                                                            org.daltedor.javapeno.utilities.JpenoRangeType.Type.TYPE_3D));
      j3is.readFooter();
      // Skip the whole band structure record.
      j3is.readHeader();
      j3is.ignoreBytes(j3is.getHeader());
      if(debug)
      {
        System.out.println("Header: "+j3is.getHeader());
        System.out.println("Bytes read: "+j3is.bytesRead());
      }
      j3is.readFooter();

      for(int n=0;n < nblok; n++)
      {
        j3is.readHeader();
        j3is.ignoreBytes(j3is.getHeader());
        j3is.readFooter();
      }
    }
    hasNMMP = true;
  }

  /**
   * Reads one record of nmmp integer triples and then, through readCrsError, nmmp records of
   * 2*ngroup floats; the values are read only to move the stream past this section.
   */
  public void readNMMP(J3DInputStream j3is, int nmmp, int ngroup) throws IOException
  {
    j3is.readHeader();
    for(int x=0; x < nmmp; x++)
    {
      int mat = j3is.getInt();
      int mt  = j3is.getInt();
      int twthird = j3is.getInt();
    }
    j3is.readFooter();
    readCrsError(j3is,nmmp,ngroup);
    hasNMtrix = false;
  }

  private void zeroArray(double[][] ar)
  {
    for(int x=0; x < ar.length;x++)
    {
      for(int y=0;y < ar[x].length;y++)
        ar[x][y] = 0;
    }
  }

  public void readCrsError(J3DInputStream j3is, int nmmp, int ngroup)throws IOException
  {
    for(int k=0;k <nmmp; k++)
    {
      j3is.readHeader();
      for(int j=0;j < ngroup;j++)
        j3is.getFloat();
      for(int j=0;j < ngroup;j++)
        j3is.getFloat();
      j3is.readFooter();
    }
  }

  public org.daltedor.javapeno.utilities.JpenoItem[] getRxnList()
  {
    org.daltedor.javapeno.utilities.JpenoItem[] list = new org.daltedor.javapeno.utilities.JpenoItem[rxnList.size()];
    return rxnList.toArray(list);
  }

  public double[] getGpbg()
  {
    return gpbg;
  }

  public double[] getGpbn()
  {
    return gpbn;
  }

  public org.daltedor.javapeno.utilities.JpenoItem getRxn(int index)
  {
    return rxnList.get(index);
  }

  public double getYMax()
  {
    return yMax;
  }

  public double getYMin()
  {
    return yMin;
  }

  public double getXMin()
  {
    return xMin;
  }

  public double getXMax()
  {
    return xMax;
  }

  public double getZMin()
  {
    return zMin;
  }

  public double getZMax()
  {
    return zMax;
  }

  /**
   * Returns -1 for an index outside gpbn instead of throwing.
   */
  public double getNeutronEnergyBoundary(int index)
  {
    if(index < 0 || index >= gpbn.length)
      return -1;

    return gpbn[index];
  }
  /**
   * Returns the first value in gpbn; the minimum getter below returns the last. Both need
   * readNeutronGroups to have run.
   */
  public double getMaxNeutronEnergyBoundary()
  {
    return gpbn[0];
  }
  public double getMinNeutronEnergyBoundary()
  {
    return gpbn[gpbn.length-1];
  }
  public double[] getNeutronEnergyBoundaries()
  {
    return gpbn;
  }

}
