// Stand-in for the host framework's javax.baja.ui.pane.BEdgePane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;

/** A pane with a widget on each edge and one in the center; an empty place holds a null widget. */
public class BEdgePane
  extends BPane
{
  public static final Property top = newProperty(0, new BNullWidget(), null);
  public BWidget getTop() { return (BWidget)get(top); }
  public void setTop(BWidget v) { set(top, orNull(v), null); }

  public static final Property bottom = newProperty(0, new BNullWidget(), null);
  public BWidget getBottom() { return (BWidget)get(bottom); }
  public void setBottom(BWidget v) { set(bottom, orNull(v), null); }

  public static final Property left = newProperty(0, new BNullWidget(), null);
  public BWidget getLeft() { return (BWidget)get(left); }
  public void setLeft(BWidget v) { set(left, orNull(v), null); }

  public static final Property right = newProperty(0, new BNullWidget(), null);
  public BWidget getRight() { return (BWidget)get(right); }
  public void setRight(BWidget v) { set(right, orNull(v), null); }

  public static final Property center = newProperty(0, new BNullWidget(), null);
  public BWidget getCenter() { return (BWidget)get(center); }
  public void setCenter(BWidget v) { set(center, orNull(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgePane.class);

  public BEdgePane()
  {
  }

  /** A null argument leaves that place empty. */
  public BEdgePane(BWidget left, BWidget top, BWidget right, BWidget bottom, BWidget center)
  {
    setLeft(left);
    setTop(top);
    setRight(right);
    setBottom(bottom);
    setCenter(center);
  }

  static BWidget orNull(BWidget widget)
  {
    return widget == null ? new BNullWidget() : widget;
  }
}
