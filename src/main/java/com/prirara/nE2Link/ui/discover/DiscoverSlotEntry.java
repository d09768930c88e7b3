/*
 * Snapshots one discovery parameter. Given a name from the parameter list, it resolves the host
 * slot through the discovery extension and records that slot's Property, value and facets at
 * construction time. The dialog uses the snapshot as the old value in change events. It also
 * builds two contexts from it for its field editors: one with suppressWrite added, for loading,
 * and one with the plain facets, for saving.
 */
package com.prirara.nE2Link.ui.discover;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoDiscoverExtension;

import java.util.Objects;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public class DiscoverSlotEntry {
    private String slotName;
    private String resolvedSlotName;
    private Property resolvedProperty;
    private BValue originalValue;
    private BFacets originalFacets;

    /**
     * Uses whatever getDiscoveryExtensionOfType returns for a null argument, the same lookup the
     * dialog makes.
     */
    public DiscoverSlotEntry(BNanoBaseComponent target, String slotName) {
        this(target, target.getDiscoveryExtensionOfType(null), slotName);
    }

    public DiscoverSlotEntry(BNanoBaseComponent target, BNanoDiscoverExtension discoverExtension, String slotName) {

        this.slotName = slotName;
        this.resolvedSlotName = discoverExtension.getHostNameForExtensionSlot(slotName);
        this.resolvedProperty = target.getProperty(resolvedSlotName);
        // Value and facets are read once here; the getters return these snapshots, not the
        // target's current state.
        this.originalValue = target.get(resolvedProperty);
        this.originalFacets = target.getSlotFacets(resolvedProperty);
    }

    public String getSlotName() {
        return slotName;
    }

    public String getResolvedSlotName() {
        return resolvedSlotName;
    }

    public Property getResolvedProperty() {
        return resolvedProperty;
    }

    public BValue getOriginalValue() {
        return originalValue;
    }

    public BFacets getOriginalFacets() {
        return originalFacets;
    }

    public Context getOriginalContext(Context context) {
        // Wraps the caller's context with the slot facets captured at construction.
        return new BasicContext(context, originalFacets);
    }

    public Context getSuppressWriteContext(Context context) {
        // BFacets.make adds or replaces the suppressWrite key with true and keeps every other
        // captured facet.
        return new BasicContext(context, BFacets.make(originalFacets, "suppressWrite", BBoolean.TRUE));
    }

    @Override
    public String toString() {
        return "DiscoverSlotEntry{" +
                "slotName='" + slotName + '\'' +
                ", resolvedSlotName='" + resolvedSlotName + '\'' +
                ", originalValue=" + originalValue +
                ", originalFacets=" + originalFacets +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiscoverSlotEntry that = (DiscoverSlotEntry) o;
        // equals and hashCode use the same five fields, so two entries are equal only when name,
        // resolution and snapshot all match.
        return slotName.equals(that.slotName) && Objects.equals(resolvedSlotName, that.resolvedSlotName) && Objects.equals(resolvedProperty, that.resolvedProperty) && Objects.equals(originalValue, that.originalValue) && Objects.equals(originalFacets, that.originalFacets);
    }

    @Override
    public int hashCode() {
        return Objects.hash(slotName, resolvedSlotName, resolvedProperty, originalValue, originalFacets);
    }
}
