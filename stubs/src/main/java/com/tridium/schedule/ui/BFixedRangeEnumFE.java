// Stand-in for the host framework's com.tridium.schedule.ui.BFixedRangeEnumFE (the host is not part of this repository).
package com.tridium.schedule.ui;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * Edits an enum whose range is fixed: the context's "range" facet, else the loaded enum's range.
 * A drop down (the content) lists the range's tags; saving gives the enum of the chosen ordinal.
 */
public class BFixedRangeEnumFE
  extends BWbFieldEditor
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFixedRangeEnumFE.class);

  public BFixedRangeEnumFE()
  {
    BListDropDown dropDown = new BListDropDown();
    linkTo(dropDown, BListDropDown.listActionPerformed, setModified);
    setContent(dropDown);
  }

  @Override
  protected void doSetReadonly(boolean readonly)
  {
    getContent().setEnabled(!readonly);
  }

  @Override
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    BEnum enumValue = (BEnum)value;
    BObject facet = cx == null ? null : cx.getFacet("range");
    range = facet instanceof BEnumRange ? (BEnumRange)facet : enumValue.getRange();
    ordinals = range.getOrdinals();
    BListDropDown dropDown = (BListDropDown)getContent();
    dropDown.getList().removeAllItems();
    int selected = -1;
    for (int i = 0; i < ordinals.length; ++i)
    {
      dropDown.getList().addItem(range.getTag(ordinals[i]));
      if (ordinals[i] == enumValue.getOrdinal()) selected = i;
    }
    dropDown.setSelectedIndex(selected);
  }

  @Override
  protected BObject doSaveValue(BObject value, Context cx)
    throws Exception
  {
    int index = ((BListDropDown)getContent()).getSelectedIndex();
    if (index < 0) return value;
    return BDynamicEnum.make(ordinals[index], range);
  }

  private BEnumRange range;
  private int[] ordinals = new int[0];
}
