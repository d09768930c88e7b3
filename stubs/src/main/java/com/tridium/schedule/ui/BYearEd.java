// Stand-in for the host framework's com.tridium.schedule.ui.BYearEd (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.schedule.BYearSchedule;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextDropDown;

/**
 * The editor of a year schedule: a drop down (child "year") of "*" (any year) and the years
 * FIRST_YEAR..LAST_YEAR. Selecting, in code or by the user in the drop down, writes the year
 * schedule and fires modified.
 */
public class BYearEd
  extends BAbstractScheduleWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BYearEd.class);

  public static final int FIRST_YEAR = 2000;
  public static final int LAST_YEAR = 2099;

  public BYearEd()
  {
    BTextDropDown years = new BTextDropDown();
    years.addItem("*");
    for (int year = FIRST_YEAR; year <= LAST_YEAR; ++year)
      years.addItem(String.valueOf(year));
    add("year", years);
    picked.subscribe(years);
  }

  /** Shows the schedule's year ("*" when it is always effective). */
  public void load(BYearSchedule schedule)
  {
    this.schedule = schedule;
    getYears().setText(schedule.getAlwaysEffective() ? "*" : String.valueOf(schedule.getYear()));
  }

  /** Selects a year (-1 for any year), writes it to the schedule and fires modified. */
  public void select(int year)
  {
    getYears().setText(year < 0 ? "*" : String.valueOf(year));
    if (schedule != null)
    {
      schedule.setAlwaysEffective(year < 0);
      if (year >= 0) schedule.setYear(year);
    }
    fireModified(null);
  }

  private BTextDropDown getYears()
  {
    return (BTextDropDown)get("year");
  }

  private BYearSchedule schedule;

  /** A year the user picks in the drop down is selected. */
  private final Subscriber picked = new Subscriber()
  {
    @Override
    public void event(BComponentEvent event)
    {
      if (event.getId() == BComponentEvent.TOPIC_FIRED && event.getSlot() == BTextDropDown.valueModified)
      {
        String text = getYears().getText().trim();
        select(text.equals("*") ? -1 : Integer.parseInt(text));
      }
    }
  };
}
