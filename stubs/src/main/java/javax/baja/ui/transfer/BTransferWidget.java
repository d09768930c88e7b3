// Stand-in for the host framework's javax.baja.ui.transfer.BTransferWidget (the host is not part of this repository).
package javax.baja.ui.transfer;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;

/** A widget (tree, table, wire sheet canvas) that data can be pasted into. */
public interface BTransferWidget
  extends BInterface
{
  /** The action of a transfer that copies. */
  int COPY_ACTION = 1;

  /** Pastes the clipboard's contents into the widget. */
  CommandArtifact doPaste()
    throws Exception;

  Type TYPE = Sys.loadType(BTransferWidget.class);
}
