package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Job parameter component that carries the discovered objects and the recipes a recipe executor
 * job works on. Both are stored as copies, so later edits to the source components do not change
 * the input of a job that is already running.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "discoveredObjects",
                type = "BDiscoveredNanoObjects",
                defaultValue = "new BDiscoveredNanoObjects()"
        ),
        @NiagaraProperty(
                name = "recipes",
                type = "BNanoRecipes",
                defaultValue = "new BNanoRecipes()"
        )
})
public class BNanoRecipeExecutorJobParam
        extends BComponent
{
    public BNanoRecipeExecutorJobParam()
    {
        // empty constructor needed for Niagara deserialization
    }

    // Both arguments are stored with newCopy because a Niagara component can have only one parent,
    // and the originals may still be mounted elsewhere. Neither argument may be null.
    public BNanoRecipeExecutorJobParam(BDiscoveredNanoObjects discoveredObjects , BNanoRecipes recipes)
    {
        setDiscoveredObjects((BDiscoveredNanoObjects) discoveredObjects.newCopy());
        setRecipes((BNanoRecipes) recipes.newCopy());
    }

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Property "discoveredObjects"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code discoveredObjects} property.
     * @see #getDiscoveredObjects
     * @see #setDiscoveredObjects
     */
    public static final Property discoveredObjects = newProperty(0, new BDiscoveredNanoObjects(),null);

    /**
     * Get the {@code discoveredObjects} property.
     * @see #discoveredObjects
     */
    public BDiscoveredNanoObjects getDiscoveredObjects() { return (BDiscoveredNanoObjects)get(discoveredObjects); }

    /**
     * Set the {@code discoveredObjects} property.
     * @see #discoveredObjects
     */
    public void setDiscoveredObjects(BDiscoveredNanoObjects v) { set(discoveredObjects,v,null); }

    ////////////////////////////////////////////////////////////////
    // Property "recipes"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code recipes} property.
     * @see #getRecipes
     * @see #setRecipes
     */
    public static final Property recipes = newProperty(0, new BNanoRecipes(),null);

    /**
     * Get the {@code recipes} property.
     * @see #recipes
     */
    public BNanoRecipes getRecipes() { return (BNanoRecipes)get(recipes); }

    /**
     * Set the {@code recipes} property.
     * @see #recipes
     */
    public void setRecipes(BNanoRecipes v) { set(recipes,v,null); }

    //endregion Properties

    //region Type

    @Override
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BNanoRecipeExecutorJobParam.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

}
