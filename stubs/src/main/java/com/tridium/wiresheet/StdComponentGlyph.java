// Stand-in for the host framework's com.tridium.wiresheet.StdComponentGlyph (the host is not part of this repository).
package com.tridium.wiresheet;

import javax.baja.sys.BComponent;

/** The glyph of a component on the wire sheet. */
public class StdComponentGlyph
  extends Glyph
{
  public StdComponentGlyph(BComponent component)
  {
    this.component = component;
  }

  public final BComponent component;
}
