/*
 * The learn pane of the BACnet point manager, which lists objects found by a BNanoDiscoverJob in
 * name, object id, object type, type and value columns. When a discover job completes, it
 * refreshes and re-initialises the learn table and then loads the job's discovered objects as the
 * learn roots. Every discovery maps to the single BDiscoveredNanoObject type, and none is ever
 * reported as existing.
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
import javax.baja.workbench.mgr.MgrTypeInfo;

public class NanoBacnetObjectLearn extends MgrLearn {

    public NanoBacnetObjectLearn(BBacnetPointManager manager)
    {
        super(manager);
        this.mgr = manager;
    }


    /**
     * toRow reads the point model through this field, and the update helpers reach the learn pane
     * through it.
     */
    BBacnetPointManager mgr;

    protected final BWidget makeJobBar()
    {
        return new BJobBar();
    }

    protected MgrColumn[] makeColumns() { return dcols; }

    public void setColumns(MgrColumn[] columns)
    {
        this.dcols = columns;
    }



    protected boolean jobComplete;


    /**
     * Each column reads the discovered object's entry under an upper-case key such as "OBJECTID".
     */
    public BSharedManager.NanoPropColumn name =new BSharedManager.NanoPropColumn("Name","NAME", "toString", 4);
    public BSharedManager.NanoPropColumn objectId =new BSharedManager.NanoPropColumn("Object Id","OBJECTID", "toString", 4);
    public BSharedManager.NanoPropColumn objectType =new BSharedManager.NanoPropColumn("Object Type","OBJECTTYPE", "toString", 4);
    public BSharedManager.NanoPropColumn type =new BSharedManager.NanoPropColumn("Type","TYPE", "toString", 4);
    public BSharedManager.NanoPropColumn value =new BSharedManager.NanoPropColumn("Value","VALUE", "toString", 4);
    /**
     * The default column order; setColumns can replace it.
     */
    MgrColumn[] dcols = new MgrColumn[] {name,objectId,objectType, type, value};



    public boolean isMatchable(Object discovery, BComponent database)
    {
        try
        {
            // A discovery matches when any of its types matches the database component. Exceptions
            // are printed and counted as no match.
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

        // Always false, so no discovered object is ever shown as already present.
        return false;
    }

    public void toRow(Object dis, MgrEditRow row) throws Exception
    {
        // Each discovery must be a BDiscoveredNanoObject, and the manager's model must be a
        // BacnetPointModel, or a cast throws.
        BDiscoveredNanoObject object = (BDiscoveredNanoObject) dis;
        // Only the name cell is filled, from the object's "NAME" key.
        BBacnetPointManager.BacnetPointModel model = (BBacnetPointManager.BacnetPointModel) mgr.getModel();

        row.setCell(model.name, object.get("NAME"));

    }

    public void jobComplete(BJob job)
    {
        // The base completion handling runs before the nano-specific refresh.
        super.jobComplete(job);
        job.getType();

        // Only discover jobs trigger the column and data refresh, with the columns refreshed
        // first.
        if (job instanceof BNanoDiscoverJob) {
            updateLearnColumns();
            updateLearnData();

        }
    }


    ///////////////////////////////////////////////////////////////////
// Utils
///////////////////////////////////////////////////////////////////
    void updateLearnData()
    {
        // The learn's job is cast to BNanoDiscoverJob; a null job, or a job with no discovered
        // objects, leaves the roots unchanged.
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
        // Columns are compared by identity, and a column that is not in the current set throws
        // IllegalArgumentException.
        for (int i=0; i<cols.length; ++i)
            if (col == cols[i]) return i;
        throw new IllegalArgumentException("MgrColumn not found in getColumns()");
    }
}
