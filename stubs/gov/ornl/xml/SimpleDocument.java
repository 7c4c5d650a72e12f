/*
 * Small replacement for the unavailable outside library gov.ornl.xml. It covers only what the
 * program calls: loading an XML document from a stream (parsed by the JDK's DOM parser) and
 * giving its root element.
 */
package gov.ornl.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A parsed XML document.
 */
public class SimpleDocument
{
    private final SimpleElement current;

    private SimpleDocument( Document document )
    {
        current = new SimpleElement( document.getDocumentElement() );
    }

    /**
     * Parses the whole stream.
     *
     * @throws Exception if the stream is null, cannot be read or is not well-formed XML
     */
    public static SimpleDocument loadDocument( InputStream stream ) throws Exception
    {
        if ( stream == null )
        {
            throw new IllegalArgumentException( "No XML document stream" );
        }
        try
        {
            return new SimpleDocument( DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( stream ) );
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * @return the root element of the document
     */
    public SimpleElement getCurrent()
    {
        return current;
    }
}
