package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.BNanoBaseComponent;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Event argument describing a link by the nano global indexes of its endpoints and their nano slot
 * ids. Every field defaults to -1, meaning unset.
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "sourceComponentGlobalIndex", type = "int", defaultValue = "-1"),
        @NiagaraProperty(name = "sourceSlotId", type = "int", defaultValue = "-1"),
        @NiagaraProperty(name = "targetComponentGlobalIndex", type = "int", defaultValue = "-1"),
        @NiagaraProperty(name = "targetSlotId", type = "int", defaultValue = "-1")})
public class BNanoLinkInfoArg extends BNanoContextArg {
    /*-
     BNanoLinkInfoArg
     The global index of the source component.
     */
    public static final Property sourceComponentGlobalIndex = newProperty(0, -1, null);

    /**
     * Get the {@code sourceComponentGlobalIndex} property.
     * The global index of the source component.
     *
     * @see BNanoLinkInfoArg#sourceComponentGlobalIndex
     */
    public int getSourceComponentGlobalIndex() {
        return getInt(sourceComponentGlobalIndex);
    }

    /**
     * Set the {@code sourceComponentGlobalIndex} property.
     * The global index of the source component.
     *
     * @see BNanoLinkInfoArg#sourceComponentGlobalIndex
     */
    public void setSourceComponentGlobalIndex(int v) {
        setInt(sourceComponentGlobalIndex, v, null);
    }
    /*-
     BNanoLinkInfoArg
     The index of the source slot.
     */
    public static final Property sourceSlotId = newProperty(0, -1, null);

    /**
     * Get the {@code sourceSlotId} property.
     * The index of the source slot.
     *
     * @see BNanoLinkInfoArg#sourceSlotId
     */
    public int getSourceSlotId() {
        return getInt(sourceSlotId);
    }

    /**
     * Set the {@code sourceSlotId} property.
     * The index of the source slot.
     *
     * @see BNanoLinkInfoArg#sourceSlotId
     */
    public void setSourceSlotId(int v) {
        setInt(sourceSlotId, v, null);
    }
    /*-
     BNanoLinkInfoArg
     The global index of the target component.
     */
    public static final Property targetComponentGlobalIndex = newProperty(0, -1, null);

    /**
     * Get the {@code targetComponentGlobalIndex} property.
     * The global index of the target component.
     *
     * @see BNanoLinkInfoArg#targetComponentGlobalIndex
     */
    public int getTargetComponentGlobalIndex() {
        return getInt(targetComponentGlobalIndex);
    }

    /**
     * Set the {@code targetComponentGlobalIndex} property.
     * The global index of the target component.
     *
     * @see BNanoLinkInfoArg#targetComponentGlobalIndex
     */
    public void setTargetComponentGlobalIndex(int v) {
        setInt(targetComponentGlobalIndex, v, null);
    }
    /*-
     BNanoLinkInfoArg
     The index of the target slot.
     */
    public static final Property targetSlotId = newProperty(0, -1, null);

    /**
     * Get the {@code targetSlotId} property.
     * The index of the target slot.
     *
     * @see BNanoLinkInfoArg#targetSlotId
     */
    public int getTargetSlotId() {
        return getInt(targetSlotId);
    }

    /**
     * Set the {@code targetSlotId} property.
     * The index of the target slot.
     *
     * @see BNanoLinkInfoArg#targetSlotId
     */
    public void setTargetSlotId(int v) {
        setInt(targetSlotId, v, null);
    }

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoLinkInfoArg.class);

    //endregion Type

    private BNanoBaseComponent _sourceComponent;
    // This field and _sourceComponent are never assigned or read here.
    private Property _changedProperty;

    // The no-argument form produces all four fields as -1, the same as their property defaults.
    public BNanoLinkInfoArg() {
        this(-1, -1, -1, -1);
    }

    public BNanoLinkInfoArg(int sourceComponentGlobalIndex, int sourceSlotId, int targetComponentGlobalIndex, int targetSlotId) {
        this(sourceComponentGlobalIndex, sourceSlotId, targetComponentGlobalIndex, targetSlotId, null);
    }

    // The values are stored exactly as given, with no range check, so negative indexes pass
    // through unchanged.
    public BNanoLinkInfoArg(int sourceComponentGlobalIndex, int sourceSlotId, int targetComponentGlobalIndex, int targetSlotId, Context callContext) {
        this.setSourceComponentGlobalIndex(sourceComponentGlobalIndex);
        this.setSourceSlotId(sourceSlotId);
        this.setTargetComponentGlobalIndex(targetComponentGlobalIndex);
        this.setTargetSlotId(targetSlotId);

        if (callContext != null) {
            this.setCallContext(callContext.getFacets());
        }
    }

    public BNanoLinkInfoArg(BLink link) {
        this(link, null);
    }

    // Both link endpoints must be BNanoBaseComponents and both slots must be properties. Otherwise
    // the casts or asProperty fail, because there is no check.
    public BNanoLinkInfoArg(BLink link, Context callContext) {
        // generate nano indexes from link
        BNanoBaseComponent sourceComponent = (BNanoBaseComponent)link.getSourceComponent();
        BNanoBaseComponent targetComponent = (BNanoBaseComponent)link.getTargetComponent();
        Property sourceSlot = link.getSourceSlot().asProperty();
        Property targetSlot = link.getTargetSlot().asProperty();

        // The indexes come from the components at construction time, so the argument describes the
        // link as it stood at that moment.
        this.setSourceComponentGlobalIndex(sourceComponent.getGlobalIndex());
        this.setSourceSlotId(sourceComponent.getNanoSlotId(sourceSlot));
        this.setTargetComponentGlobalIndex(targetComponent.getGlobalIndex());
        this.setTargetSlotId(targetComponent.getNanoSlotId(targetSlot));

        if (callContext != null) {
            this.setCallContext(callContext.getFacets());
        }
    }

}
