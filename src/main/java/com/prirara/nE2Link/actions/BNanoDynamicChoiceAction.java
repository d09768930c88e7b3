/*
 * Defines a nano action taking a dynamic choice, whose default comes from the range named by the
 * action's "enumerated" attribute on the parent component, or from the default range when that
 * attribute is absent.
 */
package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.parser.binary.AttributeData;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoDynamicChoiceAction extends BNanoAction {
    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoDynamicChoiceAction.class);

    //endregion Type

    @Override
    public Type getParameterType() {
        return BDynamicChoice.TYPE;
    }

    @Override
    public BValue getParameterDefault() {
        // Assumes the action is a slot of a BNanoBaseComponent.
        BNanoBaseComponent parent = (BNanoBaseComponent) getParent();
        Property prop = getPropertyInParent();
        BDynamicChoiceRange rangeForSlot = BDynamicChoiceRange.DEFAULT;
        AttributeData enumeratedAttribute = parent.getNanoAttribute(prop, "enumerated");
        if(enumeratedAttribute != null) {
            // For an attribute value "$:modes " the first "$:" is removed and the rest trimmed,
            // giving "modes", the name of the parent slot that must hold the range.
            String dynamicChoiceName = enumeratedAttribute.getAttrValue().replaceFirst("\\$:", "").trim();
            rangeForSlot = (BDynamicChoiceRange)parent.get(dynamicChoiceName);
        }
        //use first enum value as default
        BSimple[] keys = rangeForSlot.getKeys();
        // With no keys the choice is made with a null value; the Object cast picks that make
        // overload.
        return keys.length > 0 ? BDynamicChoice.make(keys[0], rangeForSlot) : BDynamicChoice.make((Object)null, rangeForSlot);
    }

    @Override
    public Type getReturnType() {
        return null;
    }
}
