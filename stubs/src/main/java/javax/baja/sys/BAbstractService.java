// Stand-in for the host framework's javax.baja.sys.BAbstractService (the host is not part of this repository).
package javax.baja.sys;

/** A component found through Sys.getService under the station's services container. */
public abstract class BAbstractService
  extends BComponent
{
  /** The service types this service stands for: its own type. */
  public Type[] getServiceTypes()
  {
    return new Type[] { getType() };
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractService.class);
}
