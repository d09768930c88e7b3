/*
 * Describes one slot from a serialized element, holding its name, value type and attributes, and
 * turns that into the Niagara facets, flags and default value used to build the slot. parse
 * accepts only elements whose marker is 0x2D, and the constructor reads the name, type and
 * attributes from the first three data items. The static predicates classify either from a value
 * type and attributes or from an existing slot's facets, where the value type comes back out of
 * the nano_type facet that getNiagaraFacets writes. The order of checks in makeNiagaraDefaultValue
 * decides which kind wins when several predicates hold.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.actions.BNanoAction;
import com.prirara.nE2Link.actions.BNanoBooleanAction;
import com.prirara.nE2Link.actions.BNanoDoubleAction;
import com.prirara.nE2Link.actions.BNanoDynamicChoiceAction;
import com.prirara.nE2Link.actions.BNanoStringAction;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Slot;

public class SlotSchema extends AbstractNanoData {
    private String slotName;
    private String valueType;
    private Attributes attributes;

    /**
     * SlotSchema constructor
     *
     */
    private SlotSchema(SerializableForm slotData) {
        super(slotData);

        try {
            // If reading any item throws, the exception is swallowed and the fields not yet set
            // stay null, so the getters and predicates can see null.
            this.slotName = (slotData.data[0]).toString().trim();
            this.valueType = (slotData.data[1]).toString().trim();
            this.attributes = Attributes.parse(slotData.data[2]);
        } catch (Exception e) {
        }
    }

    public static SlotSchema parse(SerializableForm serializedSlotData) {
        DataMarker marker = serializedSlotData.marker;
        // Callers get null for any other marker and must check for it.
        if (marker.getValue() != 0x2D) {
            LOGGER.severe(String.format("[SlotSchema.parse())]: Unexpected Data type: marker: '%s'.\nSkipping data processing.", marker));
            return null;
        }
        return new SlotSchema(serializedSlotData);
    }

    public String getNiagaraSlotName() {
        // Escaped so the name can be used as a Niagara slot name; the unescaped name is what goes
        // into the nano_name facet.
        return SlotPath.escape(slotName);
    }

    public String getNanoSlotName() {
        return slotName;
    }

    /**
     * Get valueType
     *
     * @return valueType
     */
    public String getValueType() {
        return valueType;
    }

    /**
     * Get attributes
     *
     * @return attributes
     */
    public Attributes getAttributes() {
        return attributes;
    }

    public BFacets getNiagaraFacets() {
        BFacets facets = BFacets.make("nano_name", getNanoSlotName());
        facets = BFacets.make(facets, BFacets.make("nano_type", this.getValueType()));
        // Example: attributes with only "dynamicchoice" make the slot a dynamic choice that is not
        // enumerated, so no editor is set; adding "enumerated" brings the editor back.
        if (!isNiagaraAction() && !isNiagaraReference() && (!isNiagaraDynamicChoice() || isNiagaraEnumerated())) { // No custom field editor for actions, references or non-enumerated dynamic choices
            facets = BFacets.make(facets, "fieldEditor", BString.make("nE2Link:NanoStatusValueFE"));
        }
        // With attributes present, facets are merged so attribute facets take priority. With none,
        // the nano_name, nano_type and fieldEditor facets set above are kept as they are.
        facets = null != getAttributes() ? BFacets.make(facets, getAttributes().getAttributesAsFacets()) : facets;
        // allowNull is always set, from the nullable attribute text, or "false" when there are no
        // attributes or no such attribute.
        String attrValue = null != getAttributes() ? getAttributes().getAttributeValue("nullable", "false") : "false";
        facets = BFacets.make(facets, "allowNull", BBoolean.make(attrValue));
        return facets;
    }

    public int getNiagaraFlags() {
        // Boolean.parseBoolean treats any text other than "true", in any case, as false.
        boolean readOnly = Boolean.parseBoolean(null != getAttributes() ? getAttributes().getAttributeValue("readonly", "false") : "false");
        int initialFlags = readOnly ? Flags.add(Flags.READONLY) : 0;
        // The mere presence of a confirmrequired attribute adds the flag; its value is not read.
        if (null != getAttributes() && null != getAttributes().getAttribute("confirmrequired")) {
            initialFlags = Flags.add(initialFlags, Flags.CONFIRM_REQUIRED);
        }
        String visibility = null != getAttributes() ? getAttributes().getAttributeValue("visibility", "normal") : "normal";
        // A visibility value other than the three handled leaves the flags unchanged. Example:
        // readonly "true" with visibility "nowhere" gives READONLY plus HIDDEN and no SUMMARY.
        switch (visibility) {
            case "nowhere": {
                initialFlags = Flags.add(initialFlags, Flags.HIDDEN);
                initialFlags = Flags.remove(initialFlags, Flags.SUMMARY);
                break;
            }
            case "everywhere": {
                initialFlags = Flags.remove(initialFlags, Flags.HIDDEN);
                initialFlags = Flags.add(initialFlags, Flags.SUMMARY);
                break;
            }
            case "normal": {
                initialFlags = Flags.remove(initialFlags, Flags.SUMMARY);
                initialFlags = Flags.remove(initialFlags, Flags.HIDDEN);
                break;
            }
        }
        return initialFlags;
    }

    public BValue makeNiagaraDefaultValue() {
        // Nullable slots get a default with null status; the non-enumerated dynamic choice, action
        // and reference defaults ignore it.
        boolean nullable = Boolean.parseBoolean(null != getAttributes() ? getAttributes().getAttributeValue("nullable", "false") : "false");
        if (isNiagaraAction()) {
            // For actions the action attribute's value is the parameter type, and it picks the
            // action class in this order: boolean, numeric, dynamic choice, string, void; any
            // other type gives null.
            String parameterType = getAttributes().getAttribute("action").getAttrValue();
            if (isNiagaraBoolean(parameterType))
                return new BNanoBooleanAction();
            else if (isNiagaraNumeric(parameterType, getAttributes()))
                return new BNanoDoubleAction();
            else if (isNiagaraDynamicChoice(getAttributes()))
                return new BNanoDynamicChoiceAction();
            else if (isNiagaraString(parameterType))
                return new BNanoStringAction();
            else if (isNiagaraVoid(parameterType))
                return new BNanoAction();
            else
                return null;
        } else if (isNiagaraDynamicChoice()) {
            // A dynamic choice that is not enumerated is returned as the bare default choice,
            // without a status wrapper.
            BDynamicChoice value = BDynamicChoice.DEFAULT;
            if (!isNiagaraEnumerated()) return value;
            if (nullable)
                return new BStatusDynamicChoice(value, BStatus.nullStatus);
            else
                return new BStatusDynamicChoice(value);
        } else if (isNiagaraBoolean()) {
            if (nullable)
                return new BStatusBoolean(false, BStatus.nullStatus);
            else
                return new BStatusBoolean(false);
        } else if (isNiagaraNumeric()) {
            if (nullable)
                return new BNanoStatusNumeric(0.0, BStatus.nullStatus);
            else
                return new BNanoStatusNumeric(0.0);
        } else if (isNiagaraEnum()) {
            if (nullable)
                return new BStatusEnum(BDynamicEnum.make(getAttributes().getNiagaraRange()), BStatus.nullStatus);
            else
                return new BStatusEnum(BDynamicEnum.make(getAttributes().getNiagaraRange()));
        } else if (isNiagaraString()) {
            if (nullable)
                return new BStatusString("", BStatus.nullStatus);
            else
                return new BStatusString("");
        } else if (isNiagaraReference()) {
            return new BNanoReference();
        } else
            return null;
    }

    public boolean isNiagaraBoolean() {
        return SlotSchema.isNiagaraBoolean(getValueType());
    }

    public boolean isNiagaraNumeric() {
        return SlotSchema.isNiagaraNumeric(getValueType(), getAttributes());
    }

    public boolean isNiagaraEnum() {
        return SlotSchema.isNiagaraEnum(getAttributes());
    }

    public boolean isNiagaraString() {
        return SlotSchema.isNiagaraString(getValueType());
    }

    public boolean isNiagaraDynamicChoice() {
        return SlotSchema.isNiagaraDynamicChoice(getAttributes());
    }

    public boolean isNiagaraEnumerated() {
        return SlotSchema.isNiagaraEnumerated(this.attributes);
    }

    public static boolean isNiagaraBoolean(String valueType) {
        // Accepts "boolean" or "bool" in any case.
        return "boolean".equalsIgnoreCase(valueType) || "bool".equalsIgnoreCase(valueType);
    }

    /**
     * Reads the type from the slot's nano_type facet, so a slot without that facet is not classed
     * as boolean.
     */
    public static boolean isNiagaraBoolean(Slot slot) {
        return SlotSchema.isNiagaraBoolean(SlotSchema.getNanoValueType(slot));
    }

    public static boolean isNiagaraNumeric(String valueType, Attributes attributes) {
        // A double with a range attribute counts as an enum, and one with an enumerated attribute
        // as a dynamic choice, so neither is numeric here.
        return "double".equalsIgnoreCase(valueType) && !isNiagaraEnum(attributes) && !isNiagaraEnumerated(attributes);
    }

    public static boolean isNiagaraNumeric(Slot slot) {
        String valueType = SlotSchema.getNanoValueType(slot);
        return SlotSchema.isNiagaraNumeric(valueType, slot.getFacets());
    }

    public static boolean isNiagaraNumeric(String valueType, BFacets slotFacets) {
        // Unlike the Attributes overload, only a range attribute excludes a double here;
        // enumerated is not checked.
        return "double".equalsIgnoreCase(valueType) && !isNiagaraEnum(slotFacets);
    }

    public static boolean isNiagaraEnum(Attributes attributes) {
        // Null attributes never count as an enum.
        return null != attributes && attributes.getNiagaraRange() != null;
    }

    public static boolean isNiagaraEnum(BFacets slotFacets) {
        return BNanoBaseComponent.getNanoAttribute(slotFacets, "range") != null;
    }


    public static boolean isNiagaraString(Slot slot) {
        return SlotSchema.isNiagaraString(SlotSchema.getNanoValueType(slot));
    }

    public static boolean isNiagaraString(String valueType) {
        return "string".equalsIgnoreCase(valueType);
    }

    public static boolean isConfirmRequired(String valueType) {
        // True only for "true" in any case, whatever the parameter holds.
        return "true".equalsIgnoreCase(valueType);
    }

    public static boolean isNiagaraVoid(String valueType) {
        return "void".equalsIgnoreCase(valueType);
    }


    public static boolean isNiagaraDynamicChoice(Attributes attributes) {
        // True when a dynamicchoice or an enumerated attribute is present; null attributes give
        // false.
        return null != attributes ? attributes.getAttribute("dynamicchoice") != null || isNiagaraEnumerated(attributes) : false;
    }

    public static String getNanoValueType(Slot slot) {
        BFacets facets = slot.getFacets();
        return getNanoValueType(facets);
    }

    public static String getNanoValueType(BFacets slotFacets) {
        // Gives null when the slot has no nano_type facet.
        return slotFacets.gets("nano_type", null);
    }

    public static boolean isNiagaraEnumerated(Attributes attributes) {
        return null != attributes ? attributes.getAttribute("enumerated") != null : false;
    }

    public boolean isNiagaraAction() {
        // True when an action attribute is present, whatever its value.
        return null != getAttributes() ? getAttributes().contains("action") : false;
    }

    public boolean isNiagaraReference() {
        return "reference".equalsIgnoreCase(getNanoSlotName()) &&
                SlotSchema.isNiagaraVoid(getValueType());
    }
}
