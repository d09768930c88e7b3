// Stand-in for the host framework's javax.baja.ui.pane.BLabelPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;

/** A widget with a label, such as a tab of a tabbed pane. */
public class BLabelPane
  extends BPane
{
  public static final Property label = newProperty(0, new BLabel(), null);
  public BLabel getLabel() { return (BLabel)get(label); }
  public void setLabel(BLabel v) { set(label, v, null); }

  public static final Property content = newProperty(0, new BNullWidget(), null);
  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget v) { set(content, BEdgePane.orNull(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLabelPane.class);

  public BLabelPane()
  {
  }

  public BLabelPane(BLabel label, BWidget content)
  {
    setLabel(label);
    setContent(content);
  }
}
