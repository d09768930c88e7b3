// Stand-in for the host framework's javax.baja.util.Version (the host is not part of this repository).
package javax.baja.util;

/** A dotted version number such as "1.9.0.9815", compared part by part. */
public class Version
  implements Comparable<Object>
{
  /** Each dot-separated part counts by its leading digits; a part without digits counts as 0. */
  public Version(String text)
  {
    String[] parts = text.trim().split("\\.");
    this.parts = new int[parts.length];
    for (int i = 0; i < parts.length; i++)
    {
      String digits = parts[i].trim().replaceFirst("^(\\d*).*$", "$1");
      this.parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
  }

  /** -1, 0 or 1; missing trailing parts count as 0, so "1.2" equals "1.2.0". */
  @Override
  public int compareTo(Object other)
  {
    int[] otherParts = ((Version)other).parts;
    int length = Math.max(parts.length, otherParts.length);
    for (int i = 0; i < length; i++)
    {
      int mine = i < parts.length ? parts[i] : 0;
      int theirs = i < otherParts.length ? otherParts[i] : 0;
      if (mine != theirs)
      {
        return mine < theirs ? -1 : 1;
      }
    }
    return 0;
  }

  @Override
  public String toString()
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < parts.length; i++)
    {
      if (i > 0)
      {
        text.append('.');
      }
      text.append(parts[i]);
    }
    return text.toString();
  }

  private final int[] parts;
}
