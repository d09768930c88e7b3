/*
 * Registers a nano component type that also implements BINanoManagerViewContainer, with no
 * behaviour beyond its type.
 */
package com.prirara.nE2Link;

import com.prirara.nE2Link.interfaces.BINanoManagerViewContainer;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoEquipment
  extends BNanoComponent
  implements BINanoManagerViewContainer
{
  public Type getType()
  {
    return TYPE;
  }
  
  public static final Type TYPE = Sys.loadType(BNanoEquipment.class);
}
