package com.prirara.nE2Link.ui.genericView;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.jobs.ColumnInfo;
import com.prirara.nE2Link.jobs.genericView.BGenericViewDataJob;
import com.prirara.nE2Link.jobs.genericView.BGenericViewDataParam;
import com.prirara.nE2Link.utils.genericView.GenericViewInfo;

import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbComponentView;

/**
 * The generic (custom table) view of a Nano component. The view definition files name the
 * views of a component type; for the chosen view the station's generic view data job filters
 * the component's data source, and the view shows the job's result as a table: a row per
 * component of the result, a column per visible column of the view definition.
 */
@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoBaseComponent" }))
public class BGenericView extends BWbComponentView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGenericView.class);

  /** Loads the table of the view chosen in the view drop-down. */
  public void viewSelected() { invoke(viewSelected, null, null); }
  public static final Action viewSelected = newAction(0, null);

  @Override
  @SuppressWarnings("unchecked")
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    super.doLoadValue(value, cx);
    target = (BNanoBaseComponent)value;
    // Without a context the component answers with the view infos themselves, not their JSON.
    viewInfos = (List<GenericViewInfo>)target.getGenericViews(null);
    // A null list is handled as no views, which leaves an empty drop-down and an empty table.
    if (viewInfos == null) viewInfos = new ArrayList<>();

    viewChoice = new BListDropDown();
    for (GenericViewInfo viewInfo : viewInfos)
      viewChoice.getList().addItem(viewInfo.getViewName());
    table = new BTable(new GenericViewTableModel());

    BEdgePane pane = new BEdgePane();
    pane.setTop(viewChoice);
    pane.setCenter(table);
    setContent(pane);

    // The first view is selected before the link below exists. Its table is then loaded by the
    // direct call to doViewSelected, not through the drop-down action.
    if (!viewInfos.isEmpty()) viewChoice.setSelectedIndex(0);
    linkTo(viewChoice, BListDropDown.listActionPerformed, viewSelected);
    doViewSelected();
  }

  /** Submits the data job of the chosen view; its result fills the table once loaded. */
  public void doViewSelected()
  {
    // The previous job is dropped first, so that its late resultLoaded events cannot refill the
    // table of a newly chosen view.
    if (job != null) unregisterForComponentEvents(job);
    job = null;
    // The table is emptied at once, so it never shows the old view's rows under the new selection
    // while the new job runs.
    columns = new ArrayList<>();
    rows = new ArrayList<>();
    table.getModel().updateTable();

    int index = viewChoice.getSelectedIndex();
    // With no views, nothing is selected and the table stays empty.
    if (index < 0) return;
    BOrd jobOrd = target.submitGenericViewDataJob(new BGenericViewDataParam(target, viewInfos.get(index)));
    if (jobOrd == null) return;
    // The job ord is resolved against the target component as base.
    job = (BGenericViewDataJob)jobOrd.get(target);
    registerForComponentEvents(job);
    // A job that finished before the view registered sends no more events.
    if (job.getResultLoaded()) loadResult();
  }

  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    // The table fills only when resultLoaded changes to true on the current job. A change back to
    // false leaves the shown rows in place.
    if (event.getSourceComponent() == job && event.getSlot() == BGenericViewDataJob.resultLoaded && job.getResultLoaded())
      loadResult();
    // Every event is still passed on, including those this view acts on.
    super.handleComponentEvent(event);
  }

  @SuppressWarnings("unchecked")
  private void loadResult()
  {
    // The new columns and rows are collected in locals and swapped in only after both have been
    // read. A read failure throws before the swap, so the table is never half updated.
    List<ColumnInfo> visibleColumns = new ArrayList<>();
    List<BNanoBaseComponent> resultRows = new ArrayList<>();
    try
    {
      for (ColumnInfo column : (List<ColumnInfo>)job.getColumns(null))
      {
        // A column is hidden whenever its UNSEEN bit is set, whatever its other flags are.
        if ((column.getFlags() & ColumnInfo.UNSEEN) == 0) visibleColumns.add(column);
      }
      // The result component itself is not a row. Only its descendants are.
      addRows(job.getResult(), resultRows);
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read the generic view data of " + target.getSlotPath(), e);
    }
    columns = visibleColumns;
    rows = resultRows;
    table.getModel().updateTable();
  }

  /** Every component below the parent, depth first: the filtered tree as a list of rows. */
  private static void addRows(BNanoBaseComponent parent, List<BNanoBaseComponent> rows)
  {
    // Each child comes before its own subtree. A with children A1 and A2, then B, gives the rows
    // A, A1, A2, B.
    for (BNanoBaseComponent child : parent.getChildren(BNanoBaseComponent.class))
    {
      rows.add(child);
      addRows(child, rows);
    }
  }

  /**
   * The value of the column's slot on the row's component; a column with an extension type
   * pattern reads the slot the component keeps for its first extension whose type matches the
   * pattern, under the host name its live counterpart gives (the result holds no extensions).
   */
  private BValue cellValue(BNanoBaseComponent component, ColumnInfo column)
  {
    String pattern = column.getExtTypeRegExt();
    // A null or empty pattern means a plain slot on the row's component.
    if (pattern == null || pattern.isEmpty()) return component.get(column.getSlotName());
    // The live component is looked up in the device cache by the row's global index.
    BNanoBaseComponent live = target.getNe2DeviceExt().getComponentCache().get(component.getGlobalIndex());
    return component.get(live.getHostNameForExtensionSlot(pattern, column.getSlotName()));
  }

  private BNanoBaseComponent target;
  private List<GenericViewInfo> viewInfos;
  private BListDropDown viewChoice;
  private BTable table;
  private BGenericViewDataJob job;
  private List<ColumnInfo> columns = new ArrayList<>();
  private List<BNanoBaseComponent> rows = new ArrayList<>();

  private class GenericViewTableModel extends TableModel
  {
    @Override
    public int getRowCount()
    {
      return rows.size();
    }

    @Override
    public int getColumnCount()
    {
      return columns.size();
    }

    @Override
    public String getColumnName(int column)
    {
      return columns.get(column).getSlotCaption();
    }

    @Override
    public Object getValueAt(int row, int column)
    {
      BValue value = cellValue(rows.get(row), columns.get(column));
      // A missing slot value shows as an empty cell.
      return value == null ? "" : value.toString(null);
    }
  }
}
