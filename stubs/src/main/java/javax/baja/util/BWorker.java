// Stand-in for the host framework's javax.baja.util.BWorker (the host is not part of this repository).
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A component that owns a worker thread; subclasses make the Worker. */
public abstract class BWorker
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWorker.class);

  /** The worker that runs this component's queued work. */
  public abstract Worker getWorker();

  /** A name for the worker's thread: the component's slot path, or its class when not mounted. */
  public String getWorkerThreadName()
  {
    return isMounted() ? getSlotPath().toString() : getClass().getSimpleName();
  }
}
