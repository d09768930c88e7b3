// Stand-in for the host framework's com.tridium.ui.theme.TableTheme (the host is not part of this repository).
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.ui.table.BTable;

/** Colors of tables; they are the same for every table. */
public class TableTheme
{
  public BBrush getTextBrush(BTable table) { return BColor.black.toBrush(); }
  public BBrush getSelectionForeground(BTable table) { return BColor.white.toBrush(); }
  public BBrush getGridBrush() { return BColor.lightGray.toBrush(); }
}
