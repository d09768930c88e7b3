// Stand-in for the host framework's com.tridium.wiresheet.Glyph (the host is not part of this repository).
package com.tridium.wiresheet;

import java.util.ArrayList;
import java.util.List;

/** A shape on the wire sheet canvas; glyphs form a tree and can be selected. */
public class Glyph
{
  public Glyph[] getChildGlyphs()
  {
    return children.toArray(new Glyph[0]);
  }

  public void addChildGlyph(Glyph child)
  {
    children.add(child);
  }

  public void removeAllChildGlyphs()
  {
    children.clear();
  }

  public boolean isSelected()
  {
    return selected;
  }

  public void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  private final List<Glyph> children = new ArrayList<>();
  private boolean selected;
}
