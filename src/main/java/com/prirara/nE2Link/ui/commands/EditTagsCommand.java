/*
 * Opens the nano tag editing dialog for one target component, using a command label taken from
 * this module's lexicon.
 */
package com.prirara.nE2Link.ui.commands;

import com.prirara.nE2Link.ui.tagging.BEditNanoTagDialog;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.BWbShell;

public class EditTagsCommand extends Command
{

  public EditTagsCommand(BWidget owner, BComponent target)
  {
    super(owner, UiLexicon.makeUiLexicon(Sys.getModuleForClass(EditTagsCommand.class)), "EditNanoTagsDialog.command");
    this.target = target;
  }

  @Override
  public CommandArtifact doInvoke()
  {
    try
    {
      // Failures, including an owner whose shell is not a workbench shell, are printed and the
      // command ends quietly.
      BWbShell shell = (BWbShell) getShell();
      BEditNanoTagDialog.open(shell, getLabel(), target);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    // No undo artifact is produced.
    return null;
  }

  BComponent target;
}
