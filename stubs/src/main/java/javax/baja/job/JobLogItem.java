// Stand-in for the host framework's javax.baja.job.JobLogItem (the host is not part of this repository).
package javax.baja.job;

/** One entry of a job's log: a kind, a message and optional details. */
public class JobLogItem
{
  static final int MESSAGE = 0;
  static final int START = 1;
  static final int SUCCESS = 2;
  static final int FAILED = 3;
  static final int CANCELED = 4;

  public JobLogItem(int id, String message, String details)
  {
    this.id = id;
    this.message = message;
    this.details = details;
    this.timestamp = System.currentTimeMillis();
  }

  /** One line: time, kind, message and, when present, the details in brackets. */
  @Override
  public String toString()
  {
    String kind = id >= 0 && id < KINDS.length ? KINDS[id] : String.valueOf(id);
    String text = String.format("%tF %<tT.%<tL %s %s", timestamp, kind, message);
    return details == null || details.isEmpty() ? text : text + " [" + details + "]";
  }

  private final int id;
  private final String message;
  private final String details;
  private final long timestamp;

  private static final String[] KINDS = { "message", "start", "success", "failed", "canceled" };
}
