/*
 * Provides a Workbench view on a Nano component that discovers devices and adds the chosen ones as
 * BACnet device components. The Discover command opens a parameter dialog, checks that the
 * network's status is OK, submits a discover job through the network's discover extension and
 * registers for that job's events. The manager's event handler then passes a successful job to the
 * learn side. The Add command takes the rows selected in the learn table, drops devices whose id
 * already exists, gives the rest unique names and submits them with the job's recipes as a
 * recipe-executor job. The controller holds the current job, and both the event handler and the
 * add step read it.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoBaseNamed;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipes;
import com.prirara.nE2Link.jobs.IJobProgressTracker;
import com.prirara.nE2Link.ui.discover.BDiscoverParamsDialog;
import com.tridium.workbench.job.BJobBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

@NiagaraType(
        agent = @AgentOn(
                types = "nE2Link:NanoComponent"
        )
)
public class BDeviceDiscoverManager
        extends BSharedManager

{
    /*-
     class BDeviceDiscoverManager
     {
     }
     -*/

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    @Override
    public Type getType()
    {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BDeviceDiscoverManager.class);
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    protected BJobBar jobBar;

    public BDeviceDiscoverManager()
    {
        super();
        // typeIdsList starts empty here, and DiscoverModel.newInstance later reads its first
        // entry.
        this.typeIdsList = new ArrayList<>();
    }

    @Override
    protected MgrModel makeModel()
    {
        return new DiscoverModel(this);
    }

    @Override
    protected MgrController makeController()
    {
        return new DiscoverController(this);
    }

    protected MgrLearn makeLearn()
    {
        // discoverLearn casts getLearn() to this type, so the two must stay in step.
        return new NanoBacnetDeviceLearn(this);
    }

    protected NanoBacnetDeviceLearn discoverLearn()
    {
        return (NanoBacnetDeviceLearn) getLearn();
    }

    protected DiscoverController discoverController()
    {
        return (DiscoverController) getController();
    }

    @Override
    public void doLoadValue(BObject value, Context cx)
    {
        super.doLoadValue(value, cx);
        // The null check means the job bar is created and attached only on the first load, and
        // later loads reuse it.
        if (jobBar == null)
        {
            jobBar = new BJobBar();

            attach(jobBar);
        }
    }

    @Override
    public void handleComponentEvent(BComponentEvent event)
    {
        // Until doDiscover has stored a job there is nothing to watch, so the event goes straight
        // to the default handling.
        if (discoverController().getJob() == null)
        {
            super.handleComponentEvent(event);
            return;
        }
        // Only events from the discover job registered in doDiscover are examined here; they, like
        // all other events, still reach the superclass at the end.
        if (event.getSourceComponent().equals(((DiscoverController) discoverController()).job))
        {
            BNanoDiscoverJob discoverJob = ((BNanoDiscoverJob)event.getSourceComponent().as(BNanoDiscoverJob.class));

            if (event.getId() == BComponentEvent.PROPERTY_CHANGED)
            {
                if (event.getSlot().equals(BNanoDiscoverJob.jobState))
                {
                    // When the job completes with success, the learn is flagged and handed the
                    // job. A failed job is only logged, and any other completed state does nothing
                    // here.
                    if (discoverJob.getJobState().isComplete())
                    {
                        if (discoverJob.getJobState().equals(BJobState.success))
                        {
                            System.out.println("Job succeeded");
                            discoverLearn().jobComplete = true;
                            discoverLearn().jobComplete(discoverJob);
                        }
                        if (discoverJob.getJobState().equals(BJobState.failed))
                        {
                            System.out.println("Job failed");
                        }
                    }

                    // The discovered-object dump runs on every jobState change, not only at
                    // completion.
                    BDiscoveredNanoObjects discoveredNanoObjects = discoverJob.getDiscoveredObjects();
                    System.out.println(String.format("Discovered Objects Dump: %s", discoveredNanoObjects.getDebugString()));
                }
            }

        }
        super.handleComponentEvent(event);
    }

    class DiscoverController
            extends PointController
            implements IJobProgressTracker
    {
        private int OK_VALUE = 8;

        BDeviceDiscoverManager mgr;


        public DiscoverController(BDeviceDiscoverManager manager)
        {
            super(manager);
            mgr = manager;
            match.setFlags(0);
            // typeNanoNameForAdd is set before createLibraryIdsList so that call sees the BACnet
            // device library name. BDeviceManager writes the same field through the BSharedManager
            // class, so it is shared static state.
            typeNanoNameForAdd = new String[]{
                    "Library.BACnet.Device",
            };
            createLibraryIdsList();
        }


        @Override
        public void updateCommands()
        {
            super.updateCommands();
        }

        public CommandArtifact doCancel(Context cx) throws Exception
        {
            // Cancels the discover job if one was started; with no job the command does nothing,
            // and it never returns an undo artifact.
            if (job != null)
            {
                job.cancel();
            }
            return null;
        }

        public CommandArtifact doAdd(Context cx)
        {
            // Nothing happens without a learn pane or at least one selected learn row.
            if (mgr.getLearn() == null || getLearnTable().getSelectedObjects().length <= 0)
                return null;
            Object[] templates = getLearnTable().getSelectedObjects();
            if (templates.length > 0)
            {
                BNanoBaseComponent network = (BNanoBaseComponent) getManager().getTarget();
                // Existing devices are the network's children whose originNameFromLibrary equals
                // the BACnet device library name. Their deviceId values and names feed the
                // duplicate checks below.
                List<BNanoBaseComponent> existingDevices = Arrays.stream(network.getChildren(BNanoBaseComponent.class))
                        .filter(comp -> comp.get("originNameFromLibrary").toString().equals("Library.BACnet.Device"))
                        .collect(Collectors.toList());

                List<Double> existingDeviceIds = existingDevices.stream()
                        .map(device -> ((BNanoStatusNumeric) device.get("deviceId")).getValue())
                        .collect(Collectors.toList());

                List<String> existingDeviceNames = existingDevices.stream()
                        .map(BNanoBaseNamed::getNanoName)
                        .collect(Collectors.toList());


                // Takes the first discover extension child when the network reports having one,
                // otherwise null.
                BNanoDiscoverExtension discoverExtension = network.hasDiscoverExtension() ? network.getChildren(BNanoDiscoverExtension.class)[0] : null;

                // The recipes come from the job stored by doDiscover, so Add relies on a discovery
                // having run in this view.
                BNanoRecipes recipes = getJob().getRecipes();

                BDiscoveredNanoObjects objectsToCreate = new BDiscoveredNanoObjects();

                for (int i = 0; i < templates.length; i++)
                {
                    BDiscoveredNanoObject newObject = (BDiscoveredNanoObject) templates[i];

                    // A discovered device is skipped when its DEVICEID, read as a double, equals
                    // the deviceId value of an existing device. Both sides are compared as doubles
                    // because deviceId is held as a numeric status value.
                    if(!existingDeviceIds.contains(((BInteger) newObject.get("DEVICEID")).getDouble()))
                    {
                        String proposedName = newObject.get("DEVICENAME").toString();

                        // The new name is written back into the discovered object and appended to
                        // the name list. Two selected devices both named Dev therefore become Dev
                        // and Dev1.
                        String newName = createComponentName(existingDeviceNames, proposedName);
                        newObject.set("DEVICENAME", BString.make(newName));
                        existingDeviceNames.add(newName);

                        objectsToCreate.add((BDiscoveredNanoObject) templates[i]);
                    }
                }

                // Only the filtered, renamed objects go to the recipe-executor job; this method
                // itself creates no components.
                BNanoRecipeExecutorJobParam param = new BNanoRecipeExecutorJobParam(objectsToCreate, recipes);
                discoverExtension.submitRecipeExecutorJob(param);

            }
            return null;
        }

        /**
         * Returns a name not present in existingDeviceNames, derived from the proposed one. A null
         * or empty proposal returns UndefinedName without going through the uniqueness loop.
         */
        private String createComponentName(List<String> existingDeviceNames, String newComponentName)
        {
            if (newComponentName==null || newComponentName.isEmpty())
            {
                return "UndefinedName";
            }

            String proposedNew = newComponentName;

            // Increment a trailing number (or append "1") until the name is unique
            while (existingDeviceNames.contains(proposedNew))
            {
                // The pattern matches only the digits at the very end, so replaceAll rewrites just
                // that run. With Dev and Dev1 taken, Dev becomes Dev1 and then Dev2. Dev09 becomes
                // Dev10, because parseInt reads 9. A trailing digit run too large for an int makes
                // parseInt throw NumberFormatException.
                Pattern pattern = Pattern.compile("([0-9]+)$");
                Matcher matcher = pattern.matcher(proposedNew);

                if (!matcher.find())
                {
                    proposedNew = proposedNew + "1";
                    continue;
                }

                int number = Integer.parseInt(matcher.group());
                number += 1;
                proposedNew = matcher.replaceAll(String.valueOf(number));
            }
            return proposedNew;
        }

        @Override
        public CommandArtifact doDiscover(Context cx) throws Exception
        {
            // The superclass discover runs before the dialog opens, whatever the dialog result.
            super.doDiscover(cx);

            int result = BDiscoverParamsDialog.open(getManager(), BDeviceDiscoverManager.this.getLexicon().get("DiscoverDialog.title"), (BNanoBaseComponent) getManager().getTarget(), getManager().getCurrentContext());

            // Only a dialog result of 1 starts a discovery; any other result returns with nothing
            // more done.
            if (result == 1)
            {
                BNanoBaseComponent network = (BNanoBaseComponent) getManager().getTarget();
                Property statusProp = network.getProperty("status");
                // The OK ordinal is looked up by tag in the status slot's range facet rather than
                // fixed. Without a range or an OK tag it falls back to -1.
                BEnumRange range = statusProp != null ?  (BEnumRange) network.getSlotFacets(statusProp).getFacet("range") : null;

                int ok_value = range != null && range.isTag("OK") ? range.tagToOrdinal("OK") : -1;

                // A network whose status enum ordinal differs from the OK ordinal gets the
                // unavailable dialog and no job is submitted.
                if (network == null || statusProp == null || network.get(statusProp).as(BStatusEnum.class).getEnum().getOrdinal() != ok_value)
                {
                    BDialog.open(getManager(), BDeviceDiscoverManager.this.getLexicon().get("DiscoverDialog.Unavailable.title"), BDeviceDiscoverManager.this.getLexicon().get("DiscoverDialog.Unavailable.Network.text"), 1);
                } else
                {
                    BNanoDiscoverExtension discoverExtension = network.hasDiscoverExtension() ? network.getChildren(BNanoDiscoverExtension.class)[0] : null;

                    if (discoverExtension != null)
                    {
                        BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(network.getHandleOrd());
                        BOrd jobOrd = discoverExtension.submitDiscoverJob(param);

                        BComponentSpace space = network.getComponentSpace();
                        // In a proxy space the local copy is synced before the returned job ord is
                        // resolved against it.
                        if (space.isProxyComponentSpace())
                        {
                            space.sync();
                        }
                        // The ord returned by submitDiscoverJob is resolved relative to the
                        // network's Ne2 device extension.
                        BNanoDiscoverJob nanoDiscoverJob =
                                (BNanoDiscoverJob) jobOrd.resolve(network.getNe2DeviceExt()).get();
                        job = nanoDiscoverJob;

                        // Registering for the job's component events is what lets
                        // handleComponentEvent see its jobState changes. The learn pane is given
                        // the same job.
                        getManager().registerForComponentEvents(nanoDiscoverJob);

                        BDeviceDiscoverManager.this.getLearn().setJob(job);
                    }
                }
            }

            return null;
        }

        @Override
        public BNanoDiscoverJob getJob()
        {
            return job;
        }

        public void job_changed(BJob job, Property prop, BValue oldValue, Context cx)
        {
        }

        @Override
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
        {
            // Double-clicking column 1, which is Exts in DiscoverModel, on a row that has a
            // component hyperlinks the shell to that component. Every other cell keeps the default
            // behavior.
            BComponent comp = ((BMgrTable) getTable()).getComponentAt(row);

            BWbShell shell = getManager().getWbShell();

            if (comp != null && col == 1 && (shell != null))
            {
                shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
            }
            else
            {
                super.cellDoubleClicked(table, event, row, col);
            }
        }
    }

    class DiscoverModel
            extends PointModel
    {
        MgrColumn.Name name;
        public NanoExtCol ext;
        public NanoPropColumn status;

        public NanoPropColumn deviceName;
        public NanoPropColumn deviceId;
        public NanoPropColumn enabled;

        public DiscoverModel(BDeviceDiscoverManager manager)
        {
            super(manager);
            // The folder type used by the inherited point model is BNanoContainer here.
            pointFolderType = BNanoContainer.TYPE;
        }

        @Override
        protected String makeTableTitle()
        {
            // Reuses BDeviceManager's type display name as the table title.
            return BDeviceManager.TYPE.getDisplayName((Context) null);
        }

        @Override
        protected MgrColumn[] makeColumns()
        {
            // The columns are kept in fields as well as returned, in the order name, exts, status,
            // device name, device id, enabled. cellDoubleClicked depends on Exts being at index 1.
            name = new MgrColumn.Name();
            ext = new NanoExtCol("Exts", 4, BImage.make("local:|module://icons/x16/navOnly/points.png"));
            status = new NanoPropColumn("Status", "status", "valueValueToString, valueToString, toString", 4);
            deviceName = new NanoPropColumn("Device Name", "deviceName", "valueValueToString, valueToString, toString", 4);
            deviceId = new NanoPropColumn("Device Id", "deviceId", "valueValueToString, valueToString, toString", 1);
            enabled = new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 1);
            return new MgrColumn[]{name, ext, status, deviceName, deviceId, enabled};
        }

        @Override
        public BComponent  newInstance(MgrTypeInfo type)
                throws Exception
        {
            BNanoBaseComponent pt = null;

            // The type argument is not used. Every new component is a copy of the library
            // component whose type id is the first entry of typeIdsList, looked up through the
            // target's Ne2 device extension.
            BNe2DeviceExt controller = ((BNanoBaseComponent) getTarget()).getNe2DeviceExt();


            pt = (BNanoBaseComponent) (controller.getLibraries()
                    .getComponentByTypeId(BInteger.make(typeIdsList.get(0).intValue())))
                    .newCopy();

            return pt;
        }
    }
}
