// Stand-in for the host framework's javax.baja.ui.pane.BFlowPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;

/** A pane that lines its children up one after another. */
public class BFlowPane
  extends BPane
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFlowPane.class);

  public void setAlign(BHalign align) { this.align = align; }

  /**
   * Unread in this stub; the real pane aligns its children by it.
   */
  private BHalign align = BHalign.center;
}
