// Stand-in for the host framework's javax.baja.ui.event.BWidgetEvent (the host is not part of this repository).
package javax.baja.ui.event;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Something that happened on a widget: an id and the widget. Widgets fire these on their
 * topics. The widget is not encoded; the string form is the id.
 */
public class BWidgetEvent
  extends BSimple
{
  /** The id of the event a widget fires when it is used: a button pressed, a text entered. */
  public static final int ACTION_PERFORMED = 1;
  /** The id of the event a widget fires when its value or selection changes. */
  public static final int MODIFIED = 2;
  /** The id of the event a widget fires when its editing is cancelled. */
  public static final int CANCELLED = 3;

  public static final BWidgetEvent DEFAULT = new BWidgetEvent();

  public BWidgetEvent()
  {
    this(0, null);
  }

  public BWidgetEvent(int id, BWidget widget)
  {
    this.id = id;
    this.widget = widget;
  }

  public int getId() { return id; }

  /** The widget on which the event happened. */
  public BWidget getWidget() { return widget; }

  @Override
  public String encodeToString()
  {
    return String.valueOf(id);
  }

  @Override
  public BObject decodeFromString(String s)
    throws IOException
  {
    try
    {
      return new BWidgetEvent(Integer.parseInt(s.trim()), null);
    }
    catch (NumberFormatException e)
    {
      throw new IOException("Invalid event: " + s);
    }
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidgetEvent.class);

  private final int id;
  private final BWidget widget;
}
