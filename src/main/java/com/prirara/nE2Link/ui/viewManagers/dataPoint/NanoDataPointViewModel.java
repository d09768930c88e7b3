/*
 * Decides which components appear as rows in the data-point table and returns the column set
 * chosen by the manager. accept admits applications, equipment directly under the target or under
 * an application that sits under the target, and binary, analog and multistate data points whose
 * ancestors reach the target before any equipment. Parents of accepted points are remembered, so
 * later siblings are accepted without walking up the tree again.
 */
package com.prirara.nE2Link.ui.viewManagers.dataPoint;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.ui.viewManagers.base.NanoFolderModel;

import java.util.ArrayList;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.folder.BFolderManager;

public class NanoDataPointViewModel extends NanoFolderModel
{
    /**
     * Parents of data points already accepted; the shown code only adds to this list, so a parent
     * registered once keeps matching for the life of the model.
     */
    private final ArrayList<BComplex> registeredParents = new ArrayList<>();
    private final MgrColumn[] columns;
    public NanoDataPointViewModel(BFolderManager manager, MgrColumn[] columns) {
        super(manager);
        this.columns = columns;
    }

    @Override
    protected MgrColumn[] makeColumns()
    {
        return this.columns;
    }

    @Override
    public boolean accept(BComponent component)
    {
        if(!super.accept(component)) return false;

        if(component instanceof BNanoApplication) return true;
        if(component instanceof BNanoEquipment && shouldShowEquipment((BNanoEquipment)component)) return true;
        boolean result;

        switch (((BNanoBaseComponent)component).getOriginNameFromLibrary())
        {
            case "Library.Core.BinaryDataPoint":
            case "Library.Core.AnalogDataPoint":
            case "Library.Core.MultistateDataPoint":
                result = shouldBeDisplayed(component);
                // contains compares with equals, so each parent is registered at most once.
                if(result && !this.registeredParents.contains(component.getParent())) this.registeredParents.add(component.getParent());
                return result;

            default: return false;
        }
    }

    private boolean shouldShowEquipment(BNanoEquipment comp)
    {
        if(comp.getParent().equals(getTarget())) return true;
        // For example, equipment under application A, where A sits directly under the target, is
        // shown; equipment two applications deep is not.
        if(comp.getParent() instanceof BNanoApplication && comp.getParent().getParent().equals(getTarget())) return true;

        return false;
    }

    private boolean shouldBeDisplayed(BComponent comp)
    {
        BComplex parent = comp.getParent();
        if(parent == null) return false;
        if(this.registeredParents.contains(parent) || parent.equals(getTarget())) return true;

        //need to go up the hierarchy
        int count = 0;
        BComplex up = parent;
        // Example: for a point under folder X, where X sits under target T, the first pass checks
        // X, moves up to T and returns true. The walk stops at the first equipment, at a non-Nano
        // ancestor, or after 11 levels.
        while(up instanceof BNanoBaseComponent)
        {
            if(count > 10) return false; //in order to avoid the infinite loop
            count += 1;

            if(up.equals(getTarget())) return true; //we reached our target, so we can stop
            if(up instanceof BNanoEquipment) return false; //we exceeded, so it shouldn't be displayed
            up = up.getParent();
        }

        //if we ever reach here, it means it shouldn't be displayed
        return false;
    }
}
