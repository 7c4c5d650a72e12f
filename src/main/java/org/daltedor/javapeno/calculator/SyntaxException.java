/*
 * A ParserException subtype for syntax failures, with optional message text.
 */
package org.daltedor.javapeno.calculator;

public class SyntaxException extends ParserException {
  public SyntaxException() {
    super();
  }
  public SyntaxException(String inmsg) {
    super(inmsg);
  }
}
