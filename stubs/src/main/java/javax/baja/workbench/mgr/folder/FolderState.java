// Stand-in for the host framework's javax.baja.workbench.mgr.folder.FolderState (the host is not part of this repository).
package javax.baja.workbench.mgr.folder;

import javax.baja.workbench.mgr.MgrState;

/** The state of a folder manager. */
public class FolderState
  extends MgrState
{
  public FolderState()
  {
  }
}
