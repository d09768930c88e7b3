// Stand-in for the host framework's javax.baja.ui.BTextField (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.text.BTextEditor;

/**
 * A one-line text editor. Enter fires actionPerformed, Escape fires cancelled; a headless shell
 * fires them itself after setting the text.
 */
public class BTextField
  extends BTextEditor
{
  public static final Topic actionPerformed = newTopic(0, null);
  public void fireActionPerformed(BWidgetEvent event) { fire(actionPerformed, event, null); }

  public static final Topic cancelled = newTopic(0, null);
  public void fireCancelled(BWidgetEvent event) { fire(cancelled, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextField.class);

  public BTextField()
  {
  }

  public BTextField(String text)
  {
    setText(text);
  }

  public BTextField(String text, int visibleColumns)
  {
    setText(text);
    this.visibleColumns = visibleColumns;
  }

  public BTextField(String text, int visibleColumns, boolean editable)
  {
    this(text, visibleColumns);
    setEditable(editable);
  }

  public void setVisibleColumns(int columns) { visibleColumns = columns; }

  /** Whether the user may copy the text out (password fields say no). */
  public void setAllowCopying(boolean allow) { allowCopying = allow; }

  /** Whether Enter is kept from going on to the dialog's default button. */
  public void setConsumeActionKeyEvent(boolean consume) { consumeActionKeyEvent = consume; }

  private int visibleColumns = 20;
  private boolean allowCopying = true;
  private boolean consumeActionKeyEvent;
}
