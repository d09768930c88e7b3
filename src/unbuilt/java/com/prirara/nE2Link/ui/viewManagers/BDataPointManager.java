/*
 * Provides a Workbench manager view on Nano containers and components that lists data points in a
 * flat table. The model's load picks a base component from the target and collects its descendants
 * with a BQL query. It drops extensions and the rows under each equipment, keeps only rows the
 * user may read at operator level, and subscribes their parents before filling the table. The
 * controller opens folder-typed rows in this same view when they are double-clicked, and the
 * columns shown depend on the device's software version.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoApplicationContainer;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderController;
import javax.baja.workbench.mgr.folder.FolderModel;

/**
 * Registers this view as an agent on the two listed nE2Link types, so it is offered when one of
 * them is opened in Workbench.
 */
@NiagaraType(
        agent = @AgentOn(
                types = {"nE2Link:NanoContainer",
                 "nE2Link:NanoComponent"} 
        )
)
public class BDataPointManager extends BSharedManager
{
    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDataPointManager.class);

    public BDataPointManager()
    {
        typeIdsList = new ArrayList<>();
        // Library type names are stored as plain strings in a field inherited from the shared base
        // manager.
        typeNanoNameForAdd = new String[] { "Library.Core.Application", "Library.Core.Equipment",
                "Library.Core.BinaryDataPoint", "Library.Core.AnalogDataPoint",
                "Library.Core.MultistateDataPoint" };

    }

    @Override
    public void doLoadValue(BObject obj, Context cx)
    {
        super.doLoadValue(obj, cx);

        // Runs after the base load, so the table's container follows the current target every time
        // a new value is loaded.
        getModel().getTable().setContainer(getTarget());
    }

    @Override
    protected MgrModel makeModel()
    {
        return new DataPointModel(this);
    }

    @Override
    protected MgrController makeController()
    {
        return new DataPointController(this);
    }

    class DataPointController extends BSharedManager.PointController
    {
        public DataPointController(BPointManager manager)
        {
            super(manager);
            newCommand.setFlags(0);
            createLibraryIdsList();
        }

        /**
         * A row opens in this manager only if its component is one of the model's folder types and
         * a Workbench shell is available. Any other double-click falls back to the inherited
         * behaviour.
         */
        @Override
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
        {
            FolderModel model = (FolderModel) getManager().getModel();
            Type[] folderTypes = ((BSharedManager.PointModel) model).getFolderTypes();

            BComponent comp = getTable().getComponentAt(row);
            BWbShell shell = (BWbShell) getManager().getWbShell();
            if (comp != null && Arrays.stream(folderTypes).anyMatch(type -> comp.getType().is(type))
                    && shell != null)
            {
                // Open the folder in this same manager view by appending the view to its nav ord
                BOrd ord = BOrd.make(comp.getNavOrd().toString() + "|view:nE2Link:DataPointManager");
                // For example, a nav ord "station:|slot:/A/B" becomes
                // "station:|slot:/A/B|view:nE2Link:DataPointManager" before the hyperlink is
                // followed.
                shell.hyperlink(new HyperlinkInfo(ord, event));
            }
            
            else
            {
                super.cellDoubleClicked(table, event, row, col);
            }

        }
    }

    class DataPointModel extends BSharedManager.PointModel
    {
        public DataPointModel(BDataPointManager manager)
        {
            super(manager);
            // Initial values only; load resets pointFolderType on every call, depending on the
            // kind of target.
            pointFolderType = BNanoContainer.TYPE;
            pointFolderTypes = new Type[] { BNanoContainer.TYPE, BNanoEquipment.TYPE };

        }

        @Override
        protected String makeTableTitle()
        {
            return BDataPointManager.TYPE.getDisplayName((Context) null);
        }

        @Override
        public Type getBaseNewType()
        {
            return BNanoApplication.TYPE;
        }

        @Override
        public Type[] getIncludeTypes()
        {
            // resolveDeep joins these three types into the from clause of its BQL query, so only
            // instances of them can become rows.
            return new Type[] { BNanoFolder.TYPE, BNanoComponent.TYPE, BNanoApplication.TYPE };
        }

        @Override
        public void load(BComponent target)
        {
            BNanoBaseComponent baseComponent;
            if (target instanceof BNanoApplicationContainer)
            {
                pointFolderType = BNanoContainer.TYPE;
                baseComponent = (BNanoBaseComponent) ((BNanoBaseComponent) target).getNe2DeviceExt()
                .getNanoComponentByName(BString.make("Applications"));
                // The base used for the query is the component that the target's ord in space
                // resolves to against the manager's current value.
                baseComponent = (BNanoBaseComponent) ((BOrd) target.getOrdInSpace())
                        .get(getManager().getCurrentValue());
            }
            else
            {
                // Any other target is itself the base, and equipment becomes the point folder
                // type.
                pointFolderType = BNanoEquipment.TYPE;
                baseComponent = (BNanoBaseComponent) target;
            }

            ((FolderController) getManager().getController()).allDescendants.setSelected(true);

            Array<BComponent> accepted = new Array(BComponent.class);

            ComponentTableModel table = (ComponentTableModel) getTable().getComponentModel();

            BComponent[] rowsTable;
            rowsTable = resolveDeep(baseComponent);
            // Subscription happens before filtering, so the parents of rows later rejected are
            // still registered for events.
            this.subscribe(rowsTable, baseComponent);

            for (int i = 0; i < rowsTable.length; ++i)
            {
                // A row is kept only if accept approves it and the current context grants operator
                // read on it.
                if (accept(rowsTable[i])
                        && rowsTable[i].getPermissions(getManager().getCurrentContext())
                        .hasOperatorRead())
                {
                    accepted.add(rowsTable[i]);
                }
            }

            rowsTable = (BComponent[]) accepted.trim();
            // The selection is cleared before the rows are replaced, so old selected indices
            // cannot point at different components.
            getTable().getSelection().deselectAll();
            table.setRows(rowsTable);

        }

        /**
         * Returns the direct child components of target whose property is not hidden.
         * nextComponent advances only over component-valued properties, so the cast to BComponent
         * holds.
         */
        private BComponent[] resolveChilds(BComponent target)
        {
            Array<BComponent> acc = new Array(BComponent.class);

            SlotCursor<Property> c = target.getProperties();
            while (c.nextComponent())
            {
                Property prop = c.property();
                BComponent comp = (BComponent) c.get();

                if (!Flags.isHidden(target, prop))
                {
                    acc.add(comp);
                }
            }
            return (BComponent[]) (BComponent[]) acc.trim();
        }

        /**
         * Builds "bql:select slotPath from " followed by each include type's string form, with ",
         * " only between entries. It then walks the result rows in order and keeps the ords of
         * rows to show.
         */
        private BComponent[] resolveDeep(BComponent target)
        {
            String bql = "bql:select slotPath from ";

            for (int i = 0; i < getIncludeTypes().length; ++i)
            {
                if (i > 0)
                    bql += ", ";
                bql += getIncludeTypes()[i];
            }

            BITable<BObject> result = (BITable) BOrd.make(bql).get(target);
            try (TableCursor<BObject> cursor = result.cursor())
            {
                ArrayList<BOrd> ords = new ArrayList<BOrd>();

                // The query selects only slotPath, so the first column holds each row's path.
                Column colPath = result.getColumns().get(0);
                int skipCounter = 0;
                boolean lock = false;
                while (cursor.next())
                {
                    // Each path is resolved relative to target, the same base the query ran
                    // against.
                    BOrd ord = BOrd.make(cursor.cell(colPath).toString());

                    try
                    {
                        BNanoBaseComponent temp = (BNanoBaseComponent) ord.resolve(target).getComponent();

                        // skip extensions
                        if (temp instanceof BNanoExtension)
                        {
                            // Extension rows are dropped without touching skipCounter, so they
                            // never use up a skipped slot.
                            continue;
                        }
                        // Skipping works by counting rows, so it matches an equipment's
                        // descendants only while they come right after the equipment row.
                        if (skipCounter == 0)
                        {
                            if (temp instanceof BNanoEquipment)
                            {
                                // The equipment row is listed, but its descendants are skipped:
                                // skipCounter counts the rows still to skip. lock marks that the
                                // equipment's own children are already counted, so they are not
                                // added again below.
                                skipCounter = ((BNanoBaseComponent[]) temp
                                        .getChildren(BNanoBaseComponent.class)).length + 1;
                                lock = true;
                            }
                            

                            // If the equipment itself is rejected, the decrement here stands in
                            // for its own row. Its children stay counted and are still skipped.
                            if (isGoodComponent(temp) == false)
                            {
                                if (lock)
                                {
                                    skipCounter--;
                                    lock = false;
                                }
                                continue;
                            }

                            ords.add(ord);
                        }
                        // Trace: equipment with 3 children gives skipCounter 4 and lock true. It
                        // is listed, then this block lowers the counter to 3 without adding
                        // children, and the next 3 rows are skipped, each lowering it by one.
                        if (skipCounter > 0)
                        {
                            // nested folders and equipment extend the skipped range by their children
                            if (!lock && (temp instanceof BNanoFolder || temp instanceof BNanoEquipment))
                            {
                                skipCounter += ((BNanoBaseComponent[]) temp
                                        .getChildren(BNanoBaseComponent.class)).length;
                            }
                            // Each row inside the skipped range uses up one count. Clearing lock
                            // lets later nested folders and equipment add their own children.
                            skipCounter--;
                            lock = false;
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

                // All kept ords are resolved in one batch against target, and the returned
                // components keep the order of ords.
                BComponent[] res = new BatchResolve((BOrd[]) ords.toArray(new BOrd[ords.size()]))
                        .resolve(target).getTargetComponents();
                return res;
            }
        }
        
        /**
         * Registers target and the parent of each row for component events, each at most once for
         * the life of this model. The subscription map outlives a single load, so reloading the
         * same folder registers nothing new.
         */
        private void subscribe(BComponent[] rows, BComponent target)
        {
            BAbstractManager mgr = getManager();
            Array<BComponent> list = new Array(BComponent.class);
            // A null target or parent is never added, and a component already in the map is not
            // registered a second time.
            if ((subscription.get(target) == null) && (target != null)) {
                list.add(target);
                subscription.put(target, target);
              }

              for (int i = 0; i < rows.length; i++) {
                BComponent p = (BComponent)rows[i].getParent();
                if ((subscription.get(p) == null) && (p != null)) {
                  list.add(p);
                  subscription.put(p, p);
                }
              }
              
              // With nothing new to register, the manager is not called at all.
              if(list.size() == 0) return;
              
              BComponent[] toSub = (BComponent[]) list.trim();
              // The depth comes from getSubscribeDepth, so events below the registered parents are
              // covered to that depth.
              int depth = getSubscribeDepth();
              mgr.registerForComponentEvents(toSub, depth);
        }
        
        /**
         * Used as a set: each key maps to itself, and only the presence of a key matters.
         */
        HashMap<BComponent, BComponent> subscription = new HashMap<BComponent,BComponent>();
        
        @Override
        protected MgrColumn[] makeColumns()
        {
            // The version check asks the target's device software manager, so the target must be a
            // BNanoBaseComponent with a device extension. Newer software adds the Configuration
            // Data column; otherwise the same eight columns are returned.
            if(((BNanoBaseComponent)this.getTarget()).getNe2DeviceExt().getSoftwareManager().versionGreaterThan("1.7.0.9381"))
            return new MgrColumn[] { new MgrColumn.Name(),
                    new NanoPropColumn("Description", "description",
                            "valueValueToString, valueToString, toString", 4),
                            new NanoPropColumn("Out", "out",
                            		"valueValueToString, valueToString, toString", 4),
                    new NanoPropColumn("Enabled", "enabled", "valueToString", 1),
                    new NanoPropColumn("Bacnet Expose", "expose", "valueToString",
                            "Library\\.BACnet\\.Bacnet.*Point", 1),
                    new NanoPropColumn("Bacnet Object Id", "objectId", "valueToString",
                            "Library\\.BACnet\\.Bacnet.*Point", 4),
                    new NanoPropColumn("Modbus Expose", "expose", "valueToString",
                            "Library\\.Modbus\\.Modbus.*Point", 1),
                    new NanoPropColumn("Modbus Address", "address", "valueToString",
                            "Library\\.Modbus\\.Modbus.*Point", 4),
                    new NanoConDataSerMgrColumnString("Configuration Data", 4) };
            else
                return new MgrColumn[] { new MgrColumn.Name(),
                        new NanoPropColumn("Description", "description",
                                "valueValueToString, valueToString, toString", 4),
                                new NanoPropColumn("Out", "out",
                                		"valueValueToString, valueToString, toString", 4),
                        new NanoPropColumn("Enabled", "enabled", "valueToString", 1),
                        new NanoPropColumn("Bacnet Expose", "expose", "valueToString",
                                "Library\\.BACnet\\.Bacnet.*Point", 1),
                        new NanoPropColumn("Bacnet Object Id", "objectId", "valueToString",
                                "Library\\.BACnet\\.Bacnet.*Point", 4),
                        new NanoPropColumn("Modbus Expose", "expose", "valueToString",
                                "Library\\.Modbus\\.Modbus.*Point", 1),
                        new NanoPropColumn("Modbus Address", "address", "valueToString",
                                "Library\\.Modbus\\.Modbus.*Point", 4)};
        }
    }
}
