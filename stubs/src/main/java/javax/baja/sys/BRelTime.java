// Stand-in for the host framework's javax.baja.sys.BRelTime (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An immutable duration in milliseconds; its string form is the number of milliseconds. */
public final class BRelTime
  extends BSimple
  implements Comparable<BRelTime>, BIDataValue
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final BRelTime SECOND = new BRelTime(1000);

  public static BRelTime make(long millis) { return millis == 0 ? DEFAULT : new BRelTime(millis); }

  public static BRelTime make(int days, int hours, int minutes, int seconds)
  {
    return make((((days * 24L + hours) * 60L + minutes) * 60L + seconds) * 1000L);
  }

  public static BRelTime makeSeconds(int seconds) { return make(seconds * 1000L); }

  public static BRelTime makeMinutes(int minutes) { return make(minutes * 60000L); }

  public static BRelTime makeHours(int hours) { return make(hours * 3600000L); }

  public static BRelTime makeDays(int days) { return make(days * 86400000L); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public int getSeconds() { return (int)(millis / 1000L); }

  /** The hours within a day (0 to 23). */
  public int getHoursPart() { return (int)(Math.abs(millis) / 3600000L % 24); }

  public int getMinutesPart() { return (int)(Math.abs(millis) / 60000L % 60); }

  public int getSecondsPart() { return (int)(Math.abs(millis) / 1000L % 60); }

  @Override
  public int compareTo(BRelTime other) { return Long.compare(millis, other.millis); }

  public BRelTime abs() { return millis < 0 ? make(-millis) : this; }

  @Override
  public int hashCode() { return Long.hashCode(millis); }

  @Override
  public boolean equals(Object other) { return other instanceof BRelTime && ((BRelTime)other).millis == millis; }

  @Override
  public String encodeToString() { return String.valueOf(millis); }

  @Override
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  @Override
  public String toString() { return millis + "ms"; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTime.class);

  private final long millis;
}
