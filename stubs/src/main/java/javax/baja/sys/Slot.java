// Stand-in for the host framework's javax.baja.sys.Slot (the host is not part of this repository).
package javax.baja.sys;

/** A named member of a complex: a property, an action or a topic. */
public interface Slot
{
  String getName();

  /** The name as shown to a user when no display name is set: the name with camel case split. */
  String getDefaultDisplayName(Context cx);

  BFacets getFacets();

  int getDefaultFlags();

  /** True for a slot declared by the class (a static field), false for one added to an instance. */
  boolean isFrozen();

  boolean isDynamic();

  boolean isProperty();

  boolean isAction();

  boolean isTopic();

  Property asProperty();

  Action asAction();

  Topic asTopic();
}
