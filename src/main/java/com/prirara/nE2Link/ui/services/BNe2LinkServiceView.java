/*
 * Builds a Workbench view for the link service: a table with one row per device, plus six buttons
 * to disconnect, refresh, apply auto-disconnect settings, back up and restore. doLoadValue
 * assembles the whole widget tree once per loaded service and attaches
 * Ne2LinkServiceTableController to the table. The controller calls enableCommands after presses
 * and background releases, so button states follow the current selection and connection status.
 * Each nested command finds the view through its owner and reads the table selection only when
 * invoked, so the selection at click time decides which devices are acted on.
 */
package com.prirara.nE2Link.ui.services;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.services.BNe2LinkService;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableCellRenderer;
import com.prirara.nE2Link.ui.Ne2DeviceExtParentTableModel;
import com.prirara.nE2Link.ui.jobs.backup.BBackupJobDialog;
import com.prirara.nE2Link.ui.jobs.restore.BRestoreBackupChooserDialog;
import com.prirara.nE2Link.utils.BListOfBackupFiles;
import com.prirara.nE2Link.utils.BSoftwareManager;

import java.util.Arrays;
import java.util.Objects;

import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.commands.InvokeActionCommand;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BNe2LinkServiceView is a component view that lists the nE2 devices of the link service and allows to control them
 *
 */
@NiagaraType(
  agent =
  @AgentOn(
    types = { "nE2Link:Ne2LinkService" },
    defaultAgent = AgentOn.Preference.PREFERRED
  )
)
public class BNe2LinkServiceView extends BWbComponentView
{
  /*-+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  
////////////////////////////////////////////////////////////////
//Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNe2LinkServiceView.class);
  
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
  
  /**
   * BNe2LinkServiceView() is the concrete constructor of the class
   */
  public BNe2LinkServiceView() {}
  
  /*-+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  static double PADDING_PX = 8.0;
  // Both sizes are pixels and are applied equally to all four sides of the border pane that wraps
  // the table.
  static double MARGIN_PX = 8.0;
  // Supplies command texts, button labels, column headings and the info label text for this view.
  static Lexicon LEX = Lexicon.make(BNe2LinkServiceView.class);
  
  @Override
  protected void doLoadValue(BObject bObject, Context context) throws Exception {
    super.doLoadValue(bObject, context);
    
    // The agent registration ties this view to the Ne2LinkService type, which is why the cast is
    // expected to hold; the reference is kept in a field because RestoreSelectedCommand reads
    // backups from it later.
    ne2LinkService = (BNe2LinkService)bObject;
    // The lease is taken before initRows reads the service, with a depth of 1.
    ne2LinkService.lease(1);
    
    ComponentTableModel.Column[] cols = makeColumns();
    model = new Ne2DeviceExtParentTableModel(cols);
    attach(model);
    
    table = new BComponentTable(model);
    // The controller handles double-clicks, popups and selection changes; it casts the model's
    // view back to this class to reach the commands.
    table.setController(new Ne2LinkServiceTableController());
    table.setCellRenderer(new Ne2DeviceExtParentTableCellRenderer());

    // Rows are filled only after the table, controller and renderer exist, so the first rows are
    // displayed with them in place.
    model.initRows(ne2LinkService);
    BBorderPane borderPane = new BBorderPane(table, BInsets.make(PADDING_PX, PADDING_PX, PADDING_PX, PADDING_PX));
    borderPane.setMargin(BInsets.make(MARGIN_PX, MARGIN_PX, MARGIN_PX, MARGIN_PX));
    refreshCommand = new RefreshCommand(this);
    refreshButton = new BButton(refreshCommand, true, false);
    
    disconnectSelectedCommand = new DisconnectSelectedCommand(this);
    disconnectSelectedButton = new BButton(disconnectSelectedCommand, true, false);
    
    disconnectAllCommand = new DisconnectAllCommand(this);
    disconnectAllButton = new BButton(disconnectAllCommand, true, false);
    
    // Invoking this command runs the service's applyAutoDisconnectSettings action. The button
    // takes its text from the lexicon rather than from the command.
    disconnectSettingsCommand = new InvokeActionCommand(this, ne2LinkService, BNe2LinkService.applyAutoDisconnectSettings);
    disconnectSettingsButton = new BButton(disconnectSettingsCommand, false, false);
    disconnectSettingsButton.setText(LEX.getText("Ne2LinkServiceView.disconnectSettingsButton.label"));

    restoreCommand = new RestoreSelectedCommand(this);
    restoreButton = new BButton(restoreCommand, true, false);
    restoreButton.setText(LEX.getText("Ne2LinkServiceView.restoreSettingsButton.label"));
    backupSelectedCommand = new BackupSelectedCommand(this);
    backupSelectedButton = new BButton(backupSelectedCommand, true, false);
    refreshButton = new BButton(refreshCommand, true, false);
    
    // Six columns give one row for the six buttons, and the order of the add calls below sets
    // their left-to-right order.
    BGridPane buttonGrid = new BGridPane(6);
    buttonGrid.setValign(BValign.center);

    buttonGrid.add((String)null, disconnectSelectedButton);
    buttonGrid.add((String)null, disconnectAllButton);
    buttonGrid.add((String)null, refreshButton);
    buttonGrid.add((String)null, disconnectSettingsButton);
    buttonGrid.add((String)null, backupSelectedButton);
    buttonGrid.add((String)null, restoreButton);
    BEdgePane edgePane = new BEdgePane(null, buttonGrid, null, null, borderPane);
    BNe2DeviceExt usbExt = ne2LinkService.getUsbDevice().getUsbDeviceExt();
    // The info label is added only when the USB device's extension reports a host model other than
    // "Workstation". This needs getUsbDevice and its extension to be non-null.
    if(!usbExt.getHostModel().equals("Workstation"))
    {
      BLabel infoLabel = new BLabel(LEX.getText("Ne2LinkServiceView.InfoLabel", new Object[] { 2 }));
      edgePane.setTop(infoLabel);
    }

    setContent(edgePane);
    // Runs last because it reads the table, the model and the command fields set above. With an
    // empty initial selection it disables disconnect-selected, backup and restore, and enables
    // disconnect-all only if some row is already connected.
    enableCommands();
  }
  
  // The array order is the column order in the table. Each header uses the lexicon text when the
  // key exists and otherwise the second argument; for example, a missing "OSVersionCol" key gives
  // "OS Version".
  protected ComponentTableModel.Column[] makeColumns()
  {
    return new ComponentTableModel.Column[]
      {
        
        new Ne2DeviceExtParentTableModel.DisplayNameCol(LEX.get("Ne2LinkServiceView.DisplayNameCol.defaultName", "Name")),
        new Ne2DeviceExtParentTableModel.CommSettingsStatusIconCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusIconCol.defaultName", "Icon")),
        new Ne2DeviceExtParentTableModel.CommSettingsStatusTextCol(LEX.get("Ne2LinkServiceView.CommSettingsStatusTextCol.defaultName", "Communication Status")),
        new Ne2DeviceExtParentTableModel.CommSettingsAddressCol(LEX.get("Ne2LinkServiceView.TimestampCol.defaultName", "Address")),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.DeviceNameCol.defaultName", "nE2 Device Name"), BSoftwareManager.deviceName),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.DeviceModelCol.defaultName", "nE2 Device Model"), BSoftwareManager.model),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.OSVersionCol.defaultName", "OS Version"), BSoftwareManager.oSVersion),
        new Ne2DeviceExtParentTableModel.SoftwareManagerPropColI(LEX.get("Ne2LinkServiceView.SerialNumberCol.defaultName", "Serial Number"), BSoftwareManager.serialNumber),
        new Ne2DeviceExtParentTableModel.FormatCol(LEX.get("Ne2LinkServiceView.NavOrdCol.defaultName", "Slot Path"), BFormat.make("%navOrd%"))
      };
  }
    
  // A row counts as connected when its communication-settings status ordinal is 0. For example,
  // with three rows whose ordinals are 0, 1 and 1, and only the second row selected,
  // disconnect-all is enabled, disconnect-selected is disabled, and backup and restore are enabled
  // because the selection is not empty.
  public void enableCommands()
  {
    BComponent[] selectedComponents = getTable().getSelectedComponents();
    BComponent[] allComponents = getModel().getRows();
    
    // requireNonNull throws a NullPointerException for any row without communication settings, so
    // enableCommands stops before any command state is changed.
    boolean anySelectedConnected = Arrays.stream(selectedComponents)
      .anyMatch(component -> Objects.requireNonNull(Ne2DeviceExtParentTableModel.getCommunicationSettings(component)).getStatus().getOrdinal() == 0);
    
    boolean anyConnected = Arrays.stream(allComponents)
      .anyMatch(component -> Objects.requireNonNull(Ne2DeviceExtParentTableModel.getCommunicationSettings(component)).getStatus().getOrdinal() == 0);
    
    if (anyConnected) {
      ((BNe2LinkServiceView) getModel().getView()).disconnectAllCommand.setEnabled(true);
    } else {
      ((BNe2LinkServiceView) getModel().getView()).disconnectAllCommand.setEnabled(false);
    }

    if (anySelectedConnected) {
      ((BNe2LinkServiceView) getModel().getView()).disconnectSelectedCommand.setEnabled(true);
    } else {
      ((BNe2LinkServiceView) getModel().getView()).disconnectSelectedCommand.setEnabled(false);
    }

    // Backup and restore only need a non-empty selection; connection status does not affect them.
    if (selectedComponents.length > 0) {
      ((BNe2LinkServiceView) getModel().getView()).backupSelectedCommand.setEnabled(true);
      ((BNe2LinkServiceView) getModel().getView()).restoreCommand.setEnabled(true);
    } else {
      ((BNe2LinkServiceView) getModel().getView()).backupSelectedCommand.setEnabled(false);
      ((BNe2LinkServiceView) getModel().getView()).restoreCommand.setEnabled(false);
    }
  }
  
  public Ne2DeviceExtParentTableModel getModel()
  {
    return model;
  }
  
  BComponentTable getTable()
  {
    return table;
  }
  
  // All of these fields stay null until doLoadValue runs; enableCommands and the commands assume
  // that it has already run.
  Ne2DeviceExtParentTableModel model;
  BComponentTable table;
  
  BButton refreshButton;
  Command refreshCommand;
  
  BButton disconnectSelectedButton;
  Command disconnectSelectedCommand;

  BButton disconnectAllButton;
  Command disconnectAllCommand;

  BButton disconnectSettingsButton;
  Command disconnectSettingsCommand;

  BButton backupSelectedButton;
  Command backupSelectedCommand;

  BButton restoreButton;
  Command restoreCommand;

  BNe2LinkService ne2LinkService;

  
  // Disconnects the devices of the currently selected rows.
  static class DisconnectSelectedCommand
    extends Command
  {
    public DisconnectSelectedCommand(BNe2LinkServiceView view)
    {
      super(view, LEX, "Ne2LinkServiceView.disconnectSelectedCmd");
    }
    
    public BNe2LinkServiceView getView() {return (BNe2LinkServiceView)getOwner();}
    
    @Override
    public CommandArtifact doInvoke() throws Exception
    {
      BNe2DeviceExt usbExt;
      BComponent[] selectedComponents = getView().getTable().getSelectedComponents();
      // Rows without a device extension are skipped. Unlike DisconnectAllCommand, there is no
      // check that a device is connected; enableCommands keeps this command disabled when no
      // selected row is connected.
      for (BComponent selectedComponent : selectedComponents) {
        usbExt = Ne2DeviceExtParentTableModel.getNe2DeviceExt(selectedComponent);
        if (usbExt != null) {
          usbExt.disconnect();
        }
      }
      
      return null;
    }
  }

  // Disconnects every device in the table, whatever is selected.
  static class DisconnectAllCommand
    extends Command
  {
    public DisconnectAllCommand(BNe2LinkServiceView view)
    {
      super(view, LEX, "Ne2LinkServiceView.disconnectAllCmd");
    }
    
    public BNe2LinkServiceView getView() {return (BNe2LinkServiceView)getOwner();}
    
    @Override
    public CommandArtifact doInvoke() throws Exception
    {
      BNe2DeviceExt usbExt;
      BComponent[] components = getView().getTable().getComponentModel().getRows();
      for (BComponent component : components) {
        usbExt = Ne2DeviceExtParentTableModel.getNe2DeviceExt(component);
        // Only rows whose extension reports isConnected true are disconnected.
        if(usbExt != null && usbExt.isConnected().getBoolean()) {
          usbExt.disconnect();
        }
      }

      return null;
    }
  }

  static class BackupSelectedCommand extends Command
  {
    public BackupSelectedCommand(BNe2LinkServiceView view)
    {
      super(view, LEX, "Ne2LinkServiceView.backupSelectedCmd");
    }

    public BNe2LinkServiceView getView() {return (BNe2LinkServiceView)getOwner();}

    @Override
    public CommandArtifact doInvoke() throws Exception
    {
      // The whole selection is passed to the dialog in one call; the dialog decides what happens
      // to each component.
      BComponent[] selectedComponents = getView().getTable().getSelectedComponents();

      // Open backup dialog
      BBackupJobDialog.open(getView(), selectedComponents, getView().getCurrentContext());

      return null;
    }
  }

  static class RestoreSelectedCommand extends Command
  {
    public RestoreSelectedCommand(BNe2LinkServiceView view)
    {
      super(view, LEX, "Ne2LinkServiceView.restoreSelectedCmd");
    }

    public BNe2LinkServiceView getView() {return (BNe2LinkServiceView)getOwner();}

    /**
     * The service holds its backup list as a single string, which BListOfBackupFiles decodes
     * before the chooser dialog opens with it and the current selection.
     */
    @Override
    public CommandArtifact doInvoke() throws Exception
    {
      // Get the stored backups
      BString backups = getView().ne2LinkService.getBackups();

      BComponent[] selectedComponents = getView().getTable().getSelectedComponents();

      // Open restore dialog
      BRestoreBackupChooserDialog.open(getView(), selectedComponents, BListOfBackupFiles.decodeFromString(backups), getView().getCurrentContext());
      return null;
    }
  }
  
  static class RefreshCommand
          extends Command
  {
    public RefreshCommand(BNe2LinkServiceView view)
    {
      super(view, LEX, "Ne2LinkServiceView.refreshCmd");
    }
    public BNe2LinkServiceView getView() {return (BNe2LinkServiceView)getOwner();}
    public CommandArtifact doInvoke() throws Exception
    {
      // Refresh is delegated to the workbench shell's own refresh command; when the view has no
      // shell, invoking does nothing.
      BWbShell shell = getView().getWbShell();
      if (shell != null) {
        shell.getRefreshCommand().invoke();
      }
      return null;
    }
  }
  
}
