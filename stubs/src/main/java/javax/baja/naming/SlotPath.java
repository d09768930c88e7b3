// Stand-in for the host framework's javax.baja.naming.SlotPath (the host is not part of this repository).
package javax.baja.naming;

/**
 * A "slot:" query: a path of slot names, absolute when it starts with '/'. Also the rules for
 * slot names: a name is an identifier (a letter or '_' first, then letters, digits or '_'); any
 * other character is written as '$' and two hex digits, or "$u" and four hex digits above 0xff.
 */
public class SlotPath
  implements OrdQuery
{
  public SlotPath(String body)
  {
    this.body = body;
  }

  @Override
  public String getScheme() { return "slot"; }

  @Override
  public String getBody() { return body; }

  /** The slot names of the path, unescaped as they are stored (escaped form), ".." for a parent. */
  public String[] getNames()
  {
    String path = body.startsWith("/") ? body.substring(1) : body;
    if (path.isEmpty())
    {
      return new String[0];
    }
    return path.split("/");
  }

  public boolean isAbsolute() { return body.startsWith("/"); }

  @Override
  public String toString() { return "slot:" + body; }


////////////////////////////////////////////////////////////////
// Names
////////////////////////////////////////////////////////////////

  /** Escapes every character that may not stand in a slot name; unescape gives the text back. */
  public static String escape(String text)
  {
    if (text == null)
    {
      return null;
    }
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (isIdentifierChar(c, i == 0))
      {
        escaped.append(c);
      }
      else if (c <= 0xff)
      {
        escaped.append('$').append(HEX[c >> 4]).append(HEX[c & 0xf]);
      }
      else
      {
        escaped.append("$u").append(HEX[(c >> 12) & 0xf]).append(HEX[(c >> 8) & 0xf])
          .append(HEX[(c >> 4) & 0xf]).append(HEX[c & 0xf]);
      }
    }
    return escaped.toString();
  }

  /** Turns each "$xx" and "$uxxxx" back into its character; anything else is kept as it is. */
  public static String unescape(String text)
  {
    if (text == null || text.indexOf('$') < 0)
    {
      return text;
    }
    StringBuilder plain = new StringBuilder(text.length());
    int i = 0;
    while (i < text.length())
    {
      char c = text.charAt(i);
      int length = escapeLength(text, i);
      if (c == '$' && length == 3)
      {
        plain.append((char)Integer.parseInt(text.substring(i + 1, i + 3), 16));
        i += 3;
      }
      else if (c == '$' && length == 6)
      {
        plain.append((char)Integer.parseInt(text.substring(i + 2, i + 6), 16));
        i += 6;
      }
      else
      {
        plain.append(c);
        i++;
      }
    }
    return plain.toString();
  }

  /** True when the name is not empty and holds only identifier characters and escapes. */
  public static boolean isValidName(String name)
  {
    if (name == null || name.isEmpty())
    {
      return false;
    }
    int i = 0;
    while (i < name.length())
    {
      char c = name.charAt(i);
      if (c == '$')
      {
        int length = escapeLength(name, i);
        if (length == 0)
        {
          return false;
        }
        i += length;
      }
      else if (isIdentifierChar(c, i == 0))
      {
        i++;
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  private static boolean isIdentifierChar(char c, boolean first)
  {
    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_')
    {
      return true;
    }
    return !first && c >= '0' && c <= '9';
  }

  /** The length of the escape starting at index (3 or 6), or 0 when there is none. */
  private static int escapeLength(String text, int index)
  {
    if (text.charAt(index) != '$')
    {
      return 0;
    }
    if (index + 5 < text.length() && text.charAt(index + 1) == 'u' && isHex(text, index + 2, 4))
    {
      return 6;
    }
    if (index + 2 < text.length() && isHex(text, index + 1, 2))
    {
      return 3;
    }
    return 0;
  }

  private static boolean isHex(String text, int start, int count)
  {
    for (int i = start; i < start + count; i++)
    {
      if (Character.digit(text.charAt(i), 16) < 0)
      {
        return false;
      }
    }
    return true;
  }

  private static final char[] HEX = "0123456789abcdef".toCharArray();

  private final String body;
}
