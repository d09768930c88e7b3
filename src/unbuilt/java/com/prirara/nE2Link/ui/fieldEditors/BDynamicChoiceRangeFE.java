/*
 * Edits a dynamic choice range through a dialog and, on save, writes the result either to the
 * device as label changes or into a matching schedule on the owning component. doEditPressed opens
 * the dialog and keeps its result. doSaveValue resolves the source component from that result's
 * ord through the current session's station and hands the change to the component's device
 * extension. The context kept by doLoadValue is the one save reads its facets from, so a load must
 * come before edit and save.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.prirara.nE2Link.actions.BNanoScheduleChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.tridium.workbench.fieldeditors.BDialogFE;
import com.tridium.workbench.util.WbUtil;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType(agent = @AgentOn(types = "nE2Link:DynamicChoiceRange"))
public class BDynamicChoiceRangeFE extends BDialogFE
{
    @Override public Type getType() { return TYPE; }
    public final static Type TYPE = Sys.loadType(BDynamicChoiceRangeFE.class);
    /**
     * Shares the lexicon of BDynamicChoiceFE, together with the same no-parent key.
     */
    protected static Lexicon LEX = Lexicon.make(BDynamicChoiceFE.class);
    protected static String LEX_KEY_CANNOT_SAVE_NO_PARENT = "DynamicChoiceFE.cannotSaveNoParent";

    public BDynamicChoiceRangeFE()
    {
        tboxValueString = new BTextField();
        // The text field only displays the range; changes come solely from the edit button's
        // dialog.
        tboxValueString.setEditable(false);

        gridPane = new BGridPane(2);
        gridPane.add("rangeString", tboxValueString);
        gridPane.add("editButton", getEditButton());

        setContent(gridPane);
    }

    protected void doLoadValue(BObject raw, Context cx)
    {
        value = (BDynamicChoiceRange)raw;

        int fieldWidth = 40;

        // The width defaults to 40 and a fieldWidth facet overrides it, never below 1; a facet of
        // 0 gives 1 column.
        BInteger fw = (BInteger)cx.getFacet("fieldWidth");
        if (fw != null)
            fieldWidth = Math.max(fw.getInt(), 1);
        tboxValueString.setVisibleColumns(fieldWidth);

        tboxValueString.setText(value.toString(cx));
        // Kept for the dialog, for the display text, and for the facets read in doSaveValue.
        this.context = cx;
    }

    protected BObject doSaveValue(BObject v, Context cx){

        // Facets come from the context stored at load, not from the cx passed to this call.
        BFacets facets = getCallContext().getFacets();

        BNanoBaseComponent component = null;
        try {
            // Builds the component ord from the session ord, then "station:", then the source ord
            // from the dialog result. If edit was never pressed, result is null, and the failure
            // here leaves component null.
            BOrd componentOrd = BOrd.make(BOrd.make(WbUtil.findSession(this).getAbsoluteOrd(),"station:"), result.getSourceComponentOrd());
            component = (BNanoBaseComponent)componentOrd.get();
        } catch (Exception e) {
        }

        // Any failure to resolve or cast the component ends in the localized no-parent error.
        if (component == null) {
            throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_CANNOT_SAVE_NO_PARENT);
        }

        BNe2DeviceExt ne2DeviceExt = component.getNe2DeviceExt();

        // A direct write applies only when facets exist and rangeAsSubform is false or absent.
        boolean directWriteToController = facets != null && !facets.getb("rangeAsSubform" , false);
        if (directWriteToController && result != null) {
            //Copy all changes except value
            ne2DeviceExt.handleNanoLabelsUpdate(result);
            // The old value is returned, so the edited range goes only to the device update and is
            // not written into the local slot here.
            return result.getOldValue();
        }

        // Otherwise the pending range goes into the first schedule child that has a property named
        // by the range id; the remaining schedules are not visited.
        BNanoSchedule[] nanoSchedules = (BNanoSchedule[])component.getChildren(BNanoSchedule.class);
        for(BNanoSchedule nanoSchedule : nanoSchedules){
            Property dynamicChoiceProperty = nanoSchedule.getProperty(result.getPendingValue().getId());
            if (dynamicChoiceProperty == null) {
                continue;
            }

            BUInt64 persistentId = component.getPersistentId();
            nanoSchedule.set(dynamicChoiceProperty, result.getPendingValue());
            // The device extension receives a copy of the schedule together with the component's
            // persistent id.
            BNanoScheduleChangedArg scheduleChangedArg = new BNanoScheduleChangedArg(persistentId,(BNanoSchedule)nanoSchedule.newCopy());
            ne2DeviceExt.handleNanoScheduleChanged(scheduleChangedArg);
            break;
        }
        // The pending range is returned even when no schedule held a matching property.
        return result.getPendingValue();
    }

    public void doEditPressed()
    {
        // Editing in the dialog is allowed only when this editor is not read-only; on a null
        // result the stored result and the text are kept.
        BDynamicChoiceRangeChangedArg dialogResult = BDynamicChoiceRangeDialog.open(this, value, !isReadonly(),context );

        if (dialogResult != null)
        {
            result = dialogResult;
            tboxValueString.setText(result.getPendingValue().toString(context));
            // setModified is called only when the pending range differs from the old one, so
            // reopening the dialog without a change leaves the editor clean.
            if (!result.getOldValue().equals(result.getPendingValue()))
                setModified();
        }

    }

    public Context getCallContext(){
        return context;
    }

    private BDynamicChoiceRange value;
    private BDynamicChoiceRangeChangedArg result;
    private Context context;

    private final BTextField tboxValueString;
    private final BGridPane gridPane;

}
