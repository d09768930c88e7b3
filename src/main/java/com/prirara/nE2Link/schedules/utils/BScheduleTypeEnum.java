/*
 * Names the kind of value a schedule holds, analog, binary or multistate, as a Niagara frozen
 * enum. Unlike the priority and DST week enums, its ordinals start at 0, so make(0) gives analog
 * and make(2) gives multistate. Both factories resolve through the range of the analog constant.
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
    @Range(value = "analog",     ordinal = BScheduleTypeEnum.ANALOG),
    @Range(value = "binary",     ordinal = BScheduleTypeEnum.BINARY),
    @Range(value = "multistate", ordinal = BScheduleTypeEnum.MULTISTATE)
  },
  defaultValue = "analog"
)
/**
 * Schedule value type: analog, binary or multistate
 */
public final class BScheduleTypeEnum
  extends BFrozenEnum
{
  /**
   * @exclude
   */
  private BScheduleTypeEnum(int ordinal)
  {
    super(ordinal);
  }

  public static BScheduleTypeEnum make(int ordinal)
  {
    return (BScheduleTypeEnum)analog.getRange().get(ordinal, false);
  }

  public static BScheduleTypeEnum make(String tag)
  {
    return (BScheduleTypeEnum)analog.getRange().get(tag);
  }

  /** Get the type for this enum */
  @Override
  public Type getType() { return TYPE; }

  // These ordinals must stay in step with the Range entries above, since the annotation reads them
  // for lookup by number.
  public static final int ANALOG = 0;
  public static final int BINARY = 1;
  public static final int MULTISTATE = 2;
  
  public static final BScheduleTypeEnum analog = new BScheduleTypeEnum(ANALOG);
  public static final BScheduleTypeEnum binary = new BScheduleTypeEnum(BINARY);
  public static final BScheduleTypeEnum multistate = new BScheduleTypeEnum(MULTISTATE);

  // Same constant as the annotation's defaultValue.
  public static final BScheduleTypeEnum DEFAULT = analog;

  /** Get a handle to the Type instance */
  public static final Type TYPE = Sys.loadType(BScheduleTypeEnum.class);
}
