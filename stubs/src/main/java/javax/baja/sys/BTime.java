// Stand-in for the host framework's javax.baja.sys.BTime (the host is not part of this repository).
package javax.baja.sys;

import javax.baja.data.BIDataValue;

/** An immutable time of day, to the millisecond; its string form is "HH:mm:ss.SSS". */
public final class BTime
  extends BSimple
  implements BIDataValue
{
  public static final BTime MIDNIGHT = new BTime(0);
  public static final BTime DEFAULT = MIDNIGHT;

  public static BTime make(int hour, int minute, int second)
  {
    return make(hour, minute, second, 0);
  }

  public static BTime make(int hour, int minute, int second, int millisecond)
  {
    return new BTime(((hour * 60L + minute) * 60L + second) * 1000L + millisecond);
  }

  /** The time of day that far after midnight (wrapping at a day). */
  public static BTime make(BRelTime sinceMidnight)
  {
    return new BTime(Math.floorMod(sinceMidnight.getMillis(), 86400000L));
  }

  private BTime(long millisOfDay) { this.millisOfDay = millisOfDay; }

  public int getHour() { return (int)(millisOfDay / 3600000L); }

  public int getMinute() { return (int)(millisOfDay / 60000L % 60); }

  public int getSecond() { return (int)(millisOfDay / 1000L % 60); }

  public int getMillisecond() { return (int)(millisOfDay % 1000); }

  /** Milliseconds since midnight. */
  public long getTimeOfDayMillis() { return millisOfDay; }

  /** The time of day that much later (wrapping at midnight). */
  public BTime add(BRelTime time) { return new BTime(Math.floorMod(millisOfDay + time.getMillis(), 86400000L)); }

  public boolean isBefore(BTime other) { return millisOfDay < other.millisOfDay; }

  public boolean isAfter(BTime other) { return millisOfDay > other.millisOfDay; }

  @Override
  public int hashCode() { return Long.hashCode(millisOfDay); }

  @Override
  public boolean equals(Object other) { return other instanceof BTime && ((BTime)other).millisOfDay == millisOfDay; }

  @Override
  public String encodeToString()
  {
    return String.format("%02d:%02d:%02d.%03d", getHour(), getMinute(), getSecond(), getMillisecond());
  }

  @Override
  public BObject decodeFromString(String s)
  {
    String[] parts = s.trim().split("[:.]");
    return make(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
      parts.length > 3 ? Integer.parseInt(parts[3]) : 0);
  }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTime.class);

  private final long millisOfDay;
}
