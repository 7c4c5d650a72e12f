/*
 * Reads the header section of one cross-section file from a record-framed stream, where each
 * record is bracketed by readHeader and readFooter, and keeps the values the block readers need.
 * read detects byte order from the first record and skips most descriptive records. It then fills
 * in the material identifiers, title, flags and reaction counts, resolved and unresolved bounds,
 * and the temperature list. It leaves the stream just after the header so the caller can go on to
 * the data blocks, and returns itself so construction and reading chain in one expression.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;

public class KenoVaCrossSectionHeader {
	
	private int mat;
	private int id;
	private int mix;
	private int za;
	private int length;
	private String title;
	
	private int fissionFlag;
	private int probTableFlag;
	private int isotopeFlag;
	private int lsabFlag;
	private int num1DRxns;
	private int numFastRxns2d;
	private int numThermRxns2d;
	private int maxNum2DAngles;
	private int maxNum2DExits;
	private int maxTemps;
	private int chance;
	
	private double atomicWeightRatio;
	private double lowerResolvedBound;
	private double upperResolvedBound;
	
	private double lowerUnresolvedThreshold;
	private double upperUnresolvedBound;
	private double[] temps;
	
	float potentialCrossSection;
	
	private boolean debug = false;
	
	public KenoVaCrossSectionHeader() {
		
	}
	
	public KenoVaCrossSectionHeader read(J3DInputStream j3is) throws IOException {
		
		// Each descriptive string is 80 characters and four fill one record, which is why skipped
		// descriptive records ignore 4 * slen bytes.
		int slen = 80;
		
		if(debug)
			System.out.println("Header Block");
		j3is.readHeader();
		if(debug)
			System.out.println("Header=="+j3is.getHeader());
		int nc = 0, nr = 0, ni = 0;
		
		// a negative record count means the file is little-endian
		nc = j3is.getInt();
		if(nc < 0 ){
			j3is.setLittleEndian(true);
			// The header read before the switch is byte-reversed as well, so the stored record
			// length agrees with the new byte order; nr and ni are read after the switch and need
			// no correction.
			j3is.setHeader( Integer.reverseBytes(j3is.getHeader()) );
			nc = Integer.reverseBytes(nc);
		}
		nr = j3is.getInt();
		ni = j3is.getInt();
		if(debug)
			System.out.println("nc=="+nc+", nr=="+nr+", ni=="+ni
					+", reversed nc: "+ Integer.reverseBytes(nc) );
		j3is.readFooter();
		
		j3is.readHeader();
		String filename = j3is.getString(slen).trim();
		String ampxDate = j3is.getString(slen).trim();
		String scaleDate = j3is.getString(slen).trim();
		String icFileDate = j3is.getString(slen).trim();
		if(debug)
			System.out.println("NCrec 2: filename:"+filename+", ampxDate:"+ampxDate
					+", scaleDate:"+scaleDate+", icFileDate:"+icFileDate);
		
		j3is.readFooter();
		
		j3is.readHeader();
		String icVersion = j3is.getString(slen).trim();
		String axVersion = j3is.getString(slen).trim();
		String scVersion = j3is.getString(slen).trim();
		String fileDate = j3is.getString(slen).trim();
		if(debug)
			System.out.println("NCrec 3: icVersion:"+icVersion+", axVersion"+axVersion
					+", scVersion:"+scVersion+", fileDate:"+fileDate);
		j3is.readFooter();
		
		j3is.readHeader();
		String fVersion = j3is.getString(slen).trim();
		String union = j3is.getString(slen).trim();
		// The last two strings of this record are read only to move past them.
		j3is.getString(slen);
		j3is.getString(slen);
		if(debug)
			System.out.println("NCrec 4: fVersion:"+fVersion+", union:"+union);
		j3is.readFooter();

		//the first nc records have been read. skip the rest, starting at nc record number 3
		for( int x = 3; x < nc; x++){
			j3is.readHeader();
			j3is.ignoreBytes( 4 * slen );
			j3is.readFooter();
		}
		// These records have no fixed size, so each is skipped by the byte count taken from its
		// own header.
		for( int x = 0; x < nr; x++ ){
			j3is.readHeader();
			j3is.ignoreBytes( j3is.getHeader() );
			j3is.readFooter();
		}
		for( int x = 0; x < ni; x++ ){
			j3is.readHeader();
			j3is.ignoreBytes( j3is.getHeader() );
			j3is.readFooter();
		}
		
		if(debug)
			System.out.println("Header Information Block");
		j3is.readHeader();
		this.mat = j3is.getInt();
		if(debug)
			System.out.println("this.mat=="+this.mat);
		this.id = j3is.getInt();
		if(debug)
			System.out.println("this.id=="+this.id);
		this.mix = j3is.getInt();
		if(debug)
			System.out.println("this.mix=="+this.mix);
		this.za = j3is.getInt();
		if(debug)
			System.out.println("this.za=="+this.za);
		j3is.readFooter();
		
		j3is.readHeader();
		this.length = j3is.getInt();
		if(debug)
			System.out.println("length=="+length);
		// The title length is read from the same record just before the string, so the string read
		// matches the stored length.
		this.title = j3is.getString( this.length ).trim();
		if(debug)
			System.out.println("This.title=="+this.title);
		j3is.readFooter();
		
		j3is.readHeader();
		if(debug)
			System.out.println("header=="+j3is.getHeader());
		// Field meaning comes only from position in the record, so the order of these eleven reads
		// must match the file.
		this.fissionFlag = j3is.getInt();
		this.probTableFlag = j3is.getInt();
		this.isotopeFlag = j3is.getInt();
		this.lsabFlag = j3is.getInt();
		this.num1DRxns = j3is.getInt();
		this.numFastRxns2d = j3is.getInt();
		this.numThermRxns2d = j3is.getInt();
		this.maxNum2DAngles = j3is.getInt();
		this.maxNum2DExits = j3is.getInt();
		this.maxTemps = j3is.getInt();
		this.chance = j3is.getInt();
		j3is.readFooter();
		
		j3is.readHeader();
		this.atomicWeightRatio = j3is.getDouble();
		this.lowerResolvedBound = j3is.getDouble();
		this.upperResolvedBound = j3is.getDouble();
		this.lowerUnresolvedThreshold = j3is.getDouble();
		this.upperUnresolvedBound = j3is.getDouble();
		// The array length comes from maxTemps in the previous record, so that record must be read
		// first.
		this.temps = j3is.getDoubleArray(this.maxTemps);
		if(debug)
			for( int x = 0; x < this.maxTemps; x++)
				System.out.println("temps["+x+"]=="+temps[x]);
		j3is.readFooter();
		
		j3is.readHeader();
		// The value is read as an integer and widened into the float field.
		this.potentialCrossSection = j3is.getInt();
		j3is.readFooter();
			
		// skip the remaining header records 6 through 12
		for( int x = 6; x <= 12; x++ ) {
			j3is.readHeader();
			j3is.ignoreBytes(j3is.getHeader());
			j3is.readFooter();
		}
		
		
		return this;
	}
	
	public int getNumThermRxn2D(){
		return this.numThermRxns2d;
	}
	
	public int getNumFastRxn2D(){
		return this.numFastRxns2d;
	}
	
	public int getFissionFlag(){
		return this.fissionFlag;
	}
	
	/**
	 * Any nonzero flag, including a negative one, counts as fissionable.
	 */
	public boolean doesFission() {
		if( this.fissionFlag == 0)
			return false;
		return true;
	}
	
	public int getZa() {
		return this.za;
	}
	
	/**
	 * After read this equals maxTemps; before read, temps is null and this call throws.
	 */
	public int getNumTemps() {
		return this.temps.length;
	}
	
	public double[] getTemperatures() {
		// The internal array itself is returned, so a caller's changes show up here.
		return this.temps;
	}
	
	public int getMaxTemps() {
		return this.maxTemps;
	}
}
