/*
 * Defines a nano action whose parameter is a string: it adds only the parameter type, an
 * empty-string default and a null return type to the inherited action.
 */
package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoStringAction extends BNanoAction {
//region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoStringAction.class);

//endregion Type

    /**
     * The type of the action parameter.
     */
    @Override
    public Type getParameterType() {
        return BString.TYPE;
    }

    @Override
    public BValue getParameterDefault() {
        return BString.make("");
    }

    @Override
    public Type getReturnType() {
        // Null declares that the action returns no value.
        return null;
    }
}
