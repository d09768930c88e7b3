/*
 * Encodes a single write to the device as a three-slot SerializableForm marked WriteData. The
 * slots hold the object's global index as a short, a slot or action identifier, and the value. One
 * make builds the form from an action invocation and the other from a property change, each
 * converting Baja values to plain Java objects. parse only rewraps a received form after checking
 * its marker, and WriteRequest sends the form produced by the property-change make.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.actions.BNanoInvocationArg;
import com.prirara.nE2Link.actions.BNanoPropertyChangedArg;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

/**
 * Class representing a single write command sent to the device.
 */
public class WriteData extends AbstractNanoData
{
  private WriteData(SerializableForm serializableObjectIdData)
  {
    super(serializableObjectIdData);
  }

  public static WriteData make(BNanoInvocationArg invocationArg) {
    Object[] writeData = new Object[3];

    // The global index is narrowed to a short, so indexes above 32767 wrap; for example 40000 is
    // sent as -25536.
    short objectId = (short) invocationArg.getActionSourceComponent().getGlobalIndex();

    writeData[0] = objectId;
    // For actions the second slot holds the action name as text, whereas the property-change
    // variant stores a numeric slot id.
    writeData[1] = String.valueOf(invocationArg.getActionName());

    // A parameter whose type matches none of the branches leaves the third slot null, the same as
    // having no parameter.
    if (invocationArg.getActionParameter() == null) {
      writeData[2] = null;
    } else if (invocationArg.getActionParameter().getType().is(BDouble.TYPE)) {
      // Double
      writeData[2] = ((BDouble) invocationArg.getActionParameter()).getDouble();
    } else if (invocationArg.getActionParameter().getType().is(BBoolean.TYPE)) {
      // Boolean
      writeData[2] = ((BBoolean) invocationArg.getActionParameter()).getBoolean();
    } else if (invocationArg.getActionParameter().getType().is(BString.TYPE)) {
      // String
      writeData[2] = ((BString) invocationArg.getActionParameter()).getString();
    } else if (invocationArg.getActionParameter().getType().is(BDynamicChoice.TYPE)) {
      // BDynamicChoice
      writeData[2] = ((BDynamicChoice) invocationArg.getActionParameter()).getKeyAsNanoObject(invocationArg.getActionProperty());
    }

    SerializableForm serializableForm = new SerializableForm(DataMarker.WriteData, writeData);
    return new WriteData(serializableForm);
  }

  /**
   * Factory method that creates a WriteData frame from the given arguments.
   * @param changedArg The property change to write.
   * @return A serializable WriteData object.
   */
  public static WriteData make(BNanoPropertyChangedArg changedArg) {
    BNanoBaseComponent comp = changedArg.getSourceComponent();
    Property changedProp = changedArg.getChangedProperty();
    Object[] writeData = new Object[3];
    boolean isNullStatus = false;

    short objectId = (short) comp.getGlobalIndex();

    // The boxed slot id is narrowed by byteValue, so a null id throws and ids above 127 wrap; for
    // example 200 becomes -56.
    Integer slotId = comp.getNanoSlotId(changedProp);

    writeData[0] = objectId;
    writeData[1] = slotId.byteValue();

    /*
     * If the pending value is a status value with a null status, the value is written as null.
     */
    BValue newValue = changedArg.getPendingValue();

    // isNullStatus stays false for pending values that are not status values, such as a plain
    // BDynamicChoice.
    if (newValue instanceof BStatusValue) {
      isNullStatus = ((BStatusValue) newValue).getStatus().isNull();
    }

    // Branches test the property's declared type but cast the pending value, so the two must
    // agree. Numbers and enums are sent as Double, so an enum ordinal of 3 becomes 3.0, while
    // booleans and strings keep their type. A property type matching no branch leaves the third
    // slot null.
    if (changedProp.getType().is(BNanoStatusNumeric.TYPE)) {
      // BNanoStatusNumeric
      writeData[2] = isNullStatus ? null : Double.valueOf(((BNanoStatusNumeric) newValue).getNumeric());
    } else if (changedProp.getType().is(BStatusNumeric.TYPE)) {
      // BStatusNumeric
      writeData[2] = isNullStatus ? null : Double.valueOf(((BStatusNumeric) newValue).getNumeric());
    } else if (changedProp.getType().is(BStatusBoolean.TYPE)) {
      // BStatusBoolean
      writeData[2] = isNullStatus ? null : Boolean.valueOf(((BStatusBoolean) newValue).getBoolean());
    } else if (changedProp.getType().is(BStatusEnum.TYPE)) {
      // BStatusEnum
      writeData[2] = isNullStatus ? null : Double.valueOf(((BStatusEnum) newValue).getValue().getOrdinal());
    } else if (changedProp.getType().is(BStatusString.TYPE)) {
      // BStatusString
      writeData[2] = isNullStatus ? null : ((BStatusString) newValue).getValue();
    } else if (changedProp.getType().is(BDynamicChoice.TYPE) || changedProp.getType().is(BStatusDynamicChoice.TYPE)) {
      // BDynamicChoice / BStatusDynamicChoice
      BDynamicChoice choice = changedProp.getType().is(BStatusDynamicChoice.TYPE)
        ? ((BStatusDynamicChoice) changedArg.getPendingValue()).getValue()
        : (BDynamicChoice) changedArg.getPendingValue();

      // The status variant is unwrapped first; an empty choice is sent as null, otherwise its key
      // is converted for the changed property.
      Object choiceValue = choice.isNull()
        ? null
        : choice.getKeyAsNanoObject(changedProp);

      // A null status wins over the choice, so the value is null even when the choice itself holds
      // a key.
      writeData[2] = isNullStatus ? null : choiceValue;
    }

    SerializableForm serializableForm = new SerializableForm(DataMarker.WriteData, writeData);
    return new WriteData(serializableForm);
  }

  /**
   * Method for parsing write data.
   *
   * @param writeData A raw object representation of write data.
   * @return The WriteData object represented by the <code>writeData</code>, or null if it is invalid.
   */
  public static WriteData parse(SerializableForm writeData) {
    // Ensure valid serializable form Marker
    if (writeData == null) {
      // A null form or a form with any other marker is logged at severe level and yields null
      // rather than an exception, so callers must check the result.
      LOGGER.severe("[WriteData.parse()]): Unexpected null data for serializableForm");

      return null;
    } else if (!writeData.marker.equals(DataMarker.WriteData)) {
      LOGGER.severe(String.format("[WriteData.parse()]): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.",
        DataMarker.WriteData,
        writeData.marker)
      );

      return null;
    }

    return new WriteData(writeData);
  }
}
