/*
 * Small replacement for the unavailable outside library gov.ornl.xml. It covers only what the
 * program calls on an element: its tag name, its attributes, its element children (all or by tag
 * name) and a text form, all taken from the JDK's DOM element it wraps.
 */
package gov.ornl.xml;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One element of a SimpleDocument.
 */
public class SimpleElement
{
    private final Element element;

    SimpleElement( Element element )
    {
        this.element = element;
    }

    public String getTagName()
    {
        return element.getTagName();
    }

    /**
     * @return the value of the attribute, or null when the element does not have it
     */
    public String attr( String name )
    {
        return element.hasAttribute( name ) ? element.getAttribute( name ) : null;
    }

    /**
     * @return the element children, in document order
     */
    public ArrayList<SimpleElement> getElementsChildren()
    {
        return getElementsByName( null );
    }

    /**
     * @return the element children with the given tag name, in document order
     */
    public ArrayList<SimpleElement> getElementsByName( String name )
    {
        ArrayList<SimpleElement> ret = new ArrayList<SimpleElement>();
        NodeList children = element.getChildNodes();
        for ( int x = 0; x < children.getLength(); x++ )
        {
            Node child = children.item( x );
            if ( child.getNodeType() == Node.ELEMENT_NODE && ( name == null || name.equals( child.getNodeName() ) ) )
            {
                ret.add( new SimpleElement( (Element) child ) );
            }
        }
        return ret;
    }

    /**
     * @return the element and its content as indented XML text
     */
    public String toPrettyString()
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
            transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
            StringWriter writer = new StringWriter();
            transformer.transform( new DOMSource( element ), new StreamResult( writer ) );
            return writer.toString().trim();
        }
        catch ( Exception ex )
        {
            return "<" + getTagName() + ">";
        }
    }
}
