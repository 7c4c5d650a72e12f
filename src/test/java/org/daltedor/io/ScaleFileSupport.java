package org.daltedor.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Test support for the binary SCALE formats: writes a file of Fortran sequential records
 * (length, payload, length), big- or little-endian.
 */
public class ScaleFileSupport
{
    /**
     * Records pile up here until write; write does not clear it, so a second write repeats every
     * record.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteOrder order;

    public ScaleFileSupport( boolean littleEndian )
    {
        order = littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }

    /**
     * Appends one record: Integer and Float are 4-byte words, Double 8 bytes, String one byte
     * per char, int[], float[] and double[] their elements.
     */
    public ScaleFileSupport record( Object... values )
    {
        // Both length markers equal the payload's byte count, e.g. 12 for three Integers.
        byte[] payload = payload( values );
        return record( payload, payload.length );
    }

    /**
     * Appends one record whose trailing length marker is footer.
     */
    public ScaleFileSupport recordWithFooter( int footer, Object... values )
    {
        // A footer unlike the payload length makes a record that a reader must reject.
        return record( payload( values ), footer );
    }

    private ScaleFileSupport record( byte[] payload, int footer )
    {
        out.writeBytes( ByteBuffer.allocate( 4 ).order( order ).putInt( payload.length ).array() );
        out.writeBytes( payload );
        out.writeBytes( ByteBuffer.allocate( 4 ).order( order ).putInt( footer ).array() );
        return this;
    }

    private byte[] payload( Object... values )
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for ( Object v : values )
        {
            // Arrays add only their elements, with no count of their own; a count has to be passed
            // as a separate value.
            if ( v instanceof int[] )          { for ( int x : (int[]) v )       { bytes.writeBytes( word( x ) ); } }
            else if ( v instanceof float[] )   { for ( float x : (float[]) v )   { bytes.writeBytes( word( x ) ); } }
            else if ( v instanceof double[] )  { for ( double x : (double[]) v ) { bytes.writeBytes( word( x ) ); } }
            else if ( v instanceof String )    { bytes.writeBytes( ( (String) v ).getBytes( StandardCharsets.ISO_8859_1 ) ); }
            else                               { bytes.writeBytes( word( v ) ); }
        }
        return bytes.toByteArray();
    }

    private byte[] word( Object v )
    {
        if ( v instanceof Integer ) { return ByteBuffer.allocate( 4 ).order( order ).putInt( (Integer) v ).array(); }
        if ( v instanceof Float )   { return ByteBuffer.allocate( 4 ).order( order ).putFloat( (Float) v ).array(); }
        return ByteBuffer.allocate( 8 ).order( order ).putDouble( (Double) v ).array();
    }

    /**
     * @return a string of exactly length chars, text padded with blanks
     */
    public static String text( String text, int length )
    {
        // Pads short text and cuts long text to length, e.g. text("abc", 5) is "abc  ".
        return String.format( "%-" + length + "s", text ).substring( 0, length );
    }

    public File write( File file ) throws IOException
    {
        try ( FileOutputStream fos = new FileOutputStream( file ) )
        {
            out.writeTo( fos );
        }
        return file;
    }
}
