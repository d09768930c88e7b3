/*
 * Wraps a Niagara calendar schedule so it can serve as an ICalendar. It carries a day list plus
 * active, enabled and overridden flags, which only the four-argument constructor sets, and a
 * special-events list built from an array. The value-restriction constructor adds a dynamic range
 * slot named by the range's id. When that slot is named labels, started and changed turn it into
 * boolean facets merged into the component's facets. While started, the component subscribes to
 * its parent, and stopped drops every subscription.
 */
package com.prirara.nE2Link.schedules;

import com.prirara.ifnetclient.model.scheduleLogic.ICalendar;
import com.prirara.ifnetclient.model.scheduleLogic.ISchedule;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.schedule.BCalendarSchedule;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoCalendar
        extends BCalendarSchedule
        implements ICalendar {
    /*+ ------------ BEGIN GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Type
    ////////////////////////////////////////////////////////////////
    
    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BNanoCalendar.class);

/*+ ------------ END GENERATED CODE ------------ +*/

private ISchedule[] days;
private boolean isActive;
private boolean isEnabled;
private boolean isOverridden;
/**
 * Starts as an empty list, but the value-restriction constructor replaces it and can leave it
 * null.
 */
private List<ISchedule> specialEventsList = new ArrayList<>();
    public Class                outputType;

    public BNanoCalendar()
    {
        super();
    }

    /**
     * A null special-events array leaves the list null; any other array becomes a fixed-size view
     * backed by that array, so later writes to the array show through and add or remove on the
     * list throw.
     */
    public BNanoCalendar(Class withOutputType,
                           ISchedule[] withSpecialEvents,
                           BDynamicChoiceRange valueRestrictions
                           )
    {
        // attributes
        outputType = withOutputType;

        // events
        specialEventsList = null == withSpecialEvents ? null :
                null != Arrays.asList(withSpecialEvents) ? Arrays.asList(withSpecialEvents) : new ArrayList<ISchedule>();

        // ranges
        if ( null != valueRestrictions && ! valueRestrictions.getId().isEmpty()) {
            // The range becomes a dynamic slot named by its id, carrying the range's own flags and
            // facets that tag it as a boolean range shown as a subform; an empty id skips the add.
            add(valueRestrictions.getId(),
                    valueRestrictions,
                    valueRestrictions.getFlags(),
                    BFacets.make(BFacets.make("nano_type", "booleanRange"), BFacets.make("rangeAsSubform", true)),
                    Context.decoding);
        }
    }

    /**
     * These are plain fields, not slots, so the values live only in this Java object and are
     * returned unchanged by getDays, isActiveNow, isEnabled and isOverridden.
     */
    public BNanoCalendar(ISchedule[] days, boolean isActive, boolean isEnabled, boolean isOverridden) {
        this.days = days;
        this.isActive = isActive;
        this.isEnabled = isEnabled;
        this.isOverridden = isOverridden;
    }

    ////////////////////////////////////////////////////////////////
    // Lifecycle
    ////////////////////////////////////////////////////////////////

    @Override
    public void started()
            throws Exception
    {
        // The base start runs first; then the labels slot, if present, is turned into boolean
        // facets and merged over the current facets, the same step changed repeats when labels is
        // edited later.
        super.started();
        BFacets labels = null;
        BDynamicChoiceRange reference = getLabels();
        if (null != reference) labels = reference.asFacets(BBoolean.TYPE, null);
        setFacets(BFacets.make(getFacets(), labels));
        // The parent is cast to BComponent, so the calendar must be started under a component
        // parent; stopped undoes this subscription.
        subscriber.subscribe((BComponent)getParent());
    }

    @Override
    public void stopped()
            throws Exception
    {
        super.stopped();
        // Drops the parent subscription made in started.
        subscriber.unsubscribeAll();
    }

    @Override
    public void changed(Property p, Context cx)
    {
        // Only a change to the slot named labels rebuilds the facets; every change, labels
        // included, still goes on to the base changed.
        if (p.getName().equals("labels")) {
            BFacets labels = null;
            BDynamicChoiceRange reference = getLabels();
            if (null != reference) labels = reference.asFacets(BBoolean.TYPE, null);
            setFacets(BFacets.make(getFacets(), labels));
        }
        super.changed(p, cx);
    }

    ////////////////////////////////////////////////////////////////
    // Slots
    ////////////////////////////////////////////////////////////////

    public BDynamicChoiceRange getLabels() {return (BDynamicChoiceRange)get("labels"); }

    public void doExecute() {  }


    public final List<ISchedule> getSpecialEventsList() {
        return specialEventsList;
    }

    // ----------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------

    public ISchedule[] getDays() { return days; }

    public boolean isActiveNow() { return isActive; }

    public boolean isEnabled() { return isEnabled; }

    public boolean isOverridden() { return isOverridden; }

    ////////////////////////////////////////////////////////////////
    // Misc
    ////////////////////////////////////////////////////////////////

    /**
     * Subscriber attached to the parent component while started.
     */
    Subscriber subscriber = new Subscriber()
    {
        @Override
        public void event(BComponentEvent event) {
            if (event.getId() == BComponentEvent.PROPERTY_CHANGED) {

            }
        }
    };
}
