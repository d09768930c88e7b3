package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.tridium.workbench.util.WbUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.baja.gx.BBrush;
import javax.baja.naming.BISession;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BExpandablePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.text.Segment;
import javax.baja.ui.text.TextRenderer;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import org.jetbrains.annotations.NotNull;

@NiagaraType
@NiagaraActions({
    
    @NiagaraAction(
        name = "filterChanged",
        flags = Flags.HIDDEN
    ),
    @NiagaraAction(
        name = "filterModel",
        flags = Flags.HIDDEN | Flags.ASYNC
    )
    
})
public abstract class BNumericListAbstractFE extends BWbFieldEditor {

    
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Action "filterChanged"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code filterChanged} action.
     * @see #filterChanged()
     */
    public static final Action filterChanged = newAction(Flags.HIDDEN, null);
    
    /**
     * Invoke the {@code filterChanged} action.
     * @see #filterChanged
     */
    public void filterChanged() { invoke(filterChanged, null, null); }
    
    ////////////////////////////////////////////////////////////////
    // Action "filterModel"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code filterModel} action.
     * @see #filterModel()
     */
    public static final Action filterModel = newAction(Flags.HIDDEN | Flags.ASYNC, null);
    
    /**
     * Invoke the {@code filterModel} action.
     * @see #filterModel
     */
    public void filterModel() { invoke(filterModel, null, null); }

    //region Type
    /**
     * {@inheritDoc}
     */
    @Override
    public Type getType() {
        return TYPE;
    }
    /**
     * The type held by this class
     */
    public static final Type TYPE = Sys.loadType(BNumericListAbstractFE.class);
    
    //endregion Type
    
    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    /*++++++++  Lexicon/Logging  ++++++++*/
    protected static Lexicon LEX = Lexicon.make(BNumericListAbstractFE.class);
    protected static String LEX_KEY_CANNOT_LOAD = "NumericListFE.cannotLoad";
    protected static Logger LOGGER = Logger.getLogger(TYPE.getModule().getModuleName());


    /*********************************  Fields section ********************************************/
    /* --------    Delay to prevent autcompletion search to be performed every click.    -------- */
    /*****************************************************************************************/
    protected static BRelTime FILTER_DELAY  = BRelTime.make(750);
    Clock.Ticket filterTicket;

    /*********************************  Field Editor items ********************************************/
    /* --------    Parent Expandable pane and sub-panes    -------- */
    /**********************************************************************************************/
    protected BExpandablePane expander;
    protected BTextField summary;         // display displayText value brief
    protected BGridPane editPane;           // display editor in expanded mode
    /**
     * CheckBox to toggle status as null.
     */
    protected BCheckBox checkBoxNull = new BCheckBox("null");
    protected NullToggleCommand nullToggleCommand;
    /* ------------ Items to display the list entries ------------- */
    protected BTextDropDown comboBox = new BTextDropDown("", 15, true); // Up to 15 character visible, with a list.

    BBrush fg;
    BBrush bg;
    private Property valueProperty;
    private BComponent valueParentComponent;
    private Model model;
    protected static final String FORMAT_STRING = "%s (%s)";
    
    private BISession valueSession;

    //region Constructors

    /**
     * Default constructor that initializes a FieldEditor & builds the controls.
     * Create and link actions.
     *
     */
    public BNumericListAbstractFE() {
        // Colors to be used by ComboBox.
        fg = BBrush.NULL;
        bg = BBrush.NULL;

        nullToggleCommand = new NullToggleCommand(this);
        checkBoxNull.setCommand(nullToggleCommand, false, false);
        
        // Summary pane to display the selected value, and allows getting into edit mode
        summary = new BTextField("", 40, false); // non editable
        // editor for selecting a list entry
        editPane = new BGridPane(2); // Up to 2 columns
        editPane.setHalign(BHalign.left); // Justify to left, so it is condensed.
        editPane.add("null", checkBoxNull);
        editPane.add("editor", comboBox);

        // Now the parent panel includes the summary pane and update pane
        expander = new BExpandablePane(summary, editPane);

        // The renderer uses fg and bg only when they are not BBrush.NULL, so with the defaults set
        // above the standard text colours apply.
        comboBox.getEditor().setRenderer(new Renderer());

        setContent(expander);

        // Wire the combo box events to the editor's actions
        linkTo("lk0", comboBox, BTextDropDown.valueModified, setModified);
        linkTo("lk1", comboBox, BTextDropDown.actionPerformed, actionPerformed);
        // Every text edit in the combo box starts the delayed filtering of the list.
        linkTo("lk2", comboBox.getEditor(), BTextField.textModified, filterChanged);

    }

    class Renderer extends TextRenderer {
        @Override public BBrush getBackground() {
            if (bg.isNull()) return super.getBackground();
            return bg;
        }

        @Override public BBrush getForeground(Segment seg) {
            if (fg.isNull()) return super.getForeground(seg);
            return fg;
        }
    }

    //endregion Constructors


    /**
     * Shows the expander button only when the editor is not readonly.
     *
     * @param readonly (boolean)
     */
    @Override
    protected void doSetReadonly(boolean readonly)
    {
        expander.setExpanderVisible(!readonly);
    }

    /**
     * Loads a BStatusNumeric into the editor; a null status clears the selection
     * and checks the null checkbox.
     */
    @Override
    protected void doLoadValue(BObject raw, Context cx) throws Exception
    {
        // Only BStatusNumeric values are accepted; anything else is reported with its slot name,
        // or "simple" for a non-complex value.
        if(!raw.getType().is(BStatusNumeric.TYPE)) {
            throw new LocalizableRuntimeException(
                LEX.module.getModuleName(), LEX_KEY_CANNOT_LOAD,
                new Object[]{
                    raw instanceof BComplex ? ((BComplex) raw).getPropertyInParent() : "simple",
                    BStatusNumeric.TYPE,
                    raw.getType()
                }
            );
        }

        BStatusNumeric value = (BStatusNumeric)raw;
        valueProperty = value.getPropertyInParent();
        valueParentComponent = (BComponent) value.getParent();

        boolean allowNull = true;
        // allowNull defaults to true when the facet is absent or no context is given.
        if(cx != null)
            allowNull = cx.getFacets().getb("allowNull", true);
        if(!allowNull){
            // allowNull false
            checkBoxNull.setEnabled(false);
            checkBoxNull.setSelected(false);
        }

        model = createModel(cx);
        model.sortByDisplayName(false);
        Model.Element elementForValue = model.getElement(value.getValue());
        // A null status wins over any matching element, so the box shows the raw value text and
        // the null checkbox is ticked even when the number matches an entry.
        if(value.getStatus().isNull()) {                     // if status is null, always show empty, regardless of valueString
            elementForValue = null;                     // Nullify element to avoid it to be used.
            checkBoxNull.setSelected(true);
        } else {
            checkBoxNull.setSelected(false);
        }

        String displayText = elementForValue != null  ?  elementForValue.toString(cx) : value.valueToString(getCurrentContext());
        comboBox.setText(displayText);
        summary.setText(displayText);
    }

    public void setValueSession(BISession session) {
        valueSession = session;
    }

    /**
     * Returns the current value session, falling back to the one set via setValueSession.
     */
    @Override
    public BISession getCurrentValueSession()
    {
        BISession session = super.getCurrentValueSession();
        // The session from the base editor is preferred; the one set through setValueSession is
        // used only when none is available.
        if (session != null) return session;
        return valueSession;
    }

    @Override
    protected BObject doSaveValue(final BObject raw, final Context cx) throws Exception {

        // Changes are written to the nano unless the facets suppress it
        Context callContext = getCurrentContext();
        BFacets facets = callContext != null ? callContext.getFacets() : null;
        // A write to the device needs a current context with facets whose "suppressWrite" is not
        // true; with no context nothing is written.
        boolean shouldWriteToNano = callContext != null && facets != null && !facets.getb("suppressWrite", false);
        
        BStatusNumeric statusValue = (BStatusNumeric) raw;
        // The copy is taken before the value and status are overwritten below, so it keeps the
        // pre-edit value for the change comparison and for the change argument.
        BStatusNumeric oldValue = (BStatusNumeric) statusValue.newCopy();

        BStatus status = checkBoxNull.isSelected() ? BStatus.nullStatus : BStatus.ok;
        String searchString = comboBox.getEditor().getText();
        // An exact display-text match is tried first; only if none is found does a
        // case-insensitive substring search pick the first matching element in sorted order.
        // Typing "auto" could therefore select whichever entry containing "auto" sorts first.
        Model.Element foundElement = model.findElementByToStringExact(searchString, getCurrentContext());
        if (foundElement == null) {
            foundElement = model.findElementByToString(searchString, getCurrentContext());
        }
        Double foundValue;
        // When nothing matches, the value is stored as 0 with null status, so free text that
        // matches no entry never yields an ok status.
        if(foundElement != null) {
            foundValue = foundElement.getKey();
        } else {
            foundValue = 0d;
            status = BStatus.nullStatus;
        }

        statusValue.set(statusValue.getValueProperty(), BDouble.make(foundValue), cx);
        statusValue.set(BStatusValue.status, status, cx);

        // If shouldWriteToNano, notify the device extension of the changed nano property
        if(shouldWriteToNano) {
            // Parent lookup falls back to the widget tree when the value is not mounted in a
            // parent.
            BComponent parent = getValueParentComponent(raw);
            if(!(parent instanceof BNanoBaseComponent))
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), BNanoStatusValueFE.LEX_KEY_CANNOT_SAVE_NO_PARENT);
            
            BNanoBaseComponent sourceComponent = (BNanoBaseComponent) parent;

            // Lease the component when it lives in a proxy space
            boolean isProxyComponent = sourceComponent.getComponentSpace() != null && sourceComponent.getComponentSpace().isProxyComponentSpace();
            // A proxy component is leased before its device slot is looked up, so its slots are
            // loaded on the client side.
            if(isProxyComponent)
                sourceComponent.lease(1);

            // Get nano slot to write to
            Integer slotId = BNanoBaseComponent.getNanoSlotId(callContext.getFacets());
            Property changedProperty = sourceComponent.getNanoSlot(slotId);
            if(changedProperty == null)
                throw new LocalizableRuntimeException(LEX.module.getModuleName(), BNanoStatusValueFE.LEX_KEY_CANNOT_SAVE_NO_SLOT, new Object[]{slotId});

            BStatusNumeric pendingValue = (BStatusNumeric) statusValue.newCopy();
            pendingValue.setValue(foundValue);
            pendingValue.setStatus(status);

            // Only notify the device extension when the value differs from the existing one
            if(!pendingValue.equivalent(oldValue)) {
                BNe2DeviceExt ne2DeviceExt = sourceComponent.getNe2DeviceExt();
                BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg(sourceComponent, changedProperty, oldValue, pendingValue, getCurrentContext());
                ne2DeviceExt.handleNanoPropertyValueChange(changedArg);
            }
        }

        return statusValue;
    }

    public BComponent getValueParentComponent(BObject currentValue) {
        BComplex parent = currentValue instanceof BComplex ? ((BComplex) currentValue).getParent() : null;
        if(parent != null) return parent.asComponent();

        // This returns null when no ancestor of that type exists; the caller then rejects the
        // save.
        return ((BNanoBaseComponent)WbUtil.findAncenstorViaWidgetTree(this, BNanoBaseComponent.TYPE, true));
    }

    public void doFilterChanged() {
        // Each keystroke cancels the pending filter run and schedules a new one, so filtering runs
        // only once typing has paused for FILTER_DELAY (750 ms).
        if(filterTicket != null && !filterTicket.isExpired()) filterTicket.cancel();
        // Without a running component there is no clock ticket to fire, so the filter runs
        // immediately.
        if(isRunning())
            filterTicket = Clock.schedule(this, FILTER_DELAY, filterModel, null);
        else doFilterModel();
    }

    public void doFilterModel(){
        model.filter(comboBox.getText(), getCurrentContext(), true);
    }

    //region Access ===================================================================================================
    
    public Model getModel() {
        return model;
    }
    
    protected Property getValueProperty() {
        return valueProperty;
    }

    protected BComponent getValueParentComponent() {
        return valueParentComponent;
    }
    
    /**
     *
     * @param cx Context to be used to create model
     * @return the model holding the selectable elements
     */
    protected abstract Model createModel(Context cx);

    /**
     *  Model to hold these points and provide searching, describing, and filtering functionality
     */
    class Model {

        private LinkedHashMap<Double, Element> model = new LinkedHashMap<>();
        private LinkedHashMap<Double, Element> originModel = new LinkedHashMap<>();

        private String currentFilter;
        private String modelName;

        private BTextDropDown uiElement;
        private int longestEntry =0;
        

        public Model(){
            this.uiElement = comboBox;
        }

        /**
         * Creates a model with the given name, which is used to build the lexicon keys of its elements.
         * @param modelName
         */
        public Model(String modelName) {
            this();
            this.modelName = modelName;
        }

        /**
         * Refills the drop-down list from the filtered model and resizes the editor to the longest entry.
         */
        public void updateUi() {
            BList list = uiElement.getList();

            list.removeAllItems();

            for(Element element : model.values()) list.addItem(element);

            uiElement.getEditor().setVisibleColumns(longestEntry);
        }

        public String getModelName() {
            return modelName;
        }

        public List<Element> getAllElements() {
            // This returns a read-only snapshot of all elements, ignoring the current filter.
            return Collections.unmodifiableList(new ArrayList<>(originModel.values()));
        }

        public Element addElement(Element element, Context context){
            // The width only ever grows to the longest text added and is not reduced by filtering.
            longestEntry = Math.max(longestEntry, element.toString(context).length());
            // Both maps are keyed by the element key, so adding a second element with the same key
            // replaces the first. The returned value is the element previously held in the
            // unfiltered map, or null.
            model.put(element.getKey(), element);
            return originModel.put(element.getKey(), element);
        }

        public Element getElement(double key) {
            // The lookup is by exact double key, so a value such as 2.0001 finds no entry.
            return originModel.get(key);
        }

        public void filter(String filter, Context context) {
            filter(filter, context, true);
        }

        /**
         * Filters the original model by a case-insensitive substring match;
         * an empty or exactly matching filter shows all elements.
         * @param filter
         * @param context
         * @param updateUI
         */
        public void filter(String filter, Context context, boolean updateUI) {
            if(filter==null) filter = "";
            // The same filter text twice returns early without rebuilding or refreshing the list.
            if(filter.equals(currentFilter)) return;

            currentFilter = filter;

            // A filter that equals one entry's full text shows the whole list, so after picking an
            // entry the drop-down still offers every choice.
            if (!filter.isEmpty() && findElementByToStringExact(filter, context) == null) {
                String finalFilter = filter;
                // The substring match is case-insensitive using the root locale and keeps the
                // sorted order of the source map.
                model = originModel.entrySet().stream()
                        .filter(entry -> entry.getValue().toString(context).toLowerCase(Locale.ROOT).contains(finalFilter.toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
            } else {
                // empty or exact filter - no filtering
                model = (LinkedHashMap<Double, Element>) originModel.clone();
                // The list is refilled from the full set here as well as below.
                if (updateUI) updateUi();
            }

            if(updateUI) updateUi();
        }

        public Element findElementByToStringExact(String searchString, Context context){
            Map.Entry<Double, Element> foundEntry = originModel.entrySet().stream().filter(entry -> entry.getValue().toString(context).equals(searchString)).findFirst().orElse(null);

            return foundEntry == null ? null : foundEntry.getValue();
        }

        public Element findElementByToString(String searchString, Context context){
            Map.Entry<Double, Element> foundEntry = originModel.entrySet().stream().filter(entry -> entry.getValue().toString(context).toLowerCase(Locale.ROOT).contains(searchString.toLowerCase(Locale.ROOT))).findFirst().orElse(null);

            return foundEntry == null ? null : foundEntry.getValue();
        }

        public void sortByDisplayName(){
            sortByDisplayName(true);
        }

        public void sortByDisplayName(boolean updateUI) {
            // The unfiltered map is rebuilt in display-name order using Element.compareTo; this
            // ordering decides which element a substring search finds first.
            originModel = originModel.entrySet()
                                     .stream()
                                     .sorted(Map.Entry.comparingByValue())
                                     .collect(Collectors.toMap(Map.Entry::getKey,
                                                               Map.Entry::getValue,
                                                               (e1, e2) -> e1,
                                                               LinkedHashMap::new));
        }

        class Element implements Comparable<Element> {
            private final double key;
            private final String name;
            private final String defaultDisplayName;
            private final String displayName;

            public Element(double key, String name, String defaultDisplayName) {
                this.key = key;
                this.name = name;
                this.defaultDisplayName = defaultDisplayName;
                // The display name is resolved once, at construction, and falls back to the given
                // default text.
                this.displayName = LEX.get(getLexiconKey(), defaultDisplayName);
            }

            public double getKey(){
                return key;
            }

            public String getName() {
                return name;
            }

            public String getLexiconKey() {
                // The key is built from the model name and element name, for example
                // "BACnetCustomPoints.<modelName>.<name>". A model made with the no-arg
                // constructor has a null model name, which appears as "null" in the key.
                return "BACnetCustomPoints." + modelName + "." + name;
            }

            public String getDefaultDisplayName() {
                return defaultDisplayName;
            }

            public String getDisplayName(Context context) {
                return toString(context);
            }

            @Override
            public String toString() {
                return toString(null);
            }

            public String toString(Context context) {
                // The key is always cast to int, so key 2.7 with display name "Auto"
                // gives "Auto (2)", matching the text shown in the list.
                return String.format(FORMAT_STRING, displayName, (int)key);
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                Element element = (Element) o;
                // Equality also requires matching name and display names, so two elements with
                // equal keys but different names are not equal.
                return Double.compare(element.key, key) == 0 && name.equals(element.name) && Objects.equals(defaultDisplayName, element.defaultDisplayName) && Objects.equals(displayName, element.displayName);
            }

            @Override
            public int hashCode() {
                return Objects.hash(key, name, defaultDisplayName, displayName);
            }

            @Override
            public int compareTo(@NotNull Element other) {
                // Elements are compared only by display name; a null display name makes sorting
                // throw.
                if(displayName != null && other != null && other.displayName != null) return displayName.compareTo(other.displayName);
                throw new NullPointerException("[Element.compareTo()]: Cannot compare null objects");
            }
        }
    }

//endregion
    ///////////////////////////////////////////////////////////////////////////
    // Nested classes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Class used to toggle the null display, and setting of status to "nullStatus",
     * when the user clicks the editor's checkbox.
     */
    class NullToggleCommand extends ToggleCommand
    {
        /**
         * Constructor.
         *
         * @param owner The widget that has the command
         */
        NullToggleCommand(BWidget owner)
        {
            super(owner, "null");
        }

        /**
         * Set selected state.
         * Override to toggle the enable state of the value combo (disable it when null)
         * and to clear its text.
         */
        @Override
        public void setSelected(boolean s)
        {
            super.setSelected(s);

            if(comboBox != null)
            {
                // Marking the value null disables the combo and empties its text. An empty search
                // string is contained in every entry, so a save then takes the first element's
                // key, while the status stays null from the checkbox.
                comboBox.setEnabled(!s);
                comboBox.setText("");
            }
        }
    }

}
