/*
 * Encodes a new child order for a component as a reorder form. Its first entry is the parent's
 * global index, and the remaining entries are the children's global indices in the requested
 * order.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.ArrayList;

import javax.baja.sys.Property;

public class ReorderData extends AbstractNanoData {

    private ReorderData(SerializableForm serializableForm) {
        super(serializableForm);
    }

    public static ReorderData make(BNanoBaseComponent component, ArrayList<Property> orderedChildren) {
        // One slot per child plus one for the parent: three reordered properties give an array of
        // four, with the parent at index 0 and the children at 1 to 3.
        SerializableForm serializableForm = new SerializableForm(DataMarker.ReorderData, new Object[orderedChildren.size() + 1]);
        serializableForm.data[0] = (short) component.getGlobalIndex();
        for (int i = 0; i < orderedChildren.size(); i++) {
            // Each property must resolve to a BNanoBaseComponent child, otherwise the cast throws;
            // every index is narrowed to 16 bits.
            serializableForm.data[i + 1] = (short) ((BNanoBaseComponent) component.get(orderedChildren.get(i))).getGlobalIndex();
        }
        return new ReorderData(serializableForm);
    }
}
