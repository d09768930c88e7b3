/*
 * Builds an editor for one time-schedule event, made of a start time widget, a finish time widget
 * and a value editor whose kind follows the runtime type of the event's effective value. The
 * constructor loads all three from the given BTimeSchedule and uses the root schedule's "facets"
 * to pick and fill the value editor. The getters read the edited values back through saveValue,
 * and getEffectiveValue wraps the value in a new status value with ok status. Sizing and layout
 * both pass straight to the "content" widget.
 */
package com.prirara.nE2Link.ui.schedules;

import com.tridium.schedule.ui.BFixedRangeEnumFE;
import com.tridium.schedule.ui.BTimeWidget;
import com.tridium.workbench.util.FloatingPointHelper;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BTime;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BNanoEditEventEd is the gui for editting a time schedule.
 * The gui allows editting of start, finish and effective values.
 */
@NiagaraType
@NiagaraProperty( name = "content", type = "BWidget", defaultValue = "new BLabel(\"\")")

public class BNanoEditEventEd extends BWidget
{

////////////////////////////////////////////////////////////////
//Property "content"
////////////////////////////////////////////////////////////////

/**
 * Slot for the <code>content</code> property.
 * @see com.prirara.nE2Link.ui.schedules.BNanoEditEventEd#getContent
 * @see com.prirara.nE2Link.ui.schedules.BNanoEditEventEd#setContent
 */
public static final Property content = newProperty(0, new BLabel(""), null);

/**
 * Get the <code>content</code> property.
 * @see com.prirara.nE2Link.ui.schedules.BNanoEditEventEd#content
 */
public BWidget getContent() { return (BWidget)get(content); }

/**
 * Set the <code>content</code> property.
 * @see com.prirara.nE2Link.ui.schedules.BNanoEditEventEd#content
 */
public void setContent(BWidget v) { set(content,v,null); }

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////


public Type getType() {
			return TYPE;
		}

@SuppressWarnings("unused")
public static final Type TYPE = Sys.loadType(BNanoEditEventEd.class);

/**
 * Constructor.
 */
BNanoEditEventEd(BDaySchedule sched, BTimeSchedule udt)
{
	// The root schedule's "facets" drive both the choice of value editor and the context used to
	// load it.
	root = sched.getRootSchedule();
	selected = udt;

	startFE = new BTimeWidget();
	startFE.loadValue(udt.getStart());
	finishFE = new BTimeWidget();
	finishFE.loadValue(udt.getFinish());

	// These type tests must stay in step with the ones in getEffectiveValue, which picks the
	// wrapper type for the saved value.
	if (udt.getEffectiveValue() instanceof BStatusBoolean) {
		outputFE = makeValueFE(new BStatusBoolean(),(BFacets)root.get("facets"));
	} else if (udt.getEffectiveValue() instanceof BStatusEnum)
		outputFE = makeValueFE(new BStatusEnum(), (BFacets)root.get("facets"));
	else {
		outputFE = makeValueFE(new BStatusNumeric(), (BFacets)root.get("facets"));
		// The floating point helper is created only in the numeric branch, and getEffectiveValue
		// uses it only for numeric values.
		floatingPointHelper = FloatingPointHelper.makeFor(udt.getEffectiveValue().getValueValue(), 
					new BasicContext(Context.NULL, (BFacets)root.get("facets")));
	}

	// Only the bare value is loaded, without its status, and the facets go along in the context so
	// the editor can format it.
	outputFE.loadValue(udt.getEffectiveValue().getValueValue(), new BasicContext(Context.NULL, (BFacets)root.get("facets")));
	BGridPane valueGP = new BGridPane(1);
	valueGP.setValign(BValign.center);
	valueGP.setHalign(BHalign.left);
	valueGP.add(null, new BLabel(lex.get("NanoScheduler.value")));
	valueGP.add(null, outputFE);

	// Two columns, filled row by row: the labels make the first row and the editors the second, so
	// each label sits above its own editor.
	BGridPane startFinishGP = new BGridPane(2);
	startFinishGP.setColumnGap(30);
	startFinishGP.setValign(BValign.center);
	startFinishGP.setHalign(BHalign.left);

	startFinishGP.add(null, new BLabel(lex.get("NanoScheduler.start")));
	startFinishGP.add(null, new BLabel(lex.get("NanoScheduler.end")));
	startFinishGP.add(null, startFE);
	startFinishGP.add(null, finishFE);

	// A single-column pane that stacks the value row above the start and finish rows.
	BGridPane content = new BGridPane(1);
	content.add("value", valueGP);
	content.add("startFinish", startFinishGP);

	setContent(content);
}

/**
 * Compute our preferred size from the content.
 */
public void computePreferredSize()
{
  // The content must compute its own size first so its preferred width and height are current when
  // they are copied.
  BWidget c = getContent();
  c.computePreferredSize();
  setPreferredSize(
    c.getPreferredWidth(),
    c.getPreferredHeight());
}

/**
 * Layout the content into our bounds.
 */
public void doLayout(BWidget[] kids)
{
  // The content fills the whole widget.
  getContent().setBounds(0, 0, getWidth(), getHeight());
}

//////////////////////////////////////////////////////////////////
// Implementing methods
//////////////////////////////////////////////////////////////////

/**
 * Return the type field editor suitable for editting the value.
 * @param facets facets associated with value.
 */
private BWbFieldEditor makeValueFE(BStatusValue statusValue, BFacets facets) 
{ 
	// An enum value gets a fixed-range editor when its range, or the "range" facet that overrides
	// it, has at least one ordinal.
	if (statusValue instanceof BStatusEnum) 
	{
		BEnum val = (BEnum)statusValue.getValueValue();
		BEnumRange range = val.getRange();
		if (facets != null)
		{
			BEnumRange facetsRange = (BEnumRange) facets.get("range");
			if (facetsRange != null)
			{
				range = facetsRange;
			}
		}
		if (range != null && range.getOrdinals().length > 0) 
				return new BFixedRangeEnumFE();
	}
  // Booleans, numerics and enums with no usable range get the editor the framework registers for
  // the value's type.
  return BWbFieldEditor.makeFor(statusValue.getValueValue());
}  

/**
 * Get the start time from the start time field editor.
 */
public BTime getStartFE()
 throws Exception
{
	// Any failure inside saveValue passes on to the caller.
	return (BTime)startFE.saveValue();
}

/**
 * Get the finish time from the finish time field editor.
 */
public BTime getFinishFE()
throws Exception
{
	return (BTime)finishFE.saveValue();
}

/**
 * Get the value from the value field editor.
 */
public BStatusValue getEffectiveValue()
throws Exception
{
	BStatusValue effectiveValue = null;
	// The wrapper type follows the original effective value, not the editor, and the status is
	// always set to ok.
	if (selected.getEffectiveValue() instanceof BStatusBoolean)
		effectiveValue =  new BStatusBoolean(((BBoolean)outputFE.saveValue()).getBoolean(),BStatus.ok);
	else if (selected.getEffectiveValue() instanceof BStatusEnum)
		effectiveValue =  new BStatusEnum(((BEnum)outputFE.saveValue()).getEnum(),BStatus.ok);
	else
		effectiveValue =  new BStatusNumeric(floatingPointHelper.parseAndValidate( String.valueOf(outputFE.saveValue())), BStatus.ok);
	return effectiveValue;
}

//////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////

	BWbFieldEditor startFE ; 
	BWbFieldEditor finishFE; 
	/**
	 * Editor for the effective value; its kind is set in the constructor.
	 */
	BWbFieldEditor outputFE; 
	/**
	 * The event being edited; its effective value type decides how getEffectiveValue converts the
	 * saved value.
	 */
	BTimeSchedule selected;
	BAbstractSchedule root;
	/**
	 * Stays null unless the effective value is numeric.
	 */
	FloatingPointHelper floatingPointHelper = null;
  private final Lexicon lex = getLexicon();
}
