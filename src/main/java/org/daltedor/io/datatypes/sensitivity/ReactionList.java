package org.daltedor.io.datatypes.sensitivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * This class reads a JSN sensitivity file.  It accommodates
 * the different formats in the relative files (scale 5 and scale 6).  The scale 5
 * files are fixed format.  So each line must start an a specific column.  The scale 6 is
 * delimited.  The code should see which format was provided and act accordingly.
 * 
 * There are several types of sensitivity files that JavaPENO can read.  One is created by running ICE
 * with the ICSBEP benchmark.  The second
 * is created by running the SCAMPI module from the SCALE package. 
 */
public class ReactionList {
	/**
	 * @uml.property  name="eNumProfiles"
	 */
	private int NumProfiles;
	/**
	 * @uml.property  name="groups"
	 */
	private int Groups;
	/**
	 * @uml.property  name="isotopes"
	 * @uml.associationEnd  elementType="java.lang.String"
	 */
	private String[] Isotopes;
	/**
	 * @uml.property  name="reactionNames"
	 * @uml.associationEnd  elementType="java.lang.String"
	 */
	private String[] ReactionNames;
	/**
	 * @uml.property  name="nuclideID"
	 */
	private int[] NuclideID;
	/**
	 * @uml.property  name="reactionID"
	 */
	private int[] ReactionID;
	/**
	 * Array of combined sum nuclide and reaction pairs
	 * @uml.property  name="nucIsoPair"
	 */
	private JpenoItem[] NucIsoPair;

	//These are the object arrays that hold the sensitivy data
	//They are left as java Double objects because they might contain null values

	//Whether the file carries uncertainties
	/**
	 * @uml.property  name="hasuncert"
	 */
	private boolean hasuncert;
	//The indivitual reaction sensitivity
	/**
	 * @uml.property  name="sum"
	 */
	private Double[] sum;
	//Uncertainity on the sum
	/**
	 * @uml.property  name="sumSD"
	 */
	private Double[] sumSD;
	//Absolute value of the sensitivity
	/**
	 * @uml.property  name="abssum"
	 */
	private Double[] abssum;
	//Uncertainity on the absolute value of the sensitivity
	/**
	 * @uml.property  name="oscSD"
	 */
	private Double[] oscSD;
	//The indivitual reaction sensitivity percent
	/**
	 * @uml.property  name="osc"
	 */
	private Double[] osc;
	//The material number in the sensitivity file
	/**
	 * @uml.property  name="unitnumber"
	 */
	private int[] unitnumber;
	//The regions in the material, each
	//is given a number in the sensitivity file
	/**
	 * @uml.property  name="regionnumber"
	 */
	private int[] regionnumber;
	//The number of times the unit was used in the calculation
	/**
	 * @uml.property  name="timesused"
	 */
	private int[] timesused;
	//String to include the commetns about certain applicationd in the sensitivity file
	/**
	 * @uml.property  name="unitcomment" multiplicity="(0 -1)" dimension="1"
	 */
	private String[] unitcomment;
	//The total volume of the used unit case used in the calculation
	/**
	 * @uml.property  name="totalvolume"
	 */
	private Double[] totalvolume;
	//The keno material number that corresponds to this case
	/**
	 * @uml.property  name="kenomatid"
	 */
	private int[] kenomatid;

	/* URL of the file on teh system*/
	/**
	 * @uml.property  name="iCSBEPfile"
	 */
	private java.net.URL ICSBEPfile;

	//Used to hold the line that was just read
	/**
	 * @uml.property  name="nextline"
	 */
	private String nextline;

	//Variables used in parsing the sensitivity file
	/**
	 * @uml.property  name="conc"
	 */
	private Double conc;
	/**
	 * @uml.property  name="isoto"
	 */
	private String isoto;
	//String array used to hold the reactions names
	/**
	 * @uml.property  name="react" multiplicity="(0 -1)" dimension="1"
	 */
	private String[] react;

	public ReactionList(int numprofilesaftertemp, int grouped, boolean compositesensitvity) {
		NumProfiles = numprofilesaftertemp;
		Groups = grouped;
		hasuncert = compositesensitvity;
	}

	public ReactionList(URL sensitfile, int groups) {
		Groups = groups;
		ICSBEPfile = sensitfile;
	}

	public ReactionList(int num, int grps, String[] nucs, String[] reacs, int[] nucID, int[] reacID, int[] unitnumber,
			           int[] regionnumber,Double[] sum, Double[] sumSD, Double[] absSum, Double[] osc, Double[] oscSD,
			           Double[] totalVolume, int[] timesUsed, int[] kenomatNumber, String[] unitComments) {
		Groups = grps;
		NumProfiles = num;
		Isotopes = nucs;
		ReactionNames = reacs;
		NuclideID = nucID;
		ReactionID = reacID;
		this.unitnumber = unitnumber;
		this.regionnumber = regionnumber;
		this.sum = sum;
		this.sumSD = sumSD;
		this.abssum = absSum;
		this.osc = osc;
		this.oscSD = oscSD;
		this.totalvolume = totalVolume;
		this.timesused = timesUsed;
		kenomatid = kenomatNumber;
		unitcomment = unitComments;
	}

	/**
	 * Reads an ICSBEP sensitivity file from the URL given at construction.
	 * The file is textual with whitespace separated fields.
	 *
	 * @return A new ReactionList
	 * @throws java.io.IOException ...
	 */
	public ReactionList read() throws IOException {
		String isotope = "";
		double concentration = 0.0;

		InputStream urlInputStream = ICSBEPfile.openStream();
		InputStreamReader isr = new InputStreamReader(urlInputStream);
		BufferedReader br = new BufferedReader(isr);
		
		Vector<String> isotopesVect = new Vector<String>();
		Vector<String> reactionNamesVect = new Vector<String>();
		Vector<Integer> nuclideIDVect = new Vector<Integer>();
		Vector<Integer> reactionIDVect = new Vector<Integer>();
		Vector<Double> sumVect = new Vector<Double>();
		Vector<Double> abssumVect = new Vector<Double>();
		Vector<Double> oscVect = new Vector<Double>();
		Vector<Integer> unitNumberVect = new Vector<Integer>();
		Vector<Integer> regionNumberVect = new Vector<Integer>();
		Vector<Double> totalVolumeVect = new Vector<Double>();
		Vector<Integer> timeUsedVect = new Vector<Integer>();
		Vector<Integer> kenoMatIDVect = new Vector<Integer>();
		Vector<Double> oscSDVect = new Vector<Double>();
		Vector<Double> sumSDVect = new Vector<Double>();
		Vector<String> unitCommentVect = new Vector<String>();
		
		NumProfiles = 0;

		//Start index of the reactions from the last "g" line
		int oldLength = 0;
		int newLength = 0;

		//Read the sensitivity information in the first loop
		nextline = br.readLine();
		// Each "zone" line sets the current isotope, each "g" line opens a block of reaction
		// columns, and every other line adds its numbers to that block, so a "g" line must precede
		// any data line.
		while (nextline != null) {
			//trim the line
			nextline = nextline.trim();

			// if the line is not blank, attempt to parse it, else read next line
			if (!nextline.equals("")) {
				String[] split = nextline.split("\\s+");
				if (split.length > 1) {
					// Only zone lines of 4 or 6 fields are honoured; any other zone line falls
					// through and is summed as data.
					if (split[0].equalsIgnoreCase("zone") &&
						(split.length == 4 || split.length == 6)) {
						if (split[3].equalsIgnoreCase("sum")) {
							isotope = "";
							concentration = 0.0;
						} else {
							isotope = split[3];
							try {
								// A 4-field zone line that is not "sum" has no index 5 and throws
								// ArrayIndexOutOfBoundsException, which escapes as is.
								concentration = Double.parseDouble(split[5]);
							} catch (NumberFormatException nfe) {
								throw new IOException(nfe.getMessage());
							}
						}
					} else if (split[0].equalsIgnoreCase("g")) {

						// Remember where this block starts so the following data lines add into
						// these columns rather than into earlier blocks.
						oldLength = isotopesVect.size();

						for (int x = 1; x < split.length; x++) {
							isotopesVect.add(isotope);
							reactionNamesVect.add(split[x]);
							sumVect.add(new Double(0.0));
							abssumVect.add(new Double(0.0));
							oscVect.add(new Double(0.0));
							unitNumberVect.add(0);
							regionNumberVect.add(0);
						}

						newLength = isotopesVect.size();

					} else {

						double value = 0.0;

						try {
							for (int x = 1; x < split.length; x++) {
								value = Double.parseDouble(split[x]);
								// Field x of a data line goes to column x - 1 of the current
								// block; for example with oldLength 6, field 2 updates entry 7.
								int index = x + oldLength - 1;
								// A data line wider than its "g" line indexes past the vector and
								// throws ArrayIndexOutOfBoundsException.
								double newValue = sumVect.get(index).doubleValue() + value;
								sumVect.set(index, newValue);
								//The absolute sum takes the magnitude of the value
								newValue = abssumVect.get(index).doubleValue() + Math.abs(value);
								abssumVect.set(index, newValue);
							}
						} catch (NumberFormatException nfe) {
							throw new IOException(nfe.getMessage());
						}
					}
				}
			}

			nextline = br.readLine();

		}
		
		//Reading is now complete close the stream
		urlInputStream.close();

		//And now set the variables of the ReactionList
		NumProfiles = isotopesVect.size();

		Isotopes = new String[isotopesVect.size()];
		Isotopes = isotopesVect.toArray(Isotopes);

		ReactionNames = new String[reactionNamesVect.size()];
		ReactionNames = reactionNamesVect.toArray(ReactionNames);

		// Nuclide and reaction IDs are not in this format and stay zero.
		NuclideID = new int[isotopesVect.size()];
		ReactionID = new int[isotopesVect.size()];

		sum = new Double[sumVect.size()];
		sum = sumVect.toArray(sum);

		abssum = new Double[abssumVect.size()];
		abssum = abssumVect.toArray(abssum);

		osc = new Double[oscVect.size()];
		osc = oscVect.toArray(osc);

		unitnumber = new int[unitNumberVect.size()];
		for (int x = 0; x < unitNumberVect.size(); x++) {
			unitnumber[x] = unitNumberVect.get(x).intValue();
		}

		regionnumber = new int[regionNumberVect.size()];
		for (int x = 0; x < regionNumberVect.size(); x++) {
			regionnumber[x] = regionNumberVect.get(x).intValue();
		}

		//These are not in the sensitivity file so set them to some default value
		totalvolume = new Double[isotopesVect.size()];
		timesused = new int[isotopesVect.size()];
		kenomatid = new int[isotopesVect.size()];
		oscSD = new Double[isotopesVect.size()];
		sumSD = new Double[isotopesVect.size()];
		unitcomment = new String[isotopesVect.size()];

		for (int i = 0; i < isotopesVect.size(); i++) {
			unitcomment[i] = "No Comment for This Unit";
			totalvolume[i] = new Double(0.0);
		}

		return new ReactionList(NumProfiles,Groups,Isotopes,ReactionNames,NuclideID,ReactionID,unitnumber,regionnumber,sum,sumSD,
				abssum,osc,oscSD,totalvolume,timesused,kenomatid,unitcomment);
	}

	/**
	 * Reads the sensitivity profiles.
	 * 
	 * Each profile starts with a line naming the isotope, reaction, nuclide id and reaction id,
	 * followed by the integral lines and the group-wise data, five values per line.
	 * The first line is read either in fixed format or whitespace delimited.
	 * If a profile cannot be read, the profile count is set to its index.
	 *
	 * @param br - a Buffered reader from wich to read object from
	 * @return   - a new Reaction List class object
	 * @throws   IOException - Funny input & stuff like that here.
	 */
	public ReactionList read(BufferedReader br) throws IOException {

		Vector<String> isotopesVect = new Vector<String>();
		Vector<String> reactionNamesVect = new Vector<String>();
		Vector<Integer> nuclideIDVect = new Vector<Integer>();
		Vector<Integer> reactionIDVect = new Vector<Integer>();
		Vector<Double> sumVect = new Vector<Double>();
		Vector<Double> abssumVect = new Vector<Double>();
		Vector<Double> oscVect = new Vector<Double>();
		Vector<Integer> unitNumberVect = new Vector<Integer>();
		Vector<Integer> regionNumberVect = new Vector<Integer>();
		Vector<Double> totalVolumeVect = new Vector<Double>();
		Vector<Integer> timeUsedVect = new Vector<Integer>();
		Vector<Integer> kenoMatIDVect = new Vector<Integer>();
		Vector<Double> oscSDVect = new Vector<Double>();
		Vector<Double> sumSDVect = new Vector<Double>();
		Vector<String> unitCommentVect = new Vector<String>();
		
		// NumProfiles must be set before this call; lowering it in the catch below ends the loop
		// early.
		for (int i = 0; i <= NumProfiles - 1;
		     i++) {
			String nextline = br.readLine();
			try {
				//First we want to try and figure out what type of file this is. There are several types.
				try {
					//This is the fixed format version of the file.
					@SuppressWarnings("unused")
					int rt = Integer.parseInt(nextline.substring(14, 22).trim());
					scale5_0 = true;
				} catch (Exception ex) {
					//The exception is thrown if you look for the columns and they don't contain numbers.
					scale5_0 = false;
				}
				//Scale 5 has four types of lines A, B, C and D types.  Only A,B and C types are needed for the Javapeno
				// 'SENSGRAPHS' output.
				//Type A lines are the main title lines that identify isotop, reaction, nuclide id, react id and unit info
				//The D lines provide the sum, absolute and percent sensitivity data
				//Type C lines provide some additional unit and run info
				//Type B lines can be ignored.
				//Read the Type A line
				if (scale5_0) {
				      // Both branches split on whitespace for the first four fields; they differ
				      // only in where region number and volume are taken from.
				      String[] fieldsArray = nextline.split("\\s+"); //Make an array of the elements separated by spaces
				      if (fieldsArray.length < 4) {
				        throw new IOException(
				            "Invalid Sensitivy file specification.  Expecting at least 4 fields");
				      }
				      isotopesVect.add(fieldsArray[0]);
				      reactionNamesVect.add(fieldsArray[1]);

				      try {
				        nuclideIDVect.add(Integer.parseInt(fieldsArray[2]));
				        reactionIDVect.add(Integer.parseInt(fieldsArray[3]));
				      } catch (Exception ex) {
				        //This is thrown if this is one of those scale5.0 file.  The items don't always exist
				        nuclideIDVect.add(new Integer(0));
				        reactionIDVect.add(new Integer(0));
				      }
				      // Without uncertainties region and volume come from this line; with them
				      // they come from the following unit lines instead.
				      if (!hasuncert) {
				        try {
				          regionNumberVect.add(Integer.parseInt(nextline.substring(30, 36).trim()));
				          totalVolumeVect.add(Double.valueOf(nextline.substring(36).trim()));
				        } catch (Exception ex) {
				          //Typically error is thrown if these are not present in the file.
				          //Add dummy values in this case
				          regionNumberVect.add(0);
				          totalVolumeVect.add(0.0);
				        }
				      }
				    } else {
				      //Delimited format
				      String[] fieldsArray = nextline.split("\\s+"); //Make an array of the elements separated by spaces
				      // Four fields are enough here; missing fields 4 and 5 fall back to zero
				      // values below.
				      if (fieldsArray.length < 4) {
				        throw new IOException("Invalid Sensitivty Format.  Expecting 6 fields");
				      }
				      isotopesVect.add(fieldsArray[0]);
				      reactionNamesVect.add(fieldsArray[1]);
				      try {
				        nuclideIDVect.add(Integer.parseInt(fieldsArray[2]));
				        reactionIDVect.add(Integer.parseInt(fieldsArray[3]));
				      } catch (Exception ex) {
				        //The parse int will throw an exception if these ID's are not Integer
				        //Add dummy values in this case
				        nuclideIDVect.add(new Integer(0));
				        reactionIDVect.add(new Integer(0));
				      }
				      if (!hasuncert) {
				        try {
				          regionNumberVect.add(Integer.parseInt(fieldsArray[4]));
				          totalVolumeVect.add(Double.parseDouble(fieldsArray[5]));
				        } catch (Exception ex) {
				          //Typically error is thrown if these are not present in the file.
				          //Add dummy values in this case
				          regionNumberVect.add(0);
				          totalVolumeVect.add(0.0);
				        }
				      }
				    }
				//Read the next line
				nextline = br.readLine();

				// Without uncertainties the second line holds sum, absolute sum and percent
				// sensitivity in 14-character columns.
				if (!hasuncert) {
					sumVect.add(Double.valueOf(nextline.substring(0, 14).trim()));
					abssumVect.add(Double.valueOf(nextline.substring(14, 28).trim()));
					oscVect.add(Double.valueOf(nextline.substring(28, 42).trim()));
				} else if (hasuncert) {
					//Read the Type C line.
					//Unit or mixture number
					unitNumberVect.add(Integer.parseInt(nextline.substring(0, 7).trim()));
					//Region number
					regionNumberVect.add(Integer.parseInt(nextline.substring(7, 14).trim()));
					//Comment
					unitCommentVect.add(nextline.substring(14).trim());
					//read the next unit line
					nextline = br.readLine();
					//Total Volume
					totalVolumeVect.add(Double.valueOf(nextline.substring(0, 14).trim()));
					//Times Used
					timeUsedVect.add(Integer.parseInt(nextline.substring(28, 35).trim()));
					//MAT info for KENO
					try {
						//Occasionally this is missing from the file
						kenoMatIDVect.add(Integer.parseInt(nextline.substring(35, 42).trim()));
					} catch (Exception ex) {
						kenoMatIDVect.add(Integer.valueOf(0));
					}
					//read the Type D line
					nextline = br.readLine();
					//Sum value
					sumVect.add(Double.valueOf(nextline.substring(0, 14).trim()));
					//Sum SD
					sumSDVect.add(Double.valueOf(nextline.substring(14, 28).trim()));
					//Absolute sum value
					abssumVect.add(Double.valueOf(nextline.substring(28, 42).trim()));
					//Osc value
					oscVect.add(Double.valueOf(nextline.substring(42, 56).trim()));
					//Osc SD
					oscSDVect.add(Double.valueOf(nextline.substring(56, 70).trim()));
				}

				//count the number of group data lines (five values per line) that we skip
				int count = (Groups / 5) + 1;
				if ((Groups % 5) == 0) {
					count--;
				}
				for (int j = 1; j <= count; j++) {
					nextline = br.readLine();
				}
				//with uncertainties a second block of group data follows and is skipped too
				if (hasuncert) {
					for (int j = 1; j <= count; j++) {
						nextline = br.readLine();
					}
				}
			} catch (Exception ex) {
				// Any failure ends reading at profile i, but vectors may already hold entries for
				// this partial profile, so their sizes can exceed NumProfiles.
				NumProfiles = i;
				System.err.println("found null");
			}
		}
		// The reader is closed here, so the caller cannot read further from it.
		br.close();

		Isotopes = new String[isotopesVect.size()]; ;
		Isotopes = isotopesVect.toArray(Isotopes);

		ReactionNames = new String[reactionNamesVect.size()]; ;
		ReactionNames = reactionNamesVect.toArray(ReactionNames);

		NuclideID = new int[nuclideIDVect.size()]; ;
		for (int x = 0; x < NuclideID.length; x++) {
			NuclideID[x] = nuclideIDVect.get(x).intValue();
		}

		ReactionID = new int[reactionIDVect.size()]; ;
		for (int x = 0; x < ReactionID.length; x++) {
			ReactionID[x] = reactionIDVect.get(x).intValue();
		}

		sum = new Double[sumVect.size()]; ;
		sum = sumVect.toArray(sum);

		abssum = new Double[abssumVect.size()]; ;
		abssum = abssumVect.toArray(abssum);

		osc = new Double[oscVect.size()]; ;
		osc = oscVect.toArray(osc);

		unitnumber = new int[unitNumberVect.size()]; ;
		for (int x = 0; x < unitnumber.length; x++) {
			unitnumber[x] = unitNumberVect.get(x).intValue();
		}

		regionnumber = new int[regionNumberVect.size()]; ;
		for (int x = 0; x < regionnumber.length; x++) {
			regionnumber[x] = regionNumberVect.get(x).intValue();
		}

		totalvolume = new Double[totalVolumeVect.size()]; ;
		totalvolume = totalVolumeVect.toArray(totalvolume);

		timesused = new int[timeUsedVect.size()]; ;
		for (int x = 0; x < timesused.length; x++) {
			timesused[x] = timeUsedVect.get(x).intValue();
		}

		kenomatid = new int[kenoMatIDVect.size()]; ;
		for (int x = 0; x < kenomatid.length; x++) {
			kenomatid[x] = kenoMatIDVect.get(x).intValue();
		}

		oscSD = new Double[oscSDVect.size()]; ;
		oscSD = oscSDVect.toArray(oscSD);

		sumSD = new Double[sumSDVect.size()]; ;
		sumSD = sumSDVect.toArray(sumSD);

		unitcomment = new String[unitCommentVect.size()]; ;
		unitcomment = unitCommentVect.toArray(unitcomment);

		return new ReactionList(NumProfiles, Groups, Isotopes, ReactionNames, NuclideID, ReactionID, unitnumber, regionnumber, sum,
				sumSD, abssum, osc, oscSD, totalvolume, timesused, kenomatid, unitcomment);
	}

	/**
	 * Returns a varil sensitivity information.
	 *
	 * @param i index number of the data
	 * @return string of some info (e.g. unit comment, etc) 
	 */
	public String getInfo(int i) {
		// Arrays are indexed in profile order; i must be below the length of the arrays the
		// current mode filled.
		String info = "\nIntegral Value= " + sum[i];
		if (hasuncert) {
			info = info + " \u00b1 " + sumSD[i];
		}
		// A positive unit number is a unit; a negative one, as seen in getNucIsoPair, names a
		// mixture.
		if (hasuncert && unitnumber[i] > 0) {
			info = info + "\n" + timesused[i] + " uses with total volume = " + totalvolume[i] + " cm^3";
			info = info + "\n" + unitcomment[i];
		}
		// A negative KENO material id is shown by its magnitude as an application number.
		if (hasuncert && kenomatid[i] < 0) { //Convention in supplemental sensitivity files
			info = info + "\n Application" + (-1 * kenomatid[i]) + " ";
		}
		// Without uncertainties a positive region number is a zone and a negative one a mixture
		// number.
		if (!hasuncert && regionnumber[i] != 0) {
			if (regionnumber[i] > 0) {
				info = info + "\n Zone number " + regionnumber[i] + "\n Region volume = " + totalvolume[i] + " cm^3";
			} else {
				info = info + "\n Mixture number " + (-1 * regionnumber[i]);
			}
		}
		return info;
	}

	public void print() {
		System.out.println(Groups);
		for (int i = 0; i <= NumProfiles - 1; i++) {
			System.out.println(Isotopes[i] + " " + ReactionNames[i] + "  " + (new Integer(NuclideID[i])).toString() + "  " +
					(new Integer(ReactionID[i])).toString());
		}
	}

	/**
	 * Get the isotopes array.
	 *
	 * @return isotope array
	 */
	public String[] getIsotopes() {
		return Isotopes;
	}

	/**
	 * @return reaction names
	 */
	public String[] getReactionnames() {
		return ReactionNames;
	}

	/**
	 *@return nuclide IDs 
	 */
	public int[] getNuclideIDList() {
		return NuclideID;
	}
	/**
	 *@return reaction IDs 
	 */

	public int[] getReactionIDList() {
		return ReactionID;
	}


	/**
	 * @param i index
	 * @return the nuclide id at the given postion
	 */
	public int getNuclideID(int i) {
		return NuclideID[i];
	}

	/**
	 * @param i index
	 * @return the reaction id at the given postion
	 */
	public int getReactionID(int i) {
		return ReactionID[i];
	}

	/**
	 * @param i index
	 * @return the unit id at the given postion
	 */
	public int getUnitID(int i) {
		return unitnumber[i];
	}

	public int getRegionID(int i) {
		return regionnumber[i];
	}


	/**
	 * @param i index
	 * @return the isotope name at the given postion
	 */
	public String getNuclide(int i) {
		return Isotopes[i];
	}

	/**
	 * @param i index
	 * @return the reaction name at the given postion
	 */
	public String getReactionname(int i) {
		return ReactionNames[i];
	}

	public Double getSum(int i) {
		return sum[i];
	}

	public Double getAbsSum(int i) {
		return abssum[i];
	}

	public Double getOsc(int i) {
		return osc[i];
	}

	/**
	 * @return JpenoItems for all sensitivity profiles
	 */
	public JpenoItem[] getNucIsoPair() {
		// Rebuilt on every call, replacing the cached array.
		NucIsoPair = new JpenoItem[NumProfiles];
		for (int k = 0; k <= NumProfiles - 1; k++) {
			NucIsoPair[k] = getNucIsoPair(k);
		}
		return NucIsoPair;
	}

	public JpenoItem getNucIsoPair(int k) {
		String nuciso = Isotopes[k] + " " + ReactionNames[k];
		// Unit and KENO fields are read only with uncertainties, since only then are those arrays
		// filled per profile.
		if (hasuncert && unitnumber[k] != 0) {
			if (unitnumber[k] > 0) {
				nuciso = nuciso.concat(" unit " + (unitnumber[k]) + " reg. " + regionnumber[k]);
			} else {
				nuciso = nuciso.concat(" mixture " + (-1 * (unitnumber[k])));
			}
		}
		if (hasuncert && kenomatid[k] < 0) {
			// A negative KENO material id puts the unit comment and the id magnitude in front of
			// the label.
			nuciso = unitcomment[k] + " " + (-1 * kenomatid[k]) + " " + nuciso;
		}
		if (!hasuncert && regionnumber[k] != 0) {
			if (regionnumber[k] > 0) {
				nuciso = nuciso.concat(" zone " + regionnumber[k]);
			} else {
				nuciso = nuciso.concat(" mixture " + (-1 * regionnumber[k]));
			}
		}
		return new JpenoItem(nuciso, k, JpenoRangeType.Type.TYPE_2D);
	}

	public void setHasuncert(boolean guncertain) {
		hasuncert = guncertain;
	}
	/**
	 * Set by read for each profile line; it only holds the format of the last profile read.
	 */
	private boolean scale5_0 = false;
}
