// Stand-in for the host framework's com.tridium.workbench.propsheet.BFieldEditorSheet (the host is not part of this repository).
package com.tridium.workbench.propsheet;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.workbench.BWbEditor;

/**
 * The sheet of a complex's property entries, in a scroll pane (its content). Saving writes each
 * modified entry's value back to its property.
 */
public class BFieldEditorSheet
  extends BWbEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFieldEditorSheet.class);

  /** One entry per visible property of the complex. */
  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BComplex complex = (BComplex)value;
    entries.clear();
    BGridPane grid = new BGridPane(1);
    for (Property property : complex.getPropertiesArray())
    {
      if ((complex.getFlags(property) & javax.baja.sys.Flags.HIDDEN) != 0) continue;
      BPropertyEntry entry = complex.get(property) instanceof BComplex
        ? new BComplexEntry(complex, property)
        : new BPropertyEntry(complex, property);
      entries.add(entry);
      grid.add(null, entry);
    }
    setContent(new BScrollPane(grid));
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    BComplex complex = (BComplex)value;
    for (BPropertyEntry entry : entries)
    {
      if (!entry.getEditor().isModified()) continue;
      complex.set(entry.getProperty(), (javax.baja.sys.BValue)entry.getEditor().saveValue(cx), cx);
    }
    return value;
  }

  private final List<BPropertyEntry> entries = new ArrayList<>();
}
