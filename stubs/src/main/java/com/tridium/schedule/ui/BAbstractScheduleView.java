// Stand-in for the host framework's com.tridium.schedule.ui.BAbstractScheduleView (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.view.BWbComponentView;

/** A view that edits a schedule; its base is the schedule it was loaded with. */
public abstract class BAbstractScheduleView
  extends BWbComponentView
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractScheduleView.class);

  /** The schedule the view edits: the loaded value when it is a schedule, else null. */
  public BAbstractSchedule getBase()
  {
    BObject value = getCurrentValue();
    return value instanceof BAbstractSchedule ? (BAbstractSchedule)value : null;
  }

  /** The context the view was last loaded with (subclasses keep it). */
  protected Context context;

  /** Loads the view again with its current value. */
  public void refresh()
  {
    loadValue(getCurrentValue(), getCurrentContext());
  }
}
