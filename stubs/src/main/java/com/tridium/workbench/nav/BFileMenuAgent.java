// Stand-in for the host framework's com.tridium.workbench.nav.BFileMenuAgent (the host is not part of this repository).
package com.tridium.workbench.nav;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The popup menu agent of files. */
public class BFileMenuAgent
  extends BComponentMenuAgent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileMenuAgent.class);

  /** True when file menus are turned off. */
  public static boolean disable = false;

  protected BFileMenuAgent()
  {
  }
}
