// Stand-in for the host framework's javax.baja.ui.text.BTextEditor (the host is not part of this repository).
package javax.baja.ui.text;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

/**
 * A widget holding editable text. setText() changes the text without an event, as the program
 * does; a user edit (what a headless shell does) is setText() followed by fireTextModified().
 */
public class BTextEditor
  extends BWidget
{
  public static final Property text = newProperty(0, BString.make(""), null);
  public String getText() { return ((BString)get(text)).getString(); }
  public void setText(String v) { set(text, BString.make(v), null); }

  public static final Property editable = newProperty(0, BBoolean.TRUE, null);
  public boolean isEditable() { return ((BBoolean)get(editable)).getBoolean(); }
  public void setEditable(boolean v) { set(editable, BBoolean.make(v), null); }

  public static final Topic textModified = newTopic(0, null);
  public void fireTextModified(BWidgetEvent event) { fire(textModified, event, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextEditor.class);

  public BTextEditor()
  {
  }

  public BTextEditor(String text, boolean editable)
  {
    setText(text);
    setEditable(editable);
  }

  public TextRenderer getRenderer() { return renderer; }
  public void setRenderer(TextRenderer renderer) { this.renderer = renderer; }

  public void setController(TextController controller) { this.controller = controller; }

  private TextRenderer renderer = new TextRenderer();
  private TextController controller = new TextController();
}
