package com.prirara.nE2Link.notifications;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBitString;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Immutable bit set of refresh targets; each ordinal constant is itself the bit mask, not a bit
 * position.
 */
@NiagaraType
public final class BRefreshTargets extends BBitString
{
  private BRefreshTargets(int bits) { this._bits = bits; }

  /**
   * Make an instance from the raw bit fields.
   */
  public static BRefreshTargets make(int bits) {
    // Zero always maps to the shared NULL instance so empty sets compare by identity.
    if (bits == NULL._bits) { return NULL; }
    return (BRefreshTargets)new BRefreshTargets(bits).intern();
  }

  /**
   * Sets or clears the bits in bitToChange; returns orig unchanged when nothing differs, e.g. orig
   * 3 with bit 2 set stays 3.
   */
  public static BRefreshTargets make(BRefreshTargets orig, int bitToChange, boolean newBitState) {
    final int newBits = newBitState ? orig._bits | bitToChange : orig._bits & ~bitToChange;
    if (orig._bits == newBits) { return orig; }
    return make(newBits);
  }

  public boolean isActiveView() { return getBit(ACTIVE_VIEW); }

  public boolean isPropertySheet() { return getBit(PROPERTY_SHEET); }

  public boolean isWireSheet() { return getBit(WIRE_SHEET); }

  public boolean isSlotSheet() { return getBit(SLOT_SHEET); }

  public boolean isTreeNode() { return getBit(TREE_NODE); }

//////////////////////////////////////////////////////////////////////////
// Bit Ordinals
//////////////////////////////////////////////////////////////////////////

  public static final int ACTIVE_VIEW   = 1;
  /**
   * Values must stay distinct powers of two because getBit tests with a plain AND.
   */
  public static final int PROPERTY_SHEET = 2;
  public static final int WIRE_SHEET      = 4;
  public static final int SLOT_SHEET  = 8;
  public static final int TREE_NODE = 16;


//////////////////////////////////////////////////////////////////////////
// Instances
//////////////////////////////////////////////////////////////////////////

  public static final BRefreshTargets DEFAULT      = new BRefreshTargets(1);
  /**
   * DEFAULT and NULL are built directly rather than through make because make reads NULL, which is
   * not yet assigned while these initialisers run.
   */
  public static final BRefreshTargets NULL         = new BRefreshTargets(0);
  public static final BRefreshTargets activeView     = make(1);
  public static final BRefreshTargets propertySheet = make(2);
  public static final BRefreshTargets treeNode = make(16);

//////////////////////////////////////////////////////////////////////////
// Convenience
//////////////////////////////////////////////////////////////////////////

  /**
   * Get the value of a bit.
   */
  @Override public boolean getBit(int ordinal) { return (_bits & ordinal) != 0; }

  /**
   * Get the value of a bit by its tag.
   */
  @Override public boolean getBit(String tag) {
    return getBit(tagToOrdinal(tag));
  }

//////////////////////////////////////////////////////////////////////////
// BIBitString Overrides
//////////////////////////////////////////////////////////////////////////

  /**
   * Get the array of bit ordinals.
   */
  @Override public int[] getOrdinals() { return support.getOrdinals(); }

  /**
   * Return true if the integer value is an ordinal of one of the bits.  If this function returns true, then it will be possible to use this value with a call to getBit(int).
   */
  @Override public boolean isOrdinal(int ordinal) { return support.isOrdinal(ordinal); }

  /**
   * Get the tag to display for the specified bit ordinal.
   */
  @Override public String getTag(int ordinal) { return support.getTag(ordinal); }

  /**
   * Get the display tag to use for a given bit position.
   */
  @Override public String getDisplayTag(int ordinal, Context cx) {
    return support.getDisplayTag(ordinal, cx);
  }

  /**
   * Ordinals are masks, so OR-ing them builds the value: {1, 4} gives 5.
   */
  @Override
  public BRefreshTargets getInstance(int[] ordinals) {

    int mask = 0;
    for (int i = 0; i < ordinals.length; i++) {
      mask |= ordinals[i];
    }
    return make(mask);
  }

  /**
   * Return true if the string is the tag for one of the bits.  If this function return true, then it will be possible to use this value with a call to getBit(String).
   */
  @Override public boolean isTag(String tag) { return support.isTag(tag); }

  /**
   * Get the ordinal for the specified bit tag.
   */
  @Override public int tagToOrdinal(String tag) { return support.tagToOrdinal(tag); }

  /**
   * Return true if no bits are set.
   */
  public boolean isEmpty() { return _bits == 0; }

  /**
   * Return the tag to display when all bits are disabled.
   */
  @Override public String getEmptyTag() { return "empty"; }

//////////////////////////////////////////////////////////////////////////
// Encoding
//////////////////////////////////////////////////////////////////////////

  /**
   * Get the integer field which encodes the bit values.
   */
  public int getBits() { return _bits; }

  /**
   * Get the short display tag for a given bit from the lexicon, using the key
   * "&lt;typeName&gt;.&lt;tag&gt;.short".
   */
  public String getShortDisplayTag(int ordinal, Context cx) {
    // Looks up "BRefreshTargets.<tag>.short" in the lexicon; the Context argument is not used.
    return LEX.getText(TYPE.getTypeName() + "." + getTag(ordinal) + ".short");
  }

  public void encode(DataOutput out) throws IOException { out.writeInt(_bits); }

  public BObject decode(DataInput in) throws IOException {
    return make(in.readInt());
  }

  public String encodeToString() throws IOException { return Integer.toHexString(_bits); }

  /**
   * Parses the hex written by encodeToString; any parse failure, including null, is reported as
   * IOException.
   */
  public BObject decodeFromString(String s) throws IOException {
    try {
      return make(Integer.parseUnsignedInt(s, 16));
    } catch (Exception e) {
      throw new IOException("Invalid bits: " + s);
    }
  }

//////////////////////////////////////////////////////////////////////////
// Object
//////////////////////////////////////////////////////////////////////////

  public int hashCode() { return _bits; }

  public boolean equals(Object obj) {
    if (obj instanceof  BRefreshTargets) { return ((BRefreshTargets)obj)._bits == _bits; }
    return false;
  }

  /**
   * Lists short tags of set bits in ordinal order, e.g. bits 3 gives "{activeView, propertySheet}"
   * style output from lexicon texts.
   */
  public String toString(Context cx) {
    if (_bits == 0) { return "{}"; }
    StringBuffer sb = new StringBuffer("{");
    int[] ordinals = getOrdinals();
    for (int i = 0; i < ordinals.length; i++) {
      int ordinal = ordinals[i];
      if (getBit(ordinal)) {
        sb.append(getShortDisplayTag(ordinal, cx));
        sb.append(", ");
      }
    }
    // Drops the trailing ", "; safe because a non-zero value always has at least one registered
    // bit appended, as long as all set bits are registered.
    sb.setLength(sb.length() - 2);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public Type getType() {
    return TYPE;
  }

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////

  private int  _bits;
  /**
   * Support is filled in the static block below, before TYPE loads; new bits need both a constant
   * and a support.add entry.
   */
  private static BBitString.Support support = new BBitString.Support(DEFAULT);
  private static final Lexicon LEX = Lexicon.make(BRefreshTargets.class);

  public static final Type TYPE;

  static
  {
    support.add(ACTIVE_VIEW, "activeView");
    support.add(PROPERTY_SHEET, "propertySheet");
    support.add(WIRE_SHEET, "wireSheet");
    support.add(SLOT_SHEET, "slotSheet");
    support.add(TREE_NODE, "treeNode");

    TYPE = Sys.loadType(BRefreshTargets.class);
  }
}
