package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;

import java.util.ArrayList;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Event argument for reordered properties of a component. The component is stored as an ord and
 * resolved lazily.
 */
@NiagaraType
@NiagaraProperty(name = "sourceComponentOrd", type = "BOrd", defaultValue = "BOrd.NULL")
public class BNanoPropertiesReorderArg extends BNanoContextArg {



    /*-
     BNanoPropertiesReorderArg
     The {@link BOrd} of the component which had properties reordered.
     */
    public static final Property sourceComponentOrd = newProperty(0, BOrd.NULL, null);

    /**
     * Get the {@code sourceComponentOrd} property.
     * The {@link BOrd} of the component which had properties reordered.
     * @see BNanoPropertiesReorderArg#sourceComponentOrd
     */
    public BOrd getSourceComponentOrd() {
        return (BOrd) get(sourceComponentOrd);
    }

    /**
     * Set the {@code sourceComponentOrd} property.
     * The {@link BOrd} of the component which had properties reordered.
     * @see BNanoPropertiesReorderArg#sourceComponentOrd
     */
    public void setSourceComponentOrd(BOrd v) {
        set(sourceComponentOrd, v, null);
    }

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoPropertiesReorderArg.class);

    //endregion Type

    private BNanoBaseComponent _sourceComponent;
    /**
     * This list is not a property, so it is held only by this instance and is not persisted with
     * the argument.
     */
    private ArrayList<Property> _reorderedProperties = new ArrayList<>();

    public BNanoPropertiesReorderArg() {
    }

    /**
     * properties must not be null. Only properties whose type's instance is a BNanoBaseComponent
     * are kept, so non-nano slots are dropped.
     */
    public BNanoPropertiesReorderArg(BNanoBaseComponent sourceComponent, Property[] properties,  Context callContext) {
        if (sourceComponent != null) {
            this.setSourceComponentOrd(sourceComponent.getHandleOrd());
        }

        for (Property prop : properties) {
            if (prop.getType().getInstance() instanceof BNanoBaseComponent) {
                _reorderedProperties.add(prop);
            }
        }

        if (callContext != null) {
            this.setCallContext(callContext.getFacets());
        }
    }

    /**
     * Get the component whose properties were reordered.
     */
    public BNanoBaseComponent getSourceComponent() {
        // With no source ord this returns null. Otherwise the first resolved component is cached.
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
     * Get the reordered properties that hold nano components.
     */
    public ArrayList<Property> getReorderedProperties() {
        // Returns the live list, so changes made by the caller affect this argument.
        return _reorderedProperties;
    }
}
