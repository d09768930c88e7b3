// Stand-in for the host framework's javax.baja.tag.TagDictionary (the host is not part of this repository).
package javax.baja.tag;

import java.util.Iterator;

/** A dictionary of tag definitions under one namespace. */
public interface TagDictionary
{
  String getNamespace();

  /** The tag definitions of the dictionary. */
  Iterator<TagInfo> getTags();
}
