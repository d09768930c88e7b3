package com.prirara.nE2Link.tagging.dict;

import javax.baja.data.BIDataValue;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tagdictionary.BSimpleTagInfo;

/**
 * Tag definition that also stores a tag type, a description, a link and read-only and auto-tag
 * options. The two options are mirrored into the int niagaraFlags so the flags can be read as one
 * value.
 */
@NiagaraType

@NiagaraProperties({
        // Properties with flags 5 (niagaraFlags, nanoTagType) are set from code, while flags 1
        // marks the ones a user edits.
        @NiagaraProperty(
                name = "description",
                type = "String",
                defaultValue = "",
                flags = 1,
                facets = {
                        @Facet(
                                name = "BFacets.FIELD_WIDTH",
                                value = "60"
                        )
                }
        ),
        @NiagaraProperty(
                name = "wikipedia",
                type = "BOrd",
                defaultValue = "BOrd.NULL",
                flags = 1,
                facets = {
                        @Facet(
                                name = "BFacets.FIELD_EDITOR",
                                value = "BString.make(\"nE2Link:HyperlinkOrdFE\")"
                        ),
                        @Facet(
                                name = "BFacets.ORD_RELATIVIZE",
                                value = "false"
                        ),
                        @Facet(
                                name = "\"chooseView\"",
                                value = "false"
                        )
                }
        ),
        /**
         * If true this tag is automatically applied to all new components added.
         */
        @NiagaraProperty(
                name = "isAutoTag",
                type = "boolean",
                defaultValue = "false",
                flags = 1
        ),
        /**
         * If true this tag is made read-only.
         */
        @NiagaraProperty(
                name = "isReadOnly",
                type = "boolean",
                defaultValue = "false",
                flags = 1
        ),
        @NiagaraProperty(
                name = "niagaraFlags",
                type = "int",
                defaultValue = "0",
                flags = 5
        ),
        @NiagaraProperty(
                name = "nanoTagType",
                type = "String",
                defaultValue = "",
                flags = 5
        )
})
public class BNe2SimpleTagInfo
        extends BSimpleTagInfo
{

  //-------------------------------------------------------------------------
  // Property "description"
  //-------------------------------------------------------------------------

  /**
   * Slot for the {@code description} property.
   * Short description of the tag.
   * @see #getDescription
   * @see #setDescription
   */
  public static final Property description = newProperty(1, "", BFacets.make("fieldWidth", 60));

  /**
   * Get the {@code description} property.
   * Short description of the tag.
   * @see #description
   */
  public String getDescription() { return getString(description); }

  /**
   * Set the {@code description} property.
   * Short description of the tag.
   * @see #description
   */
  public void setDescription(String v) { setString(description, v, null); }

  //-------------------------------------------------------------------------
  // Property "wikipedia"
  //-------------------------------------------------------------------------

  /**
   * Slot for the {@code wikipedia} property.
   * A link to a wikipedia article or other internet URL for further information.
   * @see #getWikipedia
   * @see #setWikipedia
   */
  public static final Property wikipedia = newProperty(1, BOrd.NULL,
      BFacets.make(
          BFacets.make(
              BFacets.make("fieldEditor", BString.make("nE2Link:HyperlinkOrdFE")),
              BFacets.make("ordRelativize",false)), BFacets.make("chooseView",false)));

  /**
   * Get the {@code wikipedia} property.
   * A link to a wikipedia article or other internet URL for further information.
   * @see #wikipedia
   */
  public BOrd getWikipedia() { return (BOrd)get(wikipedia); }

  /**
   * Set the {@code wikipedia} property.
   * A link to a wikipedia article or other internet URL for further information.
   * @see #wikipedia
   */
  public void setWikipedia(BOrd v) { set(wikipedia, v, null); }

  //-------------------------------------------------------------------------
  // Property "isAutoTag"
  //-------------------------------------------------------------------------

  /**
   * Slot for the {@code isAutoTag} property.
   * If true this tag is automatically applied to all new components added.
   * @see #getIsAutoTag
   * @see #setIsAutoTag
   */
  public static final Property isAutoTag = newProperty(1, false, null);

  /**
   * Get the {@code isAutoTag} property.
   * If true this tag is automatically applied to all new components added.
   * @see #isAutoTag
   */
  public boolean getIsAutoTag() { return getBoolean(isAutoTag); }

  /**
   * Set the {@code isAutoTag} property.
   * If true this tag is automatically applied to all new components added.
   * @see #isAutoTag
   */
  public void setIsAutoTag(boolean v) { setBoolean(isAutoTag, v, null); }

//-------------------------------------------------------------------------
// Property "isReadOnly"
//-------------------------------------------------------------------------

  /**
   * Slot for the {@code isReadOnly} property.
   * If true this tag is made read-only.
   * @see #getIsReadOnly
   * @see #setIsReadOnly
   */
  public static final Property isReadOnly = newProperty(1, false, null);

  /**
   * Get the {@code isReadOnly} property.
   * If true this tag is made read-only.
   * @see #isReadOnly
   */
  public boolean getIsReadOnly() { return getBoolean(isReadOnly); }

  /**
   * Set the {@code isReadOnly} property.
   * If true this tag is made read-only.
   * @see #isReadOnly
   */
  public void setIsReadOnly(boolean v) { setBoolean(isReadOnly, v, null); }

//-------------------------------------------------------------------------
// Property "niagaraFlags"
//-------------------------------------------------------------------------

  /**
   * Slot for the {@code niagaraFlags} property.
   * Niagara slot flags derived from isReadOnly and isAutoTag.
   * @see #getNiagaraFlags
   * @see #setNiagaraFlags
   */
  public static final Property niagaraFlags = newProperty(5, 0, null);

  /**
   * Get the {@code niagaraFlags} property.
   * Niagara slot flags derived from isReadOnly and isAutoTag.
   * @see #niagaraFlags
   */
  public int getNiagaraFlags() { return getInt(niagaraFlags); }

  /**
   * Set the {@code niagaraFlags} property.
   * Niagara slot flags derived from isReadOnly and isAutoTag.
   * @see #niagaraFlags
   */
  public void setNiagaraFlags(int v) { setInt(niagaraFlags, v, null); }

//-------------------------------------------------------------------------
// Property "nanoTagType"
//-------------------------------------------------------------------------

  /**
   * Slot for the {@code nanoTagType} property.
   * The nanoTagType
   * @see #getNanoTagType
   * @see #setNanoTagType
   */
  public static final Property nanoTagType = newProperty(5, "", null);

  /**
   * Get the {@code nanoTagType} property.
   * The nanoTagType
   * @see #nanoTagType
   */
  public String getNanoTagType() { return getString(nanoTagType); }

  /**
   * Set the {@code nanoTagType} property.
   * The nanoTagType
   * @see #nanoTagType
   */
  public void setNanoTagType(String v) { setString(nanoTagType, v, null); }

  // Returns the type loaded once into TYPE below.
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNe2SimpleTagInfo.class);

  // --------------------------------------------------------------------------
  // Constructors
  // --------------------------------------------------------------------------
  /**
   * Default constructor.
   */
  public BNe2SimpleTagInfo()
  {
  }

  // Builds a complete definition in one call. The read-only and auto-tag options are stored twice,
  // as booleans and as bits in niagaraFlags, and both forms must agree.
  public BNe2SimpleTagInfo( BIDataValue defaultValue, String nanoTagType, boolean isAutoTag,
                            boolean isReadOnlyTag, String description, BOrd wikipedia )
  {
    // Pack the boolean flags into the integer niagaraFlags
    int niagaraFlags = 0;
    // The booleans are set before niagaraFlags is written, so any changed() callbacks they cause
    // run first. setNiagaraFlags below then overwrites the result with a value built only from the
    // arguments.
    setIsAutoTag(isAutoTag);
    setIsReadOnly(isReadOnlyTag);
    // The read-only option adds bit 1. changed() toggles Flags.READONLY for the same option, so
    // both paths must stay on the same bit.
    if(isReadOnlyTag) niagaraFlags = Flags.add(niagaraFlags,1);
    if(isAutoTag) {
      // The auto-tag option adds both bits of 0x10000004 together. changed() adds and removes the
      // same pair as 0x10000000 and 4, so they are kept as one unit.
      niagaraFlags = Flags.add(niagaraFlags, 0x10000004);
    }
    // The packed value starts from 0, so any earlier niagaraFlags value is discarded. With both
    // options true the result is 0x10000005.
    setNiagaraFlags(niagaraFlags);
    // The remaining fields are plain copies of the arguments. Their order has no effect on the
    // flags.
    setDefaultValue(defaultValue);
    setNanoTagType(nanoTagType);
    setDescription(description);
    setWikipedia(wikipedia);
  }

  // Keeps niagaraFlags in step when isReadOnly or isAutoTag changes later. Only the bits for the
  // changed option are touched, and all other bits are left as they are.
  public void changed(Property property, Context context) {
    // Flags.add and Flags.remove are used instead of a plain assignment, so repeating the same
    // value leaves niagaraFlags unchanged.
    if(property.equals(isReadOnly)){
      setNiagaraFlags(getIsReadOnly() ? Flags.add(getNiagaraFlags(), Flags.READONLY) : Flags.remove(getNiagaraFlags(), Flags.READONLY));
    }
    // Both auto-tag bits are always added or removed as a pair. Setting only one of them would put
    // niagaraFlags out of step with the constructor.
    if(property.equals(isAutoTag)) {
      setNiagaraFlags(getIsAutoTag() ? Flags.add(getNiagaraFlags(), 0x10000000, 4) : Flags.remove(getNiagaraFlags(), 0x10000000, 4));
    }
  }
}
