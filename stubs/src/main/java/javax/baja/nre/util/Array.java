// Stand-in for the host framework's javax.baja.nre.util.Array (the host is not part of this repository).
package javax.baja.nre.util;

import java.util.Collection;
import java.util.Iterator;

/** A growable array of items of one class; array() returns a typed Java array of the items. */
public class Array<T>
  implements Iterable<T>
{
  public Array(Class<T> ofClass)
  {
    this(ofClass, 10);
  }

  public Array(Class<T> ofClass, int capacity)
  {
    this.ofClass = ofClass;
    this.items = new Object[Math.max(capacity, 1)];
  }

  /** An array of the items (copied). */
  public Array(T[] items)
  {
    this(items, items.length);
  }

  /** An array of the first size items (copied). */
  @SuppressWarnings("unchecked")
  public Array(T[] items, int size)
  {
    this((Class<T>)items.getClass().getComponentType(), size);
    System.arraycopy(items, 0, this.items, 0, size);
    this.size = size;
  }

  /** An array of the collection's items; their class is that of the first item. */
  @SuppressWarnings("unchecked")
  public Array(Collection<T> items)
  {
    this(items.isEmpty() ? (Class<T>)Object.class : (Class<T>)items.iterator().next().getClass(), items.size());
    for (T item : items)
    {
      add(item);
    }
  }

  public Class<T> ofClass() { return ofClass; }

  public int size() { return size; }

  @SuppressWarnings("unchecked")
  public T get(int index)
  {
    if (index < 0 || index >= size)
    {
      throw new ArrayIndexOutOfBoundsException(index);
    }
    return (T)items[index];
  }

  public void add(T item)
  {
    if (size == items.length)
    {
      Object[] grown = new Object[items.length * 2];
      System.arraycopy(items, 0, grown, 0, size);
      items = grown;
    }
    items[size++] = item;
  }

  public void addAll(T[] newItems)
  {
    for (T item : newItems)
    {
      add(item);
    }
  }

  /** The items as a new Java array of the item class. */
  @SuppressWarnings("unchecked")
  public T[] array()
  {
    T[] result = (T[])java.lang.reflect.Array.newInstance(ofClass, size);
    System.arraycopy(items, 0, result, 0, size);
    return result;
  }

  /** The items as a Java array of the item class, exactly as long as the number of items. */
  public T[] trim()
  {
    return array();
  }

  @Override
  public Iterator<T> iterator()
  {
    return new Iterator<T>()
    {
      @Override
      public boolean hasNext() { return index < size; }

      @Override
      public T next() { return get(index++); }

      private int index;
    };
  }

  private final Class<T> ofClass;
  private Object[] items;
  private int size;
}
