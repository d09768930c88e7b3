// Stand-in for the host framework's javax.baja.sys.Type (the host is not part of this repository).
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.baja.registry.TypeInfo;
import javax.baja.util.BTypeSpec;

/**
 * The registered type of a host class, named "module:Name" (the class name without its leading
 * B). Made by Sys.loadType. A complex type's frozen slots are the static Property, Action and
 * Topic fields of its class and superclasses, superclass slots first, in declaration order.
 */
public final class Type
  implements TypeInfo
{
  Type(Class<?> typeClass, String moduleName, String name)
  {
    this.typeClass = typeClass;
    this.moduleName = moduleName;
    this.name = name;
  }

  /** The type's name within its module, e.g. "NanoComponent" (toString() gives "nE2Link:NanoComponent"). */
  @Override
  public String getTypeName() { return name; }

  public Class<?> getTypeClass() { return typeClass; }

  public BModule getModule() { return BModule.make(moduleName); }

  public BTypeSpec getTypeSpec() { return BTypeSpec.make(moduleName, name); }

  public TypeInfo getTypeInfo() { return this; }

  /** The name with camel case split into words, e.g. "Nano Component". */
  public String getDisplayName(Context cx)
  {
    return name.replaceAll("(?<=[a-z0-9])([A-Z])", " $1");
  }

  /** True if this type is the given type or a subtype (class or interface) of it. */
  public boolean is(Type type)
  {
    return type.typeClass.isAssignableFrom(typeClass);
  }

  /**
   * A new instance: the static DEFAULT of a simple (simples are immutable), otherwise a new object
   * from the class's no-argument constructor.
   */
  @Override
  public BObject getInstance()
  {
    try
    {
      if (BSimple.class.isAssignableFrom(typeClass))
      {
        Field field = typeClass.getField("DEFAULT");
        return (BObject)field.get(null);
      }
      Constructor<?> constructor = typeClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return (BObject)constructor.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new BajaRuntimeException("Cannot make an instance of " + this, e);
    }
  }

  /**
   * The frozen slots. They are read from the static fields on first use; while a class is still
   * being initialized (a slot field not yet set), the slots found so far are returned and the
   * list is read again next time.
   */
  synchronized List<Slot> getFrozenSlots()
  {
    if (frozenSlots == null)
    {
      List<Slot> slots = new ArrayList<>();
      boolean complete = collectSlots(typeClass, slots);
      if (!complete)
      {
        return Collections.unmodifiableList(slots);
      }
      frozenSlots = Collections.unmodifiableList(slots);
    }
    return frozenSlots;
  }

  /** Adds the slots of the class and its superclasses; false if a slot field is not set yet. */
  private static boolean collectSlots(Class<?> cls, List<Slot> slots)
  {
    if (cls == null || cls == Object.class)
    {
      return true;
    }
    boolean complete = collectSlots(cls.getSuperclass(), slots);
    for (Field field : cls.getDeclaredFields())
    {
      if (Modifier.isStatic(field.getModifiers()) && Slot.class.isAssignableFrom(field.getType()))
      {
        try
        {
          field.setAccessible(true);
          Object value = field.get(null);
          if (value == null && Modifier.isFinal(field.getModifiers()))
          {
            complete = false;
          }
          if (value instanceof SlotImpl && ((SlotImpl)value).isFrozen() && !slots.contains(value)
              && field.getName().equals(((SlotImpl)value).getName()))
          {
            addOrReplace(slots, (Slot)value);
          }
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
          // an unreadable field declares no slot
        }
      }
    }
    return complete;
  }

  /** A subclass slot with the name of a superclass slot takes that slot's place. */
  private static void addOrReplace(List<Slot> slots, Slot slot)
  {
    for (int i = 0; i < slots.size(); i++)
    {
      if (slots.get(i).getName().equals(slot.getName()))
      {
        slots.set(i, slot);
        return;
      }
    }
    slots.add(slot);
  }

  /** "module:Name". */
  @Override
  public String toString() { return moduleName + ":" + name; }

  private final Class<?> typeClass;
  private final String moduleName;
  private final String name;
  private List<Slot> frozenSlots;
}
