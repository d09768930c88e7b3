/*
 * Loads a schedule out of the component being viewed and keeps two versions of it: the stored
 * schedule and a working copy for subclasses to edit. On load, the component's library origin name
 * picks which child property holds the schedule, either the calendar child or the weekly-schedule
 * child. When that child exists, a deep copy becomes nanoSchedule while getBase keeps returning
 * the original. When it is absent, a loading dialog is shown instead.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.BNanoComponent;
import com.tridium.schedule.ui.BAbstractScheduleView;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BIScheduleValidator;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BIValidator;
import javax.baja.util.Lexicon;

import org.jetbrains.annotations.NotNull;

@NiagaraType
public abstract class BNanoAbstractScheduleView extends BAbstractScheduleView {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoAbstractScheduleView.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  ////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////

  protected BNanoAbstractScheduleView()
  {
  }

  ////////////////////////////////////////////////////////////////
  // Loading
  ////////////////////////////////////////////////////////////////

  protected void doLoadValue(@NotNull BObject value, Context cx)
          throws Exception
  {
    try
    {
      // The cast assumes the view is loaded only on BNanoComponent values; any other value throws
      // into the catch below, which leaves the fields as they were.
      currentValue = (BNanoComponent)getCurrentValue();
      String nanoName = currentValue.getOriginNameFromLibrary();
      // Only an exact match of this origin name selects the calendar child; every other name falls
      // back to the weekly-schedule child.
      boolean isCalendar = nanoName.equals("Library.Schedules.Calendar");
      if(isCalendar)
      {
        base = (BAbstractSchedule) currentValue.get("NanoCalendar");
      }
      else
      {
        base = (BAbstractSchedule) currentValue.get("NanoWeeklySchedule");
      }

      // base keeps the component's own schedule while nanoSchedule gets a deep copy, so edits made
      // to nanoSchedule leave base unchanged.
      if(null != base)
        nanoSchedule = (BAbstractSchedule)base.newCopy(true);
      else
        showLoadingDialog();
      // The context is kept only when no step above threw.
      context = cx;
    }
    catch(Exception e)
    {
      // load failures are ignored, the view stays without a schedule
    }
  }

  private void showLoadingDialog(){
    // loading is set before the dialog opens and is not cleared here, so later loads with a
    // missing schedule open no second dialog.
    if(!loading)
    {
      loading=true;
      int confirm= BNanoScheduleLoadingDialog.show(this,currentValue);
      // A result of 3 from the dialog refreshes this view; any other result leaves it as it is.
      if(confirm==3)
      {
        refresh();
      }
    }
  }

  public boolean readonly() { return false; }

  @Override
  public BAbstractSchedule getBase() { return base; }

  ////////////////////////////////////////////////////////////////
  // Validation helper
  ////////////////////////////////////////////////////////////////

  protected void validateSchedule(BAbstractSchedule schedule, Context cx)
  {
    // Slots are loaded first so the property cursor below sees every property of the schedule.
    schedule.loadSlots();
    SlotCursor<Property> sc = schedule.getProperties();
    // The cursor stops only on properties whose values implement BIScheduleValidator, and each one
    // is run in slot order against the whole schedule.
    while(sc.next(BIScheduleValidator.class))
    {
      BIValidator v = (BIValidator)sc.get();
      v.validate(schedule, cx);
    }
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  protected BNanoComponent currentValue;

  private BAbstractSchedule  base;

  protected BAbstractSchedule nanoSchedule;

  protected final Lexicon lex = getLexicon();

  private boolean loading=false;
}
