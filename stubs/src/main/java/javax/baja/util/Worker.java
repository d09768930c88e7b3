// Stand-in for the host framework's javax.baja.util.Worker (the host is not part of this repository).
package javax.baja.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs the Runnables put on its queue, one after another, on its own thread. */
public class Worker
{
  public Worker(Queue todo)
  {
    this.todo = todo;
  }

  /** The queue this worker takes its work from. */
  public Queue getTodo()
  {
    return todo;
  }

  public synchronized void start(String threadName)
  {
    if (running)
    {
      return;
    }
    running = true;
    name = threadName;
    startThreads();
  }

  /** Stops taking work; the item being run is finished, queued items stay on the queue. */
  public synchronized void stop()
  {
    running = false;
  }

  void startThreads()
  {
    startThread(name);
  }

  void startThread(String threadName)
  {
    Thread thread = new Thread(this::loop, threadName);
    thread.setDaemon(true);
    thread.start();
  }

  /** True while the calling worker thread should keep taking work. */
  synchronized boolean keepRunning()
  {
    return running;
  }

  private void loop()
  {
    while (keepRunning())
    {
      Object work;
      try
      {
        work = todo.dequeue(POLL_MILLIS);
      }
      catch (InterruptedException e)
      {
        return;
      }
      if (work instanceof Runnable)
      {
        try
        {
          ((Runnable)work).run();
        }
        catch (Throwable e)
        {
          LOGGER.log(Level.SEVERE, "Worker " + Thread.currentThread().getName() + " failed", e);
        }
      }
    }
  }

  final Queue todo;
  boolean running;
  String name;

  private static final long POLL_MILLIS = 200;
  private static final Logger LOGGER = Logger.getLogger("baja.worker");
}
