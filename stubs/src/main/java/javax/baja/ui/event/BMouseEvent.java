// Stand-in for the host framework's javax.baja.ui.event.BMouseEvent (the host is not part of this repository).
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * A mouse event on a widget, with the ids of the desktop toolkit (501 pressed, 502 released,
 * 503 moved, 504 entered, 505 exited, 506 dragged). A headless shell makes these to click.
 */
public class BMouseEvent
  extends BWidgetEvent
{
  public BMouseEvent()
  {
    this(0, null, 0, 0, false, false);
  }

  public BMouseEvent(int id, BWidget widget, double x, double y, boolean button1Down, boolean popupTrigger)
  {
    super(id, widget);
    this.x = x;
    this.y = y;
    this.button1Down = button1Down;
    this.popupTrigger = popupTrigger;
  }

  public double getX() { return x; }
  public double getY() { return y; }
  public boolean isButton1Down() { return button1Down; }

  /** True for the press that opens a popup menu (the right button). */
  public boolean isPopupTrigger() { return popupTrigger; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMouseEvent.class);

  private final double x;
  private final double y;
  private final boolean button1Down;
  private final boolean popupTrigger;
}
