// Stand-in for the host framework's com.tridium.workbench.util.BReorderPad (the host is not part of this repository).
package com.tridium.workbench.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.UiLexicon;

/**
 * A pad that lists a container's properties (those the filter includes) in a table so they can be
 * put in a new order: Up and Down move the selected row (the first row is selected at the start);
 * newOrder gives the order the list is in.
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
    BTable table = new BTable(new TableModel()
    {
      public int getRowCount() { return order.size(); }
      public int getColumnCount() { return 1; }
      public String getColumnName(int column) { return ""; }
      public Object getValueAt(int row, int column) { return order.get(row).getName(); }
    });
    if (!order.isEmpty()) table.getSelection().select(0);
    add("table", table);
    add("up", new BButton(new Move(table, "reorder.up", -1)));
    add("down", new BButton(new Move(table, "reorder.down", 1)));
  }

  /** Moves the selected row one place up (-1) or down (1), if there is room; it stays selected. */
  private class Move
    extends Command
  {
    Move(BTable table, String keyBase, int by)
    {
      super(table, UiLexicon.bajaui(), keyBase);
      this.by = by;
    }

    @Override
    public CommandArtifact doInvoke()
    {
      int row = ((BTable)getOwner()).getSelection().getRow();
      if (row < 0 || row + by < 0 || row + by >= order.size()) return null;
      order.add(row + by, order.remove(row));
      ((BTable)getOwner()).getSelection().select(row + by);
      return null;
    }

    private final int by;
  }

  /** The listed properties in their current order. */
  public Property[] newOrder()
  {
    return order.toArray(new Property[0]);
  }

  private final List<Property> order = new ArrayList<>();
}
