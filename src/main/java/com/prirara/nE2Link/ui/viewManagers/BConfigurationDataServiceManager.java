/*
 * Builds the manager view, preferred on nano components, for a device's applications and
 * equipment, with load, save and clear configuration commands. Each command invokes an action of
 * that name on the manager's target. The model loads its rows from one of two places: the device's
 * Applications component, or an equipment component when one is the target. It lists every
 * descendant that passes accept and grants operator read, subscribes to them and sets them as
 * rows. Double-clicking an equipment row reloads the table with that equipment instead of opening
 * it. Events whose value is a nano extension also reload the table.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.BFolderManager;

@NiagaraType(
        agent = @AgentOn(
                types = {"nE2Link:NanoComponent"},
                defaultAgent = AgentOn.Preference.PREFERRED
        )
)

public class BConfigurationDataServiceManager extends BSharedManager {

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BConfigurationDataServiceManager.class);

    class ConfigurationDataServiceController extends PointController {

        Lexicon lex = Lexicon.make(BFolderManager.class);

        public final MgrController.MgrCommand clearConfiguration;
        public final MgrController.MgrCommand saveConfiguration;
        public final MgrController.MgrCommand loadConfiguration;

        public ConfigurationDataServiceController(BPointManager manager) {
            super(manager);
            // Zero flags turn off the new and edit commands in this view.
            newCommand.setFlags(0);
            edit.setFlags(0);

            // Each command's label comes from the device Ne2 extension's lexicon. Its constructor
            // casts the owner to this manager, so the manager passed in must be one.
            clearConfiguration = new ClearConfiguration(manager);
            clearConfiguration.setFlags(15);
            saveConfiguration = new SaveConfiguration(manager);
            saveConfiguration.setFlags(15);
            loadConfiguration = new LoadConfiguration(manager);
            loadConfiguration.setFlags(15);
            createLibraryIdsList();
        }

        @Override
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {
            // Needs a workbench shell. Equipment rows reload the model in place and are remembered
            // in reloadComponent. Application rows do nothing, and any other row opens its own
            // view.
            BComponent component = table.getComponentAt(row);
            BWbShell shell = table.getManager().getWbShell();
            if (shell != null) {
                if (component instanceof BNanoEquipment) {
                    table.getManager().getModel().load(component);
                    reloadComponent = component;
                }
                else if (!(component instanceof BNanoApplication)) {
                    shell.hyperlink(new HyperlinkInfo(component.getNavOrd(), event));
                }
            }
        }

        protected MgrController.IMgrCommand[] makeCommands()
        {
            // The three configuration commands and allDescendants come before the base commands.
            return append(new MgrController.IMgrCommand[] { allDescendants, loadConfiguration, saveConfiguration, clearConfiguration }, super.makeCommands());
        }

        public CommandArtifact doClearConfiguration()
                throws Exception
        {
            // Clear, save and load each invoke a target action with the matching name.
            invokeDynamicActions("ClearConfigurationData");
            return null;
        }

        public CommandArtifact doSaveConfiguration()
                throws Exception
        {
            invokeDynamicActions("SaveConfigurationData");
            return null;
        }

        public CommandArtifact doLoadConfiguration()
                throws Exception
        {
            invokeDynamicActions("LoadConfigurationData");
            return null;
        }

        class ClearConfiguration
                extends MgrController.MgrCommand
        {
            ClearConfiguration(BWidget owner)
            {
                super(owner, ((BNanoComponent)((BConfigurationDataServiceManager)owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationClear");
            }

            public CommandArtifact doInvoke()
                    throws Exception
            {
                return doClearConfiguration();
            }
        }

        class SaveConfiguration
                extends MgrController.MgrCommand
        {
            SaveConfiguration(BWidget owner)
            {
                super(owner, ((BNanoComponent)((BConfigurationDataServiceManager)owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationSave");
            }

            public CommandArtifact doInvoke()
                    throws Exception
            {
                return doSaveConfiguration();
            }

            /**
             * Merging with another command keeps this one unchanged.
             */
            public Command doMerge(Command c)
            {
                return this;
            }
        }

        class LoadConfiguration
                extends MgrController.MgrCommand
        {
            LoadConfiguration(BWidget owner)
            {
                super(owner, ((BNanoComponent)((BConfigurationDataServiceManager)owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationLoad");
            }

            public CommandArtifact doInvoke()
                    throws Exception
            {
                return doLoadConfiguration();
            }

            public Command doMerge(Command c)
            {
                return this;
            }
        }

        /**
         * The action is looked up by name on the manager's target and invoked with no argument.
         * Any exception, including one caused by a missing action, is printed and not rethrown, so
         * the command still returns null.
         */
        private void invokeDynamicActions(String actionsName) {

            try {

                Action dynamicAction = getManager().getTarget().getAction(actionsName);

                getTarget().invoke(dynamicAction, null);
            } catch (Exception e) {
                System.err.println("Error invoking action: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    class ConfigurationDataPointModel extends PointModel {
        @Override
        protected BMgrTable makeTable()
        {
            return new BNanoMgrTable(this);
        }

        public ConfigurationDataPointModel(BConfigurationDataServiceManager manager) { super(manager); }

        @Override
        protected String makeTableTitle() {
            return BConfigurationDataServiceManager.TYPE.getDisplayName(null);
        }

        @Override
        public Type getBaseNewType()
        {
            return BNanoApplication.TYPE;
        }

        @Override
        protected MgrColumn[] makeColumns() {
            return new MgrColumn[]{
                    new MgrColumn.Name(),
                    new NanoPropColumn("Description","description","valueValueToString, valueToString, toString", 1),
                    new NanoPropColumn("Out","out","valueValueToString, valueToString, toString", 4),
                    new NanoConDataSerMgrColumnString("Configuration Data", 4),
            };
        }

        @Override
        public void load(BComponent target) {

            // Rows that pass both checks are collected here before being turned into an array.
            Array<BComponent> accepted = new Array(BComponent.class);

            ComponentTableModel table = (ComponentTableModel) getTable().getComponentModel();

            BNanoBaseComponent baseComponent;

            // anything but an equipment shows the contents of the device's Applications component
            if(!(target instanceof BNanoEquipment))
            {
                // Any target that is not equipment shows the device's component named
                // Applications. That component is resolved again through its ord, relative to the
                // manager's current value.
                baseComponent = (BNanoBaseComponent)((BNanoBaseComponent) target).getNe2DeviceExt()
                        .getNanoComponentByName(BString.make("Applications"));

                baseComponent = (BNanoBaseComponent) baseComponent.getOrdInSpace().get(getManager().getCurrentValue());

            }
            else
                baseComponent = (BNanoBaseComponent)target;

            // realTarget records the component whose contents are shown, which may differ from the
            // target passed in.
            realTarget = baseComponent;
            BComponent[] rowsTable = resolveDeep(baseComponent);
            // When resolveDeep returns null, the method returns early and the table keeps its
            // previous rows.
            if (rowsTable == null)
            {
                return;
            }
            for (int i = 0; i < rowsTable.length; i++) {
                if (accept(rowsTable[i]))
                {
                    // A row must pass accept and grant operator read in the manager's current
                    // context.
                    if (rowsTable[i].getPermissions(getManager().getCurrentContext()).hasOperatorRead())
                    {
                        accepted.add(rowsTable[i]);
                    }
                }
            }
            rowsTable = (BComponent[]) accepted.trim();
            // The rows are subscribed under the base component and the selection is cleared before
            // the new rows are set.
            subscribe(rowsTable, baseComponent);
            getTable().getSelection().deselectAll();
            table.setRows(rowsTable);
        }

        /**
         * Unlike resolveDeep, this returns only direct child components whose property is not
         * hidden.
         */
        private BComponent[] resolveFlat(BComponent target)
        {
            Array<BComponent> acc = new Array(BComponent.class);
            SlotCursor<Property> c = target.getProperties();
            // nextComponent steps only over properties whose value is a component, so the cast
            // below holds.
            while (c.nextComponent())
            {
                Property prop = (Property)c.property();
                BComponent comp = (BComponent)c.get();
                if (!Flags.isHidden(target, prop)) {
                    acc.add(comp);
                }
            }
            return (BComponent[])acc.trim();
        }

    }

    public BConfigurationDataServiceManager()
    {typeIdsList  = new ArrayList<>();
        // Assigns the static shared list of addable library names: application, equipment and the
        // three data point kinds.
        typeNanoNameForAdd = new String[]{
                "Library.Core.Application",
                "Library.Core.Equipment",
                "Library.Core.BinaryDataPoint",
                "Library.Core.AnalogDataPoint",
                "Library.Core.MultistateDataPoint",
        };
    }

    @Override
    protected MgrModel makeModel() { return new ConfigurationDataPointModel(this); }

    @Override
    protected MgrController makeController() {
        return new ConfigurationDataServiceController(this);
    }



    public void doLoadValue(BObject obj, Context cx)
    {
        super.doLoadValue(obj, cx);
        // Registering for the loaded object's events is what lets handleComponentEvent reload the
        // table.
        registerForComponentEvents((BComponent)obj);

    }
    // Set by a double-click on an equipment row to the equipment shown.
    protected BObject reloadComponent;

    public void handleComponentEvent(BComponentEvent event)
    {
        // A value that is a nano extension reloads the model with the component it shows; the base
        // handler does not see that event.
        if(event.getValue() instanceof BNanoExtension)
        {
            // The reload reuses the model's current target.
            getModel().load(getModel().getTarget());
        }
        else
        {
            super.handleComponentEvent(event);
        }
    }
}
