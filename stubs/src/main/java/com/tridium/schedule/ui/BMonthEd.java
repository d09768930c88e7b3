// Stand-in for the host framework's com.tridium.schedule.ui.BMonthEd (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The editor of the months of an enum set schedule; it fires modified when they change. */
public class BMonthEd
  extends BAbstractScheduleWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMonthEd.class);
}
