/*
 * Builds small AMPX master and working libraries byte by byte with ScaleFileSupport, opens them as
 * the desktop would, and checks the reaction labels, the 1D group values and the transfer matrices
 * read back. Directory records come from dirRecord and matrix words from matrix. Every matrix
 * value encodes its source and sink groups, so assertMatrix can check any sub-block from its
 * offsets alone. The energy-bounds, P-order and graph-type checks depend on which profile was
 * plotted or read just before them.
 */
package org.daltedor.io.datatypes.ampx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.daltedor.io.DesktopSupport;
import org.daltedor.io.ScaleFileSupport;
import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.javapeno.javapeno2d.JavapenoPanel;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * AMPX master and working libraries opened through File &gt; Open, their reaction
 * lists, 1D reactions plotted in 2D and transfer matrices read for the 3D plot.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class AmpxDataFileTest
{
    @TempDir
    File dir;

    /** Directory record: 72 description chars, then words 19..50 given as word, value pairs. */
    private static Object[] dirRecord( String description, int... wordValues )
    {
        // Slot 0 holds word 19 and slot 31 holds word 50. A word number outside 19..50 throws
        // ArrayIndexOutOfBoundsException, and words not given stay 0.
        int[] words = new int[32];
        // The x + 1 bound drops an unpaired trailing word number instead of reading past the
        // array.
        for ( int x = 0; x + 1 < wordValues.length; x += 2 )
        {
            // For example, the pair 19, 92235 sets words[0] to 92235.
            words[wordValues[x] - 19] = wordValues[x + 1];
        }
        // The description is padded or cut to 72 chars, so the record is 72 bytes of text followed
        // by 32 four-byte words.
        return new Object[] { ScaleFileSupport.text( description, 72 ), words };
    }

    /**
     * Magic-word matrix data (optionally led by its word count) in which every sink group is fed
     * by all sources; the value for source s and sink k is 10 s + k + add.
     */
    private static Object[] matrix( boolean counted, int sources, int sinks, int add )
    {
        // Each sink takes one magic word plus one value per source, and the optional count adds
        // one word. For example, matrix(true, 3, 2, 200) has 2 * 4 + 1 = 9 words.
        Object[] words = new Object[sinks * ( sources + 1 ) + ( counted ? 1 : 0 )];
        int w = 0;
        if ( counted )
        {
            // The count leaves itself out, so it is 8 in that example.
            words[w++] = words.length - 1;
        }
        for ( int sink = 1; sink <= sinks; sink++ )
        {
            // The magic word carries the source count in its thousands and the sink number in its
            // units: 3 sources and sink 2 give 1003002.
            words[w++] = 1000000 + sources * 1000 + sink;
            // Sources are written from the highest down. For sink 1 with 3 sources and add 0, the
            // words after the magic word are 31, 21, 11.
            for ( int source = sources; source >= 1; source-- )
            {
                // The value is stored as a Float so that ScaleFileSupport writes it as a 4-byte
                // float word, while the magic word and the count stay Integer words.
                words[w++] = (float) ( 10 * source + sink + add );
            }
        }
        return words;
    }

    /**
     * Writes the file's first record: word 1, then nnuc, igm and ipm at word positions 2, 3 and 6
     * with zeros elsewhere, then a 60-char title. master and working pass ipm 2 and write a gamma
     * bounds record; footerMismatchIsAnError passes 0 and writes none.
     */
    private static ScaleFileSupport header( boolean littleEndian, int nnuc, int igm, int ipm )
    {
        return new ScaleFileSupport( littleEndian ).record( 1, nnuc, igm, 0, 0, ipm, 0, 0, 0, 0,
                                                          ScaleFileSupport.text( "TEST LIB   for a test", 60 ) );
    }

    /**
     * These are four bounds for the 3 neutron groups, followed by zero words. masterLibrary
     * expects getEnergyBounds to return only the four nonzero values.
     */
    private static final float[] NEUTRON_BOUNDS = { 2e7f, 1e5f, 1f, 1e-5f, 0f, 0f, 0f, 0f };
    /**
     * These are three bounds for the 2 gamma groups, followed by zero words.
     */
    private static final float[] GAMMA_BOUNDS = { 1e7f, 1e6f, 1e4f, 0f, 0f, 0f };

    /**
     * Master library (3 neutron, 2 gamma groups): U-235 with Bondarenko data, resonances and
     * every category; O-16 in mixture 3 with a 1D reaction and a P0 matrix.
     */
    private File master() throws IOException
    {
        Object[] u235 = dirRecord( "U-235 test", 19, 92235, 20, 1, 22, 2, 23, 1, 25, 1, 26, 1, 27, 1, 37, 1, 38, 1, 39, 1 );
        Object[] o16 = dirRecord( "O-16", 19, 8016, 22, 1, 23, 1, 32, 3 );
        // This is a big-endian header for 2 nuclides, then both directory records, then the
        // neutron and gamma bounds. Each nuclide's data then starts with its own directory record
        // repeated.
        ScaleFileSupport f = header( false, 2, 3, 2 ).record( u235 ).record( o16 )
            .record( NEUTRON_BOUNDS ).record( GAMMA_BOUNDS );
        // The record 1f, 5f, 6f, 7f, 18f, 1.5f, 2.5f, 3.5f holds two 1D reactions, each an MT
        // followed by 3 group values. The second word of each record that leads a matrix equals
        // that matrix's word count without its count word: 12 for 3 sinks of 4 words, 8 for the
        // counted 3x2 matrix, and 6 for the 2x2 one.
        f.record( u235 ).record( 1e10f, 293.6f, 1e-5f, 2e7f ).record( new int[] { 1, 1, 3, 0, 0, 0 } )
            .record( 1f, 2f, 3f ).record( 1f, 1f, 1f ).record( "resonance data" )
            .record( 1f, 5f, 6f, 7f, 18f, 1.5f, 2.5f, 3.5f )
            .record( 2, 12, 1, 1 ).record( 293.6f ).record( matrix( false, 3, 3, 0 ) ).record( matrix( false, 3, 3, 100 ) )
            .record( 102, 8, 0, 0 ).record( matrix( true, 3, 2, 200 ) )
            .record( 501f, 0.5f, 0.25f )
            .record( 504, 6, 0, 0 ).record( matrix( false, 2, 2, 300 ) );
        // The O-16 block holds one 1D n,gamma record and one uncounted 3x3 matrix with add 400;
        // the labels list it under mixture 3.
        f.record( o16 ).record( 102f, 0.1f, 0.2f, 0.3f ).record( 2, 12, 0, 0 ).record( matrix( false, 3, 3, 400 ) );
        return f.write( new File( dir, "master.lib" ) );
    }

    /**
     * Working library, little-endian: O-16 in mixture 3 with one 1D reaction per particle and
     * P0, P1 total matrices over all 5 groups.
     */
    private File working() throws IOException
    {
        Object[] o16 = dirRecord( "O-16", 19, 8016, 23, 30, 24, 1, 28, 1, 32, 3, 41, 1 );
        // This file is little-endian, and both bounds records come before the directory record,
        // unlike master. MT 2 has 3 neutron values and MT 502 has 2 gamma values. The two counted
        // 5x5 matrices, with add 0 and add 100, span all 3 neutron groups plus the 2 gamma groups.
        return header( true, 1, 3, 2 ).record( NEUTRON_BOUNDS ).record( GAMMA_BOUNDS ).record( o16 )
            .record( o16 ).record( 2f, 4f, 5f, 6f ).record( 502f, 0.7f, 0.8f )
            .record( matrix( true, 5, 5, 0 ) ).record( matrix( true, 5, 5, 100 ) )
            .write( new File( dir, "working.lib" ) );
    }

    /**
     * A fresh panel with no parent plots reaction index of df. The profile's boxed values are then
     * unboxed into a double[] for assertArrayEquals.
     */
    private static double[] plotted( DataFile df, int index ) throws Exception
    {
        JavapenoPanel panel = new JavapenoPanel( null );
        panel.addProfile( df, index );
        return Arrays.stream( panel.getProfileAt( 0 ).getProfile() ).mapToDouble( Double::doubleValue ).toArray();
    }

    /** Reads a matrix as Plot3DBuilder.addAmpxProfile does. */
    private static J3DData matrixOf( AmpxDataFile adf, int index ) throws Exception
    {
        // Each call opens its own stream on the file URL and closes it, so matrices can be read in
        // any order without sharing a read position.
        try ( J3DInputStream j3is = new J3DInputStream( new java.net.URL( adf.getFileURL() ).openStream() ) )
        {
            return new Ampx3DProfile( adf, index, null ).read( j3is, index );
        }
    }

    /** The matrix holds 10 s + k + add for source s (x, from 1) and sink k (y, from 1). */
    private static void assertMatrix( J3DData data, int sources, int sinks, int firstSource, int firstSink, int add )
    {
        // X bins count sources and y bins count sinks.
        assertEquals( sources, data.getXBins() );
        assertEquals( sinks, data.getYBins() );
        for ( int x = 0; x < sources; x++ )
        {
            for ( int y = 0; y < sinks; y++ )
            {
                // For example, in workingLibrary index 6 starts at source 1 and sink 4, so
                // data[0][0] must be 10 * 1 + 4 + 100 = 114.
                assertEquals( 10 * ( x + firstSource ) + y + firstSink + add, data.getData()[x][y], 1e-3 );
            }
        }
    }

    private static void assertLabels( DataFile df, String... labels )
    {
        JpenoItem[] rxns = df.getRxns();
        assertEquals( labels.length, rxns.length );
        for ( int x = 0; x < labels.length; x++ )
        {
            assertEquals( labels[x], rxns[x].getText() );
            // Each item's index must equal its position, because plotted and matrixOf address
            // reactions by that number.
            assertEquals( x, rxns[x].getIndex() );
        }
        // The reaction tree must hold exactly one leaf per label.
        assertEquals( labels.length, ( (AmpxDataFile) df ).getRxnTree().getTreeLeafCount() );
    }

    @Test
    public void masterLibrary() throws Exception
    {
        AmpxDataFile adf = (AmpxDataFile) DesktopSupport.open( master() );
        // A matrix reaction gets one label per Legendre order, as elastic p0 and p1 do from the
        // 12-word matrix pair. Each 1D reaction gets one label, which makes nine labels in all.
        assertLabels( adf, " U-235 test MT 1 total", " U-235 test MT 18 fission", " U-235 test MT 2 elastic 293.6K p0",
                      " U-235 test MT 2 elastic 293.6K p1", " U-235 test MT 102 n,gamma p0", " U-235 test MT 501 photon-total",
                      " U-235 test MT 504 incoherent p0", "mix 3 O-16 MT 102 n,gamma", "mix 3 O-16 MT 2 elastic p0" );

        // Index 1 is MT 18, whose values are the second triple in the 1D record.
        assertArrayEquals( new double[] { 1.5, 2.5, 3.5 }, plotted( adf, 1 ), 1e-6 );
        // The energy bounds follow the last plotted reaction. They are neutron bounds here, after
        // a neutron reaction, and gamma bounds two lines down, after photon-total at index 5 is
        // plotted. These lines must therefore stay in this order.
        assertArrayEquals( new double[] { 2e7, 1e5, 1, 1e-5 }, adf.getEnergyBounds(), 1e-2 );
        assertArrayEquals( new double[] { 0.5, 0.25 }, plotted( adf, 5 ), 1e-6 );
        assertArrayEquals( new double[] { 1e7, 1e6, 1e4 }, adf.getEnergyBounds(), 1e-2 );
        assertArrayEquals( new double[] { 0.1, 0.2, 0.3 }, plotted( adf, 7 ), 1e-6 );

        // Index 3 is elastic p1, the second matrix with add 100; reading it sets the P order to
        // P1.
        assertMatrix( matrixOf( adf, 3 ), 3, 3, 1, 1, 100 );
        assertEquals( AmpxDataFile.POrder.P1, adf.getPOrder() );
        // This is the counted 3x2 n,gamma matrix; reading it sets the graph type to
        // neutron-to-gamma.
        assertMatrix( matrixOf( adf, 4 ), 3, 2, 1, 1, 200 );
        assertEquals( AmpxDataFile.GraphType.NEUTRON2GAMMA, adf.getGraphType() );
        assertMatrix( matrixOf( adf, 6 ), 2, 2, 1, 1, 300 );
        assertMatrix( matrixOf( adf, 8 ), 3, 3, 1, 1, 400 );
    }

    @Test
    public void workingLibrary() throws Exception
    {
        AmpxDataFile adf = (AmpxDataFile) DesktopSupport.open( working() );
        assertTrue( adf instanceof AmpxWorkingDataFile );
        assertLabels( adf, "mix 3 O-16 MT 2 elastic", "mix 3 O-16 MT 502 coherent",
                      "mix 3 O-16 Total n-n p0", "mix 3 O-16 Total n-g p0", "mix 3 O-16 Total g-g p0",
                      "mix 3 O-16 Total n-n p1", "mix 3 O-16 Total n-g p1", "mix 3 O-16 Total g-g p1" );

        assertArrayEquals( new double[] { 4, 5, 6 }, plotted( adf, 0 ), 1e-6 );
        assertArrayEquals( new double[] { 0.7, 0.8 }, plotted( adf, 1 ), 1e-6 );
        // neutron to gamma part of the P1 matrix: neutron sources 1..3, gamma sinks 4..5
        assertMatrix( matrixOf( adf, 6 ), 3, 2, 1, 4, 100 );
        assertEquals( AmpxDataFile.GraphType.NEUTRON2GAMMA, adf.getGraphType() );
        // This is the gamma-to-gamma part of the P1 matrix, with sources and sinks 4..5, so
        // data[0][0] is 10 * 4 + 4 + 100 = 144.
        assertMatrix( matrixOf( adf, 7 ), 2, 2, 4, 4, 100 );
    }

    /** Refresh Datafile reads the library again into the same tree; the entries keep their data. */
    @Test
    public void reloadedMasterLibrary() throws Exception
    {
        AmpxDataFile adf = (AmpxDataFile) DesktopSupport.open( master() );
        // A second read must neither duplicate nor renumber entries: index 4 stays 4, and the tree
        // still has 9 leaves, not 18.
        adf.reloadFile();
        assertEquals( 4, adf.getRxns()[4].getIndex() );
        assertEquals( 9, adf.getRxnTree().getTreeLeafCount() );
        assertMatrix( matrixOf( adf, 4 ), 3, 2, 1, 1, 200 );
    }

    /** A record whose trailing length differs from its leading one stops the read. */
    @Test
    public void footerMismatchIsAnError() throws Exception
    {
        Object[] o16 = dirRecord( "O-16", 19, 8016, 22, 1 );
        // The 1D record has a 16-byte payload but a trailing marker of 12, so the read fails when
        // it reaches that record.
        File file = header( false, 1, 3, 0 ).record( o16 ).record( NEUTRON_BOUNDS ).record( o16 )
            .recordWithFooter( 12, 102f, 0.1f, 0.2f, 0.3f ).write( new File( dir, "bad.lib" ) );
        try ( J3DInputStream j3is = new J3DInputStream( new FileInputStream( file ) ) )
        {
            // The file is read directly rather than through the desktop, so the IOException
            // reaches assertThrows.
            IOException e = assertThrows( IOException.class, () -> new AmpxDataFile( file.toURI().toURL().toString() ).read( j3is ) );
            assertTrue( e.getMessage().contains( "Header and Footer do not match" ) );
        }
    }
}
