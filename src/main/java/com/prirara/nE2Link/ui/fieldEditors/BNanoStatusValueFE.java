package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.tridium.workbench.fieldeditors.BStatusValueFE;
import com.tridium.workbench.util.WbUtil;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BWidget;
import javax.baja.ui.ToggleCommand;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BNanoStatusValueFE is a field editor for BStatusValues of nano components.
 */
@NiagaraType
public class BNanoStatusValueFE
    extends BStatusValueFE
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    @Override public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoStatusValueFE.class);

    protected static Lexicon LEX = Lexicon.make(BNanoStatusValueFE.class);

    protected static String LEX_KEY_CANNOT_SAVE_NO_PARENT   = "NanoStatusValueFE.cannotSaveNoParent";
    protected static String LEX_KEY_CANNOT_SAVE_NO_SLOT     = "NanoStatusValueFE.cannotSaveNoSlot";

    /**
     * Public no-arg constructor is required to comply with the Baja component
     * model. However, the super-class constructor has already been called by
     * the time we arrive here. Be careful of what code might be added here.
     */
    public BNanoStatusValueFE()
    {
        // Binds the inherited null checkbox to nullToggle without firing it, so that selecting the
        // box also runs NullToggle.setSelected and switches the value editor between read-only and
        // editable.
        isNull.setCommand(this.nullToggle, false, false);
    } // BNanoStatusValueFE

////////////////////////////////////////////////////////////////
// BIFieldEditor implementation
////////////////////////////////////////////////////////////////
    protected void doLoadValue(final BObject raw, Context cx)
            throws Exception
    {
        BStatusValue statusValue = (BStatusValue) raw;

        // The result is thrown away at this point; doSaveValue calls the method again and checks
        // the parent there.
        getValueParentComponent(raw);

        // Get the value to edit
        BStatusValue sourceStatusValue = (BStatusValue) raw;
        BObject value = sourceStatusValue.getValueValue();

        // The value editor and its links are built only on the first load. Later loads reuse the
        // editor, so it keeps the type picked for the first value.
        if (valueEditor == null)
        {
            valueEditor = BWbFieldEditor.makeFor(value);
            // Both a change in the value editor and a click on the null checkbox mark this editor
            // as modified, which is what allows a save.
            linkTo("lk0", valueEditor, BWbFieldEditor.pluginModified, setModified);
            linkTo("lk1", valueEditor, BWbFieldEditor.actionPerformed, actionPerformed);
            linkTo("lk2", isNull, BCheckBox.selected, setModified);
            editPane.add("null", isNull);
            editPane.add("editor", valueEditor);
        } // if

        // Load the value into the value editor
        valueEditor.loadValue(value, cx);

        // The checkbox is set here without going through the toggle command, so the editor's
        // read-only state stays out of date until nullToggle is updated further down.
        isNull.setSelected(sourceStatusValue.getStatus().isNull());

        String displayValue = sourceStatusValue.toString(cx); // Set the expander label with formatted value text
        summary.setText(displayValue);

        // Set the 'null' checkbox and then its toggle command with the same value
        nullToggle.setSelected(isNull.isSelected());

        // If facets tells us that allowNull is false then disable and clear the checkBox.
        // Note: this is set AFTER the toggle command has been updated.
        boolean allowNull = true;
        // When there is no context, null is allowed.
        if (cx != null)
        {
            allowNull = cx.getFacets().getb("allowNull", true);
        } // if
        // This runs after the toggle has been updated, so the toggle is cleared again here to make
        // the value editor editable while the checkbox itself is cleared and disabled.
        if (!allowNull)
        {
            isNull.setEnabled(false);
            isNull.setSelected(false);
            nullToggle.setSelected(false);
        } // if
    } // doLoadValue

    protected BObject doSaveValue(final BObject raw, final Context cx)
            throws Exception
    {
        // Get nanoComponent
        BComponent parent = getValueParentComponent(raw);
        // Saving requires a nano component as the parent. Any other parent, or none, raises the
        // cannot-save-no-parent error.
        if (parent != null && parent instanceof BNanoBaseComponent)
        {
            BNanoBaseComponent sourceComponent = (BNanoBaseComponent) parent;
            Context callContext = getCurrentContext();

            boolean isProxyComponent = sourceComponent.getComponentSpace() != null &&
                    sourceComponent.getComponentSpace().isProxyComponentSpace();
            BFacets facets = callContext != null ? callContext.getFacets() : null;

            // Lease the nano component if it is a proxy
            if (isProxyComponent)
            {
                // A proxy component is leased before its slots are read, so that its state is
                // present on the client side.
                sourceComponent.lease(1);
            } // if

            // Apply the edited value and status
            BStatusValue statusValue = (BStatusValue) raw;
            // The copy is taken before raw is changed, so it holds the previous value and status
            // that get reported with the change.
            BStatusValue oldValue = (BStatusValue) statusValue.newCopy(); // Remember old value before setting a new one

            BValue value = (BValue) valueEditor.saveValue(cx);
            BStatus status = isNull.isSelected() ? BStatus.nullStatus : BStatus.ok;

            // The edited value and status are written into raw in every case. With suppressWrite,
            // or with no current context, that local write is the only effect.
            statusValue.set(statusValue.getValueProperty(), value, null);
            statusValue.set(BStatusValue.status, status, null);

            boolean shouldWriteToNano = (callContext != null && facets != null) && !facets.getb("suppressWrite", false);

            // return early if no value write should be performed
            if (!shouldWriteToNano)
            {
                return statusValue;
            }
            // The nano slot id comes from the facets of the current context. It is not taken from
            // cx.
            Integer slotId = BNanoBaseComponent.getNanoSlotId(facets);

            // Make a BStatusValue copy with updated value and status w/o assigning the value - threat the assigning as last step
            Property changedProperty = sourceComponent.getNanoSlot(slotId);
            // Once a write is wanted, an unknown slot id aborts the save with an error. The value
            // has already been changed locally by that point.
            if (null == changedProperty)
            {
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_CANNOT_SAVE_NO_SLOT, new Object[]{slotId});
            }

            // This copy is a separate object from raw, so the change handler gets its own
            // before-value and after-value that do not change with the edited object.
            BStatusValue pendingValue = (BStatusValue) statusValue.newCopy();
            pendingValue.set(pendingValue.getValueProperty(), value, null);
            pendingValue.set(BStatusValue.status, status, null);

            // Make sure the new value is different from the old value before any further evaluation
            if (changedProperty != null && !pendingValue.equivalent(oldValue))
            {
                if (cx != null) // the value change is only handled when a context is available
                {
                    BNe2DeviceExt ne2DeviceExt = sourceComponent.getNe2DeviceExt();
                    BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(sourceComponent, changedProperty, oldValue, pendingValue,
                                                                                     getCurrentContext());
                    ne2DeviceExt.handleNanoPropertyValueChange(changedArg);
                }
            } // if
            return statusValue;
        }
        else
        {
            throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_CANNOT_SAVE_NO_PARENT);
        } // if
    } // doSaveValue

////////////////////////////////////////////////////////////////
// Helper methods and classes
////////////////////////////////////////////////////////////////
    public BComponent getValueParentComponent(final BObject currentValue)
    {
        // When the edited value is a BComplex with a parent, that parent is used. Otherwise the
        // widget tree is searched upward for a nano component.
        BComplex parent = currentValue instanceof BComplex ? ((BComplex) currentValue).getParent() : null;
        if (parent != null)
        {
            return parent.asComponent();

        } // if
        return (BNanoBaseComponent) WbUtil.findAncenstorViaWidgetTree(this, BNanoBaseComponent.TYPE, true);

    }

    protected ToggleCommand nullToggle = new NullToggle(this);

    // Toggle command for the 'null' checkbox that also updates the value editor
    class NullToggle
            extends ToggleCommand
    {
        NullToggle(BWidget owner)
        {
            super(owner, "null");
        }

        @Override
        public void setSelected(boolean selected)
        {
            super.setSelected(selected);

            // Disable embedded editor if 'null' checkbox is selected and vice-versa
            BWbFieldEditor valueEditor = BNanoStatusValueFE.this.valueEditor;
            // The editor is null until the first load, and the toggle can be called before that
            // happens.
            if (valueEditor != null)
            {
                valueEditor.setReadonly(selected);
            } // if

            // A dynamic choice with an empty range has no list to choose from, so the drop-down
            // stays off and the text field is editable only when the value is not null.
            if (valueEditor instanceof BDynamicChoiceFE)
            {
                BDynamicChoiceFE dynamicChoiceEditor = (BDynamicChoiceFE) valueEditor;

                // get the current dynamic choice
                BDynamicChoice currentChoice = (BDynamicChoice) ((BStatusValue) getCurrentValue()).getValueValue().as(BDynamicChoice.class);

                // Handle the case of a choice without a range
                if (currentChoice.getRange().length() == 0)
                {
                    if (!selected)
                    {
                        // Disable the drop down and make the editor field editable
                        dynamicChoiceEditor.getFEWidget().setDropDownEnabled(false);
                        dynamicChoiceEditor.getFEWidget().getEditor().setEditable(true);
                    }
                    else if (selected)
                    {
                        // Disable both the drop down and the editor field
                        dynamicChoiceEditor.getFEWidget().setDropDownEnabled(false);
                        dynamicChoiceEditor.getFEWidget().getEditor().setEditable(false);
                    } // if

                } // if
            } // if

        } // setSelected

    } // NullToggle

}
