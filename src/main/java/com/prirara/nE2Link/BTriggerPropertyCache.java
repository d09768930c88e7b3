/*
 * Keeps, as its own child slots, one vector per trigger property, named after that property. Each
 * vector holds string slots carrying the names of the properties that depend on that trigger.
 * addTriggerProperty creates a trigger's vector on first use and records each dependent name only
 * once, and getDependentProperties reads those names back. Only a parent of BNanoBaseComponent
 * type may hold this component.
 */
package com.prirara.nE2Link;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Helper class which stores, for each trigger property, the names of
 * the properties that are dependent upon it.
 *
 */
@NiagaraType
public class BTriggerPropertyCache
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTriggerPropertyCache.class);

  /**
   * Register the dependent property under the trigger property.
   * Returns true if it was not registered yet.
   */
  public boolean addTriggerProperty(Property triggerProperty, Property dependentProperty, Context context)
  {
    BVector dependentProperties = (BVector)get(triggerProperty.getName());
    if(dependentProperties == null){
      Property vectorWithDependentProps = add(triggerProperty.getName(), new BVector(), context);
      dependentProperties = (BVector)get(vectorWithDependentProps);
    }

    if(!Sys.isStation()){
      // When not running in a station, the vector's slots are loaded before the existing-dependent
      // check.
      dependentProperties.loadSlots();
    }

    Property dp = dependentProperties.getProperty(dependentProperty.getName());
    if(dp == null){
      // The dependent's name is used for both the slot name and the string value. A repeat
      // registration finds that slot and returns false.
      dependentProperties.add(dependentProperty.getName(), BString.make(dependentProperty.getName()));
      return true;
    }
    return false;
  }

  public BString[] getDependentProperties(Property triggerProperty)
  {
    BVector dependentProperties = (BVector)get(triggerProperty.getName());
    if(dependentProperties == null)
      return new BString[0];
    // A trigger that was never registered yields an empty array.
    BString[] dependentProps = (BString[])dependentProperties.getChildren(BString.class);
    return dependentProps;
  }

  public boolean isParentLegal(BComponent parent) { return parent.getType().is(BNanoBaseComponent.TYPE); }
}
