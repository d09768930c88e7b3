// Stand-in for the host framework's javax.baja.ui.list.ListModel (the host is not part of this repository).
package javax.baja.ui.list;

import java.util.Objects;

/** The items a list shows. */
public abstract class ListModel
{
  public abstract int getItemCount();

  public abstract Object getItem(int index);

  /** The index of the first item equal to the given one, or -1. */
  public int indexOfItem(Object item)
  {
    for (int i = 0; i < getItemCount(); i++)
    {
      if (Objects.equals(getItem(i), item)) return i;
    }
    return -1;
  }
}
