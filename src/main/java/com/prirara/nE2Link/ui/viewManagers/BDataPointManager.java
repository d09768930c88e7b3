/*
 * Builds the column list for a Workbench manager view that is registered as an agent on nE2Link
 * container and component types. The view's base class calls getColumnsForView to get its columns.
 * Each call asks the target's device extension, through its software manager, whether the firmware
 * is newer than a fixed version string. It then returns one of two column arrays. The arrays are
 * the same except that the newer-firmware array adds a trailing Configuration Data column.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.ui.viewManagers.dataPoint.BNanoDataPointManagerBase;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * Lists two agent types, NanoContainer and NanoComponent, so this view can be offered on either.
 * Unlike the sibling managers, it is not marked as the preferred default agent.
 */
@NiagaraType(
        agent = {
                @AgentOn( types={"nE2Link:NanoContainer", "nE2Link:NanoComponent"}  )
        }
)
public class BDataPointManager extends BNanoDataPointManagerBase {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  // The type is loaded once when the class initializes, and getType returns that shared instance.
  public static final Type TYPE = Sys.loadType(BDataPointManager.class);
  
  /*@ Override Protected Methods Section Start @*/

  @Override
  protected MgrColumn[] getColumnsForView() {
    // Exactly one branch below assigns this array, so the method never returns null.
    MgrColumn cols[];
    // The cast requires the manager's target to be a BNanoBaseComponent, and any other target
    // throws ClassCastException. The version check runs on every call, so the column set follows
    // whatever the device reports at that moment.
    if (((BNanoBaseComponent) getTarget()).getNe2DeviceExt().getSoftwareManager().versionGreaterThan("1.7.0.9381")) {
      // Configuration Data column only for firmware newer than 1.7.0.9381
      cols = new MgrColumn[] {
              new MgrColumn.Name(),
              new BSharedManager.NanoPropColumn("Description", "description", "valueValueToString, valueToString, toString", 4),
              new BSharedManager.NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4),
              new BSharedManager.NanoPropColumn("Enabled", "enabled", "valueToString", 1),
              new BSharedManager.NanoPropColumn("Bacnet Expose", "expose", "valueToString", "Library\\.BACnet\\.Bacnet.*Point", 1),
              new BSharedManager.NanoPropColumn("Bacnet Object Id", "objectId", "valueToString", "Library\\.BACnet\\.Bacnet.*Point", 4),
              new BSharedManager.NanoPropColumn("Modbus Expose", "expose", "valueToString", "Library\\.Modbus\\.Modbus.*Point", 1),
              new BSharedManager.NanoPropColumn("Modbus Address", "address", "valueToString", "Library\\.Modbus\\.Modbus.*Point", 4),
              new BSharedManager.NanoConDataSerMgrColumnString("Configuration Data", 4)
      };
    }
    else {
      // The first eight columns are in the same order as in the newer branch, so a column keeps
      // its index in both branches. The protocol columns pass an extra pattern argument. The two
      // Expose columns share the property name "expose" and differ only in their label and
      // pattern. The trailing comma in the initializer is legal Java and adds no element.
      cols = new MgrColumn[] {
              new MgrColumn.Name(),
              new BSharedManager.NanoPropColumn("Description", "description", "valueValueToString, valueToString, toString", 4),
              new BSharedManager.NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4),
              new BSharedManager.NanoPropColumn("Enabled", "enabled", "valueToString", 1),
              new BSharedManager.NanoPropColumn("Bacnet Expose", "expose", "valueToString", "Library\\.BACnet\\.Bacnet.*Point", 1),
              new BSharedManager.NanoPropColumn("Bacnet Object Id", "objectId", "valueToString", "Library\\.BACnet\\.Bacnet.*Point", 4),
              new BSharedManager.NanoPropColumn("Modbus Expose", "expose", "valueToString", "Library\\.Modbus\\.Modbus.*Point", 1),
              new BSharedManager.NanoPropColumn("Modbus Address", "address", "valueToString", "Library\\.Modbus\\.Modbus.*Point", 4),
      };
    }
    // Returns a new array on each call, so callers never share column instances between builds.
    return cols;
  }

  /*@ Override Protected Methods Section End @*/

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
