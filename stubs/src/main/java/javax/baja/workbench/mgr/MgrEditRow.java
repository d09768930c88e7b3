// Stand-in for the host framework's javax.baja.workbench.mgr.MgrEditRow (the host is not part of this repository).
package javax.baja.workbench.mgr;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

/**
 * One row of a manager edit: the component being edited (or created), the discovery it came
 * from if any, the types it may take, and the edited value of each column.
 */
public class MgrEditRow
{
  public MgrEditRow(BComponent target, Object discovery, MgrTypeInfo[] types)
  {
    this.target = target;
    this.discovery = discovery;
    this.types = types;
  }

  public BComponent getTarget()
  {
    return target;
  }

  public Object getDiscovery()
  {
    return discovery;
  }

  public MgrTypeInfo[] getTypes()
  {
    return types;
  }

  /** The manager of the edit this row belongs to. */
  public BAbstractManager getManager()
  {
    return edit == null ? null : edit.getManager();
  }

  public BValue getCell(MgrColumn column)
  {
    return cells.get(column);
  }

  /** The cell of the column at that index in the manager's columns. */
  public BValue getCell(int columnIndex)
  {
    return getCell(getManager().getModel().getColumns()[columnIndex]);
  }

  public void setCell(MgrColumn column, BValue value)
  {
    cells.put(column, value);
  }

  public void setCell(int columnIndex, BValue value)
  {
    setCell(getManager().getModel().getColumns()[columnIndex], value);
  }

  /** The slot name: the component's name when mounted, else the one proposed for it. */
  public String getName()
  {
    if (name != null) return name;
    if (target.getName() != null) return target.getName();
    return target.getType().getDisplayName(null).replace(" ", "");
  }

  public void setName(String name)
  {
    this.name = name;
  }

  /** Binds the row to its edit and loads the cells not already set. */
  void bind(MgrEdit edit)
    throws Exception
  {
    this.edit = edit;
    for (MgrColumn column : edit.getManager().getModel().getColumns())
      if (!cells.containsKey(column)) cells.put(column, column.load(this));
  }

  private final BComponent target;
  private final Object discovery;
  private final MgrTypeInfo[] types;
  private final Map<MgrColumn, BValue> cells = new HashMap<>();
  private MgrEdit edit;
  private String name;
}
