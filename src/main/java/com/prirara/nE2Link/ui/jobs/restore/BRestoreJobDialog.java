/*
 * Runs a restore of a chosen backup onto a set of devices as a job, showing the devices in a
 * read-only table with a per-device restore status column. The constructor creates the job first
 * through makeJob, because makeColumns builds the status column from that job. Start invokes the
 * job's execute action with the devices, backup name and IP-settings flag, and sets result to 1.
 * Close and window closing both run cleanUp, which cancels an unfinished job, removes each
 * device's status property, drops subscriptions and removes the job from the job service. The
 * static open blocks until the modal dialog closes and returns result.
 */
package com.prirara.nE2Link.ui.jobs.restore;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.jobs.JobChangedSubscriber;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreJob;
import com.prirara.nE2Link.jobs.restore.BNanoRestoreParam;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableCellRenderer;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableModel;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.prirara.nE2Link.ui.services.Ne2LinkServiceTableController;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.tridium.workbench.util.WbUtil;

import javax.baja.gx.BInsets;
import javax.baja.job.BJobService;
import javax.baja.job.BSimpleJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.view.BWbComponentView;

/**
 * The hidden actions are targets for the Start and Close button links created in the constructor.
 */
@NiagaraType
@NiagaraActions(
{
    @NiagaraAction(
        name = "closePressed",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "startPressed",
        flags = Flags.HIDDEN
    )
})
public class BRestoreJobDialog
     extends BDialog
{
  public static final Action closePressed = newAction(Flags.HIDDEN,null);
  public void closePressed() { invoke(closePressed,null,null); }

  public static final Action startPressed = newAction(Flags.HIDDEN,null);
  public void startPressed() { invoke(startPressed,null,null); }

//endregion Action
  
// region TYPE

  /**
   * Get the type for this class.
   */
  @Override 
  public Type getType() { return TYPE; } 
  public static final Type TYPE = Sys.loadType(BRestoreJobDialog.class);
  
//endregion TYPE
  
//region FIELDS
  

  protected static final double BORDER_WIDTH = 2.0;
  protected static final BInsets MARGIN = BInsets.make(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
  protected static final BInsets PADDING = BInsets.make(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
  protected static Lexicon LEX = Lexicon.make(BRestoreJobDialog.class);
  Context callContext;  
  BEdgePane     contentPane  = new BEdgePane();
  BBorderPane   topPane      = new BBorderPane();
  BGridPane     topContent   = new BGridPane(2);
  BBorderPane   bottomPane   = new BBorderPane();
  BGridPane     bottomContent= new BGridPane(3);  
  BBorderPane   centerPane   = new BBorderPane();
  BLabel        infoLabel;
  BComponentTable table;
  BButton       startButton;
  Ne2DeviceExtParentTableModel       model;    
  // result is 0 until a button is used, 1 after Start and 2 after Close; closing the window keeps
  // whatever value it already had.
  int           result;
  BComponent[]  devicesToRestore;
  // The job is created once in the constructor and shared by executeJob, cleanUp and the status
  // column; cleanUp does nothing when it is null.
  BSimpleJob          job;
  // cleanUp unsubscribes this only when it is non-null.
  JobChangedSubscriber jobChangedSubscriber;    
  String        backupName;
  boolean       ipSettings;  
  BNe2LinkServiceView      view;
   
  // The array passed as devicesToBackup becomes this dialog's devicesToRestore.
  public static int open(BWidget owner, BComponent[] devicesToBackup, String backupName, boolean ipSettings, Context cx)
  {
    BRestoreJobDialog dialog = new BRestoreJobDialog(owner, devicesToBackup, backupName, ipSettings, cx);
    dialog.setBoundsCenteredOnOwner();
    dialog.open();
    return dialog.result;
  }

  public BNe2LinkServiceView getView() {
    return view;
  }
  // The owner must be a BNe2LinkServiceView for makeJob and a BWbComponentView for attach;
  // otherwise construction throws ClassCastException.
  private BRestoreJobDialog(BWidget owner, BComponent[] devicesToRestore, String backupName, boolean ipSettings, Context cx)
  {
    super(owner, "", true);
    callContext = cx;
    this.devicesToRestore = devicesToRestore;
    this.backupName = backupName;
    this.ipSettings = ipSettings;
    // This must run before makeColumns, because the restore status column captures the job
    // reference.
    job = makeJob();   
    setTitle(getLexicon().getText("restoreJobDialog.title"));  
    topPane.setMargin(MARGIN);
    topPane.setPadding(PADDING);
    topPane.setContent(topContent);
    topContent.setHalign(BHalign.left);
    topContent.setColumnAlign(BHalign.left);
    topContent.setRowAlign(BValign.top);
    
    BLabel statusLabel = new BLabel(getLexicon().getText("restoreJobDialog.info.label"));
    statusLabel.setValign(BValign.top);
    statusLabel.setHalign(BHalign.left);
    topContent.add(null, statusLabel);
    infoLabel = new BLabel(LEX.get("restoreJobDialog.Info"));
    infoLabel.setValign(BValign.top);
    infoLabel.setHalign(BHalign.left);
    topContent.add(null, infoLabel);
    
    bottomPane.setMargin(MARGIN);
    bottomPane.setPadding(PADDING);
    bottomContent.setRowAlign(BValign.top);
    bottomContent.setColumnAlign(BHalign.left);    
    startButton = new BButton(LEX.get("restoreJobDialog.startButton.label", "Start Restore"));
    bottomContent.add(null, startButton);
    BButton closeButton = new BButton(LEX.get("restoreJobDialog.closeButton.label", "Close"));
    bottomContent.add(null, closeButton);
    bottomPane.setContent(bottomContent);
    
    ComponentTableModel.Column[] cols = makeColumns();
    model = new Ne2DeviceExtParentTableModel(cols);
    
    ((BWbComponentView)getOwner()).attach(model);

    table = new BComponentTable(model);
    table.setController(new Ne2LinkServiceTableController());
    table.setCellRenderer(new Ne2DeviceExtParentTableCellRenderer());
    // The table is disabled, so it only displays the devices and their status, and rows cannot be
    // selected or edited.
    table.setEnabled(false);

    // One row is added per device, after the table has been built on the model.
    model.addRows(this.devicesToRestore);
    centerPane.setPadding(PADDING);
    centerPane.setMargin(MARGIN);
    centerPane.setContent(table);
    contentPane.setTop(topPane);
    contentPane.setBottom(bottomPane);
    contentPane.setCenter(centerPane);
    // link the dialog components
    linkTo("lnkClose", closeButton, BButton.actionPerformed, closePressed);
    linkTo("lnkStart", startButton, BButton.actionPerformed, startPressed);
    setContent(contentPane);
  }

// region Events

  public void doClosePressed()
  {
    // Cleanup runs before close, so an unfinished job is cancelled and the status properties are
    // removed while the dialog still has its owner.
    cleanUp();    
    result = 2;
    close();
  }
 
  @Override 
  public void windowClosing(BWindowEvent event)
  {
    // Closing the window performs the same cleanup as Close but does not change result.
    cleanUp(); 
    super.windowClosing(event);
  }
  
// endregion Events
  
// region Event Helper
  
  public void doStartPressed()       
  {
    // Each press invokes execute again with freshly built parameters.
    executeJob();
    result = 1;
  }

  private void cleanUp() 
  {
    // The outer catch swallows any failure, so closing still proceeds, but the first exception
    // skips every remaining cleanup step.
    try {
      if (job == null) { return; }
      if (!job.getJobState().isComplete())
      {
          job.cancel();
      }
      for (BComponent device : this.devicesToRestore)
      {
        // remove status prop within device
        BNe2DeviceExt ne2DeviceExt = device.getChildren(BNe2DeviceExt.class)[0];
        // The property name comes from the job through IStatusJob, and the property is removed
        // only if the device extension has it.
        Property statusProp = ne2DeviceExt.getProperty(((IStatusJob)job).getStatusPropName());
        if (statusProp != null) {
          ne2DeviceExt.remove(statusProp);
        } 
      }
      if (jobChangedSubscriber != null) {
        jobChangedSubscriber.unsubscribeAll();
      }           
      BJobService jobService;
      // The lookup form depends on the owner: a BWbShell owner uses the shell overload with a null
      // widget, while any other owner is passed as the widget.
      if (getOwner() instanceof BWbShell)
        jobService = 
        (BJobService)WbUtil.findService(null,BJobService.TYPE,(BWbShell)getOwner());
      else
        jobService = (BJobService)WbUtil.findService(getOwner(),BJobService.TYPE);

      if(jobService!=null) {
        // A failure to remove the job is ignored on its own, so it cannot cut anything else short.
        try {jobService.remove(job);} catch(Exception e) {}
      } 
    } catch (Exception e) {}
  }
  
  protected BSimpleJob makeJob()
  {
    // The job is submitted with an empty BNanoRestoreParam; the real devices, backup name and flag
    // are supplied later in executeJob.
    BNe2LinkService service = (BNe2LinkService)(((BNe2LinkServiceView)getOwner()).getCurrentValue());
    BOrd restoreJob = service.submitRestoreJob(new BNanoRestoreParam());
    try {
      // The component space is synced so the returned ord can be resolved against the new job; a
      // sync failure is ignored, and resolve may then fail instead.
      service.getComponentSpace().sync();
    } catch (Exception e) {}
    // The ord is resolved relative to the service, and the result is cast to BSimpleJob.
    return (BSimpleJob)restoreJob.resolve(service).get();
  }
  
  protected BValue executeJob()
  {
    BValue value = null;
    if (job != null)
    {
      // The parameters bundle the devices, backup name and ipSettings, and execute runs under the
      // context given to open. The method returns the action's value, or null when there is no
      // job.
      BNanoRestoreParam params = new BNanoRestoreParam(devicesToRestore, this.backupName, this.ipSettings);
      value = job.invoke(BNanoRestoreJob.execute, params, callContext);      
    }
    return value;
  }
    
  protected ComponentTableModel.Column[] makeColumns()
  {        
    // Nine columns are produced. The last one reads each device's restore status from the job, so
    // it cannot be built before job is set.
    return new ComponentTableModel.Column[] 
    {        
        new Ne2DeviceExtParentTableModel.DisplayNameCol(LEX.get("Ne2LinkServiceView.DisplayNameCol.defaultName", "Name")),      
        new Ne2DeviceExtParentTableModel.CommSettingsStatusIconCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusIconCol.defaultName", "Icon")),
        new Ne2DeviceExtParentTableModel.CommSettingsStatusTextCol(LEX.get("Ne2LinkServiceView.DeviceModelCol.defaultName", "Communication Status")),          
        new Ne2DeviceExtParentTableModel.CommSettingsAddressCol(LEX.get("Ne2LinkServiceView.TimestampCol.defaultName", "Address")),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.DeviceNameCol.defaultName", "nE2 Device Name"), BSoftwareManager.deviceName),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.DeviceModelCol.defaultName", "nE2 Device Model"), BSoftwareManager.model),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.OSVersionCol.defaultName", "OS Version"), BSoftwareManager.oSVersion),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.SerialNumberCol.defaultName", "Serial Number"), BSoftwareManager.serialNumber),
        new Ne2DeviceExtParentTableModel.Ne2DeviceExtJobStatusCol(LEX.get("Ne2LinkServiceView.RestoreStatusCol.defaultName", "Restore Status"), (IStatusJob)job)
    };
  }
  
// endregion Event Helper

}
