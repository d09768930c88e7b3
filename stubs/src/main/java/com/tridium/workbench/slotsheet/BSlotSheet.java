// Stand-in for the host framework's com.tridium.workbench.slotsheet.BSlotSheet (the host is not part of this repository).
package com.tridium.workbench.slotsheet;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.view.BWbComponentView;

/** The view that lists a component's slots: a row per slot with its name and kind. */
public class BSlotSheet
  extends BWbComponentView
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSlotSheet.class);

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BComponent component = (BComponent)value;
    BGridPane grid = new BGridPane(2);
    for (Slot slot : component.getSlotsArray())
    {
      grid.add(null, new BLabel(slot.getName()));
      grid.add(null, new BLabel(slot.isProperty() ? "property" : slot.isAction() ? "action" : "topic"));
    }
    setContent(grid);
    registerForComponentEvents(component);
  }
}
