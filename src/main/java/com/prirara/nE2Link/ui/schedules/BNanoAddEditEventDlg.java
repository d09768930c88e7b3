/*
 * Builds the dialog content for adding or editing one schedule event. Across the top it places a
 * BACnet priority drop-down, a schedule type drop-down and a name field, and a field editor for
 * the chosen type fills the center. The type list holds one prototype schedule per kind, plus a
 * calendar reference only when the owning editor's controlSchedule flag is set. Changing the type
 * rebuilds the field editor and, for a different kind, makes that prototype the edited schedule.
 * Changing the priority writes it into a hidden property on the edited schedule. Callers read the
 * result through getSchedule, name and validate.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.prirara.nE2Link.schedules.utils.BNanoBacnetPriorityEnum;
import com.prirara.nE2Link.schedules.utils.ScheduleUtils;
import com.tridium.schedule.ui.BAbstractScheduleWidget;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraActions(
        {
                @NiagaraAction(name = "selectionChanged"),
                @NiagaraAction(name = "bacPriorityChanged")
        }
)
public class BNanoAddEditEventDlg extends BAbstractScheduleWidget {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Action "selectionChanged"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code selectionChanged} action.
   * @see #selectionChanged()
   */
  public static final Action selectionChanged = newAction(0, null);

  /**
   * Invoke the {@code selectionChanged} action.
   * @see #selectionChanged
   */
  public void selectionChanged() { invoke(selectionChanged, null, null); }
////////////////////////////////////////////////////////////////
// Action "bacPriorityChanged"
////////////////////////////////////////////////////////////////
  /**
   * Slot for the {@code bacPriorityChanged} action.
   * @see #bacPriorityChanged()
   */
  public static final Action bacPriorityChanged = newAction(0, null);

  /**
   * Invoke the {@code bacPriorityChanged} action.
   * @see #bacPriorityChanged
   */
  public void bacPriorityChanged() { invoke(bacPriorityChanged, null, null); }


////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoAddEditEventDlg.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  Context cx;
  // The owning composite editor: its view's base schedule seeds each field editor, and its
  // controlSchedule flag decides how long the type list is.
  BNanoCompositeEd ed;
  BEdgePane edgePane;
  BNanoScheduleFE fe;
  BTextField name;
  boolean resize;
  BListDropDown bacnetPriority;
  // Prototype of the currently selected type, taken from the type list.
  BAbstractSchedule selected;
  // Schedule being edited: the one passed in, or the selected prototype once the type changes to a
  // different kind.
  BAbstractSchedule sch;
  BListDropDown typesList;

  public BNanoAddEditEventDlg(BNanoCompositeEd ed, String defaultName, BAbstractSchedule sch, boolean resize, Context cx)
  {
    this.ed = ed;
    this.cx = cx;
    this.resize = resize;
    this.sch = sch;
    typesList = new BListDropDown();

    BList list = typesList.getList();
    list.setMultipleSelection(false);
    loadList(list);
    linkTo(typesList, BListDropDown.listActionPerformed, selectionChanged);

    bacnetPriority = new BListDropDown();
    BList priorityList = bacnetPriority.getList();
    priorityList.setMultipleSelection(false);
    loadPriorityList(priorityList);

    name = new BTextField(defaultName);
    BGridPane gp = new BGridPane(3);
    gp.setValign(BValign.center);
    gp.setHalign(BHalign.left);

    BGridPane gp1 = new BGridPane(1);
    gp1.setValign(BValign.center);
    gp1.setHalign(BHalign.left);
    gp1.add(null, new BLabel(lex.get("NanoScheduler.bacnetPriority")));
    gp1.add(null, bacnetPriority);

    BGridPane gp2 = new BGridPane(1);
    gp2.setValign(BValign.center);
    gp2.setHalign(BHalign.left);
    gp2.add(null, new BLabel(lex.get("NanoScheduler.scheduleType")));
    gp2.add(null, typesList);

    BGridPane gp3 = new BGridPane(1);
    gp3.setValign(BValign.center);
    gp3.setHalign(BHalign.left);
    gp3.add(null, new BLabel(lex.get("NanoScheduler.name")));
    gp3.add(null, name);

    gp.add("gp1", gp1);
    gp.add("gp2", gp2);
    gp.add("gp3", gp3);

    edgePane = new BEdgePane();
    edgePane.setTop(gp);

    setContent(edgePane);

    // These indices follow the order in which loadList adds items, so an existing schedule
    // preselects its own kind; index 3 exists only when controlSchedule is set. A schedule that
    // matches none of these keeps the drop-down's default selection.
    if(sch != null)
    {
      if(sch instanceof BNanoDateSchedule)
        typesList.setSelectedIndex(0);
      else if(sch instanceof BNanoDateRangeSchedule)
        typesList.setSelectedIndex(1);
      else if(sch instanceof BNanoWeekAndDaySchedule)
        typesList.setSelectedIndex(2);
      else if(sch instanceof BScheduleReference)
        typesList.setSelectedIndex(3);

      BNanoBacnetPriorityEnum priority = (BNanoBacnetPriorityEnum) sch.get(ScheduleUtils.BACNET_PRIORITY);
      // Priority item i sits at index i-1, so the stored ordinal is shifted down by one; with no
      // stored priority, index 15 is chosen, which is item 16.
      bacnetPriority.setSelectedIndex(priority != null ? priority.getOrdinal() - 1 : 15);
    }
    else
    {
      typesList.setSelectedIndex(0);
      bacnetPriority.setSelectedIndex(15);
    }

    // This link is made only after the initial priority is selected, so setting that index above
    // is not routed to doBacPriorityChanged.
    linkTo(bacnetPriority, BListDropDown.listActionPerformed, bacPriorityChanged);

    // build the field editor for the initial selection
    doSelectionChanged();
  }

  public void doSelectionChanged()
  {
    NanoSelectionItem item = (NanoSelectionItem)typesList.getSelectedItem();
    selected = ((BAbstractSchedule)item.value);

    fe = new BNanoScheduleFE(ed.getView().getBase(),resize, cx);
    // Keeping the same kind reloads the existing schedule into the editor. Switching kinds drops
    // it for the prototype and carries the priority over only if the old schedule had one.
    // Example: when a date-range event with a priority is switched to week-and-day, the
    // week-and-day prototype becomes the edited schedule and gets the drop-down's current
    // priority.
    if(null != sch && selected.getType().equals(sch.getType()))
      fe.loadValue(sch, cx);
    else
    {
      boolean hadPriority = null != sch && sch.get(ScheduleUtils.BACNET_PRIORITY) != null;
      sch = selected;
      if(hadPriority)
        doBacPriorityChanged();
      fe.loadValue(selected, cx);
    }

    BBorderPane bp = new BBorderPane(fe);
    edgePane.setCenter(bp);
    BWidgetShell shell = getShell();

    // The dialog is resized only when this widget already sits in a BDialog; otherwise the resize
    // is skipped.
    if(shell instanceof BDialog)
    {
      BDialog d = (BDialog)shell;
      computePreferredSize();
      d.setScreenSizeToPreferredSize();
      d.relayout();
    }
  }

  public void doBacPriorityChanged()
  {
    // The priority property is added hidden on first use and then overwritten with the selected
    // index plus one; for example, index 15 becomes priority 16.
    if(sch.get(ScheduleUtils.BACNET_PRIORITY) == null)
    {
     sch.add(ScheduleUtils.BACNET_PRIORITY, BNanoBacnetPriorityEnum.DEFAULT, Flags.HIDDEN);
    }
    sch.set(ScheduleUtils.BACNET_PRIORITY, BNanoBacnetPriorityEnum.make(bacnetPriority.getSelectedIndex() + 1));
  }

  public BAbstractSchedule getSchedule()
  {
    // A deep copy is returned, so later edits in the dialog do not change a result already handed
    // out. Any type other than a calendar reference is wrapped in a BDailySchedule.
    BAbstractSchedule schedule = (BAbstractSchedule)((null != sch) ? sch.newCopy(true) : selected.newCopy(true));
    if(schedule instanceof BScheduleReference)
      return schedule;
    else
      return new BDailySchedule(schedule);
  }

  public String name() { return name.getText(); }

  public void validate()
          throws Exception
  {
    // Validation is delegated to the field editor for the current type, and any exception it
    // throws reaches the caller.
    if(fe != null)
      fe.validate();
  }

  void loadList(BList list)
  {
    String str = lex.get("NanoScheduler.datePattern");
    list.addItem(new NanoSelectionItem(str, new BNanoDateSchedule()));

    str = lex.get("NanoScheduler.dateRangeSchedule");
    list.addItem(new NanoSelectionItem(str, new BNanoDateRangeSchedule()));

    str = lex.get("NanoScheduler.weekAndDaySchedule");
    list.addItem(new NanoSelectionItem(str, new BNanoWeekAndDaySchedule()));

    // The calendar reference entry is added last and only for control schedules, which keeps
    // indices 0 to 2 the same in both cases.
    if(ed.controlSchedule)
    {
      str = lex.get("NanoScheduler.calendar");
      list.addItem(new NanoSelectionItem(str, new BScheduleReference()));
    }
  }

  void loadPriorityList(BList list)
  {
    // Adds sixteen items, the values 1 to 16, at indices 0 to 15.
    for(int i = 1; i <= 16; i++)
      list.addItem(i);
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  private final Lexicon lex = getLexicon();
}
