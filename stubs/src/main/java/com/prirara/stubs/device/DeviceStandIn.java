// Stands in for the Nano controller, which is not part of this repository.
package com.prirara.stubs.device;

import com.prirara.nE2Link.datatypes.BInt64;
import com.prirara.serialization.DataMarker;
import com.prirara.serialization.SerializableForm;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.nre.util.Array;

/**
 * The controller stand-in: an HTTP server on 127.0.0.1 answering POST /iFNet/&lt;Name&gt; the way
 * the module's client (com.prirara.ifnetclient) speaks to the Nano controller, from the
 * application held in a {@link DeviceApplication}.
 * <p>
 * Start: {@code java com.prirara.stubs.device.DeviceStandIn --port 8088 --data stubs/device/app.json};
 * then type {@code set <object name or path> <slot> <value>} on stdin to change a value as the
 * controller would, {@code get <object> <slot>} to read one, {@code tree} to print the objects,
 * {@code invocations} to list the actions invoked, {@code files <folder>} to list the files below a
 * folder, {@code file <path>} to print one, {@code quit} to stop.
 */
public class DeviceStandIn
{
  private static final Logger LOGGER = Logger.getLogger("device");
  private static final String ENDPOINT_BASE = "/iFNet/";
  private static final Set<String> PER_PARAMETER_ENDPOINTS = Set.of("Subscribe", "Unsubscribe", "Write", "Add", "Remove", "Rename",
    "Reorder", "Move", "Link", "Unlink", "AddExtension", "RemoveExtension", "FileGet", "FilePut", "FileDelete", "Folder",
    "FolderDelete", "UpdateAttr", "ReorderExtension");

  private final DeviceApplication application;
  private final HttpServer server;
  private final Map<String, DeviceSession> sessions = new HashMap<>();
  private final Map<String, String> pendingNonces = new HashMap<>();
  private boolean restartRequested;

  public DeviceStandIn(Path dataFile, int port) throws IOException
  {
    this(Files.newInputStream(dataFile), port);
  }

  /**
   * Loads the application and starts serving; port 0 takes a free port (see getPort).
   */
  public DeviceStandIn(InputStream data, int port) throws IOException
  {
    try (InputStream input = data)
    {
      application = DeviceApplication.load(input);
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    server.createContext(ENDPOINT_BASE, this::handle);
    server.start();
    LOGGER.info("Device stand-in listening on 127.0.0.1:" + getPort());
  }

  public int getPort()
  {
    return server.getAddress().getPort();
  }

  public DeviceApplication getApplication()
  {
    return application;
  }

  /**
   * Changes a value from the controller side; the next poll of sessions subscribed to the object
   * reports it.
   */
  public void setValue(String objectName, String slotName, Object value)
  {
    application.setValue(objectName, slotName, value);
  }

  public void stop()
  {
    server.stop(0);
    application.close();
  }

  public static void main(String[] args) throws IOException
  {
    int port = 88;
    Path data = Path.of("stubs/device/app.json");
    for (int i = 0; i + 1 < args.length; i += 2)
    {
      if (args[i].equals("--port"))
      {
        port = Integer.parseInt(args[i + 1]);
      }
      else if (args[i].equals("--data"))
      {
        data = Path.of(args[i + 1]);
      }
    }
    DeviceStandIn standIn = new DeviceStandIn(data, port);
    System.out.println("Device stand-in on 127.0.0.1:" + standIn.getPort());
    BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line = commands.readLine(); line != null; line = commands.readLine())
    {
      String[] words = line.trim().split("\\s+", 4);
      try
      {
        if (words[0].equals("set") && words.length == 4)
        {
          standIn.setValue(words[1], words[2], words[3]);
          System.out.println("ok");
        }
        else if (words[0].equals("get") && words.length == 3)
        {
          System.out.println(standIn.application.getValue(words[1], words[2]));
        }
        else if (words[0].equals("tree"))
        {
          System.out.print(standIn.application.describeTree());
        }
        else if (words[0].equals("trends"))
        {
          System.out.print(standIn.application.describeTrends());
        }
        else if (words[0].equals("tag") && words.length >= 3)
        {
          standIn.application.setTag(words[1], words[2], words.length == 4 ? words[3] : null);
          System.out.println("ok");
        }
        else if (words[0].equals("invocations"))
        {
          standIn.application.getInvocations().forEach(System.out::println);
        }
        else if (words[0].equals("files") && words.length == 2)
        {
          standIn.application.listFiles(words[1]).forEach(System.out::println);
        }
        else if (words[0].equals("file") && words.length == 2)
        {
          byte[] content = standIn.application.getFile(words[1]);
          System.out.print(content == null ? "no file " + words[1] + "\n" : new String(content, StandardCharsets.UTF_8));
        }
        else if (words[0].equals("quit"))
        {
          break;
        }
        else if (!words[0].isEmpty())
        {
          System.out.println("commands: set <object> <slot> <value> | get <object> <slot> | tree | trends | tag <object> <namespace:name> [text] | invocations | files <folder> | file <path> | quit");
        }
      }
      catch (RuntimeException e)
      {
        System.out.println("error: " + e.getMessage());
      }
    }
    standIn.stop();
  }

////////////////////////////////////////////////////////////////
// HTTP
////////////////////////////////////////////////////////////////

  private void handle(HttpExchange exchange) throws IOException
  {
    int status = 200;
    byte[] body;
    String name = exchange.getRequestURI().getPath().substring(ENDPOINT_BASE.length());
    try
    {
      byte[] request = exchange.getRequestBody().readAllBytes();
      String sessionId = exchange.getRequestHeaders().getFirst("Session-Id");
      List<SerializableForm> reply;
      synchronized (application)
      {
        reply = answer(name, request, sessionId);
      }
      body = DeviceForms.serialize(reply);
    }
    catch (StatusException e)
    {
      LOGGER.fine(name + ": " + e.getMessage());
      status = e.status;
      body = new byte[0];
    }
    catch (Exception e)
    {
      LOGGER.log(Level.WARNING, "Request " + name + " failed", e);
      status = 500;
      body = serializeError(name, e);
    }
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0)
    {
      try (OutputStream output = exchange.getResponseBody())
      {
        output.write(body);
      }
    }
    exchange.close();
  }

  private static byte[] serializeError(String name, Exception e)
  {
    try
    {
      List<SerializableForm> elements = new ArrayList<>();
      elements.add(DeviceForms.error(String.valueOf(e.getMessage()), e));
      List<SerializableForm> reply = new ArrayList<>();
      reply.add(DeviceForms.response(name, elements));
      return DeviceForms.serialize(reply);
    }
    catch (Exception serializing)
    {
      return new byte[0];
    }
  }

  /**
   * Decodes the request, runs the endpoint and returns the top-level forms of the reply. A body
   * that is one form with a request marker carries the parameters as its elements; the other
   * endpoints send the parameter forms bare.
   */
  private List<SerializableForm> answer(String name, byte[] body, String sessionId) throws Exception
  {
    List<SerializableForm> forms = DeviceForms.deserialize(body);
    List<SerializableForm> parameters = forms;
    String tag = name;
    if (forms.size() == 1 && forms.get(0).marker != null && DataMarker.IsMarkingRequest(forms.get(0).marker))
    {
      tag = forms.get(0).marker.name();
      parameters = forms.get(0).elements.toSerializableForms();
    }
    if (name.equals("Connect"))
    {
      return connect(tag, parameters);
    }
    if (name.equals("Authorize"))
    {
      return authorize(tag, parameters);
    }
    DeviceSession session = sessionId == null ? null : sessions.get(sessionId.toLowerCase(Locale.ROOT));
    if (session == null)
    {
      throw new StatusException(401, "No session " + sessionId);
    }
    List<SerializableForm> elements = new ArrayList<>();
    switch (name)
    {
      case "Schema":
        elements.addAll(DeviceForms.schema(application));
        break;
      case "Tree":
        elements.add(DeviceForms.treeData(application, application.tree().get(0), true));
        break;
      case "Libraries":
        elements.addAll(DeviceForms.libraries(application));
        break;
      case "Poll":
        elements.addAll(poll(session));
        break;
      case "Logs":
        for (DeviceApplication.LogEntry entry : application.log)
        {
          elements.add(DeviceForms.form(DataMarker.LogData, entry.time, entry.message, entry.channel, (short)entry.severity));
        }
        break;
      case "Schedule":
      case "Labels":
      case "AddTags":
      case "RemoveTags":
      case "ClearTrend":
        return updateWithoutReply(name, tag, parameters);
      case "GetTrend":
        return getTrend(parameters);
      case "Invoke":
        for (SerializableForm parameter : parameters)
        {
          elements.addAll(perform(name, parameter, session));
        }
        if (restartRequested)
        {
          restartRequested = false;
          sessions.clear();
          pendingNonces.clear();
        }
        break;
      default:
        if (!PER_PARAMETER_ENDPOINTS.contains(name))
        {
          throw new StatusException(404, "No endpoint " + name);
        }
        for (SerializableForm parameter : parameters)
        {
          elements.addAll(perform(name, parameter, session));
        }
    }
    return reply(tag, elements);
  }

  private static List<SerializableForm> reply(String tag, List<SerializableForm> elements)
  {
    List<SerializableForm> reply = new ArrayList<>();
    reply.add(DeviceForms.response(tag, elements));
    return reply;
  }

////////////////////////////////////////////////////////////////
// Login
////////////////////////////////////////////////////////////////

  /**
   * UserIdData[user] -> AuthenticationData[nonce, salt] and IFNetInfoData[version].
   */
  private List<SerializableForm> connect(String tag, List<SerializableForm> parameters)
  {
    String user = String.valueOf(parameters.get(0).data[0]);
    String nonce = UUID.randomUUID().toString();
    pendingNonces.put(nonce, user);
    List<SerializableForm> elements = new ArrayList<>();
    elements.add(DeviceForms.form(DataMarker.AuthenticationData, nonce, application.salt(user)));
    elements.add(DeviceForms.form(DataMarker.IFNetInfoData, application.ifnetVersion));
    return reply(tag, elements);
  }

  /**
   * AuthorizationData[nonce, hash] -> GuidData[session id]; a wrong user, password or nonce gets 401.
   */
  private List<SerializableForm> authorize(String tag, List<SerializableForm> parameters) throws StatusException
  {
    String nonceText = String.valueOf(parameters.get(0).data[0]);
    String hash = String.valueOf(parameters.get(0).data[1]);
    String user = pendingNonces.remove(nonceText.toLowerCase(Locale.ROOT));
    if (user == null || !application.checkAuthorization(user, nonceText, hash))
    {
      application.addLog("iFNet", "Login refused for " + user);
      throw new StatusException(401, "Login refused for " + user);
    }
    DeviceSession session = new DeviceSession(UUID.randomUUID().toString(), application.changeCount());
    sessions.put(session.id, session);
    application.addLog("iFNet", "Login of " + user);
    List<SerializableForm> elements = new ArrayList<>();
    elements.add(DeviceForms.form(DataMarker.GuidData, session.id));
    return reply(tag, elements);
  }

////////////////////////////////////////////////////////////////
// Poll
////////////////////////////////////////////////////////////////

  /**
   * What changed since the session's last poll: TreeData for parents whose children changed,
   * ObjectData for objects renamed or given other extensions, links, labels or schedules, PollData
   * for subscribed objects whose values changed and for objects whose tags changed.
   */
  private List<SerializableForm> poll(DeviceSession session)
  {
    Set<Integer> parents = new LinkedHashSet<>();
    Set<Integer> changedObjects = new LinkedHashSet<>();
    Set<Integer> polled = new LinkedHashSet<>();
    List<DeviceApplication.Change> changes = application.changesSince(session.lastChange);
    session.lastChange += changes.size();
    for (DeviceApplication.Change change : changes)
    {
      if (change.kind == DeviceApplication.TREE_CHANGE)
      {
        parents.add(change.index);
      }
      else if (change.kind == DeviceApplication.OBJECT_CHANGE)
      {
        changedObjects.add(change.index);
      }
      else if (change.kind == DeviceApplication.TAGS_CHANGE
        || change.kind == DeviceApplication.VALUE_CHANGE && session.subscriptions.contains(change.index))
      {
        polled.add(change.index);
      }
    }
    List<SerializableForm> elements = new ArrayList<>();
    for (int index : parents)
    {
      DeviceApplication.DeviceObject parent = application.find(index);
      if (parent != null)
      {
        elements.add(DeviceForms.treeData(application, parent, false));
      }
    }
    for (int index : changedObjects)
    {
      DeviceApplication.DeviceObject object = application.find(index);
      if (object != null)
      {
        elements.add(DeviceForms.objectData(application, object));
      }
    }
    for (int index : polled)
    {
      DeviceApplication.DeviceObject object = application.find(index);
      if (object != null)
      {
        elements.add(DeviceForms.pollData(application, object));
      }
      else
      {
        session.subscriptions.remove(index);
      }
    }
    return elements;
  }

////////////////////////////////////////////////////////////////
// Endpoints with one reply element per parameter
////////////////////////////////////////////////////////////////

  /**
   * Runs one parameter form of an endpoint and gives its reply elements; a failure becomes an
   * ErrorData element. Subscribe answers each id of its ObjectIdsData on its own.
   */
  private List<SerializableForm> perform(String name, SerializableForm parameter, DeviceSession session)
  {
    List<SerializableForm> elements = new ArrayList<>();
    if (name.equals("Subscribe"))
    {
      for (Object id : parameter.data)
      {
        try
        {
          DeviceApplication.DeviceObject object = application.object(DeviceForms.unsigned16(id));
          session.subscriptions.add(object.index);
          elements.add(DeviceForms.pollData(application, object));
        }
        catch (RuntimeException e)
        {
          elements.add(DeviceForms.error(String.valueOf(e.getMessage()), e));
        }
      }
      return elements;
    }
    try
    {
      elements.addAll(performOrThrow(name, parameter, session));
    }
    catch (RuntimeException e)
    {
      LOGGER.fine(name + ": " + e);
      elements.add(DeviceForms.error(String.valueOf(e.getMessage()), e));
    }
    return elements;
  }

  private List<SerializableForm> performOrThrow(String name, SerializableForm parameter, DeviceSession session)
  {
    Object[] data = parameter.data;
    switch (name)
    {
      case "Unsubscribe":
      {
        for (Object id : data)
        {
          session.subscriptions.remove(DeviceForms.unsigned16(id));
        }
        return List.of(DeviceForms.form(DataMarker.ObjectIdsData, data));
      }
      case "Write":
      {
        int index = DeviceForms.unsigned16(data[0]);
        application.write(index, DeviceForms.unsigned8(data[1]), data[2]);
        return List.of(DeviceForms.pollData(application, application.object(index)));
      }
      case "Invoke":
      {
        restartRequested |= application.invoke(DeviceForms.unsigned16(data[0]), String.valueOf(data[1]), data[2]);
        return List.of(DeviceForms.form(DataMarker.WriteData, data));
      }
      case "Add":
      {
        Object[] values = null;
        List<String[]> extensions = new ArrayList<>();
        List<SerializableForm> customUserData = new ArrayList<>();
        for (SerializableForm element : parameter.elements.toSerializableForms())
        {
          if (element.marker == DataMarker.SlotsValuesData)
          {
            values = element.data;
          }
          else if (element.marker == DataMarker.AddExtensionData)
          {
            extensions.add(new String[] { String.valueOf(element.data[0]), String.valueOf(element.data[1]) });
          }
          else if (element.marker == DataMarker.CustomUserData)
          {
            customUserData.add(element);
          }
        }
        DeviceApplication.DeviceObject added = application.add(String.valueOf(data[0]), String.valueOf(data[1]), String.valueOf(data[2]),
          DeviceForms.unsigned16(data[3]), values, extensions, customUserData);
        return List.of(DeviceForms.objectData(application, added));
      }
      case "Remove":
      {
        List<Object> removed = new ArrayList<>();
        for (Object id : data)
        {
          for (int index : application.remove(DeviceForms.unsigned16(id)))
          {
            session.subscriptions.remove(index);
            removed.add((short)index);
          }
        }
        return List.of(DeviceForms.form(DataMarker.ObjectIdsData, removed.toArray()));
      }
      case "Rename":
        return List.of(DeviceForms.objectData(application, application.rename(DeviceForms.unsigned16(data[0]), String.valueOf(data[1]))));
      case "Reorder":
        return List.of(DeviceForms.objectData(application, application.reorder(DeviceForms.unsigned16(data[0]), indexes(data))));
      case "Move":
      {
        List<SerializableForm> moved = new ArrayList<>();
        for (DeviceApplication.DeviceObject object : application.move(DeviceForms.unsigned16(data[0]), indexes(data)))
        {
          moved.add(DeviceForms.objectData(application, object));
        }
        return moved;
      }
      case "Link":
      case "Unlink":
      {
        DeviceApplication.DeviceLink link = new DeviceApplication.DeviceLink(DeviceForms.unsigned16(data[0]), DeviceForms.unsigned8(data[1]),
          DeviceForms.unsigned16(data[2]), DeviceForms.unsigned8(data[3]));
        if (parameter.marker == DataMarker.ExtinctLinkData)
        {
          application.unlink(link);
        }
        else
        {
          application.link(link);
        }
        return List.of(DeviceForms.link(parameter.marker, link));
      }
      case "AddExtension":
        return List.of(DeviceForms.objectData(application,
          application.addExtension(String.valueOf(data[0]), String.valueOf(data[1]), DeviceForms.unsigned16(data[2]))));
      case "RemoveExtension":
        return List.of(DeviceForms.objectData(application,
          application.removeExtension(DeviceForms.unsigned16(data[0]), DeviceForms.unsigned16(data[1]))));
      case "FileGet":
      {
        String path = String.valueOf(data[0]);
        int length = data.length > 1 && data[1] instanceof Number ? ((Number)data[1]).intValue() : 64 * 1024;
        int offset = data.length > 2 && data[2] instanceof Number ? ((Number)data[2]).intValue() : 0;
        byte[] chunk = application.readFile(path, offset, length);
        return List.of(DeviceForms.form(DataMarker.FileData, path, DeviceForms.byteArray(chunk), application.file(path).modified));
      }
      case "FilePut":
      {
        String path = String.valueOf(data[0]);
        int offset = data.length > 2 && data[2] instanceof Number ? ((Number)data[2]).intValue() : 0;
        DeviceApplication.DeviceFile file = application.writeFile(path, DeviceForms.bytes(data[1]), offset);
        return List.of(DeviceForms.form(DataMarker.FileData, path, file.content.length, file.modified));
      }
      case "FileDelete":
      {
        String path = String.valueOf(data[0]);
        application.deleteFile(path);
        return List.of(DeviceForms.form(DataMarker.FileData, path));
      }
      case "Folder":
      {
        String path = String.valueOf(data[0]);
        List<SerializableForm> items = new ArrayList<>();
        for (DeviceApplication.FolderEntry entry : application.listFolder(path).values())
        {
          items.add(DeviceForms.form(DataMarker.FolderItem,
            entry.isDirectory ? DataMarker.FolderData : DataMarker.FileData, entry.name, entry.modified));
        }
        return List.of(DeviceForms.form(DataMarker.FolderData, new Object[] { path }, items));
      }
      case "FolderDelete":
      {
        application.deleteFolder(String.valueOf(data[0]));
        return List.of(DeviceForms.form(DataMarker.FolderData, data[0]));
      }
      default:
        throw new IllegalArgumentException("The stand-in does not support " + name);
    }
  }

  private static List<Integer> indexes(Object[] data)
  {
    List<Integer> indexes = new ArrayList<>();
    for (int i = 1; i < data.length; i++)
    {
      indexes.add(DeviceForms.unsigned16(data[i]));
    }
    return indexes;
  }

////////////////////////////////////////////////////////////////
// Endpoints answered with an empty body
////////////////////////////////////////////////////////////////

  /**
   * Schedule, Labels, AddTags, RemoveTags and ClearTrend: the module expects 200 with an empty
   * body; a failure is answered with an ErrorData reply.
   */
  private List<SerializableForm> updateWithoutReply(String name, String tag, List<SerializableForm> parameters)
  {
    List<SerializableForm> errors = new ArrayList<>();
    for (SerializableForm parameter : parameters)
    {
      try
      {
        switch (name)
        {
          case "Schedule":
            application.putSchedule(parameter);
            break;
          case "Labels":
            application.putLabels(parameter);
            break;
          case "AddTags":
          case "RemoveTags":
            application.updateTags(parameter, name.equals("AddTags"));
            break;
          default:
          {
            Object stamp = parameter.data[1];
            long stampNanos = stamp instanceof BInt64 ? ((BInt64)stamp).longValue() : ((Number)stamp).longValue();
            application.trend(String.valueOf(parameter.data[0])).clear(stampNanos);
          }
        }
      }
      catch (RuntimeException e)
      {
        errors.add(DeviceForms.error(String.valueOf(e.getMessage()), e));
      }
    }
    return errors.isEmpty() ? new ArrayList<>() : reply(tag, errors);
  }

  /**
   * TrendData[guid, first sequence] -> TrendData[guid, first sequence sent] and
   * TrendSamples[times in ns, samples], as top-level forms; an unknown trend gives an empty body.
   * A sample is an array of bytes: its data type (4, a double), its size as two bytes (high byte
   * first) and the double with its low byte first, as the module's NotationOfTrend reads it.
   */
  private List<SerializableForm> getTrend(List<SerializableForm> parameters)
  {
    List<SerializableForm> reply = new ArrayList<>();
    DeviceApplication.DeviceTrend trend = parameters.isEmpty() ? null : application.trends.get(String.valueOf(parameters.get(0).data[0]));
    if (trend == null)
    {
      return reply;
    }
    long from = parameters.get(0).data.length > 1 ? ((Number)parameters.get(0).data[1]).longValue() : 0;
    List<Object> times = new ArrayList<>();
    List<Object> values = new ArrayList<>();
    long first = trend.nextSequence;
    for (int i = 0; i < trend.samples.size(); i++)
    {
      if (trend.samples.get(i)[0] >= from)
      {
        first = Math.min(first, trend.samples.get(i)[0]);
        times.add(BInt64.make(String.valueOf(trend.samples.get(i)[1])));
        byte[] sample = ByteBuffer.allocate(11).put((byte)4).putShort((short)8)
          .order(ByteOrder.LITTLE_ENDIAN).putDouble(trend.values.get(i)).array();
        List<Byte> bytes = new ArrayList<>();
        for (byte b : sample)
        {
          bytes.add(b);
        }
        values.add(new Array<>(bytes));
      }
    }
    reply.add(DeviceForms.form(DataMarker.TrendData, trend.guid, first));
    reply.add(DeviceForms.form(DataMarker.TrendSamples, DeviceForms.objectArray(times), DeviceForms.objectArray(values)));
    return reply;
  }

////////////////////////////////////////////////////////////////
// Sessions
////////////////////////////////////////////////////////////////

  /**
   * A logged-in client: the objects it subscribed to and how far it has read the change list.
   */
  private static final class DeviceSession
  {
    final String id;
    final Set<Integer> subscriptions = new HashSet<>();
    int lastChange;

    DeviceSession(String id, int lastChange)
    {
      this.id = id;
      this.lastChange = lastChange;
    }
  }

  /**
   * Answered with this HTTP status and no body (401 refuses a login or an unknown session).
   */
  private static final class StatusException extends Exception
  {
    private static final long serialVersionUID = 1L;
    final int status;

    StatusException(int status, String message)
    {
      super(message);
      this.status = status;
    }
  }
}
