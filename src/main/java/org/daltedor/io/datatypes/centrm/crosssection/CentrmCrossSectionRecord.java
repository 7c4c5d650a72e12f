package org.daltedor.io.datatypes.centrm.crosssection;

import java.io.IOException;
import java.util.ArrayList;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.utilities.CrossSectionSupport;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * One nuclide record of a CENTRM cross-section file, read as a header record, then an energy-point
 * record per MT, then a cross-section record per MT and temperature.
 */
public class CentrmCrossSectionRecord {
	private String idText;
	private int id;
	private int za;
	private int numMT;
	private int[] numTempsArray;
	private int numResonances;
	private int numRecords;

	private int[] ix;

	private int[] mtArray;
	private float[][] tempArray;
	private int[] numPoints;
	private double[] energyPoints;
	private double[] crossSectionValues;
	private String nucLookedUpSymbol;

	/*
	 * Counts the total number of temperatures of the MTs before the given index
	 */
	private int countOfPrevTemps(int index)
	{
		int sum = 0;
		// Returns 0 when index is not below getNumMT(), because the loop condition also checks
		// index.
		for(int x = 0; x < index && index < getNumMT(); x++)
		{
			sum += numTempsArray[x];
		}
		return sum;
	}
	
	/*
	 *  finds the MT position associated with a certain profile index
	 *   @param index - the profile index to look up
	 */
	private int getMTForIndex(int index)
	{
		// Maps a flat profile index to its MT position; profiles are numbered MT by MT, over each
		// MT's temperatures. For example, with temperature counts {2,3}, index 3 maps to MT 1.
		int correctMT = 0;
		int sum = 0;

		for(int x = 0; x < getNumMT() - 1;x ++)		{
			sum = countOfPrevTemps(x + 1);
			if(index < sum) {
				return x;
			}
		}
		return getNumMT() - 1;
	}
	
	/*
	 * Reads the nuclide into the rxnList
	 * @param j3is - J3DInputStream of the file
	 * @param rxnList - The list that will be loaded into DataFile
	 */

    public void readNuclide(J3DInputStream j3is, ArrayList<JpenoItem> rxnList) throws IOException
    {
    	j3is.readHeader();

		// read 72-byte Hollerith
		StringBuilder sb = new StringBuilder();
		for(int x = 0; x < 72;x ++)
		{
			char hld = (char)j3is.getByte();
			// Keeps printable ASCII only, so idText holds no control characters.
			if(((byte)hld >= 32) && ((byte)hld < 127)) // ignore non-ascii characters
			{
				sb.append(hld);
			}
		}
		idText = sb.toString().trim();
		
		id = j3is.getInt();
		za = j3is.getInt();
		CrossSectionSupport css = CrossSectionSupport.getCrossSectionSupport();
		// Only the low six decimal digits of za are used for the symbol lookup.
		int lookup = za % JpenoUtilities.MILLION;
		nucLookedUpSymbol = css.symbolLookup(lookup);
		numMT = j3is.getInt();
		
		numTempsArray = new int[getNumMT()];
		for(int x = 0; x < getNumMT(); x++)
		{
			numTempsArray[x] = j3is.getInt();
		}
		numResonances = j3is.getInt();
		numRecords = j3is.getInt();
		j3is.ignoreBytes(24L);
		mtArray = new int[getNumMT()];
		for(int x = 0; x < getNumMT(); x++)
		{
			mtArray[x] = j3is.getInt();
		}
		
		int maxCol = 0;
		
		tempArray = new float[getNumMT()][];
		for(int x = 0; x < numMT;x++)
		{
			tempArray[x] = new float[numTempsArray[x]];
			maxCol = Math.max(maxCol, numTempsArray[x]);
		}

		for(int x = 0;x < numMT; x++)
		{
			for(int y = 0; y < numTempsArray[x];y++)
			{
				String mtName = css.mtname(mtArray[x]);
				tempArray[x][y] = j3is.getFloat();
				// Adds one list entry per MT and temperature, in file order, so an entry's
				// position equals the profile index used by getData.
				rxnList.add(new JpenoItem(nucLookedUpSymbol + " " + mtName + " " + tempArray[x][y]+"K", rxnList.size(), JpenoRangeType.Type.TYPE_2D));
			}
		}

		
		numPoints = new int[getNumMT()];
		for(int x = 0; x < getNumMT(); x++)
		{
			numPoints[x] = j3is.getInt();
		}
		j3is.readFooter();
		
		for(int x = 0; x < getNumMT(); x++)
		{
			j3is.readHeader();
			// energyPoints is overwritten on each pass, so only the last MT's points remain after
			// reading.
			energyPoints = new double[numPoints[x]];
			for(int y = 0; y < numPoints[x]; y++)
			{
				energyPoints[y] = j3is.getDouble();
			}
			j3is.readFooter();
		}
		
		for(int x = 0; x < getNumMT(); x++)
		{
			for(int y = 0; y < numTempsArray[x]; y++)
			{
				j3is.readHeader();
				int finalMT = x;
				crossSectionValues = new double[numPoints[x]];
				int z = 0;
				while(z < numPoints[finalMT])
				{
					crossSectionValues[z] = j3is.getDouble();
					z ++;
				}
				j3is.readFooter();
			}
		}
    }
    
	/*
	 * Skips the nuclide without keeping its data.
	 * @param j3is - J3DInputStream of the file
	 */
	public void skip(J3DInputStream j3is) throws IOException
	{
		j3is.readHeader();
		
		j3is.ignoreBytes(72L);
		
		j3is.ignoreBytes(8L);
		numMT = j3is.getInt();
		numTempsArray = j3is.getIntArray(getNumMT());
		// Skips the rest of the header record, using the count of bytes already read.
		j3is.ignoreBytes(j3is.getHeader() - j3is.bytesRead());
		j3is.readFooter();
		
		for(int x = 0; x < getNumMT(); x++)
		{
			j3is.readHeader();
			j3is.ignoreBytes(j3is.getHeader());
			j3is.readFooter();
		}
		for(int x = 0; x < getNumMT(); x++)
		{
			for(int y = 0; y < numTempsArray[x]; y++)
			{
				j3is.readHeader();
				j3is.ignoreBytes(j3is.getHeader());
				j3is.readFooter();
			}
		}
	}

    /*
     * Grabs groupwise data and returns it as an array of doubles
     * @param j3is - J3DInputStream of the file
     * @param profileIndex - index of profile to return
     */
	public double[] getData(J3DInputStream j3is, int profileIndex) throws IOException {
	    j3is.readHeader(); //skip header on material information section
		j3is.ignoreBytes(72L);
		j3is.ignoreBytes(8L);
		int mtNumber=0;
		numMT = j3is.getInt();
		numTempsArray = new int[getNumMT()];
		
		for(int x = 0; x < getNumMT(); x++)
		{
			numTempsArray[x] = j3is.getInt();
		}
		// These eight bytes hold numResonances and numRecords, which are not needed here.
		j3is.ignoreBytes(8L);
		j3is.ignoreBytes(24L);
		mtArray = new int[getNumMT()];
		for(int x = 0; x < getNumMT(); x++)
		{
			mtArray[x] = j3is.getInt();
		}
		
		int maxCol = 0;
		
		tempArray = new float[getNumMT()][];
		for(int x = 0; x < numMT;x++)
		{
			tempArray[x] = new float[numTempsArray[x]];
			maxCol = Math.max(maxCol, numTempsArray[x]);
		}
		int counter=0;
		for(int x = 0;x < numMT; x++)
		{
			for(int y = 0; y < numTempsArray[x];y++)
			{
				tempArray[x][y] = j3is.getFloat();
				// Records which MT the requested profile belongs to, so only that MT's energy
				// points are kept below.
				if (counter==profileIndex){
					mtNumber = x;
				}
				counter++;
			}
		}
		
		numPoints = new int[getNumMT()];
		for(int x = 0; x < getNumMT(); x++)
		{
			numPoints[x] = j3is.getInt();
		}
		j3is.readFooter(); //now we are done with the material information section of the file.
		
		for(int x = 0; x < getNumMT(); x++) //we now enter the energy bounds section
		{
			j3is.readHeader(); //skip header on energy bounds section
			if (x==mtNumber){
				energyPoints = new double[numPoints[x]]; 
				for(int y = 0; y < numPoints[x]; y++)
				{
					energyPoints[y] = j3is.getDouble();
				}
			}
			else{
				j3is.ignoreBytes(j3is.getHeader());
			}
			j3is.readFooter();
		}
		
		counter=0;
		// Stops once the requested profile has been read, leaving the stream partway through the
		// record.
		for(int x = 0; x < numMT && counter<=profileIndex; x++) //enter groupwise data part of the file
		{
			for(int y = 0; y < numTempsArray[x]; y++)
			{
				j3is.readHeader();
				if (counter==profileIndex) {
					crossSectionValues = new double[numPoints[x]]; 
					for(int z=0;z < numPoints[x];z++)
					{
						crossSectionValues[z] = j3is.getDouble();
					}
				}
				else {
					j3is.ignoreBytes(j3is.getHeader());
				}
				++counter;
				j3is.readFooter();
				}
			
			}
		return crossSectionValues;
		}

	/*
	 *Returns the Num MT
     */
	public int getNumMT()
	{
		return numMT;
	}

	public double[] getEnergyPoints()
	{
		return energyPoints;
	}
}
