// Stand-in for the host framework's javax.baja.timezone.BTimeZone (the host is not part of this repository).
package javax.baja.timezone;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.zone.ZoneOffsetTransitionRule;
import java.time.zone.ZoneRules;
import java.time.zone.ZoneRulesProvider;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A time zone, backed by a java.time zone; encoded as its id ("Europe/Berlin"). */
public final class BTimeZone
  extends BSimple
  implements BIDataValue
{
  /** The zone of the given id, or null for an unknown id. */
  public static BTimeZone getTimeZone(String id)
  {
    return TimeZoneDatabase.getTimeZone(id);
  }

  BTimeZone(ZoneId zoneId)
  {
    this.zoneId = zoneId;
  }

  public String getId()
  {
    return zoneId.getId();
  }

  /** The standard (not daylight) offset from UTC in milliseconds, as of now. */
  public int getUtcOffset()
  {
    return rules().getStandardOffset(Instant.now()).getTotalSeconds() * 1000;
  }

  /** The whole offset from UTC (daylight time included) at the given time, in milliseconds. */
  public int getCurrentUtcOffset(long millis)
  {
    return rules().getOffset(Instant.ofEpochMilli(millis)).getTotalSeconds() * 1000;
  }

  /** How much daylight saving time moves the clock, in milliseconds; 0 without daylight time. */
  public int getDaylightAdjustment()
  {
    ZoneOffsetTransitionRule start = transitionRule(true);
    if (start == null)
    {
      return 0;
    }
    return (start.getOffsetAfter().getTotalSeconds() - start.getOffsetBefore().getTotalSeconds()) * 1000;
  }

  /** The yearly rule that starts daylight time, or null if the zone has none. */
  public DstRule getDaylightStartRule()
  {
    ZoneOffsetTransitionRule rule = transitionRule(true);
    return rule == null ? null : DstRule.make(rule);
  }

  /** The yearly rule that ends daylight time, or null if the zone has none. */
  public DstRule getDaylightEndRule()
  {
    ZoneOffsetTransitionRule rule = transitionRule(false);
    return rule == null ? null : DstRule.make(rule);
  }

  /** True if java.time knows the zone: a tz database region or a fixed offset. */
  public boolean isJavaTimeZone()
  {
    return ZoneRulesProvider.getAvailableZoneIds().contains(getId()) || zoneId instanceof ZoneOffset;
  }

  /** True if the zone's rules come from the tz database (a region id, not a fixed offset). */
  public boolean tzSupport()
  {
    return ZoneRulesProvider.getAvailableZoneIds().contains(getId());
  }

  /** The long name, e.g. "Central European Summer Time" when inDaylightTime. */
  public String getDisplayName(boolean inDaylightTime, Context context)
  {
    return TimeZone.getTimeZone(zoneId).getDisplayName(inDaylightTime, TimeZone.LONG, locale(context));
  }

  /** The abbreviation, e.g. "CET" or "CEST". */
  public String getShortDisplayName(boolean inDaylightTime, Context context)
  {
    return TimeZone.getTimeZone(zoneId).getDisplayName(inDaylightTime, TimeZone.SHORT, locale(context));
  }

  private static Locale locale(Context context)
  {
    String tag = Context.getLanguageTag(context);
    return tag == null || tag.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(tag);
  }

  private ZoneRules rules()
  {
    return zoneId.getRules();
  }

  /** The current yearly daylight start (or end) rule; null for a zone without daylight time. */
  private ZoneOffsetTransitionRule transitionRule(boolean start)
  {
    List<ZoneOffsetTransitionRule> transitionRules = rules().getTransitionRules();
    for (ZoneOffsetTransitionRule rule : transitionRules)
    {
      boolean forward = rule.getOffsetAfter().getTotalSeconds() > rule.getOffsetBefore().getTotalSeconds();
      if (forward == start)
      {
        return rule;
      }
    }
    return null;
  }

  @Override
  public String encodeToString()
  {
    return getId();
  }

  @Override
  public BObject decodeFromString(String text)
    throws IOException
  {
    BTimeZone zone = getTimeZone(text.trim());
    if (zone == null)
    {
      throw new IOException("Unknown time zone: " + text);
    }
    return zone;
  }

  @Override
  public int hashCode()
  {
    return zoneId.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BTimeZone && ((BTimeZone)other).zoneId.equals(zoneId);
  }

  private final ZoneId zoneId;

  public static final BTimeZone UTC = new BTimeZone(ZoneId.of("UTC"));
  /** The zone of this runtime. */
  public static final BTimeZone DEFAULT = new BTimeZone(ZoneId.systemDefault());

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeZone.class);
}
