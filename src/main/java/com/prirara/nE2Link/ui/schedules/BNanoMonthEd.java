package com.prirara.nE2Link.ui.schedules;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BMonth;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * BNanoMonthEd is the gui element for editting months.
 * 
 * Note:  The gui displays month 12 as Odd months and 13 as Even months.
 */
@NiagaraType
public class BNanoMonthEd extends BNanoEnumSetEd
{


//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

	public Type getType() {
		return TYPE;
	}

@SuppressWarnings("unused")
public static final Type TYPE = Sys.loadType(BNanoMonthEd.class);

private boolean simpleDate = false;
/**
 * Calendar months use 0 to 11; 12 and 13 are the extra odd and even month entries.
 */
private static final int SIMPLE_DATE_MAX_VALUE = 11;
private static final int NEW_MAX_VALUE = 13;
/**
 * Default Constructor. creates month editor for a non-simple date schedule
 */
public BNanoMonthEd() {
	this(false);
}

/**
 * Constructor.
 * @param simpleDate true creates month editor for a simple date range,
 * false creates month editor for a normal schedule.
 */
public BNanoMonthEd(boolean simpleDate)
{
	this.simpleDate = simpleDate;
}

/**
 * Get the display for the idx.
 * Returns the odd months text for idx 12 and the even months text for idx 13.
 */
protected String getDisplay(int idx)
{
	if (idx == getWildcard())
	{
		return lex.get("NanoScheduler.month.anyMonth");
	}
	else if (idx == SIMPLE_DATE_MAX_VALUE+1)
	{
		return lex.get("NanoScheduler.month.oddMonths");
	}
	else if (idx == NEW_MAX_VALUE)
		return lex.get("NanoScheduler.month.evenMonths");
	
	else
	{
		BMonth m = BMonth.make(idx);
		return m.getDisplayTag((Context)null);
	}
}

/**
 * Returns maximum month in the list. For a simple date the list ends with the
 * last calendar month, otherwise it ends with "Even Numbered Months".
 */
protected int getMax() {
	// A simple date lists only months 0 to 11, without the odd and even entries.
	return simpleDate ? SIMPLE_DATE_MAX_VALUE : NEW_MAX_VALUE;
}

/**
 * Loads the list of months to the widget.
 */
protected void loadList() {
	super.loadList();
	if (simpleDate) {
		// Removing index 0 shifts every later item down by one.
		list.removeItem(0); // first item is a wildcard not used in simple dates
	}
}

/**
 * Reference to the lexicon.
 */
private final Lexicon lex = getLexicon();
}
