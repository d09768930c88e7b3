/*
 * Holds one trend as an ordered list of sample series, plus its last sequence number and guid, and
 * defines equality over those parts.
 */
package com.prirara.ifnetclient.model.TrendModels;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BLong;

public class Trend {

    private long lastSequenceNumber;
    private String guid;
    private List<TrendSeries> trendSeries;

    /**
     * Keeps the given list rather than a copy, so appends by the cache change it; EmptyTrend
     * supplies a mutable ArrayList for that.
     */
    public Trend(List<TrendSeries> trendSeries) {
        this.trendSeries = trendSeries;
    }

    public static Trend EmptyTrend(){
        return new Trend(new ArrayList<>());
    }

    public long getLastSequenceNumber() {
        return lastSequenceNumber;
    }

    public void setLastSequenceNumber(long lastSequenceNumber) {
        this.lastSequenceNumber = lastSequenceNumber;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public List<TrendSeries> getTrendSeries() {
        return trendSeries;
    }

    @Override
    public boolean equals(Object other) {
        if(!(other instanceof Trend))
            return false;
        // The series lists must match first; the sequence number and guid are then compared
        // through hashCode, where a null guid contributes 0.
        if(!this.trendSeries.equals(((Trend) other).trendSeries))
            return false;
        return hashCode() == ((Trend) other).hashCode();
    }

    @Override
    public int hashCode() {
        int hashCode = BLong.make(getLastSequenceNumber()).hashCode();
        hashCode = hashCode*397 ^ (getGuid() != null ? getGuid().hashCode() : 0);
        return hashCode;
    }
}
