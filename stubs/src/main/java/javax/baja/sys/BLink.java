// Stand-in for the host framework's javax.baja.sys.BLink (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.naming.BOrd;

/**
 * A link stored in a property of its target component: it feeds a slot of the source component
 * (its endpoint, by ord) into a slot of the target.
 */
public class BLink
  extends BRelation
  implements Knob
{
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);

  public BLink()
  {
  }

  /** A link from the source's slot, known by the source's handle ord. */
  public BLink(BComponent source, String sourceSlot, String targetSlot, boolean enabled)
  {
    this.source = source;
    set(endpointOrd, source.getHandleOrd());
    setString(sourceSlotName, sourceSlot);
    setString(targetSlotName, targetSlot);
    setBoolean(BLink.enabled, enabled);
  }

  public BOrd getSourceOrd() { return getEndpointOrd(); }

  public String getSourceSlotName() { return getString(sourceSlotName); }

  public String getTargetSlotName() { return getString(targetSlotName); }

  public boolean getEnabled() { return getBoolean(enabled); }

  @Override
  public BLink getLink() { return this; }

  /** The source component: the one the link was made with, or its ord resolved. */
  @Override
  public BComponent getSourceComponent()
  {
    if (source == null)
    {
      Object endpoint = getEndpoint();
      source = endpoint instanceof BComponent ? (BComponent)endpoint : null;
    }
    return source;
  }

  /** The component holding this link. */
  @Override
  public BComponent getTargetComponent()
  {
    return getOwnerComponent();
  }

  public Slot getSourceSlot()
  {
    BComponent component = getSourceComponent();
    return component == null ? null : component.getSlot(getSourceSlotName());
  }

  public Slot getTargetSlot()
  {
    BComponent component = getTargetComponent();
    return component == null ? null : component.getSlot(getTargetSlotName());
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLink.class);

  private BComponent source;
}
