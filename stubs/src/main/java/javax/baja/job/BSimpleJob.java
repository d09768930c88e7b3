// Stand-in for the host framework's javax.baja.job.BSimpleJob (the host is not part of this repository).
package javax.baja.job;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A job whose work is the single method {@link #run(Context)}. */
public abstract class BSimpleJob
  extends BJob
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleJob.class);

  @Override
  void work(Context context)
    throws Exception
  {
    run(context);
  }

  /** The work of the job. */
  public abstract void run(Context context)
    throws Exception;
}
