/*
 * Manager view for Nano components that lists devices in a table with name, extensions, status,
 * address and enabled columns. Its controller sets the shared add type list to the Modbus device
 * library name and then builds the library id list. Double-clicking the Exts column opens the
 * row's component. The model uses the BNanoContainer folder type and takes its title from this
 * type's display name.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoContainer;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.gx.BImage;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(
        agent = @AgentOn(
                types = {"nE2Link:NanoComponent"},
                defaultAgent = AgentOn.Preference.PREFERRED
        )
)

public class BDeviceManager
        extends BSharedManager
{

    /*-
     class BDeviceManager
     {
     }

     -*/

    public BDeviceManager()
    {
        super();
        // typeIdsList starts empty for this manager.
        this.typeIdsList = new ArrayList<>();
    }

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDeviceManager.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    protected MgrModel makeModel()
    {
        return new DeviceModel(this);
    }

    @Override
    protected MgrController makeController()
    {
        return new NetworkController(this);
    }

    class NetworkController
            extends PointController {
        public NetworkController(BPointManager manager) {
            super(manager);

            // typeNanoNameForAdd is written through the BSharedManager class, so it is static and
            // shared by every manager. It has to be set before createLibraryIdsList, which runs
            // right after.
            BSharedManager.typeNanoNameForAdd = new String[]
                    {
                            "Library.Modbus.Device",
                    };
            createLibraryIdsList();
        }

        @Override
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
        {
            BComponent comp = ((BMgrTable)getTable()).getComponentAt(row);

            BWbShell shell = getManager().getWbShell();

            // Column 1 is Exts in this model. Double-clicking it on a row that has a component
            // hyperlinks the shell there, and any other cell falls back to the default behavior.
            if(comp != null && col == 1 && (shell != null))
            {
                shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
            }
            else
            {
                super.cellDoubleClicked(table, event, row, col);
            }
        }

    }

    class DeviceModel
            extends PointModel
    {
        public DeviceModel(BDeviceManager manager)
        {
            super(manager);
            pointFolderType = BNanoContainer.TYPE;
        }

        @Override
        protected String makeTableTitle()
        {
            return BDeviceManager.TYPE.getDisplayName((Context)null);
        }

        @Override protected MgrColumn[]makeColumns(){
            // The Address and Enabled columns pass only valueToString, and Status leaves out
            // toString, unlike the three-part lists used in the other managers.
            return new MgrColumn[]{
                    new MgrColumn.Name(),
                    new NanoExtCol("Exts", 4, BImage.make("module://nE2Link/rc/icons/navOnly/points.png")),
                    new NanoPropColumn("Status", "status", "valueValueToString, valueToString", 4),
                    new NanoPropColumn("Address", "address", "valueToString", 1),
                    new NanoPropColumn("Enabled", "enabled", "valueToString", 1)
            };
        }
    }

}
