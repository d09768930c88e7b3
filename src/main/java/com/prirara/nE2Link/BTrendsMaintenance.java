package com.prirara.nE2Link;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraSingleton;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BIFormFactorMax;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.JsInfo;

/**
 * JavaScript view registered as an agent on NanoComponent,
 * backed by {@code TrendMaintenance.js}.
 *
 * @see BNanoJsBuild
 */
/*
 The @NiagaraSingleton annotation indicates this is a Baja
 Singleton.  Use the INSTANCE field to get the singleton
 instance.
*/
@NiagaraType(agent = @AgentOn(types = {"nE2Link:NanoComponent"}, requiredPermissions = {"ri"}))
@NiagaraSingleton
public class BTrendsMaintenance
  extends BSingleton
  implements BIJavaScript, BIFormFactorMax
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BTrendsMaintenance INSTANCE = new BTrendsMaintenance();

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  // Unlike the other JavaScript views in this module, this type is registered as an agent on
  // nE2Link:NanoComponent and is offered only to users holding the "ri" permissions.
  public static final Type TYPE = Sys.loadType(BTrendsMaintenance.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////

  /**
   * private constructor.
   */
  private BTrendsMaintenance()
  {

  }

//////////////////////////////////////////////////////////////////
// BIJavaScript
//////////////////////////////////////////////////////////////////

  @Override
  public JsInfo getJsInfo(Context cx)
  {
    // The same static JsInfo is returned for every context, so this view always loads
    // TrendMaintenance.js regardless of which NanoComponent it is shown on.
    return jsInfo;
  }

//////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////

  private static final JsInfo jsInfo =
    JsInfo.make(BOrd.make("module://nE2Link/rc/TrendMaintenance.js"),
                BNanoJsBuild.TYPE);
}
