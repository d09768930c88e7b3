// Stand-in for the host framework's javax.baja.workbench.mgr.folder.FolderModel (the host is not part of this repository).
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.util.BUnrestrictedFolder;
import javax.baja.workbench.mgr.MgrModel;

/**
 * The model of a folder manager: folders of the folder type are rows too, and the table may show
 * all descendants instead of the direct children (see FolderController.allDescendants).
 */
public class FolderModel
  extends MgrModel
{
  public FolderModel(BFolderManager manager)
  {
    super(manager);
  }

  /** The type of the folders that can hold rows. */
  public Type getFolderType()
  {
    return BUnrestrictedFolder.TYPE;
  }

  @Override
  public boolean accept(BComponent component)
  {
    return super.accept(component) || component.getType().is(getFolderType());
  }

  /** True when the table shows every descendant of the target rather than its children. */
  public boolean isAllDescendants()
  {
    return allDescendants;
  }

  void setAllDescendants(boolean allDescendants)
  {
    this.allDescendants = allDescendants;
  }

  private boolean allDescendants;
}
