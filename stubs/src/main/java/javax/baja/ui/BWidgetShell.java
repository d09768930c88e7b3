// Stand-in for the host framework's javax.baja.ui.BWidgetShell (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The top of a widget tree: a window such as the workbench or a dialog. */
public class BWidgetShell
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidgetShell.class);

  /** Marks the shell busy (a wait cursor); calls nest. */
  public synchronized void enterBusy() { busyCount++; }

  public synchronized void exitBusy() { if (busyCount > 0) busyCount--; }

  public synchronized boolean isBusy() { return busyCount > 0; }

  private int busyCount;
}
