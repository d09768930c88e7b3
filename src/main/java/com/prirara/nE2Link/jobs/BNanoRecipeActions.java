/*
 * Holds an ordered list of recipe actions as dynamic slots and accepts only BNanoRecipeAction
 * children. The executor walks the list with length and getItem, so index order is the order in
 * which a recipe's actions run.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public class BNanoRecipeActions
  extends BVector
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

//region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNanoRecipeActions.class);

//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public Property add(BNanoRecipeAction action)
  {
    // Passing a null name lets the vector pick a unique slot name, so callers reach actions by
    // index rather than by name.
    return this.add((String) null, action);
  }

  public int length()
  {
    // Counts dynamic slots only, so frozen properties of the vector are not counted as actions;
    // valid indexes run from 0 to length minus 1.
    return getDynamicPropertiesArray().length;
  }

  public Property getItemProperty(int index)
  {
    return getDynamicPropertiesArray()[index];
  }

  public BNanoRecipeAction getItem(int index)
  {
    return (BNanoRecipeAction)get(getItemProperty(index));
  }

  @Override
  public boolean isChildLegal(BComponent child)
  {
    return child.getType().is(BNanoRecipeAction.TYPE);
  }

  public String getDebugString()
  {
    StringBuilder sb = new StringBuilder("[").append(TYPE.getTypeName()).append("]{");
    for (int i = 0; i < getDynamicPropertiesArray().length; ++i)
    {
      Property property = getDynamicPropertiesArray()[i];
      BValue value = get(property);
      sb.append(String.format("\n         %s: %s", property.getName(), (value instanceof BNanoRecipeAction ? ((BNanoRecipeAction)value).getDebugString() : value.toString())));
    }
    sb.append("\n      }");
    return sb.toString();
  }
}
