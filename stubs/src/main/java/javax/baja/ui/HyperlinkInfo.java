// Stand-in for the host framework's javax.baja.ui.HyperlinkInfo (the host is not part of this repository).
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.ui.event.BWidgetEvent;

/** A request to the shell to go to an ord, with the event that asked for it. */
public class HyperlinkInfo
{
  public HyperlinkInfo(BOrd ord, BWidgetEvent event)
  {
    this.ord = ord;
    this.event = event;
  }

  public BOrd getOrd() { return ord; }

  public BWidgetEvent getEvent() { return event; }

  @Override
  public String toString() { return String.valueOf(ord); }

  private final BOrd ord;
  private final BWidgetEvent event;
}
