// Stand-in for the host framework's javax.baja.nre.util.TextUtil (the host is not part of this repository).
package javax.baja.nre.util;

/** Text helpers. */
public final class TextUtil
{
  private TextUtil() {}

  /** The bytes as lower-case hex, two digits each. */
  public static String bytesToHexString(byte[] bytes)
  {
    StringBuilder text = new StringBuilder(bytes.length * 2);
    for (byte b : bytes)
    {
      text.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return text.toString();
  }
}
