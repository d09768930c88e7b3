// Stand-in for the host framework's javax.baja.job.JobLog (the host is not part of this repository).
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;

/** The log a job writes while it runs. */
public class JobLog
{
  public synchronized void add(JobLogItem item)
  {
    items.add(item);
  }

  public void start(String message)
  {
    add(new JobLogItem(JobLogItem.START, message, null));
  }

  /** A message; any further arguments are kept as its details, separated by spaces. */
  public void message(String message, Object... details)
  {
    StringBuilder text = new StringBuilder();
    for (Object detail : details)
    {
      text.append(text.length() == 0 ? "" : " ").append(detail);
    }
    add(new JobLogItem(JobLogItem.MESSAGE, message, text.toString()));
  }

  void success()
  {
    add(new JobLogItem(JobLogItem.SUCCESS, "Success", null));
  }

  void failed(Throwable cause)
  {
    add(new JobLogItem(JobLogItem.FAILED, "Failed", String.valueOf(cause)));
  }

  void canceled()
  {
    add(new JobLogItem(JobLogItem.CANCELED, "Canceled", null));
  }

  synchronized void clear()
  {
    items.clear();
  }

  /** The whole log, one item per line. */
  @Override
  public synchronized String toString()
  {
    StringBuilder text = new StringBuilder();
    for (JobLogItem item : items)
    {
      text.append(item).append('\n');
    }
    return text.toString();
  }

  private final List<JobLogItem> items = new ArrayList<>();
}
