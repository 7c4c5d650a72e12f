package org.daltedor.javapeno.calculator;

/**
 * Exception class for interpreter exceptions.
 * 
 */
public class InterpreterException extends ParserException {

    /**
     * Creates a new instance of InterpreterException
     */
    public InterpreterException(String message) {
        // A subclass of ParserException, so handlers for parse errors also catch interpreter
        // errors.
        super(message);
    }
}
