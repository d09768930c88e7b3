// Stand-in for the host framework's com.tridium.sys.tag.ComponentRelations (the host is not part of this repository).
package com.tridium.sys.tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelation;
import javax.baja.tag.Relation;

/** The relations of a component: its BRelation children that are not links. */
public class ComponentRelations
  implements Iterable<Relation>
{
  public ComponentRelations(BComponent component)
  {
    this.component = component;
  }

  @Override
  public Iterator<Relation> iterator()
  {
    List<Relation> relations = new ArrayList<>();
    for (BRelation relation : component.getChildren(BRelation.class))
    {
      if (!(relation instanceof BLink))
      {
        relations.add(relation);
      }
    }
    return relations.iterator();
  }

  private final BComponent component;
}
