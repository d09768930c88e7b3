// Stand-in for the host framework's com.tridium.wiresheet.BWsCanvas (the host is not part of this repository).
package com.tridium.wiresheet;

import java.util.ArrayList;
import java.util.List;

import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;

import com.tridium.workbench.transfer.TransferUtil;

/**
 * The canvas of a wire sheet: its root glyph holds a component layer with a glyph per child
 * component of the component shown.
 */
public class BWsCanvas
  extends BWidget
  implements BTransferWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWsCanvas.class);

  /** The root of the canvas's glyphs. */
  public static class RootGlyph
    extends Glyph
  {
    RootGlyph()
    {
      addChildGlyph(componentLayer);
    }

    public final Glyph componentLayer = new Glyph();
  }

  public RootGlyph getRootGlyph()
  {
    return root;
  }

  /** Shows the children of the component: a component glyph each. */
  public void load(BComponent component)
  {
    this.component = component;
    root.componentLayer.removeAllChildGlyphs();
    if (component == null) return;
    for (BComponent child : component.getChildComponents())
      root.componentLayer.addChildGlyph(new StdComponentGlyph(child));
  }

  /** The components of the selected glyphs. */
  public BComponent[] getSelectedComponents()
  {
    List<BComponent> selected = new ArrayList<>();
    for (Glyph glyph : root.componentLayer.getChildGlyphs())
      if (glyph.isSelected() && glyph instanceof StdComponentGlyph) selected.add(((StdComponentGlyph)glyph).component);
    return selected.toArray(new BComponent[0]);
  }

  /** Inserts the clipboard's components under the component shown, then shows them. */
  @Override
  public CommandArtifact doPaste()
    throws Exception
  {
    TransferEnvelope envelope = Clipboard.getDefault().getContents();
    if (envelope == null || component == null) return null;
    CommandArtifact artifact = TransferUtil.insert(this, COPY_ACTION, (Mark)envelope.getData(TransferFormat.mark), component, null, null);
    load(component);
    return artifact;
  }

  private final RootGlyph root = new RootGlyph();
  private BComponent component;
}
