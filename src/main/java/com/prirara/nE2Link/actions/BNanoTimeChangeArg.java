package com.prirara.nE2Link.actions;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Action argument carrying a target time, a timezone name and a restart flag; the Niagara
 * annotations must stay in step with the slot code below.
 */
@NiagaraType
@NiagaraProperties({
        // Defaults are BAbsTime.NULL, an empty timezone string and false, so a no-arg instance
        // asks for no concrete time until set.
        @NiagaraProperty(
                name = "desiredTime",
                type = "BAbsTime",
                defaultValue = "BAbsTime.NULL"
        ),
        @NiagaraProperty(
                name = "desiredTimezone",
                type = "BString",
                defaultValue = "BString.DEFAULT"
        ),
        @NiagaraProperty(
                name = "restartDevice",
                type = "BBoolean",
                defaultValue = "BBoolean.DEFAULT"
        )
})
public class BNanoTimeChangeArg
        extends BNanoContextArg
{
    // region Property "desiredTime"

    /**
     * Slot for the {@code desiredTime} property.
     * @see #getDesiredTime
     * @see #setDesiredTime
     */
    public static final Property desiredTime = newProperty(0, BAbsTime.NULL, null);

    /**
     * Get the {@code desiredTime} property.
     * @see #desiredTime
     */
    public BAbsTime getDesiredTime() { return (BAbsTime)get(desiredTime); }

    /**
     * Set the {@code desiredTime} property.
     * @see #desiredTime
     */
    public void setDesiredTime(BAbsTime v) { set(desiredTime, v, null); }

    //endregion Property "desiredTime"

    // region Property "desiredTimezone"

    /**
     * Slot for the {@code desiredTimezone} property.
     * @see #getDesiredTimezone
     * @see #setDesiredTimezone
     */
    public static final Property desiredTimezone = newProperty(0, BString.DEFAULT, null);

    /**
     * Get the {@code desiredTimezone} property.
     * @see #desiredTimezone
     */
    public String getDesiredTimezone() { return getString(desiredTimezone); }

    /**
     * Set the {@code desiredTimezone} property.
     * @see #desiredTimezone
     */
    public void setDesiredTimezone(String v) { setString(desiredTimezone, v, null); }

    //endregion Property "desiredTimezone"

    // region Property "restartDevice"

    /**
     * Slot for the {@code restartDevice} property.
     * @see #getRestartDevice
     * @see #setRestartDevice
     */
    public static final Property restartDevice = newProperty(0, BBoolean.DEFAULT.getBoolean(), null);

    /**
     * Get the {@code restartDevice} property.
     * @see #restartDevice
     */
    public boolean getRestartDevice() { return getBoolean(restartDevice); }

    /**
     * Set the {@code restartDevice} property.
     * @see #restartDevice
     */
    public void setRestartDevice(boolean v) { setBoolean(restartDevice, v, null); }

    //endregion Property "restartDevice"

    // region Type

    @Override
    public Type getType() { return TYPE; }
    // TYPE is loaded from the class at class-init time; getType must return this same instance for
    // the framework to resolve the slots.
    public static final Type TYPE = Sys.loadType(BNanoTimeChangeArg.class);

    //endregion Type

    // region Constructor
    // Must have a public no args constructor!
    public BNanoTimeChangeArg()
    {
        // The framework creates instances reflectively through this no-arg constructor, so it must
        // stay public.
        super();
    }


    // Convenience constructor; the values go through the setters, so they become property values
    // rather than plain fields.
    public BNanoTimeChangeArg(BAbsTime time, String timezone, boolean restartDevice)
    {
        // Call super class constructor to initialize it properly first.
        super();
        // Set all initial Property values.
        this.setDesiredTime(time);
        // The timezone is stored as a plain string; nothing here checks that it names a real zone.
        this.setDesiredTimezone(timezone);
        // The parameter shadows the static slot of the same name, which is why the setter is
        // called rather than the slot being referenced.
        this.setRestartDevice(restartDevice);
    }

    //endregion Constructor
}
