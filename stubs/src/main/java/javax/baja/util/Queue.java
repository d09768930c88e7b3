// Stand-in for the host framework's javax.baja.util.Queue (the host is not part of this repository).
package javax.baja.util;

import java.util.ArrayDeque;

/** A thread-safe first-in first-out queue, optionally bounded. */
public class Queue
{
  /** An unbounded queue. */
  public Queue()
  {
    this(Integer.MAX_VALUE);
  }

  /** A queue that holds at most maxSize items; enqueue on a full queue throws. */
  public Queue(int maxSize)
  {
    this.maxSize = maxSize;
  }

  public synchronized void enqueue(Object item)
  {
    if (items.size() >= maxSize)
    {
      throw new IllegalStateException("Queue is full (" + maxSize + ")");
    }
    items.addLast(item);
    notifyAll();
  }

  /** The oldest item, removed from the queue, or null when the queue is empty. */
  public synchronized Object dequeue()
  {
    return items.pollFirst();
  }

  /** Waits up to timeout milliseconds for an item; null if none arrived. */
  synchronized Object dequeue(long timeout)
    throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeout;
    while (items.isEmpty())
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0)
      {
        return null;
      }
      wait(left);
    }
    return items.pollFirst();
  }

  public synchronized int size()
  {
    return items.size();
  }

  public synchronized boolean isEmpty()
  {
    return items.isEmpty();
  }

  public synchronized void clear()
  {
    items.clear();
  }

  final ArrayDeque<Object> items = new ArrayDeque<>();
  private final int maxSize;
}
