package org.daltedor.io.datatypes.ampx;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.gui.tree.JpenoTreeItem;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoItem;

/**
 * Reads and parses working binary data file.
 */
public class AmpxWorkingDataFile extends AmpxDataFile {

	/**
	 * Nuclide records of the file.
	 */
	private AmpxWorkingNuclideRecord[] ampxNR;


	/**
	 * How many items are collected during parsing.
	 */
	private final int NUMBER_OF_ITEMS_TO_COLLECT = 3;

	/**
	 * Setting for the total data.
	 */
	private final int TOTAL = 0;

	/**
	 * Setting for the gamma data.
	 */
	private final int GAM1D = 1;

	/**
	 * Setting for the neutron data.
	 */
	private final int NEU1D = 2;

	/**
	 * Constructor.
	 *
	 * @param url		URL to data file.
	 */
	public AmpxWorkingDataFile (String url) {
		super();
		fileURL = url;
		//quick work on filename
		int lindex = url.lastIndexOf('/');
		String fname = url.substring(lindex + 1);
		fileName = fname;
	}

	public AmpxWorkingDataFile (AmpxDataFile adf) {
		super();

		fileURL = adf.getFileURL();
		fileName = adf.getFileName();
		useFileName = adf.getUseFileName();
		useFileTitle = adf.getUseFileTitle();
		porder = adf.getPOrder();
		fileType = adf.getFileType();
		graphType = adf.getGraphType();
		ampxh = adf.getAmpxHeader();
	}

	@Override
	public AmpxWorkingDataFile read (J3DInputStream j3is) throws IOException {
		rxnTree.getSelectionModel().setSelectionMode
			(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		//setup title of file for display
		int tmpIndex = ampxh.getTitle().indexOf("   ");
		// The display title is cut at the first run of three spaces and then trimmed. When there
		// is no such run, the whole title is trimmed.
		if (tmpIndex == -1)
			filetitle = ampxh.getTitle().trim();
		else
			filetitle = ampxh.getTitle().substring(0, tmpIndex).trim();
		
		//read past unneeded blocks
		lastNucIndices = new int [ampxh.getNnuc()][NUMBER_OF_ITEMS_TO_COLLECT];
		// Gamma boundaries that follow neutron boundaries carry their own record header. When no
		// neutron groups are present, the gamma boundaries are read without one.
		if (ampxh.getIgm() > 0) {
			readNeutronBoundaries(j3is);

			if (ampxh.getIpm() > 0)
				readGammaBoundariesNeedHeader(j3is);
		}
		else if (ampxh.getIpm() > 0)
			readGammaBoundaries(j3is);

		//read nuclide directories
		ampxNR = new AmpxWorkingNuclideRecord[ampxh.getNnuc()];
		for (int x = 0; x < ampxh.getNnuc(); x++)
			ampxNR[x] = new AmpxWorkingNuclideRecord().readDirRecord(j3is);

		//read reactions
		ArrayList<JpenoItem> prof = new ArrayList<JpenoItem>();
		for (int x = 0; x < ampxNR.length; x++) {
			// Skip one whole record between the directory and the one-dimensional data. Its byte
			// count is taken from the record header, and the footer is read so the stream lands on
			// the next record.
			j3is.readHeader();
			j3is.skipBytes(j3is.getHeader());
			j3is.readFooter();

			ampxNR[x].readNeu1DXSect(j3is, ampxh.getIgm(), prof, rxnTree);
			// Record the last tree leaf index after each block of this nuclide. The neutron, gamma
			// and total indices are taken in the order the blocks are read, so lookups can map a
			// flat tree index back to a nuclide and block.
			lastNucIndices[x][NEU1D] = rxnTree.getTreeLeafCount() - 1;
			ampxNR[x].readGam1DXSect(j3is, ampxh.getIpm(), prof, rxnTree);
			lastNucIndices[x][GAM1D] = rxnTree.getTreeLeafCount() - 1;
			ampxNR[x].readTotal2D(j3is, ampxh.getIgm(), ampxh.getIpm(), prof, rxnTree);
			lastNucIndices[x][TOTAL] = rxnTree.getTreeLeafCount() - 1;
		}

		rxns = new JpenoItem [prof.size()];
		rxns = prof.toArray(rxns);

		// Expands the root so that the first nuclide's reactions are visible.
		TreeNode hold = top.getChildAt(0);
		if (hold != null) {
			TreePath tPath = new TreePath(top);
			tPath = tPath.pathByAddingChild(hold);
			rxnTree.expandPath(tPath.getParentPath());
		}

		return this;
	}

	/**
	 * Finds the data at the current index.
	 *
	 * @param index			Index in tree, which is index of data.
	 *
	 * @return				Data of the selected one-dimensional reaction.
	 */
	@Override
	public double[] find2D (J3DInputStream j3is, int index) throws IOException, JavapenoException {

		if (index < 0)
			throw new IOException ("Illegal index value (" + index + ").  Index must be >=0");

		// The range holds, in order, the nuclide, the first tree index of its block, the last
		// index, and the block type. The position inside the block is index minus lowIndex.
		int[] ret = getNuclideIndexRange(index);
		int nuclide = ret[0];
		int lowIndex = ret[1];
		int highIndex = ret[2];
		int item = ret[3];

		// Each lookup starts from the header of the file, so every record before the wanted
		// nuclide has to be passed over again in file order.
		skipHeaderAndBoundaries (j3is);
		skipToNuclide (j3is, nuclide);

		switch (item) {
			// The item numbers 2 and 3 are matched literally here, while find3D uses the named
			// constants.
			case (2):
				graphType = GraphType.GAMMA;
				return ampxNR[nuclide].findGam1DData(j3is, index - lowIndex, ampxh.getIpm());

			case (3):
				graphType = GraphType.NEUTRON;
				return ampxNR[nuclide].findNeu1DData(j3is, index - lowIndex, ampxh.getIgm());

			default:
				throw new JavapenoException ("Illegal Item value " + item +
						"; nuclide==" + nuclide + "; index==" + index);
		}

	}

	/**
	 * Finds the data at the current index.
	 *
	 * @param index			Index in tree, which is index of data.
	 *
	 * @return				Data of the selected two-dimensional matrix.
	 */
	@Override
	public J3DData find3D (J3DInputStream j3is, int index) throws IOException, JavapenoException {

		if (index < 0)
			throw new IOException ("Illegal index value (" + index + ").  Index must be >=0");

		int[] ret = getNuclideIndexRange(index);
		int nuclide = ret[0];
		int lowIndex = ret[1];
		int highIndex = ret[2];
		int item = ret[3];

		skipHeaderAndBoundaries (j3is);
		skipToNuclide (j3is, nuclide);

		switch (item) {
			case (GAM1D):
				if (ampxh.getIpm() > 0 && ampxh.getIgm() > 0) {
					// With both neutron and gamma groups present, the two-dimensional entries
					// repeat in threes: neutron, neutron to gamma, then gamma. For example, a
					// block offset of 4 gives remainder 1, which is neutron to gamma.
					int remainder = (index - lowIndex) % 3;
					switch (remainder) {
						case (0): graphType = GraphType.NEUTRON; break;
						case (1): graphType = GraphType.NEUTRON2GAMMA; break;
						case (2): graphType = GraphType.GAMMA; break;
					}
				}
				else if (ampxh.getIgm() > 0)
					graphType = GraphType.NEUTRON;
				else if (ampxh.getIpm() > 0)
					graphType = GraphType.GAMMA;

				// This returns the matrix at its offset inside the nuclide's two-dimensional
				// block. graphType has already been set above, before the data is returned.
				return ampxNR[nuclide].findTotal2DData(j3is, index - lowIndex, ampxh.getIgm(), ampxh.getIpm());

			default:
				throw new JavapenoException ("Illegal Item value " + item +
						"; nuclide==" + nuclide + "; index==" + index);
		}

	}


	/**
	 * Skip AMPX header, group boundaries and nuclide directories.
	 */
	private void skipHeaderAndBoundaries (J3DInputStream j3is) throws IOException {
		// A fresh header is parsed only to learn the group and nuclide counts. The stored header
		// is left untouched.
		AmpxHeader tmp = new AmpxHeader().read(j3is);
		if (tmp.getIgm() > 0)
			skipNeuBoundaries(j3is);

		if (tmp.getIpm() > 0)
			skipGamBoundaries(j3is);

		// The directory records are read and dropped, which only moves the stream past them.
		for (int x = 0; x < tmp.getNnuc(); x++)
			new AmpxWorkingNuclideRecord().readDirRecord(j3is);
	}

	/**
	 * Moves past every complete nuclide record before the given one. It depends on ampxNR still
	 * describing the same file.
	 */
	private void skipToNuclide (J3DInputStream j3is, int index) throws IOException {
		for (int x = 0; x < index; x++)
			ampxNR[x].skipAll(j3is);
	}

	/**
	 * Replaces the current set of data to that read in
	 * by loading in the data from the file and switching out the data in the tree
	 *
	 * @throws IOException if there is a problem while reading the data
	 */
	@Override
	public void reloadFile () throws IOException {
		J3DInputStream j3is = new J3DInputStream (new URL(fileURL).openStream());
		// A reload parses the file from its first byte, so the boundary blocks here are read
		// together with their record headers.
		ampxh.read(j3is);

		// Old reaction nodes are cleared before new ones are added, so leaf counts start again
		// from zero.
		if (rxnTree.getRoot().getChildCount() > 0)
			((JpenoTreeItem) rxnTree.getRoot()).clear();
		((AmpxTree) rxnTree).leafCount = 0;

    	int tmpIndex = ampxh.getTitle().indexOf("   ");
		if (tmpIndex == -1)
    		filetitle = ampxh.getTitle().trim();
    	else
    		filetitle = ampxh.getTitle().substring(0, tmpIndex).trim();
		lastNucIndices = new int [ampxh.getNnuc()][NUMBER_OF_ITEMS_TO_COLLECT];

		rxnTree.getSelectionModel().setSelectionMode (TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		if (ampxh.getIgm() > 0) {
       		readNeutronBoundariesNeedHeader(j3is);

			if (ampxh.getIpm() > 0)
				readGammaBoundariesNeedHeader(j3is);
		}
		else if (ampxh.getIpm() > 0)
       		readGammaBoundariesNeedHeader(j3is);

		//read nuclide directories
		ampxNR = new AmpxWorkingNuclideRecord[ampxh.getNnuc()];
		for (int x = 0; x < ampxh.getNnuc(); x++)
			ampxNR[x] = new AmpxWorkingNuclideRecord().readDirRecord(j3is);

		ArrayList<JpenoItem> prof = new ArrayList<JpenoItem>();
		for (int x = 0; x < ampxNR.length; x++) {
			j3is.readHeader();
			j3is.skipBytes(j3is.getHeader());
			j3is.readFooter();

			ampxNR[x].readNeu1DXSect(j3is, ampxh.getIgm(), prof, rxnTree);
			lastNucIndices[x][NEU1D] = rxnTree.getTreeLeafCount() - 1;
			ampxNR[x].readGam1DXSect(j3is, ampxh.getIpm(), prof, rxnTree);
			lastNucIndices[x][GAM1D] = rxnTree.getTreeLeafCount() - 1;
			ampxNR[x].readTotal2D(j3is, ampxh.getIgm(), ampxh.getIpm(), prof, rxnTree);
			lastNucIndices[x][TOTAL] = rxnTree.getTreeLeafCount() - 1;
		}

		rxns = new JpenoItem [prof.size()];
		rxns = prof.toArray(rxns);
	}

}
