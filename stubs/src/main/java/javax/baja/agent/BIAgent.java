// Stand-in for the host framework's javax.baja.agent.BIAgent (the host is not part of this repository).
package javax.baja.agent;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A type that is registered as an agent (a view or converter) on other types. */
public interface BIAgent
  extends BInterface
{
  Type TYPE = Sys.loadType(BIAgent.class);
}
