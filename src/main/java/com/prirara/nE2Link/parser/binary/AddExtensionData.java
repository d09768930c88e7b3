/*
 * Encodes a request to add an extension under a parent component. The form carries the extension's
 * assembly info, its library origin name and the parent's global index as a Short. The constructor
 * reads those values back out of the form into fields. As a result, the getters, equality, hash
 * and string form all reflect exactly what the form will send.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoExtension;
import com.prirara.nE2Link.actions.BNanoAddExtensionArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.Objects;

public class AddExtensionData extends AbstractNanoData {

    private String assemblyName;
    private String typeName;
    private Short parentGlobalIndex;

    private AddExtensionData(final SerializableForm serializableForm){
        super(serializableForm);
        // data[0] and data[1] must be non-null, and data[2] must hold a Short, or construction
        // throws.
        this.assemblyName =  serializableForm.data[0].toString();
        this.typeName = serializableForm.data[1].toString();
        this.parentGlobalIndex = (Short)serializableForm.data[2];
    }

    public static AddExtensionData make(final BNanoAddExtensionArg addExtensionArg) {
        BNanoExtension extension = addExtensionArg.getExtension();
        // The cast to short boxes as Short, which is what the constructor's (Short) cast needs; a
        // boxed Integer would fail there.
        final Short parentGlobalIndex = (short) addExtensionArg.getExtensionParent().getGlobalIndex();
        SerializableForm serializableForm = new SerializableForm(DataMarker.AddExtensionData, new Object[]{extension.getAssemblyInfo(), extension.getOriginNameFromLibrary(), parentGlobalIndex});

        return new AddExtensionData(serializableForm);
    }

    //////////////////////////////// getter methods ///////////////////////////

    public String getAssemblyName() {
        return assemblyName;
    }

    public String getTypeName() {
        return typeName;
    }

    public Short getParentGlobalIndex() {
        return parentGlobalIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AddExtensionData that = (AddExtensionData) o;
        // Equality compares only the three decoded fields, not the wrapped form, and hashCode uses
        // the same fields to stay consistent.
        return Objects.equals(assemblyName, that.assemblyName) &&
                Objects.equals(typeName, that.typeName) &&
                Objects.equals(parentGlobalIndex, that.parentGlobalIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(assemblyName, typeName, parentGlobalIndex);
    }

    @Override
    public String toString() {
        return "AddExtensionData{" +
                "assemblyName='" + assemblyName + '\'' +
                ", typeName='" + typeName + '\'' +
                ", parentGlobalIndex=" + parentGlobalIndex +
                '}';
    }
}
