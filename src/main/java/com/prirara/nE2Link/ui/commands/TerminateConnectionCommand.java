/*
 * A Workbench command that, when invoked, calls disconnect on the device extension it was built
 * with; its display text is looked up in this class's lexicon under the TerminateConnectionCmd key
 * base.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.BNe2DeviceExt;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;

public class TerminateConnectionCommand
        extends Command
{
    private static Lexicon LEX = Lexicon.make(TerminateConnectionCommand.class);
    private static String KEY_BASE = "TerminateConnectionCmd";
    private BNe2DeviceExt controller;

    public TerminateConnectionCommand(BWidget owner, BNe2DeviceExt controller)
    {
        super(owner, LEX, KEY_BASE);
        this.controller = controller;
    }


    @Override
    public CommandArtifact doInvoke()
            throws Exception
    {
        // No artifact is returned, so the disconnect cannot be undone through the command
        // framework.
        controller.disconnect();
        return null;
    }
}
