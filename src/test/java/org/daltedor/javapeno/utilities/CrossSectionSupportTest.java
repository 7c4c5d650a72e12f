package org.daltedor.javapeno.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Nuclide symbols and reaction names from the /extras XML tables, as the COVERX, CENTRM, KENO-Va
 * and AMPX labels use them.
 */
public class CrossSectionSupportTest
{
    private final CrossSectionSupport css = CrossSectionSupport.getCrossSectionSupport();

    @Test
    public void nuclideSymbols() throws Exception
    {
        // The ids read as Z*1000 + A, so 109266 is element 109 with mass 266.
        assertEquals( "U-235", JpenoUtilities.getNuclearSymbol( 1092235 ) );
        assertEquals( "H-1", css.symbolLookup( 1001 ) );
        assertEquals( "Mt-266", css.symbolLookup( 109266 ) );
        // no mass number: the element alone; an unknown element: its number
        assertEquals( "C", css.symbolLookup( 6000 ) );
        assertEquals( "120-250", css.symbolLookup( 120250 ) );
        // a mass above ten times Z is a special id; without a special name the id is kept
        assertEquals( "1801", css.symbolLookup( 1801 ) );
    }

    /** COVERX labels ("sym-name to sym-name") are split at blanks, so no name may hold one. */
    @Test
    public void reactionNames() throws Exception
    {
        assertEquals( "fission", JpenoUtilities.getMTName( 18 ) );
        assertEquals( "n,gamma", css.mtname( 102 ) );
        assertEquals( "1234", css.mtname( 1234 ) );
        // Every MT from 1 to 1100 is checked, including ones without a name, which come back as
        // digits (1234 above).
        for ( int mt = 1; mt <= 1100; mt++ )
        {
            assertFalse( css.mtname( mt ).contains( " " ), "MT " + mt );
        }
    }
}
