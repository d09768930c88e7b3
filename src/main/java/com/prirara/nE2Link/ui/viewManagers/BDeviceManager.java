/*
 * Provides the device manager view for nE2Link components. It pairs a model that defines the table
 * columns with a controller that lists which library types can be added. Both are inner classes of
 * BSharedManager's PointModel and PointController, and each keeps a reference to this manager. The
 * constructor prepares the type-id list and the Exts column index that the shared base uses.
 */
package com.prirara.nE2Link.ui.viewManagers;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BImage;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/**
 * BDeviceManager lists devices with columns:
 *   Name, Exts, Status, Address, Enabled.
 */

@NiagaraType(
	agent = {
		@AgentOn( types="nE2Link:NanoComponent", defaultAgent = AgentOn.Preference.PREFERRED)
	}
)
public class BDeviceManager
      extends BSharedManager
{
      // Each instance gets its own empty typeIdsList, which the controller's createLibraryIdsList
      // is expected to fill. extColumnId is 1, which is the index of the Exts column in
      // makeColumns, with Name at index 0.
      public BDeviceManager()
      {
         typeIdsList=new ArrayList<>();
         extColumnId = 1;
      }
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  // Shared runtime type, returned by getType.
  public static final Type TYPE = Sys.loadType(BDeviceManager.class);
  
  /*@ Override Protected Methods Section Start @*/

  @Override
  protected MgrModel makeModel()
  {
    // Passes this manager so the model can reach its target and the manager's fields.
    return new DeviceModel(this);
  }

  @Override
  protected MgrController makeController()
  {
    // The controller sets up its add-type list in its own constructor, so the list is ready as
    // soon as this returns.
    return new NetworkController(this);
  }

  /*@ Override Protected Methods Section End @*/

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  class NetworkController extends PointController {

    /**
     * Takes BPointManager, the BSharedManager supertype, so the inherited PointController
     * constructor can accept it.
     */
    public NetworkController( BPointManager manager ) {
      super( manager );
      // Two library types are offered for adding here: a Modbus device and a device folder.
      typeNanoNameForAdd = new String[]{"Library.Modbus.Device","Library.Core.DeviceFolder"};
      // Must run after the assignment above so it reads this manager's type names instead of any
      // the superclass set.
      createLibraryIdsList();
    }

  }


  class DeviceModel extends PointModel {

    /**
     * Takes the concrete manager type. It still relies on the shared PointModel behaviour.
     */
    public DeviceModel( BDeviceManager manager ) {
      super( manager );
    }

    protected String makeTableTitle() {
      // The title is this class's type display name, looked up with a null context.
      return TYPE.getDisplayName(null);
    }

    protected MgrColumn[] makeColumns() {
      // Column order matters, because extColumnId in the constructor points at index 1 (Exts). The
      // Exts column carries an icon loaded from the module's resources.
      MgrColumn cols[] = new MgrColumn[]
              {
                      new MgrColumn.Name(),
                      new NanoExtCol("Exts", 4, BImage.make(("module://nE2Link/rc/icons/navOnly/points.png"))),
                      new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4),
                      new NanoPropColumn("Address", "address", "valueToString", 1),
                      new NanoPropColumn("Enabled", "enabled", "valueToString", 1)
              };
      // A new array is built on each call.
      return cols;
    }

  }


}
