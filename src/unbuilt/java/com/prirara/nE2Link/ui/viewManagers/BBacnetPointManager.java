/*
 * Provides a Workbench point manager for nE2Link nano components: it finds BACnet objects on the
 * target through a discover job and creates points from the objects the user selects. doDiscover
 * submits a discover job through the target's discover extension, stores it in the controller and
 * registers for its events. handleComponentEvent then watches that job's state and flags the learn
 * on success. doAdd turns the selected learn rows into a recipe executor job, using the recipes
 * carried by the stored discover job. The model defines the table columns and builds new points by
 * copying matching components from the device libraries.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoContainer;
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

@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }, defaultAgent = AgentOn.Preference.PREFERRED))
public class BBacnetPointManager extends BSharedManager {

  @Override
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BBacnetPointManager.class);

  // Created on the first doLoadValue and attached once; later loads reuse it.
  protected BJobBar jobBar;

  public BBacnetPointManager()
  { 
    // Both fields belong to BSharedManager; the six names are the BACnet library point types this
    // view supplies to it.
    typeIdsList = new ArrayList<String>();

    typeNanoNameForAdd = new String[] {
            "Library.BACnet.AnalogCustomPoint",
            "Library.BACnet.AnalogPoint",
            "Library.BACnet.BinaryCustomPoint",
            "Library.BACnet.StringCustomPoint",
           "Library.BACnet.BinaryPoint",
           "Library.BACnet.MultistatePoint"
           };
    
  }
  @Override
  protected MgrModel makeModel() {
    return new BacnetPointModel(this);
  }

  protected MgrController makeController() {
    return new BacnetPointController(this);
  }

  protected MgrLearn makeLearn() {
    return new NanoBacnetObjectLearn(this);
  }

  // Typed view of the learn, used by handleComponentEvent to mark a discovery as finished.
  protected NanoBacnetDeviceLearn discoverLearn() {
    return ( NanoBacnetDeviceLearn)getLearn();
  }

  // Named like its class; it returns the controller cast to this manager's controller type.
  BacnetPointController BacnetPointController() {
    return (BacnetPointController) getController();
  }

  @Override
  public void doLoadValue(BObject value, Context cx) {
    super.doLoadValue(value, cx);

    // add a job-bar to the View
    if (this.jobBar == null) {
      this.jobBar = new BJobBar();
      this.attach(this.jobBar);
    }
  }
  
  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    // Until a discovery has run the controller holds no job, so events go straight to the
    // superclass.
    if(BacnetPointController().getJob() == null) { super.handleComponentEvent(event); return; }
    // Only events whose source is the controller's stored discover job are inspected; all others
    // go straight to the superclass below.
    if (event.getSourceComponent().equals(BacnetPointController().job)) {
     BNanoDiscoverJob discoverJob= (BNanoDiscoverJob)event.getSourceComponent().as(BNanoDiscoverJob.class);
       // Event id 0 on the jobState slot selects changes of the job's state, not other slots of
       // the job.
       if((event.getId() == 0)&&(event.getSlot().equals(BNanoDiscoverJob.jobState))) {
         
         // isComplete is true for several end states, but only success sets the learn's completion
         // flag and calls jobComplete. A failure only prints, and any other completed state does
         // nothing here.
         if(discoverJob.getJobState().isComplete())
         {
            if(discoverJob.getJobState().equals(BJobState.success))
            {  System.out.println("Job succeeded");
               discoverLearn().jobComplete = true;
               discoverLearn().jobComplete( discoverJob);
            }
            if(discoverJob.getJobState().equals(BJobState.failed))
               System.out.println("Job failed");
         }
         
         // The discovered-objects dump runs on every jobState change, not just once the job has
         // completed.
         BDiscoveredNanoObjects discoveredNanoObjects = discoverJob.getDiscoveredObjects();
         
         System.out.println(String.format("Discovered Objects Dump: %s",discoveredNanoObjects.getDebugString()));
           
       }
    }
    // Reached for job events too, so the superclass still sees them after the handling above.
    super.handleComponentEvent(event);
  }


  // ------------------------------------------------------------------------
  // Controller
  // ------------------------------------------------------------------------

  class BacnetPointController extends PointController implements IJobProgressTracker {
    /**
     * Set only by doDiscover. It is null until a discover job has been submitted, and doCancel,
     * getJob and the manager's event handling all read it.
     */
    BNanoDiscoverJob job;
    BPointManager mgr;

    public BacnetPointController(BPointManager manager) {
      super(manager);
      mgr = (BPointManager) manager;
      match.setFlags(0);
      createLibraryIdsList();
    }

    /*--------------------------------------------------------------------*/

        public CommandArtifact doCancel(Context cx) throws Exception {
          // Without a stored job, cancel does nothing.
          if (job != null)
            job.cancel();
          return null;
        }

    /*--------------------------------------------------------------------*/

        public CommandArtifact doAdd(Context cx) {
          // Runs only when a learn exists and at least one learn row is selected.
          if (mgr.getLearn() != null && getLearnTable().getSelectedObjects().length > 0) {
            Object[] templates = getLearnTable().getSelectedObjects();
            BNanoBaseComponent network = (BNanoBaseComponent) getManager().getTarget();
            // Uses the first discover extension child of the target, or null if the target reports
            // none.
            BNanoDiscoverExtension discoverExtension = network.hasDiscoverExtension() ? network.getChildren(BNanoDiscoverExtension.class)[0] : null;
            if(templates.length > 0) {
                   // execute the RecipeExecutor-Job
               BNanoRecipes recipes = getJob().getRecipes();
               BDiscoveredNanoObjects objectsToCreate = new BDiscoveredNanoObjects();
               // Each selected learn row is cast to BDiscoveredNanoObject, so the learn table must
               // hold those objects.
               for(int i = 0;i < templates.length;i++) objectsToCreate.add((BDiscoveredNanoObject)templates[i]);
               BNanoRecipeExecutorJobParam param = new BNanoRecipeExecutorJobParam(objectsToCreate, recipes);
               discoverExtension.submitRecipeExecutorJob(param);
             }
              
            }
          return null;
        }
        
    @Override
    public CommandArtifact doDiscover(Context cx) throws Exception {
      // The superclass step runs first; the status check below decides whether a nano discover job
      // follows.
      super.doDiscover(cx);
      BNanoBaseComponent component = (BNanoBaseComponent)getManager().getTarget();
      Property statusProp = component.getProperty("status");
      BEnumRange range = statusProp != null ? (BEnumRange)component.getSlotFacets(statusProp).getFacet("range") : null;
      // If there is no range facet or it has no OK tag, ok_value stays -1. No ordinal matches -1,
      // so the dialog opens. If OK is ordinal 0, a status whose ordinal is 0 passes the check.
      int ok_value = (range != null && range.isTag("OK")) ? range.tagToOrdinal("OK") : -1;
      if(component != null && statusProp != null
         && ((BStatusEnum)component.get(statusProp).as(BStatusEnum.class)).getEnum().getOrdinal() == ok_value) {
        BNanoDiscoverExtension discoverExtension = component.hasDiscoverExtension() ? component.getChildren(BNanoDiscoverExtension.class)[0] : null;
        // When the status is OK but no discover extension exists, nothing is submitted and no
        // dialog appears.
        if(discoverExtension != null) {
          BNanoDiscoverJobParam param = new BNanoDiscoverJobParam(component.getHandleOrd());
          BOrd jobOrd = discoverExtension.submitDiscoverJob(param);
          BComponentSpace space = component.getComponentSpace();
          // On a proxy space the sync brings over the newly submitted job, so the ord below can
          // resolve it.
          if(space.isProxyComponentSpace()) space.sync();
          BNanoDiscoverJob nanoDiscoverJob = (BNanoDiscoverJob)jobOrd.resolve(component.getNe2DeviceExt()).get();
          job = nanoDiscoverJob;
          // Registering is what routes the job's jobState changes to handleComponentEvent.
          getManager().registerForComponentEvents(nanoDiscoverJob);
          // The learn receives the same job instance the controller stores.
          BBacnetPointManager.this.getLearn().setJob(job);
        }
      }  else {
        // Shown when the target has no status property or its status is not OK.
        BDialog.open(getManager(), BBacnetPointManager.this.getLexicon().get("DiscoverDialog.Unavailable.title"), BBacnetPointManager.this.getLexicon().get("DiscoverDialog.Unavailable.Device.text"),
            BDialog.OK);
      }
      return null;
    }

    @Override
    public BNanoDiscoverJob getJob() {
      return job;
    }

    /**
     * Job progress is followed through component events in handleComponentEvent, so this callback
     * is left empty.
     */
    @Override
    public void job_changed(BJob job, Property property, BValue value, Context context) {
    }

  }

  // ------------------------------------------------------------------------
  // Model
  // ------------------------------------------------------------------------

  class BacnetPointModel extends PointModel {
    public MgrColumn.Name name;
    public BSharedManager.NanoPropColumn out;
    public BSharedManager.NanoPropColumn status;
    public BSharedManager.NanoPropColumn objectName;
    public BSharedManager.NanoPropColumn objectId;
    public BSharedManager.NanoPropColumn pollingMode;
    public BSharedManager.NanoPropColumn enabled;
    public BSharedManager.NanoPropColumn objectType;
    public BSharedManager.NanoPropColumn mode;
    public BSharedManager.NanoPropColumn property;

    public BacnetPointModel(BBacnetPointManager manager) {
      super(manager);
      // Folders created in this table are BNanoContainer components.
      pointFolderType = BNanoContainer.TYPE;
    }

    protected String makeTableTitle() {
      return BBacnetPointManager.TYPE.getDisplayName(null);    
      }

    protected MgrColumn[] makeColumns() {
              
    name = new MgrColumn.Name();
    // Each column pairs a header label with the property it reads; status lists one fewer
    // conversion name than the others.
    out = new NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4);
    status = new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4);
    
    objectName = new NanoPropColumn("Object Name", "objectName", "valueValueToString, valueToString, toString", 4);
    objectId   = new NanoPropColumn("Object Id", "objectId", "valueValueToString, valueToString, toString", 1);
    pollingMode   = new NanoPropColumn("Polling Mode", "pollingMode", "valueValueToString, valueToString, toString", 1);
    enabled   = new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 1);
    objectType   = new NanoPropColumn("Object Type", "objectType", "valueValueToString, valueToString, toString", 3);
    property   = new NanoPropColumn("Property", "property", "valueValueToString, valueToString, toString", 3);
    
    mode    = new NanoPropColumn("Mode", "mode", "valueValueToString, valueToString, toString", 3);

    // The array order sets the column order, so property comes before mode even though the fields
    // declare them the other way round.
    return new MgrColumn[]
    { name, out, status, objectName, objectId, pollingMode,enabled,objectType, property,
      mode
    };


      }


    public BComponent newInstance(MgrTypeInfo type) throws Exception {
      // This instance is only used to read its type id. The returned point is a copy of the
      // library component registered under that id in the target's device extension.
      final BNanoBaseComponent comp = (BNanoBaseComponent)type.newInstance();
      
      BNanoBaseComponent pt = null;
      
      BNe2DeviceExt controller = ((BNanoBaseComponent)getTarget()).getNe2DeviceExt();
      
        pt = (BNanoBaseComponent)controller.getLibraries().getComponentByTypeId(BInteger.make(comp.getTypeId())).newCopy();
                    
        return pt;
    }

  }
 
}
