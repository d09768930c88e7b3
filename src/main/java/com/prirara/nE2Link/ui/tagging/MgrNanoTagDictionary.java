package com.prirara.nE2Link.ui.tagging;

import javax.baja.ui.BWidget;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrTagDictionary;

/**
 * The tag dictionary of the nE2Link tag managers: its pane shows only the nE2Link dictionaries.
 */
public class MgrNanoTagDictionary extends MgrTagDictionary
{
  public MgrNanoTagDictionary(BAbstractManager manager)
  {
    super(manager);
  }

  @Override
  public BWidget makePane()
  {
    // The manager's target is the component whose tags the pane edits.
    return new BNanoTagDictionaryPane(this, getManager().getTarget());
  }
}
