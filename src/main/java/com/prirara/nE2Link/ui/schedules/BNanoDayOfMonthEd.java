package com.prirara.nE2Link.ui.schedules;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Editor for the day of month, with extra choices for the last day,
 * odd days and even days unless used as a simple date.
 */
@NiagaraType
public class BNanoDayOfMonthEd
  extends BNanoEnumSetEd
{

  ///////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////
  
  public BNanoDayOfMonthEd()
  {
    this(false);
  }
  
  public BNanoDayOfMonthEd(boolean simpleDate)
  {
    this.simpleDate = simpleDate;
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Rendering
  ///////////////////////////////////////////////////////////////////////////
  
  /**
   * Get the display text for an index, with special text for "any day",
   * the last day, odd days and even days.
   */
  protected String getDisplay(int idx)
  {
    // The wildcard is checked first, so it takes priority over the numbered cases.
    if (idx == getWildcard())
      return lex.get("NanoScheduler.dayOfMonth.anyDay");
    else
      switch (idx)
      {
        // Values above 31 are pseudo-days, which is why the full range goes to 34 while a simple
        // date stops at 31.
        case 32 :
          return lex.get("NanoScheduler.dayOfMonth.last_day");
        case 33 :
          return lex.get("NanoScheduler.dayOfMonth.oddDays");
        case 34 :
          return lex.get("NanoScheduler.dayOfMonth.evenDays");
        default :
          return String.valueOf(idx);
      }
  }

  ///////////////////////////////////////////////////////////////////////////
  // BNanoEnumSetEd
  ///////////////////////////////////////////////////////////////////////////

  protected int getMax() { return simpleDate? SIMPLE_DATE_MAX_VALUE : NEW_MAX_VALUE; }

  protected void loadList()
  {
    super.loadList();
    // Index 0 is taken as the wildcard entry; it is removed so a simple date must always name a
    // real day.
    if (simpleDate)
    {
      // a simple date has no wildcard entry
      list.removeItem(0);
    }
  }
  
  @Override
  public Type getType()
  {
    return TYPE;
  }
  
  public static final Type TYPE = Sys.loadType(BNanoDayOfMonthEd.class);
  
  private static final int SIMPLE_DATE_MAX_VALUE = 31;
  private static final int NEW_MAX_VALUE = 34;

  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////

  private final Lexicon lex = getLexicon();
  
  private boolean simpleDate;
}
