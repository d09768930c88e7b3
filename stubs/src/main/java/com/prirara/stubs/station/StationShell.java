// Stand-in for the host's station runtime (the host is not part of this repository): a station shell
// that makes a station root, loads the module's types and runs typed commands on the component tree.
package com.prirara.stubs.station;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.prirara.nE2Link.notifications.BRefreshNotification;
import com.prirara.nE2Link.security.BNanoPassword;
import com.prirara.nE2Link.utils.rpc.serialization.Serializer;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.file.BIFile;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.sys.Action;
import javax.baja.sys.BAction;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMarker;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.util.BNotification;
import javax.baja.util.BServiceContainer;
import javax.baja.web.js.BIJavaScript;

/**
 * Reads one command a line, from a script file given as the only argument or from standard input:
 * <pre>
 *   add &lt;parentPath&gt; &lt;name&gt; &lt;module:Type&gt;      adds a new component of the type
 *   set &lt;path&gt; &lt;property[/property...]&gt; &lt;value&gt;   sets a property, decoded by its type
 *   invoke &lt;path&gt; &lt;action&gt; [value | name=value ...]  invokes an action, prints its result
 *   slots &lt;path&gt;                                 prints the slots of a component or struct
 *   get &lt;path&gt; &lt;property[/property...]&gt;          prints one property's value
 *   submit &lt;path&gt;                                runs a job (added under the job service) as a user interface does
 *   tree [path]                                    prints the components under a component
 *   copy &lt;path&gt; &lt;parentPath&gt; &lt;name&gt;              pastes a copy of a component under a parent
 *   remove &lt;path&gt;, rename &lt;path&gt; &lt;newName&gt;       removes (a component, a link) or renames
 *   reorder &lt;parentPath&gt; &lt;name&gt; ...               puts the named children first, in that order
 *   link &lt;sourcePath&gt; &lt;slot&gt; &lt;targetPath&gt; &lt;slot&gt;  links a source slot to a target slot
 *   ord &lt;ord&gt;                                   resolves an ord (e.g. a bql: query), prints the rows
 *   rpc &lt;path&gt; &lt;method&gt; [JSON array]             calls a remote procedure (NiagaraRpc) of a component
 *   views &lt;path&gt;                                 lists the views on a component, with their JavaScript
 *                                                  files (numbered, as the view command takes them)
 *   wait &lt;milliseconds&gt;
 *   quit
 * </pre>
 * and the workbench's view commands (view, show, command, field, select, click, doubleclick, popup,
 * edit, save, answer, raise, menu, menuitem...), run by {@link WorkbenchShell}.
 * Paths are slot paths from the station root ("/Drivers/device/nano"). The station's home folder is
 * the system property "station.home". A component or struct value may be given as a path, or as
 * "$action", the last result of that action.
 */
public class StationShell
{
  public static void main(String[] args)
    throws IOException
  {
    StationShell shell = new StationShell(System.out);
    try (Reader reader = args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in))
    {
      shell.run(new BufferedReader(reader));
    }
    finally
    {
      Sys.stopStation();
    }
    System.exit(0);
  }

  public StationShell(PrintStream out)
  {
    this.out = out;
    Sys.startStation(makeStation());
    workbench = new WorkbenchShell(this, out);
    // notifications are fired on the job service for the user interfaces: the shell prints them,
    // except the ones that only ask a screen to redraw, and hands them to the workbench
    new Subscriber()
    {
      @Override
      public void event(BComponentEvent event)
      {
        if (event.getId() == BComponentEvent.TOPIC_FIRED && !(event.getValue() instanceof BRefreshNotification))
        {
          out.println("notification: " + text(event.getValue()));
        }
        if (event.getId() == BComponentEvent.TOPIC_FIRED && event.getValue() instanceof BNotification)
        {
          workbench.handle((BNotification)event.getValue());
        }
      }
    }.subscribe(BJobService.getService());
  }

  /** A station root with the services a station has (job, tag dictionary, platform) and Drivers. */
  public static BStation makeStation()
  {
    BStation root = new BStation();
    BServiceContainer services = new BServiceContainer();
    services.add("JobService", new BJobService());
    services.add("TagDictionaryService", new BTagDictionaryService());
    BPlatformServiceContainer platformServices = new BPlatformServiceContainer();
    platformServices.add("SystemPlatformService", new BSystemPlatformService());
    services.add("PlatformServices", platformServices);
    root.add("Services", services);
    root.add("Drivers", new BComponent());
    return root;
  }

  public void run(BufferedReader reader)
    throws IOException
  {
    for (String line = reader.readLine(); line != null; line = reader.readLine())
    {
      if (!execute(line))
      {
        return;
      }
    }
  }

  /** Runs one command line; false after quit. */
  public boolean execute(String line)
  {
    String[] words = line.trim().split("\\s+");
    if (words[0].isEmpty() || words[0].startsWith("#"))
    {
      return true;
    }
    out.println("> " + line.trim());
    try
    {
      switch (words[0])
      {
        case "add":
          BComponent parent = (BComponent)resolve(words[1]);
          parent.add(words[2], (BValue)Sys.getType(words[3]).getInstance());
          break;
        case "set":
          set(resolve(words[1]), words[2], join(words, 3));
          break;
        case "invoke":
          invoke((BComponent)resolve(words[1]), words[2], words);
          break;
        case "copy":
        {
          // a paste: a copy of the component under the new parent, as a user makes it
          BComponent copy = (BComponent)((BComponent)resolve(words[1])).newCopy(true);
          ((BComponent)resolve(words[2])).add(words[3], copy, USER);
          break;
        }
        case "remove":
        {
          BComplex removed = resolve(words[1]);
          removed.getParentComponent().remove(removed.getPropertyInParent(), USER);
          break;
        }
        case "rename":
        {
          BComponent renamed = (BComponent)resolve(words[1]);
          renamed.getParentComponent().rename(renamed.getPropertyInParent(), SlotPath.escape(words[2]), USER);
          break;
        }
        case "reorder":
          reorder((BComponent)resolve(words[1]), words);
          break;
        case "link":
        {
          BComponent source = (BComponent)resolve(words[1]);
          BComponent target = (BComponent)resolve(words[3]);
          target.add("link?", target.makeLink(source, source.getSlot(words[2]), target.getSlot(words[4]), USER), USER);
          break;
        }
        case "rpc":
          rpc(resolve(words[1]), words[2], join(words, 3));
          break;
        case "views":
          printViews((BComponent)resolve(words[1]));
          break;
        case "get":
          out.println(words[2] + " = " + text(get(resolve(words[1]), words[2])));
          break;
        case "ord":
          printOrd(join(words, 1));
          break;
        case "submit":
          // as a user interface submits a job it made: the job service puts it under itself and runs it
          out.println("result: " + BJobService.getService().submit((BJob)resolve(words[1]), null));
          break;
        case "slots":
          printSlots(resolve(words[1]));
          break;
        case "tree":
          printTree((BComponent)resolve(words.length > 1 ? words[1] : "/"), "");
          break;
        case "wait":
          Thread.sleep(Long.parseLong(words[1]));
          break;
        case "quit":
          return false;
        default:
          if (!workbench.execute(line))
          {
            out.println("error: unknown command " + words[0]);
          }
      }
    }
    catch (Throwable e)
    {
      out.println("error: " + e);
    }
    workbench.showSwitchedView();
    return true;
  }

  /**
   * The component or struct at a slot path from the station root, or from the last result of an
   * action ("$action" or "$action/name").
   */
  public BComplex resolve(String path)
  {
    String[] names = path.split("/");
    BValue start = path.startsWith("$") ? results.get(names[0].substring(1)) : Sys.getStation();
    if (!(start instanceof BComplex))
    {
      throw new IllegalArgumentException("no result of " + names[0].substring(1));
    }
    BComplex complex = (BComplex)start;
    for (int i = path.startsWith("$") ? 1 : 0; i < names.length; i++)
    {
      String name = names[i];
      if (!name.isEmpty())
      {
        BValue child = complex.get(SlotPath.escape(name));
        // a name may also be typed as the slot has it, escaped (one with spaces, say)
        child = child == null ? complex.get(name) : child;
        if (!(child instanceof BComplex))
        {
          throw new IllegalArgumentException("no component or struct at " + path);
        }
        complex = (BComplex)child;
      }
    }
    return complex;
  }

  /** The value of a property, or of a property of a struct under it ("config/ipAddress"). */
  private static BValue get(BComplex target, String propertyPath)
  {
    BValue value = target;
    for (String name : propertyPath.split("/"))
    {
      value = value instanceof BComplex ? ((BComplex)value).get(name) : null;
      if (value == null)
      {
        throw new IllegalArgumentException("no property " + propertyPath);
      }
    }
    return value;
  }

  void set(BComplex target, String propertyPath, String text)
    throws IOException
  {
    String[] names = propertyPath.split("/");
    for (int i = 0; i < names.length - 1; i++)
    {
      target = (BComplex)target.get(names[i]);
    }
    Property property = target.getProperty(names[names.length - 1]);
    if (property == null)
    {
      throw new IllegalArgumentException("no property " + propertyPath);
    }
    BValue current = target.get(property);
    // a component or struct given by its path or as an action's result: a copy of it, as a view
    // hands on its edited copy of one
    boolean copied = current instanceof BComplex && (text.startsWith("/") || text.startsWith("$"));
    target.set(property, copied ? resolve(text).newCopy() : decode(current, text));
  }

  /** Resolves an ord from the station root and prints what it gives: a table's rows, one a line. */
  private void printOrd(String ord)
  {
    BObject result = BOrd.make(ord).get(Sys.getStation());
    if (!(result instanceof BITable))
    {
      out.println("result: " + (result instanceof BValue ? text((BValue)result) : String.valueOf(result)));
      return;
    }
    try (TableCursor<?> rows = ((BITable<?>)result).cursor())
    {
      while (rows.next())
      {
        out.println("  " + (rows.get() instanceof BValue ? text((BValue)rows.get()) : String.valueOf(rows.get())));
      }
    }
  }

  /** Puts the named children first, in the given order; the others follow in their old order. */
  private void reorder(BComponent parent, String[] words)
  {
    List<Property> order = new ArrayList<>();
    for (int i = 2; i < words.length; i++)
    {
      order.add(parent.getProperty(SlotPath.escape(words[i])));
    }
    for (Property property : parent.getPropertiesArray())
    {
      if (!order.contains(property))
      {
        order.add(property);
      }
    }
    parent.reorder(order.toArray(new Property[0]), USER);
  }

  private void invoke(BComponent target, String actionName, String[] words)
    throws Exception
  {
    Action action = target.getAction(actionName);
    BValue held = action == null ? target.get(actionName) : null;
    if (action == null && !(held instanceof BAction))
    {
      throw new IllegalArgumentException("no action " + actionName);
    }
    BValue argument = action == null ? ((BAction)held).getParameterDefault() : target.getActionParameterDefault(action);
    if (argument instanceof BComponent && words.length == 4 && words[3].startsWith("/"))
    {
      // a component argument given as a path: that component
      argument = resolve(words[3]);
    }
    else if (argument instanceof BComplex)
    {
      argument = argument.newCopy();
      for (int i = 3; i < words.length; i++)
      {
        int equals = words[i].indexOf('=');
        String name = equals < 0 ? words[i] : words[i].substring(0, equals);
        if (argument instanceof BComponent && ((BComponent)argument).getProperty(SlotPath.escape(name.split("/")[0])) == null)
        {
          // a component argument takes the tags a tag editor gives: "name" a marker, "name=text" a text
          BValue tag = equals < 0 ? BMarker.MARKER : BString.make(words[i].substring(equals + 1));
          ((BComponent)argument).add(SlotPath.escape(name), tag, Flags.METADATA);
        }
        else
        {
          set((BComplex)argument, name, words[i].substring(equals + 1));
        }
      }
    }
    else if (argument != null && words.length > 3)
    {
      argument = decode(argument, join(words, 3));
    }
    // an action held as a property value runs its own invoke on the component, as the host does
    BValue result = action == null ? ((BAction)held).invoke(target, argument) : target.invoke(action, argument, null);
    if (result != null)
    {
      results.put(actionName, result);
    }
    if (result instanceof BComponent && !((BComponent)result).isMounted())
    {
      // a component made for the caller, outside the station: its tree
      out.println("result:");
      printTree((BComponent)result, "  ");
    }
    else
    {
      out.println(result == null ? "ok" : "result: " + text(result));
    }
  }

  /**
   * Calls a method the component offers for remote calls (NiagaraRpc) as the host's web transport
   * does: the arguments are a JSON array, read as lists, maps, texts and numbers, the call's context
   * names the transport, and the result is printed as the module's serializer writes it.
   */
  private void rpc(BComplex target, String methodName, String arguments)
    throws Exception
  {
    List<Object> values = arguments.isEmpty() ? new ArrayList<>() : new org.json.JSONArray(arguments).toList();
    for (Method method : target.getClass().getMethods())
    {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(NiagaraRpc.class)
        && method.getParameterCount() == values.size() + 1)
      {
        values.add(WEB_TRANSPORT);
        try
        {
          out.println("result: " + Serializer.toJson(method.invoke(target, values.toArray())));
        }
        catch (InvocationTargetException e)
        {
          throw (Exception)e.getCause();
        }
        return;
      }
    }
    throw new IllegalArgumentException("no remote procedure " + methodName + " with " + values.size() + " arguments");
  }

  /**
   * The views on the component in the workbench's order, numbered as the view command takes them;
   * a JavaScript view with its file and whether that file is found.
   */
  public void printViews(BComponent component)
  {
    List<Type> views = WorkbenchShell.views(component);
    for (int i = 0; i < views.size(); i++)
    {
      String line = "  " + (i + 1) + ". " + views.get(i);
      BObject view = views.get(i).getInstance();
      if (view instanceof BIJavaScript)
      {
        BOrd file = ((BIJavaScript)view).getJsInfo(null).getJsOrd();
        line += " " + file + (file.get() instanceof BIFile ? " (found)" : " (missing)");
      }
      out.println(line);
    }
  }

  private static BValue decode(BValue current, String text)
    throws IOException
  {
    if (current instanceof BNanoPassword)
    {
      // a password is typed in clear text, as in its field editor
      return BNanoPassword.make(text);
    }
    if (current instanceof BDynamicEnum && ((BDynamicEnum)current).getRange().isTag(SlotPath.escape(text)))
    {
      // a choice is typed by its tag, as picked from the range the action offers
      BEnumRange range = ((BDynamicEnum)current).getRange();
      return BDynamicEnum.make(range.tagToOrdinal(SlotPath.escape(text)), range);
    }
    if (current instanceof BComplex && text.contains(":"))
    {
      // a property holding a struct takes a type name: a new value of that type
      return (BValue)Sys.getType(text).getInstance();
    }
    if (!(current instanceof BSimple))
    {
      throw new IllegalArgumentException("not a simple value: " + current.getType());
    }
    // a typed line holds no line break: the two characters \n stand for one (an ord list has an ord a line)
    return (BValue)((BSimple)current).decodeFromString(text.replace("\\n", "\n"));
  }

  public void printSlots(BComplex complex)
  {
    out.println(complex.getType() + " " + complex.getName());
    for (Slot slot : complex.getSlotsArray())
    {
      String hidden = (complex.getFlags(slot) & Flags.HIDDEN) != 0 ? " (hidden)" : "";
      if (slot instanceof Property)
      {
        BValue value = complex.get((Property)slot);
        out.println("  " + slot.getName() + " = " + (value instanceof BComponent ? "(" + value.getType() + ")" : text(value)) + hidden);
      }
      else if (slot instanceof Action)
      {
        out.println("  " + slot.getName() + "()" + hidden);
      }
    }
  }

  public void printTree(BComponent component, String indent)
  {
    out.println(indent + (component.getName() == null ? "/" : SlotPath.unescape(component.getName())) + " (" + component.getType() + ")");
    for (BComponent child : component.getChildComponents())
    {
      printTree(child, indent + "  ");
    }
  }

  private static String text(BValue value)
  {
    if (value instanceof BComponent && ((BComponent)value).isMounted())
    {
      return ((BComponent)value).getSlotPath() + " (" + value.getType() + ")";
    }
    if (value instanceof BComplex)
    {
      List<String> parts = new ArrayList<>();
      for (Property property : ((BComplex)value).getPropertiesArray())
      {
        parts.add(property.getName() + "=" + text(((BComplex)value).get(property)));
      }
      return value.getType() + "{" + String.join(", ", parts) + "}";
    }
    return String.valueOf(value);
  }

  private static String join(String[] words, int from)
  {
    return from < words.length ? String.join(" ", java.util.Arrays.copyOfRange(words, from, words.length)) : "";
  }

  /** The context of a remote call made over the web transport. */
  private static final Context WEB_TRANSPORT = new BasicContext((Context)null, BFacets.make("transportType", "web"));

  /** The last result of each action, by the action's name: "$name" in a later command. */
  private final Map<String, BValue> results = new HashMap<>();

  /** The context of the shell's user, given with the changes the user makes. */
  private static final Context USER = new BasicContext();

  private final PrintStream out;
  private final WorkbenchShell workbench;
}
