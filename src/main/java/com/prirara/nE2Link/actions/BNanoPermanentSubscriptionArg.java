/*
 * Argument for a permanent subscription event; its data comes from the inherited list argument,
 * and it adds only a constructor that copies a call context's facets.
 */
package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoPermanentSubscriptionArg extends BNanoComponentListArg {
    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoPermanentSubscriptionArg.class);

    //endregion Type

    public BNanoPermanentSubscriptionArg() {
    }

    public BNanoPermanentSubscriptionArg(Context callContext) {
        this();

        // Without a context the call context stays at its default.
        if (callContext != null) {
            this.setCallContext(callContext.getFacets());
        }
    }
}
