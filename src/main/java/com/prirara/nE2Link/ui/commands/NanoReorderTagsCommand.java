/*
 * Runs a manager command that lets the user reorder the tags of a nano component and stores each
 * tag's new position. It first checks the device extension's communication status and stops with
 * an error and a shell refresh unless the status ordinal is 0. Otherwise it opens a reorder pad in
 * an OK/Cancel dialog. On OK it writes each tag's index into its "web:order" property.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.ui.BTagReorderPad;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.mgr.MgrController;

public class NanoReorderTagsCommand extends MgrController.MgrCommand {
    private final BComponent component;

    public NanoReorderTagsCommand(BWidget owner, BComponent target) {
        super(owner, LEX, "WebOrderCommand");

        component = target;
    }

    @Override
    public String getName() {
        return LEX.get("WebOrderCommand", "Web Order");
    }

    @Override
    public int getFlags() {
        return 15;
    }

    @Override
    public CommandArtifact doInvoke() throws Exception {
        // Targets that are not nano base components do nothing, and the command returns no
        // artifact.
        if(!(component instanceof BNanoBaseComponent)) {
            return null;
        }

        BNe2DeviceExt ne2DeviceExt = ((BNanoBaseComponent) component).getNe2DeviceExt();
        // The extension is leased so that the config values read next are current.
        ne2DeviceExt.lease();
        var statusValue = ne2DeviceExt
                .getConfig()
                .getCommunicationSettings()
                .getStatus()
                .getOrdinal();
        // Any ordinal other than 0 counts as not connected. The refresh then runs, and the dialog
        // never opens.
        if(statusValue != 0) {
            BDialog.error(getOwner(), LEX.get("deviceStatus.warning.notconnected"));
            ((BWbShell) (Object) getShell()).getRefreshCommand().invoke();
            return null;
        }

        String title = LEX.get("WebOrderTitle");
        BTagReorderPad pad = new BTagReorderPad(component);

        // 3 = OK and Cancel buttons, 2 = Cancel pressed
        int r = BDialog.open(getOwner(), title, pad, 3);
        // Cancel leaves every order property untouched.
        if (r == 2) {
            return null;
        }

        var newOrder = pad.newOrder();
        // Each tag's position in the returned array becomes its order value. For example, the
        // third tag gets BInteger 2. Tags without the escaped "web:order" slot are skipped, so the
        // remaining values can have gaps.
        for(int i = 0; i < newOrder.length; ++i) {
            Property prop = newOrder[i].getProperty(SlotPath.escape("web:order"));
            if (prop != null) {
                newOrder[i].set(prop, BInteger.make(i));
            }
        }

        return null;
    }

    protected static final Lexicon LEX = Lexicon.make(NanoReorderTagsCommand.class);
}
