// Stand-in for the host framework's com.tridium.workbench.propsheet.BComplexEntry (the host is not part of this repository).
package com.tridium.workbench.propsheet;

import javax.baja.sys.BComplex;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The row of a property sheet for a complex property; its target is the complex value. */
public class BComplexEntry
  extends BPropertyEntry
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComplexEntry.class);

  public BComplexEntry()
  {
  }

  public BComplexEntry(BComplex owner, Property property)
  {
    super(owner, property);
  }

  /** The complex value the entry shows. */
  public BComplex getTarget()
  {
    return getOwner() == null ? null : (BComplex)getOwner().get(getProperty());
  }
}
