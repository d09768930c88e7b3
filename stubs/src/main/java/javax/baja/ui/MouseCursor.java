// Stand-in for the host framework's javax.baja.ui.MouseCursor (the host is not part of this repository).
package javax.baja.ui;

/** The shape of the mouse pointer over a widget. */
public final class MouseCursor
{
  public static final MouseCursor normal = new MouseCursor("normal");
  public static final MouseCursor nResize = new MouseCursor("nResize");
  public static final MouseCursor sResize = new MouseCursor("sResize");
  public static final MouseCursor openHand = new MouseCursor("openHand");
  public static final MouseCursor grabHand = new MouseCursor("grabHand");

  private MouseCursor(String name)
  {
    this.name = name;
  }

  @Override
  public String toString() { return name; }

  private final String name;
}
