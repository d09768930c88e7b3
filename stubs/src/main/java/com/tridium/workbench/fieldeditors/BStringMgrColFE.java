// Stand-in for the host framework's com.tridium.workbench.fieldeditors.BStringMgrColFE (the host is not part of this repository).
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The string editor a manager's edit dialog uses for one column; it knows its column index. */
public class BStringMgrColFE
  extends BStringFE
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringMgrColFE.class);

  public BStringMgrColFE()
  {
    this(0);
  }

  public BStringMgrColFE(int columnIndex)
  {
    this.columnIndex = columnIndex;
  }

  public int getColumnIndex()
  {
    return columnIndex;
  }

  private final int columnIndex;
}
