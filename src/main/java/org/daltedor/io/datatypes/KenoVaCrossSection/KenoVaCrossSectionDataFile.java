/*
 * Loads one or more cross-section files given as URLs and exposes every reaction they contain as a
 * single numbered list of 2D profiles. loadSelectionSkeleton opens each URL in turn and passes the
 * stream to scanFile. scanFile reads the header and then each data block in stream order, keeps
 * per-file results in parallel arrays indexed by fileCount, and appends the blocks that carry
 * plottable data to mtContentDataBlocks. createReactionList then numbers the reactions across
 * those blocks and gives each block its starting index. getMTDataBlock maps a global profile index
 * back to its block for data, bounds, labels and axis scaling, so a load must come before any
 * index-based lookup.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

public class KenoVaCrossSectionDataFile extends DataFile {

	/**
	 * Reaction list built by createReactionList; it is null until the first load, and getRxns
	 * turns that into an empty array.
	 */
	private JpenoItem[] rxns;
	private double[] bounds;

	private KenoVaCrossSectionHeader[] kenoHeaders;
	private NuBarDataBlock[] nuBarDataBlock;
	private MTDataBlock[] mtDataBlock;
	private UnionizedEnergyGridDataBlock[] uegDataBlock;
	private CECrossSectionDataBlock[] cecsDataBlock;
	private EnergyDCPDataBlock[] edcpDataBlock;
	private ForwardKinematicsDataBlock[] fkDataBlock;
	private ProbabilityTableDataBlock[] ptDataBlock;
	private KenoVaCrossSectionDataFileType[] type;
	/**
	 * Index of the next slot in the per-file arrays; scanFile uses it for every array access and
	 * increments it only at its end, so it also equals the number of files scanned since the last
	 * reset.
	 */
	private int fileCount = 0;
	/**
	 * Text after the last underscore of each file name, filled by the constructor.
	 */
	private String[] temperatures;
	//URLs of the XS files for each material temperature
	private String[] urls;
	//name of each file, taken from the last path segment of its URL
	private String[] filenames;
	boolean debug = false;
	
	/**
	 * Blocks whose reactions become profiles, in the order scanFile met them; this order fixes the
	 * global profile numbering.
	 */
	List<MTDataInterface> mtContentDataBlocks;
	
	/**
	 * Total reactions across mtContentDataBlocks, set by createReactionList and used by
	 * getMTDataBlock as the upper limit of valid indices.
	 */
	int mtCount = 0;


	public static enum KenoVaCrossSectionDataFileType {
		TEMPERATURE_DEPENDENT, TEMPERATURE_INDEPENDENT
	};


	/**
	 * returns the y-label of the data block holding the given profile.
	 * 
	 * @return the string for the y-lable
	 * */
	public String getYLabel(int index) {
		// Falls back to the file-wide label when getMTDataBlock returns null, which happens only
		// when no blocks have been loaded.
		MTDataInterface mtBlock = getMTDataBlock(index);
		if (mtBlock == null ) return getYLabel();
		return mtBlock.getYLabel();
}

	/**
	 * returns the x-label of the data block holding the given profile.
	 * 
	 * @return the string for the x-lable
	 * */
	public String getXLabel(int index) {
		MTDataInterface mtBlock = getMTDataBlock(index);
		if( mtBlock == null) return getXLabel();
		return mtBlock.getXLabel();
}

	/**
	 * returns true for a log x axis else returns false.
	 * 
	 * @return whether the x axis should be logrithmic
	 * */
	public boolean getXLog(int index) {
		MTDataInterface mtBlock = getMTDataBlock(index);
		if( mtBlock == null) return false;
		return mtBlock.getXLog();
	}

	/**
	 * returns whether the y axis should be logarithmic; taken from the
	 * block's x-axis log setting.
	 * 
	 * @return whether the y axis should be logrithmic
	 * */
	public boolean getYLog(int index) {
		MTDataInterface mtBlock = getMTDataBlock(index);
		if( mtBlock == null) return false;
		return mtBlock.getXLog();
	}

	@Override
	public JpenoItem[] getRxns() {
		if (rxns == null)
			return new JpenoItem[0];
		return rxns;
	}

	@Override
	public void reloadFile() throws IOException {
		// Rebuilds everything from the URLs; the previous block list is cleared there, so
		// reloading does not duplicate reactions.
		loadSelectionSkeleton();
	}

	@Override
	public Profile getProfile(int index) throws JavapenoException {

		return new KenoVaCrossSectionProfile(this, index, null);
	}

	/**
	 * Walks the blocks summing their reaction counts and stops at the first block whose running
	 * total passes index. With blocks of 3 and 5 reactions (mtCount 8), index 4 gives totals 3
	 * then 8, so the second block is chosen. If no block meets the test the loop runs out and the
	 * last block is returned; null comes back only for an empty list.
	 */
	public MTDataInterface getMTDataBlock(int index) {
		MTDataInterface mtBlock = null;
		int count = 0;
		for (int i = 0; i < mtContentDataBlocks.size(); i++) {
			mtBlock = mtContentDataBlocks.get(i);
			count += mtBlock.getNumMT();
			if (count > index && count <= mtCount) {
				break;
			}
		}
		return mtBlock;
	}

	/** Picks the right dataBlock and asks it to parse the data.
	 * @throws IOException 
	 * */
	public double[] getData(int index) throws IOException {
		boolean found = false;
		if (debug)
			System.out.println("Getting Data for profile: " + index);
		MTDataInterface mtBlock = getMTDataBlock(index);
		if( mtBlock == null)
			return null;
		// The global index is passed unchanged; the block received its own starting index through
		// setBaseIndex in createReactionList.
		double[] data = mtBlock.getData(index);
		if (debug)
			System.out.println("Found: " + mtBlock.getBlockTitle() + " block");
		return data;
	}
	
	public double[] getBounds(int index) throws IOException {
		boolean found = false;
		if (debug)
			System.out.println("Getting Bounds for profile: " + index);
		MTDataInterface mtBlock = getMTDataBlock(index);
		if( mtBlock == null)
			return null;
		double[] data = mtBlock.getBounds(index);
		if (debug)
			System.out.println("Found: " + mtBlock.getBlockTitle() + " block");
		return data;
	}

	public void loadSelectionSkeleton() throws IOException {

		// Clearing the list and resetting fileCount lets this run repeatedly without appending
		// duplicate blocks or writing past the per-file arrays.
		this.mtContentDataBlocks.clear();
		this.fileCount = 0;
		for (int i = 0; i < urls.length; i++) {

			InputStream in = new URL(urls[i]).openStream();
			J3DInputStream j3is = new J3DInputStream(in);
			j3is.setStreamURL(new String(urls[i]));
			// URLs are scanned in order, so urls[i] lines up with filenames[fileCount] inside
			// scanFile.
			scanFile(j3is);
			j3is.close();
		}
		// Numbering runs only after all files are scanned, because it needs the complete block
		// list.
		this.rxns = createReactionList();
	}

	public void scanFile(J3DInputStream j3is) throws IOException {

		if (debug)
			System.out.println(j3is.getStreamURL());
		// The type chosen here decides which optional blocks are expected further down the stream.
		type[fileCount] = determineFileType(filenames[fileCount]);
		kenoHeaders[fileCount] = new KenoVaCrossSectionHeader().read(j3is);

		// Blocks must be read in exactly this order because each one consumes its part of the
		// sequential stream; reading a block that is absent, or skipping one that is present,
		// would misalign every read after it.
		if (kenoHeaders[fileCount].doesFission()
				&& (type[fileCount] == KenoVaCrossSectionDataFileType.TEMPERATURE_INDEPENDENT) ) {
			nuBarDataBlock[fileCount] = new NuBarDataBlock(j3is);
			nuBarDataBlock[fileCount].load(j3is);
			
			this.mtContentDataBlocks.add(nuBarDataBlock[fileCount]);
		} else if(debug)
			System.out.println("No NuBar Block");

		mtDataBlock[fileCount] = new MTDataBlock(j3is);
		mtDataBlock[fileCount].load(j3is);

		uegDataBlock[fileCount] = new UnionizedEnergyGridDataBlock(j3is,
				kenoHeaders[fileCount].getMaxTemps(),
				this.type[fileCount]);
		uegDataBlock[fileCount].load(j3is);
		int numRecords = 0;
		// Temperature-dependent files take their record count from the thermal count and others
		// from the fast count; zero means the continuous-energy block is absent.
		if(type[fileCount] == KenoVaCrossSectionDataFileType.TEMPERATURE_DEPENDENT)
			numRecords = mtDataBlock[fileCount].getNumTherm();
		else
			numRecords = mtDataBlock[fileCount].getNumFast();
		if( numRecords > 0){
			cecsDataBlock[fileCount] = new CECrossSectionDataBlock
					(j3is, uegDataBlock[fileCount], numRecords, type[fileCount]);
			cecsDataBlock[fileCount].load(j3is);
			this.mtContentDataBlocks.add(cecsDataBlock[fileCount]);
		}
		else if(debug)
			System.out.println("No Continuous Energy Cross Section Block");

		if( type[fileCount] == KenoVaCrossSectionDataFileType.TEMPERATURE_DEPENDENT ){
			edcpDataBlock[fileCount] = new EnergyDCPDataBlock
					(j3is, uegDataBlock[fileCount]);
			edcpDataBlock[fileCount].load(j3is);
			this.mtContentDataBlocks.add(edcpDataBlock[fileCount]);
		}else if(debug)
			System.out.println("No Energy Dependent Collision Probability Block");

		int numRxns = 0;
		if(type[fileCount] == KenoVaCrossSectionDataFileType.TEMPERATURE_DEPENDENT)
			numRxns = kenoHeaders[fileCount].getNumThermRxn2D();
		else
			numRxns = kenoHeaders[fileCount].getNumFastRxn2D();
		// The forward kinematics block is read to advance the stream but is not added to
		// mtContentDataBlocks, so its reactions get no profile index.
		if( numRxns > 0){
			fkDataBlock[fileCount] = new ForwardKinematicsDataBlock
					(j3is, kenoHeaders[fileCount], type[fileCount]);
			fkDataBlock[fileCount].load(j3is);
		}else if(debug)
			System.out.println("No Forward Kinematics Block");

		if( type[fileCount] == KenoVaCrossSectionDataFileType.TEMPERATURE_DEPENDENT
				&& kenoHeaders[fileCount].doesFission()){
			ptDataBlock[fileCount] = new ProbabilityTableDataBlock (j3is);
			ptDataBlock[fileCount].load(j3is);
			this.mtContentDataBlocks.add(ptDataBlock[fileCount]);
		}else if(debug)
			System.out.println("No Probability-table Block");

		fileCount++;
	}

	/**
	 * Only the suffix is checked: a name ending in _0 is temperature independent, while one ending
	 * in _293 is temperature dependent.
	 */
	public KenoVaCrossSectionDataFileType determineFileType(String filename){

		if(filename.endsWith("_0"))
			return KenoVaCrossSectionDataFileType.TEMPERATURE_INDEPENDENT;
		else
			return KenoVaCrossSectionDataFileType.TEMPERATURE_DEPENDENT;
	}

	/**
	 * Works in two passes. The first sums the reaction counts to size the array. The second gives
	 * each block its base index and creates one 2D item per reaction with a global index, so
	 * blocks of 3 and 5 reactions get base indices 0 and 3 and items 0 to 7.
	 */
	public JpenoItem[] createReactionList() throws IOException {

		JpenoItem[] list = null;
		MTDataInterface mtBlock;
		this.mtCount = 0;
		int count = 0;

		for (int i = 0; i < mtContentDataBlocks.size(); i++) {
				count += mtContentDataBlocks.get(i).getNumMT();
		}
		list = new JpenoItem[count];

		for (int i = 0; i < mtContentDataBlocks.size(); i++) {
			mtBlock = mtContentDataBlocks.get(i);
			mtBlock.setBaseIndex(mtCount);
			count = mtBlock.getNumMT();
			
			for (int x = 0; x < count; x++) {
				list[mtCount] = new JpenoItem(mtBlock.getMTIdentifier(x), mtCount, JpenoRangeType.Type.TYPE_2D);
				mtCount++;
			}
		}
		return list;
	}

	/**
	 * Selections contains the URLS of the XS files for each material temperature
	 * @param selections
	 */
	public KenoVaCrossSectionDataFile(String[] selections) {
		
		this.fileURL = selections[0];
		this.urls = selections;
		// selections must be non-empty, and the first entry needs an underscore after its last
		// slash, otherwise substring throws. For a path ending in u235_293, the file name becomes
		// u235, the per-file name u235_293 and the temperature 293.
		this.fileName = selections[0].substring(
				fileURL.lastIndexOf('/') + 1,
				fileURL.lastIndexOf("_"));
		
		this.temperatures = new String[ selections.length ];
		this.filenames = new String[ selections.length ];
		for( int i = 0; i < selections.length; i++) {
			filenames[i] = selections[i].substring( selections[i].lastIndexOf('/') + 1 );
			temperatures[i] = filenames[i].substring(
					filenames[i].lastIndexOf('_') + 1).trim();
		}

		this.filetitle = "KenoVa CrossSection";
		this.setXLabel("XLabel");
		this.setYLabel("YLabel");
		
		
		// Every per-file array is sized to the number of URLs, the highest value fileCount reaches
		// in one load.
		this.kenoHeaders = new KenoVaCrossSectionHeader[selections.length];
		this.nuBarDataBlock = new NuBarDataBlock[selections.length];
		this.mtDataBlock = new MTDataBlock[selections.length];
		this.uegDataBlock =	new UnionizedEnergyGridDataBlock[selections.length];
		this.cecsDataBlock = new CECrossSectionDataBlock[selections.length];
		this.edcpDataBlock = new EnergyDCPDataBlock[selections.length];
		this.fkDataBlock = new ForwardKinematicsDataBlock[selections.length];
		this.ptDataBlock = new ProbabilityTableDataBlock[selections.length];
		this.type = new KenoVaCrossSectionDataFileType[selections.length];
		
		this.mtContentDataBlocks = new ArrayList<MTDataInterface>();
	}
}
