package com.prirara.nE2Link.ui.fieldEditors;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** What the UI tests do as a user: find widgets, type, open an editor. */
public final class Widgets
{
  static BNanoBaseComponent component(BNe2DeviceExt ext, String nanoName)
  {
    BNanoBaseComponent component = (BNanoBaseComponent)ext.doGetNanoComponentByName(BString.make(nanoName));
    // Fails here with the name as message, instead of a cast or null error later in the test.
    assertNotNull(component, nanoName);
    return component;
  }

  /** The field editor the workbench makes for a property, loaded with it and its facets. */
  static BWbFieldEditor editor(BComplex owner, String propertyName)
  {
    // The slot's facets go into the context, so makeFor picks the editor those facets name.
    Context cx = new BasicContext(Context.NULL, owner.getSlotFacets(owner.getProperty(propertyName)));
    BObject value = owner.get(propertyName);
    BWbFieldEditor editor = BWbFieldEditor.makeFor(value, cx);
    // The same context is used for loading, so the facets also apply to the value shown.
    editor.loadValue(value, cx);
    return editor;
  }

  public static BTextField field(BWidget widget)
  {
    // The first text field in depth-first order. It throws IndexOutOfBoundsException when the
    // widget has none.
    return find(widget, BTextField.class).get(0);
  }

  /** What a user's typing does: the text, then the text field's modified event. */
  public static void type(BTextField field, String text)
  {
    field.setText(text);
    // The modified event is fired by hand so that listeners reacting to typing, such as the
    // dialogs' checks, see the change.
    field.fireTextModified(new BWidgetEvent(BWidgetEvent.MODIFIED, field));
  }

  /** The first column of a table (or tree table), row by row. */
  public static List<String> column(TableModel model)
  {
    List<String> cells = new ArrayList<>();
    for (int row = 0; row < model.getRowCount(); row++)
    {
      // String.valueOf turns a null cell into "null" instead of failing.
      cells.add(String.valueOf(model.getValueAt(row, 0)));
    }
    return cells;
  }

  /**
   * Depth-first, with a widget before its children, so the indexes callers use follow the layout
   * order.
   */
  public static <T> List<T> find(BWidget widget, Class<T> type)
  {
    List<T> found = new ArrayList<>();
    if (type.isInstance(widget))
    {
      found.add(type.cast(widget));
    }
    for (BWidget child : widget.getChildWidgets())
    {
      found.addAll(find(child, type));
    }
    return found;
  }

  private Widgets() {}
}
