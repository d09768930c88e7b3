package com.prirara.nE2Link;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Common base for configuration components; subclasses share the logger below.
 */
@NiagaraType
public class BConfig
        extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.prirara.nE2Link.BConfig(3554657401)1.0$ @*/




  //region Type

  @Override
  public Type getType() { return TYPE; }
  /**
   * TYPE must be loaded before LOGGER is built, since the logger name is taken from this type's
   * module.
   */
  public static final Type TYPE = Sys.loadType(BConfig.class);

  //endregion Type

  protected static Logger LOGGER=Logger.getLogger(TYPE.getTypeSpec().getModuleName());
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


}
