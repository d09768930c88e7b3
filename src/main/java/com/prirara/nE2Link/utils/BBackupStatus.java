package com.prirara.nE2Link.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Backup status enum.
 */

@NiagaraType
@NiagaraEnum(
        range = {
                @Range(ordinal = 0, value = "none"),
                @Range(ordinal = 1, value = "inProgress"),
                @Range(ordinal = 2, value = "couldNotStart"),
                @Range(ordinal = 3, value = "disconnected"),
                @Range(ordinal = 4, value = "error")
        },
        defaultValue = "none"
)
public final class BBackupStatus
extends BFrozenEnum {
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  /**
   * Ordinal for "none"
   * @see #none
   */
  public static final int NONE = 0;

  /**
   * Ordinal for "inProgress"
   * @see #inProgress
   */
  public static final int IN_PROGRESS = 1;

  /**
   * Ordinal for "couldNotStart"
   * @see #couldNotStart
   */
  public static final int COULD_NOT_START = 2;

  /**
   * Ordinal for "disconnected"
   * @see #disconnected
   */
  public static final int DISCONNECTED = 3;

  /**
   * Ordinal for "error"
   * @see #error
   */
  public static final int ERROR = 4;

  /**
   * none.
   * @see #NONE
   */
  public static final BBackupStatus none = new BBackupStatus(NONE);

  /**
   * inProgress.
   * @see #IN_PROGRESS
   */
  public static final BBackupStatus inProgress = new BBackupStatus(IN_PROGRESS);

  /**
   * couldNotStart.
   * @see #COULD_NOT_START
   */
  public static final BBackupStatus couldNotStart = new BBackupStatus(COULD_NOT_START);

  /**
   * disconnected.
   * @see #DISCONNECTED
   */
  public static final BBackupStatus disconnected = new BBackupStatus(DISCONNECTED);

  /**
   * error.
   * @see #ERROR
   */
  public static final BBackupStatus error = new BBackupStatus(ERROR);

  /** Factory method with ordinal. */
  public static BBackupStatus make(int ordinal) {
    // Ordinals 0 to 4 are looked up in the range of none, which holds all five values. These
    // ordinals differ from BackupRestoreManager.BackupStatus, where 0 is OK.
    return (BBackupStatus)none.getRange().get(ordinal, false);
  }

  /** Factory method with tag. */
  public static BBackupStatus make(String tag) {
    // The tag is the @Range value, such as "inProgress", not the constant name IN_PROGRESS.
    return (BBackupStatus)none.getRange().get(tag);
  }

  /** Private constructor. */
  private BBackupStatus(int ordinal) {
    super(ordinal);
  }

  // The default is ordinal 0, so an unset status reads as none.
  public static final BBackupStatus DEFAULT = none;

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupStatus.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
