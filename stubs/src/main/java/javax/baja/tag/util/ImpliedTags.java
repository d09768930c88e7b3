// Stand-in for the host framework's javax.baja.tag.util.ImpliedTags (the host is not part of this repository).
package javax.baja.tag.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.tag.Tag;
import javax.baja.tag.TagDictionaryService;

/**
 * The tags that the dictionaries of a tag dictionary service imply on a component, as opposed to
 * the tags stored on it. Implied tags come from dictionary rules; the dictionaries of this model
 * define no rules, so a component has no implied tags.
 */
public class ImpliedTags
  implements Iterable<Tag>
{
  /**
   * Both arguments are ignored, so this stub always yields no tags, unlike the framework class,
   * which gathers the tags that the service's dictionaries imply on the component.
   */
  public ImpliedTags(TagDictionaryService service, BComponent component)
  {
  }

  @Override
  public Iterator<Tag> iterator()
  {
    return implied.iterator();
  }

  private final List<Tag> implied = new ArrayList<>();
}
