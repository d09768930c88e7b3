package com.prirara.nE2Link.tagging.nanoTags;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.parser.binary.SlotSchema;
import com.prirara.nE2Link.tagging.util.Ne2TagHelper;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;

@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "tagType",
                type = "String",
                defaultValue = ""
        ),
        @NiagaraProperty(
                name = "value",
                type = "BSimple",
                defaultValue = "BString.DEFAULT"
        )
})
public class BNanoTagValue extends BStruct
{
    public String getTagType() {
        return getString(tagType);
    }

    public void setTagType(String value) {
        setString(tagType, value, null);
    }

    public static final Property tagType = newProperty(0, "", null);

    public BSimple getValue() {
        return (BSimple) get(value);
    }

    public void setValue(BSimple v) {
        set(value, v, null);
    }

    public static final Property value = newProperty(0, BString.DEFAULT, null);

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoTagValue.class);

    private final static Logger LOGGER = Logger.getLogger(TYPE.getTypeSpec().getModuleName());

    // Returns null when the marker is wrong or no value could be built; callers skip the tag in
    // that case. data[0] must be the tag type string, and data[1] is optional.
    static BNanoTagValue parse(BNanoBaseComponent hostComponent, Id tagId, SerializableForm tagValueElement) {
        var received = tagValueElement.marker;
        if (received != DataMarker.TagValue) {
            LOGGER.severe(String.format("[BNanoTagValue.parse()]: Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\n" +
                            "Skipping data processing.",
                    DataMarker.TagValue, received));
            return null;
        }

        // Parse SerializableForm
        String tagType = (String) tagValueElement.data[0];
        Object rawValue = tagValueElement.data.length > 1 ? tagValueElement.data[1] : null;

        BEnumRange valueRange = Ne2TagHelper.getEnumRangeForNiagaraTag(hostComponent, tagId, tagType);
        Object parsedValue = Ne2TagHelper.getNiagaraValueForNanoTagType(tagType, rawValue, valueRange);
        // A null here means the helper found no plain Niagara value for this tag type; only the
        // slot-reference types below get a second chance, all others fall through to the error
        // log.
        if (parsedValue == null) {
            // Handle special cases for the nanoTag types that do not related to any other Niagara value
            switch (tagType) {
                case "SlotWithEnumeration":
                case "NumericSlot":
                case "BinarySlot":
                // Demands more fiddling to make a BDynamicEnum
                {
                    if (rawValue == null) {
                        // handle null
                        break;
                    }

                    // Get the slot index from the raw value
                    int slotIdx = Byte.toUnsignedInt((Byte) rawValue);

                    int maxSlotId = hostComponent.getMaxNanoSlotId();
                    // The capacity is only a sizing hint; the lists grow past maxSlotId entries if
                    // needed and are trimmed after the scan.
                    ArrayList<Integer> rangeTags = new ArrayList<>(maxSlotId);
                    ArrayList<String> rangeOrds = new ArrayList<>(maxSlotId);

                    // Scan it over all slots to create an enumRange of nanoSlots that qualify for this legacy tag type
                    for (int i = 0; i <= maxSlotId; i++) {
                        Property slot = hostComponent.getNanoSlot(i);

                        if (slotMatchesLegacyTagType(hostComponent, slot, tagType)) {
                            // Add tag value and display name if it matches
                            String originalName = BNanoBaseComponent.getOriginNameFromProperty(slot);
                            int extId = BNanoBaseComponent.getIdFromExtensionProperty(slot);
                            // Slots on an extension get the extension id appended to keep the
                            // display tags apart, e.g. origin name "temp" on extension 2 becomes
                            // "tempOnExt2"; -1 means the slot is not on an extension.
                            rangeOrds.add((extId == -1) ? originalName : originalName + "OnExt" + extId);
                            rangeTags.add(i);
                        }
                    }
                    rangeTags.trimToSize();
                    rangeOrds.trimToSize();

                    // Ordinals are the slot indexes themselves, not positions in the list, so the
                    // enum ordinal read back later is directly a slot index.
                    valueRange = BEnumRange.make(rangeTags.stream().mapToInt(Integer::intValue).toArray(),
                            rangeOrds.toArray(new String[0]));
                    // The received index is used as the ordinal even when no scanned slot
                    // qualified for it, so the enum may hold an ordinal outside its range.
                    parsedValue = BDynamicEnum.make(slotIdx, valueRange);
                    break;
                }
                default:
                    break;
            }
        }

        if (parsedValue != null) {
            return new BNanoTagValue(tagType, (BSimple) parsedValue);
        } else {
            LOGGER.severe(String.format("[BNanoTagValue.parse()]: Invalid tagType or value: Unable to create a BIDataValue from type '%s' and raw value: '%s'.\n" +
                    "Tag will not be created.", tagType, rawValue));
        }
        return null;
    }

    /**
     * Create a BNanoTagValue from the given valueProperty, with corresponding legacy tagType.
     * If no tagType is given, then the tagType is looked up in the tag dictionary by the tagId
     *
     * @param hostComponent the host component
     * @param tagId         the Id of the tag
     * @param valueProperty the property holding the value
     * @param tagType       the NanoTagType, or null to be looked up in the tag dictionary
     * @return the instance or null if nanoTagType could not be determined
     */
    static BNanoTagValue make(BNanoBaseComponent hostComponent, Id tagId, BValue valueProperty, String tagType) {
        if (tagType == null) {
            tagType = Ne2TagHelper.getNanoTagTypeFromDictionary(hostComponent, tagId);
        }
        if (tagType == null) {
            return null;
        }

        // IdReference values arrive as ords wrapped in '@'; every '@' is stripped so the stored
        // value is a plain BString, matching how getSerializableForm writes this type.
        if (tagType.equals("IdReference")) {
            // Unwrap the reference type (-> remove '@' characters from BOrds)
            valueProperty = BString.make(valueProperty.toString().replace("@", ""));
        }

        // Return a BNanoTagValue containing the parsed value and the tagType
        return new BNanoTagValue(tagType, (BSimple) valueProperty);
    }

    /**
     * No arg constructor for deserialization
     */
    public BNanoTagValue() {
        super();
    }

    private BNanoTagValue(String tagType, BSimple value) {
        this();

        setTagType(tagType);
        setValue(value);
    }

    // Each tag type is written as [tagType, value] with the value unwrapped to a Java primitive or
    // String; if the stored value is not of the expected Baja type, the value element is null
    // rather than failing.
    public SerializableForm getSerializableForm() {
        Object[] data;
        String tagType = getTagType();
        BSimple tagValue = getValue();

        switch (tagType) {
            case "NoValue":
            case "Marker":
                // No value type
                data = new Object[]{tagType};
                break;
            case "Boolean":
            case "BinaryConst":
                data = new Object[]{tagType, (tagValue instanceof BBoolean) ? ((BBoolean) tagValue).getBoolean() : null};
                break;
            case "Integer":
                data = new Object[]{tagType, (tagValue instanceof BInteger) ? ((BInteger) tagValue).getInt() : null};
                break;
            case "Double":
            case "NumericConst":
                data = new Object[]{tagType, (tagValue instanceof BDouble) ? ((BDouble) tagValue).getDouble() : null};
                break;
            case "TextConst":
            case "String":
            case "ElementName":
            case "ReferenceConst":
            case "IdReference":
                data = new Object[]{tagType, (tagValue instanceof BString) ? ((BString) tagValue).getString() : null};
                break;
            case "Multi":
            case "ElementLabels":
                // Other types
                data = new Object[0];
                break;
            case "SlotWithEnumeration":
            case "NumericSlot":
            case "BinarySlot":
                data = new Object[]{
                        tagType,
                        (tagValue instanceof BEnum)
                                ? (byte) ((BEnum) tagValue).getOrdinal()
                                : null};
                break;
            case "Enum":
                data = new Object[]{
                        tagType,
                        (tagValue instanceof BEnum)
                                ? SlotPath.unescape(((BEnum) tagValue).getTag())
                                : null};
                break;
            default:
                // NOOP
                data = new Object[0];
                break;
        }

        SerializableForm form = new SerializableForm(DataMarker.TagValue);
        form.data = data;
        return form;
    }

    // Decides whether a slot may appear in the enum range built for a slot-reference tag type; the
    // three types check enum facets, numeric type and boolean type respectively.
    private static boolean slotMatchesLegacyTagType(BNanoBaseComponent hostComponent, Property slot, String tagType) {
        switch (tagType) {
            case "SlotWithEnumeration":
                // SlotWithEnumeration: A slot of type enum with possible values specified by the [enumeration]format
                BFacets slotFacets = hostComponent.getSlotFacets(slot);
                return SlotSchema.isNiagaraEnum(slotFacets);
            case "NumericSlot":
                // NumericSlot: The source value is a number to be interpreted with the valueFormat slot
                return SlotSchema.isNiagaraNumeric(slot);
            case "BinarySlot":
                // BinarySlot: The source value should be interpreted as boolean with value matchin the [colon delimited] format
                return SlotSchema.isNiagaraBoolean(slot);
            default:
                // Other tag types are not matched against slots
                return false;
        }
    }

    @Override
    public String toString(Context cx) {
        // Shows the value followed by the tag type in brackets, e.g. "21.5 [Double]".
        return getValue().toString(cx) + " [" + getTagType() + "]";
    }
}
