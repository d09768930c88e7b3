// Stand-in for the host framework's javax.baja.ui.pane.BCanvasPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.gx.BSize;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BScaleMode;

/** A pane that places its children on a canvas of a set size, scaled to the pane. */
public class BCanvasPane
  extends BPane
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCanvasPane.class);

  public void setViewSize(BSize size) { viewSize = size; }
  public void setScale(BScaleMode mode) { scale = mode; }

  /**
   * Unread in this stub; the real pane scales its children by these.
   */
  private BSize viewSize = BSize.DEFAULT;
  private BScaleMode scale = BScaleMode.DEFAULT;
}
