// Stand-in for the host framework's com.tridium.schedule.ui.BAbstractScheduleWidget (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.sys.Action;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.util.Lexicon;

/**
 * A widget of the schedule editors. It fires modified when its schedule changes (setModified
 * does that), keeps a readonly flag and one content widget (its child "content", an empty widget
 * until one is set), and finds the schedule view it is shown in.
 */
public class BAbstractScheduleWidget
  extends BWidget
{
  /** Fired when the widget changed its schedule. */
  public static final Topic modified = newTopic(0, null);
  public void fireModified(BValue event) { fire(modified, event, null); }

  /** Fires modified. */
  public static final Action setModified = newAction(0, null);
  public void setModified() { invoke(setModified, null, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractScheduleWidget.class);

  public BAbstractScheduleWidget()
  {
    setContent(new BNullWidget());
  }

  public void doSetModified()
  {
    fireModified(null);
  }

  public boolean isReadonly()
  {
    return readonly;
  }

  public void setReadonly(boolean readonly)
  {
    this.readonly = readonly;
  }

  public void setContent(BWidget content)
  {
    if (get("content") != null) remove("content");
    if (content != null) add("content", content);
  }

  public BWidget getContent()
  {
    return (BWidget)get("content");
  }

  /** The schedule view the widget is shown in, or null. */
  public BAbstractScheduleView getView()
  {
    for (BWidget w = getParentWidget(); w != null; w = w.getParentWidget())
      if (w instanceof BAbstractScheduleView) return (BAbstractScheduleView)w;
    return null;
  }

  /** The text of a key of the schedule editors' lexicon, or the key when it has none. */
  protected String lex(String key)
  {
    return LEX.get(key, key);
  }

  private static final Lexicon LEX = Lexicon.make(BAbstractScheduleWidget.class);

  private boolean readonly;
}
