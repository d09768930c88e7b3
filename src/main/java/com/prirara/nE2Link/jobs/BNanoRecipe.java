package com.prirara.nE2Link.jobs;

import java.util.Locale;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class defines which components or points to create on the
 * target device for a discovered object (BDiscoveredNanoObject).
 *
 * When a BNanoDiscoverJob is requested to discover components or points
 * on a device, it returns a list of such objects.
 *
 * IMPORTANT: When an instance of this class is part of a list of
 * 'Recipes' (BNanoRecipes) handed to a BNanoRecipeExecutorJob,
 * it is executed for every discovered object that it RECOGNIZES,
 * unless an earlier recipe in the list already recognized that object.
 *
 * A discovered object is recognized by comparing its 'TYPE' value
 * with the value of the 'discoveredType' property.
 *
 * The actions to execute are defined under the 'recipeActions' property.
 *
 * @see BNanoRecipes           Object for organizing multiple recipes.
 *
 * @see BNanoRecipeExecutorJob A Job that executes a recipe on all objects
 *                             that it identifies.
 */
@NiagaraType
@NiagaraProperties({
  // An empty discoveredType only matches objects whose TYPE value prints as an empty string.
  @NiagaraProperty(name = "discoveredType", type = "String", defaultValue = ""),
  @NiagaraProperty(name = "recipeActions", type = "BNanoRecipeActions", defaultValue = "new BNanoRecipeActions()")
})
public class BNanoRecipe
  extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//region Property "discoveredType"

  /**
   * Slot for the {@code discoveredType} property.
   * @see #getDiscoveredType
   * @see #setDiscoveredType
   */
  public static final Property discoveredType = newProperty(0, "", null);

  /**
   * Get the {@code discoveredType} property.
   * @see #discoveredType
   */
  public String getDiscoveredType() { return getString(discoveredType); }

  /**
   * Set the {@code discoveredType} property.
   * @see #discoveredType
   */
  public void setDiscoveredType(String v) { setString(discoveredType, v, null); }

//endregion Property "discoveredType"

//region Property "recipeActions"

  /**
   * Slot for the {@code recipeActions} property.
   * @see #getRecipeActions
   * @see #setRecipeActions
   */
  public static final Property recipeActions = newProperty(0, new BNanoRecipeActions(), null);

  /**
   * Get the {@code recipeActions} property.
   * @see #recipeActions
   */
  public BNanoRecipeActions getRecipeActions() { return (BNanoRecipeActions)get(recipeActions); }

  /**
   * Set the {@code recipeActions} property.
   * @see #recipeActions
   */
  public void setRecipeActions(BNanoRecipeActions v) { set(recipeActions, v, null); }

//endregion Property "recipeActions"

//region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipe.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoRecipe()
  {
  }

  // Both values are written through the property setters, so the default empty type and action
  // vector are replaced.
  public BNanoRecipe(String discoveredType, BNanoRecipeActions actions)
  {
    setDiscoveredType(discoveredType);
    setRecipeActions(actions);
  }

  // The lookup key is built as "TYPE" with the root locale so the upper-casing does not change
  // under locales such as Turkish. A discovered object without a TYPE slot leads to a failure on
  // toString rather than a false result.
  public boolean isValidFor(BDiscoveredNanoObject discoveredNanoObject)
  {
    // The comparison is exact and case-sensitive against the string form of the slot value.
    return (discoveredNanoObject.get("Type".toUpperCase(Locale.ROOT)).toString().equals(getDiscoveredType()));
  }

  // Counts only the dynamic children of recipeActions, one per action added to the vector.
  public int getRecipeActionCount()
  {
    return getRecipeActions().length();
  }

  // Builds a multi-line dump for job logs; the nested actions vector is expanded by its own debug
  // string instead of its default string form.
  public String getDebugString()
  {
    StringBuilder sb = new StringBuilder("[").append(TYPE.getTypeName()).append("]{");
    for (int i = 0; i < getPropertiesArray().length; ++i)
    {
      Property property = getPropertiesArray()[i];
      BValue propVal = get(property);
      if (propVal instanceof BNanoRecipeActions)
      {
        sb.append(String.format("\n      %s=%s", property.getName(), ((BNanoRecipeActions)propVal).getDebugString()));
      }
      else
      {
        sb.append(String.format("\n      %s [%s]=%s", property.getName(), property.getType().getTypeName(), propVal));
      }
      // The separator goes between entries only, so the last property has no trailing comma.
      if (i < getPropertiesArray().length - 1)
      {
        sb.append(", ");
      }
    }
    sb.append("\n   }");
    return sb.toString();
  }
}
