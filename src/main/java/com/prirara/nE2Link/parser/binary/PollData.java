/*
 * Decodes one poll record for a cached component and applies it to that Niagara component. parse
 * takes the component's global id from the first data item, then sorts each child element by its
 * unsigned marker byte into links, slot values, slot metadata, dynamic choice ranges or custom
 * user data, logging and skipping any other marker. updateNiagaraComponent later finds the
 * component by that id in the controller's cache, pairs values with metadata by index to update
 * each slot, applies tag data, and raises a property sheet refresh when chosen slots change flags.
 * Custom user data parsing reads the cache too, so the component should be cached before parse
 * runs.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.notifications.BRefreshTargets;
import com.prirara.nE2Link.tagging.nanoTags.BSetOfNanoTags;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public class PollData extends AbstractNanoData {

    // Attributes
    private int globalId;
    /**
     * Holds the last slot values element seen by parse, or stays null when the poll has none.
     */
    private SlotsValuesData slotsValuesData;
    /**
     * Metadata for the same slots as slotsValuesData; entry i describes value i, so the two must
     * be the same size to be used.
     */
    private SlotsMetaData slotsMetaData;
    private ArrayList<ExistingLinkData> links = new ArrayList<>();
    private ArrayList<CustomUserData> customUserData = new ArrayList<>();
    /**
     * Regular expressions tested with String.matches, so each must match the whole slot name:
     * "action.*Value" matches "actionSetValue" but not "myactionSetValue".
     */
    protected static Collection<String> PROPERTIES_REQUIRING_UI_UPDATE_ON_FLAG_CHANGE = Arrays.asList(
            "action.*Value",
            "samplingInterval",
            "deadband"
    );
    /**
     * Keyed by each range's genuine id; a later range with the same id replaces the earlier one.
     */
    private Map<String, BDynamicChoiceRange> dynamicChoiceRanges = new HashMap<>();

    protected PollData(SerializableForm serializableForm) {
        super(serializableForm);
    }

    /**
     * Always throws, because parsing custom user data needs the controller's component cache; use
     * the two-argument overload.
     */
    protected static PollData parse(SerializableForm serializedPollData) {
        throw new RuntimeException("Not Implemented. Please use PollData.parse(SerializableForm serializedPollData, BNe2DeviceExt controller)");
    }

    public static PollData parse(SerializableForm serializedPollData, BNe2DeviceExt controller) {
        PollData pollData = new PollData(serializedPollData);
        // Read as unsigned, so the id falls in 0 to 65535: a value that casts to short -1 gives
        // 65535.
        pollData.globalId = Short.toUnsignedInt((short)serializedPollData.data[0]);
        List<SerializableForm> dataElements = serializedPollData.elements.toSerializableForms();
        for (SerializableForm dataElement: dataElements) {
            // Converted to unsigned so markers above 127, such as 204 and 254, compare correctly
            // with the case labels.
            int marker = Byte.toUnsignedInt(dataElement.marker.getValue());
            switch (marker) {
                case 68:
                    ExistingLinkData existingLinkData = ExistingLinkData.parse(dataElement);
                    if (existingLinkData != null)
                        pollData.links.add(existingLinkData);
                    break;
                case 71:
                    // Assignment, not accumulation: if several elements carry this marker, only
                    // the last one is kept.
                    pollData.slotsValuesData = SlotsValuesData.parse(dataElement);
                    break;
                case 92:
                    pollData.slotsMetaData = SlotsMetaData.parse(dataElement);
                    break;
                case 204:
                    BDynamicChoiceRange dynamicChoiceRange = BDynamicChoiceRange.parse(dataElement, null);
                    // Ranges whose owner slot id is -1 are left out of the map.
                    if (dynamicChoiceRange != null && dynamicChoiceRange.getOwnerSlotId() != -1)
                        pollData.dynamicChoiceRanges.put(dynamicChoiceRange.getGenuineId(), dynamicChoiceRange);
                    break;
                case 254:
                    // Relies on globalId having been set before the loop; the component is null
                    // here when it is not yet cached.
                    BNanoBaseComponent customUserDataComponent = controller.getComponentCache().get(pollData.getGlobalId());
                    CustomUserData customUserData = CustomUserData.parse(dataElement, customUserDataComponent, true);
                    if (customUserData != null)
                        pollData.customUserData.add(customUserData);
                    break;
                default:
                    // Unknown markers do not stop parsing; the remaining elements are still
                    // processed.
                    LOGGER.severe(String.format("[poll]: Unexpected Data type: marker: '%s'.\nIgnoring this part of object data and proceeding with other data.", marker));
            }
        }
        return pollData;
    }

    public BNanoBaseComponent updateNiagaraComponent(BNe2DeviceExt controller) {
        // The cached component is the only target; when it is missing nothing is applied and the
        // method returns null.
        BNanoBaseComponent nanoComponent = controller.getComponentCache().get(globalId);
        if (nanoComponent != null) {
            boolean refreshRequired = false;
            LOGGER.finest(String.format("[pollData.updateNiagaraComponent] component: %s global index %d", nanoComponent.getNanoName(), nanoComponent.getGlobalIndex()));
            // Values and metadata pair up by index, so a missing element or a size mismatch skips
            // every slot value and flag update, while tags and refresh handling below still run.
            if (slotsValuesData != null && slotsMetaData != null && slotsValuesData.size() == slotsMetaData.size()) {
                for (int i = 0; i < slotsMetaData.size(); i++) {
                    SlotMetaData slotMetaData = slotsMetaData.getSlotMetaData(i);
                    Property slot = nanoComponent.getNanoSlot(slotMetaData.getSlotId());
                    if (slot != null) {
                        ObjectData.updateNiagaraPropertyValue(nanoComponent, slot, slotsValuesData.getSlotValueData(i), dynamicChoiceRanges);
                        // A flag change alone sets refreshRequired, and only for slots whose
                        // origin name matches one of
                        // PROPERTIES_REQUIRING_UI_UPDATE_ON_FLAG_CHANGE.
                        boolean flagsChanged = ObjectData.updateNiagaraSlotDef(nanoComponent, slot, slotMetaData);
                        if (flagsChanged) {
                            String slotName = BNanoBaseComponent.getOriginNameFromProperty(slot);
                            if (PROPERTIES_REQUIRING_UI_UPDATE_ON_FLAG_CHANGE.stream().anyMatch(s -> slotName.matches(s)))
                                refreshRequired = true;
                        }
                    }
                    else
                        LOGGER.severe(String.format("[pollData.updateNiagaraComponent]: Invalid SlotsMetaData: Slot with slotId=%d not found in component %s with global id=%d .\nSkipping update of this slot.", slotMetaData.getSlotId(), nanoComponent.getNanoName(), nanoComponent.getGlobalIndex()));
                }
                // Checks the level first so the full toString text is only built when finest
                // logging is on.
                if (LOGGER.isLoggable(Level.FINEST)) {
                    LOGGER.finest(String.format("[pollData.updateNiagaraComponent] %s", this.toString()));
                }
            } else {
                LOGGER.severe("[pollData.updateNiagaraComponent]: SlotsMetaData or SlotsValuesData unavailable or invalid size.\nSkipping component flag & facet update.");
            }

            BSetOfNanoTags[] existingSetsOfNanoTags = nanoComponent.getChildren(BSetOfNanoTags.class);
            // Only the first tag set child is taken into account.
            BSetOfNanoTags existingSetOfNanoTags = existingSetsOfNanoTags.length > 0 ? existingSetsOfNanoTags[0] : null;
            // The existing set gets updateTags(null) before this poll's tag data is applied, and
            // this happens even when the poll holds no tag data.
            if (existingSetOfNanoTags != null)
                existingSetOfNanoTags.updateTags(null);

            for (CustomUserData customUserData : getCustomUserData()) {
                BValue niagaraCUDObject = customUserData.getNiagaraObject();
                if (niagaraCUDObject instanceof BSetOfNanoTags) {
                    BSetOfNanoTags updatedTags = (BSetOfNanoTags) niagaraCUDObject;
                    // With no existing set, the polled set is attached as the hidden child
                    // "NanoTags" and its Niagara tags are created; otherwise the existing set is
                    // updated from it.
                    if (existingSetOfNanoTags == null) {
                        nanoComponent.add("NanoTags", updatedTags, Flags.HIDDEN);
                        updatedTags.createNiagaraTags();
                    } else {
                        existingSetOfNanoTags.updateTags(updatedTags);
                    }
                } else
                    LOGGER.severe(String.format("[PollData.parse()]: Unhandled custom user data of type: '%s'.\nIgnoring this part of pollData and proceeding with other data.", niagaraCUDObject.getType()));
            }
            // The refresh is held back while the application is loading.
            if (refreshRequired && !controller.getApplicationIsLoading()) {
                BRefreshNotification refresh = BRefreshNotification.make(BRefreshTargets.propertySheet, nanoComponent);
                refresh.raise(null);
            }
            return nanoComponent;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PollData pollData = (PollData) o;
        // Compares globalId, slot values, slot metadata, links and dynamic choice ranges;
        // customUserData takes no part in equality.
        return globalId == pollData.globalId && Objects.equals(slotsValuesData, pollData.slotsValuesData) && Objects.equals(slotsMetaData, pollData.slotsMetaData) && links.equals(pollData.links) && dynamicChoiceRanges.equals(pollData.dynamicChoiceRanges);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(globalId, slotsValuesData, slotsMetaData, links, dynamicChoiceRanges);
    }

    @Override
    public String toString() {
        return "PollData{" +
                "globalId=" + globalId +
                ", slotsValuesData=" + slotsValuesData +
                ", slotsMetaData=" + slotsMetaData +
                ", links=" + links +
                ", dynamicChoiceRanges=" + dynamicChoiceRanges +
                '}';
    }

    /**
     * Get globalId
     *
     * @return globalId
     */
    public int getGlobalId() {
        return globalId;
    }

    /**
     * Get slotsValuesData
     *
     * @return slotsValuesData
     */
    public SlotsValuesData getSlotsValuesData() {
        return slotsValuesData;
    }

    /**
     * Get slotsMetaData
     *
     * @return slotsMetaData
     */
    public SlotsMetaData getSlotsMetaData() {
        return slotsMetaData;
    }

    /**
     * Get customUserData
     *
     * @return customUserData
     */
    public ArrayList<CustomUserData> getCustomUserData() {
        // Returns the list held by this object, so changes to it also change what
        // updateNiagaraComponent applies.
        return customUserData;
    }

    /**
     * Get links
     *
     * @return links
     */
    public ArrayList<ExistingLinkData> getLinks() {
        return links;
    }

    /**
     * Get dynamicChoiceRanges
     *
     * @return dynamicChoiceRanges
     */
    public Map<String, BDynamicChoiceRange> getDynamicChoiceRanges() {
        return dynamicChoiceRanges;
    }
}
