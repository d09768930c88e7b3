// Stand-in for the host framework's javax.baja.sys.ModuleNotFoundException (the host is not part of this repository).
package javax.baja.sys;

/** A module that is not installed. */
public class ModuleNotFoundException
  extends BajaRuntimeException
{
  public ModuleNotFoundException(String moduleName)
  {
    super(moduleName);
  }
}
