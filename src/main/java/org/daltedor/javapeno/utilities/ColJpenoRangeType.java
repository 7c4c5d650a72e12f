/*
 * Maps a data file index to a 2D or 3D type, using range boundaries kept sorted from the largest
 * last index to the smallest. Entries go in through addEntry, and getType relies on that order.
 */
package org.daltedor.javapeno.utilities;

import java.util.ArrayList;

import org.daltedor.javapeno.JavapenoException;

public class ColJpenoRangeType {
	
	private ArrayList<JpenoRangeType> collection = new ArrayList<JpenoRangeType>();
	
	public void addEntry(JpenoRangeType range){
		
		add(range);
		
	}// addEntry
	
	public void addEntry(int lastIndex, JpenoRangeType.Type type){
		
		addEntry(new JpenoRangeType(lastIndex, type));
		
	}// addEntry
	
	/**
	 * Keeps the list in descending lastIndex order. A range at least as large as the head goes
	 * first, and one no larger than the tail goes last. Otherwise the scan from position 1 stops
	 * before the first smaller entry.
	 */
	private void add(JpenoRangeType range){
		
		if (collection.size() == 0){
			collection.add(range);
		}
		else if (range.compareTo(collection.get(0)) >= 0){
			collection.add(0, range);
		}
		else if (range.compareTo(collection.get(collection.size() - 1)) <= 0){
			collection.add(range);
		}
		else {
			int x = 1;
			
			while (range.compareTo(collection.get(x)) <= 0){
				x++;
			}
			
			collection.add(x, range);
		}
	}
	
	public JpenoRangeType.Type getType(int dataFileIndex){
		
		if (collection.size() == 0){
			return JpenoRangeType.Type.TYPE_2D;
		}// efficiency (no testing needed in eavluatiion if collects size 0)
		else if (collection.size() == 1 && collection.get(0).getLastIndex() >= dataFileIndex){
			return collection.get(0).getType();
		}// efficiency (no testing needed in eavluatiion if collects size 1)
		
		int x = -1;
		boolean found = false;
		// Take boundaries 50 (3D) and 20 (2D). Index 30 stops at x=1 and returns the 3D entry at
		// 0. Index 10 finds nothing, leaves x at 2, and the tail's 20 covers it.
		while (!found && x < collection.size()) {
			x++;
			
			if (x < collection.size() && collection.get(x).getLastIndex() < dataFileIndex) {
				found = true;
			}// if correct sector found
			
		}// while loop
		
		if (found && x > 0) {
			return collection.get(x - 1).getType();
		}// return proper colection value
		else if (x == collection.size() && collection.get(x - 1).getLastIndex() >= dataFileIndex){
			return collection.get(x - 1).getType();
		}
		else {
			
			// An index above every lastIndex stops at x=0 and lands here. It is reported, and the
			// first entry's type is returned.
			JavapenoException e = new JavapenoException("Invalid index: " + dataFileIndex);
			
			System.err.println(e.getMessage());
			e.printStackTrace();
			
			return collection.get(0).getType();
			
		}// if error occurs during parse
		
	}// getType(int)
	
	public int getSize(){
		
		return collection.size();
		
	}// getSize()
	
	public void printAll(){
		
		for (int x = 0; x < collection.size(); x++){
			System.err.println(collection.get(x).getLastIndex() + "---" 
					+ collection.get(x).getType());
		}// for loop
		
	}// printAll()
	
}// ColJpenoRangeType class
