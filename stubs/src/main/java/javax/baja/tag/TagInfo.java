// Stand-in for the host framework's javax.baja.tag.TagInfo (the host is not part of this repository).
package javax.baja.tag;

import javax.baja.data.BIDataValue;

/** The definition of a tag in a tag dictionary. */
public interface TagInfo
{
  Id getTagId();

  /** The value a tag gets when it is added from this definition. */
  BIDataValue getDefaultValue();
}
