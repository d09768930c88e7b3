// Stand-in for the host framework's javax.baja.workbench.mgr.MgrController (the host is not part of this repository).
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenu;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.util.Lexicon;
import javax.baja.workbench.component.table.ComponentTableSubject;

import com.tridium.workbench.transfer.TransferUtil;

/**
 * The controller of a manager: its commands (New, Edit, and with a learn Discover, Add, Match,
 * Cancel) and what the table does on double click, popup and drop.
 */
public class MgrController
{
  /** A manager command; its flags say where it is shown (0 hides it). */
  public interface IMgrCommand
  {
    int MENU_BAR = 0x01;
    int TOOL_BAR = 0x02;
    int ACTION_BAR = 0x04;
    int POPUP = 0x08;

    int getFlags();

    void setFlags(int flags);
  }

  /** A command of a manager, shown everywhere until its flags say otherwise. */
  public static class MgrCommand
    extends Command
    implements IMgrCommand
  {
    public MgrCommand(BWidget owner, String label)
    {
      super(owner, label);
    }

    /** Takes its label from the lexicon key keyBase + ".label", else keyBase. */
    public MgrCommand(BWidget owner, Lexicon lexicon, String keyBase)
    {
      super(owner, lexicon.get(keyBase + ".label", keyBase));
    }

    @Override
    public int getFlags()
    {
      return flags;
    }

    @Override
    public void setFlags(int flags)
    {
      this.flags = flags;
    }

    private int flags = MENU_BAR | TOOL_BAR | ACTION_BAR | POPUP;
  }

  public MgrController(BAbstractManager manager)
  {
    this.manager = manager;
    newCommand = new ControllerCommand("New", ControllerCommand.NEW);
    edit = new ControllerCommand("Edit", ControllerCommand.EDIT);
    discover = new ControllerCommand("Discover", ControllerCommand.DISCOVER);
    add = new ControllerCommand("Add", ControllerCommand.ADD);
    match = new ControllerCommand("Match", ControllerCommand.MATCH);
    cancel = new ControllerCommand("Cancel", ControllerCommand.CANCEL);
  }

  public BAbstractManager getManager()
  {
    return manager;
  }

  public BComponent getTarget()
  {
    return manager.getTarget();
  }

  public BMgrTable getTable()
  {
    return manager.getModel().getTable();
  }

  public BLearnTable getLearnTable()
  {
    return manager.getLearn() == null ? null : manager.getLearn().getTable();
  }

  public BComponent[] getSelectedComponents()
  {
    return getTable().getSelectedComponents();
  }

  /** The commands of the manager, made once. */
  public final IMgrCommand[] getCommands()
  {
    if (commands == null)
      commands = append(append(makeCommands(), makeTagCommands()), makeTemplateCommands());
    return commands;
  }

  /** New and Edit, and with a learn Discover, Add, Match and Cancel. */
  protected IMgrCommand[] makeCommands()
  {
    if (manager.getLearn() == null) return new IMgrCommand[] { newCommand, edit };
    return new IMgrCommand[] { newCommand, edit, discover, cancel, add, match };
  }

  protected IMgrCommand[] makeTagCommands()
  {
    return new IMgrCommand[0];
  }

  protected IMgrCommand[] makeTemplateCommands()
  {
    return new IMgrCommand[0];
  }

  public static IMgrCommand[] append(IMgrCommand[] first, IMgrCommand[] second)
  {
    IMgrCommand[] result = new IMgrCommand[first.length + second.length];
    System.arraycopy(first, 0, result, 0, first.length);
    System.arraycopy(second, 0, result, first.length, second.length);
    return result;
  }

  /** Enables the commands that need a selection from the current selections. */
  public void updateCommands()
  {
    edit.setEnabled(getSelectedComponents().length > 0);
    BLearnTable learnTable = getLearnTable();
    boolean anyDiscovered = learnTable != null && learnTable.getSelectedObjects().length > 0;
    add.setEnabled(anyDiscovered);
    match.setEnabled(anyDiscovered && getSelectedComponents().length == 1);
    cancel.setEnabled(manager.getLearn() != null && manager.getLearn().getJob() != null);
  }

  /** Called when the tag dictionary's selection changes. */
  public void tagSelectionChanged()
  {
    updateCommands();
  }

  public MgrEdit makeEdit(String title)
  {
    return new MgrEdit(manager, title);
  }

  /** Prompts for the new components and adds them through an edit. */
  public CommandArtifact doNew(Context cx)
    throws Exception
  {
    MgrEdit edit = promptForNew(cx);
    return edit == null ? null : edit.invoke(cx);
  }

  /**
   * Asks for a type among the model's new types and a count, and returns an edit with one row
   * per new component, or null when cancelled.
   */
  public MgrEdit promptForNew(Context cx)
    throws Exception
  {
    MgrTypeInfo[] types = manager.getModel().getNewTypes();
    if (types == null || types.length == 0) return null;
    BListDropDown typeField = new BListDropDown();
    for (MgrTypeInfo type : types)
      typeField.getList().addItem(type.getDisplayName());
    typeField.setSelectedIndex(0);
    BTextField countField = new BTextField("1", 6);
    BGridPane grid = new BGridPane(2);
    grid.add(null, new BLabel("Type"));
    grid.add(null, typeField);
    grid.add(null, new BLabel("Count"));
    grid.add(null, countField);
    if (BDialog.open(manager, newCommand.getLabel(), grid, BDialog.OK | BDialog.CANCEL) != BDialog.OK) return null;
    MgrTypeInfo type = types[Math.max(0, typeField.getSelectedIndex())];
    int count = Integer.parseInt(countField.getText().trim());
    MgrEdit edit = makeEdit(newCommand.getLabel());
    for (int i = 0; i < count; ++i)
      edit.addRow(new MgrEditRow(manager.getModel().newInstance(type), null, new MgrTypeInfo[] { type }));
    return edit;
  }

  /** Edits the selected components. */
  public CommandArtifact doEdit(Context cx)
    throws Exception
  {
    BComponent[] selection = getSelectedComponents();
    if (selection.length == 0) return null;
    MgrEdit edit = makeEdit(this.edit.getLabel());
    for (BComponent component : selection)
      edit.addRow(component);
    return edit.invoke(cx);
  }

  /** Shows the learn table; the managers start their discovery job after this. */
  public CommandArtifact doDiscover(Context cx)
    throws Exception
  {
    MgrLearn learn = manager.getLearn();
    if (learn != null) learn.getTable().setVisible(true);
    return null;
  }

  /** Adds a new component for each selected discovery, through an edit. */
  public CommandArtifact doAdd(Context cx)
    throws Exception
  {
    MgrLearn learn = manager.getLearn();
    if (learn == null) return null;
    Object[] discoveries = learn.getTable().getSelectedObjects();
    if (discoveries.length == 0) return null;
    MgrEdit edit = makeEdit(add.getLabel());
    for (Object discovery : discoveries)
    {
      MgrTypeInfo[] types = learn.toTypes(discovery);
      MgrEditRow row = new MgrEditRow(manager.getModel().newInstance(types[0]), discovery, types);
      learn.toRow(discovery, row);
      edit.addRow(row);
    }
    return edit.invoke(cx);
  }

  /** Edits the selected component with the values of the selected discovery. */
  public CommandArtifact doMatch(Context cx)
    throws Exception
  {
    MgrLearn learn = manager.getLearn();
    BComponent[] selection = getSelectedComponents();
    if (learn == null || selection.length != 1) return null;
    Object[] discoveries = learn.getTable().getSelectedObjects();
    if (discoveries.length != 1 || !learn.isMatchable(discoveries[0], selection[0])) return null;
    MgrEditRow row = new MgrEditRow(selection[0], discoveries[0], learn.toTypes(discoveries[0]));
    learn.toRow(discoveries[0], row);
    MgrEdit edit = makeEdit(match.getLabel());
    edit.addRow(row);
    return edit.invoke(cx);
  }

  /** Stops watching the discovery job. */
  public CommandArtifact doCancel(Context cx)
    throws Exception
  {
    MgrLearn learn = manager.getLearn();
    if (learn != null) learn.setJob(null);
    return null;
  }

  /** Double click edits the clicked row. */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    table.getSelection().deselectAll();
    table.getSelection().select(row);
    try
    {
      doEdit(manager.getCurrentContext());
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /** The popup for the subject rows: the given menu (or a new one) with the manager's commands. */
  public BMenu makePopup(BMgrTable table, ComponentTableSubject subject, BMenu menu)
  {
    if (menu == null) menu = new BMenu();
    for (IMgrCommand command : getCommands())
    {
      if ((command.getFlags() & IMgrCommand.POPUP) == 0 || !(command instanceof Command)) continue;
      String name = ((Command)command).getLabel().replace(" ", "");
      if (menu.getItem(name) == null) menu.add(name, (Command)command);
    }
    return menu;
  }

  /** Inserts what is dropped on the table under the target. */
  public CommandArtifact drop(BMgrTable table, TransferContext cx)
    throws Exception
  {
    return TransferUtil.insert(table, cx, getTarget(), null);
  }

  public final MgrCommand newCommand;
  public final MgrCommand edit;
  public final MgrCommand discover;
  public final MgrCommand add;
  public final MgrCommand match;
  public final MgrCommand cancel;

  private final BAbstractManager manager;
  private IMgrCommand[] commands;

  /** The controller's own commands: each runs its do method with the manager's context. */
  private class ControllerCommand
    extends MgrCommand
  {
    static final int NEW = 0;
    static final int EDIT = 1;
    static final int DISCOVER = 2;
    static final int ADD = 3;
    static final int MATCH = 4;
    static final int CANCEL = 5;

    ControllerCommand(String label, int id)
    {
      super(manager, label);
      this.id = id;
    }

    @Override
    public CommandArtifact doInvoke()
      throws Exception
    {
      Context cx = manager.getCurrentContext();
      switch (id)
      {
        case NEW: return doNew(cx);
        case EDIT: return doEdit(cx);
        case DISCOVER: return doDiscover(cx);
        case ADD: return doAdd(cx);
        case MATCH: return doMatch(cx);
        default: return doCancel(cx);
      }
    }

    private final int id;
  }
}
