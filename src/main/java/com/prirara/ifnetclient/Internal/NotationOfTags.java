package com.prirara.ifnetclient.Internal;

import com.prirara.ifnetclient.model.IValue;
import com.prirara.ifnetclient.model.Tag;
import com.prirara.ifnetclient.model.Value;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serialized Datapoint with their associated Tags.
 */
public final class NotationOfTags {
    
    private static class RemoteTypeIds {
        public static final String constNr = "NumericConst";
        public static final String constBit = "BinaryConst";
        public static final String constTime = "TimeConst";
        public static final String constTxt = "TextConst";
        public static final String constId = "ReferenceConst";
        public static final String nothing = "NoValue";
    }
    
    /** 
     * Dictionary with Type IDs as keys and their custom
     * methods of interpretation a serialized data item.
     */
    public static final HashMap<String, ValueNotationReader> CustomReaders = new HashMap<>();

    /**
     * Convert a tags array to a {@code SerializableForm}
     * 
     * @param viaMarker unused.
     * @param persistentId persistent ID of the element the tags belong to.
     * @param tags all objects to be converted.
     * @return a serialized form containing all serializable data.
     */
    public static SerializableForm WithTags(SerializableForm.StaticExtensionAnchor viaMarker, long persistentId, Tag ...tags) {
        // The persistent ID is the only data item; ExtractTags rejects sets whose data length is
        // not 1.
        SerializableForm setForm = new SerializableForm(
                DataMarker.SetOfTags,
                new Object[] { persistentId },
                new SerializableCollection());
        for (Tag next : tags) {
            SerializableForm tagForm = new SerializableForm(
                    DataMarker.Tag, new Object[] { next.getName() });
            // Each tag form holds exactly one TagValue element, as ExtractSingleTag requires.
            tagForm.elements = new SerializableCollection(new SerializableForm[] {
                ValueForm(next.getContent())});
            setForm.elements.Add(tagForm);
        }
        return setForm;
    }
    
    private static SerializableForm ValueForm(IValue toBeSerialized) {
        return new SerializableForm(
                DataMarker.TagValue, 
                new Object[] { RemoteTypeId(toBeSerialized),
                toBeSerialized.getTheValueObject() });
    }
    
    private static String RemoteTypeId(IValue ofValue) {
        // Exact class match only: a subclass of a value type falls through to NoValue.
        if (ofValue.getClass().equals(Value.Number.class)) {
            return RemoteTypeIds.constNr;
        }
        if (ofValue.getClass().equals(Value.Text.class)) {
            return RemoteTypeIds.constTxt;
        }
        if (ofValue.getClass().equals(Value.Boolean.class)) {
            return RemoteTypeIds.constBit;
        }
        if (ofValue.getClass().equals(Value.Identifier.class)) {
            return RemoteTypeIds.constId;
        }
        if (ofValue.getClass().equals(Value.Date.class)) {
            return RemoteTypeIds.constTime;
        }
        if (ofValue.getClass().equals(Value.NoValue.class)) {
            return RemoteTypeIds.nothing;
        }
        // Unknown value types are sent as NoValue, so their content is labelled as having no value
        // on the receiving side.
        return RemoteTypeIds.nothing;
    }
    
    /** 
    * @param serializableForm it must have a {@code SetOfTags} {@code DataMarker}
     * and the persistence ID of the device.
     * @return {@code null} if there are no tags to extract or the given {@code SerializableForm}
     * is not proper for this implementation or there is a problem, otherwise will return
     * an array of {@code Tag} objects.
    */
    public static Tag[] ExtractTags(SerializableForm serializableForm) {
        Tag[] extracted = null;
        // Any form that fails these checks yields null, not an empty array.
        if (null != serializableForm && null != serializableForm.data
            && serializableForm.marker == DataMarker.SetOfTags && serializableForm.data.length == 1) {
            try {
                // Throws if the ID is not a Long; the catch below then leaves the result null.
                long persistentId = (Long)serializableForm.data[0];
                List<Tag> successfullyExtracted = new ArrayList<>();
                for (Object object : serializableForm.elements.toSerializableForms()) {
                    Tag[] newTag = new Tag[1];
                    // Malformed tags are skipped; the rest of the set is still returned.
                    if (false == ExtractSingleTag((SerializableForm)object, persistentId, newTag)) {
                        continue;
                    }
                    successfullyExtracted.add(newTag[0]);
                }
                extracted = successfullyExtracted.toArray(new Tag[] {});
            } catch (Exception e) { }
        }
        return extracted;
    }
    
    /**
     * Creates a single {@code Tag} object from a {@code SerializableForm}.
     * @param anyForm must have a {@code 1 (String)} data and a single
     * {@code 1} element with a {@code TagValue} marker.
     * @param extracted receives the newly created {@code Tag} or {@code null} if the method has failed.
     * @return {@code true} if the method is successful, otherwise {@code false}.
     */
    private static boolean ExtractSingleTag(SerializableForm anyForm, long persistentId, Tag[] extracted) {
        IValue[] tagValue = new IValue[1];
        extracted[0] = null;
        // Reads data[0] before the null checks below, so a null form or null data throws instead
        // of returning false.
        String tagName = false == anyForm.data[0] instanceof String ? null : anyForm.data[0] instanceof String ? (String)anyForm.data[0] : null;
        if (null != anyForm
            && anyForm.marker == DataMarker.Tag
            && null != anyForm.data
            && anyForm.data.length == 1
            && null != anyForm.elements
            && anyForm.elements.Count == 1
            && false != ExtractValue(anyForm.elements.First(), persistentId, tagValue)
            && tagName instanceof String
            && null != tagName
            && false == tagName.isEmpty()) {
            extracted[0] = Tag.Create(tagName, tagValue[0]);
            return true;
        }
        return false;
    }
    
    private static boolean ExtractValue(SerializableForm theForm, long persistentId, IValue[] extracted) {
        extracted[0] = null;
        if (theForm.marker != DataMarker.TagValue) {
            return false;
        }
        try {
            String typeIdentifier = false == theForm.data[0] instanceof String ? null : theForm.data[0] instanceof String ? (String)theForm.data[0] : null;
            // A null type ID makes the switch throw NullPointerException, which the catch turns
            // into a failure.
            switch (typeIdentifier) {
                case RemoteTypeIds.constNr:
                    // Each cast requires the matching boxed type, e.g. a Double for numbers; an
                    // Integer fails the cast.
                    extracted[0] = new Value.Number((Double)theForm.data[1]);
                    break;
                case RemoteTypeIds.constTxt:
                    extracted[0] = new Value.Text((String)theForm.data[1]);
                    break;
                case RemoteTypeIds.constBit:
                    extracted[0] = new Value.Boolean((boolean)theForm.data[1]);
                    break;
                case RemoteTypeIds.constId:
                    extracted[0] = new Value.Identifier((String)theForm.data[1]);
                    break;
                case RemoteTypeIds.constTime:
                    extracted[0] = new Value.Date((LocalDateTime)theForm.data[1]);
                    break;
                case RemoteTypeIds.nothing:
                    extracted[0] = new Value.NoValue();
                    break;
                default:
                    // Unknown IDs never fail here: without a reader the result is NoValue, so the
                    // tag is still accepted.
                    extracted[0] = TryUseCustomReader(typeIdentifier, persistentId, theForm.data);
                    break;
            }
        } catch (Exception e) {
            extracted[0] = null;
        }
        return extracted[0] != null;
    }
        
    /**
     * Identify which custom interpreter method
     * is registered and gets it invoked.
     * @param typeIdentifier The tag value type id read from the serialized data.
     * @param persistentId The device persistent ID where the tag belongs.
     * @param withData Serialized data, including type id, that will be used.
     * @return A value built by the custom reader for the given typeIdentifier. Otherwise, {@link Value.NoValue}.
     */
    public static IValue TryUseCustomReader(String typeIdentifier, long persistentId, Object[] withData)
    {
        // No reader registered, or a reader that returns null, both end as NoValue instead of an
        // error.
        if (false == CustomReaders.containsKey(typeIdentifier)) {
            return Fallback();
        }
        Value.CustomReadonlyText.ValueDescriptionProvider customValueSource =
            CustomReaders.get(typeIdentifier) == null ? null : CustomReaders.get(typeIdentifier).invoke(withData, persistentId);
        if (null == customValueSource) {
            return Fallback();
        }
        return new Value.CustomReadonlyText(customValueSource);
    }
    
    static IValue Fallback() { return new Value.NoValue(); }
    
    /**
     * Reads a tag value from the given {@code Object[]}.
     */
    @FunctionalInterface
    public interface ValueNotationReader {
        
        /**
         * Receives the whole data array, with the type ID at index 0. Returning null makes the
         * value fall back to NoValue.
         */
        public Value.CustomReadonlyText.ValueDescriptionProvider invoke(Object[] withData, long persistentId);
        
    }
    
}
