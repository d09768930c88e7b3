// Stand-in for the host framework's javax.baja.workbench.component.table.ComponentTableSubject (the host is not part of this repository).
package javax.baja.workbench.component.table;

import javax.baja.sys.BComponent;

/** The rows a popup or command acts on: the selected components and the row under the mouse. */
public class ComponentTableSubject
{
  public ComponentTableSubject(BComponent[] components, int activeRow)
  {
    this.components = components;
    this.activeRow = activeRow;
  }

  public int size()
  {
    return components.length;
  }

  public BComponent[] getComponents()
  {
    return components.clone();
  }

  /** The row the popup was asked for, or -1. */
  public int getActiveRow()
  {
    return activeRow;
  }

  private final BComponent[] components;
  private final int activeRow;
}
