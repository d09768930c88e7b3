// Stand-in for the host framework's javax.baja.sys.BIPropertyContainer (the host is not part of this repository).
package javax.baja.sys;

/** An object whose properties can be listed and reordered. */
public interface BIPropertyContainer
  extends BInterface
{
  String getDisplayName(Context cx);

  SlotCursor<Property> getProperties();

  void loadSlots();

  void reorder(Property[] order, Context cx);
}
