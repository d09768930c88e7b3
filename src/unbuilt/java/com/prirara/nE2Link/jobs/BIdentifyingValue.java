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

/**
 * A BIdentifyingValue object is a comparison between the value of property 1 of one object and property 2
 * (or a fixed comparison value) of another object of the same nano component type.
 * If the values match, the objects are considered identical.
 *
 * @see BIdentifyingValues
 */
@NiagaraType
@NiagaraProperties
({
   @NiagaraProperty(name = "c1PropertyName",  type = "String",  defaultValue = ""),
   @NiagaraProperty(name = "c2PropertyName",  type = "String",  defaultValue = ""),
   @NiagaraProperty(name = "comparisonValue", type = "BValue",  defaultValue = "BFacets.NULL")
})
public class BIdentifyingValue extends BComponent
{
   /*+ ------------------------------------------------------------ BEGIN BAJADOC ------------------------------------------------------------ +*/
   // Property c1PropertyName
   /**Slot for the <i>c1PropertyName</i> property.*/
   public static final Property c1PropertyName = newProperty(0, "", null);

   /** Get the c1PropertyName property. @see #c1PropertyName */
   public String getC1PropertyName() { return getString(c1PropertyName); }

   /** Set the c1PropertyName property. @see #c1PropertyName */
   public void setC1PropertyName(String v) { setString(c1PropertyName,v,null); }

   //------------------------------------------------------------

   // Property c2PropertyName
   /**Slot for the <i>c2PropertyName</i> property.*/
   public static final Property c2PropertyName = newProperty(0, "", null);

   /** Get the c2PropertyName property. @see #c2PropertyName */
   public String getC2PropertyName() { return getString(c2PropertyName); }

   /** Set the c2PropertyName property. @see #c2PropertyName */
   public void setC2PropertyName(String v) { setString(c2PropertyName,v,null); }

   //------------------------------------------------------------

   // Property comparisonValue
   /**Slot for the <i>comparisonValue</i> property.*/
   public static final Property comparisonValue = newProperty(0, BFacets.NULL, null);

   /** Get the comparisonValue property. @see #comparisonValue */
   public BValue getComparisonValue() { return get(comparisonValue); }

   /** Set the comparisonValue property. @see #comparisonValue */
   public void setComparisonValue(BValue v) { set(comparisonValue,v,null); }

   //------------------------------------------------------------

   // Type
   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BIdentifyingValue.class);

   //------------------------------------------------------------
   /*+ ------------------------------------------------------------ END BAJADOC ------------------------------------------------------------ +*/

   /*
   ----------------------------------------------------------------
   Constructor
   ----------------------------------------------------------------
    */
   public BIdentifyingValue() {}

   /**
    * Constructor to compare identity of two properties
    *
    * @param c1PropertyName name of property c1
    * @param c2PropertyName name of property c2
    * @param comparisonValue comparison value if c2 property does not exists
    */
   public BIdentifyingValue(String c1PropertyName, String c2PropertyName, BValue comparisonValue)
   {
      this.setC1PropertyName(c1PropertyName);
      this.setC2PropertyName(c2PropertyName);
      if(comparisonValue != null) this.setComparisonValue(comparisonValue);
   }

   /*
   ----------------------------------------------------------------
   Relations
   ----------------------------------------------------------------
    */

   @Override
   public boolean isNavChild()
   {
      return false;
   }

   /*
   ----------------------------------------------------------------
   Functional
   ----------------------------------------------------------------
    */

   /**
    * Determine if c1 is identical to c2.
    *
    * @param c1 first component
    * @param c2 second component
    * @return Returns <code>true</code> or <code>false</code>
    */
   public boolean isIdentical(BComponent c1, BComponent c2)
   {
      // Step 1: check nano type. If a type is unknown or the types differ, return false

      // NanoType c1
      String c1NanoType = null;
      // A real component takes its type from the library origin name. A discovered object has no
      // type of its own, so it uses the ComponentType of the recipe action that owns this object.
      if (c1 instanceof BNanoBaseComponent) c1NanoType = ((BNanoBaseComponent)c1).getOriginNameFromLibrary();
      else if(c1 instanceof BDiscoveredNanoObject) c1NanoType = getNanoComponentType();

      // NanoType c2
      String c2NanoType = null;
      if (c2 instanceof BNanoBaseComponent) c2NanoType = ((BNanoBaseComponent)c2).getOriginNameFromLibrary();
      else if(c2 instanceof BDiscoveredNanoObject) c2NanoType = getNanoComponentType();

      // Check types
      if(c1NanoType == null || c2NanoType == null || !c1NanoType.equals(c2NanoType))
      {
         // Nano types unknown or different
         return false;
      }

      // Step 2: Check the identity via property name
      String propName1 = (ScriptHelper.isScript(getC1PropertyName())) ? ScriptHelper.getPropertyReference(getC1PropertyName()) : getC1PropertyName();
      // Script expressions are reduced to the property they reference before lookup.
      String propName2 = (ScriptHelper.isScript(getC2PropertyName())) ? ScriptHelper.getPropertyReference(getC2PropertyName()) : getC2PropertyName();

      // Value of c1
      BValue valueC1 = c1.get(propName1);
      // If c1 has no such property, the objects are not identical.
      if(valueC1 == null) return false;

      // Update comparison value
      BValue valueC2 = !propName2.isEmpty() ? c2.get(propName2) : getComparisonValue();

      // Convert the comparison value to the type of the c1 value
      if(valueC2 != null && !valueC2.equals(BFacets.NULL))
      {
         // The value is converted to c1's value type so both sides are compared in the same
         // textual form.
         valueC2 = BNanoRecipeExecutorJob.convert(valueC2, valueC1);
      }
      else
      {
         valueC2 = null;
      }

      // Compare
      return (valueC1 != null && valueC2 != null) && valueC1.toString().equals(valueC2.toString());
   }

   /**
    * Returns the nano recipe action this object belongs to (the parent of its parent).
    *
    * @return The recipe action or null if there is none
    */
   public BNanoRecipeAction getNanoRecipeAction()
   {
      try
      {
         // A missing parent or a parent of the wrong type raises an exception, which is turned
         // into null.
         return (BNanoRecipeAction) getParent().getParent();
      }
      catch (Exception e)
      {
         return null;
      }
   }

   /**
    * Returns the "ComponentType" value of the related {@link BNanoRecipeAction}
    *
    * @return The nano component type
    */
   public String getNanoComponentType()
   {
      BNanoRecipeAction recipeAction = getNanoRecipeAction();
      // The ComponentType slot is assumed to exist on the action; if it is missing, get returns
      // null and toString throws.
      return (recipeAction != null) ? recipeAction.get("ComponentType").toString() : null;
   }

   @Override
   public String toString(Context cx)
   {
      // Shows c1 compared with the c2 property, else the comparison value, else the word null.
      return getC1PropertyName() + "=" + (!getC2PropertyName().isEmpty() ? getC2PropertyName() : !getComparisonValue().equals(BFacets.NULL) ? getComparisonValue() : "null" );
   }
}
