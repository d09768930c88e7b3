/*
 * Asks the user to pick one version from a drop-down of the given strings. prompt fills the shared
 * list field through makeVersionsList and opens the dialog. It returns the chosen string only when
 * open returns 1, otherwise null.
 */
package com.prirara.nE2Link.ui;

import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType
public class BNanoSelectVersionDialog extends BDialog {

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoSelectVersionDialog.class);

    public String prompt(BWidget parent, String title, List<String> versions)  {
        int fieldLength = 48;
        BGridPane g = new BGridPane(2);
        g.add("lbl" + 0, new BLabel(lex.get("NanoSoftwareManager.messageSelectVersion")));
        g.add("fld", makeVersionsList(versions));
        int res = open(parent, title, g, 1, INFO_ICON);
        return (res == 1) ? (String) list.getSelectedItem() : null;
    }


    /**
     * Adds the versions in the given order and preselects the first one.
     */
    private BListDropDown makeVersionsList(List<String> versions) {
        for (int i=0; i<versions.size(); i++) {
            list.getList().addItem(versions.get(i));
        }
        list.getList().setSelectedIndex(0);
        return list;
    }

    /**
     * Keys are looked up in the lexicon of BNanoRestoreDialog, not of this class.
     */
    Lexicon lex = Lexicon.make(BNanoRestoreDialog.class);
    BListDropDown list = new BListDropDown();


}
