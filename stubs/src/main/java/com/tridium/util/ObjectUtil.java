// Stand-in for the host framework's com.tridium.util.ObjectUtil (the host is not part of this repository).
package com.tridium.util;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Type;

/** Helpers on host objects. */
public final class ObjectUtil
{
  private ObjectUtil() {}

  /** The ord of the guide help page of the object's type: module://module/doc/Name.html. */
  public static BOrd getGuideHelpOrd(BObject object)
  {
    Type type = object.getType();
    return BOrd.make("module://" + type.getModule().getModuleName() + "/doc/" + type.getTypeName() + ".html");
  }
}
