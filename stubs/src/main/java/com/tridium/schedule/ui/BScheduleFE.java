// Stand-in for the host framework's com.tridium.schedule.ui.BScheduleFE (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** The field editor of a schedule shown inside a schedule editor; base is the root schedule. */
public class BScheduleFE
  extends BWbFieldEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BScheduleFE.class);

  public BScheduleFE()
  {
    this(null, false);
  }

  /** resize: the editor grows with the dialog it is shown in. */
  public BScheduleFE(BAbstractSchedule base, boolean resize)
  {
    this.base = base;
    this.resize = resize;
  }

  public BAbstractSchedule getBase()
  {
    return base;
  }

  public boolean isResize()
  {
    return resize;
  }

  private final BAbstractSchedule base;
  private final boolean resize;
}
