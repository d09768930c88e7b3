/*
 * Point value whose single "value" property holds a BDynamicChoice, defaulting to
 * BDynamicChoice.DEFAULT, alongside the status inherited from BStatusValue. Its display text is
 * the choice's display tag, and two values are equivalent only when both status and choice are
 * equal.
 */
package com.prirara.nE2Link.datatypes.choice;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType

@NiagaraProperty(
        name = "value",
        type = "BDynamicChoice",
        defaultValue = "BDynamicChoice.DEFAULT"
)
public class BStatusDynamicChoice extends BStatusValue {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "value"

    /**
     * Slot for the {@code value} property.
     * @see #getValue
     * @see #setValue
     */
    public static final Property value = newProperty(0, BDynamicChoice.DEFAULT, null);

    /**
     * Get the {@code value} property.
     * @see #value
     */
    public BDynamicChoice getValue() { return (BDynamicChoice)get(value); }

    /**
     * Set the {@code value} property.
     * @see #value
     */
    public void setValue(BDynamicChoice v) { set(value, v, null); }

    //endregion Property "value"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BStatusDynamicChoice.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public BStatusDynamicChoice() {
    }

    /**
     * Status stays at whatever the no-argument BStatusValue constructor sets.
     */
    public BStatusDynamicChoice(BDynamicChoice value) {
        setValue(value);
    }

    public BStatusDynamicChoice(BDynamicChoice value, BStatus status) {
        super(status);
        setValue(value);
    }

    ////////////////////////////////////////////////////////////////
// API methods
////////////////////////////////////////////////////////////////

    public BValue getValueValue() { return getValue(); }
    public Property getValueProperty() { return value; }
    /**
     * Shows the tag the choice's range gives the key, not the raw key, so the same key can display
     * differently under different ranges.
     */
    public String valueToString(Context cx) { return getValue().getDisplayTag(cx); }
    public BIcon getIcon() { return icon; }

    /**
     * Requires the exact same class, so an instance of a subclass is never equivalent. The choice
     * comparison uses BDynamicChoice.equals, which compares key and range.
     */
    public synchronized boolean equivalent(Object obj) {
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        BStatusDynamicChoice that = (BStatusDynamicChoice) obj;
        return this.getStatus().equals(that.getStatus()) &&
                this.getValue().equals(that.getValue());
    }

    private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/control/enumPointWrColor.svg");
}
