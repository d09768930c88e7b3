// Stand-in for the host framework's javax.baja.ui.pane.BSplitPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

/** A pane split in two by a divider, with a widget on each side. */
public class BSplitPane
  extends BPane
{
  public static final Property widget1 = newProperty(0, new BNullWidget(), null);
  public BWidget getWidget1() { return (BWidget)get(widget1); }
  public void setWidget1(BWidget v) { set(widget1, BEdgePane.orNull(v), null); }

  public static final Property widget2 = newProperty(0, new BNullWidget(), null);
  public BWidget getWidget2() { return (BWidget)get(widget2); }
  public void setWidget2(BWidget v) { set(widget2, BEdgePane.orNull(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSplitPane.class);

  public BSplitPane()
  {
  }

  /** The divider starts at the given percent of the pane. */
  public BSplitPane(BOrientation orientation, double dividerPercent)
  {
    this.orientation = orientation;
    this.dividerPercent = dividerPercent;
  }

  public void setOrientation(BOrientation orientation) { this.orientation = orientation; }
  public void setMoveableDivider(boolean moveable) { moveableDivider = moveable; }

  /**
   * Stored only; the real pane lays out and moves its divider by these.
   */
  private BOrientation orientation = BOrientation.horizontal;
  private double dividerPercent = 50;
  private boolean moveableDivider = true;
}
