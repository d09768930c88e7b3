// Stand-in for the host framework's javax.baja.sys.ServiceNotFoundException (the host is not part of this repository).
package javax.baja.sys;

/** No service of a type is installed in the station. */
public class ServiceNotFoundException
  extends BajaRuntimeException
{
  public ServiceNotFoundException(String typeName)
  {
    super(typeName);
  }
}
