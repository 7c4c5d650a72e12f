/*
 * Base checked exception for parse failures, with an optional message.
 */
package org.daltedor.javapeno.calculator;

public class ParserException extends Exception {
  public ParserException() {
  }
  public ParserException(String inmsg) {
    super(inmsg);
  }
}
