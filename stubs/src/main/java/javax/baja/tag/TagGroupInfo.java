// Stand-in for the host framework's javax.baja.tag.TagGroupInfo (the host is not part of this repository).
package javax.baja.tag;

import java.util.Iterator;

/** The definition of a group of tags that are applied together. */
public interface TagGroupInfo
{
  Id getGroupId();

  /** The definitions of the tags in the group. */
  Iterator<TagInfo> getTags();
}
