package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoInterfaces represents a virtual container component for interfaces
 * in nE2 devices.
 */
@NiagaraType
public class BNanoInterfaces
        extends BNanoBaseComponent
{
    //region Type

    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoInterfaces.class);

    //endregion

    //region Component Legality

    @Override
    public boolean isChildLegal(BComponent child)
    {
        // Interfaces accept any child, unlike folders and containers.
        return true; // All components are allowed
    }

//endregion

}
