// Stand-in for the host framework's javax.baja.ui.BSubMenuItem (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A menu entry that holds a menu of its own; its text is that of the menu. */
public class BSubMenuItem
  extends BMenuItem
{
  public static final Property menu = newProperty(0, new BMenu(), null);
  public BMenu getMenu() { return (BMenu)get(menu); }
  public void setMenu(BMenu v) { set(menu, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSubMenuItem.class);

  public BSubMenuItem()
  {
  }

  public BSubMenuItem(BMenu menu)
  {
    setMenu(menu);
    setText(menu.getText());
  }
}
