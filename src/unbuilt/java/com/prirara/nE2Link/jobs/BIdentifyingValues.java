package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BVector;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Container which allows you to compare two objects of the same type
 *
 * @see BIdentifyingValue
 */
@NiagaraType
public class BIdentifyingValues extends BVector
{
   /*+ ------------------------------------------------------------ BEGIN BAJADOC ------------------------------------------------------------ +*/
   // Type
   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BIdentifyingValues.class);
   //------------------------------------------------------------
   /*+ ------------------------------------------------------------ END BAJADOC ------------------------------------------------------------ +*/

   /*
   ----------------------------------------------------------------
   Items
   ----------------------------------------------------------------
    */

   /**
    * Add an identifying value
    *
    * @param identifyingValue the identifying value
    * @return the new slot property for the item
    */
   public Property add(BIdentifyingValue identifyingValue)
   {
      return add((String)null, identifyingValue);
   }

   public int length()
   {
      return getDynamicPropertiesArray().length;
   }

   public Property getItemProperty(int index)
   {
      return getDynamicPropertiesArray()[index];
   }

   public BIdentifyingValue getItem(int index)
   {
      return (BIdentifyingValue) get(getItemProperty(index));
   }

   /*
   ----------------------------------------------------------------
   Identify Objects
   ----------------------------------------------------------------
    */

   /**
    * Determine if c1 is identical to c2, that is, if all identifying values match.
    *
    * @param c1 first component
    * @param c2 second component
    * @return Returns <code>true</code> or <code>false</code>
    */
   public boolean isIdentical(BComponent c1, BComponent c2)
   {
      // All the identifying values must match. An empty vector matches every pair.
      for(int i=0; i<length(); i++)
      {
         if(!getItem(i).isIdentical(c1, c2)) return false;
      }
      return true;
   }

   /**
    * Returns true, if componentToCheck is identical to one of existingComponents
    *
    * @param existingComponents Array of existing components
    * @param componentToCheck The component to check
    * @return Returns <code>true</code> or <code>false</code>
    */
   public boolean exists(BComponent[] existingComponents, BComponent componentToCheck)
   {
      // Each existing component is passed as c1, so its property names resolve against the
      // existing side.
      for (BComponent existingComponent : existingComponents)
      {
         if (isIdentical(existingComponent, componentToCheck))
         {
            return true;
         }
      }
      return false;
   }

   /*
   ----------------------------------------------------------------
   Dynamic
   ----------------------------------------------------------------
    */

   @Override
   public boolean isChildLegal(BComponent child)
   {
      // Restricting children to BIdentifyingValue keeps the cast in getItem valid.
      return child instanceof BIdentifyingValue;
   }

   /*
   ----------------------------------------------------------------
   String
   ----------------------------------------------------------------
    */

   /** Returns a string representation of this object for a given context */
   public String toString(Context cx)
   {
      StringBuilder sb = new StringBuilder();
      for(int i=0; i<length(); i++)
      {
         // The items are joined with && because isIdentical needs every item to match.
         if(i>0) sb.append(" && ");
         sb.append(getItem(i));
      }
      return sb.toString();
   }

}
