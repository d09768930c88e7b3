/*
 * Defines the fixed set of per-device backup states (Idle, four in-progress stages, one success
 * and six failure kinds), each a singleton built from an ordinal constant and looked up by ordinal
 * or by tag.
 */
package com.prirara.nE2Link.jobs.backup;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBackupStatusEnum defines the possible statuses of a Backup Job for a specific Nanosystem.
 *
 * @category Enum
 * @see com.prirara.nE2Link.jobs.backup.BNanoBackupJob
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range("Idle"),
    @Range("Waiting_for_connection"),
    @Range("Connecting"),
    @Range("Creating_Backup"),
    @Range("Downloading_Backup"),
    @Range("Finished_Successfully"),
    @Range("Failed_Authenticating"),
    @Range("Failed_Connecting"),
    @Range("Failed_Loading_Application"),
    @Range("Failed_Backup"),
    @Range("Failed_Downloading_File"),
    @Range("Failed")
  },
  defaultValue = "Idle"
)
public final class BBackupStatusEnum extends BFrozenEnum
{

//region Range

  public static final int IDLE = 0;
  // Each ordinal is the position of its tag in the annotation's range list, so Idle is 0 and
  // Failed is 11; changing one list without the other would map tags to the wrong states.
  public static final int WAITING_FOR_CONNECTION = 1;
  public static final int CONNECTING = 2;
  public static final int CREATING_BACKUP = 3;
  public static final int DOWNLOADING_BACKUP = 4;
  public static final int FINISHED_SUCCESSFULLY = 5;
  public static final int FAILED_AUTHENTICATING = 6;
  public static final int FAILED_CONNECTING = 7;
  public static final int FAILED_LOADING_APPLICATION = 8;
  public static final int FAILED_BACKUP = 9;
  public static final int FAILED_DOWNLOADING_FILE = 10;
  public static final int FAILED = 11;

  // The constructor is private, so these twelve are the only instances this class creates.
  public static final BBackupStatusEnum
    Idle                     = new BBackupStatusEnum(IDLE),
    Waiting_for_connection   = new BBackupStatusEnum(WAITING_FOR_CONNECTION),
    Connecting               = new BBackupStatusEnum(CONNECTING),
    Creating_Backup          = new BBackupStatusEnum(CREATING_BACKUP),
    Downloading_Backup       = new BBackupStatusEnum(DOWNLOADING_BACKUP),
    Finished_Successfully    = new BBackupStatusEnum(FINISHED_SUCCESSFULLY),
    Failed_Authenticating    = new BBackupStatusEnum(FAILED_AUTHENTICATING),
    Failed_Connecting        = new BBackupStatusEnum(FAILED_CONNECTING),
    Failed_Loading_Application = new BBackupStatusEnum(FAILED_LOADING_APPLICATION),
    Failed_Backup            = new BBackupStatusEnum(FAILED_BACKUP),
    Failed_Downloading_File  = new BBackupStatusEnum(FAILED_DOWNLOADING_FILE),
    Failed                   = new BBackupStatusEnum(FAILED);

  public static BBackupStatusEnum make(int ordinal)
  {
    // Idle serves only as a handle to reach the type's range, which resolves the ordinal to its
    // state.
    return (BBackupStatusEnum)Idle.getRange().get(ordinal, false);
  }

  public static BBackupStatusEnum make(String tag)
  {
    // The tag must match a range name exactly as written, such as "Creating_Backup".
    return (BBackupStatusEnum)Idle.getRange().get(tag);
  }

  private BBackupStatusEnum(int ordinal)
  {
    super(ordinal);
  }

  // Matches the annotation's defaultValue, so a fresh status starts as Idle.
  public static final BBackupStatusEnum DEFAULT = Idle;

//endregion Range

//region Type

  @Override
  public Type getType()
  {
    return TYPE;
  }

  // Loaded once per class and returned by getType for every instance.
  public static final Type TYPE = Sys.loadType(BBackupStatusEnum.class);

//endregion Type
}
