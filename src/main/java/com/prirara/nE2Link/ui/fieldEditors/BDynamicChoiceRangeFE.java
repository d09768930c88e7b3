/*
 * Edits a BDynamicChoiceRange through a read-only text box and an edit button that opens a dialog.
 * doLoadValue stores the value and context. doEditPressed keeps the dialog's result, and
 * doSaveValue uses that result. Saving resolves the result's source component in the station of
 * this editor's session. Unless the facets ask for subform handling, it passes the result to the
 * device extension's label update and returns the old value. Otherwise it sets the pending value
 * on the first child schedule that has a property with that id, and sends the device extension a
 * copy of that schedule.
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

/**
 * A field editor for editing {@link BDynamicChoiceRange} type.
 *
 */
@NiagaraType(
        agent = @AgentOn( types = { "nE2Link:DynamicChoiceRange" } )
)
public class BDynamicChoiceRangeFE
    extends BDialogFE
{

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

    @Override
    public Type getType() { return TYPE; }

    /** Instance of {@link BDynamicChoiceRangeFE}. */
    public static final Type TYPE = Sys.loadType(BDynamicChoiceRangeFE.class);


////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

    protected static Lexicon LEX = Lexicon.make(BDynamicChoiceFE.class);

    // This key reports that the source component of the edited range could not be resolved.
    protected static String LEX_KEY_CANNOT_SAVE_NO_PARENT       = "DynamicChoiceFE.cannotSaveNoParent";

////////////////////////////////////////////////////////////////
// Container
////////////////////////////////////////////////////////////////

    private BDynamicChoiceRange value;
    // This stays null until the dialog returns a result.
    private BDynamicChoiceRangeChangedArg result;
    private Context context;

    private final BTextField tboxValueString = new BTextField();
    private final BGridPane gridPane = new BGridPane(2);

////////////////////////////////////////////////////////////////
// Life Cycle
////////////////////////////////////////////////////////////////

    public BDynamicChoiceRangeFE()
    {
        // The text box only displays the range; changes happen only through the dialog.
        tboxValueString.setEditable(false);

        this.gridPane.add("rangeString", this.tboxValueString);
        this.gridPane.add("editButton", this.getEditButton());

        this.setContent(this.gridPane);
    }

////////////////////////////////////////////////////////////////
// BWbFieldEditor
////////////////////////////////////////////////////////////////

    @Override
    protected void doLoadValue(BObject raw, Context cx) {
        value = (BDynamicChoiceRange)raw;
        int fieldWidth = 40;
        BInteger fw = (BInteger) cx.getFacet("fieldWidth");
        // The fieldWidth facet sets the visible columns, clamped to at least 1. The default is 40.
        if (fw != null) fieldWidth = Math.max(fw.getInt(), 1);

        tboxValueString.setVisibleColumns(fieldWidth);
        tboxValueString.setText(value.toString(cx));
        // The stored context supplies both the dialog and the facets read on save.
        this.context = cx;
    }

    @Override
    protected BObject doSaveValue( BObject v, Context cx )
    {
        BFacets facets = getCallContext().getFacets();

        BNanoBaseComponent component = null;
        try {
            // The source ord is resolved against the station of the session that holds this
            // editor. Any failure is swallowed, including a missing result, and leads to the
            // exception below.
            var ord = BOrd.make(BOrd.make(WbUtil.findSession(this).getAbsoluteOrd(), "station:"), result.getSourceComponentOrd());
            component = (BNanoBaseComponent)ord.get();
        } catch (Exception ignored) {}

        if (component == null)
            throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_CANNOT_SAVE_NO_PARENT);

        BNe2DeviceExt ne2DeviceExt = component.getNe2DeviceExt();

        // This needs facets where rangeAsSubform is false or absent. If the facets are null, the
        // schedule path runs instead.
        boolean directWriteToController = facets != null && !facets.getb("rangeAsSubform", false);

        if (directWriteToController && result != null) {
            ne2DeviceExt.handleNanoLabelsUpdate(result);
            // The old value goes back to the slot, and the change travels only through the device
            // extension's label update.
            return result.getOldValue();
        }

        // Only the first schedule that has a property named after the pending value's id is
        // changed and reported, because of the break.
        for (BNanoSchedule nanoSchedule : component.getChildren(BNanoSchedule.class)) {
            Property dynamicChoiceProperty = nanoSchedule.getProperty(result.getPendingValue().getId());
            if (dynamicChoiceProperty == null) {
                continue;
            }

            BUInt64 persistentId = component.getPersistentId();
            nanoSchedule.set(dynamicChoiceProperty, result.getPendingValue());
            // A copy of the schedule, taken after the set, is sent together with the component's
            // persistent id.
            BNanoScheduleChangedArg scheduleChangedArg = new BNanoScheduleChangedArg(persistentId, (BNanoSchedule)nanoSchedule.newCopy());

            ne2DeviceExt.handleNanoScheduleChanged(scheduleChangedArg);
            break;
        }

        // The pending value is returned even when no schedule matched.
        return result.getPendingValue();
    }

    public void doEditPressed()
    {
        // The dialog is editable unless this editor is read-only.
        BDynamicChoiceRangeChangedArg dialogResult = BDynamicChoiceRangeDialog.open(this, value, !isReadonly(), context);

        if (dialogResult != null) {
            result = dialogResult;
            this.tboxValueString.setText((result.getPendingValue().toString(context)));

            // Every dialog result replaces the stored result and the text. The editor is marked
            // modified only when the pending value differs from the old one.
            if (!result.getOldValue().equals(result.getPendingValue())) {
                this.setModified();
            }
        }
    }

    public Context getCallContext() {
        return context;
    }
}
