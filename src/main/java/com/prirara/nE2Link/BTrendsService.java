package com.prirara.nE2Link;

import javax.baja.naming.BOrd;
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
 * Replace the entire document with a Niagara JavaScript file.
 * The JavaScript file is packaged alongside your module
 * in your {@code rc/} directory in a file named
 * {@code TrendsService.js}.
 *
 * @see BNanoJsBuild
 *
 */
@NiagaraType
/*
 The @NiagaraSingleton annotation indicates this is a Baja
 Singleton.  Use the INSTANCE field to get the singleton instance.
 Create instances using the private constructor.
*/
@NiagaraSingleton
public class BTrendsService
  extends BSingleton
  implements BIJavaScript, BIFormFactorMax
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BTrendsService INSTANCE = new BTrendsService();

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  /**
   * TYPE is set after INSTANCE is created, so nothing in the constructor may depend on TYPE; the
   * empty private constructor keeps that true.
   */
  public static final Type TYPE = Sys.loadType(BTrendsService.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////

  /**
   * private constructor.
   */
  private BTrendsService()
  {

  }

//////////////////////////////////////////////////////////////////
// BIJavaScript
//////////////////////////////////////////////////////////////////

  @Override
  public JsInfo getJsInfo(Context cx)
  {
    // One static JsInfo serves every call, so the Context argument never changes which script or
    // build is used.
    return jsInfo;
  }

//////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////

  private static final JsInfo jsInfo =
    JsInfo.make(BOrd.make("module://nE2Link/rc/TrendsService.js"),
                BNanoJsBuild.TYPE);
}
