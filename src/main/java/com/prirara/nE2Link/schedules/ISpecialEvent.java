package com.prirara.nE2Link.schedules;

import javax.baja.sys.BAbsTime;

/**
 * Add a method to get the nearest event for all BAbstractSchedule derived of a task
 *
 */
public interface ISpecialEvent
{
    /**
     * Returns the first day at or after the given time on which this schedule can apply.
     */
    public BAbsTime nearestRelevantDay(BAbsTime after);
}
