/*
 * Changes double-click handling in the data-point table so that equipment rows are loaded into the
 * manager, while every other row keeps the folder controller's default behaviour.
 */
package com.prirara.nE2Link.ui.viewManagers.dataPoint;

import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.ui.viewManagers.base.NanoFolderController;

import javax.baja.sys.BComponent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.folder.BFolderManager;

public class NanoDataPointViewController extends NanoFolderController
{
    public NanoDataPointViewController(BFolderManager manager)
    {
        super(manager);
    }

    @Override
    public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
    {
        BComponent comp = table.getComponentModel().getComponentAt(row);
        // An equipment row is loaded with the manager's current context and returns early, so the
        // default double-click handling never runs for it.
        if(comp instanceof BNanoEquipment)
        {
            getManager().doLoadValue(comp, getManager().getCurrentContext());
            return;
        }
        super.cellDoubleClicked(table, event, row, col);
    }
}
