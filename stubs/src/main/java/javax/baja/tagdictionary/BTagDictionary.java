// Stand-in for the host framework's javax.baja.tagdictionary.BTagDictionary (the host is not part of this repository).
package javax.baja.tagdictionary;

import java.util.Iterator;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.TagDictionary;
import javax.baja.tag.TagInfo;

/**
 * A tag dictionary kept in the station: its namespace and its tag definitions. A frozen
 * dictionary is one whose definitions are not meant to be edited.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "namespace", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "frozen", type = "boolean", defaultValue = "false"),
  @NiagaraProperty(name = "tagDefinitions", type = "BTagInfoList", defaultValue = "new BTagInfoList()")
})
public class BTagDictionary
  extends BComponent
  implements TagDictionary
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "namespace"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code namespace} property.
   * @see #getNamespace
   * @see #setNamespace
   */
  public static final Property namespace = newProperty(0, "", null);

  /**
   * Get the {@code namespace} property.
   * @see #namespace
   */
  @Override
  public String getNamespace() { return getString(namespace); }

  /**
   * Set the {@code namespace} property.
   * @see #namespace
   */
  public void setNamespace(String v) { setString(namespace, v, null); }

////////////////////////////////////////////////////////////////
// Property "frozen"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code frozen} property.
   * @see #getFrozen
   * @see #setFrozen
   */
  public static final Property frozen = newProperty(0, false, null);

  /**
   * Get the {@code frozen} property.
   * @see #frozen
   */
  public boolean getFrozen() { return getBoolean(frozen); }

  /**
   * Set the {@code frozen} property.
   * @see #frozen
   */
  public void setFrozen(boolean v) { setBoolean(frozen, v, null); }

////////////////////////////////////////////////////////////////
// Property "tagDefinitions"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code tagDefinitions} property.
   * @see #getTagDefinitions
   */
  public static final Property tagDefinitions = newProperty(0, new BTagInfoList(), null);

  /**
   * Get the {@code tagDefinitions} property.
   * @see #tagDefinitions
   */
  public BTagInfoList getTagDefinitions() { return (BTagInfoList)get(tagDefinitions); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagDictionary.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public Iterator<TagInfo> getTags()
  {
    return getTagDefinitions().iterator();
  }
}
