// Stand-in for the host framework's javax.baja.workbench.component.table.ComponentTableModel (the host is not part of this repository).
package javax.baja.workbench.component.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.ui.table.TableModel;

/** A table model whose rows are components and whose columns read a value from each. */
public class ComponentTableModel
  extends TableModel
{
  /** A column: its name and the value it shows for a row component. */
  public interface Column
  {
    String getName();

    Object getValue(BComponent component);
  }

  /** The value of a property of the row component (null when the row has no such property). */
  public static class PropertyColumn
    implements Column
  {
    public PropertyColumn(String displayName, Property prop)
    {
      this.displayName = displayName;
      this.prop = prop;
    }

    @Override
    public String getName()
    {
      return displayName;
    }

    @Override
    public Object getValue(BComponent component)
    {
      return component.getProperty(prop.getName()) == null ? null : component.get(prop.getName());
    }

    private final String displayName;
    protected Property prop;
  }

  public ComponentTableModel(Column[] columns)
  {
    this.columns = columns;
  }

  public void setColumns(Column[] columns)
  {
    this.columns = columns;
    updateTable(false);
  }

  public Column getColumn(int column)
  {
    return columns[column];
  }

  @Override
  public int getRowCount()
  {
    synchronized (rows) { return rows.size(); }
  }

  @Override
  public int getColumnCount()
  {
    return columns.length;
  }

  @Override
  public String getColumnName(int column)
  {
    return columns[column].getName();
  }

  @Override
  public Object getValueAt(int row, int column)
  {
    return getColumn(column).getValue(getComponentAt(row));
  }

  public BComponent getComponentAt(int row)
  {
    synchronized (rows) { return rows.get(row); }
  }

  public BComponent[] getRows()
  {
    synchronized (rows) { return rows.toArray(new BComponent[0]); }
  }

  public void setRows(BComponent[] components)
  {
    synchronized (rows)
    {
      rows.clear();
      rows.addAll(Arrays.asList(components));
    }
    updateTable(true);
  }

  public void addRow(BComponent component)
  {
    synchronized (rows) { rows.add(component); }
    updateTable(true);
  }

  /** Adds each component as a row (through addRow). */
  public void addRows(BComponent[] components)
  {
    for (BComponent component : components)
      addRow(component);
  }

  public boolean removeRow(BComponent component)
  {
    boolean removed;
    synchronized (rows) { removed = rows.remove(component); }
    if (removed) updateTable(true);
    return removed;
  }

  public void removeAllRows()
  {
    synchronized (rows) { rows.clear(); }
    updateTable(true);
  }

  private Column[] columns;
  private final List<BComponent> rows = new ArrayList<>();
}
