// Stand-in for the host framework's javax.baja.workbench.view.BWbView (the host is not part of this repository).
package javax.baja.workbench.view;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbEditor;

/** An editor shown as a view in the workbench shell; the shell activates and deactivates it. */
public abstract class BWbView
  extends BWbEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbView.class);

  /** Called by the shell when the view becomes the active view. */
  public void activated()
  {
    active = true;
  }

  /** Called by the shell when the view stops being the active view. */
  public void deactivated()
  {
    active = false;
  }

  public boolean isActive()
  {
    return active;
  }

  private boolean active;
}
