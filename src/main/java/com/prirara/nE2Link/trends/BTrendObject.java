package com.prirara.nE2Link.trends;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A trend entry held by BTrendObjectsList, which uses trendName, slot-escaped, as its child slot
 * name.
 */
@NiagaraType
@NiagaraProperties({
        // Renaming a trend after it is added leaves its slot under the old escaped name.
        @NiagaraProperty(name = "trendName", type = "BString", defaultValue = "BString.DEFAULT"),
        @NiagaraProperty(name = "guid", type = "BString", defaultValue = "BString.DEFAULT", flags = Flags.HIDDEN)
})
public class BTrendObject extends  BComponent {

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    public static final Property trendName = newProperty(0, BString.DEFAULT, null);

    /**
     * Get the <code>trendName</code> property.
     * @see #trendName
     */
    public String getTrendName() { return getString(trendName); }

    /**
     * Set the <code>trendName</code> property.
     * @see #trendName
     */
    public void setTrendName(String v) { setString(trendName, v, null); }


    // Hidden from the property sheet; a second identifier besides the display name.
    public static final Property guid = newProperty(Flags.HIDDEN, BString.DEFAULT, null);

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

    @Override
    public Type getType() { return TYPE; }

    /** Static type instance to identity type and for reflection */
    public static final Type TYPE = Sys.loadType(BTrendObject.class);
    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
