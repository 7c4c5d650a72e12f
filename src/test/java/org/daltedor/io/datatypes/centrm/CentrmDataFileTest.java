/*
 * Writes small CENTRM files, opens them and checks the listed reaction labels and the points sent
 * to the plot under the "draw:" command. The pointwise file is binary and built with
 * ScaleFileSupport; the flux and macroscopic tables are text files written with
 * ProgramSupport.write. assertPoints compares point lists in order, so the tests also fix the
 * order in which points are drawn. On a log axis, negative values are drawn as magnitudes after
 * the positive points.
 */
package org.daltedor.io.datatypes.centrm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.ScaleFileSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.ProgramSupport;
import org.daltedor.io.datatypes.centrm.crosssection.CentrmCrossSectionDataFile;
import org.daltedor.io.datatypes.centrm.fluxtab1.CentrmFluxTab1DataFile;
import org.daltedor.io.datatypes.centrm.macroscopiccrosssection.CentrmMacroscopicCrossSectionDataFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * CENTRM pointwise cross sections (binary), flux "tab1" and macroscopic cross section
 * tables (text) opened and plotted.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class CentrmDataFileTest
{
    @TempDir
    File dir;

    /**
     * The sizes are compared first, so a missing or extra point fails here rather than on an
     * index.
     */
    private static void assertPoints( double[][] expected, List<double[]> points )
    {
        assertEquals( expected.length, points.size() );
        for ( int x = 0; x < expected.length; x++ )
        {
            assertArrayEquals( expected[x], points.get( x ), 1e-6 );
        }
    }

    /**
     * Little-endian file of U-235 (MT 1 at 293.6 K, MT 18 at 293.6 and 600 K) and O-16 (MT 2 at
     * 300 K); the second nuclide's profile needs the first one skipped.
     */
    @Test
    public void pointwiseCrossSections() throws Exception
    {
        // The records after the first hold one word or double per nuclide, two here. oxygen()
        // writes the same layout with one value each.
        ScaleFileSupport f = new ScaleFileSupport( true )
            .record( 1, 2, 2, 2, 3, ScaleFileSupport.text( "", 40 ), ScaleFileSupport.text( "CENTRM TEST", 72 ) )
            .record( 92235, 8016 ).record( 9228, 825 ).record( 2, 1 );
        for ( int x = 0; x < 5; x++ )
        {
            f.record( 2e7, 2e7 );
        }
        for ( int x = 0; x < 7; x++ )
        {
            f.record( 0, 0 );
        }
        f.record( 0 );
        // U-235 lists MT 1 and MT 18 with temperatures 293.6, 293.6 and 600 K, and two energy
        // grids of 3 and 2 points, matching the trailing 3, 2. Then come 15, 12, 11 on the 3-point
        // grid, followed by one pair per fission temperature on the 2-point grid.
        f.record( ScaleFileSupport.text( "U-235", 72 ), 1, 92235, 2, 1, 2, 0, 0, ScaleFileSupport.text( "", 24 ),
                  1, 18, 293.6f, 293.6f, 600f, 3, 2 )
         .record( 1.0, 10.0, 100.0 ).record( 1.0, 100.0 )
         .record( 15.0, 12.0, 11.0 ).record( 2.0, 1.5 ).record( 2.5, 1.75 );
        f.record( ScaleFileSupport.text( "O-16", 72 ), 2, 8016, 1, 1, 0, 0, ScaleFileSupport.text( "", 24 ),
                  2, 300f, 2 )
         .record( 1.0, 1000.0 ).record( 3.8, 3.7 );
        DataFile df = DesktopSupport.open( f.write( new File( dir, "xs.dat" ) ) );

        assertTrue( df instanceof CentrmCrossSectionDataFile );
        assertEquals( Arrays.asList( "U-235 total 293.6K", "U-235 fission 293.6K", "U-235 fission 600.0K", "O-16 elastic 300.0K" ),
                      DesktopSupport.listed() );
        // Index 2 is fission at 600 K, the last value record of U-235: 2.5 at 1 eV and 1.75 at 100
        // eV.
        assertPoints( new double[][] { { 1, 2.5 }, { 100, 1.75 } }, DesktopSupport.plotted( df, 2, "draw:" ) );
        assertPoints( new double[][] { { 1, 3.8 }, { 1000, 3.7 } }, DesktopSupport.plotted( df, 3, "draw:" ) );
    }

    /** Little-endian file of O-16 elastic at 300 K with the given values at 1, 10 and 100 eV. */
    private File oxygen( double... values ) throws Exception
    {
        ScaleFileSupport f = new ScaleFileSupport( true )
            .record( 1, 1, 1, 1, 3, ScaleFileSupport.text( "", 40 ), ScaleFileSupport.text( "CENTRM TEST", 72 ) )
            .record( 8016 ).record( 825 ).record( 1 );
        for ( int x = 0; x < 5; x++ )
        {
            f.record( 2e7 );
        }
        for ( int x = 0; x < 7; x++ )
        {
            f.record( 0 );
        }
        f.record( 0 );
        // values is a double[], which Java passes to Object... as a single element, so it is
        // written as one record through the double[] branch.
        f.record( ScaleFileSupport.text( "O-16", 72 ), 1, 8016, 1, 1, 0, 0, ScaleFileSupport.text( "", 24 ), 2, 300f, 3 )
         .record( 1.0, 10.0, 100.0 ).record( values );
        return f.write( new File( dir, "o16.dat" ) );
    }

    /** On a log axis a negative point is drawn, as its magnitude, in the negative dataset. */
    @Test
    public void pointwiseNegativeValueOnLogAxis() throws Exception
    {
        DataFile df = DesktopSupport.open( oxygen( 2.0, -1.5, 1.0 ) );

        // With 2, -1.5 and 1 at 1, 10 and 100 eV, the positive points come first, and the point at
        // 10 eV follows with the value 1.5.
        assertPoints( new double[][] { { 1, 2 }, { 100, 1 }, { 10, 1.5 } }, DesktopSupport.plotted( df, 0, "draw:", false, true ) );
    }

    /** Per unit lethargy a point is divided by ln(E[g+1]/E[g]); the last point has no next energy. */
    @Test
    public void pointwisePerUnitLethargy() throws Exception
    {
        DataFile df = DesktopSupport.open( oxygen( 2.0, 3.0, 4.0 ) );

        // With 2, 3 and 4, the points are 2 / ln(10 / 1) at 1 eV and 3 / ln(100 / 10) at 10 eV.
        // The 100 eV point is dropped, which leaves two points.
        assertPoints( new double[][] { { 1, 2 / Math.log( 10 ) }, { 10, 3 / Math.log( 10 ) } }, DesktopSupport.plotted( df, 0, "draw:", true, true ) );
    }

    @Test
    public void fluxTab1() throws Exception
    {
        // Zone 2's two pairs share one line, while zone 1's three pairs run over two lines; only
        // zone 2 is plotted below.
        DataFile df = DesktopSupport.open( ProgramSupport.write( dir, "flux.tab1",
            "zone = 1 fuel", "points 3", "energy flux", "2.0e7 1.0 1.0e3 2.0", "1.0e-5 3.0",
            "zone = 2 moderator", "points 2", "energy flux", "2.0e7 4.0 1.0e-5 5.0" ) );

        assertTrue( df instanceof CentrmFluxTab1DataFile );
        assertEquals( Arrays.asList( "zone 1", "zone 2" ), DesktopSupport.listed() );
        // The points keep file order, from 2e7 down to 1e-5.
        assertPoints( new double[][] { { 2e7, 4 }, { 1e-5, 5 } }, DesktopSupport.plotted( df, 1, "draw:" ) );
    }

    /** The macroscopic reader is known only to the 2D plot, so it is read directly. */
    @Test
    public void macroscopicCrossSections() throws Exception
    {
        File file = ProgramSupport.write( dir, "macro.txt",
            "zone = fuel number of points 2", "energy sigma", "1.0e-5 0.5 2.0e7 0.25",
            "zone = clad number of points 3", "energy sigma", "1.0e-5 0.1 1.0 0.2", "2.0e7 0.3" );
        CentrmMacroscopicCrossSectionDataFile df = new CentrmMacroscopicCrossSectionDataFile( file.toURI().toURL().toString() );
        try ( FileInputStream in = new FileInputStream( file ) )
        {
            df.read( in );
        }

        // The label keeps only "zone = clad", without the point-count text.
        assertEquals( "zone = clad", df.getRxns()[1].getText() );
        // Clad's three points span two lines of the file.
        assertPoints( new double[][] { { 1e-5, 0.1 }, { 1, 0.2 }, { 2e7, 0.3 } }, DesktopSupport.plotted( df, 1, "draw:" ) );
    }

    /** On a log axis a negative last point is drawn, as its magnitude, in the negative dataset. */
    @Test
    public void macroscopicNegativeLastPointOnLogAxis() throws Exception
    {
        File file = ProgramSupport.write( dir, "macro.txt", "zone = fuel number of points 2", "energy sigma", "1.0e-5 0.5 2.0e7 -0.25" );
        CentrmMacroscopicCrossSectionDataFile df = new CentrmMacroscopicCrossSectionDataFile( file.toURI().toURL().toString() );
        try ( FileInputStream in = new FileInputStream( file ) )
        {
            df.read( in );
        }

        // The value -0.25 at 2e7 is plotted as 0.25, and since it is already the last point it
        // keeps its place.
        assertPoints( new double[][] { { 1e-5, 0.5 }, { 2e7, 0.25 } }, DesktopSupport.plotted( df, 0, "draw:", false, true ) );
    }
}
