// Stand-in for the host framework's javax.baja.job.BIJobService (the host is not part of this repository).
package javax.baja.job;

import javax.baja.sys.BInterface;

/** The service that runs jobs. */
public interface BIJobService
  extends BInterface
{
}
