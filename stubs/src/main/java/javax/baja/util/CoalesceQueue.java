// Stand-in for the host framework's javax.baja.util.CoalesceQueue (the host is not part of this repository).
package javax.baja.util;

/** A queue that drops an item equal to one already waiting, so repeated work runs once. */
public class CoalesceQueue
  extends Queue
{
  public CoalesceQueue(int maxSize)
  {
    super(maxSize);
  }

  @Override
  public synchronized void enqueue(Object item)
  {
    if (items.contains(item))
    {
      return;
    }
    super.enqueue(item);
  }
}
