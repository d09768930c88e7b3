/*
 * Shows a modal dialog that lists backup files in a single-selection table so the user can pick
 * one to restore onto a given set of devices. The static open builds the dialog, sizes it from its
 * content, opens it and returns the result field, which this class leaves at int's default of 0.
 * The constructor fills a RestoreTableModel with one row per backup and links the Start and Close
 * buttons to hidden actions, which the framework dispatches to doStartPressed and doClosePressed.
 * Start first asks for confirmation through a BNanoRestoreDialog, then passes the selected
 * backup's name to BRestoreJobDialog.open and closes this chooser.
 */
package com.prirara.nE2Link.ui.jobs.restore;

import com.prirara.nE2Link.ui.BNanoRestoreDialog;
import com.prirara.nE2Link.ui.RestoreTableModel;
import com.prirara.nE2Link.ui.services.BNe2LinkServiceView;
import com.prirara.nE2Link.utils.BBackupFile;

import java.util.List;

import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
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
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Both hidden actions exist only as link targets for the two buttons wired up at the end of the
 * constructor.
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
public class BRestoreBackupChooserDialog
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
  public static final Type TYPE = Sys.loadType(BRestoreBackupChooserDialog.class);
  
//endregion TYPE
  
//region FIELDS
  

  protected static final double BORDER_WIDTH = 2.0;
  // MARGIN and PADDING are both 2.0 on every side, and the top, bottom and center border panes
  // share them.
  protected static final BInsets MARGIN = BInsets.make(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
  protected static final BInsets PADDING = BInsets.make(BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH);
  // LEX.get with a second argument falls back to that English text when the key is missing from
  // this class's lexicon.
  protected static Lexicon LEX = Lexicon.make(BRestoreBackupChooserDialog.class);
  Context callContext;  
  BEdgePane     contentPane  = new BEdgePane();
  BBorderPane   topPane      = new BBorderPane();
  BGridPane     topContent   = new BGridPane(2);
  BBorderPane   bottomPane   = new BBorderPane();
  BGridPane     bottomContent= new BGridPane(3);  
  BBorderPane   centerPane   = new BBorderPane();
  BLabel        progressLabel;  
  BLabel        infoLabel;
  BComponentTable table;
  BButton       startButton;
  RestoreTableModel       model;    
  int           result;
  // These devices are not shown here; they are handed unchanged to BRestoreJobDialog once a backup
  // is chosen.
  BComponent[]  devicesToBackup;    
  BNe2LinkServiceView view;
   
  // Bounds are centered on the owner before the preferred size is computed and applied, so the
  // window is sized from its content before it is shown; because the dialog is modal, open returns
  // only after it closes.
  public static int open(BWidget owner, BComponent[] devicesToBackup, List<BBackupFile> backups, Context cx)
  {
    BRestoreBackupChooserDialog dialog = new BRestoreBackupChooserDialog(owner, devicesToBackup, backups, cx);
    dialog.setBoundsCenteredOnOwner();
    dialog.computePreferredSize();
    dialog.setScreenSizeToPreferredSize();
    dialog.open();
    return dialog.result;
  }
  
  // The width is fixed at 550 and the height follows the content up to a cap of 350. For example,
  // content 200 high gives 550x200, and content 480 high gives 550x350.
  @Override
  public void computePreferredSize()
  {
    BWidget c = getContent();
    c.computePreferredSize();
    
    // Maximum preferred dialog height
    if(c.getPreferredHeight() < 350)
    {
      setPreferredSize(550, c.getPreferredHeight());
    }
    else
    {
      setPreferredSize(550, 350);
    }
  }

  public BNe2LinkServiceView getView() {
    return view;
  }
  // The owner is cast both to BNe2LinkServiceView and later to BWbComponentView, so any other
  // owner type throws ClassCastException during construction.
  private BRestoreBackupChooserDialog(BWidget owner, BComponent[] devicesToBackup, List<BBackupFile> backups, Context cx)
  {
    super(owner, "", true);
    this.view = (BNe2LinkServiceView) owner;
    callContext = cx;
    this.devicesToBackup = devicesToBackup;    
    setTitle(getLexicon().getText("restoreChooserJobDialog.title"));  
    topPane.setMargin(MARGIN);
    topPane.setPadding(PADDING);
    topPane.setContent(topContent);
    topContent.setHalign(BHalign.left);
    topContent.setColumnAlign(BHalign.left);
    topContent.setRowAlign(BValign.top);
    
    // topContent has two columns, so each caption sits beside its value: the progress caption with
    // progressLabel, then the info caption with infoLabel.
    topContent.add(null, new BLabel(getLexicon().getText("restoreJobDialog.progress.label")));
    progressLabel = new BLabel("0 %");
    topContent.add(null, progressLabel);
    
    BLabel statusLabel = new BLabel(getLexicon().getText("restoreJobDialog.info.label"));
    statusLabel.setValign(BValign.top);
    statusLabel.setHalign(BHalign.left);
    topContent.add(null, statusLabel);
    infoLabel = new BLabel(LEX.get("restoreChooserJobDialog.Info"));
    infoLabel.setValign(BValign.top);
    infoLabel.setHalign(BHalign.left);
    topContent.add(null, infoLabel);
    
    bottomPane.setMargin(MARGIN);
    bottomPane.setPadding(PADDING);
    // bottomContent has three columns but receives only two buttons, so both fall in a single row.
    bottomContent.setRowAlign(BValign.top);
    bottomContent.setColumnAlign(BHalign.left);    
    startButton = new BButton(LEX.get("RestoreJobDialog.startButton.label", "Start Restore"));
    bottomContent.add(null, startButton);
    BButton closeButton = new BButton(LEX.get("RestoreJobDialog.closeButton.label", "Close"));
    bottomContent.add(null, closeButton);
    bottomPane.setContent(bottomContent);
    
    ComponentTableModel.Column[] cols = makeColumns();
    model = new RestoreTableModel(cols);
    // Rows keep the order of the list; an empty list gives an empty table, so Start can never get
    // past the null-selection check.
    for(int i=0; i<backups.size(); i++) {
        model.addRow(backups.get(i));
    }
    ((BWbComponentView)getOwner()).attach(model);
    table = new BComponentTable(model);

    // Single selection guarantees that getSelectedComponent in doStartPressed names at most one
    // backup.
    table.setMultipleSelection(false);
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
    // Closing here leaves result unchanged.
    close();
  }
 
  @Override 
  public void windowClosing(BWindowEvent event)
  {
    super.windowClosing(event);
  }
  
// endregion Events
  
// region Event Helper
  
  public void doStartPressed()       
  {
    BNanoRestoreDialog restoreDlg = new BNanoRestoreDialog();
    // The restore continues only when the prompt returns 1; any other answer keeps this chooser
    // open. The fifth selection flag is passed on as ipSettings.
    if (restoreDlg.prompt(getView(), "Restore") == 1) {
      boolean ipSettings = restoreDlg.getSelected()[4];
      // With no row selected nothing is restored, and the dialog stays open.
      BBackupFile selected = (BBackupFile) table.getSelectedComponent();
      if (selected == null) return;
      // BRestoreJobDialog is modal, so this chooser closes only after the job dialog has been
      // dismissed.
      BRestoreJobDialog.open(getView(), devicesToBackup,
          selected.getBackupName(),
          ipSettings, getView().getCurrentContext());  
      close();
    }    
  }
    
  // Three columns are produced, in this order: display name, timestamp and device model.
  protected ComponentTableModel.Column[] makeColumns()
  {        
    return new ComponentTableModel.Column[] 
    {        
        new RestoreTableModel.DisplayNameCol(LEX.get("restoreChooserJobDialog.backupName", "Backup Name")),
        new RestoreTableModel.TimestampCol(LEX.get("restoreChooserJobDialog.timestamp", "Timestamp")),
        new RestoreTableModel.DeviceModelCol(LEX.get("restoreChooserJobDialog.devicemodel", "Device Model")),
    };
  }
  
// endregion Event Helper
}
