// Stand-in for the host framework's javax.baja.ui.BAbstractButton (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BWidgetEvent;

/**
 * A widget the user presses. It shows a text and an image, or those of its command. Pressing
 * it (press(), what a headless shell calls for a click) runs the command and fires
 * actionPerformed.
 */
public abstract class BAbstractButton
  extends BWidget
{
  public static final Property text = newProperty(0, BString.make(""), null);
  public String getText() { return ((BString)get(text)).getString(); }
  public void setText(String v) { set(text, BString.make(v), null); }

  public static final Topic actionPerformed = newTopic(0, null);
  public void fireActionPerformed(BWidgetEvent event) { fire(actionPerformed, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractButton.class);

  public Command getCommand() { return command; }

  /** Shows the command: its label as text and its icon as image when asked, its enabled state. */
  public void setCommand(Command command, boolean useLabel, boolean useIcon)
  {
    this.command = command;
    if (useLabel && command.getLabel() != null) setText(command.getLabel());
    if (useIcon && command.getIcon() != null) image = command.getIcon();
    command.addWidget(this);
  }

  public BImage getImage() { return image; }
  public void setImage(BImage image) { this.image = image; }

  public void setHalign(BHalign halign) { this.halign = halign; }
  public void setForeground(BBrush foreground) { this.foreground = foreground; }
  public void setButtonStyle(BButtonStyle style) { buttonStyle = style; }

  /**
   * Presses the button: does nothing when disabled, otherwise runs the command and fires
   * actionPerformed with an ACTION_PERFORMED event of this button.
   */
  public void press()
  {
    if (!isEnabled()) return;
    if (command != null) command.invoke();
    fireActionPerformed(new BWidgetEvent(BWidgetEvent.ACTION_PERFORMED, this));
  }

  private Command command;
  private BImage image = BImage.DEFAULT;
  private BHalign halign = BHalign.center;
  private BBrush foreground = BBrush.NULL;
  private BButtonStyle buttonStyle = BButtonStyle.DEFAULT;
}
