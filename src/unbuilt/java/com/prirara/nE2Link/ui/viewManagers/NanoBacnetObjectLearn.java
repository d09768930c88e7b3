package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.tridium.workbench.job.BJobBar;

import javax.baja.job.BJob;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;
import javax.baja.workbench.mgr.BLearnTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class NanoBacnetObjectLearn extends MgrLearn
{
  public NanoBacnetObjectLearn(BBacnetPointManager mgr) {
    super(mgr);
    this.mgr = mgr;
  }
  BBacnetPointManager mgr;
  /**
   * This will set up a job bar typically
   */
  protected final BWidget makeJobBar() { return new BJobBar(); }

  protected MgrColumn[] makeColumns() { return dcols; }

  /**
   * Replaces the columns returned by makeColumns; it has no effect on a table already built.
   */
  public void setColumns(MgrColumn[] columns) { dcols = columns; }


  /**
   * Returns true if any type of the discovered object matches the database component.
   */
  public boolean isMatchable(Object discovery, BComponent database)
  {
    try
    {
      // Every discovery maps to the single discovered-object type, so matching depends only on the
      // database component.
      MgrTypeInfo[] types = toTypes(discovery);
      for(int i=0; i<types.length; i++)
      {
        if(types[i].isMatchable(database)) return true;
      }
      return false;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  public MgrTypeInfo[] toTypes(Object o) throws Exception
  {
    TypeInfo[] typeInfos = new TypeInfo[1];
    typeInfos[0] = BDiscoveredNanoObject.TYPE.getTypeInfo();
    return MgrTypeInfo.makeArray(typeInfos);
  }

  public boolean isExisting(Object dis, BComponent comp)
  {
    // Always false, so no discovered object is shown as already existing by this learn.
    return false;
  }

  public void toRow(Object dis, MgrEditRow row) throws Exception
  {
    BDiscoveredNanoObject object = (BDiscoveredNanoObject) dis;
    BBacnetPointManager.BacnetPointModel model = (BBacnetPointManager.BacnetPointModel)mgr.getModel();
    // Only the "NAME" property is copied into the new row.
    row.setCell(model.name, object.get("NAME"));
  }
  ////////////////////////////////////////////////////////////////
// Job support
////////////////////////////////////////////////////////////////

  /**
   * When a job completes, if this job is a BNanoDiscoverJob,
   * call updateLearnData().
   */

  public void jobComplete(BJob job) {
    super.jobComplete(job);
    job.getType();
    // Columns are rebuilt before the roots are replaced so data lands in the current table layout.
    if (job instanceof BNanoDiscoverJob) {
      updateLearnColumns();
      updateLearnData();
    }
  }


  /**
   * This method is called when a BNanoDiscoverJob has completed in
   * order to update the learn table data.
   */

  void updateLearnData() {
    // Assumes the learn's current job is a BNanoDiscoverJob; another job type throws
    // ClassCastException.
    BNanoDiscoverJob learnJob = (BNanoDiscoverJob) mgr.getLearn().getJob();
    if (learnJob != null) {
      BDiscoveredNanoObjects discoveredNanoObjects = learnJob.getDiscoveredObjects();
      // Without discovered objects the learn roots stay as they were.
      if (discoveredNanoObjects != null) {
        BDiscoveredNanoObject [] objs = new BDiscoveredNanoObject[discoveredNanoObjects.length()];
        for (int i = 0; i < discoveredNanoObjects.length(); i++) {
          objs[i] = discoveredNanoObjects.getItem(i);
        }
        mgr.getLearn().updateRoots(objs);
      }
    }
  }

  /**
   * This method is called when a BNanoDiscoverJob has completed in
   * order to update the learn table columns.
   */

  void updateLearnColumns() {
    mgr.getLearn().updateTable();
    mgr.getLearn().init();
  }




  @Override
  protected BLearnTable makeTable() {
    return new BNanoLearnTable(this);
  }

  /**
   * Return the column index for specified column.
   */
  public final int getColumnIndex(MgrColumn col) {
    MgrColumn[] cols = getColumns();
    for(int i=0; i<cols.length; ++i)
      if (col == cols[i]) return i;
    // Columns match by identity only; a column absent from getColumns throws.
    throw new IllegalArgumentException("MgrColumn not found in getColumns()");
  }

  /**
   * Public so callers can reference these columns directly; each reads the discovered property of
   * the upper-case name shown.
   */
  public BSharedManager.NanoPropColumn name = new BSharedManager.NanoPropColumn("Name", "NAME", "toString", 4);
  public BSharedManager.NanoPropColumn objectId = new BSharedManager.NanoPropColumn("Object Id", "OBJECTID", "toString", 4);
  public BSharedManager.NanoPropColumn objectType= new BSharedManager.NanoPropColumn("Object Type", "OBJECTTYPE", "toString", 4);
  public BSharedManager.NanoPropColumn type = new BSharedManager.NanoPropColumn("Type", "TYPE", "toString", 4);
  public BSharedManager.NanoPropColumn value = new BSharedManager.NanoPropColumn("Value", "VALUE", "toString", 4);

  MgrColumn[] dcols = new MgrColumn[]{name, objectId, objectType, type, value};
}
