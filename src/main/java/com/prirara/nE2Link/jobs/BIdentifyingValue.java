package com.prirara.nE2Link.jobs;

import com.prirara.nE2Link.BNanoBaseComponent;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*
 Special comparison method for nano components loaded with a library
 The BDiscoveredNanoObject does not have a library 
 It derived from its parent's component type -> in this case the recipe 
 When no comparison property name c2 is set -> c1-property is compared with given value (useful on nano without library)
 */

@NiagaraType
@NiagaraProperties({
        // Either a plain property name or a script form from which ScriptHelper extracts the
        // property reference.
        @NiagaraProperty(name = "c1PropertyName", type = "String", defaultValue = ""),
        @NiagaraProperty(name = "c2PropertyName", type = "String", defaultValue = ""),
        @NiagaraProperty(name = "comparisonValue", type = "BValue", defaultValue = "BFacets.NULL")
})
public class BIdentifyingValue extends BComponent {
    //region Properties

    //region Property "c1PropertyName"

    /**
     * Slot for the {@code c1PropertyName} property.
     *
     * @see #getC1PropertyName
     * @see #setC1PropertyName
     */
    public static final Property c1PropertyName = newProperty(0, "", null);

    /**
     * Get the {@code c1PropertyName} property.
     *
     * @see #c1PropertyName
     */
    public String getC1PropertyName() {
        return getString(c1PropertyName);
    }

    /**
     * Set the {@code c1PropertyName} property.
     *
     * @see #c1PropertyName
     */
    public void setC1PropertyName(String v) {
        setString(c1PropertyName, v, null);
    }

    //endregion Property "c1PropertyName"

    //region Property "c2PropertyName"

    /**
     * Slot for the {@code c2PropertyName} property.
     *
     * @see #getC2PropertyName
     * @see #setC2PropertyName
     */
    public static final Property c2PropertyName = newProperty(0, "", null);

    /**
     * Get the {@code c2PropertyName} property.
     *
     * @see #c2PropertyName
     */
    public String getC2PropertyName() {
        return getString(c2PropertyName);
    }

    /**
     * Set the {@code c2PropertyName} property.
     *
     * @see #c2PropertyName
     */
    public void setC2PropertyName(String v) {
        setString(c2PropertyName, v, null);
    }

    //endregion Property "c2PropertyName"

    //region Property "comparisonValue"

    /**
     * Slot for the {@code comparisonValue} property.
     *
     * @see #getComparisonValue
     * @see #setComparisonValue
     */
    public static final Property comparisonValue = newProperty(0, BFacets.NULL, null);

    /**
     * Get the {@code comparisonValue} property.
     *
     * @see #comparisonValue
     */
    public BValue getComparisonValue() {
        return (BValue) get(comparisonValue);
    }

    /**
     * Set the {@code comparisonValue} property.
     *
     * @see #comparisonValue
     */
    public void setComparisonValue(BValue v) {
        set(comparisonValue, v, null);
    }

    //endregion Property "comparisonValue"

    //endregion

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BIdentifyingValue.class);

    //endregion

    //region Constructor
    public BIdentifyingValue() {
    }

    // A null comparisonValue keeps the BFacets.NULL default, which isIdentical treats as no value.
    public BIdentifyingValue(String c1PropertyName, String c2PropertyName, BValue comparisonValue) {
        setC1PropertyName(c1PropertyName);
        setC2PropertyName(c2PropertyName);

        if (comparisonValue != null)
            setComparisonValue(comparisonValue);
    }
    //endregion

    //region methods

    @Override
    public boolean isNavChild() {
         // Hidden from navigation so identifying values do not show as nav children.
         return false;
    }

    // Both components must resolve to the same nano type before any property is compared; unknown
    // component kinds give null and so never match.
    public boolean isIdentical(BComponent c1, BComponent c2) {
        String c1NanoType =
                c1 instanceof BNanoBaseComponent ? ((BNanoBaseComponent) c1).getOriginNameFromLibrary() :
                c1 instanceof BDiscoveredNanoObject ? this.getNanoComponentType() : null;

        String c2NanoType =
                c2 instanceof BNanoBaseComponent ? ((BNanoBaseComponent) c2).getOriginNameFromLibrary() :
                c2 instanceof BDiscoveredNanoObject ? this.getNanoComponentType() : null;

        if (c1NanoType == null || c2NanoType == null || !c1NanoType.equals(c2NanoType))
            return false;

        String propName1 = ScriptHelper.isScript(this.getC1PropertyName()) ?
                ScriptHelper.getPropertyReference(this.getC1PropertyName()) : this.getC1PropertyName();
        String propName2 = ScriptHelper.isScript(this.getC2PropertyName()) ?
                ScriptHelper.getPropertyReference(this.getC2PropertyName()) : this.getC2PropertyName();
        // Missing c1 property means no match rather than an error.
        BValue valueC1 = c1.get(propName1);
        // exist in c1 target ?
        if (valueC1 == null)
            return false;

        // With no c2 property name, c1 is compared against the stored comparison value instead of
        // a property of c2.
        BValue valueC2 = !propName2.isEmpty() ? c2.get(propName2) : this.getComparisonValue();

        // BFacets.NULL marks an unset comparison value and is treated the same as a missing c2
        // property.
        if (valueC2 != null && !valueC2.equals(BFacets.NULL))
            valueC2 = BNanoRecipeExecutorJob.convert(valueC2, valueC1);
        else
            valueC2 = null;

        // Comparison is by string form after converting c2's value toward c1's value, so
        // differently typed but equal-looking values match.
        return (valueC1 != null && valueC2 != null && valueC1.toString().equals(valueC2.toString()));
    }

    // Returns null instead of throwing when the parent chain is missing or of another type.
    public BNanoRecipeAction getNanoRecipeAction() {
        BNanoRecipeAction recipeAction = null;
        try {
            // The recipe action is expected two levels up; any other parent chain yields null
            recipeAction = (BNanoRecipeAction) this.getParent().getParent();
        } catch (Exception ex) {
        }
        return recipeAction;
    }

    public String getNanoComponentType() {
        BNanoRecipeAction recipeAction = this.getNanoRecipeAction();
        // Null when this value is not placed two levels under a recipe action, which makes
        // isIdentical return false for discovered objects.
        return recipeAction != null ? recipeAction.get("ComponentType").toString() : null;
    }

    @Override
    public String toString(Context cx) {
        // Shows the c2 property name when set, else the comparison value, else the text null.
        return getC1PropertyName() + "=" + (!getC2PropertyName().isEmpty() ?
                getC2PropertyName() : !this.getComparisonValue().equals(BFacets.NULL) ? this.getComparisonValue() : "null");
    }
    //endregion
}
