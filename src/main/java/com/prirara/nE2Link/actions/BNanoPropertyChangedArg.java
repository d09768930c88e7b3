package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Event argument for a property change on a nano component. It carries the old value and the
 * pending value so a listener can check the change before it takes effect.
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "sourceComponentOrd", type = "BOrd", defaultValue = "BOrd.NULL"),
        @NiagaraProperty(name = "changedPropertyName", type = "String", defaultValue = ""),
        @NiagaraProperty(name = "oldValue", type = "BValue", defaultValue = "new BStatusNumeric(0)"),
        @NiagaraProperty(name = "pendingValue", type = "BValue", defaultValue = "new BStatusNumeric(0)")})
public class BNanoPropertyChangedArg extends BNanoContextArg {

    /*-
     BNanoPropertyChangedArg
     The {@link BOrd} of the component which changed property.
     */
    public static final Property sourceComponentOrd = newProperty(0, BOrd.NULL, null);

    /**
     * Get the {@code sourceComponentOrd} property.
     * The {@link BOrd} of the component which changed property.
     * @see BNanoPropertyChangedArg#sourceComponentOrd
     */
    public BOrd getSourceComponentOrd() {
        return (BOrd) get(sourceComponentOrd);
    }

    /**
     * Set the {@code sourceComponentOrd} property.
     * The {@link BOrd} of the component which changed property.
     * @see BNanoPropertyChangedArg#sourceComponentOrd
     */
    public void setSourceComponentOrd(BOrd v) {
        set(sourceComponentOrd, v, null);
    }
    /*-
     BNanoPropertyChangedArg
     The name of the changed property. The property must be attached to its parent component.
     */
    public static final Property changedPropertyName = newProperty(0, "", null);

    /**
     * Get the {@code changedPropertyName} property.
     * The name of the changed property. The property must be attached to its parent component.
     * @see BNanoPropertyChangedArg#changedPropertyName
     */
    public String getChangedPropertyName() {
        return getString(changedPropertyName);
    }

    /**
     * Set the {@code changedPropertyName} property.
     * The name of the changed property. The property must be attached to its parent component.
     * @see BNanoPropertyChangedArg#changedPropertyName
     */
    public void setChangedPropertyName(String v) {
        setString(changedPropertyName, v, null);
    }
    /*-
     BNanoPropertyChangedArg
     The old value of the changed property, before its change came into effect.
     */
    public static final Property oldValue = newProperty(0, new BStatusNumeric(0), null);

    /**
     * Get the {@code oldValue} property.
     * The old value of the changed property, before its change came into effect.
     * @see BNanoPropertyChangedArg#oldValue
     */
    public BValue getOldValue() {
        return (BValue) get(oldValue);
    }

    /**
     * Set the {@code oldValue} property.
     * The old value of the changed property, before its change came into effect.
     * @see BNanoPropertyChangedArg#oldValue
     */
    public void setOldValue(BValue v) {
        set(oldValue, v, null);
    }
    /*-
     BNanoPropertyChangedArg
     The pending value of the changed property, which would come into effect, if we allow the change which started this event.
     */
    public static final Property pendingValue = newProperty(0, new BStatusNumeric(0), null);

    /**
     * Get the {@code pendingValue} property.
     * The pending value of the changed property, which would come into effect, if we allow the change which started this event.
     * @see BNanoPropertyChangedArg#pendingValue
     */
    public BValue getPendingValue() {
        return (BValue) get(pendingValue);
    }

    /**
     * Set the {@code pendingValue} property.
     * The pending value of the changed property, which would come into effect, if we allow the change which started this event.
     * @see BNanoPropertyChangedArg#pendingValue
     */
    public void setPendingValue(BValue v) {
        set(pendingValue, v, null);
    }

    //region Type

    @Override

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoPropertyChangedArg.class);

    //endregion Type

    private BNanoBaseComponent _sourceComponent;
    private Property _changedProperty;

    public BNanoPropertyChangedArg() {
    }

    // Null arguments leave the matching property at its default: a NULL ord, an empty name, or
    // BStatusNumeric(0) for the values.
    public BNanoPropertyChangedArg(BNanoBaseComponent sourceComponent, Property changedProperty, BValue oldValue, BValue pendingValue, Context callContext) {
        if (sourceComponent != null) {
            this.setSourceComponentOrd(sourceComponent.getHandleOrd());
            // The component is cached directly, which avoids a station lookup in
            // getSourceComponent on the same instance.
            this._sourceComponent = sourceComponent;
        }
        if (changedProperty != null) {
            this.setChangedPropertyName(changedProperty.getName());
        }
        if (oldValue != null) {
            this.setOldValue(oldValue);
        }
        if (pendingValue != null) {
            this.setPendingValue(pendingValue);
        }
        if (callContext != null) {
            this.setCallContext(callContext.getFacets());
        }

    }

    public BNanoPropertyChangedArg(BNanoBaseComponent sourceComponent, Property changedProperty, BValue oldValue, BValue pendingValue) {
        this(sourceComponent, changedProperty, oldValue, pendingValue, null);
    }

    /**
     * Get the changed component.
     */
    public BNanoBaseComponent getSourceComponent() {
        if (getSourceComponentOrd().equals(BOrd.NULL)) {
            return null;
        }

        if (_sourceComponent != null) {
            return _sourceComponent;
        }

        _sourceComponent = (BNanoBaseComponent) this.getSourceComponentOrd().get(Sys.getStation());
        return _sourceComponent;

    }

    /**
     * Get the changed property. Property must be attached to a component.
     */
    public Property getChangedProperty() {
        // Returns null unless both an ord and a name are present.
        if (getSourceComponentOrd().equals(BOrd.NULL) || getChangedPropertyName().isEmpty()) {
            return null;
        }

        // Cached after the first lookup. A later change to the name does not refresh it.
        if (_changedProperty != null) {
            return _changedProperty;
        }

        // the property is looked up directly as a slot on the source component
        _changedProperty = this.getSourceComponent().getProperty(this.getChangedPropertyName());

        return _changedProperty;
    }
}
