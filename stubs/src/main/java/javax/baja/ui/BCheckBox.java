// Stand-in for the host framework's javax.baja.ui.BCheckBox (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.BBoolean;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A button that is on or off. Pressing it flips the state (through its toggle command when it
 * has one, which then sets the box) and fires actionPerformed; the state is the selected
 * property, so a link from it sees each change.
 */
public class BCheckBox
  extends BAbstractButton
{
  public static final Property selected = newProperty(0, BBoolean.FALSE, null);
  public boolean getSelected() { return ((BBoolean)get(selected)).getBoolean(); }
  /** Sets the state of the box only; a toggle command it shows is not told. */
  public void setSelected(boolean v) { showSelected(v); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCheckBox.class);

  public BCheckBox()
  {
  }

  public BCheckBox(String text)
  {
    setText(text);
  }

  public BCheckBox(String text, boolean selected)
  {
    setText(text);
    setSelected(selected);
  }

  public boolean isSelected() { return getSelected(); }

  /** Shows a toggle command: its label, its enabled and selected state. */
  @Override
  public void setCommand(Command command, boolean useLabel, boolean useIcon)
  {
    super.setCommand(command, useLabel, useIcon);
    if (command instanceof ToggleCommand) showSelected(((ToggleCommand)command).isSelected());
  }

  @Override
  public void press()
  {
    if (!isEnabled()) return;
    if (!(getCommand() instanceof ToggleCommand)) showSelected(!getSelected());
    super.press();
  }

  /** Sets the selected property only. */
  void showSelected(boolean v)
  {
    if (getSelected() != v) set(selected, BBoolean.make(v), null);
  }
}
