// Stand-in for the host framework's javax.baja.ui.event.BKeyEvent (the host is not part of this repository).
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** A key pressed on a widget; the key code is that of the desktop toolkit (9 tab, 127 delete). */
public class BKeyEvent
  extends BWidgetEvent
{
  public BKeyEvent()
  {
    this(0, null, 0);
  }

  public BKeyEvent(int id, BWidget widget, int keyCode)
  {
    super(id, widget);
    this.keyCode = keyCode;
  }

  public int getKeyCode() { return keyCode; }

  /** Marks the event as handled, so it goes no further. */
  public void consume() { consumed = true; }

  public boolean isConsumed() { return consumed; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKeyEvent.class);

  private final int keyCode;
  private boolean consumed;
}
