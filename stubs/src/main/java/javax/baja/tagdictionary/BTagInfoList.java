// Stand-in for the host framework's javax.baja.tagdictionary.BTagInfoList (the host is not part of this repository).
package javax.baja.tagdictionary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.TagInfo;

/** The tag definitions of a dictionary, each a child named after its tag. */
@NiagaraType
public class BTagInfoList
  extends BComponent
  implements Iterable<TagInfo>
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagInfoList.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** Removes every tag definition. */
  public void removeAll()
  {
    removeAll(null);
  }

  /** The definition of the tag with the given id's name, if this list has one. */
  public Optional<TagInfo> getTag(Id id)
  {
    BValue value = get(SlotPath.escape(id.getName()));
    return value instanceof TagInfo ? Optional.of((TagInfo)value) : Optional.empty();
  }

  @Override
  public Iterator<TagInfo> iterator()
  {
    List<TagInfo> infos = new ArrayList<>();
    for (Property property : getPropertiesArray())
    {
      BValue value = get(property);
      if (value instanceof TagInfo)
      {
        infos.add((TagInfo)value);
      }
    }
    return infos.iterator();
  }
}
