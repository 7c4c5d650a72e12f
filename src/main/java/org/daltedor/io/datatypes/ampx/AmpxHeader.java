/*
 * Reads one header record through J3DInputStream. The stream's leading value is read first, and a
 * byte-order check may switch the stream to little-endian. Ten integers and a trailing title are
 * then parsed, and the closing value is read. The parsed fields are kept for the getters and
 * printInfo.
 */
package org.daltedor.io.datatypes.ampx;

import java.io.IOException;

import org.daltedor.io.J3DInputStream;

public class AmpxHeader {
	private int idtape, nnuc, igm, iftg, msn, ipm, i1, i2, i3, i4;
	private String title;
	
	/**
	 * Returns this same object so a getter can be chained onto the read. The steps must run in
	 * this order because endianTest may change the stream's byte order before any field is read.
	 */
	public AmpxHeader read(J3DInputStream j3is) throws IOException
	{
		j3is.readHeader();
		endianTest(j3is, j3is.getHeader());
		readHeader(j3is);
		j3is.readFooter();
		return this;
	}

	/**
	 * A value outside 0..1000 is taken as read with the wrong byte order. For example, 1207959552
	 * (0x48000000) becomes 72 after reversal, and every later read is little-endian.
	 */
	private void endianTest(J3DInputStream j3is, int test) {
		if(test <0 || test > 1000){
			j3is.setLittleEndian(true);
			j3is.setHeader(Integer.reverseBytes(test));
		}
	}

	private void readHeader(J3DInputStream j3is) throws IOException {
		StringBuilder sb = new StringBuilder();
		idtape = j3is.getInt();
		nnuc = j3is.getInt();
		igm = j3is.getInt();
		iftg = j3is.getInt();
		msn = j3is.getInt();
		ipm = j3is.getInt();
		i1 = j3is.getInt();
		i2 = j3is.getInt();
		i3 = j3is.getInt(); 
		i4 = j3is.getInt();
		
		// Checked only after all ten integers are consumed, so a rejected header still leaves the
		// stream 40 bytes further on.
		if(nnuc < 1){
			throw new IOException("Invalid ampx configuration, The number of nuclides is less than 1: " + nnuc);
		}
		if(j3is.getHeader() > 10000){
			throw new IOException("Invalid ampx configuration, the header size is too large: " + j3is.getHeader());
		}
		
		// The ten integers take 40 bytes, so the rest of the header value is title bytes: a value
		// of 120 reads 80 bytes. Only bytes 32 to 126 are kept. If the value is 40 or less, title
		// stays null.
		for(int x = 40; x < j3is.getHeader(); x++){
			char hld = (char) j3is.readByte();
			if(((byte) hld) >= 32 && ((byte) hld) < 127){
				sb.append(hld);
			}
			title = sb.toString().trim();
		}
		
	}

	public int getI1() {
		return i1;
	}

	public int getI2() {
		return i2;
	}

	public int getI3() {
		return i3;
	}

	public int getI4() {
		return i4;
	}

	public int getIdtape() {
		return idtape;
	}

	public int getIftg() {
		return iftg;
	}

	public int getIgm() {
		return igm;
	}

	public int getIpm() {
		return ipm;
	}

	public int getMsn() {
		return msn;
	}

	public int getNnuc() {
		return nnuc;
	}

	public String getTitle() {
		return title;
	}

	public void printInfo() {
		System.err.println("Title: " + title);
		System.err.println("IDTape: " + idtape);
		System.err.println("nnuc: " + nnuc);
		System.err.println("igm: " + igm);
		System.err.println("iftg: " + iftg);
		System.err.println("msn: " + msn);
		System.err.println("ipm: " + ipm);
		System.err.println("i1:"  + i1);
		System.err.println("i2: " + i2);
		System.err.println("i3: " + i3);
		System.err.println("i4: " + i4);
	}
	
}
