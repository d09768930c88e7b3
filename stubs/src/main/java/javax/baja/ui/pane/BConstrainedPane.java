// Stand-in for the host framework's javax.baja.ui.pane.BConstrainedPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;

/** A pane that holds one widget at a fixed size. */
public class BConstrainedPane
  extends BPane
{
  public static final Property content = newProperty(0, new BNullWidget(), null);
  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget v) { set(content, BEdgePane.orNull(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConstrainedPane.class);

  public BConstrainedPane()
  {
  }

  public BConstrainedPane(BWidget content)
  {
    setContent(content);
  }

  /** Fixes the preferred size of the pane. */
  public void setFixedSize(double width, double height)
  {
    setPreferredSize(width, height);
  }

  /** The fixed size is kept. */
  @Override
  public void computePreferredSize()
  {
    getContent().computePreferredSize();
  }
}
