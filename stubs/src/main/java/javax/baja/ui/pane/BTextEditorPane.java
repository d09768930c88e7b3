// Stand-in for the host framework's javax.baja.ui.pane.BTextEditorPane (the host is not part of this repository).
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.text.BTextEditor;

/** A pane that shows a text editor with scroll bars, sized in rows and columns of text. */
public class BTextEditorPane
  extends BPane
{
  public static final Property editor = newProperty(0, new BTextEditor(), null);
  public BTextEditor getEditor() { return (BTextEditor)get(editor); }
  public void setEditor(BTextEditor v) { set(editor, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextEditorPane.class);

  public BTextEditorPane()
  {
  }

  public BTextEditorPane(BTextEditor editor, int rows, int columns)
  {
    setEditor(editor);
    this.rows = rows;
    this.columns = columns;
  }

  /**
   * Unread in this stub; the real pane sizes itself by these rows and columns.
   */
  private int rows;
  private int columns;
}
