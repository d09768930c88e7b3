/*
 * Drives the Trends component of a connected extension: it lists the controller's trend records,
 * clears all records of one trend and the old records of another, and checks each effect in the
 * simulated controller's trend description. The clear calls return before the controller has
 * acted, so their effects are polled with waitFor. After a disconnect, a clear returns false and
 * the records stay as they were.
 */
package com.prirara.nE2Link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prirara.nE2Link.trends.BTrendObject;
import com.prirara.nE2Link.trends.BTrendObjectsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class TrendsTest
{
  /**
   * Slot names of the two records. A slot name holds the escaped form of the trend name read back
   * from the record, with "$3a" where the name has a colon.
   */
  private static final String FLOW = "FlowTemperatureTrend_BacnetId$3a1";
  private static final String PUMP = "PumpCommandTrend_BacnetId$3a2";

  @Test
  void theTrendRecordsAreListedAndClearedInTheController()
    throws Exception
  {
    try (DeviceFixture fixture = new DeviceFixture())
    {
      fixture.connect("nano");
      BNanoComponent trends = (BNanoComponent)fixture.ext.get("Root").asComponent().get("Trends");

      // each trend extension with its BACnet trend: the name carries the BACnet object id
      BTrendObjectsList records = trends.getAllRecords(null);
      assertEquals(2, records.getChildren(BTrendObject.class).length);
      BTrendObject flow = (BTrendObject)records.get(FLOW);
      assertEquals("FlowTemperatureTrend_BacnetId:1", flow.getTrendName());
      assertEquals("7c2f41d0-3a5e-4c1b-9d2e-1f0a6b3c5d71", flow.getGuid());

      // as the views call them: a list of ords, and for old records the date as well
      assertTrue(trends.clearAllRecords(List.of(ords(FLOW)), null));
      // The true result of the clear comes before the device has acted, so the test waits for the
      // flow trend to report no samples.
      assertTrue(DeviceFixture.waitFor(() -> samples(fixture).contains("FlowTemperature.out: 0 samples")));
      HashMap<String, Object> halfPastMidnight = new HashMap<>();
      halfPastMidnight.put("$millis", 1767227400000L);
      // The cut-off goes as a "$millis" entry after the ord list, the shape the views pass. The
      // pump trend keeps one sample after this clear.
      assertTrue(trends.clearOldRecords(List.of(ords(PUMP), halfPastMidnight), null));
      assertTrue(DeviceFixture.waitFor(() -> samples(fixture).contains("PumpCommand.out: 1 samples")));

      // disconnected, nothing is sent and the controller keeps its records
      fixture.ext.doDisconnect(null);
      assertFalse(trends.clearAllRecords(List.of(ords(PUMP)), null));
      // A fixed pause gives any request sent by mistake time to reach the device before the sample
      // count is checked again.
      Thread.sleep(300);
      assertTrue(samples(fixture).contains("PumpCommand.out: 1 samples"));
    }
  }

  /**
   * Builds the one-element list of "$ord" maps a view passes, each map pointing into the
   * trendObjectsList slot.
   */
  private static ArrayList<Object> ords(String slotName)
  {
    HashMap<String, Object> ord = new HashMap<>();
    ord.put("$ord", "slot:trendObjectsList/" + slotName);
    ArrayList<Object> ords = new ArrayList<>();
    ords.add(ord);
    return ords;
  }

  private static String samples(DeviceFixture fixture)
  {
    return fixture.device.getApplication().describeTrends();
  }
}
