// Stand-in for the host framework's com.tridium.workbench.nav.BComponentMenuAgent (the host is not part of this repository).
package com.tridium.workbench.nav;

import javax.baja.agent.BIAgent;
import javax.baja.space.Mark;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSubMenuItem;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.ui.util.UiLexicon;

import com.tridium.workbench.shell.WbCommands;
import com.tridium.workbench.transfer.TransferUtil;
import com.tridium.workbench.util.BReorderPad;

/**
 * Makes the popup menu of a component: cut, copy, paste (when the owner is a transfer widget),
 * duplicate, delete, rename, reorder, edit tags, an "actions" submenu with an item per visible
 * action, and a "views" submenu with the help guide. Subclasses change the menu doMakeMenu returns.
 */
public class BComponentMenuAgent
  extends BSingleton
  implements BIAgent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentMenuAgent.class);

  public static final BComponentMenuAgent DEFAULT = new BComponentMenuAgent();

  protected BComponentMenuAgent()
  {
  }

  public BMenu makeMenu(BWidget owner, BObject target, Context cx)
  {
    return doMakeMenu(owner, target, cx);
  }

  protected BMenu doMakeMenu(BWidget owner, BObject target, Context cx)
  {
    BMenu menu = new BMenu();
    if (!(target instanceof BComponent)) return menu;
    BComponent component = (BComponent)target;
    menu.add("cut", new MenuCommand(owner, component, "cut"));
    menu.add("copy", new MenuCommand(owner, component, "copy"));
    if (owner instanceof BTransferWidget) menu.add("paste", new MenuCommand(owner, component, "paste"));
    menu.add("duplicate", new MenuCommand(owner, component, "duplicate"));
    menu.add("delete", new MenuCommand(owner, component, "delete"));
    menu.add("rename", new MenuCommand(owner, component, "rename"));
    menu.add("reorder", new MenuCommand(owner, component, "reorder"));
    menu.add("editTags", new MenuCommand(owner, component, "editTags"));
    BMenu actions = new BMenu();
    for (Action action : component.getActionsArray())
      if ((component.getFlags(action) & Flags.HIDDEN) == 0)
        actions.add(action.getName(), new InvokeActionCommand(owner, component, action));
    menu.add("actions", new BSubMenuItem(actions));
    BMenu views = new BMenu();
    views.add("helpGuide", new WbCommands.HelpGuideOnTargetCommand(owner));
    menu.add("views", new BSubMenuItem(views));
    return menu;
  }

  /**
   * The standard component commands; each works on its target component. The user's changes carry
   * a context (not null), as the workbench's changes reach the station with the user's.
   */
  private static class MenuCommand
    extends Command
  {
    MenuCommand(BWidget owner, BComponent target, String name)
    {
      super(owner, UiLexicon.bajaui(), "commands." + name);
      this.target = target;
      this.name = name;
    }

    @Override
    public CommandArtifact doInvoke()
      throws Exception
    {
      BComplex parent = target.getParent();
      switch (name)
      {
        case "cut":
        case "copy":
          Mark mark = new Mark(target, target.getName());
          if (name.equals("cut")) mark.setPendingMove(true);
          Clipboard.getDefault().setContents(TransferEnvelope.make(mark));
          return null;
        case "paste":
          TransferEnvelope envelope = Clipboard.getDefault().getContents();
          if (envelope == null) return null;
          return TransferUtil.insert(getOwner(), 0, (Mark)envelope.getData(TransferFormat.mark), target, null, null);
        case "duplicate":
          if (!(parent instanceof BComponent)) return null;
          return TransferUtil.insert(getOwner(), 0, new Mark(target, target.getName()), (BComponent)parent, null, null);
        case "delete":
          if (parent instanceof BComponent) ((BComponent)parent).remove(target.getPropertyInParent(), Context.NULL);
          return null;
        case "rename":
          if (!(parent instanceof BComponent)) return null;
          BTextField field = new BTextField(target.getName(), 20);
          if (BDialog.open(getOwner(), getLabel(), field, BDialog.OK | BDialog.CANCEL) == BDialog.OK)
            ((BComponent)parent).rename(target.getPropertyInParent(), field.getText(), Context.NULL);
          return null;
        case "reorder":
          BReorderPad pad = new BReorderPad(target, new BReorderPad.PropertyFilter());
          if (BDialog.open(getOwner(), getLabel(), pad, BDialog.OK | BDialog.CANCEL) == BDialog.OK)
            target.reorder(pad.newOrder(), Context.NULL);
          return null;
        default:
          return null;
      }
    }

    private final BComponent target;
    private final String name;
  }
}
