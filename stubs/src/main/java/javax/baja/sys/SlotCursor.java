// Stand-in for the host framework's javax.baja.sys.SlotCursor (the host is not part of this repository).
package javax.baja.sys;

import java.util.Iterator;
import java.util.stream.Stream;

/** Steps over slots of a complex; get() is the current property's value. */
public interface SlotCursor<T extends Slot>
  extends Cursor<BValue>, Iterable<T>
{
  T slot();

  Property property();

  /** Moves to the next slot whose value is a component. */
  boolean nextComponent();

  /** Moves to the next property whose value is an instance of the class. */
  boolean next(Class<?> cls);

  /** The remaining slots. */
  @Override
  Iterator<T> iterator();

  /** The remaining slots. */
  Stream<T> stream();
}
