package org.daltedor.io.datatypes.coverx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.ScaleFileSupport;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A COVERX covariance library opened through File &gt; Open; its matrices are named by
 * nuclide symbol and reaction name and read for the 3D plot.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class CoverxDataFileTest
{
    @TempDir
    File dir;

    /** Little-endian library of 2 groups and two full 2x2 matrices, stored column by column. */
    @Test
    public void covarianceLibrary() throws Exception
    {
        int[] band = { 2, 1, 2, 2, 2 };
        // Three group bounds, 2e7, 1e3 and 1e-5, give 2 groups. The last entry of each matrix
        // header matches the number of value records after the band record: 1 here and 2 in
        // matrixInTwoBlocks.
        File file = new ScaleFileSupport( true )
            .record( ScaleFileSupport.text( "COVERX TEST", 40 ) ).record( 2, 2, 0, 1, 0, 2, 0 ).record( 2e7f, 1e3f, 1e-5f )
            .record( 92235, 18, 92235, 18, 1 ).record( band ).record( 0.01f, 0.002f, 0.002f, 0.04f )
            .record( 92235, 18, 92235, 102, 1 ).record( band ).record( 0.1f, 0.2f, 0.3f, 0.4f )
            .write( new File( dir, "cov.lib" ) );
        DataFile df = DesktopSupport.open( file );

        // Matrices are named by nuclide symbol and reaction: MT 18 is listed as fission and MT 102
        // as n,gamma.
        assertEquals( Arrays.asList( "U-235-fission to U-235-fission", "U-235-fission to U-235-n,gamma" ),
                      DesktopSupport.listed() );
        J3DData data = df.getProfile( 1 ).getProfile3d();
        assertEquals( 2, data.getXBins() );
        // Values are stored column by column. 0.1, 0.2 is column 0 and 0.3, 0.4 is column 1, so
        // row 0 reads 0.1, 0.3.
        assertArrayEquals( new double[] { 0.1, 0.3 }, data.getData()[0], 1e-6 );
        assertArrayEquals( new double[] { 0.2, 0.4 }, data.getData()[1], 1e-6 );
    }

    /** A matrix stored in two blocks, one column each: the first keeps its values after the second is read. */
    @Test
    public void matrixInTwoBlocks() throws Exception
    {
        int[] band = { 2, 1, 0, 1, 1, 0, 1, 2, 2, 1 };
        File file = new ScaleFileSupport( true )
            .record( ScaleFileSupport.text( "COVERX TEST", 40 ) ).record( 2, 2, 0, 1, 0, 1, 0 ).record( 2e7f, 1e3f, 1e-5f )
            .record( 92235, 18, 92235, 18, 2 ).record( band ).record( 0.01f, 0.002f ).record( 0.003f, 0.04f )
            .write( new File( dir, "blocks.lib" ) );
        DataFile df = DesktopSupport.open( file );

        J3DData data = df.getProfile( 0 ).getProfile3d();
        // Block one fills column 0 with 0.01, 0.002 and block two fills column 1 with 0.003, 0.04.
        // Row 0 then holds one value from each block.
        assertArrayEquals( new double[] { 0.01, 0.003 }, data.getData()[0], 1e-6 );
        assertArrayEquals( new double[] { 0.002, 0.04 }, data.getData()[1], 1e-6 );
    }
}
