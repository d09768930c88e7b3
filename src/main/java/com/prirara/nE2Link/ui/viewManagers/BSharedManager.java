/*
 * Provides a Workbench point manager view for nano components under an nE2 device extension,
 * together with the model, controller, state, column and renderer classes it plugs into the
 * manager framework. The model lists only components whose type id is in typeIdsList. The
 * controller's new-item dialog and the model's getNewTypes and newInstance all take copies of
 * library components by those same ids. In this class typeIdsList starts empty and is filled by
 * createLibraryIdsList from the static typeNanoNameForAdd names, so until that runs no row is
 * accepted and no new type is offered. promptForNew stores the chosen dropdown index in the model
 * before rows are built, because newInstance reads that index instead of its argument. Column
 * classes format slot values for display and send edits of nano slots through the device
 * extension's property-change handler.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoFolder;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.jobs.BDiscoveredNanoObject;
import com.prirara.nE2Link.jobs.BNanoDiscoverJob;
import com.prirara.nE2Link.ui.commands.NanoPasteCommand;
import com.prirara.nE2Link.ui.fieldEditors.BNumericJsonListFE;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.fieldeditors.BStringFE;
import com.tridium.workbench.fieldeditors.BStringMgrColFE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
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
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BTextField;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.util.BFormat;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.component.table.ComponentTableSubject;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.BAbstractManager;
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
 * Point manager whose target is any BNanoBaseComponent. The makeModel, makeController and
 * makeState factory hooks give the framework this file's PointModel, PointController and
 * PointState, which share the typeIdsList and extColumnId fields below.
 */
@NiagaraType
public class BSharedManager
        extends BPointManager {
 
	public Type getType()
	{
		return TYPE;
	}
	

    /**
     * The PointModel constructor captures this manager's current target as its fixed realTarget,
     * so the model is tied to the component the manager had when the model was made.
     */
    protected MgrModel makeModel() {
        return new PointModel(this);
    }
	
	protected MgrController makeController()
	{
		return new PointController(this);
	}
	
	protected MgrState makeState()
	{
		return new PointState();
	}
	
	/**
	 * No tag dictionary is supplied to the manager framework.
	 */
	protected MgrTagDictionary makeTagDictionary()
	{
		return null;
	}


    public Type getTargetType() {
        return BNanoBaseComponent.TYPE;
    }

    /**
     * Empty, so selecting a learn row triggers no tag matching.
     */
    protected void selectMatchingTag(int learnRow) {
    }

    public static final Type TYPE = Sys.loadType(BSharedManager.class);

    /**
     * Column index that cellDoubleClicked turns into a hyperlink to the row's component. Table
     * columns count from 0, so while this stays -1 no column matches it.
     */
    protected int extColumnId = -1;
    
    /**
     * Static, so every manager instance shares one array. createLibraryIdsList reads its length,
     * so it must be assigned before that method runs.
     */
    protected static String[] typeNanoNameForAdd;
    
    /**
     * Library type ids in dropdown order. Index i of the promptForNew type list, and the model's
     * selectedIndex, refer to entry i here. accept compares each row's type id against these
     * entries.
     */
    protected List<Integer> typeIdsList = new ArrayList<Integer>();
    
    /**
     * Returns true for applications, equipment, folders, and plain nano components whose library
     * origin name is one of the two core folder entries. A null argument fails every instanceof
     * test and returns false. Double-click navigation and the renderer's background colour both
     * depend on this test.
     */
    public static boolean isFolderOrEquipmentType(BNanoBaseComponent component)
    {
    	if (component instanceof BNanoApplication) return true;
    	if (component instanceof BNanoEquipment) return true;
    	if (component instanceof BNanoFolder) return true;
    	if (component instanceof BNanoComponent) {
    		switch(component.getOriginNameFromLibrary()) {
    		case "Library.Core.DeviceFolder":
    		case "Library.Core.PointFolder":    		
    			return true;
    		default:
    			break;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Bumps a trailing number until the name is not in existing. With existing [Pump, Pump1,
     * Pump2], "Pump" has no digits and becomes "Pump1", then increments to "Pump2" and "Pump3".
     * "Valve9" becomes "Valve10", and "Tank01" becomes "Tank2" because leading zeros are lost in
     * the int round trip. A null or empty proposal returns "UndefinedName" without checking
     * existing. A digit run too long for int makes parseInt throw NumberFormatException.
     */
    protected String createComponentName(List<String> existing, String proposedNew)
    {
    	if (proposedNew == null || proposedNew.isEmpty()) return "UndefinedName";
    	while (existing.contains(proposedNew)) {
    		// The $ anchor limits the match to the digits at the very end, so replaceAll rewrites
    		// only that run and not digits earlier in the name.
    		Pattern pattern = Pattern.compile("([0-9]+)$");
    		Matcher matcher = pattern.matcher(proposedNew);
    		if (matcher.find() == false) { 
    			proposedNew = proposedNew + "1";
    		} else {
    			int number = Integer.parseInt(matcher.group());
				number++;
    			proposedNew = matcher.replaceAll(String.valueOf(number));
    		}
    	}
    	
    	return proposedNew;
    }
   
    /**
     * Controller for the point view. It adds the double-click, new-item, paste and drop behaviour,
     * and fills typeIdsList through createLibraryIdsList.
     */
    class PointController
            extends FolderController {
        public PointController(BPointManager manager) {
            super(manager);
            // setFlags(0) clears all flags on the inherited newFolder and allDescendants commands.
            newFolder.setFlags(0);
            allDescendants.setFlags(0);
            errorMsg = "unknown";
        }

        String errorMsg;
        BNanoDiscoverJob job;

        public BNanoDiscoverJob getJob() {
            return job;
        }

        /**
         * Appending an empty array leaves exactly the commands the parent controller builds.
         */
        @Override
        protected MgrController.IMgrCommand[] makeCommands() {
            return append(
                    new MgrController.IMgrCommand[]{},
                    super.makeCommands());
        }

        /**
         * Equipment rows reload this view's model on that equipment instead of navigating away.
         * Application rows do nothing. Folder-type rows, and clicks in the extColumnId column,
         * hyperlink to the component's nav ord. Everything else gets the default handling. With no
         * Workbench shell nothing happens. The cast assumes every row is a BNanoBaseComponent.
         */
        @Override
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {

            BComponent component = table.getComponentAt(row);
            BWbShell shell = table.getManager().getWbShell();
            
            if (shell != null) {
                if (component instanceof BNanoEquipment) {
                	table.getManager().getModel().load(component);            	
                } else if (component instanceof BNanoApplication) {
                	            	
                } else {
                	BComponent comp = this.getTable().getComponentAt(row);
                	if (comp != null && isFolderOrEquipmentType((BNanoBaseComponent)comp) && shell != null) {
                        shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
                    } else if (comp != null && col == extColumnId && shell != null) {
                        shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
                    } else {
	                    super.cellDoubleClicked(table, event, row, col);
                    }
                }
            }
        }
        
        /**
         * Shows a dialog with a type dropdown and a count field, then returns an edit of count new
         * rows of the chosen library type. Cancelling returns null. A count of 0 or less yields an
         * edit with no rows. Non-numeric count text makes parseInt throw NumberFormatException out
         * of this method.
         */
        public MgrEdit promptForNew(Context cx) throws Exception {

        	
            // The target's device extension owns the libraries that every new component is copied
            // from.
            BNe2DeviceExt controller = ((BNanoBaseComponent)getTarget()).getNe2DeviceExt();
        	    		
        	List<BNanoBaseComponent> componentsForAdd = new ArrayList<BNanoBaseComponent>();

        	// Builds one library copy per configured id, in typeIdsList order, so dropdown
        	// positions line up with list positions.
        	for (int i : BSharedManager.this.typeIdsList) {
	        	    BNanoBaseComponent child = (BNanoBaseComponent) controller.getLibraries().getComponentByTypeId(BInteger.make(i)).newCopy(); 
	        	    if (null != child) {
	        	    	componentsForAdd.add(child);
	        	    }
        	}
           
            // A null new-types array aborts the prompt with an error dialog.
            MgrTypeInfo[] types = getManager().getModel().getNewTypes();
            if (types == null) {
                BDialog.error(getManager(), "Must override BAbstractManager.getNewTypes()");
                return null;
            }

            BListDropDown typeField = new BListDropDown();
            if (getManager().getModel() instanceof PointModel) {
		            for (int i = 0; i < componentsForAdd.size(); i++) {
		            	// Label is the third dot-separated part of the nano name, so
		            	// "Library.Core.Pump" shows "Pump". A name with fewer than three parts
		            	// throws ArrayIndexOutOfBoundsException.
		            	typeField.getList().addItem(componentsForAdd.get(i).getNanoName().toString().split("\\.")[2]);
		            }
            }
            typeField.setSelectedIndex(0);

            BTextField countField = new BTextField("1", 6);
            BListDropDown dataType = new BListDropDown();
            dataType.setSelectedIndex(0);

            BGridPane grid = new BGridPane(2);
            grid.add(null, new BLabel("Type"));
            grid.add(null, typeField);
            grid.add(null, new BLabel("Count"));
            grid.add(null, countField);

            String title = newCommand.getLabel();
            int count = 0;
            // The loop body runs exactly once. A dialog result of 2 ends the prompt with null.
            for (boolean done = false; !done; done = true) {
                int r = BDialog.open(getManager(), title, grid, 3);
                if (r == 2) {
                    return null;
                }
                
                // The selection must reach the model before makeEdit and newInstance run, because
                // PointModel.newInstance picks its type from getSelectedIndex.
                if (getManager().getModel() instanceof PointModel) {
                	((PointModel)getManager().getModel()).setSelectedIndex(typeField.getSelectedIndex());
                }
                count = Integer.parseInt(countField.getText());
            }

            // Each row gets its own copy. The type info comes from one fresh library copy, and the
            // row's component comes from the model's newInstance, which copies the same selected
            // library entry again.
            MgrEdit edit = makeEdit(title);
            for (int n = 0; n < count; n++) {
                List list = new ArrayList();
                BNanoBaseComponent newComponent = (BNanoBaseComponent) controller.getLibraries().getComponentByTypeId(BInteger.make(BSharedManager.this.typeIdsList.get(typeField.getSelectedIndex()))).newCopy();
                list.add(MgrTypeInfo.make((BNanoBaseComponent)newComponent));

                BComponent comp = getManager().getModel().newInstance(MgrTypeInfo.make((BNanoBaseComponent)newComponent));
                MgrEditRow row = new MgrEditRow(comp, null, (MgrTypeInfo[]) (MgrTypeInfo[]) list.toArray(new MgrTypeInfo[list.size()]));
                edit.addRow(row);
            }

            return edit;
    }        

        /**
         * Keeps the inherited popup but swaps the command behind its "paste" item, if there is
         * one, for a NanoPasteCommand bound to this table.
         */
        @Override
        public BMenu makePopup(BMgrTable table, ComponentTableSubject subject, BMenu menu) {
            BMenu createdMenu = super.makePopup(table, subject, menu);
            if (createdMenu.getItem("paste") != null) {
              ((BMenuItem)createdMenu.getItem("paste")).setCommand(new NanoPasteCommand(table));
            }
            return createdMenu;
        }

        /**
         * A string payload that contains "Libraries" but not this device extension's name is
         * treated as a library component path from elsewhere. The last two path parts give the
         * library and component names, for example ".../Libraries/Core/Pump" becomes
         * "Library.Core.Pump". If this device has that component, the drop is redirected to it
         * through a CustomMark. Otherwise, and for every other payload, the default drop runs.
         */
        @Override
        public CommandArtifact drop(BMgrTable table, TransferContext cx) throws Exception {
            BNe2DeviceExt controller = ((BNanoBaseComponent)getTarget()).getNe2DeviceExt();
            if (!cx.getEnvelope().getData(TransferFormat.string).toString().contains(controller.getName())
                && cx.getEnvelope().getData(TransferFormat.string).toString().contains("Libraries")) {
				String[] splitCompName = cx.getEnvelope().getData(TransferFormat.string).toString().split("/");
                String compName = splitCompName[splitCompName.length - 1];
                String libName = splitCompName[splitCompName.length - 2];
                String libraryCompName = String.join(".", "Library", libName, compName);
                BNanoComponent componentFromLibrary = (BNanoComponent) controller.getNanoComponentByName(BString.make(libraryCompName));  

                if (componentFromLibrary == null) {
                    return super.drop(table, cx);
                }

                // The version is the text after the first "=" in the assembly info. For "x=1.2"
                // that gives "1.2", and the ord becomes station:| + slot path ord +
                // "/libraries/Library.Core (1.2)/Pump". Assembly info without "=" throws
                // ArrayIndexOutOfBoundsException.
                String libraryVersion = componentFromLibrary.getAssemblyInfo().split("=")[1];
                String newOrd = "station:|" + controller.getSlotPathOrd() + "/libraries/Library." + libName +" (" + libraryVersion + ")"
                + "/" + compName;

                CustomMark mark = new CustomMark((BObject)componentFromLibrary, compName, newOrd);
                TransferEnvelope transferEnvelope = TransferEnvelope.make(mark);
                // The new context keeps the original action but carries the envelope holding the
                // rebuilt mark, so the default drop works on this device's library component.
                TransferContext newCx = new TransferContext(cx, cx.getAction(), transferEnvelope);

                return super.drop(table, newCx);
            } else {
                	return super.drop(table, cx);
                }
            }
        
        /**
         * Resolves each name in typeNanoNameForAdd to a library component and appends its type id.
         * The loop stops at the first name that is not found, so names after it are never added.
         * Calling this again appends the ids a second time.
         */
        protected void createLibraryIdsList() {
        	BNe2DeviceExt controller = ((BNanoBaseComponent)getTarget()).getNe2DeviceExt();
            for (int i = 0; i < typeNanoNameForAdd.length; i++) {
                BNanoBaseComponent child = (BNanoBaseComponent) controller.getLibraries().getComponentByTypeName(BString.make(typeNanoNameForAdd[i]));
                if (null == child) break;
                typeIdsList.add(child.getTypeId());
            }
        }
           
    }
    
    /**
     * Pairs a manager type info with a display name.
     */
    class PointType {

        PointType(MgrTypeInfo mgrTypeInfo, String name) {
            this.mgrTypeInfo = mgrTypeInfo;
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
        
        public MgrTypeInfo getMgrTypeInfo() {
            return mgrTypeInfo;
        }

        protected MgrTypeInfo mgrTypeInfo;
        protected String name;
    }

    /**
     * Adds nothing to FolderState.
     */
    class PointState
            extends FolderState {
        public PointState() {
        }
    }
    
    /**
     * Mark whose string format is a prebuilt ord instead of the default, so the drop path can
     * carry a library location it composed itself.
     */
    class CustomMark extends Mark {
        private final String ord;
    
        public CustomMark(BObject value, String name, String ord) {
            super(value, name);
            this.ord = ord;
        }
    
        public String toStringFormat() {
            // The ord is returned as built, so its scheme and separators stay parseable.
            return this.ord;
        }
    }

    /**
     * Folder-style model for the point table. It keeps the target captured at construction, lists
     * rows through its own BQL walk, and tracks the dropdown selection used by newInstance.
     */
    class PointModel
            extends FolderModel {
        BComponent realTarget = null;
        /**
         * Row array from the previous resolveDeep call, held for comparison with the next one.
         */
        Object[] oldList = null;
        protected BMgrTable makeTable() {
            return new BNanoMgrTable(this);
        }

        /**
         * Returns the target captured by the constructor. load does not change it, so it stays the
         * same after double-clicking into equipment.
         */
        public BComponent getTarget() {
            return this.realTarget;
        }

        /**
         * Ignores its argument and queries realTarget for the slot paths of every include type,
         * joined by ", " in the from clause. It then filters the rows and batch-resolves the
         * survivors. Extensions are dropped, folders are walked but not listed, and equipment is
         * listed while its descendants are skipped. A row whose ord fails to resolve or cast is
         * silently dropped.
         */
        protected BComponent[] resolveDeep(BComponent target) {
            StringBuilder bql = new StringBuilder("bql:select slotPath from ");
            
            target = realTarget;
            for (int i = 0; i < getIncludeTypes().length; i++) {
                if (i > 0) {
                    bql.append(", ");
                }
                bql.append(getIncludeTypes()[i]);
            }
            
            BITable<?> result = (BITable<?>) BOrd.make(bql.toString()).get(target);
            
            TableCursor<?> cursor = result.cursor();
            try {
                ArrayList<BOrd> ords = new ArrayList<BOrd>();
                Column colPath = (Column) ((BITable)result).getColumns().get(0);
                int skipCounter = 0;
                boolean lock = false;
                
                Object[] newList = result.cursor().stream().toArray();
                if (newList.equals(oldList)) return null;
                oldList = newList;
                cursor = result.cursor();
                
                // Only the equipment itself is listed; skipCounter skips its descendants
                while (cursor.next()) {
                    BOrd ord = BOrd.make( ((Object)cursor.cell(colPath)).toString());
                    try {
	                    BNanoBaseComponent temp = (BNanoBaseComponent)ord.resolve(target).getComponent();
	                    
	                    if (temp instanceof BNanoExtension) continue;
	                    
	                    if(skipCounter == 0)
	                    {
	                    	if (temp instanceof BNanoEquipment)
		                    {
		                    	// The counter is set to the non-extension children plus one, and
		                    	// lock marks that this row was just counted, so the block below
		                    	// only decrements it.
		                    	skipCounter = ((BNanoBaseComponent[])temp.getChildren(BNanoBaseComponent.class)).length 
		                    			- ((BNanoExtension[])temp.getChildren(BNanoExtension.class)).length + 1;
	                    		lock = true;
		                    }
		                    
		                    // Folders pass through the counting above but are left out of the
		                    // list.
		                    if (!isGoodComponent(temp)) continue;
		                    
		                    ords.add(ord);
	                    }
	                    if (skipCounter > 0)
	                    {
	                    	// A folder or equipment met while skipping adds its own non-extension
	                    	// children, so a nested folder's contents are skipped too. lock stops
	                    	// the equipment that set the counter from being counted twice.
	                    	if (!lock & (temp instanceof BNanoFolder || temp instanceof BNanoEquipment))
	                    	{
	                    		skipCounter+=((BNanoBaseComponent[])temp.getChildren(BNanoBaseComponent.class)).length 
	                    				- ((BNanoExtension[])temp.getChildren(BNanoExtension.class)).length;
	                    	}
	                    	skipCounter--;
	                    	lock = false;
	                    }
                    } catch(Exception ex) {}
                }

                // Resolves all kept ords in one batch against realTarget and returns the
                // components in query order.
                BComponent[] res = new BatchResolve(ords.toArray(new BOrd[ords.size()])).resolve(target).getTargetComponents();
                return res;
            } finally {
                cursor.close();
            }
        }   
        
        /**
         * Only folders are rejected.
         */
        protected boolean isGoodComponent(BNanoBaseComponent temp) 
        {
        	if (temp instanceof BNanoFolder) {
            	return false;
            } 
        	
        	return true;
        }

        public PointModel(BSharedManager manager) {
            super(manager);
            this.realTarget = manager.getTarget();
        }
        
        /**
         * Accepts only nano components whose type id is in typeIdsList. While that list is empty,
         * every row is rejected.
         */
        public boolean accept(BComponent component) {
        	
            if (!(component instanceof BNanoBaseComponent)) {
                return false;
            }
            
            BNanoBaseComponent nanoComponent = (BNanoBaseComponent) component;
            
            int type = nanoComponent.getTypeId();
            
            for (int i = 0; i < BSharedManager.this.typeIdsList.size(); i++)
            {
            	if (type == BSharedManager.this.typeIdsList.get(i)) return true;
            }
            
            return false;
        
        }

        /**
         * Components already registered for events. Entries are only ever added, so each component
         * is registered at most once for the life of this model.
         */
        HashMap<BComponent, BComponent> subscription = new HashMap();
        
        /**
         * Registers the target and the parent of each row, not the rows themselves, with depth
         * getSubscribeDepth(). Ones already in the subscription map and null parents are skipped.
         * When nothing is new, no registration is made.
         */
        protected void subscribe(BComponent[] rows, BComponent target) {
            BAbstractManager mgr = getManager();

            Array<BComponent> list = new Array(BComponent.class);
            if (subscription.get(target) == null && target != null){
                list.add(target);
                subscription.put(target, target);
            }

            for (int i = 0; i < rows.length; i++) {
                BComponent p;
				p = (BComponent) rows[i].getParent();
                if (subscription.get(p) == null && p != null){
                    list.add(p);
                    subscription.put(p, p);
                }
            }

            if (list.size() != 0) {

            BComponent[] toSub = (BComponent[]) list.trim();
            int depth = getSubscribeDepth();
            try {
                // Waits 300 ms on the calling thread before registering. An interrupt is
                // swallowed.
                Thread.sleep(300);
            }
            catch (Exception localException) {
            }
            mgr.registerForComponentEvents(toSub, depth);
            }
        }

        protected String makeTableTitle() {
            return BSharedManager.TYPE.getDisplayName(null);
        }

        /**
         * Subscription depth passed to registerForComponentEvents.
         */
        public int getSubscribeDepth() {
            return 2;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        /**
         * A name column plus a "status" column. Its header is formatString("status"), which gives
         * "Status", and it binds lazily to the row's own status property.
         */
        protected MgrColumn[] makeColumns() {
            return new MgrColumn[]{new MgrColumn.Name(), new NanoPointMgrColumnProp("status", new Property[]{BStatusEnum.value}, 0x4, true)};
        }

        // A subclass's model may set another folder type (the discover model uses BNanoContainer).
        Type pointFolderType = BNanoFolder.TYPE;
        Type[] pointFolderTypes = {BNanoContainer.TYPE, BNanoEquipment.TYPE};

        public Type getFolderType() {
            return pointFolderType;
        }

        public Type[] getFolderTypes() {
            return pointFolderTypes;
        }

        /**
         * Also forms the from clause of the resolveDeep query, in this order.
         */
        public Type[] getIncludeTypes() {
            return new Type[] {BNanoComponent.TYPE, BNanoApplication.TYPE, BNanoFolder.TYPE};
        }

        public Type getBaseNewType() {
            return BNanoBaseComponent.TYPE;
        }

        public void load(BComponent target)
        {
            super.load(target);
        }
		
        /**
         * Ignores type and copies the library entry at typeIdsList[selectedIndex]. With the
         * initial selectedIndex of -1, list.get throws IndexOutOfBoundsException, so
         * setSelectedIndex must come first.
         */
        public BComponent newInstance(MgrTypeInfo type)
                throws Exception {
            BNe2DeviceExt controller = ((BNanoBaseComponent)getTarget()).getNe2DeviceExt();
            BNanoBaseComponent pt = (BNanoBaseComponent) controller.getLibraries().getComponentByTypeId(BInteger.make(BSharedManager.this.typeIdsList.get(this.getSelectedIndex()))).newCopy();
            return pt;
        }

        /**
         * One type info per configured id, built from a fresh library copy, in typeIdsList order.
         * An empty id list gives an empty array.
         */
        public MgrTypeInfo[] getNewTypes() {
        
        	List list = new ArrayList();
            BNe2DeviceExt controller = ((BNanoBaseComponent)getTarget()).getNe2DeviceExt();
            
            	for (int i : BSharedManager.this.typeIdsList) {
            	    list.add(MgrTypeInfo.make((BNanoBaseComponent)((BNanoBaseComponent) controller.getLibraries().getComponentByTypeId(BInteger.make(i))).newCopy()));
            	}

            return (MgrTypeInfo[]) (MgrTypeInfo[]) list.toArray(new MgrTypeInfo[list.size()]);
        
        }

        /**
         * Replaces the row's facets cell with facets taken from source.
         */
        void mapPointFacets(MgrEditRow row, MgrColumn col, Object source) {
            BFacets orig = (BFacets) row.getCell(col);
            BFacets facets = mapPointFacets(orig, source);
            row.setCell(col, facets);
        }

        /**
         * Checks boolean, then numeric, then enum, so a source implementing several interfaces
         * gets the first match. A source matching none falls back to BFacets.make(orig).
         */
        BFacets mapPointFacets(BFacets orig, Object source) {
            if (source instanceof BIBoolean) {
                return ((BIBoolean) source).getBooleanFacets();
            }
            if (source instanceof BINumeric) {
                return ((BINumeric) source).getNumericFacets();
            }
            if (source instanceof BIEnum) {
                return ((BIEnum) source).getEnumFacets();
            }
            return BFacets.make(orig);
        }

        /**
         * -1 until promptForNew stores the dropdown choice.
         */
        protected int selectedIndex = -1;
    }

    /**
     * Column that shows and edits one slot. The slot may sit directly on the row or on an
     * extension host found through extTypeRegEx. Display text comes from one or more BFormat
     * patterns, tried in order.
     */
    static class NanoPropColumn
            extends MgrColumn
    {
        /**
         * With caption "Status" the lexicon key is
         * "CustomTableView.SharedManagerView.slotCaptionStatus". The caption itself is used when
         * the key is missing.
         */
        private static String SLOT_CAPTION_FORMAT_LEX_KEY = "CustomTableView.%s.slotCaption%s";
        private static Lexicon LEX = Lexicon.make(BSharedManager.class);
        private static String DEFAULT_ICON = "module://nE2Link/rc/icons/mgr/object.png";
        String slotName;
        BFormat[] slotValueFormats;
        String extTypeRegEx;
        boolean hideEditor = false;

        /**
         * Each short constructor forwards to the six-argument one, using the default icon where
         * none is given and no host regex where none is given.
         */
        NanoPropColumn(String slotCaption, String slotName, String slotInfo, int flags)
        {
            this(slotCaption, slotName, slotInfo, null, flags, BImage.make(DEFAULT_ICON));
        }

        /**
         * When hideEditor is true, toEditor returns null, so the column cannot be edited.
         */
        NanoPropColumn(String slotCaption, String slotName, String slotInfo, int flags, boolean hideEditor)
        {
            this(slotCaption, slotName, slotInfo, null, flags, BImage.make(DEFAULT_ICON));
            this.hideEditor = hideEditor;
        }

        NanoPropColumn(String slotCaption, String slotName, String slotInfo, int flags, BImage colIcon)
        {
            this(slotCaption, slotName, slotInfo, null, flags, colIcon);
        }

        NanoPropColumn(String slotCaption, String slotName, String slotInfo, String extTypeRegEx, int flags)
        {
            this(slotCaption, slotName, slotInfo, extTypeRegEx, flags, BImage.make(DEFAULT_ICON));
        }

        /**
         * slotInfo is a comma list of sub-paths under the slot. With slotName "out" and slotInfo
         * "value, status" the formats are "%out.value%" then "%out.status%". With no slotInfo the
         * only format is "%out%".
         */
        NanoPropColumn(String slotCaption, String slotName, String slotInfo, String extTypeRegEx, int flags, BImage colIcon)
        {
            super(slotCaption, flags, colIcon);
            this.slotName = slotName;
            this.extTypeRegEx = extTypeRegEx;
            if ((slotInfo != null) && (!slotInfo.isEmpty()))
            {
                String[] slotPaths = slotInfo.split(",");
                this.slotValueFormats = new BFormat[slotPaths.length];
                for (int i = 0; i < slotPaths.length; i++) {
                    this.slotValueFormats[i] = BFormat.make("%" + slotName + "." + slotPaths[i].trim() + "%");
                }
            } else {
                this.slotValueFormats = new BFormat[] { BFormat.make("%" + slotName + "%") };
            }
        }

        public String getDisplayName()
        {
            String slotCaption = super.getDisplayName();
            return LEX.get(String.format(SLOT_CAPTION_FORMAT_LEX_KEY, new Object[] { SlotPath.escape("SharedManagerView"), SlotPath.escape(slotCaption) }), slotCaption);
        }

        /**
         * Reads the value from the effective slot name. Returns null when no host slot is found.
         */
        public Object get(Object rowObject)
        {
            String effectiveSlotNameOnHost = getEffectiveSlotName(rowObject);
            return effectiveSlotNameOnHost != null ? ((BComplex)rowObject).get(effectiveSlotNameOnHost) : null;
        }

        /**
         * Returns "--" for a null value, a missing host, or when every format fails. Status
         * facets, or else the property's facets, are layered into the context so formatting
         * honours units and precision. Null-status booleans and strings show "null". Otherwise the
         * first format whose output does not start with "%err:" wins.
         */
        public String toDisplayString(Object rowObject, Object value, Context cx)
        {
            String displayString = "--";
            if (value == null) return displayString;
            String effectiveSlotName = getEffectiveSlotName(rowObject);
            if (effectiveSlotName == null) return displayString;
            BFacets facets = null;
            
            if (value == null)
            {
              return "N/A";
            }

            if ((value instanceof BStatusValue)) {
                facets = ((BStatusValue)value).getStatusValueFacets(); 
            } else if ((rowObject instanceof BComplex)) {
                facets = ((BComplex)rowObject).getProperty(effectiveSlotName).getFacets();
            }
            
            if (facets != null) {
                cx = new BasicContext(cx, facets);
            }
            
            if ((value instanceof BStatusBoolean) && ((BStatusBoolean)value).getStatus().equals(BStatus.nullStatus))
            {
              return "null";
            }
            if ((value instanceof BStatusString) && ((BStatusString)value).getStatus().isNull())
            {
              return "null";
            }
            
            for (BFormat slotFormat : this.slotValueFormats)
            {
              // When the slot lives on a resolved host, every occurrence of slotName in the
              // pattern is swapped for the effective name. For example, "%out.value%" with
              // effective name "x" becomes "%x.value%".
              if (!this.slotName.equals(effectiveSlotName))
              {
                String formatStr = slotFormat.getFormat();
                slotFormat = BFormat.make(formatStr.replace(this.slotName, effectiveSlotName));
              }
              String resolvedFormat = slotFormat.format(rowObject, cx);
              if (!resolvedFormat.startsWith("%err:"))
              {
                displayString = resolvedFormat;
                break;
              }
            }
            return displayString;
          }

/**
 * Variant for discovered rows. It ignores the passed value and reads the slot from the row, so
 * rowObject must be a BDiscoveredNanoObject or the cast throws ClassCastException. Null-status
 * values get no special text.
 */
public String toDisplayStringLearn(Object rowObject, Object value, Context cx)
{
  String displayString = "--";
  String effectiveSlotName = getEffectiveSlotName(rowObject);
  if (effectiveSlotName == null) { return displayString;
  }
  BDiscoveredNanoObject row = (BDiscoveredNanoObject)rowObject;
  value = row.get(effectiveSlotName);
  BFacets facets = null;
  if ((value instanceof BStatusValue)) {
    facets = ((BStatusValue)value).getStatusValueFacets();
  } else if ((rowObject instanceof BComplex)) {
    facets = ((BComplex)rowObject).getProperty(effectiveSlotName).getFacets();
  }
  if (facets != null) {
    cx = new BasicContext(cx, facets);
  }
  for (BFormat slotFormat : this.slotValueFormats) {
    if (!this.slotName.equals(effectiveSlotName))
    {      String formatStr = slotFormat.getFormat();
      slotFormat = BFormat.make(formatStr.replace(this.slotName, effectiveSlotName)); }
    String resolvedFormat = slotFormat.format(rowObject, cx);
    if (!resolvedFormat.startsWith("%err:"))
    {
      displayString = resolvedFormat;
      break;
    }
  }
  return displayString;
}

        /**
         * Without a regex the slot is read directly. With one, only nano components can name a
         * host slot, and other rows get null, which callers treat as "no value".
         */
        protected String getEffectiveSlotName(Object rowObject)
        {
            if ((this.extTypeRegEx == null) || (this.extTypeRegEx.isEmpty())) {
                return this.slotName;
            }

            if ((rowObject instanceof BNanoBaseComponent)) {
                return ((BNanoBaseComponent)rowObject).getHostNameForExtensionSlot(this.extTypeRegEx, this.slotName);
            }

            return null;
        }

        /**
         * Returns no editor when the column is hidden, the slot or host is missing, the row is not
         * a nano component or has not finished init, its facets say visibility "nowhere" or
         * readonly "true", the selected rows hold values of different classes, or an
         * ne2AutoTagging edit includes equipment or application rows.
         */
        public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor)
                throws Exception
        {
            if (this.hideEditor) return null;

            BComponent firstRowObject = rows[0].getTarget();

            String effectiveSlotName = getEffectiveSlotName(firstRowObject);
            BValue val = (BValue)rows[0].getCell(colIndex);

            if (effectiveSlotName == null || firstRowObject.get(effectiveSlotName) == null) return null;

            if ((firstRowObject instanceof BNanoBaseComponent)) {
                BNanoBaseComponent nanoBaseComponent = (BNanoBaseComponent)firstRowObject;
                BFacets slotFacets = nanoBaseComponent.getSlot(effectiveSlotName).getFacets();
                String visibility = slotFacets.get("nano_attr_visibility") == null ? "" : slotFacets.get("nano_attr_visibility").toString();
                String readonly = slotFacets.get("nano_attr_readonly") == null ? "" : slotFacets.get("nano_attr_readonly").toString();
                if ((!nanoBaseComponent.getInitComplete()) || (visibility.equals("nowhere")) || (readonly.equals("true"))) return null;

            }
            else
            {
                return null;
            }

            for (int i = 0; i < rows.length; i++)
            {
                BValue cellVal = (BValue)rows[i].getCell(colIndex);
                // Null cells are tolerated. Any other value must have the same class as the first
                // row's value.
                if ((cellVal != null) && (cellVal.getClass() != val.getClass()))
                {
                    return null;
                }

                if ((effectiveSlotName.equals("ne2AutoTagging")) && (((rows[i].getTarget() instanceof BNanoEquipment)) || ((rows[i].getTarget() instanceof BNanoApplication))))
                {
                    return null;
                }

            }

            // suppressWrite is always merged in. One row uses that instance's slot facets, and
            // several rows use the property's own facets.
            BFacets facets = BFacets.make("suppressWrite", BBoolean.TRUE);

            Property propInTarget = firstRowObject.getProperty(effectiveSlotName);
            if (rows.length == 1) {
                if (propInTarget != null)
                    facets = BFacets.make(firstRowObject.getSlotFacets(propInTarget), facets);
            }
            else {
                facets = BFacets.make(propInTarget.getFacets(), facets);
            }
            Context cx = rows[0].getManager().getCurrentContext();
            
            if (!facets.isNull()) {
                cx = new BasicContext(cx, facets);
            }

            Object editorObj = BWbFieldEditor.makeFor(val, cx);

            // Plain string editors are swapped for the manager-column variant, built with this
            // column's index.
            if ((editorObj instanceof BStringFE)) {
                editorObj = new BStringMgrColFE(colIndex);
            }

            // The current editor is reused when it has the same class, so an open editor keeps its
            // instance.
            if ((currentEditor != null) && (currentEditor.getClass() == editorObj.getClass())) {
                editorObj = (BWbFieldEditor)currentEditor;
            }

            // The JSON list editor also gets fallback facets naming the row's library origin and
            // the slot, plus the row's session.
            if ((editorObj instanceof BNumericJsonListFE)) {
                cx = new BasicContext(cx, BFacets.make("feFallbackValueType", BString.make(((BNanoBaseComponent)firstRowObject).getOriginNameFromLibrary()), "feFallbackPropertyName", BString.make(effectiveSlotName)));
                ((BNumericJsonListFE)editorObj).setValueSession(firstRowObject.getSession());
            }

            ((BWbFieldEditor)editorObj).loadValue(val, cx);
            return (BWbEditor)editorObj;
        }

        /**
         * Writes the one saved value into the column cell of every selected row.
         */
        public void fromEditor(MgrEditRow[] rows, int colIndex, BWbEditor editor) throws Exception
        {
            BValue val = (BValue)editor.saveValue();
            for (int i = 0; i < rows.length; i++)
            {
                rows[i].setCell(colIndex, val);
            }
        }

        /**
         * Returns a copy of the current host slot value, or null when the host or property is
         * missing.
         */
        public BValue load(MgrEditRow row)
                throws Exception
        {
            BComponent rowObject = row.getTarget();
            String slotNameOnHost = getEffectiveSlotName(rowObject);
            Property targetProperty = slotNameOnHost != null ? rowObject.getProperty(slotNameOnHost) : null;

            return targetProperty != null ? (BValue)rowObject.get(slotNameOnHost).newCopy() : null;
        }

        /**
         * Ignores null values and missing hosts or properties, and does nothing when old and new
         * values are equivalent. Nano slots are changed through the device extension's
         * handleNanoPropertyValueChange with both values. Any other slot is set directly with cx.
         */
        public void save(MgrEditRow row, BValue value, Context cx)
        {
            if (value == null) return;
            BComponent target = row.getTarget();
            String slotNameOnHost = getEffectiveSlotName(target);
            if (slotNameOnHost == null) return;
            Property propInTarget = target.getProperty(slotNameOnHost);
            if (propInTarget == null)
            {
                return;
            }

            BValue oldVal = (BValue)target.get(slotNameOnHost).newCopy();
            BValue newVal = (BValue)value.newCopy();

            if (oldVal == null) return;
            
            if (!oldVal.equivalent(newVal))
            {
                if (((target instanceof BNanoBaseComponent)) && (((BNanoBaseComponent)target).isNanoSlot(propInTarget)))
                {
                    BNe2DeviceExt ne2DeviceExt = ((BNanoBaseComponent)target).getNe2DeviceExt();
                    BNanoPropertyChangedArg changedArg = new BNanoPropertyChangedArg((BNanoBaseComponent)target, propInTarget, oldVal, newVal, cx);
                    ne2DeviceExt.handleNanoPropertyValueChange(changedArg);
                }
                else {
                    target.set(propInTarget, newVal, cx);
                }
            }
        }
    }

    /**
     * Property column bound by slot name. The first row that has the slot rebinds props and prop
     * to that row's property and sets wasSet. Every later row, across the whole table, reuses that
     * binding.
     */
    class NanoPointMgrColumnProp
            extends MgrColumn.Prop {

        NanoPointMgrColumnProp(Property[] props, int flags) {
            super(props[0], flags);
            this.props = props;
        }

        /**
         * The header is derived from the slot name, for example "outOfService" becomes "Out Of
         * Service".
         */
        NanoPointMgrColumnProp(String name, Property[] props, int flags) {
            super(formatString(name), props[0], flags);
            slotName = name;
            this.props = props;
        }
        
        NanoPointMgrColumnProp(String name, Property[] props, int flags, boolean singleEdit) {
            super(formatString(name), props[0], flags);
            slotName = name;
            this.props = props;
            this.singleEdit = singleEdit;
        }

        /**
         * Uses name as the header verbatim while binding to slotName.
         */
        NanoPointMgrColumnProp(String slotName, String name, Property[] props, int flags, boolean singleEdit) {
            super(name, props[0], flags);
            this.slotName = slotName;
            this.props = props;
            this.singleEdit = singleEdit;
        }

        /**
         * Only checks that the row has a non-null value under slotName. It changes nothing.
         */
        boolean updatePropAndCheckProp(BComplex nanoComponent) {
            if (nanoComponent.get(slotName) != null) {
                return true;
            }
            return false;
        }

        
        /**
         * Returns the value text cut at the first "{" or ",00". For example "5.0 {ok}" gives "5.0
         * " and "21,00 C" gives "21". A row without the slot gives an empty BString.
         */
        public Object get(Object row) {        		
            BNanoBaseComponent nanoComponent = ((BNanoBaseComponent) row);
            
            if ( !wasSet && row instanceof BNanoBaseComponent && updatePropAndCheckProp( (BComplex) row)) {                 	
            	this.props = (new Property[]{((BNanoBaseComponent) row).getProperty(slotName)});  
            	this.prop = this.props[0];
            	wasSet = true;
            }
            
            if (updatePropAndCheckProp(nanoComponent)) {
                return ((BNanoBaseComponent) row).get(prop.getName()).newCopy().toString().split("\\{|,00")[0];
            }
            return BString.make("");
        }

        /**
         * Returns a copy of the bound property's value, or an empty BString when the slot is
         * missing.
         */
        public BValue load(MgrEditRow row) {
            if (updatePropAndCheckProp((BComplex) row.getTarget())) return ((BNanoBaseComponent) row.getTarget()).get(prop.getName()).newCopy();
            else return BString.make("");
        }

        /**
         * Discards currentEditor so the parent always builds a fresh editor. There is no editor
         * when the slot is missing or the row's text contains "Library".
         */
        @Override
        public BWbEditor toEditor(MgrEditRow[] rows, int colIndex, BWbEditor currentEditor) {
        	currentEditor = null;
        	
            if (!updatePropAndCheckProp((BComplex) rows[0].getTarget())) return null;

            if (rows[0].getTarget().toString().contains("Library"))
                return null;

            return super.toEditor(rows, colIndex, currentEditor);
        }

        /**
         * Saves only when the slot exists, the value changed, and cx is not null. The change
         * always goes through the device extension's handler, using the manager's current context
         * instead of cx, and the property is never set directly.
         */
        public void save(MgrEditRow row, BValue value, Context cx) {
            BComponent target = row.getTarget();
            if (value == null) return;

            if (updatePropAndCheckProp((BComplex) row.getTarget())) {
                BValue old = (BValue) target.get(prop).newCopy();
                BValue newVal = (BValue) value.newCopy();
                BNe2DeviceExt controller = ((BNanoBaseComponent)target).getNe2DeviceExt();
                if (!old.equivalent(newVal) && cx != null) {
                    BNanoPropertyChangedArg changedArg =  new BNanoPropertyChangedArg((BNanoBaseComponent)target, prop, old, newVal, BSharedManager.this.getCurrentContext());
                    controller.handleNanoPropertyValueChange(changedArg);
                } 
                            
            }
        }
        
        /**
         * For enum values, the first space-separated token of the value text is parsed as an index
         * into the comma list in the nano_attr_range facet of the lower-cased slot. With index 1
         * and range "Off,On,Auto" the result is "On". Other values are cut as in get. Any failure,
         * including a bad index, returns "".
         */
        @Override
        public String toDisplayString(Object row, Object value, Context cx) {
            if ( !wasSet && row instanceof BNanoBaseComponent && updatePropAndCheckProp( (BComplex) row)) {
                 
            	this.props = (new Property[]{((BNanoBaseComponent) row).getProperty(slotName)}); 
            	this.prop = this.props[0];
            	wasSet = true;
            }

            try {
                BNanoBaseComponent nanoComponent = ((BNanoBaseComponent) row);
                BValue res = nanoComponent.get(slotName);
                if (res instanceof BStatusEnum) {
                    String[] k = res.toString().split(" ");
                    String[] facets = nanoComponent.getProperty(slotName.toLowerCase()).getFacets().get("nano_attr_range").toString().split(",");
                    return facets[Integer.parseInt(k[0])];
                }
                return res.toString().split("\\{|,00")[0];
            } catch (Exception ex) {
                return "";
            }
        }

    	boolean singleEdit = false;
        String slotName;
        /**
         * Set once the column has bound to a row's real property, so the rebinding happens only
         * once.
         */
        boolean wasSet = false; 
        
    }

    /**
     * Shows "Yes" for non-equipment nano components that have a child whose text contains
     * "ConfigurationData", "N/A" for other non-equipment nano components, and an empty string for
     * all other rows.
     */
    static class NanoConDataSerMgrColumnString
            extends MgrColumn.ToString {

        protected NanoConDataSerMgrColumnString(String displayName, int flags) {
            super(displayName, flags);
        }

        public Object get(Object row) {
            if (row instanceof BNanoComponent && !(row instanceof BNanoEquipment)) {

                ((BComponent) row).get(this.getDisplayName());

                BComponent[] checkExtensions = ((BComponent) row).getChildComponents();

                for (BComponent ext : checkExtensions) {
                    if (ext.toString().contains("ConfigurationData"))
                        return BString.make("Yes");
                }

                return BString.make("N/A");
            }

            return BString.make("");
        }
    }

    /**
     * Icon column. Every row's value is the same image, which ServiceCellRenderer.paintCell draws
     * instead of text.
     */
    class NanoExtCol
            extends MgrColumn {

        public NanoExtCol(String displayName, int flags) {
            super(displayName, flags);
        }

        public NanoExtCol(String displayName, int flags, BImage columnIcon) {
            super(displayName, flags, columnIcon);
        }

        public Object get(Object row) {
            return this.columnIcon;
        }

        /**
         * Image that get returns for every row.
         */
        BImage columnIcon = BImage.make("module://icons/x16/navOnly/points.png");

    }

    /**
     * Renderer for the manager table. It shades folder and equipment rows, draws image cells as
     * icons, and takes cell text from each column's toDisplayString.
     */
    public static class ServiceCellRenderer
            extends ComponentTableCellRenderer {
        public ServiceCellRenderer(BAbstractManager manager) {
            this.mgr = ((BSharedManager) manager);
        }

        /**
         * Folder and equipment rows get the theme grid brush. All other rows, and any failure in
         * the lookup, get white.
         */
        public BBrush getBackground(Cell cell) {
            try {
                BComponent row = ((BMgrTable)getTable()).getComponentAt(cell.row);
                if(isFolderOrEquipmentType((BNanoBaseComponent) row)) return Theme.table().getGridBrush();
                else return BColor.white.toBrush();
            } catch (Exception ex) {}

            return BColor.white.toBrush();
        }

        public BBrush getForeground(Cell cell) {
            return BColor.black.toBrush();
        }

        /**
         * Formats through the column under the manager's current context. Any exception gives an
         * empty cell.
         */
        public String getCellText(Cell cell) {
            try {
                BComponent component = getComponentTable().getComponentModel().getComponentAt(cell.row);
                MgrColumn col = ((BMgrTable)getTable()).columnIndexToMgrColumn(cell.column);

                return col.toDisplayString(component, cell.value, this.mgr.getCurrentContext());
            } catch (Exception ex) {
                return "";
            }
        }

        /**
         * Width is text width plus 12 (100 if measuring fails). When the row has an icon, column 0
         * adds 20, for example 60 + 12 + 20 = 92, and every other column is fixed at 15.
         */
        public double getPreferredCellWidth(Cell cell) {
            double w = 100;
            try {
                String s = getCellText(cell);
                w = getFont(cell).width(s) + 12;

                if (null != getTable().getModel().getRowIcon(cell.row)) {
                    if (cell.column == 0)
                        w += 20;
                    else
                        w = 15;
                }
            } catch (Exception e) {
            }
            return w;
        }

        @Override
        public void paintCell(Graphics g, Cell cell) {
            // Image values are drawn at (h - 16) / 2 on both axes, so a 20-high cell places a
            // 16-pixel icon at (2, 2). All other cells use the default painting.
            if (cell.value instanceof BImage) {
                paintCellBackground(g, cell);
                g.drawImage((BImage) cell.value, (cell.height - 16.0) / 2.0, (cell.height - 16.0) / 2.0);
            } else
                super.paintCell(g, cell);
        }

        private BSharedManager mgr;
    }

    /**
     * Capitalizes the first character and puts a space before every later upper-case letter.
     * "outOfService" becomes "Out Of Service", and "status" becomes "Status". Null or empty input
     * is returned unchanged.
     */
    private static String formatString(String input) {
        if (input != null && !input.isEmpty()) {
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
        } else {
            return input;
        }
    }
}
