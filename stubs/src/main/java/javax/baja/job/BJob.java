// Stand-in for the host framework's javax.baja.job.BJob (the host is not part of this repository).
package javax.baja.job;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A unit of background work that lives under the job service. Submitting it runs
 * its work on a thread of its own; the state then moves from running to
 * success, failed or canceled.
 */
public abstract class BJob
  extends BComponent
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "jobState"

  /**
   * Slot for the {@code jobState} property.
   * @see #getJobState
   */
  public static final Property jobState = newProperty(0, BJobState.unknown, null);

  /**
   * Get the {@code jobState} property.
   * @see #jobState
   */
  public BJobState getJobState() { return (BJobState)get(jobState); }

  //endregion Property "jobState"

  //region Property "progress"

  /**
   * Slot for the {@code progress} property, 0 to 100.
   * @see #getProgress
   */
  public static final Property progress = newProperty(0, 0, null);

  /**
   * Get the {@code progress} property.
   * @see #progress
   */
  public int getProgress() { return getInt(progress); }

  //endregion Property "progress"

  //region Property "startTime"

  /**
   * Slot for the {@code startTime} property: when the job last started.
   */
  public static final Property startTime = newProperty(0, BAbsTime.NULL, null);

  //endregion Property "startTime"

  //region Property "endTime"

  /**
   * Slot for the {@code endTime} property: when the job last ended.
   */
  public static final Property endTime = newProperty(0, BAbsTime.NULL, null);

  //endregion Property "endTime"

  //region Action "cancel"

  /**
   * Slot for the {@code cancel} action.
   * @see #cancel()
   */
  public static final Action cancel = newAction(0, null);

  /**
   * Invoke the {@code cancel} action.
   * @see #cancel
   */
  public void cancel() { invoke(cancel, null, null); }

  //endregion Action "cancel"

  //region Action "readLog"

  /**
   * Slot for the {@code readLog} action.
   * @see #readLog()
   */
  public static final Action readLog = newAction(0, null);

  /**
   * Invoke the {@code readLog} action.
   * @see #readLog
   */
  public BString readLog() { return (BString)invoke(readLog, null, null); }

  //endregion Action "readLog"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJob.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** Submits this job to the station's job service, which runs it again if it ran before. */
  public BOrd doSubmit(Context context)
  {
    return BJobService.getService().submit(this, context);
  }

  /** Asks a running job to stop: its state turns to canceling and its thread is interrupted. */
  public void doCancel(Context context)
  {
    Thread running;
    synchronized (this)
    {
      if (getJobState() != BJobState.running)
      {
        return;
      }
      set(jobState, BJobState.canceling, null);
      running = thread;
    }
    if (running != null)
    {
      running.interrupt();
    }
  }

  public BString doReadLog()
  {
    return BString.make(log.toString());
  }

  /** True while the job runs and has not been asked to cancel. */
  public boolean isAlive()
  {
    return getJobState() == BJobState.running;
  }

  /** Sets the progress, 0 to 100. */
  public void progress(int percent)
  {
    setInt(progress, Math.max(0, Math.min(100, percent)), null);
  }

  public JobLog log()
  {
    return log;
  }

  /** The work of the job; runs on the job's own thread. */
  abstract void work(Context context)
    throws Exception;

  /** Starts the job's thread; called by the job service once the job is under it. */
  synchronized void start(Context context)
  {
    if (getJobState() == BJobState.running || getJobState() == BJobState.canceling)
    {
      return;
    }
    log.clear();
    setInt(progress, 0, null);
    set(endTime, BAbsTime.NULL, null);
    set(startTime, BAbsTime.now(), null);
    set(jobState, BJobState.running, null);
    thread = new Thread(() -> execute(context), "Job:" + getName());
    thread.setDaemon(true);
    thread.start();
  }

  private void execute(Context context)
  {
    BJobState end;
    try
    {
      work(context);
      end = getJobState() == BJobState.canceling ? BJobState.canceled : BJobState.success;
    }
    catch (Throwable e)
    {
      end = getJobState() == BJobState.canceling ? BJobState.canceled : BJobState.failed;
      if (end == BJobState.failed)
      {
        LOGGER.log(Level.WARNING, "Job " + getName() + " failed", e);
        log.failed(e);
      }
    }
    if (end == BJobState.success)
    {
      log.success();
    }
    else if (end == BJobState.canceled)
    {
      log.canceled();
    }
    synchronized (this)
    {
      thread = null;
      set(endTime, BAbsTime.now(), null);
      set(jobState, end, null);
    }
  }

  private final JobLog log = new JobLog();
  private Thread thread;

  private static final Logger LOGGER = Logger.getLogger("baja.job");
}
