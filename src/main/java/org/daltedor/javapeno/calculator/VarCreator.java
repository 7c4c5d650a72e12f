package org.daltedor.javapeno.calculator;

import org.daltedor.javapeno.JavapenoException;

/**
 * Names the calculator variables by position, the way spreadsheet columns are
 * named: 0 is "A", 25 is "Z", 26 is "AA", 27 is "AB" and so on.  The names are
 * letters only, so the calculator parser reads each one as a single word.
 */
public class VarCreator {

    public VarCreator() {
    }

    /**
     * Returns the variable name for the profile at the given position.
     * @param index The position of the profile, 0 or more
     * @return The variable name
     */
    public String createVar(int index) throws JavapenoException {
        // A negative index, or Integer.MAX_VALUE, where index + 1 overflows, skips the loop and
        // returns an empty name.
        StringBuilder name = new StringBuilder();
        // Bijective base 26: each step takes one letter off the end.
        for (int n = index + 1; n > 0; n = (n - 1) / 26) {
            // For index 27, n starts at 28: (28 - 1) % 26 = 1 gives 'B', then n = 27 / 26 = 1
            // gives 'A', so the name is "AB".
            name.insert(0, (char) ('A' + (n - 1) % 26));
        }
        return name.toString();
    }
}
