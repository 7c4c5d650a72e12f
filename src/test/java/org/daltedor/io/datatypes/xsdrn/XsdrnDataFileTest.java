/*
 * Builds a fixed-column listing line by line, with a balance table file and an empty activity file
 * under the same base name, and opens the listing through DesktopSupport. It then checks the
 * reader's type, the twelve listed tables and the histogram bins of one plotted table. The two
 * format helpers produce every numeric line, so the column widths of the whole fixture come from
 * them.
 */
package org.daltedor.io.datatypes.xsdrn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.ProgramSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * An XSDRN listing (.idf) opened through File &gt; Open with its balance table file
 * (.btf) and activity file (.acf); a balance table is plotted by energy group.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class XsdrnDataFileTest
{
    @TempDir
    File dir;

    /**
     * Each value is right-aligned in 12 columns with no separator, so ints(2, 2, 0) gives a
     * 36-character line.
     */
    private static String ints( int... values )
    {
        StringBuilder sb = new StringBuilder();
        for ( int v : values )
        {
            sb.append( String.format( "%12d", v ) );
        }
        return sb.toString();
    }

    /**
     * Each value takes 15 columns in E notation with six digits after the point. For example, 2e7
     * becomes three spaces followed by 2.000000E+07.
     */
    private static String reals( double... values )
    {
        StringBuilder sb = new StringBuilder();
        for ( double v : values )
        {
            sb.append( String.format( "%15.6E", v ) );
        }
        return sb.toString();
    }

    /**
     * Slab of 1 zone and 2 intervals, 2 neutron groups (bounds 2e7, 1e3, 1e-5 eV), S2, P0; the
     * blocks the reader only counts hold one row each. The .btf has the 12 tables of one zone.
     */
    @Test
    public void listingWithBalanceTables() throws Exception
    {
        List<String> idf = new ArrayList<String>();
        idf.add( "xsdrn test case" );
        idf.add( "problem description" );
        idf.add( ints( 1, 1, 2, 0, 0, 0, 1, 2, 0 ) );
        // Placeholder text lines "options 4" to "options 7" sit between the first integer record
        // and the ten-zero record, keeping it at its place in the line order.
        for ( int x = 4; x <= 7; x++ )
        {
            idf.add( "options " + x );
        }
        idf.add( ints( 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 ) );
        // Seven more placeholder lines, "options 9" to "options 15", come before the three-integer
        // record.
        for ( int x = 9; x <= 15; x++ )
        {
            idf.add( "options " + x );
        }
        idf.add( ints( 2, 2, 0 ) );
        idf.add( "mixture numbers" );
        // Each block is a label line followed by one line of values, except the first, which is a
        // bare value line. The three energy bounds give the two groups that the bin assertions
        // read back.
        String[][] blocks = {
            { ints( 1 ) }, { "components", ints( 1 ) }, { "densities", reals( 1 ) },
            { "energy bounds", reals( 2e7, 1e3, 1e-5 ) }, { "lethargy bounds", reals( 0, 9, 21 ) },
            { "velocities", reals( 1, 1 ) }, { "fission spectrum", reals( 1, 0 ) }, { "sources", reals( 0, 0 ) },
            { "bucklings", reals( 0, 0 ) }, { "mixture by zone", ints( 1 ) }, { "zone densities", reals( 1 ) },
            { "weights", reals( 1, 1, 1 ) }, { "cosines", reals( 1, 1, 1 ) }, { "reflected", reals( 1, 1, 1 ) },
            { "directions", ints( 1, 2, 3 ) }, { "scattering", reals( 0 ) },
            { "interval bounds", reals( 0, 1, 2 ) }, { "midpoints", reals( 0.5, 1.5 ) },
            { "zone by interval", ints( 1, 1 ) }, { "areas", reals( 1, 1, 1 ) }, { "volumes", reals( 1, 1 ) } };
        // The blocks are flattened in the order they are declared, so reordering the array changes
        // the listing.
        for ( String[] b : blocks )
        {
            for ( String line : b )
            {
                idf.add( line );
            }
        }
        List<String> btf = new ArrayList<String>();
        btf.add( "balance tables" );
        // Each of the 12 tables gets a header and three value lines. For table 3 the values are
        // 3.0, 3.5 and 2 * 3 + 0.5 = 6.5.
        for ( int x = 0; x < 12; x++ )
        {
            // The header is "table x" left-justified to 27 columns, then the count 1 right-aligned
            // in 6 columns, a space and "zone".
            btf.add( String.format( "%-27s%6d %s", "table " + x, 1, "zone" ) );
            btf.add( reals( x ) );
            btf.add( reals( x + 0.5 ) );
            btf.add( reals( 2 * x + 0.5 ) );
        }
        // The activity file is written with no lines, so it exists beside the listing but is
        // empty.
        ProgramSupport.write( dir, "case.acf" );
        ProgramSupport.write( dir, "case.btf", btf.toArray( new String[0] ) );
        // The companion files are written before the listing is opened, so they already exist when
        // it is read.
        DataFile df = DesktopSupport.open( ProgramSupport.write( dir, "case.idf", idf.toArray( new String[0] ) ) );

        assertTrue( df instanceof XsdrnDataFile );
        List<String> listed = DesktopSupport.listed();
        assertEquals( 12, listed.size() );
        // The entry for table 3 joins "neutron" with the header text and its count and word. The
        // 27-column padding does not appear in it.
        assertEquals( "neutron table 3 1 zone", listed.get( 3 ) );
        // Table 3 is plotted as "hist:" lines, one per energy group.
        List<double[]> bins = DesktopSupport.plotted( df, 3, "hist:" );
        assertEquals( 2, bins.size() );
        // The first bin holds table 3's first value, 3, between bounds 1e3 and 2e7. The second
        // holds 3.5 between 1e-5 and 1e3. The third value line, 6.5, gives no bin.
        assertArrayEquals( new double[] { 3, 1e3, 2e7 }, new double[] { bins.get( 0 )[1], bins.get( 0 )[4], bins.get( 0 )[5] }, 1e-6 );
        assertArrayEquals( new double[] { 3.5, 1e-5, 1e3 }, new double[] { bins.get( 1 )[1], bins.get( 1 )[4], bins.get( 1 )[5] }, 1e-6 );
    }
}
