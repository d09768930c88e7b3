/*
 * Provides a Niagara editor for a composite schedule of special events: a filterable event table
 * on the left, and on the right a calendar widget, a day-time slider with the event's name, or
 * both. setSchedule must run before the table shows rows; it caches the events, subscribes to
 * referenced calendars and reads the controller's current date, which every next-event and
 * days-marker calculation compares against. Table selection, buttons, the filter drop-down and
 * popup commands reach the do-methods. These edit the composite schedule, re-run the filter to
 * rebuild the `schedules` list that the Model reads, and fire modified. Priority moves swap
 * dynamic slot order and adjust each event's BACnet priority property.
 */
package com.prirara.nE2Link.ui.schedules;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.schedules.BNanoCalendar;
import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.prirara.nE2Link.schedules.ISpecialEvent;
import com.prirara.nE2Link.schedules.utils.BNanoBacnetPriorityEnum;
import com.prirara.nE2Link.schedules.utils.ScheduleUtils;
import com.tridium.schedule.ui.BCalendarWidget;
import com.tridium.schedule.ui.BCompositeEd;
import com.tridium.schedule.ui.BDayEd;
import com.tridium.ui.theme.Theme;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.Array;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDate;
import javax.baja.sys.BIcon;
import javax.baja.sys.BMonth;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAccelerator;
import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BOrientation;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableHeaderRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.table.TableSelection;
import javax.baja.util.Lexicon;

/**
 * The composite ui control.
 *
 */
@NiagaraType
@NiagaraActions( 
  {
    @NiagaraAction(name = "addEvent"),
    @NiagaraAction(name = "editEvent"),
	@NiagaraAction(name="increasePrio"),
	@NiagaraAction(name="decreasePrio"),	
	@NiagaraAction(name = "deleteEvent"),
	@NiagaraAction(name = "removeAllEvents"),
    @NiagaraAction(name = "clearIrrelevant"),	
	@NiagaraAction(name = "selected"),
	@NiagaraAction(name = "setModified", override = true),
	@NiagaraAction( name = "filterActionPerformed")
  }
)


public class BNanoCompositeEd
  extends BCompositeEd
{
	
  //Actions
  public static final Action addEvent = newAction(0, null);
  // Each action pairs a static Action slot with an invoke wrapper; Niagara dispatches the
  // invocation to the matching doXxx method below.
  public void addEvent() { invoke(addEvent, null, null); }
  public static final Action editEvent = newAction(0, null);
  public void editEvent() { invoke(editEvent, null, null); }
  public static final Action increasePrio = newAction(0, null);
  public void increasePrio() { invoke(increasePrio, null, null); }
  public static final Action decreasePrio = newAction(0, null);
  public void decreasePrio() { invoke(decreasePrio, null, null); }
  public static final Action deleteEvent = newAction(0, null);
  public void deleteEvent() { invoke(deleteEvent, null, null); }
  public static final Action removeAllEvents = newAction(0, null);
  public void removeAllEvents() { invoke(removeAllEvents, null, null); } 
  public static final Action clearIrrelevant = newAction(0, null);
  public void clearIrrelevant() { invoke(clearIrrelevant, null, null); } 
  public static final Action selected = newAction(0, null);
  public void selected() { invoke(selected, null, null); }
  // setModified overrides the inherited action, so it has no wrapper here; the slider's modified
  // topic is linked to it in the constructor.
  public static final Action setModified = newAction(0, null);  
  public static final Action filterActionPerformed = newAction(0, null);
  public void filterActionPerformed() { invoke(filterActionPerformed, null, null); }   

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoCompositeEd.class);

  /**
   * BCompositeEd constructor
   * @param controlSchedule
   */
  public BNanoCompositeEd(BNanoAbstractScheduleView owner,boolean controlSchedule)
  {
	  // Delegates with the calendar shown.
	  this(owner, controlSchedule, true);
  }
  
  /**
   * 
   * Constructor
   * @param owner
   * @param controlSchedule
   * @param showCalendar
   */
  public BNanoCompositeEd(BNanoAbstractScheduleView owner, boolean controlSchedule, boolean showCalendar)
  {
    // The flags go to the superclass and are also kept in fields because this class branches on
    // them itself.
    super(controlSchedule, showCalendar);
    this.owner = owner;
    // Starting empty makes the first real row selection differ from lastSelected, so doSelected
    // takes its full branch that also sets the calendar and label.
    this.lastSelected = "" ;
    
    this.controlSchedule = controlSchedule;
    this.showCalendar = showCalendar;    
    BEdgePane left = new BEdgePane(); 
    
    // The item order must match the FILTER_ constants (0 all, 1 seven days, 2 thirty days, 3 six
    // months), because doFilterActionPerformed switches on the selected index.
    filterDropDown = new BListDropDown();   
    filterDropDown.getList().addItem(this.lex.get("NanoScheduler.filter.allEvents"));
    filterDropDown.getList().addItem(this.lex.get("NanoScheduler.filter.next7Days"));
    filterDropDown.getList().addItem(this.lex.get("NanoScheduler.filter.next30Days"));
    filterDropDown.getList().addItem(this.lex.get("NanoScheduler.filter.next6Months"));
 
    filterDropDown.getList().setSelectedIndex(0);
        
    // Picking a filter invokes filterActionPerformed, which rebuilds the visible event list.
    linkTo(filterDropDown, BListDropDown.listActionPerformed, filterActionPerformed);
        
    left.setTop(filterDropDown);
    left.setCenter(new BBorderPane(makeTable(), 0, 0, 0, 0));
    
      
    BEdgePane right = new BEdgePane();
    
    if (showCalendar)
    {
    	calendar = new BCalendarWidget(false);
    	right.setCenter(calendar);
    }
    
    // When both flags are set, the slider pane set below replaces the calendar as the right-hand
    // centre, while the calendar widget is still created and updated.
    if (controlSchedule)
    {
    	eventName = new BLabel("");
    	daySlider = new BNanoDayEd(true);
        // Every slider edit runs doSetModified, which refreshes the calendar and table and passes
        // the change on.
        linkTo(daySlider, BDayEd.modified, setModified);
        right.setTop(eventName);
        right.setCenter(new BBorderPane(daySlider, 10, 0, 0, 10));
            
    }
    
    BSplitPane splitPane = new BSplitPane(BOrientation.horizontal, 70);
    splitPane.setMoveableDivider(true);
    splitPane.setWidget1(left);
    splitPane.setWidget2(right);
    

    setContent(splitPane); 
  }


  /**
   * Do add event action
   */
  public void doAddEvent() 
  {
	  // The limit is 24 events when controlling a schedule and 100 otherwise; it counts all child
	  // schedules, not just the rows the filter shows.
	  int maxSpecialEvents = controlSchedule ? MAX_SCHEDULE_SPECIAL_EVENTS : MAX_CALENDAR_SPECIAL_EVENTS;
	  if (schedule.getChildren(BAbstractSchedule.class).length >= maxSpecialEvents) {
		  BDialog.error(this, this.lex.get("NanoScheduler.specialEvents.eventLimitExceeded"));
		  return;
	  }
		  
	  
	  // generateName proposes "Event", then "Event1", "Event2" and so on, whichever is first free.
	  BNanoAddEditEventDlg addEditEvent = new BNanoAddEditEventDlg(this, generateName("Event"), null, true, this.context);
	  // The same dialog object is reopened after every error so the user's entries survive; only
	  // cancel or a successful add leaves the loop.
	  while(true)
	  {
		  try
	      {
	        int result = BDialog.open(this, this.lex.get("NanoScheduler.event"), addEditEvent, BDialog.OK_CANCEL, (BImage) null);
	        if(result != BDialog.OK)
	        {	     
	          updateButtons();
	          break;     
	        }
	        // validate can throw; the catch shows its message and the loop reopens the dialog.
	        addEditEvent.validate();
	    	String name = addEditEvent.name();
	    	
	    	if(name == null || name.trim().length() == 0)
	    	{
	    		BDialog.error(this, this.lex.get("NanoScheduler.enterName"));
	    		continue;
	    		}
	    	// Slot names are stored escaped, so the duplicate check must use the escaped form as
	    	// well.
	    	String nameEncoded = SlotPath.escape(name);
	   	   if(schedule.get(nameEncoded) != null)
	    	{
	    		BDialog.error(this, this.lex.get("NanoScheduler.nameAlreadyInUse"));	    		
	    		continue;
	    	}
	   	   
	   	   BAbstractSchedule sch = addEditEvent.getSchedule();
	   	   // A schedule reference whose ord is still null is refused and the dialog reopens.
	   	   if (sch.getType().equals(BScheduleReference.TYPE))
	   	   {
				if (((BScheduleReference)sch).getRef().equals(BOrd.NULL)) {
					BDialog.error(this, "Not allowed: please add a calendar as a reference");
					continue;
				}
	   	   }
	 
	       schedule.add(nameEncoded, sch);	
	       
	       //Updates the highlighted line indicating the newly added event
	       int index = table.getModel().getRowCount();
	       // The row count is read before schedules is rebuilt, so with 3 rows shown the new event
	       // is expected at index 3; the filter may still hide it.
	       table.getSelection().select(index , true); 
	       table.ensureRowIsVisible(index+1);
	       table.sizeColumnsToFit();
	       
	       // Rebuilds the visible list from the composite schedule so the new event can appear.
	       filterActionPerformed();
	       
	       fireModified(null); 
	      break;
	      }  
	      catch(Exception e)
	      {
	        BDialog.error(this, e.getMessage());
	      }
	    }  
  }


  /**
   * Do remove event action
   */
  public void doDeleteEvent() {
    // The old row is kept so a neighbouring row can be selected after removal.
    int index = table.getSelection().getRow();
    
    // When current is not a direct child of the composite, for example the restored copy set by a
    // cancelled edit, the child with the same name is removed instead.
    if (null == current || current.getParent() != schedule)
    {
    	for (BAbstractSchedule child: schedule.getChildren(BAbstractSchedule.class))
    	{
    		if (child.getName().equals(current.getName()))
    		{
    			schedule.remove(child);
    			break;
    		}
    	}
    	
    }
    else {
		schedule.remove(current);
	}
    
    // The cached list is updated directly so the table refresh and reselection below see the new
    // size before the filter runs.
    schedules.remove(current);
    current = null;
    table.getModel().updateTable();
    int size = schedules.size();
    
    // With 5 rows, deleting row 4 leaves size 4, so index 4 >= 4 selects row 3; deleting row 2
    // selects the new row 2, the event that followed.
    if (size == 0)
    	table.getSelection().deselectAll();
    else if (index >= size)
    	table.getSelection().select(size-1, true);
    else
    	table.getSelection().select(index);

    filterActionPerformed();
    
    fireModified(null); 
  }
  
  
  /**
   * Do remove all events action
   */
  public void doRemoveAllEvents() {
	  
	    // Only rows the current filter shows are removed; each unescaped name in column 1 is
	    // escaped again to find its slot.
	    for (int rowIndex=0; rowIndex < table.getModel().getRowCount(); rowIndex++) 
	    {    	  
			  Object[] rowValues = table.getModel().getRowValues(rowIndex);
		      String name = (String)rowValues[1];
			
		      if (!name.equals(null))	    	  
		      {		       
		    	  BAbstractSchedule event = (BAbstractSchedule)schedule.get(SlotPath.escape(name));
				
		    	  schedule.remove(event);		        
				}        
	      }
	    
	    fireModified(null);
	    filterActionPerformed();
  }
  
  /**
   * Remove all irrelevant events action
   */
  public void doClearIrrelevant() {
    Model model = (Model)table.getModel();
    
    for (int rowIndex = 0, size=model.getRowCount(); rowIndex < size; rowIndex++) 
    {    	  
		  Object[] rowValues = model.getRowValues(rowIndex);
	      String name = (String)rowValues[1];
		
	      if (!name.equals(null))	    	  
	      {		       
	    	  BAbstractSchedule event = (BAbstractSchedule)schedule.get(SlotPath.escape(name));
			
	    	  // An event is dropped when its icon would be outdated or invalid: a daily schedule
	    	  // with no time entries, or any event whose days marker reads Past. Only visible rows
	    	  // are checked.
	    	  if (model.isInvalid(event) || model.isOutdated(event) ) {
				  schedule.remove(event);	
	    	  }
        
			}        
	  }
    
    fireModified(null);
    filterActionPerformed();
  } 
  
  
  

  /**
   * Increase the priority of the selected event
   */
  public void doIncreasePrio()
  {
	  // move relies on a neighbouring row existing; the cell popup disables the item on the first
	  // row.
	  move(true);
	  updateButtons();
  }
  
  /**
   * Decrease the priority of the selected event
   */
  public void doDecreasePrio()
  {
	  // The cell popup disables this item on the last row, so move always finds a row below.
	  move(false);
	  updateButtons();
  }

  /**
   * Edit the event that are shown in the table
   */
  public void doEditEvent()
  {
	  // The selected row indexes the filtered schedules list, which is the same list the Model
	  // renders.
	  int row = table.getSelection().getRow();
	 
	  BAbstractSchedule sch =  schedules.get(row);
	  
      // A deep copy is kept so cancel can put the event back as it was before the dialog opened.
      BAbstractSchedule restore = (BAbstractSchedule)sch.newCopy(true);
	  
	  // For daily schedules the dialog edits the wrapped days schedule, not the daily wrapper.
	  if (sch instanceof BDailySchedule)
		  sch = ((BDailySchedule)sch).getDays();
	  
	  // The original time entries are saved here and added back to the replacement daily schedule
	  // after OK, because the dialog's schedule replaces the whole slot.
	  BTimeSchedule[] ts = restore instanceof BDailySchedule ? ((BDailySchedule)restore).getDay().getTimesInOrder() : new BTimeSchedule[0]; 
	  
	  String defaultName = (String)table.getModel().getValueAt(row, 1); 
	  
	  BNanoAddEditEventDlg addEditEvent = new BNanoAddEditEventDlg(this, defaultName, sch, true, this.context);

	  for (;;)
	  {
		  try
		  {
			  
			  int result = BDialog.open(this, this.lex.get("NanoScheduler.editEvent"), addEditEvent, BDialog.OK_CANCEL, (BImage) null);
			  if(result != BDialog.OK)
			  {
				  // Cancel writes the copy back under the last selected name, discarding any
				  // changes made to the live object while the dialog was open.
				  current = restore;
				  schedule.set(SlotPath.escape(lastSelected), restore);
				  break;
			  }
			  addEditEvent.validate();			
		  
			  String name = addEditEvent.name();
			  if(name == null || name.trim().length() == 0)
			  {
				  BDialog.error(this, lex("composite.enterName"));
				  continue;
			  }
			  String nameEncoded = SlotPath.escape(name);
			  
			  //Finds out which event was selected and rename it
			  Property p = schedule.getProperty(SlotPath.escape(defaultName));
			  // A rename happens only when the escaped name changed; the new name must not belong
			  // to another slot.
			  if(!nameEncoded.equals(SlotPath.escape(defaultName)))
			  {
				  if(schedule.get(nameEncoded) != null)
				  	{
					  BDialog.error(this, lex("composite.nameAlreadyInUse"));	    		
					  continue;
					  }
	    	
				  schedule.rename(p, nameEncoded, (Context) null);
				  table.getModel().updateTable(); 	  
			  }
			  // The slot is replaced by the dialog's schedule, then the property is fetched again
			  // by its possibly new name.
			  schedule.set(p, addEditEvent.getSchedule());       
			  p = schedule.getProperty(p.getName());
			  
			  // The slot has already been replaced when a null reference is detected here; the
			  // dialog reopens for another try.
			  if (schedule.get(p.getName()).getType().equals(BScheduleReference.TYPE))
			   	   {
					if (((BScheduleReference)schedule.get(p.getName())).getRef().equals(BOrd.NULL)) {
						BDialog.error(this, "Not allowed: please add a calendar as a reference");
						continue;
					}
			   	   }		  		  
		  
			  if (schedule.get(p.getName()).getType().equals(BDailySchedule.TYPE))
			  {
			      BDailySchedule dailySchedule = (BDailySchedule) schedule.get(p.getName());
			      for (BTimeSchedule timeSchedule : ts) 
			    	  dailySchedule.getDay().add(timeSchedule.getName(), timeSchedule.newCopy(true));			    
			  }
			   
			  fireModified(null);
			  break;
      }  
      catch(Exception e)
      {
    	  BDialog.error(this, e.getMessage());
      }
    }  
		// Runs after every outcome, including cancel, so the table matches the schedule.
		filterActionPerformed();
  }


  /**
   * Event selected action
   */
  public void doSelected() {
	int row = table.getSelection().getRow();
	// With no selection or an empty table the editor resets: no current event, empty read-only
	// slider, calendar on the whole composite.
	if (row < 0  || table.getModel().getRowCount() <= 0) //Prevents table.getModel().getValueAt(row, 1); from generating an exception in the case all table entries have just been removed. 
	{ 
		current = null;
		if (controlSchedule)
			setSlider(null);

		if (calendar != null)
			calendar.setSchedule(schedule);

		updateButtons();		
		lastSelected="";
	
		return;
	}
    try
    {  	
      String name = (String)table.getModel().getValueAt(row, 1);
      
      if (name == null)
      {
    	  current = null;
    	  if (controlSchedule)
    		  setSlider(null);
  	 
    	  if (calendar != null)
    		  calendar.setSchedule(schedule);     
  	 
    	  updateButtons();
  	
    	  lastSelected="";
      }
      else if (name.equals(lastSelected))
      {
        current = (BAbstractSchedule)schedule.get(SlotPath.escape(name));
        if (controlSchedule)
        {
          // With controlSchedule set every event is treated as a BDailySchedule; a failed cast is
          // absorbed by the empty catch, leaving the state partly updated.
          BDailySchedule m = (BDailySchedule)current;
          setSlider(m.getDay());         
        }
        updateButtons();       
      }
      else
      {
        //Set the slider first, then the calendar
        lastSelected = name;
      
        current = (BAbstractSchedule)schedule.get(SlotPath.escape(name));
        if (controlSchedule)
        {
          BDailySchedule m = (BDailySchedule)current;
          setSlider(m.getDay());
        }
        if (calendar != null)
        	calendar.setSchedule(current);
        updateButtons();
      
        if (controlSchedule) eventName.setText(name);
      }
    }
    catch(Exception e) {}	  
  }
  

  /**
   * Set modified action
   */
  public void doSetModified()
  {	  		
	// The table is refreshed only when a calendar is shown; modified is fired in either case.
	if (calendar != null) {
		calendar.setSchedule(current);
		table.getModel().updateTable();		
	}
	fireModified(null);
  }
  
  /**
   * Filter the schedules using the filter drop down
   */
  public void doFilterActionPerformed()
  {	  	  
	  if (schedule == null)
		  return;
	  
	  // A new list is built on each call, and the Model reads it by row index.
	  schedules = new ArrayList<>();
	  Model model = (Model)table.getModel();
	  
	  // sch keeps the outer schedule for the list, while s is unwrapped from a daily schedule to
	  // its days for the date checks.
	  Arrays.asList(schedule.getSchedules()).forEach(s -> {
		  
		  //this is to preserve the object cause assigning it to a variable scope <schedule_obj>
		  // will decay to the inner wrapped object <s>.
		  BAbstractSchedule sch = s;
		  if (s instanceof BDailySchedule) 
			  s = ((BDailySchedule)s).getDays();
		  
		  switch (filterDropDown.getSelectedIndex()) {
			
			case FILTER_All_EVENTS:
				schedules.add(sch);
				break;
			case FILTER_NEXT_7_DAYS:
				
				try {
					BAbsTime nextEvent = nextEvent(owner, s);
					// delta counts days from the local date today, not controllerTime, to the next
					// occurrence; one 5 days ahead passes the 7-, 30- and 180-day filters. Any
					// exception, such as no next occurrence, leaves the event out.
					int delta = BDate.today().delta(nextEvent.getDate());
					
					// Outdated events are excluded even when their delta is small or negative.
					if (delta <=7 && !model.isOutdated(s)) { 
						schedules.add(sch);
					}
					
				} catch (Exception e) {};
				
				break;
				
			case FILTER_NEXT_30_DAYS:
				
				try {
					BAbsTime nextEvent = nextEvent(owner, s);
					int delta = BDate.today().delta(nextEvent.getDate());
					
					if (delta <=30 && !model.isOutdated(s)) { 
						schedules.add(sch);
					}
					
				} catch (Exception e) {};
			
				break;
				
			case FILTER_NEXT_6_MONTHS:
				
				try {
					BAbsTime nextEvent = nextEvent(owner, s);
					int delta = BDate.today().delta(nextEvent.getDate());
					
					// 180 days stands for six months.
					if (delta <=180 && !model.isOutdated(s)) { 
						schedules.add(sch);
					}
					
				} catch (Exception e) {};
				
				break;

			}
		  
	 });

	  table.getModel().updateTable();

  }
  
  
  /**
   * Makes calendar read only if the calendar parent calendar view is read only
   * @param ro
   */
  public void setReadonly(boolean ro)
  {
    // The buttons and slider follow the read-only state along with the superclass.
    super.setReadonly(ro);
    updateButtons();
    if (daySlider != null) daySlider.setReadonly(ro);
  } 
  
  // Appends an increasing counter until the name is unused: with "Event" and "Event1" present it
  // returns "Event2". The check uses the name as given, unescaped.
  private String generateName(String base)
  {
    String gen = base;
    int i = 0;
    while(schedule.getProperty(gen) != null)
      gen = base+ ++i;
    return gen;
  }
  
  // Collects only dynamic properties, in their current slot order, for reordering the events.
  private Property[] getDynamicProperties()
  {
    Array<Property> ret = new Array(Property.class);
    SlotCursor c = schedule.getProperties();
    while(c.next())
    {
      Property p = c.property();
      if (p.isDynamic()) ret.add(p);
    }
    return (Property[])ret.trim();
  }
  
  // Scans from the end and returns -1 when the name is absent.
  private int indexOf(Property[] props, String name)
  {
    int i = props.length;
    while(--i >= 0)
      if (props[i].getName().equals(name))
        return i;
    return -1;
  }

  private void move(boolean up)
  {
    // The neighbour is taken from the filtered table rows, so it may not be the adjacent slot in
    // the composite.
    int row = table.getSelection().getRow();
    String sel = (String)table.getModel().getValueAt(row, 1);
    
    Object[] rowValues = table.getModel().getRowValues(row);
    BAbstractSchedule prevEvent = (BAbstractSchedule)schedule.get(SlotPath.escape((String)rowValues[1]));
	// The priority lives on the wrapped days schedule for daily events.
	if (prevEvent instanceof BDailySchedule) 
		prevEvent = ((BDailySchedule)prevEvent).getDays();
	
    Object[] newValues = table.getModel().getRowValues(up ? row-1 : row+1);
    BAbstractSchedule newEvent = (BAbstractSchedule)schedule.get(SlotPath.escape((String)newValues[1]));
	if (newEvent instanceof BDailySchedule) 
		newEvent = ((BDailySchedule)newEvent).getDays();
	
	int prevBacnetPriority = ((BNanoBacnetPriorityEnum)prevEvent.get(ScheduleUtils.BACNET_PRIORITY)).getOrdinal();
	int newBacnetPriority = ((BNanoBacnetPriorityEnum)newEvent.get(ScheduleUtils.BACNET_PRIORITY)).getOrdinal();

	// Moving up, the moved event takes the neighbour's ordinal only when that ordinal is lower:
	// past 8 a 10 becomes 8, past 12 it stays 10. Moving down mirrors this with higher ordinals.
	if (up) {						
		if (newBacnetPriority < prevBacnetPriority) {

			prevEvent.set(ScheduleUtils.BACNET_PRIORITY,BNanoBacnetPriorityEnum.make(newBacnetPriority));
		}
	}
	else 
	{
		if (newBacnetPriority > prevBacnetPriority) {       
			prevEvent.set(ScheduleUtils.BACNET_PRIORITY, BNanoBacnetPriorityEnum.make(newBacnetPriority));
		}
	}
	
	// The two events' positions are swapped in the full dynamic slot order and written back with
	// reorder.
	Property[] dyn = getDynamicProperties(); 
	// Reordering swaps the dynamic properties of the two table rows, which need not be adjacent
	// slots when a filter hides events.
	int idx = indexOf(dyn, SlotPath.escape(sel));
	int newIdx = indexOf(dyn, SlotPath.escape((String)newValues[1]));
    Property tmp = dyn[idx];
    dyn[idx] = dyn[newIdx];
    dyn[newIdx] = tmp;    
    schedule.reorder(dyn);

    // The list is rebuilt first so the selection lands on the moved event's new row.
    filterActionPerformed();
    TableSelection tableSelection = this.table.getSelection();
    int position = up ? row-1 : row+1;
    tableSelection.select(position, true);
    
    fireModified(null);
  }
  
  /**
   *
   * Creates the table
   * @return the pane holding the table and its buttons
   */
  private BWidget makeTable() 
  {
    BEdgePane edgePane = new BEdgePane();
    
    // Selection changes invoke the selected action, so doSelected runs on every row change.
    this.table = new BTable(new Model(), new Controller(), new TableSelection(),  new TableHeaderRenderer(), new CellRenderer());
    table.setHeaderVisible(false);
    // Single selection keeps getSelection().getRow() unambiguous for edit, delete and move.
    table.setMultipleSelection(false);
    linkTo(table, BTable.selectionModified, selected);
    
    BGridPane gp = new BGridPane(2);
    gp.setHalign(BHalign.right);
    addButton = new BButton(Utils.imgAdd, this.lex.get("NanoScheduler.addEvent"));
    linkTo(addButton, BButton.actionPerformed, addEvent);
    
    clearIrrelevantButton = new BButton(Utils.imgDelete,this.lex.get("NanoScheduler.clearIrrelevant"));
    linkTo(clearIrrelevantButton, BButton.actionPerformed, clearIrrelevant);
        
    addButton.setButtonStyle(BButtonStyle.normal);
    clearIrrelevantButton.setButtonStyle(BButtonStyle.normal);

    gp.add((String) null, addButton);
    gp.add((String) null, clearIrrelevantButton);
    edgePane.setCenter(table);
    edgePane.setBottom(new BBorderPane(gp, 10, 0, 0, 0));
    
    // Needs both buttons assigned above, since updateButtons dereferences them.
    updateButtons();
    
    return edgePane;
  }  
  
  /**
   * Sets up the calendar view
   * @param sch
   */
  void setSlider(BDaySchedule sch)
  {
	// Without a schedule an empty day schedule is shown, and the slider becomes read-only.
	if (sch == null) {
			daySlider.setDaySchedule(absSchedule,  new BDaySchedule());
	}
    else 
    	daySlider.setDaySchedule(absSchedule, sch);        
    
    daySlider.setReadonly(isReadonly() || (sch == null));
    daySlider.relayout();   
  }
  
  /**
   *  Update the add and remove buttons when not read only 
   */
  private void updateButtons() 
  { 
	// Both buttons simply track the editor's read-only state.
	addButton.setEnabled(!isReadonly());
	clearIrrelevantButton.setEnabled(!isReadonly());
  }
  
  /**
   * Sets the scheduler object
   * @param absSchedule
   */
  public void setAbsSchedule(BAbstractSchedule absSchedule) {
	  // Used as the base for resolving calendar references and passed to the slider with each day
	  // schedule.
	  this.absSchedule = absSchedule;
  }
  
  
  /**
   * Sets up the BAbstractSchedule object that initializes the scheduler control 
   * @param specialEvents
   */
  public void setSchedule(BCompositeSchedule specialEvents) 
  {
	  this.schedule = specialEvents;    
	  // The list starts unfiltered whatever the drop-down shows, until the next filter run.
	  schedules = new ArrayList<BAbstractSchedule>( Arrays.asList(schedule.getSchedules()) );
	  
	  //Updates the events that are being listened to and subscribes to their changes 
	  //so that the calendars can be updated when changes are perform in the nanocalendar
	  subscriber.unsubscribeAll();
	  
	  for( BAbstractSchedule sch : schedules )
	  {
		  
		  if (sch instanceof BDailySchedule) {
			   try {
				   BAbstractSchedule event = ((BDailySchedule)sch).getDays();
				  
				   if (event instanceof BScheduleReference) {
						  // The ord is cut from the reference's display text after the localized
						  // reference prefix; any failure skips that event's subscription.
						  BOrd refBase = BOrd.make( sch.toString().substring((this.lex.get("NanoScheduler.reference")+": ").length()).trim() );					   
					      BNanoCalendar nanoCalendar = (BNanoCalendar) refBase.resolve(absSchedule).get();
					      subscriber.subscribe(nanoCalendar, 10);
				   }
			   }
			   catch(Exception e){}			  
		  }
	  }
	  // Refreshes the table for the new list.
	  table.getModel().updateTable(true);
	  
	  //Updates the controller time
	  BNanoBaseComponent baseComponent = (BNanoBaseComponent) owner.getCurrentValue();

	  // The controller time string must match the pattern below, otherwise parsing throws and
	  // setSchedule fails.
	  String controllerTimeStr = ((BNanoBaseComponent)baseComponent).getNe2DeviceExt().doGetControllerCurrentTime();
	  
	  String dateTimeFormat = "yyyy.MM.dd HH:mm:ss";
	  DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateTimeFormat);
	  // BMonth.make takes a zero-based ordinal, hence the minus one: month value 3 gives ordinal
	  // 2. Only the date is kept, so controllerTime is midnight.
	  LocalDateTime localDateTime = LocalDateTime.parse(controllerTimeStr,formatter);
	  
	  //The controller time used everywhere else in composite ed is always set to midnight (00:00:00)
	  controllerTime = BAbsTime.make(localDateTime.getYear() , BMonth.make(localDateTime.getMonthValue()-1) ,localDateTime.getDayOfMonth());
	 
	  
  }
  
  /**
   * Gets the current schedule
   * @return
   */
  public BCompositeSchedule getSchedule() {
	return schedule;
  }

    
/**
 * 
   * Creates the table model
  */
  class Model extends TableModel
  {
    /**
     * Columns are: status icon, unescaped event name, days marker, and description.
     */
    public int getColumnCount() { return 4; }
    
    public String getColumnName(int col) 
	{ 
    	String columnName = "";
		return columnName;
	}
    
    public BHalign getColumnAlignment(int col)
    {
      return col == 0 ?  BHalign.center :  BHalign.left;
    }
        
    public int getRowCount()
    {
      // Reports zero rows until a schedule has been set.
      return (BNanoCompositeEd.this.schedule == null) ? 0 : schedules.size();
    }
    
    public Object getValueAt(int row, int col) 
    {
    	Object value = null;
    	
		try {
			// An out-of-range row or any failure yields null for the cell.
			BAbstractSchedule s = schedules.get(row);
			
			switch (col) {
				
				case COLUMN_0: {
					value = getIconToDisplay(s);
					break;
				}
				case COLUMN_1: {
						value = SlotPath.unescape(s.getName());
					break;
				
				}
				case COLUMN_2:
							value = getDaysMarker(s);
					break;
					
				default:
					value = getDaysString(s);;
			}
			
		}  catch(Exception e) {}
		
		return value;
    }
    
    /**
     * When several statuses apply, outdated is shown before invalid, and invalid before happening
     * now.
     */
    private Object getIconToDisplay(BAbstractSchedule s) {
    	
    	if (isOutdated(s))
    		return EVENT_OUTDATED_ICON;
    	else if (isInvalid(s))
    		return EVENT_INVALID_ICON;
    	else if (isHappeningNow(s))
    		return EVENT_HAPPENING_ICON;    	
    	else 
    		return null;
    }
    
    /**
     * A daily schedule is invalid when it has no time entries; any other event counts as invalid
     * when its marker reads Past.
     */
    private boolean isInvalid(BAbstractSchedule s) {
    	
		if (s instanceof BDailySchedule) {
			
			BDailySchedule sch = (BDailySchedule) s;
			BTimeSchedule[] events = sch.getDay().getTimesInOrder();
			
			//An event without time entries is invalid
			return events == null || events.length == 0;
		}
		
		return getDaysMarker(s).equals(lex.get("NanoScheduler.Past","Past"));
    }
    
    
    private boolean isHappeningNow(BAbstractSchedule s) {
    	return getDaysMarker(s).equals(lex.get("NanoScheduler.now","Now")) || getDaysMarker(s).equals(lex.get("ScheduleUtils.today","Today"));
  
    }
  
    private boolean isOutdated(BAbstractSchedule s) {
    	return getDaysMarker(s).equals(lex.get("ScheduleUtils.past","Past")) || getDaysMarker(s).equals(lex.get("NanoScheduler.Past","Past"));
    }
    
    /**
     * The context is taken from the view on first need and copied with only its user and language.
     */
    private String getDaysString(BAbstractSchedule s) {
    	
    	if (s instanceof BDailySchedule) {
			BDailySchedule sch = (BDailySchedule) s;
			s = sch.getDays();
		}
    	
    	
    	if(BNanoCompositeEd.this.context == null)
    	{
    		if(BNanoCompositeEd.this.getView() != null)
    			BNanoCompositeEd.this.context = BNanoCompositeEd.this.getView().getCurrentContext();
    	}
    	
    	Context cx = BNanoCompositeEd.this.context;
    	
    	if (cx != null)    	
    	   cx = new BasicContext(cx.getUser(), cx.getLanguage());
    	
    	if (s instanceof BScheduleReference) {
    		
    		String calendarName = null;
    		try {
    			// The third colon-separated field of the reference's text is used as a slot path
    			// resolved from absSchedule; the calendar's parent's name is shown, or null if any
    			// step fails.
    			String calReference = (String)s.toString().split(":")[2];    		
	    		BOrd refBase = BOrd.make("slot:" + calReference);
	    		BNanoCalendar nanoCalendar = (BNanoCalendar)refBase.resolve(absSchedule).get();
	    		calendarName = SlotPath.unescape( nanoCalendar.getParent().getName() );
    			
    		} catch(Exception e) {}
    		
    		return BNanoCompositeEd.this.lex.get("NanoScheduler.calReference") + ": " + calendarName;

    	} else            
    		return s.toString(cx);

    }
    
    /**
     * Returns Past when there is no next occurrence or the difference cannot be built; otherwise
     * the difference from controllerTime to the next occurrence.
     */
    private String getDaysMarker(BAbstractSchedule s) {
    	
    	String marker = "";
    	
    	BAbstractSchedule sch = s;
		if (sch instanceof BDailySchedule) 
		   s = ((BDailySchedule)sch).getDays();
    	
    	BAbsTime nextEvent = nextEvent(owner, s);
    	
    	if (nextEvent == BAbsTime.NULL) {
    		return marker = lex.get("NanoScheduler.Past");
    	}
    	try {    		
    		marker = ScheduleUtils.DateDiff.make(controllerTime, nextEvent).toString(BNanoCompositeEd.this.context);
    	} catch (Exception e) {
			marker = lex.get("NanoScheduler.Past");
    	}
    	    
    	return marker;
    }
    
  }
  
  // For a reference, the calendar is resolved from the owner's base and its regular next time wins
  // if present. Otherwise the earliest nearestRelevantDay over its date, date-range and
  // week-and-day children is taken, skipping nulls: children at +3 days, +1 day and null give +1.
  // Other events use their own nearestRelevantDay.
  private BAbsTime nextEvent(BNanoAbstractScheduleView owner, BAbstractSchedule s)  {
	  
	  BAbsTime nextEvent = BAbsTime.NULL;
	  
	  try {
		  
		  if (s instanceof BScheduleReference) {	
			  
			  try {
				  
				  BScheduleReference scheduleReference = ((BScheduleReference)s);
				  BNanoCalendar refComponent = (BNanoCalendar)scheduleReference.getRef().resolve(this.owner.getBase()).getComponent();
			      refComponent.loadSlots();
			      
			      nextEvent = refComponent.getNextTime();
				  
			      if (nextEvent != BAbsTime.NULL) // Future regular events
			    		  return nextEvent;

			      BNanoDateSchedule[] dateSchedules = ((BNanoCalendar)refComponent).getChildren(BNanoDateSchedule.class);
			      BNanoDateRangeSchedule[] dateRangeSchedules = ((BNanoCalendar)refComponent).getChildren(BNanoDateRangeSchedule.class);
			      BNanoWeekAndDaySchedule[] weekAndDaySchedules = ((BNanoCalendar)refComponent).getChildren(BNanoWeekAndDaySchedule.class);
				  
				  if (dateSchedules.length != 0 || dateRangeSchedules.length != 0 || weekAndDaySchedules.length != 0 ) {   
					  for (BNanoDateSchedule dateSchedule : dateSchedules) {
							dateSchedule.loadSlots();	
							BAbsTime startEvent = ((ISpecialEvent)dateSchedule).nearestRelevantDay(controllerTime);
							if (startEvent == null) continue;
							
							if (nextEvent == BAbsTime.NULL) {
								nextEvent = startEvent;								
							} else  if (startEvent.isBefore(nextEvent)) {
								nextEvent = startEvent;
							}
					  }  
						  
					  for (BNanoDateRangeSchedule dateRangeSchedule : dateRangeSchedules) {
						  	dateRangeSchedule.loadSlots();
							BAbsTime startEvent = ((ISpecialEvent)dateRangeSchedule).nearestRelevantDay(controllerTime);
							if (startEvent == null) continue;
							
							if (nextEvent == BAbsTime.NULL) {
								nextEvent = startEvent;								
							} else  if (startEvent.isBefore(nextEvent)) {
								nextEvent = startEvent;
							}	
						  
					  }
					  
					  for (BNanoWeekAndDaySchedule weekAndDaySchedule : weekAndDaySchedules) {
						  weekAndDaySchedule.loadSlots();
						  BAbsTime startEvent = ((ISpecialEvent)weekAndDaySchedule).nearestRelevantDay(controllerTime);
						  if (startEvent == null) continue;
							
						  if (nextEvent == BAbsTime.NULL) {
								nextEvent = startEvent;								
							} else  if (startEvent.isBefore(nextEvent)) {
								nextEvent = startEvent;
							}
						  
					  }				  		  		  					  
				  }
			      
			      return nextEvent;
			      
			  } catch (Exception e) {return nextEvent;}	  			 			
			  
		  } 
		  
		  nextEvent = ((ISpecialEvent)s).nearestRelevantDay(controllerTime);	 	
	   	
		 
	  } catch(Exception e) {
	      e.printStackTrace();
	  }
	  return nextEvent;
   } 
  
  
  /**
   * Edit event action
   */
  private class CmdEditEvent extends Command 
  {
    CmdEditEvent()
    {
      super(BNanoCompositeEd.this, 
            BNanoCompositeEd.this.lex.get("NanoScheduler.editEvent"), 
            Utils.imgEdit,
            (BAccelerator)null, null);
    }
    /**
     * Each command calls its do-method directly rather than going through the action slot.
     */
    public CommandArtifact doInvoke() 
    { 
    	BNanoCompositeEd.this.doEditEvent(); 
    	return null; 
    }
  }
  
  /**
   * Increase priority action
   */
  private class CmdIncreasePriority extends Command 
  {
	CmdIncreasePriority()
	{
		super(BNanoCompositeEd.this, 
	            BNanoCompositeEd.this.lex.get("NanoScheduler.increasePriority"),  
	            Utils.imgUp,
	            (BAccelerator)null, null);
	}
	 public CommandArtifact doInvoke() 
	 { 
		 BNanoCompositeEd.this.doIncreasePrio(); 
		 return null; 
	 }
	 
  }
  
  /**
   * Decrease priority action
   */
  private class CmdDecreasePriority extends Command 
  {
	CmdDecreasePriority()
	{
		super(BNanoCompositeEd.this, 
	            BNanoCompositeEd.this.lex.get("NanoScheduler.decreasePriority"),  
	            Utils.imgDown,
	            (BAccelerator)null, null);
	}
	 public CommandArtifact doInvoke() 
	 { 
		 BNanoCompositeEd.this.doDecreasePrio(); 
		 return null; 
	 }
	 
  }
  
  /**
   * Delete event action
   */
  private class CmdDeleteEvent extends Command 
  {
    CmdDeleteEvent()
    {
      super(BNanoCompositeEd.this,
            BNanoCompositeEd.this.lex.get("NanoScheduler.deleteEvent"), 
            Utils.imgDelete,
            (BAccelerator)null, null);
    }
    public CommandArtifact doInvoke() 
    { 
    	BNanoCompositeEd.this.doDeleteEvent(); 
    	return null; 
    }
  }
  
  /**
   * Add event action
   */
  private class CmdAddEvent extends Command 
  {
    CmdAddEvent()
    {
      super(BNanoCompositeEd.this, 
            BNanoCompositeEd.this.lex.get("NanoScheduler.addEvent"), 
            Utils.imgAdd,
            (BAccelerator)null, null);
    }
    public CommandArtifact doInvoke() 
    { 
    	BNanoCompositeEd.this.doAddEvent(); 
    	return null; 
    }
  }
  
  /**
   * Remove all events actions
   */
  private class CmdRemoveAllEvents extends Command 
  {
    CmdRemoveAllEvents()
    {
      super(BNanoCompositeEd.this,
            BNanoCompositeEd.this.lex.get("NanoScheduler.removeAllEvents"), 
            Utils.imgDelete,
            (BAccelerator)null, null);
    }
    public CommandArtifact doInvoke() 
    { 
    	BNanoCompositeEd.this.doRemoveAllEvents(); 
    	return null; 
    }
  }
  
  
  /**
   * 
   * Table Controller
   */
  class Controller extends TableController
  {
    private Model tableModel;
    
    /**
     * Opens the popup menu for the table background
     * @param e
     */
    protected void backgroundPopup(BMouseEvent e)
    {
      // The background menu is offered only when the editor is editable.
      if(!BNanoCompositeEd.this.isReadonly())
      {
        BMenu menu = new BMenu();
        menu.add(null, new CmdAddEvent());
        menu.add(null, new CmdRemoveAllEvents());
        menu.open(getTable(), e.getX(), e.getY());
      }
    }
    /**
     * Edits the event on double click
     * @param e
     * @param r
     * @param c
     */
    protected void cellDoubleClicked(BMouseEvent e, int r, int c)
    {
      // Goes through the editEvent action, which reaches doEditEvent.
      BNanoCompositeEd.this.editEvent();
    }
    /**
     * Opens the popup menu for a table cell
     * @param e
     * @param row
     * @param column
     */
    protected void cellPopup(BMouseEvent e, int row, int column)
    {
      if(!BNanoCompositeEd.this.isReadonly())
      {
        BMenu menu = new BMenu();
        // With no current event only add and remove-all are offered; otherwise edit, priority
        // moves and delete.
        if (current == null)
        {
          menu.add("addItem",  new CmdAddEvent());
          menu.add("deleteAllItems", new CmdRemoveAllEvents());
        }
        else
        {
          menu.add("editItem",  new CmdEditEvent());
          menu.add("increasePrioItem", new CmdIncreasePriority());
          menu.add("decreasePrioItem", new CmdDecreasePriority());
          menu.add("deleteItem", new CmdDeleteEvent());
          
		  // The first row cannot move up and the last cannot move down, so move never steps
		  // outside the table.
		  if (row == 0) {
			  BActionMenuItem cmd = (BActionMenuItem) menu.get("increasePrioItem");
			  if (cmd != null)
				  cmd.setEnabled(false); 
		  }
		  
		  if (row == getTable().getModel().getRowCount()-1) {
			  BActionMenuItem cmd = (BActionMenuItem) menu.get("decreasePrioItem");
			  if (cmd != null)
				  cmd.setEnabled(false);
		  }
        }
        menu.open(getTable(), e.getX(), e.getY());
      }
    }
  }
  
  
  /**
   *  Table Renderer
   */
  class CellRenderer extends TableCellRenderer
  {
    /**
     *
     * Set the color of the text to the theme's table text brush
     */
    public BBrush getForeground(TableCellRenderer.Cell cell) 
    {
    	return Theme.table().getTextBrush(getTable());
    }
    
    /**
     * Trying to keep the space required allocated for the icons to a minimum
     */
    public double getPreferredCellWidth(TableCellRenderer.Cell cell)
    {
        // Column 0 holds only an icon, so it gets a fixed width; name and marker get 30 extra.
        switch( cell.column ){
        	case COLUMN_0: return  50d;
        	case COLUMN_1:
        	case COLUMN_2: return super.getPreferredCellWidth(cell) + 30d;

        	default: return super.getPreferredCellWidth(cell);
        }
    }
    
    public void paintCell(Graphics g, TableCellRenderer.Cell cell)
    {
    	Model model = (Model)getTable().getModel();  	
    	
	 	// Column 0 draws the icon itself; a row without an icon leaves the cell unpainted,
	 	// background included.
	 	if(cell.column > 0) super.paintCell(g, cell);
	    	else {
	    		
	    		BImage eventIcon =  (BImage)model.getValueAt(cell.row, 0);
				if (null != eventIcon) {
					
	    			double margin = 2;
	    			double iconsTotalWidth = margin;
	    			double rowIconWidth = 0;
    				iconsTotalWidth +=  eventIcon.getWidth() + margin;
                    
                    double x=0;
					// Column 0 is centre-aligned, so x = (width - total) / 2; with width 50 and a
					// 16-wide icon, total = 2 + 16 + 2 = 20, giving x = 15 and the icon drawn at
					// 17.
					switch(model.getColumnAlignment(cell.column).getOrdinal())
	                {
	                case BHalign.CENTER: x = (cell.width-iconsTotalWidth)/2; break;
	                case BHalign.RIGHT:  x = cell.width-iconsTotalWidth;
	                case BHalign.LEFT:
	                default:             x = margin;
	                }
	
	                paintCellBackground(g, cell);
	
	                BFont font = getFont(cell);
	                g.setFont(font);
	                if (cell.selected)
	                    g.setBrush(getSelectionForeground(cell));
	                else
	                    g.setBrush(getForeground(cell));
	                						
					// The icon is centred vertically in the row.
					g.drawImage(eventIcon, x + rowIconWidth + margin, (cell.height-eventIcon.getHeight())/2);
	    		}
			}
    }
   
  }
  

  // The handler ignores events; the subscriber is used only to hold subscriptions to referenced
  // calendars.
  Subscriber subscriber = new Subscriber()
  {
	  public void event(BComponentEvent event) {}
  };   
  
  	
  BAbstractSchedule absSchedule;
  BCalendarWidget calendar;
  Context context;
  // The event selected in the table, or null when nothing is selected.
  BAbstractSchedule current;
  BNanoDayEd daySlider;
  // Unescaped name of the last selected row, used to detect re-selection and to restore on
  // cancelled edits.
  String lastSelected ; 
  BCompositeSchedule schedule;
  BTable table;  
  BButton addButton;
  BButton clearIrrelevantButton;  
  BLabel eventName;
  boolean showCalendar;
  boolean controlSchedule;
  private BListDropDown filterDropDown;
  
  // The filtered events in display order; the table's row index maps directly into this list.
  private ArrayList<BAbstractSchedule> schedules = new ArrayList<BAbstractSchedule>(); 
  
  BNanoAbstractScheduleView owner;
  // Controller date at midnight, set in setSchedule and used for every next-occurrence and marker
  // calculation.
  private BAbsTime controllerTime;
  private final int COLUMN_0 = 0, COLUMN_1 = 1, COLUMN_2 = 2, COLUMN_3 = 3;
  private final int FILTER_All_EVENTS = 0, FILTER_NEXT_7_DAYS = 1, FILTER_NEXT_30_DAYS = 2, FILTER_NEXT_6_MONTHS = 3;
  // Maximum number of child events allowed by doAddEvent when controlling a schedule.
  private static final int MAX_SCHEDULE_SPECIAL_EVENTS = 24;
  private static final int MAX_CALENDAR_SPECIAL_EVENTS = 100;  
  private static final String ICON_BASE_PATH = "module://nE2Link/rc/icons/scheduleIcons/";
  private static final BImage EVENT_OUTDATED_ICON = BImage.make(BIcon.make(ICON_BASE_PATH + "icn-black-sign-warning_1.svg"));
  private static final BImage EVENT_INVALID_ICON = BImage.make(BIcon.make(ICON_BASE_PATH + "icn-black-helper-close.svg"));
  private static final BImage EVENT_HAPPENING_ICON = BImage.make(BIcon.make(ICON_BASE_PATH + "icn-black-helper-ok.svg"));
  
  private final Lexicon  lex = getLexicon();
  
}
