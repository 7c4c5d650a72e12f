/*
 * Holds an operator character with two operand subtrees; setARG2 lets the right operand be
 * replaced after construction.
 */
package org.daltedor.javapeno.calculator;

/** Parse tree node for a binary operator. **/

public final class ParseTreeBinary extends ParseTree{
	private char op;
	private ParseTree arg1;
	private ParseTree arg2;
	
	public ParseTreeBinary(char c, ParseTree x, ParseTree y){
		op=c;
		arg1=x;
		arg2=y;
	}
	
	public char getOP(){
		return op;
	}
	public ParseTree getARG1(){
		return arg1;
	}
	public ParseTree getARG2(){
		return arg2;
	}
	public void setARG2(ParseTree arg2){
		this.arg2=arg2;
	}
	/**
	 * Prints prefix form, so '+' with operands a and b gives "+(a, b)".
	 */
	public String toString(){
		return op+"("+arg1+", "+arg2+")";
	}

}
