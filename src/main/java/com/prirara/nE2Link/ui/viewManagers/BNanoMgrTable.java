/*
 * A manager table that changes clipboard commands and row loading for nE2Link managers. Cut, copy,
 * paste, and duplicate are enabled or disabled by comparing the manager's toString text with a
 * fixed name and with sets held by BContextMenuAgent. Paste and duplicate both go through
 * pasteComponent, which chooses a parent with getPasteTarget and inserts through TransferUtil.
 * reload resolves rows from the manager target either flat or deep, subscribes them, and keeps
 * only rows the model accepts and the user may read. The typed model field is shared by all of
 * these paths.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.ui.agents.BContextMenuAgent;
import com.tridium.workbench.transfer.TransferUtil;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.ui.transfer.UnsupportedFormatException;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;

/**
 * Table for manager to override copy etc
 */
@NiagaraType
public class BNanoMgrTable extends BMgrTable
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  /*@ Override Properties Section Start @*/

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoMgrTable.class);

  /*@ Override Properties Section End @*/

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  BSharedManager.PointModel model;
  /**
   * Passed as the action code to makeTransferContext for both paste and duplicate.
   */
  public static final int COPY_ACTION = 16;
  
  /**
   * Keeps the model as a BSharedManager.PointModel, so the code below can use its realTarget,
   * accept, resolveDeep, and subscribe members.
   */
  public BNanoMgrTable( BSharedManager.PointModel m ) {
    super( m );
    this.model = m;
	// Sets the cell renderer from getManager() after the super constructor has run.
	setCellRenderer(new BSharedManager.ServiceCellRenderer(getManager()));
  }

  /**
   * Cut depends on an exact match of the manager's toString with "Data Point Manager", so any
   * other manager text disables it.
   */
  public boolean isCutEnabled()
  {return getManager().toString().equals("Data Point Manager");}

  @Override
  public boolean isPasteEnabled()
  {
    // The hidePaste set is keyed by the manager's toString text. A match turns paste off before
    // the inherited check runs.
    if (BContextMenuAgent.hidePaste.contains(getManager().toString()))
      return false;
    return super.isPasteEnabled();
  }
  @Override
  public boolean isCopyEnabled()
  {
    // A manager listed in hideCopy loses copy. Otherwise the inherited rule decides.
    if (BContextMenuAgent.hideCopy.contains(getManager().toString()))
      return false;
    return super.isCopyEnabled();
  }
  @Override
  public boolean isDuplicateEnabled()
  {
    // Same lookup, using the hideDuplicate set.
    if (BContextMenuAgent.hideDuplicate.contains(getManager().toString()))
      return false;
    return super.isDuplicateEnabled();
  }

  /**
   * Paste special is always disabled.
   */
  public boolean isPasteSpecialEnabled()
  { return false; }

 
 /**
  * Returns null without reading the clipboard while paste is disabled. An empty clipboard or an
  * unsupported format shows an error dialog and returns null. Any other exception propagates to
  * the caller.
  */
 public CommandArtifact doPaste()
         throws Exception
 {
   if (!isPasteEnabled()) {
     return null;
   }
   try {
     TransferEnvelope envelope=Clipboard.getDefault().getContents();
     if (envelope==null) {
       BDialog.error(this, UiLexicon.bajaui().getText("command.paste.emptyClipboard"));
       return null;
     }
       return (pasteComponent(envelope));
   } catch (UnsupportedFormatException ex) {
     BDialog.error(this, UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
     return null;
   }
 }
  
 /**
  * Duplicate sends the table's own transfer data through the same insert path as paste. A null
  * envelope returns null without a dialog, unlike an empty clipboard in doPaste.
  */
 public CommandArtifact doDuplicate() 
     throws Exception
 {
    if( !isDuplicateEnabled() )
    return null;

   try {
     TransferEnvelope envelope = getTransferData();
     if( envelope == null )
     return null;

     return(pasteComponent(envelope));
   } catch ( UnsupportedFormatException ex ) {
     BDialog.error(this, UiLexicon.bajaui().getText("command.paste.unsupportedFormat"));
     return null;
   } 
 }
 
 /**
  * If the envelope holds no mark data, getData throws UnsupportedFormatException, which both
  * callers catch.
  */
 private CommandArtifact pasteComponent(TransferEnvelope envelope) throws Exception
 {
    Mark pasteData = (Mark)envelope.getData(TransferFormat.mark);  

    TransferContext cx = makeTransferContext(null, COPY_ACTION, envelope);
    BComponent pasteTarget = getPasteTarget(pasteData);
    return TransferUtil.insert(this, cx, pasteTarget, null);
 }
 
 /**
  * Uses the last selected row. If the selection is empty, the last row is null, or it is not a
  * BNanoBaseComponent, the manager target is used. For example, copying point P from folder F,
  * selecting P, and pasting targets F, because P is in the pasted data. Selecting a folder G whose
  * parent differs in type from F's parent targets G itself.
  */
 public BComponent getPasteTarget(Mark pasteData)
 {
     BComponent[] selectedComponents= getSelectedComponents();
     BComponent lastSelected;
     try {
         // lastSelected is assigned inside the condition, and only after the length check passes.
         if (selectedComponents == null || selectedComponents.length < 1 ||
                 (lastSelected = selectedComponents[selectedComponents.length-1]) == null ||
                 !(lastSelected instanceof BNanoBaseComponent)
         )
             return (BComponent)getManager().getTarget();

         // If its the same object (Copy/paste to self)
         // or
         // if the parent of the component selected has same type as those being pasted (Paste sibling)
         if (!isPasteTargetSelf(pasteData, (BNanoBaseComponent)lastSelected) &&
                 !isPasteTargetUnderSameParentType(pasteData, (BNanoBaseComponent)lastSelected)
         )
            return lastSelected;
         else
            return (BNanoBaseComponent)lastSelected.getParent();
     } catch(Exception e) {
         // Any failure while choosing a target, such as a null parent, falls back to the manager
         // target.
         return (BComponent)getManager().getTarget();
     }
 }

  /**
   * True when any pasted value equals the selected component.
   */
  private boolean isPasteTargetSelf(Mark pasteData, BNanoBaseComponent selectedComponent)
  {
      for (BObject value : pasteData.getValues()) {
          if (value instanceof BNanoBaseComponent && value.equals(selectedComponent))
               return true;
    	}
    	return false;
  }

  /**
   * Compares the parent type of each pasted nano component with the parent type of the selected
   * component. A missing parent throws, and getPasteTarget catches that.
   */
  private boolean isPasteTargetUnderSameParentType(Mark pasteData, BNanoBaseComponent selectedComponent)
  {
      for (BObject value : pasteData.getValues()) {
          if (value instanceof BNanoBaseComponent && ((BNanoBaseComponent)value).getParent().getType().equals(selectedComponent.getParent().getType()))
            return true;
      }
    	return false;
  }

  /**
   * Points the container at the manager target before resolving. If resolve returns null, the
   * current rows are left unchanged.
   */
  public void reload()
  {
    BAbstractManager mgr = getManager();
    setContainer(mgr.getTarget());
    
    BComponent[] rows = resolve();
    if (rows == null) return;
    
    // Subscribes to every resolved row before the accept and permission filter below.
    subscribe(rows);

    // keep only accepted rows the user may read
    Array<BComponent> accepted = new Array(BComponent.class,rows.length);
    for(int i=0; i<rows.length; ++i)
    {
      // On the deep path, this is the only accept check. The flat path has already applied it
      // once.
      if (model.accept(rows[i]))
      {
        // Read permission is checked against the manager's current context.
        if (rows[i].getPermissions(getManager().getCurrentContext()).hasOperatorRead())
          accepted.add(rows[i]);
      }
    }

    // trim returns an array sized to the rows actually kept.
    rows = (BComponent[]) accepted.trim();
    getComponentModel().setRows(rows);
  }
  
  /**
   * Chooses the deep path when the manager is a BDataPointManager, or when the target is a
   * BNanoComponent whose nano name contains "Service". All other managers, including other
   * BNanoDataPointManagerBase subclasses, use the flat path.
   */
  private BComponent[] resolve() {
      BComponent target=(BComponent)getManager().getTarget();
      if ((getManager() instanceof BDataPointManager) || (target instanceof BNanoComponent && ((BNanoComponent)target).getNanoName().contains("Service"))) {
          return resolveDeep();
      }
      else
          return resolveFlat();
  }

    /**
   * Flat resolve.
   */
  private BComponent[] resolveFlat()
  {
    // Collects only the target's direct component-valued properties, skipping hidden slots and
    // rows the model rejects.
    BComponent target = (BComponent)getManager().getTarget();
    Array<BComponent> acc = new Array(BComponent.class);

    SlotCursor<Property> c = target.getProperties();
    // nextComponent moves to the next property that holds a BComponent, so non-component slots are
    // never cast.
    while (c.nextComponent())
    {
      Property prop = c.property();
      BComponent comp = (BComponent)c.get();
      if (!Flags.isHidden(target, prop) && model.accept(comp))
        acc.add(comp);
    }

    return (BComponent[])acc.trim();
  }


  /**
   * Deep resolve.
   */
  private BComponent[] resolveDeep()
  {
     // Starts from the model's realTarget. Equipment and application components are used directly.
     BNanoBaseComponent baseComponent = (BNanoBaseComponent)model.realTarget;
     if (!(baseComponent instanceof BNanoEquipment) && !(baseComponent instanceof BNanoApplication)) {
         // Any other target is replaced by the "Applications" component from its device extension.
         // That component's ord in space is then resolved against the manager's current value.
         baseComponent = (BNanoBaseComponent)((BNanoBaseComponent)model.getTarget()).getNe2DeviceExt().getNanoComponentByName(BString.make("Applications"));
         baseComponent = (BNanoBaseComponent)baseComponent.getOrdInSpace().get(getManager().getCurrentValue());
     }
    return model.resolveDeep(baseComponent);
  }


  private void subscribe(BComponent[] rows)
  {
    // Subscription goes through the model, together with the model's target.
    model.subscribe(rows, model.getTarget());
  }

}
