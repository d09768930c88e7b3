// Stand-in for the host framework's javax.baja.sys.BComplex (the host is not part of this repository).
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A value made of slots: the frozen slots of its type (the static Property, Action and Topic
 * fields of its class) and, on components, dynamic slots added to the instance.
 *
 * Each instance holds its own property values; a complex default value is copied for each new
 * instance. A complex stored in a property knows its parent and the property. Setting a property
 * calls changed(property, context) on this complex and on the component that holds it.
 */
public abstract class BComplex
  extends BValue
{
////////////////////////////////////////////////////////////////
// Slot declarations (called from the static initializers of subclasses)
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, BValue defaultValue, BFacets facets)
  {
    return new SlotImpl.PropertyImpl(callerClass(), flags, defaultValue, facets);
  }

  protected static Property newProperty(int flags, BValue defaultValue)
  {
    return new SlotImpl.PropertyImpl(callerClass(), flags, defaultValue, null);
  }

  protected static Property newProperty(int flags, String defaultValue, BFacets facets)
  {
    return new SlotImpl.PropertyImpl(callerClass(), flags, BString.make(defaultValue), facets);
  }

  protected static Property newProperty(int flags, boolean defaultValue, BFacets facets)
  {
    return new SlotImpl.PropertyImpl(callerClass(), flags, BBoolean.make(defaultValue), facets);
  }

  protected static Property newProperty(int flags, int defaultValue, BFacets facets)
  {
    return new SlotImpl.PropertyImpl(callerClass(), flags, BInteger.make(defaultValue), facets);
  }

  protected static Property newProperty(int flags, long defaultValue, BFacets facets)
  {
    return new SlotImpl.PropertyImpl(callerClass(), flags, BLong.make(defaultValue), facets);
  }

  protected static Property newProperty(int flags, double defaultValue, BFacets facets)
  {
    return new SlotImpl.PropertyImpl(callerClass(), flags, BDouble.make(defaultValue), facets);
  }

  protected static Action newAction(int flags, BFacets facets)
  {
    return new SlotImpl.ActionImpl(callerClass(), flags, null, facets);
  }

  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets)
  {
    return new SlotImpl.ActionImpl(callerClass(), flags, parameterDefault, facets);
  }

  protected static Topic newTopic(int flags, BFacets facets)
  {
    return new SlotImpl.TopicImpl(callerClass(), flags, facets);
  }

  /** The class whose static initializer called newProperty/newAction/newTopic. */
  private static Class<?> callerClass()
  {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
        .filter(cls -> cls != BComplex.class)
        .findFirst()
        .orElse(BComplex.class));
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  /** The complex whose property holds this one, or null. */
  public BComplex getParent() { return parent; }

  /** The property of the parent that holds this complex, or null. */
  public Property getPropertyInParent() { return propertyInParent; }

  /** The name of the property that holds this complex, or null. */
  public String getName()
  {
    return propertyInParent == null ? null : propertyInParent.getName();
  }

  /** The nearest component above this complex, or null. */
  public BComponent getParentComponent()
  {
    return parent == null ? null : parent.getOwnerComponent();
  }

  /** The nearest component holding this complex, this one included, or null. */
  BComponent getOwnerComponent()
  {
    BComplex complex = this;
    while (complex != null && !(complex instanceof BComponent))
    {
      complex = complex.parent;
    }
    return (BComponent)complex;
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  /** Makes the instance's slots and default values, if not done yet. */
  public void loadSlots()
  {
    ensureSlots();
  }

  final List<Slot> ensureSlots()
  {
    synchronized (slotLock)
    {
      if (slots == null)
      {
        List<Slot> frozen = Sys.loadType(getClass()).getFrozenSlots();
        slots = new ArrayList<>(frozen);
        for (Slot slot : frozen)
        {
          if (slot.isProperty())
          {
            BValue value = copyOfDefault(slot.asProperty().getDefaultValue());
            values.put(slot, value);
            adopt(value, slot.asProperty());
          }
        }
      }
      return slots;
    }
  }

  /**
   * Adds the frozen slots this instance lacks: an instance made while its class was still being
   * initialized got only the slots declared before it.
   */
  private void addMissingFrozenSlots()
  {
    List<Slot> frozen = Sys.loadType(getClass()).getFrozenSlots();
    for (int i = 0; i < frozen.size(); i++)
    {
      Slot slot = frozen.get(i);
      if (!slots.contains(slot))
      {
        slots.add(Math.min(i, slots.size()), slot);
        if (slot.isProperty())
        {
          BValue value = copyOfDefault(slot.asProperty().getDefaultValue());
          values.put(slot, value);
          adopt(value, slot.asProperty());
        }
      }
    }
  }

  private static BValue copyOfDefault(BValue defaultValue)
  {
    return defaultValue instanceof BComplex ? defaultValue.newCopy() : defaultValue;
  }

  /** The slot with the name, or null. */
  public Slot getSlot(String name)
  {
    synchronized (slotLock)
    {
      for (Slot slot : ensureSlots())
      {
        if (slot.getName().equals(name))
        {
          return slot;
        }
      }
      return null;
    }
  }

  /** The property with the name, or null. */
  public Property getProperty(String name)
  {
    Slot slot = getSlot(name);
    return slot != null && slot.isProperty() ? slot.asProperty() : null;
  }

  /** The action with the name, or null. */
  public Action getAction(String name)
  {
    Slot slot = getSlot(name);
    return slot != null && slot.isAction() ? slot.asAction() : null;
  }

  public Slot[] getSlotsArray()
  {
    synchronized (slotLock)
    {
      return ensureSlots().toArray(new Slot[0]);
    }
  }

  public Property[] getPropertiesArray()
  {
    List<Property> properties = new ArrayList<>();
    for (Slot slot : getSlotsArray())
    {
      if (slot.isProperty())
      {
        properties.add(slot.asProperty());
      }
    }
    return properties.toArray(new Property[0]);
  }

  public Property[] getDynamicPropertiesArray()
  {
    List<Property> properties = new ArrayList<>();
    for (Slot slot : getSlotsArray())
    {
      if (slot.isProperty() && slot.isDynamic())
      {
        properties.add(slot.asProperty());
      }
    }
    return properties.toArray(new Property[0]);
  }

  public Action[] getActionsArray()
  {
    List<Action> actions = new ArrayList<>();
    for (Slot slot : getSlotsArray())
    {
      if (slot.isAction())
      {
        actions.add(slot.asAction());
      }
    }
    return actions.toArray(new Action[0]);
  }

  /** A cursor over the properties, in slot order. */
  public SlotCursor<Property> getProperties()
  {
    return new SlotCursorImpl<>(this, getPropertiesArray());
  }

  /** The values of the properties that are instances of the class, in slot order. */
  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> children = new ArrayList<>();
    for (Property property : getPropertiesArray())
    {
      BValue value = get(property);
      if (cls.isInstance(value))
      {
        children.add((T)value);
      }
    }
    return children.toArray((T[])java.lang.reflect.Array.newInstance(cls, children.size()));
  }

  /**
   * The instance's slot for the given one: the slot itself, or for a frozen slot that a subclass
   * re-declares, the subclass slot of the same name.
   */
  final Slot checkSlot(Slot slot)
  {
    synchronized (slotLock)
    {
      List<Slot> instanceSlots = ensureSlots();
      if (instanceSlots.contains(slot))
      {
        return slot;
      }
      if (slot.isFrozen())
      {
        addMissingFrozenSlots();
        for (Slot instanceSlot : instanceSlots)
        {
          if (instanceSlot == slot || (instanceSlot.isFrozen() && instanceSlot.getName().equals(slot.getName())))
          {
            return instanceSlot;
          }
        }
      }
      throw new NoSuchSlotException(getClass().getSimpleName() + "." + slot.getName());
    }
  }

////////////////////////////////////////////////////////////////
// Flags and facets
////////////////////////////////////////////////////////////////

  public int getFlags(Slot slot)
  {
    synchronized (slotLock)
    {
      Slot instanceSlot = checkSlot(slot);
      Integer flags = flagsBySlot.get(instanceSlot);
      return flags != null ? flags : instanceSlot.getDefaultFlags();
    }
  }

  public void setFlags(Slot slot, int flags)
  {
    setFlags(slot, flags, null);
  }

  public void setFlags(Slot slot, int flags, Context cx)
  {
    synchronized (slotLock)
    {
      Slot instanceSlot = checkSlot(slot);
      if (instanceSlot.isDynamic())
      {
        ((SlotImpl)instanceSlot).flags = flags;
      }
      else
      {
        flagsBySlot.put(instanceSlot, flags);
      }
    }
  }

  /** The facets of the slot on this instance: those set on this instance, else the slot's own. */
  public BFacets getSlotFacets(Slot slot)
  {
    synchronized (slotLock)
    {
      BFacets facets = facetsBySlot.get(slot);
      return facets != null ? facets : slot.getFacets();
    }
  }

////////////////////////////////////////////////////////////////
// Display names
////////////////////////////////////////////////////////////////

  /** The display name of a slot: its default display name. */
  public String getDisplayName(Slot slot, Context cx)
  {
    return slot.getDefaultDisplayName(cx);
  }

  /** The display name of this complex within its parent, or its type's display name. */
  public String getDisplayName(Context cx)
  {
    if (parent != null && propertyInParent != null)
    {
      return parent.getDisplayName(propertyInParent, cx);
    }
    return getType().getDisplayName(cx);
  }

////////////////////////////////////////////////////////////////
// Get
////////////////////////////////////////////////////////////////

  public BValue get(Property property)
  {
    synchronized (slotLock)
    {
      if (property.isDynamic() && !values.containsKey(property))
      {
        // a removed dynamic property still holds its last value, as removed() callbacks read it
        return property.getDefaultValue();
      }
      return values.get(checkSlot(property));
    }
  }

  /** The value of the property with the name, or null if there is none. */
  public BValue get(String name)
  {
    Property property = getProperty(name);
    return property == null ? null : get(property);
  }

  public boolean getBoolean(Property property) { return ((BBoolean)get(property)).getBoolean(); }

  public int getInt(Property property) { return ((BNumber)get(property)).getInt(); }

  public long getLong(Property property) { return ((BNumber)get(property)).getLong(); }

  public double getDouble(Property property) { return ((BNumber)get(property)).getDouble(); }

  public String getString(Property property) { return get(property).toString(); }

////////////////////////////////////////////////////////////////
// Set
////////////////////////////////////////////////////////////////

  public void set(Property property, BValue value)
  {
    set(property, value, null);
  }

  /** Sets the value of the property with the name. */
  public void set(String name, BValue value)
  {
    Property property = getProperty(name);
    if (property == null)
    {
      throw new NoSuchSlotException(getClass().getSimpleName() + "." + name);
    }
    set(property, value, null);
  }

  /**
   * Stores the value and calls changed(property, context) here and on the component that holds
   * this complex (with the property that holds it). A complex value is taken into the tree; it
   * must not have another parent.
   */
  public void set(Property slot, BValue value, Context cx)
  {
    if (value == null)
    {
      throw new NullPointerException("null value for " + slot.getName());
    }
    Property property = checkSlot(slot).asProperty();
    BValue oldValue;
    synchronized (slotLock)
    {
      oldValue = values.get(property);
      if (oldValue == value)
      {
        return;
      }
      if (value instanceof BComplex && ((BComplex)value).parent != null)
      {
        throw new IllegalStateException("Value is already parented: " + property.getName());
      }
    }
    validateSet(property, value, cx);
    synchronized (slotLock)
    {
      values.put(property, value);
      if (property.isDynamic())
      {
        // a dynamic property belongs to this one instance: its default is its current value
        ((SlotImpl)property).defaultValue = value;
      }
    }
    if (oldValue instanceof BComplex)
    {
      disown((BComplex)oldValue);
    }
    adopt(value, property);
    if (value instanceof BComponent)
    {
      BComponent owner = getOwnerComponent();
      if (owner != null)
      {
        owner.childMounted((BComponent)value, cx);
      }
    }
    fireChanged(property, cx);
  }

  public void setBoolean(Property property, boolean value) { set(property, BBoolean.make(value), null); }

  public void setBoolean(Property property, boolean value, Context cx) { set(property, BBoolean.make(value), cx); }

  public void setInt(Property property, int value) { set(property, BInteger.make(value), null); }

  public void setInt(Property property, int value, Context cx) { set(property, BInteger.make(value), cx); }

  public void setLong(Property property, long value) { set(property, BLong.make(value), null); }

  public void setLong(Property property, long value, Context cx) { set(property, BLong.make(value), cx); }

  public void setFloat(Property property, float value) { set(property, BDouble.make(value), null); }

  public void setFloat(Property property, float value, Context cx) { set(property, BDouble.make(value), cx); }

  public void setDouble(Property property, double value) { set(property, BDouble.make(value), null); }

  public void setDouble(Property property, double value, Context cx) { set(property, BDouble.make(value), cx); }

  public void setString(Property property, String value) { set(property, BString.make(value), null); }

  public void setString(Property property, String value, Context cx) { set(property, BString.make(value), cx); }

  /** Components check the value with their property validator; other complexes accept it. */
  void validateSet(Property property, BValue value, Context cx)
  {
  }

  /**
   * Tells of a changed property: changed(property, cx) on this complex, and on the component
   * that holds it changed(the property that holds this struct, cx).
   */
  void fireChanged(Property property, Context cx)
  {
    changed(property, cx);
    if (!(this instanceof BComponent))
    {
      BComplex child = this;
      BComplex up = parent;
      while (up != null)
      {
        if (up instanceof BComponent)
        {
          ((BComponent)up).changed(child.propertyInParent, cx);
          ((BComponent)up).fireEvent(BComponentEvent.PROPERTY_CHANGED, child.propertyInParent, up.get(child.propertyInParent), cx);
          return;
        }
        child = up;
        up = up.parent;
      }
    }
  }

  /** Called when a property of this complex is set. */
  public void changed(Property property, Context cx)
  {
  }

  /** Makes this complex the parent of a complex value. */
  final void adopt(BValue value, Property property)
  {
    if (value instanceof BComplex)
    {
      BComplex child = (BComplex)value;
      child.parent = this;
      child.propertyInParent = property;
    }
  }

  /** Takes a complex value out of the tree. */
  final void disown(BComplex child)
  {
    if (child instanceof BComponent)
    {
      ((BComponent)child).unmount();
    }
    child.parent = null;
    child.propertyInParent = null;
  }

  /**
   * Adds a dynamic property at the end. A null name is made from the value's type; a name ending
   * in "?", or a type name already in use, gets the first free number appended.
   */
  final Property addDynamic(String name, BValue value, int flags, BFacets facets)
  {
    if (value == null)
    {
      throw new NullPointerException("null value");
    }
    String slotName = uniqueName(name, value);
    if (getSlot(slotName) != null)
    {
      throw new BajaRuntimeException("Duplicate slot name: " + slotName);
    }
    if (value instanceof BComplex && ((BComplex)value).parent != null)
    {
      throw new IllegalStateException("Value is already parented: " + slotName);
    }
    Property property = value instanceof BAction ? new SlotImpl.ActionPropertyImpl(slotName, flags, (BAction)value, facets)
      : new SlotImpl.PropertyImpl(slotName, flags, value, facets);
    addSlot(property, value);
    return property;
  }

  private String uniqueName(String name, BValue value)
  {
    String base = name;
    boolean numbered = false;
    if (base == null)
    {
      String typeName = value.getType().getTypeName();
      base = typeName.substring(typeName.indexOf(':') + 1);
      numbered = getSlot(base) != null;
    }
    else if (base.endsWith("?"))
    {
      base = base.substring(0, base.length() - 1);
      numbered = true;
    }
    if (!numbered)
    {
      return base;
    }
    for (int i = 1; ; i++)
    {
      if (getSlot(base + i) == null)
      {
        return base + i;
      }
    }
  }

  /** Removes a dynamic property; returns the value it held. */
  final BValue removeDynamic(Property property)
  {
    checkSlot(property);
    if (property.isFrozen())
    {
      throw new BajaRuntimeException("Cannot remove frozen slot " + property.getName());
    }
    return removeSlot(property);
  }

  /** Renames a dynamic property; returns the old name. */
  final String renameDynamic(Property property, String newName)
  {
    checkSlot(property);
    if (property.isFrozen())
    {
      throw new BajaRuntimeException("Cannot rename frozen slot " + property.getName());
    }
    if (getSlot(newName) != null)
    {
      throw new BajaRuntimeException("Duplicate slot name: " + newName);
    }
    String oldName = property.getName();
    ((SlotImpl)property).name = newName;
    return oldName;
  }

  /** Sets the facets of a slot: a dynamic slot's own, those of a frozen slot on this instance. */
  final void setDynamicFacets(Slot slot, BFacets facets)
  {
    Slot instanceSlot = checkSlot(slot);
    if (instanceSlot.isFrozen())
    {
      synchronized (slotLock)
      {
        facetsBySlot.put(instanceSlot, facets == null ? BFacets.NULL : facets);
      }
      return;
    }
    ((SlotImpl)instanceSlot).facets = facets == null ? BFacets.NULL : facets;
  }

  /** Adds a slot at the end. */
  final void addSlot(Slot slot, BValue value)
  {
    synchronized (slotLock)
    {
      ensureSlots().add(slot);
      if (slot.isProperty())
      {
        values.put(slot, value);
      }
    }
    if (slot.isProperty())
    {
      adopt(value, slot.asProperty());
    }
  }

  /** Removes a dynamic slot; returns the value it held. */
  final BValue removeSlot(Slot slot)
  {
    BValue oldValue;
    synchronized (slotLock)
    {
      ensureSlots().remove(slot);
      oldValue = values.remove(slot);
      flagsBySlot.remove(slot);
    }
    if (oldValue instanceof BComplex)
    {
      disown((BComplex)oldValue);
    }
    return oldValue;
  }

  /** Puts the given slots, in the given order, after the frozen slots. */
  final void reorderSlots(Slot[] order)
  {
    synchronized (slotLock)
    {
      List<Slot> reordered = new ArrayList<>();
      for (Slot slot : ensureSlots())
      {
        if (slot.isFrozen())
        {
          reordered.add(slot);
        }
      }
      for (Slot slot : order)
      {
        if (slots.contains(slot) && !reordered.contains(slot))
        {
          reordered.add(slot);
        }
      }
      for (Slot slot : slots)
      {
        if (!reordered.contains(slot))
        {
          reordered.add(slot);
        }
      }
      slots = reordered;
    }
  }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  /** A deep copy: a new instance of the type with copies of every property value. */
  @Override
  public BValue newCopy()
  {
    return newCopy(false);
  }

  /**
   * A deep copy; a property flagged DEFAULT_ON_CLONE gets its default. The stand-in keeps no
   * handles, so the flag changes nothing.
   */
  @Override
  public BValue newCopy(boolean exact)
  {
    return copy(true);
  }

  /** A deep copy; with defaultOnClone a property flagged DEFAULT_ON_CLONE, at any depth, gets its default. */
  private BValue copy(boolean defaultOnClone)
  {
    BComplex copy = (BComplex)Sys.loadType(getClass()).getInstance();
    copy.ensureSlots();
    for (Slot slot : getSlotsArray())
    {
      int flags = getFlags(slot);
      if (slot.isFrozen())
      {
        if (slot.isProperty())
        {
          BValue value = defaultOnClone && (flags & Flags.DEFAULT_ON_CLONE) != 0 ? slot.asProperty().getDefaultValue() : get(slot.asProperty());
          copy.values.put(slot, copyOf(value, defaultOnClone));
          copy.adopt(copy.values.get(slot), slot.asProperty());
        }
        if (flags != slot.getDefaultFlags())
        {
          copy.flagsBySlot.put(slot, flags);
        }
        if (facetsBySlot.containsKey(slot))
        {
          copy.facetsBySlot.put(slot, facetsBySlot.get(slot));
        }
      }
      else if (slot.isProperty())
      {
        BValue value = copyOf(get(slot.asProperty()), defaultOnClone);
        Property property = value instanceof BAction ? new SlotImpl.ActionPropertyImpl(slot.getName(), flags, (BAction)value, slot.getFacets())
          : new SlotImpl.PropertyImpl(slot.getName(), flags, slot.asProperty().getDefaultValue(), slot.getFacets());
        copy.addSlot(property, value);
        if (copy instanceof BComponent)
        {
          ((BComponent)copy).added(property, Context.copying);
        }
      }
    }
    return copy;
  }

  private static BValue copyOf(BValue value, boolean defaultOnClone)
  {
    return value instanceof BComplex ? ((BComplex)value).copy(defaultOnClone) : value.newCopy();
  }

  /** A deep copy; the stand-in keeps no handles, so of the hints only defaultOnClone counts. */
  public BValue newCopy(CopyHints hints)
  {
    return copy(hints.defaultOnClone);
  }

  /** True if the other is a complex of the same type whose property values are equivalent. */
  @Override
  public boolean equivalent(BValue other)
  {
    if (other == this)
    {
      return true;
    }
    if (other == null || other.getClass() != getClass())
    {
      return false;
    }
    BComplex complex = (BComplex)other;
    Property[] properties = getPropertiesArray();
    Property[] otherProperties = complex.getPropertiesArray();
    if (properties.length != otherProperties.length)
    {
      return false;
    }
    for (int i = 0; i < properties.length; i++)
    {
      if (!properties[i].getName().equals(otherProperties[i].getName())
          || !get(properties[i]).equivalent(complex.get(otherProperties[i])))
      {
        return false;
      }
    }
    return true;
  }

  /** The name in the parent, or the type name when unparented. */
  @Override
  public String toString(Context cx)
  {
    String name = getName();
    return name != null ? name : getType().toString();
  }

  /** The type and the property values, for logs. */
  public String toDebugString()
  {
    StringBuilder text = new StringBuilder(getType().getTypeName()).append(" {");
    for (Property property : getPropertiesArray())
    {
      text.append(' ').append(property.getName()).append('=').append(get(property));
    }
    return text.append(" }").toString();
  }

  final Object slotLock = new Object();
  private List<Slot> slots;
  private final Map<Slot, BValue> values = new HashMap<>();
  private final Map<Slot, Integer> flagsBySlot = new HashMap<>();
  private final Map<Slot, BFacets> facetsBySlot = new HashMap<>();
  private BComplex parent;
  private Property propertyInParent;
}
