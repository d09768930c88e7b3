// Stand-in for the host framework's javax.baja.ui.BMenu (the host is not part of this repository).
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.menu.BIMenu;
import javax.baja.ui.menu.BIMenuItem;

/**
 * A menu. Its items are its child widgets (menu items and separators) in slot order, named by
 * the names they were added with. Opening a popup shows nothing; the menu records where it
 * was opened.
 */
public class BMenu
  extends BWidget
  implements BIMenu
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenu.class);

  public BMenu()
  {
    this("");
  }

  public BMenu(String text)
  {
    this.text = text;
  }

  /** The text of the menu, shown by a submenu item or a menu bar. */
  public String getText() { return text; }

  /** Adds an item that runs the command. */
  public BActionMenuItem add(String name, Command command)
  {
    BActionMenuItem item = new BActionMenuItem(command);
    add(name, item);
    return item;
  }

  /** Adds the item as the first entry. */
  public void addItemToFront(String name, BMenuItem item)
  {
    reorderToTop(add(name, item));
  }

  /** The item of the given name, or null. */
  public BIMenuItem getItem(String name)
  {
    Object value = get(name);
    return value instanceof BIMenuItem ? (BIMenuItem)value : null;
  }

  /** Removes the item of the given name; returns it, or null when there is none. */
  public BIMenuItem removeItem(String name)
  {
    BIMenuItem item = getItem(name);
    if (item != null) remove(name);
    return item;
  }

  /** The menu's items in order, without separators. */
  @Override
  public BMenuItem[] getMenuItems()
  {
    List<BMenuItem> items = new ArrayList<>();
    for (BWidget kid : getChildWidgets())
    {
      if (kid instanceof BMenuItem) items.add((BMenuItem)kid);
    }
    return items.toArray(new BMenuItem[0]);
  }

  /** Removes separators that follow another separator or stand first or last. */
  public void removeConsecutiveSeparators()
  {
    boolean lastWasSeparator = true;
    BWidget last = null;
    for (BWidget kid : getChildWidgets())
    {
      boolean isSeparator = kid instanceof BSeparator;
      if (isSeparator && lastWasSeparator)
      {
        remove(kid.getPropertyInParent());
        continue;
      }
      lastWasSeparator = isSeparator;
      last = kid;
    }
    if (last instanceof BSeparator) remove(last.getPropertyInParent());
  }

  /** Opens the menu as a popup over the owner at x, y; without a screen only this is recorded. */
  public void open(BWidget owner, double x, double y)
  {
    // The framework's menu shows a popup the user picks from; this stub shows nothing and only
    // records the owner and the menu.
    LOG.fine(() -> "popup menu opened with " + getMenuItems().length + " items at " + x + "," + y);
    this.owner = owner;
    synchronized (BMenu.class)
    {
      lastOpened = this;
    }
  }

  /** The widget the menu was last opened over, or null. */
  public BWidget getOwner() { return owner; }

  /** The popup menu opened last, or null: what a user would see and pick an item of. */
  public static synchronized BMenu getLastOpened()
  {
    return lastOpened;
  }

  private static BMenu lastOpened;

  private static final Logger LOG = Logger.getLogger("ui.menu");

  private final String text;
  private BWidget owner;
}
