/*
 * A modal Workbench dialog for editing the ordered key and display-name pairs of a
 * BDynamicChoiceRange, returning the change as a BDynamicChoiceRangeChangedArg. The static open
 * method builds the dialog. The dialog copies the range's keys into a sorted list of Entry
 * objects, and the table model, the cell renderer and every handler share that list. Widget events
 * reach the do methods through links to the declared actions. Handlers edit the list in place,
 * shift the numeric keys of later entries on insert or remove, rerun the model's error check and
 * refresh the button states. OK builds a new range from the list, while Cancel or closing the
 * window yields null.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.actions.BDynamicChoiceRangeChangedArg;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.parser.binary.SlotSchema;
import com.prirara.nE2Link.utils.FileUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONException;
import com.tridium.json.JSONObject;
import com.tridium.json.JSONTokener;
import com.tridium.workbench.util.WbUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.types.text.BJsonFile;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.ModuleNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BTextDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.event.BWindowEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Lexicon;

/**
 * Each declared action backs one widget event link made in the constructor, and Niagara dispatches
 * each invocation to the matching do method.
 */
@NiagaraType
@NiagaraActions
({
        @NiagaraAction(name = "templateChanged", flags = 4),
        @NiagaraAction(name = "selectionChanged", flags = 4),
        @NiagaraAction(name = "okPressed", flags = 4),
        @NiagaraAction(name = "cancelPressed", flags = 4),
        @NiagaraAction(name = "addPressed", flags = 4),
        @NiagaraAction(name = "modifyPressed", flags = 4),
        @NiagaraAction(name = "removePressed", flags = 4),
        @NiagaraAction(name = "entryModified", flags = 4),
        @NiagaraAction(name = "entryEditConfirmed", flags = 4),
        @NiagaraAction(name = "entryEditCancelled", flags = 4)
})
public class BDynamicChoiceRangeDialog
        extends BDialog
{
    /* ACTIONS */
    public static final Action templateChanged = newAction(4, null);
    // The dropdown's valueModified event is linked to this action, so choosing a template runs
    // doTemplateChanged.
    public void templateChanged() { invoke(templateChanged, null, null); }

    public static final Action selectionChanged = newAction(4, null);
    // The table's selectionModified event is linked here, and doEntryEditCancelled also invokes it
    // directly to reload the selected entry into the edit fields.
    public void selectionChanged() { invoke(selectionChanged, null, null); }

    public static final Action okPressed = newAction(4, null);
    public void okPressed() { invoke(okPressed, null, null); }

    public static final Action cancelPressed = newAction(4, null);
    public void cancelPressed() { invoke(cancelPressed, null, null); }

    public static final Action addPressed = newAction(4, null);
    public void addPressed() { invoke(addPressed, null, null); }

    public static final Action modifyPressed = newAction(4, null);
    public void modifyPressed() { invoke(modifyPressed, null, null); }

    public static final Action removePressed = newAction(4, null);
    public void removePressed() { invoke(removePressed, null, null); }

    public static final Action entryModified = newAction(4, null);
    public void entryModified() { invoke(entryModified, null, null); }

    public static final Action entryEditConfirmed = newAction(4, null);
    public void entryEditConfirmed() { invoke(entryEditConfirmed, null, null); }

    public static final Action entryEditCancelled = newAction(4, null);
    public void entryEditCancelled() { invoke(entryEditCancelled, null, null); }

    /* TYPE */
    @Override
    public Type getType() { return TYPE; }
    // TYPE is loaded through Sys at class initialisation, and the static logger below reads its
    // module name, so TYPE must be declared before LOGGER.
    public static final Type TYPE = Sys.loadType(BDynamicChoiceRangeDialog.class);

    // All lexicon keys share this prefix, so every label of the dialog lives under one block of
    // the module's lexicon.
    protected static final String LEX_KEY_BASE                      = "DynamicChoiceRangeDialog.";
    protected static final String LEX_KEY_OK                        = LEX_KEY_BASE + "ok";
    protected static final String LEX_KEY_CANCEL                    = LEX_KEY_BASE + "cancel";
    protected static final String LEX_KEY_ADD                       = LEX_KEY_BASE + "add";
    protected static final String LEX_KEY_MODIFY                    = LEX_KEY_BASE + "modify";
    protected static final String LEX_KEY_REMOVE                    = LEX_KEY_BASE + "remove";
    protected static final String LEX_KEY_DIALOG_TITLE              = LEX_KEY_BASE + "title";
    protected static final String LEX_KEY_DISPLAY_NAME_LABEL        = LEX_KEY_BASE + "displayNameLabel";
    protected static final String LEX_KEY_LEXICON_LABEL             = LEX_KEY_BASE + "lexiconLabel";
    protected static final String LEX_KEY_TEMPLATES_LABEL           = LEX_KEY_BASE + "templatesLabel";
    protected static final String LEX_KEY_TABLE_COL_KEY             = LEX_KEY_BASE + "tableColKey";
    protected static final String LEX_KEY_TABLE_COL_TAG             = LEX_KEY_BASE + "tableColTag";
    protected static final String LEX_KEY_TABLE_COL_DISPLAY_NAME    = LEX_KEY_BASE + "tableColDisplayName";

    // The gap in pixels used by doLayout for margins and spacing between widgets; every coordinate
    // there is built from multiples of it.
    protected static final int SPACE = 4;

    // The logger is named after the module that holds this type, so its level can be set per
    // module.
    static Logger LOGGER = Logger.getLogger(TYPE.getModule().getModuleName());

    /* MEMBER VARIABLES */
    BDynamicChoiceRange orig, pending;
    // Holds the dialog's outcome for open to return: doOkPressed sets it and doCancelPressed
    // clears it to null.
    BDynamicChoiceRangeChangedArg result;
    BNanoBaseComponent valueParent;
    boolean enabled;
    Context callContext;
    // Set by initTemplatesDropdown from the slot's value type. At most one of the two flags
    // becomes true; when both stay false, no templates load and Add and Remove stay disabled.
    boolean isBooleanData;
    boolean isMultistateData;
    // The sentinel compared against the selected row index in checkButtonUpdates.
    int ERR = -1;
    // The working copy of the range shown in the table. Its list order is the row order, the order
    // keys are saved in, and the basis for position-based template application.
    ArrayList<Entry> entries = new ArrayList<>();

    /* UI COMPONENTS */
    Lexicon lex = getLexicon();
    // Button captions come from the lexicon, which is read once when the field initialisers run,
    // before the constructor body.
    BButton
        btnOk = new BButton(lex.getText(LEX_KEY_OK)),
        btnCancel = new BButton(lex.getText(LEX_KEY_CANCEL)),
        btnAdd = new BButton(lex.getText(LEX_KEY_ADD)),
        btnModify = new BButton(lex.getText(LEX_KEY_MODIFY)),
        btnRemove = new BButton(lex.getText(LEX_KEY_REMOVE));
    // A two-column grid holding label and field pairs for the invalid-key display name and the
    // lexicon module.
    BGridPane gridOptions = new BGridPane(2);
    BTextField
        tboxInvalidDisplayName = new BTextField("", 20),
        tboxLexicon = new BTextField("", 20);
    BSeparator
        sep1 = new BSeparator(BOrientation.horizontal),
        sep2 = new BSeparator(BOrientation.horizontal);
    BTextField
        tboxKey = new BTextField("", 5),
        tboxDisplayName = new BTextField("", 20);
    BLabel lblTemplates = new BLabel(getLexicon().getText(LEX_KEY_TEMPLATES_LABEL));
    // Editable is turned off in the constructor, so the user can only pick listed template names.
    BTextDropDown cboxTemplates = new BTextDropDown("", 15, true);
    BTable table;

    /* Templates read from the JSON labels files, used to fill the templates dropdown */
    LinkedHashMap<String, ArrayList<String>> binaryTemplates, multistateTemplates;

    /* OPEN */
    public static BDynamicChoiceRangeChangedArg open(BWidget owner, BDynamicChoiceRange value, boolean enabled, Context cx)
    {
        // The dialog is modal, so open blocks here until a handler calls close. After that the
        // result field holds the change, or null for Cancel and window close.
        BDynamicChoiceRangeDialog dialog = new BDynamicChoiceRangeDialog(owner, value, enabled, cx);
        dialog.setBoundsCenteredOnOwner();
        dialog.open();
        return dialog.result;
    }

    private BDynamicChoiceRangeDialog(BWidget owner, BDynamicChoiceRange value, boolean enabled, Context cx)
    {
        // The empty title is replaced just below with the lexicon text.
        super(owner, "", true);

        this.orig = value;
        this.callContext = cx;
        setTitle(getLexicon().getText(LEX_KEY_DIALOG_TITLE));

        // Templates load first because this sets isBooleanData and isMultistateData, which later
        // button checks read.
        initTemplatesDropdown();
        boolean tableInitSuccess = initTable();

        // Editing needs three things: the caller's flag, a range that is not read-only, and every
        // key read without error in initTable.
        this.enabled = enabled && !orig.isReadOnly() && tableInitSuccess;
        cboxTemplates.setText("");
        // The dropdown is usable only when at least one template loaded and editing is allowed.
        cboxTemplates.setEnabled(cboxTemplates.getList().getItemCount() > 0 && this.enabled);
        cboxTemplates.getEditor().setEditable(false);

        gridOptions.add(null, new BLabel(getLexicon().getText(LEX_KEY_DISPLAY_NAME_LABEL)));
        gridOptions.add(null, tboxInvalidDisplayName);
        tboxInvalidDisplayName.setText(orig.getDisplayNameForInvalidKey());
        gridOptions.add(null, new BLabel(getLexicon().getText(LEX_KEY_LEXICON_LABEL)));
        gridOptions.add(null, tboxLexicon);
        // The default module name nE2Link shows as an empty field, and save turns an empty field
        // into a null lexicon module name.
        tboxLexicon.setText(orig.getLexiconModuleName().equals("nE2Link") ? "" : orig.getLexiconModuleName());

        // Add starts enabled when the model allows inserting, meaning a row is selected or the
        // list is empty, and the caller's enabled argument is true.
        btnAdd.setEnabled(((Model)table.getModel()).allowInsertAfter() && enabled);
        btnModify.setEnabled(false);
        btnRemove.setEnabled(false);
        // The key field is never enabled, so keys change only through the insert and remove
        // shifting, not by typing.
        tboxKey.setEnabled(false);
        tboxDisplayName.setEnabled(false);
        tboxDisplayName.setConsumeActionKeyEvent(true);
        tboxLexicon.setEnabled(this.enabled);
        tboxInvalidDisplayName.setEnabled(false);
        btnOk.setEnabled(this.enabled);

        // add
        add("templatesLabel", lblTemplates);
        add("templatesDropdown", cboxTemplates);
        add("table", table);
        add("key", tboxKey);
        add("displayName", tboxDisplayName);
        add("add", btnAdd);
        add("modify", btnModify);
        add("remove", btnRemove);
        add("sep1", sep1);
        add("options", gridOptions);
        add("sep2", sep2);
        add("ok", btnOk);
        add("cancel", btnCancel);

        // initialize listeners
        linkTo("lkTemplateModified", cboxTemplates, BTextDropDown.valueModified, templateChanged);
        linkTo("lkTable", table, BTable.selectionModified, selectionChanged);
        linkTo("lkAdd", btnAdd, BButton.actionPerformed, addPressed);
        linkTo("lkModify", btnModify, BButton.actionPerformed, modifyPressed);
        linkTo("lkRemove", btnRemove, BButton.actionPerformed, removePressed);
        linkTo("lkOk", btnOk, BButton.actionPerformed, okPressed);
        linkTo("lkCancel", btnCancel, BButton.actionPerformed, cancelPressed);
        linkTo("lkEntryModified", tboxDisplayName, BTextField.textModified, entryModified);
        linkTo("lkEntryEditConfirmed", tboxDisplayName, BTextField.actionPerformed, entryEditConfirmed);
        linkTo("lkEntryEditCancelled", tboxDisplayName, BTextField.cancelled, entryEditCancelled);
    }

    // Builds an Entry for each key of the original range, reading its tag, its context-localised
    // display name and its numeric form. Any key whose lookup throws is left out and makes the
    // method return false, which turns editing off in the constructor. The table is then created
    // over the shared list and the list is sorted by key, so rows appear in ascending key order
    // whatever order the range returned.
    private boolean initTable()
    {
        boolean success = true;
        for (BSimple key: orig.getKeys())
        {
            String tag, displayName;

            try
            {
                tag = orig.getTag(key);
                displayName = orig.getDisplayTag(key, callContext);
                Number numKey = BDynamicChoice.keyToNumber(key);
                entries.add(new Entry(numKey, tag, displayName));
            }
            catch (Exception e)
            {
                success = false;
            }
        }

        Model model = new Model();
        table = new BTable(model);
        table.setMultipleSelection(false);
        table.setCellRenderer(new CellRenderer());

        // apply a sort
        model.sort();

        return success;
    }

    /**
     * Loads the binary or multistate templates matching the slot's value type and fills the dropdown.
     */
    private void initTemplatesDropdown()
    {
        // The slot's facets, taken from the context passed to open, decide which template file
        // applies.
        BFacets slotFacets = callContext.getFacets();
        String nanoValueType = SlotSchema.getNanoValueType(slotFacets);

        // BINARY DATA
        if ((nanoValueType != null) && (SlotSchema.isNiagaraBoolean(nanoValueType) || "booleanRange".equalsIgnoreCase(nanoValueType)))
        {
            isBooleanData = true;

            // parse the labels file if the templates are not loaded yet
            if (binaryTemplates == null)
            {
                // The labels file is resolved under FileUtil.LABELS_FILE_ORD relative to the
                // value's parent component; if it fails, parseTemplates returns an empty map and
                // the dropdown stays empty.
                binaryTemplates = parseTemplates(BOrd.make(FileUtil.LABELS_FILE_ORD, "file:predefinedBinaryLabels_Isma.json"));
            }

            updateTemplatesDropdown(binaryTemplates);
        }
        // MULTISTATE DATA
        else if ((nanoValueType != null) &&
                (SlotSchema.isNiagaraNumeric(nanoValueType, slotFacets)
                || SlotSchema.isNiagaraEnum(slotFacets)
                || "multistateRange".equalsIgnoreCase(nanoValueType)))
        {
            isMultistateData = true;
            // parse the labels file if the templates are not loaded yet
            if (multistateTemplates == null)
            {
                multistateTemplates = parseTemplates(BOrd.make(FileUtil.LABELS_FILE_ORD, "file:predefinedMultistateLabels_Isma.json"));
            }

            // Numeric, enum and multistate-range slots all share the multistate template file.
            updateTemplatesDropdown(multistateTemplates);
        }
    }

    /**
     * Adds the names of the given templates to the templates dropdown.
     */
    private void updateTemplatesDropdown(LinkedHashMap<String, ArrayList<String>> templates)
    {
        for(String templateName: templates.keySet())
        {
            cboxTemplates.addItem(templateName);
        }
    }

    // compute preferred size
    @Override
    public void computePreferredSize()
    {
        setPreferredSize(350, 400);
    }

    // do layout
    public void doLayout(BWidget[] kids)
    {
        // Widgets are placed from the bottom up: OK and Cancel, the second separator, the options
        // grid, the first separator, the edit buttons, then the key and name fields. Each step
        // reads the Y of the widget just placed, so this order must be kept. The table takes
        // whatever height is left between the templates row and the key field.
        double w = getWidth();
        double h = getHeight();

        // 0. templatesLabel
        lblTemplates.computePreferredSize();
        double
                lblTemplates_w = lblTemplates.getPreferredWidth(),
                lblTemplates_h = lblTemplates.getPreferredHeight();

        cboxTemplates.computePreferredSize();
        double cboxTemplates_h = cboxTemplates.getPreferredHeight();
        double templates_h = Math.max(lblTemplates_h, cboxTemplates_h);
        double lblTemplates_y = 2*SPACE;
        lblTemplates.setBounds(SPACE, lblTemplates_y, lblTemplates_w, templates_h);
        // The dropdown starts one SPACE right of the label and is sized to leave SPACE at the
        // right edge, since the width subtracts the label and three gaps.
        cboxTemplates.setBounds(SPACE + lblTemplates_w + SPACE, lblTemplates_y, w - lblTemplates_w - 3*SPACE, templates_h);

        // 1. layout OK and CANCEL buttons
        btnOk.computePreferredSize();
        btnCancel.computePreferredSize();
        double
                ok_cancel_w = Math.max(btnOk.getPreferredWidth(), btnCancel.getPreferredWidth()),
                ok_cancel_h = btnOk.getPreferredHeight(),
                ok_cancel_y = h - SPACE - ok_cancel_h,
                ok_cancel_x = (w - (ok_cancel_w + SPACE + ok_cancel_w))/2;
        btnOk.setBounds(ok_cancel_x, ok_cancel_y, ok_cancel_w, ok_cancel_h);
        btnCancel.setBounds(ok_cancel_x + ok_cancel_w + SPACE, ok_cancel_y, ok_cancel_w, ok_cancel_h);

        // 2. Second separator
        sep2.setBounds(SPACE, ok_cancel_y - 3*SPACE, w - 2*SPACE, SPACE);

        // 4. grid
        gridOptions.computePreferredSize();
        double
                options_w = gridOptions.getPreferredWidth(),
                options_h = gridOptions.getPreferredHeight();
        gridOptions.setBounds(SPACE, sep2.getY() - 2*SPACE - options_h, options_w, options_h);

        // 5. separator
        sep1.setBounds(SPACE, gridOptions.getY() - 2*SPACE, w - 2*SPACE, SPACE);

        // 6. layout ADD, MODIFY AND REMOVE buttons
        btnAdd.computePreferredSize();
        double
                btn_h = btnAdd.getPreferredHeight(),
                btn_w = (w - 4*SPACE)/3,
                btn_y = gridOptions.getY() - btn_h - (2 * SPACE);
        btnAdd.setBounds(SPACE, btn_y, btn_w, btn_h);
        btnModify.setBounds(SPACE + (btn_w + SPACE), btn_y, btn_w, btn_h);
        btnRemove.setBounds(SPACE + 2*(btn_w + SPACE), btn_y, btn_w, btn_h);

        // 7. layout the key and display name fields
        tboxKey.computePreferredSize();
        double
                key_h = tboxKey.getPreferredHeight(),
                key_y = btnAdd.getY() - SPACE - key_h;
        double
                key_w = w/5,
                displayName_w = w - key_w - 3*SPACE;
        tboxKey.setBounds(SPACE, key_y, key_w, key_h);
        tboxDisplayName.setBounds(SPACE + key_w + SPACE, key_y, displayName_w, key_h);

        // 8. layout the TABLE panel
        double
                table_x = SPACE,
                table_w = w - 2*SPACE,
                table_top = lblTemplates_y + lblTemplates_h + 2*SPACE,
                table_bottom = tboxKey.getY() - 2*SPACE,
                table_h = table_bottom - table_top;
        table.setBounds(table_x, table_top, table_w, table_h);
    };

    // Builds a new range carrying the original owner ids, id and flags, with keys in current list
    // order. Each entry's display name is passed as the tag argument, together with the
    // invalid-key name and the lexicon module, which is null when the field is empty. The original
    // range is not changed.
    public BDynamicChoiceRange save()
    {
            BUInt64 ownerPersistentId = orig.getOwnerPersistentId();
            int ownerSlotId = orig.getOwnerSlotId();
            String id = orig.getId();
            Object[] keys = new Object[entries.size()];
            String
                    tags[] = new String[entries.size()],
                    nameForInvalidKey = tboxInvalidDisplayName.getText();
            int flags = orig.getFlags();
            String lexiconModuleName = tboxLexicon.getText().isEmpty() ? null : tboxLexicon.getText();

            for (int i=0; i<entries.size(); i++)
            {
                keys[i] = entries.get(i).key;
                tags[i] = entries.get(i).displayName;
            }

            BDynamicChoiceRange newRange = BDynamicChoiceRange.make(ownerPersistentId, ownerSlotId, id, keys, tags, nameForInvalidKey, flags, lexiconModuleName);
            return newRange;
    }

    /* CALLBACKS/ACTIONS */

    /**
     * Applies the display names of the selected template to the entries.
     */
    public void doTemplateChanged()
    {
        // Does nothing in read-only mode, or when the dropdown was just cleared by another
        // handler, which sets an empty text.
        if (!enabled) return;

        Model model = (Model) table.getModel();
        String templateName = cboxTemplates.getText();
        if (templateName.isEmpty()) return;
        ArrayList<String> displayNames = null;

        // The template is looked up in the map that matches the data kind; with neither flag set,
        // displayNames stays null and nothing changes.
        if (isBooleanData)
            displayNames = binaryTemplates.get(templateName);
        else if (isMultistateData)
            displayNames = multistateTemplates.get(templateName);

        if (displayNames != null)
        {
            Entry currentEntry;
            currentEntry = currentEntry = new Entry(0.0, "");
            String displayName, tag;
            // Template names are applied by position: entry i gets name i with its escaped tag,
            // and later entries keep their names. Surplus names create new entries only for
            // multistate data, each keyed one above the previous one. For example, keys 0 and 1
            // with template [A, B, C] give a new entry with key 2; with an empty list, the Double
            // 0.0 seed gives a first key of 1.0.
            for (int i=0; i<displayNames.size(); i++)
            {
                displayName = displayNames.get(i);
                tag = SlotPath.escape(displayName);
                if (i < entries.size()) {
                    currentEntry = entries.get(i);
                    currentEntry.displayName = displayName;
                    currentEntry.tag = tag;
                }
                else {
                    if (isMultistateData) {
                        currentEntry = new Entry(currentEntry.getNextKey(), displayName);
                        entries.add(currentEntry);
                    }
                }
            }
            // Clearing the selection empties the edit fields' link to a row, and rerunning the
            // checks recolours rows and sets OK.
            model.getSelection().deselectAll();
            model.checkErrors();
            checkButtonUpdates();
        }

        LOGGER.finer("[BDynamicChoiceRangeDialog]: Template changed");
    }

    /**
     * Reads the templates (name to list of display names) from the given JSON file.
     */
    private LinkedHashMap<String, ArrayList<String>> parseTemplates(BOrd templateFileOrd)
    {
        LinkedHashMap<String, ArrayList<String>> templates = new LinkedHashMap<String, ArrayList<String>>();
        JSONObject rootObject = null;
        try
        {
            // The ord is resolved against the value's parent component, and a file that is not a
            // BJsonFile would fail this cast.
            BJsonFile jsonFile = (BJsonFile) templateFileOrd.resolve(getValueParentComponent()).get();
            InputStream inputStream = jsonFile.getInputStream();
            Reader reader = new InputStreamReader(inputStream);
            JSONTokener tokener = new JSONTokener(reader);
            // Tokens are read until the first JSON object appears; any values before it are
            // skipped, and only that first object is used.
            while (tokener.more() && rootObject == null)
            {
                Object o = tokener.nextValue();
                if (o instanceof JSONObject)
                {
                    rootObject = (JSONObject) o;
                }
            }

            // abort if rootObject is still null (there is no JSONObject in the file)
            if (rootObject == null)
                return templates;

            JSONArray templateNames = rootObject.names();
            // Names are visited from last to first, and the map keeps that insertion order, so the
            // dropdown lists templates in reverse of the order names() returns.
            for (int i = templateNames.length() -1; i >= 0; --i)
            {
                String templateName = templateNames.getString(i);
                Object jsonValue = rootObject.get(rootObject.names().getString(i));
                if (jsonValue instanceof JSONArray)
                {
                    JSONArray jsonDisplayNames = (JSONArray) jsonValue;
                    ArrayList<String> displayNames = new ArrayList<String>(jsonDisplayNames.length());
                    for (int j=0; j < jsonDisplayNames.length(); j++)
                    {
                        displayNames.add(jsonDisplayNames.getString(j));
                    }

                    // add JSON array to hashmap
                    if(displayNames.size() != 0)
                    {
                        templates.put(templateName, displayNames);
                    }
                }
            }
        }
        catch (IOException | ModuleNotFoundException | UnresolvedException e)
        {
            // Failures are logged and whatever templates were added before the error are still
            // returned, because the map lives outside the try.
            LOGGER.log(Level.SEVERE, "[BDynamicChoiceDialog]: Cannot resolve of load file from " + templateFileOrd.toString(), e);
        }
        catch (JSONException e)
        {
            LOGGER.log(Level.SEVERE, "[BDynamicChoiceDialog]: Cannot parse JSON file. ", e);
        }

        return templates;
    }

    /**
     * windowClosing
     */
    public void windowClosing(BWindowEvent event) { doCancelPressed(); }

    /**
     * handleEscape
     */
    @Override
    public void handleEscape() { if (!tboxDisplayName.hasFocus()) super.handleEscape(); }

    /**
     * doCancelPressed
     */
    public void doCancelPressed()
    {
        this.result = null;
        close();
    }

    /**
     * doOkPressed
     */
    public void doOkPressed()
    {
        // if modify button is enabled then update the current entry
        if (btnModify.isEnabled()) doModifyPressed();
        pending = save();
        valueParent = getValueParentComponent();
        // The change pairs the untouched original with the new range, under the parent component
        // found in the widget tree.
        result = new BDynamicChoiceRangeChangedArg(valueParent, orig, pending);
        close();
    }

    /**
     * doAddPressed
     */
    public void doAddPressed()
    {
        LOGGER.finer("[BDynamicChoiceRangeDialog]: Insert/Add pressed");
        Model model = ((Model)table.getModel());
        int
            selectedEntryId = -1,
            lastEntryId = model.getRowCount() - 1;

        // return if not enabled
        if (!enabled) return;

        // create new entry
        Number entryKey;
        String entryDisplayName;

        // clear the template dropdown
        cboxTemplates.setText("");

        // get select entry or entry after which the new one is added
        selectedEntryId = -1;
        // The insert position is after the selected row, or after the last row when nothing is
        // selected. With an empty list it stays −1, so the insert lands at index 0.
        if (model.isEntrySelected())
        {
            selectedEntryId = model.getSelection().getRow();
        }
        else
        {
            if (model.getRowCount() > 0)
                selectedEntryId = lastEntryId;
        }

        // update key of all entries after the insert position
        for (int i = selectedEntryId + 1; i <= lastEntryId; ++i)
        {
            entries.get(i).incrementKey();
        }

        // insert entry after selected entry
        Entry elementAfterWhichToAdd = selectedEntryId > -1? entries.get(selectedEntryId): new Entry(0.0, "");
        entryKey = elementAfterWhichToAdd.getNextKey();
        entryDisplayName = tboxDisplayName.getText();
        String entryTag = SlotPath.escape(entryDisplayName);
        entries.add(selectedEntryId + 1, new Entry(entryKey, entryDisplayName));
        model.checkErrors();
        model.getSelection().deselectAll();
        // The new row is selected so the user can type its display name and apply it with Modify.
        model.getSelection().select(selectedEntryId + 1);
    }

    /**
     * doModifyPressed
     */
    public void doModifyPressed()
    {
        LOGGER.finer("[BDynamicChoiceRangeDialog]: Modify pressed");

        // return if not enabled
        if (!enabled) return;

        doEntryEditConfirmed();
    }

    /**
     * doRemovePressed
     */
    public void doRemovePressed()
    {
        LOGGER.finer("[BDynamicChoiceRangeDialog]: Remove pressed");
        Model model = ((Model)table.getModel());
        int
            row = -1,
            lastRowIndex = model.getRowCount() - 1;

        // return if not enabled or list is empty
        if (!enabled || lastRowIndex < 0) return;

        // clear the template dropdown
        cboxTemplates.setText("");

        if (model.isEntrySelected())
        {
            row = model.getSelection().getRow();

            Entry entryToRemove = entries.get(row);
            Number keyOfEntryToRemove = entryToRemove.key;

            // The key field must still show this row's key. A stale selection is not removed but
            // reloaded through doSelectionChanged.
            if (String.valueOf(entryToRemove.key).equals(tboxKey.getText()))
            {
                // update key of all entries after the removed position
                for (int i = row + 1; i <= lastRowIndex; ++i)
                {
                    entries.get(i).decrementKey();
                }

                // remove entry
                entries.remove(row);
                model.getSelection().deselectAll();
                // The same index is reselected when a row remains there, which puts the next entry
                // in the edit fields.
                if (row < model.getRowCount())
                    model.getSelection().select(row);
                model.checkErrors();
                checkButtonUpdates();
            }
            // an entry was selected that has been removed from the entries arraylist
            else
            {
                doSelectionChanged();
            }
        }
    }

    /**
     * doEntryModified
     */
    public void doEntryModified()
    {
        LOGGER.finer("[BDynamicChoiceRangeDialog]: Display Name Modified: " + tboxDisplayName.getText());
        checkButtonUpdates();
    }

    /**
     * doEntryEditConfirmed
     */
    public void doEntryEditConfirmed()
    {
        LOGGER.finer("[BDynamicChoiceRangeDialog]: Element Edit Confirmed: " + tboxDisplayName.getText());

        // return if not enabled
        if (!enabled) return;

        // clear the template dropdown
        cboxTemplates.setText("");
        String displayName = tboxDisplayName.getText();
        String tag = SlotPath.escape(displayName);
        Model model = (Model)table.getModel();

        if (model.isEntrySelected())
        {
            Entry entry = entries.get(model.getSelection().getRow());
            // The edit goes only to the row whose key the key field shows. Otherwise the fields
            // are reloaded from the current selection and the typed text is dropped.
            if (String.valueOf(entry.key).equals(tboxKey.getText()))
            {
                entry.displayName = displayName;
                entry.tag = tag;
                model.checkErrors();
                checkButtonUpdates();
            }
            // an entry was selected that has been removed from the entries arraylist
            else
            {
                doSelectionChanged();
            }
        }
    }

    /**
     * doEntryEditCancelled
     */
    public void doEntryEditCancelled()
    {
        LOGGER.finer("[BDynamicChoiceRangeDialog]: Element Edit Cancelled: " + tboxDisplayName.getText());
        // Invokes the selection action so the edit fields reload from the selected entry, which
        // discards the typed name.
        selectionChanged();
    }

    /**
     * doSelectionChanged
     */
    public void doSelectionChanged()
    {
        // In read-only mode the edit fields stay empty even when a row is selected.
        if (!enabled) return;
        Model model = (Model)table.getModel();

        if (model.isEntrySelected())
        {
            int index = model.getSelection().getRow();
            LOGGER.finer("[BDynamicChoiceRangeDialog]: SelectionChanged to row: " + index);
            Entry entry = entries.get(index);
            tboxKey.setText(String.valueOf(entry.key));
            tboxDisplayName.setText(entry.displayName);
        }
        else
        {
            tboxDisplayName.setText("");
            tboxKey.setText("");
        }
        checkButtonUpdates();
    }

    // Recomputes widget states from the selection and the cached error flag. Add and Remove
    // require multistate data; Modify requires a typed name that differs from the selected entry;
    // OK requires that the last checkErrors found no errors.
    private void checkButtonUpdates()
    {
        if (!enabled) return;
        Model model = ((Model)table.getModel());
        boolean addEnabled = model.allowInsertAfter() && isMultistateData; // add only for multistate data
        btnAdd.setEnabled(addEnabled);

        if (model.isEntrySelected())
        {
            tboxDisplayName.setEnabled(true);
            int idx = model.getSelection().getRow();
            btnModify.setEnabled(idx != ERR && !entries.get(idx).displayName.equals(tboxDisplayName.getText()));
            btnRemove.setEnabled(idx != ERR && isMultistateData && model.getRowCount() > 0); // remove only for multistate data
        }
        else
        {
            tboxDisplayName.setEnabled(false);
            btnModify.setEnabled(false);
            btnRemove.setEnabled(false);
        }
        btnOk.setEnabled(!model.hasErrors());
    }

    public BNanoBaseComponent getValueParentComponent()
    {
        // Walks up the widget tree from the owner to find the nearest BNanoBaseComponent ancestor.
        // Both template loading and the OK result use it.
        return (BNanoBaseComponent) WbUtil.findAncenstorViaWidgetTree(getOwner(), BNanoBaseComponent.TYPE, true);
    }

    // A table model that reads straight from the dialog's entries list, so any change to that list
    // is visible after updateTable runs in checkErrors.
    class Model
            extends TableModel
    {
        private boolean hasErrors;

        public int getColumnCount() { return 3; }
        public int getRowCount() { return entries.size(); }
        public String getColumnName(int col) {
            switch (col)
            {
                case 0:
                    return getLexicon().get(LEX_KEY_TABLE_COL_KEY, "Value");
                case 1:
                    return getLexicon().get(LEX_KEY_TABLE_COL_TAG, "Tag");
                case 2:
                    return getLexicon().get(LEX_KEY_TABLE_COL_DISPLAY_NAME, "Display Name");
                default:
                    throw new IllegalStateException();
            }
        }
        public Object getValueAt(int row, int col)
        {
            Entry entry = entries.get(row);
            switch (col)
            {
                case 0: return String.valueOf(entry.key);
                case 1: return entry.tag;
                case 2: return entry.displayName;
                default: throw new IllegalStateException();
            }
        }

        public boolean isEntrySelected()
        {
            // The selection row can be −1 or point past the end after entries shrink, so both
            // bounds are checked.
            int i = getSelection().getRow();
            return i >= 0 && i < entries.size();
        }
        public boolean allowInsertAfter() {
            // Insertion is allowed when a row is selected or the list is empty.
            return isEntrySelected() || ( !isEntrySelected() && entries.size() == 0 );
        }
        /**
         * Gives each entry a status bit mask and caches whether any entry is flagged. For example,
         * two entries both keyed 1 and named On each get 4 + 8 = 12. Keys are compared by their
         * string forms. The table is refreshed so the renderer recolours rows.
         */
        public boolean checkErrors() {
            boolean hasErrors = false;
            for (Entry entry: entries)
            {
                String displayName = entry.displayName;
                Number key = entry.key;
                boolean
                        invalidDisplayName, invalidKey, duplicateDisplayName, duplicateKey;
                invalidDisplayName = displayName.isEmpty();
                invalidKey = key == null;
                duplicateDisplayName = entries.stream().anyMatch(e -> (e.displayName.equals(displayName)) && (e != entry) );
                duplicateKey = entries.stream().anyMatch(e -> (e.key.toString().equals(key.toString())) && (e != entry) );
                entry.status = (invalidDisplayName ? Entry.INVALID_DISPLAY_NAME: 0) +
                        (invalidKey ? Entry.INVALID_KEY: 0) +
                        (duplicateDisplayName ? Entry.DUPLICATE_DISPLAY_NAME: 0) +
                        (duplicateKey ? Entry.DUPLICATE_KEY: 0);
                if (entry.status != 0) hasErrors = true;
            }
            updateTable();
            this.hasErrors = hasErrors;
            return hasErrors;
        }
        public boolean hasErrors()
        {
            return hasErrors;
        }

        boolean containsDisplayName(String displayName) {
            boolean exists = entries.stream().anyMatch(e -> e.displayName.equals(displayName));
            return exists;
        }

        /**
         * Sorts with Entry.compareTo, which orders by numeric key.
         */
        void sort()
        {
            Collections.sort(entries);
        }
    }

    class CellRenderer
            extends TableCellRenderer
    {
        /**
         * Rows with any status bit set draw in red, whether or not they are selected.
         */
        public BBrush getForeground(Cell cell)
        {
            Entry entry = entries.get(cell.row);
            return entry.isInvalid()? BColor.red.toBrush() : super.getForeground(cell);
        }

        public BBrush getSelectionForeground(Cell cell)
        {
            Entry entry = entries.get(cell.row);
            return entry.isInvalid()? BColor.red.toBrush() : super.getSelectionForeground(cell);
        }
    }

    // One row of the range: a numeric key, the escaped tag and the display name, plus status bits
    // set by checkErrors.
    static class Entry implements Comparable<Entry>
    {
        /* MEMBER VARIABLES */
        Number key;
        String tag;
        String displayName;

        /**
         * The tag is derived by SlotPath-escaping the display name.
         */
        Entry(Number key, String displayName)
        {
            this(key, SlotPath.escape(displayName), displayName);
        }

        Entry(Number key, String tag, String displayName)
        {
            this.key = key;
            this.tag = tag;
            this.displayName = displayName;
            status = 0;
        }

        /**
         * Returns key plus one in the same boxed type for Double, Long, Integer, Float and
         * BigInteger. Short and Byte promote to int in Java, so those return an Integer. A null
         * key gives Integer 1, and any other Number type throws.
         */
        public Number getNextKey()
        {
            // start with 1 if last element is null
            if (key == null) return 1;

            if (key instanceof Double)
                return (Double)key + 1;
            else if (key instanceof Long)
                return (Long)key + 1;
            else if (key instanceof Integer)
                return (Integer)key + 1;
            else if (key instanceof Short)
                return (Short)key + 1;
            else if (key instanceof Byte)
                return (Byte)key + 1;
            else if (key instanceof Float)
                return (Float)key + 1;
            else if (key instanceof BigInteger)
                return ((BigInteger)key).add(BigInteger.ONE);
            else
                throw new IllegalStateException("Invalid key type");
        }

        /**
         * Replaces key with key plus one, keeping the type as in getNextKey, so Short and Byte
         * keys become Integer. It throws for a null or unsupported key.
         */
        public Number incrementKey()
        {
            if (key == null)
                throw new IllegalStateException("null key cannot be incremented");
            if (key instanceof Double)
                key = (Double)key + 1;
            else if (key instanceof Long)
                key = (Long)key + 1;
            else if (key instanceof Integer)
                key = (Integer)key + 1;
            else if (key instanceof Short)
                key = (Short)key + 1;
            else if (key instanceof Byte)
                key = (Byte)key + 1;
            else if (key instanceof Float)
                key = (Float)key + 1;
            else if (key instanceof BigInteger)
                key = ((BigInteger)key).add(BigInteger.ONE);
            else
                throw new IllegalStateException("Invalid key type");
            return key;
        }

        /**
         * The mirror of incrementKey, subtracting one, with the same type and null rules.
         */
        public Number decrementKey()
        {
            if (key == null)
                throw new IllegalStateException("null key cannot be decremented");
            if (key instanceof Double)
                key = (Double)key - 1;
            else if (key instanceof Long)
                key = (Long)key - 1;
            else if (key instanceof Integer)
                key = (Integer)key - 1;
            else if (key instanceof Short)
                key = (Short)key - 1;
            else if (key instanceof Byte)
                key = (Byte)key - 1;
            else if (key instanceof Float)
                key = (Float)key - 1;
            else if (key instanceof BigInteger)
                key = ((BigInteger)key).subtract(BigInteger.ONE);
            else
                throw new IllegalStateException("Invalid key type");
            return key;
        }

        /**
         * Compare this entry to the given one
         * @param other The entry to which this entry shall be compared with
         * @return The comparison value
         */
        @Override
        public int compareTo(Entry other)
        {
            // return 0 for null or equal keys
            Number otherKey = other.key;
            if (this.key == otherKey) return 0;
            if (this.key == null && otherKey != null) return -1;
            if (this.key != null && otherKey == null) return 1;

            // get numeric value class of key and compare accordingly
            if (this.key instanceof Double)
                return ((Double)this.key).compareTo(otherKey.doubleValue());
            else if (this.key instanceof Long)
                return ((Long)this.key).compareTo(otherKey.longValue());
            else if (this.key instanceof Integer)
                return ((Integer)this.key).compareTo(otherKey.intValue());
            else if (this.key instanceof Short)
                return ((Short)this.key).compareTo(otherKey.shortValue());
            else if (this.key instanceof Byte)
                return ((Byte)this.key).compareTo(otherKey.byteValue());
            else if (this.key instanceof Float)
                return ((Float)this.key).compareTo(otherKey.floatValue());
            else if (this.key instanceof BigInteger)
                return ((BigInteger)this.key).compareTo(new BigInteger(String.valueOf(otherKey)));
            else
                return 0;
        }

        public boolean isKeyInvalid()
        {
            return (status & INVALID_KEY) != 0;
        }

        public boolean isKeyDuplicate()
        {
            return (status & DUPLICATE_KEY) != 0;
        }

        public boolean isDisplayNameInvalid()
        {
            return (status & INVALID_DISPLAY_NAME) != 0;
        }

        public boolean isDisplayNameDuplicate()
        {
            return (status & DUPLICATE_DISPLAY_NAME) != 0;
        }

        public boolean isInvalid()
        {
            return status != 0;
        }

        @Override
        public int hashCode()
        {
            // Uses identity hashing, so two entries with equal keys still hash differently.
            return System.identityHashCode(this);
        }

        public boolean equals(Entry other)
        {
            // The == test compares the key references, not their numeric values.
            return key == other.key;
        }

        int status = 0;
        /**
         * The four flags are distinct powers of two, so checkErrors can sum them into one status
         * value and the is methods can test each bit.
         */
        static int
                INVALID_DISPLAY_NAME = 1,
                INVALID_KEY = 2,
                DUPLICATE_DISPLAY_NAME = 4,
                DUPLICATE_KEY = 8;
    }
}
