/*
 * Runs GetTrend against the fixture's simulated controller and checks that the device cache holds
 * the controller's samples. A later call from the trend's last sequence number adds only the newer
 * samples to the same cached Trend.
 */
package com.prirara.ifnetclient.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.ifnetclient.model.TrendModels.Trend;
import com.prirara.ifnetclient.model.TrendModels.TrendSample;
import com.prirara.nE2Link.DeviceFixture;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.Test;

class GetTrendTest
{
  /**
   * The guid of a trend that the fixture's controller keeps.
   */
  private static final String FLOW = "7c2f41d0-3a5e-4c1b-9d2e-1f0a6b3c5d71";

  @Test
  void theTrendsCacheFillsFromTheControllersSamples()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      RemoteDevice remote = fixture.connect("nano").getRemoteDevice();

      assertTrue(remote.GetTrend(FLOW, 0));
      Trend trend = remote.getDeviceCache().getTrends().getTrend(FLOW);
      assertEquals(FLOW, trend.getGuid());
      assertEquals(1, trend.getTrendSeries().size());
      List<TrendSample> samples = trend.getTrendSeries().get(0).getSamples();
      assertEquals(List.of(44.0, 45.0, 45.5), samples.stream().map(TrendSample::getValue).toList());
      assertEquals(List.of(0L, 1L, 2L), samples.stream().map(TrendSample::getSequenceNumber).toList());
      // The sample's time is compared in the system default zone, as the cache holds it as a
      // LocalDateTime.
      assertEquals(LocalDateTime.ofInstant(Instant.ofEpochMilli(1767225600000L), ZoneId.systemDefault()), samples.get(0).getTimeStamp());
      // Samples 0 to 2 were read, and the last sequence number is 3, one past the highest, so
      // passing it back reads only newer samples.
      assertEquals(3, trend.getLastSequenceNumber());

      // a new sample, read from the last sequence number on, joins the cached trend as a series
      fixture.device.setValue("FlowTemperature", "out", 46.0);
      // Setting the value made sample 3, so reading from 3 returns just that sample as a second
      // series, and the number moves on to 4.
      assertTrue(remote.GetTrend(FLOW, trend.getLastSequenceNumber()));
      assertSame(trend, remote.getDeviceCache().getTrends().getTrend(FLOW));
      assertEquals(2, trend.getTrendSeries().size());
      assertEquals(46.0, trend.getTrendSeries().get(1).getSamples().get(0).getValue());
      assertEquals(4, trend.getLastSequenceNumber());

      // a trend the controller does not have is cached empty
      assertTrue(remote.GetTrend("unknown", 0));
      // An unknown guid still returns true and is cached with no series.
      assertTrue(remote.getDeviceCache().getTrends().getTrend("unknown").getTrendSeries().isEmpty());
    }
  }
}
