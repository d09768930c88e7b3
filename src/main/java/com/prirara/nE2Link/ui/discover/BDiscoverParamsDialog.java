/*
 * Shows a modal dialog listing a component's discovery parameters and writes the edited values
 * back through the device. open first checks for a discovery extension, then builds the dialog;
 * the constructor lays out the buttons and a scroll pane. init then reads a comma-separated slot
 * list from the extension's discoverParameters host slot and adds a label and a field editor for
 * each name. The OK and Cancel buttons are linked to actions whose handlers set result and close
 * the dialog, and doOkPressed saves each editor, syncs the change and stops at the first failure.
 * doOkPressed walks the map that init fills, so init must run first.
 */
package com.prirara.nE2Link.ui.discover;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.parser.binary.BResponseCode;
import com.prirara.nE2Link.parser.binary.BResponseResults;

import java.util.Map;
import java.util.WeakHashMap;

import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.text.BTextEditor;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType
@NiagaraActions(
   actions = {
      @NiagaraAction(
         name = "okPressed",
         flags = 4
      ), @NiagaraAction(
         name = "cancelPressed",
         flags = 4
      )
   }
)
public class BDiscoverParamsDialog extends BDialog {
   public static final Action okPressed = newAction(4, null);

   public void okPressed() {
      this.invoke(okPressed, null, null);
   }

   public static final Action cancelPressed = newAction(4, null);

   public void cancelPressed() {
      this.invoke(cancelPressed, null, null);
   }

   @Override
   public Type getType() {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BDiscoverParamsDialog.class);
   protected static Lexicon LEX = Lexicon.make(BDiscoverParamsDialog.class);
   protected static double MARGIN = 8.0;

   Context callContext;

   BButton btnOk = new BButton();
   BButton btnCancel = new BButton();
   BEdgePane content = new BEdgePane();
   BBorderPane mainContent = new BBorderPane();
   BGridPane discoverPropertyGrid = new BGridPane(2);

   BNanoBaseComponent target;
   BNanoDiscoverExtension discoverExtension;
   // Keyed by the slot name as written in the parameter list; each entry pairs with the grid child
   // named name+"FE", which doOkPressed looks up by that suffix.
   Map<String, DiscoverSlotEntry> discoverSlotMap = new WeakHashMap<>();


   // Set to BDialog.OK or BDialog.CANCEL only by the two action handlers; open returns it after
   // the modal open call comes back.
   int result;

   // When the target has no discovery extension, nothing is shown and OK is returned, the same
   // value a confirmed dialog gives. Otherwise dlg.open blocks, since the dialog is built modal,
   // until a handler closes it.
   public static int open(BWidget owner, String title, BNanoBaseComponent target, Context callContext) {
      BNanoDiscoverExtension ext = target.getDiscoveryExtensionOfType(null);
      if (ext == null) {
         return BDialog.OK;
      }

      BDiscoverParamsDialog dlg = new BDiscoverParamsDialog(owner, title, target, callContext);
      dlg.setBoundsCenteredOnOwner();
      dlg.open();
      return dlg.result;
   }

   private BDiscoverParamsDialog(BWidget owner, String title, BNanoBaseComponent target, Context callContext)  {
      super(owner, title ,true);
      this.callContext = callContext;
      this.target = target;
      this.discoverExtension = target.getDiscoveryExtensionOfType(null);
      this.btnOk.setText(LEX.get("DiscoverDialog.ok", "OK"));
      this.btnCancel.setText(LEX.get("DiscoverDialog.cancel", "Cancel"));

      BGridPane buttonGrid = new BGridPane(2);
      buttonGrid.setValign(BValign.center);
      buttonGrid.add("ok", this.btnOk);
      buttonGrid.add("cancel", this.btnCancel);

      this.content.setBottom(buttonGrid);
      this.mainContent.setMargin(BInsets.make(MARGIN, MARGIN, MARGIN, MARGIN));
      this.mainContent.setPadding(BInsets.make(MARGIN, MARGIN, MARGIN, MARGIN));
      BScrollPane sp = new BScrollPane(this.mainContent);
      sp.setHpolicy(BScrollBarPolicy.asNeeded);
      sp.setVpolicy(BScrollBarPolicy.asNeeded);
      this.content.setCenter(sp);
      this.setContent(this.content);
      // Each link sends a button's actionPerformed to the dialog's own action, which dispatches to
      // doOkPressed or doCancelPressed.
      this.linkTo("lkOk", this.btnOk, BButton.actionPerformed, okPressed);
      this.linkTo("lkCancel", this.btnCancel, BButton.actionPerformed, cancelPressed);


      // init runs last so that discoverExtension, the button texts and mainContent already exist;
      // the no-parameter message quotes btnOk's text.
      init(target, callContext);
   }

   protected void init(BNanoBaseComponent target, Context context) {
      // The host slot is found through the extension's name mapping. If it is absent or not a
      // BStatusString, discoverParams stays null and the else branch shows the message. Example: a
      // value "a,b" yields grid children a, aFE, b, bFE in that order, two per row.
      String discoverParamSlotName = discoverExtension.getHostNameForExtensionSlot("discoverParameters");
      Property discoverParamSlot = discoverParamSlotName != null ? target.getProperty(discoverParamSlotName) : null;
      String discoverParams = discoverParamSlot != null && discoverParamSlot.getType().is(BStatusString.TYPE) ?
              ((BStatusString)target.get(discoverParamSlot)).getValue() : null;
      String[] discoverSlotNames = discoverParams != null ? discoverParams.split(",") : null;

      // split() on an empty string yields one empty name, so an empty parameter list is sent to
      // the "no parameters" text instead.
      if(discoverParams != null && !discoverParams.isEmpty() && discoverSlotNames != null && discoverSlotNames.length > 0) {
         discoverPropertyGrid.setColumnGap(MARGIN);
         discoverPropertyGrid.setRowGap(MARGIN);



         for (String discoverSlotName : discoverSlotNames) {
            BLabel lblDiscoverSlotName = new BLabel(discoverSlotName);
            lblDiscoverSlotName.setEnabled(false);
            discoverPropertyGrid.add(discoverSlotName, lblDiscoverSlotName);

            DiscoverSlotEntry discoverSlotEntry = new DiscoverSlotEntry(target, this.discoverExtension, discoverSlotName);
            discoverSlotMap.put(discoverSlotName, discoverSlotEntry);

            // The editor is made and loaded under the slot's facets plus suppressWrite=true,
            // whereas doOkPressed saves it under the plain slot facets from getOriginalContext.
            BWbFieldEditor discoverSlotFE = BWbFieldEditor.makeFor(discoverSlotEntry.getOriginalValue(), discoverSlotEntry.getSuppressWriteContext(context));
            discoverSlotFE.loadValue(discoverSlotEntry.getOriginalValue(), discoverSlotEntry.getSuppressWriteContext(context));

            discoverPropertyGrid.add(discoverSlotName+"FE", discoverSlotFE);
         }

         this.mainContent.setContent(discoverPropertyGrid);
      }else{
         BTextEditor textEditor = new BTextEditor(LEX.getText("DiscoverDialog.noParams", new Object[]{btnOk.getText()}), false);
         BTextEditorPane textPane = new BTextEditorPane(textEditor, 20, 110);
         this.mainContent.setContent(textPane);
      }
   }

   public BButton getDefaultButton() {
      return this.btnOk;
   }

   public void doCancelPressed() {
      this.result = BDialog.CANCEL;
      close();
   }

   public void doOkPressed() {
      // Entries are processed in the map's iteration order, which WeakHashMap does not tie to the
      // grid order. An entry that fails sync is reverted and the dialog stays open, but entries
      // processed before it keep their saved and synced values.
      for(String key : discoverSlotMap.keySet()) {
         DiscoverSlotEntry discoverSlotEntry = discoverSlotMap.get(key);
         BWbFieldEditor fieldEditor = (BWbFieldEditor) discoverPropertyGrid.get(discoverSlotEntry.getSlotName() + "FE");
         try {
            fieldEditor.saveValue(discoverSlotEntry.getOriginalContext(callContext));
            // After saveValue, the new value is read back from the target's property and copied,
            // and the old value is copied from the snapshot, so the change argument holds its own
            // values.
            BValue newValue = target.get(discoverSlotEntry.getResolvedProperty()).newCopy();

            BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(target, discoverSlotEntry.getResolvedProperty(), discoverSlotEntry.getOriginalValue().newCopy(), newValue);
            BResponseResults result = target.getNe2DeviceExt().syncNanoPropertyValueChange(changedArg);

            // Any response code other than ok shows the item's message, restores only this entry
            // and returns without setting result.
            if(!result.getResponseCode().equals(BResponseCode.ok)) {
               String msg = result.getItem().getLocalizedMessage();
               info(this, LEX.get("DiscoverDialog.error.title"), msg);
               revertChanges(fieldEditor, changedArg);
               return;
            }
         } catch (Exception e) {
            error(this, LEX.get("DiscoverDialog.exception.title"), LEX.get("DiscoverDialog.exception"), e);
            return;
         }
      }

      this.result = BDialog.OK;
      close();
   }

   // Writes a copy of the old value back into the component under Context.decoding, then reloads
   // the editor from the old value so the field matches the restored property.
   private void revertChanges(BWbFieldEditor fieldEditor, BNanoPropertyChangedArg changedArg) {
      BNanoBaseComponent comp = changedArg.getSourceComponent();
      Property changedProp = changedArg.getChangedProperty();
      comp.set(changedProp, changedArg.getOldValue().newCopy(), Context.decoding);
      fieldEditor.loadValue(changedArg.getOldValue());
   }
}
