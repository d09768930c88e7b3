// Stand-in for the host framework's javax.baja.ui.BButton (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A push button. */
public class BButton
  extends BAbstractButton
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButton.class);

  public BButton()
  {
  }

  public BButton(String text)
  {
    setText(text);
  }

  public BButton(BImage image)
  {
    setImage(image);
  }

  public BButton(BImage image, String text)
  {
    setImage(image);
    setText(text);
  }

  public BButton(Command command)
  {
    this(command, true, true);
  }

  public BButton(Command command, boolean useLabel, boolean useIcon)
  {
    setCommand(command, useLabel, useIcon);
  }
}
