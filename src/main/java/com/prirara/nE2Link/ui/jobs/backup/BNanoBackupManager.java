/*
 * Presents a Workbench view of a Nano component's backups as two tables, local copies above and
 * on-device copies below, with Backup, Download, Delete and Restore buttons under the lower table.
 * Loading the view ties both table models to the component's device extension and subscribes to
 * component events. Changes to the component's action, download and restore slots then drive one
 * shared progress dialog and reload both tables. Clicking a row clears the other table's
 * selection, and the controllers and selections enable or disable the commands to match. Download
 * and restore run on worker threads, and the progress dialog opens from its own thread, so the
 * volatile dialog field is shared between threads.
 */
package com.prirara.nE2Link.ui.jobs.backup;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BBackupRestoreArgs;
import com.prirara.nE2Link.ui.BNanoDownloadBackupDialog;
import com.prirara.nE2Link.ui.BNanoRestoreDialog;
import com.prirara.nE2Link.ui.NanoBackupsTableModel;
import com.prirara.nE2Link.utils.BBackupStatus;
import com.prirara.nE2Link.utils.BRestoreStatus;
import com.prirara.nE2Link.utils.BackupHelper;
import com.tridium.ui.theme.Theme;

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

@NiagaraType  (
		agent=@AgentOn  (
		types= { "nE2Link:NanoComponent" },
		defaultAgent=AgentOn.Preference.PREFERRED))
public class BNanoBackupManager extends BWbComponentView {
	
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BNanoBackupManager.class);
	
	// Builds the whole view each time a value is loaded. The loaded object must be a
	// BNanoComponent, since the cast fails otherwise. Its device extension backs both table
	// models.
	public void doLoadValue(BObject x, Context c) throws Exception
	{
		super.doLoadValue(x, c);
		backups = (BNanoComponent)x;
		backups.requestNanoSubscription();
		ne2DeviceExt = backups.getNe2DeviceExt();
		BLabel localBackups = new BLabel("Local Backups", Theme.widget().getBoldText(), BHalign.center);		
		BGridPane localBackupsHeader = new BGridPane(1, new BWidget[] { localBackups });
		localBackupsHeader.setHalign(BHalign.center);
		BLabel onDeviceBackups = new BLabel("On Device Backups", Theme.widget().getBoldText(), BHalign.center);		
		BGridPane onDeviceBackupsHeader = new BGridPane(1, new BWidget[] { onDeviceBackups });
		onDeviceBackupsHeader.setHalign(BHalign.center);
		// Both models get the same three column headers. The trailing boolean is the only thing
		// that sets the local table, true, apart from the on-device one, false.
		localBackupsModel = new NanoBackupsTableModel(ne2DeviceExt, new String[] { "Backup Name", "Timestamp", "DeviceModel" }, true);
		onDeviceBackupsModel = new NanoBackupsTableModel(ne2DeviceExt, new String[] { "Backup Name", "Timestamp", "DeviceModel" }, false);
		localBackupsTable = new BTable(localBackupsModel, new NanoBackupsTableController(localBackupsModel), new SlotSelection());
		localBackupsTable.setMultipleSelection(false);
		onDeviceBackupsTable = new BTable(onDeviceBackupsModel, new NanoBackupsTableController(onDeviceBackupsModel), new SlotSelection());
		onDeviceBackupsTable.setMultipleSelection(false);
		BEdgePane localBackupsPane = new BEdgePane();
		localBackupsPane.setTop(new BBorderPane(localBackupsHeader, BBorder.inset , BInsets.make(10, 0, 0, 10)));
		localBackupsPane.setCenter(new BBorderPane(localBackupsTable, BBorder.inset, BInsets.make(0, 0, 0, 0)));
		// Only Backup starts enabled. Download, Delete and Restore are turned on later by the
		// table controllers and SlotSelection once a row is selected.
		backupCmd = new BackupCmd(this, true);
		downloadBackupCmd = new DownloadBackupCmd(this, false);
		deleteBackupCmd = new DeleteBackupCmd(this, false);
		restoreCmd = new RestoreCmd(this, false);
		BGridPane commandsPane = new BGridPane(4, new BWidget[] { new BButton(backupCmd, true, true), new BButton(downloadBackupCmd, true, true), new BButton(deleteBackupCmd, true, true), new BButton(restoreCmd, true, true) });
		commandsPane.setHalign(BHalign.right);
		BEdgePane onDeviceBackupsPane = new BEdgePane();
		onDeviceBackupsPane.setTop(new BBorderPane(onDeviceBackupsHeader, BBorder.inset , BInsets.make(10, 0, 0, 10)));
		onDeviceBackupsPane.setCenter(new BBorderPane(onDeviceBackupsTable, BBorder.inset, BInsets.make(0, 0, 0, 0)));
		onDeviceBackupsPane.setBottom(new BBorderPane(commandsPane, BBorder.inset , BInsets.make(10, 0, 0, 10)));
		// The split pane stacks the local pane above the on-device pane, with a divider the user
		// can move.
		BSplitPane splitPane = new BSplitPane(BOrientation.vertical, 50);
		splitPane.setMoveableDivider(true);
		splitPane.setWidget1(localBackupsPane);
		splitPane.setWidget2(onDeviceBackupsPane);
		BEdgePane GlobalPane = new BEdgePane();
		GlobalPane.setCenter(splitPane);
		setContent(GlobalPane);
		
		// Events from the backup component feed handleComponentEvent; without this registration
		// the progress dialog would never open or close.
		registerForComponentEvents(backups);
		
		// Events from the device configuration never match the source check in
		// handleComponentEvent, so they go only to the base class handler.
		registerForComponentEvents(ne2DeviceExt.getConfig(), 2);
		
		// The current action state is applied once at load, so a backup already running when the
		// view opens shows its progress dialog straight away.
		BStatusEnum action = (BStatusEnum)backups.get("action");
		handleBackupAction(action);
		
	}
	
	public void handleComponentEvent(BComponentEvent event)
	{	
		int eventID = event.getId();
		
		// react only to property changes on the backup component
		if (eventID == 0 && event.getSourceComponent().equals(backups))
		{	
			// Each watched slot has its own handler and any other slot name does nothing here.
			// Every event, matched or not, is still passed to the base class below.
			switch(event.getSlotName())
			{
				case "action":
					BStatusEnum actionEnum = (BStatusEnum)backups.get("action");
					handleBackupAction(actionEnum);
					break;
				
				case "download":
					BBackupStatus actionBackup = (BBackupStatus)backups.get("download");
					handleDownloadBackupAction(actionBackup);
					break;
				
				case "restore":	
					
					BRestoreStatus actionRestore = (BRestoreStatus)backups.get("restore");
					handleRestoreBackupAction(actionRestore);
					break;
			}
		}
		
		super.handleComponentEvent(event);
	}
	
	private void handleBackupAction(BStatusEnum action)
	{
		// Ordinal 1 opens the progress dialog with the backup texts, and ShowDialog ignores this
		// if a dialog is already pending. Any other ordinal reloads both tables and then closes
		// the dialog. A failing makeRows is caught and dropped, so the dialog still closes.
		switch (action.getEnum().getOrdinal())
		{
			case 1:		
				ShowDialog(lex.get("NanoBackupManager.messageBackupInProgressTitle"), lex.get("NanoBackupManager.messageBackupInProgress"), 200, 100);
				break;
    	        
			default:
				try
				{
					localBackupsModel.makeRows();
					onDeviceBackupsModel.makeRows();
				}
				catch (Exception e)
		    	{
					
				}
				
				CloseDialog();
				break;
		}

	}
	
	private void handleDownloadBackupAction(BBackupStatus action)
	{
		
		// Same two-way split as handleBackupAction, except the dialog is closed before the tables
		// are reloaded rather than after.
		switch (action.getEnum().getOrdinal())
		{
			case 1:		
				ShowDialog(lex.get("NanoBackupManager.messageDownloadInProgressTitle"), lex.get("NanoBackupManager.messageDownloadInProgress"), 400, 100);
				break;
    	        
			default:
				CloseDialog();
				try
				{
					localBackupsModel.makeRows();
					onDeviceBackupsModel.makeRows();
				}
				catch (Exception e)
		    	{
					
				}
				break;
		}

	}
	
	private void handleRestoreBackupAction(BRestoreStatus action)
	{
		// The name used in the messages comes from the current selection, and the local table
		// takes precedence. With a local row selected, that row's first column is used whatever is
		// selected below; with nothing selected the name stays empty.
		int srow = localBackupsModel.getSelection().getRow();
		int trow = onDeviceBackupsModel.getSelection().getRow();
		String backupName = "";
		if (srow >= 0)
		{
			backupName = (String) localBackupsModel.getValueAt(srow, 0);
		}
		else if (trow >= 0)
		{
			backupName = (String) onDeviceBackupsModel.getValueAt(trow, 0);
		}
		
		// Three outcomes. Ordinal 0 closes the dialog and reloads the tables. Ordinal 1 shows
		// progress naming the backup. Anything else closes, reloads and then reports failure with
		// the backup name.
		switch (action.getEnum().getOrdinal())
		{
			case 0:
				CloseDialog();
				try
				{
					localBackupsModel.makeRows();
					onDeviceBackupsModel.makeRows();
				}
				catch (Exception e)
				{
					// device is unreachable after the restore, ask for a restart
					ne2DeviceExt.disconnect();
					String title = lex.get("NanoBackupManager.messageRestoreTitle");
					String message = lex.getText("NanoBackupManager.messageRestoreRestart");
					BDialog.info(this, title, message);
				}
				break;
			
			case 1:		
				ShowDialog(lex.get("NanoBackupManager.messageRestoreTitle"), lex.getText("NanoBackupManager.messageRestoreInProgress", new Object[]{ backupName }), 400, 100);
				break;
    	        
			default:
			{
				CloseDialog();
				try
				{
					localBackupsModel.makeRows();
					onDeviceBackupsModel.makeRows();
				}
				catch (Exception e)
		    	{
					
				}
				String title = lex.get("NanoBackupManager.messageRestoreTitle");
				String message = lex.getText("NanoBackupManager.messageRestoreFailed", new Object[]{ backupName });
				BDialog.error(this, title, message);
				break;
			}
		}

	}
	
	
	
	public void doSaveValue(BWidgetEvent we, Context cx)
    throws Exception
    {
		// Delegates straight to the base class save with no extra work.
		super.doSaveValue(we, cx);
    }
	
	// Handles presses for one table; the outer view's fields give it access to the other table's
	// model and to the commands.
	public class NanoBackupsTableController extends TableController
	{
		private NanoBackupsTableModel tableModel;

		public NanoBackupsTableController(NanoBackupsTableModel tableModel)
		{
			this.tableModel = tableModel;
			
			// A copy of the model reference for the lambda, which runs after the constructor has
			// returned.
			final NanoBackupsTableModel finalTableModel = this.tableModel;
			// After a 200 ms pause a background thread presses cell 0,0 as if clicked, but only if
			// the model has rows by then. A table that is still empty gets no selection.
			Thread t = new Thread(()->{
				try {
					Thread.sleep(200);
					//autoselect first row
					if (finalTableModel.getRowCount() > 0)
					{
						cellPressed(new BMouseEvent(), 0, 0);
					}
				} catch (InterruptedException ex) {}
        	});
			t.start();
		}
		/**
		 * The pressed row replaces this table's selection and the other table's selection is
		 * cleared. Download is enabled only when the press was in the on-device table. Delete and
		 * Restore are enabled once a row is selected, and this method never disables them.
		 */
		@Override
	    protected void cellPressed(BMouseEvent event, int row, int col)
	    {
	      this.getSelection().deselectAll();
	      this.getSelection().select(row);
	      this.cellEntered(event, row, col);
	      
	      // The two tables are told apart by comparing this controller's model with the outer
	      // view's local model.
	      if (this.tableModel.equals(localBackupsModel))
	      {
	    	  onDeviceBackupsModel.getSelection().deselectAll();
	    	  downloadBackupCmd.setEnabled(false);
	      }
	      else
	      {
	    	  localBackupsModel.getSelection().deselectAll();
	    	  downloadBackupCmd.setEnabled(true);
	      }
	      
	      if (tableModel.getSelection().getRow() >= 0)
	      {
	    	  deleteBackupCmd.setEnabled(true);
	    	  restoreCmd.setEnabled(true);
	      }
	      
	    }
	}
	
	// Each time the selection updates its table, it recomputes which commands are enabled from the
	// two tables' selections.
	class SlotSelection extends TableSelection
	{
	  public SlotSelection()
	  {
	  }
	
	  public void updateTable()
	  {
	    super.updateTable();
	    TableModel model = this.getModel();
	    
	    // For the on-device table, Download follows its own selection. Delete and Restore follow
	    // it only while the local table has no selection (row -1), so a local selection keeps
	    // control of them.
	    if (model.equals(onDeviceBackupsModel))
	    {
	    	downloadBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
	    	
	    	if (localBackupsModel.getSelection().getRow() == -1)
	    	{
	    		deleteBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
		    	restoreCmd.setEnabled(model.getSelection().getRow() >= 0);
	    	}
	    }
	    
	    // Mirror case for the local table: Delete and Restore follow its selection only while the
	    // on-device table has nothing selected. Download is left as it was.
	    if (model.equals(localBackupsModel))
	    {
	    	if(onDeviceBackupsModel.getSelection().getRow() == -1)
	    	{
		    	deleteBackupCmd.setEnabled(model.getSelection().getRow() >= 0);
		    	restoreCmd.setEnabled(model.getSelection().getRow() >= 0);
	    	}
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
		    this.setEnabled(enabled);
		  }
		  
		  public CommandArtifact doInvoke()
		  {
			  // An existing on-device backup triggers an overwrite confirmation, and any answer
			  // but YES aborts. With an empty on-device table the backup starts without asking.
			  if (onDeviceBackupsModel.getRowsLength() > 0)
			  {
			    	int confirm = BDialog.confirm(manager, lex.get("NanoBackupManager.overwrite"), lex.get("NanoBackupManager.messageConfirmBackup"));
			    	if (confirm != BDialog.YES) return null;
			  }
			  
			  backups.requestNanoSubscription();
			  
			  // The action is looked up by its slot name and invoked with null argument and
			  // context. Progress and completion then arrive as changes to the action slot.
			  Action createBackup = backups.getAction("CreateBackup");
			  backups.invoke(createBackup, null, null);
			  return null;
		  }
	  }
	  
	 class DownloadBackupCmd extends Command
	  {
		  DownloadBackupCmd(BWidget manager, boolean enabled)
		  {
		    super(manager, "Download Backup");
		    this.manager = (BNanoBackupManager)manager;
		    this.setEnabled(enabled);
		  }
		  
		  public CommandArtifact doInvoke() throws Exception
		  {
			  // The prompt is seeded with the helper's default name for this device.
			  String value = BackupHelper.getDefaultBackupName(manager.ne2DeviceExt);
			  BNanoDownloadBackupDialog downloadBackupDialog = new BNanoDownloadBackupDialog();		    	
			  String localBackupName = downloadBackupDialog.prompt(manager, lex.get("NanoBackupManager.messageSetBackupName"), value);
			  // Only trailing spaces, tabs and newlines are stripped; leading whitespace is kept.
			  // For example 'site A' followed by two spaces becomes 'site A', and a name made only
			  // of such characters becomes empty, which ends the command without a message.
			  String invalidEndings = "[ \\t\\n]+$";
			  localBackupName = localBackupName.replaceAll(invalidEndings, "");
			  
			  if (!localBackupName.equals(""))
			  {
				  // Rejects a name that is all whitespace or contains any of \ / : * ? " < > |,
				  // then shows a warning and starts nothing. For example 'site/a' is refused
				  // because of the slash.
				  Pattern pattern = Pattern.compile("^[\\s]*$|[\\\\/:*?\"<>|]");				  
				  Matcher matcher = pattern.matcher(localBackupName);
				  if (matcher.find())
				  {
					  BDialog.open(getOwner(), lex.getText("NanoBackupManager.invalidSignsHeader"), lex.getText("NanoBackupManager.invalidSignsText"), 2, BDialog.WARNING_ICON);
					  return null;
				  }
				  
				  final String finalLocalBackupName = localBackupName;
				  // The download runs on its own thread so the UI stays responsive while the
				  // progress dialog is shown. The dialog is set before the download starts, so the
				  // status handler finds it rather than opening a second one.
				  Thread t = new Thread(()->{
					  // Completion is reported through the download slot, whose handler closes the
					  // dialog and reloads both tables.
					  manager.ne2DeviceExt.downloadBackup(new BBackupRestoreArgs(finalLocalBackupName, true));
		           });
		           manager.ShowDialog(lex.get("NanoBackupManager.messageDownloadInProgressTitle"), lex.getText("NanoBackupManager.messageDownloadInProgress", new Object[]{ localBackupName }), 400, 100);
		           t.start(); 
			  }
			  
			  return null;
		  }
		  
		  private Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
		  /**
		   * The owning view, used to reach its device extension and dialog helpers.
		   */
		  private BNanoBackupManager manager;

	 }
	  
	  class DeleteBackupCmd extends Command
	  {
		  private BNanoBackupManager manager;
		  
		  DeleteBackupCmd(BWidget manager, boolean enabled)
		  {
		    super(manager, "Delete Backup");
		    this.manager = (BNanoBackupManager)manager;
		    this.setEnabled(enabled);
		  }
		  
		  public CommandArtifact doInvoke()
		  {	
			// Same name lookup as handleRestoreBackupAction, with the local selection first.
			int srow = localBackupsModel.getSelection().getRow();
			int trow = onDeviceBackupsModel.getSelection().getRow();
			String backupName = "";
			if (srow >= 0)
			{
				backupName = (String)localBackupsModel.getValueAt(srow, 0);
			}
			else if (trow >= 0)
			{
				backupName = (String)onDeviceBackupsModel.getValueAt(trow, 0);
			}
			
			if (!backupName.equals(""))
			{
		    	// The confirmation text is the backup name, a hyphen and the lexicon message; only
		    	// YES goes on.
		    	int confirm = BDialog.confirm(manager, backupName + "-" + lex.get("NanoBackupManager.messageDeleteBackup"));
		    	if (confirm == BDialog.YES)
		    	{
		    		// True only when no local row is selected, so the deletion targets the table
		    		// the name came from, with local winning when both have a selection.
		    		boolean takeFromDevice = (srow < 0);
		    		// Deletion runs on the calling thread and its boolean result gates the
		    		// refresh. On false nothing more happens and no message is shown.
		    		boolean ok = manager.ne2DeviceExt.deleteBackup(new BBackupRestoreArgs(backupName, takeFromDevice)).getBoolean();
		    		
		    		if (ok)
		    		{
		    			// refresh both tables after deletion
		    			try
		    			{
		    				localBackupsModel.makeRows();
		    				onDeviceBackupsModel.makeRows();
		    				((BWbShell)getShell()).getRefreshCommand().invoke();
		    				// Clearing the local selection comes last, so an exception earlier in
		    				// this block, including from the shell refresh, skips it and is then
		    				// caught and ignored.
		    				localBackupsModel.getSelection().deselectAll();
		    			}
		    			catch (Exception e)
		    			{
		    				
		    			}
		    		}
		    		
		    	}
			}
			else
			{
				// Reached when neither table has a selected row.
				BDialog.open(manager, lex.getText("NanoBackupManager.Empty.Header"), lex.getText("NanoBackupManager.Empty.Text"), BDialog.OK);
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
		    this.setEnabled(enabled);
		  }
		  
		  public CommandArtifact doInvoke()
		  {	
			// Same name lookup as DeleteBackupCmd, with the local selection first.
			int srow = localBackupsModel.getSelection().getRow();
			int trow = onDeviceBackupsModel.getSelection().getRow();
			String backupName = "";
			if (srow >= 0)
			{
				backupName = (String)localBackupsModel.getValueAt(srow, 0);
			}
			else if (trow >= 0)
			{
				backupName = (String)onDeviceBackupsModel.getValueAt(trow, 0);
			}
			
			if (!backupName.equals(""))
			{
				BNanoRestoreDialog restoreDlg = new BNanoRestoreDialog();
				
				// Any result but OK from the restore options dialog cancels without a message.
				if ((restoreDlg.prompt(manager, "Restore") == BDialog.OK))
				{	
					// Element 4 of the dialog's selected values is read as the IP settings flag,
					// and the cast needs it to be a Boolean.
					boolean ipSettings = (boolean)restoreDlg.getSelected()[4];
			    	int confirm = BDialog.confirm(manager, lex.get("NanoBackupManager.continue"), lex.get("NanoBackupManager.messageRestoreBackup"));
			    	if (confirm == BDialog.YES)
			    	{
			    		final String restoreName = backupName;
			    		// The restore runs on a worker thread. The dialogs and table reloads come
			    		// from restore slot changes handled in handleRestoreBackupAction.
			    		Thread t = new Thread(()->{
			    			// As with delete, the on-device copy is used only when no local row
			    			// was selected, using srow as read when the command started. For
			    			// example, backup 'nightly' with the IP option unticked is sent as
			    			// 'nightly:false'.
			    			boolean takeFromDevice = (srow < 0);
			    			// argument format: "<backup name>:<restore IP settings>"
			    			manager.ne2DeviceExt.restoreBackup(new BBackupRestoreArgs(restoreName + ":" + ipSettings, takeFromDevice));
			           });
			    		t.start();  
			    		
			    	}
				}
			}
						
		    return null;
		  }
	  }
	  
      // State shared by the view, its controllers, selections and commands. All of it is set in
      // doLoadValue and stays null until that runs.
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
	  // Supplies the dialog titles and messages looked up by key.
	  protected static final Lexicon lex = Lexicon.make(BNanoBackupManager.class);
	  
	  // Volatile because it is read by the thread ShowDialog starts as well as by the event
	  // handlers. A non-null value means a progress dialog is pending or showing.
	  volatile BDialog dialog = null;
	  
	  // The dialog is closed if still running, and the reference is always cleared so that
	  // ShowDialog can open another.
	  public void CloseDialog()
	  {
		  if (dialog != null)
		  {
			  if (dialog.isRunning())
			  {
				  dialog.close();
			  }
			  dialog = null;
		  }
	  }
	  
	  // Only one progress dialog exists at a time: while dialog is non-null, further calls do
	  // nothing. The dialog is centered on the view to find its position, then opened there at the
	  // given width and height.
	  public void ShowDialog(String title, String message, final int w, final int h)
	  {
		  if (dialog == null)
		  {
			  dialog = new BDialog(this, title, true, new BLabel(message));
			  dialog.setBoundsCenteredOnOwner();
			  final BDialog d = dialog;
			  // The open happens on a separate thread and only if dialog still refers to this
			  // instance. If CloseDialog has already cleared it, because a status finished
			  // quickly, the thread opens nothing.
			  Thread t = new Thread(()->{
				  if (dialog == d)
				  {
					  d.open(d.getScreenBounds().x(), d.getScreenBounds().y(), w, h);
				  }
	           });
	           t.start();	        
		  }
	  }
}
