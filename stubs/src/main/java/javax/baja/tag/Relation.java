// Stand-in for the host framework's javax.baja.tag.Relation (the host is not part of this repository).
package javax.baja.tag;

/** A named relation from an entity to another entity, its endpoint. */
public interface Relation
{
  Id getId();

  Entity getEndpoint();
}
