package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNanoApplicationContainer is the class model for a Nano Application Container.
 */
@NiagaraType
public class BNanoApplicationContainer
  extends BNanoContainer
{
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Inheritance (BComponent) Info
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region Inheritance (BComponent) Info

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoApplicationContainer.class);

//endregion Inheritance (BComponent) Info

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// BComponent Overrides
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

//region BComponent Overrides

  @Override
  public boolean isChildLegal(BComponent child)
  {
    // Only BNanoApplication instances or subtypes may be added. This overrides the base rule that
    // allowed any nano component.
    return (child.getType().is(BNanoApplication.TYPE));
  }

//endregion BComponent Overrides

}
