package org.daltedor.javapeno.calculator;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

public class JpenoCalculator {

    private CalcProfile calcProfile;
    // Interpreter
    Interpreter ip;


    /**
     * These fields are only read or written through the accessors below; nothing in this class
     * uses them in a calculation.
     */
    double errorBars[] = new double[0];
    double negSD = 0.0;
    double posSD = 0.0;

    public CalcProfile getCalcProfile() {
        return calcProfile;
    }

    /**
     * The Constructor for the CalcEngine.
     */
    public JpenoCalculator() {
        ip = new Interpreter();
    }

    /**
     * Parses the given line and evaluates each statement in it; the result of
     * the last statement is kept as the current calc profile.
     */
    public void calculate(String calcLine) throws IOException, ParserException {
        StringReader sr = new StringReader(calcLine);
        StreamTokenizer strTok = new StreamTokenizer(sr);
        CalcParser parser = new CalcParser(strTok);

        for (; ; ) {
            ParseTree pTree = parser.parse();
            if (pTree == null) {
                // End Of File has been found
                break;
            }
            // Each parsed statement replaces the stored profile, so after the loop only the last
            // statement's result remains; an empty line leaves the previous profile unchanged.
            calcProfile = ip.eval(pTree);
            // Steps back to the token the parser stopped on, then consumes it only if it is an end
            // of line, so the next parse starts on the following statement.
            strTok.pushBack();
            if (strTok.nextToken() != StreamTokenizer.TT_EOL) {
                strTok.pushBack();
            }
        }
    }

    public void setBoundaries(double boundaries[]) {
        ip.setBounds(boundaries);
    }

    public double[] getBoundaries() {
        return ip.getBounds();
    }

    public double getNegSD() {
        return negSD;
    }

    public double getPosSD() {
        return posSD;
    }

    public void setNegSD(double negSD) {
        this.negSD = negSD;
    }

    public void setPosSD(double posSD) {
        this.posSD = posSD;
    }

    /**
     * Adds a variable to the interpreter.
     *
     */
    public void addVariable(String variableName, CalcProfile profile) {
        ip.addVariable(variableName, profile);
    }


    /**
     * Prints to the error log the array values in a formatted output
     */
    private void printArray(Double d[]) {
        // Prints five values per line: indices 4, 9, 14 end a line, every other value is followed
        // by a space.
        for (int x = 0; x < d.length; x++) {
            if ((x + 1) % 5 == 0)
                System.err.println(d[x]);
            else
                System.err.print(d[x] + " ");
        }
    }

    /**
     * Unboxes each element; a null element throws NullPointerException.
     */
    private double[] convertArray(Double[] d) {
        double[] ret = new double[d.length];
        for (int x = 0; x < d.length; x++)
            ret[x] = d[x].doubleValue();
        return ret;
    }

    private double[] convertArrayToDouble(Double[] d) {
        double[] ret = new double[d.length];
        for (int x = 0; x < d.length; x++)
            ret[x] = (double) d[x];
        return ret;
    }

    public CalcProfile getVariable(String varName) {
        return ip.getVariable(varName);
    }

}
