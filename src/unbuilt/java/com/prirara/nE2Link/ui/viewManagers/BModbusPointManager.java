/*
 * Manager view for Modbus points under a Nano component. The constructor fills the add type list
 * with the analog, string, binary and multistate Modbus point library names, and the controller
 * builds the library id list when it is created. The model shows name, out, status, address,
 * polling mode and enabled columns. It titles the table with this type's display name and uses
 * BNanoContainer for folders.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoContainer;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(
        agent = @AgentOn(
                types = {"nE2Link:NanoComponent"},
                defaultAgent = AgentOn.Preference.PREFERRED
        )
)
public class BModbusPointManager
        extends BSharedManager
{
    /*-

     class BModbusPointManager
     {
     }

     -*/

    public BModbusPointManager()
    {
        super();
        this.typeIdsList = new ArrayList<>();

        // This overwrites the static add type list shared with the other BSharedManager views, so
        // the most recently constructed manager decides its contents.
        this.typeNanoNameForAdd = new String[]
                {
                        "Library.Modbus.AnalogPoint",
                        "Library.Modbus.StringPoint",
                        "Library.Modbus.BinaryPoint",
                        "Library.Modbus.MultistatePoint",
                };
    }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BModbusPointManager.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


    @Override
    protected MgrModel makeModel()
    {
        return new ModbusPointModel(this);
    }

    @Override
    protected MgrController makeController()
    {
        return new ModbusPointController(this);
    }

    class ModbusPointController
            extends PointController {
        public ModbusPointController(BPointManager manager) {
            super(manager);

           // createLibraryIdsList is the only step added to the inherited controller.
           createLibraryIdsList();
        }
    }

    class ModbusPointModel
            extends PointModel
    {
        public ModbusPointModel(BModbusPointManager manager)
        {
            super(manager);
            // The folder type used by the inherited point model is BNanoContainer.
            pointFolderType = BNanoContainer.TYPE;
        }

        @Override
        protected String makeTableTitle()
        {
            // The title comes from this manager's own type display name.
            return BModbusPointManager.TYPE.getDisplayName((Context)null);
        }

        @Override
        protected MgrColumn[] makeColumns() {
            // Status passes a shorter list without toString, while the other property columns use
            // the full three-part list.
            return new MgrColumn[]{
                    new MgrColumn.Name(),
                    new NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4),
                    new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4),
                    new NanoPropColumn("Address", "address", "valueValueToString, valueToString, toString", 1),
                    new NanoPropColumn("Polling Mode", "pollingMode", "valueValueToString, valueToString, toString", 1),
                    new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString, toString", 1)
            };
        }
    }
}
