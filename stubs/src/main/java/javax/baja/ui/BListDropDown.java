// Stand-in for the host framework's javax.baja.ui.BListDropDown (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;

/**
 * A drop-down showing the selected item of its list. When the user picks an item it fires
 * listActionPerformed; a headless shell selects and then fires it.
 */
public class BListDropDown
  extends BWidget
{
  public static final Property list = newProperty(0, new BList(), null);
  public BList getList() { return (BList)get(list); }

  public static final Topic listActionPerformed = newTopic(0, null);
  public void fireListActionPerformed(BWidgetEvent event) { fire(listActionPerformed, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BListDropDown.class);

  public int getSelectedIndex() { return getList().getSelectedIndex(); }

  public void setSelectedIndex(int index) { getList().setSelectedIndex(index); }

  public Object getSelectedItem() { return getList().getSelectedItem(); }

  public void setSelectedItem(Object item) { getList().setSelectedItem(item); }

  /** The user picks the item at the index: it is selected and listActionPerformed fires. */
  public void pickItem(int index)
  {
    setSelectedIndex(index);
    fireListActionPerformed(new BWidgetEvent(BWidgetEvent.ACTION_PERFORMED, this));
  }
}
