/*
 * Holds a set of refresh targets (active view, property sheet, wire sheet, slot sheet, tree node)
 * as a Niagara bit string whose ordinals are the bit values themselves, so each ordinal is also
 * its own mask. Apart from DEFAULT and NULL, instances come from make(), which returns NULL for
 * zero and an interned value otherwise. make(orig, bit, state) changes one bit, and getInstance
 * ORs a set of ordinals together. Tag and ordinal lookups go to a static Support table filled in
 * the static block. The value is stored as a raw int in binary form and as hex text.
 */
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

@NiagaraType
public final class BRefreshTargets extends BBitString{

  /**
   * Each constant is a distinct power of two, so any combination ORs into one int without overlap
   * and serves as both ordinal and mask.
   */
  public static final int ACTIVE_VIEW = 1;
  public static final int PROPERTY_SHEET = 2;
  public static final int WIRE_SHEET = 4;
  public static final int SLOT_SHEET = 8;
  public static final int TREE_NODE = 16;

  /** Default value instance. */
  public static final BRefreshTargets DEFAULT = new BRefreshTargets(1);

  /** Null value instance. */
  public static final BRefreshTargets NULL = new BRefreshTargets(0);

  /** Convenience constant for active view */
  public static final BRefreshTargets activeView = make(1);

  /** Convenience constant for property sheet */
  public static final BRefreshTargets propertySheet = make(2);

  /** Convenience constant for tree node */
  public static final BRefreshTargets treeNode = make(16);

  /** Static make() method */
  public static BRefreshTargets make(int bits) {

    // Zero always maps to the shared NULL instance, so an empty set is the same object however it
    // was built.
    if(bits == NULL._bits) {
      return NULL;
    }
    return (BRefreshTargets)new BRefreshTargets(bits).intern();
  }
  public static BRefreshTargets make(BRefreshTargets orig, int bitToChange,
                                                     boolean newBitState) {

    // Sets or clears one bit. For orig bits 3 (activeView|propertySheet), bitToChange 2 and
    // newBitState false, 3 & ~2 gives 1. When nothing changes, orig itself is returned.
    int newBits = newBitState ? orig._bits | bitToChange : orig._bits & ~bitToChange;
    if(orig._bits == newBits) { return orig; }

    return make(newBits);
  }

  /** Is the activeView bit set */
  public boolean isActiveView() {
    return(_bits & ACTIVE_VIEW) != 0;
  }
  /** Is the propertysheet bit set */
  public boolean isPropertySheet() {
    return(_bits & PROPERTY_SHEET) != 0;
  }
  /** Is the Wiresheet bit set */
  public boolean isWireSheet() {

    return(_bits & WIRE_SHEET) != 0;
  }
  /** Is the Slotsheet bit set */
  public boolean isSlotSheet() {
    return(_bits & SLOT_SHEET) != 0;
  }
  /** Is the TREE NODE bit set */
  public boolean isTreeNode() {
    return(_bits & TREE_NODE) != 0;
  }
  /* Get by Bit value*/
  @Override
  public boolean getBit(int ordinal){
      // The ordinal is used directly as a mask, which works because every registered ordinal is a
      // single bit value.
      return(_bits & ordinal) != 0;
  }

  /* Get By Tag */
  @Override
  public boolean getBit(String tag){
    return getBit(tagToOrdinal(tag));
  }

  /* Implementation for BIBitString abstraction methods */
  @Override
  public int[] getOrdinals() { return support.getOrdinals(); }

  @Override
  public boolean isOrdinal(int ordinal) { return support.isOrdinal(ordinal); }

  @Override
  public String getTag(int ordinal) { return support.getTag(ordinal); }

  @Override
  public String getDisplayTag(int ordinal, Context cx) {
    return support.getDisplayTag(ordinal, cx);
  }

  @Override
  public BRefreshTargets getInstance(int[] ordinals) {
    // ORing the ordinals rebuilds the mask: {1, 4} gives 5, which is activeView plus wireSheet. An
    // empty array yields 0 and therefore NULL.
    int mask = 0;
    for(int i=0; i<ordinals.length; ++i) {
      mask |= ordinals[i];
    }
    return make(mask);
  }

  @Override
  public boolean isTag(String tag) {
    return support.isTag(tag);
  }
  @Override
  public int tagToOrdinal(String tag) {
    return support.tagToOrdinal(tag);
  }
  @Override
  public boolean isEmpty() {
    return _bits == 0;
  }
  @Override
  public String getEmptyTag() {
    return "empty";
  }
  public int getBits() { return _bits; }

  /* Short display tag from the lexicon */
  public String getShortDisplayTag(int ordinal, Context cx){
        // The lexicon key is the type name, a dot, the tag and ".short", for example
        // "<typeName>.wireSheet.short" for ordinal 4.
        return LEX.getText(TYPE.getTypeName() + "." + getTag(ordinal) + ".short");
  }
  /*------------------------------------------------------------
    Private constructors
  ------------------------------------------------------------*/
  private BRefreshTargets(int bits) {

    _bits = bits;
  }

  /*--------------------------------------------------------------------------------
    BOBJECT INTERFACE
  --------------------------------------------------------------------------------*/
  @Override
  public void encode(DataOutput out) throws IOException { out.writeInt(_bits); }
  @Override
  public BObject decode(DataInput in) throws IOException { return make(in.readInt()); }

  /**
   * The text form is the bits in lowercase hex with no prefix, so 20 (wireSheet|treeNode) becomes
   * "14".
   */
  @Override
  public String encodeToString() throws IOException { return Integer.toHexString(_bits);}
  @Override
  public BObject decodeFromString(String s) throws IOException  {
          try {
                  // The text is parsed as unsigned hex so that encodeToString output round-trips.
                  // Any parse failure, including null or empty text, is rethrown as IOException.
                  return BRefreshTargets.make(Integer.parseUnsignedInt(s, 16));
          } catch (Exception e) {
                  throw new IOException("Invalid bits: " + s);
          }
  }

  /*--------------------------------------------------------------------
   *  Standard Object class  methods
   *--------------------------------------------------------------------*/
  @Override
  public int hashCode() { return _bits; }

  @Override
  public boolean equals(Object obj) {
    // Equality and hashCode rest on the bit pattern alone, so an interned instance and a
    // non-interned instance with the same bits are equal.
    if(obj instanceof BRefreshTargets) {
      return ((BRefreshTargets)obj)._bits == _bits;
    }
    return false;
  }

  @Override
  public String toString(Context context) {
    if(_bits == 0) return"{}";

    StringBuffer sb = new StringBuffer();
    sb.append("{");

    // Walks the registered ordinals in table order and appends the short tag and ", " for each one
    // that is set. For bits 5 this writes two tags, and the trailing separator is removed after
    // the loop.
    int[] ordinals = getOrdinals();
    for(int i = 0, ordinal; i < ordinals.length; i++) {

      ordinal = ordinals[i];
      if(getBit(ordinal)) {
        sb.append(getShortDisplayTag(ordinal, context));
        sb.append(", ");
      }
    }
    sb.setLength(sb.length() - 2);
    sb.append("}");
    return sb.toString();
  }
  /*--------------------------------------------------------------
    class overrides, fields
  --------------------------------------------------------------*/
  private int _bits;

  private static final Lexicon LEX = Lexicon.make(BRefreshTargets.class);
  /**
   * This ordinal/tag table backs getOrdinals, getTag, isTag and tagToOrdinal, and the static block
   * below fills it.
   */
  private static BBitString.Support support = new BBitString.Support(BRefreshTargets.DEFAULT);

  static { // ordinal, tag  // display tag is auto-derived
    // Each bit value is registered as an ordinal with its tag. These entries must match the int
    // constants above, because getBit and getInstance treat ordinals as masks.
    support.add(1, "activeView");
    support.add(2, "propertySheet");
    support.add(4, "wireSheet");
    support.add(8, "slotSheet");
    support.add(16, "treeNode");
  }

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRefreshTargets.class);

} // closure of the class
