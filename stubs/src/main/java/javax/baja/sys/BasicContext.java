// Stand-in for the host framework's javax.baja.sys.BasicContext (the host is not part of this repository).
package javax.baja.sys;

import java.util.Locale;
import javax.baja.user.BUser;

/** A context made of a user, a language and facets. */
public class BasicContext
  implements Context
{
  public BasicContext()
  {
    this(null, null, BFacets.NULL);
  }

  /** The base context's user and language, with the given facets. */
  public BasicContext(Context base, BFacets facets)
  {
    this(base == null ? null : base.getUser(), base == null ? null : base.getLanguage(), facets);
  }

  public BasicContext(BUser user, BFacets facets)
  {
    this(user, null, facets);
  }

  public BasicContext(BUser user, String language)
  {
    this(user, language, BFacets.NULL);
  }

  private BasicContext(BUser user, String language, BFacets facets)
  {
    this.user = user;
    this.language = language == null ? Locale.getDefault().toLanguageTag() : language;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  @Override
  public BFacets getFacets() { return facets; }

  @Override
  public BObject getFacet(String name) { return facets.get(name); }

  @Override
  public BUser getUser() { return user; }

  @Override
  public String getLanguage() { return language; }

  private final BUser user;
  private final String language;
  private final BFacets facets;
}
