// Stand-in for the host framework's javax.baja.sys.Clock (the host is not part of this repository).
package javax.baja.sys;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Time and timers. A scheduled action is invoked on the component by a timer thread, once after
 * a delay (or at an absolute time; a time already past runs at once) or periodically.
 */
public final class Clock
{
  private Clock() {}

  /** Milliseconds since the epoch. */
  public static long millis() { return System.currentTimeMillis(); }

  /** A monotonic count of milliseconds, for measuring durations. */
  public static long ticks() { return System.nanoTime() / 1000000L; }

  /** The current time. */
  public static BAbsTime time() { return BAbsTime.now(); }

  /** Invokes the action on the component once, after the delay. */
  public static Ticket schedule(BComponent component, BRelTime delay, Action action, BValue argument)
  {
    return schedule(component, Math.max(0, delay.getMillis()), 0, action, argument);
  }

  /** Invokes the action on the component once, at the time (at once if it is past). */
  public static Ticket schedule(BComponent component, BAbsTime time, Action action, BValue argument)
  {
    return schedule(component, Math.max(0, time.getMillis() - millis()), 0, action, argument);
  }

  /** Invokes the action on the component every period, the first time after one period. */
  public static Ticket schedulePeriodically(BComponent component, BRelTime period, Action action, BValue argument)
  {
    long millis = Math.max(1, period.getMillis());
    return schedule(component, millis, millis, action, argument);
  }

  private static Ticket schedule(BComponent component, long delay, long period, Action action, BValue argument)
  {
    Ticket ticket = new Ticket();
    Runnable run = () ->
    {
      if (ticket.cancelled)
      {
        return;
      }
      try
      {
        component.invoke(action, argument, null);
      }
      catch (RuntimeException e)
      {
        LOG.log(Level.WARNING, "Scheduled action " + action.getName() + " failed", e);
      }
      finally
      {
        if (period == 0)
        {
          ticket.expired = true;
        }
      }
    };
    ticket.future = period > 0
      ? TIMER.scheduleAtFixedRate(run, delay, period, TimeUnit.MILLISECONDS)
      : TIMER.schedule(run, delay, TimeUnit.MILLISECONDS);
    return ticket;
  }

  /** A scheduled invocation; it expires when it has run once or is cancelled. */
  public static final class Ticket
  {
    private Ticket()
    {
    }

    public void cancel()
    {
      cancelled = true;
      expired = true;
      if (future != null)
      {
        future.cancel(false);
      }
    }

    public boolean isExpired()
    {
      return expired;
    }

    private volatile boolean cancelled;
    private volatile boolean expired;
    private volatile ScheduledFuture<?> future;
  }

  /** A ticket that has already expired. */
  public static final Ticket expiredTicket = new Ticket();

  static
  {
    expiredTicket.expired = true;
  }

  private static final Logger LOG = Logger.getLogger("baja.clock");
  private static final ScheduledThreadPoolExecutor TIMER = new ScheduledThreadPoolExecutor(2, runnable ->
  {
    Thread thread = new Thread(runnable, "Clock");
    thread.setDaemon(true);
    return thread;
  });
}
