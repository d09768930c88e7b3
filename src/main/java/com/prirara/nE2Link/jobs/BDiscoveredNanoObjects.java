package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Container class for discovered nano objects
 */
@NiagaraType
public class BDiscoveredNanoObjects extends BVector
{

   @Override
   public Type getType()
   {
      return TYPE;
   }

   public static final Type TYPE = Sys.loadType(BDiscoveredNanoObjects.class);

   /*
   ----------------------------------------------------------------
   Add
   ----------------------------------------------------------------
    */

   /**
    * Add a new item to the vector. The slot name is passed as null, so it is generated automatically.
    * If the object already has a parent, a copy of it is added instead.
    *
    * @param discoveredObject the new item
    * @return the new slot property for item
    * @see #add(String, javax.baja.sys.BValue)
    */
   public Property add(BDiscoveredNanoObject discoveredObject)
   {
      // A component can have only one parent, so an object that already belongs elsewhere is
      // copied before it is added.
      if(discoveredObject.getParent() == null)
      {
         // A null name lets the vector generate a unique slot name for each item.
         return add((String)null, discoveredObject);
      }
      return add((String)null, discoveredObject.newCopy());
   }

   /*
   ----------------------------------------------------------------
   Items
   ----------------------------------------------------------------
    */

   public int length()
   {
      return getDynamicPropertiesArray().length;
   }

   public Property getItemProperty(int index)
   {
      // The index follows the order of the dynamic slots; an index out of range throws
      // ArrayIndexOutOfBoundsException.
      return getDynamicPropertiesArray()[index];
   }

   public BDiscoveredNanoObject getItem(int index)
   {
      return (BDiscoveredNanoObject) get(getItemProperty(index));
   }

   /*
   ----------------------------------------------------------------
   Dynamic
   ----------------------------------------------------------------
    */

   @Override
   public boolean isChildLegal(BComponent child)
   {
      // Only discovered objects may be added, which keeps the casts in getItem valid.
      return child instanceof BDiscoveredNanoObject;
   }

   /*
   ----------------------------------------------------------------
   Helper function
   ----------------------------------------------------------------
    */

   public String getDebugString()
   {
      StringBuilder sb = new StringBuilder("[").append(TYPE.getTypeName()).append("]{");
      for(int i=0; i<getDynamicPropertiesArray().length; i++)
      {
         Property p = getDynamicPropertiesArray()[i];
         BValue v = get(p);
         // Any value that is not a discovered object falls back to its own toString.
         sb.append(String.format("\n   %s: %s", p.getName(), (v instanceof BDiscoveredNanoObject) ? ((BDiscoveredNanoObject)v).getDebugString() : v.toString()));
      }
      sb.append("\n}");
      return sb.toString();
   }
}
