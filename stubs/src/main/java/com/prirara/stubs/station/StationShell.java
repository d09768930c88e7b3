// Stand-in for the host's station runtime (the host is not part of this repository): a station shell
// that makes a station root, loads the module's types and runs typed commands on the component tree.
package com.prirara.stubs.station;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import com.prirara.nE2Link.security.BNanoPassword;
import com.tridium.platform.BPlatformServiceContainer;
import com.tridium.platform.BSystemPlatformService;

import javax.baja.job.BJobService;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.util.BServiceContainer;

/**
 * Reads one command a line, from a script file given as the only argument or from standard input:
 * <pre>
 *   add &lt;parentPath&gt; &lt;name&gt; &lt;module:Type&gt;      adds a new component of the type
 *   set &lt;path&gt; &lt;property[/property...]&gt; &lt;value&gt;   sets a property, decoded by its type
 *   invoke &lt;path&gt; &lt;action&gt; [value | name=value ...]  invokes an action, prints its result
 *   slots &lt;path&gt;                                 prints the slots of a component or struct
 *   tree [path]                                    prints the components under a component
 *   wait &lt;milliseconds&gt;
 *   quit
 * </pre>
 * Paths are slot paths from the station root ("/Drivers/device/nano"). The station's home folder is
 * the system property "station.home".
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
          out.println("error: unknown command " + words[0]);
      }
    }
    catch (Throwable e)
    {
      out.println("error: " + e);
    }
    return true;
  }

  /** The component or struct at a slot path from the station root. */
  public BComplex resolve(String path)
  {
    BComplex complex = Sys.getStation();
    for (String name : path.split("/"))
    {
      if (!name.isEmpty())
      {
        BValue child = complex.get(SlotPath.escape(name));
        if (!(child instanceof BComplex))
        {
          throw new IllegalArgumentException("no component or struct at " + path);
        }
        complex = (BComplex)child;
      }
    }
    return complex;
  }

  private void set(BComplex target, String propertyPath, String text)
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
    target.set(property, decode(target.get(property), text));
  }

  private void invoke(BComponent target, String actionName, String[] words)
    throws IOException
  {
    Action action = target.getAction(actionName);
    if (action == null)
    {
      throw new IllegalArgumentException("no action " + actionName);
    }
    BValue argument = target.getActionParameterDefault(action);
    if (argument instanceof BComplex)
    {
      argument = argument.newCopy();
      for (int i = 3; i < words.length; i++)
      {
        int equals = words[i].indexOf('=');
        set((BComplex)argument, words[i].substring(0, equals), words[i].substring(equals + 1));
      }
    }
    else if (argument != null && words.length > 3)
    {
      argument = decode(argument, join(words, 3));
    }
    BValue result = target.invoke(action, argument, null);
    out.println(result == null ? "ok" : "result: " + text(result));
  }

  private static BValue decode(BValue current, String text)
    throws IOException
  {
    if (current instanceof BNanoPassword)
    {
      // a password is typed in clear text, as in its field editor
      return BNanoPassword.make(text);
    }
    if (!(current instanceof BSimple))
    {
      throw new IllegalArgumentException("not a simple value: " + current.getType());
    }
    return (BValue)((BSimple)current).decodeFromString(text);
  }

  public void printSlots(BComplex complex)
  {
    out.println(complex.getType() + " " + complex.getName());
    for (Slot slot : complex.getSlotsArray())
    {
      if (slot instanceof Property)
      {
        out.println("  " + slot.getName() + " = " + text(complex.get((Property)slot)));
      }
      else if (slot instanceof Action)
      {
        out.println("  " + slot.getName() + "()");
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
    if (value instanceof BComponent)
    {
      return "(" + value.getType() + ")";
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

  private final PrintStream out;
}
