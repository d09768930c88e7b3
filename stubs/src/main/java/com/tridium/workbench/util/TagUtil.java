// Stand-in for the host framework's com.tridium.workbench.util.TagUtil (the host is not part of this repository).
package com.tridium.workbench.util;

import javax.baja.tag.Id;
import javax.baja.tag.TagDictionaryService;
import javax.baja.tagdictionary.BTagDictionaryService;

/** Helpers of the tag editors. */
public final class TagUtil
{
  private TagUtil()
  {
  }

  /** A tag dictionary service of its own, for a station that has none. */
  public static TagDictionaryService makeTagDictionaryService()
  {
    return new BTagDictionaryService();
  }

  /** True when the text is "namespace:name" with a valid namespace and name. */
  public static boolean isValidTagId(String id)
  {
    if (id == null) return false;
    int colon = id.indexOf(':');
    if (colon <= 0 || colon == id.length() - 1) return false;
    try
    {
      Id.verifyTagId(id.substring(0, colon).trim(), id.substring(colon + 1));
      return true;
    }
    catch (RuntimeException e)
    {
      return false;
    }
  }
}
