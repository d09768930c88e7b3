package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Struct that contains the information about a link
 */
@NiagaraType
@NiagaraProperties( {
        @NiagaraProperty( name = "sourceComponentPersistentId", type = "String", defaultValue = "\"\""),
        @NiagaraProperty( name = "sourceSlotName", type = "String", defaultValue = "\"\""),
        @NiagaraProperty( name = "targetSlotName", type = "String", defaultValue = "\"\"")
})
public class BLinkInfo
        extends BStruct
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    /*@ $com.prirara.nE2Link.BLinkInfo(3882674738)1.0$ @*/

    //region Property "sourceComponentPersistentId"

    /**
     * Slot for the {@code sourceComponentPersistentId} property.
     * @see #getSourceComponentPersistentId
     * @see #setSourceComponentPersistentId
     */
    public static final Property sourceComponentPersistentId = newProperty(0, "", null);

    /**
     * Get the {@code sourceComponentPersistentId} property.
     * @see #sourceComponentPersistentId
     */
    public String getSourceComponentPersistentId() { return getString(sourceComponentPersistentId); }

    /**
     * Set the {@code sourceComponentPersistentId} property.
     * @see #sourceComponentPersistentId
     */
    public void setSourceComponentPersistentId(String v) { setString(sourceComponentPersistentId, v, null); }

    //endregion Property "sourceComponentPersistentId"

    //region Property "sourceSlotName"

    /**
     * Slot for the {@code sourceSlotName} property.
     * @see #getSourceSlotName
     * @see #setSourceSlotName
     */
    public static final Property sourceSlotName = newProperty(0, "", null);

    /**
     * Get the {@code sourceSlotName} property.
     * @see #sourceSlotName
     */
    public String getSourceSlotName() { return getString(sourceSlotName); }

    /**
     * Set the {@code sourceSlotName} property.
     * @see #sourceSlotName
     */
    public void setSourceSlotName(String v) { setString(sourceSlotName, v, null); }

    //endregion Property "sourceSlotName"

    //region Property "targetSlotName"

    /**
     * Slot for the {@code targetSlotName} property.
     * @see #getTargetSlotName
     * @see #setTargetSlotName
     */
    public static final Property targetSlotName = newProperty(0, "", null);

    /**
     * Get the {@code targetSlotName} property.
     * @see #targetSlotName
     */
    public String getTargetSlotName() { return getString(targetSlotName); }

    /**
     * Set the {@code targetSlotName} property.
     * @see #targetSlotName
     */
    public void setTargetSlotName(String v) { setString(targetSlotName, v, null); }

    //endregion Property "targetSlotName"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BLinkInfo.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public boolean isLinkInfoComplete() {
        // Complete only when all three strings are non-empty; whitespace alone still counts as
        // filled in.
        return getSourceComponentPersistentId().length() > 0
                && getSourceSlotName().length() > 0
                && getTargetSlotName().length() > 0;
    }
}
