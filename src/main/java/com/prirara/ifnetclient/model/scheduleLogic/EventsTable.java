package com.prirara.ifnetclient.model.scheduleLogic;

import com.prirara.ifnetclient.utils.OutObject;

import java.time.Duration;

/**
 * changeTimes and values are parallel arrays: values[i] is in effect from second changeTimes[i] of
 * each period. All access holds the access lock, and the getters return copies.
 */
public class EventsTable {
    private final Object access = new Object();

    public Duration coveredPeriod = Duration.ZERO;

    /** 
     Sorted array of seconds since start of the schedules period for times of changes of Values array.
          
     @aspect concurrent-access paralel-execution
      
    */
    private long[] changeTimes = new long[0];

    /** 
     Array of double values that should be mapped in order to sorted array of seconds since start of each repetition
     of schedule where each one is a target value to be set from corresponding time of schedule's event.

     <item>double - target value to be set during segmented timespan basing on equally indexed time offset and one with next index</item>
     <item>@aspect concurrent-access paralel-execution</item>
    */
    private double[] values = new double[0];

    public final int getCount() { return changeTimes.length; }
    public final boolean isEmpty() { return this.getCount() <= 0; }

    public EventsTable(Duration forPeriod) {
        coveredPeriod = forPeriod;
    }

    /** For given time in schedule's repetition finds and interpolates two values
      for nearest change of values and actual value calculated for time right after changes. 
     @param timeInPeriod Time, absolute value of which represents time to calculate values to)
     @param actualValue Double value representing value of corresponding event that starts active timeframe.
     If there is no active event then it will be NaN
     @param toNextChange How long to next value
     @param nextValue Next value
     @return if calculated properly
     */
    public final boolean ValuesForTime(Duration timeInPeriod, OutObject<Double> actualValue, OutObject<Duration> toNextChange, OutObject<Double> nextValue) {
        synchronized (this.access) {
            if (this.getCount() == 0) {
                actualValue.outArgValue = nextValue.outArgValue = Double.NaN;
                toNextChange.outArgValue = Duration.ZERO;
                return false;
            }
            // The +1 counts a change at exactly the current second as already done. With times {0,
            // 3600} and 3600s, 3601 selects index 1 as actual.
            int timeInSeconds = (int) timeInPeriod.getSeconds() + 1;
            actualValue.outArgValue = ActualValue(IndexOfActualValue(timeInSeconds));

            int iNext = IndexOfNearestChange(timeInSeconds);
            if (iNext == NoNextValue) {
                nextValue.outArgValue = actualValue.outArgValue;
                toNextChange.outArgValue = coveredPeriod;
                return true;
            }
            if (iNext == Error) {
                System.out.println("failed to calculate weekly schedule");
                actualValue.outArgValue = nextValue.outArgValue = Double.NaN;
                toNextChange.outArgValue = Duration.ZERO;
                return false;
            }
            // An index of count or more comes from the wrap-around search and refers to the next
            // repetition of the period.
            if (iNext >= this.getCount()) {
                iNext -= this.getCount();
            }
            nextValue.outArgValue = iNext == DefaultValueAtStart ? Double.NaN : values[iNext];
            // timeInSeconds - 1 is the original second in the period, so the result is the time
            // from now to that change.
            toNextChange.outArgValue = this.TimeOfNextChange(iNext).minus(Duration.ofSeconds((timeInSeconds - 1)));
            return true;
        }
    }

    Duration TimeOfNextChange(int indexOfNextChange){
        return indexOfNextChange == DefaultValueAtStart ? Duration.ZERO : Duration.ofSeconds(changeTimes[indexOfNextChange]);
    }

    /**
     * Gives -1 before the first change, which ActualValue turns into NaN. With times {0, 3600},
     * second 1801 gives index 0.
     */
    private int IndexOfActualValue(int secondsSinceStart)
    {
        for (int i = 0; i < this.getCount(); i++) {
            if (changeTimes[i] >= secondsSinceStart) return i - 1;
        }
        return changeTimes.length - 1;
    }

    /**
     * Past the last change, the search wraps to the start of the next repetition.
     */
    private int IndexOfNearestChange(int secondsSinceStartOfWeek)
    {
        for (int i = 0; i < this.getCount(); i++) {
            if (changeTimes[i] > secondsSinceStartOfWeek) return i;
        }
        double endValue = values[this.getCount() - 1];
        // When the period does not start at 0 and the last value is a number, the next change is
        // the undefined start value (NaN).
        if (changeTimes[0] > 0 && !Double.isNaN(endValue))
            return DefaultValueAtStart;
        // When the period starts at 0 with a value different from the last one, that start entry
        // is the next change.
        if (changeTimes[0] == 0 && DoubleComparer.IsDifferentThan(endValue, values[0]))
            return 0;
        if (IsAllTheSame())
            return NoNextValue;
        // Otherwise the first value differing from the last is the next change, offset by count to
        // mark the wrap.
        for (int i = 0; i < this.getCount() - 1; i++) {
            if (!DoubleComparer.IsEqualTo(endValue, values[i])) return i + this.getCount();
        }
        return Error;
    }

    private boolean IsEndTheSameAsStart(){
        return this.getCount() == 0 || DoubleComparer.IsEqualTo(InitialValue(), EndValue());
    }

    private double InitialValue() { 
        return changeTimes[0] == 0 ? values[0] : Double.NaN; 
    }

    private double EndValue() { 
        return values[values.length - 1]; 
    }

    /**
     * Comparisons use DoubleComparer so that NaN matches NaN.
     */
    private boolean IsAllTheSame()
    {
        if (changeTimes.length == 0)
            return true;
        if (changeTimes.length == 1 && changeTimes[0] == 0)
            return true;
        for (int i = 0; i < values.length; i++) {
            if (DoubleComparer.IsDifferentThan(values[i], values[0])) return false;
        }
        if (changeTimes[0] > 0)
            // then InitialValue is NaN
            return DoubleComparer.IsEqualTo(values[0], Double.NaN);
        return true;
    }

    private double ActualValue(int index)
    {
        return index < 0 ? Double.NaN : values[index];
    }

    /** 
     Get sorted array of seconds since start of the schedules period for times of changes of Values array. 
     @return sorted array with times of change represented as seconds since start of each repetition of schedule therefore ranging from 0 to period length in seconds
    */
    public final long[] GetChangeTimes() {
        synchronized (this.access) {
            long[] secondsOfChange = new long[changeTimes.length];
            System.arraycopy(changeTimes, 0, secondsOfChange, 0, changeTimes.length);
            return secondsOfChange;
        }
    }

    /** 
     Get array of double values that should be mapped in order to sorted array of seconds since start of each repetition
     of schedule where each one is a target value to be set from corresponding time of schedule's event. 
     @return Array of values
    */
    public final double[] GetValues(){
        synchronized (this.access) {
            double[] scheduledValues = new double[values.length];
            System.arraycopy(values, 0, scheduledValues, 0, values.length);

        
            return scheduledValues;
        }
    } 

    /** 
     Validates data and sets this EventsCollection basing on it.
     @param newChangeTimes Sorted as required for processing array with times of change represented as seconds since start of each repetition of schedule
     therefore inside 0 to period length in seconds timespan.
     @param newValues Array of values where each one is a target value to be set from corresponding time of schedule's event.
     @return 
     Operation success
    */
    public final boolean Set(long[] newChangeTimes, double[] newValues)
    {
        // Validate checks only that the lengths match. Null times pass and leave both arrays
        // empty.
        if (false == Validate(newChangeTimes, newValues))
        {
            System.out.println("Wrong data to set in EventsTable");
            return false;
        }
        // Sorting works on the caller's arrays before the lock is taken. Those same arrays are
        // then stored without copying.
        Sorting.SortChangeTimes(newChangeTimes, newValues);
        synchronized (this.access) {
            changeTimes = newChangeTimes != null ? newChangeTimes : new long[0];
            values = newValues != null ? newValues : new double[0];
        }

        return true;
    }

    /** 
     Checks if data is correct.
     @param newChangeTimes Sorted as required for processing array with times of change represented as seconds since start of each repetition of schedule
     therefore inside 0 to period length in seconds timespan.
     @param newValues Array of values where each one is a target value to be set from corresponding time of schedule's event.
     @return If data can be applied
    */
    boolean Validate(long[] newChangeTimes, double[] newValues){
        // if length of both is 0 then result is true 
        return newChangeTimes == null || newChangeTimes.length == newValues.length;
    }

    /**
     * Negative sentinels, kept apart from every real index, that are returned by
     * IndexOfNearestChange.
     */
    private static final int DefaultValueAtStart = -1;
    private static final int NoNextValue = -2;
    private static final int Error = -3;
}
