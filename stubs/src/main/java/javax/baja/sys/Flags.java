// Stand-in for the host framework's javax.baja.sys.Flags (the host is not part of this repository).
package javax.baja.sys;


/** The slot flags: bits of an int, with their one-letter codes for the string form. */
public final class Flags
{
  private Flags() {}

  public static final int READONLY = 0x00000001;
  public static final int TRANSIENT = 0x00000002;
  public static final int HIDDEN = 0x00000004;
  public static final int SUMMARY = 0x00000008;
  public static final int ASYNC = 0x00000010;
  public static final int DEFAULT_ON_CLONE = 0x00000040;
  public static final int CONFIRM_REQUIRED = 0x00000080;
  public static final int METADATA = 0x00004000;

  public static boolean isReadonly(BComplex complex, Slot slot) { return (complex.getFlags(slot) & READONLY) != 0; }

  public static boolean isTransient(BComplex complex, Slot slot) { return (complex.getFlags(slot) & TRANSIENT) != 0; }

  public static boolean isHidden(BComplex complex, Slot slot) { return (complex.getFlags(slot) & HIDDEN) != 0; }

  public static boolean isConfirmRequired(BComplex complex, Slot slot) { return (complex.getFlags(slot) & CONFIRM_REQUIRED) != 0; }

  public static boolean isUserDefined1(BComplex complex, Slot slot) { return (complex.getFlags(slot) & USER_DEFINED_1) != 0; }

  public static boolean isMetadata(BComplex complex, Slot slot) { return (complex.getFlags(slot) & METADATA) != 0; }

  /** All the given flags together. */
  public static int add(int... flags)
  {
    int result = 0;
    for (int flag : flags)
    {
      result |= flag;
    }
    return result;
  }

  /** The flags with the others cleared. */
  public static int remove(int flags, int... toRemove)
  {
    for (int flag : toRemove)
    {
      flags &= ~flag;
    }
    return flags;
  }

  /** Sets the flag on the slot of the complex. */
  public static void add(BComplex complex, Slot slot, Context cx, int flag)
  {
    complex.setFlags(slot, complex.getFlags(slot) | flag, cx);
  }

  /** Clears the flag on the slot of the complex. */
  public static void remove(BComplex complex, Slot slot, Context cx, int flag)
  {
    complex.setFlags(slot, complex.getFlags(slot) & ~flag, cx);
  }

  /** The flags as their codes, e.g. "rh" for READONLY | HIDDEN. */
  public static String encodeToString(int flags)
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < BITS.length; i++)
    {
      if ((flags & BITS[i]) != 0)
      {
        text.append(CODES.charAt(i));
      }
    }
    return text.toString();
  }

  /** Reads the form written by encodeToString. */
  public static int decodeFromString(String text)
  {
    int flags = 0;
    for (char code : text.toCharArray())
    {
      int i = CODES.indexOf(code);
      if (i < 0)
      {
        throw new IllegalArgumentException("Unknown flag code '" + code + "' in " + text);
      }
      flags |= BITS[i];
    }
    return flags;
  }

  private static final int USER_DEFINED_1 = 0x10000000;

  private static final int[] BITS = { READONLY, TRANSIENT, HIDDEN, SUMMARY, ASYNC, DEFAULT_ON_CLONE,
    CONFIRM_REQUIRED, USER_DEFINED_1, METADATA };
  private static final String CODES = "rthsadc1m";
}
