/*
 * Reads a text plot file with four header lines: title, x label, y label and a type name, followed
 * by a counts line and data laid out by type. SPEC files hold, per reaction, a title line and then
 * one x y line per point. ELEMENT and NUCLIDE files hold one shared line of x-values, then one
 * line per reaction with a name and its y-values. CASE files are rejected. read checks the layout
 * and records one JpenoItem per reaction. find must follow read, since it uses the stored type and
 * reaction list, and it re-reads a fresh stream from the start to return one reaction's y-values
 * while replacing bounds with the x-values.
 */
package org.daltedor.io.datatypes.plotopus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * Represents a Plotopus data file
 *
 */
public class PlotopusDataFile extends DataFile {
	/**
	 * Represents plotopus types: spec, element, nuclide, and case
	 */
	public static enum PlotopusTypes {
		SPEC, ELEMENT, NUCLIDE, CASE
	};

	private JpenoItem[] rxns;
	private double[] bounds;
	private PlotopusTypes type;

	public PlotopusDataFile(final String url) {
		super();
		fileURL = url;

		// The file name is the text after the last '/', so "dir/data.txt" gives "data.txt". A URL
		// with no '/' is used whole, because lastIndexOf returns -1.
		final int lindex = url.lastIndexOf('/');
		final String fname = url.substring(lindex + 1);
		fileName = fname;
		setLethargy(false);
		setXLog(false);
		setYLog(false);
	}

	@Override
	public JpenoItem[] getRxns() {
		return rxns;
	}

	/**
	 * a wrapper for reloading the fileURL
	 */
	@Override
	public void reloadFile() throws IOException {
		try {
			read(new URL(fileURL).openStream());
		} catch (final JavapenoException je) {
			/* unsupported file types are ignored on reload */
		}

	}

	/**
	 * Holds the x-values. read sets them for non-SPEC files, and each find call replaces them.
	 */
	public double[] getBounds() {
		return bounds;
	}

	/**
	 * Reads the plotopus file from the stream. The header of the file and the
	 * reactions of this file are stored
	 */
	public void read(final InputStream in) throws IOException,
	JavapenoException {
		final BufferedReader bufreader = new BufferedReader(
				new InputStreamReader(in));

		String line = bufreader.readLine();

		if (line == null) {
			throw new IOException("Empty file");
		}
		filetitle = line.trim();
		line = bufreader.readLine();

		if (line == null) {
			throw new IOException("No x-axis label");
		}
		xLabel = line.trim();
		line = bufreader.readLine();

		if (line == null) {
			throw new IOException("No y-axis label");
		}
		yLabel = line.trim();
		line = bufreader.readLine();

		if (line == null) {
			throw new IOException("No type specified");
		}

		try {
			// The type match ignores case and surrounding whitespace, so " nuclide " gives
			// NUCLIDE.
			type = PlotopusTypes.valueOf(line.trim().toUpperCase());
		} catch (final IllegalArgumentException ie) {
			throw new IOException("Illegal type: " + line);
		}
		String[] split;
		int numRxns;
		int numPts;
		switch (type) {
		case CASE:
			throw new JavapenoException(
			"Plotopus CASE files are not supported");
		case SPEC:
			line = bufreader.readLine();

			if (line == null) {
				throw new IOException(
				"Number of points and reactions is not defined");
			}

			// For SPEC the counts line is parsed as reactions first, then points; "3 50" means 3
			// reactions of 50 points.
			split = line.trim().split("\\s+");

			if (split.length != 2) {
				throw new IOException(
						"Invalid configuration.  Expecting num_points num_reactions");
			}
			numRxns = 0;
			numPts = 0;

			try {
				numRxns = Integer.parseInt(split[0]);
				numPts = Integer.parseInt(split[1]);
			} catch (final NumberFormatException nfe) {
				throw new IOException(
				"Invalid configuration.  Expecting num_points num_reactions");
			}
			rxns = new JpenoItem[numRxns];

			for (int x = 0; x < numRxns; x++) {
				line = bufreader.readLine();

				if (line == null) {
					throw new IOException(
					"Invalid Configuration.  Expecting reaction title");
				}
				rxns[x] = new JpenoItem(line.trim(), x,
						JpenoRangeType.Type.TYPE_2D);

				// Point lines are only checked for two tokens and not parsed, so read leaves
				// bounds unset for SPEC files.
				for (int y = 0; y < numPts; y++) {
					line = bufreader.readLine();

					if (line == null) {
						throw new IOException(
						"Invalid Configuration.  Expecting x,y pair");
					}
					split = line.trim().split("\\s+");

					if (split.length != 2) {
						throw new IOException(
						"Invalid Configuration.  Expecting x,y pair");
					}
				}
			}
			break;
		default:
			line = bufreader.readLine();

			if (line == null) {
				throw new IOException(
				"Number of points and reactions is not defined");
			}
			split = line.trim().split("\\s+");

			if (split.length != 2) {
				throw new IOException(
						"Invalid configuration.  Expecting num_points num_reactions");
			}
			numRxns = 0;
			numPts = 0;

			try {
				// For the other types the order is points first, then reactions; "50 3" means 50
				// points and 3 reactions.
				numRxns = Integer.parseInt(split[1]);
				numPts = Integer.parseInt(split[0]);
			} catch (final NumberFormatException nfe) {
				throw new IOException(
				"Invalid configuration.  Expecting num_points num_reactions");
			}

			line = bufreader.readLine();

			if (line == null) {
				throw new IOException(
						"Invalid configuration.  Expecting x-values");
			}

			split = line.trim().split("\\s+");

			// The line is trimmed and split on runs of whitespace, and the token count must equal
			// numPts exactly.
			if (split.length != numPts) {
				throw new IOException("Invalid configuration.  Expecting "
						+ numPts + " x-values.  Read " + split.length);
			}

			try {
				bounds = new double[numPts];
				for (int x = 0; x < numPts; x++) {
					bounds[x] = Double.parseDouble(split[x]);
				}
			} catch (final NumberFormatException nfe) {
				throw new IOException(
				"Invalid configuration.  Could not parse x-values");
			}
			rxns = new JpenoItem[numRxns];

			for (int x = 0; x < numRxns; x++) {
				line = bufreader.readLine();

				if (line == null) {
					throw new IOException(
					"Invalid configuration.  Expecting a reaction");
				}
				split = line.trim().split("\\s+");

				// Each line needs the name plus exactly numPts tokens. The name is the first
				// token, so it cannot contain whitespace. The y-values are only counted here and
				// are parsed in findOther.
				if (split.length != numPts + 1) {
					throw new IOException(
					"Invalid configuration.  Expecting reaction_name y-values....");
				}
				rxns[x] = new JpenoItem(split[0], x,
						JpenoRangeType.Type.TYPE_2D);
			}
			break;
		}
	}

	/**
	 * Reads a particular reaction from the data-file and returns this reaction.
	 */
	public double[] find(final InputStream in, final int profileIndex)
	throws IOException, JavapenoException {

		// rxns and type come from an earlier read call, so read must have run first.
		if ((profileIndex < 0) || (profileIndex >= rxns.length)) {
			throw new IOException("Invalid profile index: " + profileIndex);
		}

		switch (type) {
		case CASE:
			throw new IOException("Plotopus CASE files are not supported");
		case SPEC:
			return findSpec(in, profileIndex);
		default:
			return findOther(in, profileIndex);
		}
	}

	public double[] findSpec(final InputStream in, final int profileIndex)
	throws IOException, JavapenoException {
		// for SPEC file
		final BufferedReader buff = new BufferedReader(new InputStreamReader(in));

		// The stream must start at the beginning of the file for these skips to line up.
		for (int x = 0; x < 4; x++) { // skip the first four lines of preamble
			buff.readLine();
		}

		String line = buff.readLine();

		if (line == null) {
			throw new IOException("Unexpected EOF");
		}
		String[] split = line.trim().split("\\s+");

		int numPts = 0;

		try {
			// In SPEC files the second token on the counts line is the point count.
			numPts = Integer.parseInt(split[1]);
		} catch (final NumberFormatException nfe) {
			throw new IOException("Error parsing number of pts");
		}

		// Each earlier reaction occupies one title line plus numPts point lines. For example,
		// index 2 with 50 points skips 102 lines.
		for (int x = 0; x < profileIndex; x++) {
			line = buff.readLine();

			if (line == null) {
				throw new IOException("Unexpected EOF");
			}

			for (int y = 0; y < numPts; y++) {
				line = buff.readLine();

				if (line == null) {
					throw new IOException("Unexpected EOF");
				}
			}
		}
		bounds = new double[numPts];
		final double[] rxn = new double[numPts];

		// Discards the target reaction's title line.
		line = buff.readLine();

		if (line == null) {
			throw new IOException("Unexpected EOF");
		}

		for (int x = 0; x < numPts; x++) {
			line = buff.readLine();

			if (line == null) {
				throw new IOException("Unexpected EOF");
			}
			split = line.trim().split("\\s+");

			if (split.length != 2) {
				throw new IOException(
				"Invalid configuration expected x,y pair");
			}

			try {
				// The first token of each pair goes to bounds and the second to the returned
				// y-values.
				bounds[x] = Double.parseDouble(split[0]);
				rxn[x] = Double.parseDouble(split[1]);
			} catch (final NumberFormatException nfe) {
				throw new IOException("Unable to parse x,y pair");
			}
		}

		return rxn;

	}

	public double[] findOther(final InputStream in, final int profileIndex)
	throws IOException, JavapenoException {
		final BufferedReader buff = new BufferedReader(new InputStreamReader(in));

		for (int x = 0; x < 4; x++) { // skip the first four lines of preamble
			buff.readLine();
		}

		String line = buff.readLine();

		if (line == null) {
			throw new IOException("Unexpected EOF");
		}
		String[] split = line.trim().split("\\s+");

		int numPts = 0;

		try {
			// In the other layouts the first token on the counts line is the point count.
			numPts = Integer.parseInt(split[0]);
		} catch (final NumberFormatException nfe) {
			throw new IOException("Error parsing number of pts");
		}

		line = buff.readLine();

		if (line == null) {
			throw new IOException("Unexpected EOF");
		}
		split = line.trim().split("\\s+");

		if (split.length != numPts) {
			throw new IOException("Expected " + numPts + " x-values");
		}
		bounds = new double[numPts];

		for (int x = 0; x < numPts; x++) {

			try {
				bounds[x] = Double.parseDouble(split[x]);
			} catch (final NumberFormatException nfe) {
				throw new IOException("Unable to parse x-value: " + split[x]);
			}
		}

		// Each reaction takes exactly one line, so profileIndex lines are skipped.
		for (int x = 0; x < profileIndex; x++) {
			line = buff.readLine();

			if (line == null) {
				throw new IOException("Unexpected EOF");
			}
		}

		line = buff.readLine();

		if (line == null) {
			throw new IOException("Unexpected EOF");
		}
		split = line.trim().split("\\s+");

		if (split.length != (numPts + 1)) {
			throw new IOException("Expected label y-values...");
		}
		final double[] rxns = new double[numPts];

		for (int x = 0; x < numPts; x++) {

			try {
				// Offset by one to step past the reaction name token.
				rxns[x] = Double.parseDouble(split[x + 1]);
			} catch (final NumberFormatException nfe) {
				throw new IOException("Unable to parse y-value: "
						+ split[x + 1]);
			}
		}

		return rxns;
	}

	/**
	 * returns the Plotopus Profile at the indicated index
	 */
	@Override
	public Profile getProfile(final int index) throws JavapenoException {
		// Only negative indexes are rejected here. The profile is built from this file and the
		// index, with null as its third argument.
		if (index < 0) {
			throw new ArrayIndexOutOfBoundsException(index + "<0");
		}
		final PlotopusProfile profile = new PlotopusProfile(this, index, null);

		return profile;
	}

}
