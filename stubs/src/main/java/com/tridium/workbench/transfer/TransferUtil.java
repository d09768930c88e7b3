// Stand-in for the host framework's com.tridium.workbench.transfer.TransferUtil (the host is not part of this repository).
package com.tridium.workbench.transfer;

import javax.baja.space.Mark;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferFormat;

/**
 * Inserts marked values under a parent component: copies of them, or the values themselves
 * moved from their old parent when the mark is a pending move (a cut). Each gets the mark's
 * name, made unique under the parent.
 */
public final class TransferUtil
{
  private TransferUtil()
  {
  }

  /** Inserts the mark the transfer context's envelope carries. */
  public static CommandArtifact insert(BWidget owner, TransferContext cx, BComponent parent, BComponent before)
    throws Exception
  {
    Mark mark = (Mark)cx.getEnvelope().getData(TransferFormat.mark);
    return insert(owner, cx.getAction(), mark, parent, before, null);
  }

  /**
   * Inserts the marked values under parent, before the sibling before (or at the end when it is
   * null). Returns no undo artifact.
   */
  public static CommandArtifact insert(BWidget owner, int action, Mark mark, BComponent parent, BComponent before, Context cx)
    throws Exception
  {
    BObject[] values = mark.getValues();
    String[] names = mark.getNames();
    Property[] inserted = new Property[values.length];
    for (int i = 0; i < values.length; ++i)
    {
      BValue value = (BValue)values[i];
      BComplex oldParent = value instanceof BComplex ? ((BComplex)value).getParent() : null;
      if (mark.isPendingMove() && oldParent instanceof BComponent)
        ((BComponent)oldParent).remove(((BComplex)value).getPropertyInParent());
      else
        value = value.newCopy();
      // the workbench's insert reaches the station as the user's change, with a context (a null
      // context marks a station's own change)
      inserted[i] = parent.add(uniqueName(parent, names[i]), value, cx != null ? cx : Context.NULL);
    }
    if (before != null && before.getParent() == parent) placeBefore(parent, inserted, before.getPropertyInParent());
    return null;
  }

  /** Reorders the parent's properties so the inserted ones stand right before the given one. */
  private static void placeBefore(BComponent parent, Property[] inserted, Property before)
  {
    java.util.List<Property> order = new java.util.ArrayList<>();
    java.util.List<Property> moved = java.util.Arrays.asList(inserted);
    for (Property property : parent.getPropertiesArray())
    {
      if (moved.contains(property)) continue;
      if (property == before) order.addAll(moved);
      order.add(property);
    }
    parent.reorder(order.toArray(new Property[0]), null);
  }

  private static String uniqueName(BComplex parent, String name)
  {
    if (parent.getProperty(name) == null) return name;
    int n = 1;
    while (parent.getProperty(name + n) != null) ++n;
    return name + n;
  }
}
