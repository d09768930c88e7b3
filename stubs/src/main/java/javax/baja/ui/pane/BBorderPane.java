// Stand-in for the host framework's javax.baja.ui.pane.BBorderPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;

/** A pane that puts a border, a margin and padding around one widget. */
public class BBorderPane
  extends BPane
{
  public static final Property content = newProperty(0, new BNullWidget(), null);
  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget v) { set(content, BEdgePane.orNull(v), null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorderPane.class);

  public BBorderPane()
  {
  }

  public BBorderPane(BWidget content)
  {
    setContent(content);
  }

  public BBorderPane(BWidget content, BInsets padding)
  {
    setContent(content);
    this.padding = padding;
  }

  public BBorderPane(BWidget content, BBorder border, BInsets padding)
  {
    setContent(content);
    this.border = border;
    this.padding = padding;
  }

  /** Padding of the given widths on the top, right, bottom and left. */
  public BBorderPane(BWidget content, double top, double right, double bottom, double left)
  {
    this(content, BInsets.make(top, right, bottom, left));
  }

  public void setBorder(BBorder border) { this.border = border; }
  public void setMargin(BInsets margin) { this.margin = margin; }
  public void setPadding(BInsets padding) { this.padding = padding; }

  /**
   * Only stored here; in the host framework border, margin and padding are properties of the pane.
   */
  private BBorder border = BBorder.DEFAULT;
  private BInsets margin = BInsets.DEFAULT;
  private BInsets padding = BInsets.DEFAULT;
}
