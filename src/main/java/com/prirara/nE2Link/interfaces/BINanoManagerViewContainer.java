/*
 * Marker interface that adds no members of its own to BINanoManagerViewComponent; TYPE registers
 * it via Sys.loadType.
 */
package com.prirara.nE2Link.interfaces;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public interface BINanoManagerViewContainer extends BINanoManagerViewComponent {
	public static final Type TYPE = Sys.loadType(BINanoManagerViewContainer.class);
}
