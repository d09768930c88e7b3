/*
 * Weekday editor built on the nano enum-set editor: it supplies the labels and the set of day
 * values, and keeps the schedule's enum set in step with the list selection. The wildcard entry
 * excludes every other choice, so picking it collapses the selection to that single entry.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.ifnetclient.model.scheduleLogic.NanoScheduleUtil;
import com.prirara.nE2Link.schedules.BNanoWeekSchedule;

import java.time.DayOfWeek;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BNanoWeekdayEd is an editor for nano Weekday selection
 *
 */
@NiagaraType
public class BNanoWeekdayEd extends BNanoEnumSetEd
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoWeekdayEd.class);

  @Override
  protected String getDisplay(int idx)
  {
    // Indices other than the wildcard are 1-based, so index 1 reads weekdays[0].
    if(idx == getWildcard())
      return lex.get("NanoScheduler.weekday.anyWeekday");
    return NanoScheduleUtil.weekdays[idx-1];
  }

  @Override
  protected int[] getEntireSet()
  {
    // DayOfWeek.getValue runs from 1 for Monday to 7 for Sunday, kept in the order getDaysInOrder
    // returns.
    DayOfWeek[] w = BNanoWeekSchedule.getDaysInOrder((Context)null);
    int[] ret= new int[w.length];
    for(int i = 0; i < ret.length; i++)
      ret[i] = w[i].getValue();
    return ret;
  }

  @Override
  public void doSelectionModified()
  { //in case Any Weekday is Selected  
    // The ignore flag is set while this method rewrites the selection below, so the selection
    // event that causes returns here without rebuilding the set.
    if(isIgnore())
    {
      return;
    }
    
    Object[] selected = list.getSelectedItems();

    enumSetSchedule.clear();

    int wc = getWildcard(); 
    for(int i=0; i<selected.length; i++)
    {
      int sel = x(selected[i]);
      if(sel != wc) 
      {
        // Values above getMax are stored as getMin.
        if(sel > getMax())
          sel = getMin();
        enumSetSchedule.add(sel);
      }
      else 
      {
        enumSetSchedule.clear();
        setIgnore(true);
        list.getSelection().deselectAll();
        list.setSelectedItem(selected[i]);
        setIgnore(false);
        
        break;
      }
    }  
    
    fireModified((BValue)null);
  } 
  
  private final Lexicon lex = getLexicon();
}
