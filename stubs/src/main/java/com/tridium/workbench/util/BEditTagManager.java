// Stand-in for the host framework's com.tridium.workbench.util.BEditTagManager (the host is not part of this repository).
package com.tridium.workbench.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.TagDictionaryService;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrTagDictionary;

/** The manager behind the tag editor; without a station service it uses a dictionary of its own. */
public class BEditTagManager
  extends BAbstractManager
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEditTagManager.class);

  @Override
  protected MgrTagDictionary makeTagDictionary()
  {
    return getTarget().getTagDictionaryService() != null ? new MgrTagDictionary(this) : new MgrNoServiceTagDictionary(this);
  }

  /** The tag dictionary of a station that has no tag dictionary service. */
  public class MgrNoServiceTagDictionary
    extends MgrTagDictionary
  {
    public MgrNoServiceTagDictionary(BAbstractManager manager)
    {
      super(manager);
    }

    @Override
    public TagDictionaryService getTagDictionaryService()
    {
      return TagUtil.makeTagDictionaryService();
    }
  }
}
