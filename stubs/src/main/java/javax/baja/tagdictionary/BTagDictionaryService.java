// Stand-in for the host framework's javax.baja.tagdictionary.BTagDictionaryService (the host is not part of this repository).
package javax.baja.tagdictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.TagDictionary;
import javax.baja.tag.TagDictionaryService;

/** The station service holding the tag dictionaries, each a child of the service. */
@NiagaraType
public class BTagDictionaryService
  extends BAbstractService
  implements TagDictionaryService
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTagDictionaryService.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public Collection<TagDictionary> getTagDictionaries()
  {
    List<TagDictionary> dictionaries = new ArrayList<>();
    for (BTagDictionary dictionary : getChildren(BTagDictionary.class))
    {
      dictionaries.add(dictionary);
    }
    return dictionaries;
  }

  /** The smart dictionary with the given namespace, if the service holds one. */
  public Optional<BSmartTagDictionary> getSmartTagDictionary(String namespace)
  {
    for (BSmartTagDictionary dictionary : getChildren(BSmartTagDictionary.class))
    {
      if (dictionary.getNamespace().equals(namespace))
      {
        return Optional.of(dictionary);
      }
    }
    return Optional.empty();
  }
}
