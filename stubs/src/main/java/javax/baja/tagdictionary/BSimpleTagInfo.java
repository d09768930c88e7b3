// Stand-in for the host framework's javax.baja.tagdictionary.BSimpleTagInfo (the host is not part of this repository).
package javax.baja.tagdictionary;

import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BMarker;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.TagInfo;

/**
 * The definition of one tag, kept in a dictionary's tag definitions under the tag's name. The
 * tag id is the dictionary's namespace and that name.
 */
@NiagaraType
@NiagaraProperty(name = "defaultValue", type = "BValue", defaultValue = "BMarker.MARKER")
public class BSimpleTagInfo
  extends BComponent
  implements TagInfo
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "defaultValue"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code defaultValue} property.
   * @see #getDefaultValue
   * @see #setDefaultValue
   */
  public static final Property defaultValue = newProperty(0, BMarker.MARKER, null);

  /**
   * Get the {@code defaultValue} property.
   * @see #defaultValue
   */
  @Override
  public BIDataValue getDefaultValue() { return (BIDataValue)get(defaultValue); }

  /**
   * Set the {@code defaultValue} property.
   * @see #defaultValue
   */
  public void setDefaultValue(BIDataValue v) { set(defaultValue, (BValue)v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleTagInfo.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** The namespace of the dictionary holding this definition, and the definition's name. */
  @Override
  public Id getTagId()
  {
    String namespace = "";
    BComplex list = getParent();
    if (list != null && list.getParent() instanceof BTagDictionary)
    {
      namespace = ((BTagDictionary)list.getParent()).getNamespace();
    }
    return Id.newId(namespace, SlotPath.unescape(getName()));
  }
}
