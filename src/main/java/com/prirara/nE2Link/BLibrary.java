package com.prirara.nE2Link;

import java.util.ArrayList;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Library that contains the Library information and
 * is hosting the components from inside the Library
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(name = "marker", type = "BMarkerEnum", defaultValue = "BMarkerEnum.DEFAULT", flags = 1),
        @NiagaraProperty(name = "id", type = "int", defaultValue = "-1", flags = 1),
        @NiagaraProperty(name = "version", type = "String", defaultValue = "", flags = 1),
})
public class BLibrary
        extends BNanoBaseNamed
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.prirara.nE2Link.BLibrary(2723671327)1.0$ @*/

  //region Property "marker"

  /**
   * Slot for the {@code marker} property.
   * The marker of the library
   * @see #getMarker
   * @see #setMarker
   */
  public static final Property marker = newProperty(1, BMarkerEnum.DEFAULT, null);

  /**
   * Get the {@code marker} property.
   * The marker of the library
   * @see #marker
   */
  public BMarkerEnum getMarker() { return (BMarkerEnum)get(marker); }

  /**
   * Set the {@code marker} property.
   * The marker of the library
   * @see #marker
   */
  public void setMarker(BMarkerEnum v) { set(marker, v, null); }

  //endregion Property "marker"

  //region Property "id"

  /**
   * Slot for the {@code id} property.
   * The id of the library
   * @see #getId
   * @see #setId
   */
  public static final Property id = newProperty(1, -1, null);

  /**
   * Get the {@code id} property.
   * The id of the library
   * @see #id
   */
  public int getId() { return getInt(id); }

  /**
   * Set the {@code id} property.
   * The id of the library
   * @see #id
   */
  public void setId(int v) { setInt(id, v, null); }

  //endregion Property "id"

  //region Property "version"

  /**
   * Slot for the {@code version} property.
   * The version of the library
   * @see #getVersion
   * @see #setVersion
   */
  public static final Property version = newProperty(1, "", null);

  /**
   * Get the {@code version} property.
   * The version of the library
   * @see #version
   */
  public String getVersion() { return getString(version); }

  /**
   * Set the {@code version} property.
   * The version of the library
   * @see #version
   */
  public void setVersion(String v) { setString(version, v, null); }

  //endregion Property "version"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLibrary.class);

  //endregion Type

  //region Constructors
  public BLibrary()
  {
  }

  // This delegates to the four-argument constructor with the AssemblyInfoData marker; the setters
  // after it write the same values again.
  public BLibrary(int id, String nanoName, String version) {
    this(BMarkerEnum.AssemblyInfoData, id, nanoName, version);

    setId(id);
    setNanoName(nanoName);
    setVersion(version);
  }

  //Initialise our library with the parameters
  public BLibrary(BMarkerEnum marker, int id, String nanoName, String version) {
    this();

    setMarker(marker);
    setId(id);
    setNanoName(nanoName);
    setVersion(version);
  }
  //endregion

  //region Main Methods
  @Override
  public String toString(Context context) {
    // Label form is "id: name (version)", for example "3: Lib.A (1.0)".
    return getId() + ": " + getNanoName() + " (" + getVersion() + ")";
  }

  @Override
  public void added(Property property, Context context) {
    // Caching happens only while mounted; components added before then are picked up by the
    // cache's init when the container starts.
    if (property.getType().is(BNanoBaseComponent.TYPE) && this.isMounted())
    {
      BComponent parent = ((BComponent)this.getParent());
      if (parent != null && parent.getType().is(BLibraries.TYPE)) {
        ((BLibraries)parent)
                .getLibraryComponentsCache()
                .put((BNanoBaseComponent)get(property));
      }
    }

    super.added(property, context);
  }
  //endregion

  //region Add Components
  public Property[] addComponents(BNanoBaseComponent[] components, boolean replaceIfPresent) {
    ArrayList<Property> properties = new ArrayList<Property>();

    for (int i=0; i<components.length; i++) {
      Property property = addComponent(components[i], replaceIfPresent);
      if (property != null) {
        properties.add(property);
      }
    }

    return properties.toArray(new Property[0]);
  }

  public Property addComponent(BNanoBaseComponent component, boolean replaceIfPresent) {
    // Sets assembly info before the add, so it is stored as "name, Version=version" even if the
    // add is then skipped.
    component.setAssemblyInfo(getNanoName() + ", Version=" + getVersion());

    Property compProperty = getProperty(component.getDefaultPropertyName());
    if(compProperty != null && replaceIfPresent)
    {
      // The existing slot is removed before the add so the same property name can be used again.
      remove(compProperty);
      LOGGER.info("Reloaded component '" + component + "'");
      return add(component.getDefaultPropertyName(), component, component.isInvisibleInLibrary(getVersion())?5:1);
    }
    else if(compProperty != null) {
      LOGGER.info("Skipped adding component '" + component + "'. Already present.");
      return null;
    }

    if (!component.isInvisibleInLibrary(getVersion())) {
      LOGGER.info("Added new component '" + component + "'");
    }
    return add(component.getDefaultPropertyName(), component, component.isInvisibleInLibrary(getVersion())?5:1);
  }

  public boolean isInvisibleInTree() {
    // These two framework names are the only libraries hidden from the tree, by exact match.
    return getNanoName().equals("Framework.Core") || getNanoName().equals("Framework.SDK");
  }
  //endregion

  @Override
  public  boolean isChildLegal(BComponent child)
  {
    // Before the library is running, any child is accepted so that loading from storage is not
    // blocked.
    if(!isRunning()){return true;}
    return child.getType().is(BNanoBaseComponent.TYPE) && ((BNanoBaseComponent)child).getIsLibraryComponent();
  }

  @Override
  public boolean isParentLegal(BComponent parent){
    return parent instanceof BLibraries;
  }


}
