/*
 * Holds one trend reading: a timestamp, a sequence number, a value and two flags, bacnetStatus and
 * timeChanged. The trend cache reads those flags on the last cached sample to decide whether new
 * data joins the last series.
 */
package com.prirara.ifnetclient.model.TrendModels;

import java.time.LocalDateTime;

import javax.baja.sys.BDouble;
import javax.baja.sys.BLong;

public class TrendSample {
    private long sequenceNumber;
    private LocalDateTime timeStamp;
    private double value;
    private boolean bacnetStatus;
    private boolean timeChanged;

    public TrendSample(LocalDateTime timeStamp,long sequenceNumber, double value, boolean bacnetStatus,
                       boolean timeChanged){
      this.timeStamp = timeStamp;
      this.sequenceNumber = sequenceNumber;
      this.value = value;
      this.bacnetStatus = bacnetStatus;
      this.timeChanged = timeChanged;
    }

    public LocalDateTime getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(LocalDateTime timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public boolean isBacnetStatus() {
        return bacnetStatus;
    }
    public void setBacnetStatus(boolean bacnetStatus) {
        this.bacnetStatus = bacnetStatus;
    }
    public boolean isTimeChanged() {
        return timeChanged;
    }
    public void setTimeChanged(boolean timeChanged) {
        this.timeChanged = timeChanged;
    }

    @Override
    public boolean equals(Object other) {
        // Equality goes only through hashCode, so the two flags play no part. Samples with equal
        // sequence number, timestamp and value are equal whatever their flags.
        if(!(other instanceof TrendSample))
            return false;
        return hashCode() == ((TrendSample) other).hashCode();
    }

    @Override
    public int hashCode() {
        // A null timestamp makes this throw a NullPointerException, so equals and any hashed
        // collection need a non-null timestamp.
        int hashCode = BLong.make(getSequenceNumber()).hashCode();
        hashCode = hashCode*397 ^ getTimeStamp().hashCode();
        hashCode = hashCode*397 ^ BDouble.make(getValue()).hashCode();
        return hashCode;
    }
}
