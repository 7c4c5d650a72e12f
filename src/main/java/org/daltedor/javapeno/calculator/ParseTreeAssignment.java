/*
 * Holds one assignment as a variable node on the left and any expression tree on the right,
 * printed as "name = expr;".
 */
package org.daltedor.javapeno.calculator;

/** Parse tree node for an assignment. **/

public final class ParseTreeAssignment extends ParseTree{
	private ParseTree rhs;
	private ParseTreeVariable lhs;
	
	public ParseTreeAssignment(ParseTreeVariable y, ParseTree x){
		lhs=y;
		rhs=x;
	}
	
	public String toString(){
		return lhs+" = "+rhs+';';
	}
	
	public ParseTree getRHS(){
		return rhs;
	}
	
	public ParseTreeVariable getLHS(){
		return lhs;
	}
}
