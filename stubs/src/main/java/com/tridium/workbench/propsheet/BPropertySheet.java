// Stand-in for the host framework's com.tridium.workbench.propsheet.BPropertySheet (the host is not part of this repository).
package com.tridium.workbench.propsheet;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.util.BTitlePane;
import javax.baja.workbench.view.BWbComponentView;

/**
 * The view that shows a component's properties: a title pane whose content is an edge pane with
 * the field editor sheet in its center.
 */
public class BPropertySheet
  extends BWbComponentView
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPropertySheet.class);

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BComponent component = (BComponent)value;
    sheet = new BFieldEditorSheet();
    sheet.loadValue(component, cx);
    BEdgePane main = new BEdgePane();
    main.setCenter(sheet);
    setContent(new BTitlePane(component.getDisplayName(cx), main));
    registerForComponentEvents(component);
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    return sheet.saveValue(cx);
  }

  private BFieldEditorSheet sheet;
}
