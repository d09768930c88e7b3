// Stand-in for the host framework's javax.baja.tag.TagDictionaryService (the host is not part of this repository).
package javax.baja.tag;

import java.util.Collection;

/** Holds the tag dictionaries of a station. */
public interface TagDictionaryService
{
  Collection<TagDictionary> getTagDictionaries();
}
