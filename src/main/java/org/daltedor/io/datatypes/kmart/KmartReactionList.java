/*
 * Parses a fixed-column text listing from a BufferedReader and exposes it per profile. The listing
 * holds one block per profile with unit, region, nuclide, KENO material and reaction IDs plus an
 * integral value and relative error. Unit comment lines follow, then per-unit use counts with
 * per-region volumes, then an optional trailing all-regions profile. KmartHeader supplies the
 * profile, group, unit and region counts, and read writes the final profile count back into it.
 * read returns a new instance that shares these arrays. Its getters index per-profile arrays by
 * profile index and unit arrays through that profile's unit number.
 */
package org.daltedor.io.datatypes.kmart;

import java.io.BufferedReader;
import java.io.IOException;

import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

public class KmartReactionList {
	private int KNumProfiles;
	private int KGroups;
	private int KUnits;

	/**
	 * Per-profile arrays are sized KNumProfiles + 1 by read, so the trailing all-regions profile
	 * fits at index KNumProfiles.
	 */
	private int[] KNuclideID;
	private int[] KReactionID;

	private int[] KUnitnumber;
	private int[] KRegionNumber;
	private int[] KKenoMatid;

	private String[] KUnitcomment;
	/**
	 * Indexed [unit][region]; read fills regions from 1 upward, so column 0 stays null.
	 */
	private Double[][] Ktotalvolume;
	private int[] Ktimesused;

	private JpenoItem[] KmartURNMT;
	private KmartHeader kmarthead2;

	private Double[] sum;
	private Double[] sumSD;

	private int numcomments;
	private int numvolumes;
	private int numfluxes;

	/** Creates new KmartReactionList */

	public KmartReactionList(final KmartHeader kh2) {

		// Only the counts are taken here; the arrays are allocated by read.
		kmarthead2 = kh2;

		KNumProfiles = kmarthead2.getNumProfiles();
		KGroups = kmarthead2.getGroups();
		KUnits = kmarthead2.getUnits();
	}

	/** Creates a new instance of KmartReactionList */
	public KmartReactionList(final int kg, final int knp, final int ku,
			final int[] knid, final int[] krid, final int[] kun,
			final int[] krn, final int[] kk, final String[] kunitcom,
			final Double[][] ktotalv, final int[] ktimeused,
			final KmartHeader kh2, final Double[] s, final Double[] sSD,
			final int nc, final int nv, final int nf) {
		KGroups = kg;
		KNumProfiles = knp;

		KUnits = ku;
		KNuclideID = knid;
		KReactionID = krid;
		KUnitnumber = kun;
		KRegionNumber = krn;
		KKenoMatid = kk;
		KUnitcomment = kunitcom;
		Ktotalvolume = ktotalv;
		Ktimesused = ktimeused;
		kmarthead2 = kh2;
		sum = s;
		sumSD = sSD;

		numcomments = nc;
		numvolumes = nv;
		numfluxes = nf;
	}

	public KmartReactionList read(final BufferedReader br) throws IOException {
		KNuclideID = new int[KNumProfiles + 1];
		KReactionID = new int[KNumProfiles + 1];
		KUnitnumber = new int[KNumProfiles + 1];
		KRegionNumber = new int[KNumProfiles + 1];
		KKenoMatid = new int[KNumProfiles + 1];
		sum = new Double[KNumProfiles + 1];
		sumSD = new Double[KNumProfiles + 1];

		KUnitcomment = new String[KUnits + 1];
		Ktotalvolume = new Double[KUnits + 1][kmarthead2.getRegions() + 1];
		Ktimesused = new int[KUnits + 1];

		String nextline;
		// Reads at most KNumProfiles - 1 profile blocks into indices 0 upward. For example, a
		// header count of 10 reads indices 0..8.
		for (int i = 0; i < KNumProfiles - 1; i++) {
			nextline = br.readLine();

			try {
				// Fixed columns: unit 0-8, region 8-16, nuclide 24-34, KENO material 34-42,
				// reaction 42-50.
				KUnitnumber[i] = Integer
						.parseInt(nextline.substring(0, 8).trim());
				KRegionNumber[i] = Integer.parseInt(nextline
						.substring(8, 16).trim());
				KNuclideID[i] = Integer.parseInt(nextline
						.substring(24, 34).trim());
				KKenoMatid[i] = Integer.parseInt(nextline
						.substring(34, 42).trim());
				KReactionID[i] = Integer.parseInt(nextline
						.substring(42, 50).trim());
			
				// Skips KGroups - 2 lines; with KGroups = 5 the loop runs for j = 1, 2, 3. The
				// line after them carries the integral in columns 50-63.
				for (int j = 1; j < KGroups - 1; j++) {
					br.readLine();
				}

				nextline = br.readLine();
				sum[i] = Double.valueOf(nextline.substring(50, 63).trim());

				try {
					// Columns 64-76 hold a relative error, which is scaled by the integral to an
					// absolute one. For example, sum 2.0 and 0.05 give 0.1. A short or unparsable
					// field yields 0.0.
					sumSD[i] = Double.valueOf(nextline.substring(64, 76)
							.trim());
					sumSD[i] = new Double(sumSD[i].doubleValue() * sum[i].doubleValue());
				} catch (Exception e) {
					sumSD[i] = new Double(0.0);
				}
				// The header count tracks the number of blocks completed so far.
				kmarthead2.setKNumProfiles(i + 1);
			} catch (Exception e) {
				// Any failure, such as end of input, a short line or a bad number, records i
				// completed profiles. Setting i this way makes the loop increment end the loop.
				kmarthead2.setKNumProfiles(i);
				i = KNumProfiles - 1;
			}
		}

		// Reloaded so the trailing profile below lands just after the last profile actually read.
		KNumProfiles = kmarthead2.getNumProfiles();

		// Reads up to KUnits + 1 comment lines, skipping a heading that starts with "  Unit". The
		// unit number comes from columns 0-6 and the text from column 11 on, stored by unit
		// number. The first unparsable line ends the loop, and numcomments keeps the last
		// successful c.
		for (int c = 0; c <= KUnits; c++)
		{
			nextline = br.readLine();
			if (nextline != null && nextline.startsWith("  Unit")) {
				nextline = br.readLine();
			}
			try {
				int unitnum = Integer.parseInt(nextline.substring(0, 6)
						.trim());
				KUnitcomment[unitnum] = nextline.substring(11).trim();
				numcomments = c;
			} catch (Exception e) {
				c = KUnits;
			}
		}

		String totalv2;
		numvolumes = 0;

		// First line of the volume section: unit number in columns 1-10 and times-used text in
		// columns 11-40.
		nextline = br.readLine();
		int unitnum = Integer.parseInt(nextline.substring(1, 10).trim());
		totalv2 = nextline.substring(11, 40).trim();

		while (unitnum < KUnits) // read # of times used, name, total volume
		{
			// The unit number is re-parsed only when the times-used text is non-blank. A
			// non-numeric unit field ends the section.
			if (totalv2.trim().length() != 0) {
				try {
					unitnum = Integer.parseInt(nextline.substring(1, 10)
							.trim());
				} catch (NumberFormatException nfe) {
					break;
				}
			}

			Ktimesused[unitnum] = Integer.parseInt(totalv2.trim());

			nextline = br.readLine();
			// Following lines with blank columns 21-40 are region rows, each giving a volume from
			// columns 39-60 for regions 1, 2, and so on. The first line with text there stays in
			// nextline and totalv2 as the next unit's line.
			totalv2 = nextline.substring(21, 40).trim();

			int regionnum = 1;

			while (totalv2.trim().length() == 0) {
				Ktotalvolume[unitnum][regionnum] = Double
						.valueOf(nextline.substring(39, 60).trim());
				try {
					nextline = br.readLine();
					totalv2 = nextline.substring(21, 40).trim();
					regionnum++;
				} catch (Exception e) {
					totalv2 = "done"; // end of input or short line
				}
				// Counts one per region row plus one per unit block at the loop end.
				numvolumes++;
			}

			numvolumes++;
		}

		// After the unit blocks, a line in the profile-header layout, if parsable, becomes the
		// all-regions profile at index KNumProfiles. That raises the count and sets numfluxes to
		// 1; otherwise numfluxes is 0.
		nextline = br.readLine();

		try {
			KUnitnumber[KNumProfiles] = Integer.parseInt(nextline
					.substring(0, 8).trim());
			KRegionNumber[KNumProfiles] = Integer.parseInt(nextline
					.substring(8, 16).trim());
			KNuclideID[KNumProfiles] = Integer.parseInt(nextline.substring(
					24, 34).trim());
			KKenoMatid[KNumProfiles] = Integer.parseInt(nextline.substring(
					34, 42).trim());
			KReactionID[KNumProfiles] = Integer.parseInt(nextline.substring(
					42, 50).trim());
			KUnitcomment[0] = "All Regions";

			sum[KNumProfiles] = new Double(0.0);
			sumSD[KNumProfiles] = new Double(0.0);
			double tmpsum = 0.0;
			double tmpsumsd = 0.0;

			KNumProfiles++;
			kmarthead2.setKNumProfiles(KNumProfiles);
			numfluxes = 1;
		} catch (Exception e) {
			kmarthead2.setKNumProfiles(KNumProfiles);
			numfluxes = 0;
		}

		return new KmartReactionList(KGroups, KNumProfiles, KUnits,
				KNuclideID, KReactionID, KUnitnumber, KRegionNumber,
				KKenoMatid, KUnitcomment, Ktotalvolume, Ktimesused, kmarthead2, sum,
				sumSD, numcomments, numvolumes, numfluxes);

	}

	/** Return total string of info about a Profile */
	public String getInfo(final int k) {

		// Volume and times used are looked up through the profile's unit and region numbers. A
		// profile with unit 0 shows the "All Regions" comment set by read.
		String info = "Integral Value = " + sum[k] + " \u00b1 " + sumSD[k];
		info += "\n" + Ktimesused[KUnitnumber[k]]
				+ " uses with total volume = "
				+ Ktotalvolume[KUnitnumber[k]][KRegionNumber[k]]
				+ " cm^3";
		info += "\n" + KUnitcomment[KUnitnumber[k]];

		return info;
	}

	/** Prints out KReactionList information */
	public void print() {
		System.out.println(KGroups);

		for (int i = 0; i < KNumProfiles / 4; i++) {
			System.out.println(new Integer(KUnitnumber[i]).toString() + " "
					+ (new Integer(KNuclideID[i]).toString()) + " "
					+ (new Integer(KReactionID[i]).toString()));
		}
	}

	/* GET METHODS */

	public int[] getNuclideIDList() {
		return KNuclideID;
	}

	public int[] getReactionIDList() {
		return KReactionID;
	}

	public int getNuclideID(final int h) {
		return KNuclideID[h];
	}

	public int getReactionID(final int h) {
		return KReactionID[h];
	}

	public int getUnitNumber(final int h) {
		return KUnitnumber[h];
	}

	public int getRegionNumber(final int h) {
		return KRegionNumber[h];
	}

	public int getKenoMatid(final int h) {
		return KKenoMatid[h];
	}

	public int getNumFluxes() {
		return numfluxes;
	}

	/**
	 * These three getters index unit-level arrays by the profile's unit number, not by h itself.
	 */
	public String getUnitComment(final int h) {
		return KUnitcomment[KUnitnumber[h]];
	}

	public Double getTotalVolume(final int h) {
		return Ktotalvolume[KUnitnumber[h]][KRegionNumber[h]];
	}

	public int getTimesUsed(final int h) {
		return Ktimesused[KUnitnumber[h]];
	}

	/** get integral value of the given Profile */
	public Double getSum(final int h) {
		return sum[h];
	}

	/** get error of the given Profile */
	public Double getSumSD(final int h) {
		return sumSD[h];
	}

	/* END GET METHODS */

	/** Return JpenoItems for all profiles */
	public JpenoItem[] getKmarts() {
		// Builds one item per profile, and each item's index equals its profile index.
		KmartURNMT = new JpenoItem[KNumProfiles];

		final int kmartpronow = KNumProfiles;

		for (int x = 0; x < kmartpronow; x++) {
			KmartURNMT[x] = getKmarts(x);
		}

		return KmartURNMT;
	}

	public JpenoItem getKmarts(final int q) {
		JpenoItem kmarturnmt;

		// Unit 0 with region 0 marks the trailing all-regions profile.
		if ((KUnitnumber[q] == 0) && (KRegionNumber[q] == 0)) {
			kmarturnmt = new JpenoItem("System", q,
					JpenoRangeType.Type.TYPE_2D);
		} else {
			kmarturnmt = new JpenoItem("Unit " + KUnitnumber[q] + " Reg. "
					+ KRegionNumber[q], q, JpenoRangeType.Type.TYPE_2D);
		}

		// For nuclide ID 99 the suffix is chosen from the reaction ID. A negative ID prints its
		// magnitude as a moment number, so -3 gives " Flux Moment 3".
		if (KNuclideID[q] == 99) {

			if ((KReactionID[q] == 1099) || (KReactionID[q] == 0)) {
				kmarturnmt.setText(kmarturnmt.getText() + " Scalar Flux");
			} else if (KReactionID[q] < 0) {
				kmarturnmt.setText(kmarturnmt.getText() + " Flux Moment "
						+ (-KReactionID[q]));
			} else if (KReactionID[q] == 1452) {
				kmarturnmt.setText(kmarturnmt.getText()
						+ " Fission Production");
			} else if (KReactionID[q] == 27) {
				kmarturnmt.setText(kmarturnmt.getText() + " Absorption");
			} else {
				kmarturnmt.setText(kmarturnmt.getText() + " MT "
						+ KReactionID[q]);
			}
		} else {
			kmarturnmt.setText(kmarturnmt.getText() + " Nuc. ID "
					+ KNuclideID[q] + " MT " + KReactionID[q]);
		}

		return kmarturnmt;
	}

	public int getNumComments() {
		return numcomments;
	}

	public int getNumVolumes() {
		return numvolumes;
	}

}
