package org.daltedor.io.datatypes.ampx;

import java.io.IOException;
import java.util.ArrayList;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.gui.tree.FilteredJpenoTree;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoItem;

/**
 * One nuclide of an AMPX working library. Its records are the 200-byte directory record, the
 * neutron 1D record (when there are neutron groups), the gamma 1D record (when there are gamma
 * groups) and, when the nuclide has scattering data, one total transfer matrix record per
 * Legendre order over all neutron and gamma groups.
 * The read methods start after the directory record; the find methods and skipAll start at it.
 */
public class AmpxWorkingNuclideRecord 
{
    /**
     * The record is 72 description bytes plus 32 four-byte words: 72 + 32 * 4 = 200 bytes.
     * readDirRecord rejects any other record length.
     */
    private final int DIR_RECORD_LENGTH = 200;
    private final int DESCRIPTION_LENGTH = 72;
    private final int NUMBER_OF_WORDS = 32;
    private final int SIZE_OF_WORD = 4;

    // Positions in words; words[0] is word 19 of the directory record.
    private final int ID = 0;
    /**
     * These are indices into words, not byte offsets, and each must stay below NUMBER_OF_WORDS.
     */
    private final int TOTAL_LENGTH = 4;
    private final int LEGENDRE_ORDER = 5;
    private final int P0_LENGTH = 8;
    private final int N1D = 9;
    private final int MIX = 13;
    private final int NG1D = 22;

    private int[] words;
    private String mix;
    private String nuclide;

    /**
     * Which records the nuclide holds, known once the read methods have run.
     */
    private boolean hasNeu1D;
    private boolean hasGam1D;
    private int totalRecords;

    public AmpxWorkingNuclideRecord()
    {
        words = new int[ NUMBER_OF_WORDS ];
    }

    /**
     * Reads one nuclide directory record (72 description characters and 32 words).
     */
    public AmpxWorkingNuclideRecord readDirRecord( J3DInputStream j3is ) throws IOException
    {
        j3is.readHeader();
        if ( j3is.getHeader() != DIR_RECORD_LENGTH )
        {
            throw new IOException( "Not a nuclide directory record (length " + j3is.getHeader() + ")" );
        }
        String description = j3is.getString( DESCRIPTION_LENGTH );
        words = j3is.getIntArray( NUMBER_OF_WORDS );
        j3is.readFooter();

        // A zero mix word leaves mix null, so the entries of this nuclide carry no mixture label.
        mix = ( words[MIX] != 0 ) ? "mix " + words[MIX] : null;
        nuclide = AmpxNuclideRecord.nuclideName( description, words[ID] );
        return this;
    }

    /**
     * Read pass for the neutron 1D record. It sets hasNeu1D, which skipAll and the find methods
     * use to tell whether that record is in the stream, so it must run before them. With no
     * neutron groups nothing is read.
     */
    public void readNeu1DXSect( J3DInputStream j3is, int igm, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        hasNeu1D = igm > 0;
        if ( hasNeu1D )
        {
            // The find methods pass an entry offset and null lists here; the read pass passes -1
            // and the lists to fill.
            AmpxNuclideRecord.read1DRecord( j3is, words[N1D], igm, -1, mix, nuclide, "Neutron", prof, rxnTree );
        }
    }

    /**
     * Read pass for the gamma 1D record. It sets hasGam1D the same way and must also run before
     * skipAll and the find methods.
     */
    public void readGam1DXSect( J3DInputStream j3is, int ipm, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        hasGam1D = ipm > 0;
        if ( hasGam1D )
        {
            AmpxNuclideRecord.read1DRecord( j3is, words[NG1D], ipm, -1, mix, nuclide, "Gamma", prof, rxnTree );
        }
    }

    /**
     * Reads the L+1 total transfer matrix records. Per Legendre order the entries are neutron,
     * neutron to gamma and gamma when both kinds of groups exist, else the one kind there is.
     */
    public void readTotal2D( J3DInputStream j3is, int igm, int ipm, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        // Example: with LEGENDRE_ORDER 3 and a positive total or P0 length, 4 records follow. When
        // both lengths are zero or negative, none do. skipAll and findTotal2DData rely on this
        // count, so readTotal2D must run first.
        totalRecords = ( Math.max( words[TOTAL_LENGTH], words[P0_LENGTH] ) > 0 ) ? words[LEGENDRE_ORDER] + 1 : 0;
        for ( int l = 0; l < totalRecords; l++ )
        {
            // Only the entries are built here. The matrix words are passed over and read again
            // later by findTotal2DData.
            int length = readTotalHeader( j3is );
            j3is.ignoreBytes( length * SIZE_OF_WORD );
            j3is.readFooter();

            String pOrder = "p" + l;
            if ( igm > 0 )
            {
                AmpxNuclideRecord.add3DEntry( mix, nuclide, "Neutron", "Total n-n", null, pOrder, prof, rxnTree );
            }
            if ( igm > 0 && ipm > 0 )
            {
                AmpxNuclideRecord.add3DEntry( mix, nuclide, "Neutron to Gamma", "Total n-g", null, pOrder, prof, rxnTree );
            }
            if ( ipm > 0 )
            {
                AmpxNuclideRecord.add3DEntry( mix, nuclide, "Gamma", "Total g-g", null, pOrder, prof, rxnTree );
            }
        }
    }

    /**
     * Passes over the whole nuclide, starting at its directory record.
     */
    public void skipAll( J3DInputStream j3is ) throws IOException
    {
        skip1DRecords( j3is );
        // totalRecords stays 0 until readTotal2D has run, so before that only the directory and 1D
        // records are passed over.
        for ( int l = 0; l < totalRecords; l++ )
        {
            j3is.skipRecord();
        }
    }

    /**
     * Returns the neutron 1D entry at offset. The stream must be at this nuclide's directory
     * record.
     */
    public double[] findNeu1DData( J3DInputStream j3is, int offset, int igm ) throws IOException, JavapenoException
    {
        // Passes the directory record; the neutron 1D record follows it directly.
        j3is.skipRecord();
        return found( AmpxNuclideRecord.read1DRecord( j3is, words[N1D], igm, offset, mix, nuclide, null, null, null ), offset );
    }

    /**
     * Returns the gamma 1D entry at offset. The stream must be at this nuclide's directory record.
     */
    public double[] findGam1DData( J3DInputStream j3is, int offset, int ipm ) throws IOException, JavapenoException
    {
        j3is.skipRecord();
        if ( hasNeu1D )
        {
            j3is.skipRecord();
        }
        return found( AmpxNuclideRecord.read1DRecord( j3is, words[NG1D], ipm, offset, mix, nuclide, null, null, null ), offset );
    }

    /**
     * @param offset entry of the nuclide's matrices; with both kinds of groups, offset / 3 is the
     *               Legendre order and offset % 3 picks neutron, neutron to gamma or gamma
     * @return the part of the total matrix, groups counted from 1 within each kind
     */
    public J3DData findTotal2DData( J3DInputStream j3is, int offset, int igm, int ipm ) throws IOException, JavapenoException
    {
        // Example with both kinds of groups: offset 7 is Legendre order 7 / 3 = 2, part 7 % 3 = 1
        // (neutron to gamma). With one kind, offset is the Legendre order itself.
        int perOrder = ( igm > 0 && ipm > 0 ) ? 3 : 1;
        // With totalRecords 3 and both kinds, offsets 0 to 8 pass this check and 9 throws.
        if ( offset / perOrder >= totalRecords )
        {
            throw new JavapenoException( "No total matrix " + offset + " for " + nuclide );
        }
        skip1DRecords( j3is );
        for ( int l = 0; l < offset / perOrder; l++ )
        {
            j3is.skipRecord();
        }
        int length = readTotalHeader( j3is );
        // Each record holds the full square matrix over all igm + ipm groups.
        double[][] all = AmpxNuclideRecord.readMagicWords( j3is, length, igm + ipm, igm + ipm );
        j3is.readFooter();

        // Source and sink ranges: neutron groups are 0..igm-1, gamma groups igm..igm+ipm-1.
        int sourceStart = 0, sources = igm + ipm, sinkStart = 0, sinks = igm + ipm;
        // Example with igm 3 and ipm 2: part 0 is rows 0-2 by columns 0-2, part 1 is rows 0-2 by
        // columns 3-4, and part 2 is rows 3-4 by columns 3-4.
        if ( perOrder == 3 )
        {
            switch ( offset % 3 )
            {
                case 0: sources = igm; sinks = igm; break;
                case 1: sources = igm; sinkStart = igm; sinks = ipm; break;
                default: sourceStart = igm; sources = ipm; sinkStart = igm; sinks = ipm; break;
            }
        }
        double[][] part = new double[ sources ][ sinks ];
        for ( int x = 0; x < sources; x++ )
        {
            System.arraycopy( all[sourceStart + x], sinkStart, part[x], 0, sinks );
        }
        return AmpxNuclideRecord.toJ3DData( part );
    }

    /**
     * Turns a null result from read1DRecord into an exception that names the offset and the
     * nuclide.
     */
    private double[] found( double[] data, int offset ) throws JavapenoException
    {
        if ( data == null )
        {
            throw new JavapenoException( "No entry " + offset + " for " + nuclide );
        }
        return data;
    }

    /**
     * Passes over the directory record and the 1D records.
     */
    private void skip1DRecords( J3DInputStream j3is ) throws IOException
    {
        j3is.skipRecord();
        if ( hasNeu1D )
        {
            j3is.skipRecord();
        }
        if ( hasGam1D )
        {
            j3is.skipRecord();
        }
    }

    /**
     * Reads the header and the leading word count of a total matrix record.
     *
     * @return the number of data words that follow
     */
    private int readTotalHeader( J3DInputStream j3is ) throws IOException
    {
        j3is.readHeader();
        int length = j3is.getInt();
        // The byte length also counts the leading count word, so 10 data words need a 44-byte
        // record. A negative count is rejected before anything is skipped or read.
        if ( length < 0 || j3is.getHeader() != ( length + 1 ) * SIZE_OF_WORD )
        {
            throw new IOException( "Total matrix record of " + j3is.getHeader() + " bytes holds " + length + " words (" + nuclide + ")" );
        }
        return length;
    }
}
