package org.daltedor.io.datatypes.ampx;

import java.io.IOException;
import java.util.ArrayList;

import org.daltedor.io.J3DInputStream;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.gui.tree.FilteredJpenoTree;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;
import org.daltedor.javapeno.utilities.JpenoUtilities;

/**
 * One nuclide of an AMPX master library. The nuclide starts with a 200-byte directory record
 * (72 description characters and 32 words), followed by the Bondarenko records, the resonance
 * record, the neutron 1D cross sections, the neutron transfer matrices, the neutron to gamma
 * production matrices, the gamma 1D cross sections and the gamma transfer matrices.
 * The read methods add one entry per 1D reaction and one per matrix (reaction, temperature and
 * Legendre order) to both the flat list and the tree, in the same order. The find methods start
 * at the directory record of the nuclide and return the values of one entry of a category.
 */
public class AmpxNuclideRecord 
{
    /**
     * 72 description bytes plus 32 words of 4 bytes each: 72 + 128 = 200.
     */
    private final int DIR_RECORD_LENGTH = 200;
    private final int DESCRIPTION_LENGTH = 72;
    private final int NUMBER_OF_WORDS = 32;
    private final int SIZE_OF_WORD = 4;

    // Positions in words; words[0] is word 19 of the directory record.
    private final int ID = 0;
    private final int NRES = 1;
    private final int NUNR = 2;
    private final int N1D = 3;
    private final int N2D = 4;
    private final int NG1D = 6;
    private final int NG2D = 7;
    private final int NPROD = 8;
    private final int MIX = 13;
    private final int NBOND = 18;
    private final int NSIG0 = 19;
    private final int NTEMP = 20;

    private final String NEUTRON = "Neutron";
    private final String GAMMA = "Gamma";
    private final String NEUTRON_TO_GAMMA = "Neutron to Gamma";

    private int[] words;
    private String mix;
    private String nuclide;

    public AmpxNuclideRecord()
    {
        // words is all zeros until a directory record is read, so the read methods then find every
        // category empty and read nothing.
        words = new int[ NUMBER_OF_WORDS ];
    }

    /**
     * Reads the nuclide directory record. A record whose length is not 200 bytes is no directory
     * record; then only its length has been read when the exception is thrown.
     *
     * @param firstProbe true for the first probe of a library with 49 neutron groups; the record
     *                   is read the same way
     */
    public AmpxNuclideRecord readDirRecord( J3DInputStream j3is, boolean firstProbe ) throws IOException, JavapenoException
    {
        j3is.readHeader();
        if ( j3is.getHeader() != DIR_RECORD_LENGTH )
        {
            throw new JavapenoException( "Not a nuclide directory record (length " + j3is.getHeader() + ")" );
        }
        String description = j3is.getString( DESCRIPTION_LENGTH );
        words = j3is.getIntArray( NUMBER_OF_WORDS );
        j3is.readFooter();

        // MIX 0 means no mixture: mix stays null and entry labels start with an empty mixture.
        mix = ( words[MIX] != 0 ) ? "mix " + words[MIX] : null;
        // nuclide is set only here, and the exception messages of the later reads name it.
        nuclide = nuclideName( description, words[ID] );
        return this;
    }

    /**
     * Passes over the Bondarenko records: the record of sigma-zero values, temperatures and
     * energy limits, then the set directory (MT, NF, NL, ORDER, IOFF, NZ of each set) and per set
     * an infinite dilution record and a factor record. No entries are added.
     *
     * @param igm number of neutron groups; the groups NF..NL of a set must lie within them
     */
    public void readBon( J3DInputStream j3is, int igm ) throws IOException
    {
        int nbond = words[NBOND];
        int nsig0 = words[NSIG0];
        int ntemp = words[NTEMP];

        // The first record holds nsig0 + ntemp + 2 words, so 4 sigma-zeros and 3 temperatures give
        // 9 words, 36 bytes. The record is absent when both counts are 0.
        if ( nsig0 > 0 || ntemp > 0 )
        {
            skipRecord( j3is, ( nsig0 + ntemp + 2 ) * SIZE_OF_WORD );
        }
        if ( nbond > 0 )
        {
            // The set directory is stored by column: nbond MTs, then nbond NFs, then nbond NLs and
            // so on. Set x therefore has NF at nbond + x and NL at 2 * nbond + x.
            expectHeader( j3is, 6 * nbond * SIZE_OF_WORD );
            int[] sets = j3is.getIntArray( 6 * nbond );
            j3is.readFooter();

            for ( int x = 0; x < nbond; x++ )
            {
                // NF 5 and NL 20 give 16 groups. The range is checked before it sizes the two
                // record lengths, so a reversed range cannot give a zero or negative length.
                int groups = sets[2 * nbond + x] - sets[nbond + x] + 1;
                if ( groups < 1 || groups > igm )
                {
                    throw new IOException( "Invalid Bondarenko group range in set " + ( x + 1 ) );
                }
                skipRecord( j3is, groups * SIZE_OF_WORD );
                // The factor record holds nsig0 * ntemp values per group: 4 * 3 * 16 = 192 words,
                // 768 bytes.
                skipRecord( j3is, nsig0 * ntemp * groups * SIZE_OF_WORD );
            }
        }
    }

    /**
     * Passes over the resonance record, present when there are resolved or unresolved
     * resonance parameters.
     */
    public void readResonance( J3DInputStream j3is ) throws IOException
    {
        if ( words[NRES] != 0 || words[NUNR] != 0 )
        {
            // The length of this record is not checked.
            j3is.skipRecord();
        }
    }

    public void readNeu1DXSect( J3DInputStream j3is, int igm, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        // Offset -1 matches no reaction, so the whole record is read, every reaction gets an
        // entry, and the null return is dropped.
        read1D( j3is, words[N1D], igm, NEUTRON, -1, prof, rxnTree );
    }

    public void readNeu2DScat( J3DInputStream j3is, int igm, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        read2D( j3is, words[N2D], false, NEUTRON, igm, igm, -1, prof, rxnTree );
    }

    public void readGam2DProdScat( J3DInputStream j3is, int ipm, int igm, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        // Production matrices run from neutron source groups (igm) to gamma sink groups (ipm).
        read2D( j3is, words[NPROD], true, NEUTRON_TO_GAMMA, igm, ipm, -1, prof, rxnTree );
    }

    public void readGam1DXSect( J3DInputStream j3is, int ipm, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        read1D( j3is, words[NG1D], ipm, GAMMA, -1, prof, rxnTree );
    }

    public void readGam2DScat( J3DInputStream j3is, int ipm, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        read2D( j3is, words[NG2D], false, GAMMA, ipm, ipm, -1, prof, rxnTree );
    }

    /**
     * Reads the directory record and passes over the whole nuclide.
     */
    public void skipAll( J3DInputStream j3is ) throws IOException, JavapenoException
    {
        // The categories are passed in file order. With null lists and offset -1, nothing is added
        // and nothing is returned.
        readDirRecord( j3is, false );
        skipToNeu1D( j3is );
        skip1D( j3is, words[N1D] );
        read2D( j3is, words[N2D], false, null, 0, 0, -1, null, null );
        read2D( j3is, words[NPROD], true, null, 0, 0, -1, null, null );
        skip1D( j3is, words[NG1D] );
        read2D( j3is, words[NG2D], false, null, 0, 0, -1, null, null );
    }

    /**
     * @return the igm values of neutron 1D reaction offset of the nuclide starting at the stream
     */
    public double[] findNeu1DData( J3DInputStream j3is, int offset, int igm ) throws IOException, JavapenoException
    {
        // Each find method reads the directory record again, so the stream must stand at the start
        // of the nuclide. It passes over every category that comes before the one wanted.
        readDirRecord( j3is, false );
        skipToNeu1D( j3is );
        return found( read1D( j3is, words[N1D], igm, null, offset, null, null ), offset );
    }

    /**
     * @return the ipm values of gamma 1D reaction offset of the nuclide starting at the stream
     */
    public double[] findGam1DData( J3DInputStream j3is, int offset, int ipm ) throws IOException, JavapenoException
    {
        readDirRecord( j3is, false );
        skipToNeu1D( j3is );
        skip1D( j3is, words[N1D] );
        read2D( j3is, words[N2D], false, null, 0, 0, -1, null, null );
        read2D( j3is, words[NPROD], true, null, 0, 0, -1, null, null );
        return found( read1D( j3is, words[NG1D], ipm, null, offset, null, null ), offset );
    }

    /**
     * @param porder not used; the Legendre order is part of the offset
     * @return neutron matrix offset (reactions, then temperatures, then Legendre orders)
     */
    public J3DData findNeu2DData( J3DInputStream j3is, int offset, int igm, AmpxDataFile.POrder porder ) throws IOException, JavapenoException
    {
        readDirRecord( j3is, false );
        skipToNeu1D( j3is );
        skip1D( j3is, words[N1D] );
        return found( read2D( j3is, words[N2D], false, null, igm, igm, offset, null, null ), offset );
    }

    /**
     * @return neutron to gamma production matrix offset, neutron source groups by gamma sink groups
     */
    public J3DData findNeuToGamData( J3DInputStream j3is, int offset, int ipm, int igm, AmpxDataFile.POrder porder ) throws IOException, JavapenoException
    {
        readDirRecord( j3is, false );
        skipToNeu1D( j3is );
        skip1D( j3is, words[N1D] );
        read2D( j3is, words[N2D], false, null, 0, 0, -1, null, null );
        return found( read2D( j3is, words[NPROD], true, null, igm, ipm, offset, null, null ), offset );
    }

    public J3DData findGam2DData( J3DInputStream j3is, int offset, int ipm, AmpxDataFile.POrder porder ) throws IOException, JavapenoException
    {
        readDirRecord( j3is, false );
        skipToNeu1D( j3is );
        skip1D( j3is, words[N1D] );
        read2D( j3is, words[N2D], false, null, 0, 0, -1, null, null );
        read2D( j3is, words[NPROD], true, null, 0, 0, -1, null, null );
        skip1D( j3is, words[NG1D] );
        return found( read2D( j3is, words[NG2D], false, null, ipm, ipm, offset, null, null ), offset );
    }

    private <T> T found( T data, int offset ) throws JavapenoException
    {
        // null means offset lies beyond the entries of the category, or the category is empty.
        if ( data == null )
        {
            throw new JavapenoException( "No entry " + offset + " for " + nuclide );
        }
        return data;
    }

    private void skipToNeu1D( J3DInputStream j3is ) throws IOException
    {
        // The group range of the Bondarenko sets is not checked when only passing over them.
        readBon( j3is, Integer.MAX_VALUE );
        readResonance( j3is );
    }

    private void skip1D( J3DInputStream j3is, int count ) throws IOException
    {
        // All reactions of a 1D category share one record, so one skip passes over them all.
        if ( count > 0 )
        {
            j3is.skipRecord();
        }
    }

    /**
     * Reads a 1D record of count reactions, if count is above 0.
     *
     * @return the values of reaction offset, or null if offset is not found
     */
    private double[] read1D( J3DInputStream j3is, int count, int groups, String type, int offset,
                             ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        if ( count <= 0 )
        {
            return null;
        }
        return read1DRecord( j3is, count, groups, offset, mix, nuclide, type, prof, rxnTree );
    }

    /**
     * Reads a category of transfer matrices: a directory record (all MT, all LENGTH, all NL, all
     * NT), then per reaction a temperature record when NT is at least 1 (never for production)
     * and max(NT,1) * (NL+1) matrix records of LENGTH words. A production matrix record starts
     * with its own word count. With prof and rxnTree given, every matrix is added as a TYPE_3D
     * entry.
     *
     * @return matrix offset (sources by sinks), or null if offset is not found
     */
    private J3DData read2D( J3DInputStream j3is, int count, boolean production, String type, int sources, int sinks,
                            int offset, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        if ( count <= 0 )
        {
            return null;
        }
        // The directory holds four words per reaction, by column. Count 3 gives 12 words, 48
        // bytes: MTs in dir[0..2], lengths in dir[3..5], NL in dir[6..8] and NT in dir[9..11].
        expectHeader( j3is, 4 * count * SIZE_OF_WORD );
        int[] dir = j3is.getIntArray( 4 * count );
        j3is.readFooter();

        // matrix numbers every matrix of the category in file order, across reactions,
        // temperatures and Legendre orders. A first reaction with NT 2 and NL 3 holds matrices 0
        // to 7, and the next one starts at 8.
        int matrix = 0;
        for ( int r = 0; r < count; r++ )
        {
            int mt = dir[r];
            int length = dir[count + r];
            int nl = dir[2 * count + r];
            int nt = dir[3 * count + r];
            if ( length < 0 || nl < 0 || nt < 0 )
            {
                throw new IOException( "Invalid matrix directory for MT " + mt + " of " + nuclide );
            }

            // With NT 0 there is still one pass, with a null temperature that the entry label
            // leaves out. Production has no temperature record, so its labels lack a temperature
            // even when NT is above 0.
            String[] kt = new String[ Math.max( nt, 1 ) ];
            if ( nt >= 1 && !production )
            {
                expectHeader( j3is, nt * SIZE_OF_WORD );
                for ( int t = 0; t < nt; t++ )
                {
                    kt[t] = j3is.getFloat() + "K";
                }
                j3is.readFooter();
            }

            // The reaction name is looked up only when entries are added.
            String reaction = ( prof != null ) ? reactionName( mt ) : null;
            for ( int t = 0; t < kt.length; t++ )
            {
                for ( int l = 0; l <= nl; l++, matrix++ )
                {
                    int n;
                    j3is.readHeader();
                    if ( production )
                    {
                        // The first word counts the data words that follow, so the record is n + 1
                        // words: n = 50 needs 204 bytes.
                        n = j3is.getInt();
                        if ( j3is.getHeader() != ( n + 1 ) * SIZE_OF_WORD )
                        {
                            throw new IOException( "Production matrix record of " + j3is.getHeader() + " bytes does not match MT " + mt + " of " + nuclide );
                        }
                    }
                    else
                    {
                        n = length;
                        if ( j3is.getHeader() != n * SIZE_OF_WORD )
                        {
                            throw new IOException( "Matrix record of " + j3is.getHeader() + " bytes does not match MT " + mt + " of " + nuclide );
                        }
                    }

                    // When the offset is found, the data is read and returned without reading the
                    // footer, so the stream is left inside the record.
                    if ( matrix == offset )
                    {
                        // A matrix with no words is returned as empty data, and readMagicWords is
                        // not called.
                        if ( n == 0 )
                        {
                            return new J3DData();
                        }
                        return toJ3DData( readMagicWords( j3is, n, sources, sinks ) );
                    }
                    j3is.ignoreBytes( n * SIZE_OF_WORD );
                    j3is.readFooter();
                    // The entry is added only after the record has been passed, so entries follow
                    // file order and match the offsets the find methods count.
                    if ( prof != null )
                    {
                        add3DEntry( mix, nuclide, type, reaction, kt[t], "p" + l, prof, rxnTree );
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads the description of a directory record and turns it into the nuclide label: the
     * printable characters without ';', trimmed. The tree and the bucket sort take a leading
     * "mix" as a mixture, so such a description, like an empty one, is replaced by the id.
     */
    static String nuclideName( String description, int id )
    {
        StringBuilder sb = new StringBuilder();
        for ( char c : description.toCharArray() )
        {
            if ( c >= 32 && c < 127 && c != ';' )
            {
                sb.append( c );
            }
        }
        String name = sb.toString().trim();
        // The "mix" test is case-sensitive: "mix 3" with id 7 gives "id 7", while "Mix 3" is kept.
        return ( name.length() == 0 || name.startsWith( "mix" ) ) ? "id " + id : name;
    }

    /**
     * @return "MT n", followed by the reaction name when one is known
     */
    static String reactionName( int mt ) throws IOException
    {
        String name = JpenoUtilities.getMTName( mt );
        // A name equal to the bare number counts as no name, so MT 2 then gives "MT 2". Any ';' in
        // a name becomes ','.
        return name.equals( "" + mt ) ? "MT " + mt : "MT " + mt + " " + name.replace( ';', ',' );
    }

    /**
     * Reads a 1D record of count reactions, each the MT number (as a float) and one value per
     * group. With prof and rxnTree given, every reaction is added as a TYPE_2D entry. Used by the
     * master and the working records.
     *
     * @return the values of reaction offset, or null if offset is not found
     */
    static double[] read1DRecord( J3DInputStream j3is, int count, int groups, int offset, String mix, String nuclide,
                                  String type, ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree ) throws IOException
    {
        j3is.readHeader();
        // Each reaction is its MT plus one value per group, so 5 reactions of 44 groups need 5 *
        // 45 * 4 = 900 bytes.
        if ( count < 0 || groups < 0 || j3is.getHeader() != count * ( groups + 1 ) * 4 )
        {
            throw new IOException( "1D record of " + j3is.getHeader() + " bytes does not hold " + count + " reactions of "
                                   + groups + " groups (" + nuclide + ")" );
        }
        for ( int x = 0; x < count; x++ )
        {
            // The MT is stored as a float and truncated to int.
            int mt = (int) j3is.getFloat();
            // When the offset is found, the values are returned at once, and the rest of the
            // record and its footer stay unread.
            if ( x == offset )
            {
                double[] ret = new double[ groups ];
                for ( int g = 0; g < groups; g++ )
                {
                    ret[g] = j3is.getFloat();
                }
                return ret;
            }
            j3is.ignoreBytes( groups * 4 );
            if ( prof != null )
            {
                add2DEntry( mix, nuclide, type, reactionName( mt ), prof, rxnTree );
            }
        }
        j3is.readFooter();
        return null;
    }

    /**
     * Adds a TYPE_2D entry to the tree and, with the label the tree gives it, to the list.
     */
    static void add2DEntry( String mix, String nuclide, String type, String reaction,
                            ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree )
    {
        // The index is taken before the add, so it is the leaf count without the new leaf.
        int index = rxnTree.getTreeLeafCount();
        rxnTree.add2DItem( mix, nuclide, type, reaction, -1 );
        // With mix null the label starts with a space, e.g. " id 7 MT 2".
        prof.add( new JpenoItem( ( mix == null ? "" : mix ) + " " + nuclide + " " + reaction, index, JpenoRangeType.Type.TYPE_2D ) );
    }

    /**
     * Adds a TYPE_3D entry to the tree and, with the label the tree gives it, to the list.
     */
    static void add3DEntry( String mix, String nuclide, String type, String reaction, String kt, String pOrder,
                            ArrayList<JpenoItem> prof, FilteredJpenoTree rxnTree )
    {
        int index = rxnTree.getTreeLeafCount();
        rxnTree.add3DItem( mix, nuclide, reaction, type, pOrder, kt, -1 );
        prof.add( new JpenoItem( ( mix == null ? "" : mix ) + " " + nuclide + " " + reaction
                                 + ( kt == null ? "" : " " + kt ) + " " + pOrder, index, JpenoRangeType.Type.TYPE_3D ) );
    }

    private void expectHeader( J3DInputStream j3is, int length ) throws IOException
    {
        j3is.readHeader();
        if ( j3is.getHeader() != length )
        {
            throw new IOException( "Record of " + j3is.getHeader() + " bytes where " + length + " were expected (" + nuclide + ")" );
        }
    }

    private void skipRecord( J3DInputStream j3is, int length ) throws IOException
    {
        expectHeader( j3is, length );
        j3is.ignoreBytes( length );
        j3is.readFooter();
    }

    /**
     * Reads words of transfer matrix data: blocks of a magic word first * 1000000 + last * 1000
     * + sink, followed by the values for the source groups last down to first. Groups count from
     * 1. Used by the master and the working records.
     *
     * @return the matrix indexed [source - 1][sink - 1]
     */
    static double[][] readMagicWords( J3DInputStream j3is, int words, int sources, int sinks ) throws IOException
    {
        // Cells that no block names stay 0.
        double[][] data = new double[ sources ][ sinks ];
        int left = words;
        while ( left > 0 )
        {
            int magic = j3is.getInt();
            left--;
            // 5012003 gives first 5, last 12 and sink 3, so eight values follow, for sources 12
            // down to 5.
            int first = magic / 1000000;
            int last = magic / 1000 % 1000;
            int sink = magic % 1000;
            // The word is checked before any indexing, so a bad word throws IOException instead of
            // an index error. A block also never reads past the words of the record.
            if ( first < 1 || last < first || last > sources || sink < 1 || sink > sinks || last - first + 1 > left )
            {
                throw new IOException( "Invalid magic word " + magic + " in transfer matrix data" );
            }
            for ( int source = last; source >= first; source-- )
            {
                data[source - 1][sink - 1] = j3is.getFloat();
            }
            left -= last - first + 1;
        }
        return data;
    }

    /**
     * Wraps a [source][sink] matrix for the 3D plot: x is the source group, y the sink group,
     * both from 1.
     */
    static J3DData toJ3DData( double[][] data )
    {
        // A matrix with no sources or no sinks gives empty data, since data[0] does not exist when
        // there are no sources.
        if ( data.length == 0 || data[0].length == 0 )
        {
            return new J3DData();
        }
        // This uses -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive
        // double.
        double zMin = Double.MAX_VALUE;
        double zMax = -Double.MAX_VALUE;
        for ( double[] row : data )
        {
            for ( double z : row )
            {
                zMin = Math.min( zMin, z );
                zMax = Math.max( zMax, z );
            }
        }
        J3DData ret = new J3DData( data );
        // The axes run from group 1 to the group count with one bin per group, so 44 sources give
        // x from 1 to 44 in 44 bins.
        ret.setXMin( 1 );
        ret.setXMax( data.length );
        ret.setYMin( 1 );
        ret.setYMax( data[0].length );
        ret.setXBins( data.length );
        ret.setYBins( data[0].length );
        ret.setZMin( zMin );
        ret.setZMax( zMax );
        return ret;
    }
}
