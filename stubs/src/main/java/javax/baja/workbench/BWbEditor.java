// Stand-in for the host framework's javax.baja.workbench.BWbEditor (the host is not part of this repository).
package javax.baja.workbench;

import javax.baja.naming.BISession;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;

import com.tridium.workbench.util.WbUtil;

/**
 * A widget that loads a value, lets it be edited and saves it back. It keeps the loaded value,
 * the context it was loaded with, the modified and readonly flags, and its content widget.
 */
public abstract class BWbEditor
  extends BWidget
{
  /** Marks the editor modified and fires pluginModified. */
  public static final Action setModified = newAction(0, null);
  public void setModified() { invoke(setModified, null, null); }

  /** Fired each time the editor becomes modified. */
  public static final Topic pluginModified = newTopic(0, null);

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbEditor.class);

  public void doSetModified()
  {
    if (loading) return;
    modified = true;
    fire(pluginModified, null, null);
  }

  public boolean isModified()
  {
    return modified;
  }

  /** Loads the value with no context. */
  public final void loadValue(BObject value)
  {
    loadValue(value, null);
  }

  /** Keeps the value and context, runs doLoadValue and clears the modified flag. */
  public final void loadValue(BObject value, Context cx)
  {
    currentValue = value;
    currentContext = cx;
    // the editor keeps the session of the station it shows, also once the value is removed there
    for (BObject v = value; v instanceof BComplex; v = ((BComplex)v).getParent())
      if (v instanceof BComponent && ((BComponent)v).getSession() != null) session = ((BComponent)v).getSession();
    loading = true;
    try
    {
      doLoadValue(value, cx);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      loading = false;
    }
    modified = false;
  }

  /** Saves with the context of the last load. */
  public final BObject saveValue()
    throws Exception
  {
    return saveValue(currentContext);
  }

  /** Runs doSaveValue on the current value, keeps its result and clears the modified flag. */
  public final BObject saveValue(Context cx)
    throws Exception
  {
    BObject saved = doSaveValue(currentValue, cx);
    if (saved != null) currentValue = saved;
    modified = false;
    return saved;
  }

  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
  }

  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    return value;
  }

  public BObject getCurrentValue()
  {
    return currentValue;
  }

  /** The session of the component that holds the current value, else the one found up the widget tree. */
  public BISession getCurrentValueSession()
  {
    for (BObject v = currentValue; v instanceof BComplex; v = ((BComplex)v).getParent())
      if (v instanceof BComponent) return ((BComponent)v).getSession();
    return WbUtil.findSession(this);
  }

  /** The session of the station the editor shows: that of the last value loaded from a station, or null. */
  public BISession getLoadedSession()
  {
    return session;
  }

  public Context getCurrentContext()
  {
    return currentContext;
  }

  public void setReadonly(boolean readonly)
  {
    this.readonly = readonly;
    doSetReadonly(readonly);
  }

  public boolean isReadonly()
  {
    return readonly;
  }

  protected void doSetReadonly(boolean readonly)
  {
  }

  /** The editor's single content widget, kept as the child named "content". */
  public void setContent(BWidget content)
  {
    if (get("content") != null) remove("content");
    if (content != null) add("content", content);
  }

  public BWidget getContent()
  {
    return (BWidget)get("content");
  }

  /** The workbench shell that holds this editor, or null when it is not inside one. */
  public BWbShell getWbShell()
  {
    BWidgetShell shell = getShell();
    return shell instanceof BWbShell ? (BWbShell)shell : null;
  }

  private BObject currentValue;
  private BISession session;
  private Context currentContext;
  private boolean modified;
  private boolean readonly;
  private boolean loading;
}
