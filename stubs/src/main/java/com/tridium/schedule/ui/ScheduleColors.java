// Stand-in for the host framework's com.tridium.schedule.ui.ScheduleColors (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Context;

/**
 * The colors a schedule event is drawn with: the background follows the event's value (equal
 * values get equal colors), the text is black.
 */
public class ScheduleColors
{
  public ScheduleColors(BStatusValue value)
  {
    this.value = value;
  }

  public BBrush getBackground(Context cx)
  {
    String text = value == null ? "" : value.toString(cx);
    return BBrush.makeSolid(PALETTE[Math.floorMod(text.hashCode(), PALETTE.length)]);
  }

  public BBrush getForeground(Context cx)
  {
    return BBrush.makeSolid(BColor.black);
  }

  private static final BColor[] PALETTE =
    { BColor.darkSeaGreen, BColor.lightCoral, BColor.orange, BColor.lightGray, BColor.darkGoldenrod };

  private final BStatusValue value;
}
