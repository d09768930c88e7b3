package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Action argument for backup or restore; carries the target file name, whether to take data from
 * the device, and whether to show info.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "backupFile", type = "BString", defaultValue = "BString.DEFAULT"),
        @NiagaraProperty(name = "takeFromDevice", type = "BBoolean", defaultValue = "BBoolean.DEFAULT"),
        @NiagaraProperty(name = "showInfo", type = "BBoolean", defaultValue = "BBoolean.TRUE"),
})
public class BBackupRestoreArgs
        extends BNanoContextArg
{
    //region Property "backupFile"

    /**
     * Slot for the {@code backupFile} property.
     * @see #getBackupFile
     * @see #setBackupFile
     */
    public static final Property backupFile = newProperty(0, BString.DEFAULT, null);

    /**
     * Get the {@code backupFile} property.
     * @see #backupFile
     */
    public String getBackupFile() { return getString(backupFile); }

    /**
     * Set the {@code backupFile} property.
     * @see #backupFile
     */
    public void setBackupFile(String v) { setString(backupFile, v, null); }

    //endregion Property "backupFile"

    //region Property "takeFromDevice"

    /**
     * Slot for the {@code takeFromDevice} property.
     * @see #getTakeFromDevice
     * @see #setTakeFromDevice
     */
    public static final Property takeFromDevice = newProperty(0, BBoolean.DEFAULT.getBoolean(), null);

    /**
     * Get the {@code takeFromDevice} property.
     * @see #takeFromDevice
     */
    public boolean getTakeFromDevice() { return getBoolean(takeFromDevice); }

    /**
     * Set the {@code takeFromDevice} property.
     * @see #takeFromDevice
     */
    public void setTakeFromDevice(boolean v) { setBoolean(takeFromDevice, v, null); }

    //endregion Property "takeFromDevice"

    //region Property "showInfo"

    /**
     * Slot for the {@code showInfo} property.
     * @see #getShowInfo
     * @see #setShowInfo
     */
    public static final Property showInfo = newProperty(0, BBoolean.TRUE.getBoolean(), null);

    /**
     * Get the {@code showInfo} property.
     * @see #showInfo
     */
    public boolean getShowInfo() { return getBoolean(showInfo); }

    /**
     * Set the {@code showInfo} property.
     * @see #showInfo
     */
    public void setShowInfo(boolean v) { setBoolean(showInfo, v, null); }

    //endregion Property "showInfo"

    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BBackupRestoreArgs.class);

    //endregion Type

    //region Constructors
    public BBackupRestoreArgs()
    {
    }

    // Delegates with a null context, so no call context facets are copied.
    public BBackupRestoreArgs(String backupFile, boolean takeFromDevice)
    {
        this(backupFile, takeFromDevice, null);
    }

    // Uses an empty backup file name; only takeFromDevice is set.
    public BBackupRestoreArgs(boolean takeFromDevice)
    {
        this("", takeFromDevice, null);
    }

    // showInfo is not set here and keeps its default of true.
    public BBackupRestoreArgs(String backupFile, boolean takeFromDevice, Context callContext)
    {
        super();
        this.setBackupFile(backupFile);
        this.setTakeFromDevice(takeFromDevice);

        // A null context is allowed and simply leaves the call context unset.
        if (callContext != null)
            setCallContext(callContext.getFacets());
    }

    // Only overload that sets showInfo explicitly.
    public BBackupRestoreArgs(String backupFile, boolean takeFromDevice, boolean showInfo, Context callContext)
    {
        super();
        this.setBackupFile(backupFile);
        this.setTakeFromDevice(takeFromDevice);
        this.setShowInfo(showInfo);

        if (callContext != null)
            setCallContext(callContext.getFacets());
    }
    //endregion Constructors


}
