/*
 * Holds the settings for one slot and turns them into a Niagara property on a BNanoBaseComponent.
 * createProperty adds a new slot whose default value, flags and facets are derived from the type,
 * range, unit, visibility, nullability, precision and limit fields. updateProperty later adjusts
 * an existing slot's flags and facets from the hidden, read-only, nullable and persistent fields,
 * then writes the value text into it. The derived unit and enum range are built on first use and
 * kept in instance caches. Static helpers do the derivation, so both paths share the same rules
 * for flags and facets.
 */
package com.prirara.nE2Link.parser.xml;

import com.prirara.nE2Link.BLinkInfo;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoBaseNamed;
import com.prirara.nE2Link.BUnitMap;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each annotated property matches a static Property field and getter/setter pair below, and the
 * annotation defaults agree with the newProperty defaults; for example, value starts as an empty
 * string with null status.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "nanoId",
                type = "int",
                defaultValue = "0",
                flags = 1
        ),
        @NiagaraProperty(
                name = "nanoType",
                type = "String",
                defaultValue = "",
                flags = 1
        ),
        @NiagaraProperty(
                name = "value",
                type = "BStatusString",
                defaultValue = "new BStatusString(\"\", BStatus.nullStatus)",
                flags = 1
        ),
        @NiagaraProperty(
                name = "visibility",
                type = "String",
                defaultValue = "",
                flags = 1
        ),
        @NiagaraProperty(
                name = "isHidden",
                type = "boolean",
                defaultValue = "false",
                flags = 1
        ),
        @NiagaraProperty(
                name = "readOnlyDefault",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false, BStatus.ok)",
                flags = 1
        ),
        @NiagaraProperty(
                name = "isReadOnly",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false, BStatus.nullStatus)",
                flags = 1
        ),
        @NiagaraProperty(
                name = "notation",
                type = "int",
                defaultValue = "0",
                flags = 1
        ),
        @NiagaraProperty(
                name = "nanoRange",
                type = "String",
                defaultValue = "",
                flags = 1
        ),
        @NiagaraProperty(
                name = "trueText",
                type = "String",
                defaultValue = "",
                flags = 1
        ),
        @NiagaraProperty(
                name = "falseText",
                type = "String",
                defaultValue = "",
                flags = 1
        ),
        @NiagaraProperty(
                name = "nanoUnitId",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)",
                flags = 1
        ),
        @NiagaraProperty(
                name = "min",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric()",
                flags = 1
        ),
        @NiagaraProperty(
                name = "max",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)",
                flags = 1
        ),
        @NiagaraProperty(
                name = "nullableDefault",
                type = "boolean",
                defaultValue = "false",
                flags = 1
        ),
        @NiagaraProperty(
                name = "isNullable",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean(false, BStatus.nullStatus)",
                flags = 1
        ),
        @NiagaraProperty(
                name = "isPersistent",
                type = "boolean",
                defaultValue = "false",
                flags = 1
        ),
        @NiagaraProperty(
                name = "linkInfo",
                type = "BLinkInfo",
                defaultValue = "new BLinkInfo()"
        ),
})
public class BXmlParserSlotInfo extends BNanoBaseNamed {

    // Written into the creation facets as nano_slotId; the three-argument constructor fills it
    // from slotIndex.
    public static final Property nanoId = newProperty(1, 0, null);

    public int getNanoId() {
        return this.getInt(nanoId);
    }

    public void setNanoId(int v) {
        this.setInt(nanoId, v, null);
    }

    public static final Property nanoType = newProperty(1, "", null);

    public String getNanoType() {
        return this.getString(nanoType);
    }

    public void setNanoType(String v) {
        this.setString(nanoType, v, null);
    }

    // Text applied to the slot by updateProperty; with the default null status nothing is written,
    // while any other status sends the text through setPropertyValue.
    public static final Property value = newProperty(1, new BStatusString("", BStatus.nullStatus), null);

    public BStatusString getValue() {
        return (BStatusString) this.get(value);
    }

    public void setValue(BStatusString v) {
        this.set(value, v, null);
    }

    // Compared against the VISIBILITY_ constants in makeFlags; any other text, including the empty
    // default, matches no case and leaves the hidden and summary bits as they were.
    public static final Property visibility = newProperty(1, "", null);

    public String getVisibility() {
        return this.getString(visibility);
    }

    public void setVisibility(String v) {
        this.setString(visibility, v, null);
    }

    public static final Property isHidden = newProperty(1, false, null);

    public boolean getIsHidden() {
        return this.getBoolean(isHidden);
    }

    public void setIsHidden(boolean v) {
        this.setBoolean(isHidden, v, null);
    }

    // Read-only setting used only when the slot is created; its default has ok status and value
    // false, so new slots get no read-only bit unless this is set true.
    public static final Property readOnlyDefault = newProperty(1, new BStatusBoolean(false, BStatus.ok), null);

    public BStatusBoolean getReadOnlyDefault() {
        return (BStatusBoolean) this.get(readOnlyDefault);
    }

    public void setReadOnlyDefault(BStatusBoolean v) {
        this.set(readOnlyDefault, v, null);
    }

    // Read-only override used by updateProperty; with its default null status the slot's existing
    // read-only bit is kept.
    public static final Property isReadOnly = newProperty(1, new BStatusBoolean(false, BStatus.nullStatus), null);

    public BStatusBoolean getIsReadOnly() {
        return (BStatusBoolean) this.get(isReadOnly);
    }

    public void setIsReadOnly(BStatusBoolean v) {
        this.set(isReadOnly, v, null);
    }

    // Passed to the facets as precision.
    public static final Property notation = newProperty(1, 0, null);

    public int getNotation() {
        return this.getInt(notation);
    }

    public void setNotation(int v) {
        this.setInt(notation, v, null);
    }

    // Comma-separated tag list, each tag optionally followed by =ordinal; any non-empty text makes
    // the slot an enum, see makeRange.
    public static final Property nanoRange = newProperty(1, "", null);

    public String getNanoRange() {
        return this.getString(nanoRange);
    }

    public void setNanoRange(String v) {
        this.setString(nanoRange, v, null);
    }

    // Added as the trueText facet only for boolean types and only when non-empty; falseText below
    // follows the same rule.
    public static final Property trueText = newProperty(1, "", null);

    public String getTrueText() {
        return this.getString(trueText);
    }

    public void setTrueText(String v) {
        this.setString(trueText, v, null);
    }

    public static final Property falseText = newProperty(1, "", null);

    public String getFalseText() {
        return this.getString(falseText);
    }

    public void setFalseText(String v) {
        this.setString(falseText, v, null);
    }

    // Unit code looked up through BUnitMap; the default null status means the slot gets no units
    // facet.
    public static final Property nanoUnitId = newProperty(1, new BStatusNumeric(0.0, BStatus.nullStatus), null);

    public BStatusNumeric getNanoUnitId() {
        return (BStatusNumeric) this.get(nanoUnitId);
    }

    public void setNanoUnitId(BStatusNumeric v) {
        this.set(nanoUnitId, v, null);
    }

    // Limits become min and max facets only when their status is not null.
    public static final Property min = newProperty(1, new BStatusNumeric(), null);

    public BStatusNumeric getMin() {
        return (BStatusNumeric) this.get(min);
    }

    public void setMin(BStatusNumeric v) {
        this.set(min, v, null);
    }

    public static final Property max = newProperty(1, new BStatusNumeric(0.0, BStatus.nullStatus), null);

    public BStatusNumeric getMax() {
        return (BStatusNumeric) this.get(max);
    }

    public void setMax(BStatusNumeric v) {
        this.set(max, v, null);
    }

    // Decides at creation whether the default value carries null status, and sets the allowNull
    // facet; isNullable can replace allowNull on update.
    public static final Property nullableDefault = newProperty(1, false, null);

    public boolean getNullableDefault() {
        return this.getBoolean(nullableDefault);
    }

    public void setNullableDefault(boolean v) {
        this.setBoolean(nullableDefault, v, null);
    }

    // Override applied by updateProperty; null status keeps whatever allowNull facet the slot
    // already has.
    public static final Property isNullable = newProperty(1, new BStatusBoolean(false, BStatus.nullStatus), null);

    public BStatusBoolean getIsNullable() {
        return (BStatusBoolean) this.get(isNullable);
    }

    public void setIsNullable(BStatusBoolean v) {
        this.set(isNullable, v, null);
    }

    // Written as the isPersistent facet on every update that reaches the facet step, even when
    // false.
    public static final Property isPersistent = newProperty(1, false, null);

    public boolean getIsPersistent() {
        return this.getBoolean(isPersistent);
    }

    public void setIsPersistent(boolean v) {
        this.setBoolean(isPersistent, v, null);
    }

    // Declared with flags 0, unlike the other properties; isLinkTarget reports whether it is
    // complete.
    public static final Property linkInfo = newProperty(0, new BLinkInfo(), null);

    public BLinkInfo getLinkInfo() {
        return (BLinkInfo) this.get(linkInfo);
    }

    public void setLinkInfo(BLinkInfo v) {
        this.set(linkInfo, v, null);
    }

    //region Type
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BXmlParserSlotInfo.class);
    //endregion Type

    /* ------------------------------------------------------------
     *    Nano Slot Constants
     * ------------------------------------------------------------ */
    public final static String VISIBILITY_NOWHERE = "nowhere";
    // Together with VISIBILITY_NOWHERE, these are the values makeFlags switches on: nowhere hides
    // the slot, everywhere puts it in the summary, normal keeps it out of the summary and follows
    // isHidden.
    public final static String VISIBILITY_EVERYWHERE = "everywhere";
    public final static String VISIBILITY_NORMAL = "normal";


    // Cache
    private BEnumRange _cachedRange = null;
    // Caches for the derived range and unit. They are only tested for null, so once filled they
    // are returned without rereading nanoRange or nanoUnitId.
    private BUnit _cachedUnit = null;

    public BXmlParserSlotInfo() {
        super();
    }

    // Sets only id, name and type; every other field keeps its default until set, and setNanoName
    // is inherited.
    public BXmlParserSlotInfo(int slotIndex, String nanoName, String nanoType) {
        this();
        this.setNanoId(slotIndex);
        this.setNanoName(nanoName);
        this.setNanoType(nanoType);
    }

    private boolean hasUnit() {
        return hasUnit(getNanoUnitId());
    }

    // A unit exists whenever the status is not null; the numeric value itself, even 0, is not
    // checked.
    private static boolean hasUnit(@NotNull BStatusNumeric nanoUnitId) {
        return !nanoUnitId.getStatus().isNull();
    }

    // A null result from makeUnit is not stored, so the lookup is repeated on the next call.
    private BUnit getNiagaraUnit() {
        if (_cachedUnit != null)
            return _cachedUnit;

        _cachedUnit = makeUnit(getNanoUnitId());
        return _cachedUnit;
    }

    // Any non-empty text counts as a range, even one made only of spaces.
    private static boolean hasRange(@NotNull String nanoRange) {
        return nanoRange.length() > 0;
    }

    private boolean hasRange() {
        return hasRange(getNanoRange());
    }

    /* ---------------------------------
     * Boolean Types
     * --------------------------------- */
    public static boolean isBoolean(String nanoType) {
        // Matches boolean or bool, ignoring case.
        return "boolean".equalsIgnoreCase(nanoType) || "bool".equalsIgnoreCase(nanoType);
    }

    public boolean isBoolean() {
        return isBoolean(getNanoType());
    }

    /* ---------------------------------
     * Double Values (Number or Enum)
     * --------------------------------- */
    public static boolean isDouble(String nanoType) {
        return "double".equalsIgnoreCase(nanoType);
    }

    public boolean isDouble() {
        return isDouble(getNanoType());
    }

    // Depends only on a non-empty range, not on the type; getNiagaraDefaultValue consults it only
    // for double types.
    public boolean isEnum() {
        return hasRange();
    }

    /* ---------------------------------
     * String Values
     * --------------------------------- */
    public static boolean isString(String nanoType) {
        // Case-insensitive, so String and string both match.
        return "string".equalsIgnoreCase(nanoType);
    }

    public boolean isString() {
        return isString(getNanoType());
    }

    /* ---------------------------------
     * Enum Range
     * --------------------------------- */
    private BEnumRange getNiagaraRange() {
        // Returns null when nanoRange is empty. Otherwise the result of makeRange is cached, which
        // may be BEnumRange.NULL if parsing failed.
        if (_cachedRange != null)
            return _cachedRange;

        if (hasRange()) {
            _cachedRange = makeRange(getNanoRange());
            return _cachedRange;
        }
        return null;
    }

    private static BEnumRange makeRange(String nanoRangeString) {
        try {
            // Entries are split on commas plus any following whitespace, and the tag array is
            // reused in place for the escaped tag names.
            String[] rangeTags = nanoRangeString.split(",\\s*");
            int[] rangeOrdinals = new int[rangeTags.length];
            int lastOrdinal = 0;
            for (int i = 0; i < rangeTags.length; i++) {
                // Each entry is split at = with optional surrounding spaces; the tag part is
                // escaped with SlotPath.escape so it is a valid slot name.
                String[] tagAndOrdinal = rangeTags[i].split("\\s*=\\s*");
                rangeTags[i] = SlotPath.escape(tagAndOrdinal[0]);
                if (tagAndOrdinal.length >= 2) {
                    Integer ordinal;
                    try {
                        ordinal = Integer.parseInt(tagAndOrdinal[1]);
                    } catch (NumberFormatException e) {
                        ordinal = null;
                    }
                    // An unparsable ordinal keeps the running counter, so the tag still gets the
                    // next sequential number after the warning.
                    if (ordinal != null) {
                        lastOrdinal = ordinal;
                    } else {
                        BXmlParserSlotInfo.LOGGER.warning("Invalid enum range ordinal in '"
                                + nanoRangeString + "' for tag '" + tagAndOrdinal[0] + "'"
                                + "\nApplying default ordinal '" + lastOrdinal + "'");
                    }
                }

                // The post-increment gives the next entry without its own ordinal the following
                // number; for example, 'a, b=5, c' yields ordinals 0, 5, 6, and 'a, b=x' gives b
                // ordinal 1 after a warning.
                rangeOrdinals[i] = lastOrdinal++;
            }

            // Any exception from splitting or from BEnumRange.make is caught below and turned into
            // BEnumRange.NULL with a warning, so callers always receive a non-null range.
            return BEnumRange.make(rangeOrdinals, rangeTags);
        } catch (Exception e) {
            BXmlParserSlotInfo.LOGGER.warning("Invalid enum range '"
                    + nanoRangeString + "'"
                    + "\nApplying BEnumRange.NULL '");
            return BEnumRange.NULL;
        }
    }

    /* =====================================
        Create Slot Facets
       ===================================== */

    private static BFacets makeFacets(@NotNull String nanoType,
                                      int nanoId,
                                      @NotNull String visibility,
                                      boolean nullableDefault,
                                      int precision,
                                      @NotNull BStatusNumeric min,
                                      @NotNull BStatusNumeric max,
                                      @Nullable BUnit unit,
                                      @Nullable BEnumRange range,
                                      @NotNull String falseText,
                                      @NotNull String trueText) {
        // BFacets values are immutable, so each make call returns a new instance that must be
        // reassigned; keys are layered on one at a time.
        BFacets facets;
        // Nano Facets
        facets = BFacets.make("nano_type", nanoType);
        // nano_type and nano_slotId record the source type and id on the slot.
        facets = BFacets.make(facets, BFacets.make("nano_slotId", nanoId));

        // custom FE
        facets = BFacets.make(facets, "fieldEditor", BString.make("nE2Link:NanoStatusValueFE"));

        // nE2 Facets
        facets = BFacets.make(facets, "nano_attr_visibility", BString.make(visibility));
        // allowNull here comes from nullableDefault; the update overload may replace it from
        // isNullable.
        facets = BFacets.make(facets, "allowNull", BBoolean.make(nullableDefault));
        facets = BFacets.make(facets, "precision", BInteger.make(precision));

        // Enum String => Number
        if (range != null) {
            // The range facet is added whenever a range was built, whatever the type.
            facets = BFacets.make(facets, "range", range);
        }

        // Boolean String => Boolean
        if (isBoolean(nanoType)) {
            // Empty texts are skipped, so the boolean facets are only present when the source
            // supplied them.
            if (falseText.length() > 0)
                facets = BFacets.make(facets, "falseText", BString.make(falseText));
            if (trueText.length() > 0)
                facets = BFacets.make(facets, "trueText", BString.make(trueText));
        }

        if (unit != null) {
            facets = BFacets.make(facets, "units", unit);
        }

        // Limits are added as doubles only when their status is not null; a null-status max, the
        // default, adds no max facet.
        if (!min.getStatus().isNull()) {
            facets = BFacets.make(facets, "min", BDouble.make(min.getValue()));
        }

        if (!max.getStatus().isNull()) {
            facets = BFacets.make(facets, "max", BDouble.make(max.getValue()));
        }

        return facets;
    }

    // The update overload starts from the slot's current facets, replaces allowNull only when
    // isNullable has a status, and then writes isPersistent.
    private static BFacets makeFacets(BFacets initialFacets, boolean isPersistent, BStatusBoolean isNullable) {
        if (!isNullable.getStatus().isNull())
            initialFacets = BFacets.make(initialFacets, "allowNull", BBoolean.make(isNullable.getValue()));

        // Persistent facet
        initialFacets = BFacets.make(initialFacets, "isPersistent", BBoolean.make(isPersistent));

        return initialFacets;
    }

    private static int makeFlags(int initialFlags, BFacets facets, boolean isHidden, BStatusBoolean isReadOnly) {
        // Visibility is read back from the facet written at creation, defaulting to normal when
        // the facet is missing. An update therefore follows the visibility the slot was created
        // with, not the current visibility field.
        final String visibility = facets.gets("nano_attr_visibility", VISIBILITY_NORMAL);

        return makeFlags(initialFlags, visibility, isHidden, isReadOnly);
    }

    private static int makeFlags(int initialFlags, String visibility, boolean isHidden, BStatusBoolean isReadOnly) {
        // A visibility outside the three constants matches no case, leaving HIDDEN and SUMMARY
        // untouched.
        switch (visibility) {
            // nowhere always hides the slot and drops SUMMARY, ignoring isHidden.
            case VISIBILITY_NOWHERE: {
                initialFlags = Flags.add(initialFlags, Flags.HIDDEN);
                initialFlags = Flags.remove(initialFlags, Flags.SUMMARY);
                break;
            }
            // everywhere always adds SUMMARY, while HIDDEN follows isHidden.
            case VISIBILITY_EVERYWHERE: {
                if (isHidden)
                    initialFlags = Flags.add(initialFlags, Flags.HIDDEN);
                else
                    initialFlags = Flags.remove(initialFlags, Flags.HIDDEN);
                initialFlags = Flags.add(initialFlags, Flags.SUMMARY);
                break;
            }
            // normal always drops SUMMARY, while HIDDEN follows isHidden.
            case VISIBILITY_NORMAL: {
                initialFlags = Flags.remove(initialFlags, Flags.SUMMARY);
                if (isHidden)
                    initialFlags = Flags.add(initialFlags, Flags.HIDDEN);
                else
                    initialFlags = Flags.remove(initialFlags, Flags.HIDDEN);
                break;
            }
        }

        // Read-only is three-state: null status leaves READONLY as it was, true adds it, false
        // removes it.
        if (!isReadOnly.getStatus().isNull()) {
            if (isReadOnly.getValue())
                initialFlags = Flags.add(initialFlags, Flags.READONLY);
            else
                initialFlags = Flags.remove(initialFlags, Flags.READONLY);
        }

        return initialFlags;
    }

    /* =====================================
        Create Slot Unit
       ===================================== */
    private static BUnit makeUnit(@NotNull BStatusNumeric nanoUnitId) {
        // The unit code is truncated to int for the BUnitMap lookup; for example, 12.7 becomes 12.
        if (hasUnit(nanoUnitId)) {
            return BUnitMap.getNiagaraUnit((int) nanoUnitId.getValue());
        }

        return null;
    }

    /* =====================================
       Set Slot Value
      ===================================== */
    private static void setPropertyValue(BNanoBaseComponent component, Slot slot, String stringValue) {
        // Only properties can receive values.
        if (!slot.isProperty())
            return;

        // The text is parsed according to the property's type access code and written without a
        // context. Unparsable numeric text, or null, makes the wrapper constructors throw
        // NumberFormatException, which is not caught here.
        boolean success = true;
        final Property targetProp = slot.asProperty();
        // Convert targetProp => BComplex, so I can use the "get"/"set" methods that accept a targetProp instead of a slot.
        final BComplex targetComponent = component;

        // Dispatch on the property's type access code
        switch (targetProp.getTypeAccess()) {
            case 0: {
                // new Boolean yields true only for the text true, ignoring case; any other text,
                // including null, gives false.
                Boolean booleanValue = new Boolean(stringValue);
                if (booleanValue != null)
                    targetComponent.setBoolean(targetProp, booleanValue);
                else
                    success = false;
                break;
            }
            case 2: {
                Integer intValue = new Integer(stringValue);
                if (intValue != null)
                    targetComponent.setInt(targetProp, intValue);
                else
                    success = false;
                break;
            }
            case 3: {
                Long longValue = new Long(stringValue);
                if (longValue != null)
                    targetComponent.setFloat(targetProp, longValue);
                else
                    success = false;
                break;
            }
            case 4: {
                Float floatValue = new Float(stringValue);
                if (floatValue != null)
                    targetComponent.setFloat(targetProp, floatValue);
                else
                    success = false;
                break;
            }
            case 5: {
                Double doubleValue = new Double(stringValue);
                if (doubleValue != null)
                    targetComponent.setDouble(targetProp, doubleValue);
                else
                    success = false;
                break;
            }
            case 6: {
                // String
                if (stringValue != null)
                    targetComponent.setString(targetProp, stringValue);
                else
                    success = false;
                break;
            }
            case 7: {
                // Status properties are replaced by new status values built from the parsed text
                // with the single-argument constructors. A status type not listed here is left
                // unchanged and nothing is logged.
                if (targetProp.getType().is(BStatusNumeric.TYPE)) {
                    Double doubleValue = new Double(stringValue);
                    if (doubleValue != null)
                        targetComponent.set(targetProp, new BStatusNumeric(doubleValue));
                    else
                        success = false;
                } else if (targetProp.getType().is(BStatusEnum.TYPE)) {
                    // The integer is used as the enum ordinal through BDynamicEnum.make, without
                    // attaching the slot's range.
                    Integer intValue = new Integer(stringValue);
                    if (intValue != null)
                        targetComponent.set(targetProp, new BStatusEnum(BDynamicEnum.make(intValue)));
                    else
                        success = false;
                } else if (targetProp.getType().is(BStatusBoolean.TYPE)) {
                    Boolean booleanValue = new Boolean(stringValue);
                    if (booleanValue != null)
                        targetComponent.set(targetProp, new BStatusBoolean(booleanValue));
                    else
                        success = false;
                } else if (targetProp.getType().is(BStatusString.TYPE)) {
                    if (stringValue != null)
                        targetComponent.set(targetProp, new BStatusString(stringValue));
                    else
                        success = false;
                }
                break;
            }
            default: {
                // Any other type access code stops the update with an IllegalStateException that
                // propagates to the caller.
                throw new IllegalStateException("Unexpected value type: " + targetProp.getType() + " (" + targetProp.getTypeAccess() + ")");
            }
        }

        // The log includes the property's type class to show which branch rejected the text.
        if (!success) {
            BXmlParserSlotInfo.LOGGER.severe("Cannot set value '" +
                    stringValue +
                    "' for '" + component + "." + slot.getName() + " [" + slot.asProperty().getType().getTypeClass() + "]'.");
        }
    }

    /* =====================================
       Getter
      ===================================== */

    private int getNiagaraDefaultFlags() {
        // New slots start from zero flags and are treated as not hidden; read-only comes from
        // readOnlyDefault. isHidden and isReadOnly act only through updateProperty.
        int flagBits = 0;
        flagBits = makeFlags(flagBits, getVisibility(), false, getReadOnlyDefault());

        return flagBits;
    }

    private BFacets getNiagaraDefaultFacets() {
        // Precision comes from notation, and the unit and range come from the cached getters; a
        // missing unit or range is passed as null and simply omitted from the facets.
        return makeFacets(
                getNanoType(),
                getNanoId(),
                getVisibility(),
                getNullableDefault(),
                getNotation(),
                getMin(),
                getMax(),
                getNiagaraUnit(),
                getNiagaraRange(),
                getFalseText(),
                getTrueText()
        );
    }

    // Chooses the default by type: boolean, double (enum when a range exists, numeric otherwise)
    // or string, with nullableDefault selecting null status. For example, type double with range
    // 'off, on' gives a BStatusEnum over that range. Any other type returns null, which makes
    // createProperty refuse the slot.
    private BValue getNiagaraDefaultValue() {
        if (isBoolean()) {
            if (getNullableDefault())
                return new BStatusBoolean(false, BStatus.nullStatus);
            else
                return new BStatusBoolean(false);
        } else if (isDouble()) {
            if (isEnum()) {
                if (getNullableDefault())
                    return new BStatusEnum(BDynamicEnum.make(getNiagaraRange()), BStatus.nullStatus);
                else
                    return new BStatusEnum(BDynamicEnum.make(getNiagaraRange()));
            } else {
                if (getNullableDefault())
                    return new BStatusNumeric(0.0, BStatus.nullStatus);
                else
                    return new BStatusNumeric(0.0);
            }
        } else if (isString()) {
            if (getNullableDefault())
                return new BStatusString("", BStatus.nullStatus);
            else
                return new BStatusString("");
        } else if ("String".equals(getNanoType())) {
            return new BStatusString("");
        }

        return null;
    }

    /* =====================================
       Slot Mapper
      ===================================== */

    public boolean isLinkTarget() {
        // A slot counts as a link target only when its link info reports itself complete.
        return getLinkInfo().isLinkInfoComplete();
    }

    // The name comes from the inherited getDefaultPropertyName.
    public Property createProperty(BNanoBaseComponent targetComponent) {
        final String slotName = getDefaultPropertyName();

        // Returns null after a severe log when the name is missing or invalid.
        if (slotName == null || !SlotPath.isValidName(slotName)) {
            BXmlParserSlotInfo.LOGGER.severe("Could not add slot with name '" + slotName + "' to component '" + targetComponent + "'" +
                    "\nInvalid Slotname");
            return null;
        }

        // Test if Slot already exists
        if (targetComponent.getSlot(slotName) != null) {
            BXmlParserSlotInfo.LOGGER.severe("Could not add slot with name '" + slotName + "' to component '" + targetComponent + "'" +
                    "\nSlot already present");
            return null;
        }

        // Retrieve Default Value and test if it's null.
        final BValue value = getNiagaraDefaultValue();
        // Returns null after a severe log when the type has no default value.
        if (value == null) {
            BXmlParserSlotInfo.LOGGER.severe("Could not add slot with name '" + slotName + "' to component '" + targetComponent + "'" +
                    "\nDefault value is null. Unknown Slot type.");
            return null;
        }

        // Flags and facets are derived only after validation passes, and the added property is
        // returned to the caller.
        return targetComponent.add(
                slotName,
                value,
                getNiagaraDefaultFlags(),
                getNiagaraDefaultFacets(),
                (Context) null
        );
    }

    // Each failed check logs a warning and returns without changing the component. The name is
    // checked before the null-component test, so a bad name with a null component logs only the
    // name warning.
    public void updateProperty(BNanoBaseComponent targetComponent) {
        final String slotName = getDefaultPropertyName();

        if (slotName == null || !SlotPath.isValidName(slotName)) {
            BXmlParserSlotInfo.LOGGER.warning("Could not find slot with name '" + slotName + "' on component '" + targetComponent + "'" +
                    "\nInvalid Slotname. Skipping slot update.");
            return;
        }

        if (targetComponent == null) {
            BXmlParserSlotInfo.LOGGER.warning("Target component is null.\nCannot perform slot update for slot '" + slotName + "'");
            return;
        }

        // Test if Slot exists
        Slot targetSlot;
        // The slot must already exist, typically from an earlier createProperty.
        if ((targetSlot = targetComponent.getSlot(slotName)) == null) {
            BXmlParserSlotInfo.LOGGER.warning("Could not find slot with name '" + slotName + "' on component '" + targetComponent + "'" +
                    "\nSkipping slot update");
            return;
        }

        // Only slots the component reports as nano slots are touched, so other slots with the same
        // name are left alone.
        if (!targetComponent.isNanoSlot(targetSlot)) {
            BXmlParserSlotInfo.LOGGER.warning("Slot with name '" + slotName + "' on component '" + targetComponent + "' is not a NANO slot.\nSkipping slot update");
            return;
        }

        // The current facets are read first because makeFlags takes the visibility from them
        // before they are replaced below.
        BFacets facets = targetComponent.getSlotFacets(targetSlot);

        // Update Flags
        int flags = makeFlags(targetComponent.getFlags(targetSlot), facets, getIsHidden(), getIsReadOnly());
        // Flags are written before the facets, and the value is written last, after both.
        targetComponent.setFlags(targetSlot, flags);

        // Update Facets
        facets = makeFacets(facets, getIsPersistent(), getIsNullable());
        // The rebuilt facets keep every existing key and change only allowNull, when isNullable
        // has a status, and isPersistent.
        targetComponent.setFacets(targetSlot, facets);

        // Value
        if (!getValue().getStatus().isNull())
            setPropertyValue(targetComponent, targetSlot, getValue().getValue());

    }
}
