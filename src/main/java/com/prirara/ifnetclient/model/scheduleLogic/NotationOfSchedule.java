package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.nE2Link.BNanoComponent;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.converter.BStatusDynamicChoiceToStatusValue;
import com.prirara.nE2Link.schedules.BNanoCalendar;
import com.prirara.nE2Link.schedules.BNanoDateRangeSchedule;
import com.prirara.nE2Link.schedules.BNanoDateSchedule;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.nE2Link.schedules.BNanoWeekAndDaySchedule;
import com.prirara.nE2Link.schedules.BNanoWeekSchedule;
import com.prirara.nE2Link.schedules.utils.BNanoBacnetPriorityEnum;
import com.prirara.nE2Link.schedules.utils.ScheduleUtils;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.schedule.BCompositeSchedule;
import javax.baja.schedule.BDailySchedule;
import javax.baja.schedule.BScheduleReference;
import javax.baja.schedule.BTimeSchedule;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BTime;
import javax.baja.sys.Sys;

/**
 * Logic responsible of converting and schedule to its serialized data contract
 */
public final class NotationOfSchedule
{
  /**
   * Deserialize a schedule received from station and rebuild local schedule object
   * @param serializedFormData complex data received bu the iFNet library
   * @return new copy of schedule
   */
  @SuppressWarnings("unchecked")
  public static BNanoSchedule ExtractSchedule(SerializableForm serializedFormData, String originName)
  {
    // Forms with another marker are not schedules and yield null rather than an exception.
    if (serializedFormData.marker != DataMarker.ScheduleMarker)
    {
      return null;
    }

    try
    {
      Class<?> desiredType;
      // Slot 3 names the output type; any other value is rejected and, through the catch below,
      // gives null.
      switch ((String) serializedFormData.data[3])
      {
        case "Bool":
          desiredType = Boolean.class;
          break;
        case "Double":
          desiredType = Double.class;
          break;
        default:
          throw new IllegalArgumentException(String.format("Not supported output type for schedule: %1$s", serializedFormData.data[3]));
      }

      // Slots 1 and 2 hold the weekly change times and values, laid out from the start of the
      // current week.
      ScheduleEvent[] weeklyEvents = TranslateToWeeklyEvents(serializedFormData.data[1], serializedFormData.data[2]);
      ISchedule[] specialEvents = ExtractSpecialEvents(serializedFormData);
      BDynamicChoiceRange valueRestrictions = SearchChildElementForChoice(serializedFormData, "labels");
      BDynamicChoiceRange availableCalendars = SearchChildElementForChoice(serializedFormData, "calendars");
      BNanoSchedule returnedSchedule = new BNanoSchedule(desiredType, weeklyEvents, specialEvents, valueRestrictions, availableCalendars, originName);

      return returnedSchedule;
    }
    catch (RuntimeException error)
    {
      System.out.println("failed to deserialize schedule data: " + error);
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Deserialize complex data received bu the iFNet library and transform to local object
   * @param serializedFormData complex data received bu the iFNet library
   * @return new copy of schedule
   */
  @SuppressWarnings("unchecked")
  public static BNanoCalendar ExtractCalendar(SerializableForm serializedFormData)
  {
    if (serializedFormData.marker != DataMarker.ScheduleMarker)
    {
      return null;
    }

    try
    {
      Class<?> desiredType;
      // Calendars use the same output type check as schedules, even though their day values are
      // fixed on sending.
      switch ((String) serializedFormData.data[3])
      {
        case "Bool":
          desiredType = Boolean.class;
          break;
        case "Double":
          desiredType = Double.class;
          break;
        default:
          throw new IllegalArgumentException(String.format("Not supported output type for schedule: %1$s", serializedFormData.data[3]));
      }
  
      ISchedule[] specialEvents = ExtractSpecialEvents(serializedFormData);
      BDynamicChoiceRange valueRestrictions = SearchChildElementForChoice(serializedFormData, "labels");
      BNanoCalendar returnedSchedule = new BNanoCalendar(desiredType, specialEvents, valueRestrictions);
  
      return returnedSchedule;
    }
    catch (RuntimeException error)
    {
      System.out.println("failed to deserialize schedule data: " + error);
      error.printStackTrace();
      return null;
    }
  }

  /**
   * Build new serializable form from BNanoSchedule object
   * @param persistentId schedule persistent id
   * @param schedule schedule instance
   * @return new serializable form
   */
  @SuppressWarnings("unchecked")
  public static SerializableForm WithSchedule(BUInt64 persistentId, BAbstractSchedule schedule)
  {
    SerializableForm scheduleForm = new SerializableForm(DataMarker.ScheduleMarker, new Object[4]);

    scheduleForm.data[0] = persistentId;
    if (schedule instanceof BNanoSchedule)
    {
      BNanoWeekSchedule weeklySchedule = ((BNanoSchedule)schedule).getWeekSchedule();
      // go through all 7 days of week and get all time schedules
      for (int i = 1; i <= 7; i++)
      {
        for (BTimeSchedule timeSchedule : weeklySchedule.schedule(i).getDay().getTimesInOrder())
        {
          // calculate time in this week from day and hours provided
          LocalDate localDate = WeekStart.invoke(LocalDateTime.now()).plusDays(i - 1);
          BTime timeStart = timeSchedule.getStart();
          BTime timeFinish = timeSchedule.getFinish();
          LocalDateTime startTime = LocalDateTime.of(localDate, LocalTime.of(timeStart.getHour(), timeStart.getMinute()));
          LocalDateTime finishTime = LocalDateTime.of(localDate, LocalTime.of(timeFinish.getHour(), timeFinish.getMinute()));
          double scheduleValue = 0;
          // Events are appended to the list held by the schedule, so calling this twice on the
          // same schedule adds the slots again.
          List<ScheduleEvent> events = ((BNanoSchedule)schedule).getScheduleEventsList();

          // get schedule value based on schedule type
          switch (((BNanoSchedule)schedule).getScheduleType().getOrdinal())
          {
            case 0:
              scheduleValue = ((BStatusNumeric) timeSchedule.getEffectiveValue()).getValue();
              events.add(new ScheduleEvent(startTime, scheduleValue, finishTime));
              break;
            case 1:
              boolean value = false;
              // binary states can be defined via dynamic choice so we should support them also
              if (timeSchedule.getEffectiveValue() instanceof BStatusDynamicChoice) 
              {
                final BStatusDynamicChoiceToStatusValue converter = new BStatusDynamicChoiceToStatusValue();
                final BStatusBoolean sv = (BStatusBoolean) converter.convert((BStatusDynamicChoice) timeSchedule.getEffectiveValue(),
                                                                              new BStatusBoolean());
                value = sv.getValue();
              }
              else
              {
                value = ((BStatusBoolean)timeSchedule.getEffectiveValue()).getValue();
              }
              events.add(new ScheduleEvent(startTime, value, finishTime));
              break;
            case 2:
              
              if (timeSchedule.getEffectiveValue() instanceof BStatusDynamicChoice) 
              {
                final BStatusDynamicChoiceToStatusValue converter = new BStatusDynamicChoiceToStatusValue();
                final BStatusEnum sv = (BStatusEnum) converter.convert((BStatusDynamicChoice) timeSchedule.getEffectiveValue(),
                                                                              new BStatusEnum());
                scheduleValue = sv.getValue().getOrdinal();
              }
              else
              {
                scheduleValue = ((BStatusEnum)timeSchedule.getEffectiveValue()).getValue().getOrdinal();
              }
              events.add(new ScheduleEvent(startTime, scheduleValue, finishTime));
              break;
          }
        }     
      }
    }
    // go through all special events and process them too
    for (BAbstractSchedule special
          : ((BCompositeSchedule) (schedule instanceof BNanoSchedule ?
                                   ((BNanoSchedule)schedule).getSpecialEvents() : ((BNanoCalendar)schedule))).getChildren(BAbstractSchedule.class))
    {
      long[] changeTime = new long[0];
      double[] values = new double[0];
      if (schedule instanceof BNanoSchedule) // calendars carry no time values
      {
        if (special instanceof BDailySchedule)
        {
          BDailySchedule ll = ((BDailySchedule)special);
          // Each time slot yields two entries, a start carrying its value and a finish carrying
          // NaN, so both arrays are twice the slot count and index advances twice per slot.
          changeTime = new long[2 * ll.getDay().getTimesInOrder().length];
          values = new double[2 * ll.getDay().getTimesInOrder().length];
          int index = 0;
          for (BTimeSchedule timeSchedule : ll.getDay().getTimesInOrder())
          {
            BTime timeStart = timeSchedule.getStart();
            BTime timeFinish = timeSchedule.getFinish();
            // Change times are seconds from the start of the day, e.g. 07:30:15 gives 7 * 3600 +
            // 30 * 60 + 15 = 27015.
            changeTime[index] = timeStart.getHour() * 3600 + timeStart.getMinute() * 60 + timeStart.getSecond();

            switch (((BNanoSchedule)schedule).getScheduleType().getOrdinal())
            {
              case 0:
                values[index] = ((BStatusNumeric) timeSchedule.getEffectiveValue()).getValue();
                break;
              case 1:
                boolean value = false;
                if (timeSchedule.getEffectiveValue() instanceof BStatusDynamicChoice)
                {
                  // Here the dynamic choice key is read directly as a boolean and stored as 1 or
                  // 0, since the change list holds only doubles.
                  value = ((BStatusDynamicChoice) timeSchedule.getEffectiveValue()).getValue().getKeyAsBoolean().getBoolean();
                }
                else
                {
                  value = ((BStatusBoolean)timeSchedule.getEffectiveValue()).getValue();
                }
                values[index] = value ? 1 : 0;
                break;
              case 2:
                double scheduleValue = 0;
                if (timeSchedule.getEffectiveValue() instanceof BStatusDynamicChoice)
                {
                  // For enum schedules the stored value is the numeric key of the choice, or the
                  // ordinal of a plain enum.
                  scheduleValue = ((BStatusDynamicChoice) timeSchedule.getEffectiveValue()).getValue().getKeyAsNumber().getNumeric();
                }
                else
                {
                  scheduleValue = ((BStatusEnum)timeSchedule.getEffectiveValue()).getValue().getOrdinal();
                }
                values[index] = scheduleValue;
                break;
            }
            index++;

            LocalTime localTimeFinish = LocalTime.of(timeFinish.getHour(), timeFinish.getMinute(), timeFinish.getSecond());
            // A finish of 00:00 means the end of the day, so it is written as 86400 seconds rather
            // than 0; otherwise the end would fall before the start of the same slot.
            changeTime[index] = localTimeFinish.equals(LocalTime.MIDNIGHT) ? 24 * 3600 : (timeFinish.getHour() * 3600 + timeFinish.getMinute() * 60 + timeFinish.getSecond());
            // NaN marks the point where the special event stops supplying a value.
            values[index] = Double.NaN;
            index++;
          }
        }
        else if (special instanceof BScheduleReference)
        {
          
        }
      }

      final String eventName = SlotPath.unescape(special.getName());
      // 16 is kept when no priority slot can be read; any failure while reading it is ignored.
      byte eventPriority = 16;
      
      // try get event priority
      try 
      {
        if (special instanceof BDailySchedule)
        {
          // For a daily special event the priority is read from its date definition rather than
          // from the daily wrapper.
          BAbstractSchedule rq = ((BDailySchedule)special).getDays();
          eventPriority = (byte)((BNanoBacnetPriorityEnum)rq.get(ScheduleUtils.BACNET_PRIORITY)).getOrdinal();
        }
        else
          eventPriority = (byte)((BNanoBacnetPriorityEnum)special.get(ScheduleUtils.BACNET_PRIORITY)).getOrdinal();
      }
      catch (Exception ex)
      {
      }


      ExceptionalDays exceptionalDays = null;
      DaysFromCalendar daysFromCalendar = null;

      // A daily special event wraps the date definition; the type checks below look at that inner
      // definition.
      BAbstractSchedule newSpecialEvent = 
            special instanceof BDailySchedule ? ((BDailySchedule)special).getDays() : special;

      // differs on class of event
      if (newSpecialEvent instanceof BNanoDateSchedule)
      {
        BNanoDateSchedule exc = (BNanoDateSchedule)newSpecialEvent;
        // Weekday 0 maps to DayOfWeek 7 (Sunday), 1-6 map directly and a negative value means any
        // day, given as null.
        DayOfWeek dayOfWeek = exc.getWeekday() == 0 ? DayOfWeek.of(7) 
                                                    : (exc.getWeekday() > 0 ? DayOfWeek.of(exc.getWeekday())
                                                                            : null);
        DayOfMonth startDayOfMonth = exc.getDay() >= 0 ? DayOfMonth.forValue(exc.getDay()) : DayOfMonth.Any;
        // Months are stored from 0, so 1 is added; a negative value means any month.
        Month startMonthOfYear = exc.getMonth() >= 0 ? Month.forValue(exc.getMonth() + 1) : Month.Any;
        int startYear = exc.getYear();

        exceptionalDays = ExceptionalDays.DatePattern(dayOfWeek, startDayOfMonth, startMonthOfYear, startYear);
      }
      else if (newSpecialEvent instanceof BNanoDateRangeSchedule)
      {
        BNanoDateRangeSchedule exc = (BNanoDateRangeSchedule)newSpecialEvent;
        DayOfMonth startDayOfMonth = exc.getStart().getDay() >= 0 ? DayOfMonth.forValue(exc.getStart().getDay()) : DayOfMonth.Any;
        Month startMonthOfYear = exc.getStart().getMonth() >= 0 ? Month.forValue(exc.getStart().getMonth() + 1) : Month.Any;
        int startYear = exc.getStart().getYear();

        DayOfMonth endDayOfMonth = exc.getEnd().getDay() >= 0 ? DayOfMonth.forValue(exc.getEnd().getDay()) : DayOfMonth.Any;
        Month endMonthOfYear = exc.getEnd().getMonth() >= 0 ? Month.forValue(exc.getEnd().getMonth() + 1) : Month.Any;
        int endYear = exc.getEnd().getYear();

        exceptionalDays = ExceptionalDays.DateRange(startDayOfMonth, startMonthOfYear, startYear, endDayOfMonth, endMonthOfYear, endYear);
      }
      else if (newSpecialEvent instanceof BNanoWeekAndDaySchedule)
      {
        BNanoWeekAndDaySchedule exc = (BNanoWeekAndDaySchedule)newSpecialEvent;
        DayOfWeek dayOfWeek = exc.getWeekday() == 0 ? DayOfWeek.of(7) 
                                                    : (exc.getWeekday() > 0 ? DayOfWeek.of(exc.getWeekday())
                                                                            : null);
        WeekOfMonth weekOfMonth = exc.getWeek() >=0 ? WeekOfMonth.forValue(exc.getWeek()) : WeekOfMonth.Any;
        Month startMonthOfYear = exc.getMonth() >= 0 ? Month.forValue(exc.getMonth() + 1) : Month.Any;
        
        exceptionalDays = ExceptionalDays.DayAndWeek(dayOfWeek, weekOfMonth, startMonthOfYear);
      }
      else if (newSpecialEvent instanceof BScheduleReference)
      {
        BScheduleReference reference = (BScheduleReference)newSpecialEvent;
        try
        {
          // The referenced calendar is resolved in the running station and its parent persistent
          // id is recorded; on any failure the reference is kept without an id.
          BNanoCalendar calendar = (BNanoCalendar)reference.getRef().resolve(Sys.getStation()).getComponent();
          
          daysFromCalendar = new DaysFromCalendar(
                ((BNanoComponent)calendar.getParent()).getPersistentId());
        }
        catch (Exception ex)
        {
          daysFromCalendar = new DaysFromCalendar();
        }
      }

      if (null != exceptionalDays)
      {
        exceptionalDays.setName(eventName);
        exceptionalDays.setPriority(eventPriority);
        exceptionalDays.getValues().Set(changeTime, values);
      }
      if (null != daysFromCalendar)
      {
        daysFromCalendar.setName(eventName);
        daysFromCalendar.setPriority(eventPriority);
        daysFromCalendar.getValues().Set(changeTime, values);
      }
      if (schedule instanceof BNanoSchedule)
      {
        if (null != exceptionalDays) ((BNanoSchedule)schedule).getSpecialEventsList().add(exceptionalDays);
        if (null != daysFromCalendar) ((BNanoSchedule)schedule).getSpecialEventsList().add(daysFromCalendar);
      }
      else if (null != exceptionalDays)
        ((BNanoCalendar)schedule).getSpecialEventsList().add(exceptionalDays);
    }

    // fill serialized form with data
    if (schedule instanceof BNanoSchedule)
    {
      TreeMap<Duration, Double> events = SerializeEvents(
                ((BNanoSchedule)schedule).getScheduleEventsList(), WeekStart);
      Array times = new Array(Long.class, events.size());
      events.keySet().forEach(time -> times.add(time.getSeconds()));
      Array values = new Array(Double.class, events.size());
      events.values().forEach(value -> values.add(value.doubleValue()));
      scheduleForm.data[1] = times;
      scheduleForm.data[2] = values;
    }
    else
    {
      scheduleForm.data[1] = new Array(Long.class, 0);
      scheduleForm.data[2] = new Array(Double.class, 0);
    }
    // The output type slot is left null when sending, though ExtractSchedule requires it to be
    // "Bool" or "Double" on receipt.
    scheduleForm.data[3] = null;
    scheduleForm.elements = new SerializableCollection();

    List<ISchedule> specialEvents = schedule instanceof BNanoSchedule ? ((BNanoSchedule)schedule).getSpecialEventsList()
                                                                      : ((BNanoCalendar)schedule).getSpecialEventsList();
    for (ISchedule specialEvent : specialEvents)
    {
      scheduleForm.elements.Add(SpecialEventForm(schedule, specialEvent));
    }

    // try resolve items labels
    try
    {
      BDynamicChoiceRange labels = schedule instanceof BNanoSchedule ? ((BNanoSchedule)schedule).getLabels()
                                                                     : ((BNanoCalendar)schedule).getLabels();
      if (labels != null)
      {
        SerializableForm dynamicChoiceElement = labels.getSerializableForm();
        scheduleForm.elements.Add(dynamicChoiceElement);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return scheduleForm;
  }
  /**
   * Convert all events to change list connected from specified week start time
   * @param events list of schedule events
   * @param periodStart starting time functional interface
   * @return change list of schedule
   */
  private static TreeMap<Duration, Double> SerializeEvents(List<ScheduleEvent>events, PeriodStartFunction periodStart)
  {
    TreeMap<Duration, Double> changes = new TreeMap<>();
    // Sorting by start puts the events in time order before they are turned into offsets; the
    // TreeMap also keys them by offset, so an equal offset overwrites the earlier entry and a
    // later start at the same instant replaces a preceding NaN end.
    events.sort((some, other) -> some.start.compareTo(other.start));
    for (int i = 0; i < events.size(); i++)
    {
      ScheduleEvent next = events.get(i);
      // Offsets count from midnight on the period start of each event, e.g. Tuesday 08:00 in a
      // week starting Monday gives Duration of 32 hours, sent as 115200 seconds.
      LocalDateTime startOfPeriod = LocalDateTime.of(periodStart.invoke(next.start), LocalTime.MIN);
      changes.put(Duration.between(startOfPeriod, next.start), next.getNumericValue());
      // MIDNIGHT last time stamp schould be delayed by one day
      int plusDays = next.end.toLocalTime().equals(LocalTime.MIDNIGHT) ? 1 : 0;
      changes.put(Duration.between(startOfPeriod, next.end).plusDays(plusDays), Double.NaN);
    }
    return changes;
  }

  /**
   * Create serialized form of schedule object
   * @param schedule parent schedule component - required for time schedules
   * @param specialEvent instance of iSchedule object
   * @return new serialized schedule
   */
  static SerializableForm SpecialEventForm(BAbstractSchedule schedule, ISchedule specialEvent)
  {
    SerializableForm specialEventForm = new SerializableForm(DataMarker.ScheduleMarker, ScheduleData.IrregularDaysNotation(specialEvent));
    if (specialEvent instanceof ExceptionalDays)
    {
      byte[] daysDefinition = (byte[])((ExceptionalDays)specialEvent).RawData();
      Array rawDataArray = new Array(Byte.class, daysDefinition.length);
      for (int i = 0; i < daysDefinition.length; i++)
      {
        rawDataArray.add(daysDefinition[i]);
      }
      specialEventForm.data[2] = rawDataArray;
    }
    else
    {
      DaysFromCalendar daysFromCalendar = (DaysFromCalendar)specialEvent;
      BUInt64 calendarPersistentId = daysFromCalendar.getCalendarPersistentId();
      // A reference without a calendar id is sent as zero.
      specialEventForm.data[2] = null != calendarPersistentId ? calendarPersistentId : BUInt64.ZERO;
    }

    List<ISchedule> specialEvents = schedule instanceof BNanoSchedule ? ((BNanoSchedule)schedule).getSpecialEventsList()
                                                                      : ((BNanoCalendar)schedule).getSpecialEventsList();
    // A calendar has no values of its own, so it is sent as one fixed change list: value 1 from
    // second 0 and NaN at 2 * 86400 - 1 = 172799 seconds, which lies past the end of the first
    // day.
    long[] changeTime = schedule instanceof BNanoSchedule ? specialEvent.getValues().GetChangeTimes() 
                                                          : new long[] {0, 2 * 60 * 60 * 24 - 1};
    double[] values = schedule instanceof BNanoSchedule ? specialEvent.getValues().GetValues() 
                                                        : new double[] {1, Double.NaN};
    Array timesArray = new Array(Object.class, changeTime.length);
    for (int i = 0; i < changeTime.length; i++)
    {
      timesArray.add(changeTime[i]);
    }
    Array valuesArray = new Array(Object.class, values.length);
    for (int i = 0; i < values.length; i++)
    {
      valuesArray.add(values[i]);
    }
    specialEventForm.data[3] = timesArray;
    specialEventForm.data[4] = valuesArray;
    specialEventForm.data[5] = specialEvent.getPriority();
    return specialEventForm;
  }

  /**
   * Translate both arrays which represents events to weekly schedule using week period helper class 
   * @param times change times array
   * @param values change values
   * @return array of schedule events
   */
  static ScheduleEvent[] TranslateToWeeklyEvents(Object times, 
                                                             Object values)
  {
    return ParseEvents(times, values, 
              WeeklyScheduleHelper.StartOfWeek(LocalDateTime.now()), 
              WeeklySchedule.LengthOfWeek);
  }

  private interface PeriodStartFunction
  {
    LocalDate invoke(LocalDateTime receivedData);
  }

  /**
   * Returns choice object from collection which is connected to specified id
   * @param dataForm element of collection which have 0 idx is id
   * @param withId searching id to the value connected to choice
   * @return choice object
   */
  private static BDynamicChoiceRange SearchChildElementForChoice(SerializableForm dataForm, String withId)
  {
    if (dataForm.elements != null)
    {
      // Slot 0 holds the persistent id of the schedule, passed on so each parsed choice belongs to
      // it.
      BUInt64 persistentId = (BUInt64)dataForm.data[0];

      for (SerializableForm subform : dataForm.elements.toSerializableForms())
      {
        BDynamicChoiceRange found = BDynamicChoiceRange.parse(subform, persistentId, false);

        // Only the first subform with the requested id is returned; null means none matched or
        // there were no elements.
        if (null != found && found.getId().equals(withId))
        {
          return found;
        }
      }
    }

    return null;
  }

  /**
   * Method to extract data from its serialized form into a set of special (irregular) events
   *
   * @param dataForm Top-level schedule data form that contains the special event elements
   * @return Array of irregular schedule elements of any type
   */
  private static ISchedule[] ExtractSpecialEvents(SerializableForm dataForm)
  {
    // No elements means no special events; a failure on any subform drops all of them.
    if (dataForm.elements == null) return new ISchedule[0];
    List<ISchedule> extracted = new ArrayList<>();
    try
    {
      for (SerializableForm subform: dataForm.elements.toSerializableForms())
      {
        ISchedule specialEvent = TryParseToSpecialEvent(subform);
        if (null != specialEvent)
        {
          extracted.add(specialEvent);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return new ISchedule[0];
    }

    return extracted.toArray(new ISchedule[0]);
  }

  /**
   * Method intended to translate the serialized data of schedule into the appropriate irregular (exceptional) event of
   * a specifically-defined type
   *
   * @param someData Possible serialized data (array) may be inadequate, and will be reflected by return value
   * @return iSchedule if the {@param someData} was sufficient to build an irregular schedule event
   * null if structure of {@param someData} was incompatible with any of supported types of schedules
   */
  private static ISchedule TryParseToSpecialEvent(SerializableForm someData)
  {
    ISchedule schedule = null;
    if (someData == null || someData.data == null) return null;

    // Subforms that are not irregular schedules give null and are skipped by the caller.
    schedule = ScheduleData.ExtractIrregularSchedule(someData.data);
    if (null == schedule) return null;
    try
    {
      // Change times of a special event are read against today with a one day period, and the raw
      // lists are also stored on the event.
      schedule = ScheduleDailyExtension.Adjust(schedule.getScheduleName(), schedule.getPriority(), schedule,
              ParseEvents(schedule, someData.data[3], someData.data[4], LocalDateTime.now().toLocalDate(), Period.ofDays(1)));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      schedule = null;
    }

    return schedule;
  }

  /**
   * Parse change list to event arrays for specified start date and period
   * @param timesContainer time containing array
   * @param valuesContainer values corresponding array
   * @param periodStart start date of specified period
   * @param periodLength length of specified period
   * @return array of schedule events
   */
  private static ScheduleEvent[] ParseEvents(Object timesContainer, 
                                                  Object valuesContainer, 
                                                  LocalDate periodStart, Period periodLength)
  {
    return ParseEvents(null, timesContainer, valuesContainer, periodStart, periodLength);
  }

  /**
   * Parse change list to event arrays for specified start date and period
   * @param schedule replace list for this schedule
   * @param timesContainer time containing array
   * @param valuesContainer values corresponding array
   * @param periodStart start date of specified period
   * @param periodLength length of specified period
   * @return array of schedule events
   */
  private static ScheduleEvent[] ParseEvents(ISchedule schedule, Object timesContainer, 
                                                  Object valuesContainer, 
                                                  LocalDate periodStart, Period periodLength)
  {
    // change times are serialized as Long values
    Object[] asObjects = ((Array)timesContainer).array();
    final Integer[] changeTimes = new Integer[asObjects.length];
    for (int i = 0; i < asObjects.length; i++)
    {
      // Change times arrive as Long and are narrowed to int seconds; one week is 604800 seconds,
      // which fits easily.
      changeTimes[i] = ((Long)asObjects[i]).intValue();
    }
    asObjects = ((Array)valuesContainer).array();
    final Double[] values = new Double[asObjects.length];
    for (int i = 0; i < asObjects.length; i++)
    {
      values[i] = (Double)asObjects[i];
    }

    List<ScheduleEvent> allEvents = new ArrayList<>();
    for (int i = 0; i < changeTimes.length; i++)
    {
      // NaN entries only close the preceding slot and never form an event of their own.
      if (!Double.isNaN(values[i]))
      {
        LocalDateTime start = LocalDateTime.of(periodStart, LocalTime.MIN).plus(Duration.ofSeconds(changeTimes[i]));
        // An event ends at the next change time; the last one runs to the end of the period, e.g.
        // a day period gives an end at the next midnight.
        boolean isMore = changeTimes.length > (i + 1);
        LocalDateTime end = LocalDateTime.of(periodStart, LocalTime.MIN).plus(isMore
                ? Duration.ofSeconds(changeTimes[i + 1]) : periodLength);
        allEvents.add(new ScheduleEvent(start, values[i], end));
      }
    }
    
    if (null != schedule)
    {
      schedule.getValues().Set(Arrays.stream(changeTimes).mapToLong(Integer::intValue).toArray(), 
                            Arrays.stream(values).mapToDouble(Double::doubleValue).toArray());
    }

    return allEvents.toArray(new ScheduleEvent[0]);
  }

  /**
   * Creates clean instance of provided array
   * @param container serialized array to copy its values
   * @param <T> same type as object contained inside specified container
   * @return cleaned instance of provided array
   */
  @SuppressWarnings("unchecked")
  private static<T> T[] MapSerializedArray(Object container)
  {
    final Object[] asObjects = (Object[])((Array)container).array();
    // The result is always an Integer array, so T must be Integer or a supertype or the caller
    // will fail with a cast error.
    T[] mapped = (T[])new Integer[asObjects.length];

    for (int i = 0; i < asObjects.length; i++)
    {
      mapped[i] = (T)asObjects[i];
    }

    return mapped;
  }

  /**
   * The week start function anchors both the outgoing weekly slots and their offsets, so both
   * sides share one reference week.
   */
  private static PeriodStartFunction WeekStart = WeeklyScheduleHelper::StartOfWeek;
  private static PeriodStartFunction DayStart = WeeklyScheduleHelper::StartOfDay;
}
