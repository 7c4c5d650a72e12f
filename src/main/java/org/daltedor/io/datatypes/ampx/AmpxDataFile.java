/*
 * Reads a binary cross-section library from a J3DInputStream record by record: a header, one
 * directory record per nuclide, optional neutron and gamma energy-boundary records, then each
 * nuclide's data blocks, from which the nuclide record reader fills a reaction tree and a flat
 * list of reaction items. A scan of the directory records marks the file master or working, and a
 * working file is handed to AmpxWorkingDataFile. While reading, lastNucIndices records the last
 * flat index of each category per nuclide. find2D and find3D use that table to map a flat index
 * back to a nuclide and category, then re-skip a fresh stream from its start to fetch the data.
 * Tree traversal helpers group leaves into name-sorted buckets with a bottom-up merge sort.
 */
package org.daltedor.io.datatypes.ampx;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.daltedor.io.J3DInputStream;
import org.daltedor.io.datatypes.DataFile;
import org.daltedor.io.datatypes.Profile;
import org.daltedor.javapeno.JavapenoException;
import org.daltedor.javapeno.gui.tree.FilteredJpenoTree;
import org.daltedor.javapeno.gui.tree.JpenoTreeItem;
import org.daltedor.javapeno.javapeno3d.Bucket;
import org.daltedor.javapeno.javapeno3d.data.J3DData;
import org.daltedor.javapeno.utilities.JpenoItem;
import org.daltedor.javapeno.utilities.JpenoRangeType;

/**
 * This class parses an ampx file and builds the tree of reactions.
 * It also keeps some bookkeeping information for retrieval of specific cross sections.
 */
public class AmpxDataFile extends DataFile 
{
    /**
     * Width of each lastNucIndices row, one slot for each category constant below (0 to 6).
     */
    private final int NUMBER_OF_ITEMS_TO_COLLECT = 7;
    /**
     * Slots run in reverse read order: GAM2D, filled last, is slot 0, so slot 0 ends up with a
     * nuclide's last index, which getNuclideIndexRange relies on when choosing the nuclide.
     */
    private final int GAM2D = 0;
    private final int GAM1D = 1;
    private final int NEUTOGAM = 2;
    private final int NEU2D = 3;
    private final int NEU1D = 4;
    /**
     * RES and BON slots are always stored as -1, so they never pass a ">= index" test and end a
     * row's search.
     */
    private final int RES = 5;
    private final int BON = 6;            
    
    /**
     * Byte widths used to turn record byte counts from the stream header into value counts.
     */
    protected final int SIZE_OF_FLOAT = 4;
    protected final int SIZE_OF_INT   = 4;

    public static enum POrder { P0, P1, NEITHER };
    protected POrder porder = POrder.NEITHER;

    /**
     * Starts as MASTER; read switches it to WORKING when the directory scan fails, and nothing in
     * this class sets it back.
     */
    public static enum FileType { MASTER, WORKING };
    protected FileType fileType = FileType.MASTER;
    
    /**
     * Set by the latest find2D or find3D call and used by getEnergyBounds to choose a boundary
     * set.
     */
    public static enum GraphType { NEUTRON, GAMMA, NEUTRON2GAMMA };
    protected GraphType graphType = GraphType.NEUTRON;
    
    protected AmpxHeader ampxh;
    
    /**
     * Hold igm+1 and ipm+1 boundaries respectively; each stays null while its count in the header
     * is zero.
     */
    protected double[] neutronEB;
    protected double[] gammaEB;
    
    /**
     * rxns is in read order and its positions are the indices accepted by find2D, find3D, getRxn
     * and getProfile; lastNucIndices has one row per nuclide in file order.
     */
    protected JpenoItem[] rxns;
    protected int[][] lastNucIndices;
    
    protected FilteredJpenoTree rxnTree;
    protected JpenoTreeItem top;
    
    /**
     * No URL is set here, so reloadFile cannot reopen this instance; axes default to log energy
     * and linear cross-section without lethargy.
     */
    public AmpxDataFile()
    {
        super();    
                
        this.top = new JpenoTreeItem( new JpenoItem("Top") );
        this.rxnTree = new FilteredJpenoTree( this.top );
        
        setYLabel("Cross-Section (barns)");
        setXLabel("Energy (eV)");
        setLethargy(false);
        setXLog(true);
        setYLog(false);
    }
    
    /**
     * fileName is the text after the last '/', e.g. "libs/v7/xs.dat" gives "xs.dat"; with no slash
     * lastIndexOf returns -1 and the whole string is kept.
     */
    public AmpxDataFile( String url )
    {
        super();
        
        fileURL = url;
        int lindex = url.lastIndexOf( '/' );
        String fname = url.substring( lindex + 1 );
        fileName = fname;
        
        this.top = new JpenoTreeItem( new JpenoItem("Top") );
        this.rxnTree = new FilteredJpenoTree( this.top );  
        
        setYLabel("Cross-Section (barns)");
        setXLabel("Energy (eV)");
        setLethargy(false);
        setXLog(true);
        setYLog(false);
    }
    
    /**
     * Replaces all parsed state from the stream; returns this for a master file, or a new
     * AmpxWorkingDataFile built from this one that keeps reading the same stream.
     */
    public AmpxDataFile read( J3DInputStream j3is ) throws IOException
    {
        // Every size used below (nuclide count, group counts) comes from this freshly read header.
        this.ampxh = new AmpxHeader().read( j3is );

        // Clear current tree
        if( rxnTree.getRoot().getChildCount() > 0 ) 
        {
            ((JpenoTreeItem) rxnTree.getRoot()).clear();
        }
        
        // Find title, if no dup spaces, take entire thing, otherwise get substring before dup spaces
        int tmpIndex = ampxh.getTitle().indexOf( "   " );
        // Example: a title "AB CD   EF" cuts at the three-space run and becomes "AB CD".
        if ( tmpIndex == -1 )
        {
            filetitle = ampxh.getTitle().trim();
        }
        else
        {
            filetitle = ampxh.getTitle().substring( 0, tmpIndex ).trim();
        }
        
        // Set the mode to be discontinuous
        lastNucIndices = new int[ ampxh.getNnuc() ][ NUMBER_OF_ITEMS_TO_COLLECT ];
        // Discontiguous selection lets several non-adjacent reactions be selected at once.
        rxnTree.getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );        
        
        // Check that all nuclide records have heaaders (determines master and working files)
        for ( int x = 0; x < ampxh.getNnuc() && fileType == FileType.MASTER; x++ )
        {
            // The loop ends at the first failure because its condition also tests fileType; since
            // fileType is not reset here, an instance already marked WORKING skips the scan. The
            // first record is parsed as a directory record, with a flag true only when igm is 49;
            // each later one is passed over by reading its header, skipping the byte count it
            // reports, and reading its footer.
            try
            {
                if ( x == 0 ) { new AmpxNuclideRecord().readDirRecord( j3is, ( ampxh.getIgm() == 49 ) ); }
                else          { j3is.readHeader(); j3is.skipBytes( j3is.getHeader() ); j3is.readFooter(); }
            }
            catch ( JavapenoException je )                                     
            {  
                 fileType = FileType.WORKING;  
            }     
        }

        // If it's still master then get the reactions
        if ( fileType == FileType.MASTER )
        {
            // Boundary records follow the directory records and come before nuclide data, each
            // present only when its count is positive.
            if( ampxh.getIgm() > 0 ) { readNeutronBoundariesNeedHeader( j3is ); }
            if( ampxh.getIpm() > 0 ) { this.readGammaBoundariesNeedHeader( j3is ); }
            
            // Collects the items the nuclide reader appends; its size gives the NEU1D slot.
            ArrayList<JpenoItem> prof = new ArrayList<>();

            for ( int x = 0; x < ampxh.getNnuc(); x++ )
            {
                try
                {
                    // Each nuclide's data begins with its own directory record, read here without
                    // the flag.
                    AmpxNuclideRecord tempNR = new AmpxNuclideRecord().readDirRecord( j3is, false );

                    tempNR.readBon( j3is, ampxh.getIgm() );
                    // Bon and resonance blocks add no reactions, so their slots get -1.
                    lastNucIndices[x][BON] = -1;

                    tempNR.readResonance( j3is );
                    lastNucIndices[x][RES] = -1;

                    tempNR.readNeu1DXSect( j3is, ampxh.getIgm(), prof, this.rxnTree );
                    // Values are cumulative across nuclides: if the first nuclide adds four 1D
                    // items, this slot holds 3. Later slots use the tree's leaf count rather than
                    // prof.
                    lastNucIndices[x][NEU1D] = prof.size() - 1;

                    tempNR.readNeu2DScat( j3is, ampxh.getIgm(), prof, this.rxnTree );
                    lastNucIndices[x][NEU2D] = this.rxnTree.getTreeLeafCount() - 1;

                    tempNR.readGam2DProdScat( j3is, ampxh.getIpm(), ampxh.getIgm(), prof, this.rxnTree );
                    lastNucIndices[x][NEUTOGAM] = this.rxnTree.getTreeLeafCount() - 1;

                    tempNR.readGam1DXSect( j3is, ampxh.getIpm(), prof, this.rxnTree );
                    lastNucIndices[x][GAM1D] = this.rxnTree.getTreeLeafCount() - 1;

                    tempNR.readGam2DScat( j3is, ampxh.getIpm(), prof, this.rxnTree );
                    // After this last category, slot 0 holds the nuclide's largest flat index.
                    lastNucIndices[x][GAM2D] = this.rxnTree.getTreeLeafCount() - 1;
                }
                catch ( JavapenoException je ) { throw new IOException( je.getMessage() ); }    
            }
            // The parent path of [top, hold] is [top], so this expands the root to show its first
            // level.
            TreeNode hold = top.getChildAt( 0 );
            if (hold != null)
            {
                TreePath tPath = new TreePath( this.top );
                tPath = tPath.pathByAddingChild( hold );
                this.rxnTree.expandPath( tPath.getParentPath() );
            }
            // toArray fills the pre-sized array in list order, keeping flat indices aligned with
            // rxns.
            this.rxns = new JpenoItem[ prof.size() ];
            this.rxns = prof.toArray( this.rxns );
            
            return this;
        }
        else
        {             
            AmpxWorkingDataFile ret = new AmpxWorkingDataFile( this );
            ret.read( j3is );
            return ret;
        }
    }

    /**
     * Debug dumps of the boundary arrays to standard error; each needs its array to be non-null.
     */
    protected void printNeuEB() 
    {
        System.err.println( "NeutronEB (" + neutronEB.length + "): " );
        for( int x = 0; x < neutronEB.length; x++ ) 
        {
            System.err.println( x + " " + neutronEB[x] );
        }
    }

    protected void printGamEB() 
    {
        for( int x = 0; x < gammaEB.length; x++ ) 
        {
            System.err.println( x + " " + gammaEB[x] );
        }
    }

    @Override
    public void reloadFile() throws IOException
    {
        // Reopens from fileURL, so the instance must have been built with the URL constructor.
        J3DInputStream j3is = new J3DInputStream( (new URL( this.fileURL ).openStream()) );
        // Reads into the existing header object; the tree is then cleared and its leaf count
        // zeroed so indices recorded below restart at zero.
        this.ampxh.read( j3is );

        // Clear current tree
        if( this.rxnTree.getRoot().getChildCount() > 0 ) 
        {
            ((JpenoTreeItem) this.rxnTree.getRoot()).clear();
        }
        ((AmpxTree) this.rxnTree).leafCount = 0;
        
        // Find title, if no dup spaces, take entire thing, otherwise get substring before dup spaces
        int tmpIndex = ampxh.getTitle().indexOf( "   " );
        if ( tmpIndex == -1 )
        {
            filetitle = ampxh.getTitle().trim();
        }
        else
        {
            filetitle = ampxh.getTitle().substring( 0, tmpIndex ).trim();
        }
        
        // Set the mode to be discontinuous
        lastNucIndices = new int[ ampxh.getNnuc() ][ NUMBER_OF_ITEMS_TO_COLLECT ];
        rxnTree.getSelectionModel().setSelectionMode( TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );        
        
        // Check that all nuclide records have heaaders (determines master and working files)
        for ( int x = 0; x < ampxh.getNnuc(); x++ )
        {
            // Unlike read, every nuclide record must have a header and the first is parsed with
            // the flag false; any failure aborts the reload with an IOException.
            try
            {
                if ( x == 0 ) { new AmpxNuclideRecord().readDirRecord( j3is, false ); }
                else          { j3is.readHeader(); j3is.skipBytes( j3is.getHeader() ); j3is.readFooter(); }
            }
            catch ( JavapenoException je )                                     
            {  
                 throw new IOException( "Cannot change reload a working library from a master library" );
            }     
        }

        // If still master then get the reactions
        if ( this.fileType == FileType.MASTER )
        {
            // Reload refills state in place, returns nothing and does not expand the tree.
            if( this.ampxh.getIgm() > 0 ) { this.readNeutronBoundariesNeedHeader( j3is ); }
            if( this.ampxh.getIpm() > 0 ) { this.readGammaBoundariesNeedHeader( j3is ); }
            
            ArrayList<JpenoItem> prof = new ArrayList<>();

            for ( int x = 0; x < ampxh.getNnuc(); x++ )
            {
                try
                {
                    AmpxNuclideRecord tempNR = new AmpxNuclideRecord().readDirRecord( j3is, false );

                    tempNR.readBon( j3is, ampxh.getIgm() );
                    lastNucIndices[x][BON] = -1;

                    tempNR.readResonance( j3is );
                    lastNucIndices[x][RES] = -1;

                    tempNR.readNeu1DXSect( j3is, ampxh.getIgm(), prof, this.rxnTree );
                    lastNucIndices[x][NEU1D] = prof.size() - 1;

                    tempNR.readNeu2DScat( j3is, ampxh.getIgm(), prof, this.rxnTree );
                    lastNucIndices[x][NEU2D] = this.rxnTree.getTreeLeafCount() - 1;

                    tempNR.readGam2DProdScat( j3is, ampxh.getIpm(), ampxh.getIgm(), prof, this.rxnTree );
                    lastNucIndices[x][NEUTOGAM] = this.rxnTree.getTreeLeafCount() - 1;

                    tempNR.readGam1DXSect( j3is, ampxh.getIpm(), prof, this.rxnTree );
                    lastNucIndices[x][GAM1D] = this.rxnTree.getTreeLeafCount() - 1;

                    tempNR.readGam2DScat( j3is, ampxh.getIpm(), prof, this.rxnTree );
                    lastNucIndices[x][GAM2D] = this.rxnTree.getTreeLeafCount() - 1;
                }
                catch ( JavapenoException je ) { throw new IOException( je.getMessage() ); }    
            }
            this.rxns = new JpenoItem[ prof.size() ];
            this.rxns = prof.toArray( this.rxns );
        }
        else
        {             
            // Reached only when this instance was already marked WORKING.
            throw new IOException( "Cannot change reload a working library from a master library" );
        }
    }

    /**
     * The NeedHeader variants read the record header first; the plain readers expect it already
     * read.
     */
    protected void readNeutronBoundariesNeedHeader( J3DInputStream j3is ) throws IOException
    {
        j3is.readHeader();
        this.readNeutronBoundaries( j3is );
    }
    
    protected void readNeutronBoundaries( J3DInputStream j3is ) throws IOException 
    {
        // The record holds twice as many floats as are kept: the first half is stored and the
        // second half skipped. A 32-byte header gives 32/8 = 4 stored and 4 skipped floats,
        // filling an igm of 3 (4 slots); a header above 8*(igm+1) would overrun the array.
        int count = ampxh.getIgm() + 1;
        
        this.neutronEB = new double[count];
        
        for( int x = 0; x < j3is.getHeader()/((SIZE_OF_FLOAT * 2)); x++ )
        {
            this.neutronEB[x] = j3is.getFloat();
        }        
        for( int x = 0; x < j3is.getHeader()/((SIZE_OF_FLOAT * 2)); x++ ) 
        {
            j3is.skipBytes( SIZE_OF_FLOAT );
        }
        
        // Reading the footer closes the record so the stream sits at the next one.
        j3is.readFooter();
    }

    protected void readGammaBoundariesNeedHeader( J3DInputStream j3is ) throws IOException 
    {
        j3is.readHeader();
        this.readGammaBoundaries( j3is );
    }

    protected void readGammaBoundaries( J3DInputStream j3is ) throws IOException 
    {
        // Same layout and size rule as the neutron record, using ipm.
        int count = ampxh.getIpm() + 1;
        
        this.gammaEB = new double[count];

        for( int x = 0; x < j3is.getHeader()/((SIZE_OF_FLOAT * 2)); x++ )
        {
            this.gammaEB[x] = j3is.getFloat();
        }
        for( int x = 0; x < j3is.getHeader()/((SIZE_OF_FLOAT * 2)); x++ ) 
        {
            j3is.skipBytes( SIZE_OF_FLOAT );
        }
        
        j3is.readFooter();
    }

    /**
     * Null until a master read has completed.
     */
    @Override
    public JpenoItem[] getRxns() 
    {
        return this.rxns;
    }

    /**
     * Returns {nuclide, lowIndex, highIndex, item}, where item is the slot just past the category
     * holding index and lowIndex is that category's first flat index; throws JavapenoException
     * when index exceeds every nuclide's slot 0.
     */
    protected int[] getNuclideIndexRange( int index ) throws JavapenoException
    {
        // Snag the range
        boolean found = false;
        int nuclide = -1;
        int item = 0;
        // Picks the first nuclide whose slot 0 (its last index) is at least index.
        while (!found)
        {            
            nuclide = nuclide + 1;
            if (nuclide >= this.lastNucIndices.length)
            {
                throw new JavapenoException( "Invalid index" );
            }
            if( this.lastNucIndices[nuclide][0] >= index ) 
            {
                found = true;

                // Stops at the first slot below index. Example row {9,7,5,3,1,-1,-1} with index 4:
                // slots 0 to 2 pass and slot 3 holds 3, so item is 3 (NEUTOGAM+1) and highIndex is
                // 5.
                for( item = 0; item < this.lastNucIndices[nuclide].length && 
                               this.lastNucIndices[nuclide][item] >= index; item++ ) 
                {
                    if( item > this.lastNucIndices[nuclide].length ) 
                    {
                        throw new JavapenoException( "Error!! Indice range not found." );
                    }
                }
            }
        } 
        
        int lowIndex;
        int highIndex;

        // Hopefully will never happen, but lack of BON should be captured anyway
        if( item == lastNucIndices[nuclide].length ) 
        {
            // Every slot passed the test, including the BON slot, so the last slot is the high
            // bound.
            highIndex = lastNucIndices[nuclide][item - 1];
            
            if( nuclide == 0 ) { lowIndex = 0; }
            else               { lowIndex = lastNucIndices[nuclide - 1][0] + 1; }

            int ret[] = {nuclide, lowIndex, highIndex, item};

            return ret;
        }

        highIndex = lastNucIndices[nuclide][item - 1];

        if( nuclide == 0 ) { lowIndex = 0; }
        else               { lowIndex = lastNucIndices[nuclide - 1][0] + 1; }

        // Low bound is one past the next category's last index. Example above: slot 3 holds 3, so
        // lowIndex is 4 and index 4 is offset 0.
        if( lastNucIndices[nuclide][item] == -1 ) 
        {
            // the lastindice isn't present so have to hunt down a real value
            boolean notFound = true;
            // A -1 slot is searched past for the next real value; if none is found, lowIndex stays
            // at 0 for nuclide 0, else at the previous nuclide's slot 0 plus one, as for index 1
            // in the example row.
            for( int tempItem = item; tempItem < this.lastNucIndices[nuclide].length && notFound; 
                 tempItem++ ) 
            {
                if( this.lastNucIndices[nuclide][tempItem] > -1 ) 
                {
                    lowIndex = this.lastNucIndices[nuclide][tempItem] + 1;
                    notFound = false;
                }
            }
        }
        else 
        {
            lowIndex = this.lastNucIndices[nuclide][item] + 1;
        }

        int ret[] = {nuclide, lowIndex, highIndex, item};

        return ret;
    }

    /**
     * Consumes the same 8*(header/8) bytes as the reading variant without storing anything.
     */
    protected void skipNeuBoundaries( J3DInputStream j3is ) throws IOException
    {
        j3is.readHeader();
        
        for( int x = 0; x < j3is.getHeader()/((SIZE_OF_FLOAT * 2)); x++ ) 
        {
            j3is.skipBytes( SIZE_OF_FLOAT );
        }
        for( int x = 0; x < j3is.getHeader()/((SIZE_OF_FLOAT * 2)); x++ ) 
        {
            j3is.skipBytes( SIZE_OF_FLOAT );
        }
        
        j3is.readFooter();
    }

    protected void skipGamBoundaries( J3DInputStream j3is ) throws IOException 
    {
        j3is.readHeader();
        for( int x = 0; x < j3is.getHeader()/((SIZE_OF_FLOAT * 2)); x++ ) 
        {
            j3is.skipBytes( SIZE_OF_FLOAT );
        }
        for( int x = 0; x < j3is.getHeader()/((SIZE_OF_FLOAT * 2)); x++ ) 
        {
            j3is.skipBytes( SIZE_OF_FLOAT );
        }
        
        j3is.readFooter();    
    }

    /**
     * Expects a stream at the file's start and leaves it at the first nuclide's data. The
     * directory count comes from the loaded header while boundary presence comes from the one just
     * read; failed directory records are ignored.
     */
    private void skipHeaderAndBoundaries( J3DInputStream j3is ) throws IOException 
    {
        AmpxHeader tmp = new AmpxHeader().read( j3is );

        for ( int x = 0; x < ampxh.getNnuc(); x++ ) 
        {
            try
            {
                new AmpxNuclideRecord().readDirRecord( j3is, false );
            }
            catch ( JavapenoException je )
            {
                // ignore the possibility that dir records don't exist.
            }
        }

        if( tmp.getIgm() > 0 ) 
        {
            this.skipNeuBoundaries( j3is );
        }
        if( tmp.getIpm() > 0 ) 
        {
            this.skipGamBoundaries( j3is );
        }
    }    
    
    /**
     * The stream must be positioned at the start of the file. graphType is set before the data is
     * fetched, and index - lowIndex is the offset within the category.
     */
    public double[] find2D(J3DInputStream j3is, int index) throws IOException, JavapenoException  
    {
        if ( index < 0 )
        {
            throw new IOException("Illegal index value (" + index + ").  Index must be >=0");
        }
        
        int ret[] = this.getNuclideIndexRange( index );
        int nuclide = ret[0];
        int lowIndex = ret[1];
        int highIndex = ret[2];
        int item = ret[3];

        skipHeaderAndBoundaries( j3is );
        skipToNuclide( j3is, nuclide );
        // item is the slot just past the category that holds the index
        switch( item ) 
        {
            // Only items 5 (NEU1D+1) and 2 (GAM1D+1) hold 1D data; other items are 2D categories
            // and throw.
            case NEU1D + 1:
                this.graphType = GraphType.NEUTRON;
                return new AmpxNuclideRecord().findNeu1DData( j3is, index - lowIndex, ampxh.getIgm() );
            case GAM1D + 1:
                this.graphType = GraphType.GAMMA;
                return new AmpxNuclideRecord().findGam1DData( j3is, index - lowIndex, ampxh.getIpm() );
            default:
                throw new JavapenoException("Illegal Item value "+item+"; nuclide==" + nuclide + "; index==" + index);
        }
    }

    /**
     * Same positioning rule as find2D; the current porder is passed to the data reader.
     */
    public J3DData find3D(J3DInputStream j3is, int index) throws IOException, JavapenoException 
    {
        if ( index < 0 )
        {
            throw new IOException("Illegal index value (" + index + ").  Index must be >=0");
        }

        int ret[] = this.getNuclideIndexRange( index );
        
        int nuclide = ret[0];
        int lowIndex = ret[1];
        int highIndex = ret[2];
        int item = ret[3];

        skipHeaderAndBoundaries(j3is);
        skipToNuclide(j3is, nuclide);
        
        // item is the slot just past the category that holds the index
        switch( item ) 
        {
            // Items 1 (GAM2D+1), 4 (NEU2D+1) and 3 (NEUTOGAM+1) hold 2D data.
            case GAM2D + 1:
                this.graphType = GraphType.GAMMA;
                return new AmpxNuclideRecord().findGam2DData(j3is, index - lowIndex, ampxh.getIpm(), porder);
            case NEU2D + 1:
                this.graphType = GraphType.NEUTRON;
                return new AmpxNuclideRecord().findNeu2DData(j3is, index - lowIndex, ampxh.getIgm(), porder);
            case NEUTOGAM + 1:
                this.graphType = GraphType.NEUTRON2GAMMA;
                return new AmpxNuclideRecord().findNeuToGamData(j3is, index - lowIndex, ampxh.getIpm(), 
                                                                ampxh.getIgm(), porder);
            default:
                throw new JavapenoException("Illegal Item value "+item+"; nuclide==" + nuclide + "; index==" + index);
        }
    }

    /**
     * Skips index whole nuclide records; an index of 0 skips none.
     */
    private void skipToNuclide(J3DInputStream j3is, int index) throws IOException, JavapenoException 
    {
        for (int x = 0; x < index; x++) 
        {
            new AmpxNuclideRecord().skipAll( j3is );
        }
    }

    public double[] getNeutronEB()
    {
        return neutronEB;
    }

    public double[] getGammaEB()
    {
        return gammaEB;
    }
    
    /**
     * Throws if rxns is null or index is out of range.
     */
    public String getRxn( int index )
    {
        return rxns[index].getText();
    }
    
    public POrder getPOrder() 
    {
        return this.porder;
    }

    /**
     * NEUTRON and NEUTRON2GAMMA both return the neutron boundaries.
     */
    public double[] getEnergyBounds()
    {
        if ( graphType == GraphType.GAMMA )
        {
            return gammaEB;
        }
        else
        {
            return neutronEB;
        }
    }
    
    public FileType getFileType() 
    {
        return this.fileType;
    }

    public GraphType getGraphType() 
    {
        return this.graphType;
    }
    
    public AmpxHeader getAmpxHeader()
    {
        return this.ampxh;
    }
    
    public void setPorder( POrder porder )
    {
        this.porder = porder;
    }

    public FilteredJpenoTree getRxnTree()
    {
        return this.rxnTree;
    }
    
    /**
     * Needs the tree's model to be an AmpxTreeModel, otherwise the cast throws.
     */
    public void sort() throws JavapenoException
    {
        ((AmpxTreeModel) this.rxnTree.getModel()).sort();        
    }
    
    /** visit all nodes of the tree and place tax,group and value on the buckets structure.
     * When leaves are found, build a bucket object from the accumulated string and add it to its bucket.
     * while a string of information is passed along as the function traverses through
     * the branches, this string has all of the groups and taxonomy buckets it must be put in.
     */
    private void visitAllNodes( TreeNode node, ArrayList<Bucket> buckets, int count, String data ) throws JavapenoException
    {
        // count is the depth of node's children, 1 on the first call with count 0. Example: root >
        // "U235" > "Fission" > leaf "total" gives data "U235;" then "U235;Fission;" and the leaf
        // string "U235;Fission;total".
        if( node.getChildCount() >= 0 ) {
            count++;
            Enumeration e = node.children();
            while( e.hasMoreElements() ) 
            {
                TreeNode n = (TreeNode) e.nextElement();
                if( n.isLeaf() )
                {
                    Object obj = ((JpenoTreeItem) n).getUserObject();
                    if( obj instanceof JpenoItem ){
                        JpenoItem jItem = ((JpenoTreeItem) n).getUserObject();
                        int index = jItem.getIndex();
                        String title = jItem.getText();
                        JpenoRangeType.Type type = jItem.getType();
                        int strLength = data.length();
                        // The leaf's title is appended to the prefix to form the bucket object's
                        // source string.
                        data = data.concat( title );
                        AmpxBucketObject abo = new AmpxBucketObject( data, index, type );
                        if( abo.getMix() == null ) 
                        {   // not a mix
                            // The named bucket must already exist from a depth-one node, or
                            // bucketIndex returns -1 and get throws.
                            buckets.get( bucketIndex( buckets, abo.getNuclide() ) ).add( abo );
                        } 
                        else 
                        {   // is in a mix
                            buckets.get( bucketIndex( buckets, abo.getMix() ) ).add( abo );
                        }
                        // Trims the title off so the next sibling starts from the same prefix.
                        data = data.substring( 0, strLength );
                    }
                } 
                else 
                {
                    String str = ((JpenoTreeItem) n).getUserObject().toString();
                    int strLength = 0;
                    // Each depth-one node starts a new bucket and a new prefix; the list is
                    // re-sorted after every add so it stays in name order.
                    if( count == 1 ) 
                    {
                        buckets.add( new Bucket( str ) );
                        // continue with mergeSort
                        mergeSort(buckets);
                        data = str + ";";
                    } 
                    else 
                    {
                        strLength = data.length();
                        data = data.concat( str + ";" );
                    }
                    visitAllNodes( n, buckets, count, new String( data ) );
                    // At depth one strLength is 0, so the prefix is emptied before the next
                    // top-level node.
                    data = data.substring( 0, strLength );
                }
            }
        }
    }

    /**
     * True when no bucket's string form equals strCmp.
     */
    private boolean notInBuckets( ArrayList<Bucket> buckets, String strCmp ) 
    {
        for( int x = 0; x < buckets.size(); x++ ) 
        {
            if( buckets.get( x ).toString().compareTo( strCmp ) == 0 ) 
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Bottom-up sort by toString that ping-pongs between the two lists, two passes per loop, so
     * results land back in buckets. For 5 buckets: widths 1 and 2, then 4 and 8; the width-8 pass
     * copies all five back.
     */
    protected void mergeSort(ArrayList<Bucket> buckets) 
    {
        // Only capacity is reserved; mergePass and merge grow it with add when an index is past
        // its end.
        ArrayList<Bucket> tempArray = new ArrayList<>( buckets.size() );
        for( int segSize = 1; segSize < buckets.size(); segSize += segSize ) 
        {
            mergePass( buckets, tempArray, segSize, buckets.size() );
            segSize += segSize;
            mergePass( tempArray, buckets, segSize, buckets.size() );
        }
    }

    /**
     * Merges neighbouring runs of width segSize from initList into resultList over positions 0 to
     * n-1.
     */
    protected void mergePass(ArrayList<Bucket> initList, ArrayList<Bucket> resultList, int segSize, int n) 
    {
        int i;
        for( i = 0; i <= n - 2 * segSize; i += 2 * segSize ) 
        {
            merge( initList, resultList, i, i + segSize - 1, i + 2 * segSize - 1 );
        }
        // A trailing run with a shorter partner is merged with it; a lone trailing run is copied
        // as is.
        if( i + segSize < n ) 
        {
            merge( initList, resultList, i, i + segSize - 1, n - 1 );
        } 
        else 
        {
            for( int j = i; j <= n - 1; j++ ) 
            {
                if( j >= resultList.size() ) 
                {
                    resultList.add( initList.get( j ) );
                } 
                else 
                {
                    resultList.set( j, initList.get( j ) );
                }
            }
        }
    }

    /**
     * Merges sorted ranges left..mid and mid+1..right into the same positions of mergedList; on
     * equal strings the right-hand element goes first.
     */
    protected void merge(ArrayList<Bucket> initList, ArrayList<Bucket> mergedList, int left, int mid, int right) 
    {
        int i = left;
        int j = mid + 1;
        int k = left;
        while( i <= mid && j <= right ){
            boolean compare = false;
            compare = (initList.get( i ).toString().compareTo( initList.get( j ).toString() ) < 0);

            if( compare ) 
            {
                if( k >= mergedList.size() ) 
                {
                    mergedList.add( initList.get( i++ ) );
                    k++;
                } 
                else 
                {
                    mergedList.set( k++, initList.get( i++ ) );
                }
            } 
            else 
            {
                if( k >= mergedList.size() ) 
                {
                    mergedList.add( initList.get( j++ ) );
                    k++;
                } 
                else 
                {
                    mergedList.set( k++, initList.get( j++ ) );
                }
            }
        }
        while( i <= mid ) {
            if( k >= mergedList.size() ) {
                mergedList.add( initList.get( i++ ) );
                k++;
            } else {
                mergedList.set( k++, initList.get( i++ ) );
            }
        }
        while( j <= right ) {
            if( k >= mergedList.size() ) {
                mergedList.add( initList.get( j++ ) );
                k++;
            } else {
                mergedList.set( k++, initList.get( j++ ) );
            }
        }

    }
    
    /**
     * Linear search by name; returns -1 when no bucket matches.
     */
    private int bucketIndex(ArrayList<Bucket> buckets, String bucketName) 
    {
        for( int x = 0; x < buckets.size(); x++ ) 
        {
            if( buckets.get( x ).getName().compareTo( bucketName ) == 0 ) 
            {
                return x;
            }
        }
        return -1;
    }
    
    public void unsort() throws IOException
    {
         ((AmpxTreeModel) this.rxnTree.getModel()).unsort();
    }
       
    /**
     * Bounds are checked against rxns; TYPE_2D items get an Ampx2DProfile and every other type an
     * Ampx3DProfile.
     */
    @Override
    public Profile getProfile( int index ) throws JavapenoException
    {
        if ( index < 0 )
        {
            throw new ArrayIndexOutOfBoundsException( index + "<0" );
        }
        if ( index >= rxns.length )
        {
            throw new ArrayIndexOutOfBoundsException( index + ">=" + rxns.length );
        }
        
        Profile profile;
        
        if ( rxns[index].getType() == JpenoRangeType.Type.TYPE_2D )
        {
            profile = new Ampx2DProfile( this, index, null );
        }
        else
        {
            profile = new Ampx3DProfile( this, index, null );
        }
        
        return profile;
    }
}
