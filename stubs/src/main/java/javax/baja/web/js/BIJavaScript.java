// Stand-in for the host framework's javax.baja.web.js.BIJavaScript (the host is not part of this repository).
package javax.baja.web.js;

import javax.baja.sys.BInterface;
import javax.baja.sys.Context;

/** An object shown in a browser by a JavaScript file. */
public interface BIJavaScript
  extends BInterface
{
  JsInfo getJsInfo(Context cx);
}
