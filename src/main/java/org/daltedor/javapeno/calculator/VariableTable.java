/*
 * Maps variable names to CalcProfile values; install replaces any earlier entry for the same name,
 * and lookup returns null for an unknown name.
 */
package org.daltedor.javapeno.calculator;

import java.util.Hashtable;

public class VariableTable
{
	/**
	 * Hashtable rejects null keys and values, so install with either one null throws
	 * NullPointerException.
	 */
	private Hashtable <String,CalcProfile> varTable = new Hashtable<String,CalcProfile>();
	
	public void install(String key, CalcProfile d){
		varTable.put(key,d);
	}
	
	/**
	 * Boxes each element into a new array of the same length; empty input gives an empty array.
	 */
	Double[] convertArray(double[] d){
		Double dConv[];
		dConv = new Double[d.length];
		for (int x = 0; x<d.length; x++) dConv[x] = new Double(d[x]);
		return dConv;
	}
	
	Double[] convertArray(float[] d){
		Double dConv[];
		dConv = new Double[d.length];
		for (int x = 0; x<d.length; x++) dConv[x] = new Double(d[x]);
		return dConv;
	}
	
	Double[] convertArray(Float[] d){
		Double dConv[];
		dConv = new Double[d.length];
		for (int x = 0; x<d.length; x++) dConv[x] = new Double(d[x].floatValue());
		return dConv;
	}
	
	CalcProfile lookup(String key){
		return varTable.get(key);
	}
}
