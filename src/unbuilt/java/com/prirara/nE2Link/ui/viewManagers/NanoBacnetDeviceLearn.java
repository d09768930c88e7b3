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

/**
 * The BACnet device learn UI for a {@link BDeviceDiscoverManager}
 */
public class NanoBacnetDeviceLearn extends MgrLearn
{
  public NanoBacnetDeviceLearn(BDeviceDiscoverManager mgr) {
    super(mgr);
    this.mgr = mgr;
  }
  BDeviceDiscoverManager mgr;
  /**
   * This will set up a job bar typically
   */
  protected final BWidget makeJobBar() { return new BJobBar(); }

  /**
   * Returns the current dcols, so setColumns must be called before the table builds its columns to
   * take effect.
   */
  protected MgrColumn[] makeColumns() { return dcols; }

  public void setColumns(MgrColumn[] columns) { dcols = columns; }


  /**
   * Returns true if any type of the discovered object matches the database component.
   */
  public boolean isMatchable(Object discovery, BComponent database)
  {
    try
    {
      // Every discovery maps to the single discovered-object type regardless of its content.
      MgrTypeInfo[] types = toTypes(discovery);
      for(int i=0; i<types.length; i++)
      {
        if(types[i].isMatchable(database)) return true;
      }
      return false;
    }
    catch(Exception e)
    {
      // A failed type lookup is logged and treated as not matchable.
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
    // Always false, so this learn never marks a discovered object as already in the database.
    return false;
  }

  public void toRow(Object dis, MgrEditRow row) throws Exception
  {
    BDiscoveredNanoObject object = (BDiscoveredNanoObject) dis;
    BDeviceDiscoverManager.DiscoverModel model = (BDeviceDiscoverManager.DiscoverModel)mgr.getModel();
    // Only the device name is copied into the new row; other discovered fields are left at their
    // defaults.
    row.setCell(model.name, object.get("DEVICENAME"));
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
    // Columns are refreshed before data so the new roots render with the rebuilt table.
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
    BNanoDiscoverJob learnJob = (BNanoDiscoverJob) ((BDeviceDiscoverManager)mgr).getLearn().getJob();
    if (learnJob != null) {
      BDiscoveredNanoObjects discoveredNanoObjects = learnJob.getDiscoveredObjects();
      // A job with no discovered objects leaves the existing roots unchanged.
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
    // Columns are compared by identity, so an equal but different instance is not found.
    throw new IllegalArgumentException("MgrColumn not found in getColumns()");
  }
  /**
   * Each column reads the discovered object's property of the given upper-case name through
   * toString.
   */
  MgrColumn deviceName = new BSharedManager.NanoPropColumn("DeviceName", "DEVICENAME", "toString", 4);
  MgrColumn deviceId = new BSharedManager.NanoPropColumn("DeviceId", "DEVICEID", "toString", 4);
  MgrColumn deviceAddress= new BSharedManager.NanoPropColumn("Address", "ADDRESS", "toString", 4);
  MgrColumn deviceVendor = new BSharedManager.NanoPropColumn("Vendor", "VENDOR", "toString", 4);
  MgrColumn deviceModel = new BSharedManager.NanoPropColumn("Model", "MODEL", "toString", 4);
  MgrColumn[] dcols = new MgrColumn[]{deviceName, deviceId, deviceAddress, deviceVendor, deviceModel};
}
