package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNe2DeviceExt;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.notifications.BRefreshTargets;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import javax.baja.sys.Property;

/**
 * The data object containing slot values when the full slot table is required.
 * It is designed, like all data objects, to be invoked through a static <code>parse()</code> method.
 */
@SuppressWarnings("rawtypes")
public class PollData extends AbstractNanoData {

    // ID of component whose value is to be changed
    private int globalId;

    // tag containing array of values of respective slots provided in SlotsMetaData
    private SlotsValuesData slotsValuesData;

    // tag containing array of the metadata of respective slots eg. slot flags
    private SlotsMetaData slotsMetaData;

    // tag containing array of the links existing in an object
    private ArrayList<ExistingLinkData> links = new ArrayList<>();

    // List of slot name patterns that need UI update on flag change
    protected static Collection<String> PROPERTIES_REQUIRING_UI_UPDATE_ON_FLAG_CHANGE = Arrays.asList(new String[]{"action.*Value",
            "samplingInterval", "deadband"});

    private Map<String, BDynamicChoiceRange> dynamicChoiceRanges = new HashMap<>();

    /**
     * Default constructor which sets the serializable form
     * @param serializableForm the raw serializable form to be added to the instance of the parsed object
     */
    protected PollData(SerializableForm serializableForm) {
        super(serializableForm);
    }

    /**
     * Must never be used directly. It has been deferred to the <code>parse(SerializableForm serializedPollData, BNe2DeviceExt controller)</code>
     * @param serializedPollData the serialized form of the received object
     * @return nothing as an exception is thrown
     */
    protected static PollData parse (SerializableForm serializedPollData) {
        // This overload always throws. Use the two-argument parse, which is public.
        throw new RuntimeException("Not Implemented. Please use PollData.parse(SerializableForm serializedPollData, BNe2DeviceExt controller)");
    }

    /**
     * Parses data from the serializable form and return an instance of the poll data object.
     * Elements with an unexpected marker are logged and ignored.
     * @param serializedPollData the serialized form of the received object
     * @param controller the device containing the component
     * @return the parsed PollData instance object
     */
    public static PollData parse (SerializableForm serializedPollData, BNe2DeviceExt controller) {

        PollData pollData = new PollData(serializedPollData);

        //data[0] > global id
        pollData.globalId = Short.toUnsignedInt((short) serializedPollData.data[0]);

        // Child elements are handled in order. A later slot-values or slot-metadata element
        // replaces an earlier one, while links accumulate.
        List<SerializableForm> dataElements = serializedPollData.elements.toSerializableForms();
        for (SerializableForm dataElement : dataElements) {

            // The marker is read as an unsigned byte so the case labels above 127, 204 and 254,
            // can match.
            int marker = Byte.toUnsignedInt(dataElement.marker.getValue());
            switch (marker) {

                case 68: //if single or array of links

                    ExistingLinkData existingLinkData = ExistingLinkData.parse(dataElement);

                    // A link that fails to parse is skipped, not stored as null.
                    if (null != existingLinkData) pollData.links.add(existingLinkData);

                    break;

                case 71: //if slot values data

                    pollData.slotsValuesData = SlotsValuesData.parse(dataElement);

                    break;

                case 92: //if slot meta data

                    pollData.slotsMetaData = SlotsMetaData.parse(dataElement);

                    break;

                case 254: //ignored marker
                    break;

                case 204: //if dynamic choice range data

                    // Ranges whose owner slot id is -1 are dropped. Ranges are keyed by genuine
                    // id, so a duplicate replaces the earlier one.
                    BDynamicChoiceRange dynamicChoiceRange = BDynamicChoiceRange.parse(dataElement, null);

                    if (dynamicChoiceRange != null && dynamicChoiceRange.getOwnerSlotId() != -1) {
                        pollData.dynamicChoiceRanges.put(dynamicChoiceRange.getGenuineId(), dynamicChoiceRange);
                    }

                    break;

                // An unknown marker is logged and the rest of the elements are still parsed.
                default: //otherwise, log unsuccessful parsing
                    LOGGER.severe(String.format("[poll]: Unexpected Data type: marker: '%s'.\nIgnoring this part of object data and proceeding with other data.", marker));
                    break;
            }
        }

        return pollData;
    }


    /**
     * Updates a NiagaraComponent with this poll data object contents
     *
     * The method assumes that the slotMetaArray and slotValueArray are zipped together. If their sizes differ, then
     * the update is cancelled to minimize risk of mismatched values.
     *
     * @param controller the controller to which this component belongs to
     * @return the updated component, or null if no component with the global id exists
     */
    public BNanoBaseComponent updateNiagaraComponent(BNe2DeviceExt controller) {

        // update existing child component in the device
        BNanoBaseComponent nanoComponent = controller.getComponentCache().get(this.globalId);

        // A global id missing from the cache means nothing is updated, and null is returned.
        if (nanoComponent == null) {
            return null;
        }

        boolean refreshRequired = false;
        LOGGER.finest(String.format("[pollData.updateNiagaraComponent] component: %s global index %d",
                nanoComponent.getNanoName(), nanoComponent.getGlobalIndex()));

        //iterate through slot meta data values
        if (this.slotsValuesData != null && this.slotsMetaData != null && this.slotsValuesData.size() == this.slotsMetaData.size()) {

            // Values and metadata are paired by index i, which is why their sizes must match
            // before any slot is touched.
            for (int i = 0; i < this.slotsMetaData.size(); i++) {

                //get the slot metadata
                SlotMetaData slotMetaData = this.slotsMetaData.getSlotMetaData(i);

                // The slot is found by its id, not by its position in the list. An unknown id is
                // logged and skipped.
                Property slot = nanoComponent.getNanoSlot(slotMetaData.getSlotId());

                if (null != slot) {
                    //update property value
                    ObjectData.updateNiagaraPropertyValue(nanoComponent, slot, this.slotsValuesData.getSlotValueData(i), this.dynamicChoiceRanges);

                    //update its def of properties
                    boolean flagsChanged = ObjectData.updateNiagaraSlotDef(nanoComponent, slot, slotMetaData);

                    // Flag changes trigger a property sheet refresh only for matching slot names.
                    // Other flag changes only update the slot.
                    if (flagsChanged) {
                        System.out.println(String.format("FLAGS CHANGED in Poll data for slot %s on %s",
                                slot.getName(), nanoComponent.getNanoName()));
                        String slotName = BNanoBaseComponent.getOriginNameFromProperty(slot);
                        // String.matches needs the whole name to match. For example,
                        // "action.*Value" matches "actionSetValue" but not "actionSetValueX".
                        if (PROPERTIES_REQUIRING_UI_UPDATE_ON_FLAG_CHANGE.stream().anyMatch(s -> slotName.matches(s))) {
                            refreshRequired = true;
                        }
                    }

                } else {
                    LOGGER.severe(String.format("[pollData.updateNiagaraComponent]: Invalid SlotsMetaData: Slot with slotId=%d not found in component %s with global id=%d .\nSkipping update of this slot.",
                            slotMetaData.getSlotId(), nanoComponent.getNanoName(), nanoComponent.getGlobalIndex()));
                }
            }
            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.finest(String.format("[pollData.updateNiagaraComponent] %s", this.toString()));
            }

        } else {
            LOGGER.severe("[pollData.updateNiagaraComponent]: SlotsMetaData or SlotsValuesData unavailable or invalid size.\nSkipping component flag & facet update.");
        }

        // At most one refresh is raised, after all slots are done, and none while the application
        // is still loading.
        if (refreshRequired && !controller.getApplicationIsLoading()) {
            BRefreshNotification refresh = BRefreshNotification.make(BRefreshTargets.propertySheet, nanoComponent);
            refresh.raise(null);
        }
        // The component is returned even when the slot update was skipped for a size mismatch.
        return nanoComponent;
    }

    /**
     * Compares global id, slot values, slot metadata, links and dynamic choice ranges.
     * @param object to be compared to
     * @return true if all compared fields are equal, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PollData pollData = (PollData) o;
        // Equality covers every parsed part, including link order and the contents of the range
        // map.
        return globalId == pollData.globalId &&
                Objects.equals(slotsValuesData, pollData.slotsValuesData) &&
                Objects.equals(slotsMetaData, pollData.slotsMetaData) &&
                links.equals(pollData.links) &&
                dynamicChoiceRanges.equals(pollData.dynamicChoiceRanges);
    }

    /**
     * @return hashcode of object instance
     */
    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so equal instances hash alike.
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
     * Retrieve the global Id of the object whose value is to be changed
     * @return global Id of the object whose value is to be changed
     */
    public int getGlobalId() {
        return globalId;
    }

    /**
     * Retrieve the array of slot values
     * @return Array of values corresponding to the receptive slot metadata
     */
    public SlotsValuesData getSlotsValuesData() {
        return slotsValuesData;
    }

    /**
     * Retrieve the array of slot metadata eg. slot flags and id
     * @return Array of metadata corresponding to the receptive slot values
     */
    public SlotsMetaData getSlotsMetaData() {
        return slotsMetaData;
    }

    /**
     * Retrieve the links existing in the object
     * @return list of existing links
     */
    public ArrayList<ExistingLinkData> getLinks() {
        return links;
    }

    /**
     * @return Map containing genuine id as key and dynamic choice range as values
     */
    public Map<String, BDynamicChoiceRange> getDynamicChoiceRanges() {
        return dynamicChoiceRanges;
    }
}
