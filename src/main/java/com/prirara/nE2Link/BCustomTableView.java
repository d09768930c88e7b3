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
 * {@code TrendMaintenance.js}.
 *
 * @see BNanoJsBuild
 *
 */
@NiagaraType
/*
 The @NiagaraSingleton annotation indicates this is a Baja
 Singleton.  Use the INSTANCE field to get the singleton
 instance.
 */
@NiagaraSingleton
public class BCustomTableView
  extends BSingleton
  implements BIJavaScript, BIFormFactorMax
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  public static final BCustomTableView INSTANCE = new BCustomTableView();

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  /**
   * TYPE is initialized after INSTANCE, so getType() must not be called during construction; the
   * private constructor does nothing, which keeps that ordering harmless.
   */
  public static final Type TYPE = Sys.loadType(BCustomTableView.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////
// Constructor
//////////////////////////////////////////////////////////////////

  /**
   * private constructor.
   */
  private BCustomTableView() {

  }

//////////////////////////////////////////////////////////////////
// BIJavaScript
//////////////////////////////////////////////////////////////////

  @Override
  public JsInfo getJsInfo(Context cx)
  {
    // Every call returns the same JsInfo whatever the context, since one static value is shared
    // across all requests and users.
    return jsInfo;
  }

//////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////

  private static final JsInfo jsInfo =
    JsInfo.make(BOrd.make("module://nE2Link/rc/TrendMaintenance.js"),
                BNanoJsBuild.TYPE);

}
