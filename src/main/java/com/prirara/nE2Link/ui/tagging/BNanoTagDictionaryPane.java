/*
 * Narrows the filterable tag dictionary pane to the nE2 dictionary: filter accepts a dictionary
 * only when it is a BNe2TagDictionary. The package-private constructor hands the manager
 * dictionary and the edited component to the base pane.
 */
package com.prirara.nE2Link.ui.tagging;

import com.prirara.nE2Link.tagging.dict.BNe2TagDictionary;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.TagDictionary;
import javax.baja.workbench.mgr.MgrTagDictionary;

@NiagaraType
public class BNanoTagDictionaryPane extends BFilterableTagDictionaryPane
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoTagDictionaryPane.class);

  BNanoTagDictionaryPane(MgrTagDictionary mgr, BComponent tagEditComp) {
    super(mgr, tagEditComp);
  }

  @Override
  public boolean filter(TagDictionary tagDictionary)
  {    
    return tagDictionary instanceof BNe2TagDictionary;
  }

}
