/*
 * Edits a dynamic choice value with a drop-down built from the value's range, and turns the chosen
 * text back into a choice on save. doLoadValue fills the list with the display tag of each range
 * key and shows the current key's tag. doSaveValue maps the text back to a key, or parses it by
 * the target slot's value type, and then builds the new choice. When the value changed inside a
 * property sheet, the save also finds the owning nano component and passes a property-change
 * argument to its device extension. Load must run before save, because save reads the range stored
 * by load.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.parser.binary.SlotSchema;
import com.tridium.workbench.propsheet.BPropertyEntry;
import com.tridium.workbench.util.FloatingPointHelper;
import com.tridium.workbench.util.WbUtil;

import javax.baja.gx.BBrush;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.text.Segment;
import javax.baja.ui.text.TextRenderer;
import javax.baja.util.Lexicon;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType(agent = @AgentOn(types = "nE2Link:DynamicChoice"))
public class BDynamicChoiceFE extends BWbFieldEditor
{
    @Override public Type getType() { return TYPE; }
    public final static Type TYPE = Sys.loadType(BDynamicChoiceFE.class);
    /**
     * The lexicon keys below name the localized error texts thrown from doSaveValue.
     */
    protected static Lexicon LEX = Lexicon.make(BDynamicChoiceFE.class);
    protected static String LEX_KEY_CANNOT_SAVE_NO_PARENT = "DynamicChoiceFE.cannotSaveNoParent";
    protected static String LEX_KEY_CANNOT_SAVE_NO_SLOT = "DynamicChoiceFE.cannotSaveNoSlot";
    protected static String LEX_KEY_CANNOT_SAVE_INVALID_VALUE = "DynamicChoiceFE.cannotSaveInvalidValue";

    public BDynamicChoiceFE()
    {
        // Starts empty with a width of 15 and no editable text; doLoadValue later resizes the
        // columns and fills the list.
        comboBox  = new BTextDropDown("", 15, false);
        // Uses a custom renderer so that brushes set through fw replace the default text colours.
        comboBox.getEditor().setRenderer(new Renderer());
        setContent(comboBox);
        // Editing the drop-down marks this editor modified, and an action in the drop-down fires
        // this editor's actionPerformed.
        linkTo("lk0", comboBox, BTextDropDown.valueModified, setModified);
        linkTo("lk1", comboBox, BTextDropDown.actionPerformed, actionPerformed);
    }

    public BTextDropDown getFEWidget()
    {
        return comboBox;
    }

    protected void doSetReadonly(boolean readonly)
    {
        // Typing is always switched off here; only doLoadValue turns it on, and only for a range
        // with no keys.
        comboBox.getEditor().setEditable(false);
        comboBox.setDropDownEnabled(!readonly);
    }

    protected void doLoadValue(BObject raw, Context cx) throws Exception
    {
        // Keeps the value and its range in fields, because doSaveValue and comboBoxEntryToKey read
        // the range later.
        val = (BDynamicChoice)raw;
        range = val.getRange();

        // The column count is the length of the longest display tag, with a minimum of 7. For
        // example, tags "Off" and "Heating" give 7, and adding "Dehumidify" gives 10.
        int maxLen = 7;
        // Clears the items from any earlier load so that repeated loads don't stack entries.
        comboBox.getList().removeAllItems();
        BSimple[] keys = range.getKeys();
        for(int i=0; i<keys.length; ++i)
        {
            BSimple key_i = keys[i];
            String item = range.getDisplayTag(key_i, cx);
            comboBox.getList().addItem(item);
            maxLen = Math.max(maxLen, item.length());
        }
        comboBox.getEditor().setVisibleColumns(maxLen);

        // Shows the tag of the current key even when that key is not among the listed ones.
        comboBox.setText(range.getDisplayTag(val.getKey(), cx));

        // With no keys there is nothing to pick, so the list is disabled and free text is allowed;
        // comboBoxEntryToKey then parses that text by slot type.
        if (comboBox.getList().getItemCount() == 0) {
            comboBox.setDropDownEnabled(false);
            comboBox.getEditor().setEditable(true);
        }
    }

    protected BObject doSaveValue(BObject raw, Context cx) throws Exception
    {
        // The current context supplies the facets used both to parse free text and to find the
        // nano slot id.
        Context callContext = getCurrentContext();

        BDynamicChoice oldValue = (BDynamicChoice) raw;
        BDynamicChoice newValue;

       try{
            BSimple key = comboBoxEntryToKey(callContext);
            newValue = BDynamicChoice.make(key, range);
        }catch(CannotSaveException cse){
            throw cse;
        }catch(Exception e){
            throw new LocalizableRuntimeException(LEX.module.getModuleName(),LEX_KEY_CANNOT_SAVE_INVALID_VALUE, e);
        }

        // Only a changed value edited inside a property sheet entry is sent on to the device; in
        // every other case the new value is simply returned.
        if (!newValue.equals(raw) && getParent() instanceof BPropertyEntry){
            BComponent parent = getValueParentComponent(raw);
            if (!(parent instanceof BNanoBaseComponent)) {
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_CANNOT_SAVE_NO_PARENT);
            }

            BNanoBaseComponent sourceComponent = (BNanoBaseComponent) parent;

            // Components in a proxy space are leased first so that their slots are loaded before
            // the nano slot lookup.
            boolean isProxyComponent = sourceComponent.getComponentSpace() != null && sourceComponent.getComponentSpace().isProxyComponentSpace();
            if (isProxyComponent) {
                sourceComponent.lease(1);
            }

            // The slot id comes from the facets of the current context, not from the component.
            Integer slotId = BNanoBaseComponent.getNanoSlotId(callContext.getFacets());
            Property changedProperty = sourceComponent.getNanoSlot(slotId);

            if (changedProperty == null)
            {
                // The slot id is passed as the message argument of the no-slot error.
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), LEX_KEY_CANNOT_SAVE_NO_SLOT, new Object[]{slotId});
            }

            BNe2DeviceExt ne2DeviceExt = sourceComponent.getNe2DeviceExt();

            BNanoPropertyChangedArg propertyChangedArg = new BNanoPropertyChangedArg(
                sourceComponent,
                changedProperty,
                oldValue,
                newValue,
                getCurrentContext() );

            // The device extension receives the component, the slot, and the old and new choice in
            // a single argument.
            ne2DeviceExt.handleNanoPropertyValueChange( propertyChangedArg );
        }

        // The new choice is returned even after the device hand-off, so the property sheet also
        // holds it.
        return newValue ;
    }

    /**
     * Prefers the value's own parent. When the value has none, it walks up the widget tree to the
     * nearest BNanoBaseComponent.
     */
    public BComponent getValueParentComponent(BObject currentValue) {
        BComplex parent = currentValue instanceof BComplex ? ((BComplex)currentValue).getParent() : null;
        if( parent != null)
        {
            return parent.asComponent();
        }
        return (BNanoBaseComponent)WbUtil.findAncenstorViaWidgetTree(this, BNanoBaseComponent.TYPE, true);
    }

    BSimple comboBoxEntryToKey(Property targetProperty, Context cx) {
        String selectedEntry = comboBox.getText();
        BSimple[] keys = range.getKeys();
        for(int i=0; i<keys.length; ++i)
        {
            BSimple key_i = keys[i];
            String dt_i = range.getDisplayTag(key_i, cx);
            if (dt_i.equals(selectedEntry))
                return key_i;
        }

        String nanoTargetValueType = SlotSchema.getNanoValueType(targetProperty);

        if( SlotSchema.isNiagaraNumeric(targetProperty)) {
            return BDouble.make( selectedEntry );
        } else if(SlotSchema.isNiagaraBoolean(targetProperty)  )   {
            return BBoolean.make( selectedEntry );
        } else if(SlotSchema.isNiagaraString(targetProperty))  {
            return BString.make( selectedEntry );
        }
        throw new IllegalArgumentException( String.format("Cannot convert %s to %s", selectedEntry, nanoTargetValueType)) ;
    }

    /**
     * Resolves the text in this order: an exact match of a range display tag, then the range's
     * invalid-key name, then a parse by the target value type taken from the context facets. For
     * example, the text "21.5" matching no tag on a numeric slot yields BDouble 21.5.
     */
    BSimple comboBoxEntryToKey(Context cx) throws CannotSaveException {
        String selectedEntry = comboBox.getText();

        //First let's check if we are among the range values.
        BSimple[] keys = range.getKeys();
        for(int i=0; i<keys.length; ++i)
        {
            BSimple key_i = keys[i];
            String dt_i = range.getDisplayTag(key_i, cx);
            if (dt_i.equals(selectedEntry))
                return key_i;
        }

        // The invalid-key name maps to a null key rather than to a parsed value.
        if (range.getDisplayNameForInvalidKey().equals(selectedEntry)){
            return null;
        }

        //Let's try to convert the string to the target value type.
        BFacets targetSlotFacets = cx.getFacets();
        String targetValueType = SlotSchema.getNanoValueType( targetSlotFacets  );

        if( SlotSchema.isNiagaraNumeric(targetValueType , targetSlotFacets) ) {
            // Parsing goes through a helper made from the context, so the context facets govern
            // which number text is accepted.
            FloatingPointHelper fpe = FloatingPointHelper.makeDouble(cx);

            return  BDouble.make( fpe.parseAndValidate(selectedEntry) );
        } else if(SlotSchema.isNiagaraBoolean( targetValueType  )   )  {
            return BBoolean.make( selectedEntry );
        } else if(SlotSchema.isNiagaraString(targetValueType))  {
            return BString.make( selectedEntry );
        }

        // Text that matches nothing, on a target type that is not numeric, boolean or string, ends
        // in this exception, which doSaveValue wraps.
        throw new IllegalArgumentException( String.format("Cannot convert %s to %s", selectedEntry, targetValueType)) ;
    }

    ////////////////////////////////////////////////////////////////////////
    // fe
    ////////////////////////////////////////////////////////////////////////

    public Object fw(int x, Object fg_, Object bg_, Object a, Object b)
    {
        // The one handled code stores both brushes and repaints; any other code goes to the base
        // class.
        switch (x)
        {
            // set foreground and background brushes
            case 306 :
                fg = (BBrush)fg_; bg = (BBrush)bg_;
                repaint();
                return null;
            default: return super.fw(x, fg_, bg_, a, b);
        }
    }

    class Renderer extends TextRenderer
    {
        /**
         * Falls back to the default brush whenever the stored one is BBrush.NULL.
         */
        public BBrush getBackground() { return bg.isNull() ? super.getBackground() : bg; }
        public BBrush getForeground(Segment segment) { return fg.isNull() ? super.getForeground(segment) : fg; }
    }

    private BTextDropDown comboBox;
    private BDynamicChoice val;
    private BDynamicChoiceRange range;
    /**
     * Both brushes start as BBrush.NULL, so the default colours apply until fw sets them.
     */
    BBrush fg = BBrush.NULL;
    BBrush bg = BBrush.NULL;
}
