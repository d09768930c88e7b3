// Stand-in for the host framework's com.tridium.workbench.util.WbUtil (the host is not part of this repository).
package com.tridium.workbench.util;

import javax.baja.naming.BISession;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;

/** Helpers that find what a widget works on by walking up its widget tree. */
public final class WbUtil
{
  private WbUtil()
  {
  }

  /**
   * The first object of the type found walking up from the widget (from its parent when
   * includeSelf is false), past a dialog to its owner: an editor's current value, or the nearest
   * ancestor of that value.
   */
  public static BObject findAncenstorViaWidgetTree(BWidget widget, Type type, boolean includeSelf)
  {
    for (BWidget w = includeSelf ? widget : up(widget); w != null; w = up(w))
    {
      if (!(w instanceof BWbEditor)) continue;
      BObject value = ((BWbEditor)w).getCurrentValue();
      for (BObject v = value; v != null; v = v instanceof BComplex ? ((BComplex)v).getParent() : null)
        if (v.getType().is(type)) return v;
    }
    return null;
  }

  private static BWidget up(BWidget widget)
  {
    BWidget parent = widget.getParentWidget();
    return parent == null && widget instanceof BDialog ? ((BDialog)widget).getOwner() : parent;
  }

  /** The session of the station the first editor up the widget tree that keeps one shows, or null. */
  public static BISession findSession(BWidget widget)
  {
    for (BWidget w = widget; w != null; w = up(w))
      if (w instanceof BWbEditor && ((BWbEditor)w).getLoadedSession() != null) return ((BWbEditor)w).getLoadedSession();
    return null;
  }

  /** The station's service of the type, as seen from the widget. */
  public static BObject findService(BWidget widget, Type type)
  {
    return Sys.getService(type);
  }

  /** The station's service of the type, through the session (or the shell's when null). */
  public static BObject findService(BISession session, Type type, BWbShell shell)
  {
    return Sys.getService(type);
  }
}
