// Stands in for the Nano controller's wire side (the controller is not part of this repository).
package com.prirara.stubs.device;

import com.prirara.nE2Link.datatypes.BBigInteger;
import com.prirara.nE2Link.datatypes.BUInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.Deserialization;
import com.prirara.serialization.SerializableCollection;
import com.prirara.serialization.SerializableForm;
import com.prirara.serialization.internal.EndOfStreamException;
import com.prirara.serialization.internal.InvalidCastException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.baja.nre.util.Array;

/**
 * Turns the application's state into the forms the module parses (schema, tree, poll data) and
 * reads the values out of the forms it sends. All encoding and decoding goes through the
 * module's own com.prirara.serialization.
 */
final class DeviceForms
{
  private DeviceForms()
  {
  }

////////////////////////////////////////////////////////////////
// Envelope
////////////////////////////////////////////////////////////////

  static SerializableForm form(DataMarker marker, Object... data)
  {
    return new SerializableForm(marker, data, null);
  }

  static SerializableForm form(DataMarker marker, Object[] data, List<SerializableForm> elements)
  {
    return new SerializableForm(marker, data, new SerializableCollection(elements.toArray(new SerializableForm[0])));
  }

  /**
   * The standard reply: one Response form whose first data item names the request.
   */
  static SerializableForm response(String requestTag, List<SerializableForm> elements)
  {
    return form(DataMarker.Response, new Object[] { requestTag }, elements);
  }

  static SerializableForm error(String message, Throwable exception)
  {
    StringWriter stack = new StringWriter();
    exception.printStackTrace(new PrintWriter(stack));
    return form(DataMarker.ErrorData, message, exception.getClass().getName(), stack.toString());
  }

  static List<SerializableForm> deserialize(byte[] body) throws Exception
  {
    try
    {
      return Deserialization.Deserialize(body).toSerializableForms();
    }
    catch (EndOfStreamException | InvalidCastException e)
    {
      throw new IllegalArgumentException("The request body cannot be read", e);
    }
  }

  /**
   * Serializes the top-level forms of a reply: one form goes out as a one-element form array, several
   * as a collection, none as an empty body.
   */
  static byte[] serialize(List<SerializableForm> topLevel) throws Exception
  {
    if (topLevel.isEmpty())
    {
      return new byte[0];
    }
    byte[] body = topLevel.size() == 1 ? topLevel.get(0).Serialize()
      : new SerializableCollection(topLevel.toArray(new SerializableForm[0])).Serialize();
    if (body == null)
    {
      throw new IllegalStateException("the reply could not be serialized");
    }
    return body;
  }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  static int unsigned16(Object value)
  {
    if (value instanceof Short)
    {
      return Short.toUnsignedInt((Short)value);
    }
    return ((Number)value).intValue() & 0xFFFF;
  }

  static int unsigned8(Object value)
  {
    if (value instanceof Byte)
    {
      return Byte.toUnsignedInt((Byte)value);
    }
    return ((Number)value).intValue() & 0xFF;
  }

  static long persistentId(Object value)
  {
    if (value instanceof BBigInteger)
    {
      return ((BBigInteger)value).longValue();
    }
    if (value instanceof Number)
    {
      return ((Number)value).longValue();
    }
    return Long.parseLong(String.valueOf(value));
  }

  static BUInt64 unsigned64(long value)
  {
    return BUInt64.make(BigInteger.valueOf(value));
  }

  /**
   * The bytes of a byte array value: the Deserializer gives an Array holding one byte[].
   */
  static byte[] bytes(Object value)
  {
    Object[] items = ((Array)value).array();
    if (items.length == 1 && items[0] instanceof byte[])
    {
      return (byte[])items[0];
    }
    byte[] bytes = new byte[items.length];
    for (int i = 0; i < items.length; i++)
    {
      bytes[i] = (Byte)items[i];
    }
    return bytes;
  }

  /**
   * A byte array value as the module writes one: an Array of Byte, serialized as raw bytes.
   */
  static Array byteArray(byte[] bytes)
  {
    Byte[] boxed = new Byte[bytes.length];
    for (int i = 0; i < bytes.length; i++)
    {
      boxed[i] = bytes[i];
    }
    Array array = new Array(Byte.class, bytes.length);
    array.addAll(boxed);
    return array;
  }

  static Array stringArray(List<String> strings)
  {
    Array array = new Array(String.class, strings.size());
    array.addAll(strings.toArray(new String[0]));
    return array;
  }

  static Array objectArray(List<?> items)
  {
    Array array = new Array(Object.class, items.size());
    array.addAll(items.toArray());
    return array;
  }

  /**
   * Attributes go out as an Array of [type, name, value] string triples.
   */
  static Array attributes(Map<String, Object> attributes)
  {
    List<Array> triples = new ArrayList<>();
    for (Map.Entry<String, Object> attribute : attributes.entrySet())
    {
      Object value = attribute.getValue();
      String type = value instanceof Number ? "double" : value instanceof Boolean ? "bool" : "string";
      List<String> triple = new ArrayList<>();
      triple.add(type);
      triple.add(attribute.getKey());
      triple.add(String.valueOf(value));
      triples.add(stringArray(triple));
    }
    return objectArray(triples);
  }

////////////////////////////////////////////////////////////////
// Schema
////////////////////////////////////////////////////////////////

  /**
   * Every library as an AssemblyInfoData followed by the schema forms of its types.
   */
  static List<SerializableForm> schema(DeviceApplication application)
  {
    List<SerializableForm> elements = new ArrayList<>();
    for (DeviceApplication.DeviceLibrary library : application.libraries)
    {
      elements.add(form(DataMarker.AssemblyInfoData, library.assemblyInfo(), (byte)library.id));
      for (DeviceApplication.DeviceType type : library.types)
      {
        List<SerializableForm> slots = new ArrayList<>();
        for (DeviceApplication.DeviceSlot slot : type.slots)
        {
          slots.add(form(DataMarker.SlotSchema, slot.name, slot.valueType, attributes(slot.attributes)));
        }
        Object[] data;
        if (type.marker == DataMarker.ExtensionSchema)
        {
          data = new Object[] { (byte)library.id, type.name, type.baseName, attributes(type.attributes),
            type.multiple, type.compatible, (short)type.id };
        }
        else if (type.interfaces.isEmpty())
        {
          data = new Object[] { (byte)library.id, type.name, type.baseName, attributes(type.attributes), (short)type.id };
        }
        else
        {
          data = new Object[] { (byte)library.id, type.name, type.baseName, attributes(type.attributes), (short)type.id,
            stringArray(type.interfaces) };
        }
        elements.add(form(type.marker, data, slots));
      }
    }
    return elements;
  }

  static List<SerializableForm> libraries(DeviceApplication application)
  {
    List<SerializableForm> elements = new ArrayList<>();
    for (DeviceApplication.DeviceLibrary library : application.libraries)
    {
      elements.add(form(DataMarker.LibraryData, library.name, library.version, 1));
    }
    for (String name : application.listFolder("/system/libraries").keySet())
    {
      String libraryName = name.endsWith(".pe") ? name.substring(0, name.length() - 3) : name;
      if (application.library(libraryName) == null)
      {
        elements.add(form(DataMarker.LibraryData, libraryName, "", 1));
      }
    }
    return elements;
  }

////////////////////////////////////////////////////////////////
// Objects
////////////////////////////////////////////////////////////////

  /**
   * The values of all value slots in slot id order: the object's own, then each extension's.
   */
  static SerializableForm slotsValues(DeviceApplication application, DeviceApplication.DeviceObject object)
  {
    List<Object> values = new ArrayList<>();
    for (DeviceApplication.SlotValue slot : application.slotsOf(object))
    {
      values.add(slot.get());
    }
    return form(DataMarker.SlotsValuesData, values.toArray());
  }

  /**
   * One word per value slot: flags in bits 0-7, precision in bits 8-11, slot id in bits 16-23.
   */
  static SerializableForm slotsMeta(DeviceApplication application, DeviceApplication.DeviceObject object)
  {
    List<Object> words = new ArrayList<>();
    int slotId = 0;
    for (DeviceApplication.SlotValue slot : application.slotsOf(object))
    {
      long word = slot.slot.flags(slot.get() != null) | (slot.slot.precision() << 8) | (slotId << 16);
      words.add(word);
      slotId++;
    }
    return form(DataMarker.SlotsMetaData, words.toArray());
  }

  static SerializableForm link(DataMarker marker, DeviceApplication.DeviceLink link)
  {
    return form(marker, (short)link.sourceIndex, (byte)link.sourceSlot, (short)link.targetIndex, (byte)link.targetSlot);
  }

  static SerializableForm tags(DeviceApplication.DeviceObject object)
  {
    BUInt64 owner = unsigned64(object.persistentId);
    SerializableForm setOfTags = form(DataMarker.SetOfTags, new Object[] { owner }, new ArrayList<>(object.tags.values()));
    List<SerializableForm> elements = new ArrayList<>();
    elements.add(setOfTags);
    return form(DataMarker.CustomUserData, new Object[] { owner, "Library.Tagging" }, elements);
  }

  /**
   * ObjectData[type id, name, global index, parent index (0xFFFF for the root), persistent id] with
   * the slot values and meta data, the links into the object, its extensions, labels and schedule.
   */
  static SerializableForm objectData(DeviceApplication application, DeviceApplication.DeviceObject object)
  {
    List<SerializableForm> elements = new ArrayList<>();
    elements.add(slotsValues(application, object));
    elements.add(slotsMeta(application, object));
    for (DeviceApplication.DeviceLink link : application.linksInto(object))
    {
      elements.add(link(DataMarker.ExisitingLinkData, link));
    }
    for (int extensionId = 0; extensionId < object.extensions.size(); extensionId++)
    {
      elements.add(form(DataMarker.ExtensionData, (short)object.extensions.get(extensionId).type.id, (byte)extensionId));
    }
    for (SerializableForm labels : object.labels.values())
    {
      // the object's own labels (slot 255) go as its custom user data, those of a slot as they are
      elements.add((((Number)labels.data[0]).intValue() & 0xFF) == 255
        ? form(DataMarker.CustomUserData, new Object[] { unsigned64(object.persistentId), "Library.Core" }, List.of(labels)) : labels);
    }
    if (object.schedule != null)
    {
      List<SerializableForm> schedules = new ArrayList<>();
      schedules.add(withCalendars(application, object));
      elements.add(form(DataMarker.CustomUserData, new Object[] { unsigned64(object.persistentId), "Library.Schedules" }, schedules));
    }
    short parentIndex = (short)(object.parent == null ? 0xFFFF : object.parent.index);
    return form(DataMarker.ObjectData,
      new Object[] { (short)object.type.id, object.name, (short)object.index, parentIndex, unsigned64(object.persistentId) },
      elements);
  }

  /**
   * The object's schedule as sent; a schedule (not a calendar) also holds the application's calendars
   * as DynamicChoice[255, "calendars", "null", persistent ids, names, owner persistent id].
   */
  private static SerializableForm withCalendars(DeviceApplication application, DeviceApplication.DeviceObject object)
  {
    if (object.type.name.equals(CALENDAR_TYPE))
    {
      return object.schedule;
    }
    List<Object> keys = new ArrayList<>();
    List<String> names = new ArrayList<>();
    for (DeviceApplication.DeviceObject calendar : application.objects.values())
    {
      if (calendar.type.name.equals(CALENDAR_TYPE))
      {
        keys.add(unsigned64(calendar.persistentId));
        names.add(calendar.name);
      }
    }
    List<SerializableForm> elements = new ArrayList<>(object.schedule.elements.toSerializableForms());
    elements.add(form(DataMarker.DynamicChoice, (byte)255, "calendars", "null", objectArray(keys), stringArray(names), unsigned64(object.persistentId)));
    return form(DataMarker.ScheduleMarker, object.schedule.data, elements);
  }

  private static final String CALENDAR_TYPE = "Library.Schedules.Calendar";

  /**
   * TreeData[parent index] holding the ObjectData of every object below the parent (and of the
   * parent itself for the Tree reply), parents first.
   */
  static SerializableForm treeData(DeviceApplication application, DeviceApplication.DeviceObject parent, boolean includeParent)
  {
    List<SerializableForm> objects = new ArrayList<>();
    for (DeviceApplication.DeviceObject object : application.descendants(parent, includeParent))
    {
      objects.add(objectData(application, object));
    }
    return form(DataMarker.TreeData, new Object[] { (short)parent.index }, objects);
  }

  /**
   * PollData[global index] with the values, meta data, links, labels and tags of one object.
   */
  static SerializableForm pollData(DeviceApplication application, DeviceApplication.DeviceObject object)
  {
    List<SerializableForm> elements = new ArrayList<>();
    elements.add(slotsValues(application, object));
    elements.add(slotsMeta(application, object));
    for (DeviceApplication.DeviceLink link : application.linksInto(object))
    {
      elements.add(link(DataMarker.ExisitingLinkData, link));
    }
    elements.addAll(object.labels.values());
    if (!object.tags.isEmpty())
    {
      elements.add(tags(object));
    }
    return form(DataMarker.PollData, new Object[] { (short)object.index }, elements);
  }
}
