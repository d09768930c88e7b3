/*
 * Checks how TrendsCache merges trends that arrive under a key it already holds. The cache updates
 * the cached Trend object in place, and whether an arriving series joins the last cached series
 * depends on the flags of the last cached sample.
 */
package com.prirara.ifnetclient.model.CacheModels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.prirara.ifnetclient.model.TrendModels.Trend;
import com.prirara.ifnetclient.model.TrendModels.TrendSample;
import com.prirara.ifnetclient.model.TrendModels.TrendSeries;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrendsCacheTest
{
  /**
   * Each sample's time is offset by its sequence number in minutes, and its value is the sequence
   * number times 1.5. Both flags are the same for every sample of the series.
   */
  private static TrendSeries series(boolean timeChanged, boolean bacnetStatus, long... sequenceNumbers)
  {
    List<TrendSample> samples = new ArrayList<>();
    for (long sequenceNumber : sequenceNumbers)
      samples.add(new TrendSample(LocalDateTime.of(2026, 1, 1, 0, 0).plusMinutes(sequenceNumber), sequenceNumber, sequenceNumber * 1.5, bacnetStatus, timeChanged));
    return new TrendSeries(samples);
  }

  private static Trend trend(long lastSequenceNumber, TrendSeries... series)
  {
    Trend trend = new Trend(new ArrayList<>(List.of(series)));
    trend.setLastSequenceNumber(lastSequenceNumber);
    return trend;
  }

  @Test
  void joinsOldestArrivingSeriesOnlyAfterSampleWithBothFlags()
  {
    TrendsCache cache = new TrendsCache();
    // The last cached sample, number 2, has both flags set.
    Trend cached = trend(2, series(true, true, 1, 2));
    cache.addOrUpdate("t1", cached);
    // The first arriving series (sample 3) joins the cached series, 2 + 1 = 3 samples, and the
    // second is appended: 2 series.
    cache.addOrUpdate("t1", trend(5, series(false, false, 3), series(false, false, 4, 5)));

    assertSame(cached, cache.getTrend("t1"));
    assertEquals(2, cached.getTrendSeries().size());
    assertEquals(3, cached.getTrendSeries().get(0).getSamples().size());
    assertEquals(5, cached.getLastSequenceNumber());

    // the last cached sample now lacks the flags: every arriving series is appended on its own
    cache.addOrUpdate("t1", trend(7, series(false, false, 6), series(false, false, 7)));
    // Two series on their own: 2 + 2 = 4.
    assertEquals(4, cached.getTrendSeries().size());

    // an arrival without series changes nothing, not even the sequence number
    cache.addOrUpdate("t1", trend(9));
    assertEquals(4, cached.getTrendSeries().size());
    assertEquals(7, cached.getLastSequenceNumber());

    cache.delete("t1");
    assertEquals(null, cache.getTrend("t1"));
  }
}
