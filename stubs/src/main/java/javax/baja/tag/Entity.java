// Stand-in for the host framework's javax.baja.tag.Entity (the host is not part of this repository).
package javax.baja.tag;

import java.util.Optional;

import javax.baja.naming.BOrd;

/** Something that can carry tags and be the endpoint of a relation. */
public interface Entity
{
  /** The ord that resolves to this entity, empty when it has none. */
  Optional<BOrd> getOrdToEntity();
}
