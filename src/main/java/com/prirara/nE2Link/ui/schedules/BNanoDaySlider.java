/*
 * A day-column schedule editor that shows each BTimeSchedule of a loaded BDaySchedule as a Range
 * in a vertical strip of 48 time units. Ranges sit in a doubly linked list headed by first, in
 * start order at insertion, and each Range writes its unit positions back into its own
 * BTimeSchedule. Mouse presses and drags create, move or resize the range held in dragging, and
 * mouseReleased then keeps the change or undoes it depending on overlap. Popup commands add, edit,
 * delete, copy, paste or clear ranges, and fire topics for week-wide actions that listeners carry
 * out. load or copy must run before painting or mouse handling, and doLayout fills the unitY table
 * that every unit-to-pixel lookup reads.
 */
package com.prirara.nE2Link.ui.schedules;

import com.tridium.schedule.ui.BDaySlider;
import com.tridium.schedule.ui.ScheduleColors;
import com.tridium.ui.UiEnv;
import com.tridium.ui.theme.Theme;
import com.tridium.ui.theme.WidgetTheme;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.nre.annotations.NiagaraTopic;
import javax.baja.nre.annotations.NiagaraTopics;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BDaySchedule;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.MouseCursor;
import javax.baja.ui.event.BKeyEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;

/**
 * BNanoDaySlider extends or changes the behavior of its superclass since it introduces
 * limits on the allowed number of schedules. {@link #MAX_TIME_SCHEDULES} is the limit
 * of allowed schedules of a day.
 */
@NiagaraType
@NiagaraTopics(
{
  @NiagaraTopic(name = "clearWholeWeek"),
  @NiagaraTopic(name = "applyToWeekDays"),
  @NiagaraTopic(name = "applyToWholeWeek"),
  @NiagaraTopic(name = "dragStarted"),
  @NiagaraTopic(name = "dragFinished")
})
public class BNanoDaySlider extends BDaySlider
{
 
// Topics
public static final Topic clearWholeWeek = newTopic(0, null);
// Each fire method only publishes its topic, and the slider itself never changes other days.
// clearWholeWeek is fired with a null event, while the two apply topics carry this day's schedule
// as the event.
public void fireClearWholeWeek(BValue event) { fire(clearWholeWeek, event, null); }
public static final Topic applyToWeekDays = newTopic(0, null);
public void fireApplyToWeekDays(BValue event) { fire(applyToWeekDays, event, null); }
public static final Topic applyToWholeWeek = newTopic(0, null);
public void fireApplyToWholeWeek(BValue event) { fire(applyToWholeWeek, event, null); }
// dragStarted is fired from startDrag on each press or creation, and again from handleDrag on
// every bottom-edge step.
public static final Topic dragStarted = newTopic(0, null);
public void fireDragStarted(BValue event) { fire(dragStarted, event, null); }
// dragFinished is fired from mouseReleased on every release, whether or not a drag took place.
public static final Topic dragFinished = newTopic(0, null);
public void fireDragFinished(BValue event) { fire(dragFinished, event, null); }
  

@Override
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BNanoDaySlider.class);  
	
    public BNanoDaySlider()
    {
    }

    // clipboard may be null, and then paste is never offered and new values come from a copy of
    // defaultValue. week chooses which popup menu is built and which label the background shows.
    public BNanoDaySlider(BDaySlider.Clipboard clipboard, boolean week)
    {
        this.clipboard = clipboard;
        this.week = week;
    }

    public void fireModified(BValue event)
    {
        // A null event is dropped, so internal calls such as the one in addRange(Object, int, int)
        // notify nobody.
        if(null == event)
            return;

        super.fireModified(event);
    }

    // Units are derived from the given times by the two-argument Range constructor. The new time
    // schedule goes both into the day schedule and into the sorted list. No overlap or limit check
    // is made here, so callers such as CmdAddEvent validate first. value must be a BStatusValue.
    public Range addRange(Object value, BTime start, BTime finish)
    {
        BTimeSchedule sch = new BTimeSchedule();
        sch.setStart(start);
        sch.setFinish(finish);
        sch.setEffectiveValue((BStatusValue)value);
        schedule.add(sch);
        Range r = new Range(this, sch);
        addRange(r);

        return r;
    }

    public Range addRange(Object value, int startUnit, int finishUnit)
    {
        // An empty range at the top is widened to units 0..1 (00:00 to 00:30), so a range always
        // spans at least one unit.
        if(startUnit == finishUnit && startUnit == 0)
        {
            finishUnit = startUnit + 1;
            fireModified(null);
        }

        BTimeSchedule sch = new BTimeSchedule();
        // Unit times 30 minutes give the stored times. For example, units 2 and 4 become 3,600,000
        // ms and 7,200,000 ms, which is 01:00 to 02:00.
        sch.setStart(BTime.make(BRelTime.make(unitToMillis(startUnit, true))));
        sch.setFinish(BTime.make(BRelTime.make(unitToMillis(finishUnit, false))));
        sch.setEffectiveValue((BStatusValue)value);
        schedule.add(sch);
        Range r = new Range(this, sch, startUnit, finishUnit);
        addRange(r);

        return r;
    }

    private void addRange(Range r)
    {
        // predecessor returns the last range whose start is below r.start. A range with an equal
        // start is therefore linked in before the existing one, and the list stays ordered by
        // start.
        Range pred = predecessor(r.start);
        if(pred == null)
        {
            if((r.next = first) != null)
                first.prev = r;
            first = r;
        } else
        {
            if((r.next = pred.next) != null)
                r.next.prev = r;
            r.prev = pred;
            pred.next = r;
        }
    }

    public void clearDay()
    {
        clearDay(null, false);
    }

    public void clearDay(BMouseEvent event, Boolean fireModified)
    {
        // remove also deletes each range's BTimeSchedule from the day schedule, so the model is
        // emptied along with the view.
        while(first != null) 
            remove(first);

        // The modification is reported only when asked, and fireModified still drops a null event.
        if(fireModified)
            fireModified(event);
    }

    @Override
	public void copy(BDaySchedule sch)
    {
        // clearDay removes the ranged children first, and removeAll then drops any remaining
        // children of the day schedule.
        clearDay();
        schedule.removeAll((Context)null);
        Object kids[] = sch.getTimesInOrder();
        for(int i = 0, len = kids.length; i < len; i++)
        {
            BTimeSchedule t = (BTimeSchedule)kids[i];
            // Copies made with newCopy(true) are added in place of the source objects, so later
            // edits here do not touch the source day.
            t = (BTimeSchedule)t.newCopy(true);
            schedule.add(t);
            Range r = new Range(this, t, millisToUnit(t.getStart().getTimeOfDayMillis(), true), millisToUnit(t.getFinish().getTimeOfDayMillis(), false));
            addRange(r);
        }
    }

    @Override
	public void deselect()
    {
        selected = null;
        repaint();
    }

    @Override
	public void doLayout(BWidget kids[])
    {
        // Facets are re-read from the root schedule on each layout, so value text follows the
        // root's current formatting facets.
        if(schedule != null)
        {
	        BAbstractSchedule root = (BAbstractSchedule)schedule.getRootSchedule();
	        facets = (BFacets)root.get("facets");
        }
        // The table is allocated once with units + 1 entries. With a height of 480, ppu is 10 and
        // unitY[i] is 10·i.
        if(unitY == null)
            unitY = new int[units + 1];
        double h = getHeight();
        double ppu = h / units;
        for(int i = 0; i < units; i++)
            unitY[i] = (int)Math.round((double)i * ppu);

        // The last entry is height − 1 (479 in the example), which keeps the bottom line inside
        // the widget.
        unitY[units] = (int)h - 1;
    }

    public BTimeSchedule getSelectedSchedule()
    {
        return selected != null ? selected.sch : null;
    }

    public Range getSelectedRange()
    {
        return selected;
    }

    public String getUnitLabel(int unit)
    {
        // Passing isStart false makes unit 0 label as end of day rather than start of day.
        long millis = unitToMillis(unit, false);
        BTime t = BTime.make(BRelTime.make(millis));
        return t.toString((Context)null);
    }

    @Override
	public void load(BDaySchedule schedule, BStatusValue defaultValue)
    {
        // The list is rebuilt over the schedule's own BTimeSchedule objects, unlike copy, so drags
        // and edits write straight into the loaded schedule.
        this.schedule = schedule;
        this.defaultValue = defaultValue;
        // Any drag or selection from a previously loaded day is dropped, so no stale Range from it
        // can be touched.
        first = dragging = selected = null;
        BAbstractSchedule root = (BAbstractSchedule)schedule.getRootSchedule();
        facets = (BFacets)root.get("facets");

        Object kids[] = schedule.getTimesInOrder();
        for(int i = 0, len = kids.length; i < len; i++)
        {
            BTimeSchedule t = (BTimeSchedule)kids[i];
            int start = millisToUnit(t.getStart().getTimeOfDayMillis(), true);
            int finish = millisToUnit(t.getFinish().getTimeOfDayMillis(), false);
            Range r = new Range(this, t, start, finish);
            addRange(r);
        }
    }

    @Override
	public void keyPressed(BKeyEvent e)
    {
        if(!isEnabled() || isReadonly())
            return;
        switch(e.getKeyCode())
        {
        // Tab walks the selection forward in list order. At the last range the key is not
        // consumed, so it can pass on to focus handling.
        case 9: // '\t'
            if(selected == null)
            {
                if(first != null)
                {
                    select(first);
                    e.consume();
                }
            } else
            if(selected.next != null)
            {
                select(selected.next);
                e.consume();
            }
            break;

        // Backspace and Delete remove the selected range together with its time schedule. With
        // nothing selected the key is ignored and not consumed.
        case 8: // '\b'
        case 127: // '\177'
            if(selected == null)
                return;
            e.consume();
            remove(selected);
            repaint();
            break;
        }
    }

    public int millisToUnit(long millis, boolean isStart)
    {
        // Midnight maps to unit 0 as a start and to units (48) as a finish, so a range ending at
        // 00:00 reaches the bottom.
        if(millis == 0L)
            return isStart ? 0 : units;
        // 0x5265c00 is the millis in a day (86,400,000), and integer division by 48 gives
        // 1,800,000 ms (30 minutes) per unit. For example, 4,500,000 ms (01:15) is 2.5 units and
        // rounds to 3.
        float mpu = 0x5265c00 / units;
        return Math.round((float)millis / mpu);
    }

    public int millisToRangeUnit(long millis, boolean isStart)
    {
        if(millis == 0L)
            return isStart ? 0 : units;
        float mpu = 0x5265c00 / units;
        // Start rounds down and finish rounds up, so a partly covered unit counts as covered.
        // 00:45 (1.5 units) gives 1 as a start and 2 as a finish, while an exact 01:00 gives 2
        // either way.
        return isStart ? Math.round(((float)millis / mpu) - 0.49999F) : Math.round(((float)millis / mpu) + 0.49999F);
    }

    public void mouseDragged(BMouseEvent e)
    {
        // Drag and move go to the motion handler. Enter, exit, press, pulse and release go to
        // processMouseEvent.
        processMouseMotionEvent(e);
    }

    public void mouseEntered(BMouseEvent e)
    {
        processMouseEvent(e);
    }

    public void mouseExited(BMouseEvent e)
    {
        processMouseEvent(e);
    }

    public void mouseMoved(BMouseEvent e)
    {
        processMouseMotionEvent(e);
    }

    public void mousePressed(BMouseEvent e)
    {
        processMouseEvent(e);
    }

    public void mousePulsed(BMouseEvent e)
    {
        processMouseEvent(e);
    }

    // Commits a drag only if it produced no overlap. Otherwise a range created by this press or
    // drag is removed, or else start and finish go back to the values saved at press time and the
    // stored times are rewritten; then the view is refreshed.
    public void mouseReleased(BMouseEvent e)
    {
        // processMouseEvent runs first, so a popup trigger or cursor update happens before the
        // drag is judged.
        processMouseEvent(e);

        // dragHappened is set only by handleDrag after a real unit change. A press with no
        // movement skips validation, and a range created by that press stays.
        if(dragHappened) {
        	dragHappened = false;
        	
        	// isValidRange also sets startX and width, so an overlapping pair is drawn side by
        	// side until the view is refreshed.
        	if(isValidRange(dragging)) {
                updateSelectedSchedule();
                fireModified(e);
                
                //Invalid range: remove a new range or restore the position before the drag
        	} else {
        		// A range made by this gesture is discarded entirely, and remove also deletes its
        		// time schedule.
        		if(null != dragging && dragCreated) {
        			remove(dragging);
        		} else if(null != dragging) {
        			// dragstart and dragfinish were saved in processMouseEvent when the press
        			// landed on this existing range.
        			dragging.start = dragstart;
        			dragging.finish = dragfinish;
        			
        			//Update unit and range units
        			dragging.updateStartTime();
        			dragging.updateFinishTime();
        			
        			//Restore range width to original
        			dragging.width = getWidth();
        		}
        		
        		
        		//Force view reset
        		((BWbShell)getShell()).getRefreshCommand().invoke();
        	}
        	
            // Clear dragging
            dragging = null;
        }
        
        // Notify the clients that the dragging is finished.
        fireDragFinished(e);
    }	

    public void paint(Graphics g)
    {
        // Ranges are painted after the background and unit lines, so they cover them.
        paintBackground(g);
        paintForeground(g);
    }

    public void popup(BMouseEvent e)
    {
    	// A read-only slider opens no menu at all.
    	if (isReadonly())
    		return;
    	
        BMenu menu = new BMenu();

        // Save position
        pressedY = e.getY();

        // A hit on a range selects it first, so the edit and delete commands act on the clicked
        // range through selected.
        Range r = nanoYToRange(pressedY);

        if(r != null)
        {
            // Select the clicked range
            if(selected != r)
                select(r);

            // Range menu commands
            menu.add(null, new CmdEditEvent(this, e));
            menu.add(null, new CmdDeleteEvent(this, e));
        }
        else
        {
            // These are the day's time schedules, and copy is offered only when there is at least
            // one.
            BAbstractSchedule kids[] = (BAbstractSchedule[])schedule.getChildren(BAbstractSchedule.class);

            // Workbench commands
            if(clipboard != null && clipboard.get() != null && clipboard.get() != schedule)
                menu.add(null, new CmdPasteDay(this, e));

            menu.add(null, new CmdAddEvent(this, e));

            // A single day offers remove-all, while the week variant offers the copy, apply and
            // clear commands.
            if(!week)
                menu.add(null, new CmdRemoveAllEvents(this, e));
            else
            {
                if(kids.length > 0)
                    menu.add(null, new CmdCopyDay(this, e));
                menu.add(null, new CmdApplyToWeekDays(this, e));
                menu.add(null, new CmdApplyToWholeWeek(this, e));
                menu.add(null, new CmdClearDay(this, e));
                menu.add(null, new CmdClearWholeWeek(this, e));
            }
        }

        // Open menu
        menu.open(this, e.getX(), e.getY());
    }

    /**
     * Process mouse event
     */
    private void processMouseEvent(BMouseEvent e)
    {
        try
        {
            // The popup trigger is checked first, so a right-click never starts a selection or a
            // drag.
            if(e.isPopupTrigger())
            {
                popup(e);
                return;
            }

            switch(e.getId())
            {
            // Only button 1 can grab a range. When it lands on one, its units are kept so
            // mouseReleased can restore them.
            case 501: // mouse pressed
                pressedY = e.getY();
                dragCreated = false;
                if(e.isButton1Down())
                {
                    // Click in range?
                    dragging = nanoYToRange(pressedY);
                    if(null != dragging){
                    	dragstart = dragging.start;
                    	dragfinish = dragging.finish;
                    }
                }

                if(null == dragging)
                {
                    // Creation is refused once the day holds MAX_TIME_SCHEDULES (12) time
                    // schedules.
                    if(e.isButton1Down() && schedule.getTimesInOrder().length >= MAX_TIME_SCHEDULES){
                        BDialog.error(this, lex.get("NanoScheduler.day.eventLimitExceeded"));
                        return;
                    }

                    //Handle single click events (Accessibility enhancements)
                    if(UiEnv.get().hasMouse() || !e.isButton1Down())
                        return;
                    int pressedUnit = yToUnit(pressedY);
                    
                    //Set range for an event to one hour.
                    int oneHourLater = Math.min(units, pressedUnit + 2);
                    if(pressedUnit == oneHourLater)
                        return;
                    // The point one unit below the press is probed, and any range found there
                    // cancels the creation.
                    Range r = nanoYToRange(unitToY(pressedUnit + 1));
                    if(r != null)
                        return;
                    dragging = addRange(newEffectiveValue(), pressedUnit, oneHourLater);
                    dragCreated = true;
                }
                // When dragging is still null, this clears the selection without firing a
                // selection event.
                select(dragging);
                if(isEnabled() && !isReadonly())
                {
                    // create is false, so startDrag picks top-resize, move or bottom-resize from
                    // where the press hit the range.
                    startDrag(pressedY, false);
                    requestFocus();
                }
                break;

            case 502: // mouse released
                // After a release the cursor is recomputed for the point under the mouse.
                if(isEnabled() && !isReadonly())
                    checkCursor(e.getY());
                break;

            case 504: // mouse entered
                if(isEnabled() && !isReadonly())
                {
                    if(dragging == null)
                        checkCursor(e.getY());
                }
                break;

            case 505: // mouse exited
                // The normal cursor is restored only when no drag is in progress, so a drag
                // leaving the widget keeps its resize cursor.
                if(isEnabled() && !isReadonly() && dragging == null) 
                    setMouseCursor(MouseCursor.normal);
                break;
            }
        }
        catch(Exception e1)
        {
        }
    }

    private void processMouseMotionEvent(BMouseEvent e)
    {
        // A disabled or read-only slider ignores motion entirely, so no drag can start or
        // continue.
        if(!isEnabled() || isReadonly())
            return;
        switch(e.getId())
        {
        case 503: // mouse moved
            checkCursor(e.getY());
            break;

        case 506: // mouse dragged
            // Only button-1 drags resize, move or create ranges.
            if(!e.isButton1Down()) 
                return;
            double y = e.getY();
            if(null != dragging)
            {
                handleDrag(y);
            } else
            if(y - pressedY >= 2D)
            {
                int unit = yToUnit(pressedY);
                int roundedY = unitToY(unit);
                Range range = nanoYToRange(roundedY);
                // No range is created if a range's widened finish, finishRange, extends past the
                // pressed unit.
                if(range != null && range.finishRange > unit)
                    return;
                dragging = addRange(newEffectiveValue(), yToUnit(pressedY), yToUnit(y));
                dragCreated = true;
                select(dragging);
                // create is true, so dragType becomes 0 and further motion moves the new range's
                // finish.
                startDrag(y, true);
            }
            break;

        default:
            break;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Model/View/Controller
    //////////////////////////////////////////////////////////////////////////

    public void remove(Range r)
    {
        // r must be in the list. Any range other than first has a non-null prev, which is relinked
        // around it.
        if(r == first)
        {
            if((first = r.next) != null)
                first.prev = null;
        } else
        if((r.prev.next = r.next) != null)
            r.next.prev = r.prev;
        if(r == selected)
            selected = null;
        // The BTimeSchedule is also removed from the day schedule, so list and model stay in step.
        schedule.remove(r.sch);
    }

    public final void select(Range r)
    {
        // Nothing happens when the range is already selected. fireSchSelected is sent only for a
        // non-null range.
        if(selected != r)
        {
            selected = r;
            repaint();
            if(r != null)
                fireSchSelected(this);
        }
    }

    public void updateSelectedSchedule()
    {
        updateSelectedSchedule(selected);
    }

    public void updateSelectedSchedule(Range range)
    {
        // Units and colors are recomputed from the stored times and value, which the edit dialog
        // changes directly.
        if(null != range){
            range.updateUnits();
            range.updateColors();
        }

        repaint();
    }

    public long unitToMillis(int unit, boolean isStart)
    {
        // Unit 0 as a finish means end of day (86,400,000 ms). Otherwise each unit is 1,800,000
        // ms, so unit 3 gives 5,400,000 ms (01:30) and unit 48 gives 86,400,000 ms.
        if(unit == 0)
            return isStart ? 0L : 0x5265c00L;
        float mpu = 0x5265c00 / units;
        return (long)(mpu * (float)unit);
    }

    public final int nanoUnitToY(int unit)
    {
            // Before the first layout every unit maps to 0. Units past the end clamp to the bottom
            // line.
            return unitY == null ? 0 : unit <= units ? unitY[unit] : unitY[units];
    }

    public final Range nanoYToRange(double y)
    {
        Range r = first;
        while(r != null) 
        {
            // Both borders are inclusive, so on a shared border the earlier range in list order
            // wins.
            if(y >= r.startY() && y <= r.finishY())
                return r;
            else
                r = r.next;
        }
        return null;
    }

    public final int nanoYToUnit(double y)
    {
        // The unit comes from the fraction of height. With height 480, y = 125 gives 12.5, which
        // rounds to 13, and the result is capped at units.
        double f = y / (double)getHeight();
        f *= units;
        return (int)Math.min(Math.round(f), units);
    }

    //////////////////////////////////////////////////////////////////////////
    // View
    //////////////////////////////////////////////////////////////////////////

    protected void paintBackground(Graphics g)
    {
        double w = getWidth();
        double h = getHeight();

        // Background
        if(!isReadonly() && isEnabled() )
            g.setBrush(Utils.clrBg);
        else
            g.setBrush(Utils.clrRoBg);
        // Disabled or read-only sliders get the read-only background color.
        g.fillRect(0.0D, 0.0D, w, h);

        // Lines
        if(unitLines != null)
        {
            g.setBrush(Utils.clrFg);
            for(int i = unitLines.length; --i >= 0;)
            {
                double y = nanoUnitToY(unitLines[i]);
                g.strokeLine(0.0D, y, w, y);
            }
        }

       // Background default time schedule label
        if(defaultValue != null)
        {
           g.setFont(font);
           g.setBrush(Utils.clrFg);
           // A week slider shows the default value as text, while a single day shows the lexicon's
           // unscheduled label.
           if(week){
              g.drawString(valueText(defaultValue), 2D, 2D + fontOffset);
           }
           else
              g.drawString(lex.get("NanoScheduler.day.unscheduled"), 2D, 2D + fontOffset);
        }
    }

    protected void paintForeground(Graphics g)
    {
        g.setFont(font);

        for(Range r = first; r != null; r = r.next)
        {
           boolean isSelected = r == selected;
           // A width of 0, as set when a range is built before layout, means the full widget
           // width.
           double w = r.width() != 0D ? r.width() : getWidth();
           double x = r.startX();
           double y = r.startY();
           // One extra pixel makes room for the bottom border line.
           double h = r.height() + 1D;
           g.push();

           try
           {       
              ScheduleColors sc = r.getColors();

              //Draw rect
              g.clip(x, y, w, h);
              // A selected range gets the selection color only while isValidRange passes. That
              // call also re-lays out ranges side by side.
              g.setBrush(isSelected ? (isValidRange(r) ? Utils.clrSelCurBg : Utils.clrRoBg) : sc.getBackground(null));
              g.fillRect(x, y, w, h);

              //Draw range borders
              g.setBrush(Utils.clrFg);
              double tmp = y + h - 1D;
              g.strokeLine(x, y, w, y);
              g.strokeLine(x, tmp, w, tmp);

              //Draw text
              String text = rangeText(r);
              if(text != null)
              {
                 g.setBrush(isSelected ? Utils.clrSelFg : sc.getForeground(null));
                 g.drawString(text, x + 2D, y + fontOffset);

                 //Draw time of a range
                 BTimeSchedule sch = r.sch;
                 if(sch != null){
                    // A second line under the value shows the stored start and finish times.
                    StringBuilder sb = new StringBuilder("(").append(sch.getStart().toString()).append(" - ").append(sch.getFinish().toString()).append(")");
                    g.drawString(sb.toString(), x + 2D, y + font.getHeight() + fontOffset);
                 }
              }
           }
           finally
           {
              // pop undoes the push and the clip, so each range is clipped to its own rectangle.
              g.pop();
           }
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Mouse Cursor
    //////////////////////////////////////////////////////////////////////////

    private void checkCursor(double y)
    {
        if(!isEnabled() || isReadonly())
            return;
        // The top edge zone (RANGE_BORDER px) is tested first, then the bottom zone, then the
        // middle. For a range shorter than 8 px the top resize wins.
        Range r = nanoYToRange(y);
        if(r == null)
            setMouseCursor(MouseCursor.normal);
        else
        if(y <= r.startY() + (double)RANGE_BORDER)
            setMouseCursor(MouseCursor.nResize);
        else
        if(y >= r.finishY() - (double)RANGE_BORDER)
            setMouseCursor(MouseCursor.sResize);
        else
        if(y > r.startY() && y < r.finishY())
            setMouseCursor(MouseCursor.openHand);
        else
            setMouseCursor(MouseCursor.normal);
    }

    //////////////////////////////////////////////////////////////////////////
    // Mouse Drag
    //////////////////////////////////////////////////////////////////////////

    private void handleDrag(double y)
    {
        boolean repaint = false;
        // dragType 0 moves the finish, 2 moves the start and 1 moves the whole range. Each case
        // clamps to minU..maxU.
        switch(dragType)
        {
        default:
            break;

        case 0: // '\0'
        {
        	int unit = yToUnit(y);
            // Constrain to day
            {
            	// The unit is clamped to 0..48, so the finish cannot leave the day.
            	unit = unit < minU ? minU : unit > maxU ? maxU : unit;
            }
            
            repaint = unit != dragging.finish;
            int h = unit - dragging.start;
            // The finish must stay at least one unit after the start. An unchanged or too-small
            // unit returns early, so dragHappened stays unset.
            if(dragging.finish != unit && h >= 1)
            {
                //Fire drag started event
                fireDragStarted(null);

                dragging.finish = unit;
                dragging.updateFinishTime();
            }else{
            	return;
            }
            
            break;
        }

        case 2: // '\002'
        {
        	int unit = yToUnit(y);
            // Constrain to day
            {
            	unit = unit < minU ? minU : unit > maxU ? maxU : unit;
            }
            
            repaint = unit != dragging.start;
            int h = dragging.finish - unit;
            // The start must stay at least one unit before the finish.
            if(dragging.start != unit && h >= 1)
            {
                dragging.start = unit;
                dragging.updateStartTime();
            }else{
            	return;
            }
            
            break;
        }
            
        case 1: // '\001'
        	{
                // Adjust to same size
                int h = dragging.finish - dragging.start;
                // Subtracting the grab offset keeps the grabbed point fixed on the range. For
                // example, a 4-unit range at 4..8 moved to unit 46 would end at 50 > 48 and is
                // rejected.
                y -= pressedOffset;
                int unit = yToUnit(y);
  
                {
                	unit = unit < minU ? minU : unit > maxU ? maxU : unit;
                }
                
                repaint = unit != dragging.start;
                
                //No drag if no movement
                if(dragging.start == unit || unit + h > maxU)
                	return;
                  
                dragging.start = unit;
                dragging.finish = unit + h;
                
                  // Update time
                dragging.updateStartTime();
                dragging.updateFinishTime();
               break;
            }

        }
        // A repaint happens only when the dragged edge actually moved.
        if(repaint)
            repaint();

        //Mark that drag happened
        dragHappened = true;

        //Fire drag event
        fireSchDragged(null);        
    }

    private void startDrag(double y, boolean create)
    {
        // With no range under the press, only the cursor is set, and dragType keeps its previous
        // value.
        Range r = dragging;
        if(r != null)
        {
            // Not at the bottom border and not creating a range?
            if(y < r.finishY() - (double)RANGE_BORDER && !create)
            {
                // Click/Move top border?
                if(y <= r.startY() + (double)RANGE_BORDER)
                {
                    setMouseCursor(MouseCursor.nResize);
                    dragType = 2;
                } else
                {
                     setMouseCursor(MouseCursor.grabHand);
                    dragType = 1;
                    
                    //It is offset of pressed point from start
                    pressedOffset = y - r.startY();

                    int i = dragging.finish - dragging.start;
                }
            } else
            {
            	//Resize the bottom border or create a range
                dragType = 0;
                setMouseCursor(MouseCursor.sResize);
            }
        } else
        {
            setMouseCursor(MouseCursor.sResize);
        }

        //Fire drag start event
        fireDragStarted(null);
    }

    //////////////////////////////////////////////////////////////////////////
    // Utils
    //////////////////////////////////////////////////////////////////////////

    private BStatusValue newEffectiveValue()
    {
        		  // With a clipboard, the new value comes from clipboard.newEffectiveValue(), and
        		  // defaultValue is not used.
        		  if(clipboard != null)
        		     return clipboard.newEffectiveValue();
        		  BStatusValue ret =      (BStatusValue)defaultValue.newCopy(true);
        		  if(ret instanceof BStatusBoolean)
        		  {
        		     BStatusBoolean b = (BStatusBoolean)ret;
        		     // A boolean default is inverted, so a new event differs from the unscheduled
        		     // value.
        		     b.setValue(!b.getValue());
        		  }
        		  BStatus s = ret.getStatus();
        		  // A null status is turned into a non-null one, so the new event does not start
        		  // out null.
        		  if(s.isNull())
        		     ret.setStatus(BStatus.makeNull(s, false));
        		  return ret;
    }

    private Range predecessor(double y)
    {
        Range prev = null;
        for(Range r = first; r != null; r = r.next) 
        {
            // y is compared with unit starts, not pixels. The last range whose start is below y is
            // returned, or null when none is.
            if(y <= r.start)
                return prev;
            prev = r;
        }

        return prev;
    }

    private String rangeText(Range r)
    {
        try
        {
            BTimeSchedule t = r.sch;
            // A missing schedule shows "???", a missing value shows an empty string, and an
            // exception is logged through Utils.error and shows "-".
            if(t == null)
                return "???";
            BStatusValue e = (BStatusValue)t.getEffectiveValue();
            return e == null ? "" : valueText(e);
        }
        catch(Exception e)
        {
            Utils.error(this, e);
            return "-";
        }
    }

    // Time of day in millis, with a finish of midnight read as end of day.
    private static long finishMillis(BTime t)
    {
        long m = t.getTimeOfDayMillis();
        return m == 0L ? 0x5265c00L : m;
    }

    private String valueText(BStatusValue v)
    {
        // A null status shows the lexicon's null text. Otherwise the value is formatted with the
        // facets read from the root schedule.
        return v.getStatus().isNull() ? lex.get("NanoScheduler.day.null") : ((BValue) v.getValueValue()).toString(facets);
    }

   /**
    * Check if added or edited range is valid range
    * 
    * @param range Range selected to be edited or added range
    *  
    * @return valid range or not
    * 
    */
   private boolean isValidRange(Range range)
   {
      // A null range is never valid. The range itself is skipped by reference wherever it appears
      // in the list.
      boolean ok = false;

      if(null != range){
         ok = true;
         Range r = first;
         if(r.equals(range))
            r = r.next;

         while(r != null)
         {
            // Intervals are half-open, so ranges that only touch are allowed. For 4..8 against
            // 8..10, 4 ≥ 8 fails, 8 > 8 fails and 8 ≥ 10 fails, so there is no overlap and both
            // get full width.
            if(!((range.getStart() >= r.getStart()) & (range.getStart() < r.getFinish())) && !((range.getFinish() > r.getStart()) & (range.getFinish() <= r.getFinish())) && !((range.getStart() <= r.getStart()) & (range.getFinish() >= r.getFinish()))){
               r.startX = 0D;
               r.width = range.getSlider().getWidth();
               range.startX = 0D;
               range.width = range.getSlider().getWidth();
               r = r.next;
               if(r != null && r.equals(range))
                  r = r.next;
            } else{
               // On the first overlap, the checked range is drawn in the right half and the other
               // in the left half, and the scan stops.
               ok = false;
               range.startX = (getWidth() / 2D) + 1D;
               range.width = (getWidth() / 2D) - 1D;
               r.startX = 0D;
               r.width = (getWidth() / 2D) - 1D;
               break;           
            }
         }
      }

      return ok;
   }
    //////////////////////////////////////////////////////////////////////////
    // Commands
    //////////////////////////////////////////////////////////////////////////

    private class CmdAddEvent extends Command
    {
        private BNanoDaySlider owner;
        private BMouseEvent event;

        CmdAddEvent(BNanoDaySlider owner, BMouseEvent event)
        {
            super(owner, lex.get("NanoScheduler.addEvent"));
            this.owner = owner;
            this.event = event;
        }

        public CommandArtifact doInvoke()
        {
            // The limit is checked against the schedule's time count before the dialog opens.
            if(owner.schedule.getTimesInOrder().length >= MAX_TIME_SCHEDULES)
            {
                BDialog.error(owner, lex.get("NanoScheduler.day.eventLimitExceeded"));
                return null;
            }

            // The start is the unit under the popup point, and the proposed end is one hour later.
            BTime start = BTime.make(BRelTime.make(owner.unitToMillis(owner.nanoYToUnit(event.getY()), true)));
            BTime finish = start.add(BRelTime.makeHours(1));
            BNanoAddEventEd ed = new BNanoAddEventEd(schedule, start, finish);
            // The dialog reopens after each invalid-input error and ends on the first valid entry
            // or any other dialog result.
            while(1 == BDialog.open(owner, lex.get("NanoScheduler.event"), ed, 3, (BImage)null)) 
            {
                try
                {
                    if(!isValidInput(ed, owner))
                    {
                        // Invalid input
                        BDialog.error(owner, lex.get("NanoScheduler.invalidInput"));
                        continue;
                    }
                    // The BTime overload derives units from the entered times and links the range
                    // in start order.
                    owner.addRange(ed.getEffectiveValue(), ed.getStartFE(), ed.getFinishFE());
                    owner.repaint();
                    owner.fireModified(event);
                }
                catch(Exception e)
                {
                    // A failure is printed, and the loop still ends through the break.
                    e.printStackTrace();
                }
                break;
            }
            return null;
        }

        private boolean isValidInput(BNanoAddEventEd ed, BNanoDaySlider owner)
            throws Exception
        {
            boolean ok = true;

            // Finish before start?
            if(!ed.getFinishFE().equals(BTime.MIDNIGHT) && ed.getFinishFE().isBefore(ed.getStartFE())){
            	 ok = false;
            }

            // Check for overlap
            if(ok)
            {
                for(Range r = owner.first; r != null; r = r.next) 
                {
                    long s = ed.getStartFE().getTimeOfDayMillis();
                    // finishMillis makes a midnight finish compare as 86,400,000. For a new
                    // 09:00–10:00 against an existing 10:00–12:00, none of the three overlap tests
                    // hold, so it passes.
                    long f = finishMillis(ed.getFinishFE());
                    long rs = r.sch.getStart().getTimeOfDayMillis();
                    long rf = finishMillis(r.sch.getFinish());
                    if(!((s >= rs) & (s < rf)) && !((f > rs) & (f <= rf)) && !((s <= rs) & (f >= rf)))
                        continue;
                    ok = false;
                    break;
                }

            }
            return ok;
        }
    }

    private class CmdDeleteEvent extends Command
    {

   private BNanoDaySlider owner;
   private BMouseEvent event;

   CmdDeleteEvent(BNanoDaySlider owner, BMouseEvent event)
   {
      super(owner, lex.get("NanoScheduler.deleteEvent"));
      this.owner = owner;
      this.event = event;
   }

   public CommandArtifact doInvoke()
   {
      // selected was set by popup to the range that was clicked.
      owner.remove(owner.selected);
      owner.repaint();
      owner.fireModified(event);

      return null;
   }
    }

    private class CmdRemoveAllEvents extends Command
    {
   private BNanoDaySlider owner;
   private BMouseEvent event;

    CmdRemoveAllEvents(BNanoDaySlider owner, BMouseEvent event)
    {
      super(owner, lex.get("NanoScheduler.removeAllEvents"));
      this.owner = owner;
      this.event = event;
    }

    public CommandArtifact doInvoke()
    {
    // Each removal also deletes its time schedule, and the modification is fired once after the
    // list is empty.
    while(owner.first != null) {
        owner.remove(first);
    owner.repaint();
    }

   owner.fireModified(event);
    return null;
    }
}

    private class CmdEditEvent extends Command
    {

        public CommandArtifact doInvoke()
        {
            Range selectedRange = owner.getSelectedRange();
            if(null == selectedRange)
                return null;

            BTimeSchedule selectedSchedule = selectedRange.sch;
            // The editor works on the selected BTimeSchedule, and values are written into it only
            // after they validate.
            BNanoEditEventEd ed = new BNanoEditEventEd(schedule, selectedSchedule);
            while(1 == BDialog.open(owner, lex.get("NanoScheduler.editEvent"), ed, 3, (BImage)null)) 
            {
                try
                {
                    if(!isValidInput(ed, owner, selectedSchedule))
                    {
                        BDialog.error(owner, lex.get("NanoScheduler.invalidInput"));
                        continue;
                    }
                    // The times are changed in place. updateSelectedSchedule then recomputes units
                    // and colors from them.
                    selectedSchedule.setStart(ed.getStartFE());
                    selectedSchedule.setFinish(ed.getFinishFE());
                    selectedSchedule.setEffectiveValue(ed.getEffectiveValue());
                }
                catch(Exception exception) { }
                // This update, repaint and modification event also run when setting the values
                // threw an exception.
                owner.updateSelectedSchedule(selectedRange);
                owner.repaint();
                owner.fireModified(event);
                break;
            }
            return null;
        }

        private boolean isValidInput(BNanoEditEventEd ed, BNanoDaySlider owner, BTimeSchedule selectedSchedule)
            throws Exception
        {
            boolean ok = true;
            if(!ed.getFinishFE().equals(BTime.MIDNIGHT) && ed.getFinishFE().isBefore(ed.getStartFE())){
            	ok = false;
            }
            if(ok)
            {
                // The schedule being edited is skipped both at the head and after each step, so it
                // is never compared with itself.
                Range r = owner.first;
                if(areEqualSchedules(r.sch, selectedSchedule))
                    r = r.next;
                BTime midnight = BTime.make(0, 0, 0);
                while(r != null) 
                {
                    long s = ed.getStartFE().getTimeOfDayMillis();
                    long f = finishMillis(ed.getFinishFE());
                    long rs = r.sch.getStart().getTimeOfDayMillis();
                    long rf = finishMillis(r.sch.getFinish());
                    // The new times are rejected if the start falls inside another range or the
                    // finish falls within one.
                    if((s >= rs) & (s < rf) || (f > rs) & (f <= rf)){
                        ok = false;
                        break;
                    }
                    // For a range ending at midnight, enclosure is tested with BTime values. A new
                    // range starting at or before it and also ending at midnight encloses it.
                    if(r.sch.getFinish().equals(midnight))
                    {
                        if((ed.getStartFE().equals(r.sch.getStart()) || ed.getStartFE().isBefore(r.sch.getStart())) & ed.getFinishFE().equals(r.sch.getFinish())){
                            ok = false;
                            break;
                        }
                    }else{
                        if((s <= rs) & (f >= rf)){
                            ok = false;
                            break;
                        }
                    }
                    r = r.next;
                    if(r != null && areEqualSchedules(r.sch, selectedSchedule))
                        r = r.next;
                }
            }
            return ok;
        }

        private boolean areEqualSchedules(BTimeSchedule ts1, BTimeSchedule ts2)
        {
            // When equals fails, the schedules count as the same if their start, finish and name
            // all match.
            if(ts1.equals(ts2))
                return true;
            else
                return ts1.getStart().equals(ts2.getStart()) && ts1.getFinish().equals(ts2.getFinish()) && ts1.getName().equals(ts2.getName());
        }

        private BNanoDaySlider owner;
        private BMouseEvent event;

        CmdEditEvent(BNanoDaySlider owner, BMouseEvent event)
        {
            super(owner, lex.get("NanoScheduler.editEvent"));
            this.owner = owner;
            this.event = event;
        }
    }

    private class CmdCopyDay extends Command
    {

        public CommandArtifact doInvoke()
        {
            if(owner.clipboard != null)
                owner.clipboard.set((BDaySchedule)owner.schedule.newCopy(true));
            return null;
        }

        private BNanoDaySlider owner;
        private BMouseEvent event;

        CmdCopyDay(BNanoDaySlider owner, BMouseEvent event)
        {
            super(owner, lex.get("NanoScheduler.day.copyDay"));
            this.owner = owner;
            this.event = event;
        }
    }

    private class CmdPasteDay extends Command
    {

        public CommandArtifact doInvoke()
        {
            if(owner.clipboard != null)
            {
                // copy clears again and then adds fresh copies of the clipboard day, so the pasted
                // ranges are independent of the clipboard.
                owner.clearDay();
                owner.copy(owner.clipboard.get());
            }
            owner.repaint();
            // The modification is fired even when there is no clipboard.
            owner.fireModified(event);
            return null;
        }

        private BNanoDaySlider owner;
        private BMouseEvent event;

        CmdPasteDay(BNanoDaySlider owner, BMouseEvent event)
        {
            super(owner, lex.get("NanoScheduler.day.pasteDay"));
            this.owner = owner;
            this.event = event;
        }
    }

    private class CmdClearWholeWeek extends Command
    {

        public CommandArtifact doInvoke()
        {
            // Only the topic is fired. Clearing the week is left to its listeners.
            owner.fireClearWholeWeek(null);
            return null;
        }

        private BNanoDaySlider owner;
        private BMouseEvent event;

        CmdClearWholeWeek(BNanoDaySlider owner, BMouseEvent event)
        {
            super(owner, lex.get("NanoScheduler.day.clearWeek"));
            this.owner = owner;
            this.event = event;
        }
    }

    private class CmdClearDay extends Command
    {

        public CommandArtifact doInvoke()
        {
            // Passing true makes clearDay report the modification with the popup's mouse event.
            owner.clearDay(event, true);
            owner.repaint();
            return null;
        }

        private BNanoDaySlider owner;
        private BMouseEvent event;

        CmdClearDay(BNanoDaySlider owner, BMouseEvent event)
        {
            super(owner, lex.get("NanoScheduler.day.clearDay"));
            this.owner = owner;
            this.event = event;
        }
    }

    private class CmdApplyToWeekDays extends Command
    {

        public CommandArtifact doInvoke()
        {
            // The event is this day's schedule, which listeners can copy to the weekdays.
            owner.fireApplyToWeekDays(owner.schedule);
            return null;
        }

        private BNanoDaySlider owner;
        private BMouseEvent event;

        CmdApplyToWeekDays(BNanoDaySlider owner, BMouseEvent event)
        {
            super(owner, lex.get("NanoScheduler.day.applyWeekdays"));
            this.owner = owner;
            this.event = event;
        }
    }

    private class CmdApplyToWholeWeek extends Command
    {
        public CommandArtifact doInvoke()
        {
            // The event is this day's schedule, which listeners can copy to every day of the week.
            owner.fireApplyToWholeWeek(owner.schedule);
            return null;
        }

        private BNanoDaySlider owner;
        private BMouseEvent event;

        CmdApplyToWholeWeek(BNanoDaySlider owner, BMouseEvent event)
        {
            super(owner, lex.get("NanoScheduler.day.applyWholeWeek"));
            this.owner = owner;
            this.event = event;
        }
    }

    
    //////////////////////////////////////////////////////////////////////////
    // Range
    //////////////////////////////////////////////////////////////////////////

    public class Range
    {
        /**
         * Units are derived from the schedule's stored times. The width taken here is the slider
         * width at creation and may be 0 before layout.
         */
        Range(BNanoDaySlider slider, BTimeSchedule sch)
        {
            this.slider = slider;
            this.sch = sch;
            startX = 0.0D;
            width = this.slider.getWidth();
            updateUnits();
            updateColors();
        }

        /**
         * The given units are kept as they are, and only the widened units are derived from the
         * stored times.
         */
        Range(BNanoDaySlider slider, BTimeSchedule sch, int start, int finish)
        {
            this.slider = slider;
            this.sch = sch;
            this.start = start;
            this.finish = finish;
            startX = 0.0D;
            width = this.slider.getWidth();
            updateRangeUnits();
            updateColors();
        }

        public int getStart()
        {
            return start;
        }

        public int getFinish()
        {
            return finish;
        }

    	final double height(){
    		double f = slider.nanoUnitToY(finish);
    		double s = slider.nanoUnitToY(start);
    		// At least 1 px is returned, so even a collapsed range is drawn.
    		return Math.max(f - s, 1.0);
        }

        final double startY(){
           return slider.nanoUnitToY(start);
        }

        final double finishY()
        {
            return slider.nanoUnitToY(finish);
        }

        final double startX()
        {
            return startX;
        }

        final double width()
        {
            return width;
        }

        public Object getValue()
        {
            return sch.getEffectiveValue();
        }

        public ScheduleColors getColors()
        {
            return colors;
        }
        
        public BNanoDaySlider getSlider(){
           return slider;
        }

        final void updateFinishTime()
        {
           // Only the time is derived from the unit here, and the unit itself stays as set by the
           // caller.
           sch.setFinish(BTime.make(BRelTime.make(unitToMillis(finish, false))));
           updateRangeUnits();
        }

        final void updateStartTime()
        {
           sch.setStart(BTime.make(BRelTime.make(unitToMillis(start, true))));
           updateRangeUnits();
        }

        final void updateUnits(){
           // This works in the reverse direction, from times to units, and is used after the time
           // schedule was changed directly.
           start = millisToUnit(sch.getStart().getTimeOfDayMillis(), true);
           finish = millisToUnit(sch.getFinish().getTimeOfDayMillis(), false);
           updateRangeUnits();
        }

        final void updateRangeUnits()
        {
           // These widened units round outward, and are used by the motion handler to block
           // creation inside a range.
           startRange = millisToRangeUnit(sch.getStart().getTimeOfDayMillis(), true);
           finishRange = millisToRangeUnit(sch.getFinish().getTimeOfDayMillis(), false);
        }

        void updateColors()
        {
            // Colors follow the effective value, so they must be rebuilt after the value changes.
            colors = new ScheduleColors(sch.getEffectiveValue());
        }

        /**
         * The order is fixed at insertion, and a drag that changes start does not relink the
         * range.
         */
        Range next;
        Range prev;
        BTimeSchedule sch;
        BNanoDaySlider slider;
        /**
         * start and finish are units in 0..48, and finish is the exclusive end.
         */
        private int start;
        private int finish;
        private double startX;
        private double width;
        int startRange;
        int finishRange;
        private ScheduleColors colors;
    }


    
  // This is the pixel height of the top and bottom edge zones that start resize drags.
  private static int RANGE_BORDER = 4;

    static WidgetTheme widgetTheme = Theme.widget();
    private BDaySlider.Clipboard clipboard;
    private BStatusValue defaultValue;
    // This holds the range under the current press or drag, and it is cleared after each release
    // that followed a drag.
    private Range dragging;
    // 0 resizes the bottom edge, 1 moves the range and 2 resizes the top edge. It is set in
    // startDrag.
    private int dragType;
    private BFacets facets;
    private Range first;
    static BFont font = widgetTheme.getTextFont();
    static double fontOffset = font.getMaxAscent() + 1.0D;
    BDaySchedule schedule;
    private Range selected;

    private boolean week;
    // 48 units divide the day into 30-minute steps.
    int units = 48;
    int unitLines[] = {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44, 46};

    private int unitY[];
    // dragHappened and dragCreated are both read by mouseReleased to decide whether to keep,
    // remove or restore the dragged range.
    private boolean dragHappened = false;
    private boolean dragCreated = false;
    private final Lexicon lex = getLexicon();


    // This is the most time schedules a day may hold before add and create are refused.
    private final static int MAX_TIME_SCHEDULES = 12;
    private double pressedY;

    //Unit bounds of a day
    private final int minU = 0;
    // handleDrag clamps to minU..maxU, so maxU has to equal units.
    private final int maxU = 48;
    private double pressedOffset;
    // These hold the units of a pressed existing range, which mouseReleased restores after an
    // overlapping drag.
    private int dragstart = 0;
    private int dragfinish = 0;    

}
