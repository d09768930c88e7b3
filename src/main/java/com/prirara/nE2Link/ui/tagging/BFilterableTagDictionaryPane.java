package com.prirara.nE2Link.ui.tagging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.TagDictionary;
import javax.baja.tag.TagDictionaryService;
import javax.baja.tag.TagInfo;
import javax.baja.ui.BWidget;
import javax.baja.ui.treetable.BTreeTable;
import javax.baja.ui.treetable.TreeTableModel;
import javax.baja.ui.treetable.TreeTableNode;
import javax.baja.workbench.mgr.MgrTagDictionary;
import javax.baja.workbench.mgr.tag.BTagFilterEnum;

/**
 * Shows the tag dictionary of a manager, filtered: only the dictionaries that filter() accepts,
 * only the chosen namespace if one is set, and only the tags whose id contains the search text.
 * The pane shows the manager's own table, so the manager's selected objects are the rows
 * selected here.
 */
@NiagaraType
public class BFilterableTagDictionaryPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilterableTagDictionaryPane.class);

  public BFilterableTagDictionaryPane(MgrTagDictionary mgr, BComponent tagEditComp)
  {
    this.mgr = mgr;
    this.tagEditComp = tagEditComp;
    // The manager's table gets this filtered model and is then added as this pane's child, so pane
    // and manager share one table.
    mgr.getTable().setModel(new FilteredDictionaryModel());
    add("table", mgr.getTable());
  }

  /** The table of the dictionary's rows: a group row per dictionary and a row per tag. */
  public BTreeTable getTable()
  {
    return mgr.getTable();
  }

  /** Whether the dictionary is shown; every dictionary by default. */
  public boolean filter(TagDictionary tagDictionary)
  {
    return true;
  }

  /** Reads the dictionaries again and shows their rows. */
  public void doUpdateDictionary()
  {
    getTable().getModel().updateTable();
  }

  public void setTagEditComp(BComponent tagEditComp)
  {
    this.tagEditComp = tagEditComp;
  }

  public void setTagFilter(BTagFilterEnum tagFilter)
  {
    this.tagFilter = tagFilter;
    doUpdateDictionary();
  }

  /** Whether the tags of the dictionaries are shown under their group rows. */
  public void setTagsRootExpanded(boolean expanded)
  {
    tagsRootExpanded = expanded;
    doUpdateDictionary();
  }

  public void setTagFilterVisible(boolean visible)
  {
    tagFilterVisible = visible;
  }

  /** The namespace of the only dictionary shown, or null for all of them. */
  public String getNamespace()
  {
    return namespace;
  }

  public void setNamespace(String namespace)
  {
    this.namespace = namespace;
    doUpdateDictionary();
  }

  public String getTagSearch()
  {
    return tagSearch;
  }

  public void setTagSearch(String tagSearch)
  {
    this.tagSearch = tagSearch;
    doUpdateDictionary();
  }

  private final MgrTagDictionary mgr;
  private BComponent tagEditComp;
  private BTagFilterEnum tagFilter = BTagFilterEnum.showAll;
  private boolean tagsRootExpanded;
  private boolean tagFilterVisible = true;
  private String namespace;
  private String tagSearch = "";

  /** The rows of the dictionaries the pane's filters let through, read from the service each time. */
  private class FilteredDictionaryModel extends TreeTableModel
  {
    /**
     * The list is rebuilt from the service on every call, so each row lookup and row count walks
     * all dictionaries again. Each group row is followed directly by its matching tags.
     */
    private List<TreeTableNode> nodes()
    {
      List<TreeTableNode> nodes = new ArrayList<>();
      TagDictionaryService service = mgr.getTagDictionaryService();
      // With no tag dictionary service the table has no rows.
      if (service == null) return nodes;
      // A null search behaves like the default search text. Both sides are lowercased with
      // Locale.ROOT, so matching ignores case and the default locale's case rules; "TEMP" matches
      // "hs:temp".
      String search = tagSearch == null ? "" : tagSearch.toLowerCase(Locale.ROOT);
      for (TagDictionary dictionary : service.getTagDictionaries())
      {
        if (!filter(dictionary)) continue;
        // The namespace is compared exactly and with case.
        if (namespace != null && !namespace.equals(dictionary.getNamespace())) continue;
        // A group row's subject is the namespace string, which getValueAt shows as it is.
        nodes.add(new TreeTableNode(dictionary.getNamespace(), true));
        // The dictionaries offer tags only, so showing tag groups leaves just the group rows.
        if (!tagsRootExpanded || tagFilter == BTagFilterEnum.showTagGroups) continue;
        dictionary.getTags().forEachRemaining(info ->
        {
          if (info.getTagId().getQName().toLowerCase(Locale.ROOT).contains(search))
            nodes.add(new TreeTableNode(info, false));
        });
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
      // Tag rows show the tag's qualified name. Group rows show their subject, the namespace.
      return subject instanceof TagInfo ? ((TagInfo)subject).getTagId().getQName() : subject;
    }
  }
}
