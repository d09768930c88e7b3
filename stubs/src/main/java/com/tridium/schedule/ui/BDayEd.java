// Stand-in for the host framework's com.tridium.schedule.ui.BDayEd (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The editor of the time events of a day schedule; it fires modified when they change. */
public class BDayEd
  extends BAbstractScheduleWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDayEd.class);
}
