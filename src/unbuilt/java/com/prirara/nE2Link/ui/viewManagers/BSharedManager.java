/*
 * Provides a Workbench manager view that lists the nano components below a target, edits them and
 * adds new ones. Only components whose type id is in typeIdsList are accepted. That list is filled
 * by createLibraryIdsList, which resolves the static typeNanoNameForAdd names against the device
 * extension's libraries, so the names must be set and resolved before the view filters rows or
 * offers types to add. PointController shows the add dialog, drills into folders and rewrites
 * drops from library paths. It stores the chosen type index on PointModel before
 * PointModel.newInstance reads it. The column classes read slot values for display and forward
 * edits of nano slots to BNe2DeviceExt.handleNanoPropertyValueChange.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.ui.fieldEditors.BNumericJsonListFE;
import com.tridium.workbench.fieldeditors.BStringFE;
import com.tridium.workbench.fieldeditors.BStringMgrColFE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.Mark;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenu;
import javax.baja.ui.BTextField;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;
import javax.baja.workbench.mgr.MgrTagDictionary;
import javax.baja.workbench.mgr.MgrTypeInfo;
import javax.baja.workbench.mgr.folder.FolderController;
import javax.baja.workbench.mgr.folder.FolderModel;
import javax.baja.workbench.mgr.folder.FolderState;

/**
 * Manager view for nano components.
 * typeNanoNameForAdd must be used to populate types for add operation.
 *
 */

@NiagaraType
public class BSharedManager extends BPointManager {

    public Type getType() {
        return TYPE;
    }

    /**
     * Registers the class with the Niagara type system; getType returns this same instance.
     */
    public static final Type TYPE = Sys.loadType(BSharedManager.class);

    /**
     * Static, so one array of library type names is shared by every instance. createLibraryIdsList
     * reads its length, so it must be non-null before that call.
     */
    protected static String[] typeNanoNameForAdd;
    /**
     * Ids in the order their names were resolved. Index positions matter: the add dialog's
     * dropdown index and PointModel.selectedIndex both point into this list. createLibraryIdsList
     * only appends to it, so a second call adds the ids again.
     */
    protected List<Integer> typeIdsList = new ArrayList<>();

    /**
     * The three factory methods wire the inner controller, model and state classes into the base
     * manager.
     */
    protected MgrModel makeModel() {
        return new PointModel(this);
    }

    protected MgrController makeController() {
        return new PointController(this);
    }

    protected MgrState makeState() {
        return new PointState();
    }

    protected MgrTagDictionary makeTagDictionary() {
        return null;
    }

    public Type getTargetType() {
        return BNanoBaseComponent.TYPE;
    }

    /**
     * Overridden with an empty body, so the inherited behaviour for a learn row does not run.
     */
    protected void selectMatchingTag(int learnRow) {

    }

    /**
     * Controller for the view: folder drill-down on double click, the add dialog, removal of paste
     * special from the popup, rewriting drops from libraries, and resolving the type ids the view
     * works with.
     */
    class PointController extends FolderController {
        String errorMsg;
        BNanoDiscoverJob job;

        public BNanoDiscoverJob getJob() {
            return job;
        }

        /**
         * Zeroes the flags of the inherited new-folder and all-descendants commands, so they keep
         * none of the flags the base controller gave them.
         */
        public PointController(BPointManager manager) {
            super(manager);
            newFolder.setFlags(0);
            allDescendants.setFlags(0);
            errorMsg = "unknown";
        }

        /**
         * Appends an empty array, so the result holds just the inherited commands.
         */
        protected IMgrCommand[] makeCommands() {
            return append(new IMgrCommand[]{}, super.makeCommands());
        }


        /**
         * The folder types come from PointModel.getFolderTypes (container and equipment). The
         * model must be a PointModel, or the cast throws.
         */
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {
            FolderModel model = (FolderModel) getManager().getModel();
            Type[] folderTypes = ((PointModel) model).getFolderTypes();

            BComponent comp = getTable().getComponentAt(row);
            BWbShell shell = getManager().getWbShell();

            // local device points manager folders double click - drill down
            if (comp != null && Arrays.stream(folderTypes).anyMatch(type -> comp.getType().is(type)) && shell != null) {
                // Opens the folder's own nav ord in the shell, using the mouse event from the
                // double click.
                shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
            }
            // default handling
            else {
                // Rows that are not folders, empty rows and a missing shell all fall back to the
                // base handling.
                super.cellDoubleClicked(table, event, row, col);
            }
        }

        /**
         * Builds the add dialog from the library components named by typeIdsList. It asks for a
         * type and a count, then returns an edit with one row per requested instance. It returns
         * null when the user cancels or the model gives no new types.
         */
        public MgrEdit promptForNew(Context cx)
                throws Exception {
            // add points options

            BNe2DeviceExt controller = ((BNanoBaseComponent) getTarget()).getNe2DeviceExt();

            // One fresh library copy per type id. The copies are used only for their names in the
            // dropdown.
            List<BNanoBaseComponent> componentsForAdd = new ArrayList<>();
            for (int i : typeIdsList) {
                BNanoBaseComponent child = ((BNanoBaseComponent) controller.getLibraries()
                        .getComponentByTypeId(BInteger.make(i)).newCopy());
                if (null != child)
                    componentsForAdd.add(child);
            }

            // A model that returns null from getNewTypes stops the add with an error dialog.
            MgrTypeInfo[] types = getManager().getModel().getNewTypes();
            if (types == null) {
                BDialog.error(getManager(), "Must override BAbstractManager.getNewTypes()");
                return null;
            }

            BListDropDown typeField = new BListDropDown();
            if (getManager().getModel() instanceof PointModel) {
                for (int i = 0; i < componentsForAdd.size(); i++)
                    typeField.getList().addItem(componentsForAdd.get(i).getNanoName().toString().split("\\.")[2]);
            }
            typeField.setSelectedIndex(0);

            BTextField countField = new BTextField("1", 6);

            BListDropDown dataType = new BListDropDown();
            dataType.setSelectedIndex(0);

            // Two columns: each label sits on the left with its field on the right.
            BGridPane grid = new BGridPane(2);
            grid.add(null, new BLabel("Type"));
            grid.add(null, typeField);
            grid.add(null, new BLabel("Count"));
            grid.add(null, countField);


            String title = newCommand.getLabel();
            int count = 0;
            // The loop body runs once: done becomes true after the first pass, so the dialog opens
            // a single time and bad input is not asked for again.
            for (boolean done = false; !done; done = true) {
                int result = BDialog.open(getManager(), title, grid, BDialog.OK | BDialog.CANCEL);
                if (result == BDialog.CANCEL) return null;
                if (getManager().getModel() instanceof PointModel)
                    ((PointModel) getManager().getModel()).setSelectedIndex(typeField.getSelectedIndex());
                // A count that is not a number throws NumberFormatException out of promptForNew. A
                // count of 0 or less adds no rows, so the edit is empty.
                count = Integer.parseInt(countField.getText());
            }

            MgrEdit edit = makeEdit(title);
            // Each pass makes its own component, so a count of 3 yields three rows, each naming
            // the one selected type as its only type info.
            for (int i = 0; i < count; ++i) {
                List l = new ArrayList();
                BNanoBaseComponent newComponent = (BNanoBaseComponent) controller.getLibraries()
                        .getComponentByTypeId(BInteger.make(typeIdsList.get(typeField.getSelectedIndex()))).newCopy();
                l.add(MgrTypeInfo.make(newComponent));
                BComponent comp = getManager().getModel().newInstance(MgrTypeInfo.make(newComponent));
                MgrEditRow row = new MgrEditRow(comp, null, (MgrTypeInfo[]) l.toArray(new MgrTypeInfo[l.size()]));
                edit.addRow(row);
            }
            return edit;
        }


        public BMenu makePopup(BMgrTable table, ComponentTableSubject subject, BMenu menu) {
            BMenu createdMenu = super.makePopup(table, subject, menu);
            // Drops the paste-special entry from the popup the base controller builds.
            createdMenu.removeItem("pasteSpecial"); // remove paste special option
            return createdMenu;
        }

        /**
         * A drop whose string data names a "Libraries" path but not this device extension is
         * turned into a mark for the matching component in this device's libraries. Any other
         * drop, and any library component not found here, uses the default drop.
         */
        public CommandArtifact drop(BMgrTable table, TransferContext cx) throws Exception {


            BNe2DeviceExt controller = ((BNanoBaseComponent) getTarget()).getNe2DeviceExt();
            if (!cx.getEnvelope().getData(TransferFormat.string).toString().contains(controller.getName()) && cx.getEnvelope().getData(TransferFormat.string).toString().contains("Libraries")) {

                // The last two path segments name the library and the component. For
                // ".../Libraries/Basic/Counter", libName is "Basic", compName is "Counter" and the
                // lookup name is "Library.Basic.Counter".
                String[] splitCompName = cx.getEnvelope().getData(TransferFormat.string).toString().split("/");
                String compName = splitCompName[splitCompName.length - 1];
                String libName = splitCompName[splitCompName.length - 2];
                String libraryCompName = String.join(".", "Library", libName, compName);

                BNanoComponent componentFromLibrary = (BNanoComponent) controller.getNanoComponentByName(BString.make(libraryCompName));
                if (componentFromLibrary == null) {
                    return super.drop(table, cx);
                } else {
                    // Takes the text after the first "=" in the assembly info, up to any second
                    // "=". "Version=2.1" gives "2.1". Text with no "=" throws here.
                    String libraryVersion = componentFromLibrary.getAssemblyInfo().split("=")[1];
                    // With libName "Basic", version "2.1" and compName "Counter", the ord ends in
                    // "/libraries/Library.Basic (2.1)/Counter" under this device extension's slot
                    // path.
                    String newOrd = "station:|" + controller.getSlotPathOrd() + "/libraries/Library." + libName + " (" + libraryVersion + ")/" + compName;
                    CustomMark mark = new CustomMark(componentFromLibrary, compName, newOrd);
                    TransferEnvelope transferEnvelope = TransferEnvelope.make(mark);
                    // Keeps the original context and drop action and swaps in the envelope that
                    // carries the rewritten mark.
                    TransferContext newCx = new TransferContext(cx, cx.getAction(), transferEnvelope);
                    return super.drop(table, newCx);
                }
            } else {
                return super.drop(table, cx);
            }

        }

        /**
         * Resolves typeNanoNameForAdd in order and stops at the first name the libraries do not
         * know. Later names are then skipped even if they exist. For names [A, B, C] with B
         * unknown, only A's id is added.
         */
        protected void createLibraryIdsList() {

            BNe2DeviceExt controller = ((BNanoBaseComponent) getTarget()).getNe2DeviceExt();
            for (int i = 0; i < typeNanoNameForAdd.length; i++) {
                BNanoBaseComponent child = controller.getLibraries().getComponentByTypeName(BString.make(((String) typeNanoNameForAdd[i])));
                if (child == null) break;
                typeIdsList.add(child.getTypeId());
            }
        }
    }

    /**
     * Custom Mark implementation to override Mark's ord.
     */
    class CustomMark extends Mark {
        private final String ord;

        public CustomMark(BObject value, String name, String ord) {
            super(value, name);
            this.ord = ord;
        }

        /**
         * Returns the ord string given at construction instead of Mark's own string form, so
         * readers of the mark's string form get the path built in drop.
         */
        public String toStringFormat() {
            return ord;
        }
    }


    /**
     * Model for the view. It filters children by type id, names the folder types used for
     * drill-down, defines the columns, and builds new components from the library type chosen in
     * the add dialog.
     */
    class PointModel extends FolderModel {

        /**
         * Stays -1 until promptForNew stores the dropdown choice. newInstance with -1 makes
         * typeIdsList.get throw.
         */
        protected int selectedIndex = -1;

        public PointModel(BSharedManager manager) {
            super(manager);
        }

        /**
         * Casts every component to BNanoBaseComponent, so a component of another type throws. With
         * typeIdsList [5, 9], a component of type 9 is accepted and one of type 7 is not.
         */
        public boolean accept(BComponent component) {
            BNanoBaseComponent nanoComponent = (BNanoBaseComponent) component;
            int type = nanoComponent.getTypeId();

            for (int i = 0; i < typeIdsList.size(); i++)
                if (type == typeIdsList.get(i))
                    return true;
            return false;
        }

        /**
         * Rejects folder instances and accepts every other nano component.
         */
        protected boolean isGoodComponent(BNanoBaseComponent temp) {
            if ((Object) temp instanceof BNanoFolder) return false;

            return true;
        }

        /**
         * Uses the manager type's display name, looked up with a null context.
         */
        protected String makeTableTitle() {
            return TYPE.getDisplayName((Context) null);
        }


        /**
         * getFolderType gives a single type, the container. getFolderTypes, used for drill-down on
         * double click, also includes equipment.
         */
        Type pointFolderType = BNanoContainer.TYPE;
        Type[] pointFolderTypes = {BNanoContainer.TYPE, BNanoEquipment.TYPE};

        public Type getFolderType() {
            return pointFolderType;
        }

        public Type[] getFolderTypes() {
            return pointFolderTypes;
        }

        public Type getBaseNewType() {
            return BNanoBaseComponent.TYPE;
        }

        public int getSubscribeDepth() {
            return 2;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }


        /**
         * Besides the name column there is one status column. BStatusEnum.value is only a
         * placeholder property: NanoPointMgrColumnProp rebinds to the row's "status" slot the
         * first time a row has it. The header becomes "Status" via formatString.
         */
        protected MgrColumn[] makeColumns() {
            return new MgrColumn[]{
                    new MgrColumn.Name(),
                    new NanoPointMgrColumnProp("status", new Property[]{BStatusEnum.value}, 4, true)
            };
        }

        public Type[] getIncludeTypes() {
            return new Type[]{BNanoBaseComponent.TYPE, BNanoEquipment.TYPE};
        }


        public void load(BComponent target) {
            super.load(target);
        }

        /**
         * The type argument is ignored. The component comes from the type id at selectedIndex, so
         * promptForNew must set that index before this call.
         */
        public BComponent newInstance(MgrTypeInfo type)
                throws Exception {
            BNanoBaseComponent pt = null;
            BNe2DeviceExt controller = ((BNanoBaseComponent) getTarget()).getNe2DeviceExt();

            pt = (BNanoBaseComponent) controller.getLibraries()
                    .getComponentByTypeId(BInteger.make(typeIdsList.get(getSelectedIndex())))
                    .newCopy();


            return pt;
        }

        /**
         * One type info per id, each made from a fresh library copy. An empty id list gives an
         * empty array.
         */
        public MgrTypeInfo[] getNewTypes() {
            List l = new ArrayList();

            BNe2DeviceExt controller = ((BNanoBaseComponent) getTarget()).getNe2DeviceExt();

            for (int i : typeIdsList)
                l.add(MgrTypeInfo.make((BNanoBaseComponent) controller.getLibraries().getComponentByTypeId(BInteger.make(i)).newCopy()));

            return (MgrTypeInfo[]) l.toArray(new MgrTypeInfo[l.size()]);
        }

        /**
         * Replaces the facets in the row's cell for this column with facets matched to the source.
         */
        void mapPointFacets(MgrEditRow row, MgrColumn col, Object source) {
            BFacets orig = (BFacets) row.getCell(col);
            BFacets facets = mapPointFacets(orig, source);
            row.setCell(col, facets);
        }

        /**
         * Checks the interfaces in order: boolean, numeric, enum. A source that is both numeric
         * and enum gets its numeric facets. A source that is none of these gets facets made from
         * orig.
         */
        BFacets mapPointFacets(BFacets orig, Object source) {
            if (source instanceof BIBoolean) return ((BIBoolean) source).getBooleanFacets();
            if (source instanceof BINumeric) return ((BINumeric) source).getNumericFacets();
            if (source instanceof BIEnum) return ((BIEnum) source).getEnumFacets();
            return BFacets.make(orig);
        }

    }

    /**
     * Pairs a manager type info with a name.
     */
    class PointType {
        protected MgrTypeInfo mgrTypeInfo;
        protected String name;

        PointType(MgrTypeInfo mgrTypeInfo, String name) {
            this.mgrTypeInfo = mgrTypeInfo;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public MgrTypeInfo getMgrTypeInfo() {
            return mgrTypeInfo;
        }
    }

    /**
     * Adds nothing to the folder state it extends.
     */
    class PointState
            extends FolderState {
        public PointState() {
        }
    }

    /**
     * String column showing the slot named by the column's display name.
     * Status enum values are shown by their label from the "nano_attr_range"
     * facet of the status property.
     */
    class NanoPointMgrColumnString extends MgrColumn.ToString {
        protected NanoPointMgrColumnString(String displayName, int flags) {
            super(displayName, flags);
        }

        @Override
        public Object get(Object row) {

            if (row instanceof BNanoBaseComponent) {
                // The column's display name is used as the slot name to read from the row.
                BValue tmpSlot = ((BComponent) row).get(getDisplayName());

                if (tmpSlot instanceof BStatusEnum) {
                    List<String> list = Arrays.asList(((BComponent) row).getProperty("status").getFacets().get("nano_attr_range").toString().split(","));
                    // The number before the first space in the value's text indexes the
                    // comma-separated "nano_attr_range" of the "status" property. For a range
                    // "off,on,auto", a value whose text starts with "2 " shows "auto". The range
                    // is always read from "status", whichever slot the column shows.
                    return list.get(Integer.parseInt(tmpSlot.toString().split(" ")[0]));
                } else {
                    return ((BComponent) row).get(getDisplayName());
                }
            }
            return BString.make("");
        }
    }

    /**
     * Column that shows "Yes" when any child component's string form contains "ConfigurationData"
     * and "N/A" when none does. It shows an empty string for equipment and for rows that are not
     * nano components.
     */
    class NanoConDataSerMgrColumnString extends MgrColumn.ToString {
        protected NanoConDataSerMgrColumnString(String displayName, int flags) {
            super(displayName, flags);
        }

        @Override
        public Object get(Object row) {
            if (row instanceof BNanoComponent && !(row instanceof BNanoEquipment)) {
                ((BComponent) row).get(getDisplayName());
                BComponent[] checkExtensions = ((BComponent) row).getChildComponents();
                for (BComponent ext : checkExtensions)
                    if (ext.toString().contains("ConfigurationData"))
                        return BString.make("Yes");
                return BString.make("N/A");
            }
            return BString.make("");
        }
    }

    /**
     * Column showing a slot value, optionally resolved on an extension host,
     * formatted through BFormat patterns built from the slot info. The column
     * caption is looked up in the lexicon in order to make it available for
     * translations.
     */
    static class NanoPropColumn extends MgrColumn {
        /**
         * Lexicon key template. For the caption "Value" the key is
         * "CustomTableView.SharedManagerView.slotCaptionValue". Captions pass through
         * SlotPath.escape first.
         */
        private static String SLOT_CAPTION_FORMAT_LEX_KEY = "CustomTableView.%s.slotCaption%s";

        private static Lexicon LEX = Lexicon.make(BSharedManager.class);
        private static String DEFAULT_ICON = "module://nE2Link/rc/icons/mgr/object.png";

        /**
         * slotName is the slot read on the host. slotValueFormats are tried in order when
         * displaying. extTypeRegEx, when set, selects an extension host. hideEditor turns off
         * editing for the column.
         */
        String slotName;
        BFormat[] slotValueFormats;
        String extTypeRegEx;
        boolean hideEditor = false;

        /**
         * The shorter constructors all pass on to the six-argument one, filling in no regex and
         * the default icon where not given.
         */
        NanoPropColumn(String slotCaption, String slotName, String slotInfo, int flags) {
            this(slotCaption, slotName, slotInfo, null, flags, BImage.make(DEFAULT_ICON));
        }

        NanoPropColumn(String slotCaption, String slotName, String slotInfo, int flags, boolean hideEditor) {
            this(slotCaption, slotName, slotInfo, null, flags, BImage.make(DEFAULT_ICON));
            // Set after the delegated constructor runs, since that constructor leaves it false.
            this.hideEditor = hideEditor;
        }

        NanoPropColumn(String slotCaption, String slotName, String slotInfo, int flags, BImage colIcon) {
            this(slotCaption, slotName, slotInfo, null, flags, colIcon);
        }

        NanoPropColumn(String slotCaption, String slotName, String slotInfo, String extTypeRegEx, int flags) {
            this(slotCaption, slotName, slotInfo, extTypeRegEx, flags, BImage.make(DEFAULT_ICON));
        }

        NanoPropColumn(String slotCaption, String slotName, String slotInfo, String extTypeRegEx, int flags,
                       BImage colIcon) {
            super(slotCaption, flags, colIcon);

            this.slotName = slotName;
            this.extTypeRegEx = extTypeRegEx;


            // Each comma-separated entry of slotInfo becomes one format. slotName "out" with
            // slotInfo "value, status" gives "%out.value%" and "%out.status%". A null or empty
            // slotInfo gives just "%out%".
            if (slotInfo != null && !slotInfo.isEmpty()) {

                String[] slotPaths = slotInfo.split(",");
                slotValueFormats = new BFormat[slotPaths.length];
                for (int i = 0; i < slotPaths.length; ++i)

                    slotValueFormats[i] = BFormat.make("%" + slotName + "." + slotPaths[i].trim() + "%");
            } else {
                slotValueFormats = new BFormat[]{BFormat.make("%" + slotName + "%")};
            }
        }

        public String getDisplayName() {
            String slotCaption = super.getDisplayName();
            // Falls back to the raw caption when the lexicon has no entry for the key.
            return LEX.get(String.format(SLOT_CAPTION_FORMAT_LEX_KEY, SlotPath.escape("SharedManagerView"), SlotPath.escape(slotCaption)), slotCaption);
        }

        public Object get(Object rowObject) {
            String effectiveSlotNameOnHost = getEffectiveSlotName(rowObject);
            // Null when the host slot cannot be resolved for this row.
            return effectiveSlotNameOnHost != null ? ((BComplex) rowObject).get(effectiveSlotNameOnHost) : null;
        }

        /**
         * Shows "--" for a null value or an unresolved slot. It shows "null" for a boolean or
         * string status value whose status is null. Otherwise it shows the first format result
         * that does not start with "%err:", or "--" if every format fails.
         */
        public String toDisplayString(Object rowObject, Object value, Context cx) {
            String displayString = "--";

            if (value == null) return displayString;

            String effectiveSlotName = getEffectiveSlotName(rowObject);
            if (effectiveSlotName == null) return displayString;

            BFacets facets = null;
            if (value instanceof BStatusValue)
                facets = ((BStatusValue) value).getStatusValueFacets();
            else if (rowObject instanceof BComplex)
                facets = ((BComplex) rowObject).getProperty(effectiveSlotName).getFacets();

            // Facets from the status value, or else from the property, are layered onto the
            // context so the format can use them.
            if (facets != null)
                cx = new BasicContext(cx, facets);

            if (value instanceof BStatusBoolean && ((BStatusBoolean) value).getStatus().equals(BStatus.nullStatus))
                return "null";

            if (value instanceof BStatusString && ((BStatusString) value).getStatus().isNull())
                return "null";

            for (BFormat slotFormat : slotValueFormats) {
                // When the slot sits on an extension host under another name, that name is put
                // into the format text, e.g. "%out.value%" with host name "proxyOut" becomes
                // "%proxyOut.value%".
                if (!slotName.equals(effectiveSlotName)) {
                    String formatStr = slotFormat.getFormat();
                    slotFormat = BFormat.make(formatStr.replace(slotName, effectiveSlotName));
                }

                String resolvedFormat = slotFormat.format(rowObject, cx);
                if (!resolvedFormat.startsWith("%err:")) {
                    displayString = resolvedFormat;
                    break;
                }
            }

            return displayString;
        }


        /**
         * Same format fallback as toDisplayString, but for discovered rows. The value is re-read
         * from the row, so the value argument is not used. There is no null-status shortcut. The
         * row must be a BDiscoveredNanoObject, or the cast throws.
         */
        public String toDisplayStringLearn(Object rowObject, Object value, Context cx) {
            String displayString = "--";

            String effectiveSlotName = getEffectiveSlotName(rowObject);
            if (effectiveSlotName == null) return displayString;

            BDiscoveredNanoObject row = (BDiscoveredNanoObject) rowObject;
            value = row.get(effectiveSlotName);


            BFacets facets = null;
            if (value instanceof BStatusValue)
                facets = ((BStatusValue) value).getStatusValueFacets();
            else if (rowObject instanceof BComplex)
                facets = ((BComplex) rowObject).getProperty(effectiveSlotName).getFacets();

            if (facets != null)
                cx = new BasicContext(cx, facets);

            for (BFormat slotFormat : slotValueFormats) {
                if (!slotName.equals(effectiveSlotName)) {
                    String formatStr = slotFormat.getFormat();
                    slotFormat = BFormat.make(formatStr.replace(slotName, effectiveSlotName));
                }

                String resolvedFormat = slotFormat.format(rowObject, cx);
                if (!resolvedFormat.startsWith("%err:")) {
                    displayString = resolvedFormat;
                    break;
                }
            }

            return displayString;
        }

        /**
         * With no regex, the slot is read directly on the row. With a regex, a nano component
         * names the host slot itself. Any other row gets null, which callers treat as unresolved.
         */
        protected String getEffectiveSlotName(Object rowObject) {
            if (extTypeRegEx == null || extTypeRegEx.isEmpty())
                return slotName;
            else {
                if (rowObject instanceof BNanoBaseComponent)
                    return ((BNanoBaseComponent) rowObject).getHostNameForExtensionSlot(extTypeRegEx, slotName);
                else
                    return null;
            }
        }

        /**
         * No editor is returned when the column hides its editor, or the slot is missing or
         * unresolved. The same holds when the first row is not a nano component, has not finished
         * init, has visibility "nowhere" or is read-only. It also holds when a selected row's
         * non-null cell has a different class from the first row's cell.
         */
        public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor) throws Exception {


            if (hideEditor) return null;

            BComponent firstRowObject = rows[0].getTarget();
            String effectiveSlotName = getEffectiveSlotName(firstRowObject);
            BValue val = rows[0].getCell(colIndex);


            if (effectiveSlotName != null && firstRowObject.get(effectiveSlotName) != null && firstRowObject instanceof BNanoBaseComponent) {
                BNanoBaseComponent nanoBaseComponent = (BNanoBaseComponent) firstRowObject;
                BFacets slotFacets = nanoBaseComponent.getSlot(effectiveSlotName).getFacets();
                final String visibility = slotFacets.get("nano_attr_visibility") == null ? "" : slotFacets.get("nano_attr_visibility").toString();
                final String readonly = slotFacets.get("nano_attr_readonly") == null ? "" : slotFacets.get("nano_attr_readonly").toString();
                if (!nanoBaseComponent.getInitComplete() || visibility.equals("nowhere") || readonly.equals("true"))
                    return null;

                for (int i = 1; i < rows.length; i++) {
                    BValue cellVal = rows[i].getCell(colIndex);
                    if (cellVal != null && cellVal.getClass() != val.getClass()) return null;
                }

                // suppressWrite is always added. One row takes its facets from that instance's
                // slot. Several rows take them from the property itself.
                BFacets facets = BFacets.make("suppressWrite", BBoolean.TRUE);
                Property propInTarget = firstRowObject.getProperty(effectiveSlotName);
                if (rows.length == 1) {
                    if (propInTarget != null)
                        facets = BFacets.make(firstRowObject.getSlotFacets(propInTarget), facets);
                } else {
                    facets = BFacets.make(propInTarget.getFacets(), facets);
                }

                Context cx = rows[0].getManager().getCurrentContext();
                if (!facets.isNull()) cx = new BasicContext(cx, facets);

                BWbFieldEditor editor = (BWbFieldEditor) BWbFieldEditor.makeFor(val, cx);

                if (editor instanceof BStringFE) {
                    // String values get the manager-column string editor bound to this column
                    // index instead of the generic string editor.
                    editor = new BStringMgrColFE(colIndex);
                }
                // Reuses the current editor when it has the same class, so an open editor of that
                // kind is reloaded rather than replaced.
                if (currentEditor != null && currentEditor.getClass() == editor.getClass()) editor = (BWbFieldEditor) currentEditor;


                if (editor instanceof BNumericJsonListFE) {
                    // The numeric JSON list editor gets the row's library origin name and the slot
                    // name as fallback facets, plus the row's session.
                    cx = new BasicContext(cx, BFacets.make(
                            "feFallbackValueType", BString.make(((BNanoBaseComponent) firstRowObject).getOriginNameFromLibrary()),
                            "feFallbackPropertyName", BString.make(effectiveSlotName)));

                    ((BNumericJsonListFE) editor).setValueSession(firstRowObject.getSession());
                }

                editor.loadValue(val, cx);
                return editor;
            }
            return null;
        }

        /**
         * The single saved value is set into the cell of every selected row.
         */
        public void fromEditor(MgrEditRow[] rows, int colIndex, BWbEditor editor) throws Exception {

            BValue val = (BValue) editor.saveValue();


            for (int i = 0; i < rows.length; ++i) {
                rows[i].setCell(colIndex, val);
            }

        }

        /**
         * Returns a copy of the host slot's value, or null when the slot is unresolved or has no
         * property.
         */
        public BValue load(MgrEditRow row) throws Exception {
            BComponent rowObject = row.getTarget();

            String slotNameOnHost = getEffectiveSlotName(rowObject);
            Property targetProperty = slotNameOnHost != null ? rowObject.getProperty(slotNameOnHost) : null;

            return targetProperty != null ? rowObject.get(slotNameOnHost).newCopy() : null;
        }

        /**
         * Does nothing for a null value, an unresolved or missing slot, or a value equivalent to
         * the current one. A changed nano slot goes to the device extension as a property-changed
         * argument carrying the old value, the new value and cx. Any other slot is set directly
         * with cx.
         */
        public void save(MgrEditRow row, BValue value, Context cx) {
            if (value == null) return;
            BComponent target = row.getTarget();
            String slotNameOnHost = getEffectiveSlotName(target);
            if (slotNameOnHost == null) return;
            Property propInTarget = target.getProperty(slotNameOnHost);
            if (propInTarget == null) return;
            BValue oldVal, newVal;
            oldVal = target.get(slotNameOnHost).newCopy();
            newVal = value.newCopy();
            if (oldVal == null) return;
            if (!oldVal.equivalent(newVal)) {

                if (target instanceof BNanoBaseComponent && ((BNanoBaseComponent) target).isNanoSlot(propInTarget)) {
                    BNe2DeviceExt ne2DeviceExt = ((BNanoBaseComponent) target).getNe2DeviceExt();
                    BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg((BNanoBaseComponent) target, propInTarget, oldVal, newVal, cx);
                    ne2DeviceExt.handleNanoPropertyValueChange(changedArg);
                } else {
                    target.set(propInTarget, newVal, cx);
                }
            }
        }
    }

    /**
     * Property column bound lazily: props[0] is a placeholder until a row holds slotName. The
     * first such row's property then replaces props and prop. wasSet stops any later rebinding, so
     * every row uses that first bound property.
     */
    class NanoPointMgrColumnProp extends MgrColumn.Prop {

        boolean singleEdit = false;
        String slotName;
        boolean wasSet = false;

        NanoPointMgrColumnProp(Property[] props, int flags) {
            super(props[0], flags);
            this.props = props;
        }


        /**
         * The header comes from formatString: "setPoint" is shown as "Set Point".
         */
        NanoPointMgrColumnProp(String name, Property[] props, int flags) {
            super(BSharedManager.formatString(name), props[0], flags);
            slotName = name;
            this.props = props;
        }

        NanoPointMgrColumnProp(String name, Property[] props, int flags, boolean singleEdit) {
            super(BSharedManager.formatString(name), props[0], flags);
            slotName = name;
            this.props = props;
            this.singleEdit = singleEdit;
        }

        /**
         * Takes the header text as given and keeps the slot name separate.
         */
        NanoPointMgrColumnProp(String slotName, String name, Property[] props, int flags, boolean singleEdit) {
            super(name, props[0], flags);
            this.slotName = slotName;
            this.props = props;
            this.singleEdit = singleEdit;
        }


        /**
         * True when the component has a non-null value for slotName.
         */
        boolean updatePropAndCheckProp(BComplex nanoComponent) {

            if (nanoComponent.get(slotName) != null) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        public Object get(Object row) {
            // Casts before any type check, so a row that is not a nano component throws.
            BNanoBaseComponent nanoComponent = (BNanoBaseComponent) row;
            if (!wasSet && row instanceof BNanoBaseComponent && updatePropAndCheckProp((BComplex) row)) {
                Property[] list = new Property[1];
                list[0] = ((BNanoBaseComponent) row).getProperty(slotName);
                props = list;
                prop = list[0];
                wasSet = true;
            }
            if (updatePropAndCheckProp(nanoComponent)) {
                // Cuts the value's text at the first "{" or ",00". Text "12.0 {ok}" gives "12.0 ",
                // and "3,00" gives "3".
                return (((BNanoBaseComponent) row).get(prop.getName()).newCopy()).toString().split("\\{|,00")[0];
            } else {
                return BString.make("");
            }
        }

        @Override
        public BValue load(MgrEditRow row) {
            // Returns a copy of the bound property's value, or an empty string when the target
            // lacks the slot.
            if (updatePropAndCheckProp(row.getTarget()))
                return ((BNanoBaseComponent) row.getTarget()).get(prop.getName()).newCopy();
            else
                return BString.make("");
        }

        /**
         * The current editor is discarded, so a new editor is always built. Targets without the
         * slot, and targets whose string form contains "Library", get no editor.
         */
        public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor) {
            currentEditor = null;
            if (!updatePropAndCheckProp(rows[0].getTarget())) return null;
            if (rows[0].getTarget().toString().contains("Library")) return null;

            return super.toEditor(rows, colIndex, currentEditor);

        }

        /**
         * A change is never set directly. When the slot exists and the new value is not
         * equivalent, it goes to the device extension with the manager's current context. A null
         * cx sends nothing.
         */
        public void save(MgrEditRow row, BValue value, Context cx) {
            BComponent target = row.getTarget();
            if (value == null) return;
            if (updatePropAndCheckProp(row.getTarget())) {
                BValue old = ((BComponent) target).get(prop).newCopy();
                BValue newVal = value.newCopy();
                BNe2DeviceExt controller = ((BNanoBaseComponent) target).getNe2DeviceExt();
                if (!old.equivalent(newVal)) {
                    if (cx != null) {
                        BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg((BNanoBaseComponent) target, prop, old, newVal, BSharedManager.this.getCurrentContext());
                        controller.handleNanoPropertyValueChange(changedArg);
                    } else {
                        return;
                    }
                }
            }

        }

        /**
         * Binds the property the same way get does. An enum value shows its label from
         * "nano_attr_range" on the property named by slotName in lower case. Other values are cut
         * like get. Any exception, such as a missing slot, missing facet or out-of-range index,
         * yields an empty string.
         */
        public String toDisplayString(Object row, Object value, Context cx) {
            if (!wasSet && row instanceof BNanoBaseComponent && updatePropAndCheckProp((BComplex) row)) {
                Property[] list = new Property[1];
                list[0] = ((BNanoBaseComponent) row).getProperty(slotName);
                props = list;
                prop = list[0];
                wasSet = true;
            }

            try {
                BNanoBaseComponent nanoComponent = (BNanoBaseComponent) row;
                BValue res = nanoComponent.get(slotName);
                String displayString = null;
                if (res instanceof BStatusEnum) {
                    String[] parts = res.toString().split(" ");
                    String[] facets = nanoComponent.getProperty(slotName.toLowerCase()).getFacets().get("nano_attr_range").toString().split(",");
                    return facets[Integer.parseInt(parts[0])];
                } else {
                    displayString = res.toString().split("\\{|,00")[0];
                }

                return displayString;
            } catch (Exception ex) {
                return "";
            }
        }


    }

    /**
     * Column with no value of its own. Its renderer only paints a fixed points icon in each cell.
     */
    class NanoExtCol extends MgrColumn {
        BImage columnIcon = BImage.make("module://icons/x16/navOnly/points.png");
        TableCellRenderer renderer = new NanoExtCellRenderer();

        public NanoExtCol(String displayName, int flags) {
            super(displayName, flags);
        }

        public NanoExtCol(String displayName, int flags, BImage columnIcon) {
            super(displayName, flags, columnIcon);
        }

        @Override
        public Object get(Object row) {
            return BString.make("");
        }

        public TableCellRenderer getCellRenderer() {
            return renderer;
        }

        class NanoExtCellRenderer extends ComponentTableCellRenderer {
            public void paintCell(Graphics g, TableCellRenderer.Cell cell) {
                paintCellBackground(g, cell);
                // Draws the icon 4 pixels in and centred for a 16-pixel height: a cell 20 high
                // puts it at y 2.
                g.drawImage(columnIcon, 4.0D, (cell.height - 16.0D) / 2.0D);
            }

            protected BComponentTable getComponentTable() {
                // Gives the renderer the table held by this column's manager model.
                return NanoExtCol.this.getManager().getModel().getTable();

            }
        }
    }


    /**
     * Upper-cases the first character and puts a space before every later capital. "setPointValue"
     * becomes "Set Point Value" and "maxPV" becomes "Max P V". Null or empty input is returned
     * unchanged.
     */
    private static String formatString(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        StringBuilder formatted = new StringBuilder();
        formatted.append(Character.toUpperCase(input.charAt(0)));

        for (int i = 1; i < input.length(); i++) {
            char currentChar = input.charAt(i);

            if (Character.isUpperCase(currentChar)) {
                formatted.append(" ");
            }

            formatted.append(currentChar);
        }

        return formatted.toString();
    }

}
