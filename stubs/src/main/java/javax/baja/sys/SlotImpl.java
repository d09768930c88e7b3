// Stand-in for the host framework's slot implementation (the host is not part of this repository).
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The implementation of Property, Action and Topic (the nested classes). A frozen slot is made by
 * BComplex.newProperty/newAction/newTopic in the static initializer of its class; its name is the
 * name of the static field that holds it, found by reflection when first asked. A dynamic slot is
 * made by BComponent.add with its name.
 */
abstract class SlotImpl
  implements Slot
{
  static final int PROPERTY = 0;
  static final int ACTION = 1;
  static final int TOPIC = 2;

  /** A frozen slot declared in the static initializer of declaringClass. */
  SlotImpl(int kind, Class<?> declaringClass, int flags, BValue defaultValue, BFacets facets)
  {
    this.kind = kind;
    this.declaringClass = declaringClass;
    this.flags = flags;
    this.defaultValue = defaultValue;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.frozen = true;
  }

  /** A dynamic slot of one instance. */
  SlotImpl(int kind, String name, int flags, BValue defaultValue, BFacets facets)
  {
    this.kind = kind;
    this.declaringClass = null;
    this.name = name;
    this.flags = flags;
    this.defaultValue = defaultValue;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.frozen = false;
  }

  @Override
  public String getName()
  {
    if (name == null)
    {
      name = findFieldName();
    }
    return name;
  }

  /** The name of the static field of the declaring class (or a superclass) that holds this slot. */
  private String findFieldName()
  {
    for (Class<?> cls = declaringClass; cls != null; cls = cls.getSuperclass())
    {
      for (Field field : cls.getDeclaredFields())
      {
        if (Modifier.isStatic(field.getModifiers()) && Slot.class.isAssignableFrom(field.getType()))
        {
          try
          {
            field.setAccessible(true);
            if (field.get(null) == this)
            {
              return field.getName();
            }
          }
          catch (ReflectiveOperationException | RuntimeException e)
          {
            // a field that cannot be read is not this slot's
          }
        }
      }
    }
    return null;
  }

  @Override
  public String getDefaultDisplayName(Context cx)
  {
    String text = getName().replaceAll("(?<=[a-z0-9])([A-Z])", " $1");
    return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
  }

  @Override
  public BFacets getFacets() { return facets; }

  @Override
  public int getDefaultFlags() { return flags; }

  @Override
  public boolean isFrozen() { return frozen; }

  @Override
  public boolean isDynamic() { return !frozen; }

  @Override
  public boolean isProperty() { return kind == PROPERTY; }

  @Override
  public boolean isAction() { return kind == ACTION; }

  @Override
  public boolean isTopic() { return kind == TOPIC; }

  @Override
  public Property asProperty() { return (Property)this; }

  @Override
  public Action asAction() { return (Action)this; }

  @Override
  public Topic asTopic() { return (Topic)this; }

  @Override
  public String toString() { return getName(); }

  final int kind;
  final boolean frozen;
  private final Class<?> declaringClass;
  String name;
  int flags;
  BValue defaultValue;
  BFacets facets;

  static final class PropertyImpl
    extends SlotImpl
    implements Property
  {
    PropertyImpl(Class<?> declaringClass, int flags, BValue defaultValue, BFacets facets)
    {
      super(PROPERTY, declaringClass, flags, defaultValue, facets);
    }

    PropertyImpl(String name, int flags, BValue defaultValue, BFacets facets)
    {
      super(PROPERTY, name, flags, defaultValue, facets);
    }

    @Override
    public Type getType() { return defaultValue.getType(); }

    @Override
    public BValue getDefaultValue() { return defaultValue; }

    @Override
    public int getTypeAccess()
    {
      if (defaultValue instanceof BBoolean) { return 0; }
      if (defaultValue instanceof BInteger) { return 2; }
      if (defaultValue instanceof BLong) { return 3; }
      if (defaultValue instanceof BDouble) { return 5; }
      if (defaultValue instanceof BString) { return 6; }
      return 7;
    }
  }

  /** A dynamic property whose value is an action (a BAction): the component offers it as an action too. */
  static final class ActionPropertyImpl
    extends SlotImpl
    implements Property, Action
  {
    ActionPropertyImpl(String name, int flags, BAction action, BFacets facets)
    {
      super(PROPERTY, name, flags, action, facets);
    }

    @Override
    public boolean isAction() { return true; }

    @Override
    public Type getType() { return defaultValue.getType(); }

    @Override
    public BValue getDefaultValue() { return defaultValue; }

    @Override
    public int getTypeAccess() { return 7; }

    @Override
    public BValue getParameterDefault() { return ((BAction)defaultValue).getParameterDefault(); }
  }

  static final class ActionImpl
    extends SlotImpl
    implements Action
  {
    ActionImpl(Class<?> declaringClass, int flags, BValue parameterDefault, BFacets facets)
    {
      super(ACTION, declaringClass, flags, parameterDefault, facets);
    }

    @Override
    public BValue getParameterDefault() { return defaultValue; }
  }

  static final class TopicImpl
    extends SlotImpl
    implements Topic
  {
    TopicImpl(Class<?> declaringClass, int flags, BFacets facets)
    {
      super(TOPIC, declaringClass, flags, null, facets);
    }
  }
}
