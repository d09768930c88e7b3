// Stand-in for the host framework's javax.baja.sys.Context (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.user.BUser;

/** Information passed along with a call: facets, user and language. */
public interface Context
{
  BFacets getFacets();

  /** The facet with the name, or null. */
  BObject getFacet(String name);

  BUser getUser();

  /** The language tag, e.g. "en". */
  String getLanguage();

  /** The language of a context, "" when there is none. */
  static String getLanguageTag(Context cx)
  {
    return cx == null || cx.getLanguage() == null ? "" : cx.getLanguage();
  }

  /** No facets, no user. */
  Context NULL = new BasicContext();

  /** Passed while values are decoded (station load). */
  Context decoding = new BasicContext();

  /** Passed while values are copied. */
  Context copying = new BasicContext();

  /** Passed while a transaction commits. */
  Context commit = new BasicContext();
}
