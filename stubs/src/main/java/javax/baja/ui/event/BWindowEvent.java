// Stand-in for the host framework's javax.baja.ui.event.BWindowEvent (the host is not part of this repository).
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** An event on a window, such as the user closing it. */
public class BWindowEvent
  extends BWidgetEvent
{
  /** The id of the event sent when the user closes a window. */
  public static final int WINDOW_CLOSING = 201;

  public BWindowEvent()
  {
    this(0, null);
  }

  public BWindowEvent(int id, BWidget window)
  {
    super(id, window);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWindowEvent.class);
}
