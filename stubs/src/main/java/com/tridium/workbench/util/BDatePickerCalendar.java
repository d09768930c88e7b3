// Stand-in for the host framework's com.tridium.workbench.util.BDatePickerCalendar (the host is not part of this repository).
package com.tridium.workbench.util;

import javax.baja.sys.BMonth;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;

/** A month calendar to pick a day in; year, month and day hold the picked date. */
public class BDatePickerCalendar
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDatePickerCalendar.class);

  public BDatePickerCalendar()
  {
    this(2000, BMonth.january);
  }

  public BDatePickerCalendar(int year, BMonth month)
  {
    this.year = year;
    this.month = month;
    this.day = 1;
  }

  /** Shows a picker on the year and month; the picker on OK, null otherwise. */
  public static BDatePickerCalendar dialog(BWidget owner, int year, BMonth month)
  {
    BDatePickerCalendar picker = new BDatePickerCalendar(year, month);
    return BDialog.open(owner, "Date", picker, BDialog.OK | BDialog.CANCEL) == BDialog.OK ? picker : null;
  }

  public int year;
  public BMonth month;
  public int day;
}
