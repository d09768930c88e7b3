// Stand-in for the host framework's javax.baja.tag.Tags (the host is not part of this repository).
package javax.baja.tag;

/** The set of tags held by an entity. */
public interface Tags
  extends Iterable<Tag>
{
  /** True when a tag with the given id is in the set. */
  boolean contains(Id id);
}
