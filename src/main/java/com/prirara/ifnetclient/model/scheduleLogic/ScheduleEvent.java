package com.prirara.ifnetclient.model.scheduleLogic;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/** The event for a schedule consists of the period of time when it's active and the value 
*/
public class ScheduleEvent {

    /**
     * Placeholder for no event: MIN bounds on both ends and a NaN value, so it never equals
     * another event because NaN == NaN is false.
     */
    public static ScheduleEvent Never = new ScheduleEvent(LocalDateTime.MIN, Double.NaN, LocalDateTime.MIN);

   public LocalDateTime start = LocalDateTime.MIN;
   public LocalDateTime end = LocalDateTime.MIN;

   /**
    * Keeps both bounds as given; nothing checks that from precedes until.
    */
   public ScheduleEvent(LocalDateTime from, double value, LocalDateTime until)
   {
      start = from;
      end = until;

      setNumericValue(value);
   }

   public ScheduleEvent(LocalDateTime from, boolean value, LocalDateTime until)
   {
        // True is stored as 1 and false as 0, matching getBinaryValue.
        this(from,  (value ? 1 : 0), until);

   }
   
   
   private double NumericValue;
   public final double getNumericValue() 
	{
		return NumericValue;
	}
	private void setNumericValue(double value) 
	{
		NumericValue = value;
	}
   
   
   
   /** The BinaryValue is true when the numeric value is non-zero.
   Setting it stores 1 or 0 as the numeric value, as well*/
   public final boolean getBinaryValue()
   {
         // NaN counts as true here, since NaN != 0.
         return (getNumericValue()) != 0;

   }
   private void setBinaryValue(boolean value)
   {
         setNumericValue(value ? 1 : 0);

   }

   /** Same event but with it's time bounds moved by the specied time span */
   public final ScheduleEvent MovedBy(Duration offset)
   {
      // Moves both bounds by the same offset, so the length is kept; a negative offset moves the
      // event back.
      return new ScheduleEvent(start.plus(offset),getNumericValue(), end.plus(offset));
   }
   
   
   public LocalDateTime convertToLocalDateTimeViaInstant(Date dateToConvert) 
   {
       return dateToConvert.toInstant()
         .atZone(ZoneId.systemDefault())
         .toLocalDateTime();
   }

   public LocalDateTime convertToLocalDateTimeViaMilisecond(Date dateToConvert) 
   {
       return Instant.ofEpochMilli(dateToConvert.getTime())
         .atZone(ZoneId.systemDefault())
         .toLocalDateTime();
   }
   
   
   /**
    * Compares the numbers with ==, so events carrying NaN are never equal, not even to themselves.
    */
   public boolean equals(Object obj)
   {
	   boolean isEvent = obj instanceof ScheduleEvent;
	   ScheduleEvent other = isEvent ? (ScheduleEvent)obj : null;
	   return isEvent 
	   		&& other.start.equals(start) 
	   		&& other.end.equals(end) 
	   		&& other.getNumericValue() == getNumericValue();
   }
   
   @Override
public int hashCode() {
	 
	// Summing the three hashes keeps equal events on equal hashes.
	return start.hashCode() + end.hashCode() + ((Double)getNumericValue()).hashCode();
}
   
   
}
