// Stand-in for the host framework's com.tridium.workbench.util.BReorderPad (the host is not part of this repository).
package com.tridium.workbench.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * A pad that lists a container's properties (those the filter includes) so they can be put in a
 * new order; newOrder gives the order the list is in.
 */
public class BReorderPad
  extends BWidget
{
  /** Chooses the properties the pad lists; the plain filter lists them all. */
  public static class PropertyFilter
  {
    public boolean include(BIPropertyContainer container, Property property)
    {
      return true;
    }
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReorderPad.class);

  public BReorderPad()
  {
  }

  public BReorderPad(BIPropertyContainer container, PropertyFilter filter)
  {
    container.loadSlots();
    SlotCursor<Property> cursor = container.getProperties();
    while (cursor.next())
      if (filter.include(container, cursor.property())) order.add(cursor.property());
  }

  /** The listed properties in their current order. */
  public Property[] newOrder()
  {
    return order.toArray(new Property[0]);
  }

  private final List<Property> order = new ArrayList<>();
}
