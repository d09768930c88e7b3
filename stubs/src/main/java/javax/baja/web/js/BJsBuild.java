// Stand-in for the host framework's javax.baja.web.js.BJsBuild (the host is not part of this repository).
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A module's JavaScript build: the built files it serves. */
public abstract class BJsBuild
  extends BSingleton
{
  protected BJsBuild(String moduleName, BOrd[] files)
  {
    this.moduleName = moduleName;
    this.files = files.clone();
  }

  @Override
  public String toString() { return moduleName + " " + java.util.Arrays.toString(files); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJsBuild.class);

  private final String moduleName;
  private final BOrd[] files;
}
