// Stand-in for the host framework's javax.baja.workbench.nav.tree.BNavTree (the host is not part of this repository).
package javax.baja.workbench.nav.tree;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;

import com.tridium.workbench.transfer.TransferUtil;

/** The tree of the station's components in the nav side bar, with one selected node. */
public class BNavTree
  extends BWidget
  implements BTransferWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNavTree.class);

  public BNavTree()
  {
    model = null;
  }

  public BNavTree(BComponent root)
  {
    model = new NavTreeModel(root);
  }

  public NavTreeModel getModel()
  {
    return model;
  }

  /** The object of the selected node, or null. */
  public BObject getSelectedObject()
  {
    return selected == null ? null : selected.getComponent();
  }

  public void setSelectedNode(NavTreeNode node)
  {
    selected = node;
  }

  /** Inserts copies of the clipboard's components under the selected node's component. */
  @Override
  public CommandArtifact doPaste()
    throws Exception
  {
    TransferEnvelope envelope = Clipboard.getDefault().getContents();
    if (envelope == null || selected == null) return null;
    return TransferUtil.insert(this, new TransferContext(null, COPY_ACTION, envelope), selected.getComponent(), null);
  }

  private final NavTreeModel model;
  private NavTreeNode selected;
}
