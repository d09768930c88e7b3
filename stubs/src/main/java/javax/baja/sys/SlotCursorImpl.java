// Stand-in for the host framework's slot cursor implementation (the host is not part of this repository).
package javax.baja.sys;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.Stream;

/** A cursor over a fixed array of slots of a complex. */
final class SlotCursorImpl<T extends Slot>
  implements SlotCursor<T>
{
  SlotCursorImpl(BComplex complex, T[] slots)
  {
    this.complex = complex;
    this.slots = slots;
  }

  @Override
  public boolean next()
  {
    index++;
    return index < slots.length;
  }

  @Override
  public boolean nextComponent()
  {
    return next(BComponent.class);
  }

  @Override
  public boolean next(Class<?> cls)
  {
    while (next())
    {
      if (slots[index].isProperty() && cls.isInstance(complex.get(slots[index].asProperty())))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public BValue get()
  {
    return slots[index].isProperty() ? complex.get(slots[index].asProperty()) : null;
  }

  @Override
  public T slot()
  {
    return slots[index];
  }

  @Override
  public Property property()
  {
    return slots[index].asProperty();
  }

  @Override
  public Stream<T> stream()
  {
    return Arrays.stream(slots, index + 1, slots.length);
  }

  @Override
  public Iterator<T> iterator()
  {
    return stream().iterator();
  }

  private final BComplex complex;
  private final T[] slots;
  private int index = -1;
}
