// Stand-in for the host framework's com.tridium.file.types.bog.BBogSpace (the host is not part of this repository).
package com.tridium.file.types.bog;

import javax.baja.space.BComponentSpace;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The component space of a component file (not a running station). */
public class BBogSpace
  extends BComponentSpace
{
  public BBogSpace(BComponent root)
  {
    super(root);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBogSpace.class);
}
