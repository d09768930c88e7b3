/*
 * Edits ords, as a non-preferred agent for baja:Ord. When the loaded ord is null it disables the
 * link button, then loads normally.
 */
package com.prirara.nE2Link.ui.fieldEditors;

import com.tridium.workbench.fieldeditors.BOrdFE;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Ord field editor that disables the link button for null ords.
 *
 */
@NiagaraType(
            agent = @AgentOn(
                    types = "baja:Ord",
                    defaultAgent = AgentOn.Preference.NOT_PREFERRED
            )
)
public class BHyperlinkOrdFE extends BOrdFE {

    @Override
    public Type getType() { return TYPE; }

    /** Instance of {@link BHyperlinkOrdFE}. */
    public static final Type TYPE = Sys.loadType(BHyperlinkOrdFE.class);

    @Override
    protected void doLoadValue(BObject v, Context cx) {
        // The button is disabled before the superclass load runs.
        if(v.isNull()) {
            allowLinkButton(false);
        }

        super.doLoadValue(v, cx);
    }
}
