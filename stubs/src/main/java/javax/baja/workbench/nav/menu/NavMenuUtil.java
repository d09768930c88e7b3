// Stand-in for the host framework's javax.baja.workbench.nav.menu.NavMenuUtil (the host is not part of this repository).
package javax.baja.workbench.nav.menu;

import javax.baja.agent.AgentList;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;

import com.tridium.workbench.nav.BComponentMenuAgent;

/** Makes the popup menu of an object shown in a nav widget (tree, table, wire sheet). */
public final class NavMenuUtil
{
  private NavMenuUtil()
  {
  }

  /** The menu of the first menu agent registered on the target's type, else the standard menu. */
  public static BMenu makeMenu(BWidget owner, BObject target)
  {
    AgentList agents = target instanceof BComponent ? ((BComponent)target).getAgents(null) : AgentList.make(target.getType());
    for (int i = 0; i < agents.size(); ++i)
    {
      Type type = Sys.getType(agents.get(i).getAgentId());
      if (type.is(BComponentMenuAgent.TYPE)) return ((BComponentMenuAgent)type.getInstance()).makeMenu(owner, target, null);
    }
    return BComponentMenuAgent.DEFAULT.makeMenu(owner, target, null);
  }
}
