package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A BNanoRecipeAction holds a single method call with all required parameters.
 *
 * Each method call must exist as an action of the BNanoRecipeExecutorJob
 * that executes the action.
 *
 * Property values may hold scripts. If a script names a known property of
 * a previous action result or of the discovered object, it is replaced by
 * that value when this class is put through the executeScripts function
 * during BNanoRecipeExecutorJob.run().
 */
@NiagaraType
@NiagaraProperty(name = "ActionName", type = "String", defaultValue = "")
public class BNanoRecipeAction
  extends BVector
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//region Property "ActionName"

  /**
   * Slot for the {@code ActionName} property.
   * @see #getActionName
   * @see #setActionName
   */
  public static final Property ActionName = newProperty(0, "", null);

  /**
   * Get the {@code ActionName} property.
   * @see #ActionName
   */
  public String getActionName() { return getString(ActionName); }

  /**
   * Set the {@code ActionName} property.
   * @see #ActionName
   */
  public void setActionName(String v) { setString(ActionName, v, null); }

//endregion Property "ActionName"

//region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipeAction.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNanoRecipeAction()
  {
  }

  /**
   * The action name must match an action slot on the executor job, or the run fails when this
   * action is reached.
   */
  public BNanoRecipeAction(String actionName)
  {
    setActionName(actionName);
  }

  /**
   * Restricts placement so an action can only live inside an action list.
   */
  @Override
  public boolean isParentLegal(BComponent parent)
  {
    return parent.getType().is(BNanoRecipeActions.TYPE);
  }

  /**
   * Returns the first identifying-values child found, or null when there is none; any further ones
   * are ignored.
   */
  public BIdentifyingValues getIdentifyingValues()
  {
    BIdentifyingValues[] identifyingValues = getChildren(BIdentifyingValues.class);
    return (identifyingValues.length > 0)?identifyingValues[0]:null;
  }

  /**
   * Lists both frozen and dynamic properties, so the parameters added at runtime show up in the
   * log details.
   */
  public String getDebugString()
  {
    StringBuilder sb = new StringBuilder(TYPE.getTypeName()).append('{');
    for (int i = 0; i < getPropertiesArray().length; ++i)
    {
      Property property = getPropertiesArray()[i];
      sb.append(String.format("\n            %s [%s]=%s", property.getName(), property.getType().getTypeName(), get(property)));
      if (i < getPropertiesArray().length - 1)
      {
        sb.append(", ");
      }
    }
    sb.append("\n         }");
    return sb.toString();
  }
}
