// Stand-in for the host framework's javax.baja.tagdictionary.BSmartTagDictionary (the host is not part of this repository).
package javax.baja.tagdictionary;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A tag dictionary that can be brought up to date from a standard dictionary, the definitions
 * its maker ships.
 */
@NiagaraType
public abstract class BSmartTagDictionary
  extends BTagDictionary
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmartTagDictionary.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /** Reads the standard dictionary this dictionary is kept in step with. */
  public abstract BSmartTagDictionary getStandardDictionary();
}
