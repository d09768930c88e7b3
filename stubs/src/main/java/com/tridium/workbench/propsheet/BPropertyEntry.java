// Stand-in for the host framework's com.tridium.workbench.propsheet.BPropertyEntry (the host is not part of this repository).
package com.tridium.workbench.propsheet;

import javax.baja.sys.BComplex;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/** One row of a property sheet: a property of a complex and the field editor of its value. */
public class BPropertyEntry
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPropertyEntry.class);

  public BPropertyEntry()
  {
    owner = null;
    property = null;
  }

  public BPropertyEntry(BComplex owner, Property property)
  {
    this.owner = owner;
    this.property = property;
    Context cx = new BasicContext(Context.NULL, owner.getSlotFacets(property));
    BWbFieldEditor editor = BWbFieldEditor.makeFor(owner.get(property), cx);
    add("editor", editor);
    editor.loadValue(owner.get(property), cx);
  }

  public BComplex getOwner()
  {
    return owner;
  }

  public Property getProperty()
  {
    return property;
  }

  public BWbFieldEditor getEditor()
  {
    return (BWbFieldEditor)get("editor");
  }

  private final BComplex owner;
  private final Property property;
}
