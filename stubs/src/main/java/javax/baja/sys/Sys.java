// Stand-in for the host framework's javax.baja.sys.Sys (the host is not part of this repository).
package javax.baja.sys;

import com.tridium.sys.registry.NModuleInfo;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import javax.baja.agent.AgentInfo;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.registry.ModuleInfo;
import javax.baja.registry.Registry;
import javax.baja.registry.TypeInfo;
import javax.baja.space.BComponentSpace;

/**
 * The host's system services: the type registry and the running station.
 *
 * Every host class registers its type from its static initializer with loadType. A type is found
 * by name with getType(String); a class not yet loaded is searched on the class path (a class
 * B&lt;Name&gt; in a package of the module). The station shell starts a station with startStation.
 */
public final class Sys
{
  private Sys() {}

////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

  /** Registers the type of a class (once) and returns it. */
  public static Type loadType(Class<?> typeClass)
  {
    Type type = typesByClass.get(typeClass);
    if (type == null)
    {
      synchronized (typesByClass)
      {
        type = typesByClass.get(typeClass);
        if (type == null)
        {
          // Any class gets a type here, while the host gives types only to classes that its
          // modules declare.
          String typeName = typeNameOf(typeClass);
          type = new Type(typeClass, moduleName(typeClass), typeName.substring(typeName.indexOf(':') + 1));
          typesByClass.put(typeClass, type);
          typesByName.putIfAbsent(type.toString(), type);
        }
      }
    }
    return type;
  }

  /** The type of a class; its class is initialized, which registers it. */
  public static Type getType(Class<?> typeClass)
  {
    try
    {
      Class.forName(typeClass.getName(), true, typeClass.getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new BajaRuntimeException("Cannot load " + typeClass.getName(), e);
    }
    return loadType(typeClass);
  }

  /** The type named "module:Name"; a class not yet loaded is looked for on the class path. */
  public static Type getType(String typeName)
  {
    Type type = typesByName.get(typeName);
    if (type == null)
    {
      int colon = typeName.indexOf(':');
      if (colon < 0)
      {
        throw new BajaRuntimeException("Not a type name: " + typeName);
      }
      // The host resolves a type name through its registry of installed modules, but this stub
      // searches the class path.
      Class<?> typeClass = findClass(typeName.substring(0, colon), typeName.substring(colon + 1));
      if (typeClass == null)
      {
        throw new BajaRuntimeException("Unknown type: " + typeName);
      }
      type = getType(typeClass);
    }
    return type;
  }

  /** A class of a module, by its full name. */
  public static Class<?> loadClass(String moduleName, String className)
    throws ClassNotFoundException
  {
    // This stub ignores moduleName and loads the class from the class path, unlike the host, which
    // loads it through that module's class loader.
    return Class.forName(className);
  }

  /** The module with the name. */
  public static BModule getModule(String moduleName)
  {
    return BModule.make(moduleName);
  }

  /** The module that ships a class. */
  public static BModule getModuleForClass(Class<?> cls)
  {
    return BModule.make(moduleName(cls));
  }

  public static Registry getRegistry()
  {
    return REGISTRY;
  }

  /**
   * The module of a class, chosen by its package: the module's own classes are "nE2Link", the
   * host's core packages "baja", user interface "bajaui", others the package's own name
   * (javax.baja.schedule is "schedule", com.tridium.json is "json").
   */
  private static String moduleName(Class<?> cls)
  {
    // This stub guesses the module from the package, while the host knows a class's module from
    // the module jar whose class loader loaded it.
    String packageName = cls.getPackage() == null ? "" : cls.getPackage().getName();
    if (packageName.startsWith("com.prirara"))
    {
      return MODULE_NAME;
    }
    String[] parts = packageName.split("\\.");
    if (parts.length < 3 || !(parts[0].equals("javax") || parts[0].equals("com")))
    {
      return "baja";
    }
    String part = parts[2];
    switch (part)
    {
      case "sys":
      case "nre":
      case "util":
      case "naming":
      case "status":
      case "space":
      case "sync":
      case "data":
      case "agent":
      case "registry":
      case "collection":
      case "file":
      case "job":
      case "security":
      case "user":
      case "category":
      case "units":
      case "timezone":
      case "io":
      case "xml":
      case "tag":
      case "bql":
      case "rpc":
      case "net":
        return "baja";
      case "ui":
        return "bajaui";
      default:
        return part;
    }
  }

  /** Finds the class B&lt;name&gt; of a module on the class path (directories and jars). */
  private static Class<?> findClass(String moduleName, String name)
  {
    String fileName = "B" + name + ".class";
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
    {
      for (String path : classFiles(entry))
      {
        if (path.equals(fileName) || path.endsWith("/" + fileName))
        {
          String className = path.substring(0, path.length() - ".class".length()).replace('/', '.');
          try
          {
            Class<?> cls = Class.forName(className);
            if (moduleName.equals(moduleName(cls)) && BObject.class.isAssignableFrom(cls))
            {
              return cls;
            }
          }
          catch (ClassNotFoundException | LinkageError e)
          {
            // not a loadable class of this module
          }
        }
      }
    }
    return null;
  }

  /** The class files under a class path entry, as paths with '/' relative to the entry. */
  private static List<String> classFiles(String entry)
  {
    List<String> paths = new ArrayList<>();
    File file = new File(entry);
    try
    {
      if (file.isDirectory())
      {
        Path root = file.toPath();
        try (Stream<Path> walk = Files.walk(root))
        {
          walk.filter(p -> p.toString().endsWith(".class"))
            .forEach(p -> paths.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
        }
      }
      else if (file.isFile() && entry.endsWith(".jar"))
      {
        try (JarFile jar = new JarFile(file))
        {
          Enumeration<JarEntry> entries = jar.entries();
          while (entries.hasMoreElements())
          {
            String path = entries.nextElement().getName();
            if (path.endsWith(".class"))
            {
              paths.add(path);
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      // an unreadable entry has no classes
    }
    return paths;
  }

////////////////////////////////////////////////////////////////
// Station
////////////////////////////////////////////////////////////////

  /** The running station's root component, or null when no station runs in this process. */
  public static BStation getStation()
  {
    return station;
  }

  /** True when this process runs a station. */
  public static boolean isStation()
  {
    return station != null;
  }

  /** True once the station's components are all started. */
  public static boolean isStationStarted()
  {
    return station != null && station.isRunning();
  }

  /** True once the started station has settled; the stand-in settles as soon as it is started. */
  public static boolean atSteadyState()
  {
    return steadyState;
  }

  /** The station's home folder: the system property "station.home", by default "./station". */
  public static File getStationHome()
  {
    return new File(System.getProperty("station.home", "station")).getAbsoluteFile();
  }

  /**
   * Stand-in entry for the station shell: mounts the root in a new component space and starts
   * it and every component under it.
   */
  public static void startStation(BStation root)
  {
    station = root;
    steadyState = false;
    new BComponentSpace(root);
    root.start();
    steadyState = true;
  }

  /** Stand-in entry for the station shell: stops every component of the running station. */
  public static void stopStation()
  {
    if (station != null)
    {
      station.stop();
    }
    steadyState = false;
    station = null;
  }

  /** The first service of the type under the station's services container. */
  @SuppressWarnings("unchecked")
  public static <T extends BComponent> T getService(Type type)
  {
    return (T)getServices(type)[0];
  }

  /** The services of the type under the station's services container, in tree order. */
  public static BComponent[] getServices(Type type)
  {
    List<BComponent> services = new ArrayList<>();
    if (station != null)
    {
      for (BComponent child : station.getChildComponents())
      {
        if (child.getType().toString().equals(SERVICE_CONTAINER))
        {
          collectServices(child, type, services);
        }
      }
    }
    if (services.isEmpty())
    {
      throw new ServiceNotFoundException(type.toString());
    }
    return services.toArray(new BComponent[0]);
  }

  private static void collectServices(BComponent container, Type type, List<BComponent> services)
  {
    for (BComponent child : container.getChildComponents())
    {
      if (child.getType().is(type))
      {
        services.add(child);
      }
      collectServices(child, type, services);
    }
  }

////////////////////////////////////////////////////////////////
// Registry
////////////////////////////////////////////////////////////////

  /** The registry of the modules and types loaded in this process. */
  private static final class LoadedRegistry
    implements Registry
  {
    @Override
    public ModuleInfo getModule(String moduleName, RuntimeProfile profile)
    {
      for (Type type : typesByClass.values())
      {
        if (type.getModule().getModuleName().equals(moduleName))
        {
          Package typePackage = type.getTypeClass().getPackage();
          String version = typePackage.getImplementationVersion();
          return new NModuleInfo(moduleName, version == null ? "0" : version, buildTime(type.getTypeClass()));
        }
      }
      return null;
    }

    /** The concrete host classes on the class path that are the type or a subtype of it. */
    @Override
    public TypeInfo[] getConcreteTypes(TypeInfo base)
    {
      Class<?> baseClass = ((Type)base).getTypeClass();
      List<TypeInfo> types = new ArrayList<>();
      for (Class<?> cls : hostClasses())
      {
        int modifiers = cls.getModifiers();
        if (baseClass.isAssignableFrom(cls) && !Modifier.isAbstract(modifiers) && !Modifier.isInterface(modifiers))
        {
          types.add(getType(cls));
        }
      }
      types.sort((a, b) -> a.toString().compareTo(b.toString()));
      return types.toArray(new TypeInfo[0]);
    }

    @Override
    public AgentInfo[] getAgents(TypeInfo target)
    {
      List<Agent> agents = new ArrayList<>();
      Class<?> targetClass = ((Type)target).getTypeClass();
      for (Agent agent : allAgents())
      {
        int distance = distance(targetClass, agent.onTypeName);
        if (distance >= 0)
        {
          agents.add(new Agent(agent.typeName, agent.onTypeName, agent.preference, distance));
        }
      }
      agents.sort((a, b) -> a.preference != b.preference ? a.preference.compareTo(b.preference)
        : a.distance != b.distance ? Integer.compare(a.distance, b.distance) : a.typeName.compareTo(b.typeName));
      List<AgentInfo> result = new ArrayList<>();
      for (Agent agent : agents)
      {
        if (result.stream().noneMatch(a -> a.getAgentId().equals(agent.typeName)))
        {
          result.add(agent);
        }
      }
      return result.toArray(new AgentInfo[0]);
    }

    /** How many steps up from the class its supertype (class or interface) of the type name is, or -1. */
    private static int distance(Class<?> cls, String typeName)
    {
      int distance = 0;
      for (Class<?> c = cls; c != null; c = c.getSuperclass(), distance++)
      {
        if (typeName.equals(typeNameOf(c)))
        {
          return distance;
        }
        for (Class<?> i : c.getInterfaces())
        {
          if (typeName.equals(typeNameOf(i)))
          {
            return distance;
          }
        }
      }
      return -1;
    }

    /**
     * Every agent declared on the class path: the classes whose NiagaraType annotation names the
     * types they are agents on. Read once, without initializing the classes.
     */
    private static synchronized List<Agent> allAgents()
    {
      if (agentsOnClassPath == null)
      {
        agentsOnClassPath = new ArrayList<>();
        for (Class<?> cls : hostClasses())
        {
          NiagaraType annotation = cls.getAnnotation(NiagaraType.class);
          if (annotation != null)
          {
            for (AgentOn agentOn : annotation.agent())
            {
              for (String onType : agentOn.types())
              {
                agentsOnClassPath.add(new Agent(typeNameOf(cls), onType, agentOn.defaultAgent(), 0));
              }
            }
          }
        }
      }
      return agentsOnClassPath;
    }

    /** The host classes (B&lt;Name&gt; extending BObject) on the class path, loaded but not initialized. */
    private static synchronized List<Class<?>> hostClasses()
    {
      if (classesOnClassPath == null)
      {
        classesOnClassPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
        {
          for (String path : classFiles(entry))
          {
            String simpleName = path.substring(path.lastIndexOf('/') + 1);
            if (!simpleName.startsWith("B") || simpleName.contains("$"))
            {
              continue;
            }
            try
            {
              Class<?> cls = Class.forName(path.substring(0, path.length() - ".class".length()).replace('/', '.'),
                false, Sys.class.getClassLoader());
              if (BObject.class.isAssignableFrom(cls) || BInterface.class.isAssignableFrom(cls))
              {
                classesOnClassPath.add(cls);
              }
            }
            catch (ClassNotFoundException | LinkageError e)
            {
              // a class that cannot be loaded is no host type
            }
          }
        }
      }
      return classesOnClassPath;
    }

    private static List<Agent> agentsOnClassPath;
    private static List<Class<?>> classesOnClassPath;

    /** When the code of a class was built: the modification time of its class folder or jar. */
    private static long buildTime(Class<?> cls)
    {
      try
      {
        return Paths.get(cls.getProtectionDomain().getCodeSource().getLocation().toURI()).toFile().lastModified();
      }
      catch (URISyntaxException | RuntimeException e)
      {
        return 0;
      }
    }
  }

  /** The type name a class has or would have once loaded. */
  private static String typeNameOf(Class<?> cls)
  {
    String simpleName = cls.getSimpleName();
    String name = simpleName.length() > 1 && simpleName.charAt(0) == 'B' && Character.isUpperCase(simpleName.charAt(1))
      ? simpleName.substring(1) : simpleName;
    return moduleName(cls) + ":" + name;
  }

  /** An agent type registered on a type. */
  private static final class Agent
    implements AgentInfo
  {
    Agent(String typeName, String onTypeName, AgentOn.Preference preference, int distance)
    {
      this.typeName = typeName;
      this.onTypeName = onTypeName;
      this.preference = preference;
      this.distance = distance;
    }

    @Override
    public String getAgentId() { return typeName; }

    @Override
    public String getDisplayName(Context cx)
    {
      return typeName.substring(typeName.indexOf(':') + 1).replaceAll("(?<=[a-z0-9])([A-Z])", " $1");
    }

    @Override
    public String toString() { return typeName; }

    final String typeName;
    final String onTypeName;
    final AgentOn.Preference preference;
    final int distance;
  }

  private static final String MODULE_NAME = "nE2Link";
  private static final String SERVICE_CONTAINER = "baja:ServiceContainer";
  private static final Map<Class<?>, Type> typesByClass = new ConcurrentHashMap<>();
  private static final Map<String, Type> typesByName = new ConcurrentHashMap<>();
  private static final Registry REGISTRY = new LoadedRegistry();
  private static volatile BStation station;
  private static volatile boolean steadyState;
}
