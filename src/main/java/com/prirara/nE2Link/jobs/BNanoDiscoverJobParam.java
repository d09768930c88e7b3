package com.prirara.nE2Link.jobs;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This BajaObject contains the parameters to discover a nano
 */
@NiagaraType
@NiagaraProperties
({
   // BOrd.NULL means that no discovery target has been set yet.
   @NiagaraProperty(name = "targetOrd",               type = "BOrd",           defaultValue = "BOrd.NULL"),
   @NiagaraProperty(name = "discoveryStartTimeout",   type = "BRelTime",       defaultValue = "BRelTime.makeSeconds(10)"),
   @NiagaraProperty(name = "discoveryFinishTimeout",  type = "BRelTime",       defaultValue = "BRelTime.makeMinutes(10)")
})
public class BNanoDiscoverJobParam extends BComponent
{
   /*+ ------------------------------------------------------------ BEGIN BAJADOC ------------------------------------------------------------ +*/
   // Property targetOrd
   /**Slot for the <i>targetOrd</i> property.*/
   public static final Property targetOrd = newProperty(0, BOrd.NULL, null);

   /** Get the targetOrd property. @see #targetOrd */
   public BOrd getTargetOrd() { return (BOrd)get(targetOrd); }

   /** Set the targetOrd property. @see #targetOrd */
   public void setTargetOrd(BOrd v) { set(targetOrd,v,null); }

   //------------------------------------------------------------

   // Property discoveryStartTimeout
   /**Slot for the <i>discoveryStartTimeout</i> property.*/
   public static final Property discoveryStartTimeout = newProperty(0, BRelTime.makeSeconds(10), null);

   /** Get the discoveryStartTimeout property. @see #discoveryStartTimeout */
   public BRelTime getDiscoveryStartTimeout() { return (BRelTime)get(discoveryStartTimeout); }

   /** Set the discoveryStartTimeout property. @see #discoveryStartTimeout */
   public void setDiscoveryStartTimeout(BRelTime v) { set(discoveryStartTimeout,v,null); }

   //------------------------------------------------------------

   // Property discoveryFinishTimeout
   /**Slot for the <i>discoveryFinishTimeout</i> property.*/
   public static final Property discoveryFinishTimeout = newProperty(0, BRelTime.makeMinutes(10), null);

   /** Get the discoveryFinishTimeout property. @see #discoveryFinishTimeout */
   public BRelTime getDiscoveryFinishTimeout() { return (BRelTime)get(discoveryFinishTimeout); }

   /** Set the discoveryFinishTimeout property. @see #discoveryFinishTimeout */
   public void setDiscoveryFinishTimeout(BRelTime v) { set(discoveryFinishTimeout,v,null); }

   //------------------------------------------------------------

   // Type
   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BNanoDiscoverJobParam.class);

   //------------------------------------------------------------
   /*+ ------------------------------------------------------------ END BAJADOC ------------------------------------------------------------ +*/
   
   /*
   ----------------------------------------------------------------
   Constructor
   ----------------------------------------------------------------
    */
   
   public BNanoDiscoverJobParam() {}

   /**
    * Constructor
    *
    * @param targetOrd The ord of the discovery target
    */
   public BNanoDiscoverJobParam(BOrd targetOrd)
   {
      // Passing null timeouts keeps the defaults of 10 seconds to start and 10 minutes to finish.
      this(targetOrd, null, null);
   }

   /**
    * Constructor
    *
    * @param targetOrd The ord of the discovery target
    * @param discoveryStartTimeout The time to wait for the discovery to start before timing out
    * @param discoveryFinishTimeout The time to wait for the discovery to finish before timing out
    */
   public BNanoDiscoverJobParam(BOrd targetOrd, BRelTime discoveryStartTimeout, BRelTime discoveryFinishTimeout)
   {
      // Only non-null arguments override the defaults, so callers can pass null for any value they
      // want to keep.
      if(targetOrd != null) this.setTargetOrd(targetOrd);
      if(discoveryStartTimeout != null) this.setDiscoveryStartTimeout(discoveryStartTimeout);
      if(discoveryFinishTimeout != null) this.setDiscoveryFinishTimeout(discoveryFinishTimeout);
   }

   /// region Relations

   @Override
   public boolean isNavChild()
   {
      // This parameter object is hidden from the navigation tree.
      return false;
   }

   /// endregion
}
