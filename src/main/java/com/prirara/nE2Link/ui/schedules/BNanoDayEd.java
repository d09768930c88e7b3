/*
 * Edits the time slots of a schedule, either with one day slider in daily mode or with seven
 * side-by-side sliders under weekday headers in weekly mode. The constructor builds the layout and
 * routes each slider's topics to this widget's actions. Those actions copy or clear days across
 * sliders and raise modified. setDaySchedule or setWeekSchedule, whichever matches the mode, must
 * run before the copy and clear actions, because those actions loop over the schedules array these
 * methods fill. The widget also holds the clipboard its sliders share, and it builds a starting
 * status value from the schedule's default output in newEffectiveValue.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekSchedule;
import com.tridium.schedule.ui.BAbstractScheduleWidget;
import com.tridium.schedule.ui.BDaySlider;
import com.tridium.schedule.ui.BLatticePane;

import java.time.DayOfWeek;

import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BDaySchedule;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;

@NiagaraType
@NiagaraActions(
{
  @NiagaraAction(
    name = "clearWholeWeek"
  ),

  @NiagaraAction(
    name = "applyToWeekDays",
    parameterType = "BDaySchedule",
    defaultValue = "new BDaySchedule()"
  ),

  @NiagaraAction(
    name = "applyToWholeWeek",
    parameterType = "BDaySchedule",
    defaultValue = "new BDaySchedule()"
  ),

  @NiagaraAction(
    name = "sliderModified"
  ),

  @NiagaraAction(
    name = "sliderSelected",
    parameterType = "BNanoDaySlider",
    defaultValue = "new BNanoDaySlider()"
  )
})
public class BNanoDayEd extends BAbstractScheduleWidget implements BDaySlider.Clipboard
{
  public static final Action clearWholeWeek = newAction(0, null);
  public void clearWholeWeek() { invoke(clearWholeWeek, null, null); }
  
  public static final Action applyToWeekDays = newAction(0, new BDaySchedule(), null);
  public void applyToWeekDays(BDaySchedule parameter) { invoke(applyToWeekDays, parameter, null); }
  
  public static final Action applyToWholeWeek = newAction(0, new BDaySchedule(), null);
  public void applyToWholeWeek(BDaySchedule parameter) { invoke(applyToWholeWeek, parameter, null); }
  
  public static final Action sliderModified = newAction(0, null);
  public void sliderModified() { invoke(sliderModified, null, null); }
  
  public static final Action sliderSelected = newAction(0, new BNanoDaySlider(), null);
  public void sliderSelected(BNanoDaySlider parameter) { invoke(sliderSelected, parameter, null); }
  
   public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoDayEd.class);

  ///////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////

  public BNanoDayEd(boolean daily)
  {
    // Daily mode creates no header labels, so sliderHeaders stays null and only setDaySchedule
    // fits this layout.
    if (daily)
    {
      sliders = new BNanoDaySlider[1];
      sliders[0] =  new BNanoDaySlider(this, false);
      addSlider(sliders[0], (BLabel)null,  0);
    }
    else
    {
      // Weekly mode lays the seven sliders out in one row of seven columns. Every column after the
      // first gets a border width of 5, which spaces the columns apart.
      sliderContainer.cols = 7;
      sliderContainer.rows = 1;
      sliders = new BNanoDaySlider[7];
      sliderHeaders = new BLabel[7];
      for (int i=0; i<sliders.length; ++i)
      {
        sliders[i] = new BNanoDaySlider(this, true);
        sliderHeaders[i] = new BLabel();
        addSlider(sliders[i], sliderHeaders[i],  i==0? 0 : 5);
      }
    }

    BEdgePane content = new BEdgePane();
    content.setCenter(sliderContainer);

    // The blank top label places the scale labels, built from the first slider, one text row down,
    // level with the sliders under their day headers in weekly mode.
    BEdgePane sep = new BEdgePane();
    sep.setTop(new BLabel(" "));
    sep.setCenter(new BNanoSliderLabels(sliders[0], 10.0, 5.0));
    content.setLeft(new BBorderPane(sep, 0f, 0f, 0f, 0f));
    
    setContent(content);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Actions
  ///////////////////////////////////////////////////////////////////////////

  public void doClearWholeWeek()
  {
    // The loop runs over schedules rather than sliders, so in daily mode only slider 0 is cleared.
    // Modified is fired with no value after the repaint.
    for (int i=schedules.length; --i>=0;)
      sliders[i].clearDay();
    sliderContainer.repaint();
    fireModified((BValue)null);
  }

  public void doApplyToWeekDays(BDaySchedule sch)
  {
    // Both weekend names come from DayOfWeek.toString, the same call setWeekSchedule uses for
    // scheduleLabels, so matching entries compare equal.
    String sat = DayOfWeek.SATURDAY.toString();
    String sun = DayOfWeek.SUNDAY.toString();
    for (int i=schedules.length; --i>=0;)
    {
      // The source schedule is matched by identity and skipped. For example, applying Monday's day
      // copies it to Tuesday through Friday and leaves Monday, Saturday and Sunday as they were.
      // In daily mode the only label is empty, so the single slider is changed unless it holds sch
      // itself.
      if (schedules[i] != sch && !scheduleLabels[i].equals(sat) && !scheduleLabels[i].equals(sun))
      {
        sliders[i].clearDay();
        sliders[i].copy(sch);
      }
    }
    sliderContainer.repaint();
    fireModified((BValue)null);
  }

  public void doApplyToWholeWeek(BDaySchedule sch)
  {
    // Works like the weekday copy but without the weekend filter, so all six other days take a
    // copy of sch.
    for (int i=schedules.length; --i>=0;)
    {
      if (schedules[i] != sch)
      {
        sliders[i].clearDay();
        sliders[i].copy(sch);
      }
    }
    sliderContainer.repaint();
    fireModified((BValue)null);
  }

  public void doSliderModified()
  {
    fireModified((BValue)null);
  }
  
  public void doSliderSelected(BNanoDaySlider slider)
  {
    // At most one slider stays selected: the previously selected slider is deselected when a
    // different one reports a selection.
    if (current != null && current != slider)
      current.deselect();
    current = slider;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Clipboard
  ///////////////////////////////////////////////////////////////////////////

  public BDaySchedule get()
  {
    // The editor holds a single clipboard day. set replaces it, get returns it unchanged, and it
    // is null until the first set.
    return clipboard;
  }

  public void set(BDaySchedule sch)
  {
    clipboard = sch;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Access
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public BStatusValue newEffectiveValue()
  {
    // A stored effective value takes priority and is returned as a new copy, so changes to the
    // result do not reach the stored value.
    if (lastEffectiveValue != null)
      return (BStatusValue)lastEffectiveValue.newCopy(true);
    
    BStatusValue r;
    try
    {
      // Otherwise the value starts as a copy of the default output. For boolean and numeric
      // schedule types, the switch rebuilds it as a dynamic choice over the root's labels range,
      // and any other type keeps the plain copy.
      r = (BStatusValue)defaultValue.newCopy(true);
      if (root != null)
      {
        switch (((BNanoSchedule)root).getScheduleType().getOrdinal())
        {
          case 1 : // boolean schedule: start with the inverse of the default
            // For example, a default key of true gives a new value whose key is false.
            BBoolean b = ((BStatusDynamicChoice)r).getValue().getKeyAsBoolean();
            r = new BStatusDynamicChoice(BDynamicChoice.make(!b.getBoolean(), (BDynamicChoiceRange)root.get("labels")));
            break;

          case 2 : // numeric schedule
            BNumber n = ((BStatusDynamicChoice)r).getValue().getKeyAsNumber();
            r = new BStatusDynamicChoice(BDynamicChoice.make(n, (BDynamicChoiceRange)root.get("labels")));
            break;
        }
      }
      
      // A null status on the result is replaced by the same status with the null flag cleared.
      BStatus s = r.getStatus();
      if (s.isNull())
        r.setStatus(BStatus.makeNull(s, false));
    }
    catch (Exception e)
    {
      // Any failure here yields an empty BStatusNumeric instead of an exception, for example a
      // default output that is not a BStatusDynamicChoice, or no default output loaded.
      r = new BStatusNumeric();
    }

    return r;
  }
  
  public void setDaySchedule(BAbstractSchedule absSched, BDaySchedule sch)
  {
    defaultValue = (BStatusValue) absSched.get("defaultOutput");
    schedules = new BDaySchedule[] {sch};
    // The single label is empty and never matches a weekend name, so applyToWeekDays never
    // excludes this slider on that account.
    scheduleLabels = new String[] {""};
    sliders[0].load(schedules[0], defaultValue);
    sliders[0].relayout();
    
    // root and facets are set only after the slider has loaded, and newEffectiveValue reads root
    // to pick how the value is built.
    root = absSched.getRootSchedule();
    facets   = (BFacets)root.get("facets");
  }

  public void setReadonly(boolean ro)
  {
    super.setReadonly(ro);
    for(int i = 0; i < sliders.length; i++)
    {
      sliders[i].setReadonly(ro);
    }
  }

  public void setWeekSchedule(BAbstractSchedule absSched, BNanoWeekSchedule ws)
  {
    try
    {
      defaultValue = (BStatusValue) absSched.get("defaultOutput");
      // schedulesInOrder and getDaysInOrder are read by the same index, so position i in
      // schedules, labels, sliders and headers always refers to one day.
      BDailySchedule[] schedulesInOrder = ws.schedulesInOrder((Context)null);
      DayOfWeek[] daysInOrder = BNanoWeekSchedule.getDaysInOrder((Context)null);
      schedules = new BDaySchedule[7];
      scheduleLabels = new String[7];
      for (int i=0; i<7; ++i)
      {
        schedules[i] = schedulesInOrder[i].getDay();
        scheduleLabels[i] = daysInOrder[i].toString();
        sliders[i].load(schedules[i], defaultValue);
        sliders[i].relayout();
        sliderHeaders[i].setText(scheduleLabels[i]);
        sliderHeaders[i].relayout();
      }
      root = absSched.getRootSchedule();
      facets   = (BFacets)root.get("facets");
    }
    catch (Exception e)
    {
      // A failure is only printed, which can leave schedules partly filled and root and facets
      // holding their earlier values.
      e.printStackTrace();
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Util
  ///////////////////////////////////////////////////////////////////////////

  private void addSlider(BNanoDaySlider slider, BLabel sliderLabel, int borderWidth)
  {
    BBorderPane bp = new BBorderPane(slider);
    bp.setPadding(BInsets.DEFAULT);
    bp.setBorder(BBorder.DEFAULT);
    sliderContainer.add(makeColumn(sliderLabel, bp, borderWidth));
    
    // The slider's copy and clear requests run through this widget's actions, which can reach
    // every slider. Both modified and schRemoved end in fireModified.
    linkTo(slider, BNanoDaySlider.clearWholeWeek, clearWholeWeek);
    linkTo(slider, BNanoDaySlider.applyToWeekDays, applyToWeekDays);
    linkTo(slider, BNanoDaySlider.applyToWholeWeek, applyToWholeWeek);
    linkTo(slider, BNanoDaySlider.modified, sliderModified);
    linkTo(slider, BNanoDaySlider.schRemoved, sliderModified);
    linkTo(slider, BNanoDaySlider.schSelected, sliderSelected);
  }
  
  private BWidget makeColumn(BLabel label, BWidget body, int borderWidth)
  {
    BEdgePane ep = new BEdgePane();
    if (label != null)
      ep.setTop(label);
    ep.setCenter(body);

    // Only the last inset gets borderWidth, which gives the weekly columns their spacing.
    return new BBorderPane(ep, 0f, 0f, 0f, borderWidth);
  }
  
  public BNanoAbstractScheduleView getNanoView()
  {
    try
    {
      // Walks up the parent chain to the first schedule view. With no such ancestor, getParent
      // eventually yields null, the next call throws, and the catch returns null.
      BComplex parent = getParent();
      while (!(parent instanceof BNanoAbstractScheduleView))
        parent = parent.getParent();
      return (BNanoAbstractScheduleView) parent;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  

  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////

  BLatticePane sliderContainer = new BLatticePane();
    
  BAbstractSchedule root;
  BFacets facets;
  BDaySchedule clipboard;
  BDaySchedule[] schedules;
  // The slider most recently reported through sliderSelected, or null before the first selection.
  BNanoDaySlider current;
  BNanoDaySlider[] sliders;
  BStatusValue defaultValue;
  BStatusValue lastEffectiveValue;
  String[] scheduleLabels;
  BLabel[] sliderHeaders;
}
