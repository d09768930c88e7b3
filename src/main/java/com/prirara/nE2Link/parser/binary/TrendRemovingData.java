/*
 * Builds the TrendRemoving payload from trend-removal arguments: the guid, followed by the removal
 * start stamp. A stamp of -1 is passed through unchanged. Any other stamp goes from Unix epoch
 * milliseconds to the local wall-clock time since 1970, in milliseconds multiplied by 10^6.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.datatypes.BInt64;
import com.prirara.nE2Link.trends.BTrendRemovingArgs;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class TrendRemovingData extends AbstractNanoData {
  private TrendRemovingData(SerializableForm serializableForm) {
    super(serializableForm);
  }
  
  public static TrendRemovingData make(BTrendRemovingArgs trendRemovingArgs) {
    // The third constructor argument is null, so this form carries no nested elements.
    SerializableForm serializableForm = new SerializableForm(DataMarker.TrendRemoving, new Object[] {
            trendRemovingArgs.getGuid(),

            // -1 is sent unchanged, any other stamp is converted
            trendRemovingArgs.getStartedStampRemoving() == -1 ? BInt64.make(String.valueOf(-1)) : unixToDotnetEpochMillis(trendRemovingArgs.getStartedStampRemoving())
    }, null);

    return new TrendRemovingData(serializableForm);
  }
  private static BInt64 unixToDotnetEpochMillis(long unixMillis) {
    // The instant is shifted to the system time zone, so the zone offset becomes part of the
    // result; for example, at UTC+1 a stamp of 0 becomes 01:00 local time.
    LocalDateTime ldt = Instant.ofEpochMilli(unixMillis).atZone(ZoneId.systemDefault()).toLocalDateTime();
    // This is simply midnight on 1970-01-01 as a zone-less local time.
    LocalDateTime uldt = LocalDateTime.of(1970, 1, 1, 0, 0, 0).atZone(ZoneId.of("UTC")).toLocalDateTime();
    // Continuing the example, the gap is 3,600,000 ms, which is sent as 3,600,000,000,000.
    Duration d = Duration.between(uldt, ldt);
    // local time since the Unix epoch, in milliseconds scaled by 10^6
    return BInt64.make(String.valueOf(d.toMillis()*1000000));
  }
}
