// Stand-in for the host framework's javax.baja.ui.ToggleCommandGroup (the host is not part of this repository).
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

/** Toggle commands of which at most one is selected, as for radio buttons. */
public class ToggleCommandGroup<T extends ToggleCommand>
{
  /** Adds a command to the group (a radio button made with the group adds its own). */
  void add(T command)
  {
    command.group = this;
    commands.add(command);
    if (command.isSelected()) selected(command);
  }

  /** Clears every other command of the group. */
  void selected(ToggleCommand command)
  {
    for (T other : commands)
    {
      if (other != command && other.isSelected()) other.setSelected(false);
    }
  }

  private final List<T> commands = new ArrayList<>();
}
