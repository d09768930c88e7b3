/*
 * Holds one value per device slot of a component, with the array index as the slot id. An instance
 * comes either from parsing a received serialized form, or from make, which reads every slot of a
 * component and turns it into a plain object. slotValueToObject does that conversion: numbers,
 * booleans, enum ordinals, strings and choice keys are sent, while null statuses, empty slots and
 * references stay null. Instances compare and hash by the contents of that array.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.BNanoStatusNumeric;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoice;
import com.prirara.nE2Link.datatypes.choice.BStatusDynamicChoice;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;

import java.text.MessageFormat;
import java.util.Arrays;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public class SlotsValuesData extends AbstractNanoData {
 
  /**
   * Indexed by slot id, so entries for missing or null-status slots are null; starts empty until a
   * constructor replaces it.
   */
  private Object[] _slotsValues = new Object[0];

  private SlotsValuesData(SerializableForm serializedSlotsValues) {
    super(serializedSlotsValues);
    // Array assignment keeps the form's own array, so this object and the serialized form share
    // the same entries.
    _slotsValues = serializedSlotsValues.data;
  }  
  
  public static SlotsValuesData parse(SerializableForm serializedSlotsValues) {
    DataMarker marker = serializedSlotsValues.marker;
    // Any marker other than value 71 is logged and yields null, so callers of parse must handle a
    // null result.
    if (marker.getValue() != 71) {
      LOGGER.severe(String.format("[SlotsValuesData.parse()]: Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\nSkipping data processing.", DataMarker.SlotsValuesData, marker));
      return null;        
    }
        
    SlotsValuesData slotsValuesData = new SlotsValuesData(serializedSlotsValues);
    return slotsValuesData;
  }  
  public static SlotsValuesData make(BNanoBaseComponent component) {
    // The length is max id + 1 so that ids 0 through max all fit; for example, a max id of 3 gives
    // 4 entries, and ids with no property stay null.
    Object[] slotsValuesData = new Object[component.getMaxNanoSlotId() + 1];
    for (int slotId = 0; slotId <= component.getMaxNanoSlotId(); slotId++) {
      Property slot= component.getNanoSlot(slotId);
      if (slot != null)
        slotsValuesData[slotId] = slotValueToObject(component, slot);
    }
    
    SerializableForm serializedSlotsValues = new SerializableForm(DataMarker.SlotsValuesData, slotsValuesData);
    return new SlotsValuesData(serializedSlotsValues);
  }
  public int size() {
    return _slotsValues.length;
  }
  /**
   * There is no bounds check; an id at or above size() throws ArrayIndexOutOfBoundsException.
   */
  public Object getSlotValueData(int slotId) {
    return _slotsValues[slotId];
  }
  /**
   * This returns the internal array itself, so writing to it changes this object's equality and
   * hash.
   */
  public Object[] getSlotsValueData() {
    return _slotsValues;
  }
  public String toDebugString() {
    StringBuffer sb = new StringBuffer();
    sb.append("SlotsValuesData :");
    int i = 0;
    for (Object obj : _slotsValues) {
      // The counter advances for null entries too, so each label matches the slot id even when
      // there are gaps.
      sb.append(MessageFormat.format("\n  Slot Value[{0}]= {1}", i++, (obj != null ? obj.toString() : "null")));
    }
    return sb.toString();
  }
  
  public static Object slotValueToObject(BNanoBaseComponent component, Property slot) {
    Object slotValue = null;

    // Until the component finishes initialising, every slot except meta and unitsAreSet sends the
    // DefaultValue marker instead of its current value.
    if (!component.getInitComplete() && !slot.getName().equals("meta") && !slot.getName().equals("unitsAreSet"))
      slotValue = DataMarker.DefaultValue;
    else {

      BValue niagaraValue = component.get(slot);
      // A status value whose status is null maps to null, which is the same as an empty slot.
      if (niagaraValue instanceof BStatusValue && ((BStatusValue) niagaraValue).getStatus().isNull()) {
        return null;
      }
      // Type.is also matches subtypes, so the order of these branches decides which cast applies
      // when a value matches more than one type.
      if (niagaraValue.getType().is(BNanoStatusNumeric.TYPE)) {
        slotValue = ((BNanoStatusNumeric) niagaraValue).getNumeric();
      }
      else if (niagaraValue.getType().is(BStatusNumeric.TYPE)) {
        slotValue = ((BStatusNumeric) niagaraValue).getNumeric();
      }
      else if (niagaraValue.getType().is(BStatusBoolean.TYPE)) {
        slotValue = ((BStatusBoolean) niagaraValue).getBoolean();
      }
      else if (niagaraValue.getType().is(BStatusEnum.TYPE)) {
        // An enum is sent as its ordinal widened to double; for example, ordinal 2 becomes 2.0.
        slotValue = (double) ((BStatusEnum) niagaraValue).getValue().getOrdinal();
      }
      else if (niagaraValue.getType().is(BStatusString.TYPE)) {
        slotValue = ((BStatusString) niagaraValue).getValue();
      }
      else if (niagaraValue.getType().is(BDynamicChoice.TYPE)) {
        // A choice key is resolved against the slot, so the same choice can give different objects
        // for different slots.
        slotValue = ((BDynamicChoice) niagaraValue).getKeyAsNanoObject(slot);
      }
      else if (niagaraValue.getType().is(BStatusDynamicChoice.TYPE)) {
        slotValue = ((BStatusDynamicChoice) niagaraValue).getValue().getKeyAsNanoObject(slot);
      }
      else if (niagaraValue.getType().is(BNanoReference.TYPE)) {
        // references send no value
      }
      else {
        // Any other value type throws, and the exception propagates out of make, so no
        // SlotsValuesData is built.
        throw new RuntimeException("Unsupported data type or null value");
      }
    } 
    
    // The reference branch falls through to here with slotValue still null.
    return slotValue;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    SlotsValuesData that = (SlotsValuesData) o;
    // Equality compares the arrays element by element using each element's equals, not by
    // identity.
    return Arrays.equals(_slotsValues, that._slotsValues);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(_slotsValues);
  }

  @Override
  public String toString() {
    return "SlotsValuesData{" +
            "slotsValues=" + Arrays.toString(_slotsValues) +
            '}';
  }
}
