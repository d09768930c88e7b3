// Stand-in for the host framework's com.tridium.schedule.ui.BLatticePane (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** A pane that lays its children out in a grid of cols columns and rows rows. */
public class BLatticePane
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLatticePane.class);

  /** Adds a child in the next cell. */
  public void add(BWidget child)
  {
    add("cell" + getChildWidgets().length, child);
  }

  /** Gives each child an equal cell, row by row. */
  @Override
  public void doLayout(BWidget[] kids)
  {
    int columns = Math.max(1, cols);
    int lines = Math.max(rows, (kids.length + columns - 1) / columns);
    double w = getWidth() / columns;
    double h = lines == 0 ? 0 : getHeight() / lines;
    for (int i = 0; i < kids.length; ++i)
      kids[i].setBounds((i % columns) * w, (i / columns) * h, w, h);
  }

  public int cols = 1;
  public int rows = 1;
}
