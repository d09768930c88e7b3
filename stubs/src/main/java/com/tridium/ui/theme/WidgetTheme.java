// Stand-in for the host framework's com.tridium.ui.theme.WidgetTheme (the host is not part of this repository).
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;

/** Colors and fonts of the widgets: dark text on a white window, a gray selection. */
public class WidgetTheme
{
  public BBrush getWindowBackground() { return BColor.white.toBrush(); }
  public BBrush getWindowForeground() { return BColor.black.toBrush(); }
  public BBrush getSelectionBackground() { return BColor.dimGray.toBrush(); }
  public BBrush getSelectionForeground() { return BColor.white.toBrush(); }
  public BBrush getTextBrush() { return BColor.black.toBrush(); }
  public BFont getTextFont() { return BFont.DEFAULT; }
  public BFont getBoldText() { return BOLD; }

  private static final BFont BOLD = BFont.make("sans-serif", 12, true);
}
