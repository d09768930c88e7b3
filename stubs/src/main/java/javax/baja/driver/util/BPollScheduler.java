// Stand-in for the host framework's javax.baja.driver.util.BPollScheduler (the host is not part of this repository).
package javax.baja.driver.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Polls its subscribed pollables on a thread of its own: each at the fast, normal or slow rate
 * that its poll frequency selects, while polling is enabled. Subclasses do the poll itself.
 */
public abstract class BPollScheduler
  extends BComponent
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "pollEnabled"

  /**
   * Slot for the {@code pollEnabled} property.
   * @see #getPollEnabled
   * @see #setPollEnabled
   */
  public static final Property pollEnabled = newProperty(0, true, null);

  /**
   * Get the {@code pollEnabled} property.
   * @see #pollEnabled
   */
  public boolean getPollEnabled() { return getBoolean(pollEnabled); }

  /**
   * Set the {@code pollEnabled} property.
   * @see #pollEnabled
   */
  public void setPollEnabled(boolean v) { setBoolean(pollEnabled, v, null); }

  //endregion Property "pollEnabled"

  //region Property "fastRate"

  /**
   * Slot for the {@code fastRate} property.
   * @see #getFastRate
   * @see #setFastRate
   */
  public static final Property fastRate = newProperty(0, BRelTime.make(1000L), null);

  /**
   * Get the {@code fastRate} property.
   * @see #fastRate
   */
  public BRelTime getFastRate() { return (BRelTime)get(fastRate); }

  /**
   * Set the {@code fastRate} property.
   * @see #fastRate
   */
  public void setFastRate(BRelTime v) { set(fastRate, v, null); }

  //endregion Property "fastRate"

  //region Property "normalRate"

  /**
   * Slot for the {@code normalRate} property.
   * @see #getNormalRate
   * @see #setNormalRate
   */
  public static final Property normalRate = newProperty(0, BRelTime.make(5000L), null);

  /**
   * Get the {@code normalRate} property.
   * @see #normalRate
   */
  public BRelTime getNormalRate() { return (BRelTime)get(normalRate); }

  /**
   * Set the {@code normalRate} property.
   * @see #normalRate
   */
  public void setNormalRate(BRelTime v) { set(normalRate, v, null); }

  //endregion Property "normalRate"

  //region Property "slowRate"

  /**
   * Slot for the {@code slowRate} property.
   * @see #getSlowRate
   * @see #setSlowRate
   */
  public static final Property slowRate = newProperty(0, BRelTime.make(30000L), null);

  /**
   * Get the {@code slowRate} property.
   * @see #slowRate
   */
  public BRelTime getSlowRate() { return (BRelTime)get(slowRate); }

  /**
   * Set the {@code slowRate} property.
   * @see #slowRate
   */
  public void setSlowRate(BRelTime v) { set(slowRate, v, null); }

  //endregion Property "slowRate"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPollScheduler.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void started()
  {
    startThread();
  }

  @Override
  public void stopped()
  {
    stopThread();
  }

  /** Polls the pollable from now on, at the rate of its poll frequency. */
  public void subscribe(BIPollable pollable)
  {
    synchronized (subscribed)
    {
      if (!subscribed.contains(pollable))
      {
        subscribed.add(pollable);
      }
    }
  }

  public void unsubscribe(BIPollable pollable)
  {
    synchronized (subscribed)
    {
      subscribed.remove(pollable);
    }
  }

  /** Polls one pollable; called on the scheduler's thread. */
  public abstract void doPoll(BIPollable pollable)
    throws Exception;

  /** Starts the polling thread if it is not running. */
  public synchronized void startThread()
  {
    if (thread != null)
    {
      return;
    }
    thread = new Thread(this::loop, "PollScheduler:" + getName());
    thread.setDaemon(true);
    thread.start();
  }

  /** Stops the polling thread; a poll in progress is finished first. */
  public void stopThread()
  {
    Thread stopping;
    synchronized (this)
    {
      stopping = thread;
      thread = null;
    }
    if (stopping != null && stopping != Thread.currentThread())
    {
      try
      {
        stopping.join(STOP_WAIT_MILLIS);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  private synchronized boolean isCurrentThread()
  {
    return thread == Thread.currentThread();
  }

  private void loop()
  {
    long[] lastPoll = new long[3];
    while (isCurrentThread())
    {
      if (getPollEnabled())
      {
        BRelTime[] rates = { getFastRate(), getNormalRate(), getSlowRate() };
        for (int frequency = 0; frequency < 3 && isCurrentThread(); frequency++)
        {
          long now = System.currentTimeMillis();
          if (now - lastPoll[frequency] >= rates[frequency].getMillis())
          {
            lastPoll[frequency] = now;
            pollAll(frequency);
          }
        }
      }
      try
      {
        Thread.sleep(TICK_MILLIS);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }

  private void pollAll(int frequency)
  {
    List<BIPollable> pollables;
    synchronized (subscribed)
    {
      pollables = new ArrayList<>(subscribed);
    }
    for (BIPollable pollable : pollables)
    {
      if (!isCurrentThread())
      {
        return;
      }
      if (pollable.getPollFrequency().getOrdinal() != frequency)
      {
        continue;
      }
      try
      {
        doPoll(pollable);
      }
      catch (Exception e)
      {
        LOGGER.log(Level.WARNING, "Poll of " + pollable + " failed", e);
      }
    }
  }

  private final List<BIPollable> subscribed = new ArrayList<>();
  private Thread thread;

  private static final long TICK_MILLIS = 50;
  private static final long STOP_WAIT_MILLIS = 60000;
  private static final Logger LOGGER = Logger.getLogger("baja.poll");
}
