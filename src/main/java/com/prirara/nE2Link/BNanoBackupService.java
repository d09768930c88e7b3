package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoBackupService is the class model for a Nano Backup Service.
 */
@NiagaraType
public class BNanoBackupService
  extends BNanoBaseService
{
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inheritance (BComponent) Info
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region Inheritance (BComponent) Info

  @Override
  public Type getType() { return TYPE; }
  /**
   * No behaviour of its own; the type is registered so the service can be created by type.
   */
  public static final Type TYPE = Sys.loadType(BNanoBackupService.class);

//endregion Inheritance (BComponent) Info

}
