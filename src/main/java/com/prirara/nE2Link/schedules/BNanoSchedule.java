/*
 * A control schedule whose week schedule and special events live in child slots, created either
 * empty or from library data through the long constructor. That constructor picks the schedule
 * type from the library origin name, keeps the weekly and special event arrays as lists and adds
 * dynamic slots for value labels and available calendars. Once started under a parent, the
 * schedule copies the parent's default slot into its default output, sets display facets by type
 * and subscribes to the parent so later default changes are copied too. The calculation and
 * raw-data methods of ISchedule throw.
 */
package com.prirara.nE2Link.schedules;

import com.prirara.ifnetclient.model.scheduleLogic.EventsTable;
import com.prirara.ifnetclient.model.scheduleLogic.ISchedule;
import com.prirara.ifnetclient.model.scheduleLogic.RawIScheduleData;
import com.prirara.ifnetclient.model.scheduleLogic.ScheduleEvent;
import com.prirara.ifnetclient.model.scheduleLogic.ScheduleValue;
import com.prirara.ifnetclient.utils.OutObject;
import com.prirara.nE2Link.BUnitMap;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.schedules.utils.BScheduleTypeEnum;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.schedule.BControlSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "scheduleType",
    type = "BScheduleTypeEnum",
    defaultValue = "BScheduleTypeEnum.DEFAULT",
    flags = Flags.HIDDEN|Flags.READONLY
  ),
  @NiagaraProperty(
    name = "nextTime",
    type = "BAbsTime",
    defaultValue = "BAbsTime.DEFAULT",
    flags = Flags.HIDDEN|Flags.READONLY
  ),
  @NiagaraProperty(
    name = "nextVal",
    type = "BStatusValue",
    defaultValue = "new BStatusNumeric()",
    flags = Flags.HIDDEN|Flags.READONLY
  ),
  @NiagaraProperty(
    name = "specialEvents",
    type = "BCompositeSchedule",
    defaultValue = "new BCompositeSchedule()"
  ),
  @NiagaraProperty(
    name = "weekSchedule",
    type = "BNanoWeekSchedule",
    defaultValue = "new BNanoWeekSchedule()"
  )
})
public class BNanoSchedule
  extends BControlSchedule
  implements ISchedule
{
/*+ ------------ BEGIN GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "scheduleType"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code scheduleType} property.
   * @see #getScheduleType
   * @see #setScheduleType
   */
  public static final Property scheduleType = newProperty(Flags.HIDDEN|Flags.READONLY, BScheduleTypeEnum.DEFAULT,null);
  

  /**
   * Get the {@code scheduleType} property.
   * @see #scheduleType
   */
  public BScheduleTypeEnum getScheduleType() { return (BScheduleTypeEnum)get(scheduleType); }

  /**
   * Set the {@code scheduleType} property.
   * @see #scheduleType
   */
  public void setScheduleType(BScheduleTypeEnum v) { set(scheduleType, v, null); }

////////////////////////////////////////////////////////////////
// Property "nextTime"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code nextTime} property.
   * @see #getNextTime
   * @see #setNextTime
   */
  public static final Property nextTime = newProperty(Flags.HIDDEN|Flags.READONLY, BAbsTime.DEFAULT,null);
  

  /**
   * Get the {@code nextTime} property.
   * @see #nextTime
   */
  public BAbsTime getNextTime() { return (BAbsTime)get(nextTime); }

  /**
   * Set the {@code nextTime} property.
   * @see #nextTime
   */
  public void setNextTime(BAbsTime v) { set(nextTime, v, null); }

////////////////////////////////////////////////////////////////
// Property "nextVal"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code nextVal} property.
   * @see #getNextVal
   * @see #setNextVal
   */
  public static final Property nextVal = newProperty(Flags.HIDDEN|Flags.READONLY, new BStatusNumeric(),null);
  

  /**
   * Get the {@code nextVal} property.
   * @see #nextVal
   */
  public BStatusValue getNextVal() { return (BStatusValue)get(nextVal); }

  /**
   * Set the {@code nextVal} property.
   * @see #nextVal
   */
  public void setNextVal(BStatusValue v) { set(nextVal, v, null); }

////////////////////////////////////////////////////////////////
// Property "specialEvents"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code specialEvents} property.
   * @see #getSpecialEvents
   * @see #setSpecialEvents
   */
  public static final Property specialEvents = newProperty(0, new BCompositeSchedule(),null);
  

  /**
   * Get the {@code specialEvents} property.
   * @see #specialEvents
   */
  public BCompositeSchedule getSpecialEvents() { return (BCompositeSchedule)get(specialEvents); }

  /**
   * Set the {@code specialEvents} property.
   * @see #specialEvents
   */
  public void setSpecialEvents(BCompositeSchedule v) { set(specialEvents, v, null); }

////////////////////////////////////////////////////////////////
// Property "weekSchedule"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code weekSchedule} property.
   * @see #getWeekSchedule
   * @see #setWeekSchedule
   */
  public static final Property weekSchedule = newProperty(0, new BNanoWeekSchedule(),null);
  

  /**
   * Get the {@code weekSchedule} property.
   * @see #weekSchedule
   */
  public BNanoWeekSchedule getWeekSchedule() { return (BNanoWeekSchedule)get(weekSchedule); }

  /**
   * Set the {@code weekSchedule} property.
   * @see #weekSchedule
   */
  public void setWeekSchedule(BNanoWeekSchedule v) { set(weekSchedule, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoSchedule.class);

/*+ ------------ END GENERATED CODE ------------ +*/

  private List<ISchedule>     specialEventsList = new ArrayList<>();
  private List<ScheduleEvent> scheduleEventsList = new ArrayList<>();
  public  Class               outputType;
  private double              defaultValue;
  private EventsTable values;
  // BACnet priority 16 is the lowest of its sixteen levels, and getPriority reports it for every
  // instance.
  public final static byte defaultBacnetPriority = 16;

  public BNanoSchedule()
  {
    super();
  }

  // The origin name selects the schedule type; a name outside the three cases keeps the DEFAULT
  // type, and a null name makes the string switch throw NullPointerException.
  public BNanoSchedule(Class withOutputType,
                       ScheduleEvent[] withWeeklyEvents,
                       ISchedule[] withSpecialEvents,
                       BDynamicChoiceRange valueRestrictions,
                       BDynamicChoiceRange availableCalendars,
                       String originNameFromLibrary
  )
  {
    // attributes
    outputType = withOutputType;

    // schedule type
    switch ( originNameFromLibrary ) {
      case "Library.Schedules.AnalogSchedule" :
        setScheduleType(BScheduleTypeEnum.analog);
        break;
      case "Library.Schedules.BinarySchedule" :
        setScheduleType(BScheduleTypeEnum.binary);
        break;
      case "Library.Schedules.MultistateSchedule" :
        setScheduleType(BScheduleTypeEnum.multistate);
        break;
    }

    // events
    scheduleEventsList = null == withWeeklyEvents ? null :
            null != Arrays.asList(withWeeklyEvents) ? Arrays.asList(withWeeklyEvents) : new ArrayList<ScheduleEvent>();

    // As with the weekly events, a null array gives a null list and any other array a fixed-size
    // view backed by it, so add and remove on these lists throw.
    specialEventsList = null == withSpecialEvents ? null :
            null != Arrays.asList(withSpecialEvents) ? Arrays.asList(withSpecialEvents) : new ArrayList<ISchedule>();

    // A multistate schedule without a caller range gets one made from labels, the slot name that
    // getLabels, started and changed look up.
    if ( null == valueRestrictions && getScheduleType().equals(BScheduleTypeEnum.multistate) ) {
      valueRestrictions = BDynamicChoiceRange.make("labels");
    }

    // ranges
    if ( null != valueRestrictions && ! valueRestrictions.getId().isEmpty()) {
      // The range becomes a dynamic slot named by its id, tagged as a multistate range for
      // multistate schedules and as a boolean range for all other types, and shown as a subform.
      add(valueRestrictions.getId(),
              valueRestrictions,
              valueRestrictions.getFlags(),
              getScheduleType().equals(BScheduleTypeEnum.multistate) ?
                BFacets.make(BFacets.make("nano_type", "multistateRange"), BFacets.make("rangeAsSubform", true)) :
                BFacets.make(BFacets.make("nano_type", "booleanRange"), BFacets.make("rangeAsSubform", true)),
              Context.decoding);
    }

    // Available calendars are added read-only on top of the range's own flags, tagged multistate
    // and without the subform facet.
    if ( null != availableCalendars && ! availableCalendars.getId().isEmpty()) {
      add(availableCalendars.getId(),
              availableCalendars,
              availableCalendars.getFlags() | Flags.READONLY,
              BFacets.make("nano_type", "multistateRange"),
              Context.decoding);
    }
  }

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  @Override
  public void started()
    throws Exception
  {
    super.started();
    // The parent must have a default slot holding a status value; a copy is stored so the output
    // does not share the parent's object, and the subscriber repeats this on each change.
    setDefaultOutput((BStatusValue) getParent().get("default").newCopy(true));
    // Ordinals 0, 1 and 2 stand for analog, binary and multistate; any other ordinal leaves the
    // facets as they are.
    switch (getScheduleType().getOrdinal()) {
      case 0: // analog
        // The parent's units slot must hold a BStatusEnum; its ordinal is mapped to a Niagara
        // unit, and an unmapped ordinal leaves the facets without units.
        BUnit unit = BUnitMap.getNiagaraUnit(((BStatusEnum) getParent().get("units")).getEnum().getOrdinal());
        if(unit!=null) setFacets(BFacets.make(getFacets(), "units", unit));
        break;
      case 1: // binary
        BFacets labels = null;
        // Binary labels become boolean facets, merged over the current facets.
        if(null != getLabels()) labels  = getLabels().asFacets(BBoolean.TYPE, null);
        setFacets(BFacets.make(getFacets(), labels));
        break;
      case 2: // multistate
        // labels was declared in the binary case and is reused here, since all cases share one
        // switch scope; multistate labels become enum facets.
        labels = null;
        if(null != getLabels()) labels = getLabels().asFacets(BEnum.TYPE,null);
        setFacets(BFacets.make(getFacets(), labels));
        break;
    }
    // The subscription starts after the default is copied, so later default changes reach the
    // subscriber; the parent is cast to BComponent.
    subscriber.subscribe((BComponent) getParent());
  }

  @Override
  public void stopped()
    throws Exception
  {
    super.stopped();
    // Drops the parent subscription made in started.
    subscriber.unsubscribeAll();
  }

  @Override
  public void changed(Property p, Context cx)
  {
    // Only a labels change rebuilds the facets; every property still passes on to the base
    // changed.
    if (p.getName().equals("labels")) {
      BFacets labels = null;
      BDynamicChoiceRange reference = getLabels();
      // Labels are rebuilt as enum facets for a multistate schedule and as boolean facets
      // otherwise, as in started().
      if (null != reference) labels = reference.asFacets(
        getScheduleType().equals(BScheduleTypeEnum.multistate) ? BEnum.TYPE : BBoolean.TYPE, null);
      setFacets(BFacets.make(getFacets(), labels));
    }
    super.changed(p, cx);
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public final List<ISchedule> getSpecialEventsList() {
    return specialEventsList;
  }

  // Returns the list as held: null when the constructor got a null weekly-events array, and empty
  // after the no-argument constructor.
  public final List<ScheduleEvent> getScheduleEventsList() {
    return scheduleEventsList;
  }

  @Override
  public final String getScheduleName() {
    return "";
  }

  @Override
  public final byte getPriority(){
    return defaultBacnetPriority;
  }

  @Override
  public final EventsTable getValues(){
    return values;
  }

  ////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////

  @Override
  public boolean NearestRelevantDay( LocalDateTime since, OutObject<LocalDateTime> nearestOccurence )
    throws UnsupportedOperationException {
    // This component does not compute ISchedule values or raw data, so this method and the three
    // below always throw UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  @Override
  public ScheduleValue Calculate( LocalDateTime forMoment )
    throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean ApplyRawData( RawIScheduleData compressedData )
    throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  public RawIScheduleData ExtractRawData()
    throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  public void addSpecialEvent(String name, BDailySchedule specialEvent, Context cx) {
    // The daily schedule becomes a named child of the specialEvents composite, not an entry in
    // specialEventsList.
    getSpecialEvents().add(name, specialEvent, cx);
  }

  // Both read dynamic slots added by the constructor; started and changed treat a null labels
  // result as no labels.
  public BDynamicChoiceRange getLabels() {return (BDynamicChoiceRange)get("labels"); }
  public BDynamicChoiceRange getCalendars() {return (BDynamicChoiceRange)get("calendars"); }
  public void doExecute() {  }

  ////////////////////////////////////////////////////////////////
  // Misc
  ////////////////////////////////////////////////////////////////

  @Override
  public String toString(Context context)
  {
    // The text is the component's slot name, not a description of its events.
    return getName();
  }

  /**
   * Copies the parent's "default" value to the default output whenever it changes.
   */
  Subscriber subscriber = new Subscriber()
  {
    @Override
    public void event(BComponentEvent event) {
      if (event.getId() == BComponentEvent.PROPERTY_CHANGED) {
        // Only a change to the parent's default slot triggers the copy; other parent property
        // changes are ignored.
        if (event.getSlot().asProperty().getName().equals("default")) {
          setDefaultOutput((BStatusValue) getParent().get("default").newCopy(true));
        }
      }
    }
  };
}
