package org.daltedor.javapeno.calculator;

/** Parse tree node for a variable. **/

public final class ParseTreeVariable extends ParseTree{
	private String sval;
	
	
	public ParseTreeVariable(String x){
		sval=x;

	}
	
	public String toString(){
		return sval;
	}
	
	/**
	 * The raw name as parsed; used as the lookup key for the variable table.
	 */
	public String getSVAL(){
		return sval;
	}

}
