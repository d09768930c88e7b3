// Stand-in for the host framework's javax.baja.ui.list.ListSelection (the host is not part of this repository).
package javax.baja.ui.list;

import java.util.TreeSet;

/** The selected indices of a list; every change fires the list's selectionModified. */
public class ListSelection
{
  ListSelection(BList list)
  {
    this.list = list;
  }

  public boolean isSelected(int index)
  {
    synchronized (this) { return selected.contains(index); }
  }

  /** The selected indices in ascending order. */
  public int[] getSelectedIndices()
  {
    synchronized (this) { return selected.stream().mapToInt(Integer::intValue).toArray(); }
  }

  /** Selects the indices, keeping the others only when the list allows multiple selection. */
  public void select(int[] indices)
  {
    synchronized (this)
    {
      if (!list.isMultipleSelection()) selected.clear();
      for (int index : indices)
      {
        if (!list.isMultipleSelection()) selected.clear();
        if (index >= 0 && index < list.getModel().getItemCount()) selected.add(index);
      }
    }
    list.selectionChanged();
  }

  public void select(int index)
  {
    select(new int[] { index });
  }

  public void deselectAll()
  {
    synchronized (this) { selected.clear(); }
    list.selectionChanged();
  }

  /** Drops indices past the end of the model, without an event. */
  void trim(int itemCount)
  {
    synchronized (this) { selected.removeIf(index -> index >= itemCount); }
  }

  private final BList list;
  private final TreeSet<Integer> selected = new TreeSet<>();
}
