package com.prirara.nE2Link.jobs;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The properties of this object define the controller, the time range and the log severity of a log request
 */
@NiagaraType
@NiagaraProperties
({
   @NiagaraProperty(name = "controllerOrd", type = "BOrd",                defaultValue = "BOrd.NULL",    flags = Flags.READONLY|Flags.HIDDEN),
   @NiagaraProperty(name = "startTime",     type = "BAbsTime",            defaultValue = "BAbsTime.NULL", facets =
   {
      @Facet(name = "\"timeFormat\"",             value = "\"DD-MMM-YY HH:mm:ss\""),
      @Facet(name = "BFacets.SHOW_SECONDS",       value = "true"),
      @Facet(name = "BFacets.SHOW_MILLISECONDS",  value = "false")
   }),
   @NiagaraProperty(name = "endTime",       type = "BAbsTime",            defaultValue = "BAbsTime.NULL", facets =
   {
      @Facet(name = "\"timeFormat\"",             value = "\"DD-MMM-YY HH:mm:ss\""),
      @Facet(name = "BFacets.SHOW_SECONDS",       value = "true"),
      @Facet(name = "BFacets.SHOW_MILLISECONDS",  value = "false")
   }),
   @NiagaraProperty(name = "severity",      type = "BLogSeverityEnum",    defaultValue = "BLogSeverityEnum.All"),
})
public class BLogFilter extends BComponent
{
   /*+ ------------------------------------------------------------ BEGIN BAJADOC ------------------------------------------------------------ +*/
   // Property controllerOrd
   /**Slot for the <i>controllerOrd</i> property.*/
   public static final Property controllerOrd = newProperty(Flags.READONLY | Flags.HIDDEN, BOrd.NULL, null);

   /** Get the controllerOrd property. @see #controllerOrd */
   public BOrd getControllerOrd() { return (BOrd)get(controllerOrd); }

   /** Set the controllerOrd property. @see #controllerOrd */
   public void setControllerOrd(BOrd v) { set(controllerOrd,v,null); }

   //------------------------------------------------------------

   // Property startTime
   /**Slot for the <i>startTime</i> property.*/
   public static final Property startTime = newProperty(0, BAbsTime.NULL, BFacets.make(BFacets.make(BFacets.make("timeFormat", "DD-MMM-YY HH:mm:ss"),BFacets.make("showSeconds", true)),BFacets.make("showMilliseconds", false)));

   /** Get the startTime property. @see #startTime */
   public BAbsTime getStartTime() { return (BAbsTime)get(startTime); }

   /** Set the startTime property. @see #startTime */
   public void setStartTime(BAbsTime v) { set(startTime,v,null); }

   //------------------------------------------------------------

   // Property endTime
   /**Slot for the <i>endTime</i> property.*/
   public static final Property endTime = newProperty(0, BAbsTime.NULL, BFacets.make(BFacets.make(BFacets.make("timeFormat", "DD-MMM-YY HH:mm:ss"),BFacets.make("showSeconds", true)),BFacets.make("showMilliseconds", false)));

   /** Get the endTime property. @see #endTime */
   public BAbsTime getEndTime() { return (BAbsTime)get(endTime); }

   /** Set the endTime property. @see #endTime */
   public void setEndTime(BAbsTime v) { set(endTime,v,null); }

   //------------------------------------------------------------

   // Property severity
   /**Slot for the <i>severity</i> property.*/
   public static final Property severity = newProperty(0, BLogSeverityEnum.All, null);

   /** Get the severity property. @see #severity */
   public BLogSeverityEnum getSeverity() { return (BLogSeverityEnum)get(severity); }

   /** Set the severity property. @see #severity */
   public void setSeverity(BLogSeverityEnum v) { set(severity,v,null); }

   //------------------------------------------------------------

   // Type
   @Override
   public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BLogFilter.class);

   //------------------------------------------------------------
   /*+ ------------------------------------------------------------ END BAJADOC ------------------------------------------------------------ +*/
   
   public BLogFilter() {}

   /**
    * Constructor
    *
    * @param controllerOrd The ord of controller
    */
   public BLogFilter(BOrd controllerOrd)
   {
      this(controllerOrd, null, null, null);
   }

   /**
    * Constructor. If the start time is not before the end time, the two are swapped.
    *
    * @param controllerOrd The ord of controller
    * @param startTime The start time
    * @param endTime the end time
    * @param severity the severity
    */
   public BLogFilter(BOrd controllerOrd, BAbsTime startTime, BAbsTime endTime, BLogSeverityEnum severity)
   {
      this();
      // A null ord is stored as BOrd.NULL, because properties hold no Java null.
      this.setControllerOrd(controllerOrd != null ? controllerOrd : BOrd.NULL);

      // Get start and end time
      BAbsTime start = startTime != null ? startTime : BAbsTime.NULL;
      BAbsTime end = endTime != null ? endTime : BAbsTime.NULL;

      // This keeps start no later than end. If they are equal, or both are NULL, the swap makes no
      // difference.
      if(start.isBefore(end))
      {
         this.setStartTime(start);
         this.setEndTime(end);
      }
      else
      {
         this.setStartTime(end);
         this.setEndTime(start);
      }

      // Set severity
      this.setSeverity(severity != null ? severity : BLogSeverityEnum.All);
   }

}
