// Stand-in for the host framework's javax.baja.workbench.mgr.folder.BFolderManager (the host is not part of this repository).
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;

/** A manager whose rows may sit in folders under its target. */
public class BFolderManager
  extends BAbstractManager
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFolderManager.class);

  @Override
  protected MgrModel makeModel()
  {
    return new FolderModel(this);
  }

  @Override
  protected MgrController makeController()
  {
    return new FolderController(this);
  }

  @Override
  protected MgrState makeState()
  {
    return new FolderState();
  }
}
