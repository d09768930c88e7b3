/*
 * Provides the Modbus point manager view. Its controller offers four Modbus point library types
 * plus a point folder for adding. Its model shows out, status, address, polling mode, and enabled
 * columns under the type's display name. Both inner classes extend BSharedManager's
 * PointController and PointModel and are tied to this manager through their constructors. The
 * constructor only sets up the type-id list that the controller fills.
 */
package com.prirara.nE2Link.ui.viewManagers;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * Registered as the preferred agent for NanoComponent, like the device and local IO managers.
 */
@NiagaraType(
        agent = {
                @AgentOn( types="nE2Link:NanoComponent", defaultAgent = AgentOn.Preference.PREFERRED)
        }
)
public class BModbusPointManager
        extends BSharedManager
{

    // Creates an empty typeIdsList per instance, to be filled when the controller runs
    // createLibraryIdsList.
    public BModbusPointManager()
    {
        typeIdsList=new ArrayList<>();
    }
  
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  // Shared runtime type returned by getType.
  public static final Type TYPE = Sys.loadType(BModbusPointManager.class);
  
  /*@ Override Protected Methods Section Start @*/

  @Override
  protected MgrModel makeModel()
  {
    // The model is bound to this manager for target access.
    return new ModbusPointModel(this);
  }

  @Override
  protected MgrController makeController()
  {
    // The controller's constructor prepares its add-type list right away.
    return new ModbusPointController(this);
  }

  /*@ Override Protected Methods Section End @*/

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


  class ModbusPointController extends PointController {

    /**
     * Accepts the BPointManager supertype, as the inherited controller constructor requires.
     */
    public ModbusPointController( BPointManager manager ) {
      super( manager );
      // Five entries: analog, string, binary, and multistate Modbus points, then the core point
      // folder.
      typeNanoNameForAdd = new String[]{"Library.Modbus.AnalogPoint","Library.Modbus.StringPoint","Library.Modbus.BinaryPoint","Library.Modbus.MultistatePoint","Library.Core.PointFolder"};
      // Must follow the assignment above, because it reads typeNanoNameForAdd.
      createLibraryIdsList();
    }

  }


  // Defines the Modbus point table's title and columns.
  class ModbusPointModel extends PointModel {

    /**
     * Passes the manager up so the shared model logic can use it.
     */
    public ModbusPointModel( BModbusPointManager manager ) {
      super( manager );
    }

    protected String makeTableTitle() {
      // The title comes from this class's type display name, with no context.
      return TYPE.getDisplayName( null );
    }

    /**
     * Every column except Name and Status lists the full method chain, ending with toString.
     * Status omits toString.
     */
    protected MgrColumn[] makeColumns() {
      MgrColumn cols[] = new MgrColumn[]
         {
            new MgrColumn.Name(),
            new NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4 ),
            new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4 ),
            new NanoPropColumn("Address", "address", "valueValueToString, valueToString, toString", 1 ),        
            new NanoPropColumn("Polling Mode", "pollingMode", "valueValueToString, valueToString, toString", 1 ),
            new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 1 )
          };
      // A new array is built on each call.
      return cols;
    }

  }
  
}
