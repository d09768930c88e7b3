// Stand-in for the host framework's javax.baja.sys.BComponentEvent (the host is not part of this repository).
package javax.baja.sys;

/** A change of a component, sent to its subscribers. */
public class BComponentEvent
  extends BObject
{
  public static final int PROPERTY_CHANGED = 0;
  public static final int PROPERTY_ADDED = 1;
  public static final int PROPERTY_REMOVED = 2;
  public static final int PROPERTY_RENAMED = 3;
  public static final int PROPERTIES_REORDERED = 4;
  public static final int TOPIC_FIRED = 5;
  public static final int FLAGS_CHANGED = 6;
  public static final int FACETS_CHANGED = 7;

  /**
   * An event of the source component about a slot; value is the property's value (its old value
   * when removed, its old name as a BString when renamed) or the fired topic's event.
   */
  public BComponentEvent(int id, BComponent source, Slot slot, BValue value)
  {
    this(id, source, slot, value, null);
  }

  public BComponentEvent(int id, BComponent source, Slot slot, BValue value, Context context)
  {
    this.id = id;
    this.source = source;
    this.slot = slot;
    this.value = value;
    this.context = context;
  }

  public int getId() { return id; }

  public BComponent getSourceComponent() { return source; }

  public Slot getSlot() { return slot; }

  public String getSlotName() { return slot == null ? null : slot.getName(); }

  public BValue getValue() { return value; }

  public Context getContext() { return context; }

  /** The current value of a property of the source component. */
  public BValue get(Property property) { return source.get(property); }

  @Override
  public String toString()
  {
    return "BComponentEvent[" + id + " " + getSlotName() + "]";
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentEvent.class);

  private final int id;
  private final BComponent source;
  private final Slot slot;
  private final BValue value;
  private final Context context;
}
