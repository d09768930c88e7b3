/*
 * Holds one object found during discovery as a component whose data sits in dynamic properties
 * added at run time, and renders those properties as a multi-line debug string.
 */
package com.prirara.nE2Link.jobs;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class represents an object which was discovered within a nano E2Link
 */
@NiagaraType
public class BDiscoveredNanoObject extends BComponent {

   @Override
   public Type getType()
   {
      return TYPE;
   }
   public static final Type TYPE = Sys.loadType(BDiscoveredNanoObject.class);

   /*
   ----------------------------------------------------------------
   Helper function
   ----------------------------------------------------------------
    */

   public String getDebugString()
   {
      // Output starts as "[typeName]{" and each dynamic property adds its own line as name
      // [type]=value.
      StringBuilder sb = new StringBuilder("[").append(TYPE.getTypeName()).append("]{");
      for(int i=0; i<getDynamicPropertiesArray().length; i++)
      {
         Property p = getDynamicPropertiesArray()[i];
         sb.append(String.format("\n      %s [%s]=%s", p.getName(), p.getType().getTypeName(), get(p)));
         // The separator goes after every entry but the last; with three properties it follows
         // entries 0 and 1 only.
         if(i < getDynamicPropertiesArray().length -1) sb.append(", ");
      }
      sb.append("\n   }");
      return sb.toString();
   }
}
