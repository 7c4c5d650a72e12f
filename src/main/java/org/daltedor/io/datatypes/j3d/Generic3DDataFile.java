package org.daltedor.io.datatypes.j3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/** 
 * Generic 3 dimensional data type
 * Parses Gen3D data files into data blocks of X, Y and Z values
 */

public class Generic3DDataFile extends DataFile {

	/** X label */ 
	private String xLabel = null;
	/** Y label */ 
	private String yLabel = null;
	/** Z label */
	private String zLabel = null;
	/** Line that marks the end of the data points of a data block */
	private final String ENDDATA = "enddata";
	
	/** holds all reactions */
	JpenoItem[] rxns;
	
	public Generic3DDataFile() { }
	
	public Generic3DDataFile(String url) { 
		this.fileURL = url;
		
		// The file name is everything after the last '/'; with no slash lastIndexOf gives -1, so
		// the whole string is kept.
		int slashIndex = url.lastIndexOf('/');
		String name = url.substring(slashIndex + 1);
		this.fileName = name;
		
		
	}
	
	/** Begin reading Gen3D file */
	public Generic3DDataFile read(BufferedReader br) throws IOException {
		// The title must be consumed first, because readDataBlocks expects the next line to be a
		// data title.
		readFileTitle(br);
		readDataBlocks(br);
		
		return this;
	}
	
	/** Reads first line of Gen3D file and sets it to filetitle */
	private void readFileTitle(BufferedReader br) throws IOException {
		String line = br.readLine();
		if (line == null || !line.startsWith("ft:")) throw new IOException("Invalid Gen3D format--expecting ft:, found " + line);
		
		// The "ft: " check comes first so a single space after the tag is dropped; trim removes
		// any further whitespace.
		if (line.startsWith("ft: ")) filetitle = line.substring(4).trim();
		else filetitle = line.substring(3).trim();
	}
	
	/** Read the beginning of data blocks until end of file */
	private void readDataBlocks(BufferedReader br) throws IOException {
		boolean done = false;
		
		ArrayList<JpenoItem> profs = new ArrayList<JpenoItem>();
		
		// Each pass consumes one whole block: title, three axis labels, four range lines, points
		// and the enddata line.
		while (!done) {
			String title = readDataTitle(br);
			// End of file is only accepted here, between blocks; ending inside a block throws from
			// the readers below.
			if (title == null) {
				done = true;
				break;
			}
			// The item index is the block's position in the file, which findData later uses to
			// skip back to the same block.
			profs.add(new JpenoItem(title, profs.size(), JpenoRangeType.Type.TYPE_3D));
			readAxisLabels(br);
			// The parsed points are discarded here; this pass only validates the blocks and
			// collects their titles.
			readDataPoints(br);
		}
		
		// An empty file after the title yields an empty array, so findData rejects every index.
		rxns = new JpenoItem[profs.size()];
		rxns = profs.toArray(rxns);
	}
	
	/** Reads data title at the beginning of a data block */
	private String readDataTitle(BufferedReader br) throws IOException {
		String line = br.readLine();
		if (line == null) return null;
		if (!line.startsWith("dt:")) {
			System.err.println("line: \n" + line);
			throw new IOException("Invalid Gen3D format--expecting dt:, found " + line);
		}
		
		// The "dt: " check comes first so a single space after the tag is dropped.
		if (line.startsWith("dt: ")) return line.substring(4).trim();
		else return line.substring(3).trim();
	}
	
	/** Reads the three axis labels in any order and returns them as X Label, Y Label, Z Label */
	private String[] readAxisLabels(BufferedReader br) throws IOException {
		String line = null;
		// We should get exactly three lines or we need assume the input is not a Gen3D filetype
		// (i.e. It is an invalid format)
		String xLabel = null; String yLabel = null; String zLabel = null;
		// Exactly three label lines are read; a repeated tag throws, so each of xl, yl and zl
		// appears once in any order.
		for (int x = 0; x < 3; x++) {
			line = br.readLine();
			if (line == null || !(line.startsWith("xl:") || line.startsWith("yl:") || line.startsWith("zl:")))
				throw new IOException("Invalid Gen3D format--expecting xl: or yl: or zl:\n" + line);
			
			
			if (line.startsWith("xl:")) { // Process X Axis label
				if (xLabel != null) throw new IOException("Invalid Gen3D format--xLabel already set");
				if (line.startsWith("xl: ")) xLabel = line.substring(4).trim();
				else {
					xLabel = line.substring(3).trim();
				}
			} else if (line.startsWith("yl:")) { // Process Y Axis label
				if (yLabel != null) throw new IOException("Invalid Gen3D format--yLabel already set");
				if (line.startsWith("yl: ")) yLabel = line.substring(4).trim();
				else yLabel = line.substring(3).trim();
			} else if (line.startsWith("zl:")) {  // Process Z Axis label
				if (zLabel != null) throw new IOException("Invalid Gen3D format--zLabel already set");
				if (line.startsWith("zl: ")) zLabel = line.substring(4).trim();
				else zLabel = line.substring(3).trim();
			}
		}
		return new String[]{xLabel, yLabel, zLabel}; 
	}

	@Override
	public void reloadFile() throws IOException  {
		// rxns is rebuilt from the whole stream; the reader is not closed if read throws.
		BufferedReader br = new BufferedReader(new InputStreamReader(new URL(fileURL).openStream()));
		read(br); br.close();
	}

	private J3DData readDataPoints(BufferedReader br) throws IOException {
		// set maximum and minimum x and y values to opposite range types in order to set them when needed in the for block
		int xMin = Integer.MAX_VALUE, xMax = Integer.MIN_VALUE, 
		yMin = Integer.MAX_VALUE, yMax = Integer.MIN_VALUE;
		// set maximum and minimum z values to opposite ranges for comparison
		double zMin = Float.MAX_VALUE, zMax = -Float.MAX_VALUE;
		
		// create new double array in order to set it in the for block. Size doesn't matter.
		double[][] data = new double[0][0];
		
		// Range values must be set for both x and y
		boolean xMaxSet = false, xMinSet = false, yMaxSet = false, yMinSet = false;
		
		// We should get exactly four lines or we need assume the input is not a Gen3D filetype
		// (i.e. It is an invalid format)
		for (int x = 0; x < 4; x++) {
			String line = br.readLine();
			if (line != null) {
				if (line.startsWith("xx:")) { // Process X Maximum value
					if (xMaxSet) throw new IOException("Invalid Gen3D format--xMax already set");
					if (line.startsWith("xx: ")) {
						// Integer.parseInt is given the raw remainder, so trailing spaces or a
						// non-integer value throw NumberFormatException rather than IOException.
						xMax = Integer.parseInt(line.substring(4));
						xMaxSet = true;
					} else {
						xMax = Integer.parseInt(line.substring(3));
						xMaxSet = true;
					}
					
					if (xMax < 1) throw new IOException("Invalid Gen3D format--xMax must be >=1");
				} else if (line.startsWith("xn:")) { // Process X Minimum value
					if (xMinSet) throw new IOException("Invalid Gen3D format--xMin already set");
					if (line.startsWith("xn: ")) {
						xMin = Integer.parseInt(line.substring(4));
						xMinSet = true;
					} else {
						xMin = Integer.parseInt(line.substring(3));
						xMinSet = true;
					}
					
					if (xMin < 1) throw new IOException("Invalid Gen3D format--xMin must be >=1");
				} else if (line.startsWith("yx:")) { // Process Y Maximum value
					if (yMaxSet) throw new IOException("Invalid Gen3D format--yMax already set");
					if (line.startsWith("yx: ")) {
						yMax = Integer.parseInt(line.substring(4));
						yMaxSet = true;
					} else {
						yMax = Integer.parseInt(line.substring(3));
						yMaxSet = true;
					}
					
					if (yMax < 1) throw new IOException("Invalid Gen3D format--yMax must be >=1");
				} else if (line.startsWith("yn:")) {	// Process Y Minimum value
					if (yMinSet) throw new IOException("Invalid Gen3D format--yMin already set");
					if (line.startsWith("yn: ")) {
						yMin = Integer.parseInt(line.substring(4));
						yMinSet = true;
					} else {
						yMin = Integer.parseInt(line.substring(3));
						yMinSet = true;
					}
					
					
					if (yMin < 1) throw new IOException("Invalid Gen3D format--yMin must be >=1");
				} else throw new IOException("Invalid Gen3D format--unexpected line: \n" + line);
			} else throw new IOException("Invalid Gen3D format--unexpected end of file");
		}
	
		// The loop reads four lines and each tag may appear once, so reaching here means all four
		// were set; this check guards that rule.
		if (!(yMinSet && yMaxSet && xMinSet && xMaxSet)) throw new IOException("Invalid Gen3D format--Y or X min/max not set");		
		
		// Bounds are inclusive, e.g. xn 1 and xx 5 give 5 rows. If a min exceeds its max the size
		// is zero or negative, and the allocation or every range check then fails.
		data = new double[xMax - xMin + 1][yMax - yMin + 1];
		
		String line = br.readLine();	    
		while(line != null) {
			if (line.equals(ENDDATA)) {
				break;
			} else {
				// Points are "x y z" separated by single spaces; extra tokens after z are ignored.
				StringTokenizer strTok = new StringTokenizer(line, " "); 
				// read values
				int x = Integer.parseInt(strTok.nextToken());
				if (x > xMax || x < xMin) throw new IOException ("Invalid Gen3D Format--x not in range [xMin, xMax]: " + x);

				if (!strTok.hasMoreElements()) throw new IOException("Invalid Gen3D Format--data point line was not \"xval yval zval\"");
				int y = Integer.parseInt(strTok.nextToken());
				if (y > yMax || y < yMin) throw new IOException ("Invalid Gen3D Format--y not in range [yMin, yMax]: " + y);

				if (!strTok.hasMoreElements()) throw new IOException("Invalid Gen3D Format--data point line was not \"xval yval zval\"");
				// z is parsed as a float and widened, so it carries float precision only.
				double z = Float.parseFloat(strTok.nextToken());
				
				//set the maximum and minimum value in the z array for future reference
				if(z > zMax) {
				      zMax = z;
				}

				if(z < zMin) {
				      zMin = z;
				}
				
				// fill the double array
				data[x - xMin][y - yMin] = z;
				
				// get next line before while is restarted
				line = br.readLine();
			}
		}
		
		// Reaching end of file without the enddata line is an error, so a truncated last block is
		// rejected.
		if (line == null) throw new IOException("Invalid Gen3D format--data section did not end with " + ENDDATA);
		
		// return 3D data
		J3DData ret = new J3DData(data);
		ret.setZMin(zMin);
		ret.setZMax(zMax);
		ret.setXMin(xMin);
		ret.setXMax(xMax);
		ret.setYMin(yMin);
		ret.setYMax(yMax);
		// Bin counts match the array sizes above: max minus min plus one.
		ret.setXBins(xMax - xMin + 1);
		ret.setYBins(yMax - yMin + 1);
		return ret;
	}
	
	/**
	 * br must be positioned at the start of the file; rxns must already be filled by read, or the
	 * bounds check fails on null.
	 */
	public J3DData findData(BufferedReader br, int index) throws IOException {
        skipFileTitle(br);
        
        if(index >= rxns.length || index < 0) throw new IOException("Index out of bounds: " + index);
        
        // Earlier blocks are fully parsed to step past them, so a malformed earlier block fails
        // this lookup too.
        if(index > 0) skipToDataBlock(br, index);
        
        readDataTitle(br);
        String[] labels = readAxisLabels(br);
        
       	// The labels are kept on the file object, so they reflect whichever block was read last.
       	xLabel = labels[0];
       	yLabel = labels[1];
       	zLabel = labels[2];

        return readDataPoints(br);
    }
    
    /** Reads first line of Gen3D file and checks that it is a file title */
  	private void skipFileTitle(BufferedReader br) throws IOException {
  		String line;
        line = br.readLine();
        // Only the tag is checked; the title text is skipped.
        if (line == null || !line.startsWith("ft:")) throw new IOException("Invalid Gen3D format--expecting ft:");
  	}
  	
  	private void skipToDataBlock(BufferedReader br, int index) throws IOException {
 		for (int x = 0; x < index; x++) {
        	readDataTitle(br);
        	readAxisLabels(br);
        	readDataPoints(br);
        }
 	}
	
	/** Returns an array of reactions */
	@Override public JpenoItem[] getRxns() {
		return rxns;
	}
	
	/** Returns the label for the x axis
	 * @return the xLabel
	 */
	@Override
	public String getXLabel() {
		return xLabel;
	}

	/** Returns the label for the y axis
	 * @return the yLabel
	 */
	@Override
	public String getYLabel() {
		return yLabel;
	}
	
	/** Returns the label for the z axis
	 * @return the zLabel
	 */
	public String getZLabel() {
		return zLabel;
	}
	
	/** 
	 * Reads the profile at the specified index
	 * @param index the index of the data block to read
	 * @return the profile
	 */
	@Override
	public Profile getProfile(int index) throws JavapenoException {
		if (index<0) throw new ArrayIndexOutOfBoundsException(index + "<0");
		
		Generic3DProfile profile = new Generic3DProfile(this, index, null);

		try {
			// The URL is turned into a local file path, so this works only for file URLs, unlike
			// reloadFile which opens the URL stream.
			BufferedReader buff = new BufferedReader(new FileReader(new File(new URL(fileURL).getFile())));
			// The returned data is discarded; this call fills the data file's labels for the block
			// at index.
			try {
				profile.read(buff, index);
			} finally {
				buff.close();
			}
			return profile;
		} catch (IOException ie) 
			{ throw new JavapenoException(ie.getMessage()); }
	}
}
