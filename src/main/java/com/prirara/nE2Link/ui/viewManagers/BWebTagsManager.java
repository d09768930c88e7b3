/*
 * A manager view for nE2Link components that shows web and hs tag slots of data points as table
 * columns. Its controller contributes no commands, and the "Writable" column turns the raw tag
 * value into "True" or "False".
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.ui.viewManagers.base.BNanoFolderManager;
import com.prirara.nE2Link.ui.viewManagers.dataPoint.BNanoDataPointManagerBase;
import com.prirara.nE2Link.ui.viewManagers.dataPoint.NanoDataPointViewController;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;

@NiagaraType(agent = @AgentOn(types = {"nE2Link:NanoComponent"}, defaultAgent = AgentOn.Preference.PREFERRED))
public class BWebTagsManager extends BNanoDataPointManagerBase {
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BWebTagsManager.class);

    protected MgrController makeController() {
        return new WebTagsFolderController(this);
    }

    @Override
    protected MgrColumn[] getColumnsForView() {
        // SlotPath.escape turns the colon-bearing tag names, such as "web:expose", into legal slot
        // names, so each column reads the escaped slot.
        return new MgrColumn[]{
                new BSharedManager.NanoPropColumn("Name", "nanoName", "valueValueToString, valueToString, toString", 1, true),
                new BSharedManager.NanoPropColumn("Expose", SlotPath.escape("web:expose"), "valueValueToString, valueToString, toString", 4),
                new WritableTagColumn("Writable",SlotPath.escape("hs:writable"), "valueValueToString, valueToString, toString", 1),
                new BSharedManager.NanoPropColumn("Widget Type",SlotPath.escape("web:widgetType"), "valueValueToString, valueToString, toString", 1),
                new BSharedManager.NanoPropColumn("Min Value",SlotPath.escape("hs:minVal"), "valueValueToString, valueToString, toString", 1),
                new BSharedManager.NanoPropColumn("Max Value",SlotPath.escape("hs:maxVal"), "valueValueToString, valueToString, toString", 1),
                new BSharedManager.NanoPropColumn("Decimal Point",SlotPath.escape("web:decimalPoint"), "valueValueToString, valueToString, toString", 1),
                new BSharedManager.NanoPropColumn("Step",SlotPath.escape("web:step"), "valueValueToString, valueToString, toString", 1),
                new BSharedManager.NanoPropColumn("Order",SlotPath.escape("web:order"), "valueValueToString, valueToString, toString", 6)
        };
    }
    // Only the command list is overridden; all other controller behaviour comes from
    // NanoDataPointViewController.
    static class WebTagsFolderController extends NanoDataPointViewController
    {
        public WebTagsFolderController(BNanoFolderManager mgr)
        {
            super(mgr);
        }

        /**
         * The array is empty, so this controller adds no commands of its own.
         */
        protected IMgrCommand[] makeCommands()
        {
            return new IMgrCommand[] {
            };
        }
    }

    static class WritableTagColumn extends BSharedManager.NanoPropColumn
    {
        WritableTagColumn(String slotCaption, String slotName, String slotInfo, int flags)
        {
            super(slotCaption, slotName, slotInfo, flags);
        }

        @Override
        public String toDisplayString(Object rowObject, Object value, Context cx)
        {
            // a value containing "R" marks the tag as read-only
            try {
                // The check is case-sensitive: a value of "W" shows "True", while "R" or "RW"
                // shows "False".
                if(!value.toString().contains("R"))
                    return "True";
                else
                    return "False";
            } catch (Exception e) {
                // Any failure, such as a null value throwing on toString, shows "False".
                return "False";
            }

        }


    }


}
