// Stands in for the Nano controller's application (the controller is not part of this repository).
package com.prirara.stubs.device;

import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;
import com.prirara.serialization.internal.Deserializer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The controller's application in memory: libraries and types (the schema), objects with their
 * slot values, extensions and links (the tree), users, files, trends and a log. Every change is
 * appended to a change list that each session reads when it polls. Callers synchronize on the
 * application.
 */
public class DeviceApplication
{
  private static final Logger LOGGER = Logger.getLogger("device");

  // Flags of a slot's meta data word, as the module's BSlotMetaDataFlags reads them.
  static final int HAS_VALUE = 1;
  static final int IS_HIDDEN = 2;
  static final int IS_NULLABLE = 4;
  static final int IS_READONLY = 8;

  // Kinds of change
  static final int TREE_CHANGE = 0;
  static final int OBJECT_CHANGE = 1;
  static final int VALUE_CHANGE = 2;
  static final int TAGS_CHANGE = 3;

  // The flag of a tag the controller made itself, and the bit of an object's "meta" word that turns
  // its auto tagging on, as the module reads them (BNanoTag, BNanoBaseComponent).
  static final long AUTO_TAG = 0x1;
  static final long AUTO_TAGGING = 0x200;

  private static final int LINK_DEPTH = 16;
  // Each step of a discovery outlasts a poll at the module's normal rate (3 s at least).
  private static final long DISCOVER_MILLIS = 3500;
  private static final String CONFIGURATION_DATA_FILE = "/configs/configurationdata.json";

  // Configuration files holding the network settings: a backup lists them in network.yml, which a
  // restore without the IP settings keeps out.
  private static final List<String> NETWORK_CONFIGS = List.of("framework.core.dns.config.json",
    "framework.core.ethernet.config.json", "framework.core.ifnet.config.json");

  final String ifnetVersion;
  final List<DeviceLibrary> libraries = new ArrayList<>();
  final Map<Integer, DeviceObject> objects = new TreeMap<>();
  final List<DeviceLink> links = new ArrayList<>();
  final TreeMap<String, DeviceFile> files = new TreeMap<>();
  final Map<String, String> passwords = new LinkedHashMap<>();
  final Map<String, String> salts = new HashMap<>();
  final Map<String, DeviceTrend> trends = new LinkedHashMap<>();
  final List<Change> changes = new ArrayList<>();
  final List<String> invocations = new ArrayList<>();
  final List<LogEntry> log = new ArrayList<>();
  // the BACnet devices the controller's networks can reach: name, id, address, vendor, model, objects
  JSONArray bacnetNetwork = new JSONArray();
  private int discoveryCount;
  private final long backupMillis;
  private final Timer timer = new Timer("device-timer", true);
  private long clockOffsetMillis;

////////////////////////////////////////////////////////////////
// Loading
////////////////////////////////////////////////////////////////

  private DeviceApplication(String ifnetVersion, long backupMillis)
  {
    this.ifnetVersion = ifnetVersion;
    this.backupMillis = backupMillis;
  }

  /**
   * Reads the application from its JSON data file (see stubs/device/app.json).
   */
  public static DeviceApplication load(InputStream input)
  {
    JSONObject data = new JSONObject(new JSONTokener(new InputStreamReader(input, StandardCharsets.UTF_8)));
    DeviceApplication application = new DeviceApplication(data.optString("ifnetVersion", "1.0"), data.optLong("backupMillis", 6000));

    JSONObject users = data.optJSONObject("users", new JSONObject());
    for (String user : users.keySet())
    {
      application.passwords.put(user, users.getString(user));
    }

    JSONArray libraries = data.getJSONArray("libraries");
    for (int i = 0; i < libraries.length(); i++)
    {
      JSONObject libraryData = libraries.getJSONObject(i);
      DeviceLibrary library = new DeviceLibrary(libraryData.getInt("id"), libraryData.getString("name"), libraryData.getString("version"));
      JSONArray types = libraryData.getJSONArray("types");
      for (int j = 0; j < types.length(); j++)
      {
        library.types.add(readType(types.getJSONObject(j), library));
      }
      application.libraries.add(library);
    }

    JSONArray objects = data.getJSONArray("objects");
    for (int i = 0; i < objects.length(); i++)
    {
      application.readObject(objects.getJSONObject(i));
    }

    JSONArray links = data.optJSONArray("links", new JSONArray());
    for (int i = 0; i < links.length(); i++)
    {
      JSONObject linkData = links.getJSONObject(i);
      DeviceObject source = application.object(linkData.getInt("source"));
      DeviceObject target = application.object(linkData.getInt("target"));
      application.link(new DeviceLink(source.index, application.slotId(source, linkData.getString("sourceSlot")),
        target.index, application.slotId(target, linkData.getString("targetSlot"))));
    }

    JSONObject files = data.optJSONObject("files", new JSONObject());
    for (String path : files.keySet())
    {
      application.files.put(normalize(path), new DeviceFile(files.getString(path).getBytes(StandardCharsets.UTF_8), application.now()));
    }

    JSONArray trends = data.optJSONArray("trends", new JSONArray());
    for (int i = 0; i < trends.length(); i++)
    {
      JSONObject trendData = trends.getJSONObject(i);
      DeviceObject object = application.object(trendData.getInt("object"));
      DeviceTrend trend = new DeviceTrend(trendData.getString("guid"), object.index, trendData.getString("slot"));
      JSONArray samples = trendData.optJSONArray("samples", new JSONArray());
      for (int j = 0; j < samples.length(); j++)
      {
        trend.add(samples.getJSONArray(j).getLong(0) * 1_000_000L, samples.getJSONArray(j).getDouble(1));
      }
      application.trends.put(trend.guid, trend);
    }
    application.bacnetNetwork = data.optJSONArray("bacnetNetwork", new JSONArray());
    // the controller's clock runs: its currentTime slots follow it once a second
    application.timer.scheduleAtFixedRate(new TimerTask()
    {
      @Override
      public void run()
      {
        application.tickClock();
      }
    }, 0, 1000);
    return application;
  }

  private static DeviceType readType(JSONObject typeData, DeviceLibrary library)
  {
    String kind = typeData.optString("kind", "component");
    DataMarker marker = kind.equals("extension") ? DataMarker.ExtensionSchema
      : kind.equals("service") ? DataMarker.ServiceSchema : DataMarker.ComponentSchema;
    DeviceType type = new DeviceType(typeData.getInt("id"), library, typeData.getString("name"), typeData.getString("base"), marker);
    type.attributes.putAll(readAttributes(typeData.optJSONObject("attributes")));
    JSONArray interfaces = typeData.optJSONArray("interfaces", new JSONArray());
    for (int i = 0; i < interfaces.length(); i++)
    {
      type.interfaces.add(interfaces.getString(i));
    }
    type.multiple = typeData.optBoolean("multiple", false);
    type.compatible = typeData.optString("compatible", "");
    JSONArray slots = typeData.optJSONArray("slots", new JSONArray());
    for (int i = 0; i < slots.length(); i++)
    {
      JSONObject slotData = slots.getJSONObject(i);
      type.slots.add(new DeviceSlot(slotData.getString("name"), slotData.getString("type"), readAttributes(slotData.optJSONObject("attributes"))));
    }
    JSONArray autoTags = typeData.optJSONArray("autoTags", new JSONArray());
    for (int i = 0; i < autoTags.length(); i++)
    {
      type.autoTags.add(readTag(autoTags.getJSONObject(i), AUTO_TAG));
    }
    return type;
  }

  /**
   * A tag: "namespace:name" and the tag type (Marker, String, Double, Integer, Boolean, ...), with
   * a value unless a marker.
   */
  private static SerializableForm readTag(JSONObject tagData, long flags)
  {
    String[] id = tagData.getString("name").split(":", 2);
    String kind = tagData.getString("kind");
    Object[] value = !tagData.has("value") ? new Object[] { kind }
      : new Object[] { kind, kind.equals("Double") ? tagData.getDouble("value") : kind.equals("Integer") ? tagData.getInt("value") : tagData.get("value") };
    return DeviceForms.form(DataMarker.Tag, new Object[] { id[0], id[1], flags }, List.of(DeviceForms.form(DataMarker.TagValue, value)));
  }

  private static Map<String, Object> readAttributes(JSONObject attributesData)
  {
    Map<String, Object> attributes = new LinkedHashMap<>();
    if (attributesData != null)
    {
      for (String name : attributesData.keySet())
      {
        attributes.put(name, attributesData.get(name));
      }
    }
    return attributes;
  }

  private void readObject(JSONObject objectData)
  {
    int parentIndex = objectData.optInt("parent", -1);
    DeviceObject parent = parentIndex < 0 ? null : object(parentIndex);
    DeviceType type = type(null, objectData.getString("type"));
    DeviceObject object = new DeviceObject(objectData.getInt("id"), objectData.getString("name"), type,
      objectData.optLong("persistentId", nextPersistentId()));
    attach(object, parent);
    readValues(object.type, object.values, objectData.optJSONObject("values"));
    JSONArray extensions = objectData.optJSONArray("extensions", new JSONArray());
    for (int i = 0; i < extensions.length(); i++)
    {
      JSONObject extensionData = extensions.getJSONObject(i);
      DeviceExtension extension = new DeviceExtension(type(null, extensionData.getString("type")));
      readValues(extension.type, extension.values, extensionData.optJSONObject("values"));
      object.extensions.add(extension);
    }
    JSONObject scheduleData = objectData.optJSONObject("schedule");
    if (scheduleData != null)
    {
      object.schedule = readSchedule(object, scheduleData);
    }
    JSONArray labels = objectData.optJSONArray("labels", new JSONArray());
    for (int i = 0; i < labels.length(); i++)
    {
      // DynamicChoice[slot id (255: the object's own), id, name for an unknown key, keys, names,
      // owner persistent id]; keys are numbers as the slot values they name
      JSONObject labelsData = labels.getJSONObject(i);
      List<Double> keys = new ArrayList<>();
      List<String> names = new ArrayList<>();
      for (int j = 0; j < labelsData.getJSONArray("keys").length(); j++)
      {
        keys.add(labelsData.getJSONArray("keys").getDouble(j));
        names.add(labelsData.getJSONArray("names").getString(j));
      }
      byte slotId = labelsData.has("slot") ? (byte)slotId(object, labelsData.getString("slot")) : (byte)255;
      SerializableForm choice = DeviceForms.form(DataMarker.DynamicChoice, slotId, labelsData.optString("id", ""), labelsData.optString("invalid", ""),
        DeviceForms.objectArray(keys), DeviceForms.stringArray(names), DeviceForms.unsigned64(object.persistentId));
      object.labels.put(labelKey(choice), choice);
    }
    JSONArray tags = objectData.optJSONArray("tags", new JSONArray());
    for (int i = 0; i < tags.length(); i++)
    {
      SerializableForm tag = readTag(tags.getJSONObject(i), 0L);
      object.tags.put(tag.data[0] + ":" + tag.data[1], tag);
    }
  }

  /**
   * A schedule or calendar as the ScheduleMarker form the controller sends: [persistent id, change
   * times (seconds from Monday 00:00), values (null: no value from there on), output type], with a
   * ScheduleMarker form per special event: ["ExceptionalDays", name, days, change times (seconds of
   * the day), values, priority]; days are 11 bytes: category (0 date, 1 date range, 2 week and
   * day), weekday (0 Sunday), week of month, start day, month, year (low, high byte), end day,
   * month, year (low, high byte), 255 for any. Optional "labels" (keys and names) become the
   * schedule's DynamicChoice "labels", which its slots name in an "enumerated": "$:labels"
   * attribute.
   */
  private static SerializableForm readSchedule(DeviceObject owner, JSONObject scheduleData)
  {
    List<SerializableForm> specialEvents = new ArrayList<>();
    JSONObject labels = scheduleData.optJSONObject("labels");
    if (labels != null)
    {
      List<String> names = new ArrayList<>();
      for (int i = 0; i < labels.getJSONArray("names").length(); i++)
      {
        names.add(labels.getJSONArray("names").getString(i));
      }
      specialEvents.add(DeviceForms.form(DataMarker.DynamicChoice, (byte)255, "labels", "", DeviceForms.objectArray(labels.getJSONArray("keys").toList()),
        DeviceForms.stringArray(names), DeviceForms.unsigned64(owner.persistentId)));
    }
    JSONArray special = scheduleData.optJSONArray("special", new JSONArray());
    for (int i = 0; i < special.length(); i++)
    {
      JSONObject event = special.getJSONObject(i);
      JSONArray days = event.getJSONArray("days");
      byte[] daysDefinition = new byte[days.length()];
      for (int j = 0; j < daysDefinition.length; j++)
      {
        daysDefinition[j] = (byte)days.getInt(j);
      }
      specialEvents.add(DeviceForms.form(DataMarker.ScheduleMarker, new Object[] { "ExceptionalDays", event.getString("name"),
        DeviceForms.byteArray(daysDefinition), changeTimes(event.getJSONArray("times")), changeValues(event.getJSONArray("values")),
        (byte)event.optInt("priority", 16) }, new ArrayList<>()));
    }
    SerializableForm schedule = DeviceForms.form(DataMarker.ScheduleMarker, new Object[] { DeviceForms.unsigned64(owner.persistentId),
      changeTimes(scheduleData.optJSONArray("times", new JSONArray())), changeValues(scheduleData.optJSONArray("values", new JSONArray())), null },
      specialEvents);
    return withOutputType(owner, schedule);
  }

  private static Object changeTimes(JSONArray times)
  {
    List<Long> seconds = new ArrayList<>();
    for (int i = 0; i < times.length(); i++)
    {
      seconds.add(times.getLong(i));
    }
    return DeviceForms.objectArray(seconds);
  }

  private static Object changeValues(JSONArray values)
  {
    List<Double> numbers = new ArrayList<>();
    for (int i = 0; i < values.length(); i++)
    {
      numbers.add(values.isNull(i) ? Double.NaN : values.getDouble(i));
    }
    return DeviceForms.objectArray(numbers);
  }

  /**
   * A schedule as the controller keeps it: with its output type, that of its owner's "out" slot
   * ("Bool" or "Double"), which the module sends as null, and with the day definitions of its
   * special events as byte arrays (read from a request they are an Array holding one byte[]).
   */
  static SerializableForm withOutputType(DeviceObject owner, SerializableForm schedule)
  {
    String outputType = "Double";
    for (DeviceSlot slot : owner.type.properties())
    {
      if (slot.name.equals("out") && slot.valueType.equals("bool"))
      {
        outputType = "Bool";
      }
    }
    schedule.data[3] = outputType;
    for (SerializableForm element : schedule.elements.toSerializableForms())
    {
      if (element.marker == DataMarker.ScheduleMarker && element.data.length > 2 && element.data[2] instanceof javax.baja.nre.util.Array)
      {
        element.data[2] = DeviceForms.byteArray(DeviceForms.bytes(element.data[2]));
      }
    }
    return schedule;
  }

  private void readValues(DeviceType type, List<Object> values, JSONObject valuesData)
  {
    if (valuesData == null)
    {
      return;
    }
    List<DeviceSlot> properties = type.properties();
    for (String name : valuesData.keySet())
    {
      for (int i = 0; i < properties.size(); i++)
      {
        if (properties.get(i).name.equals(name))
        {
          Object value = valuesData.get(name);
          values.set(i, properties.get(i).accept(value == JSONObject.NULL ? null : value));
        }
      }
    }
  }

////////////////////////////////////////////////////////////////
// Lookups
////////////////////////////////////////////////////////////////

  DeviceLibrary library(String name)
  {
    for (DeviceLibrary library : libraries)
    {
      if (library.name.equals(name))
      {
        return library;
      }
    }
    return null;
  }

  /**
   * Finds a type by name, preferring the library named in "Name, Version=x" when one is given.
   */
  DeviceType type(String assemblyInfo, String typeName)
  {
    String libraryName = assemblyInfo == null ? null : assemblyInfo.split(",")[0].trim();
    DeviceType found = null;
    for (DeviceLibrary library : libraries)
    {
      for (DeviceType type : library.types)
      {
        if (type.name.equals(typeName) && (found == null || library.name.equals(libraryName)))
        {
          found = type;
        }
      }
    }
    if (found == null)
    {
      throw new IllegalArgumentException("Unknown type " + typeName);
    }
    return found;
  }

  DeviceObject find(int index)
  {
    return objects.get(index);
  }

  DeviceObject object(int index)
  {
    DeviceObject object = objects.get(index);
    if (object == null)
    {
      throw new IllegalArgumentException("Unknown object " + index);
    }
    return object;
  }

  DeviceObject objectByPersistentId(long persistentId)
  {
    for (DeviceObject object : objects.values())
    {
      if (object.persistentId == persistentId)
      {
        return object;
      }
    }
    throw new IllegalArgumentException("Unknown persistent id " + persistentId);
  }

  /**
   * Finds an object by its path from the root ("Root/System/Platform") or, without a slash, by the
   * first object with that name.
   */
  synchronized DeviceObject objectNamed(String name)
  {
    if (name.contains("/"))
    {
      DeviceObject current = null;
      for (String part : name.split("/"))
      {
        DeviceObject next = null;
        for (DeviceObject candidate : current == null ? rootList() : current.children)
        {
          if (candidate.name.equals(part))
          {
            next = candidate;
          }
        }
        if (next == null)
        {
          throw new IllegalArgumentException("Unknown object " + name);
        }
        current = next;
      }
      return current;
    }
    for (DeviceObject object : objects.values())
    {
      if (object.name.equals(name))
      {
        return object;
      }
    }
    throw new IllegalArgumentException("Unknown object " + name);
  }

  private List<DeviceObject> rootList()
  {
    List<DeviceObject> roots = new ArrayList<>();
    for (DeviceObject object : objects.values())
    {
      if (object.parent == null)
      {
        roots.add(object);
      }
    }
    return roots;
  }

  /**
   * The object and (with includeSelf false: only) everything below it, parents before children.
   */
  List<DeviceObject> descendants(DeviceObject object, boolean includeSelf)
  {
    List<DeviceObject> result = new ArrayList<>();
    if (includeSelf)
    {
      result.add(object);
    }
    for (DeviceObject child : object.children)
    {
      result.addAll(descendants(child, true));
    }
    return result;
  }

  List<DeviceObject> tree()
  {
    List<DeviceObject> result = new ArrayList<>();
    for (DeviceObject root : rootList())
    {
      result.addAll(descendants(root, true));
    }
    return result;
  }

  /**
   * The value slots of an object in slot id order: its own, then those of each extension.
   */
  List<SlotValue> slotsOf(DeviceObject object)
  {
    List<SlotValue> slots = new ArrayList<>();
    List<DeviceSlot> own = object.type.properties();
    for (int i = 0; i < own.size(); i++)
    {
      slots.add(new SlotValue(own.get(i), object.values, i, ""));
    }
    for (int extensionId = 0; extensionId < object.extensions.size(); extensionId++)
    {
      DeviceExtension extension = object.extensions.get(extensionId);
      List<DeviceSlot> properties = extension.type.properties();
      for (int i = 0; i < properties.size(); i++)
      {
        slots.add(new SlotValue(properties.get(i), extension.values, i, "e" + extensionId + "_"));
      }
    }
    return slots;
  }

  SlotValue slot(DeviceObject object, int slotId)
  {
    List<SlotValue> slots = slotsOf(object);
    if (slotId < 0 || slotId >= slots.size())
    {
      throw new IllegalArgumentException("Unknown slot " + slotId + " of " + object.name);
    }
    return slots.get(slotId);
  }

  /**
   * The slot id of a slot named as in the module: "value", or "e0_highLimit" for a slot of
   * extension 0.
   */
  int slotId(DeviceObject object, String name)
  {
    List<SlotValue> slots = slotsOf(object);
    for (int i = 0; i < slots.size(); i++)
    {
      if (slots.get(i).name().equals(name))
      {
        return i;
      }
    }
    throw new IllegalArgumentException("Unknown slot " + name + " of " + object.name);
  }

  private DeviceSlot action(DeviceObject object, String name)
  {
    for (DeviceSlot slot : object.type.slots)
    {
      if (slot.isAction() && slot.name.equals(name))
      {
        return slot;
      }
    }
    for (DeviceExtension extension : object.extensions)
    {
      for (DeviceSlot slot : extension.type.slots)
      {
        if (slot.isAction() && slot.name.equals(name))
        {
          return slot;
        }
      }
    }
    throw new IllegalArgumentException("Unknown action " + name + " of " + object.name);
  }

  List<DeviceLink> linksInto(DeviceObject object)
  {
    List<DeviceLink> result = new ArrayList<>();
    for (DeviceLink link : links)
    {
      if (link.targetIndex == object.index)
      {
        result.add(link);
      }
    }
    return result;
  }

////////////////////////////////////////////////////////////////
// Changes
////////////////////////////////////////////////////////////////

  /**
   * Appends a change; every session's next poll reports it (the module skips what it already has).
   */
  void record(int kind, int index)
  {
    changes.add(new Change(kind, index));
  }

  int changeCount()
  {
    return changes.size();
  }

  List<Change> changesSince(int position)
  {
    return new ArrayList<>(changes.subList(Math.min(position, changes.size()), changes.size()));
  }

////////////////////////////////////////////////////////////////
// Values
////////////////////////////////////////////////////////////////

  /**
   * Writes a slot as the module does: an unknown object or slot, a read-only slot or a value of the
   * wrong type is refused.
   */
  void write(int index, int slotId, Object value)
  {
    DeviceObject object = object(index);
    SlotValue slot = slot(object, slotId);
    if (slot.slot.isReadOnly())
    {
      throw new IllegalArgumentException("Slot " + slot.name() + " of " + object.name + " is read-only");
    }
    setValue(object, slot, slot.slot.accept(value), 0);
  }

  /**
   * Sets a value from the stand-in side, e.g. for polling tests; the text is read by the slot's
   * type ("null" for no value).
   */
  public synchronized void setValue(String objectName, String slotName, Object value)
  {
    DeviceObject object = objectNamed(objectName);
    SlotValue slot = slot(object, slotId(object, slotName));
    Object converted = value instanceof String ? slot.slot.parse((String)value) : slot.slot.accept(value);
    setValue(object, slot, converted, 0);
  }

  public synchronized Object getValue(String objectName, String slotName)
  {
    DeviceObject object = objectNamed(objectName);
    return slot(object, slotId(object, slotName)).get();
  }

  /**
   * The actions invoked so far, as "Object.Action(parameter)".
   */
  public synchronized List<String> getInvocations()
  {
    return new ArrayList<>(invocations);
  }

  /**
   * The objects as a tree, one a line: name, type, index, then the extensions, the values, the
   * links into the object and, where the object has them, its labels and schedule.
   */
  public synchronized String describeTree()
  {
    StringBuilder text = new StringBuilder();
    for (DeviceObject object : tree())
    {
      int depth = 0;
      for (DeviceObject parent = object.parent; parent != null; parent = parent.parent)
      {
        depth++;
      }
      text.append("  ".repeat(depth)).append(object.name).append(" (").append(object.type.name).append(") #").append(object.index);
      for (DeviceExtension extension : object.extensions)
      {
        text.append(" +").append(extension.type.name);
      }
      List<String> values = new ArrayList<>();
      for (SlotValue slot : slotsOf(object))
      {
        values.add(slot.name() + "=" + slot.get());
      }
      text.append(values.isEmpty() ? "" : " " + values);
      for (DeviceLink link : linksInto(object))
      {
        text.append(" <- ").append(objects.get(link.sourceIndex).name).append('.').append(slotsOf(objects.get(link.sourceIndex)).get(link.sourceSlot).name())
          .append(" to ").append(slotsOf(object).get(link.targetSlot).name());
      }
      for (SerializableForm labels : object.labels.values())
      {
        Object[] keys = ((javax.baja.nre.util.Array)labels.data[3]).array();
        Object[] names = ((javax.baja.nre.util.Array)labels.data[4]).array();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < keys.length; i++)
        {
          entries.add(keys[i] + "=" + names[i]);
        }
        text.append(" labels ").append(labels.data[1]).append(' ').append(entries);
      }
      if (object.schedule != null)
      {
        text.append(" schedule ").append(scheduleText(object.schedule));
      }
      for (Map.Entry<String, SerializableForm> tag : object.tags.entrySet())
      {
        text.append(" tag ").append(tag.getKey()).append(((Long)tag.getValue().data[2] & AUTO_TAG) != 0 ? " (auto)" : "");
      }
      text.append('\n');
    }
    return text.toString();
  }

  /**
   * The files below a folder, one a line: path, size in bytes and time of the last change.
   */
  public synchronized List<String> listFiles(String folder)
  {
    List<String> lines = new ArrayList<>();
    String normalized = normalize(folder);
    for (String path : listPaths(normalized.equals("/") ? "/" : normalized + "/"))
    {
      lines.add(path + " " + files.get(path).content.length + " " + files.get(path).modified);
    }
    return lines;
  }

  /**
   * The trends, one a line: guid, object, slot and the number of samples kept.
   */
  public synchronized String describeTrends()
  {
    StringBuilder text = new StringBuilder();
    for (DeviceTrend trend : trends.values())
    {
      DeviceObject object = objects.get(trend.objectIndex);
      text.append(trend.guid).append(' ').append(object == null ? "#" + trend.objectIndex : object.name).append('.')
        .append(trend.slotName).append(": ").append(trend.samples.size()).append(" samples\n");
    }
    return text.toString();
  }

  /**
   * An object's schedule as the controller holds it: the weekly changes as "seconds=value" (seconds
   * from Monday 00:00, NaN: no value from there on), then "| name [days]" for each special event
   * with the 11 bytes of its days definition ("calendar <persistent id>" for a calendar reference);
   * null when the object has no schedule.
   */
  public synchronized String describeSchedule(String objectName)
  {
    SerializableForm schedule = objectNamed(objectName).schedule;
    return schedule == null ? null : scheduleText(schedule);
  }

  /**
   * A schedule as "change time=value ..." followed by " | name" for each special event.
   */
  private static String scheduleText(SerializableForm schedule)
  {
    Object[] times = ((javax.baja.nre.util.Array)schedule.data[1]).array();
    Object[] values = ((javax.baja.nre.util.Array)schedule.data[2]).array();
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < times.length; i++)
    {
      text.append(i == 0 ? "" : " ").append(times[i]).append('=').append(values[i]);
    }
    for (SerializableForm element : schedule.elements.toSerializableForms())
    {
      if (element.marker == DataMarker.ScheduleMarker)
      {
        List<Integer> days = new ArrayList<>();
        for (byte b : element.data[2] instanceof javax.baja.nre.util.Array ? DeviceForms.bytes(element.data[2]) : new byte[0])
        {
          days.add(b & 0xFF);
        }
        text.append(" | ").append(element.data[1]).append(' ').append(element.data[2] instanceof javax.baja.nre.util.Array ? days : "calendar " + element.data[2]);
      }
    }
    return text.toString();
  }

  /**
   * The content of a file of the device's file system, or null.
   */
  public synchronized byte[] getFile(String path)
  {
    DeviceFile file = files.get(normalize(path));
    return file == null ? null : file.content.clone();
  }

  /**
   * Stores a value, records the change, samples trends and passes the value on along links.
   */
  private void setValue(DeviceObject object, SlotValue slot, Object value, int depth)
  {
    if (java.util.Objects.equals(slot.get(), value))
    {
      return;
    }
    slot.set(value);
    record(VALUE_CHANGE, object.index);
    if (slot.name().equals("meta"))
    {
      autoTag(object);
    }
    for (DeviceTrend trend : trends.values())
    {
      if (trend.objectIndex == object.index && trend.slotName.equals(slot.name()) && value != null)
      {
        double sample = value instanceof Boolean ? ((Boolean)value ? 1 : 0) : value instanceof Number ? ((Number)value).doubleValue() : Double.NaN;
        trend.add(now().toInstant(ZoneOffset.UTC).toEpochMilli() * 1_000_000L, sample);
      }
    }
    if (depth >= LINK_DEPTH)
    {
      return;
    }
    int slotId = slotsOf(object).indexOf(slot);
    for (DeviceLink link : new ArrayList<>(links))
    {
      if (link.sourceIndex == object.index && link.sourceSlot == slotId)
      {
        DeviceObject target = objects.get(link.targetIndex);
        SlotValue targetSlot = target == null ? null : slotsOf(target).get(link.targetSlot);
        if (targetSlot != null && targetSlot.slot.fits(value))
        {
          setValue(target, targetSlot, targetSlot.slot.accept(value), depth + 1);
        }
      }
    }
  }

  private SlotValue slotNamed(DeviceObject object, String name)
  {
    for (SlotValue slot : slotsOf(object))
    {
      if (slot.name().equals(name))
      {
        return slot;
      }
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  /**
   * Invokes an action of an object. Returns true when the device restarts.
   */
  boolean invoke(int index, String actionName, Object parameter)
  {
    DeviceObject object = object(index);
    action(object, actionName);
    invocations.add(object.name + "." + actionName + "(" + parameter + ")");
    switch (actionName)
    {
      case "SetUTCTime":
      {
        long ticks = Long.parseLong(String.valueOf(parameter).trim());
        LocalDateTime deviceTime = Deserializer.unixTimeFromNetTicks(ticks, ZoneOffset.UTC);
        clockOffsetMillis = deviceTime.toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis();
        SlotValue currentTime = slotNamed(object, "currentTime");
        if (currentTime != null)
        {
          setValue(object, currentTime, now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss")), 0);
        }
        addLog("Time", "UTC time set to " + deviceTime);
        return false;
      }
      case "SetIfnetPort":
      {
        SlotValue port = slotNamed(object, "port");
        if (port != null && port.slot.fits(parameter))
        {
          setValue(object, port, port.slot.accept(parameter), 0);
        }
        addLog("System", "iFNet port set to " + parameter);
        return false;
      }
      case "RestartDevice":
        addLog("System", "Restart requested");
        loadInstalledLibraries();
        installOsImage();
        return true;
      case "CreateBackup":
        startBackup(object);
        return false;
      case "RestoreBackup":
        restoreBackup();
        return false;
      case "ChangePassword":
        passwords.put(object.name, String.valueOf(parameter));
        addLog("Users", "Password of " + object.name + " changed");
        return false;
      case "Discover":
        startDiscovery(object);
        return false;
      case "SaveConfigurationData":
        saveConfigurationData();
        return false;
      case "LoadConfigurationData":
        loadConfigurationData();
        return false;
      case "ClearConfigurationData":
        deleteFile(CONFIGURATION_DATA_FILE);
        setConfigurationDataSaved(false);
        addLog("ConfigurationData", "Configuration data cleared");
        return false;
      default:
        return false;
    }
  }

  /**
   * Discover: the object's discover extension reports progress 0, after DISCOVER_MILLIS 50, and
   * after twice that the result goes to a new file under /discover, named in the extension's
   * filePath, and the progress goes to 100. A device discovery finds the devices of the BACnet network whose id is within the
   * extension's lowLimit..highLimit; an object discovery finds the objects of the network's device
   * with the object's deviceId.
   */
  private void startDiscovery(DeviceObject host)
  {
    int extensionId = -1;
    for (int i = host.extensions.size() - 1; i >= 0; i--)
    {
      if (host.extensions.get(i).type.baseName.equals("Library.Core.SDK.DiscoverExtension"))
      {
        extensionId = i;
      }
    }
    if (extensionId < 0)
    {
      throw new IllegalArgumentException(host.name + " has no discover extension");
    }
    String prefix = "e" + extensionId + "_";
    boolean findDevices = host.extensions.get(extensionId).type.name.endsWith("DeviceDiscovery");
    SlotValue progress = slotNamed(host, prefix + "progress");
    SlotValue filePath = slotNamed(host, prefix + "filePath");
    setValue(host, progress, 0.0, 0);
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        synchronized (DeviceApplication.this)
        {
          setValue(host, progress, 50.0, 0);
        }
      }
    }, DISCOVER_MILLIS);
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        synchronized (DeviceApplication.this)
        {
          if (objects.get(host.index) != host)
          {
            return;
          }
          JSONObject result = findDevices ? discoverDevices(host, prefix) : discoverObjects(host);
          String path = "/discover/" + host.name + "-" + (++discoveryCount) + ".json";
          writeFile(path, result.toString(2).getBytes(StandardCharsets.UTF_8), 0);
          setValue(host, filePath, path, 0);
          setValue(host, progress, 100.0, 0);
          addLog("Discover", host.name + ": " + result.getJSONArray("Discovered").length() + " found, " + path);
        }
      }
    }, 2 * DISCOVER_MILLIS);
  }

  private JSONObject discoverDevices(DeviceObject network, String prefix)
  {
    SlotValue low = slotNamed(network, prefix + "lowLimit");
    SlotValue high = slotNamed(network, prefix + "highLimit");
    JSONArray discovered = new JSONArray();
    for (int i = 0; i < bacnetNetwork.length(); i++)
    {
      JSONObject device = bacnetNetwork.getJSONObject(i);
      int id = device.getInt("deviceId");
      if ((low == null || id >= ((Number)low.get()).doubleValue()) && (high == null || id <= ((Number)high.get()).doubleValue()))
      {
        discovered.put(new JSONObject().put("Type", "Device").put("DeviceName", device.getString("deviceName")).put("DeviceId", id)
          .put("Address", device.getString("address")).put("Vendor", device.getString("vendor")).put("Model", device.getString("model")));
      }
    }
    JSONArray actions = new JSONArray()
      .put(new JSONObject().put("ActionName", "AddComponent").put("ComponentType", "Library.BACnet.Device")
        .put("ComponentName", "{discovered.DeviceName}").put("Out", "device").put("IdentifyingValues", identifyingValues("deviceId", "DeviceId")))
      .put(setSlotValueAction("{device.Id}", "deviceName", "{discovered.DeviceName}"))
      .put(setSlotValueAction("{device.Id}", "deviceId", "{discovered.DeviceId}"));
    return discoveryResult(new String[] { "DeviceName", "DeviceId", "Address", "Vendor", "Model" }, "Device", actions, discovered);
  }

  /**
   * The objects of the network's device with the device's id; analog objects become points, for
   * other object types there is no recipe.
   */
  private JSONObject discoverObjects(DeviceObject device)
  {
    SlotValue deviceId = slotNamed(device, "deviceId");
    JSONArray discovered = new JSONArray();
    for (int i = 0; i < bacnetNetwork.length(); i++)
    {
      JSONObject remote = bacnetNetwork.getJSONObject(i);
      if (deviceId != null && deviceId.get() instanceof Number && remote.getInt("deviceId") == ((Number)deviceId.get()).intValue())
      {
        JSONArray remoteObjects = remote.optJSONArray("objects", new JSONArray());
        for (int j = 0; j < remoteObjects.length(); j++)
        {
          JSONObject object = remoteObjects.getJSONObject(j);
          String objectType = object.getString("objectType");
          discovered.put(new JSONObject().put("Type", objectType.startsWith("analog") ? "AnalogPoint" : objectType)
            .put("Name", object.getString("name")).put("ObjectId", objectType + ":" + object.getInt("instance"))
            .put("ObjectType", objectType).put("Value", object.get("value")));
        }
      }
    }
    JSONArray actions = new JSONArray()
      .put(new JSONObject().put("ActionName", "AddComponent").put("ComponentType", "Library.BACnet.AnalogPoint")
        .put("ComponentName", "{discovered.Name}").put("Out", "point").put("IdentifyingValues", identifyingValues("objectId", "ObjectId")))
      .put(setSlotValueAction("{point.Id}", "objectId", "{discovered.ObjectId}"));
    return discoveryResult(new String[] { "Name", "ObjectId", "ObjectType", "Type", "Value" }, "AnalogPoint", actions, discovered);
  }

  /** A component already there is the one whose slot holds the discovered object's value. */
  private static JSONArray identifyingValues(String slotName, String discoveredName)
  {
    return new JSONArray().put(new JSONObject().put("Name", slotName).put("Value", "{discovered." + discoveredName + "}"));
  }

  private static JSONObject setSlotValueAction(String component, String slotName, String value)
  {
    return new JSONObject().put("ActionName", "SetSlotValue").put("ComponentId", component).put("SlotName", slotName).put("SlotValue", value);
  }

  /**
   * A discovery file: its format version, the columns to show, one recipe (how to add a
   * discovered object of the type) and the discovered objects.
   */
  private static JSONObject discoveryResult(String[] columns, String type, JSONArray actions, JSONArray discovered)
  {
    JSONObject recipe = new JSONObject().put("DiscoveredType", type).put("Actions", actions);
    return new JSONObject().put("FormatVersion", 1).put("DisplayedColumns", new JSONArray(List.of(columns)))
      .put("Recipes", new JSONArray().put(recipe)).put("Discovered", discovered);
  }

  /**
   * SaveConfigurationData: the writable values of each object with a configuration data extension
   * go to CONFIGURATION_DATA_FILE, by persistent id and slot name.
   */
  private void saveConfigurationData()
  {
    JSONObject saved = new JSONObject();
    for (DeviceObject object : objects.values())
    {
      if (configurationDataSlot(object) != null)
      {
        JSONObject values = new JSONObject();
        List<DeviceSlot> properties = object.type.properties();
        for (int i = 0; i < properties.size(); i++)
        {
          if (!properties.get(i).isReadOnly())
          {
            values.put(properties.get(i).name, object.values.get(i) == null ? JSONObject.NULL : object.values.get(i));
          }
        }
        saved.put(String.valueOf(object.persistentId), values);
      }
    }
    writeFile(CONFIGURATION_DATA_FILE, saved.toString(2).getBytes(StandardCharsets.UTF_8), 0);
    setConfigurationDataSaved(true);
    addLog("ConfigurationData", "Configuration data of " + saved.length() + " objects saved");
  }

  /**
   * LoadConfigurationData: the values in CONFIGURATION_DATA_FILE are set again; without the file
   * the action fails.
   */
  private void loadConfigurationData()
  {
    JSONObject saved = new JSONObject(new String(file(CONFIGURATION_DATA_FILE).content, StandardCharsets.UTF_8));
    for (String persistentId : saved.keySet())
    {
      DeviceObject object = objectByPersistentId(Long.parseLong(persistentId));
      JSONObject values = saved.getJSONObject(persistentId);
      for (String name : values.keySet())
      {
        SlotValue slot = slotNamed(object, name);
        Object value = values.get(name);
        if (slot != null)
        {
          setValue(object, slot, slot.slot.accept(value == JSONObject.NULL ? null : value), 0);
        }
      }
    }
    addLog("ConfigurationData", "Configuration data of " + saved.length() + " objects loaded");
  }

  private void setConfigurationDataSaved(boolean saved)
  {
    for (DeviceObject object : objects.values())
    {
      SlotValue slot = configurationDataSlot(object);
      if (slot != null)
      {
        setValue(object, slot, saved, 0);
      }
    }
  }

  /**
   * The "saved" slot of the object's configuration data extension, or null when it has none.
   */
  private SlotValue configurationDataSlot(DeviceObject object)
  {
    for (int i = 0; i < object.extensions.size(); i++)
    {
      if (object.extensions.get(i).type.name.endsWith(".ConfigurationData"))
      {
        return slotNamed(object, "e" + i + "_saved");
      }
    }
    return null;
  }

  /**
   * On a restart each library package put in /system/libraries (NAME.pe, whose text starts with
   * "NAME VERSION") is loaded: the library then has that version.
   */
  private void loadInstalledLibraries()
  {
    for (DeviceLibrary library : libraries)
    {
      DeviceFile file = files.get("/system/libraries/" + library.name + ".pe");
      String[] words = file == null ? new String[0] : new String(file.content, StandardCharsets.UTF_8).split("\\s+");
      if (words.length > 1 && words[0].equals(library.name))
      {
        library.version = words[1];
      }
    }
  }

  /**
   * On a restart an OS image put in /system/update (update.bin, whose text starts with
   * "OS image VERSION") is installed: the platform's OS version becomes VERSION, the image is used up.
   */
  private void installOsImage()
  {
    DeviceFile image = files.remove("/system/update/update.bin");
    String[] words = image == null ? new String[0] : new String(image.content, StandardCharsets.UTF_8).split("\\s+");
    if (words.length > 2 && words[0].equals("OS") && words[1].equals("image"))
    {
      DeviceObject platform = objectNamed("Platform");
      setValue(platform, slotNamed(platform, "oSVersion"), words[2], 0);
      addLog("System", "OS " + words[2] + " installed");
    }
  }

  /**
   * CreateBackup: the "action" slot goes to 1 (running); after backupMillis the configuration
   * files are copied to /system/backup with their manifests and the slot goes back to 0.
   */
  private void startBackup(DeviceObject backups)
  {
    SlotValue state = slotNamed(backups, "action");
    if (state != null)
    {
      setValue(backups, state, state.slot.accept(1), 0);
    }
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        synchronized (DeviceApplication.this)
        {
          writeBackup();
          if (state != null && objects.get(backups.index) == backups)
          {
            setValue(backups, state, state.slot.accept(0), 0);
          }
        }
      }
    }, backupMillis);
  }

  /**
   * Writes a backup into /system/backup: a copy of each configuration file; files.yml, and
   * network.yml for the network settings, listing them by path with their checksums; and
   * manifest.yml naming these sub-manifests with their signatures.
   */
  private void writeBackup()
  {
    for (String path : listPaths("/system/backup/"))
    {
      files.remove(path);
    }
    LocalDateTime time = now();
    long ticks = Deserializer.netTicksFromUnixTime(time, ZoneOffset.UTC);
    Object osVersion = null;
    for (DeviceObject object : objects.values())
    {
      SlotValue slot = object.name.equals("Platform") ? slotNamed(object, "oSVersion") : null;
      if (slot != null)
      {
        osVersion = slot.get();
      }
    }
    String coreVersion = osVersion == null ? "1.0.0.0" : osVersion.toString();
    String header = "coreVersion: " + coreVersion + "\n" + "date: " + ticks + "\n";
    String archive = "archive:\n  - location: /configs\n    fileName: configs\n    files:\n";
    StringBuilder filesManifest = new StringBuilder(header).append(archive);
    StringBuilder networkManifest = new StringBuilder(header).append(archive);
    int networkFiles = 0;
    for (String path : listPaths("/configs/"))
    {
      String name = path.substring("/configs/".length());
      if (!name.contains("/"))
      {
        byte[] content = files.get(path).content;
        files.put("/system/backup/" + name, new DeviceFile(content.clone(), time));
        boolean network = NETWORK_CONFIGS.contains(name);
        networkFiles += network ? 1 : 0;
        (network ? networkManifest : filesManifest).append("      - fileName: ").append(path).append('\n')
          .append("        checksum: ").append(sha256(content)).append('\n');
      }
    }
    String manifest = header + "restoreFromDevice: true\n" + "subManifests:\n"
      + putSubManifest("files", "files.yml", filesManifest, time)
      + (networkFiles > 0 ? putSubManifest("network", "network.yml", networkManifest, time) : "");
    files.put("/system/backup/manifest.yml", new DeviceFile(manifest.getBytes(StandardCharsets.UTF_8), time));
    addLog("Backup", "Backup created");
  }

  /**
   * Stores a sub-manifest in /system/backup and gives its entry in the main manifest.
   */
  private String putSubManifest(String location, String name, StringBuilder content, LocalDateTime time)
  {
    byte[] bytes = content.toString().getBytes(StandardCharsets.UTF_8);
    files.put("/system/backup/" + name, new DeviceFile(bytes, time));
    return "  - location: " + location + "\n    fileName: /system/backup/" + name + "\n    signature: " + sha256(bytes) + "\n";
  }

  /**
   * RestoreBackup: reads /system/restore/manifest.yml (checked against manifest.sig) and the
   * sub-manifests it names (each checked against its signature). The files come from /system/backup
   * when the manifest says restoreFromDevice and from /system/restore otherwise; a sub-manifest
   * from /system/restore when it was sent, else from there too. Every file they list is written
   * back to its path unless a preserve list keeps the device's own. The restore folder and
   * indicator are removed either way.
   */
  private void restoreBackup()
  {
    try
    {
      byte[] manifestBytes = file("/system/restore/manifest.yml").content;
      DeviceFile signature = files.get("/system/restore/manifest.sig");
      if (signature != null && !new String(signature.content, StandardCharsets.UTF_8).trim().equals(sha256(manifestBytes)))
      {
        throw new IllegalArgumentException("manifest.sig does not match manifest.yml");
      }
      Map<?, ?> manifest = readYaml(manifestBytes);
      String source = Boolean.parseBoolean(String.valueOf(manifest.get("restoreFromDevice"))) ? "/system/backup/" : "/system/restore/";
      List<String> preserved = new ArrayList<>();
      Map<String, byte[]> restored = new LinkedHashMap<>();
      for (Object entry : yamlList(manifest.get("subManifests")))
      {
        String path = String.valueOf(((Map<?, ?>)entry).get("fileName"));
        DeviceFile sent = files.get("/system/restore/" + baseName(path));
        byte[] content = (sent != null ? sent : file(source + baseName(path))).content;
        if (!sha256(content).equals(((Map<?, ?>)entry).get("signature")))
        {
          throw new IllegalArgumentException("The signature of " + path + " does not match");
        }
        Map<?, ?> subManifest = readYaml(content);
        for (Object kept : yamlList(subManifest.get("preserve")))
        {
          preserved.add(normalize(String.valueOf(((Map<?, ?>)kept).get("fileName"))));
        }
        for (Object archive : yamlList(subManifest.get("archive")))
        {
          for (Object listed : yamlList(((Map<?, ?>)archive).get("files")))
          {
            String target = normalize(String.valueOf(((Map<?, ?>)listed).get("fileName")));
            restored.put(target, file(source + baseName(target)).content);
          }
        }
      }
      for (Map.Entry<String, byte[]> entry : restored.entrySet())
      {
        if (!preserved.contains(entry.getKey()))
        {
          files.put(entry.getKey(), new DeviceFile(entry.getValue().clone(), now()));
        }
      }
      addLog("Backup", "Backup restored");
    }
    finally
    {
      for (String path : listPaths("/system/restore/"))
      {
        files.remove(path);
      }
      files.remove("/system/restore_indicator");
    }
  }

  private static Map<?, ?> readYaml(byte[] content)
  {
    try
    {
      Object document = new com.esotericsoftware.yamlbeans.YamlReader(new String(content, StandardCharsets.UTF_8)).read();
      return document instanceof Map ? (Map<?, ?>)document : Map.of();
    }
    catch (com.esotericsoftware.yamlbeans.YamlException e)
    {
      throw new IllegalArgumentException("Unreadable manifest: " + e.getMessage(), e);
    }
  }

  private static List<?> yamlList(Object value)
  {
    return value instanceof List ? (List<?>)value : List.of();
  }

  private static String baseName(String path)
  {
    return path.substring(path.lastIndexOf('/') + 1);
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  /**
   * Adds an object of a library type under a parent. Values given as DefaultValue keep the type's
   * default; a name already used by a sibling gets a number appended.
   */
  DeviceObject add(String assemblyInfo, String typeName, String name, int parentIndex, Object[] values,
    List<String[]> extensionTypes, List<SerializableForm> customUserData)
  {
    DeviceType type = type(assemblyInfo, typeName);
    if (type.marker == DataMarker.ExtensionSchema)
    {
      throw new IllegalArgumentException(typeName + " is an extension type");
    }
    DeviceObject parent = object(parentIndex);
    DeviceObject object = new DeviceObject(nextIndex(), uniqueName(parent, name, null), type, nextPersistentId());
    attach(object, parent);
    for (String[] extensionType : extensionTypes)
    {
      object.extensions.add(new DeviceExtension(type(extensionType[0], extensionType[1])));
    }
    List<SlotValue> slots = slotsOf(object);
    for (int i = 0; values != null && i < values.length && i < slots.size(); i++)
    {
      if (values[i] != DataMarker.DefaultValue && slots.get(i).slot.fits(values[i]))
      {
        slots.get(i).set(slots.get(i).slot.accept(values[i]));
      }
    }
    for (SerializableForm userData : customUserData)
    {
      for (SerializableForm element : userData.elements.toSerializableForms())
      {
        if (element.marker == DataMarker.ScheduleMarker)
        {
          element.data[0] = DeviceForms.unsigned64(object.persistentId);
          object.schedule = withOutputType(object, element);
        }
        else if (element.marker == DataMarker.DynamicChoice && element.data.length > 5)
        {
          element.data[5] = DeviceForms.unsigned64(object.persistentId);
          object.labels.put(labelKey(element), element);
        }
      }
    }
    if (object.schedule == null && type.library.name.equals("Library.Schedules"))
    {
      // a new schedule or calendar sent without one gets the empty schedule of its type
      object.schedule = readSchedule(object, new JSONObject());
    }
    record(TREE_CHANGE, parent.index);
    autoTag(object);
    return object;
  }

  List<Integer> remove(int index)
  {
    DeviceObject object = object(index);
    if (object.parent == null)
    {
      throw new IllegalArgumentException("The root cannot be removed");
    }
    List<Integer> removed = new ArrayList<>();
    for (DeviceObject gone : descendants(object, true))
    {
      removed.add(gone.index);
      objects.remove(gone.index);
    }
    object.parent.children.remove(object);
    for (DeviceLink link : new ArrayList<>(links))
    {
      if (removed.contains(link.sourceIndex) || removed.contains(link.targetIndex))
      {
        links.remove(link);
        if (!removed.contains(link.targetIndex))
        {
          record(OBJECT_CHANGE, link.targetIndex);
        }
      }
    }
    record(TREE_CHANGE, object.parent.index);
    return removed;
  }

  DeviceObject rename(int index, String name)
  {
    DeviceObject object = object(index);
    if (name == null || name.isEmpty())
    {
      throw new IllegalArgumentException("Empty name");
    }
    if (object.parent != null && !uniqueName(object.parent, name, object).equals(name))
    {
      throw new IllegalArgumentException("Name " + name + " is already used in " + object.parent.name);
    }
    object.name = name;
    record(OBJECT_CHANGE, index);
    return object;
  }

  /**
   * Puts the listed children first, in the given order; the others follow in their old order.
   */
  DeviceObject reorder(int parentIndex, List<Integer> order)
  {
    DeviceObject parent = object(parentIndex);
    List<DeviceObject> reordered = new ArrayList<>();
    for (int index : order)
    {
      DeviceObject child = object(index);
      if (child.parent != parent)
      {
        throw new IllegalArgumentException(child.name + " is not a child of " + parent.name);
      }
      if (!reordered.contains(child))
      {
        reordered.add(child);
      }
    }
    for (DeviceObject child : parent.children)
    {
      if (!reordered.contains(child))
      {
        reordered.add(child);
      }
    }
    parent.children.clear();
    parent.children.addAll(reordered);
    record(TREE_CHANGE, parentIndex);
    return parent;
  }

  List<DeviceObject> move(int parentIndex, List<Integer> children)
  {
    DeviceObject parent = object(parentIndex);
    List<DeviceObject> moved = new ArrayList<>();
    for (int index : children)
    {
      DeviceObject child = object(index);
      if (descendants(child, true).contains(parent))
      {
        throw new IllegalArgumentException(child.name + " cannot be moved below itself");
      }
      if (child.parent == null)
      {
        throw new IllegalArgumentException("The root cannot be moved");
      }
      moved.add(child);
    }
    for (DeviceObject child : moved)
    {
      DeviceObject oldParent = child.parent;
      oldParent.children.remove(child);
      child.name = uniqueName(parent, child.name, null);
      attach(child, parent);
      record(TREE_CHANGE, oldParent.index);
    }
    record(TREE_CHANGE, parentIndex);
    return moved;
  }

  void link(DeviceLink link)
  {
    DeviceObject source = object(link.sourceIndex);
    DeviceObject target = object(link.targetIndex);
    SlotValue sourceSlot = slot(source, link.sourceSlot);
    if (!slot(target, link.targetSlot).slot.accepts(sourceSlot.slot))
    {
      throw new IllegalArgumentException("Slot " + sourceSlot.name() + " cannot be linked to slot " + slot(target, link.targetSlot).name());
    }
    if (!links.contains(link))
    {
      links.add(link);
      record(OBJECT_CHANGE, target.index);
      if (sourceSlot.get() != null)
      {
        SlotValue targetSlot = slot(target, link.targetSlot);
        if (targetSlot.slot.fits(sourceSlot.get()))
        {
          setValue(target, targetSlot, targetSlot.slot.accept(sourceSlot.get()), 1);
        }
      }
    }
  }

  void unlink(DeviceLink link)
  {
    if (!links.remove(link))
    {
      throw new IllegalArgumentException("No link " + link);
    }
    record(OBJECT_CHANGE, link.targetIndex);
  }

  /**
   * Appends an extension; its slots follow those of the object and of earlier extensions.
   */
  DeviceObject addExtension(String assemblyInfo, String typeName, int hostIndex)
  {
    DeviceObject host = object(hostIndex);
    DeviceType type = type(assemblyInfo, typeName);
    if (type.marker != DataMarker.ExtensionSchema)
    {
      throw new IllegalArgumentException(typeName + " is not an extension type");
    }
    for (DeviceExtension extension : host.extensions)
    {
      if (extension.type == type && !type.multiple)
      {
        throw new IllegalArgumentException(host.name + " already has a " + typeName);
      }
    }
    host.extensions.add(new DeviceExtension(type));
    record(OBJECT_CHANGE, hostIndex);
    return host;
  }

  /**
   * Removes extension n; later extensions move down one id and the slot ids in links after the
   * removed slots move down by their count.
   */
  DeviceObject removeExtension(int extensionId, int hostIndex)
  {
    DeviceObject host = object(hostIndex);
    if (extensionId < 0 || extensionId >= host.extensions.size())
    {
      throw new IllegalArgumentException("Unknown extension " + extensionId + " of " + host.name);
    }
    int first = host.type.properties().size();
    for (int i = 0; i < extensionId; i++)
    {
      first += host.extensions.get(i).type.properties().size();
    }
    int count = host.extensions.get(extensionId).type.properties().size();
    host.extensions.remove(extensionId);
    for (DeviceLink link : new ArrayList<>(links))
    {
      boolean sourceGone = link.sourceIndex == hostIndex && link.sourceSlot >= first && link.sourceSlot < first + count;
      boolean targetGone = link.targetIndex == hostIndex && link.targetSlot >= first && link.targetSlot < first + count;
      if (sourceGone || targetGone)
      {
        links.remove(link);
        record(OBJECT_CHANGE, link.targetIndex);
        continue;
      }
      if (link.sourceIndex == hostIndex && link.sourceSlot >= first + count)
      {
        link.sourceSlot -= count;
        record(OBJECT_CHANGE, link.targetIndex);
      }
      if (link.targetIndex == hostIndex && link.targetSlot >= first + count)
      {
        link.targetSlot -= count;
      }
    }
    record(OBJECT_CHANGE, hostIndex);
    return host;
  }

  private void attach(DeviceObject object, DeviceObject parent)
  {
    if (objects.containsKey(object.index) && objects.get(object.index) != object)
    {
      throw new IllegalArgumentException("Object index " + object.index + " is used twice");
    }
    object.parent = parent;
    if (parent != null)
    {
      parent.children.add(object);
    }
    objects.put(object.index, object);
  }

  private String uniqueName(DeviceObject parent, String name, DeviceObject except)
  {
    String candidate = name;
    for (int number = 1; ; number++)
    {
      boolean used = false;
      for (DeviceObject sibling : parent.children)
      {
        used |= sibling != except && sibling.name.equals(candidate);
      }
      if (!used)
      {
        return candidate;
      }
      candidate = name + number;
    }
  }

  private int nextIndex()
  {
    int index = 0;
    while (objects.containsKey(index))
    {
      index++;
    }
    if (index >= 0xFFFF)
    {
      throw new IllegalStateException("No free object index");
    }
    return index;
  }

  private long nextPersistentId()
  {
    long next = 1;
    for (DeviceObject object : objects.values())
    {
      next = Math.max(next, object.persistentId + 1);
    }
    return next;
  }

////////////////////////////////////////////////////////////////
// Schedules, labels, tags
////////////////////////////////////////////////////////////////

  /**
   * ScheduleMarker[owner persistent id, ...]: becomes the owner's schedule.
   */
  void putSchedule(SerializableForm schedule)
  {
    DeviceObject owner = objectByPersistentId(DeviceForms.persistentId(schedule.data[0]));
    owner.schedule = withOutputType(owner, schedule);
    record(OBJECT_CHANGE, owner.index);
  }

  /**
   * DynamicChoice[slot, id, default name, keys, names, owner persistent id]: replaces the owner's
   * labels of that slot and id.
   */
  void putLabels(SerializableForm labels)
  {
    DeviceObject owner = objectByPersistentId(DeviceForms.persistentId(labels.data[5]));
    owner.labels.put(labelKey(labels), labels);
    record(OBJECT_CHANGE, owner.index);
  }

  private static String labelKey(SerializableForm labels)
  {
    return labels.data[0] + "/" + labels.data[1];
  }

  /**
   * SetOfTags[owner persistent id] with Tag[namespace, name] elements, each holding its TagValue:
   * adds (or gives a new value to) or removes tags by namespace and name. The controller keeps
   * Tag[namespace, name, flags]; a tag it made itself keeps its auto tag flag.
   */
  void updateTags(SerializableForm setOfTags, boolean add)
  {
    DeviceObject owner = objectByPersistentId(DeviceForms.persistentId(setOfTags.data[0]));
    for (SerializableForm tag : setOfTags.elements.toSerializableForms())
    {
      String name = tag.data[0] + ":" + tag.data[1];
      if (add)
      {
        SerializableForm old = owner.tags.get(name);
        long flags = old == null ? 0L : (Long)old.data[2];
        owner.tags.put(name, DeviceForms.form(DataMarker.Tag, new Object[] { tag.data[0], tag.data[1], flags }, tag.elements.toSerializableForms()));
      }
      else
      {
        owner.tags.remove(name);
      }
    }
    record(TAGS_CHANGE, owner.index);
  }

  /**
   * Auto tagging: while the meta word of an object has the auto tagging bit, the object carries the
   * auto tags of its type; without it, none of the tags the controller made.
   */
  private void autoTag(DeviceObject object)
  {
    SlotValue meta = slotNamed(object, "meta");
    boolean on = meta != null && meta.get() instanceof Number && (((Number)meta.get()).longValue() & AUTO_TAGGING) != 0;
    boolean changed = !on && object.tags.values().removeIf(tag -> ((Long)tag.data[2] & AUTO_TAG) != 0);
    for (SerializableForm autoTag : object.type.autoTags)
    {
      String name = autoTag.data[0] + ":" + autoTag.data[1];
      if (on && !object.tags.containsKey(name))
      {
        object.tags.put(name, autoTag);
        changed = true;
      }
    }
    if (changed)
    {
      record(TAGS_CHANGE, object.index);
    }
  }

  /**
   * The value of an object's tag ("namespace:name") as the controller holds it, its type ("Marker")
   * when it has none, or null when the object has no such tag.
   */
  public synchronized Object getTag(String objectName, String tagName)
  {
    SerializableForm tag = objectNamed(objectName).tags.get(tagName);
    if (tag == null)
    {
      return null;
    }
    SerializableForm value = tag.elements.toSerializableForms().get(0);
    return value.data.length > 1 ? value.data[1] : value.data[0];
  }

  /**
   * Adds (or gives a new value to) a text tag, or a marker tag when the text is null, from the
   * stand-in side; the next poll reports it.
   */
  public synchronized void setTag(String objectName, String tagName, String text)
  {
    DeviceObject object = objectNamed(objectName);
    String[] id = tagName.split(":", 2);
    Object[] value = text == null ? new Object[] { "Marker" } : new Object[] { "String", text };
    SerializableForm tag = DeviceForms.form(DataMarker.Tag, id[0], id[1]);
    tag.elements.Add(DeviceForms.form(DataMarker.TagValue, value));
    SerializableForm setOfTags = DeviceForms.form(DataMarker.SetOfTags, DeviceForms.unsigned64(object.persistentId));
    setOfTags.elements.Add(tag);
    updateTags(setOfTags, true);
  }

////////////////////////////////////////////////////////////////
// Files
////////////////////////////////////////////////////////////////

  static String normalize(String path)
  {
    String normalized = ("/" + path).replaceAll("/+", "/");
    return normalized.length() > 1 && normalized.endsWith("/") ? normalized.substring(0, normalized.length() - 1) : normalized;
  }

  private List<String> listPaths(String prefix)
  {
    List<String> paths = new ArrayList<>();
    for (String path : files.keySet())
    {
      if (path.startsWith(prefix))
      {
        paths.add(path);
      }
    }
    return paths;
  }

  byte[] readFile(String path, int offset, int length)
  {
    DeviceFile file = file(path);
    int start = Math.max(0, Math.min(offset, file.content.length));
    int end = Math.min(file.content.length, start + Math.max(0, length));
    byte[] chunk = new byte[end - start];
    System.arraycopy(file.content, start, chunk, 0, chunk.length);
    return chunk;
  }

  DeviceFile file(String path)
  {
    DeviceFile file = files.get(normalize(path));
    if (file == null)
    {
      throw new IllegalArgumentException("No file " + path);
    }
    return file;
  }

  /**
   * Writes a chunk: offset 0 starts the file anew, a later offset writes (and extends) from there.
   */
  DeviceFile writeFile(String path, byte[] chunk, int offset)
  {
    String normalized = normalize(path);
    DeviceFile old = files.get(normalized);
    byte[] start = offset == 0 || old == null ? new byte[0] : old.content;
    byte[] content = new byte[Math.max(start.length, offset + chunk.length)];
    System.arraycopy(start, 0, content, 0, start.length);
    System.arraycopy(chunk, 0, content, offset, chunk.length);
    DeviceFile file = new DeviceFile(content, now());
    files.put(normalized, file);
    return file;
  }

  void deleteFile(String path)
  {
    if (files.remove(normalize(path)) == null)
    {
      throw new IllegalArgumentException("No file " + path);
    }
  }

  void deleteFolder(String path)
  {
    for (String file : listPaths(normalize(path) + "/"))
    {
      files.remove(file);
    }
  }

  /**
   * The entries directly in a folder: name -> entry; a folder exists while a file is below it.
   */
  Map<String, FolderEntry> listFolder(String path)
  {
    String normalized = normalize(path);
    String prefix = normalized.equals("/") ? "/" : normalized + "/";
    Map<String, FolderEntry> entries = new TreeMap<>();
    for (String file : listPaths(prefix))
    {
      String rest = file.substring(prefix.length());
      int slash = rest.indexOf('/');
      String name = slash < 0 ? rest : rest.substring(0, slash);
      LocalDateTime modified = files.get(file).modified;
      FolderEntry entry = entries.get(name);
      if (entry == null || entry.modified.isBefore(modified))
      {
        entries.put(name, new FolderEntry(name, slash >= 0, modified));
      }
    }
    return entries;
  }

////////////////////////////////////////////////////////////////
// Trends, log, users, clock
////////////////////////////////////////////////////////////////

  DeviceTrend trend(String guid)
  {
    DeviceTrend trend = trends.get(guid);
    if (trend == null)
    {
      throw new IllegalArgumentException("Unknown trend " + guid);
    }
    return trend;
  }

  /**
   * Adds an entry to the log and a line to the controller's log file /log/logs.txt:
   * "2026.01.01 00:00:00.000 [channel] [Normal] message".
   */
  void addLog(String channel, String message)
  {
    LocalDateTime time = now();
    log.add(new LogEntry(time, message, channel, 0));
    DeviceFile logFile = files.get("/log/logs.txt");
    String line = time.format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss.SSS")) + " [" + channel + "] [Normal] " + message + "\n";
    writeFile("/log/logs.txt", line.getBytes(StandardCharsets.UTF_8), logFile == null ? 0 : logFile.content.length);
    LOGGER.fine(channel + ": " + message);
  }

  /**
   * Sets every currentTime slot to the controller's clock, as the controller's time service does,
   * and counts every uptime slot (seconds) on.
   */
  private synchronized void tickClock()
  {
    String time = now().format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss"));
    for (DeviceObject object : new ArrayList<>(objects.values()))
    {
      SlotValue currentTime = slotNamed(object, "currentTime");
      if (currentTime != null)
      {
        setValue(object, currentTime, time, 0);
      }
      SlotValue uptime = slotNamed(object, "uptime");
      if (uptime != null && uptime.get() instanceof Number)
      {
        setValue(object, uptime, ((Number)uptime.get()).doubleValue() + 1, 0);
      }
    }
  }

  LocalDateTime now()
  {
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis() + clockOffsetMillis), ZoneOffset.UTC);
  }

  /**
   * The salt a user's password is hashed with; unknown users get one too, so Connect does not tell
   * who exists.
   */
  String salt(String user)
  {
    return salts.computeIfAbsent(user, name -> UUID.randomUUID().toString().replace("-", ""));
  }

  /**
   * Checks hex(sha256(nonceText + hex(sha256(salt + password)))).
   */
  boolean checkAuthorization(String user, String nonceText, String hash)
  {
    String password = passwords.get(user);
    if (password == null || hash == null)
    {
      return false;
    }
    String hashedPassword = sha256((salt(user) + password).getBytes(StandardCharsets.UTF_8));
    return sha256((nonceText + hashedPassword).getBytes(StandardCharsets.UTF_8)).equals(hash);
  }

  static String sha256(byte[] input)
  {
    try
    {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(input))
      {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }

  void close()
  {
    timer.cancel();
  }

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  static final class DeviceLibrary
  {
    final int id;
    final String name;
    String version;
    final List<DeviceType> types = new ArrayList<>();

    DeviceLibrary(int id, String name, String version)
    {
      this.id = id;
      this.name = name;
      this.version = version;
    }

    String assemblyInfo()
    {
      return name + ", Version=" + version;
    }
  }

  static final class DeviceType
  {
    final int id;
    final DeviceLibrary library;
    final String name;
    final String baseName;
    final DataMarker marker;
    final Map<String, Object> attributes = new LinkedHashMap<>();
    final List<String> interfaces = new ArrayList<>();
    final List<DeviceSlot> slots = new ArrayList<>();
    final List<SerializableForm> autoTags = new ArrayList<>();
    boolean multiple;
    String compatible = "";

    DeviceType(int id, DeviceLibrary library, String name, String baseName, DataMarker marker)
    {
      this.id = id;
      this.library = library;
      this.name = name;
      this.baseName = baseName;
      this.marker = marker;
    }

    /**
     * The value slots; actions take no slot id.
     */
    List<DeviceSlot> properties()
    {
      List<DeviceSlot> properties = new ArrayList<>();
      for (DeviceSlot slot : slots)
      {
        if (!slot.isAction())
        {
          properties.add(slot);
        }
      }
      return properties;
    }
  }

  /**
   * A slot of a type: value type "double", "bool", "string" or "void", and attributes such as
   * readonly, nullable, notation, range or action (the parameter type of an action).
   */
  static final class DeviceSlot
  {
    final String name;
    final String valueType;
    final Map<String, Object> attributes;

    DeviceSlot(String name, String valueType, Map<String, Object> attributes)
    {
      this.name = name;
      this.valueType = valueType;
      this.attributes = attributes;
    }

    boolean isAction()
    {
      return attributes.containsKey("action");
    }

    private boolean flag(String attribute)
    {
      return Boolean.parseBoolean(String.valueOf(attributes.get(attribute)));
    }

    boolean isReadOnly()
    {
      return flag("readonly");
    }

    boolean isNullable()
    {
      return flag("nullable");
    }

    /**
     * A link from the other slot can feed this one: same value type, or a choice slot.
     */
    boolean accepts(DeviceSlot source)
    {
      return isChoice() || source.isChoice() || kind().equals(source.kind());
    }

    private String kind()
    {
      return valueType.equalsIgnoreCase("boolean") ? "bool" : valueType.toLowerCase(Locale.ROOT);
    }

    private boolean isChoice()
    {
      return attributes.containsKey("dynamicchoice") || attributes.containsKey("enumerated");
    }

    int precision()
    {
      Object notation = attributes.get("notation");
      return notation == null ? 0 : Integer.parseInt(notation.toString()) & 0xF;
    }

    int flags(boolean hasValue)
    {
      int flags = hasValue ? HAS_VALUE : 0;
      flags |= "nowhere".equals(attributes.get("visibility")) ? IS_HIDDEN : 0;
      flags |= isNullable() ? IS_NULLABLE : 0;
      flags |= isReadOnly() ? IS_READONLY : 0;
      return flags;
    }

    Object defaultValue()
    {
      if (isNullable() || isChoice())
      {
        return null;
      }
      switch (kind())
      {
        case "double":
          return 0.0;
        case "bool":
          return false;
        case "string":
          return "";
        default:
          return null;
      }
    }

    boolean fits(Object value)
    {
      if (value == null)
      {
        return isNullable() || isChoice() || kind().equals("void");
      }
      if (isChoice())
      {
        return true;
      }
      switch (kind())
      {
        case "double":
          return value instanceof Number;
        case "bool":
          return value instanceof Boolean;
        case "string":
          return value instanceof String;
        default:
          return false;
      }
    }

    /**
     * The value as the slot keeps it (numbers as Double, also the keys of a choice slot of type
     * double); a value that does not fit is refused.
     */
    Object accept(Object value)
    {
      if (!fits(value))
      {
        throw new IllegalArgumentException("Value " + value + " does not fit slot " + name + " (" + valueType + ")");
      }
      return value instanceof Number && (!isChoice() || kind().equals("double")) ? (Object)((Number)value).doubleValue() : value;
    }

    Object parse(String text)
    {
      if (text.equals("null"))
      {
        return accept(null);
      }
      switch (kind())
      {
        case "double":
          return accept(Double.parseDouble(text));
        case "bool":
          return accept(Boolean.parseBoolean(text));
        default:
          return accept(text);
      }
    }
  }

  static final class DeviceObject
  {
    final int index;
    String name;
    final DeviceType type;
    DeviceObject parent;
    final List<DeviceObject> children = new ArrayList<>();
    final long persistentId;
    final List<Object> values = new ArrayList<>();
    final List<DeviceExtension> extensions = new ArrayList<>();
    final Map<String, SerializableForm> labels = new LinkedHashMap<>();
    final Map<String, SerializableForm> tags = new LinkedHashMap<>();
    SerializableForm schedule;

    DeviceObject(int index, String name, DeviceType type, long persistentId)
    {
      this.index = index;
      this.name = name;
      this.type = type;
      this.persistentId = persistentId;
      for (DeviceSlot slot : type.properties())
      {
        values.add(slot.defaultValue());
      }
    }
  }

  static final class DeviceExtension
  {
    final DeviceType type;
    final List<Object> values = new ArrayList<>();

    DeviceExtension(DeviceType type)
    {
      this.type = type;
      for (DeviceSlot slot : type.properties())
      {
        values.add(slot.defaultValue());
      }
    }
  }

  /**
   * One value slot of an object: a slot of its type or of one of its extensions.
   */
  static final class SlotValue
  {
    final DeviceSlot slot;
    private final List<Object> values;
    private final int position;
    private final String prefix;

    SlotValue(DeviceSlot slot, List<Object> values, int position, String prefix)
    {
      this.slot = slot;
      this.values = values;
      this.position = position;
      this.prefix = prefix;
    }

    String name()
    {
      return prefix + slot.name;
    }

    Object get()
    {
      return values.get(position);
    }

    void set(Object value)
    {
      values.set(position, value);
    }

    @Override
    public boolean equals(Object other)
    {
      return other instanceof SlotValue && ((SlotValue)other).values == values && ((SlotValue)other).position == position;
    }

    @Override
    public int hashCode()
    {
      return System.identityHashCode(values) * 31 + position;
    }
  }

  /**
   * A link from a source slot to a target slot; the source value is passed on when it changes.
   */
  static final class DeviceLink
  {
    int sourceIndex;
    int sourceSlot;
    int targetIndex;
    int targetSlot;

    DeviceLink(int sourceIndex, int sourceSlot, int targetIndex, int targetSlot)
    {
      this.sourceIndex = sourceIndex;
      this.sourceSlot = sourceSlot;
      this.targetIndex = targetIndex;
      this.targetSlot = targetSlot;
    }

    @Override
    public boolean equals(Object other)
    {
      if (!(other instanceof DeviceLink))
      {
        return false;
      }
      DeviceLink link = (DeviceLink)other;
      return link.sourceIndex == sourceIndex && link.sourceSlot == sourceSlot && link.targetIndex == targetIndex && link.targetSlot == targetSlot;
    }

    @Override
    public int hashCode()
    {
      return ((sourceIndex * 31 + sourceSlot) * 31 + targetIndex) * 31 + targetSlot;
    }

    @Override
    public String toString()
    {
      return sourceIndex + "." + sourceSlot + " -> " + targetIndex + "." + targetSlot;
    }
  }

  static final class DeviceFile
  {
    final byte[] content;
    final LocalDateTime modified;

    DeviceFile(byte[] content, LocalDateTime modified)
    {
      this.content = content;
      this.modified = modified;
    }
  }

  static final class FolderEntry
  {
    final String name;
    final boolean isDirectory;
    final LocalDateTime modified;

    FolderEntry(String name, boolean isDirectory, LocalDateTime modified)
    {
      this.name = name;
      this.isDirectory = isDirectory;
      this.modified = modified;
    }
  }

  /**
   * Samples of one slot (time in nanoseconds since 1970, value), numbered from 0.
   */
  static final class DeviceTrend
  {
    final String guid;
    final int objectIndex;
    final String slotName;
    final List<long[]> samples = new ArrayList<>();
    final List<Double> values = new ArrayList<>();
    long nextSequence;

    DeviceTrend(String guid, int objectIndex, String slotName)
    {
      this.guid = guid;
      this.objectIndex = objectIndex;
      this.slotName = slotName;
    }

    void add(long nanos, double value)
    {
      samples.add(new long[] { nextSequence++, nanos });
      values.add(value);
    }

    /**
     * Removes all samples (stamp -1) or those taken at or before the stamp.
     */
    void clear(long stampNanos)
    {
      for (int i = samples.size() - 1; i >= 0; i--)
      {
        if (stampNanos == -1 || samples.get(i)[1] <= stampNanos)
        {
          samples.remove(i);
          values.remove(i);
        }
      }
    }
  }

  static final class LogEntry
  {
    final LocalDateTime time;
    final String message;
    final String channel;
    final int severity;

    LogEntry(LocalDateTime time, String message, String channel, int severity)
    {
      this.time = time;
      this.message = message;
      this.channel = channel;
      this.severity = severity;
    }
  }

  static final class Change
  {
    final int kind;
    final int index;

    Change(int kind, int index)
    {
      this.kind = kind;
      this.index = index;
    }
  }
}
