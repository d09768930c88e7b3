// Stand-in for the host framework's javax.baja.ui.ToggleCommand (the host is not part of this repository).
package javax.baja.ui;

/**
 * A command with a selected state. Invoking it flips the state; check boxes and radio buttons
 * that show it follow the state. In a ToggleCommandGroup selecting one clears the others.
 */
public class ToggleCommand
  extends Command
{
  public ToggleCommand(BWidget owner, String label)
  {
    super(owner, label);
  }

  public boolean isSelected() { return selected; }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
    for (BWidget widget : widgets())
    {
      if (widget instanceof BCheckBox) ((BCheckBox)widget).showSelected(selected);
    }
    if (selected && group != null) group.selected(this);
  }

  /** Flips the selected state; a selected member of a group stays selected. */
  @Override
  public CommandArtifact doInvoke()
    throws Exception
  {
    if (group == null || !selected) setSelected(!selected);
    return null;
  }

  private boolean selected;
  ToggleCommandGroup<?> group;
}
