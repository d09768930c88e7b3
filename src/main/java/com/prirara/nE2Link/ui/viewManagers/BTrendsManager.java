/*
 * A Workbench manager view for nE2Link components that lists trend settings, one table row per
 * component. The model turns the view's current value into a tree root and walks it with
 * resolveDeep. It keeps each component that passes accept and grants the current context operator
 * read, subscribes those components and then sets them as table rows. The controller clears the
 * inherited new command's flags and adds a "Clear Data Trends" command. isGoodComponent accepts
 * applications and equipment outright, and accepts a plain component only when one of its children
 * has "Trend" in its name.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoFolder;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(agent = @AgentOn(types = {"nE2Link:NanoComponent"}, defaultAgent = AgentOn.Preference.PREFERRED))

public class BTrendsManager extends BSharedManager {
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BTrendsManager.class);

    protected BObject reloadComponent;


    /**
     * Default Constructor
     */
    public BTrendsManager() {
        // Both inherited fields start empty, so no type ids and no Nano names are set up for
        // adding.
        typeIdsList = new ArrayList<>();
        typeNanoNameForAdd = new String[] {};
    }

    public void doLoadValue(BObject obj, Context cx)
    {
        // The base load runs before the event registration; obj is cast to BComponent, so any
        // other BObject throws ClassCastException here.
        super.doLoadValue(obj, cx);
        registerForComponentEvents((BComponent)obj);
    }

    protected MgrModel makeModel() { return new TrendsModel(this); }

    protected MgrController makeController() {
        return new TrendController(this);
    }


    class TrendController extends PointController {
        public final MgrCommand clearTrendsData;
        public TrendController(BPointManager mgr) {
            super(mgr);
            // Sets every flag on the inherited new command to zero.
            newCommand.setFlags(0);
            // The command is built on the same manager that is passed to the base controller.
            clearTrendsData = new MgrCommand(mgr, "Clear Data Trends");
        }
    }

    class TrendsModel extends PointModel {
        protected BMgrTable makeTable() {return new BNanoMgrTable(this);}
        public TrendsModel(BTrendsManager manager) {
            super(manager);
        }
        @Override
        protected String makeTableTitle() { return BTrendsManager.TYPE.getDisplayName(null); }
        @Override
        public boolean accept(BComponent component) {
            // Every component is accepted, so the operator-read permission check in load is the
            // only per-row filter.
            return true;
        }

        protected MgrColumn[] makeColumns() {
            // "Name" is the only column built without a pattern string and with the extra true
            // argument. The others pass an escaped-dot pattern that names a Trends.Trend or
            // BACnet.BacnetTrendLog library entry.
            return new MgrColumn[] {
                    new NanoPropColumn("Name", "nanoName", "valueValueToString, valueToString, toString", 1, true),
                    new NanoPropColumn("Trend Name", "trendName","valueToString", "Library\\.Trends\\.Trend", 4),
                    new NanoPropColumn("Status", "trendStatus","valueValueToString, valueToString", "Library\\.Trends\\.Trend", 4),
                    new NanoPropColumn("Enabled", "enabled","valueToString", "Library\\.Trends\\.Trend", 1),
                    new NanoPropColumn("Sampling Mode", "samplingMode","valueValueToString, valueToString, toString", "Library\\.Trends\\.Trend", 1),
                    new NanoPropColumn("Expose on Bacnet", "expose","valueToString", "Library\\.BACnet\\.BacnetTrendLog", 1),
                    new NanoPropColumn("Bacnet Object id", "objectId","valueToString", "Library\\.BACnet\\.BacnetTrendLog", 4),
                    new NanoPropColumn("Stop When Full", "stopWhenFull", "valueToString", "Library\\.Trends\\.Trend", 1),
                    new NanoPropColumn("Sampling Interval", "samplingInterval", "valueToString", "Library\\.Trends\\.Trend", 3),
                    new NanoPropColumn("Deadband", "deadband", "valueToString", "Library\\.Trends\\.Trend", 3)
            };
        }

        public Type[] getIncludeTypes()
        {
            // Four types are included: component, application, extension and folder.
            return new Type[] {BNanoComponent.TYPE, BNanoApplication.TYPE, BNanoExtension.TYPE, BNanoFolder.TYPE};
        }
        public void load(BComponent target)
        {
            // accepted collects only the components that pass the filter, so the table never shows
            // unreadable ones.
            Array<BComponent> accepted = new Array<BComponent>(BComponent.class);
            ComponentTableModel model = getTable().getComponentModel();
            BNanoBaseComponent treeTarget;
            // An equipment target is used as the root directly. Any other target must be a
            // BNanoBaseComponent, or the casts on the next lines throw.
            if(!(target instanceof BNanoEquipment)) {
                // resolve the current value relative to the device's Applications folder
                BNanoBaseComponent appsFolder = (BNanoBaseComponent)(((BNanoBaseComponent) target).getNe2DeviceExt().getNanoComponentByName(BString.make("Applications")));
                // The result of the ord lookup is cast, so it must resolve to a
                // BNanoBaseComponent.
                treeTarget = (BNanoBaseComponent)appsFolder.getOrdInSpace().get(getManager().getCurrentValue());
            }else{
                treeTarget = (BNanoBaseComponent) target;
            }
            // The resolved root is stored in the inherited realTarget field before any rows are
            // filtered.
            realTarget = treeTarget;
            BComponent[] temp = resolveDeep(treeTarget);
            // When resolveDeep returns null the method returns at once, so the old rows and
            // selection stay as they were.
            if(temp == null)
                return;
            for(int i = 0; i < temp.length; i++)
                if(accept(temp[i])
                        && temp[i].getPermissions(getManager().getCurrentContext()).hasOperatorRead())
                    accepted.add(temp[i]);
            // trim yields an array of exactly the accepted components; for example, 5 resolved
            // components with 2 unreadable give 3 rows.
            temp = accepted.trim();
            // The rows are subscribed against the root before the table shows them, and the
            // selection is cleared so no stale row stays selected.
            subscribe(temp, treeTarget);
            getTable().getSelection().deselectAll();
            model.setRows(temp);
        }

        @Override
        protected boolean isGoodComponent(BNanoBaseComponent temp){
            if(temp instanceof BNanoApplication)
                return true;
            if(temp instanceof BNanoEquipment)
                return true;
            if(temp instanceof BNanoComponent) {
                BComponent[] extensions = temp.getChildComponents();
                for(int i = 0; i < extensions.length; i++){
                    // The match is case-sensitive: a child named "Trend1" or "OATrend" qualifies,
                    // but "trendLog" does not.
                    if(extensions[i].getName().contains("Trend"))
                        return true;
                }
                return false;
            }

            // Components that are not applications, equipment or plain components are judged by
            // the base class.
            return super.isGoodComponent(temp);
        }
    }
}
