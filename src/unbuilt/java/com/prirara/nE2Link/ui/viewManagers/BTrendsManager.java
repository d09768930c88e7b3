/*
 * A Workbench manager view that lists trend-related Nano components, either under a device's
 * Applications component or under one equipment. Loading the model resolves a starting component
 * and runs a BQL query for the slot paths of the included types. It filters those rows with a skip
 * counter and batch-resolves the kept ords. It then keeps only operator-readable rows and
 * registers for events on their parents. The controller disables the New command's flags, and its
 * double-click handler drills into equipment or hyperlinks elsewhere. A map kept on the model
 * remembers which components are already registered, so repeated loads do not register them again.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.BNanoContainer;
import com.prirara.nE2Link.BNanoEquipment;
import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.BNanoFolder;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.driver.ui.point.BPointManager;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.ComponentTableModel;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderController;

@NiagaraType(
  agent = @AgentOn(
          types = { "nE2Link:NanoComponent" },
          defaultAgent = AgentOn.Preference.PREFERRED
  )
)
public class BTrendsManager extends BSharedManager
{
  /*-
  class BTrendsManager_ {
  declared_types:
    - BTrendsManager extends BSharedManager
  }
  -*/

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/





  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BTrendsManager.class);
  public BTrendsManager() {
    typeIdsList = new ArrayList<String>();
    typeNanoNameForAdd = new String[0];
  }

  @Override
  protected MgrModel makeModel()
  {
    return new TrendsModel(this);
  }

  @Override
  protected MgrController makeController()
  {
    return new TrendController(this);
  }

  class TrendController extends PointController
  {
    public TrendController(BPointManager manager)
    {
      super(manager);
      newCommand.setFlags(0);
      clearTrendsData = new MgrController.MgrCommand(manager, "Clear Data Trends");
    }

    public final MgrCommand clearTrendsData;

    /**
     * Equipment rows reload this same model with the equipment as target, which lists its trends.
     * Application rows do nothing, and any other component is opened through the shell by its nav
     * ord. Without a shell, nothing happens.
     */
    @Override
    public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col){
      BComponent component = table.getComponentAt(row);
      BWbShell shell = table.getManager().getWbShell();
      if( shell != null ) {
        if (component instanceof BNanoEquipment) {
          table.getManager().getModel().load(component);
        }
        else if (!(component instanceof BNanoApplication)){
          shell.hyperlink(new HyperlinkInfo(component.getNavOrd(), event));
        }
      }
    }
  }

  class TrendsModel extends PointModel
  {
    public TrendsModel(BTrendsManager manager)
    {
      super(manager);
      pointFolderType = BNanoContainer.TYPE;
    }

    /**
     * Besides naming the listed types, this array forms the from clause of the query in
     * resolveDeep, with each Type appended in its string form.
     */
    public Type[] getIncludeTypes()
    {
      return new Type[]{BNanoBaseComponent.TYPE, BNanoEquipment.TYPE, BNanoApplication.TYPE };
    }

    protected String makeTableTitle()
    {
      return BTrendsManager.TYPE.getDisplayName((Context) null);
    }

    @Override
    public boolean accept(BComponent component)
    {
      // Every component is accepted, so in load the operator-read permission check is the filter
      // that actually drops rows.
      return true;
    }

    @Override
    protected MgrColumn[] makeColumns()
    {
      return new MgrColumn[]{
        new NanoPropColumn("Name", "nanoName", "valueValueToString, valueToString, toString", 1, true),
        new NanoPropColumn("Trend Name", "trendName", "valueToString", "Library\\.Trends\\.Trend", 4),
        new NanoPropColumn("Status", "trendStatus", "valueValueToString, valueToString", "Library\\.Trends\\.Trend", 4),
        new NanoPropColumn("Enabled", "enabled", "valueToString", "Library\\.Trends\\.Trend", 1),
        new NanoPropColumn("Sampling Mode", "samplingMode", "valueValueToString, valueToString, toString", "Library\\.Trends\\.Trend", 1),
        new NanoPropColumn("Expose on Bacnet", "expose", "valueToString", "Library\\.BACnet\\.BacnetTrendLog", 1),
        new NanoPropColumn("Bacnet Object id", "objectId", "valueToString", "Library\\.BACnet\\.BacnetTrendLog", 4),
        new NanoPropColumn("Stop When Full", "stopWhenFull", "valueToString", "Library\\.Trends\\.Trend", 1),
        new NanoPropColumn("Sampling Interval", "samplingInterval", "valueToString", "Library\\.Trends\\.Trend", 3),
        new NanoPropColumn("Deadband", "deadband", "valueToString", "Library\\.Trends\\.Trend", 3)

      };
    }

    @Override
    public void load(BComponent target)
    {
      Array<BComponent> accepted = new Array<BComponent>(BComponent.class);
      ComponentTableModel table = getTable().getComponentModel();
      getTable().setCellRenderer( new BConfigurationDataServiceManager.ServiceCellRenderer(getManager()) );
      ((FolderController)getManager().getController()).allDescendants.setSelected(true);
      BNanoBaseComponent baseComponent;
      // For a non-equipment target, the listing starts at the component named "Applications" in
      // the target's device extension. Its ord is resolved again against the manager's current
      // value.
      if(!(target instanceof BNanoEquipment)) {
        baseComponent = (BNanoBaseComponent)((BNanoBaseComponent)target).getNe2DeviceExt().getNanoComponentByName(BString.make("Applications"));
        baseComponent = (BNanoBaseComponent)baseComponent.getOrdInSpace().get(getManager().getCurrentValue());
      }
      else {
        // Equipment targets switch the folder type to equipment and list the equipment itself.
        pointFolderType = BNanoEquipment.TYPE;
        baseComponent = (BNanoBaseComponent)target;
      }

      BComponent[] rowsTable = resolveDeep(baseComponent);

      for(int i = 0; i < rowsTable.length; i++)
      {
        if(accept(rowsTable[i])) {
          if(rowsTable[i].getPermissions(getManager().getCurrentContext()).hasOperatorRead()) {
            accepted.add(rowsTable[i]);
          }
        }
      }
      // Only rows the current user can read at operator level remain, trimmed into an exact-size
      // array.
      rowsTable = (BComponent[])accepted.trim();
      subscribe(rowsTable, baseComponent);
      // Any selection is cleared before the new rows replace the old ones.
      getTable().getSelection().deselectAll();
      table.setRows(rowsTable);
    }

    /**
     * Applications and equipment always pass. A plain component passes only if one of its child
     * components has a name containing "Trend", matched case-sensitively. Any other type defers to
     * the inherited check.
     */
    protected boolean isGoodComponent(BNanoBaseComponent temp) {

      if(temp instanceof BNanoApplication)
        return true;
      if(temp instanceof BNanoEquipment)
        return true;

      if(temp instanceof BNanoComponent)
      {
        BComponent []  extensions = temp.getChildComponents();
        for(int i = 0; i < extensions.length; i++)
        {
          // trend extensions are recognized by their name
          if(extensions[i].getName().contains("Trend"))
            return true;
        }
        return false;
      }

      return super.isGoodComponent(temp);
    }

    /**
     * With three include types the query reads "bql:select slotPath from A, B, C", evaluated
     * relative to the target.
     */
    private BComponent[] resolveDeep(BComponent target) {
      String bql = "bql:select slotPath from ";
      for (int i = 0; i < getIncludeTypes().length; i++) {
        if (i > 0) bql += ", ";
        bql += getIncludeTypes()[i];
      }
      BITable<BObject> result = (BITable<BObject>) BOrd.make(bql).get(target);
      try (TableCursor<BObject> cursor = result.cursor()) {
        ArrayList<BOrd> ords = new ArrayList<>();
        Column colPath = result.getColumns().get(0);
        int skipCounter = 0;
        boolean lock = false;
        while (cursor.next()) {
          // Each cell of the first column is a slot path, turned into an ord and resolved against
          // the target.
          BOrd ord = BOrd.make(cursor.cell(colPath).toString());
          try {
            BNanoBaseComponent temp = (BNanoBaseComponent) ord.resolve(target).getComponent();
            // Extensions are skipped before any counting, so they never use up the skip counter.
            if(temp instanceof BNanoExtension){
              continue;
            }
            else if(skipCounter == 0){
              if(temp instanceof BNanoEquipment){
                skipCounter = temp.getChildren(BNanoBaseComponent.class).length + 1;
                lock = true;
              }
              if(isGoodComponent(temp)){
                ords.add(ord);
              }
              else continue;
            }
            if(skipCounter > 0 ){
              if(!lock){
                if(temp instanceof BNanoFolder || temp instanceof BNanoEquipment){
                  skipCounter += temp.getChildren(BNanoBaseComponent.class).length ;
                }
              }
              skipCounter--;
              lock = false;
            }
          } catch (Exception e) {}
        }
        // All kept ords are resolved in one batch against the target, giving the components used
        // as table rows.
        BComponent[] res = new BatchResolve(ords.toArray(new BOrd[ords.size()])).resolve(target).getTargetComponents();
        return res;
      }
    }

    /**
     * Registers the target and each row's parent at most once across loads, using the map below as
     * a set. Parents shared by several rows are listed only once.
     */
    private void subscribe(BComponent[] rows, BComponent target)
    {
      BAbstractManager mgr = getManager();
      Array<BComponent> list = new Array<BComponent>(BComponent.class);

      if (subscription.get(target) == null && target != null) {
        list.add(target);
        subscription.put(target, target);
      }

      for (int i = 0; i < rows.length; i++) {
        BComponent p = (BComponent) rows[i].getParent();
        if (subscription.get(p) == null && p != null) {
          list.add(p);
          subscription.put(p, p);
        }
      }

      // When every candidate is already registered, no registration call is made.
      if (list.size() == 0) return;

      BComponent[] toSub = (BComponent[]) list.trim();

      int depth = getSubscribeDepth();

      mgr.registerForComponentEvents(toSub, depth);
    }

    /**
     * Lives as long as the model, so components registered by one load stay recorded for later
     * loads.
     */
    HashMap< BComponent, BComponent> subscription = new HashMap<>();
  }
}
