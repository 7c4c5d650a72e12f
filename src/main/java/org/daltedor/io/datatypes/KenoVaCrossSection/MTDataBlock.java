/*
 * Reads the MT number lists of a block: first the fast range, then the thermal range, each from
 * its own record framed by a header and a footer. It offers them joined as one array. load must
 * run before getMTList or getMTListSize, because both slots of mtList stay null until readRecord
 * fills them.
 */
package org.daltedor.io.datatypes.KenoVaCrossSection;

import java.io.IOException;
import java.util.Vector;

import org.daltedor.io.J3DInputStream;

public class MTDataBlock extends DataBlock {
	/*
	 * Holds the MT reaction lists of the fast and the thermal range.
	 */

	Vector<Integer> izaList = new Vector<Integer>();
	/**
	 * Slot 0 holds the fast list and slot 1 the thermal list, filled in order through the records
	 * counter.
	 */
	int[][] mtList = new int[2][];
	private boolean debug = false;
	int num_mtx = 0;
	int records = 0;
	int num_fast=0;
	int num_therm=0;

	public enum MTDataBlockType {
		NUM_FAST, NUM_THERM
	};


	public int getNumFast(){
		return num_fast;
	}
	
	public int getNumTherm(){
		return num_therm;
	}
	public MTDataBlock(J3DInputStream j3is) throws IOException {
		super(j3is);
		
		if (debug) System.out.println("MT Block");
	}



	@Override
	public void load(J3DInputStream j3is) throws IOException {
		positionAtMyBlock(j3is);
		j3is.readHeader();
		readRecord(j3is, MTDataBlockType.NUM_FAST);
		j3is.readFooter();
		j3is.readHeader();
		readRecord(j3is, MTDataBlockType.NUM_THERM);
		j3is.readFooter();
	}
	/**
	 * The leading fields only advance the stream (and feed the debug print); the count then goes
	 * to num_fast or num_therm and sets how many ints follow. Each call fills the next slot, so a
	 * third call would index past the two-slot array and throw.
	 */
	private void readRecord(J3DInputStream j3is, MTDataBlockType type)
			throws IOException {
		int iza = j3is.getInt();
		int mb = j3is.getInt();
		int zero = j3is.getInt();
		double c1 = j3is.getDouble();
		double c2 = j3is.getDouble();
		int l1 = j3is.getInt();
		int l2 = j3is.getInt();
		int n1 = j3is.getInt();
		if (type == MTDataBlockType.NUM_FAST) {
			num_fast = j3is.getInt();
			num_mtx = num_fast;
		} else if (type == MTDataBlockType.NUM_THERM) {
			num_therm = j3is.getInt();
			num_mtx = num_therm;
		}
		if (debug) System.out.print(String.format("%d\t%d\t%f\t%f\t%d\t%d\t%d\t%d\n",iza,mb,c1,c2,l1,l2,n1,num_mtx));
		int mt[] = new int[num_mtx];
		for (int i1 = 0; i1 < num_mtx; i1++) {
			mt[i1] = j3is.getInt();
		}
		if (debug) System.out.println();
		mtList[records] = mt;
		records++;
	}

	/**
	 * Joins the fast list then the thermal list, keeping duplicates: fast [1, 2] and thermal [2]
	 * give [1, 2, 2].
	 */
	public int[] getMTList() {
		int [] data = new int[getMTListSize()];
		int count=0;
		for (int i=0;i<mtList.length;i++) {
			for (int x=0;x<mtList[i].length;x++) {
				data[count++]=mtList[i][x];
			}
		}
		return data;
	}

	public int getMTListSize() {
		int size=0;
		for (int i=0;i<mtList.length;i++) {
			size+=mtList[i].length;
		}
		return size;
	}
}
