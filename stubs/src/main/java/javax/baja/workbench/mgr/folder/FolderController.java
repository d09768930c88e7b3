// Stand-in for the host framework's javax.baja.workbench.mgr.folder.FolderController (the host is not part of this repository).
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.BUnrestrictedFolder;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;

/** The controller of a folder manager: New Folder and All Descendants besides the usual commands. */
public class FolderController
  extends MgrController
{
  public FolderController(BFolderManager manager)
  {
    super(manager);
    newFolder = new MgrCommand(manager, "New Folder")
    {
      @Override
      public CommandArtifact doInvoke()
        throws Exception
      {
        return doNewFolder(getManager().getCurrentContext());
      }
    };
    allDescendants = new MgrCommand(manager, "All Descendants")
    {
      @Override
      public CommandArtifact doInvoke()
      {
        MgrModel model = getManager().getModel();
        if (model instanceof FolderModel)
        {
          FolderModel folderModel = (FolderModel)model;
          folderModel.setAllDescendants(!folderModel.isAllDescendants());
          model.getTable().reload();
        }
        return null;
      }
    };
  }

  @Override
  protected IMgrCommand[] makeCommands()
  {
    return append(super.makeCommands(), new IMgrCommand[] { newFolder, allDescendants });
  }

  /** Adds a folder of the model's folder type under the target. */
  private CommandArtifact doNewFolder(Context cx)
    throws Exception
  {
    MgrModel model = getManager().getModel();
    BComponent folder = model instanceof FolderModel
      ? (BComponent)((FolderModel)model).getFolderType().getInstance()
      : new BUnrestrictedFolder();
    BComponent target = model.getTarget();
    String name = "Folder";
    for (int n = 1; target.getProperty(name) != null; ++n)
      name = "Folder" + n;
    target.add(name, folder);
    model.getTable().reload();
    return null;
  }

  public final MgrCommand newFolder;
  public final MgrCommand allDescendants;
}
