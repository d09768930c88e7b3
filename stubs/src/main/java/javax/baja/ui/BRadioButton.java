// Stand-in for the host framework's javax.baja.ui.BRadioButton (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A check box of a group of which one is selected: it shows a toggle command of the group. */
public class BRadioButton
  extends BCheckBox
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRadioButton.class);

  public BRadioButton()
  {
  }

  public BRadioButton(ToggleCommandGroup<? super ToggleCommand> group, String text, boolean selected)
  {
    ToggleCommand command = new ToggleCommand(this, text);
    command.setSelected(selected);
    group.add(command);
    setCommand(command, true, false);
  }
}
