// Stand-in for the host framework's com.tridium.workbench.util.BRelateTagsPad (the host is not part of this repository).
package com.tridium.workbench.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.mgr.MgrTagDictionary;

/** A pad that collects the relation tags chosen in a tag dictionary. */
public class BRelateTagsPad
  extends BWidget
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelateTagsPad.class);

  public BRelateTagsPad()
  {
  }

  public BRelateTagsPad(MgrTagDictionary dictionary)
  {
    this.dictionary = dictionary;
  }

  /** Adds the dictionary's selected tags to the chosen ones. */
  public void doAdd()
  {
    if (dictionary == null) return;
    chosen.addAll(Arrays.asList(dictionary.getSelectedObjects()));
    dictionary.clearSelectedObjects();
  }

  public Object[] getChosen()
  {
    return chosen.toArray();
  }

  private MgrTagDictionary dictionary;
  private final List<Object> chosen = new ArrayList<>();
}
