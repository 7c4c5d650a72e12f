package org.daltedor.javapeno.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class VarCreatorTest {

    /** Variable names run like spreadsheet columns, letters only. */
    @Test
    void namesRunLikeSpreadsheetColumns() throws Exception {
        VarCreator vc = new VarCreator();
        // The numbering is bijective base 26. 26 is AA, 27 = 26 × 1 + 1 is AB, 701 = 26 + 26 × 26
        // − 1 is the last two-letter name ZZ, and 702 starts the three-letter names.
        int[] index = {0, 1, 25, 26, 27, 51, 52, 701, 702};
        String[] name = {"A", "B", "Z", "AA", "AB", "AZ", "BA", "ZZ", "AAA"};
        for (int x = 0; x < index.length; x++) {
            assertEquals(name[x], vc.createVar(index[x]));
        }
    }

    /** Names reach the calculator as single variables: A + AB adds the first and the 28th profile. */
    @Test
    void longNamesParseAsOneVariable() throws Exception {
        JpenoCalculator calc = new JpenoCalculator();
        calc.addVariable(new VarCreator().createVar(0), new CalcProfile(2.0));
        // Index 27 gives AB, the 28th name.
        calc.addVariable(new VarCreator().createVar(27), new CalcProfile(5.0));
        calc.calculate("A+AB");
        // Both variables are constants, so the result is the constant 2 + 5 = 7.
        assertEquals(7.0, calc.getCalcProfile().getConstantValue());
    }

    /** An equation ending in an operator is a syntax error, which the calculator dialogs show. */
    @Test
    void trailingOperatorIsASyntaxError() {
        JpenoCalculator calc = new JpenoCalculator();
        calc.addVariable("A", new CalcProfile(2.0));
        // Both a lone trailing operator and one after a longer chain must fail.
        assertThrows(SyntaxException.class, () -> calc.calculate("A+"));
        assertThrows(SyntaxException.class, () -> calc.calculate("1*A*"));
    }
}
