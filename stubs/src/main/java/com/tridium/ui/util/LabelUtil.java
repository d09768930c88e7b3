// Stand-in for the host framework's com.tridium.ui.util.LabelUtil (the host is not part of this repository).
package com.tridium.ui.util;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;

/** Helpers for labelled widgets. */
public class LabelUtil
{
  /** Adds a label with the text and then the widget to the grid, so they share a row. */
  public static void addLabelWidgetPair(BGridPane grid, String label, BWidget widget)
  {
    grid.add(null, new BLabel(label));
    grid.add(null, widget);
  }
}
