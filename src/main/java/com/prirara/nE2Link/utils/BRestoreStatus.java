/*
 * Defines the five fixed states of a restore as a frozen Niagara enum, with ordinals 0 to 4 and
 * none as the default.
 */
package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Status of a restore process.
 */
@NiagaraType
@NiagaraEnum(
   range = {
       @Range(value="none", ordinal=0),
       @Range(value="inProgress", ordinal=1),
       @Range(value="couldNotStart", ordinal=2),
       @Range(value="disconnected", ordinal=3),
       @Range(value="error", ordinal=4),
   },
   defaultValue = "none"
)
public final class BRestoreStatus
  extends BFrozenEnum
{
  public static final int NONE = 0;
  public static final int IN_PROGRESS = 1;
  public static final int COULD_NOT_START = 2;
  public static final int DISCONNECTED = 3;
  public static final int ERROR = 4;

  // The constructor is private, so these five are the only instances, and each ordinal matches the
  // @Range entry of the same name.
  public static final BRestoreStatus none = new BRestoreStatus(NONE);
  public static final BRestoreStatus inProgress = new BRestoreStatus(IN_PROGRESS);
  public static final BRestoreStatus couldNotStart = new BRestoreStatus(COULD_NOT_START);
  public static final BRestoreStatus disconnected = new BRestoreStatus(DISCONNECTED);
  public static final BRestoreStatus error = new BRestoreStatus(ERROR);

  // Looks up the constant for an ordinal through the range of none; the cast relies on that range
  // holding only this type's constants.
  public static BRestoreStatus make(int ordinal)
  {
    return (BRestoreStatus)none.getRange().get(ordinal, false);
  }

  // Looks up by tag, such as "inProgress".
  public static BRestoreStatus make(String tag)
  {
    return (BRestoreStatus)none.getRange().get(tag);
  }

  private BRestoreStatus(int ordinal)
  {
    super(ordinal);
  }

  public static final BRestoreStatus DEFAULT = none;

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BRestoreStatus.class);


}
