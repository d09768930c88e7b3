// Stand-in for the host framework's javax.baja.workbench.mgr.tag.BTagFilterEnum (the host is not part of this repository).
package javax.baja.workbench.mgr.tag;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Which tags a tag dictionary pane shows: all of them, or only those of the chosen kind. */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "showAll", ordinal = BTagFilterEnum.SHOW_ALL),
    @Range(value = "showTags", ordinal = BTagFilterEnum.SHOW_TAGS),
    @Range(value = "showTagGroups", ordinal = BTagFilterEnum.SHOW_TAG_GROUPS)
  },
  defaultValue = "showAll"
)
public final class BTagFilterEnum
  extends BFrozenEnum
{
  private BTagFilterEnum(int ordinal)
  {
    super(ordinal);
  }

  @Override
  public Type getType() { return TYPE; }

  public static final int SHOW_ALL = 0;
  public static final int SHOW_TAGS = 1;
  public static final int SHOW_TAG_GROUPS = 2;

  public static final BTagFilterEnum showAll = new BTagFilterEnum(SHOW_ALL);
  public static final BTagFilterEnum showTags = new BTagFilterEnum(SHOW_TAGS);
  public static final BTagFilterEnum showTagGroups = new BTagFilterEnum(SHOW_TAG_GROUPS);

  public static final BTagFilterEnum DEFAULT = showAll;

  public static final Type TYPE = Sys.loadType(BTagFilterEnum.class);
}
