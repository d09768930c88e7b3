package com.prirara.nE2Link.trends;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Argument bundle naming which trend to remove and when the removal began.
 */
@NiagaraType
@NiagaraProperties({
        // Empty guid and zero stamp are the defaults, so either one may mean the field was never
        // set.
        @NiagaraProperty(name = "guid", type = "String", defaultValue = "\"\""),
        @NiagaraProperty(name = "startedStampRemoving", type = "long", defaultValue = "0")
})
public class BTrendRemovingArgs extends BComponent {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    public static final Property guid = newProperty(0, "", null);

    /**
     * Get the <code>guid</code> property.
     * @see #guid
     */
    public String getGuid() { return getString(guid); }

    /**
     * Set the <code>guid</code> property.
     * @see #guid
     */
    public void setGuid(String v) { setString(guid, v, null); }


    // Stored as a long; the shown code gives it no unit or epoch.
    public static final Property startedStampRemoving = newProperty(0, 0L, null);

    /**
     * Get the <code>startedStampRemoving</code> property.
     * @see #startedStampRemoving
     */
    public long getStartedStampRemoving() { return getLong(startedStampRemoving); }

    /**
     * Set the <code>startedStampRemoving</code> property.
     * @see #startedStampRemoving
     */
    public void setStartedStampRemoving(long v) { setLong(startedStampRemoving, v, null); }

    @Override
    public Type getType() { return TYPE; }

    /** Static type instance to identity type and for reflection */
    public static final Type TYPE = Sys.loadType(BTrendRemovingArgs.class);
    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
