// Stand-in for the host framework's com.tridium.schedule.ScheduleUtil (the host is not part of this repository).
package com.tridium.schedule;

/** Schedule helpers; the project uses the class to find the schedule module and its lexicon. */
public final class ScheduleUtil
{
  private ScheduleUtil()
  {
  }
}
