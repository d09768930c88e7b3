/*
 * Links a device object's persistent id and base library name to a platform value carried as
 * custom user data. make builds the serialized form for a schedule: the id and the schedules
 * library id go in as data, and one schedule notation goes in as the element. make then fills the
 * fields directly. parse reverses this. It rejects a form with any other marker by logging and
 * returning null, then picks an extractor from the base library name and, for schedules, from
 * whether the component is a calendar. Equality and hashing use the id and library name but not
 * the platform value.
 */
package com.prirara.nE2Link.parser.binary;

import com.prirara.ifnetclient.model.scheduleLogic.NotationOfSchedule;
import com.prirara.nE2Link.BNanoBaseComponent;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.nE2Link.datatypes.choice.BDynamicChoiceRange;
import com.prirara.nE2Link.schedules.BNanoSchedule;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;

import java.util.List;
import java.util.Objects;

import javax.baja.sys.BValue;

public class CustomUserData extends AbstractNanoData
{

  // Fields

  private BUInt64 ownerPersistentId;
  private String baseLibraryName;
  private BValue  niagaraObject;

  /**
   * Being a compile-time constant, this value can serve as a case label in parse. It is also
   * written into every form that make builds, so both sides agree on the same text.
   */
  private static final String schedulesLibraryId              = "Library.Schedules";

  /**
   * The constructor only hands the form to the base class; all three fields stay null until make
   * or parse assigns them.
   */
  protected CustomUserData(SerializableForm serializableForm)
  {
    super(serializableForm);
  }

  public static CustomUserData make(BUInt64 persistentId, BNanoSchedule nanoSchedule)
  {
    String baseLibraryId = schedulesLibraryId;
    SerializableForm serializableForm = new SerializableForm(DataMarker.CustomUserData,
        new Object[] {persistentId, baseLibraryId});

    // The schedule notation travels as the only element of the form, and parse reads it back from
    // position 0.
    serializableForm.elements = new SerializableCollection();
    serializableForm.elements.Add(NotationOfSchedule.WithSchedule(persistentId, nanoSchedule));

    CustomUserData customUserData = new CustomUserData(serializableForm);

    customUserData.ownerPersistentId = persistentId;
    customUserData.baseLibraryName = baseLibraryId;
    customUserData.niagaraObject = nanoSchedule;
    return customUserData;
  }

  protected static CustomUserData parse(SerializableForm serializableForm, BNanoBaseComponent ne2Component)
  {

    DataMarker marker = serializableForm.marker;
    if (marker != DataMarker.CustomUserData)
    {
      // A wrong marker is logged and yields null rather than an exception, so callers must handle
      // a null result.
      LOGGER.severe(String.format(
          "CustomUserData.parse(): Unexpected Data type: Expected marker: '%s', Received marker: '%s'.\n" + "Skipping data processing.",
          DataMarker.CustomUserData, marker));
      return null;
    }

    CustomUserData customUserData = new CustomUserData(serializableForm);
    // UInt 64
    customUserData.ownerPersistentId = (BUInt64)serializableForm.data[0];
    // String.valueOf turns a null slot into the text "null" instead of failing, and that text
    // matches no case in the switch below.
    customUserData.baseLibraryName = String.valueOf(serializableForm.data[1]);

    String originNameFromLibrary = ne2Component.getOriginNameFromLibrary();
    // Only this exact origin name selects calendar extraction. Every other schedule origin goes to
    // ExtractSchedule together with its name.
    boolean isCalendar = originNameFromLibrary.equals("Library.Schedules.Calendar");

    List<SerializableForm> elements = serializableForm.elements.toSerializableForms();
    Object o = null;
    // With no elements nothing is extracted and o stays null, which leads to the log entry below.
    if (elements.size() > 0)
    {
      SerializableForm form = elements.get(0);
      // A String switch compares with equals, so the library name must match a case exactly; a
      // name matching neither case leaves o null.
      switch (customUserData.baseLibraryName)
      {
      case schedulesLibraryId:

        if (isCalendar)
          o = NotationOfSchedule.ExtractCalendar(form);
        else
          o = NotationOfSchedule.ExtractSchedule(form, originNameFromLibrary);
        break;
      case "Library.Core":
        o = BDynamicChoiceRange.parse(form, customUserData.getOwnerPersistentId());
      }
    }
    // A failed extraction is only logged; the object is still returned, with a null platform
    // value.
    if (o == null)
    {
      LOGGER.severe(String.format(
          "CustomUserData.parse(): Cannot parse custom user data for persistentId='%s', base library name='%s' into niagara object.\n"
              + "Niagara object will be null",
          customUserData.ownerPersistentId, customUserData.baseLibraryName));
    }
    // The cast assumes every extractor returns a BValue; any other type would throw
    // ClassCastException here.
    customUserData.niagaraObject = (BValue)o;
    return customUserData;
  }

  /**
   * Gets the base library name
   *
   * @return the base library name
   */
  public String getBaseLibraryName()
  {
    return baseLibraryName;
  }

  /**
   * Gets the correlating niagara object
   *
   * @return the niagara object
   */
  public BValue getNiagaraObject()
  {
    return niagaraObject;
  }

  /**
   * Gets the owner's persistent id
   *
   * @return the owner's persistent id
   */
  public BUInt64 getOwnerPersistentId()
  {
    return ownerPersistentId;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    CustomUserData that = (CustomUserData)o;
    // niagaraObject is left out of the comparison, so two instances with the same id and library
    // name are equal even when their platform values differ.
    return Objects.equals(ownerPersistentId, that.ownerPersistentId) && Objects.equals(baseLibraryName, that.baseLibraryName);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(ownerPersistentId, baseLibraryName);
  }

  @Override
  public String toString()
  {
    return "CustomUserData{" + "ownerId=" + ownerPersistentId + ", baseLibraryName=" + baseLibraryName + '}';
  }

}
