/*
 * Carries a schedule change as an event argument: the changed schedule's persistent id and its
 * schedule data, both kept as properties of the argument. The defaults are a zero id and a new
 * BNanoSchedule.
 */
package com.prirara.nE2Link.actions;

import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.schedules.BNanoSchedule;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BAbstractSchedule;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The flags in each annotation must match the first argument of the matching newProperty call
 * below.
 */
@NiagaraType
@NiagaraProperties({@NiagaraProperty(name = "persistentId", type = "BUInt64", defaultValue = "BUInt64.ZERO", flags = 1),
        @NiagaraProperty(name = "schedule", type = "BAbstractSchedule", defaultValue = "new BNanoSchedule()")})
public class BNanoScheduleChangedArg extends BNanoContextArg {

    /*-
     BNanoScheduleChangedArg
     The persistent id of the changed schedule.
     */
    public static final Property persistentId = newProperty(1, BUInt64.ZERO,null);

    public BUInt64 getPersistentId() { return (BUInt64)get(persistentId); }
    public void setPersistentId(BUInt64 v) { set(persistentId, v, null); }

    /*-
     BNanoScheduleChangedArg
     The {@link BAbstractSchedule} data.
     */
    public static final Property schedule = newProperty(0, new BNanoSchedule(),null);

    // Typed as BAbstractSchedule, so any schedule kind fits, not only the BNanoSchedule default.
    public BAbstractSchedule getSchedule() { return (BAbstractSchedule)get(schedule); }
    public void setSchedule(BAbstractSchedule v) { set(schedule, v, null); }

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BNanoScheduleChangedArg.class);

    //endregion Type

    public BNanoScheduleChangedArg() {
    }

    // Both values are stored as passed; unlike the other argument types here, no call context is
    // taken.
    public BNanoScheduleChangedArg(BUInt64 persistentId, BAbstractSchedule schedule) {
        this.setPersistentId(persistentId);
        this.setSchedule(schedule);
    }
}
