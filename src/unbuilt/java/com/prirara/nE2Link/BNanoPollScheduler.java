/*
 * Poll scheduler that keeps its fast, normal and slow poll rates from dropping below minimums that
 * depend on the host. Six hidden BFacets properties each carry a "min" rate. One set applies to a
 * host whose model is "Workstation" (1, 3 and 20 seconds), and the other set applies to every
 * other host (5, 10 and 30 seconds). On start the scheduler reads its parent's host model and
 * raises any rate below the matching minimum, and getSlotFacets hands the same facets to editors
 * of the rate slots. Each poll is forwarded to the item's own poll method, and the scheduler
 * accepts no child components.
 */
package com.prirara.nE2Link;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Poll scheduler.
 *
 */
@NiagaraType
@NiagaraProperties({
        // Each facet set holds a min rate in milliseconds and turns on millisecond display;
        // started() reads only their "min" entry, and the static Property fields below repeat
        // these defaults.
        @NiagaraProperty(
                name = "facetsFastEmbedded",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(5000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsNormalEmbedded",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(10000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsSlowEmbedded",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(30000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsFastPc",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(1000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsNormalPc",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(3000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        ),
        @NiagaraProperty(
                name = "facetsSlowPc",
                type = "BFacets",
                defaultValue = "BFacets.make(BFacets.MIN, BRelTime.make(20000L), BFacets.SHOW_MILLISECONDS, BBoolean.TRUE)",
                flags = Flags.HIDDEN
        )
})
public class BNanoPollScheduler extends BPollScheduler {

////////////////////////////////////////////////////////////////
// Property "facetsFastEmbedded"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code facetsFastEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#getFacetsFastEmbedded
     * @see com.prirara.nE2Link.BNanoPollScheduler#setFacetsFastEmbedded
     */
    public static final Property facetsFastEmbedded = newProperty(
            Flags.HIDDEN, BFacets.make("min", BRelTime.make(5000L), "showMilliseconds", BBoolean.TRUE), null
    );

    /**
     * Get the {@code facetsFastEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsFastEmbedded
     */
    public BFacets getFacetsFastEmbedded() {
        // Returns the stored facets; started() casts their "min" entry to BRelTime, so any
        // replacement set must keep that key with a BRelTime value.
        return (BFacets) get(facetsFastEmbedded);
    }

    /**
     * Set the {@code facetsFastEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsFastEmbedded
     */
    public void setFacetsFastEmbedded(BFacets v) {
        set(facetsFastEmbedded, v, null);
    }

////////////////////////////////////////////////////////////////
// Property "facetsNormalEmbedded"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code facetsNormalEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#getFacetsNormalEmbedded
     * @see com.prirara.nE2Link.BNanoPollScheduler#setFacetsNormalEmbedded
     */
    public static final Property facetsNormalEmbedded = newProperty(
            Flags.HIDDEN, BFacets.make("min", BRelTime.make(10000L), "showMilliseconds", BBoolean.TRUE), null
    );

    /**
     * Get the {@code facetsNormalEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsNormalEmbedded
     */
    public BFacets getFacetsNormalEmbedded() {
        // Embedded normal-rate minimum, 10 seconds by default.
        return (BFacets) get(facetsNormalEmbedded);
    }

    /**
     * Set the {@code facetsNormalEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsNormalEmbedded
     */
    public void setFacetsNormalEmbedded(BFacets v) {
        set(facetsNormalEmbedded, v, null);
    }

////////////////////////////////////////////////////////////////
// Property "facetsSlowEmbedded"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code facetsSlowEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#getFacetsSlowEmbedded
     * @see com.prirara.nE2Link.BNanoPollScheduler#setFacetsSlowEmbedded
     */
    public static final Property facetsSlowEmbedded = newProperty(
            Flags.HIDDEN, BFacets.make("min", BRelTime.make(30000L), "showMilliseconds", BBoolean.TRUE), null
    );

    /**
     * Get the {@code facetsSlowEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsSlowEmbedded
     */
    public BFacets getFacetsSlowEmbedded() {
        // Embedded slow-rate minimum, 30 seconds by default, the largest of the six defaults.
        return (BFacets) get(facetsSlowEmbedded);
    }

    /**
     * Set the {@code facetsSlowEmbedded} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsSlowEmbedded
     */
    public void setFacetsSlowEmbedded(BFacets v) {
        set(facetsSlowEmbedded, v, null);
    }

////////////////////////////////////////////////////////////////
// Property "facetsFastPc"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code facetsFastPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#getFacetsFastPc
     * @see com.prirara.nE2Link.BNanoPollScheduler#setFacetsFastPc
     */
    public static final Property facetsFastPc = newProperty(
            Flags.HIDDEN, BFacets.make("min", BRelTime.make(1000L), "showMilliseconds", BBoolean.TRUE), null
    );

    /**
     * Get the {@code facetsFastPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsFastPc
     */
    public BFacets getFacetsFastPc() {
        // Workstation fast-rate minimum, 1 second by default, five times lower than the embedded 5
        // seconds.
        return (BFacets) get(facetsFastPc);
    }

    /**
     * Set the {@code facetsFastPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsFastPc
     */
    public void setFacetsFastPc(BFacets v) {
        set(facetsFastPc, v, null);
    }

////////////////////////////////////////////////////////////////
// Property "facetsNormalPc"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code facetsNormalPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#getFacetsNormalPc
     * @see com.prirara.nE2Link.BNanoPollScheduler#setFacetsNormalPc
     */
    public static final Property facetsNormalPc = newProperty(
            Flags.HIDDEN, BFacets.make("min", BRelTime.make(3000L), "showMilliseconds", BBoolean.TRUE), null
    );

    /**
     * Get the {@code facetsNormalPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsNormalPc
     */
    public BFacets getFacetsNormalPc() {
        // Workstation normal-rate minimum, 3 seconds by default.
        return (BFacets) get(facetsNormalPc);
    }

    /**
     * Set the {@code facetsNormalPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsNormalPc
     */
    public void setFacetsNormalPc(BFacets v) {
        set(facetsNormalPc, v, null);
    }

////////////////////////////////////////////////////////////////
// Property "facetsSlowPc"
////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code facetsSlowPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#getFacetsSlowPc
     * @see com.prirara.nE2Link.BNanoPollScheduler#setFacetsSlowPc
     */
    public static final Property facetsSlowPc = newProperty(
            Flags.HIDDEN, BFacets.make("min", BRelTime.make(20000L), "showMilliseconds", BBoolean.TRUE), null
    );

    /**
     * Get the {@code facetsSlowPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsSlowPc
     */
    public BFacets getFacetsSlowPc() {
        // Workstation slow-rate minimum, 20 seconds by default.
        return (BFacets) get(facetsSlowPc);
    }

    /**
     * Set the {@code facetsSlowPc} property.
     *
     * @see com.prirara.nE2Link.BNanoPollScheduler#facetsSlowPc
     */
    public void setFacetsSlowPc(BFacets v) {
        set(facetsSlowPc, v, null);
    }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

    /**
     * Get the {@code Type} for this component.
     */
    @Override
    public Type getType() {
        return TYPE;
    }

    /**
     * The {@code Type} for this component.
     *
     * @see javax.baja.sys.Type
     */
    public static final Type TYPE = Sys.loadType(BNanoPollScheduler.class);

    // ////////////////////////////////////////
    // Caveats
    // ////////////////////////////////////////
    // The scheduler must be a direct child of a BNe2DeviceExt.
    // When the host model is "Workstation", the lower PC minimum
    // poll rates apply; otherwise the embedded minimums apply.
    // ////////////////////////////////////////

    @Override
    public void started() {
        super.started();

        // Requires the direct parent to be a BNe2DeviceExt; unlike getSlotFacets there is no null
        // check here, so the scheduler must already have a parent when it starts.
        BNe2DeviceExt parent = (BNe2DeviceExt) getParent();


        // An exact, case-sensitive match on "Workstation" selects the PC minimums; any other host
        // model, including other spellings, uses the embedded ones.
        if (parent.getHostModel().equals("Workstation")) {
            // Raises only rates strictly below the minimum: on a workstation a 500 ms fast rate
            // becomes 1000 ms, while 1000 ms or more is left as it is.
            if (this.getFastRate().compareTo((BRelTime) this.getFacetsFastPc().getFacet("min")) < 0) {
                this.setFastRate((BRelTime) this.getFacetsFastPc().getFacet("min"));
            }
            // A 2 s normal rate becomes 3 s; 3 s and above stay unchanged.
            if (this.getNormalRate().compareTo((BRelTime) this.getFacetsNormalPc().getFacet("min")) < 0) {
                this.setNormalRate((BRelTime) this.getFacetsNormalPc().getFacet("min"));
            }
            if (this.getSlowRate().compareTo((BRelTime) this.getFacetsSlowPc().getFacet("min")) < 0) {
                this.setSlowRate((BRelTime) this.getFacetsSlowPc().getFacet("min"));
            }
        }
        else {
            // On an embedded host the same 500 ms fast rate becomes 5000 ms.
            if (this.getFastRate().compareTo((BRelTime) this.getFacetsFastEmbedded().getFacet("min")) < 0) {
                this.setFastRate((BRelTime) this.getFacetsFastEmbedded().getFacet("min"));
            }
            if (this.getNormalRate().compareTo((BRelTime) this.getFacetsNormalEmbedded().getFacet("min")) < 0) {
                this.setNormalRate((BRelTime) this.getFacetsNormalEmbedded().getFacet("min"));
            }
            // The slow rate is raised to 30 s when it is below that; each of the three rates is
            // checked on its own, so no order between them is enforced.
            if (this.getSlowRate().compareTo((BRelTime) this.getFacetsSlowEmbedded().getFacet("min")) < 0) {
                this.setSlowRate((BRelTime) this.getFacetsSlowEmbedded().getFacet("min"));
            }
        }
    }

    // Gives editors of the three rate slots the facets that match the host model, so the minimum
    // they show agrees with what started() enforces; other slots, and a scheduler with no parent,
    // get the inherited facets.
    @Override
    public BFacets getSlotFacets(Slot slot) {
        BNe2DeviceExt parent = (BNe2DeviceExt) getParent();
        if (null != parent) {
            String hostModel = parent.getHostModel();
            if (slot.equals(fastRate)) {
                return (hostModel.equals("Workstation") ?
                        getFacetsFastPc() :
                        getFacetsFastEmbedded());
            }
            else if (slot.equals(normalRate)) {
                return (hostModel.equals("Workstation") ?
                        getFacetsNormalPc() :
                        getFacetsNormalEmbedded());
            }
            else if (slot.equals(slowRate)) {
                return (hostModel.equals("Workstation") ?
                        getFacetsSlowPc() :
                        getFacetsSlowEmbedded());
            }
        }

        return super.getSlotFacets(slot);
    }

    // Walks up from the parent and returns the nearest ancestor whose type is BNe2DeviceExt, or
    // null if the root is reached first; unlike started(), it does not require that ancestor to be
    // the direct parent.
    public BNe2DeviceExt getNe2DeviceExt() {
        BComplex cursor = this.getParent();
        BNe2DeviceExt deviceExt = null;

        // The loop stops as soon as a match is found, so the nearest ancestor wins over any
        // further up.
        while (cursor != null && deviceExt == null) {
            if (cursor.getType().is(BNe2DeviceExt.TYPE)) {
                deviceExt = (BNe2DeviceExt) cursor.as(BNe2DeviceExt.class);
            }
            cursor = cursor.getParent();
        }

        return deviceExt;
    }

    // Every item polled here must implement INanoPollable, since the cast is unchecked; any
    // exception from poll() propagates to the base scheduler.
    @Override
    public void doPoll(BIPollable item) throws Exception {
        ((INanoPollable) item).poll();
    }

    // Rejects every child, so nothing can be added beneath the scheduler.
    @Override
    public boolean isChildLegal(BComponent child) {
        return false;
    }

}
