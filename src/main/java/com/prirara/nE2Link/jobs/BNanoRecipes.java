package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.BNanoBaseComponent;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

//@formatter:off

@NiagaraType
@NiagaraProperty(
        name = "targetOrd",
        type = "BOrd",
        defaultValue = "BOrd.NULL"
)
//@formatter:on

public class BNanoRecipes extends BVector
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Properties

    ////////////////////////////////////////////////////////////////
    // Property "targetOrd"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code targetOrd} property.
     * @see #getTargetOrd
     * @see #setTargetOrd
     */
    public static final Property targetOrd = newProperty(0, BOrd.NULL,null);

    /**
     * Get the {@code targetOrd} property.
     * @see #targetOrd
     */
    public BOrd getTargetOrd() { return (BOrd)get(targetOrd); }

    /**
     * Set the {@code targetOrd} property.
     * @see #targetOrd
     */
    public void setTargetOrd(BOrd v) { set(targetOrd,v,null); }

    //endregion Properties

    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BNanoRecipes.class);



    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    public BNanoRecipes()
    {
        // empty constructor needed for Niagara deserialization
    }

    /**
     * Stores the target as a handle ord, so the target must not be null and must be mounted in a
     * station for its handle to resolve later.
     */
    public BNanoRecipes(BNanoBaseComponent target)
    {
        setTargetOrd(target.getHandleOrd());
    }


    /**
     * A null name lets the vector generate a unique slot name, so adding any number of recipes
     * never collides on names.
     */
    public Property add(BNanoRecipe recipe)
    {
        return add((String)null, recipe);
    }

    //region List stuff

    public int length()
    {
        // Only dynamic slots count as list items. The frozen targetOrd property is excluded, so
        // index 0 is the first recipe that was added.
        return getDynamicPropertiesArray().length;
    }

    public Property getItemProperty(int index)
    {
        return getDynamicPropertiesArray()[index];
    }

    public BNanoRecipe getItem(int index)
    {
        // Valid indexes are 0 to length()-1; any other index throws
        // ArrayIndexOutOfBoundsException. The cast relies on isChildLegal admitting only
        // BNanoRecipe.
        return (BNanoRecipe)get(getItemProperty(index));
    }

    //endregion List stuff


    //region Component

    @Override
    public boolean isChildLegal(BComponent child)
    {
        return child instanceof BNanoRecipe;
    }


    //endregion Component

    //region Functions

    public int getRecipeActionCount()
    {
        // Sum over all recipes. For example, recipes with 3 and 5 actions give 8, and an empty
        // vector gives 0.
        int totalActions = 0;
        for (int i = 0; i < length(); i++)
        {
            totalActions = totalActions + getItem(i).getRecipeActionCount();
        }

        return totalActions;
    }


    //endregion Functions

    //region DebugString

    public String getDebugString()
    {
        StringBuilder sb = new StringBuilder("[").append(TYPE.getTypeName()).append("]{");
        for(int i=0;i<getDynamicPropertiesArray().length;i++)
        {
            Property property = getDynamicPropertiesArray()[i];
            BValue value = get(property);
            // Recipes are expanded through their own debug string; any other slot value falls back
            // to toString.
            sb.append(String.format("\n   %s: %s", property.getName(), value instanceof BNanoRecipe? ((BNanoRecipe) value).getDebugString():value.toString()));
        }
        sb.append("\n}");
        return sb.toString();
    }



    //endregion DebugString
}
