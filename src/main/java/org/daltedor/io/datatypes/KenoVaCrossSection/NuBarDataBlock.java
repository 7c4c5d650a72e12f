/*
 * Reads a nu-bar block. The constructor reads its leading record (nuclide id, block number, record
 * count and two maxima) and notes where the MT records begin. load scans each record once, saving
 * its MT number and its offset from that start. getData and getBounds can then re-seek the shared
 * stream and read one record's values or energies. Those two methods shift their index down by
 * baseIndex, while getMTIdentifier uses its index as given.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.utilities.JpenoUtilities;

public class NuBarDataBlock extends DataBlock implements MTDataInterface {
	String blocktitle = "NuBar";
	int iza;
	int blockNumber;
	int nuCount;
	int maxNr;
	int maxNP;
	int[] mtlist;
	long[] mtOffset;
	int baseIndex = 0;
	private boolean debug = false;

	public NuBarDataBlock(J3DInputStream j3is) throws IOException {
		super(j3is);

		if (debug)
			System.out.println("VBar Block");
		j3is.readHeader();
		if (debug)
			System.out.println("header:" + j3is.getHeader());
		iza = j3is.getInt();
		if (debug)
			System.out.println("iza:" + iza);
		blockNumber = j3is.getInt();
		if (debug)
			System.out.println("mb:" + blockNumber);
		nuCount = j3is.getInt();
		if (debug)
			System.out.println("nuCount:" + nuCount);
		maxNr = j3is.getInt();
		if (debug)
			System.out.println("maxNr:" + maxNr);
		maxNP = j3is.getInt();
		if (debug)
			System.out.println("maxNP:" + maxNP);
		// Any words left in the leading record after the five fields are read and printed, so that
		// readFooter starts at the record's end.
		while (j3is.bytesRead() < j3is.getHeader()) {
			System.out.println("read:" + j3is.getInt());
		}
		j3is.readFooter();

		// The stream position just after the leading record, where the first MT record starts;
		// every mtOffset is relative to it.
		byteOffset = j3is.totalBytesRead();

		// Sized by the count from the header, but filled only by load.
		mtlist = new int[nuCount];
		mtOffset = new long[nuCount];
	}

	public String getXLabel() {
		return "Energy (eV)";
	}

	public String getYLabel() {
		return "NuBar";
	}

	public boolean getXLog() {
		return true;
	}

	public boolean getYLog() {
		return false;
	}

	public String getBlockTitle() {
		return blocktitle;
	}

	public void positionAtMTRecord(J3DInputStream j3is, int index)
			throws IOException {
		// Assuming that we're already positioned at the start of this block
		j3is.ignoreBytes(mtOffset[index]);
	}

	public void setBaseIndex(int index) {
		baseIndex = index;
	}

	public double[] getData(int index) throws IOException,
			ArrayIndexOutOfBoundsException {
		// Turns a global index into a block-local one: baseIndex 5 and index 7 give record 2.
		index -= baseIndex;
		// Seeks the block again on each call, so the records can be read in any order.
		positionAtMyBlock(myInput);
		positionAtMTRecord(myInput, index);
		return getMTRecordData(myInput);
	}

	public double[] getBounds(int index) throws IOException {
		index -= baseIndex;
		positionAtMyBlock(myInput);
		positionAtMTRecord(myInput, index);
		return getMTRecordBounds(myInput);
	}

	public int getNumMT() {
		return nuCount;
	}

	/**
	 * Joins the nuclide symbol from iza with the reaction name of the record's MT number; this
	 * needs load to have filled mtlist.
	 */
	public String getMTIdentifier(int index) throws IOException,
	ArrayIndexOutOfBoundsException {
		String ident=null;
		String nucSymbol = JpenoUtilities.getNuclearSymbol(iza);
		String mtName = JpenoUtilities.getMTName(mtlist[index]);
		ident = nucSymbol+" "+mtName;
		return ident;
	}

	@Override
	public void load(J3DInputStream j3is) throws IOException {
		positionAtMyBlock(j3is);
		for (int i = 0; i < nuCount; i++) {
			scanRecord(j3is, i);
		}
	}

	public void scanRecord(J3DInputStream j3is, int index) throws IOException {

		// Taken before readHeader, so the offset points at the record's header, which is where
		// getMTRecordData and getMTRecordBounds expect to start.
		mtOffset[index] = j3is.totalBytesRead() - byteOffset;
		j3is.readHeader();
		if (debug)
			System.out.println("header: " + j3is.getHeader());
		int mt_identifier = j3is.getInt();
		mtlist[index] = mt_identifier;
		int nr = j3is.getInt();
		int np = j3is.getInt();
		if (debug)
			System.out.print(String.format("mt:%d,\tnr:%d,\tnp:%d",
					mt_identifier, nr, np));
		// The header value minus the bytes read so far is the unread rest of the record, which is
		// skipped so that readFooter lines up.
		j3is.ignoreBytes(j3is.getHeader() - j3is.bytesRead());
		j3is.readFooter();
	}

	public double[] getMTRecordData(J3DInputStream j3is) throws IOException {
		// We could do a check in here to make sure that we are actually at the
		// start of some record. Oh well, for now we assume we are.
		j3is.readHeader();
		if (debug)
			System.out.println("header: " + j3is.getHeader());
		int mt_identifier = j3is.getInt();
		int nr = j3is.getInt();
		int np = j3is.getInt();
		if (debug)
			System.out.print(String.format("mt:%d,\tnr:%d,\tnp:%d",
					mt_identifier, nr, np));
		// The skip is nr pairs of 4-byte ints: nr = 3 skips 24 bytes.
		j3is.ignoreBytes(nr*2*4); //skip the NBT and INT values!
		// Takes the second number of each interleaved pair; getMTRecordBounds takes the first
		// number of the same pairs, so the values line up with their energies by index.
		double[] nuBarList = j3is
				.getDoubleArray(np, J3DInputStream.ArrayStructure.ALTERNATING_SECOND);
		if (debug)
			System.out.println();
		if (debug)
			System.out.println("bytesRead:" + j3is.bytesRead());
		// Any trailing words are read and printed, so that readFooter lines up with the end of the
		// record.
		while (j3is.bytesRead() < j3is.getHeader()) {
			System.out.println("read:" + j3is.getInt());
		}
		j3is.readFooter();

		return nuBarList;
	}

	/**
	 * Parses the record the same way as getMTRecordData, but keeps the first number of each pair
	 * as the energy list.
	 */
	public double[] getMTRecordBounds(J3DInputStream j3is) throws IOException {
		// We could do a check in here to make sure that we are actually at the
		// start of some record. Oh well, for now we assume we are.
		j3is.readHeader();
		if (debug)
			System.out.println("header: " + j3is.getHeader());
		int mt_identifier = j3is.getInt();
		int nr = j3is.getInt();
		int np = j3is.getInt();
		if (debug)
			System.out.print(String.format("mt:%d,\tnr:%d,\tnp:%d",
					mt_identifier, nr, np));
		j3is.ignoreBytes(nr*2*4); //skip the NBT and INT values!

		double[] eList = j3is.getDoubleArray(np,
				J3DInputStream.ArrayStructure.ALTERNATING_FIRST);
		if (debug)
			System.out.println();
		if (debug)
			System.out.println("bytesRead:" + j3is.bytesRead());
		while (j3is.bytesRead() < j3is.getHeader()) {
			System.out.println("read:" + j3is.getInt());
		}
		j3is.readFooter();

		return eList;
	}
}
