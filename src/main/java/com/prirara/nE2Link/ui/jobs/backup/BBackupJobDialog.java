/*
 * Shows a modal dialog that lists the chosen devices and runs one backup job over them. Building
 * the dialog first submits a backup job through the owning view's service and resolves it. It then
 * lays out a progress and info header, a read-only device table whose last column shows this job's
 * status, and Start and Close buttons linked to hidden actions. Start invokes the job's execute
 * action with the devices, and a subscriber feeds job property changes into job_changed, which
 * disables Start once the job starts and shows its progress. Closing by button or window runs
 * cleanUp, which cancels an unfinished job, strips its status property from the devices and
 * removes it from the job service.
 */
package com.prirara.nE2Link.ui.jobs.backup;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.jobs.IJobProgressTracker;
import com.prirara.nE2Link.jobs.IStatusJob;
import com.prirara.nE2Link.jobs.JobChangedSubscriber;
import com.prirara.nE2Link.jobs.backup.BNanoBackupJob;
import com.prirara.nE2Link.jobs.backup.BNanoBackupParam;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableCellRenderer;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableModel;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.prirara.nE2Link.ui.services.Ne2LinkServiceTableController;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.tridium.workbench.util.WbUtil;

import javax.baja.gx.BInsets;
import javax.baja.job.BJob;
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
 * Both actions are hidden, so they serve only as link targets for the two buttons; by the Niagara
 * action convention, invoking them runs doClosePressed and doStartPressed.
 */
@NiagaraType(
        
)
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
        }
)
public class BBackupJobDialog extends BDialog
       implements IJobProgressTracker {
    //<editor-fold defaultstate="collapsed" desc="generated">
    ///
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BBackupJobDialog.class);
    ///
    //</editor-fold>

    // class constants
    protected static final double BORDER_WIDTH = 2;
    // A 2-unit inset on all four sides, used as the margin of the top, bottom and center panes;
    // PADDING has the same values and is used as their padding.
    protected static final BInsets MARGIN  = BInsets.make(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
    protected static final BInsets PADDING = BInsets.make(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
    protected static Lexicon LEX = Lexicon.make(BBackupJobDialog.class);
    
    //<editor-fold defaultstate="collapsed" desc="generated">
////////////////////////////////////////////////////////////////
// closePressed
////////////////////////////////////////////////////////////////
        
    public static final Action closePressed = newAction(Flags.HIDDEN, null);
        
        
    public void closePressed() { invoke(closePressed, null, null); }
        
////////////////////////////////////////////////////////////////
// startPressed
////////////////////////////////////////////////////////////////
        
    public static final Action startPressed = newAction(Flags.HIDDEN, null);
        
        
    public void startPressed() { invoke(startPressed, null, null); }
    
    ///
    //</editor-fold>

    Context callContext; // context used when invoking the job's execute action

    BEdgePane contentPane = new BEdgePane();  // place all child widgets in this pane
    BBorderPane topPane = new BBorderPane();
    // Two columns, so the four labels added in the constructor form two rows: the progress caption
    // beside its percentage, then the info caption beside the info text.
    BGridPane topContent = new BGridPane(2);

    BBorderPane bottomPane = new BBorderPane();
    // Three columns, though the constructor adds only the Start and Close buttons.
    BGridPane bottomContent  = new BGridPane(3);

    BBorderPane centerPane = new BBorderPane(); // table view with the devices to back up
    BLabel progressLabel;
    BLabel infoLabel;
    BComponentTable table; // table of name, comm status, address, device info and backup status for each device
    BButton startButton;

    Ne2DeviceExtParentTableModel model;

    // Stays 0 until a button is pressed, becomes 1 after Start and 2 after Close; closing the
    // window does not change it, so Start followed by the window's close button leaves 1.
    int result;

    // Each device is expected to have at least one BNe2DeviceExt child, since cleanUp reads the
    // first one to remove the job's status property.
    BComponent[] devicesToBackup;
    BSimpleJob job;
    JobChangedSubscriber jobChangedSubscriber;

    BNe2LinkServiceView view;


    // The constructor passes true as BDialog's modal flag, so dialog.open() returns only once the
    // dialog is closed, and result then holds the last button outcome.
    public static int open(BWidget owner, BComponent[] devicesToBackup, Context cx)
    {
        BBackupJobDialog dialog = new BBackupJobDialog(owner, devicesToBackup, cx);
        dialog.setBoundsCenteredOnOwner();
        dialog.open();

        return dialog.result;
    }


    /** Get a handle on the view. */
    public BNe2LinkServiceView getView()
    {
        return view;
    }

    // The owner must be a BNe2LinkServiceView for makeJob and a BWbComponentView for attaching the
    // table model; any other owner makes a cast throw during construction.
    private BBackupJobDialog(BWidget owner, BComponent[] devicesToBackup, Context cx)
    {
        super(owner, "", true);

        callContext = cx;
        this.devicesToBackup = devicesToBackup;
        // The job has to exist before makeColumns and the JobChangedSubscriber run, because the
        // status column and the subscriber both read it.
        job = makeJob();

        setTitle(getLexicon().getText("BackupJobDialog.title"));
        topPane.setMargin(MARGIN);
        topPane.setPadding(PADDING);
        topPane.setContent(topContent);

        topContent.setHalign(BHalign.left);
        topContent.setColumnAlign(BHalign.left);
        topContent.setRowAlign(BValign.top);
        topContent.add(null, new BLabel(getLexicon().getText("BackupJobDialog.progress.label")));

        // Starts at "0 %" and is rewritten by job_changed as the progress value followed by " %",
        // for example a progress of 45 gives "45 %".
        progressLabel = new BLabel("0 %");
        topContent.add(null, progressLabel);

        BLabel statusLabel = new BLabel(getLexicon().getText("BackupJobDialog.info.label"));
        statusLabel.setValign(BValign.top);
        statusLabel.setHalign(BHalign.left);
        topContent.add(null, statusLabel);

        // the Info text field
        infoLabel = new BLabel(LEX.get("BackupJobDialog.Info"));

        infoLabel.setValign(BValign.top);
        infoLabel.setHalign(BHalign.left);
        topContent.add(null, infoLabel);

        bottomPane.setMargin(MARGIN);
        bottomPane.setPadding(PADDING);
        bottomContent.setRowAlign(BValign.top);
        bottomContent.setColumnAlign(BHalign.left);

        // LEX.get with a second argument supplies the default text shown when the lexicon has no
        // entry for the key.
        startButton = new BButton(LEX.get("BackupJobDialog.startButton.label", "Start Backup"));
        bottomContent.add(null, startButton);

        BButton closeButton = new BButton(LEX.get("BackupJobDialog.closeButton.label", "Close"));
        bottomContent.add(null, closeButton);
        bottomPane.setContent(bottomContent);

        ComponentTableModel.Column[] cols = makeColumns();
        // The model is attached to the owning view right after it is created, before the table is
        // built on it.
        model = new Ne2DeviceExtParentTableModel(cols);
        ((BWbComponentView) getOwner()).attach(model);
        table = new BComponentTable(model);
        table.setController(new Ne2LinkServiceTableController());
        table.setCellRenderer(new Ne2DeviceExtParentTableCellRenderer());
        // The table is disabled, so it only displays the devices and their status.
        table.setEnabled(false);

        // One row per device passed to open, in the order given.
        model.addRows(devicesToBackup);

        centerPane.setPadding(PADDING);
        centerPane.setMargin(MARGIN);
        centerPane.setContent(table);

        contentPane.setTop(topPane);
        contentPane.setBottom(bottomPane);
        contentPane.setCenter(centerPane);

        // Pressing a button fires its actionPerformed topic, which these links route to the
        // matching hidden action.
        linkTo("lnkClose", closeButton, BButton.actionPerformed, closePressed);
        linkTo("lnkStart", startButton, BButton.actionPerformed, startPressed);

        setContent(contentPane);

        // Created last, so that by the time job_changed can be called, startButton and
        // progressLabel already exist.
        jobChangedSubscriber = new JobChangedSubscriber(this, job, cx);
    }


    /** Cancels the job, removes the job status properties, unsubscribes jobChangedSubscriber, and removes the job */
    private void cleanUp()
    {
        try
        {
            // Without a job there is nothing to cancel, strip or remove.
            if (job == null)
            {
                return;
            }

            // Only a job that has not reached a complete state is cancelled.
            if (!job.getJobState().isComplete())
            {
                job.cancel(); // cancel the job if it is still running
            }

            // remove the job status property from each selected device's extension
            for (BComponent device : devicesToBackup)
            {
                // Takes the first BNe2DeviceExt child; a device without one throws here, and the
                // outer catch then ends cleanUp before the subscriber and job service steps.
                BNe2DeviceExt ne2DeviceExt = device.getChildren(BNe2DeviceExt.class)[0];
                // The property name comes from the job through IStatusJob, so the job must
                // implement that interface.
                Property statusProp  = ne2DeviceExt.getProperty(((IStatusJob) job).getStatusPropName());

                if (statusProp != null)
                {
                    ne2DeviceExt.remove(statusProp);
                }
            }

            if (jobChangedSubscriber != null)
            {
                jobChangedSubscriber.unsubscribeAll();
            }

            BJobService jobService;

            // A shell owner is passed to the three-argument lookup, and any other owner is passed
            // to the two-argument one.
            if (getOwner() instanceof BWbShell)
            {
                jobService = (BJobService) WbUtil.findService(null, BJobService.TYPE, (BWbShell) getOwner());
            }
            else
            {
                jobService = (BJobService) WbUtil.findService(getOwner(), BJobService.TYPE);
            }

            if (jobService != null)
            {
                try
                {
                    // A failure to remove the job from the job service is swallowed.
                    jobService.remove(job);
                }
                catch (Exception e)
                {
                    // do nothing
                }
            }
        }
        catch (Exception e)
        {

            // Any exception ends cleanUp quietly, and the close continues.
            return;
        }
    }

    protected BSimpleJob makeJob()
    {
        // The owner view's current value is taken to be the BNe2LinkService.
        BNe2LinkService service = (BNe2LinkService)((BNe2LinkServiceView)getOwner()).getCurrentValue();
        // The job is submitted with an empty parameter; the devices to back up are supplied later,
        // when executeJob invokes execute.
        BOrd backupJobOrd = service.submitBackupJob(new BNanoBackupParam());
        try
        {
            // The component space is synced before the returned ord is resolved; an exception from
            // the sync is ignored and resolution is still tried.
            service.getComponentSpace().sync();
        }
        catch (Exception ignored)
        {
        }

        // Resolves the ord against the service and casts the result to BSimpleJob.
        return (BSimpleJob) backupJobOrd.resolve(service).get();
    }


    protected BValue executeJob()
    {
        if (job != null)
        {
            // Built from the same device array shown in the table.
            BNanoBackupParam params = new BNanoBackupParam(devicesToBackup, true);
            // Returns the result of invoking the execute action with callContext; the method
            // returns null when there is no job.
            return job.invoke(BNanoBackupJob.execute, params, callContext);
        }

        return null;
    }


    public void doClosePressed()
    {
        cleanUp();
        // Set after cleanUp and before close, so open sees 2.
        result = 2;
        close();
    }

    @Override
    public void windowClosing(BWindowEvent event)
    {
        // Runs the same cleanup as the Close button, but leaves result unchanged.
        cleanUp();
        super.windowClosing(event);
    }

    public void doStartPressed()
    {
        // The value returned by executeJob is ignored, so result becomes 1 whatever execute
        // returns; Start stays enabled until job_changed reports a startTime change.
        executeJob();
        result = 1;
    }

    protected ComponentTableModel.Column[] makeColumns()
    {
        // Four communication columns, four software manager columns and one backup status column
        // bound to this dialog's job, so job must already be set.
        return new ComponentTableModel.Column[]
                {
                        // the following columns show comm settings status
                        new Ne2DeviceExtParentTableModel.DisplayNameCol(LEX.get("Ne2LinkServiceView.DisplayNameCol.defaultName", "Name")),
                        new Ne2DeviceExtParentTableModel.CommSettingsStatusIconCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusIconCol.defaultName", "Icon")),
                        new Ne2DeviceExtParentTableModel.CommSettingsStatusTextCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusTextCol.defaultName", "Communication Status")),
                        new Ne2DeviceExtParentTableModel.CommSettingsAddressCol(LEX.get("Ne2LinkServiceView.CommSettingsAddressCol.defaultName", "Address")),

                        // the following columns show software manager info
                        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.DeviceNameCol.defaultName", "nE2 Device Name"), BSoftwareManager.deviceName),
                        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.DeviceModelCol.defaultName", "nE2 Device Model"), BSoftwareManager.model),
                        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.OSVersionCol.defaultName", "OS Version"), BSoftwareManager.oSVersion),
                        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.SerialNumberCol.defaultName", "Serial Number"), BSoftwareManager.serialNumber),

                        // column to show the backup status
                        new Ne2DeviceExtParentTableModel.Ne2DeviceExtJobStatusCol(LEX.get("Ne2LinkServiceView.BackupStatusCol.defaultName", "Backup Status"), ((IStatusJob)job))
                };
    }

    @Override
    public void job_changed(BJob job, Property property, BValue value, Context context)
    {
        // Once the job reports its start time, Start is disabled so the job is not executed again
        // from this dialog.
        if (property.equals(BNanoBackupJob.startTime))
        {
            startButton.setEnabled(false);
        }
        if (property.equals(BNanoBackupJob.endTime))
        {
        }
        if (property.equals(BNanoBackupJob.progress))
        {
            // Shows the new progress value as a percentage, for example 80 becomes "80 %".
            progressLabel.setText(value.toString() + " %");
        }
    }
}
