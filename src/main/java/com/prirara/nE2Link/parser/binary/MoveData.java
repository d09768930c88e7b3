package com.prirara.nE2Link.parser.binary;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

/**
 * The Serializable data object representing Move Request sent by Niagara to Nano
 * This data object simply serializes the target parent id and the children ids as short values.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class MoveData extends AbstractNanoData {


    /**
     * The private constructor to be called from the static factory only
     * @param serializableForm the serialized move data
     */
    private MoveData(SerializableForm serializableForm) {
        super(serializableForm);
    }

    /**
     * Creates a move data. This does not need a parse method as the data about the move is known when creating it.
     * @param targetParentId target parent id for the move
     * @param childrenIds ids of the children to be moved under the target parent
     * @return an instance of the MoveData object to be serialized and sent to Nano
     */
    public static MoveData make(final int targetParentId, final int[] childrenIds) {

        // Layout is the parent id at index 0, then each child id in order, so the length is
        // children plus one. An empty child array sends only the parent. A null array throws here.
        SerializableForm serializableForm = new SerializableForm(DataMarker.MoveRequest, new Object[childrenIds.length + 1]);
        // The cast keeps only the low 16 bits. For example, 40000 is sent as the short -25536
        // (same bit pattern), and 65537 becomes 1.
        serializableForm.data[0] = (short) targetParentId;

        for(int i = 0 ; i < childrenIds.length ; i++) {
            serializableForm.data[i + 1] = (short) childrenIds[i];
        }

        return new MoveData(serializableForm);
    }

}
