/*
 * Acts as the preferred manager view on NanoContainer and lists only its BNanoApplication
 * children. The constructor sets a single library name for adding, and the controller calls
 * createLibraryIdsList when it is created. The controller enables Edit whenever rows are selected
 * and opens a batch edit of them. On a double click it navigates into an application instead of
 * running the default action. The model fixes the table title, the base and included type, and the
 * columns shown.
 */
package com.prirara.nE2Link.ui.viewManagers;

import com.prirara.nE2Link.BNanoApplication;

import java.util.ArrayList;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(agent = @AgentOn(types = {"nE2Link:NanoContainer"}, defaultAgent = AgentOn.Preference.PREFERRED))
public class BApplicationManager extends BSharedManager {

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BApplicationManager.class);

    /* ------------------------------------------------------------
     *  Constructor
     * ------------------------------------------------------------ */

    public BApplicationManager() {
        super();
        typeIdsList = new ArrayList<>();
        typeNanoNameForAdd = new String[]{
                "Library.Core.Application"
        };
    }

    /* ------------------------------------------------------------
     *  Makes
     * ------------------------------------------------------------ */

    protected MgrModel makeModel() {
        return new ApplicationModel(this);
    }

    protected MgrController makeController() {
        return new AppliationController(this);
    }

    /* ------------------------------------------------------------
     *  Controller
     * ------------------------------------------------------------ */

    class AppliationController extends PointController {

        public AppliationController(BPointManager manager) {
            super(manager);
            // Builds the library id list at controller construction, after the manager constructor
            // has set typeNanoNameForAdd.
            createLibraryIdsList();
        }

        public void updateCommands() {
            super.updateCommands();

            // update with local commands
            BComponent[] sel = getSelectedComponents();
            // Runs after the superclass update, so this rule sets the final state: Edit is enabled
            // only while at least one component is selected.
            edit.setEnabled(sel.length > 0);
        }

        /**
         * Returns null without opening anything when the selection is empty. Otherwise it adds
         * each selected component as a row, preselects all rows and invokes the edit with the
         * caller's context.
         */
        public CommandArtifact doEdit(Context cx) throws Exception {
            BComponent[] sel = getSelectedComponents();
            if (sel.length == 0) {
                return null;
            }
            // The local variable edit shadows the command field, so this.edit is used to reuse the
            // command's label.
            MgrEdit edit = makeEdit(this.edit.getLabel());
            for (int i = 0; i < sel.length; ++i) {
                edit.addRow(sel[i]);
            }
            // Preselecting every row means values changed in the dialog apply to all the selected
            // components.
            edit.setSelectAll(true);
            return edit.invoke(cx);
        }
        @Override
        public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
        {
            BComponent comp = getTable().getComponentAt(row);



            BWbShell shell = getManager().getWbShell();
            // Hyperlinks to the component's nav ord only when the row holds a BNanoApplication and
            // a shell exists; a null component or a missing shell falls back to the default
            // double-click handling.
            if((comp != null) && (comp.getType().is(BNanoApplication.TYPE)) && (shell != null))
                shell.hyperlink(new HyperlinkInfo(comp.getNavOrd(), event));
            else
                super.cellDoubleClicked(table, event, row, col);
        }
    }

    /* ------------------------------------------------------------
     *  Model
     * ------------------------------------------------------------ */

    class ApplicationModel extends PointModel {

        public ApplicationModel(BApplicationManager manager) {
            super(manager);
        }

        protected String makeTableTitle() {
            // Titles the table with this manager type's display name, read with a null context.
            return BApplicationManager.TYPE.getDisplayName(null);
        }

        public Type getBaseNewType() {
            return BNanoApplication.TYPE;
        }

        /**
         * Limits table rows to BNanoApplication components.
         */
        public Type[] getIncludeTypes() {
            return new Type[]{BNanoApplication.TYPE};
        }

        protected MgrColumn[] makeColumns() {
            // Each NanoPropColumn gets a header, a property name and a comma-separated string of
            // method names; the trailing number is passed on as given.
            return new MgrColumn[] {
                    new MgrColumn.Name(),
                    new NanoPropColumn("Status", "status", "toString", 4),
                    new NanoPropColumn("Scan Period", "scanPeriod", "valueValueToString, valueToString", 1),
                    new NanoPropColumn("Scan Time", "scanTime", "valueValueToString, valueToString", 4),
                    new NanoPropColumn("Enabled", "enabled", "valueToString", 1),
            };
        }
    }
}
