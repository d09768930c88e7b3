// Stand-in for the host framework's javax.baja.ui.commands.InvokeActionCommand (the host is not part of this repository).
package javax.baja.ui.commands;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Invokes an action of a component, labelled with the action's display name. An action that
 * requires confirmation asks first. The argument is the one given, else the action's parameter
 * default as the user edits it in a dialog with its field editor (cancelled: not invoked).
 */
public class InvokeActionCommand
  extends Command
{
  public InvokeActionCommand(BWidget owner, BComponent target, Action action)
  {
    this(owner, target, action, null);
  }

  public InvokeActionCommand(BWidget owner, BComponent target, Action action, BValue argument)
  {
    super(owner, target.getDisplayName(action, null));
    this.target = target;
    this.action = action;
    this.argument = argument;
  }

  @Override
  public CommandArtifact doInvoke()
    throws Exception
  {
    String title = target.getDisplayName(action, null);
    if (Flags.isConfirmRequired(target, action) && BDialog.confirm(getOwner(), title, title + "?") != BDialog.YES)
    {
      return null;
    }
    BValue arg = argument != null ? argument : target.getActionParameterDefault(action);
    if (argument == null && arg != null)
    {
      // the user edits the argument in a dialog; without OK the action is not invoked
      arg = BWbFieldEditor.dialog(getOwner(), title, arg, target.getSlotFacets(action));
      if (arg == null)
      {
        return null;
      }
    }
    target.invoke(action, arg, null);
    return null;
  }

  private final BComponent target;
  private final Action action;
  private final BValue argument;
}
