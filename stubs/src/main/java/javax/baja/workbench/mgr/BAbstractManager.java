// Stand-in for the host framework's javax.baja.workbench.mgr.BAbstractManager (the host is not part of this repository).
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.Command;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.view.BWbComponentView;

/**
 * A view that manages the components under its target in a table. On the first load it makes
 * its model, controller, state, learn and tag dictionary (they may need the target); each load
 * then loads the model, which fills the table. Added, removed, renamed and reordered components
 * under a registered component load the model again.
 */
public abstract class BAbstractManager
  extends BWbComponentView
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractManager.class);

  /** The manager's name as the workbench shows it: its type's display name ("Data Point Manager"). */
  @Override
  public String toString(Context cx)
  {
    return getType().getDisplayName(cx);
  }

  /** The component the manager was loaded with. */
  public BComponent getTarget()
  {
    return target;
  }

  public MgrModel getModel()
  {
    return model;
  }

  public MgrController getController()
  {
    return controller;
  }

  public MgrState getState()
  {
    return state;
  }

  /** The learn (discovery) part, or null when the manager has none. */
  public MgrLearn getLearn()
  {
    return learn;
  }

  /** The tag dictionary part, or null when the manager has none. */
  public MgrTagDictionary getMgrTagDictionary()
  {
    return tagDictionary;
  }

  protected MgrModel makeModel()
  {
    return new MgrModel(this);
  }

  protected MgrController makeController()
  {
    return new MgrController(this);
  }

  protected MgrState makeState()
  {
    return new MgrState();
  }

  protected MgrLearn makeLearn()
  {
    return null;
  }

  protected MgrTagDictionary makeTagDictionary()
  {
    return null;
  }

  @Override
  public void doLoadValue(BObject value, Context cx)
  {
    target = (BComponent)value;
    if (model == null)
    {
      model = makeModel();
      controller = makeController();
      state = makeState();
      learn = makeLearn();
      tagDictionary = makeTagDictionary();
      setContent(makeContent());
    }
    model.load(target);
    controller.updateCommands();
  }

  /** The learn table (if any) above the manager's table, and a button per action bar command. */
  private BEdgePane makeContent()
  {
    BEdgePane pane = new BEdgePane();
    if (learn != null) pane.setTop(learn.getTable());
    pane.setCenter(model.getTable());
    MgrController.IMgrCommand[] commands = controller.getCommands();
    BGridPane buttons = new BGridPane(Math.max(1, commands.length));
    for (MgrController.IMgrCommand command : commands)
      if ((command.getFlags() & MgrController.IMgrCommand.ACTION_BAR) != 0 && command instanceof Command)
        buttons.add(null, new BButton((Command)command));
    pane.setBottom(buttons);
    return pane;
  }

  /** A component added, removed, renamed or reordered under a registered one loads the model again. */
  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    if (model == null) return;
    switch (event.getId())
    {
      case BComponentEvent.PROPERTY_ADDED:
      case BComponentEvent.PROPERTY_REMOVED:
      case BComponentEvent.PROPERTY_RENAMED:
      case BComponentEvent.PROPERTIES_REORDERED:
        model.load(model.getTarget());
        controller.updateCommands();
        break;
      default:
        break;
    }
  }

  private BComponent target;
  private MgrModel model;
  private MgrController controller;
  private MgrState state;
  private MgrLearn learn;
  private MgrTagDictionary tagDictionary;
}
