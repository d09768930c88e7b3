/*
 * Workbench view for a NanoComponent that lists local and on-device backups in two tables in a
 * split pane, with Backup, Download Backup, Delete Backup and Restore commands under the on-device
 * table. doLoadValue builds the layout, registers for events on the component and on its device
 * extension's config, and applies the current action status once. After that, changes to the
 * component's action, download and restore slots open or close modal progress dialogs and reload
 * both table models. The table controllers and selections share the commands' enabled state, and
 * pressing a row clears the other table's selection. The commands use the selected row's name,
 * with the local table taking precedence, to decide whether a backup is local or on the device.
 */
package com.prirara.nE2Link.ui;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.utils.BBackupStatus;
import com.prirara.nE2Link.utils.BRestoreStatus;
import com.prirara.nE2Link.utils.BSoftwareManager;
import com.tridium.ui.theme.Theme;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Registered as the preferred agent on nE2Link:NanoComponent, so Workbench picks this view by
 * default for such components.
 */
@NiagaraType(
  agent = @AgentOn
  (
          types = { "nE2Link:NanoComponent" },
          defaultAgent = AgentOn.Preference.PREFERRED
  )
)
public class BNanoBackupManager
extends BWbComponentView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoBackupManager.class);
  
  // The loaded value must be a BNanoComponent, or the cast fails. The fields set here are read by
  // every handler and inner command, so nothing else may run before this method.
  @Override
  public void doLoadValue(final BObject value, final Context cx) throws Exception
  {
    super.doLoadValue(value, cx);
    backups = (BNanoComponent)value;
    backups.requestNanoSubscription();
    
    ne2DeviceExt = backups.getNe2DeviceExt();
    
    BLabel localBackups = new BLabel("Local Backups", Theme.widget().getBoldText(), BHalign.center);
    BGridPane localBackupsHeader = new BGridPane(1, new BWidget[] {localBackups});
    localBackupsHeader.setHalign(BHalign.center);
    BLabel onDeviceBackups = new BLabel("On Device Backups", Theme.widget().getBoldText(), BHalign.center);
    BGridPane onDeviceBackupsHeader = new BGridPane(1, new BWidget[] {onDeviceBackups});
    onDeviceBackupsHeader.setHalign(BHalign.center);
    
    // Both models get the same three column headings; the final flag is true for the model shown
    // under Local Backups and false for the on-device one.
    localBackupsModel = new NanoBackupsTableModel(ne2DeviceExt, new String[] {"Backup Name", "Timestamp", "Device Model"}, true);
    onDeviceBackupsModel = new NanoBackupsTableModel(ne2DeviceExt, new String[] {"Backup Name", "Timestamp", "Device Model"}, false);
    // Each table gets its own controller, which tries to select row 0 about 200 ms later, and a
    // SlotSelection that recomputes the command states after each update.
    localBackupsTable = new BTable(localBackupsModel, new NanoBackupsTableController(localBackupsModel), new SlotSelection());
    localBackupsTable.setMultipleSelection(false);
    onDeviceBackupsTable = new BTable(onDeviceBackupsModel, new NanoBackupsTableController(onDeviceBackupsModel), new SlotSelection());
    onDeviceBackupsTable.setMultipleSelection(false);
    
    BEdgePane localBackupsPane = new BEdgePane();
    localBackupsPane.setTop(new BBorderPane(localBackupsHeader, BBorder.inset, BInsets.make(10, 0, 0, 10)));
    localBackupsPane.setCenter(new BBorderPane(localBackupsTable, BBorder.inset, BInsets.make(0, 0, 0, 0)));
    
    // Only Backup starts enabled; the other three are enabled once a row is selected, through
    // cellPressed or SlotSelection.updateTable.
    backupCmd = new BackupCmd(this, true);
    downloadBackupCmd = new DownloadBackupCmd(this, false);
    deleteBackupCmd = new DeleteBackupCmd(this, false);
    restoreCmd = new RestoreCmd(this, false);
    
    BGridPane commandsPane = new BGridPane(4, new BWidget[] {new BButton(backupCmd, true, true), new BButton(downloadBackupCmd, true, true), new BButton(deleteBackupCmd, true, true), new BButton(restoreCmd, true, true)});
    commandsPane.setHalign(BHalign.right);
    
    BEdgePane onDeviceBackupsPane = new BEdgePane();
    onDeviceBackupsPane.setTop(new BBorderPane(onDeviceBackupsHeader, BBorder.inset, BInsets.make(10, 0, 0, 10)));
    onDeviceBackupsPane.setCenter(new BBorderPane(onDeviceBackupsTable, BBorder.inset, BInsets.make(0, 0, 0, 0)));
    onDeviceBackupsPane.setBottom(new BBorderPane(commandsPane, BBorder.inset, BInsets.make(10, 0, 0, 10)));
    
    // The divider starts at 50.0 and can be dragged, with the local backups pane as the first
    // widget and the on-device pane as the second.
    BSplitPane splitPane = new BSplitPane(BOrientation.vertical, 50.0);
    splitPane.setMoveableDivider(true);
    splitPane.setWidget1(localBackupsPane);
    splitPane.setWidget2(onDeviceBackupsPane);
    
    BEdgePane globalPane = new BEdgePane();
    globalPane.setCenter(splitPane);
    setContent(globalPane);
    
    // LISTENERS
    registerForComponentEvents(backups);
    // Config events are received too, but handleComponentEvent only acts on the backups component,
    // so they go straight to the superclass.
    registerForComponentEvents(ne2DeviceExt.getConfig(), 2);

    // Applying the current status here means a backup already in progress when the view opens
    // (ordinal 1) shows its dialog at once.
    BStatusEnum action = (BStatusEnum)backups.get("action");
    handleBackupAction(action);
  }
  
  // Only property changes on the backups component are routed, each slot to its own status
  // handler; every event, handled or not, is still passed to the superclass.
  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    int eventId = event.getId();
    
    // property change events on the backups component
    if(eventId == 0)
    {
      if(event.getSourceComponent().equals(backups))
      {
        if(event.getSlotName().equals("action"))
        {
          BStatusEnum action = (BStatusEnum)backups.get("action");
          handleBackupAction(action);
        }
        else if(event.getSlotName().equals("download"))
        {
          BBackupStatus action = (BBackupStatus)backups.get("download");
          handleDownloadBackupAction(action);
        }
        else if(event.getSlotName().equals("restore"))
        {
          BRestoreStatus action = (BRestoreStatus)backups.get("restore");
          handleRestoreBackupAction(action);
        }
      }
    }
    super.handleComponentEvent(event);   
  }
  
  // Ordinal 1 opens one modal in-progress dialog; any other ordinal closes the tracked dialog and
  // reloads both tables.
  private void handleBackupAction(BStatusEnum action)
  {
    BNanoBackupManager thisManager = this;
    switch(action.getEnum().getOrdinal())
    {

      case 1:
        // The null check stops repeated ordinal-1 events from stacking a second dialog over the
        // first.
        if(backupInProgressDlg == null)
        {
          BDialog dlg = new BDialog(thisManager, lex.get("NanoBackupManager.messageBackupInProgressTitle"), true, new BLabel(lex.get("NanoBackupManager.messageBackupInProgress")));  
          dlg.setBoundsCenteredOnOwner();
          backupInProgressDlg = dlg;
          // open blocks until the modal dialog closes, so it runs on its own thread. The thread
          // checks the field again, so a dialog that a later status event has already cleared is
          // never opened.
          Thread t = new Thread(()-> {
            if(backupInProgressDlg == dlg)
            {
              dlg.open(dlg.getScreenBounds().x(), dlg.getScreenBounds().y(), 200, 100);
            }
          });
          t.start(); 
        }
        break;
      default:
        // Rows are only reloaded when a dialog was shown or pending, so a status change with no
        // dialog leaves the tables as they are.
        if(backupInProgressDlg != null)
        {
          // isRunning is checked because the opening thread may not have opened the dialog yet;
          // clearing the field then makes that thread's check fail.
          if(backupInProgressDlg.isRunning())
            backupInProgressDlg.close();
          backupInProgressDlg = null;
          // A failure in makeRows is swallowed, and the tables keep the rows they had.
          try
          {
            localBackupsModel.makeRows();
            onDeviceBackupsModel.makeRows();
          }
          catch(Exception e)
          {
    
          }
        }
        break;
    }
  }
  
  // Same open/close pattern as handleBackupAction, driven by the download slot. When
  // DownloadBackupCmd has already set the dialog, ordinal 1 opens nothing new.
  private void handleDownloadBackupAction(BBackupStatus action)
  {
    BNanoBackupManager thisManager = this;
    switch(action.getEnum().getOrdinal())
    {

      case 1:
        if(downloadInProgressDlg == null)
        {
          BDialog dlg = new BDialog(thisManager, lex.get("NanoBackupManager.messageDownloadInProgressTitle"), true, new BLabel(lex.get("NanoBackupManager.messageDownloadInProgress")));  
          dlg.setBoundsCenteredOnOwner();
          downloadInProgressDlg = dlg;
          Thread t = new Thread(()-> {
            if(downloadInProgressDlg == dlg)
            {
              dlg.open(dlg.getScreenBounds().x(), dlg.getScreenBounds().y(), 200, 100);
            }
          });
          t.start(); 
        }
        break;
      default:
        if(downloadInProgressDlg != null)
        {
          if(downloadInProgressDlg.isRunning())
            downloadInProgressDlg.close();
          downloadInProgressDlg = null;
          try
          {
            localBackupsModel.makeRows();
            onDeviceBackupsModel.makeRows();
          }
          catch(Exception e)
          {
    
          }
        }
        break;
    }
  }

  // The name comes from the local selection first, then the on-device one. For example, srow -1
  // and trow 2 give on-device row 2's name, and both -1 give "". Ordinal 0 ends a restore, ordinal
  // 1 starts one, and any other ordinal is reported as a failure. The end-of-restore messages only
  // appear when a restore dialog was being tracked.
  private void handleRestoreBackupAction(BRestoreStatus action)
  {
    int srow = localBackupsModel.getSelection() .getRow();  // Selected backup on the Local Backups Table
    int trow = onDeviceBackupsModel.getSelection() .getRow();  // Selected backup on the On Device Backups Table                    
    String backupName = srow>= 0 ? (String)localBackupsModel.getValueAt(srow, 0) : trow >= 0 ? (String)onDeviceBackupsModel.getValueAt(trow, 0): "";

    BNanoBackupManager thisManager = this;
    switch(action.getEnum().getOrdinal())
    {
      case 0:
        if(restoreInProgressDlg != null)
        {
          if(restoreInProgressDlg.isRunning())
            restoreInProgressDlg.close();
          restoreInProgressDlg = null;
          try
          {
            localBackupsModel.makeRows();
            onDeviceBackupsModel.makeRows();
          }
          catch(Exception e)
          {
    
          }
          // After a finished restore, the device extension is disconnected before the restart
          // message is shown.
          ne2DeviceExt.disconnect();
          String title = lex.get("NanoBackupManager.messageRestoreTitle");
          String message = lex.getText("NanoBackupManager.messageRestoreRestart");
          BDialog.info(this, title, message);
        }
        break;

      case 1:
        // The dialog is created here on the event thread and only opening it runs on a new
        // thread, so the field is set before the call returns.
        if(restoreInProgressDlg == null)
        {
          String title = lex.get("NanoBackupManager.messageRestoreTitle");
          String message = lex.getText("NanoBackupManager.messageRestoreInProgress", new Object[]{backupName});
          BDialog dlg = new BDialog(thisManager, title, true, new BLabel(message));
          dlg.setBoundsCenteredOnOwner();
          restoreInProgressDlg = dlg;
          Thread t = new Thread(()-> {
            if(restoreInProgressDlg == dlg)
            {
              // The restore dialog opens at 400 wide, twice the width of the backup dialog, to fit
              // the backup name in the message.
              dlg.open(dlg.getScreenBounds().x(), dlg.getScreenBounds().y(), 400, 100);  
            }
          });
          t.start();
        }
        break;

      default:
        if(restoreInProgressDlg != null)
        {
          if(restoreInProgressDlg.isRunning())
            restoreInProgressDlg.close();
          restoreInProgressDlg = null;
          try
          {
            localBackupsModel.makeRows();
            onDeviceBackupsModel.makeRows();
          }
          catch(Exception e)
          {
    
          }
          // The failure message includes the name read from the current selection, which is "" if
          // no row is selected.
          String title = lex.get("NanoBackupManager.messageRestoreTitle");
          String message = lex.getText("NanoBackupManager.messageRestoreFailed", new Object[]{backupName});
          BDialog.error(this, title, message);
        }
        break;
    }
  }
  
  public void doSaveValue(BWidgetEvent arg, Context cx) throws Exception
  {
    super.doSaveValue(arg, cx);
  }
  
  
  // One controller per table; tableModel tells cellPressed which table was pressed, so it can
  // clear the other one.
  public class NanoBackupsTableController extends TableController{

    private NanoBackupsTableModel tableModel;
    
    public NanoBackupsTableController(NanoBackupsTableModel tableModel) {
      this.tableModel = tableModel;
      final NanoBackupsTableModel finalTableModel = this.tableModel;
      // Select first table row after initialization load
      Thread t = new Thread(() -> {
        try 
        {
          Thread.sleep(200);
          if(finalTableModel.getRowCount() > 0) {
            cellPressed(new BMouseEvent(), 0, 0);
          }
        } 
        catch (InterruptedException e)
        {

        }
      });
      t.start();
    }
    
    @Override
    protected void cellPressed(BMouseEvent event, int row, int col)
    {
      // Selects only the pressed row and clears the other table. Download is enabled only for
      // on-device rows. Delete and Restore are enabled here but never disabled here; SlotSelection
      // does that.
      getSelection().deselectAll();
      getSelection().select(row);
      cellEntered(event, row, col);
      if(tableModel.equals(localBackupsModel))
      {                  
        onDeviceBackupsModel.getSelection().deselectAll();
        downloadBackupCmd.setEnabled(false);
      }
      else
      {
        localBackupsModel.getSelection().deselectAll();
        downloadBackupCmd.setEnabled(true);
      }
      
      if(tableModel.getSelection().getRow() >= 0)
      {
        deleteBackupCmd.setEnabled(true);
        restoreCmd.setEnabled(true);
      }
    }
  }
  
  // After each update, Download follows the on-device selection. Delete and Restore follow a
  // table's selection only while the other table has none. For example, with local row 0 selected
  // and no on-device row, both are enabled, and deselecting the local row disables them.
  class SlotSelection extends TableSelection
  {
    public SlotSelection() {}

    public void updateTable()
    {
      super.updateTable();

      TableModel model = getModel();
      if(model.equals(onDeviceBackupsModel))
      {
        downloadBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
        if(localBackupsModel.getSelection().getRow() == -1)
        {
          deleteBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
          restoreCmd.setEnabled(model.getSelection().getRow() >= 0);
        }
      }
      if(model.equals(localBackupsModel) && onDeviceBackupsModel.getSelection().getRow() == -1)
      {
        deleteBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
        restoreCmd.setEnabled(model.getSelection().getRow() >= 0);
      }
    }
  }
  
  class BackupCmd extends Command
  {
    private BNanoBackupManager manager;
    
    BackupCmd(BWidget manager, boolean enabled)
    {
      super(manager, "Backup");
      this.manager = (BNanoBackupManager)manager;
      setEnabled(enabled);
    }
    
    /**
     * When the on-device table has any rows, the overwrite confirmation must return 4 to go on.
     * The CreateBackup action is invoked with no argument, and its progress comes back through the
     * action slot.
     */
    public CommandArtifact doInvoke()
    {
      if(onDeviceBackupsModel.rows.length > 0)
      {
        int confirm = BDialog.confirm(manager, lex.get("NanoBackupManager.overwrite"),
                                      lex.get("NanoBackupManager.messageConfirmBackup"));
        if(confirm != 4)
        {
          return null;
        }
      }
      
      backups.requestNanoSubscription();
      Action createBackup = backups.getAction("CreateBackup");
      backups.invoke(createBackup, null, null);
      
      // let the invoked action do the rest
      return null;
    }
  }
  
  // To be used only for downloading a backup from OnDeviceBackups Table
  class DownloadBackupCmd extends Command
  {
    private BNanoBackupManager manager;
    
    DownloadBackupCmd(BWidget manager, boolean enabled)
    {
      super(manager, "Download Backup");
      this.manager = (BNanoBackupManager)manager;
      setEnabled(enabled);
    }
    
    /**
     * The default name is offered in the prompt. Trailing spaces, tabs and newlines are stripped,
     * so "name \n" becomes "name". A name containing any of \ / : * ? " < > | is rejected with a
     * warning. An empty result, including a cancelled prompt, shows the empty-name message.
     */
    public CommandArtifact doInvoke() throws Exception
    {
      String value = getDefaultBackupName();
      BNanoDownloadBackupDialog downloadBackupDialog = new BNanoDownloadBackupDialog();
      String localBackupName = downloadBackupDialog.prompt(manager, lex.get("NanoBackupManager.messageSetBackupName"), value);
      String invalidEndings = "[ \\t\\n]+$";
      localBackupName = localBackupName.replaceAll(invalidEndings, "");
      
      if(!localBackupName.equals(""))
      {
        Pattern pattern = Pattern.compile("^[\\s]*$|[\\\\/:*?\"<>|]");
        Matcher matcher = pattern.matcher(localBackupName);
        if(matcher.find())
        {
          BDialog.open(getOwner(), 
                       lex.getText("NanoBackupManager.invalidSignsHeader"), 
                       lex.getText("NanoBackupManager.invalidSignsText"), 
                       2, BDialog.WARNING_ICON);
          return null;
        }
        
        // A copy is made because localBackupName is reassigned, and the anonymous class needs an
        // effectively final variable.
        String finalLocalBackupName = localBackupName;
        // The download runs off the UI thread. The progress dialog is set before the download
        // starts, so the status handler finds it rather than opening a second one; the modal
        // dialog is opened on its own thread and stays until the status handler closes it.
        Thread t = new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            ne2DeviceExt.downloadBackup(new BBackupRestoreArgs(finalLocalBackupName, true));
          }
        });
        if(downloadInProgressDlg == null)
        {
          String title = lex.get("NanoBackupManager.messageDownloadInProgressTitle");
          String message = lex.getText("NanoBackupManager.messageDownloadInProgress", new Object[]{localBackupName});
          BDialog dlg = new BDialog(manager, title, true, new BLabel(message));  
          dlg.setBoundsCenteredOnOwner();
          downloadInProgressDlg = dlg;
          Thread d = new Thread(()-> {
            if(downloadInProgressDlg == dlg)
            {
              dlg.open(dlg.getScreenBounds().x(), dlg.getScreenBounds().y(), 400, 100);
            }
          });
          d.start();
        }
        t.start();
      }
      else
      {
        BDialog.open(manager, 
            lex.getText("NanoBackupManager.Empty.Header"), 
            lex.getText("NanoBackupManager.Empty.Text"), 
            1);
      }
      return null;
    }
    
    /**
     * Builds model_SN<serial>_ip_<yyyyMMdd_HHmm> from the first on-device row's timestamp, not the
     * selected row's. It needs at least one on-device row, and a timestamp in dd/MM/yyyy HH:mm
     * form; otherwise getRow or parse throws.
     */
    private String getDefaultBackupName()
    {
      BSoftwareManager softwareManager = ne2DeviceExt.getSoftwareManager();
      softwareManager.lease();
      
      final String delimiter = "_";
      
      final String deviceModel = softwareManager.getModel();
      // The serial number is cast to long, so any fractional part is dropped before "SN" is
      // prefixed.
      final String serialNumber = "SN" + (long)softwareManager.getSerialNumber();
      final String ipAddress = softwareManager.getIpAddress();
      final String backupTimestamp = manager.onDeviceBackupsModel.getRow(0).columns[1].toString();
      
      // The timestamp text is parsed with the table's pattern and then reformatted without
      // separators, so it can be used in the name.
      LocalDateTime backupDateTime = LocalDateTime.parse(backupTimestamp, DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
      String date =  backupDateTime.format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmm"));
      
      return deviceModel + delimiter + serialNumber + delimiter + ipAddress + delimiter + date;
    }
  }
  
    
  class DeleteBackupCmd extends Command
  {
    private BNanoBackupManager manager;
    
    DeleteBackupCmd(BWidget manager, boolean enabled)
    {
      super(manager, "Delete Backup");
      this.manager = (BNanoBackupManager)manager;
      setEnabled(enabled);
    }
    
    /**
     * takeFromDevice is true only when no local row is selected. The delete needs a confirm result
     * of 4 and a true result from deleteBackup; on success both tables reload, the shell refresh
     * command runs and the local selection is cleared, with any exception swallowed.
     */
    public CommandArtifact doInvoke()
    {
      int srow = localBackupsModel.getSelection() .getRow();  // Selected backup on the Local Backups Table
      int trow = onDeviceBackupsModel.getSelection() .getRow();  // Selected backup on the On Device Backups Table                    
      String backupName = srow>= 0 ? (String)localBackupsModel.getValueAt(srow, 0) : trow >= 0 ? (String)onDeviceBackupsModel.getValueAt(trow, 0): "";
      
      if(!backupName.equals(""))
      {
        // The prompt starts with the backup name, so the user sees which backup is about to be
        // deleted.
        int confirm = BDialog.confirm(manager, backupName + "-" + lex.get("NanoBackupManager.messageDeleteBackup"));
        if(confirm == 4)
        {
          boolean takeFromDevice = srow < 0;
          boolean ok = manager.ne2DeviceExt.deleteBackup(new BBackupRestoreArgs(backupName, takeFromDevice)).getBoolean();
          if(ok)
          {
            try
            {
              localBackupsModel.makeRows();
              onDeviceBackupsModel.makeRows();
              
              ((BWbShell)this.getShell()).getRefreshCommand().invoke();
              localBackupsModel.getSelection().deselectAll();
            }
            catch(Exception e)
            {

            }
          }
        }
      } 
      return null;
    }
  }
  
  class RestoreCmd extends Command
  {
    private BNanoBackupManager manager;
    
    RestoreCmd(BWidget manager, boolean enabled)
    {
      super(manager, "Restore");
      this.manager = (BNanoBackupManager)manager;
      setEnabled(enabled);
    }
    
    /**
     * The restore options prompt must return 1 and the confirmation 4. Element 4 of getSelected is
     * appended after a colon, as in "name:true". The restore runs on its own thread, and its
     * progress arrives through the restore slot handled by handleRestoreBackupAction.
     */
    public CommandArtifact doInvoke()
    {
      int srow = localBackupsModel.getSelection() .getRow();  // Selected backup on the Local Backups Table
      int trow = onDeviceBackupsModel.getSelection() .getRow();  // Selected backup on the On Device Backups Table                    
      String backupName = srow>= 0 ? (String)localBackupsModel.getValueAt(srow, 0) : trow >= 0 ? (String)onDeviceBackupsModel.getValueAt(trow, 0): "";
      
      if(!backupName.equals(""))
      {
        BNanoRestoreDialog restoreDlg = new BNanoRestoreDialog();
        int resp = restoreDlg.prompt(manager, "Restore");
        if(resp == 1)
        {
          boolean ipSettings = restoreDlg.getSelected()[4];
          int confirm = BDialog.confirm(manager, lex.get("NanoBackupManager.continue"),
                                        lex.get("NanoBackupManager.messageRestoreBackup"));
          if(confirm == 4)
          {
            Thread t = new Thread(new Runnable()
            {
              @Override
              public void run()
              {
                // srow is captured when the command runs, so a selection change during the restore
                // does not alter where the backup is taken from.
                boolean takeFromDevice = srow < 0;
                manager.ne2DeviceExt.restoreBackup(new BBackupRestoreArgs(backupName + ":" + ipSettings, takeFromDevice));
              }
            });
            t.start();
          }
        }
      }
      return null;
    }
  }
  

  
  // These are set once in doLoadValue and read directly by the inner controller, selection and
  // command classes.
  BNe2DeviceExt ne2DeviceExt = null;
  BNanoComponent backups = null;
  NanoBackupsTableModel localBackupsModel = null;
  NanoBackupsTableModel onDeviceBackupsModel = null;
  BTable localBackupsTable = null;
  BTable onDeviceBackupsTable = null;
  BackupCmd backupCmd = null;
  DownloadBackupCmd downloadBackupCmd = null;
  DeleteBackupCmd deleteBackupCmd = null;
  RestoreCmd restoreCmd = null;
  
  // The status handlers and commands read their dialog text from this class's lexicon.
  protected static final Lexicon lex = Lexicon.make(BNanoBackupManager.class);
  
  // Each field is non-null only while its progress dialog is pending or shown; the status handlers
  // clear it when they close the dialog.
  volatile BDialog backupInProgressDlg = null;
  volatile BDialog restoreInProgressDlg = null;
  volatile BDialog downloadInProgressDlg = null;
}
