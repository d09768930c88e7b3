// Stand-in for the host framework's javax.baja.util.BThreadPoolWorker (the host is not part of this repository).
package javax.baja.util;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A worker component whose work runs on a pool of up to maxThreads threads. */
public abstract class BThreadPoolWorker
  extends BWorker
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "maxThreads"

  /**
   * Slot for the {@code maxThreads} property.
   * @see #getMaxThreads
   * @see #setMaxThreads
   */
  public static final Property maxThreads = newProperty(0, 4, null);

  /**
   * Get the {@code maxThreads} property.
   * @see #maxThreads
   */
  public int getMaxThreads() { return getInt(maxThreads); }

  /**
   * Set the {@code maxThreads} property.
   * @see #maxThreads
   */
  public void setMaxThreads(int v) { setInt(maxThreads, v, null); }

  //endregion Property "maxThreads"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BThreadPoolWorker.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
