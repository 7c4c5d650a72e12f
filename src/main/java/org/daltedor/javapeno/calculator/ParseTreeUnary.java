/*
 * Holds an operator character applied to one subtree, printed as op(arg), so '-' on x gives
 * "-(x)".
 */
package org.daltedor.javapeno.calculator;

/** Parse tree node for a unary operator. **/

public final class ParseTreeUnary extends ParseTree{
	private char op;
	private ParseTree arg;
	
	public ParseTreeUnary(char c, ParseTree x){
		op=c;
		arg=x;
	}

	public char getOP(){
		return op;
	}
	public ParseTree getARG(){
		return arg;
	}
	public String toString(){
		return op+"("+arg+")";
	}

}
