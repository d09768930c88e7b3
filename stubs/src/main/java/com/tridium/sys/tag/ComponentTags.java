// Stand-in for the host framework's com.tridium.sys.tag.ComponentTags (the host is not part of this repository).
package com.tridium.sys.tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;
import javax.baja.tag.Tags;

/**
 * The direct tags of a component. A tag is stored on the component as a property flagged
 * METADATA whose name is the escaped qualified name of the tag id ("hs:site" is the slot
 * "hs$3asite") and whose value is a data value.
 */
public class ComponentTags
  implements Tags
{
  public ComponentTags(BComponent component)
  {
    this.component = component;
  }

  @Override
  public boolean contains(Id id)
  {
    Property property = component.getProperty(SlotPath.escape(id.getQName()));
    return property != null && toTag(property) != null;
  }

  @Override
  public Iterator<Tag> iterator()
  {
    List<Tag> tags = new ArrayList<>();
    for (Property property : component.getPropertiesArray())
    {
      Tag tag = toTag(property);
      if (tag != null)
      {
        tags.add(tag);
      }
    }
    return tags.iterator();
  }

  /** The tag a property stands for, or null when the property is not a tag. */
  private Tag toTag(Property property)
  {
    if ((component.getFlags(property) & Flags.METADATA) == 0)
    {
      return null;
    }
    Id id;
    try
    {
      id = Id.newId(SlotPath.unescape(property.getName()));
    }
    catch (IllegalArgumentException notAnId)
    {
      return null;
    }
    if (!id.hasDictionary())
    {
      return null;
    }
    BValue value = component.get(property);
    if (!(value instanceof BIDataValue))
    {
      return null;
    }
    return new Tag(id, (BIDataValue)value);
  }

  private final BComponent component;
}
