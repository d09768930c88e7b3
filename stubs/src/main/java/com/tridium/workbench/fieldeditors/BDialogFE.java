// Stand-in for the host framework's com.tridium.workbench.fieldeditors.BDialogFE (the host is not part of this repository).
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** A field editor whose value is edited in a dialog opened by its edit button. */
public abstract class BDialogFE
  extends BWbFieldEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDialogFE.class);

  /** The button whose command runs doEditPressed. */
  public BButton getEditButton()
  {
    return editButton;
  }

  /** Called when the edit button is pressed: opens the editing dialog. */
  public abstract void doEditPressed();

  @Override
  protected void doSetReadonly(boolean readonly)
  {
    editButton.setEnabled(!readonly);
  }

  private final BButton editButton = new BButton(new Command(this, "...")
  {
    @Override
    public CommandArtifact doInvoke()
    {
      doEditPressed();
      return null;
    }
  });
}
