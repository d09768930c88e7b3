// Stand-in for the host framework's javax.baja.ui.BTextDropDown (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.BBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.list.BList;

/**
 * A text field with a drop-down list of suggestions. Picking an item of the list puts its text
 * in the field and fires valueModified. Enter in the field fires actionPerformed.
 */
public class BTextDropDown
  extends BWidget
{
  public static final Property editor = newProperty(0, new BTextField(), null);
  public BTextField getEditor() { return (BTextField)get(editor); }

  public static final Property list = newProperty(0, new BList(), null);
  public BList getList() { return (BList)get(list); }

  public static final Property dropDownEnabled = newProperty(0, BBoolean.TRUE, null);
  public boolean getDropDownEnabled() { return ((BBoolean)get(dropDownEnabled)).getBoolean(); }
  public void setDropDownEnabled(boolean v) { set(dropDownEnabled, BBoolean.make(v), null); }

  public static final Topic valueModified = newTopic(0, null);
  public void fireValueModified(BWidgetEvent event) { fire(valueModified, event, null); }

  public static final Topic actionPerformed = newTopic(0, null);
  public void fireActionPerformed(BWidgetEvent event) { fire(actionPerformed, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextDropDown.class);

  public BTextDropDown()
  {
  }

  /** A drop-down showing the text in a field of the given width; the user may type only when editable. */
  public BTextDropDown(String text, int visibleColumns, boolean editable)
  {
    getEditor().setText(text);
    getEditor().setVisibleColumns(visibleColumns);
    getEditor().setEditable(editable);
  }

  public String getText() { return getEditor().getText(); }
  public void setText(String text) { getEditor().setText(text); }

  public void addItem(String item) { getList().addItem(item); }

  /** The user picks the item at the index: its text goes in the field and valueModified fires. */
  public void pickItem(int index)
  {
    getList().setSelectedIndex(index);
    setText(String.valueOf(getList().getSelectedItem()));
    fireValueModified(new BWidgetEvent(BWidgetEvent.MODIFIED, this));
  }
}
