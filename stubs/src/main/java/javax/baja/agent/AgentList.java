// Stand-in for the host framework's javax.baja.agent.AgentList (the host is not part of this repository).
package javax.baja.agent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An ordered list of agents; the first is the default view. */
public class AgentList
{
  /** The agents registered on the type and its supertypes, in registry order. */
  public static AgentList make(Type type)
  {
    return new AgentList(Sys.getRegistry().getAgents(type));
  }

  private AgentList(AgentInfo[] agents)
  {
    this.agents = new ArrayList<>(Arrays.asList(agents));
  }

  /** The agent with the type name, or null. */
  public AgentInfo get(String agentId)
  {
    for (AgentInfo agent : agents)
    {
      if (agent.getAgentId().equals(agentId))
      {
        return agent;
      }
    }
    return null;
  }

  public AgentInfo get(int index) { return agents.get(index); }

  public int size() { return agents.size(); }

  /** Adds the agent with the type name at the end, if it is not in the list. */
  public void add(String agentId)
  {
    if (get(agentId) == null)
    {
      agents.add(new NamedAgent(agentId));
    }
  }

  public void remove(String agentId)
  {
    AgentInfo agent = get(agentId);
    if (agent != null)
    {
      agents.remove(agent);
    }
  }

  public void remove(AgentInfo agent)
  {
    agents.remove(agent);
  }

  /** Moves the agent with the type name to the front. */
  public void toTop(String agentId)
  {
    AgentInfo agent = get(agentId);
    if (agent != null)
    {
      agents.remove(agent);
      agents.add(0, agent);
    }
  }

  /** Moves the agents that match to the front, keeping their order. */
  public void toTop(Predicate<AgentInfo> filter)
  {
    List<AgentInfo> matching = new ArrayList<>();
    for (AgentInfo agent : agents)
    {
      if (filter.test(agent))
      {
        matching.add(agent);
      }
    }
    agents.removeAll(matching);
    agents.addAll(0, matching);
  }

  /** An agent known only by its type name. */
  private static final class NamedAgent
    implements AgentInfo
  {
    NamedAgent(String agentId) { this.agentId = agentId; }

    @Override
    public String getAgentId() { return agentId; }

    @Override
    public String getDisplayName(Context cx)
    {
      return agentId.substring(agentId.indexOf(':') + 1).replaceAll("(?<=[a-z0-9])([A-Z])", " $1");
    }

    private final String agentId;
  }

  private final List<AgentInfo> agents;
}
