/*
 * Enum-set editor for weeks of the month, whose choices come from NanoScheduleUtil.weeksOfMonth.
 * The wildcard index shows a lexicon "any week" text, and every other index shows the unescaped
 * array entry. loadList either defers to the base class or, in the simple-date case, adds one item
 * per ordinal of the entire set.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.ifnetclient.model.scheduleLogic.NanoScheduleUtil;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

@NiagaraType
public class BNanoWeekOfMonthEd
  extends BNanoEnumSetEd
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoWeekOfMonthEd.class);

  protected String getDisplay(int idx)
  {
    // For example, an index equal to getWildcard() shows the lexicon text, and index 2 shows the
    // unescaped weeksOfMonth[2].
    if (idx == getWildcard()) return lex.get("NanoScheduler.week.anyWeek");
    return SlotPath.unescape(NanoScheduleUtil.weeksOfMonth[idx]);
  }

  /**
   * With n entries in weeksOfMonth, the highest valid index is n - 1.
   */
  protected int getMax() { return NanoScheduleUtil.weeksOfMonth.length - 1; }

  /**
   *  Redefine the loadList method to item list with serial add 
   */
  protected void loadList()
  {
  	if(!simpleDate){  // for normal WeekOfMonth
  	  super.loadList();
  	}else{  // for simple date
    	// Each item carries its ordinal as an Integer, which is what indexOfItem later matches
    	// against.
    	int[] indices = getEntireSet();
        for(int i=0; i<indices.length; i++)
            list.addItem(new NanoSelectionItem(getDisplay(indices[i]), new Integer(indices[i])));
               
	      //select Any whole time if schedule empty
	      if (enumSetSchedule.isEmpty() && enumSetSchedule.getEffectiveWhenEmpty()) {
	    	  list.setSelectedItem(new Integer(0));
	          int[] ints = enumSetSchedule.getSet().getOrdinals();
	          for(int i=0; i<ints.length; i++) ints[i] = list.indexOfItem(new Integer(ints[i]));
	          if (ints.length > 0) list.getSelection().select(ints);
	      }
  }
    }

  //////////////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////////////

  private boolean    simpleDate = false;
  private final Lexicon lex = getLexicon();
}
