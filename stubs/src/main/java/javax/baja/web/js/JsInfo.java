// Stand-in for the host framework's javax.baja.web.js.JsInfo (the host is not part of this repository).
package javax.baja.web.js;

import javax.baja.naming.BOrd;
import javax.baja.sys.Type;

/** Which JavaScript file shows an object, and the build that packages it. */
public final class JsInfo
{
  public static JsInfo make(BOrd jsOrd, Type buildType)
  {
    return new JsInfo(jsOrd, buildType);
  }

  private JsInfo(BOrd jsOrd, Type buildType)
  {
    this.jsOrd = jsOrd;
    this.buildType = buildType;
  }

  /** The JavaScript file. */
  public BOrd getJsOrd() { return jsOrd; }

  @Override
  public String toString() { return jsOrd + " (" + buildType + ")"; }

  private final BOrd jsOrd;
  private final Type buildType;
}
