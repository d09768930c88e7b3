package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.OutObject;

import java.time.LocalDateTime;

/**
 * A schedule source that can report its relevant days, calculate values and copy its state via raw
 * data.
 */
public interface ISchedule {

    String getScheduleName();
    
    byte getPriority();

    /**
     Values to be calculated basing on arguments
    */
    EventsTable getValues();

    /**
     Finds nearest day for which calculating will onmeasure anything.
     @param since Event to find nearest valid day
     @return 
     First day in which next event is valid
     Nearest possible date or MaxValue if there is none
    */
    boolean NearestRelevantDay(LocalDateTime since, OutObject<LocalDateTime> nearestOccurence)
        throws UnsupportedOperationException;
    /**
     Calculates value.
     @param timeStamp Period together with time in it that is used to base calculations on
     @return 
     Calculated value and status
    */
    ScheduleValue Calculate(LocalDateTime timeStamp)
        throws UnsupportedOperationException;

    /**
     Set parameters of this entity from raw data and validates it.
     @return 
     If data was already validated and than applied to given object
    */
    boolean ApplyRawData(RawIScheduleData rawData) throws UnsupportedOperationException;
    /**
     Extracts raw data to set it later on another copy of schedule or just for serialization.
     @return 
     Raw data to send for conserving or duplicating
    */
    RawIScheduleData ExtractRawData() throws UnsupportedOperationException;
        
}
