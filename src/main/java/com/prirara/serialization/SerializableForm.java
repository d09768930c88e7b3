/*
 * Models one node of a serialized message: a DataMarker naming its kind, an array of data values,
 * and a nested SerializableCollection of child forms, so forms and collections nest into a tree.
 * Serialize hands the node to iSMASerializer and gets a byte array back. SerializeStream hands it
 * over together with a caller's ByteBuffer to write into.
 */
package com.prirara.serialization;

import com.prirara.ifnetclient.model.Choice;
import com.prirara.ifnetclient.model.Tag;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.serialization.internal.iSMASerializer;

import javax.baja.nre.util.ByteBuffer;

public class SerializableForm{
    public SerializableForm() {
        new SerializableForm(DataMarker.forValue((byte) 0));
    }

    public SerializableForm(DataMarker dataType)
    {
        marker = dataType;
    }

    public SerializableForm(DataMarker withMarker, Object[] withData){
        this(withMarker, withData, null);
    }

    /**
     * A null child collection is replaced by an empty one, so elements is never null after this
     * constructor, while withData is stored as given.
     */
    public SerializableForm(DataMarker withMarker, Object[] withData, SerializableCollection withElements){
        marker = withMarker;
        data = withData;
        elements = withElements != null ? withElements : new SerializableCollection();
    }

    public DataMarker marker;
    /**
     * Field initializers run before constructor bodies, so a form built from a marker alone gets
     * an empty data array and no children.
     */
    public Object[] data = new Object[0];
    public SerializableCollection elements = new SerializableCollection();

    public byte[] Serialize() throws Exception {
        return iSMASerializer.Process(this);
    }

    public void SerializeStream(ByteBuffer stream) throws Exception {
        iSMASerializer.ProcessStream(this, stream);
    }

    public static StaticExtensionAnchor Make(){
        return new StaticExtensionAnchor();
    }

    static public class StaticExtensionAnchor {
        //-----------------------------------------------------------------------------------------------------------------
        public SerializableForm WithTags(long elementPersistentId, Tag[] toBeAdded){
            return new SerializableForm();
        }

        //-----------------------------------------------------------------------------------------------------------------
        public SerializableForm WithSchedule(String elementPersistentId, BNanoSchedule newSchedule){
            return new SerializableForm();
        }

        //-----------------------------------------------------------------------------------------------------------------
        public SerializableForm WithChoice(long elementPersistentId, Choice choice){
            return new SerializableForm();
        }
    }

    /**
     * Public array of the boxed numeric, Boolean and String classes used for data values.
     */
    public static final Class[] AllowedDataTypes = new Class[] {
        Float.class,
        Integer.class,
        Boolean.class,
        String.class,
        Integer.class,
        Byte.class,
        Short.class,
        Long.class
    };
}
