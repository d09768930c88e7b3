// Stand-in for the host framework's javax.baja.workbench.mgr.MgrTagDictionary (the host is not part of this repository).
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.tag.TagDictionary;
import javax.baja.tag.TagDictionaryService;
import javax.baja.tag.TagInfo;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableSelection;
import javax.baja.ui.treetable.BTreeTable;
import javax.baja.ui.treetable.TreeTableModel;
import javax.baja.ui.treetable.TreeTableNode;

/**
 * The tag dictionary part of a manager: a table with a group row per dictionary of the station's
 * tag dictionary service and a row per tag it defines. Selected tag rows are the selected objects.
 */
public class MgrTagDictionary
{
  public MgrTagDictionary(BAbstractManager manager)
  {
    this.manager = manager;
  }

  public BAbstractManager getManager()
  {
    return manager;
  }

  /** The station's tag dictionary service seen from the manager's target, or null. */
  public TagDictionaryService getTagDictionaryService()
  {
    return manager.getTarget().getTagDictionaryService();
  }

  public BTreeTable getTable()
  {
    if (table == null)
    {
      table = new BTreeTable(new DictionaryModel(), new TableController(), new TableSelection());
      table.setMultipleSelection(true);
    }
    return table;
  }

  /** The pane that shows the dictionary: its table. */
  public BWidget makePane()
  {
    return getTable();
  }

  /** The subjects of the selected tag rows (group rows are left out). */
  public Object[] getSelectedObjects()
  {
    List<Object> selected = new ArrayList<>();
    for (int row : getTable().getSelection().getRows())
    {
      TreeTableNode node = getTable().getModel().rowToNode(row);
      if (!node.isGroup()) selected.add(node.getSubject());
    }
    return selected.toArray();
  }

  public void clearSelectedObjects()
  {
    getTable().getSelection().deselectAll();
  }

  private final BAbstractManager manager;
  private BTreeTable table;

  /** A group node per dictionary and a node per tag info, read from the service each time. */
  private class DictionaryModel
    extends TreeTableModel
  {
    private List<TreeTableNode> nodes()
    {
      List<TreeTableNode> nodes = new ArrayList<>();
      TagDictionaryService service = getTagDictionaryService();
      if (service == null) return nodes;
      for (TagDictionary dictionary : service.getTagDictionaries())
      {
        nodes.add(new TreeTableNode(dictionary.getNamespace(), true));
        dictionary.getTags().forEachRemaining(info -> nodes.add(new TreeTableNode(info, false)));
      }
      return nodes;
    }

    @Override
    public TreeTableNode rowToNode(int row)
    {
      return nodes().get(row);
    }

    @Override
    public int getRowCount()
    {
      return nodes().size();
    }

    @Override
    public int getColumnCount()
    {
      return 1;
    }

    @Override
    public String getColumnName(int column)
    {
      return "Tag";
    }

    @Override
    public Object getValueAt(int row, int column)
    {
      Object subject = rowToNode(row).getSubject();
      return subject instanceof TagInfo ? ((TagInfo)subject).getTagId().toString() : subject;
    }
  }
}
