package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.tridium.schedule.ui.BAbstractScheduleWidget;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BDayOfMonthSchedule;
import javax.baja.schedule.BEnumSetSchedule;
import javax.baja.schedule.BMonthSchedule;
import javax.baja.schedule.BWeekdaySchedule;
import javax.baja.sys.Action;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.list.BList;

/**
 * The BNanoEnumSetEd is the gui element to allow
 * editting of values in a BEnumSetSchedule.
 */
@NiagaraType
@NiagaraAction( name = "selectionModified"
)

public class BNanoEnumSetEd extends BAbstractScheduleWidget
{
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off

public static final Action selectionModified = newAction(0, null);
public void selectionModified() { invoke(selectionModified, null, null); }

//@formatter:on
	/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

	public Type getType() {
		return TYPE;
	}

@SuppressWarnings("unused")
public static final Type TYPE = Sys.loadType(BNanoEnumSetEd.class);

/**
 * Initialises the widget from the schedule.
 */
public void load(BAbstractSchedule schedule,BEnumSetSchedule enumSchedule) {
		
    BWidget cnt = null;
	absSchedule = schedule;
	enumSetSchedule = enumSchedule;
    
	// Single selection shows a drop-down; otherwise a multi-select list is shown.
	if (enumSetSchedule.getSingleSelection()) {
		BListDropDown w = new BListDropDown(); cnt = w;
		list = w.getList();
		loadList();

		// Map the first schedule ordinal to its list index; a weekday ordinal of 0 is shown at index 7.
		if (enumSetSchedule.getSet().getOrdinals().length>0) {
			boolean ok = false;
			if (schedule instanceof BNanoDateSchedule
				|| schedule instanceof BNanoWeekAndDaySchedule) {
				if (enumSetSchedule instanceof BMonthSchedule) {
					// List index 0 holds the wildcard, so month ordinal n sits at index n+1.
					list.setSelectedIndex(enumSetSchedule.first()+1);
					ok = true;
				}
				if (enumSetSchedule instanceof BWeekdaySchedule) {
					// Weekday ordinals map straight to list indexes, except 0 which is placed at
					// index 7.
					list.setSelectedIndex(enumSetSchedule.first()==0 ? 7 : enumSetSchedule.first());
					ok = true;
				}
			}
			if (schedule instanceof BNanoDateRangeSchedule) {
				if (enumSetSchedule instanceof BDayOfMonthSchedule) {
					// Day-of-month ordinals start at 1, so day n is shown at index n-1.
					list.setSelectedIndex(enumSetSchedule.first()-1);
					ok = true;
				}
			}
			// Any other combination uses the ordinal itself as the list index.
			if (!ok)
				list.setSelectedIndex(enumSetSchedule.first());
		}
	} else {
		list = new BList();
		loadList();
		list.setMultipleSelection(true);
		cnt = list;
	}
	
    list.setEnabled(!isReadonly());
    // Linked before the first call so later list changes keep the schedule in step.
    linkTo(list, BList.selectionModified, selectionModified);
    setContent(cnt);
    // Runs once to copy the initial list selection into the schedule.
    selectionModified();
  }

//////////////////////////////////////////////////////////////////
// Events
//////////////////////////////////////////////////////////////////

public void doSelectionModified()
{
	// Set while the handler changes the selection itself, so the resulting event does not recurse.
	if (!ignore)
	{
		Object[] selected = list.getSelectedItems();
		enumSetSchedule.clear();
		
		int wc = getWildcard();

		for(int i = 0; i < selected.length; ++i)
		{
			int sel = x(selected[i]);
			// Picking the wildcard empties the set and leaves it as the only selected item,
			// dropping other picks.
			if (sel == wc)
			{
				enumSetSchedule.clear();
				ignore = true;
				list.getSelection().deselectAll();
				list.setSelectedItem(selected[i]);
				ignore = false;
				break;
			}
			else enumSetSchedule.add(sel);
		}
		// Fired on every change, even when the resulting set is empty.
		fireModified((BValue)null);
	}
}

//////////////////////////////////////////////////////////////////
// Implementing methods
//////////////////////////////////////////////////////////////////

public int getWildcard()
{
	// Chosen to lie outside the min..max ordinal range listed after it.
	return -1;
}

public void select(int idx)
{
	list.setSelectedItem(new Integer(idx));
}

/**
 * Called to set the widget to readonly mode.
 */
public void setReadonly(boolean ro)
{
  super.setReadonly(ro);
  getContent().setEnabled(!ro);
}

/**
 * Override this to return how you want
 * each item to be displayed.  The default
 * is "*" for the wildcard and the number otherwise.
 */
protected String getDisplay(int idx)
{
	return idx == getWildcard()
		? "*"
		: String.valueOf(idx)
		;
}

/**
 * Get array with entire set
 */
protected int[] getEntireSet()
{
	int cur = getMin();
	// Inclusive range, so min 1 and max 12 gives 12 entries.
	int size = getMax()-cur+1;
	int[] ret = new int[size];
	
	for(int i = 0; i < size; ++i)
		ret[i] = cur++;
	
	return ret;
}

/**
 * Get the max value.
 */
protected int getMax()
{
	return enumSetSchedule.getMax();
}

/**
 * Get min value.
 */
protected int getMin()
{
	return enumSetSchedule.getMin();
}

/**
 * Load the list with the display of the current items.
 */
protected void loadList()
{
	int wc = getWildcard();
	// The wildcard is always the first item, at index 0.
	list.addItem(new NanoSelectionItem(getDisplay(wc), new Integer(wc)));
	int[] indicies = getEntireSet();
	
	for(int i = 0; i < indicies.length; ++i)
		list.addItem(new NanoSelectionItem(getDisplay(indicies[i]), new Integer(indicies[i])));
	// An empty set that is still effective is shown as the wildcard.
	if (enumSetSchedule.isEmpty()
			&& enumSetSchedule.getEffectiveWhenEmpty()) {
		list.setSelectedItem(new Integer(wc));
		int ints[] = enumSetSchedule.getSet().getOrdinals();
		for (int i=0;i<ints.length;i++)
			ints[i] = list.indexOfItem(new Integer(ints[i]));
		if (ints.length>0)
			list.getSelection().select(ints);
	}
}

/**
 * Get the corresponding int for the item.
 */
protected int x(Object o)
{
	NanoSelectionItem item = (NanoSelectionItem)o;
	Object ret = item.getValue();
	return ((Integer)ret).intValue();
}

//////////////////////////////////////////////////////////////////
// Accessors
//////////////////////////////////////////////////////////////////

/**
 * Get the ignore flag.
 */
protected boolean isIgnore() { return ignore; }

/**
 * Set the ignore flag.
 */
protected void setIgnore(boolean ignore) { this.ignore = ignore; }

//////////////////////////////////////////////////////////////////
// Information
//////////////////////////////////////////////////////////////////

private boolean ignore = false;
	

	BList list;
	BAbstractSchedule absSchedule;
	BEnumSetSchedule enumSetSchedule;
}
