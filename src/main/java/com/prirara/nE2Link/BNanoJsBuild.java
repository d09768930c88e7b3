package com.prirara.nE2Link;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BJsBuild;

/**
 * Only the single INSTANCE exists, because the constructor is private and the build is identified
 * by its Type when views reference BNanoJsBuild.TYPE.
 */
@NiagaraType
/*
 The @NiagaraSingleton annotation indicates this is a Baja
 Singleton.  Use the INSTANCE field to get the singleton instance.
 Create instances using the private constructor.
*/
@NiagaraSingleton
public class BNanoJsBuild
  extends BJsBuild
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BNanoJsBuild INSTANCE = new BNanoJsBuild();

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoJsBuild.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////

  /**
   * private constructor.
   */
  private BNanoJsBuild()
  {
    // The module name must equal the module that packages rc/nE2Link.built.min.js, since the build
    // resolves its one bundled file through a module ord in that module.
    super("nE2Link",    /*the module name this build is in*/
          new BOrd[] {
            BOrd.make("module://nE2Link/rc/nE2Link.built.min.js")
          }
         );
  }

}
