/*
 * Declares a Niagara struct type with no properties of its own, registered through Sys.loadType.
 */
package com.prirara.nE2Link.parser.binary;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType()
public class BNanoReference extends BStruct {

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoReference.class);


}
