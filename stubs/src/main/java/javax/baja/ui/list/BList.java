// Stand-in for the host framework's javax.baja.ui.list.BList (the host is not part of this repository).
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

/**
 * A list of items with a selection. The items come from a list model; the list's own model
 * takes added items. Each change of the selection, also by the program, fires
 * selectionModified.
 */
public class BList
  extends BWidget
{
  public static final Topic selectionModified = newTopic(0, null);
  public void fireSelectionModified(BWidgetEvent event) { fire(selectionModified, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BList.class);

  public ListModel getModel() { return model; }

  public void setModel(ListModel model)
  {
    this.model = model;
    selection.trim(model.getItemCount());
  }

  public ListSelection getSelection() { return selection; }

  public boolean isMultipleSelection() { return multipleSelection; }
  public void setMultipleSelection(boolean multiple) { multipleSelection = multiple; }

  /** Adds an item to the list's own model (a list given another model takes no items). */
  public void addItem(Object item)
  {
    itemsModel().items.add(item);
  }

  public void removeItem(int index)
  {
    itemsModel().items.remove(index);
    selection.trim(model.getItemCount());
  }

  public void removeAllItems()
  {
    itemsModel().items.clear();
    selection.trim(0);
  }

  public int getItemCount()
  {
    return model.getItemCount();
  }

  public int indexOfItem(Object item)
  {
    return model.indexOfItem(item);
  }

  /** The first selected index, or -1. */
  public int getSelectedIndex()
  {
    int[] indices = selection.getSelectedIndices();
    return indices.length == 0 ? -1 : indices[0];
  }

  /** Selects just the index; -1 clears the selection. */
  public void setSelectedIndex(int index)
  {
    if (index < 0) selection.deselectAll();
    else
    {
      if (multipleSelection) selection.deselectAll();
      selection.select(index);
    }
  }

  /** The first selected item, or null. */
  public Object getSelectedItem()
  {
    int index = getSelectedIndex();
    return index < 0 ? null : model.getItem(index);
  }

  /** Selects just the item; an item not in the list clears the selection. */
  public void setSelectedItem(Object item)
  {
    setSelectedIndex(model.indexOfItem(item));
  }

  public Object[] getSelectedItems()
  {
    int[] indices = selection.getSelectedIndices();
    Object[] items = new Object[indices.length];
    for (int i = 0; i < indices.length; i++) items[i] = model.getItem(indices[i]);
    return items;
  }

  void selectionChanged()
  {
    fireSelectionModified(new BWidgetEvent(BWidgetEvent.MODIFIED, this));
  }

  private ItemsModel itemsModel()
  {
    if (!(model instanceof ItemsModel)) throw new IllegalStateException("list has a model of its own");
    return (ItemsModel)model;
  }

  /** The list's own model: the items added to it. */
  private static class ItemsModel
    extends ListModel
  {
    @Override
    public int getItemCount() { return items.size(); }

    @Override
    public Object getItem(int index) { return items.get(index); }

    final List<Object> items = new ArrayList<>();
  }

  private ListModel model = new ItemsModel();
  private final ListSelection selection = new ListSelection(this);
  private boolean multipleSelection;
}
