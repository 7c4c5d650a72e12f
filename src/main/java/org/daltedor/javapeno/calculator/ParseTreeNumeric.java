package org.daltedor.javapeno.calculator;

/** Parse tree node for a numeric value. **/

public final class ParseTreeNumeric extends ParseTree{
	private CalcProfile dval;
	
	public ParseTreeNumeric(double x){
		dval=new CalcProfile(x);

	}
	/**
	 * Prints a fixed text rather than the number, so a tree's string form does not show numeric
	 * literals.
	 */
	public String toString(){
		return "PTN string";
	}
	
	public CalcProfile getDVal(){
		return dval;
	}

}
