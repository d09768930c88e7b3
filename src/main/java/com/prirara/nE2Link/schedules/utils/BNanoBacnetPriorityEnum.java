/*
 * Defines the sixteen BACnet command priorities as a Niagara frozen enum whose ordinals equal the
 * priority numbers, so ordinal 8 is prio_8 and there is no ordinal 0. The annotation ties each tag
 * to an int constant. The static instances carry the same numbers. Both make factories look up
 * existing constants through the enum range rather than creating objects. DEFAULT and the
 * annotation's defaultValue both name prio_16, the lowest BACnet priority.
 */
package com.prirara.nE2Link.schedules.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Each Range pairs a tag with an int constant declared below, so changing a constant alters lookup
 * by number as well as the stored ordinal.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "prio_1",  ordinal = BNanoBacnetPriorityEnum.PRIO_1),
    @Range(value = "prio_2",  ordinal = BNanoBacnetPriorityEnum.PRIO_2),
    @Range(value = "prio_3",  ordinal = BNanoBacnetPriorityEnum.PRIO_3),
    @Range(value = "prio_4",  ordinal = BNanoBacnetPriorityEnum.PRIO_4),
    @Range(value = "prio_5",  ordinal = BNanoBacnetPriorityEnum.PRIO_5),
    @Range(value = "prio_6",  ordinal = BNanoBacnetPriorityEnum.PRIO_6),
    @Range(value = "prio_7",  ordinal = BNanoBacnetPriorityEnum.PRIO_7),
    @Range(value = "prio_8",  ordinal = BNanoBacnetPriorityEnum.PRIO_8),
    @Range(value = "prio_9",  ordinal = BNanoBacnetPriorityEnum.PRIO_9),
    @Range(value = "prio_10", ordinal = BNanoBacnetPriorityEnum.PRIO_10),
    @Range(value = "prio_11", ordinal = BNanoBacnetPriorityEnum.PRIO_11),
    @Range(value = "prio_12", ordinal = BNanoBacnetPriorityEnum.PRIO_12),
    @Range(value = "prio_13", ordinal = BNanoBacnetPriorityEnum.PRIO_13),
    @Range(value = "prio_14", ordinal = BNanoBacnetPriorityEnum.PRIO_14),
    @Range(value = "prio_15", ordinal = BNanoBacnetPriorityEnum.PRIO_15),
    @Range(value = "prio_16", ordinal = BNanoBacnetPriorityEnum.PRIO_16)
  },
  defaultValue = "prio_16"
)
/**
 * BACnet priority levels 1 to 16
 */
public final class BNanoBacnetPriorityEnum
  extends BFrozenEnum
{
  /**
   * @exclude
   */
  private BNanoBacnetPriorityEnum(int ordinal)
  {
    // Only the static fields of this class call this private constructor, which keeps the
    // instances fixed at the sixteen declared constants.
    super(ordinal);
  }

  // Converts a priority number into its shared constant, e.g. make(3) gives prio_3; numbers
  // outside 1 to 16 are not in the range.
  public static BNanoBacnetPriorityEnum make(int ordinal)
  {
    // prio_1 serves only to reach the range shared by the whole type, and the cast is needed
    // because the range returns the general enum type.
    return (BNanoBacnetPriorityEnum)prio_1.getRange().get(ordinal, false);
  }

  // Converts a tag such as "prio_12" into its constant; the tag must match the annotation's value
  // strings exactly, so "12" or "PRIO_12" are not tags of this range.
  public static BNanoBacnetPriorityEnum make(String tag)
  {
    return (BNanoBacnetPriorityEnum)prio_1.getRange().get(tag);
  }

  /** Get the type for this enum */
  @Override
  public Type getType() { return TYPE; }

  // Priority numbers used as ordinals; in BACnet 1 is the highest priority and 16 the lowest.
  public static final int PRIO_1 = 1;
  public static final int PRIO_2 = 2;
  public static final int PRIO_3 = 3;
  public static final int PRIO_4 = 4;
  public static final int PRIO_5 = 5;
  public static final int PRIO_6 = 6;
  public static final int PRIO_7 = 7;
  public static final int PRIO_8 = 8;
  public static final int PRIO_9 = 9;
  public static final int PRIO_10 = 10;
  public static final int PRIO_11 = 11;
  public static final int PRIO_12 = 12;
  public static final int PRIO_13 = 13;
  public static final int PRIO_14 = 14;
  public static final int PRIO_15 = 15;
  public static final int PRIO_16 = 16;
  
  public static final BNanoBacnetPriorityEnum prio_1 = new BNanoBacnetPriorityEnum(PRIO_1);
  public static final BNanoBacnetPriorityEnum prio_2 = new BNanoBacnetPriorityEnum(PRIO_2);
  public static final BNanoBacnetPriorityEnum prio_3 = new BNanoBacnetPriorityEnum(PRIO_3);
  public static final BNanoBacnetPriorityEnum prio_4 = new BNanoBacnetPriorityEnum(PRIO_4);
  public static final BNanoBacnetPriorityEnum prio_5 = new BNanoBacnetPriorityEnum(PRIO_5);
  public static final BNanoBacnetPriorityEnum prio_6 = new BNanoBacnetPriorityEnum(PRIO_6);
  public static final BNanoBacnetPriorityEnum prio_7 = new BNanoBacnetPriorityEnum(PRIO_7);
  public static final BNanoBacnetPriorityEnum prio_8 = new BNanoBacnetPriorityEnum(PRIO_8);
  public static final BNanoBacnetPriorityEnum prio_9 = new BNanoBacnetPriorityEnum(PRIO_9);
  public static final BNanoBacnetPriorityEnum prio_10 = new BNanoBacnetPriorityEnum(PRIO_10);
  public static final BNanoBacnetPriorityEnum prio_11 = new BNanoBacnetPriorityEnum(PRIO_11);
  public static final BNanoBacnetPriorityEnum prio_12 = new BNanoBacnetPriorityEnum(PRIO_12);
  public static final BNanoBacnetPriorityEnum prio_13 = new BNanoBacnetPriorityEnum(PRIO_13);
  public static final BNanoBacnetPriorityEnum prio_14 = new BNanoBacnetPriorityEnum(PRIO_14);
  public static final BNanoBacnetPriorityEnum prio_15 = new BNanoBacnetPriorityEnum(PRIO_15);
  public static final BNanoBacnetPriorityEnum prio_16 = new BNanoBacnetPriorityEnum(PRIO_16);

  public static final BNanoBacnetPriorityEnum DEFAULT = prio_16;

  /** Get a handle to the Type instance */
  public static final Type TYPE = Sys.loadType(BNanoBacnetPriorityEnum.class);
}
