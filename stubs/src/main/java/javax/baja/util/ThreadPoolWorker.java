// Stand-in for the host framework's javax.baja.util.ThreadPoolWorker (the host is not part of this repository).
package javax.baja.util;

/** A worker that runs the work of its queue on up to maxThreads threads at once. */
public class ThreadPoolWorker
  extends Worker
{
  public ThreadPoolWorker(Queue todo)
  {
    super(todo);
  }

  /** Changes the thread count; a running pool starts or retires threads to match. */
  public synchronized void setMaxThreads(int maxThreads)
  {
    this.maxThreads = Math.max(1, maxThreads);
    if (running)
    {
      startThreads();
    }
  }

  @Override
  synchronized void startThreads()
  {
    while (threadCount < maxThreads)
    {
      threadCount++;
      startThread(name + "-" + threadCount);
    }
  }

  /** A thread retires when the pool is stopped or has more threads than it may have. */
  @Override
  synchronized boolean keepRunning()
  {
    if (running && threadCount <= maxThreads)
    {
      return true;
    }
    threadCount--;
    return false;
  }

  private int maxThreads = 1;
  private int threadCount;
}
