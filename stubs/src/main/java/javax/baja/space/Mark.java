// Stand-in for the host framework's javax.baja.space.Mark (the host is not part of this repository).
package javax.baja.space;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** Objects marked for a copy or move (the clipboard's content), with the names to give them. */
public class Mark
{
  public Mark(BObject value, String name)
  {
    this.values = new BObject[] { value };
    this.names = new String[] { name };
  }

  public Mark(BObject[] values, String[] names)
  {
    this.values = values.clone();
    this.names = names.clone();
  }

  public BObject[] getValues() { return values.clone(); }

  public String[] getNames() { return names.clone(); }

  /** True when the marked objects are cut: a paste moves them instead of copying. */
  public boolean isPendingMove() { return pendingMove; }

  public void setPendingMove(boolean pendingMove) { this.pendingMove = pendingMove; }

  /** The marked objects as text: their slot path ords (or names), one per line. */
  public String toStringFormat()
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < values.length; i++)
    {
      if (i > 0)
      {
        text.append('\n');
      }
      BObject value = values[i];
      text.append(value instanceof BComponent && ((BComponent)value).isMounted()
        ? ((BComponent)value).getNavOrd().toString() : names[i]);
    }
    return text.toString();
  }

  private final BObject[] values;
  private final String[] names;
  private boolean pendingMove;
}
