/*
 * Lists the week-of-month choices for a POSIX time zone daylight-saving rule as a Niagara frozen
 * enum. Its ordinals run 1 to 5, lining up with the week field of a POSIX "Mm.w.d" date, where 5
 * means the last occurrence of the weekday in the month. The make factories return the shared
 * constants found through the enum range.
 */
package com.prirara.nE2Link.schedules.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "first",  ordinal = BPosixDstWeekEnum.FIRST),
    @Range(value = "second", ordinal = BPosixDstWeekEnum.SECOND),
    @Range(value = "third",  ordinal = BPosixDstWeekEnum.THIRD),
    @Range(value = "fourth", ordinal = BPosixDstWeekEnum.FOURTH),
    @Range(value = "last",   ordinal = BPosixDstWeekEnum.LAST)
  }
)
/**
 * Enumerate dst week for posix timezone rule
 */
public final class BPosixDstWeekEnum
  extends BFrozenEnum
{
  /**
   * @exclude
   */
  private BPosixDstWeekEnum(int ordinal)
  {
    super(ordinal);
  }

  // Maps a week number to its constant, e.g. make(5) gives last, which stands for the final
  // occurrence rather than a literal fifth week.
  public static BPosixDstWeekEnum make(int ordinal)
  {
    return (BPosixDstWeekEnum)first.getRange().get(ordinal, false);
  }

  public static BPosixDstWeekEnum make(String tag)
  {
    return (BPosixDstWeekEnum)first.getRange().get(tag);
  }

  /** Get the type for this enum */
  @Override
  public Type getType() { return TYPE; }

  // No ordinal 0 is defined, so the first week is numbered 1.
  public static final int FIRST = 1;
  public static final int SECOND = 2;
  public static final int THIRD = 3;
  public static final int FOURTH = 4;
  public static final int LAST = 5;
  
  public static final BPosixDstWeekEnum first = new BPosixDstWeekEnum(FIRST);
  public static final BPosixDstWeekEnum second = new BPosixDstWeekEnum(SECOND);
  public static final BPosixDstWeekEnum third = new BPosixDstWeekEnum(THIRD);
  public static final BPosixDstWeekEnum fourth = new BPosixDstWeekEnum(FOURTH);
  public static final BPosixDstWeekEnum last = new BPosixDstWeekEnum(LAST);

  // The annotation names no defaultValue; this field alone points to first.
  public static final BPosixDstWeekEnum DEFAULT = first;

  /** Get a handle to the Type instance */
  public static final Type TYPE = Sys.loadType(BPosixDstWeekEnum.class);
}
