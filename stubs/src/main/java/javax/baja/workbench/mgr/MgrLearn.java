// Stand-in for the host framework's javax.baja.workbench.mgr.MgrLearn (the host is not part of this repository).
package javax.baja.workbench.mgr;

import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;

import com.tridium.workbench.job.BJobBar;

/**
 * The learn (discovery) part of a manager: the discovery job, the discovered objects (the roots
 * of the learn table), the learn table's columns, and how a discovery becomes a new component
 * (toTypes, toRow) or matches an existing one (isMatchable).
 */
public class MgrLearn
{
  public MgrLearn(BAbstractManager manager)
  {
    this.manager = manager;
  }

  public BAbstractManager getManager()
  {
    return manager;
  }

  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[0];
  }

  public MgrColumn[] getColumns()
  {
    if (columns == null) columns = makeColumns();
    return columns;
  }

  protected BLearnTable makeTable()
  {
    return new BLearnTable(this);
  }

  public BLearnTable getTable()
  {
    if (table == null) table = makeTable();
    return table;
  }

  protected BWidget makeJobBar()
  {
    return new BJobBar();
  }

  public BWidget getJobBar()
  {
    if (jobBar == null) jobBar = makeJobBar();
    return jobBar;
  }

  /** The discovery job being watched, or null. */
  public BJob getJob()
  {
    return job;
  }

  public void setJob(BJob job)
  {
    this.job = job;
    if (getJobBar() instanceof BJobBar) ((BJobBar)getJobBar()).setJob(job);
  }

  /** Called when the discovery job completes. */
  public void jobComplete(BJob job)
  {
  }

  /** The discovered objects shown by the learn table. */
  public Object[] getRoots()
  {
    return roots;
  }

  public void updateRoots(Object[] roots)
  {
    this.roots = roots == null ? new Object[0] : roots.clone();
    getTable().reload();
  }

  /** Takes the columns again from makeColumns and shows them. */
  public void updateTable()
  {
    columns = makeColumns();
    getTable().reload();
  }

  /** Clears the selection of the learn table. */
  public void init()
  {
    getTable().getSelection().deselectAll();
  }

  /** The types a discovery can become: the model's base new type. */
  public MgrTypeInfo[] toTypes(Object discovery)
    throws Exception
  {
    return new MgrTypeInfo[] { MgrTypeInfo.make(manager.getModel().getBaseNewType()) };
  }

  public boolean isMatchable(Object discovery, BComponent database)
  {
    try
    {
      for (MgrTypeInfo type : toTypes(discovery))
        if (type.isMatchable(database)) return true;
      return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /** True when a database component already stands for the discovery. */
  public boolean isExisting(Object discovery, BComponent database)
  {
    return false;
  }

  /** Puts the discovery's values into the cells of a new row. */
  public void toRow(Object discovery, MgrEditRow row)
    throws Exception
  {
  }

  private final BAbstractManager manager;
  private MgrColumn[] columns;
  private BLearnTable table;
  private BWidget jobBar;
  private BJob job;
  private Object[] roots = new Object[0];
}
