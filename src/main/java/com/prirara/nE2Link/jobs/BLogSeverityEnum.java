/*
 * Defines the fixed set of log severity levels that a log filter selects by, from Debug at 0 up to
 * Critical at 5, plus All at -1, which is the default. Each level has an int constant and a
 * matching shared instance built from it, and the two make methods map an ordinal or a tag back to
 * a level through the enum's range.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The log severity enumeration. Contains associated string tag for each enumerated range item. BLogSeverityEnum class is used together with
 * {@link BLogFilter}, which defines the log severity filter of a log query.
 */
@NiagaraType
@NiagaraEnum
(         range = {
                      @Range(value = "All",       ordinal = -1),
                      @Range(value = "Debug",     ordinal = 0),
                      @Range(value = "Normal",    ordinal = 1),
                      @Range(value = "Warning",   ordinal = 2),
                      @Range(value = "Important", ordinal = 3),
                      @Range(value = "Error",     ordinal = 4),
                      @Range(value = "Critical",  ordinal = 5)
                   },
        defaultValue = "All"
)
public final class BLogSeverityEnum
      extends BFrozenEnum
{
   // These ordinals must agree with the ordinal of the @Range entry of the same name above; All at
   // -1 lies below every real level.
   public static final int ALL       = -1;
   public static final int DEBUG     = 0;
   public static final int NORMAL    = 1;
   public static final int WARNING   = 2;
   public static final int IMPORTANT = 3;
   public static final int ERROR     = 4;
   public static final int CRITICAL  = 5;

   public static final BLogSeverityEnum All       = new BLogSeverityEnum(ALL);
   public static final BLogSeverityEnum Debug     = new BLogSeverityEnum(DEBUG);
   public static final BLogSeverityEnum Normal    = new BLogSeverityEnum(NORMAL);
   public static final BLogSeverityEnum Warning   = new BLogSeverityEnum(WARNING);
   public static final BLogSeverityEnum Important = new BLogSeverityEnum(IMPORTANT);
   public static final BLogSeverityEnum Error     = new BLogSeverityEnum(ERROR);
   public static final BLogSeverityEnum Critical  = new BLogSeverityEnum(CRITICAL);

   // Both factories look up in the range obtained from All, so make(2) and make("Warning") both
   // resolve to the Warning level.
   public static BLogSeverityEnum make(int ordinal) { return (BLogSeverityEnum)All.getRange().get(ordinal, false); }
   public static BLogSeverityEnum make(String tag) { return (BLogSeverityEnum)All.getRange().get(tag); }

   // Private, so the seven constants above are the only instances this class creates.
   private BLogSeverityEnum(int ordinal) { super(ordinal); }

   // Matches the annotation's defaultValue and the default severity of a log filter.
   public static final BLogSeverityEnum DEFAULT = BLogSeverityEnum.All;

   /*
   ------------------------------------------------------------
     Type
   ------------------------------------------------------------
    */

   /** Get the type. */
   @Override
   public Type getType() { return TYPE; }

   /** Type for BLogSeverityEnum. */
   public static final Type TYPE = Sys.loadType(BLogSeverityEnum.class);


}
