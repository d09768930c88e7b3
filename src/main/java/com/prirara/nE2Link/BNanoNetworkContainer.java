package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class models a grouping of network components.
 *
 */
@NiagaraType
public class BNanoNetworkContainer extends BNanoContainer {

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    /**
     * Get the {@code Type} for this component.
     */
    @Override
    public Type getType() {
        // Returns the Type loaded below; this container declares no slots of its own beyond
        // BNanoContainer.
        return TYPE;
    }

    /**
     * The {@code Type} for this component.
     *
     * @see javax.baja.sys.Type
     */
    public static final Type TYPE = Sys.loadType(BNanoNetworkContainer.class);
}
