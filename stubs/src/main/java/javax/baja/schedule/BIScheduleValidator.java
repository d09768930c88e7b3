// Stand-in for the host framework's javax.baja.schedule.BIScheduleValidator (the host is not part of this repository).
package javax.baja.schedule;

import javax.baja.util.BIValidator;

/** A validator held as a property of a schedule, run on the schedule before it is saved. */
public interface BIScheduleValidator
  extends BIValidator
{
}
