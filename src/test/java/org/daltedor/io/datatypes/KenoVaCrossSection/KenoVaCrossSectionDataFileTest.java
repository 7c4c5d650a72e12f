package org.daltedor.io.datatypes.KenoVaCrossSection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.FileHandler;
import org.daltedor.io.ScaleFileSupport;
import org.daltedor.io.datatypes.DataFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A KENO-Va continuous-energy file opened as a set, the way File &gt; Open falls back to
 * it, and a cross section plotted.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class KenoVaCrossSectionDataFileTest
{
    @TempDir
    File dir;

    /**
     * Temperature-independent file of U-235 with one fast MT (fission, given as energy and
     * cross-section pairs). It is little-endian: the reader takes a record count that reads
     * negative in big-endian order (131 = 0x83) as the sign. Header records 6 to 12 hold data.
     */
    @Test
    public void temperatureIndependentFile() throws Exception
    {
        String blank = ScaleFileSupport.text( "", 320 );
        // The first word, 131, matches the 131 blank records written next.
        ScaleFileSupport f = new ScaleFileSupport( true )
            .record( 131, 0, 0 );
        for ( int x = 0; x < 131; x++ )
        {
            f.record( blank );
        }
        f.record( 1, 92235, 0, 92235 ).record( 4, "test" )
            .record( new int[] { 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0 } )
            .record( 235.0, 1.0, 1.0, 1.0, 1.0, 0.0 ).record( 0 );
        for ( int x = 6; x <= 12; x++ )
        {
            // Each of header records 6 to 12 holds its own number and 0.5.
            f.record( x, 0.5 );
        }
        // One fast MT, 18, and an empty thermal list.
        f.record( 92235, 0, 0, 0.0, 0.0, 0, 0, 0, 1, 18 ).record( 92235, 0, 0, 0.0, 0.0, 0, 0, 0, 0 )
            .record( 92235, 0, 0.0, 3, 0 ).record( 1.0, 10.0, 100.0 ).record()
            .record( 92235, 0, 0.0, 0, 3 )
            .record( 18, 0.0, 0.0, 1.0, 100.0, 0, 0, 3, new double[] { 1.0, 5.0, 10.0, 6.0, 100.0, 7.0 } );
        String url = f.write( new File( dir, "u235_0" ) ).toURI().toURL().toString();
        DataFile df = DesktopSupport.awaitNewTab( () -> new FileHandler().openKenovaCrossSectionDataFile( new String[] { url }, true ) );

        assertTrue( df instanceof KenoVaCrossSectionDataFile );
        assertEquals( Arrays.asList( "U-235 fission, T=0.0K" ), DesktopSupport.listed() );
        List<double[]> points = DesktopSupport.plotted( df, 0, "draw:" );
        assertEquals( 3, points.size() );
        // Point 1 is energy 10 with cross section 6.
        assertArrayEquals( new double[] { 10.0, 6.0 }, points.get( 1 ), 1e-9 );
    }
}
