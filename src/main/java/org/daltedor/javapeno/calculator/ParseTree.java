package org.daltedor.javapeno.calculator;

/** Superclass for parse tree nodes. **/

public abstract class ParseTree{

}
