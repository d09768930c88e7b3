// Stand-in for the host framework's javax.baja.xml.XElem (the host is not part of this repository).
package javax.baja.xml;

import java.util.ArrayList;
import java.util.List;

/** An element of a parsed XML document: name, attributes, child elements and text. */
public class XElem
{
  XElem(String name, XElem parent)
  {
    this.name = name;
    this.parent = parent;
  }

  public String name() { return name; }

  public XElem parent() { return parent; }

  /** The first child element with the name, or null. */
  public XElem elem(String elemName)
  {
    for (XElem child : children)
    {
      if (child.name.equals(elemName))
      {
        return child;
      }
    }
    return null;
  }

  /** The child elements with the name, in document order. */
  public XElem[] elems(String elemName)
  {
    List<XElem> found = new ArrayList<>();
    for (XElem child : children)
    {
      if (child.name.equals(elemName))
      {
        found.add(child);
      }
    }
    return found.toArray(new XElem[0]);
  }

  /** The index of the attribute, or -1 when the element has none of that name. */
  public int attrIndex(String attrName)
  {
    return attrNames.indexOf(attrName);
  }

  public String attrValue(int index)
  {
    return attrValues.get(index);
  }

  /** The attribute's value, or def when the element has none of that name. */
  public String get(String attrName, String def)
  {
    int index = attrIndex(attrName);
    return index < 0 ? def : attrValues.get(index);
  }

  /** The attribute's value as an int, or def when the element has none of that name. */
  public int geti(String attrName, int def)
  {
    int index = attrIndex(attrName);
    return index < 0 ? def : Integer.parseInt(attrValues.get(index).trim());
  }

  /** The text directly inside the element. */
  public String string()
  {
    return text.toString();
  }

  void addAttr(String attrName, String value)
  {
    attrNames.add(attrName);
    attrValues.add(value);
  }

  void addChild(XElem child) { children.add(child); }

  void addText(String content) { text.append(content); }

  @Override
  public String toString()
  {
    StringBuilder s = new StringBuilder("<").append(name);
    for (int i = 0; i < attrNames.size(); i++)
    {
      s.append(' ').append(attrNames.get(i)).append("=\"").append(attrValues.get(i)).append('"');
    }
    return s.append('>').toString();
  }

  private final String name;
  private final XElem parent;
  private final List<String> attrNames = new ArrayList<>();
  private final List<String> attrValues = new ArrayList<>();
  private final List<XElem> children = new ArrayList<>();
  private final StringBuilder text = new StringBuilder();
}
