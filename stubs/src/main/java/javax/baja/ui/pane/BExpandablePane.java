// Stand-in for the host framework's javax.baja.ui.pane.BExpandablePane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;

/** A pane showing a summary widget and, when expanded, an expansion widget under it. */
public class BExpandablePane
  extends BPane
{
  public static final Property summary = newProperty(0, new BNullWidget(), null);
  public BWidget getSummary() { return (BWidget)get(summary); }
  public void setSummary(BWidget v) { set(summary, BEdgePane.orNull(v), null); }

  public static final Property expansion = newProperty(0, new BNullWidget(), null);
  public BWidget getExpansion() { return (BWidget)get(expansion); }
  public void setExpansion(BWidget v) { set(expansion, BEdgePane.orNull(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExpandablePane.class);

  public BExpandablePane()
  {
  }

  public BExpandablePane(BWidget summary, BWidget expansion)
  {
    setSummary(summary);
    setExpansion(expansion);
  }

  /** Shows or hides the control that expands the pane. */
  public void setExpanderVisible(boolean visible) { expanderVisible = visible; }

  /**
   * Unread in this stub, whereas the real pane shows or hides its expander by it.
   */
  private boolean expanderVisible = true;
}
