/*
 * Provides the local IO manager view. Its controller offers nine IO library types plus a point
 * folder for adding. Its model shows output, unit, status, number, and enabled columns under a
 * fixed title. Both inner classes extend BSharedManager's PointModel and PointController and are
 * bound to this manager through their constructors. Unlike the device manager, the constructor
 * sets no extColumnId.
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
 * Registered as the preferred agent on NanoComponent, the same registration the other point
 * managers use.
 */
@NiagaraType(
        agent = {
                @AgentOn( types="nE2Link:NanoComponent", defaultAgent = AgentOn.Preference.PREFERRED)
        }
)
public class BLocalIoManager
        extends BSharedManager
{

    // Only typeIdsList is initialized here. Other shared fields keep whatever defaults
    // BSharedManager gives them.
    public BLocalIoManager() {
      typeIdsList=new ArrayList<>();
  }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  // Shared runtime type used by getType.
  public static final Type TYPE = Sys.loadType(BLocalIoManager.class);
  
  /*@ Override Protected Methods Section Start @*/

  @Override
  protected MgrModel makeModel()
  {
    // The model is created for this manager instance and holds it for target lookups.
    return new LocalIOModel(this);
  }

  @Override
  protected MgrController makeController()
  {
    // The controller fills its library type list during construction.
    return new LocalIOController(this);
  }

  /*@ Override Protected Methods Section End @*/

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  class LocalIOController extends PointController {


    /**
     * Add types are set before createLibraryIdsList runs, because that call reads
     * typeNanoNameForAdd.
     */
    public LocalIOController(BPointManager manager) {
      super(manager);
      // Ten entries: nine Library.IO types followed by the core point folder.
      typeNanoNameForAdd = new String[]{"Library.IO.DigitalInput","Library.IO.DigitalOutput","Library.IO.AnalogOutput","Library.IO.DipSwitch","Library.IO.TriacOutput","Library.IO.UniversalInput","Library.IO.DigitalInputCounter","Library.IO.RotaryActuator","Library.IO.PressureInput","Library.Core.PointFolder"};
      // Runs after typeNanoNameForAdd is assigned, so the list is built from the types above.
      createLibraryIdsList();
    }

    
  }
  
  // Supplies the title and columns for the local IO table.
  class LocalIOModel extends PointModel {

    /**
     * Passes this manager through so the model shares its target.
     */
    public LocalIOModel(BLocalIoManager manager) {
      super(manager);
    }

    @Override
    protected String makeTableTitle() {
      // A fixed English string, whereas the device and Modbus managers use their type's display
      // name.
      return "Local IO Manager";
    }

    @Override
    protected MgrColumn[] makeColumns() {
      // The "Number" column reads the address property. The Unit, Status, and Enabled columns list
      // no plain toString fallback in their method chain.
      MgrColumn cols[] = new MgrColumn[]{
          new MgrColumn.Name(),
          new NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4),
          new NanoPropColumn("Unit", "units", "valueValueToString, valueToString", 1),
          new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4),
          new NanoPropColumn("Number", "address", "valueValueToString, valueToString, toString", 1),
          new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString", 1)
      };
      // A new array is built on each call.
      return cols;
    }
    
  }
  
}
