// Stand-in for the host framework's javax.baja.workbench.fieldeditor.BWbFieldEditor (the host is not part of this repository).
package javax.baja.workbench.fieldeditor;

import javax.baja.agent.AgentList;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.naming.BOrd;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;

import com.tridium.workbench.fieldeditors.BOrdFE;
import com.tridium.workbench.propsheet.BFieldEditorSheet;
import com.tridium.workbench.fieldeditors.BStatusValueFE;
import com.tridium.workbench.fieldeditors.BStringFE;

/**
 * An editor for one value. The plain editor keeps the loaded value (a copy, for complex values)
 * and saves it back unchanged; subclasses edit it through their widgets.
 */
public class BWbFieldEditor
  extends BWbEditor
{
  /** Fired when the user commits the field (enter in a text field and the like). */
  public static final Topic actionPerformed = newTopic(0, null);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);

  /** Makes the field editor for a value with no context. */
  public static BWbFieldEditor makeFor(BObject value)
  {
    return makeFor(value, null);
  }

  /**
   * Makes the field editor for a value: the type named by the context's "fieldEditor" facet if
   * there is one, else the first field editor registered as an agent on the value's type, else the
   * editor for the value's kind, else a plain field editor. The editor is returned unloaded.
   */
  public static BWbFieldEditor makeFor(BObject value, Context cx)
  {
    BObject named = cx == null ? null : cx.getFacet("fieldEditor");
    if (named != null && !named.toString().isEmpty())
    {
      try
      {
        BObject instance = Sys.getType(named.toString()).getInstance();
        if (instance instanceof BWbFieldEditor) return (BWbFieldEditor)instance;
      }
      catch (Exception e)
      {
        // An unknown editor type falls back to the editor for the value's kind.
      }
    }
    if (value != null)
    {
      AgentList agents = value instanceof BComponent ? ((BComponent)value).getAgents(cx) : AgentList.make(value.getType());
      for (int i = 0; i < agents.size(); ++i)
      {
        Type type = Sys.getType(agents.get(i).getAgentId());
        if (type.is(BWbFieldEditor.TYPE)) return (BWbFieldEditor)type.getInstance();
      }
    }
    if (value instanceof BStatusValue) return new BStatusValueFE();
    if (value instanceof BOrd) return new BOrdFE();
    if (value instanceof BSimple) return new BStringFE();
    return new BWbFieldEditor();
  }

  /**
   * Shows a dialog with the field editor for value and returns the saved value, or null when the
   * dialog is not closed with OK. A struct with no field editor of its own is edited property by
   * property, as in a property sheet, on a copy.
   */
  public static BValue dialog(BWidget owner, String title, BObject value, Context cx)
    throws Exception
  {
    BWbEditor editor = makeFor(value, cx);
    if (value instanceof BComplex && editor.getType() == BWbFieldEditor.TYPE)
    {
      value = ((BComplex)value).newCopy();
      editor = new BFieldEditorSheet();
    }
    editor.loadValue(value, cx);
    int result = BDialog.open(owner, title, editor, BDialog.OK | BDialog.CANCEL);
    if (result != BDialog.OK) return null;
    return (BValue)editor.saveValue();
  }

  /** Keeps a copy of a complex value, so edits through the editor do not touch the original. */
  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    editedValue = value instanceof BComplex ? ((BComplex)value).newCopy() : value;
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    return editedValue;
  }

  private BObject editedValue;
}
