package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoEquipment represents an equipment component in the nE2 hierarchy.
 */
@NiagaraType
public class BNanoEquipment
        extends BNanoComponent
{
    //region Type

    @Override
    public Type getType()
    {
        // Equipment adds no behaviour of its own beyond its distinct type.
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoEquipment.class);

    //endregion
}
