/*
 * Holds slot metadata as an immutable 8-bit mask with one bit per flag: value present, hidden,
 * nullable, read-only and persistent. The class behaves as a Niagara bit string. Outside this
 * class, instances come from the make factories, which return NULL for zero and otherwise build a
 * new object; the copy-style factories return a changed value and never modify the original. The
 * static BBitString.Support table supplies tags, ordinal lists and display tags, and the ordinals
 * it uses are the single-bit masks themselves rather than bit indexes. Values serialize as a raw
 * int in binary form and as the "bits:" prefix plus lowercase hex in text form.
 */
package com.prirara.nE2Link;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBitString;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BSlotMetaDataFlags flags Meta Data attributes associated with the slot.
 * The BSlotMetaDataFlags flags the following metadata attributes:
 *
 * <table>
 *   <tr><td><code>hasValue</code>
 *   <tr><td><code>isHidden</code>
 *   <tr><td><code>isNullable</code>
 *   <tr><td><code>isReadOnly</code>
 *   <tr><td><code>isPersistent</code>
 * </table>
 *
 */

@NiagaraType
public final class BSlotMetaDataFlags
  extends BBitString
  implements IBitsAsInteger
{
  /**
   * Used only by getShortDisplayTag to look up short labels for the flags.
   */
  private static final Lexicon LEX = Lexicon.make(BSlotMetaDataFlags.class);
  /**
   * Written in front of the hex digits by encodeToString and removed again by decodeFromString.
   */
  private static final String BITS_LEAD_IN = "bits:";
  /**
   * The constructor ANDs every value with this mask, so bits above the low eight are dropped
   * silently. For example, 0x1FF is kept as 0xFF.
   */
  private static final int FLAGS_MASK = 0xFF;   // 8 Bits Max - no more flags are allowed to be added without re-coding

////////////////////////////////////////////////////////////////
// The NanoSupervisor Meta Data attributes flags
////////////////////////////////////////////////////////////////

  public static final int HAS_VALUE              = 1 << 0;
  /**
   * These masks are also the ordinals registered with support. getBit, getTag, tagToOrdinal and
   * getInstance therefore all take values such as 0x02, not indexes 0 to 4.
   */
  public static final int IS_HIDDEN              = 1 << 1;
  public static final int IS_NULLABLE            = 1 << 2;
  public static final int IS_READONLY            = 1 << 3;
  /**
   * Bits 5 to 7 fit under FLAGS_MASK but have no constant and no registered tag.
   */
  public static final int IS_PERSISTENT          = 1 << 4;

////////////////////////////////////////////////////////////////
// Fixed Ranges
////////////////////////////////////////////////////////////////

  public static final BSlotMetaDataFlags
    hasValue            = (BSlotMetaDataFlags)new BSlotMetaDataFlags(HAS_VALUE).intern(),
    isHidden            = (BSlotMetaDataFlags)new BSlotMetaDataFlags(IS_HIDDEN).intern(),
    isNullable          = (BSlotMetaDataFlags)new BSlotMetaDataFlags(IS_NULLABLE).intern(),
    isReadOnly          = (BSlotMetaDataFlags)new BSlotMetaDataFlags(IS_READONLY).intern(),
    isPersistent        = (BSlotMetaDataFlags)new BSlotMetaDataFlags(IS_PERSISTENT).intern();

////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////

  /**
   * Factory.
   */
  public static BSlotMetaDataFlags make(int bits) {
    // Only an exact 0 returns the shared NULL instance. make(0x100) falls through to a new object
    // whose bits mask down to 0, and equals still treats that object as equal to NULL.
    if (bits == NULL._bits) return NULL;
    if (bits == DEFAULT._bits) return DEFAULT;
    return new BSlotMetaDataFlags(bits);
  }

  /**
   * Factory.
   */
  public static BSlotMetaDataFlags make(BSlotMetaDataFlags orig, int bitToChange, boolean newBitState) {
    int newBits;

    // bitToChange is ORed in or cleared as a whole mask. For example, orig 0x05 (hasValue,
    // isNullable) with IS_READONLY (0x08) and true gives 0x0D, while orig 0x05 with IS_NULLABLE
    // and false gives 0x01.
    if (newBitState) {
      // Set the bit to 1
      newBits = orig._bits | bitToChange;
    }
    else {
      // Set the bit to 0
      newBits = orig._bits & ~bitToChange;
    }
    // When every targeted bit already has the requested state, the original object is returned and
    // nothing new is created.
    if (orig._bits == newBits) return orig;
    
    // Goes through make so that a result of zero comes back as the shared NULL instance.
    return make(newBits);
  }
  
  /**
   * Factory.
   */
  public static BSlotMetaDataFlags makeHasValue(BSlotMetaDataFlags orig, boolean bitState) { return make(orig, HAS_VALUE, bitState); }
  /**
   * Each makeX helper is make(orig, flag, bitState) for its own flag mask.
   */
  public static BSlotMetaDataFlags makeHidden(BSlotMetaDataFlags orig, boolean bitState) { return make(orig, IS_HIDDEN, bitState); }
  public static BSlotMetaDataFlags makeNullable(BSlotMetaDataFlags orig, boolean bitState) { return make(orig, IS_NULLABLE, bitState); }
  public static BSlotMetaDataFlags makeReadOnly(BSlotMetaDataFlags orig, boolean bitState) { return make(orig, IS_READONLY, bitState); }
  public static BSlotMetaDataFlags makePersistent(BSlotMetaDataFlags orig, boolean bitState) { return make(orig, IS_PERSISTENT, bitState); }
  
  /**
   * Constructor.
   */
  private BSlotMetaDataFlags(int bits) { _bits = bits & FLAGS_MASK; }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  /**
   * Check for the flag set.
   */
  public boolean hasValue()        { return (_bits & HAS_VALUE) != 0; }
  public boolean isHidden()        { return (_bits & IS_HIDDEN) != 0; }
  public boolean isNullable()      { return (_bits & IS_NULLABLE) != 0; }
  public boolean isReadOnly()      { return (_bits & IS_READONLY) != 0; }
  public boolean isPersistent()    { return (_bits & IS_PERSISTENT) != 0; }
  
  /**
   * Check for any bit set.
   */
  public boolean getBit(int ordinal) { return (_bits & ordinal) != 0; }

  /**
   * Resolves the tag to its mask through support, so getBit("isHidden") tests 0x02.
   */
  public boolean getBit(String tag) { return getBit(tagToOrdinal(tag)); }
    
  /**
   * {@link BBitString} generic access.
   */
  public int[]  getOrdinals() { return support.getOrdinals(); }
  /**
   * These methods delegate to the shared support table that the static block fills in.
   */
  public boolean isOrdinal(int ordinal) { return support.isOrdinal(ordinal); }
  public String getTag(int ordinal) { return support.getTag(ordinal); }
  public String getDisplayTag(int ordinal, Context cx) { return support.getDisplayTag(ordinal, cx); }
  /**
   * ORs the ordinals together because each ordinal is already a mask, so {0x01, 0x10} gives 0x11.
   * An empty array gives 0, which make turns into NULL.
   */
  @Override public BBitString getInstance(int[] ordinals) {
    int mask = 0;
    for (int i=0; i < ordinals.length; i++) mask |= ordinals[i];
    return make(mask);
  }
  public boolean isTag(String s) { return support.isTag(s); }
  public int tagToOrdinal(String s) { return support.tagToOrdinal(s); }

  public boolean isEmpty() { return _bits == 0; }
  public String getEmptyTag() { return "none"; }

  /**
   * The value is already limited to the low eight bits by the constructor.
   */
  @Override public int getBits() { return _bits; }
  
  /**
   * Get short display tag.
   */
  public String getShortDisplayTag(int ordinal, Context cx)
  {
    // The lexicon key is the type name, a dot, the tag and "_short". For IS_HIDDEN that is the
    // type name followed by ".isHidden_short".
    return LEX.getText(TYPE.getTypeName() + "." + getTag(ordinal) + "_short");
  }

////////////////////////////////////////////////////////////////
// Serialization
////////////////////////////////////////////////////////////////

  /**
   * {@link BObject} binary encode.
   */
  public void encode(DataOutput out) throws IOException { out.writeInt(_bits); }

  /**
   * {@link BObject} binary decode.
   */
  public BObject decode(DataInput in) throws IOException { return make(in.readInt()); }

  /**
   * {@link BObject} text encoding.
   */
  public String encodeToString() throws IOException { return BITS_LEAD_IN + Integer.toHexString(_bits); }

  /**
   * {@link BObject} text decode.
   */
  public BObject decodeFromString(String s) throws IOException
  {
    try 
    {
      // replace removes every "bits:" in the string, not only a leading one. The rest is then
      // parsed as unsigned hex, so "bits:1c" and "1c" both give 0x1C, and "bits:1ff" is masked to
      // 0xFF.
      return make(Integer.parseUnsignedInt(s.replace(BITS_LEAD_IN, ""), 16)); 
    } 
    catch (Exception e) 
    {
      // Any failure, including a null string or text that is not hex, is reported as an
      // IOException that names the input.
      throw new IOException("Invalid bits: " + s);
    }
  }
  
  /**
   * Hash code of the bits.
   */
  @Override public int hashCode() { return Objects.hash(_bits); }

  /**
   * Equal when the bits are equal.
   */
  @Override public boolean equals(Object obj) 
  {
    // Equality uses only the masked bits, matching hashCode. Separate instances that make creates
    // for the same nonzero value therefore compare equal.
    if (obj instanceof BSlotMetaDataFlags)
    {
      return ((BSlotMetaDataFlags)obj)._bits == _bits; 
    }
    return false;
  }

  /**
   * Short display tags of the set flags, in braces.
   */
  public String toString(Context cx) 
  {
    // An empty mask returns "{}" directly. Without this check, the two-character trim below would
    // cut into the opening brace.
    if (_bits == 0) return "{}";
    
    StringBuilder s = new StringBuilder("{");

    // Walks the registered masks in the order support holds them and appends each set flag's short
    // label followed by ", ".
    int[] ordinals = getOrdinals();
    for (int i=0; i<ordinals.length; i++)
    {
      int ordinal = ordinals[i];
      if (getBit(ordinal))
      {
        s.append(getShortDisplayTag(ordinal, cx)).append(", ");
      }
    }
    // Drops the final ", ", so "{a, b, " becomes "{a, b" before the closing brace is added.
    s.setLength(s.length() - 2);
    s.append("}");

    return s.toString(); 
  }

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  public static final BSlotMetaDataFlags NULL = new BSlotMetaDataFlags(0);
  /**
   * DEFAULT and NULL are the same object, a mask of 0.
   */
  public static final BSlotMetaDataFlags DEFAULT = NULL;
  
////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private final int          _bits;
  /**
   * Static fields initialize in the order they appear, so NULL and DEFAULT already exist when
   * support is built from DEFAULT.
   */
  private static final BBitString.Support support = new BBitString.Support(DEFAULT);
  
  /**
   * The tags registered here are the names that getTag and tagToOrdinal use and that the short
   * lexicon keys are built from.
   */
  static 
  {
    support.add(HAS_VALUE, "hasValue");
    support.add(IS_HIDDEN, "isHidden");
    support.add(IS_NULLABLE, "isNullable");
    support.add(IS_READONLY, "isReadOnly");
    support.add(IS_PERSISTENT, "isPersistent");
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSlotMetaDataFlags.class); 

}
