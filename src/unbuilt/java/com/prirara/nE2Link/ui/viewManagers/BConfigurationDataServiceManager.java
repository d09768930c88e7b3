/*
 * Workbench manager view for nano components that lists a device's applications, equipment and
 * data points with their configuration data, and offers commands to load, save or clear that data.
 * The model finds the device's Applications folder, or takes the equipment the user drilled into,
 * and runs a BQL query below it. Each equipment shows as one row with none of its children, and
 * rows are kept only if they pass the accept check and the user has operator read. The parents of
 * shown rows are registered for component events, so an extension event rebuilds the table.
 * Double-clicking an equipment reloads the table with it and remembers it in reloadComponent.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoFolder;
import com.tridium.ui.theme.Theme;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BBrush;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.BFolderManager;
import javax.baja.workbench.mgr.folder.FolderController;

@NiagaraType(agent = @AgentOn(types = { "nE2Link:NanoComponent" }, defaultAgent = AgentOn.Preference.PREFERRED))
public class BConfigurationDataServiceManager
    extends BSharedManager
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//////////////////////////////////////////////////////////////////////////
// Intrinsics
//////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  // The equipment last opened by double-click; when set, extension events rebuild the table from
  // it instead of from the loaded value.
  public static final Type TYPE = Sys.loadType(BConfigurationDataServiceManager.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  protected BObject reloadComponent;

  
	public BConfigurationDataServiceManager()
    {
		this.typeIdsList = new ArrayList<String>();
		// Type names offered for adding new items, starting with the application and equipment and
		// then the three data point kinds.
		this.typeNanoNameForAdd = new String [] {"Library.Core.Application", "Library.Core.Equipment","Library.Core.BinaryDataPoint", "Library.Core.AnalogDataPoint","Library.Core.MultistateDataPoint"};
    }

	@Override
	protected MgrModel makeModel()
	{
		return new  ConfigurationDataPointModel(this);
	}
	
	@Override
	protected  MgrController makeController() 
	{ 
		return (MgrController)new  ConfigurationDataServiceController(this); 
	}
	
	@Override
    public void doLoadValue(BObject obj, Context cx)
	{
		super.doLoadValue(obj, cx);
		// Registering here is what lets handleComponentEvent see changes on the loaded component.
		registerForComponentEvents((BComponent) obj);
	}
	
	 @Override
	  public void handleComponentEvent(BComponentEvent event)
	  {	  
	      // Any event whose value is a nano extension rebuilds the whole table from the equipment
	      // being shown, or from the loaded component when no equipment is shown.
	      if (event.getValue() instanceof BNanoExtension)
	      {
	          getModel().load(reloadComponent != null ? (BComponent) reloadComponent : (BComponent) getCurrentValue());
	         
	      }
	      else  super.handleComponentEvent(event);
		  
	  }
	
	
	// Adds the configuration commands and in-place navigation into equipment; the three command
	// fields must be built before makeCommands reads them.
	class ConfigurationDataServiceController extends PointController
	  {
		
		Lexicon	lex = Lexicon.make(BFolderManager.class);
		
		    public ConfigurationDataServiceController(BPointManager manager)
		    {
		      super(manager);
		      // The inherited New and Edit commands get their flags cleared to 0, while the three
		      // configuration commands below are set to 15.
		      newCommand.setFlags(0);
		      edit.setFlags(0);
		      clearConfiguration = new ClearConfiguration(manager);
		      clearConfiguration.setFlags(15);
		      saveConfiguration = new SaveConfiguration(manager);
		      saveConfiguration.setFlags(15);
		      loadConfiguration= new LoadConfiguration(manager);
		      loadConfiguration.setFlags(15);
		      createLibraryIdsList();
		    }
		    
			@Override
			public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col) {
				BComponent component = table.getComponentAt(row);
				BWbShell shell = table.getManager().getWbShell();
			    if (shell != null)
			      if ((component instanceof BNanoEquipment)){
			    	  table.getManager().getModel().load(component);
			    	  reloadComponent = component;
			      }
			      else if(!(component instanceof BNanoApplication )) shell.hyperlink(new HyperlinkInfo(component.getNavOrd(), event));	
				
			}
	  
		    @Override
		    protected IMgrCommand[] makeCommands()
		    {
		     	// The four listed commands come first, followed by the commands the parent
		     	// controller makes.
		     	return append(new IMgrCommand[] { allDescendants,
										          loadConfiguration,
										          saveConfiguration,
										          clearConfiguration
		                                          },super.makeCommands());
		    }
		    
		    /**
		     * The do methods below invoke the action of the same purpose on the target and return
		     * null, so nothing is left to undo.
		     */
		    public CommandArtifact doClearConfiguration()
					throws Exception
		    {
		    	invokeDynamicActions("ClearConfigurationData");
				return null;
		    }
		    public CommandArtifact doSaveConfiguration()
					throws Exception
			  {
			    	invokeDynamicActions("SaveConfigurationData");
				  return null;
			   }
		    public CommandArtifact doLoadConfiguration()
					throws Exception
		    {
		    	invokeDynamicActions("LoadConfigurationData");
				return null;
		    }
		 
		    class ClearConfiguration
		    extends MgrCommand
		    {
		      
		    	ClearConfiguration(BWidget owner)
		      {
		        // The label comes from the device extension's lexicon under this key, so the owner
		        // must be this manager and its target must be a nano component, or the cast fails.
		        super(owner, ((BNanoComponent) ((BConfigurationDataServiceManager) owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationClear");
		      }
		      
		      @Override
		      public CommandArtifact doInvoke()
					throws Exception
		      {
		        return doClearConfiguration();
		      }
		    }
		    
		    
		    class SaveConfiguration
		    extends MgrCommand
		  {
		      
		    	SaveConfiguration(BWidget owner)
		      {
		        super(owner, ((BNanoComponent) ((BConfigurationDataServiceManager) owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationSave");
		      }
		      
		      @Override
		      public CommandArtifact doInvoke()
					throws Exception
		      {
		        return doSaveConfiguration();
		      }
		      
		      /**
		       * Merging with another command keeps this one unchanged.
		       */
		      public Command doMerge(Command command){
		    	return this;  
		      };
		    }
		    
		    
		    class LoadConfiguration
		    extends MgrCommand
		  {
		      
		    	LoadConfiguration(BWidget owner)
		      {
		        super(owner, ((BNanoComponent) ((BConfigurationDataServiceManager) owner).getTarget()).getNe2DeviceExt().getLexicon(), "ConfigurationLoad");
		      }
		      
		      @Override
		      public CommandArtifact doInvoke()
					throws Exception
		      {
		        return doLoadConfiguration();
		      }
		      
		      public Command doMerge(Command command){
			    	return this;  
			      };
		    }
		   
		
			/**
			 * Looks the action up by name on the manager's target and invokes it with no argument;
			 * any exception is printed to standard error and not rethrown, so the command still
			 * returns normally.
			 */
			private void invokeDynamicActions(String actionsName){
					try {
						Action dynamicAction = getManager().getTarget().getAction(actionsName);
						getTarget().invoke(dynamicAction, null);
					} catch (Exception e) {
						System.err.println("Error invoking action: " + e.getMessage());
						e.printStackTrace();
					}

			
			}
  
		    
		    public final MgrCommand clearConfiguration;
		    public final MgrCommand saveConfiguration;
		    public final MgrCommand loadConfiguration;
		  }
	
	// Builds the table rows from the nano tree and keeps a record of which components are already
	// registered for events.
	class ConfigurationDataPointModel
    extends PointModel
    {
		
		
        public ConfigurationDataPointModel(BConfigurationDataServiceManager manager) 
        {
        	super(manager);
		}
        

        
        protected String makeTableTitle()
        {
          // The title is the display name of the manager's own type, not that of the loaded
          // component.
          return BConfigurationDataServiceManager.TYPE.getDisplayName(null);
        	
        }
        
		 public Type getBaseNewType()
	     {
			 return BNanoApplication.TYPE;
	     }
		 
        /**
         * Four columns: name, description, out and the configuration data text.
         */
        protected MgrColumn[] makeColumns()
        {
            return new MgrColumn[]
             {
           		  new MgrColumn.Name(),
           		  new NanoPropColumn("Description","description","valueValueToString, valueToString, toString",1),
           		  new NanoPropColumn("Out","out","valueValueToString, valueToString, toString",4),
                new NanoConDataSerMgrColumnString("Configuration Data",4),
        		    
               };
       
        }

        
        public Type[] getIncludeTypes()
        {
          // These types make up the FROM clause of the BQL query in resolveDeep.
          return new Type[] { BNanoFolder.TYPE, BNanoComponent.TYPE,BNanoApplication.TYPE };
        }
        
        @Override
		public void load(BComponent target) {
        	
        	Array<BComponent> accepted = new  Array<BComponent>(BComponent.class);
        	ComponentTableModel table = getTable().getComponentModel();
        	// A new renderer is installed on each load, and all descendants are always selected.
        	getTable().setCellRenderer(new ServiceCellRenderer(getManager()));
        ((FolderController)getManager().getController()).allDescendants.setSelected(true);
        	
  	      	BNanoBaseComponent temp;
        
        	
  	      	// For anything other than an equipment, rows come from the device's Applications
  	      	// component, resolved through its ord against the manager's current value.
  	      	if (!(target instanceof BNanoEquipment)){ 
  	      		temp = (BNanoBaseComponent)((BNanoBaseComponent)target).getNe2DeviceExt().getNanoComponentByName(BString.make("Applications"));
  	      		temp = (BNanoBaseComponent) temp.getOrdInSpace().get(getManager().getCurrentValue());
  	      	}
  	      	else{
 
  	      		// Opening an equipment also switches the point folder type to equipment.
  	      		pointFolderType =BNanoEquipment.TYPE;
  	      		temp = (BNanoBaseComponent) target;
  	      	
  	      	}
  	      	
  	      	BComponent[] rowsTable = resolveDeep(temp);
  	      	
  	      	 for(int i = 0; i< rowsTable.length;i++){
  	      		// Rows failing the accept check or without operator read permission for the
  	      		// current context are dropped.
  	      		if((accept(rowsTable[i]) && rowsTable[i].getPermissions(getManager().getCurrentContext()).hasOperatorRead())){ 
	 	      			accepted.add(rowsTable[i]);
	 	      		}
	 	      	}
  	      	
  	      	rowsTable = accepted.trim();
  	        // Subscription happens before the rows are set, so events on their parents reach the
  	        // manager.
  	        subscribe(rowsTable,temp);
  	        
  	      	getTable().getSelection().deselectAll();
  	      	table.setRows(rowsTable);

		}
        
        /**
         * Collects the direct child components whose slots are not hidden, in slot order.
         */
        private BComponent[] resolveFlat(BComponent target) {
        	
        	Array<BComponent> acc = new  Array<BComponent>(BComponent.class);
        	SlotCursor<Property> c = target.getProperties();
        	while (c.nextComponent())
            {
              Property prop = c.property();
              BComponent comp = (BComponent)c.get();

               if (!Flags.isHidden(target, prop)) acc.add(comp);
            }
        	
        	BComponent[] accepted = (BComponent[])acc.trim();
        	return accepted;
			
		}

        // Components below an equipment are skipped; only the equipment itself becomes a row
        private BComponent[] resolveDeep(BComponent target)
		  {

		    // For three include types the query reads "bql:select slotPath from " followed by the
		    // three types joined with ", ".
		    String bql = "bql:select slotPath from ";
		    
		    for (int i = 0; i < getIncludeTypes().length; i++) {
		      if (i > 0) bql = bql + ", ";
		      bql = bql + getIncludeTypes()[i];
		    }
		    BITable<BObject> result = (BITable<BObject>)BOrd.make(bql)
		     .get(target);

		    try (TableCursor<BObject> cursor = result.cursor()) {
		      ArrayList<BOrd> ords = new ArrayList<BOrd>();
		      Column colPath = result.getColumns().get(0);
		      BOrd ord;
		      boolean lock = false;
		      int skipCounter = 0;
		      // The skip counter only lines up when each component's descendants follow it
		      // directly in the query result. Example: an equipment with three children, one a
		      // folder with two children, sets the counter to 4 and then 3 in the same pass; the
		      // folder adds 2 and takes 1 (4), and the last four rows bring it down to 0.
		      while (cursor.next()) {
		        ord = BOrd.make(cursor.cell(colPath).toString());
		        try {
		          BNanoBaseComponent temp = (BNanoBaseComponent) ord.resolve(target).getComponent();
		          // Extension rows never become rows and never touch the counter.
		          if (temp instanceof BNanoExtension)
		            continue;
		          if (skipCounter == 0) {
		            if (temp instanceof BNanoEquipment) {
		              skipCounter = ((BNanoBaseComponent[]) temp.getChildren(BNanoBaseComponent.class)).length + 1;
		              // Lock keeps the same pass from adding the equipment's children a second
		              // time in the block below.
		              lock = true;
		            }
		            // A component that fails isGoodComponent is left out here, after the equipment
		            // check has already run.
		            if (!isGoodComponent(temp)) continue;
		            ords.add(ord);
		          }
		          if (skipCounter > 0) {
		            if (!lock && (temp instanceof BNanoFolder || temp instanceof BNanoEquipment))
		              skipCounter += ((BNanoBaseComponent[]) temp.getChildren(BNanoBaseComponent.class)).length;
		            skipCounter--;
		            lock = false;
		          }
		        }
		        catch (Exception ignoreBadOrd) {}
		      }
		      // All collected ords are resolved against the target in one batch, and those
		      // components become the rows.
		      BComponent[] res = new BatchResolve(ords.toArray(new BOrd[ords.size()])).resolve(target).getTargetComponents();
			return res;
		    }
		  }
		  


		
		/**
		 * Registers the target and the parent of each row, but only the first time each is seen;
		 * the map serves as a set of already registered components.
		 */
		private void subscribe(BComponent[] rows,BComponent target) {

			BAbstractManager mgr = getManager();
			Array<BComponent> list =new Array<BComponent>(BComponent.class);
			if(subscription.get(target) == null && target != null){
				list.add(target);
				subscription.put(target,target);
				
			}
	        for(int i = 0; i< rows.length;i++){
	        	BComponent p = (BComponent) rows[i].getParent();
	        	if(subscription.get(p) == null && p != null){
	        		list.add(p);
	        		subscription.put(p,p);
	        		
	        	}
	        }
	        
	        // Nothing is registered when every component was already subscribed.
	        if(list.size() == 0)return;
	        BComponent[] toSub = list.trim();
	        int depth = getSubscribeDepth();
  	        // All new components are registered in one call at the model's subscribe depth.
  	        mgr.registerForComponentEvents(toSub, depth);
			
		}
		
		// Components already registered for component events
		HashMap<BComponent,BComponent> subscription = new HashMap<BComponent,BComponent>();
		
    }
	
	// Renders manager table cells and shades the structural rows.
	public static class ServiceCellRenderer extends ComponentTableCellRenderer
	  {

		   private BAbstractManager mgr;
		   
		 	public ServiceCellRenderer(BAbstractManager manager) {
			  this.mgr = manager;
		  }

			public BBrush getBackground(Cell cell)
		    {
				BComponent row = ((BMgrTable)getTable()).getComponentAt(cell.row);
			    // Container and equipment rows get the theme's grid brush so they stand apart from
			    // point rows.
			    if(row.getType().is(BNanoContainer.TYPE) || row.getType().is(BNanoEquipment.TYPE)) return Theme.table().getGridBrush();
			    return super.getBackground(cell);
		      
		    }

		 
		/**
		 * The text comes from the matching manager column's display string in the manager's
		 * current context; no column, or any exception, gives an empty cell.
		 */
		public String getCellText(Cell cell)
	    {
			try{
				BComponent component = getComponentTable().getComponentModel().getComponentAt(cell.row);
			  MgrColumn col = ((BMgrTable)getTable()).columnIndexToMgrColumn(cell.column);

		      if (col != null) return col.toDisplayString(component, cell.value, mgr.getCurrentContext());
		      return "";
			}catch(Exception e){return "";}
	    } 
	
	  } 

	
}
