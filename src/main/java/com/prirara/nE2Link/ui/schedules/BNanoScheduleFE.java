package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.tridium.schedule.ui.BAbstractScheduleWidget;
import com.tridium.schedule.ui.BScheduleFE;

import java.util.logging.Logger;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The class which is a field editor for schedules.
 * It shows the editor widget matching the loaded schedule.
 */
@NiagaraType
public class BNanoScheduleFE extends BScheduleFE
{
//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////

	public Type getType() {
		return TYPE;
	}

@SuppressWarnings("unused")
public static final Type TYPE = Sys.loadType(BNanoScheduleFE.class);

//////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////

/**
 * Constructor.
 * @param base the base BAbstractSchedule
 * @param resize passed to the base field editor.
 * @param cx context
 */
public BNanoScheduleFE(BAbstractSchedule base, boolean resize, Context cx)
{
  super(base, resize);
  this.base = base;
  // Looked up once at construction; stays null if no device extension is an ancestor.
  ne2DeviceExt = getNe2DeviceExt();
}

//////////////////////////////////////////////////////////////////
// Implementation methods
//////////////////////////////////////////////////////////////////

/**
 * Make the widget associated with the
 * specified schedule.
 */
private BAbstractScheduleWidget makeFor(BAbstractSchedule sch)
{
	if (sch instanceof BNanoDateSchedule)
	{
		BNanoDateEd ed = new BNanoDateEd();
		ed.load(sch, (BNanoDateSchedule)sch);
		return ed;
	}

	if (sch instanceof BNanoDateRangeSchedule)
	{
		// A start year of -1 is passed to the range editor as a flag.
		boolean check = ((BNanoDateRangeSchedule)sch).getStart().getYear() == -1;
		BNanoDateRangeEd ed = new BNanoDateRangeEd(true, check);
		ed.load((BNanoDateRangeSchedule)sch);
		return ed;
	}

	if (sch instanceof BNanoWeekAndDaySchedule)
	{
		BNanoWeekAndDayEd ed = new BNanoWeekAndDayEd((BNanoWeekAndDaySchedule)sch);
		ed.load((BNanoWeekAndDaySchedule)sch);
		return ed;
	}
	if (sch instanceof BScheduleReference)
	{
		BNanoScheduleReferenceEd ed = new BNanoScheduleReferenceEd(ne2DeviceExt, base, (BScheduleReference)sch);
		return ed;
	}

	// Unknown schedule types give no widget, and doLoadValue then keeps the previous content.
	return null;
}

//////////////////////////////////////////////////////////////////
// FieldEditor
//////////////////////////////////////////////////////////////////

/**
 * Called by doEdit to load the field with a value.
 */
public void doLoadValue(BObject value, Context cx)
{
	schedule = (BAbstractSchedule)value;
	ed = makeFor(schedule);
	if (null != ed)
	{
		ed.setReadonly(isReadonly());
		setContent(ed);
	}
}

/**
 * Called by doCommit to save the edited value.
 * Note it is not valid to return null.
 */
public BObject doSaveValue(BObject value, Context cx)
{
	// Returns the loaded schedule itself, which the editor widgets change in place.
	return schedule;
}

/** 
 * Validation.
 */
void validate()
throws Exception
{
	NanoScheduleValidator.validate(schedule,getLexicon());
}

/**
 * Get the Ne2DeviceExt by walking the schedules parentage.
 */
private BNe2DeviceExt getNe2DeviceExt()
{
	BComplex parent = base.getParent();
	// Walks up until a device extension or the top of the tree is reached.
	while (null != parent && !(parent instanceof BNe2DeviceExt))
	{
		parent = parent.getParent();
	}
	return (null != parent ) ? (BNe2DeviceExt)parent : (BNe2DeviceExt)null;
}

//////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////

BAbstractScheduleWidget ed;
BAbstractSchedule schedule;
BAbstractSchedule base;
BNe2DeviceExt ne2DeviceExt;

protected static Logger LOGGER = Logger.getLogger(BNanoScheduleFE.TYPE.getTypeSpec().getModuleName());

}
