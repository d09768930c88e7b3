/*
 * A Workbench command that, when invoked, calls startAutoDisconnect on the device extension it was
 * built with; its display text is looked up in this class's lexicon under the ExtendConnectionCmd
 * key base.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNe2DeviceExt;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;

public class ContinueConnectionCommand
        extends Command
{
    private static Lexicon LEX = Lexicon.make(ContinueConnectionCommand.class);
    private static String KEY_BASE = "ExtendConnectionCmd";
    private BNe2DeviceExt controller;

    public ContinueConnectionCommand(BWidget owner, BNe2DeviceExt controller)
    {
        super(owner, LEX, KEY_BASE);
        this.controller = controller;
    }


    @Override
    public CommandArtifact doInvoke()
            throws Exception
    {
        // No artifact is returned, so the invocation leaves nothing to undo.
        controller.startAutoDisconnect();
        return null;
    }
}
