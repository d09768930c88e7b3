/*
 * Caches trends by string id and merges newly arrived trend data into them. For a known id,
 * patchTrend either joins the first arrived series onto the last cached series or appends every
 * arrived series, then takes the arrived sequence number. Merging changes both the cached and the
 * arrived Trend, because getTrendSeries hands out the live list.
 */
package com.prirara.ifnetclient.model.CacheModels;

import com.prirara.ifnetclient.model.TrendModels.Trend;
import com.prirara.ifnetclient.model.TrendModels.TrendSample;
import com.prirara.ifnetclient.model.TrendModels.TrendSeries;

import java.util.HashMap;
import java.util.List;

public class TrendsCache {
    public HashMap<String, Trend> cachedTrends = new HashMap<String, Trend>();

    public Trend getTrend(String id) {
        if (cachedTrends.keySet().contains(id)){
            return cachedTrends.get(id);
        }
        return null;
    }

    /**
     * A null id or trend is ignored. A new id stores the given trend object itself, even one with
     * no series, so later updates change that same object.
     */
    public void addOrUpdate(String id, Trend trend){
        if(null == id  || null == trend) return;
        if (cachedTrends.keySet().contains(id)){
            patchTrend(id,trend);
        } else {
            addTrend(id,trend);
        }
    }

    public void delete(String id) {
        if(null == id) return;
        if (cachedTrends.keySet().contains(id)){
            removeTrend(id);
        }
    }

    private void patchTrend(String id,Trend trend){
        //empty trend won't be saved
        if(!hasTrendAnySamples(trend))
            return;
        Trend toPatch = cachedTrends.get(id);
        // Example: the cached last series is [a, b], its last sample b has timeChanged and
        // bacnetStatus both true, and the arrived data is [[c], [d, e]]. The last cached series
        // becomes [a, b, c] and [d, e] is added after it. If either flag on b is false, both
        // arrived series are appended unchanged.
        if(!hasLastCachedSampleBreakEvent(toPatch) && hasCachedTrendAnySeries(toPatch)){
            //append last cached sample set with oldest arrived series
            patchOldestSeriesAndPopFromArrivedData(toPatch,trend.getTrendSeries());
            appendRemainingSeries(toPatch,trend.getTrendSeries());
        } else {
            //append all series to cached trend
            appendSeries(toPatch,trend.getTrendSeries());
        }
        toPatch.setLastSequenceNumber(trend.getLastSequenceNumber());
    }

    private boolean hasTrendAnySamples(Trend trend) {
        return !trend.getTrendSeries().isEmpty();
    }

    private boolean hasLastCachedSampleBreakEvent(Trend toPatch) {
        if(toPatch.getTrendSeries().isEmpty())
            return false;
        TrendSeries lastTrendSeries = toPatch
                .getTrendSeries().get(toPatch.getTrendSeries().size() - 1);
        if(lastTrendSeries.getSamples().isEmpty())
            return false;
        TrendSample  lastSample = lastTrendSeries.getSamples()
                .get(lastTrendSeries.getSamples().size() - 1);
        // True when the last cached sample has timeChanged or bacnetStatus false; an empty last
        // series counts as false.
        return !lastSample.isTimeChanged() || !lastSample.isBacnetStatus();
    }

    boolean hasCachedTrendAnySeries(Trend toPatch) {
        return !toPatch.getTrendSeries().isEmpty();
    }

    private void addTrend(String id,Trend trend){
        this.cachedTrends.put(id,trend);
    }

    private void appendSeries(Trend toPatch,List<TrendSeries> trendSeries){
        for(TrendSeries entry : trendSeries){
            toPatch.getTrendSeries().add(entry);
        }
    }

    private void appendRemainingSeries(Trend toPatch,List<TrendSeries> trendSeries) {
        //additional operations for remaining series(not yet patched series)
        appendSeries(toPatch,trendSeries);
    }

    private void patchOldestSeriesAndPopFromArrivedData(Trend toPatch, List<TrendSeries> trendSeries){
        if(trendSeries.isEmpty())
            return;
        TrendSeries oldestSeries = trendSeries.get(0);
        // Removing index 0 shrinks the arrived list itself, so the appendRemainingSeries call that
        // follows sees only the series after the merged one.
        trendSeries.remove(0);
        if(!toPatch.getTrendSeries().isEmpty()) {
            TrendSeries last = toPatch.getTrendSeries().get(toPatch.getTrendSeries().size() - 1);
            for (TrendSample sample : oldestSeries.getSamples())
                last.getSamples().add(sample);
        }
        else {
            toPatch.getTrendSeries().add(oldestSeries);
        }
    }

    private void removeTrend(String id){ this.cachedTrends.remove(id);}
}
