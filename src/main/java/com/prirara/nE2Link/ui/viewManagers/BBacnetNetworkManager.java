/*
 * Builds the workbench manager view, preferred on nano components, that shows network components
 * in a table with name, status, interface and enabled columns. The constructor sets the library
 * names that can be added to the single core network entry. The controller turns those names into
 * type ids by calling createLibraryIdsList when it is constructed.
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

@NiagaraType(
        agent = @AgentOn(
                types = {"nE2Link:NanoComponent"},
                defaultAgent = AgentOn.Preference.PREFERRED
        )
)

public class BBacnetNetworkManager extends BSharedManager {

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BBacnetNetworkManager.class);

    class NetworkController extends PointController{
        public NetworkController(BPointManager manager) {
            super(manager);
            // Builds the id list from whatever typeNanoNameForAdd holds when the controller is
            // created. That field is static in BSharedManager, so it holds the list from the last
            // manager that assigned it.
            createLibraryIdsList();
        }
    }

    class NetworkModel extends PointModel{
        public NetworkModel(BBacnetNetworkManager manager) {
            super(manager);
        }

        @Override
        protected String makeTableTitle() {
            return "Network Manager";
        }

        @Override
        protected MgrColumn[] makeColumns() {
            return new MgrColumn[]{
                    new MgrColumn.Name(),
                    new NanoPropColumn("Status","status","valueValueToString, valueToString", 4),
                    new NanoPropColumn("Interface","interface","toString", 1),
                    new NanoPropColumn("Enabled","enabled","toString", 1)
            };
        }
    }

    public BBacnetNetworkManager(){
        typeIdsList  = new ArrayList<>();
        // Only this library name is offered for adding. Because the field is shared, assigning it
        // here replaces any list another manager set.
        typeNanoNameForAdd = new String[] {
                "Library.Core.Network"
        };
    };

    @Override
    protected MgrModel makeModel() { return new NetworkModel(this);}

    @Override
    protected MgrController makeController() {
        return new NetworkController(this);
    }

}
