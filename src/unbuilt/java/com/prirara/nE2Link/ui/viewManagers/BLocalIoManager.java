/*
 * Manager view for the local inputs and outputs of a Nano component. The constructor puts nine IO
 * library names into the add type list, and the controller builds the library id list when it is
 * created. The model shows name, out, unit, status, number and enabled columns under a fixed title
 * and uses BNanoContainer for folders.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoContainer;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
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

public class BLocalIoManager
        extends BSharedManager {

    /*-
     class BLocalIoManager
     {
     }
     -*/

    public BLocalIoManager()
    {
        super();
        this.typeIdsList = new ArrayList<>();

        // typeNanoNameForAdd is the same static field that BDeviceManager sets through
        // BSharedManager. Building this manager therefore replaces whatever list another manager
        // set before it.
        this.typeNanoNameForAdd = new String[]
                {
                        "Library.IO.DigitalInput",
                        "Library.IO.DigitalOutput",
                        "Library.IO.AnalogOutput",
                        "Library.IO.DipSwitch",
                        "Library.IO.TriacOutput",
                        "Library.IO.UniversalInput",
                        "Library.IO.DigitalInputCounter",
                        "Library.IO.RotaryActuator",
                        "Library.IO.PressureInput"
                };
    }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BLocalIoManager.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    protected MgrModel makeModel()
    {
        return new LocalIOModel(this);
    }

    @Override
    protected MgrController makeController()
    {
        return new LocalIOController(this);
    }

    class LocalIOController
            extends PointController {
        public LocalIOController(BPointManager manager) {
            super(manager);

           // The only step this controller adds to the inherited one is the createLibraryIdsList
           // call.
           createLibraryIdsList();
        }


    }

    class LocalIOModel
            extends PointModel
    {
        public LocalIOModel(BLocalIoManager manager)
        {
            super(manager);
            // The folder type used by the inherited point model is BNanoContainer.
            pointFolderType = BNanoContainer.TYPE;
        }

        @Override
        protected String makeTableTitle()
        {
            // The title is a fixed string, not a type display name as in the other managers.
            return "Local IO Manager";
        }

        @Override
        protected MgrColumn[] makeColumns() {
            // The Number column is bound to the address property and the Unit column to units.
            return new MgrColumn[]{
                    new MgrColumn.Name(),
                    new NanoPropColumn("Out", "out", "valueValueToString, valueToString, toString", 4),
                    new NanoPropColumn("Unit", "units", "valueValueToString, valueToString", 1),
                    new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4),
                    new NanoPropColumn("Number", "address", "valueValueToString, valueToString, toString", 1),
                    new NanoPropColumn("Enabled", "enabled", "valueValueToString, valueToString", 1)
            };
        }
    }
}
