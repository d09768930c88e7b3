// Stand-in for the host framework's javax.baja.ui.text.TextRenderer (the host is not part of this repository).
package javax.baja.ui.text;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;

/** Decides how a text editor's text looks: its background and the color of each segment. */
public class TextRenderer
{
  public BBrush getBackground()
  {
    return BColor.white.toBrush();
  }

  public BBrush getForeground(Segment segment)
  {
    return BColor.black.toBrush();
  }
}
