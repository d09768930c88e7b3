// Stand-in for the host framework's com.tridium.sys.module.BModulePaletteNode (the host is not part of this repository).
package com.tridium.sys.module;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The component space of a module's palette: components shown to be copied, not run. */
public class BModulePaletteNode
  extends BComponentSpace
{
  public BModulePaletteNode(BComponent root)
  {
    super(root);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModulePaletteNode.class);
}
