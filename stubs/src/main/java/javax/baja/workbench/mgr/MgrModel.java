// Stand-in for the host framework's javax.baja.workbench.mgr.MgrModel (the host is not part of this repository).
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

/**
 * The model of a manager: which components under the target are rows (accept), the columns, the
 * types New offers and how a new component is made, and the table that shows the rows.
 */
public class MgrModel
{
  public MgrModel(BAbstractManager manager)
  {
    this.manager = manager;
  }

  public BAbstractManager getManager()
  {
    return manager;
  }

  /** The component the rows are loaded from: the last one loaded, else the manager's target. */
  public BComponent getTarget()
  {
    return target != null ? target : manager.getTarget();
  }

  /** Loads the rows for a target into the table. */
  public void load(BComponent target)
  {
    this.target = target;
    getTable().reload();
  }

  public final MgrColumn[] getColumns()
  {
    if (columns == null) columns = makeColumns();
    return columns;
  }

  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[] { new MgrColumn.Name() };
  }

  public final BMgrTable getTable()
  {
    if (table == null) table = makeTable();
    return table;
  }

  protected BMgrTable makeTable()
  {
    return new BMgrTable(this);
  }

  protected String makeTableTitle()
  {
    return manager.getType().getDisplayName(null);
  }

  /** The type every new component is of. */
  public Type getBaseNewType()
  {
    return BComponent.TYPE;
  }

  /** The types whose components are rows. */
  public Type[] getIncludeTypes()
  {
    return new Type[] { getBaseNewType() };
  }

  /** True when a component is a row: it is of one of the include types. */
  public boolean accept(BComponent component)
  {
    for (Type type : getIncludeTypes())
      if (component.getType().is(type)) return true;
    return false;
  }

  /** How many levels below the target the manager registers for events. */
  public int getSubscribeDepth()
  {
    return 1;
  }

  /** The types New offers: the base new type. */
  public MgrTypeInfo[] getNewTypes()
  {
    return new MgrTypeInfo[] { MgrTypeInfo.make(getBaseNewType()) };
  }

  public BComponent newInstance(MgrTypeInfo type)
    throws Exception
  {
    return type.newInstance();
  }

  private final BAbstractManager manager;
  private BComponent target;
  private MgrColumn[] columns;
  private BMgrTable table;
}
