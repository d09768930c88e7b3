/*
 * Carries a component rename as a two-element serialized form: the component's global index as a
 * 16-bit value, followed by the new name. make builds that form from a rename action's arguments,
 * and parse accepts a received form after checking its marker. Both end in the same constructor,
 * which reads the fields back out of the form.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.actions.BNanoComponentRenameArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.Objects;

public class RenameData extends AbstractNanoData {
    private int componentId;
    private String newName;

    private RenameData(SerializableForm serializedRenameData) {
        super(serializedRenameData);
        // The stored short is read back unsigned, giving 0 to 65535; an index of 40000 is written
        // by make as the short -25536 and read here as 40000 again.
        componentId = Short.toUnsignedInt((short) serializedRenameData.data[0]);
        newName = (String) serializedRenameData.data[1];
    }

    public static RenameData make(BNanoComponentRenameArg renameArg) {
        // Narrowing to short keeps only the low 16 bits of the global index, so indices above
        // 65535 wrap.
        SerializableForm serializableForm = new SerializableForm(DataMarker.RenameData, new Object[]{(short) renameArg.getRenamedComponentGlobalIndex(), renameArg.getNewName()});
        return new RenameData(serializableForm);
    }

    public static RenameData parse(SerializableForm serializedRenameData) {
        DataMarker marker = serializedRenameData.marker;
        // A marker whose value is not 'K' is logged and yields null, so callers of parse must
        // handle a null result.
        if (marker.getValue() != 'K') {
            LOGGER.severe(String.format("[RenameData.parse](): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.",
                    DataMarker.RenameData,
                    marker));
            return null;
        }
        return new RenameData(serializedRenameData);
    }

    public int getComponentId() {
        return componentId;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RenameData that = (RenameData) o;
        // Equality covers only the decoded index and name, not the serialized form they came from.
        return componentId == that.componentId && Objects.equals(newName, that.newName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentId, newName);
    }

    @Override
    public String toString() {
        return "RenameData{" +
                "componentId=" + componentId +
                ", newName='" + newName + '\'' +
                '}';
    }
}
