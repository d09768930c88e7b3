package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoFolder represents a virtual component to organize other components in the hierarchy,
 * similar to a directory in a file system.
 */
@NiagaraType
public class BNanoFolder
        extends BNanoBaseComponent
{
    //region Type

    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoFolder.class);

    //endregion

    //region Component Legality

    @Override
    public boolean isChildLegal(BComponent child)
    {
        // Folders hold only nano components and other folders, not containers.
        return child.getType().is(BNanoComponent.TYPE) || child.getType().is(TYPE) ;
    }

    //endregion
}
