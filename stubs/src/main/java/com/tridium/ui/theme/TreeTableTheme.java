// Stand-in for the host framework's com.tridium.ui.theme.TreeTableTheme (the host is not part of this repository).
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;

/** Colors of tree tables. */
public class TreeTableTheme
{
  public BBrush getGroupBackground() { return BColor.lightGray.toBrush(); }
}
