/*
 * Frozen Niagara enum of per-device restore states, stored by the restore job in a status property
 * on each device. Ordinals 0 to 4 are the idle, in-progress and success states and 5 upwards are
 * failures; the restore task compares an ordinal against 5 to decide whether to set the generic
 * Failed. Idle is the default.
 */
package com.prirara.nE2Link.jobs.restore;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum(
        range = {
                @Range("Idle"),
                @Range("Waiting_for_connection"),
                @Range("Connecting"),
                @Range("Restoring"),
                @Range("Finished_Successfully"),
                @Range("Failed_Authenticating"),
                @Range("Failed_Connecting"),
                @Range("Failed_Minimum_Version"),
                @Range("Failed_Not_allowed"),
                @Range("Failed_OS_Update"),
                @Range("Failed_File_Transfer"),
                @Range("Failed_Remove_Configuration"),
                @Range("Failed")
        },
        defaultValue = "Idle"
)
public final class BRestoreStatusEnum extends BFrozenEnum {

    // Each int must equal the position of its tag in the Range list, since instances are built
    // from these numbers and looked up by them.
    public static final int IDLE = 0;
    public static final int WAITING_FOR_CONNECTION = 1;
    public static final int CONNECTING = 2;
    public static final int RESTORING = 3;
    public static final int FINISHED_SUCCESSFULLY = 4;
    public static final int FAILED_AUTHENTICATING = 5;
    public static final int FAILED_CONNECTING = 6;

    public static final int FAILED_MINIMUM_VERSION = 7;
    public static final int FAILED_NOT_ALLOWED = 8;
    public static final int FAILED_OS_UPDATE = 9;
    public static final int FAILED_FILE_TRANSFER = 10;
    public static final int FAILED_REMOVE_CONFIGURATION = 11;
    public static final int FAILED = 12;



    // Shared singletons; compare by identity or ordinal, since the constructor is private and no
    // other instances exist.
    public static final BRestoreStatusEnum Idle = new BRestoreStatusEnum(IDLE);
    public static final BRestoreStatusEnum Waiting_for_connection = new BRestoreStatusEnum(WAITING_FOR_CONNECTION);
    public static final BRestoreStatusEnum Connecting = new BRestoreStatusEnum(CONNECTING);
    public static final BRestoreStatusEnum Restoring = new BRestoreStatusEnum(RESTORING);
    public static final BRestoreStatusEnum Finished_Successfully = new BRestoreStatusEnum(FINISHED_SUCCESSFULLY);
    public static final BRestoreStatusEnum Failed_Authenticating = new BRestoreStatusEnum(FAILED_AUTHENTICATING);
    public static final BRestoreStatusEnum Failed_Connecting = new BRestoreStatusEnum(FAILED_CONNECTING);

    public static final BRestoreStatusEnum Failed_Minimum_Version = new BRestoreStatusEnum(FAILED_MINIMUM_VERSION);
    public static final BRestoreStatusEnum Failed_Not_allowed = new BRestoreStatusEnum(FAILED_NOT_ALLOWED);
    public static final BRestoreStatusEnum Failed_OS_Update = new BRestoreStatusEnum(FAILED_OS_UPDATE);
    public static final BRestoreStatusEnum Failed_File_Transfer = new BRestoreStatusEnum(FAILED_FILE_TRANSFER);
    public static final BRestoreStatusEnum Failed_Remove_Configuration = new BRestoreStatusEnum(FAILED_REMOVE_CONFIGURATION);
    public static final BRestoreStatusEnum Failed = new BRestoreStatusEnum(FAILED);


    // Looks up the instance for an ordinal through Idle's range, for example make(3) returns
    // Restoring.
    public static BRestoreStatusEnum make(int ordinal) {
        return (BRestoreStatusEnum) Idle.getRange().get(ordinal, false);
    }
    // Looks up the instance by its exact range tag, such as "Failed_OS_Update".
    public static BRestoreStatusEnum make(String tag) {
        return (BRestoreStatusEnum) Idle.getRange().get(tag);
    }

    private BRestoreStatusEnum(int ordinal) { super(ordinal); }
    // Matches the annotation's defaultValue of Idle.
    public static final BRestoreStatusEnum DEFAULT = Idle;
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BRestoreStatusEnum.class);
}
// end BRestoreStatusEnum class
