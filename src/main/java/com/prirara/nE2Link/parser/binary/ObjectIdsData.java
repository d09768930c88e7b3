package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.Arrays;

/**
 * Container object for list of object ids in the Serializable Form in Nano
 */
public class ObjectIdsData extends AbstractNanoData {

    private int[] globalIds;

    /**
     * Constructor for this data object
     * Constructor is private because data can only be parsed
     * @param serializableObjectIdData data to be parsed
     */
    private ObjectIdsData(SerializableForm serializableObjectIdData) {
        super(serializableObjectIdData);

        // ids are stored as unsigned 16 bit values
        Object[] objectIds = serializableObjectIdData.data;
        // Every element must be a Short, or the cast throws. Values are read unsigned, so a short
        // of -1 becomes 65535.
        this.globalIds = Arrays.stream(objectIds)
                .mapToInt(s -> Short.toUnsignedInt((short)s)).toArray();
    }

    /**
     * Makes a new instance of ObjectIdsData object which serializes the globalIndex of an array of BNanoBaseComponents into a new SerializedForm instance.
     * In case of an array of empty objects OR all objects with invalid global Indexes, the returned instance object's serializable list will be blank/empty
     * @param nanoComponent array of the Nano components whose id are to be serialized
     * @return the instance of this data object
     */
    public static ObjectIdsData make(BNanoBaseComponent[] nanoComponent) {

        //filter out only the valid global indexes
        int[] globalIndexes = Arrays.stream(nanoComponent)
                .filter(comp -> comp != null && comp.getGlobalIndex() != -1)
                .mapToInt(BNanoBaseComponent::getGlobalIndex).toArray();

        //the valid global indexes are stored as 16 bit values in an object array
        Object[] globalIdsAsShortObjects =
                Arrays.stream(nanoComponent) //original array
                        .filter(comp -> comp != null && comp.getGlobalIndex() != -1) //filtered valid global indexes
                        .map(comp -> (short)(comp.getGlobalIndex() & 0xFFFF)) //mapping each object to a short value
                        .toArray(Object[]::new); //a new object array of each short object


        // When nothing passes the filter, the array is empty, not null.
        SerializableForm serializableForm = new SerializableForm(DataMarker.ObjectIdsData, globalIdsAsShortObjects);
        // Passing the result through the parsing constructor fills globalIds, read back as
        // unsigned values.
        return new ObjectIdsData(serializableForm);
    }

    /**
     * Parses the provided data object to return an instance of this class.
     * @param serializableObjectIdData the parsed data object
     * @return an instance of this data object with components represented in the serializable form
     */
    public static ObjectIdsData parse(SerializableForm serializableObjectIdData) {

        //Check if the provided data is null
        if (serializableObjectIdData == null) {
            // Null input is logged and yields null, so callers must check the result.
            LOGGER.severe(String.format("[ObjectIdsData.parse()]): Unexpected null data for serializableForm"));
            return null;
        }

        //check for the type of data (through markers in SerializableForm)
        if (!serializableObjectIdData.marker.equals(DataMarker.ObjectIdsData)) {
            // A wrong marker is logged and yields null instead of throwing.
            LOGGER.severe(String.format("[ObjectIdsData.parse()]): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.", DataMarker.ObjectIdsData, serializableObjectIdData.marker));
            return null;
        }

        return new ObjectIdsData(serializableObjectIdData);
    }

    /**
     * Returns the array of integers containing component ids parsed from the data
     * @return list of component ids
     */
    public int[] getGlobalIds() {
        // Returns the internal array itself. Changing it alters equals and hashCode.
        return globalIds;
    }

    /**
     * Overridden equals() method to compare nano component ids list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ObjectIdsData that = (ObjectIdsData) o;
        // Equality depends on the ids and their order, so the same ids in another order are not
        // equal.
        return Arrays.equals(globalIds, that.globalIds);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(globalIds);
    }

    @Override
    public String toString() {
        return "ObjectIdsData{" +
                "globalIds=" + Arrays.toString(globalIds) +
                '}';
    }
}
