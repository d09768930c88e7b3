/*
 * Builds the manager view, preferred on nano components, for BACnet points under a device and for
 * discovering them. Discover checks that the device status is OK, then submits a discover job
 * through the device's discover extension. It keeps that job, registers for its events and passes
 * it to the learn table. handleComponentEvent watches the job's state and tells the learn side
 * when the job succeeds. Add takes the selected discovered objects, gives each a name no existing
 * point uses, and submits all of them in one recipe executor job that reuses the discover job's
 * recipes.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoBaseNamed;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObjects;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.jobs.BNanoDiscoverJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipeExecutorJobParam;
import com.prirara.nE2Link.jobs.BNanoRecipes;
import com.prirara.nE2Link.jobs.IJobProgressTracker;
import com.tridium.workbench.job.BJobBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.driver.ui.point.BPointManager;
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

@NiagaraType(
        agent = @AgentOn(
                types = {"nE2Link:NanoComponent"},
                defaultAgent = AgentOn.Preference.PREFERRED
        )
)

public class BBacnetPointManager extends BSharedManager {

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BBacnetPointManager.class);

    class BacnetPointController extends BSharedManager.PointController implements IJobProgressTracker {

        /**
         * Null until doDiscover submits a job; doCancel, getJob and the manager's event handler
         * all read this field.
         */
        BNanoDiscoverJob job;
        BPointManager mgr;

        public BacnetPointController(BPointManager manager) {
            super(manager);
            mgr = manager;
            // Zero flags turn off the match command for this manager.
            match.setFlags(0);
            // Inside a point folder, discover, add and cancel are all turned off, so discovery
            // only runs from the device level. The cast requires the target to be a
            // BNanoComponent.
            if (((BNanoComponent)getTarget()).getOriginNameFromLibrary().equals("Library.Core.PointFolder")) {
                discover.setFlags(0);
                add.setFlags(0);
                cancel.setFlags(0);
            }
            // Assigns the static shared list before createLibraryIdsList reads it, so the add
            // choices are the BACnet point kinds plus point folders.
            BSharedManager.typeNanoNameForAdd = new String[]{"Library.BACnet.AnalogCustomPoint",
                    "Library.BACnet.AnalogPoint",
                    "Library.BACnet.BinaryCustomPoint",
                    "Library.BACnet.StringCustomPoint",
                    "Library.BACnet.BinaryPoint",
                    "Library.BACnet.MultistatePoint",
                    "Library.Core.PointFolder"
            };
            createLibraryIdsList();
        }

        public CommandArtifact doCancel(Context cx) {
            // Before any discovery has run there is no job, and cancel does nothing.
            if (job != null) {
                job.cancel();
            }
            return null;
        }

        /**
         * Nothing happens here; the job's state is followed in the manager's handleComponentEvent.
         */
        public void job_changed(BJob job, Property property, BValue value, Context context) {
        }

        public CommandArtifact doAdd(Context cx) {
            // Acts only when the manager has a learn pane and at least one discovered row is
            // selected; otherwise nothing is submitted.
            if ((mgr.getLearn() != null) && (getLearnTable().getSelectedObjects().length > 0)) {
                Object[] templates = getLearnTable().getSelectedObjects();
                BNanoBaseComponent device = (BNanoBaseComponent)getManager().getTarget();
                BNanoDiscoverExtension discoverExtension = device.hasDiscoverExtension() ? device.getChildren(BNanoDiscoverExtension.class)[0] : null;
                // Only children whose originNameFromLibrary matches one of the addable library
                // names count as existing points. Only their names are reserved against the new
                // ones.
                List<BNanoBaseComponent> existingPoints = Arrays.stream(device.getChildren(BNanoBaseComponent.class))
                        .filter(comp -> {
                            for (int i = 0; i < typeNanoNameForAdd.length; i++) {
                                if (comp.get("originNameFromLibrary").toString().equals(typeNanoNameForAdd[i]))
                                    return true;
                            }
                            return false;
                        })
                        .collect(Collectors.toList());

                List<String> existingpointsNames = existingPoints.stream()
                        .map(BNanoBaseNamed::getNanoName)
                        .collect(Collectors.toList());

                if (templates.length > 0) {
                    // Recipes come from the current discover job, so a discovery must have been
                    // submitted before add.
                    BNanoRecipes recipes = getJob().getRecipes();
                    BDiscoveredNanoObjects objectsToCreate = new BDiscoveredNanoObjects();
                    for (int i = 0; i < templates.length; i++)
                    {
                        BDiscoveredNanoObject newObject = (BDiscoveredNanoObject) templates[i];
                        String proposedName = newObject.get("NAME").toString();
                        // Each proposed NAME is checked against the names taken so far, and the
                        // chosen name is then added to the list. For example, two selected objects
                        // that both propose the same NAME still get different names.
                        String newName = BBacnetPointManager.this.createComponentName(existingpointsNames, proposedName);
                        newObject.set("NAME", BString.make(newName));
                        existingpointsNames.add(newName);
                        objectsToCreate.add(newObject);
                    }
                    // All selected objects go into a single recipe executor job on the device's
                    // discover extension.
                    BNanoRecipeExecutorJobParam param = new BNanoRecipeExecutorJobParam(objectsToCreate, recipes);
                    discoverExtension.submitRecipeExecutorJob(param);
                }
            }
            return null;
        }

        /**
         * Submits a discover job on the target device.  Only pops up a dialog if
         * the device status isn't OK.
         */
        @Override
        public CommandArtifact doDiscover(Context cx) throws Exception {

            // Runs the base discover step first; the device check below then decides whether a job
            // is submitted.
            super.doDiscover(cx);
            BNanoBaseComponent component = (BNanoBaseComponent)getManager().getTarget();
            Property statusProp = component.getProperty("status");
            // The OK ordinal comes from the range facet of the status slot. With no range or no OK
            // tag, ok_value stays -1, and the status ordinal is compared against that.
            BEnumRange range = statusProp != null ? (BEnumRange)component.getSlotFacets(statusProp).getFacet("range") : null;
            int ok_value = range != null && range.isTag("OK") ? range.tagToOrdinal("OK") : -1;
            if ((component == null) || (statusProp == null) || (component.get(statusProp).as(BStatusEnum.class)).getEnum().getOrdinal() != ok_value) {
                // When the device is not OK, an unavailable dialog with lexicon text is shown and
                // no job is submitted.
                BDialog.open(getManager(), BBacnetPointManager.this.getLexicon().get("DiscoverDialog.Unavailable.title"), BBacnetPointManager.this.getLexicon().get("DiscoverDialog.Unavailable.Device.text"), 1);
                return null;
            }
            BNanoDiscoverExtension discoverExtension = component.hasDiscoverExtension() ? component.getChildren(BNanoDiscoverExtension.class)[0] : null;
            if (discoverExtension != null)  {
                BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(component.getHandleOrd());
                // The extension returns an ord to the new job, not the job itself.
                BOrd jobOrd = discoverExtension.submitDiscoverJob(param);

                BComponentSpace space = component.getComponentSpace();
                // A proxy space is synced so the resolve below can see the job component the
                // submission created.
                if (space.isProxyComponentSpace()) {
                    ((BComponentSpace)space).sync();
                }


                // The job ord is resolved relative to the device's Ne2 extension. The result is
                // kept as the controller's current job.
                BNanoDiscoverJob nanoDiscoverJob = (BNanoDiscoverJob) jobOrd.resolve(component.getNe2DeviceExt()).get();
                job = nanoDiscoverJob;
                // Registering sends the job's property changes to handleComponentEvent, which is
                // how completion is noticed.
                getManager().registerForComponentEvents(job);

                // The learn table is given the job so it can show what the job discovers.
                getManager().getLearn().setJob(job);
            }
            return null;
        }

        @Override
        public BNanoDiscoverJob getJob() {
            return this.job;
        }
    }

    class BacnetPointModel extends PointModel {

        /**
         * The column fields let other code reach individual columns; makeColumns assigns them
         * again each time it runs.
         */
        public MgrColumn.Name name;
        public NanoPropColumn out;
        public NanoPropColumn status;
        public NanoPropColumn objectName;
        public NanoPropColumn objectId;
        public NanoPropColumn pollingMode;
        public NanoPropColumn enabled;
        public NanoPropColumn objectType;
        public NanoPropColumn mode;
        public NanoPropColumn property;

        public BacnetPointModel(BBacnetPointManager manager) { super(manager); }

        @Override
        protected String makeTableTitle() {
            return BBacnetPointManager.TYPE.getDisplayName(null);
        }

        @Override
        protected MgrColumn[] makeColumns() {
            name = new MgrColumn.Name();
            out = new NanoPropColumn("Out","out","valueValueToString, valueToString, toString", 4);
            status = new NanoPropColumn("Status","status","valueValueToString, valueToString", 4);
            objectName = new NanoPropColumn("Object Name","objectName","valueValueToString, valueToString, toString", 4);
            objectId = new NanoPropColumn("Object Id","objectId","valueValueToString, valueToString, toString", 1);
            pollingMode = new NanoPropColumn("Polling Mode","pollingMode","valueValueToString, valueToString, toString", 1);
            enabled = new NanoPropColumn("Enabled","enabled","valueValueToString, valueToString, toString", 1);
            objectType = new NanoPropColumn("Object Type","objectType","valueValueToString, valueToString, toString", 3);
            property = new NanoPropColumn("Property","property","valueValueToString, valueToString, toString", 3);
            mode = new NanoPropColumn("Mode","mode","valueValueToString, valueToString, toString", 3);
            // In the table, the property column comes before the mode column, unlike the order of
            // the fields.
            return new MgrColumn[]{
                    name,
                    out,
                    status
                    ,objectName
                    ,objectId
                    ,pollingMode
                    ,enabled
                    ,objectType
                    ,property
                    ,mode
            };
        }

        @Override
        public BComponent newInstance(MgrTypeInfo type) throws Exception {
            // The type's new instance is used only for its type id. The component returned is a
            // copy of the library component with that id from the device's libraries, so new
            // points take their slots from the library.
            BNanoBaseComponent comp = (BNanoBaseComponent)type.newInstance();
            BNe2DeviceExt controller = ((BNanoBaseComponent) getTarget()).getNe2DeviceExt();
            BNanoBaseComponent pt = (BNanoBaseComponent) controller.getLibraries().getComponentByTypeId(BInteger.make(comp.getTypeId())).newCopy();
            return pt;
        }
    }

    @Override
    protected MgrModel makeModel() { return new BacnetPointModel(this); }

    @Override
    protected MgrController makeController() {
        return new BacnetPointController(this);
    }

    // Created and attached once, on the first load of a value.
    protected BJobBar jobBar;

    protected MgrLearn makeLearn()
    {
        return new NanoBacnetObjectLearn(this);
    }

    // The cast holds because makeLearn always builds a NanoBacnetObjectLearn.
    protected NanoBacnetObjectLearn discoverLearn() {
        return (NanoBacnetObjectLearn)getLearn();
    }

    // Returns the controller cast to BacnetPointController; the event handler uses it to reach the
    // current job.
    BBacnetPointManager.BacnetPointController BacnetPointController() {
        return (BacnetPointController)getController();
    }

    public BBacnetPointManager()
    { typeIdsList  = new ArrayList<>();}

    public void doLoadValue(BObject value, Context cx)
    {
        super.doLoadValue(value, cx);
        // Later loads keep the job bar that was attached first.
        if (jobBar == null)
        {
            jobBar = new BJobBar();
            attach(jobBar);
        }
    }

    @Override
    public void handleComponentEvent(BComponentEvent event) {
        // Events arrive before any discovery has started; these go straight to the base handler.
        if (BacnetPointController().getJob() == null) {
            super.handleComponentEvent(event);
            return;
        }
        // Only events from the controller's current job are examined; events from other sources go
        // straight to the base handler.
        if (event.getSourceComponent().equals(BacnetPointController().job)){
            BNanoDiscoverJob discoverJob = (BNanoDiscoverJob) event.getSourceComponent().as(BNanoDiscoverJob.class);
            if ((event.getId() == BComponentEvent.PROPERTY_CHANGED)
                    && (event.getSlot().equals(BNanoDiscoverJob.jobState)))
            {
                // Among complete states, only success marks the learn side complete and passes it
                // the job. Failure is just printed.
                if (discoverJob.getJobState().isComplete())
                {
                    if (discoverJob.getJobState().equals(BJobState.success))
                    {
                        System.out.println("Job succeeded");
                        // The flag is set before jobComplete is called, so the flag is already
                        // true while that call runs.
                        discoverLearn().jobComplete = true;
                        discoverLearn().jobComplete(discoverJob);
                    }
                    if (discoverJob.getJobState().equals(BJobState.failed))
                        System.out.println("Job failed");
                }

                // The dump is printed on every jobState change, including ones that are not
                // complete.
                BDiscoveredNanoObjects discoveredNanoObjects = discoverJob.getDiscoveredObjects();
                System.out.println(String.format("Discovered Objects Dump: %s", discoveredNanoObjects.getDebugString()));
            }
        }
        // Job events also reach the base handler after the handling above.
        super.handleComponentEvent(event);
    }
}
