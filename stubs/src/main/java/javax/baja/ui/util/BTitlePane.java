// Stand-in for the host framework's javax.baja.ui.util.BTitlePane (the host is not part of this repository).
package javax.baja.ui.util;

import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BPane;

/** A pane that shows a title over one widget. */
public class BTitlePane
  extends BPane
{
  public static final Property title = newProperty(0, BString.make(""), null);
  public String getTitle() { return ((BString)get(title)).getString(); }
  public void setTitle(String v) { set(title, BString.make(v), null); }

  public static final Property content = newProperty(0, new BNullWidget(), null);
  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget v) { set(content, v == null ? new BNullWidget() : v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTitlePane.class);

  public BTitlePane()
  {
  }

  public BTitlePane(String title, BWidget content)
  {
    setTitle(title);
    setContent(content);
  }
}
