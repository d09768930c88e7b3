// Stand-in for the host framework's javax.baja.ui.commands.PasteCommand (the host is not part of this repository).
package javax.baja.ui.commands;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.util.UiLexicon;

/** Pastes the clipboard into a transfer widget (which is a widget). */
public class PasteCommand
  extends Command
{
  public PasteCommand(BTransferWidget owner)
  {
    super((BWidget)owner, UiLexicon.bajaui(), "commands.paste");
  }

  @Override
  public CommandArtifact doInvoke()
    throws Exception
  {
    return ((BTransferWidget)getOwner()).doPaste();
  }
}
