// Stand-in for the host framework's com.tridium.workbench.shell.WbCommands (the host is not part of this repository).
package com.tridium.workbench.shell;

import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.BWbShell;

import com.tridium.util.ObjectUtil;

/** The shell's standard commands. */
public final class WbCommands
{
  private WbCommands()
  {
  }

  /** Opens the help guide of the object in the active view. */
  public static class HelpGuideOnTargetCommand
    extends Command
  {
    public HelpGuideOnTargetCommand(BWidget owner)
    {
      super(owner, UiLexicon.bajaui(), "commands.help.guideOnTarget");
    }

    @Override
    public CommandArtifact doInvoke()
    {
      BWbShell shell = getShell() instanceof BWbShell ? (BWbShell)getShell() : null;
      if (shell == null || shell.getActiveView() == null) return null;
      BObject target = shell.getActiveView().getCurrentValue();
      if (target != null) WbMain.openHelp(shell, ObjectUtil.getGuideHelpOrd(target));
      return null;
    }
  }
}
