// Stand-in for the host framework's com.tridium.wiresheet.BWireSheetPane (the host is not part of this repository).
package com.tridium.wiresheet;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** The pane of a wire sheet: its canvas (child "canvas") and the controller of its input. */
public class BWireSheetPane
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWireSheetPane.class);

  public BWireSheetPane()
  {
    add("canvas", new BWsCanvas());
    controller = new WsController(this);
  }

  public BWsCanvas getCanvas()
  {
    return (BWsCanvas)get("canvas");
  }

  public WsController getController()
  {
    return controller;
  }

  public void setController(WsController controller)
  {
    this.controller = controller;
  }

  /** Shows the component's children on the canvas. */
  public void load(BComponent component)
  {
    getCanvas().load(component);
    relayout();
  }

  private WsController controller;
}
