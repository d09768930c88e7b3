package com.prirara.ifnetclient.Internal;

import com.prirara.ifnetclient.model.Choice;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.HashMap;

import javax.baja.nre.util.Array;

/**
 * Specialized de/serialization methods for combobox-like
 * data in the form of the user-choice variant.
 */
public final class NotationOfDynamicChoice {
    
    /** 
     * Convenience method for GUI developers with
     * already available dynamic {@code Choice} objects.
     * @param toBeSerialized the {@code Choice} to be converted.
     * @return Serialized {@code DynamicChoice} object.
     */
    public static SerializableForm WithChoice(Choice toBeSerialized) {
        // Persistent ID 0 is passed; the overload does not use it.
        return WithChoice(toBeSerialized, 0L);
    }
    
    /**
     * @param persistentId the remote ID of this choice.
     * @see NotationOfDynamicChoice#WithChoice(Choice)
     */
    public static SerializableForm WithChoice(Choice toBeSerialized, long persistentId) {
        // Slot index 0xFF is stored as the byte value -1.
        Byte associatedSlotIndex = (byte)0xFF;
        String lexiconId = "calendars";
        String defaultDisplayName = "null";
        final String[] displayNames = toBeSerialized.AllowedChoicesNames();
        // Values are looked up for the names in the same order, so index i of both arrays refers
        // to the same entry.
        Double[] allowedValues = GetValuesForNames(toBeSerialized, displayNames);
        Array allowedValuesArray = new Array(Object.class, allowedValues.length);
        allowedValuesArray.addAll(allowedValues);
        Array displayNamesArray = new Array(String.class, displayNames.length);
        displayNamesArray.addAll(displayNames);
        // Payload order is slot index, lexicon ID, default name, values, names;
        // ExtractDynamicChoice reads them back by these positions.
        return new SerializableForm(
                DataMarker.DynamicChoice,
                new Object[] { associatedSlotIndex, lexiconId, 
                defaultDisplayName, allowedValuesArray, displayNamesArray });
    }
    
    private static Double[] GetValuesForNames(Choice choice, String[] displayNames) {
        Double[] values = new Double[displayNames.length];
        for (int i = 0; i < displayNames.length; i++) {
            // Throws ClassCastException if the choice holds a non-Double value.
            values[i] = (Double)choice.ValueForChoice(displayNames[i]);
        }
        return values;
    }
    
    /** 
     * Converts a {@code SerializableForm}, that is known to be a {@code DynamicChoice}, to a {@code Choice}
     * @param form the object to be converted.
     * @return a Choice object, or null in case of failure.
     */
    public static Choice ExtractDynamicChoice(SerializableForm form) {
        Choice extracted = null;
        try {
            // Any wrong marker, missing index or wrong item type is caught below and turned into
            // null.
            if (form.marker != DataMarker.DynamicChoice) {
                throw new IllegalArgumentException("wrong marker");
            }
            byte associatedSlotIndex = (Byte)form.data[0];
            String lexiconId = (String)form.data[1];
            String defaultDisplayName = (String)form.data[2];
            Object[] allowedValues = ((Array)form.data[3]).array();
            // Requires the stored array to be a String[] at runtime, otherwise the cast fails and
            // null is returned.
            String[] displayNames = (String[])((Array)form.data[4]).array();
            // A null lexicon ID throws here and also ends in null.
            boolean areLabelsEditable = IsEditable(form, lexiconId);
            extracted = new Choice(
                    CombineValuesAndTheirNames(allowedValues, displayNames),
                    defaultDisplayName, GenuineId(associatedSlotIndex,
                    lexiconId), areLabelsEditable);
        } catch (Exception e) {
            extracted = null;
        }
        return extracted;
    }
    
    private static HashMap<Object, String> CombineValuesAndTheirNames(Object[] values, String[] names) {
        HashMap<Object, String> combined = new HashMap<>();
        // Assumes names has at least as many entries as values; a shorter array throws. Repeated
        // values keep the last name.
        for (int i = 0; i < values.length; i++) {
            combined.put(values[i], names[i]);
        }
        return combined;
    }
    
    /**
     * The choice ID may be empty or there may
     * be more than one scheduler slot for the
     * same Choice ID. This ID value uses the
     * slot index as a reserve ID.
     * @param slotIndex the index of the scheduler slot
     * @param choiceId the id of the dynamic {@code Choice}.
     * @return a scheduler slot-dependent ID for the
     * Choice.
     */
    static String GenuineId(byte slotIndex, String choiceId) {
        if (null == choiceId || choiceId.isEmpty()) {
            return new String(new byte[] { slotIndex });
        }
        return choiceId;
    }
    
    /**
     * Returns {@code true} if the {@code Choice}
     * values are editable. Otherwise, {@code false}.
     * @param form the serialized data.
     * @param lexiconId the ID of the {@code Choice}.
     */
    static boolean IsEditable(SerializableForm form, String lexiconId) {
        /**
         * Only choices whose lexicon ID contains 'labels'
         * read their editability from the seventh data item.
         */
        if (false != lexiconId.contains("labels")) {
            // When the seventh item is missing, the choice is treated as editable.
            if (form.data.length > 6) {
                // A non-Boolean seventh item throws ClassCastException to the caller.
                boolean editable = (boolean) form.data[6];
                return editable;
            }
        }
        return true;
    }
    
}
