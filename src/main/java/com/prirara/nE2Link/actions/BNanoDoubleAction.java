/*
 * Defines a nano action whose parameter is a double: it adds only the parameter type, a default of
 * 0 and a null return type to the inherited action.
 */
package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BDouble;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoDoubleAction extends BNanoAction {
//region Type
  
      @Override
      public Type getType() { return TYPE; }
      public static final Type TYPE = Sys.loadType(BNanoDoubleAction.class);

//endregion Type

    /**
     * The type of the action parameter.
     */
    @Override
    public Type getParameterType() {
        return BDouble.TYPE;
    }

    @Override
    public BValue getParameterDefault() {
        return BDouble.make(0);
    }

    @Override
    public Type getReturnType() {
        // Null declares that the action returns no value.
        return null;
    }
}
