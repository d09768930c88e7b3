package com.prirara.nE2Link;

import com.tridium.file.types.bog.BBogSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.LocalizableRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Container for the libraries of the nE2Link database.
 * <p>
 * Keeps a cache of the library components by type id and by type name,
 * and of the available extensions.
 */
@NiagaraType
@NiagaraActions({
        // All three actions take flag value 4 and return values, so they serve as lookups over the
        // cache rather than commands.
        @NiagaraAction(name = "getComponentByTypeId", parameterType = "BInteger", defaultValue = "BInteger.DEFAULT", returnType = "BNanoBaseComponent", flags = 4),
        @NiagaraAction(name = "getComponentByTypeName", parameterType = "BString", defaultValue = "BString.DEFAULT", returnType = "BNanoBaseComponent", flags = 4),
        @NiagaraAction(name = "getValidExtensions", parameterType = "BNanoBaseComponent", defaultValue = "new BNanoFolder()", returnType = "BEnumRange", flags = 4),
})
@SuppressWarnings("all")
public class BLibraries
        extends BNanoBase
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.prirara.nE2Link.BLibraries(2497813954)1.0$ @*/

  //region Action "getComponentByTypeId"

  /**
   * Slot for the {@code getComponentByTypeId} action.
   * @see #getComponentByTypeId(BInteger parameter)
   */
  public static final Action getComponentByTypeId = newAction(4,BInteger.DEFAULT,null);

  /**
   * Invoke the {@code getComponentByTypeId} action.
   * @see #getComponentByTypeId
   */
  public BNanoBaseComponent getComponentByTypeId(BInteger parameter) {return (BNanoBaseComponent)invoke(getComponentByTypeId,parameter,null);}

  //endregion Action "getComponentByTypeId"

  //region Action "getComponentByTypeName"

  /**
   * Slot for the {@code getComponentByTypeName} action.
   * @see #getComponentByTypeName(BString parameter)
   */
  public static final Action getComponentByTypeName = newAction(4,BString.DEFAULT,null);

  /**
   * Invoke the {@code getComponentByTypeName} action.
   * @see #getComponentByTypeName
   */
  public BNanoBaseComponent getComponentByTypeName(BString parameter) {return (BNanoBaseComponent)invoke(getComponentByTypeName,parameter,null);}

  //endregion Action "getComponentByTypeName"

  //region Action "getValidExtensions"

  /**
   * Slot for the {@code getValidExtensions} action.
   * @see #getValidExtensions(BNanoBaseComponent parameter)
   */
  public static final Action getValidExtensions = newAction(4,new BNanoFolder(),null);

  /**
   * Invoke the {@code getValidExtensions} action.
   * @see #getValidExtensions
   */
  public BEnumRange getValidExtensions(BNanoBaseComponent parameter) {return (BEnumRange)invoke(getValidExtensions,parameter,null);}

  //endregion Action "getValidExtensions"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLibraries.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private LibraryComponentCache libraryComponentsCache = new LibraryComponentCache();

  public LibraryComponentCache getLibraryComponentsCache() {
    return libraryComponentsCache;
  }

  //region Life Cycle
  @Override
  public void started() throws Exception {

    /*
    Initialise the cache
     */
    getLibraryComponentsCache().init();
  }

  @Override
  public void checkRemove(Property property, Context context) {
    // When checkContext accepts the context, removal goes ahead without the library check or the
    // base class check.
    if (checkContext(context)) return;

    BValue val = get(property);

    if (val.getType().is(BLibrary.TYPE)) {
      // Libraries cannot be removed one at a time in a normal context; other child types fall
      // through to the base check.
      throw new LocalizableRuntimeException(LEX.module.getModuleName(), "DELETE_FORBIDDEN");
    }

    super.checkRemove(property, context);
  }

  /**
   * Caches the components of a newly added library
   */
  @Override
  public void added(Property property, Context context)
  {
    // A library added here puts all its nano components into the cache, so lookups by type id and
    // by name find them at once.
    if (property.getType().is(BLibrary.TYPE)) {
      //Add our loaded components to cache
      BLibrary lib = (BLibrary) get(property);
      BNanoBaseComponent[] components = lib.getChildren(BNanoBaseComponent.class);
      for (BNanoBaseComponent component : components) {
        libraryComponentsCache.put(component);
      }
    }

    super.added(property, context);
  }

  /**
   * Takes the components of a removed (or replaced) library out of the cache
   */
  @Override
  public void removed(Property property, BValue oldValue, Context context)
  {
    if (oldValue.getType().is(BLibrary.TYPE)) {
      for (BNanoBaseComponent component : ((BLibrary) oldValue).getChildren(BNanoBaseComponent.class)) {
        libraryComponentsCache.remove(component);
      }
    }

    super.removed(property, oldValue, context);
  }
  //endregion

  //region Add Libraries
  public Property[] addLibraries(BLibrary[] libraries, boolean replaceIfPresent) {
    ArrayList<Property> properties = new ArrayList<Property>();

    for (int i=0; i<libraries.length; i++)
    {
      // A null result means the library was already present and not replaced, so it is left out of
      // the returned array.
      Property property = addLibrary(libraries[i], replaceIfPresent);
      if (property != null) {
        properties.add(property);
      }
    }

    return properties.toArray(new Property[0]);
  }

  public Property addLibrary(BLibrary library, boolean replaceIfPresent) {
    // Presence is decided by the default property name alone, so two libraries with the same name
    // count as duplicates.
    Property libProperty = getProperty(library.getDefaultPropertyName());
    if(libProperty != null && replaceIfPresent)
    {
      // The old slot must be removed first because add would fail on a name that is still in use.
      remove(libProperty);
      LOGGER.info("Reloaded library '" + library + "'");
      // Flags 5 rather than 1 are used for libraries that isInvisibleInTree reports, so they are
      // kept out of the tree.
      return add(library.getDefaultPropertyName(), library, library.isInvisibleInTree()?5:1);
    }
    else if(libProperty != null) {
      LOGGER.info("Skipped adding library '" + library + "'. Already present.");
      return null;
    }

    LOGGER.info("Added new library '" + library + "'");
    return add(library.getDefaultPropertyName(), library, library.isInvisibleInTree()?5:1);
  }

  //endregion

  //region Main Methods
  @Override
  public String getDisplayName(Slot slot, Context cx)
  {
    if (slot.isProperty() && get(slot.asProperty()).getType().is(BLibrary.TYPE))
    {
      BLibrary lib = (BLibrary) get(slot.asProperty());

      // Outside a station the library is leased before use so that its id, name and version are
      // loaded for the label.
      if (!Sys.isStation())
      {
        lib.lease();
      }

      return lib.toString(cx);
    }
    else
    {
      return super.getDisplayName(slot, cx);
    }
  }

  @Override
  public boolean isChildLegal(BComponent child)
  {
    return child.getType().is(BLibrary.TYPE);
  }

  // Allowed under a device extension, while unmounted, or inside a bog file
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    // Being unmounted or inside a bog space counts as legal, so the component can be built or
    // copied offline before it is placed under a device.
    return parent instanceof BNe2DeviceExt || !parent.isMounted()
            || parent.getComponentSpace() instanceof BBogSpace;
  }
  //endregion

  //region Action Methods
  public BNanoBaseComponent doGetComponentByTypeId(BInteger typeId) {
    // Returns null when no cached component has this type id.
    return (BNanoBaseComponent) libraryComponentsCache.get(typeId.getInt());
  }

  public BNanoBaseComponent doGetComponentByTypeName(BString originNameFromLibrary) {
    return libraryComponentsCache.get(originNameFromLibrary.getString());
  }

  public BEnumRange doGetValidExtensions(BNanoBaseComponent target) {
    BNanoExtension[] validExt = libraryComponentsCache.getValidExtensions(target);

    // Names are escaped so they remain valid as enum range tags.
    String[] escapedExtensionNames = Arrays.stream(validExt)
            .map(extension -> SlotPath.escape(extension.getOriginNameFromLibrary()))
            .toArray(String[]::new);

    return BEnumRange.make(escapedExtensionNames);
  }
  //endregion

  //region Cache Class
  public class LibraryComponentCache
  {
    private HashMap<Integer, BNanoBaseComponent> componentsByTypeId = new HashMap<>();
    private HashMap<String, BNanoBaseComponent> componentsByTypeName = new HashMap<>();
    private List<BNanoExtension> extensions = new ArrayList<>();

    //Initialize the cache from the library components in the component space
    private void init() {
      // init sees only components already in the space whose grandparent is this container,
      // meaning children of a BLibrary directly under it.
      final BLibraries thisLibraries = BLibraries.this;

      final BComponentSpace componentSpace = thisLibraries.getComponentSpace();

      //Get libraryComponents by id
      final HashMap<Integer, BNanoBaseComponent> existingLibraryComponentsById =
              (HashMap<Integer, BNanoBaseComponent>) Arrays.stream(componentSpace.getAllComponents())
                      .filter(component -> component instanceof BNanoBaseComponent
                              && ((BNanoBaseComponent) component).getIsLibraryComponent()
                              && component.getParent().getParent().equals(thisLibraries))
                      .map(component -> (BNanoBaseComponent) component)
                      .collect(Collectors.toMap(BNanoBaseComponent::getTypeId, Function.identity(), (cached, later) -> later));

      componentsByTypeId.putAll(existingLibraryComponentsById);

      //Get libraryComponents by type name
      final HashMap<String, BNanoBaseComponent> existingLibraryComponentsByName =
              (HashMap<String, BNanoBaseComponent>) Arrays.stream(componentSpace.getAllComponents())
                      .filter(component -> component instanceof BNanoBaseComponent
                              && ((BNanoBaseComponent) component).getIsLibraryComponent()
                              && component.getParent().getParent().equals(thisLibraries))
                      .map(component -> (BNanoBaseComponent) component)
                      .collect(Collectors.toMap(BNanoBaseComponent::getOriginNameFromLibrary, Function.identity(), (cached, later) -> later));

      componentsByTypeName.putAll(existingLibraryComponentsByName);

      //Get valid Extensions
      this.extensions = Arrays.stream(componentSpace.getAllComponents())
              .filter(component -> component instanceof BNanoExtension
                      && ((BNanoExtension) component).getIsLibraryComponent()
                      && component.getParent().getParent().equals(thisLibraries))
              .map(component -> (BNanoExtension) component)
              .collect(Collectors.toList());
    }

    public void clear() {
      componentsByTypeId.clear();
      componentsByTypeName.clear();
      extensions.clear();
    }

    public boolean put(BNanoBaseComponent componentToCache) {
      if (componentToCache == null) {
        return false;
      }

      int typeId = componentToCache.getTypeId();
      // A type id of -1 means the component has no valid id; it is not cached and put returns
      // false.
      if (typeId != -1) {
        componentsByTypeId.put(typeId, componentToCache);
        componentsByTypeName.put(componentToCache.getOriginNameFromLibrary(), componentToCache);

        // The extensions list is guarded by its own lock; the two maps are not locked.
        synchronized (extensions) {
          if (componentToCache instanceof BNanoExtension) {
            extensions.add(((BNanoExtension) componentToCache));
          }
        }

        return true;
      }

      return false;
    }

    /**
     * Takes the component out of the cache; an entry that another component has replaced since
     * stays.
     */
    public void remove(BNanoBaseComponent cachedComponent) {
      componentsByTypeId.remove(cachedComponent.getTypeId(), cachedComponent);
      componentsByTypeName.remove(cachedComponent.getOriginNameFromLibrary(), cachedComponent);
      synchronized (extensions) {
        extensions.remove(cachedComponent);
      }
    }

    public BNanoBaseComponent get(int typeId) {
      return componentsByTypeId.get(typeId);
    }

    public BNanoBaseComponent get(String originNameFromLibrary) {
      return componentsByTypeName.get(originNameFromLibrary);
    }

    /**
     * Method that returns the possible Valid extensions for a nanoNode component (Application, Datatype, Widget, Display, ...)
     *
     * @param target what type of target we will apply the extension
     * @return BNanoExtension[] with all the possible extensions
     */
    public BNanoExtension[] getValidExtensions(BNanoBaseComponent target) {
      synchronized (extensions) {
        if (target == null) {
          // With no target, every cached extension is returned, with no check for managed,
          // validity or duplicates.
          return (BNanoExtension[]) extensions.toArray(new BNanoExtension[0]);
        }

        ArrayList<String> existingExtensionTypes = ((ArrayList<String>) Arrays.stream(target.getChildren(BNanoExtension.class))
                .map(BNanoBaseComponent::getOriginNameFromLibrary)
                .collect(Collectors.toList()));

        // An extension is offered only if it is unmanaged, valid for the target, and either allows
        // multiple copies or is not yet on the target.
        BNanoExtension[] validExt = ((BNanoExtension[]) extensions.stream()
                .filter(extension -> !extension.getIsManaged()
                        && extension.isValidForTarget((BNanoBaseComponent)target)
                        && (extension.getIsMultipleAllowed() || !existingExtensionTypes.contains(extension.getOriginNameFromLibrary()))
                ).toArray(BNanoExtension[]::new));

        return validExt;
      }
    }
  }
  //endregion

  //region Icon
  public BIcon getIcon() { return icon; }
  private static final BIcon icon = BIcon.make("module://nE2Link/rc/icons/x16/Libraries.svg");
  //endregion
}
