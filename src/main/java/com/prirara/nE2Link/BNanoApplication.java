package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoApplication is the class model for a Nano Application.
 */
@NiagaraType
public class BNanoApplication
  extends BNanoContainer
{
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inheritance (BComponent) Info
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region Inheritance (BComponent) Info

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoApplication.class);

//endregion Inheritance (BComponent) Info

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Lifecycle Methods
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region Lifecycle Methods

  @Override
  public void started()
    throws Exception
  {
    super.started();
    // The casts assume dynamic slots named "enabled" and "status" exist with these types. If a
    // slot is missing, get returns null and the checks below throw.
    BStatusBoolean enabled = (BStatusBoolean)this.get("enabled");
    BStatusEnum status = (BStatusEnum)this.get("status");

    // An enabled application still reported as disabled gets status ordinal 8
    if ((enabled.toString().contains("true")) && (status.toString().contains("Disabled")))
    {
      // The match is on text: the boolean's string must contain "true" and the enum's string must
      // contain "Disabled". Ordinal 8 is built through a BDynamicEnum with no range, so only its
      // number is set.
      status.setValue(BDynamicEnum.make(8));
    }
  }

//endregion Lifecycle Methods

}
