// Stand-in for the host framework's javax.baja.driver.util.BIPollable (the host is not part of this repository).
package javax.baja.driver.util;

import javax.baja.sys.BInterface;

/** Something a poll scheduler polls, at the rate of its poll frequency. */
public interface BIPollable
  extends BInterface
{
  BPollFrequency getPollFrequency();
}
