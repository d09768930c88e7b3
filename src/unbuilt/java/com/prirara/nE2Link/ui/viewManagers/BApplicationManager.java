/*
 * Workbench manager view, preferred on nano containers, that lists application components in a
 * table and edits them. The constructor fills BSharedManager's add-type fields before the model
 * and controller are made. The model fixes the folder type, the type for new rows and the columns,
 * while the controller ties the Edit command to the current selection.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;
import com.prirara.nE2Link.BNanoContainer;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BApplicationManager
 *
 */
@NiagaraType(
  agent = @AgentOn(
    types = "nE2Link:NanoContainer",
    defaultAgent = AgentOn.Preference.PREFERRED
  )
)
public class BApplicationManager extends BSharedManager
{
  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BApplicationManager.class);

  //endregion Type

  public BApplicationManager()
  {
    typeIdsList = new ArrayList<>();
    // Only one type name is offered for adding.
    typeNanoNameForAdd = new String[] {"Library.Core.Application"};
  }
  
 ///////////////////////////////////////////////////////////////////////
 // Models & Controllers 
 ///////////////////////////////////////////////////////////////////////

  @Override
  protected MgrModel makeModel() { return new ApplicationModel( this ); }

  @Override
  protected MgrController makeController() { return new AppliationController( this ); }

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////

  /**
   * Controller of the application manager
   */
  class AppliationController extends PointController
  {
    public AppliationController(BPointManager manager)
    {
      super(manager);
      // Runs after super(manager), so the inherited controller state exists first.
      createLibraryIdsList();
    }

    public void updateCommands()
    {
      super.updateCommands();
      BComponent[] sel = getSelectedComponents();
      // Recomputed each time the base class updates its commands, so Edit can be used only while a
      // row is selected.
      edit.setEnabled(sel.length > 0);
    }
    public CommandArtifact doEdit(Context cx)
      throws Exception
    {
      BComponent[] sel = getSelectedComponents();
      if (sel.length == 0) return null;
      
      // One MgrEdit gets a row for each selected component, all preselected, so several components
      // are edited in one dialog; for example, three selected rows give a three-row edit.
      MgrEdit edit = makeEdit(this.edit.getLabel());
      
      for(int i=0; i<sel.length; ++i)
        edit.addRow(sel[i]);  
      edit.setSelectAll(true);  
      
      return edit.invoke(cx);
    } 
  }

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  /**
   * Model of the application manager
   */
  class ApplicationModel extends PointModel
  {
    public ApplicationModel(BApplicationManager manager)
    {
      super( manager );
      // Sets the folder type the inherited point model uses to nano containers.
      pointFolderType = BNanoContainer.TYPE;
    }

    /**
     * Uses the display name of this manager's type, with no context.
     */
    protected String makeTableTitle() { return BApplicationManager.TYPE.getDisplayName(null); }

    public Type getBaseNewType() { return BNanoApplication.TYPE; }
    protected MgrColumn[] makeColumns()
    {
      // Each NanoPropColumn gets a header, a property name, a string argument and a number, each
      // passed as given.
      return new MgrColumn[] 
             {
               new MgrColumn.Name(),
               new NanoPropColumn
                   ("Status", "status", "toString",
                     4),
               new NanoPropColumn
                   ("Scan Period", "scanPeriod", "valueValueToString, valueToString",
                     1),
               new NanoPropColumn
                   ("Scan Time", "scanTime", "valueValueToString, valueToString",
                       4),
               new NanoPropColumn
                   ("Enabled", "enabled", "valueToString",
                       1),
             };
    }
  }

}
