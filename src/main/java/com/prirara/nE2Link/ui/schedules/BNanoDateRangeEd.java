/*
 * Edits a date range with two linked date editors, one for the start and one for the end, plus
 * three check boxes: repeat every year, since and until. A click on any check box goes through the
 * toggleCheckBox action to doToggleCheckBox. That method recomputes which fields are enabled, and
 * what they show, from the current state of the three boxes. Edits in either date editor are
 * passed on as this widget's modified topic. Unticking repeat reloads the year editors from each
 * date editor's dateSchedule, so those editors need a schedule loaded by then.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.tridium.schedule.ui.BAbstractScheduleWidget;
import com.tridium.schedule.ui.BDateEd;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraAction(
  name = "toggleCheckBox"
)
public class BNanoDateRangeEd extends BAbstractScheduleWidget
{
  public static final Action toggleCheckBox = newAction(0, null);
  public void toggleCheckBox() { invoke(toggleCheckBox, null, null); }
  
   public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoDateRangeEd.class);

  ///////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////
  
  public BNanoDateRangeEd()
  {
    this(true, false);
  }

  public BNanoDateRangeEd(boolean vertical)
  {
    this(true, false);
  }

  public BNanoDateRangeEd(boolean vertical, boolean check)
  {
    this.vertical = vertical;

    // Both date editors start with the widget's current read-only flag, and setReadonly later
    // keeps all three in step.
    startDateEd = new BNanoDateEd(true, true);
    startDateEd.setReadonly(isReadonly());
    endDateEd   = new BNanoDateEd(true, true);
    endDateEd.setReadonly(isReadonly());
    // Each date editor holds a reference to the other one through dateEd.
    startDateEd.dateEd = endDateEd;
    endDateEd.dateEd   = startDateEd;
    
    // Edits in either date editor fire this widget's modified topic, so a listener only needs to
    // watch the range editor.
    linkTo(startDateEd, BDateEd.modified, modified);
    linkTo(endDateEd,   BDateEd.modified, modified);
    
    BGridPane gp = new BGridPane(1);
    gp.setColumnAlign(BHalign.right);
    
    repeatEveryYearCB = new BCheckBox(lex.get("NanoScheduler.repeatEveryYear"), check);
    
    BGridPane gp1 = new BGridPane(2);
    // Since and until start ticked, so when check is false the date fields stay enabled until a
    // box is clicked.
    sinceCB = new BCheckBox(lex.get("NanoScheduler.since"), true);
    gp1.add("since", sinceCB);
    gp1.add("start", startDateEd);
    
    BGridPane gp2 = new BGridPane(2);
    untilCB = new BCheckBox(lex.get("NanoScheduler.until"), true);
    gp2.add("until", untilCB);
    gp2.add("end",   endDateEd);
    
    gp.add("repeatEveryYearCB", repeatEveryYearCB);
    gp.add("gp1", gp1);
    gp.add("gp2", gp2);

    linkTo(repeatEveryYearCB, BCheckBox.actionPerformed, toggleCheckBox);
    linkTo(sinceCB,           BCheckBox.actionPerformed, toggleCheckBox);
    linkTo(untilCB,           BCheckBox.actionPerformed, toggleCheckBox);

    setContent(gp);

    // Running the rules right away means a ticked repeat box already disables the year fields and
    // both range boxes when the widget is built.
    if(check)
      doToggleCheckBox();
  }
  
  public void load(BNanoDateRangeSchedule schedule)
  {
    this.dateRangeSchedule = schedule;
    startDateEd.load(schedule, schedule.getStart());
    endDateEd.load(schedule, schedule.getEnd());
  }
  
  public void setReadonly(boolean ro)
  {
    super.setReadonly(ro); 
    startDateEd.setReadonly(ro); 
    endDateEd.setReadonly(ro);   
  }
  
  public void doToggleCheckBox()
  { 
    // Repeat takes priority: it selects -1 in both year editors and disables the years, both
    // calendar buttons and both range boxes. Because since and until are now disabled, every block
    // below is skipped.
    if(repeatEveryYearCB.isSelected())
    {
      startDateEd.getYearEd().select(-1);
      startDateEd.getYearEd().setEnabled(false);
      startDateEd.getCalendarBtn().setEnabled(false);
      endDateEd.getYearEd().select(-1);
      endDateEd.getYearEd().setEnabled(false);
      endDateEd.getCalendarBtn().setEnabled(false);
      
      sinceCB.setEnabled(false);
      untilCB.setEnabled(false);
    }
    else
    {
      // Clearing repeat reloads each year editor from its date editor's year schedule, which must
      // already be loaded.
      sinceCB.setEnabled(true);
      untilCB.setEnabled(true);
      startDateEd.getYearEd().setEnabled(true);
      startDateEd.getYearEd().load(startDateEd.dateSchedule.getYearSchedule());
      startDateEd.getCalendarBtn().setEnabled(true);
      endDateEd.getYearEd().setEnabled(true);
      endDateEd.getYearEd().load(endDateEd.dateSchedule.getYearSchedule());
      endDateEd.getCalendarBtn().setEnabled(true);
    }
    
    // An unticked since box disables repeat and until, so the until blocks below are skipped. The
    // start fields are then cleared and locked.
    if(sinceCB.isEnabled() && !sinceCB.isSelected())
    {
      repeatEveryYearCB.setEnabled(false);
      
      untilCB.setEnabled(false);
      
      startDateEd.getDayOfMonthEd().select(0);
      startDateEd.getDayOfMonthEd().setEnabled(false);
      startDateEd.getMonthEd().select(-1);
      startDateEd.getMonthEd().setEnabled(false);
      startDateEd.getYearEd().select(-1);
      startDateEd.getYearEd().setEnabled(false);
      startDateEd.getCalendarBtn().setEnabled(false);
    }
    
    if(sinceCB.isEnabled() && sinceCB.isSelected())
    {
      // Ticking since resets the start to day index 1 and month index 0, replacing whatever was
      // selected there.
      startDateEd.getDayOfMonthEd().select(1);
      startDateEd.getDayOfMonthEd().setEnabled(true);
      startDateEd.getMonthEd().select(0);
      startDateEd.getMonthEd().setEnabled(true);
      startDateEd.getYearEd().setEnabled(true);
      startDateEd.getCalendarBtn().setEnabled(true);
    }
    
    
    if(untilCB.isEnabled() && !untilCB.isSelected())
    {
      repeatEveryYearCB.setEnabled(false);
      
      sinceCB.setEnabled(false);
      
      // The start year and calendar button are re-enabled because only the end is cleared in this
      // case, while the start stays active.
      startDateEd.getYearEd().setEnabled(true);
      startDateEd.getCalendarBtn().setEnabled(true);
      endDateEd.getDayOfMonthEd().select(0);
      endDateEd.getDayOfMonthEd().setEnabled(false);
      endDateEd.getMonthEd().select(-1);
      endDateEd.getMonthEd().setEnabled(false);
      endDateEd.getYearEd().select(-1);
      endDateEd.getYearEd().setEnabled(false);
      endDateEd.getCalendarBtn().setEnabled(false);
    }
    
    if(untilCB.isEnabled() && untilCB.isSelected())
    {
      endDateEd.getDayOfMonthEd().select(1);
      endDateEd.getDayOfMonthEd().setEnabled(true);
      endDateEd.getMonthEd().select(0);
      endDateEd.getMonthEd().setEnabled(true);
      endDateEd.getYearEd().setEnabled(true);
      endDateEd.getCalendarBtn().setEnabled(true);
    }
    
    // Repeat is offered only when both bounds are active. For example, since ticked with until
    // unticked leaves repeat disabled by the block above.
    if(sinceCB.isEnabled() && sinceCB.isSelected() && untilCB.isEnabled() && untilCB.isSelected())
    {
      repeatEveryYearCB.setEnabled(true);
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  // Fields
  ///////////////////////////////////////////////////////////////////////////

  private final Lexicon lex = getLexicon();
  BNanoDateRangeSchedule dateRangeSchedule;
  boolean vertical;
  
  BNanoDateEd startDateEd;
  BNanoDateEd endDateEd;
  
  BCheckBox repeatEveryYearCB;
  BCheckBox sinceCB;
  BCheckBox untilCB;
}
