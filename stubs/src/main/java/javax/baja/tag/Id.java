// Stand-in for the host framework's javax.baja.tag.Id (the host is not part of this repository).
package javax.baja.tag;

/**
 * Identifies a tag, a tag group or a relation: a dictionary namespace and a name, written
 * "dictionary:name" as its qualified name. An id without a dictionary has an empty namespace.
 */
public final class Id
{
  /**
   * Parses a qualified name "dictionary:name", or a bare "name" that has no dictionary.
   * @throws IllegalArgumentException when the parts are not a valid tag id.
   */
  public static Id newId(String qname)
  {
    if (qname == null)
    {
      throw new IllegalArgumentException("Tag id must not be null");
    }
    int colon = qname.indexOf(':');
    if (colon < 0)
    {
      return newId("", qname);
    }
    return newId(qname.substring(0, colon), qname.substring(colon + 1));
  }

  /**
   * Makes an id from its dictionary namespace (empty for none) and its name.
   * @throws IllegalArgumentException when the parts are not a valid tag id.
   */
  public static Id newId(String dictionary, String name)
  {
    verifyTagId(dictionary, name);
    return new Id(dictionary, name);
  }

  /**
   * Checks the parts of a tag id: the name must not be empty, and neither part may contain a
   * colon or white space.
   * @throws IllegalArgumentException when a part is invalid.
   */
  public static void verifyTagId(String dictionary, String name)
  {
    if (dictionary == null || name == null)
    {
      throw new IllegalArgumentException("Tag id parts must not be null");
    }
    if (name.isEmpty())
    {
      throw new IllegalArgumentException("Tag name must not be empty");
    }
    verifyPart(dictionary);
    verifyPart(name);
  }

  private static void verifyPart(String part)
  {
    for (int i = 0; i < part.length(); i++)
    {
      char c = part.charAt(i);
      if (c == ':' || Character.isWhitespace(c))
      {
        throw new IllegalArgumentException("Invalid character '" + c + "' in tag id part \"" + part + "\"");
      }
    }
  }

  private Id(String dictionary, String name)
  {
    this.dictionary = dictionary;
    this.name = name;
  }

  public String getDictionary() { return dictionary; }

  public String getName() { return name; }

  public boolean hasDictionary() { return !dictionary.isEmpty(); }

  /** The qualified name: "dictionary:name", or just the name when there is no dictionary. */
  public String getQName()
  {
    return hasDictionary() ? dictionary + ':' + name : name;
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof Id && ((Id)other).dictionary.equals(dictionary) && ((Id)other).name.equals(name);
  }

  @Override
  public int hashCode() { return getQName().hashCode(); }

  @Override
  public String toString() { return getQName(); }

  private final String dictionary;
  private final String name;
}
