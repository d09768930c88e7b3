/*
 * Packs the payload of a delete-extension request into a SerializableForm tagged
 * DeleteExtensionData, holding the extension id and the parent's global index as shorts. make is
 * the only way to build one. The private constructor reads the two values back from data slots 0
 * and 1, so the fields always mirror the serialized array. Equality, hashing and toString use just
 * those two values.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.actions.BNanoDeleteExtensionArg;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.util.Objects;

public class DeleteExtensionData extends AbstractNanoData
{

  // Fields

  private Short extensionId;
  private Short parentGlobalIndex; // globaler Index des Parent Elements

  private DeleteExtensionData(SerializableForm serializableForm)
  { //nur private Konstruktor von DeleteExtensionData
    super(serializableForm);
    // The (Short) casts depend on make having boxed both values as short; any other boxed type in
    // these slots would throw ClassCastException.
    extensionId = (Short)serializableForm.data[0];
    parentGlobalIndex = (Short)serializableForm.data[1];
  }

  public static DeleteExtensionData make(BNanoDeleteExtensionArg deleteExtensionArg)
  {
    // The casts to short keep only the low 16 bits, so an extension id of 70000 would be stored as
    // 4464 (70000 − 65536).
    SerializableForm serializableForm = new SerializableForm(DataMarker.DeleteExtensionData, new Object[] {

        (short)deleteExtensionArg.getExtensionId(),// id
        (short)deleteExtensionArg.getExtensionParent().getGlobalIndex() //parentGlobalIndex

    });

    return new DeleteExtensionData(serializableForm);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    DeleteExtensionData that = (DeleteExtensionData)o;
    return Objects.equals(extensionId, that.extensionId) && Objects.equals(parentGlobalIndex, that.parentGlobalIndex);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(extensionId, parentGlobalIndex);
  }

  @Override
  public String toString()
  {
    return "DeleteExtensionData{" + "extensionId=" + extensionId + ", parentGlobalIndex=" + parentGlobalIndex + '}';
  }

  public Short getExtensionId()
  {
    return extensionId;
  }

  public Short getParentGlobalIndex()
  {
    return parentGlobalIndex;
  }
}
