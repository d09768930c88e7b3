/*
 * Shows a modal dialog of restore options and keeps the user's choices for later reading. prompt
 * builds the form and blocks in open. It then copies every checkbox state into the selected array,
 * which getSelected returns. Before prompt runs, getSelected returns the preset defaults.
 */
package com.prirara.nE2Link.ui;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType
public class BNanoRestoreDialog extends BDialog {

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoRestoreDialog.class);

    /**
     * Lays the form out in one column, then returns whatever open returns without change. The
     * checkbox states are read only after open comes back.
     */
    public int prompt(BWidget parent, String title) {
        BGridPane g = new BGridPane(1);

        g.add("lbl0", new BLabel(LEX.get("NanoBackupManager.messageChooseRestoreOptions")));
        // Applications, networks, services and system are always restored
        BCheckBox apps;
        g.add("c0", apps = new BCheckBox(LEX.get("NanoBackupManager.applications"), true), null);
        // Disabling the box keeps it checked, so index 0 of selected is always true after prompt.
        // The same holds for the next three boxes.
        apps.setEnabled(false);

        BCheckBox networks;
        g.add("c1", networks = new BCheckBox(LEX.get("NanoBackupManager.networks"), true), null);
        networks.setEnabled(false);
        BCheckBox services;
        g.add("c2", services = new BCheckBox(LEX.get("NanoBackupManager.services"), true), null);
        services.setEnabled(false);
        BCheckBox system;
        g.add("c3", system = new BCheckBox(LEX.get("NanoBackupManager.system"), true), null);
        system.setEnabled(false);

        BGridPane g1;
        g1 = new BGridPane(2);
        // The blank label fills the first cell of the two-column row, so the IP configuration box
        // sits indented below the four fixed boxes.
        g1.add("lbl1", new BLabel("        "));
        BCheckBox ipConfig;
        g1.add("c4", ipConfig = new BCheckBox(LEX.get("NanoBackupManager.configuration"), false));
        g.add("ip", g1, null);


        g.add("lbl2", new BLabel("\n"));

        int ret = open(parent, title, g, 3, QUESTION_ICON);

        // Order is applications, networks, services, system, IP configuration. Only index 4 can
        // differ from the defaults.
        selected = new boolean[]{apps.getSelected(), networks.getSelected(), services.getSelected(), system.getSelected(), ipConfig.getSelected()};
        return ret;
    }

    public boolean[] getSelected() {
        return selected;
    }

    /**
     * Defaults use the same order as prompt and are returned if getSelected is called before
     * prompt.
     */
    private boolean[] selected = {true, true, true, true, false};
    /// /////////////////////////////////////////////////////////////////
// Fields
/// /////////////////////////////////////////////////////////////////
    protected static Lexicon LEX = Lexicon.make(BNanoRestoreDialog.class);

}
