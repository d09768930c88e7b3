package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Display mode enum: Developer (ordinal -1) or Standard (ordinal 0).
 */
@NiagaraType
@NiagaraEnum(
   range = {
     @Range(value = "Developer", ordinal = -1),
     @Range(value = "Standard", ordinal = 0)
   },
   defaultValue = "Standard"
)
public final class BDisplayModeEnum
  extends BFrozenEnum
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDisplayModeEnum.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  /**
   * public constants for use as source code identifiers.
   */
  public static final int DEVELOPER = -1, 
                          STANDARD   = 0;
  
  /**
   * public constants for use as source code identifiers.
   */
  public static final BDisplayModeEnum 
    Developer                = new BDisplayModeEnum(DEVELOPER),
    Standard                 = new BDisplayModeEnum(STANDARD);
  
 /**
  * Construct the enum using the specified value.
  */
  private BDisplayModeEnum(int ordinal)
  {
    // Ordinals are fixed at -1 and 0; any other value passed here would not match the declared
    // range.
    super(ordinal);
  }

  /**
   * Factory used for deserialization.
   */
  public static BDisplayModeEnum make(int ordinal)
  {
    // Passing false returns null instead of throwing for an ordinal outside the range, so callers
    // must handle a null result.
    return (BDisplayModeEnum)Developer.getRange().get(ordinal, false);
  }

  /**
   * Factory used for parsing and serialization.
   */
  public static BDisplayModeEnum make(String tag)
  {
    // Unlike the ordinal factory, an unknown tag is left to the range's own lookup rules rather
    // than given a null fallback.
    return (BDisplayModeEnum)Developer.getRange().get(tag);
  }  
    
  // Matches the annotation default, so a freshly created property of this type shows Standard.
  public static final BDisplayModeEnum DEFAULT = Standard;

}
