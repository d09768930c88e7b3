/*
 * Manages BACnet devices under a NanoComponent by discovering them through the network's discover
 * extension and creating the chosen ones with a recipe executor job. doDiscover shows a parameter
 * dialog and proceeds only when the network status is OK. It then submits a discover job, resolves
 * it, stores it and registers for its events. handleComponentEvent watches that job's state and,
 * on success, hands the job to the learn side. doAdd takes the selected discovered objects, skips
 * device ids already present, makes names unique and submits them with the job's recipes. A job
 * bar is attached on the first load. For a Library.Core.DeviceFolder target, the discover, add and
 * cancel flags are cleared.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoBaseNamed;
import com.prirara.nE2Link.BNanoComponent;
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
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

@NiagaraType(agent = @AgentOn(types = {"nE2Link:NanoComponent"}))
public class BBacnetDeviceManager extends BSharedManager {

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BBacnetDeviceManager.class);

    public BBacnetDeviceManager() {
        super();
        typeIdsList = new ArrayList<>();
        // extColumnId is 1, the index at which makeColumns places the Exts column.
        extColumnId = 1;
    }

    protected MgrModel makeModel() {
        return new DiscoverModel(this);
    }

    protected MgrController makeController() {
        return new DiscoverController(this);
    }

    protected MgrLearn makeLearn() {
        return new NanoBacnetDeviceLearn(this);
    }

    // Casts are valid because makeLearn and makeController return these exact types.
    protected NanoBacnetDeviceLearn discoverLearn() {
        return (NanoBacnetDeviceLearn) getLearn();
    }

    protected DiscoverController discoverController() {
        return (DiscoverController) getController();
    }

    protected BJobBar jobBar;

    public void doLoadValue(BObject value, Context cx) {
        super.doLoadValue(value, cx);

        // The job bar is created and attached only once, although doLoadValue can run again on
        // reload.
        if (jobBar == null) {
            jobBar = new BJobBar();
            attach(jobBar);
        }


    }

    @Override
    public void handleComponentEvent(BComponentEvent event) {
        // Until a discover job has been started, events go straight to the superclass.
        if (this.discoverController().getJob() == null) { super.handleComponentEvent(event); return; }
        // Only events from the job stored by doDiscover are inspected; all other events skip to
        // the superclass call below.
        if(event.getSourceComponent().equals(((DiscoverController) this.discoverController()).job)) {
            BNanoDiscoverJob discoverJob = (BNanoDiscoverJob) event.getSourceComponent().as(BNanoDiscoverJob.class);

            // event id 0: property changed
            if (event.getId() == 0 && event.getSlot().equals(BNanoDiscoverJob.jobState)) {
                // On success, the learn is marked complete and receives the finished job; a failed
                // job is only logged, and other completed states do nothing extra.
                if (discoverJob.getJobState().isComplete()) {
                    if (discoverJob.getJobState().equals(BJobState.success)) {
                        System.out.println("Job succeeded");
                        discoverLearn().jobComplete = true;
                        discoverLearn().jobComplete(discoverJob);
                    }

                    if (discoverJob.getJobState().equals(BJobState.failed)) {
                        System.out.println("Job failed");
                    }
                }
                // The dump runs on every jobState change, not only when the job completes.
                BDiscoveredNanoObjects discoveredNanoObjects = discoverJob.getDiscoveredObjects();

                System.out.println(String.format("Discovered Objects Dump: %s", discoveredNanoObjects.getDebugString()));
            }
        }

        // The superclass still handles every event, including the job events handled above.
        super.handleComponentEvent(event);
    }

        /* ------------------------------------------------------------
     *  Controllers
     * ------------------------------------------------------------ */
    class DiscoverController extends PointController implements IJobProgressTracker {
        private int OK_VALUE = 8;

        public DiscoverController(BBacnetDeviceManager manager) {
            super(manager);
            mgr = manager;
            match.setFlags(0); // disable match objects
            // A device-folder target also gets its discover, add and cancel commands' flags
            // cleared, on top of match.
            if (((BNanoComponent) getTarget()).getOriginNameFromLibrary().equals("Library.Core.DeviceFolder")) {
                discover.setFlags(0);
                add.setFlags(0);
                cancel.setFlags(0);
            }

            // Both library names are set before createLibraryIdsList is called, with devices and
            // device folders as the addable types.
            typeNanoNameForAdd = new String[]{"Library.BACnet.Device","Library.Core.DeviceFolder"};
            createLibraryIdsList();
        }

        /**
         * Empty progress callback; job state is followed through handleComponentEvent instead.
         */
        public void job_changed(BJob job, Property property, BValue value, Context context) {
        }

        public void updateCommands() {
            super.updateCommands();
        }

        /**
         * Cancels the current discover job if there is one; with no job it does nothing; either
         * way it returns null.
         */
        public CommandArtifact doCancel(Context cx) throws Exception {

            if (job != null) {
                job.cancel();
            }

            return null;
        }

        public CommandArtifact doAdd(Context cx) {
            // Returns null when there is no learn or nothing is selected in the learn table.
            if (mgr.getLearn() == null || getLearnTable().getSelectedObjects().length <= 0) return null;
            Object[] templates = getLearnTable().getSelectedObjects();

            //hier sollen objekte erzeugt werden, allerdings darf ein objekt mit gleichem Namen und Id nicht erzeugt werden
            if(templates.length > 0) {
                // The target is read as the network whose children are compared against.
                BNanoBaseComponent network = (BNanoBaseComponent) getManager().getTarget();
                // List of already ascquired devices
                List<BNanoBaseComponent> existingDevices = Arrays.stream(network.getChildren(BNanoBaseComponent.class)).filter(comp -> comp.get("originNameFromLibrary").toString().equals("Library.BACnet.Device")).collect(Collectors.toList());
                // List of existing deviceId's
                List<Double> existingDeviceIds = existingDevices.stream().map(device -> ((BNanoStatusNumeric) device.get("deviceId")).getValue()).collect(Collectors.toList());
                // List of existing device names
                List<String> existingDeviceNames = existingDevices.stream().map(BNanoBaseNamed::getNanoName).collect(Collectors.toList());

                // Uses the first BNanoDiscoverExtension child when the network reports one.
                BNanoDiscoverExtension discoverExtension = network.hasDiscoverExtension() ? (BNanoDiscoverExtension)network.getChildren(BNanoDiscoverExtension.class)[0] : null;
                // Recipes come from the stored discover job, so adding relies on a discover having
                // run first.
                BNanoRecipes recipes =  getJob().getRecipes();
                BDiscoveredNanoObjects objectsToCreate = new BDiscoveredNanoObjects();

                // Device ids are compared as doubles. A DEVICEID BInteger of 1001 becomes 1001.0
                // and matches an existing deviceId value of 1001.0, so that object is skipped.
                for(int i = 0; i < templates.length; i++) {
                    BDiscoveredNanoObject newObject = ((BDiscoveredNanoObject)templates[i]);
                    // skip devices with existing id's
                    if(!existingDeviceIds.contains(((BInteger)newObject.get("DEVICEID")).getDouble())) {
                        // Check if the device name is unique
                        String proposedName = newObject.get("DEVICENAME").toString();
                        // Each new name is added to the list, so it is checked against later
                        // selections too; two discovered devices proposing the same name end up
                        // with different names.
                        String newName = BBacnetDeviceManager.this.createComponentName(existingDeviceNames, proposedName);
                        newObject.set("DEVICENAME", BString.make(newName));
                        existingDeviceNames.add(newName);
                        // The same template object is queued, now carrying its adjusted
                        // DEVICENAME.
                        objectsToCreate.add((BDiscoveredNanoObject)templates[i]);
                    }

                }

                // The queued objects and the discover job's recipes travel together in one
                // executor job.
                BNanoRecipeExecutorJobParam param = new BNanoRecipeExecutorJobParam(objectsToCreate, recipes);

                discoverExtension.submitRecipeExecutorJob(param);
            }

            return null;
        }

        /**
         * Holds the manager passed to the constructor; used to reach its learn.
         */
        BBacnetDeviceManager mgr;

        @Override
        public CommandArtifact doDiscover(Context cx) throws Exception {
            // The superclass discover runs first; any dialog result other than 1 then ends without
            // a job.
            super.doDiscover(cx);
            int result = BDiscoverParamsDialog.open(getManager(),
                    BBacnetDeviceManager.this.getLexicon().get("DiscoverDialog.title"),
                    (BNanoBaseComponent) this.getManager().getTarget(), this.getManager().getCurrentContext());

            if (result != 1) {
                return null;
            }
            BNanoBaseComponent network = (BNanoBaseComponent) getManager().getTarget();
            Property statusProp = network.getProperty("status");
            // The ordinal for OK comes from the status slot's range facet. It is -1 when there is
            // no status slot, no range or no OK tag, and the status check below then fails.
            BEnumRange range = statusProp != null ? (BEnumRange) network.getSlotFacets(statusProp).getFacet("range") : null;
            int ok_value = ((range != null) && range.isTag("OK")) ? range.tagToOrdinal("OK") : -1;

            // Discovery proceeds only when the status ordinal equals the OK ordinal; otherwise the
            // unavailable dialog is shown.
            if ((network != null) && (statusProp != null) && (((BStatusEnum) network.get(statusProp).as(BStatusEnum.class)).getEnum().getOrdinal() == ok_value)) {

                BNanoDiscoverExtension discoverExtension = network.hasDiscoverExtension() ? (BNanoDiscoverExtension)network.getChildren(BNanoDiscoverExtension.class)[0] : null;

                // Without a discover extension nothing is submitted and no message is shown.
                if (discoverExtension != null) {
                    BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(network.getHandleOrd());
                    BOrd jobOrd = discoverExtension.submitDiscoverJob(param);

                    // Monitor job progress
                    BComponentSpace space = network.getComponentSpace();
                    // A proxy space is synced before the job ord is resolved, so the client side
                    // is up to date with the station.
                    if (space.isProxyComponentSpace() == true) {
                        space.sync();
                    }

                    // The ord is resolved relative to the network's device extension.
                    BNanoDiscoverJob nanoDiscoverJob = (BNanoDiscoverJob) jobOrd.resolve(network.getNe2DeviceExt()).get();
                    // The job field must be set here: handleComponentEvent compares event sources
                    // against it, and doAdd reads recipes from it.
                    job = nanoDiscoverJob;
                    getManager().registerForComponentEvents(nanoDiscoverJob);
                    mgr.getLearn().setJob(job);
                }
            } else

            {
                String message = BBacnetDeviceManager.this.getLexicon().get("DiscoverDialog.Unavailable.Network.text");

                BDialog.open(getManager(), BBacnetDeviceManager.this.getLexicon().get("DiscoverDialog.Unavailable.title"),
                        message, 1);
            }
            return null;
        }

        @Override
        public BNanoDiscoverJob getJob() { return job; }
    }

    class DiscoverModel extends PointModel {

        MgrColumn.Name name;
        public NanoExtCol ext;
        public NanoPropColumn status;
        public NanoPropColumn deviceName;
        public NanoPropColumn deviceId;
        public NanoPropColumn enabled;

        public DiscoverModel(BBacnetDeviceManager manager) {
            super(manager);
        }

        protected String makeTableTitle() {
            // The title uses BDeviceManager's type display name, not this manager's.
            return BDeviceManager.TYPE.getDisplayName(null);
        }

        protected MgrColumn[] makeColumns() {
            name = new MgrColumn.Name();
            ext = new NanoExtCol("Exts", 4, BImage.make("local:|module://icons/x16/navOnly/points.png"));
            status = new NanoPropColumn("Status", "status", "valueValueToString, valueToString, toString", 4);
            deviceName = new NanoPropColumn("Device Name", "deviceName", "valueValueToString, valueToString, toString", 4);
            deviceId =  new NanoPropColumn("Device Id", "deviceId", "valueValueToString, valueToString, toString", 1);
            enabled = new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 1);
            // The column order fixes ext at index 1, matching extColumnId.
            return new MgrColumn[] { name, ext, status, deviceName, deviceId, enabled};
        }

        @Override
        public BComponent newInstance(MgrTypeInfo type) throws Exception {
            BNanoBaseComponent comp = (BNanoBaseComponent)type.newInstance();
            BNe2DeviceExt controller = ((BNanoBaseComponent)getTarget()).getNe2DeviceExt();
            BNanoBaseComponent pt = (BNanoBaseComponent)controller.getLibraries().getComponentByTypeId(BInteger.make(comp.getTypeId())).newCopy();
            return pt;
        }

    }


}
