/*
 * Workbench manager view, preferred on nano components, that lists network components with status,
 * interface and enabled columns. The constructor sets BSharedManager's add-type fields for one
 * network type name. The model sets the folder type and the columns, and the controller turns a
 * double-click on a row into navigation to that row's component.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoContainer;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BBacnetNetworkManager
 *
 */
@NiagaraType(
  agent = @AgentOn(
    types = "nE2Link:NanoComponent",
    defaultAgent = AgentOn.Preference.PREFERRED
  )
)
public class BBacnetNetworkManager extends BSharedManager
{
  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetNetworkManager.class);

  //endregion Type

  public BBacnetNetworkManager()
  {
    typeIdsList = new ArrayList<>();
    // Only one type name is offered for adding.
    typeNanoNameForAdd = new String[] {"Library.Core.Network"};
  }
  
 ///////////////////////////////////////////////////////////////////////
 // Models & Controllers 
 ///////////////////////////////////////////////////////////////////////

  @Override
  protected MgrModel makeModel() { return new NetworkModel( this ); }

  @Override
  protected MgrController makeController() { return new NetworkController( this ); }

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////

  /**
   * Controller of the network manager
   */
  class NetworkController extends PointController
  {
    public NetworkController(BPointManager manager)
    {
      super(manager);
      // Runs after super(manager), so inherited controller state is in place first.
      createLibraryIdsList();
    }

    public void cellDoubleClicked(BMgrTable table,
                                  BMouseEvent event,
                                  int row, 
                                  int column)
    {
      // The clicked column is ignored, so every cell in a row opens the same component.
      BComponent comp = table.getComponentAt( row );
      BWbShell shell = getManager().getWbShell();
      // With no workbench shell the double-click does nothing; otherwise the shell follows the
      // component's nav ORD, and the mouse event goes along in the hyperlink info.
      if (shell != null) shell.hyperlink( new HyperlinkInfo( comp.getNavOrd(), event ) );
    }
  }

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  /**
   * Model of the network manager
   */
  class NetworkModel extends PointModel
  {
    public NetworkModel(BBacnetNetworkManager manager)
    {
      super( manager );
      // Uses the same folder type as the application manager's model: nano containers.
      pointFolderType = BNanoContainer.TYPE;
    }

    /**
     * The title is a fixed English string, not taken from the lexicon or from the type's display
     * name.
     */
    protected String makeTableTitle() { return "Network Manager"; }

    protected MgrColumn[] makeColumns()
    {
      // Here the Status column passes "valueValueToString, valueToString" where the application
      // manager passes "toString", and both Interface and Enabled pass "toString".
      return new MgrColumn[] { new MgrColumn.Name(),
                               new NanoPropColumn
                               ("Status", "status", "valueValueToString, valueToString",
                                4),
                               new NanoPropColumn
                               ("Interface", "interface", "toString",
                                 1),
                               new NanoPropColumn
                               ("Enabled", "enabled", "toString",
                                 1)
      };
    }
    
  }

}
