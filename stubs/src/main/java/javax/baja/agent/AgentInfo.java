// Stand-in for the host framework's javax.baja.agent.AgentInfo (the host is not part of this repository).
package javax.baja.agent;

import javax.baja.sys.Context;

/** An agent registered on a type: a view or converter, known by its type name. */
public interface AgentInfo
{
  /** The agent's type name, e.g. "nE2Link:TrendsManager". */
  String getAgentId();

  String getDisplayName(Context cx);
}
