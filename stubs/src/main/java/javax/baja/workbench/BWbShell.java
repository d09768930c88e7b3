// Stand-in for the host framework's javax.baja.workbench.BWbShell (the host is not part of this repository).
package javax.baja.workbench;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.agent.AgentList;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.workbench.view.BWbView;

import com.tridium.ui.fx.menu.BFxMenuBar;
import com.tridium.workbench.shell.WbCommands;
import com.tridium.workbench.util.WbUtil;

/**
 * The workbench's main window. It shows one active view (its child "view") for the ord it was
 * hyperlinked to; hyperlinking resolves the ord and loads the view its view query names. The
 * refresh command loads the active view again.
 */
public class BWbShell
  extends BWidgetShell
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbShell.class);

  public BWbShell()
  {
    BMenu helpMenu = new BMenu("Help");
    helpMenu.add("guideOnTarget", new WbCommands.HelpGuideOnTargetCommand(this));
    menuBar.add("help", helpMenu);
  }

  public BWbView getActiveView()
  {
    return activeView;
  }

  /** The ord the shell was last hyperlinked to, or null. */
  public BOrd getActiveOrd()
  {
    return activeOrd;
  }

  /** Makes a view the active one: the old one is deactivated and removed, the new one added. */
  public void setActiveView(BWbView view)
  {
    if (activeView != null)
    {
      activeView.deactivated();
      if (activeView.getParent() == this) remove(activeView.getPropertyInParent());
    }
    activeView = view;
    if (view != null)
    {
      if (view.getParent() == null) add("view", view);
      view.activated();
    }
  }

  public void hyperlink(HyperlinkInfo info)
  {
    hyperlink(info.getOrd());
  }

  /**
   * Goes to an ord: resolves its target (the ord without a trailing view query) and makes active,
   * loaded with the target, the view the view query names; without a view query the active view,
   * or when there is none the first view registered on the target's type.
   */
  public void hyperlink(BOrd ord)
  {
    activeOrd = ord;
    try
    {
      OrdQuery[] queries = ord.parse();
      String viewTypeSpec = null;
      if (queries.length > 0 && queries[queries.length - 1] instanceof ViewQuery)
      {
        viewTypeSpec = queries[queries.length - 1].getBody();
        OrdQuery[] targetQueries = new OrdQuery[queries.length - 1];
        System.arraycopy(queries, 0, targetQueries, 0, targetQueries.length);
        ord = BOrd.make(targetQueries);
      }
      BObject target = ord.get();
      BWbView view = activeView;
      if (viewTypeSpec != null && !viewTypeSpec.isEmpty()) view = (BWbView)Sys.getType(viewTypeSpec).getInstance();
      if (view == null) view = defaultView(target);
      if (view == null) return;
      if (view != activeView) setActiveView(view);
      view.loadValue(target, USER_CONTEXT);
    }
    catch (Exception e)
    {
      LOG.log(Level.WARNING, "cannot hyperlink to " + activeOrd, e);
    }
  }

  /** A new instance of the first view registered as an agent on the target's type, or null. */
  private static BWbView defaultView(BObject target)
  {
    AgentList agents = target instanceof BComponent ? ((BComponent)target).getAgents(null) : AgentList.make(target.getType());
    for (int i = 0; i < agents.size(); ++i)
    {
      Type type = Sys.getType(agents.get(i).getAgentId());
      if (type.is(BWbView.TYPE)) return (BWbView)type.getInstance();
    }
    return null;
  }

  /** Loads the active view again with its current value. */
  public Command getRefreshCommand()
  {
    return refreshCommand;
  }

  public BWidget getMenuBar()
  {
    return menuBar;
  }

  /** The session of the active view's value, or null. */
  public BISession getSession()
  {
    return WbUtil.findSession(activeView);
  }

  private static final Logger LOG = Logger.getLogger("workbench.shell");

  /** The context views are loaded with: the user's, whose "TimeZone" facet is the user's time zone. */
  private static final Context USER_CONTEXT = new BasicContext(Context.NULL, BFacets.make("TimeZone", BTimeZone.DEFAULT));

  private final BFxMenuBar menuBar = new BFxMenuBar();
  private BWbView activeView;
  private BOrd activeOrd;
  private final Command refreshCommand = new Command(this, "Refresh")
  {
    @Override
    public CommandArtifact doInvoke()
    {
      BWbView view = getActiveView();
      if (view != null) view.loadValue(view.getCurrentValue(), view.getCurrentContext());
      return null;
    }
  };
}
