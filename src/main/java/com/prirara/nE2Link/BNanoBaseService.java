package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoBaseService is the parent class model for a Nano Base Service.
 */
@NiagaraType
public abstract class BNanoBaseService
  extends BNanoBaseComponent
{
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inheritance (BComponent) Info
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region Inheritance (BComponent) Info

  @Override
  public Type getType() { return TYPE; }
  /**
   * Shared base for nano service models. It adds nothing beyond BNanoBaseComponent apart from its
   * type.
   */
  public static final Type TYPE = Sys.loadType(BNanoBaseService.class);

//endregion Inheritance (BComponent) Info

}
