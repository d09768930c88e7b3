/*
 * Marker interface with no methods; its TYPE constant registers it with the Niagara type system
 * through Sys.loadType.
 */
package com.prirara.nE2Link.interfaces;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public interface BINanoManagerViewComponent extends BInterface {
	public static final Type TYPE = Sys.loadType(BINanoManagerViewComponent.class);
}
