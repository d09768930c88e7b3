// Stand-in for the host framework's javax.baja.xml.XParser (the host is not part of this repository).
package javax.baja.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Parses an XML document (with the JDK's parser) into XElem elements. */
public class XParser
{
  public static XParser make(InputStream in) throws IOException
  {
    return new XParser(in);
  }

  protected XParser(InputStream in) throws IOException
  {
    this.in = in;
  }

  /** Reads the whole document and returns its root element. */
  public XElem parse() throws Exception
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Document document = factory.newDocumentBuilder().parse(in);
    return toElem(document.getDocumentElement(), null);
  }

  private static XElem toElem(Element element, XElem parent)
  {
    XElem elem = new XElem(element.getTagName(), parent);
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Node attribute = attributes.item(i);
      elem.addAttr(attribute.getNodeName(), attribute.getNodeValue());
    }
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        elem.addChild(toElem((Element)node, elem));
      }
      else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        elem.addText(node.getNodeValue());
      }
    }
    return elem;
  }

  private final InputStream in;
}
