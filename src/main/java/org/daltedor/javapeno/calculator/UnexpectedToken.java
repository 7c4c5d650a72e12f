/*
 * Builds the message "Unexpected Token: " plus the offending token, given as a char, number or
 * string.
 */
package org.daltedor.javapeno.calculator;

public class UnexpectedToken extends ParserException {
	
  public UnexpectedToken(char inchar) {
    super("Unexpected Token: "+inchar);
	// Each constructor also prints a stack trace with its own case label to standard error.
	Exception e=new Exception("Case 1");
	e.printStackTrace();
  }
  
  public UnexpectedToken(double inchar) {
    super("Unexpected Token: "+inchar);
	Exception e=new Exception("Case 2");
	e.printStackTrace();
  }
  
  public UnexpectedToken(String inchar){
  	super("Unexpected Token: "+inchar);
	Exception e=new Exception("Case 3");
	e.printStackTrace();
  }
  
  public UnexpectedToken(char inchar,String inmsg){
	// The char goes on both sides of the extra text, so '(' and "x" give "Unexpected Token: (x(".
	super("Unexpected Token: "+inchar+inmsg+inchar);
	Exception e=new Exception("Case 4");
	e.printStackTrace();
	  
  }
}
