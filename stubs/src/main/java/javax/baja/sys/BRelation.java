// Stand-in for the host framework's javax.baja.sys.BRelation (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.naming.BOrd;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;

/** A relation stored in a slot: an id and the ord of the other end (the endpoint). */
public class BRelation
  extends BStruct
  implements Relation
{
  public static final Property relationId = newProperty(0, "", null);
  public static final Property endpointOrd = newProperty(0, BOrd.NULL, null);

  public BRelation()
  {
  }

  public BRelation(Id id, BOrd endpointOrd)
  {
    setString(relationId, id.getQName());
    set(BRelation.endpointOrd, endpointOrd);
  }

  @Override
  public Id getId()
  {
    return Id.newId(getString(relationId));
  }

  public BOrd getEndpointOrd()
  {
    return (BOrd)get(endpointOrd);
  }

  /** The endpoint resolved from the nearest component holding this relation, or null. */
  @Override
  public Entity getEndpoint()
  {
    BOrd ord = getEndpointOrd();
    if (ord.isNull())
    {
      return null;
    }
    try
    {
      BObject endpoint = ord.get(getOwnerComponent());
      return endpoint instanceof Entity ? (Entity)endpoint : null;
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelation.class);
}
