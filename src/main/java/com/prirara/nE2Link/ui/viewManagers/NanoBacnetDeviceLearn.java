/*
 * The learn pane of a shared manager, which lists devices found by a BNanoDiscoverJob in name, id,
 * address, vendor and model columns. When a discover job completes, it refreshes and
 * re-initialises the learn table and then loads the job's discovered objects as the learn roots.
 * Every discovery maps to the single BDiscoveredNanoObject type, no discovery is ever reported as
 * existing, and turning a discovery into a row fills only the model's name cell.
 */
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
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class NanoBacnetDeviceLearn extends MgrLearn {

    public NanoBacnetDeviceLearn(BSharedManager manager)
    {
        super(manager);
        this.mgr = manager;
    }


    // A BBacnetDeviceManager or a BDeviceDiscoverManager.
    BSharedManager mgr;

    protected final BWidget makeJobBar()
    {
        return new BJobBar();
    }

    /**
     * Returns whatever dcols currently holds, so setColumns must be called before the table builds
     * its columns for a new set to take effect.
     */
    protected MgrColumn[] makeColumns() { return dcols; }

    public void setColumns(MgrColumn[] columns)
    {
        this.dcols = columns;
    }



    protected boolean jobComplete;


    /**
     * Each column reads the discovered object's entry under an upper-case key such as
     * "DEVICENAME".
     */
    MgrColumn deviceName =new BSharedManager.NanoPropColumn("DeviceName","DEVICENAME", "toString", 4);
    MgrColumn deviceId =new BSharedManager.NanoPropColumn("DeviceId","DEVICEID", "toString", 4);
    MgrColumn deviceAddress =new BSharedManager.NanoPropColumn("Address","ADDRESS", "toString", 4);
    MgrColumn deviceVendor =new BSharedManager.NanoPropColumn("Vendor","VENDOR", "toString", 4);
    MgrColumn deviceModel =new BSharedManager.NanoPropColumn("Model","MODEL", "toString", 4);
    MgrColumn[] dcols = new MgrColumn[] {deviceName,deviceId,deviceAddress, deviceVendor, deviceModel};



    public boolean isMatchable(Object discovery, BComponent database)
    {
        try
        {
            // A discovery matches when any of its types matches the database component. An
            // exception is printed and counted as no match.
            MgrTypeInfo[] types = toTypes(discovery);
            for (int i=0; i<types.length; ++i)
                if (types[i].isMatchable(database))
                    return true;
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

        // The argument is ignored, so every discovery yields exactly one type.
        TypeInfo[] typeInfos = new TypeInfo[1];
        typeInfos[0] = BDiscoveredNanoObject.TYPE.getTypeInfo();
        return MgrTypeInfo.makeArray(typeInfos);
    }

    public boolean isExisting(Object dis, BComponent comp)
    {

        // Always false, so no discovered device is ever shown as already present.
        return false;
    }

    public void toRow(Object dis, MgrEditRow row) throws Exception
    {
        BDiscoveredNanoObject object = (BDiscoveredNanoObject) dis;
        MgrModel model = mgr.getModel();
        // Any model that is not BDeviceDiscoverManager's DiscoverModel is cast to
        // BBacnetDeviceManager's DiscoverModel, so a third model type throws ClassCastException.
        MgrColumn name = model instanceof BDeviceDiscoverManager.DiscoverModel
            ? ((BDeviceDiscoverManager.DiscoverModel) model).name
            : ((BBacnetDeviceManager.DiscoverModel) model).name;

        // Only the name cell is set, taken from the "DEVICENAME" entry.
        row.setCell(name, object.get("DEVICENAME"));

    }

    public void jobComplete(BJob job)
    {
        // The base completion handling runs before the nano-specific refresh.
        super.jobComplete(job);
        job.getType();

        // Only discover jobs refresh the table and data; other jobs get just the base handling.
        if (job instanceof BNanoDiscoverJob) {
            // Columns are refreshed before the roots are replaced, so the new rows load into the
            // current columns.
            updateLearnColumns();
            updateLearnData();

        }
    }


    ///////////////////////////////////////////////////////////////////
// Utils
///////////////////////////////////////////////////////////////////
    void updateLearnData()
    {
        // The learn's job is cast to BNanoDiscoverJob; a null job skips the update.
        BNanoDiscoverJob temp = (BNanoDiscoverJob) mgr.getLearn().getJob();
        if (temp != null){
            BDiscoveredNanoObjects discoveredNanoObjects = temp.getDiscoveredObjects();
            if(discoveredNanoObjects != null){
                // The array is sized from length() and filled in the same index order as the job's
                // list.
                BDiscoveredNanoObject[] objs = new BDiscoveredNanoObject[discoveredNanoObjects.length()];
                for(int i = 0; i < discoveredNanoObjects.length(); i++){
                    objs[i] = discoveredNanoObjects.getItem(i);
                }
                mgr.getLearn().updateRoots(objs);
            }
        }
    }

    void updateLearnColumns()
    {
        mgr.getLearn().updateTable();
        // init runs after updateTable, on the already refreshed table.
        mgr.getLearn().init();
    }

    protected BLearnTable makeTable()
    {
        return new BNanoLearnTable(this);
    }

    public final int getColumnIndex(MgrColumn col)
    {
        MgrColumn[] cols = getColumns();
        // Columns are compared by identity, not equals.
        for (int i=0; i<cols.length; ++i)
            if (col == cols[i]) return i;
        // A column that is not in the current set throws instead of returning -1.
        throw new IllegalArgumentException("MgrColumn not found in getColumns()");
    }
}
